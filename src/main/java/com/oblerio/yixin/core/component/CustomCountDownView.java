/*
 * Draws a round countdown badge: a translucent filled circle, a centred label, and a stroke arc
 * that grows clockwise from twelve o'clock. start() reads the duration from preferences and runs a
 * CountDownTimer whose interval is one hundredth of it. Each tick turns the elapsed time into a
 * 0–100 progress value and posts a redraw. The first onDraw that sees progress at 100 calls the
 * OnFinishListener once per start(). setProgressListener should therefore be called before the end
 * is reached, and cancel() stops the timer.
 */
package com.oblerio.yixin.core.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.TextView;

import com.oblerio.yixin.common.utils.DensityUtils;
import com.oblerio.yixin.common.utils.Logger;
import com.oblerio.yixin.core.YixinApplication;
import com.oblerio.yixin.core.persistence.NoEncryptCorePref;

public class CustomCountDownView extends TextView {
    private int backgroundColor = 0x7f000000;
    private int progressColor = 0xff0ee8fc;

    private int textColor = 0xffffffff;
    private String skipText = "跳过";
    private int strokeWidth;
    private int radius;
    private long durationMillis = 3000;
    private CountDownTimer countDownTimer;
    private Paint paint;
    private RectF arcRect;
    private Rect circleRect;
    private float progress = 0f;
    private OnFinishListener progressListener;

    public CustomCountDownView(Context context) {
        super(context);
        init();
    }

    public CustomCountDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Set by onTick once the near-end delayed redraw has been scheduled, so that onFinish does not
     * push progress to 100 a second time.
     */
    boolean nearlyFinished = false;
    /**
     * Reset by start() and set by onDraw, so the listener is called once per countdown run.
     */
    private boolean finishNotified = false;

    // True once the remaining time is within one tick of the end
    private boolean isAlmostFinished(long millisUntilFinished) {
        // With the default 3000 ms, floor is 30, so this returns true once 60 ms or less remain.
        int floor = (int) (durationMillis / 100);
        if (millisUntilFinished - floor <= floor) {
            return true;
        }
        return false;
    }

    public void init() {
        // Stroke width in pixels for the arc, also used to inset the arc rectangle in onDraw.
        strokeWidth = DensityUtils.dp2px(getContext(), 2.5f);
        paint = new Paint();
        circleRect = new Rect();
        arcRect = new RectF();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth() / 2;
        int height = getMeasuredHeight() / 2;
        // The radius comes from the width alone, so the circle's diameter equals the measured
        // width, centred on the view's vertical midpoint.
        radius = width;
        circleRect = new Rect(width - radius, height - radius, width + radius, height + radius);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setAntiAlias(true);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(backgroundColor);
        canvas.drawCircle(circleRect.centerX(), circleRect.centerY(), radius, paint);

        Paint textPaint = getPaint();
        textPaint.setColor(textColor);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(DensityUtils.dp2px(getContext(), 12));
        textPaint.setTextAlign(Paint.Align.CENTER);

        // ascent is negative, so this is the text's height offset; for example ascent -11 and
        // descent 3 give -8, and the baseline lands at centerY + 4, which centres the glyphs
        // vertically.
        float offset = textPaint.descent() + textPaint.ascent();
        float y = circleRect.centerY() - offset / 2;
        canvas.drawText(skipText, circleRect.centerX(), y, textPaint);

        paint.setColor(progressColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        // Insetting by half the stroke width keeps the whole stroke inside the filled circle.
        arcRect.set(circleRect.left + strokeWidth / 2,
                circleRect.top + strokeWidth / 2, circleRect.right - strokeWidth / 2, circleRect.bottom - strokeWidth / 2);
        // Starting at -90 degrees puts the arc's start at the top; progress 50 gives a 180-degree
        // sweep.
        canvas.drawArc(arcRect, -90f, progress * 360 / 100f, false, paint);
        // This runs on every draw while progress is 100, but the listener is called only once.
        if (progress == 100 && !finishNotified) {
            finishNotified = true;
            if (progressListener != null) {
                Logger.logDebug("CustomCountDownView", "onFinish = ");
                progressListener.onFinish();
            }
        }
    }

    public void start() {
        durationMillis = NoEncryptCorePref.getInstance(YixinApplication.instance).getWelcomeConfigDurationTime();
        finishNotified = false;
        // With a 3000 ms duration the interval is 30 ms, giving about 100 ticks.
        countDownTimer = new CountDownTimer(durationMillis, durationMillis / 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                Logger.logDebug("CustomCountDownView", "millisUntilFinished = " + millisUntilFinished);
                // For example, a duration of 3000 with 1500 ms remaining gives progress 50.
                progress = (durationMillis - millisUntilFinished) * 100f / durationMillis;
                post(new Runnable() {
                    @Override
                    public void run() {
                        invalidate();
                    }
                });

                if (isAlmostFinished(millisUntilFinished)) {
                    nearlyFinished = true;
                    // Forces progress to 100 one interval later, so the arc closes even if the
                    // last tick lands short of the end.
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            progress = 100f;
                            invalidate();
                        }
                    }, durationMillis / 100);
                }
            }

            @Override
            public void onFinish() {
                // Only sets progress here when the near-end path never ran.
                if (!nearlyFinished) {
                    progress = 100f;
                    post(new Runnable() {
                        @Override
                        public void run() {
                            invalidate();
                        }
                    });
                }
            }
        };
        countDownTimer.start();
    }

    public void cancel() {
        try {
            // A NullPointerException thrown when start() was never called is caught and discarded
            // here.
            countDownTimer.cancel();
            countDownTimer = null;
        } catch (Exception e) {
        }
    }

    public void setProgressListener(OnFinishListener listener) {
        progressListener = listener;
    }

    public interface OnFinishListener {
        public void onFinish();
    }
}
