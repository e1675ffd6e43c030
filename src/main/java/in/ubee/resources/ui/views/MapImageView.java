package in.ubee.resources.ui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;

import in.ubee.api.private_.MapSvgModel;
import in.ubee.api.private_.SvgElement;
import in.ubee.models.RetailMap;
import in.ubee.models.Store;

import java.util.Collections;
import java.util.List;

/**
 * Draws one floor: the floor's SVG, its stores and hall in the colours set (their own colours
 * while none is set), the highlighted store and the stores' names at their text rects. The view is
 * the floor's size and its coordinates are floor coordinates (see {@link MapSvgModel}), the ones of
 * stores, taps, user locations and the navigation graph. A {@link Store} is drawn on the map whose
 * id is its retail map id, with the shape whose SVG id is "store" followed by the store's id.
 */
public class MapImageView extends View {

    private static final String STORE_ID_PREFIX = "store";
    private static final int DEFAULT_HIGHLIGHT_COLOR = Color.argb(160, 0, 160, 80);

    private RetailMap mRetailMap;
    private MapSvgModel mSvg;
    private volatile List<Store> mStores = Collections.emptyList();
    private Bitmap mBitmap;
    private Drawable mHighlight;
    private Integer mStoreColor;
    private Integer mHallColor;
    private int mHighlightColor = DEFAULT_HIGHLIGHT_COLOR;
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapImageView(Context context) {
        super(context);
        mTextPaint.setColor(Color.BLACK);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void loadMap(RetailMap map, MapSvgModel svg) {
        mRetailMap = map;
        mSvg = svg;
        mHighlight = null;
        renderBitmap();
        requestLayout();
        invalidate();
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public void recycle() {
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }
    }

    /**
     * The store of the shown map whose shape is at a point, or null.
     */
    public Store findStoreAt(PointF point) {
        String svgId = mSvg == null ? null : mSvg.findStoreAt(point);
        if (svgId != null) {
            for (Store store : mStores) {
                if (isOnMap(store) && svgId.equals(STORE_ID_PREFIX + store.getId())) {
                    return store;
                }
            }
        }
        return null;
    }

    /**
     * Highlights the store shape at a point (nothing if no store is there).
     */
    public void highlightPoint(PointF point) {
        String svgId = mSvg == null ? null : mSvg.findStoreAt(point);
        mHighlight = svgId == null ? null : mSvg.renderElement(svgId);
        invalidate();
    }

    public void clearHighlight() {
        mHighlight = null;
        invalidate();
    }

    /**
     * May be called from any thread.
     */
    public void setStores(List<Store> stores) {
        mStores = stores == null ? Collections.<Store>emptyList() : stores;
        postInvalidate();
    }

    public void setStoreColor(int color) {
        mStoreColor = color;
        renderBitmap();
        invalidate();
    }

    public void setHallColor(int color) {
        mHallColor = color;
        renderBitmap();
        invalidate();
    }

    public void setHighlightColor(int color) {
        mHighlightColor = color;
        invalidate();
    }

    public void setTextColor(int color) {
        mTextPaint.setColor(color);
        invalidate();
    }

    private boolean isOnMap(Store store) {
        return mRetailMap != null && mRetailMap.getId() != null && mRetailMap.getId().equals(store.getRetailMapId());
    }

    /**
     * Draws the floor, with the store and hall colours, into a bitmap of the floor's size.
     */
    private void renderBitmap() {
        if (mSvg == null) {
            return;
        }
        recycle();
        int width = Math.max(1, Math.round(mSvg.getFloorWidth()));
        int height = Math.max(1, Math.round(mSvg.getFloorHeight()));
        mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mBitmap);
        canvas.translate(-mSvg.getFloorX(), -mSvg.getFloorY());
        Drawable picture = mSvg.renderPicture(false);
        if (picture != null) {
            picture.setBounds(0, 0, picture.getIntrinsicWidth(), picture.getIntrinsicHeight());
            picture.draw(canvas);
        }
        // The hall first: the stores lie on it.
        SvgElement hall = mSvg.getHall();
        if (mHallColor != null && hall != null) {
            drawTinted(canvas, mSvg.renderElement(hall.getId()), mHallColor);
        }
        if (mStoreColor != null) {
            for (SvgElement store : mSvg.getStores()) {
                if (store.getId() != null) {
                    drawTinted(canvas, mSvg.renderElement(store.getId()), mStoreColor);
                }
            }
        }
    }

    /**
     * Draws a rendered element (document-sized) with all its painted pixels in one colour.
     */
    private static void drawTinted(Canvas canvas, Drawable element, int color) {
        if (element == null) {
            return;
        }
        element.setBounds(0, 0, element.getIntrinsicWidth(), element.getIntrinsicHeight());
        int layer = canvas.saveLayer(null, null);
        element.draw(canvas);
        canvas.drawColor(color, PorterDuff.Mode.SRC_IN);
        canvas.restoreToCount(layer);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mSvg == null) {
            setMeasuredDimension(0, 0);
        } else {
            setMeasuredDimension(Math.round(mSvg.getFloorWidth()), Math.round(mSvg.getFloorHeight()));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBitmap != null && !mBitmap.isRecycled()) {
            canvas.drawBitmap(mBitmap, 0, 0, null);
        }
        if (mHighlight != null) {
            canvas.save();
            canvas.translate(-mSvg.getFloorX(), -mSvg.getFloorY());
            drawTinted(canvas, mHighlight, mHighlightColor);
            canvas.restore();
        }
        for (Store store : mStores) {
            if (isOnMap(store) && store.getName() != null) {
                mTextPaint.setTextSize(store.getTextRectHeight());
                float baseline = store.getTextRectY() - (mTextPaint.ascent() + mTextPaint.descent()) / 2F;
                canvas.drawText(store.getName(), store.getTextRectX(), baseline, mTextPaint);
            }
        }
    }
}
