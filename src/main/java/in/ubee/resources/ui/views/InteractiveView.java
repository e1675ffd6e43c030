package in.ubee.resources.ui.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;

import in.ubee.api.private_.BalloonAnchor;
import in.ubee.api.private_.BalloonOffset;

/**
 * Pan and zoom container. Drags pan and pinches zoom the map; taps and long presses are reported
 * in map coordinates through {@link #onPointClick(PointF)} and {@link #onLongPress(PointF)}.
 * <p>
 * Children come in three kinds:
 * <ul>
 * <li>map content, i.e. children with no gravity that are no {@link BalloonAnchor} (the map image,
 * the route): laid out at the map origin in their own size, moved and scaled with the map, so
 * their own coordinates are map coordinates;</li>
 * <li>{@link BalloonAnchor}s: kept at their own size and placed at their anchor, a map point (a
 * {@link BalloonOffset} with its tip at its text point);</li>
 * <li>children with a gravity (a bar): laid out as by {@link FrameLayout} and left in place.</li>
 * </ul>
 * Taps on a child of the last two kinds belong to that child, not to the map.
 */
public class InteractiveView extends FrameLayout {

    private static final float MIN_SCALE = 0.25F;
    private static final float MAX_SCALE = 4F;

    private float mScale = 1F;
    private float mTranslateX;
    private float mTranslateY;
    private View mCenterView;
    /**
     * A view to centre once this view has a size.
     */
    private View mPendingCenter;
    private GestureDetector mGestureDetector;
    private ScaleGestureDetector mScaleDetector;
    /**
     * True once the touch under way pans or zooms; the children then get no more of it.
     */
    private boolean mMovingMap;

    public InteractiveView(Context context) {
        super(context);
        init(context);
    }

