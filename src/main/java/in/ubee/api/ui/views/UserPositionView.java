/*
 * Sizes itself to the largest of its drawables so each can be drawn whole around the view centre,
 * and offers the location as the anchor for a balloon. The setters swap drawables and measure
 * again; setLocation also redraws. Layers are drawn in order (accuracy, then the rotated
 * direction, then the marker or fallback dot), so later ones cover earlier ones.
 */
package in.ubee.api.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;

import in.ubee.api.models.Location;
import in.ubee.api.private_.BalloonAnchor;

/**
 * The user's marker, centred on the user's location on the map: the accuracy drawable, the
 * direction drawable turned by the location's angle (degrees) and the marker drawable on top. With
 * no marker set, a blue dot is drawn.
 */
public class UserPositionView extends View implements BalloonAnchor {

    /**
     * Radius of the fallback dot in dp, multiplied by display density: at density 2 the dot is 16
     * px and the view is at least 32 px across.
     */
    private static final float DOT_RADIUS_DP = 8F;

    private Location mLocation;
    private Drawable mMarker;
    private Drawable mAccuracy;
    private Drawable mDirection;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public UserPositionView(Context context) {
        super(context);
    }

    public Location getLocation() {
        return mLocation;
    }

    public void setLocation(Location location) {
        mLocation = location;
        requestLayout();
        invalidate();
    }

    public void setMarkerResId(int resId) {
        mMarker = drawable(resId);
        requestLayout();
    }

    public void setAccuracyResId(int resId) {
        mAccuracy = drawable(resId);
        requestLayout();
    }

    public void setDirectionResId(int resId) {
        mDirection = drawable(resId);
        requestLayout();
    }

    /**
     * A resource id of 0 clears the drawable instead of loading one.
     */
    private Drawable drawable(int resId) {
        return resId == 0 ? null : getContext().getDrawable(resId);
    }

    @Override
    public float getAnchorX() {
        return mLocation == null ? 0F : mLocation.getX();
    }

    @Override
    public float getAnchorY() {
        return mLocation == null ? 0F : mLocation.getY();
    }

    @Override
    public float getContentWidth() {
        return getMeasuredWidth();
    }

    @Override
    public float getContentHeight() {
        return getMeasuredHeight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The dot's diameter sets a minimum size only when there is no marker; with a marker, the
        // size comes from the drawables alone.
        int size = mMarker == null ? Math.round(2 * DOT_RADIUS_DP * getResources().getDisplayMetrics().density) : 0;
        for (Drawable d : new Drawable[] { mMarker, mAccuracy, mDirection }) {
            if (d != null) {
                size = Math.max(size, Math.max(d.getIntrinsicWidth(), d.getIntrinsicHeight()));
            }
        }
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2F, cy = getHeight() / 2F;
        drawCentred(canvas, mAccuracy, cx, cy);
        // The direction is skipped when the location has no angle, and restore undoes the rotation
        // so the marker is drawn upright.
        if (mDirection != null && mLocation != null && mLocation.getAngle() != null) {
            canvas.save();
            canvas.rotate(mLocation.getAngle(), cx, cy);
            drawCentred(canvas, mDirection, cx, cy);
            canvas.restore();
        }
        if (mMarker != null) {
            drawCentred(canvas, mMarker, cx, cy);
        } else {
            float radius = DOT_RADIUS_DP * getResources().getDisplayMetrics().density;
            mPaint.setColor(Color.WHITE);
            canvas.drawCircle(cx, cy, radius, mPaint);
            // An inner disc at three quarters of the radius leaves a white ring around it.
            mPaint.setColor(Color.rgb(30, 120, 230));
            canvas.drawCircle(cx, cy, radius * 0.75F, mPaint);
        }
    }

    private static void drawCentred(Canvas canvas, Drawable d, float cx, float cy) {
        if (d != null) {
            // Integer halving drops a pixel from odd sizes, so a 15 px drawable gets bounds 7 px
            // each side of the centre, 14 px in all.
            int w = d.getIntrinsicWidth() / 2, h = d.getIntrinsicHeight() / 2;
            d.setBounds(Math.round(cx) - w, Math.round(cy) - h, Math.round(cx) + w, Math.round(cy) + h);
            d.draw(canvas);
        }
    }
}
