/*
 * Adds zoom and pan to an existing ImageView by installing itself as the view's touch listener and
 * driving the view's image matrix. It keeps three matrices: baseMatrix fits the drawable to the
 * view by scale type, suppMatrix holds the user's zoom and pan, and drawMatrix is their product,
 * which applyMatrix hands to the view. Gesture callbacks change only suppMatrix, while update
 * rebuilds baseMatrix and clears suppMatrix. A new drawable or view size is therefore reflected
 * only after update runs. Taps, long presses and matrix changes are reported through the
 * interfaces declared here.
 */
package com.oblerio.yixin.common.component.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * 给 ImageView 加上双指缩放、拖动、双击缩放和点击回调。图片先按 scaleType 放好，
 * 用户的缩放与拖动叠加在其上
 */
public class PhotoViewAttacher implements View.OnTouchListener {

    public interface OnMatrixChangeListener {
        void onMatrixChanged(RectF rect);
    }

    public interface OnPhotoTapListener {
        void onPhotoTap(View view, float x, float y);
    }

    public interface OnViewTapListener {
        void onViewTap(View view, float x, float y);
    }

    private final ImageView imageView;
    /**
     * Fit of the drawable's intrinsic size to the view; only update sets it.
     */
    private final Matrix baseMatrix = new Matrix();
    /**
     * The user's zoom and pan, applied after the base fit. getScale reads its x scale, so 1.0
     * means the fitted size.
     */
    private final Matrix suppMatrix = new Matrix();
    /**
     * Reused product of the base and user matrices. getDisplayRect also uses it to map the
     * drawable bounds.
     */
    private final Matrix drawMatrix = new Matrix();
    /**
     * Reused result rect. getDisplayRect returns this same object, so a caller that keeps it sees
     * it change on later calls.
     */
    private final RectF displayRect = new RectF();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private float minScale = 1.0f;
    private float midScale = 1.75f;
    private float maxScale = 3.0f;
    private boolean zoomable = true;
    /**
     * When true, a pan at minimum scale lets the parent intercept the drag. When false, the parent
     * is blocked during every pan.
     */
    private boolean allowParentInterceptOnEdge = true;
    private ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;
    private View.OnLongClickListener longClickListener;
    private OnMatrixChangeListener matrixChangeListener;
    private OnPhotoTapListener photoTapListener;
    private OnViewTapListener viewTapListener;

