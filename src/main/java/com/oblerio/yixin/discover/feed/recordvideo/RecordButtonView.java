/*
 * Draws a circular record button and, while recording, a progress arc that fills over thirty
 * seconds. startRecordProgress stamps the start time and starts a ticker that redraws every 50 ms.
 * Recording ends either when the ticker reaches the limit or when stopRecordProgress is called
 * from outside, and the listener then gets the elapsed time, capped at the maximum. recording and
 * startTime are shared by the ticker, onDraw and stopRecordProgress.
 */
package com.oblerio.yixin.discover.feed.recordvideo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * 录制按钮：录制时外圈显示进度，松开或到达最长时间(与录制上限同为30秒)时回调已录时长(毫秒)
 */
public class RecordButtonView extends View {

    /**
     * In milliseconds; both the arc and the reported time are scaled to it.
     */
    private static final long MAX_RECORD_TIME = 30000;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    private OnTimeOverListener onTimeOverListener;
    private long startTime;
    private boolean recording;

    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            // A tick that was already posted before stopping exits here without reposting.
            if (!recording) {
                return;
            }
            // Reaching the limit stops through the normal path, so the listener is called once for
            // that recording.
            if (SystemClock.elapsedRealtime() - startTime >= MAX_RECORD_TIME) {
                stopRecordProgress();
            } else {
                invalidate();
                postDelayed(this, 50);
            }
        }
    };

    public RecordButtonView(Context context) {
        super(context);
    }

    public RecordButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTimeOverListener(OnTimeOverListener listener) {
        this.onTimeOverListener = listener;
    }

    public void startRecordProgress() {
        startTime = SystemClock.elapsedRealtime();
        recording = true;
        // The first tick runs on the next pass of the message loop, and the ticker then reposts
        // itself.
        post(ticker);
    }

    /**
     * Ends the progress and reports the recorded time; does nothing when not recording.
     */
    public void stopRecordProgress() {
        if (!recording) {
            return;
        }
        recording = false;
        removeCallbacks(ticker);
        // Capped so a late stop reports at most 30000; for example, 31200 ms elapsed reports
        // 30000.
        long recordedTime = Math.min(SystemClock.elapsedRealtime() - startTime, MAX_RECORD_TIME);
        invalidate();
        if (onTimeOverListener != null) {
            onTimeOverListener.onTimeOver(recordedTime);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        // The ring is an eighth of the radius wide; for example, a 256 px button has radius 128
        // and a 16 px ring.
        float ring = radius / 8;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFFDDDDDD);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
        paint.setColor(0xFFFFFFFF);
        // The inner disc shrinks from 70% to 50% of the radius while recording.
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius * (recording ? 0.5f : 0.7f), paint);
        if (recording) {
            // Elapsed fraction times 360; for example, 15000 ms gives 180 degrees, and the drawArc
            // call below clamps it at 360.
            float sweep = 360f * (SystemClock.elapsedRealtime() - startTime) / MAX_RECORD_TIME;
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(ring);
            paint.setColor(0xFF2E8BEF);
            // Inset by half the stroke width, so the arc's outer edge meets the outer circle.
            arcRect.set(getWidth() / 2f - radius + ring / 2, getHeight() / 2f - radius + ring / 2,
                    getWidth() / 2f + radius - ring / 2, getHeight() / 2f + radius - ring / 2);
            // Starts at -90 degrees, the top of the circle, and sweeps clockwise.
            canvas.drawArc(arcRect, -90, Math.min(sweep, 360f), false, paint);
        }
    }

    public interface OnTimeOverListener {
        void onTimeOver(long recordedTime);
    }
}
