package in.ubee.api.private_;

import android.graphics.PointF;
import android.graphics.drawable.PictureDrawable;

import java.util.List;

/**
 * A floor's SVG map as the map views use it. Floor coordinates are the user space of the SVG's
 * floor element, which is translated by ({@link #getFloorX()}, {@link #getFloorY()}) in the
 * document and is {@link #getFloorWidth()} by {@link #getFloorHeight()} in size.
 */
public interface MapSvgModel {

    float getFloorX();

    float getFloorY();

    float getFloorWidth();

    float getFloorHeight();

    /**
     * The id of the store shape at a point in floor coordinates, or null.
     */
    String findStoreAt(PointF point);

    /**
     * The store shapes (the children of the stores element).
     */
    List<SvgElement> getStores();

    SvgElement getHall();

    /**
     * The whole document, at its own size.
     */
    PictureDrawable renderPicture(boolean reload);

    /**
     * One element, placed and sized as in the whole document.
     */
    PictureDrawable renderElement(String id);
}
