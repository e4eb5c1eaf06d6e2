/*
 * Shows a short countdown as an image view, one frame per second, then hides itself and notifies a
 * listener. startCountDown schedules a fixed-rate java.util.Timer task that steps count down
 * through images from the last index to 0 and posts each frame change to the view's thread. After
 * the last frame the task cancels and drops the timer, calls the listener on the timer thread, and
 * posts hiding the view; a later start creates a new timer.
 */
package com.oblerio.yixin.live;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.oblerio.yixin.R;

import java.util.Timer;
import java.util.TimerTask;

public class LiveCountDownView extends ImageView {
    private int[] images = new int[]{R.drawable.ic_live_count_down_1, R.drawable.ic_live_count_down_2,
            R.drawable.ic_live_count_down_3};
    private int count;

    private CountDownListener listener;
    private Timer timer = new Timer();

    public LiveCountDownView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        onCountDownEnd();
    }

    public LiveCountDownView(Context context) {
        super(context);
        onCountDownEnd();
    }

    public void startCountDown() {
        setVisibility(VISIBLE);

        // With three images count starts at 2: the ticks at 0, 1000 and 2000 ms show images[2],
        // images[1] and images[0], and the tick at 3000 ms, with count at -1, ends the countdown.
        count = images.length - 1;
        if (timer == null) {
            timer = new Timer();
        }
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                if (count >= 0) {
                    // The index is copied before posting because count keeps changing on the timer
                    // thread.
                    final int index = count--;
                    post(new Runnable() {
                        @Override
                        public void run() {
                            setBackgroundResource(images[index]);
                        }
                    });
                } else {
                    cancelTimer();
                    if (listener != null) {
                        // The listener runs on the timer thread, not the UI thread, so receivers
                        // must switch threads themselves before touching views.
                        listener.onFinished();
                    }
                    post(new Runnable() {
                        @Override
                        public void run() {
                            setVisibility(GONE);
                        }
                    });
                }
            }
        }, 0L, 1000L);
    }

    private void cancelTimer() {
        // Nulling timer lets startCountDown build a fresh one, since a cancelled java.util.Timer
        // cannot schedule again.
        try {
            if (timer != null) {
                timer.cancel();
                timer.purge();
                timer = null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * get show state.
     */
    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    public void onCountDownEnd(){

    }

    public interface CountDownListener{
        void onFinished();
    }

    public void setProgressListener(CountDownListener listener) {
        this.listener = listener;
    }
}
