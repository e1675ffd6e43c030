package in.ubee.api.private_;

/**
 * A {@link BalloonAnchor} drawn as a balloon whose tip points at a text on the map: the tip is
 * {@link #getHalfWidth()} from the balloon's left edge and {@link #getHeightOffset()} below its
 * top edge. Flipped horizontally the tip is as far from the right edge; flipped vertically the
 * balloon hangs below the point, its tip as far from the bottom edge.
 */
public interface BalloonOffset {

    /**
     * The x of the point the tip points at, in map coordinates.
     */
    float getTextX();

    /**
     * The y of the point the tip points at, in map coordinates.
     */
    float getTextY();

    float getHalfWidth();

    float getHeightOffset();

    boolean isFlipHorizontal();

    boolean isFlipVertical();

    /**
     * True to fade the balloon in when it is added.
     */
    boolean isAnimated();
}
