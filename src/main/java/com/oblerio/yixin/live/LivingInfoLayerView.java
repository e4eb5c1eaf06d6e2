/*
 * Provides an overlay layer that slides out to the left on a leftward fling and back in on a
 * rightward fling, then reports the direction to a listener as "left" or "right". A
 * GestureDetector created here does the fling detection, and getDetector hands it out. Nothing in
 * this class feeds touch events to it, so an owner must forward motion events for flings to
 * register. The two animation fields take turns being null, which limits the layer to alternating
 * out and in slides. Flings can be switched off with setOnGestureEnable.
 */
package com.oblerio.yixin.live;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.oblerio.yixin.R;

public class LivingInfoLayerView extends RelativeLayout {

    /**
     * When false, onFling ignores every fling, so the layer neither slides nor notifies the
     * listener.
     */
    private boolean gestureEnabled = true;
    private GestureDetector gestureDetector;
    private LayerTouchListener layerTouchListener;
    /**
     * Both animations are loaded at construction, so the first fling in either direction can play.
     */
    Animation slideOutAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_left);
    Animation slideInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_left);

    public LivingInfoLayerView(Context context) {
        super(context);
        initViews();
    }

    public LivingInfoLayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public LivingInfoLayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // The layout is inflated without a parent and then added as a single child, so it fills
        // this RelativeLayout as one view.
        View root = LayoutInflater.from(getContext()).inflate(R.layout.view_live_info_floating_layer, null);
        addView(root);
        gestureDetector = new GestureDetector(getContext(), new GestureListener());
    }

    private void slideLeftOut() {
        if (slideOutAnimation != null) {
            // setFillAfter keeps the layer at its final slid-out position once the animation ends.
            slideOutAnimation.setFillAfter(true);
            // Each call replaces the earlier listener, so only one end callback runs per
            // animation.
            slideOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Nulling the out animation blocks another left slide until a right slide
                    // runs. Reloading the in animation allows that right slide.
                    slideOutAnimation = null;
                    slideInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_left);
                    if (layerTouchListener != null)
                        layerTouchListener.onSlide("left");
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            // An animation already in progress is not restarted by a repeated left fling.
            if (!slideOutAnimation.hasStarted()) {
                startAnimation(slideOutAnimation);
            }
        }
    }

    private void slideRightIn() {
        if (slideInAnimation != null) {
            slideInAnimation.setFillAfter(true);
            slideInAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // This mirrors slideLeftOut: the in animation is spent and the out animation
                    // is reloaded, so the next slide that can play is a left one.
                    slideInAnimation = null;
                    slideOutAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_left);
                    if (layerTouchListener != null)
                        layerTouchListener.onSlide("right");
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            if (!slideInAnimation.hasStarted()) {
                startAnimation(slideInAnimation);
            }
        }
    }

    public void setOnLayerTouchEventListener(LayerTouchListener layerTouchEventListener) {
        this.layerTouchListener = layerTouchEventListener;
    }

    public void setOnGestureEnable(boolean enabled) {
        this.gestureEnabled = enabled;
    }

    private class GestureListener implements GestureDetector.OnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true claims the down event. A caller that returns the detector's result
            // from onTouchEvent then keeps getting the move and up events a fling needs.
            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (gestureEnabled) {
                float deltaY = e2.getY() - e1.getY();
                float deltaX = e2.getX() - e1.getX();
                // fling angle against the horizontal axis, in degrees
                double angle = Math.atan(deltaY / deltaX) * 180.0 / Math.PI;
                // A rightward fling needs more than 50 pixels of horizontal travel. A leftward
                // fling counts with any negative travel, so a vertical-dominant or zero-width
                // fling matches neither.
                boolean moveRight = deltaX > 50 && Math.abs(angle) <= 45;
                boolean moveLeft = deltaX < 0 && Math.abs(angle) <= 45;
                // Right is checked first, but the two deltaX conditions cannot both be true, so at
                // most one slide runs per fling.
                if (moveRight) {
                    slideRightIn();
                    return true;
                }

                if (moveLeft) {
                    slideLeftOut();
                    return true;
                }
            }
            return false;
        }
    }

    public interface LayerTouchListener {

        void onSlide(String slideDirection);

    }

    public GestureDetector getDetector() {
        return this.gestureDetector;
    }

}
