/*
 * Runs a repeating pulse on a location indicator from the activity's layout: the center icon grows
 * to 1.6x, stays enlarged, then shrinks back, while the circle view is shown and started once.
 * Timer tasks run on the timer's thread and only post message codes; the handler starts the
 * matching animation on the thread it was created on. Construction starts the sequence, and stop()
 * ends it.
 */
package com.oblerio.yixin.common.component.getlocationview;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.oblerio.yixin.common.R;

import java.util.Timer;
import java.util.TimerTask;

public class GetLocationAnimator {

    private Activity activity;
    private View rootView;
    private ImageView centerIcon;
    private GetLocationGifViewBlueCircle blueCircle;

    private ScaleAnimation growAnim;//放大
    private ScaleAnimation shrinkAnim;//缩小
    private ScaleAnimation holdAnim;//保持

    private Timer timer = new Timer();
    private long period = 2000;

    /**
     * Message codes: 1 starts grow, 2 reveals and starts the circle, 3 starts shrink, 4 starts
     * hold.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    centerIcon.startAnimation(growAnim);
                    break;
                case 2:
                    blueCircle.setVisibility(View.VISIBLE);
                    blueCircle.start();
                    break;
                case 3:
                    centerIcon.startAnimation(shrinkAnim);
                    break;
                case 4:
                    centerIcon.startAnimation(holdAnim);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Views are looked up through the activity, so its content view must already be set before
     * construction.
     */
    public GetLocationAnimator(Activity activity) {
        this.activity = activity;
        this.rootView = findView(R.id.root_view_get_location_gif);
        setup();
    }

    private View findView(int viewId) {
        return activity.findViewById(viewId);
    }

    private void setup() {
        centerIcon = (ImageView) findView(R.id.view_get_location_center_icon);
        blueCircle = (GetLocationGifViewBlueCircle) findView(R.id.view_get_location_blue_circle);
        // The circle stays hidden and stopped until message 2 arrives one period later.
        blueCircle.setVisibility(View.GONE);
        blueCircle.stop();
        createGrowAnim();
        createShrinkAnim();
        createHoldAnim();
        // With period 2000 ms, the schedule is grow at 0, circle and hold at 2000, shrink at 4000,
        // and grow again at 6000. The repeating tasks share a 6000 ms rate, offset one period
        // apart, so each cycle is grow, hold, then shrink, each lasting the 2000 ms animation
        // duration.
        handler.sendEmptyMessage(1);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(2);
            }
        }, period);//在多久之后开始执行任务
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(1);
            }
        }, period * 3, period * 3);//在多久之后开始执行任务按照一定的频率取执行
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(4);
            }
        }, period, period * 3);//在多久之后开始执行任务按照一定的频率取执行
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(3);
            }
        }, period * 2, period * 3);//在多久之后开始执行任务按照一定的频率取执行

    }

    /**
     * 中心图标放大动画
     */
    private void createGrowAnim() {
        // Scales about the icon's center. fillAfter keeps the 1.6x size after the animation ends.
        growAnim = new ScaleAnimation(1f, 1.6f, 1f, 1.6f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        growAnim.setDuration(period);
        growAnim.setFillAfter(true);
    }

    /**
     * 中心图标缩小动画
     */
    private void createShrinkAnim() {
        shrinkAnim = new ScaleAnimation(1.6f, 1f, 1.6f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        shrinkAnim.setDuration(period);
        growAnim.setFillAfter(true);
    }

    /**
     * 中心图标保持放大状态的动画
     */
    private void createHoldAnim() {
        // Start and end scale are both 1.6, so this keeps the icon enlarged for one period between
        // grow and shrink.
        holdAnim = new ScaleAnimation(1.6f, 1.6f, 1.6f, 1.6f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        holdAnim.setDuration(period);
        holdAnim.setFillAfter(true);
    }

    public void stop() {
        growAnim.cancel();//放大动画取消
        shrinkAnim.cancel();//缩小动画取消
        holdAnim.cancel();//保持动画取消
        blueCircle.stop();

        // A cancelled Timer cannot schedule again, so it is dropped, and the null check lets
        // stop() run twice. Messages already posted to the handler are not removed.
        if (timer != null){
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

}