    public InteractiveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public InteractiveView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        Gestures gestures = new Gestures();
        mGestureDetector = new GestureDetector(context, gestures);
        mGestureDetector.setOnDoubleTapListener(null);
        mScaleDetector = new ScaleGestureDetector(context, gestures);
    }

    /**
     * A tap on the map, in map coordinates.
     */
    public void onPointClick(PointF point) {
    }

    /**
     * A long press on the map, in map coordinates.
     */
    public void onLongPress(PointF point) {
    }

    /**
     * The map was dragged by the given distances, in pixels.
     */
    public void onScroll(float distanceX, float distanceY) {
    }

    /**
     * The content view that bounds panning: the centre of the screen stays over it. Null for no
     * bounds.
     */
    public void setCenterView(View view) {
        mCenterView = view;
    }

    /**
     * Pans the map so that a child is in the middle of the view: a {@link BalloonAnchor}'s anchor,
     * or the middle of a content view. Before this view has a size, or while the content view
     * waits for its layout, it is done on the next layout.
     */
    public void centralize(View view, boolean animated) {
        if (view == null) {
            return;
        }
        boolean anchored = view instanceof BalloonAnchor;
        if (getWidth() == 0 || getHeight() == 0 || (!anchored && view.isLayoutRequested())) {
            mPendingCenter = view;
            return;
        }
        float x, y;
        if (anchored) {
            x = ((BalloonAnchor) view).getAnchorX();
            y = ((BalloonAnchor) view).getAnchorY();
        } else {
            x = view.getMeasuredWidth() / 2F;
            y = view.getMeasuredHeight() / 2F;
        }
        final float toX = getWidth() / 2F - x * mScale;
        final float toY = getHeight() / 2F - y * mScale;
        if (!animated) {
            setTranslation(toX, toY);
            return;
        }
        final float fromX = mTranslateX;
        final float fromY = mTranslateY;
        ValueAnimator animator = ValueAnimator.ofFloat(0F, 1F);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = animation.getAnimatedFraction();
                setTranslation(fromX + (toX - fromX) * f, fromY + (toY - fromY) * f);
            }
        });
        animator.start();
    }

    /**
     * Map coordinates of a point of this view.
     */
    protected PointF toMapPoint(float x, float y) {
        return new PointF((x - mTranslateX) / mScale, (y - mTranslateY) / mScale);
    }

    private void setTranslation(float x, float y) {
        if (mCenterView != null) {
            // Keeps the map point at the middle of the view within the centre view.
            float middleX = Math.max(0, Math.min(mCenterView.getMeasuredWidth(), (getWidth() / 2F - x) / mScale));
            float middleY = Math.max(0, Math.min(mCenterView.getMeasuredHeight(), (getHeight() / 2F - y) / mScale));
            x = getWidth() / 2F - middleX * mScale;
            y = getHeight() / 2F - middleY * mScale;
        }
        mTranslateX = x;
        mTranslateY = y;
        placeChildren();
        invalidate();
    }

    private boolean isMapContent(View child) {
        return !(child instanceof BalloonAnchor) && !hasGravity(child);
    }

    private static boolean hasGravity(View child) {
        return ((LayoutParams) child.getLayoutParams()).gravity != LayoutParams.UNSPECIFIED_GRAVITY;
    }

    /**
     * Moves and scales the map content and puts the anchored children at their anchors.
     */
    private void placeChildren() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof BalloonAnchor) {
                BalloonAnchor anchor = (BalloonAnchor) child;
                float x = anchor.getAnchorX(), y = anchor.getAnchorY();
                float left = anchor.getContentWidth() / 2F, top = anchor.getContentHeight() / 2F;
                if (child instanceof BalloonOffset) {
                    BalloonOffset balloon = (BalloonOffset) child;
                    x = balloon.getTextX();
                    y = balloon.getTextY();
                    left = balloon.isFlipHorizontal() ? anchor.getContentWidth() - balloon.getHalfWidth() : balloon.getHalfWidth();
                    top = balloon.isFlipVertical() ? balloon.getHeightOffset() - anchor.getContentHeight() : balloon.getHeightOffset();
                }
                child.setTranslationX(x * mScale + mTranslateX - left - child.getLeft());
                child.setTranslationY(y * mScale + mTranslateY - top - child.getTop());
            } else if (isMapContent(child)) {
                child.setPivotX(0);
                child.setPivotY(0);
                child.setScaleX(mScale);
                child.setScaleY(mScale);
                child.setTranslationX(mTranslateX);
                child.setTranslationY(mTranslateY);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Map content and anchored children keep their own size.
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (!hasGravity(child)) {
                child.measure(unspecified, unspecified);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        placeChildren();
        if (mPendingCenter != null && getWidth() > 0 && getHeight() > 0) {
            View view = mPendingCenter;
            mPendingCenter = null;
            centralize(view, false);
        }
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (child instanceof BalloonOffset && ((BalloonOffset) child).isAnimated()) {
            child.setAlpha(0F);
            child.animate().alpha(1F);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mMovingMap = false;
        }
        boolean wasMoving = mMovingMap;
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        if (!wasMoving) {
            if (mMovingMap) {
                // The touch became a pan or a zoom: the children let go of it.
                MotionEvent cancel = MotionEvent.obtain(event);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.dispatchTouchEvent(cancel);
                cancel.recycle();
            } else {
                super.dispatchTouchEvent(event);
            }
        }
        return true;
    }

    /**
     * True if the event lies on a visible child that is not map content.
     */
    private boolean isOnChild(MotionEvent event) {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child.getVisibility() == VISIBLE && !isMapContent(child)) {
                float x = event.getX() - child.getTranslationX();
                float y = event.getY() - child.getTranslationY();
                if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
                    return true;
                }
            }
        }
        return false;
    }

    private class Gestures extends GestureDetector.SimpleOnGestureListener implements ScaleGestureDetector.OnScaleGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            mMovingMap = true;
            setTranslation(mTranslateX - distanceX, mTranslateY - distanceY);
            InteractiveView.this.onScroll(distanceX, distanceY);
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (!isOnChild(e)) {
                onPointClick(toMapPoint(e.getX(), e.getY()));
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            if (!mMovingMap && !isOnChild(e)) {
                InteractiveView.this.onLongPress(toMapPoint(e.getX(), e.getY()));
            }
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            mMovingMap = true;
            float scale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, mScale * detector.getScaleFactor()));
            float factor = scale / mScale;
            float focusX = detector.getFocusX(), focusY = detector.getFocusY();
            mScale = scale;
            setTranslation(focusX - (focusX - mTranslateX) * factor, focusY - (focusY - mTranslateY) * factor);
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
        }
    }
}
