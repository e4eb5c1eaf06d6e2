/*
 * Shows a circular countdown: an arc grows clockwise from the top while the centered number counts
 * down from countdownTime seconds. start() drives a linear ValueAnimator whose value sets
 * progress, the sweep in degrees, and each update redraws the view. When the animator ends, the
 * listener hears onFinish if the sweep reached 360, or onInterrupted otherwise. Clicks are
 * disabled while it runs. reset() cancels the animator and clears the arc.
 */
package com.oblerio.yixin.healthlog.heartrate;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.oblerio.yixin.R;

/**
 * 倒计时view
 */

public class CountDownView extends View {

    private RectF bounds;
    /**
     * Ranges from 0 to 360; it drives both the arc and the number shown.
     */
    private float progress; // 动画执行的数值，也是扫描度数
    private int color;

    private float strokeWidth;
    private int size;
    private Paint paint;
    private int width;
    private int height;
    private int textColor;
    private CountDownListener listener;
    private int countdownTime;
    ValueAnimator animator;

    /**
     * 设置倒计时时间
     *
     * @param countdownTime 秒
     */
    public void setCountdownTime(int countdownTime) {
        this.countdownTime = countdownTime;
    }

    public CountDownView(Context context) {
        this(context, null);
    }

    public CountDownView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CountDownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CountDownView);
        // Styled attributes are read by position within R.styleable.CountDownView. Defaults are a
        // stroke of 20, text of 60 px and 60 seconds.
        color = typedArray.getColor(3, context.getResources().getColor(R.color.common_yuge_blue));
        strokeWidth = typedArray.getFloat(4, 20);
        size = typedArray.getDimensionPixelSize(2, 60);
        textColor = typedArray.getColor(1, context.getResources().getColor(R.color.common_black));
        countdownTime = typedArray.getInteger(0, 60); // 倒计时默认60秒
        typedArray.recycle();

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);

        setWillNotDraw(false);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        width = getMeasuredWidth();
        height = getMeasuredHeight();
        // Insets by half the stroke so the stroke isn't clipped: a 200×200 view with stroke 20
        // gives bounds from 10 to 190.
        bounds = new RectF(0f + strokeWidth / 2, 0f + strokeWidth / 2, width - strokeWidth / 2, height - strokeWidth / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // A start angle of -90 degrees puts the arc's beginning at 12 o'clock, and it sweeps
        // clockwise by progress degrees.
        canvas.drawArc(bounds, -90, progress, false, paint); // 圆弧

        paint.setColor(Color.parseColor("#1A0175FF"));
        // The translucent full ring is drawn after the arc, so it lies over it.
        canvas.drawArc(bounds, -90, 360, false, paint); // 圆环

        // Shows remaining seconds: with 60 seconds and progress 90, 60 - (int)(0.25 × 60) = 45. At
        // 360 it shows 0.
        int currentTime = countdownTime - (int) (progress / 360f * countdownTime);
        String currentCount = currentTime + "";
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(textColor);
        paint.setTextSize(size);
        paint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // Ascent is negative and descent positive, so this offset centers the glyphs vertically on
        // the view's middle.
        float baseline = height / 2f - (fontMetrics.ascent + fontMetrics.descent) / 2f;
        canvas.drawText(currentCount, width / 2f, baseline, paint); // 倒计时数字
    }

    private ValueAnimator createAnimator(long duration) {
        // Animates from 0 to 100; each update maps this to 0–360 degrees.
        ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 100f);
        animator.setDuration(duration);
        animator.setInterpolator(new LinearInterpolator()); // 线性（匀速）
        animator.setRepeatCount(0);
        return animator;
    }

    public void start() {
        // Keeps the view unclickable while counting; onAnimationEnd turns clicks back on.
        setClickable(false);
        // Converts seconds to milliseconds: 60 becomes 60000.
        animator = createAnimator(countdownTime * 1000); // 毫秒
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = Float.valueOf(String.valueOf(animation.getAnimatedValue()));
                // Truncates to whole degrees: a value of 50.3 gives 181.08, which becomes 181. The
                // final value of 100 gives exactly 360.
                progress = (int) (value / 100f * 360);
                Log.d("CountDownView", "currentPro=" + progress);
                invalidate();
            }
        });
        animator.start();

        // Added after start(), which still works because it fires only when the animation ends.
        // Each start() makes a new animator with its own listeners.
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (listener != null) {
                    // Only a full sweep counts as finished. A cancelled animator also ends, but
                    // with a smaller sweep, so it reports onInterrupted.
                    if (progress >= 360f) { // 倒计时结束
                        listener.onFinish();
                    } else {
                        listener.onInterrupted();
                    }
                }
                // Runs on both normal completion and interruption.
                setClickable(true);
            }
        });
    }

    /**
     * 设置countdown的监听
     */
    public void setAddCountDownListener(CountDownListener listener) {
        this.listener = listener;
    }

    /**
     * 重置
     */
    public void reset() {
        // Cancelling a running animator fires onAnimationEnd, and so onInterrupted, before
        // progress is cleared.
        if (animator != null) {
            animator.cancel();
        }
        progress = 0f;
        invalidate();
    }

    /**
     * 倒计时监听
     */
    public interface CountDownListener {
        /**
         * 倒计时正常完成
         */
        void onFinish();

        /**
         * 倒计时被中断
         */
        void onInterrupted();
    }
}
