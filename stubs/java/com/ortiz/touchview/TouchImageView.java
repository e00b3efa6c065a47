// Stand-in for com.ortiz.touchview.TouchImageView from the TouchImageView library
// (not served by any registry here): an ImageView with pinch and double-tap zoom and panning.
package com.ortiz.touchview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Shows the image with the scale type set on it until the user zooms. A pinch or a double tap
 * then switches to a matrix that starts from the fitted picture; zoom stays between the fitted
 * size and MAX_ZOOM times it, and the picture is kept against the view's edges while panning.
 * Going back to the fitted size, or a double tap while zoomed, restores the earlier scale type.
 */
public class TouchImageView extends ImageView {

    private static final float MAX_ZOOM = 4f;
    private static final float DOUBLE_TAP_ZOOM = 2f;

    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;
    private final Matrix matrix = new Matrix();
    /** Zoom relative to the fitted picture; 1 means not zoomed. */
    private float currentZoom = 1f;
    /** The scale type to restore when the zoom returns to 1. */
    private ScaleType fittedScaleType;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TouchImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (isZoomed()) {
                    resetZoom();
                } else {
                    zoomBy(DOUBLE_TAP_ZOOM, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (isZoomed()) {
                    matrix.postTranslate(-distanceX, -distanceY);
                    applyMatrix();
                }
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }
        });
    }

    public boolean isZoomed() {
        return currentZoom > 1f;
    }

    /** Returns to the fitted picture and the scale type it had before zooming. */
    public void resetZoom() {
        if (fittedScaleType != null) {
            setScaleType(fittedScaleType);
            fittedScaleType = null;
        }
        currentZoom = 1f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    /** Lets a ViewPager parent page only once the zoomed picture's edge is reached. */
    @Override
    public boolean canScrollHorizontally(int direction) {
        if (!isZoomed()) {
            return false;
        }
        RectF bounds = imageBounds();
        return direction < 0 ? bounds.left < -0.5f : bounds.right > getWidth() + 0.5f;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // A new image starts fitted; fittedScaleType is still null while ImageView's constructor
        // runs, before this class's fields are set up.
        if (fittedScaleType != null) {
            resetZoom();
        }
        super.setImageDrawable(drawable);
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        if (getDrawable() == null) {
            return;
        }
        float newZoom = Math.max(1f, Math.min(MAX_ZOOM, currentZoom * factor));
        if (newZoom == 1f) {
            resetZoom();
            return;
        }
        if (fittedScaleType == null) {
            // Start from the matrix ImageView computed for the fitted picture.
            fittedScaleType = getScaleType();
            matrix.set(getImageMatrix());
            setScaleType(ScaleType.MATRIX);
        }
        float step = newZoom / currentZoom;
        currentZoom = newZoom;
        matrix.postScale(step, step, focusX, focusY);
        applyMatrix();
    }

    /** Keeps the picture centred on an axis where it is smaller than the view, and otherwise
     *  keeps its edges from moving inside the view. */
    private void applyMatrix() {
        RectF bounds = imageBounds();
        matrix.postTranslate(clampShift(bounds.left, bounds.right, getWidth()),
                clampShift(bounds.top, bounds.bottom, getHeight()));
        setImageMatrix(matrix);
    }

    private static float clampShift(float start, float end, int viewSize) {
        if (end - start <= viewSize) {
            return (viewSize - (end - start)) / 2f - start;
        }
        if (start > 0) {
            return -start;
        }
        if (end < viewSize) {
            return viewSize - end;
        }
        return 0;
    }

    private RectF imageBounds() {
        Drawable drawable = getDrawable();
        RectF bounds = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        matrix.mapRect(bounds);
        return bounds;
    }
}
