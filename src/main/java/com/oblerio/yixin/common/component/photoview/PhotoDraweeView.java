/*
 * A Fresco SimpleDraweeView that keeps its own Matrix and applies it to the canvas before normal
 * drawing, so zoom and pan move the whole rendered image. Touch events go to a
 * ScaleGestureDetector for pinches and to a GestureDetector for pans, double taps and single taps.
 * Both detectors update the same matrix and invalidate. The scale is read back from the matrix,
 * and pinches keep it between 1.0 and 3.0; setPhotoUri resets the matrix to no zoom.
 */
package com.oblerio.yixin.common.component.photoview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 可双指缩放、双击缩放、拖动的 SimpleDraweeView
 */
public class PhotoDraweeView extends SimpleDraweeView {

    private static final float MIN_SCALE = 1.0f;
    private static final float MID_SCALE = 1.75f;
    private static final float MAX_SCALE = 3.0f;

    private final Matrix matrix = new Matrix();
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;
    private long zoomDuration = 200L;

    public PhotoDraweeView(Context context) {
        super(context);
        init();
    }

    public PhotoDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        scaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // A pinch step that would leave the 1.0 to 3.0 range is dropped whole rather than
                // clamped. Example: at 2.9, a factor of 1.1 would give 3.19 and is ignored.
                float target = getScale() * detector.getScaleFactor();
                if (target >= MIN_SCALE && target <= MAX_SCALE) {
                    matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                    invalidate();
                }
                return true;
            }
        });
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // Panning only happens while zoomed in; at scale 1.0, drags do nothing to the
                // image.
                if (getScale() > MIN_SCALE) {
                    matrix.postTranslate(-dx, -dy);
                    invalidate();
                    // Stops a parent, such as a pager, from taking the drag while the image is
                    // being panned.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                float scale = getScale();
                // Double tap cycles from 1.0 to 1.75 to 3.0 and back to 1.0. Any scale of 3.0 or
                // more returns to 1.0.
                zoomTo(scale < MID_SCALE ? MID_SCALE : scale < MAX_SCALE ? MAX_SCALE : MIN_SCALE, e.getX(), e.getY(), true);
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Single taps are turned into clicks here because onTouchEvent below never passes
                // events to the view's own click handling.
                return performClick();
            }
        });
    }

    public float getScale() {
        float[] values = new float[9];
        matrix.getValues(values);
        // Only the x scale is read. Every scale posted in this class is uniform, so it stands for
        // both axes.
        return values[Matrix.MSCALE_X];
    }

    public void setPhotoUri(Uri uri) {
        setPhotoUri(uri, null);
    }

    /** lowResUri（如缩略图）在原图到来之前先显示 */
    public void setPhotoUri(Uri uri, Uri lowResUri) {
        // Clears any zoom or pan left from the previous picture.
        matrix.reset();
        setController(Fresco.newDraweeControllerBuilder().setUri(uri)
                .setLowResImageRequest(lowResUri == null ? null : com.facebook.imagepipeline.request.ImageRequest.fromUri(lowResUri))
                .setOldController(getController()).build());
    }

    public void setZoomTransitionDuration(long duration) {
        zoomDuration = duration;
    }

    /** 以 (focusX, focusY) 为中心缩放到 scale 倍 */
    public void zoomTo(final float scale, final float focusX, final float focusY, boolean animate) {
        final float from = getScale();
        if (!animate) {
            // Posts the ratio so the result is the absolute target. Example: at scale 1.75,
            // zooming to 3.0 posts 3.0 / 1.75, about 1.714.
            matrix.postScale(scale / from, scale / from, focusX, focusY);
            invalidate();
            return;
        }
        ValueAnimator animator = ValueAnimator.ofFloat(from, scale);
        animator.setDuration(zoomDuration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float target = (Float) animation.getAnimatedValue();
                float current = getScale();
                // Each frame scales by the ratio of the animated value to the current scale, so
                // the steps compound to the animated value instead of adding up.
                matrix.postScale(target / current, target / current, focusX, focusY);
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Returning true keeps the whole gesture coming to this view even when neither detector
        // acts on an event.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = canvas.save();
        // The zoom matrix is concatenated onto the canvas and undone by restoreToCount, so it
        // affects only this view's drawing.
        canvas.concat(matrix);
        super.onDraw(canvas);
        canvas.restoreToCount(count);
    }
}