    public PhotoViewAttacher(ImageView imageView) {
        this.imageView = imageView;
        // Replaces any touch listener the view already had; cleanup removes it again.
        imageView.setOnTouchListener(this);
        scaleDetector = new ScaleGestureDetector(imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                float target = getScale() * factor;
                // Steps that would leave the minScale to maxScale range are skipped, not clamped.
                if (target >= minScale && target <= maxScale) {
                    suppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                    applyMatrix();
                }
                return true;
            }
        });
        gestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (getScale() > minScale) {
                    suppMatrix.postTranslate(-dx, -dy);
                    applyMatrix();
                }
                if (imageView.getParent() != null) {
                    // At minimum scale with edge intercept allowed, the parent may take the drag,
                    // so a pager can swipe; once zoomed in, the image keeps the drag.
                    imageView.getParent().requestDisallowInterceptTouchEvent(!allowParentInterceptOnEdge || getScale() > minScale);
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                float scale = getScale();
                // Cycles min to mid to max to min. With the defaults, 1.2 goes to 1.75, 2.0 goes
                // to 3.0, and 3.0 returns to 1.0.
                float target = scale < midScale ? midScale : scale < maxScale ? maxScale : minScale;
                // A relative factor turns the absolute target into a post-scale. Example: at scale
                // 2.0 with target 3.0, the factor is 1.5.
                float factor = target / scale;
                suppMatrix.postScale(factor, factor, e.getX(), e.getY());
                applyMatrix();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                RectF rect = getDisplayRect();
                if (photoTapListener != null && rect != null && rect.contains(e.getX(), e.getY())) {
                    // Reports the tap as a fraction of the displayed image. Example: a tap 50 px
                    // from the left of a 200 px wide image gives x 0.25.
                    photoTapListener.onPhotoTap(imageView, (e.getX() - rect.left) / rect.width(), (e.getY() - rect.top) / rect.height());
                } else if (viewTapListener != null) {
                    viewTapListener.onViewTap(imageView, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (longClickListener != null) {
                    longClickListener.onLongClick(imageView);
                }
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (!zoomable) {
            // Returning false lets the ImageView handle touches normally while zooming is off.
            return false;
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    public float getScale() {
        float[] values = new float[9];
        suppMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    public float getMinScale() {
        return minScale;
    }

    public float getMidScale() {
        return midScale;
    }

    public float getMaxScale() {
        return maxScale;
    }

    public void setMinScale(float minScale) {
        this.minScale = minScale;
    }

    public void setMidScale(float midScale) {
        this.midScale = midScale;
    }

    public void setMaxScale(float maxScale) {
        this.maxScale = maxScale;
    }

    public ImageView.ScaleType getScaleType() {
        return scaleType;
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        this.scaleType = scaleType;
        update();
    }

    public void setZoomable(boolean zoomable) {
        this.zoomable = zoomable;
        update();
    }

    public void setAllowParentInterceptOnEdge(boolean allow) {
        allowParentInterceptOnEdge = allow;
    }

    public void setOnLongClickListener(View.OnLongClickListener listener) {
        longClickListener = listener;
    }

    public void setOnMatrixChangeListener(OnMatrixChangeListener listener) {
        matrixChangeListener = listener;
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        photoTapListener = listener;
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        viewTapListener = listener;
    }

    /** 图片在 View 中的显示区域，没有图片时为 null */
    public RectF getDisplayRect() {
        Drawable d = imageView.getDrawable();
        if (d == null) {
            return null;
        }
        // Maps the drawable's intrinsic bounds through the current draw matrix to find where it
        // appears in view coordinates.
        displayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        drawMatrix.mapRect(displayRect);
        return displayRect;
    }

    /** 图片变化后按 scaleType 重新放置，并清除用户的缩放 */
    public void update() {
        Drawable d = imageView.getDrawable();
        baseMatrix.reset();
        suppMatrix.reset();
        // A missing drawable, or one without a positive intrinsic size such as a colour, leaves
        // baseMatrix as identity.
        if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            RectF dst = new RectF(0, 0, imageView.getWidth(), imageView.getHeight());
            // Only FIT_XY, FIT_START and FIT_END get their own fit; every other scale type,
            // CENTER_CROP included, is placed as FIT_CENTER.
            Matrix.ScaleToFit fit = scaleType == ImageView.ScaleType.FIT_XY ? Matrix.ScaleToFit.FILL
                    : scaleType == ImageView.ScaleType.FIT_START ? Matrix.ScaleToFit.START
                    : scaleType == ImageView.ScaleType.FIT_END ? Matrix.ScaleToFit.END : Matrix.ScaleToFit.CENTER;
            baseMatrix.setRectToRect(src, dst, fit);
        }
        applyMatrix();
    }

    private void applyMatrix() {
        drawMatrix.set(baseMatrix);
        // postConcat applies the user matrix after the base fit, so zoom focus points are in view
        // coordinates.
        drawMatrix.postConcat(suppMatrix);
        imageView.setImageMatrix(drawMatrix);
        // getDisplayRect refreshes displayRect, which is then passed to the listener; nothing is
        // reported without a drawable.
        if (matrixChangeListener != null && getDisplayRect() != null) {
            matrixChangeListener.onMatrixChanged(displayRect);
        }
    }

    public void cleanup() {
        // After this, touches reach the ImageView's own handling again, and this class makes no
        // further tap or matrix callbacks.
        imageView.setOnTouchListener(null);
        matrixChangeListener = null;
        photoTapListener = null;
        viewTapListener = null;
    }
}
