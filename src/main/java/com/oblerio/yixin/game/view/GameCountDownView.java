/*
 * Shows a countdown as a series of drawables, one per second, plays a sound with each frame, then
 * hides itself and notifies a listener. A Timer thread ticks every 1000 ms, and each tick posts
 * the frame change to the UI thread. A one-permit semaphore lets a new frame be queued only after
 * the previous one has run. mIndex walks sResIds from the last entry down to 0; once it drops
 * below 0, the timer stops and the view is set GONE.
 */
package com.oblerio.yixin.game.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.oblerio.yixin.R;
import com.oblerio.yixin.game.GameSound;
import com.oblerio.yixin.game.GameSoundManager;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Semaphore;

public class GameCountDownView extends ImageView {

    private static final String TAG = "GameCountDownView";
    private OnProgressListener mListener;

    /**
     * The entries are shown from the last index down, so the sequence reads 3, 2, 1, go.
     */
    private int[] sResIds = {
            R.drawable.ic_game_count_down_go,
            R.drawable.ic_game_count_down_1,
            R.drawable.ic_game_count_down_2,
            R.drawable.ic_game_count_down_3
    };

    /**
     * Created eagerly here and recreated by start() after stopTimer clears it, because a cancelled
     * Timer cannot schedule again.
     */
    private Timer mTimer = new Timer();
    private int mIndex;
    /**
     * The single permit is taken by the tick that posts a frame and returned by that frame once it
     * has run.
     */
    private Semaphore mSemaphore = new Semaphore(1);

    public GameCountDownView(Context context) {
        super(context);
        setupUI();
    }

    public GameCountDownView(Context context, AttributeSet attrs) {
        super(context,attrs);
        setupUI();
        // Only this attribute constructor loads the sounds; the one-argument constructor leaves
        // that to a separate loadSounds call.
        loadSounds();
    }

    public void loadSounds() {
        //load sounds
        GameSoundManager.getInstance().initSoundPool();
        GameSoundManager.getInstance().loadSoundFromAsset(GameSound.Common.START_COUNT_DOWN_1.name(), R.raw.start_count_down_1);
        GameSoundManager.getInstance().loadSoundFromAsset(GameSound.Common.START_COUNT_DOWN_2.name(), R.raw.start_count_down_2);

    }

    public void start() {
        setVisibility(VISIBLE);
        // Starts at 3, the index of the "3" drawable.
        mIndex = sResIds.length - 1;

        if (mTimer == null) {
            mTimer = new Timer();
        }

        // The first tick fires at once. With no skipped ticks, frames appear at 0, 1, 2 and 3
        // seconds, and the tick at 4 seconds finishes.
        mTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                if (mIndex < 0) {
                    stopTimer();
                    if (mListener != null) {
                        // onFinished runs on the timer thread, not the UI thread.
                        mListener.onFinished();
                    }
                    // Visibility is changed through post because views may only be touched on the
                    // UI thread.
                    GameCountDownView.this.post(new Runnable() {
                        @Override
                        public void run() {
                            setVisibility(GONE);
                        }
                    });
                } else {
                    tryHandleUi();
                }
            }
        }, 0, 1000);
    }

    private void tryHandleUi() {
        // Skips a tick while the previous frame is still queued. mIndex only drops on the UI
        // thread, so this keeps a frame from being shown twice or skipped. A tick before the view is
        // attached is skipped too: a post from this thread then can race the attach and be lost.
        if (isAttachedToWindow() && mSemaphore.tryAcquire()) {
            GameCountDownView.this.post(new Runnable() {
                @Override
                public void run() {
                    setBackgroundResource(sResIds[mIndex]);
                    if(mIndex==0){
                        // Index 0 is the "go" frame, so it plays the second sound; the numbers
                        // play the first.
                        GameSoundManager.getInstance().play(GameSound.Common.START_COUNT_DOWN_2.name());
                    } else {
                        GameSoundManager.getInstance().play(GameSound.Common.START_COUNT_DOWN_1.name());
                    }
                    // The decrement comes before the release, so the next tick already sees the
                    // new index.
                    mIndex--;
                    mSemaphore.release();
                }
            });
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A detached view skips every tick, so the countdown ends here; start() begins a new one.
        stopTimer();
    }

    public void setupUI() {
    }

    private void stopTimer() {
        try {
            if (mTimer != null) {
                // cancel stops further ticks and purge drops the cancelled task. Exceptions from
                // either are ignored.
                mTimer.cancel();
                mTimer.purge();
                mTimer = null;
            }
        } catch (Exception e) {
        }
    }

    public boolean isRunning() {
        // Visibility is used as the running flag. It stays true after the last frame until the
        // posted GONE runs.
        return (getVisibility() == VISIBLE);
    }

    public void setProgressListener(OnProgressListener listener) {
        this.mListener = listener;
    }

    // Interface

    public static interface OnProgressListener {
        /**
         * Called once the countdown passes the "go" frame, from the timer thread.
         */
        public void onFinished();
    }
}
