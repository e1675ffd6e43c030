package in.ubee.api.private_;

/**
 * A child of an {@link in.ubee.resources.ui.views.InteractiveView} that stays at its own size and
 * follows a point of the map: it is centred on its anchor, unless it is a {@link BalloonOffset},
 * and centring on it centres its anchor.
 */
public interface BalloonAnchor {

    /**
     * The anchor's x, in map coordinates.
     */
    float getAnchorX();

    /**
     * The anchor's y, in map coordinates.
     */
    float getAnchorY();

    /**
     * The width, in pixels, of what is drawn.
     */
    float getContentWidth();

    /**
     * The height, in pixels, of what is drawn.
     */
    float getContentHeight();
}
