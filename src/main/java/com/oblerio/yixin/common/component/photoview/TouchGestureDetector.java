/*
 * Turns raw touch events into drag deltas, fling velocities and pinch factors for one
 * OnGestureListener. Each event goes first to a ScaleGestureDetector. Pointer movement is then
 * tracked from the last reported position, and a drag starts only once the movement passes the
 * system touch slop. A VelocityTracker lives from ACTION_DOWN to ACTION_UP or ACTION_CANCEL and
 * gives the fling speed on release.
 */
package com.oblerio.yixin.common.component.photoview;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

/**
 * 把触摸事件转成拖动、快速滑动和双指缩放，交给 OnGestureListener
 */
public class TouchGestureDetector {

    public interface OnGestureListener {
        void onDrag(float dx, float dy);

        void onFling(float startX, float startY, float velocityX, float velocityY);

        void onScale(float scaleFactor, float focusX, float focusY);
    }

    private final OnGestureListener listener;
    private final ScaleGestureDetector scaleDetector;
    /**
     * Distances from ViewConfiguration, already scaled for screen density.
     */
    private final float touchSlop;
    private final float minimumVelocity;
    private VelocityTracker velocityTracker;
    private float lastX;
    private float lastY;
    private boolean dragging;

    private TouchGestureDetector(Context context, OnGestureListener listener) {
        this.listener = listener;
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minimumVelocity = configuration.getScaledMinimumFlingVelocity();
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scaleFactor = detector.getScaleFactor();
                // NaN or infinite factors are not reported. Returning false means the step is not
                // consumed, so the scale detector keeps measuring from the previous span.
                if (Float.isNaN(scaleFactor) || Float.isInfinite(scaleFactor)) {
                    return false;
                }
                TouchGestureDetector.this.listener.onScale(scaleFactor, detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    public static TouchGestureDetector newInstance(Context context, OnGestureListener listener) {
        return new TouchGestureDetector(context, listener);
    }

    public boolean isScaling() {
        return scaleDetector.isInProgress();
    }

    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A fresh tracker for each gesture; it is recycled when the gesture ends.
                velocityTracker = VelocityTracker.obtain();
                velocityTracker.addMovement(event);
                lastX = event.getX();
                lastY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - lastX;
                float dy = event.getY() - lastY;
                if (!dragging) {
                    // Once the slop is crossed, dragging stays true until the next down. Example:
                    // with a 16 px slop, a move of (10, 12) is about 15.6 px and is not yet a
                    // drag.
                    dragging = Math.sqrt(dx * dx + dy * dy) >= touchSlop;
                }
                if (dragging) {
                    // The first drag delta includes the distance travelled inside the slop,
                    // because lastX and lastY only advance once dragging.
                    listener.onDrag(dx, dy);
                    lastX = event.getX();
                    lastY = event.getY();
                }
                if (velocityTracker != null) {
                    velocityTracker.addMovement(event);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging && velocityTracker != null) {
                    velocityTracker.addMovement(event);
                    // Gives velocities in pixels per second.
                    velocityTracker.computeCurrentVelocity(1000);
                    float vx = velocityTracker.getXVelocity();
                    float vy = velocityTracker.getYVelocity();
                    if (Math.max(Math.abs(vx), Math.abs(vy)) >= minimumVelocity) {
                        // The velocities are negated before they are passed on, and the start
                        // point is the last dragged position.
                        listener.onFling(lastX, lastY, -vx, -vy);
                    }
                }
                // fall through
            case MotionEvent.ACTION_CANCEL:
                // ACTION_UP falls through to here, so the tracker is released on both up and
                // cancel.
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
            default:
                break;
        }
        // Every event is reported as consumed.
        return true;
    }
}
