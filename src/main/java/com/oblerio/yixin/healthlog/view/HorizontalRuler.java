/*
 * Draws a horizontally scrolling ruler whose center, marked by a fixed bitmap, is the selected
 * value, and turns drags and flings into whole-tick value steps. The value is an integer tick
 * count, and scrollOffset holds the pixel drag not yet turned into ticks. onTouchEvent and
 * computeScroll feed pixel deltas into applyScrollDelta, which moves whole ticks and redraws.
 * settleValue rounds the remainder when a gesture or fling ends. setScale picks tick spacing,
 * range and label divisor, and notifyValueChanged reports the value to the listener in display
 * units.
 */
package com.oblerio.yixin.healthlog.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.oblerio.yixin.R;
import com.oblerio.yixin.common.utils.Logger;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class HorizontalRuler extends View {


    /**
     * Current value in ticks. It starts at 50 until setScale replaces it, and drags keep it within
     * 0..maxValue.
     */
    private int value = 50;
    private int viewWidth;
    private int viewHeight;
    private int maxValue = 100;
    /**
     * Ticks per labelled unit: a tick whose value is a multiple of this gets a tall line and a
     * number, and notifyValueChanged uses it to convert ticks to display units.
     */
    private int scale = 2;
    /**
     * Distance between ticks in dp; it is multiplied by density wherever it becomes pixels.
     */
    private int tickSpacing = 40;
    private TextPaint textPaint;
    private Scroller scroller;
    private int lastTouchX;
    private float density;
    private int minFlingVelocity;
    private VelocityTracker velocityTracker;
    /**
     * Pixels dragged since the last whole-tick step; a positive value means the content moved
     * left, which raises the value.
     */
    private int scrollOffset;
    private OnValueChangeListener valueChangeListener;
    private Paint markerPaint;
    private Bitmap markerBitmap;

    public HorizontalRuler(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        scroller = new Scroller(getContext());
        density = getContext().getResources().getDisplayMetrics().density;
        minFlingVelocity = ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity();
        markerPaint = new Paint();
        setBackgroundColor(0xfffaca6e);
        // 18 dp converted to pixels.
        textPaint.setTextSize(18 * density);
        textPaint.setColor(Color.WHITE);
        markerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_view_horizontal_ruler_mark);
    }

    public void setScale(int minValue, int maxValue, int scale) {
        // Limits are scaled by ten so a tick can stand for a tenth of a unit.
        minValue *= 10;
        maxValue *= 10;
        switch (scale) {
            // Ticks are 40 dp apart and the limits are doubled again; e.g. minValue 30 becomes
            // value 600 and maxValue 50 becomes 1000.
            case 2:
                this.scale = 2;
                tickSpacing = 20 * 2;
                value = minValue * 2;
                this.maxValue = maxValue * 2;
                break;
            case 10://实际步数0.1
                // E.g. minValue 30 becomes value 300, reported to the listener as 30.0.
                this.scale = 10;
                tickSpacing = 10;
                value = minValue;
                this.maxValue = maxValue;
                break;
        }
        invalidate();
        // The drag state is reset so leftover pixels from an earlier gesture do not shift the new
        // value; a scale other than 2 or 10 leaves value and range as they were.
        lastTouchX = 0;
        scrollOffset = 0;
        notifyValueChanged();
    }

    public void setValueChangeListener(OnValueChangeListener listener) {
        this.valueChangeListener = listener;
    }

    /**
     * Returns the raw tick count, not the display value sent to the listener.
     */
    public float getValue() {
        return value;
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Cached for drawScale and drawMarker, which run after layout.
        viewWidth = getWidth();
        viewHeight = getHeight();

        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawScale(canvas);
        drawMarker(canvas);
    }


    /**
     * Draws ticks outward from the center: the tick at offset i from the current value sits i tick
     * widths right or left of center, shifted back by scrollOffset so a partial drag moves the
     * scale smoothly.
     */
    private void drawScale(Canvas canvas) {
        canvas.save();
        Paint linePaint = new Paint();
        linePaint.setStrokeWidth(2);
        linePaint.setColor(Color.WHITE);

        int viewWidth = this.viewWidth;
        float charWidth = Layout.getDesiredWidth("0", textPaint);


        // j only bounds the loop: it advances two tick widths per pass while i advances one. E.g.
        // width 1080 with 40 dp at density 3 gives a step of 240, so i runs 0 to 9 and reaches
        // 1080 px past center on each side.
        int i = 0;
        // 画数字和刻度
        for (int j = 0; j <= viewWidth * 2; j = (int) (j + 2 * tickSpacing * density)) {
            int valueStringLength = String.valueOf(value + i).length();

            // ++表示右边的
            float xPosition = viewWidth / 2 - scrollOffset + i * tickSpacing * density;
            // Right-hand ticks stop at the right padding and beyond maxValue; when the value
            // already equals maxValue nothing is drawn on this side.
            if (getPaddingRight() + xPosition < this.viewWidth && value != maxValue && value + i <= maxValue) {
                // A 30 dp line with a label on multiples of scale, 23 dp on multiples of half the
                // scale, 15 dp otherwise. With scale 2 every integer is a multiple of 1, so all
                // unlabelled ticks are 23 dp.
                if ((value + i) % scale == 0) {
                    canvas.drawLine(xPosition, getPaddingTop(), xPosition, 30 * density, linePaint);
                    switch (scale) {
                        case 2:
                            // The label is the tick value divided by scale, with its baseline one
                            // character width above the bottom edge.
                            if (value + i <= maxValue)
                                canvas.drawText(String.valueOf((value + i) / scale), getLabelX(value + i, xPosition, charWidth), getHeight() - charWidth, textPaint);
                            break;
                        case 10:
                            // Here the label is centered using the digit count of value + i,
                            // computed at the top of the pass.
                            if (value + i <= maxValue)
                                canvas.drawText(String.valueOf((value + i) / scale), xPosition - valueStringLength * charWidth / 2, getHeight() - charWidth, textPaint);
                            break;
                    }
                } else if ((value + i) % (scale / 2) == 0) {
                    canvas.drawLine(xPosition, getPaddingTop(), xPosition, 23 * density, linePaint);
                } else {
                    canvas.drawLine(xPosition, getPaddingTop(), xPosition, 15 * density, linePaint);
                }
            }

            // --表示左边的
            float leftX = viewWidth / 2 - scrollOffset - i * tickSpacing * density;
            Logger.logDebug("HorizontalRuler", "leftX = " + leftX + ",mValue = " + value);
            // Left-hand ticks stop at the left padding; value >= i keeps value - i non-negative,
            // and at value zero nothing is drawn on this side.
            if (leftX > getPaddingLeft() && value != 0 && value >= i) {
                if ((value - i) % scale == 0) {
                    canvas.drawLine(leftX, getPaddingTop(), leftX, 30 * density, linePaint);
                    switch (scale) {
                        case 2:
                            if (value - i >= 0)
                                canvas.drawText(String.valueOf((value - i) / scale), getLabelX(value - i, leftX, charWidth), getHeight() - charWidth, textPaint);
                            break;
                        case 10:
                            if (value - i >= 0)
                                canvas.drawText(String.valueOf((value - i) / scale), leftX - valueStringLength * charWidth / 2, getHeight() - charWidth, textPaint);
                            break;
                    }
                } else if ((value - i) % (scale / 2) == 0) {

                    canvas.drawLine(leftX, getPaddingTop(), leftX, 23 * density, linePaint);
                } else {
                    canvas.drawLine(leftX, getPaddingTop(), leftX, 15 * density, linePaint);
                }
            }
            i++;
        }
        canvas.restore();
    }

    /**
     * Centers a label assumed one character wide for values under 20 and two characters wide
     * otherwise.
     */
    private float getLabelX(int value, float xPosition, float charWidth) {
        return xPosition - (value < 20 ? charWidth * 1 : charWidth * 2) / 2;
    }

    private void drawMarker(Canvas canvas) {
        canvas.save();
        // Drawn after the scale so the marker stays on top.
        canvas.drawBitmap(markerBitmap, viewWidth / 2 - markerBitmap.getWidth() / 2, 0, markerPaint);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        int newX = (int) event.getX();
        // Created on the first touch and reused for later gestures.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Stopping a running fling keeps computeScroll from adding scroller deltas to the
                // new drag.
                scroller.forceFinished(true);
                lastTouchX = (int) event.getX();
                scrollOffset = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger left gives a positive delta, which raises the value.
                scrollOffset += (lastTouchX - newX);
                applyScrollDelta();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // settleValue resets lastTouchX to 0 before the fling starts at x = 0, so the
                // first delta in computeScroll is measured from the fling origin.
                settleValue();
                fling(event);
                return false;
        }

        lastTouchX = newX;
        return true;
    }

    private void fling(MotionEvent event) {
        // Velocity is in pixels per second. The scroller is unbounded, so applyScrollDelta does
        // the clamping.
        velocityTracker.computeCurrentVelocity(1000);
        float xVelocity = velocityTracker.getXVelocity();
        if (Math.abs(xVelocity) > minFlingVelocity)
            scroller.fling(0, 0, (int) xVelocity, 0, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 0);
    }

    private void applyScrollDelta() {
        // Whole ticks in the accumulated drag, truncated toward zero. E.g. 40 dp at density 2 is
        // 80 px per tick, so an offset of 170 gives 2, the value rises by 2 and the offset keeps
        // the 10 px remainder.
        int tValue = (int) (scrollOffset / (tickSpacing * density));
        Logger.logDebug("HorizontalRuler", "changeMoveAndValue, tValue = " + tValue);
        if (Math.abs(tValue) > 0) {
            value += tValue;
            scrollOffset -= tValue * tickSpacing * density;
            // Reaching either limit pins the value, drops the remainder and stops a running fling.
            if (value <= 0 || value > maxValue) {
                value = value > 0 ? maxValue : 0;
                scrollOffset = 0;
                scroller.forceFinished(true);
            }
            notifyValueChanged();
        }
        // Redraws even without a whole step so the scale follows sub-tick movement; during a fling
        // this redraw also leads to the next computeScroll.
        postInvalidate();
    }

    private void settleValue() {
        // Rounds the leftover drag to the nearest tick; e.g. 50 px at 80 px per tick adds one
        // tick.
        int settled = Math.round(scrollOffset / (tickSpacing * density));
        value += settled;

        value = value <= 0 ? 0 : value;
        value = value > maxValue ? maxValue : value;

        lastTouchX = 0;
        scrollOffset = 0;
        notifyValueChanged();
        postInvalidate();
    }

    private void notifyValueChanged() {

        // Dividing by ten undoes the scaling done in setScale.
        float v = (value / 10f);
        // Locale.US keeps a dot as the decimal separator, so parseFloat can read the one-decimal
        // text back.
        DecimalFormat decimalFormat = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));
        float printValue = Float.parseFloat(decimalFormat.format(v));
        if (valueChangeListener != null) {
            // Scale 10 reports tenths, e.g. 655 becomes 65.5; scale 2 also halves it, e.g. 601
            // becomes 60.1 and then 30.05.
            if (scale == 10)
                valueChangeListener.onValueChanged(printValue);
            if (scale == 2)
                valueChangeListener.onValueChanged(printValue / 2);

        }
    }

    public interface OnValueChangeListener {
        void onValueChanged(float value);
    }


    @Override
    public void computeScroll() {
        super.computeScroll();

        if (scroller.computeScrollOffset()) {
            // At the end of the fling the remainder is rounded as after a drag. Otherwise the
            // scroller's step since the last frame is applied like a finger move, so the value
            // moves opposite to the scroller's x.
            if (scroller.getCurrX() == scroller.getFinalX()) {
                settleValue();
            } else {
                int newX = scroller.getCurrX();
                scrollOffset += (lastTouchX - newX);
                applyScrollDelta();
                lastTouchX = newX;
            }
        }
    }


}
