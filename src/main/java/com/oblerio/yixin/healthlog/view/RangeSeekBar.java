/*
 * A two-thumb range slider over a numeric type T. The selection is held as two fractions from 0 to
 * 1 and converted to T only when read, through a linear map between the absolute limits and the
 * NumberType chosen from the minimum's class. A touch picks the nearer thumb, maps its x through
 * pixelToNormalized and stores it with setNormalizedMinValue or setNormalizedMaxValue, which keep
 * min at or below max. onDraw paints the coloured segments as the track and the thumbs at their
 * pixel positions. Without a second thumb image the bar has one draggable thumb, and the listener
 * is called during drags and when a touch ends.
 */
package com.oblerio.yixin.healthlog.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.appcompat.widget.AppCompatImageView;

import com.oblerio.yixin.common.utils.Logger;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class RangeSeekBar<T extends Number> extends AppCompatImageView {
    public static final int DEFAULT_COLOR = Color.argb(0xFF, 0x33, 0xB5, 0xE5);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Set to true in the constructor, so onDraw always paints the segments rather than the grey
     * track.
     */
    public final boolean isSegmented;
    public final int thumbShift;
    /**
     * Limits as passed in; the matching doubles below are used for all arithmetic.
     */
    private final T absoluteMinValue, absoluteMaxValue;
    private final NumberType numberType;
    private final double absoluteMinValuePrim, absoluteMaxValuePrim;
    private final Bitmap thumbBitmap;
    /**
     * Image of the max thumb. It stays null when no resource is given, which hides the max thumb
     * and makes every touch move the min thumb.
     */
    private Bitmap thumbPressedBitmap;
    private final float thumbWidth;
    private final float thumbHalfWidth;
    private final float thumbHalfHeight;
    /**
     * Track thickness is half the thumb's half height, a quarter of the bitmap height.
     */
    private final float trackHalfHeight;
    /**
     * Half a thumb width of inset at both ends, so a thumb at 0 or 1 is drawn fully inside the
     * view.
     */
    private final float padding;
    private OnRangeSeekBarChangeListener<T> onRangeSeekBarChangeListener;
    private int activePointerId = INVALID_POINTER_ID;
    /**
     * Pointer id held before any touch down.
     */
    private static final int INVALID_POINTER_ID = 255;
    /**
     * Selection as fractions of the range; the setNormalized setters keep 0 <= min <= max <= 1.
     */
    private double normalizedMinValue;
    private double normalizedMaxValue;
    private Thumb pressedThumb;
    private boolean notifyWhileDragging;
    private boolean labelAbove;
    /**
     * x of the touch down, compared with touchSlop before a drag starts.
     */
    private float downX;
    private int touchSlop;
    private boolean isDragging;

    /**
     * NumberType.fromNumber throws IllegalArgumentException when minValue's class is not
     * supported. Pass -1 as pressedThumb for a single-thumb bar.
     */
    public RangeSeekBar(T minValue, T maxValue, Context context, List segments, int thumb, int pressedThumb, boolean labelAbove) throws IllegalArgumentException {
        super(context);

        this.pressedThumb = null;
        this.notifyWhileDragging = true;
        this.normalizedMinValue = 0d;
        this.normalizedMaxValue = 1d;
        this.absoluteMinValue = minValue;
        this.absoluteMaxValue = maxValue;
        absoluteMinValuePrim = minValue.doubleValue();
        absoluteMaxValuePrim = maxValue.doubleValue();
        numberType = NumberType.fromNumber(minValue);

        // Replaces the empty list from the field initializer, which runs first; a null list leaves
        // the track undrawn.
        this.segments = segments;
        this.isSegmented = true;
        this.thumbShift = 0;

        this.labelAbove = labelAbove;

        thumbBitmap = BitmapFactory.decodeResource(getResources(), thumb);

        if (pressedThumb != -1) {
            thumbPressedBitmap = BitmapFactory.decodeResource(getResources(), pressedThumb);
        }

        thumbWidth = thumbBitmap.getWidth();
        thumbHalfWidth = 0.5f * thumbWidth;
        thumbHalfHeight = 0.5f * thumbBitmap.getHeight();
        trackHalfHeight = 0.5f * thumbHalfHeight;
        padding = thumbHalfWidth;
        setFocusable(true);
        setFocusableInTouchMode(true);
        initTouchSlop();

    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        this.onRangeSeekBarChangeListener = listener;
    }

    /**
     * Should the widget notify the listener callback while the user is still dragging a thumb? Default is true.
     *
     * @param flag set to true to enable notification while thumb is being dragged, and false to disable this feature.
     */
    public void setNotifyWhileDragging(boolean flag) {
        this.notifyWhileDragging = flag;
    }

    /**
     * Returns the absolute minimum value of the range that has been set at construction time.
     *
     * @return The absolute minimum value of the range.
     */
    public T getAbsoluteMinValue() {
        return absoluteMinValue;
    }

    /**
     * Returns the absolute maximum value of the range that has been set at construction time.
     *
     * @return The absolute maximum value of the range.
     */
    public T getAbsoluteMaxValue() {
        return absoluteMaxValue;
    }

    /**
     * Returns the currently selected min value.
     *
     * @return The currently selected min value.
     */
    public T getSelectedMinValue() {
        return normalizedToValue(normalizedMinValue);
    }

    /**
     * Sets the currently selected minimum value. The widget will be invalidated and redrawn.
     *
     * @param value The Number value to set the minimum value to. Will be clamped to given absolute minimum/maximum range.
     */
    public void setSelectedMinValue(T value) {
        // With equal limits any value maps to the left end.
        if (0 == (absoluteMaxValuePrim - absoluteMinValuePrim))
            setNormalizedMinValue(0d);
        else
            setNormalizedMinValue(valueToNormalized(value));
    }

    /**
     * Returns the currently selected max value.
     *
     * @return The currently selected max value.
     */
    public T getSelectedMaxValue() {
        return normalizedToValue(normalizedMaxValue);
    }

    /**
     * Sets the currently selected maximum value. The widget will be invalidated and redrawn.
     *
     * @param value The Number value to set the maximum value to. Will be clamped to given absolute minimum/maximum range.
     */
    public void setSelectedMaxValue(T value) {
        // With equal limits the max thumb sits at the right end.
        if (0 == (absoluteMaxValuePrim - absoluteMinValuePrim))
            setNormalizedMaxValue(1d);
        else
            setNormalizedMaxValue(valueToNormalized(value));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled())
            return false;

        int pointerIndex;

        final int action = event.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Remember where the motion event started
                activePointerId = event.getPointerId(event.getPointerCount() - 1);
                pointerIndex = event.findPointerIndex(activePointerId);
                downX = event.getX(pointerIndex);
                // Null when the touch is farther than two thumb widths from both thumbs.
                pressedThumb = getPressedThumb(downX);

                // Only handle thumb presses.
                if (pressedThumb == null)
                    return super.onTouchEvent(event);

                setPressed(true);
                invalidate();
                // Dragging starts on touch down, so the first move already moves the thumb.
                startDrag();
                trackTouch(event);
                // Keeps a scrolling parent from taking the gesture while a thumb is held.
                disallowParentIntercept();
                break;
            case MotionEvent.ACTION_MOVE:
                if (pressedThumb != null) {
                    if (isDragging) {
                        trackTouch(event);
                    } else {
                        /*
                         * Scroll to follow the motion event
                         */
                        pointerIndex = event.findPointerIndex(activePointerId);
                        final float x = event.getX(pointerIndex);

                        // Until the finger travels more than the touch slop, the thumb stays put.
                        if (Math.abs(x - downX) > touchSlop) {
                            setPressed(true);
                            invalidate();
                            startDrag();
                            trackTouch(event);
                            disallowParentIntercept();
                        }
                    }

                    // Called on each move while a thumb is held, even if it did not move.
                    if (notifyWhileDragging && onRangeSeekBarChangeListener != null) {
                        onRangeSeekBarChangeListener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue());
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (isDragging) {
                    trackTouch(event);
                    stopDrag();
                    setPressed(false);
                } else {
                    // Without a drag in progress, the lift position is still applied once, so a
                    // tap moves the held thumb there.
                    startDrag();
                    trackTouch(event);
                    stopDrag();
                }

                pressedThumb = null;
                invalidate();
                // The listener is called on each lift, whatever notifyWhileDragging says.
                if (onRangeSeekBarChangeListener != null)
                    onRangeSeekBarChangeListener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue());
                break;
            default:
                break;
        }
        // Apart from a down away from both thumbs, every event is reported as handled.
        return true;
    }

    /**
     * Tracks touch events and moves the currently selected thumb to the current touch position.
     */
    private final void trackTouch(MotionEvent event) {
        try {
            final int pointerIndex = event.findPointerIndex(activePointerId);
            final float x = event.getX(pointerIndex);
            // Only the held thumb moves, and its setter clamps it against the other thumb.
            if (Thumb.MIN.equals(pressedThumb)) {
                setNormalizedMinValue(pixelToNormalized(x));
            } else if (Thumb.MAX.equals(pressedThumb)) {
                setNormalizedMaxValue(pixelToNormalized(x));
            }
        } catch (Exception e) {
            Logger.logDebug("RangeSeekBar", "error = " + e.getMessage());
        }
    }

    private void initTouchSlop() {
        touchSlop = ViewConfiguration.get(this.getContext()).getScaledTouchSlop();
    }

    private void disallowParentIntercept() {
        if (getParent() != null)
            getParent().requestDisallowInterceptTouchEvent(true);
    }

    /**
     * Sets active for pressed state
     */
    void startDrag() {
        isDragging = true;
    }

    /**
     * Clear active for pressed state
     */
    void stopDrag() {
        isDragging = false;
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // default width of 200 when the width is unspecified
        int width = 200;
        // Any mode other than UNSPECIFIED, AT_MOST included, takes the full offered width.
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED)
            width = MeasureSpec.getSize(widthMeasureSpec);

        int height;

        // Leaves room for thumbs above and below the track; e.g. a 60 px thumb gives 120 + 30 + 20
        // = 170 px.
        if (labelAbove)
            height = thumbBitmap.getHeight() * 2 + (thumbBitmap.getHeight() / 2) + (thumbBitmap.getHeight() / 3);
        else
            height = thumbBitmap.getHeight();

        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
        }

        setMeasuredDimension(width, height);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);

        if (isSegmented) {

            if (segments != null && !segments.isEmpty()) {
                // Segments start after the left inset, and each is weight times the full view
                // width; e.g. width 1000, inset 20 and weight 0.25 span 20 to 270.
                float startX = padding;
                    for (Segment segm : segments) {
                        float endX = startX + getWidth() * (float) segm.weight;
                        // The band is trackHalfHeight tall and centered vertically.
                        RectF rect = new RectF(startX, 0.5f * (getHeight() - trackHalfHeight), endX, 0.5f * (getHeight() + trackHalfHeight));
                        paint.setColor(segm.color);
                        canvas.drawRect(rect, paint);
                        startX += getWidth() * (float) segm.weight;
                    }
            }
        } else {
            RectF rect = new RectF(padding, (0.5f * (getHeight() - trackHalfHeight)), getWidth() - padding, 0.5f * (getHeight() + trackHalfHeight));
            paint.setColor(Color.GRAY);
            canvas.drawRect(rect, paint);

            rect.left = normalizedToPixel(normalizedMinValue);
            rect.right = normalizedToPixel(normalizedMaxValue);
            paint.setColor(thumbShift);
        }

        // The max thumb is drawn last, so it covers the min thumb where they meet.
        drawMinThumb(normalizedToPixel(normalizedMinValue), Thumb.MIN.equals(pressedThumb), canvas);
        drawMaxThumb(normalizedToPixel(normalizedMaxValue), Thumb.MAX.equals(pressedThumb), canvas);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        final Bundle bundle = new Bundle();
        // Keeps the parent state next to the two fractions; the fractions are mapped back to
        // values on the next read.
        bundle.putParcelable("SUPER", super.onSaveInstanceState());
        bundle.putDouble("MIN", normalizedMinValue);
        bundle.putDouble("MAX", normalizedMaxValue);
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable parcel) {
        // The parcel is cast to Bundle, so it must be the one built in onSaveInstanceState.
        final Bundle bundle = (Bundle) parcel;
        super.onRestoreInstanceState(bundle.getParcelable("SUPER"));
        normalizedMinValue = bundle.getDouble("MIN");
        normalizedMaxValue = bundle.getDouble("MAX");
    }

    private void drawMinThumb(float screenCoord, boolean pressed, Canvas canvas) {
        // With labels, the min thumb hangs below the center line, offset by a fifth of its half
        // height; otherwise it is centered on the track.
        if (labelAbove)
            canvas.drawBitmap(thumbBitmap, screenCoord - thumbHalfWidth, (0.5f * getHeight() + (thumbHalfHeight / 5)), paint);
        else
            canvas.drawBitmap(thumbBitmap, screenCoord - thumbHalfWidth, (0.5f * getHeight() - thumbHalfHeight), paint);
    }

    private void drawMaxThumb(float screenCoord, boolean pressed, Canvas canvas) {
        if (thumbPressedBitmap == null) return;
        // With labels, the max thumb sits above the center line, with its bottom a fifth of a half
        // height above it, mirroring the min thumb.
        if (labelAbove)
            canvas.drawBitmap(thumbPressedBitmap, screenCoord - thumbHalfWidth, (0.5f * (getHeight()) - 2 * thumbHalfHeight - (thumbHalfHeight / 5)), paint);
        else
            canvas.drawBitmap(thumbPressedBitmap, screenCoord - thumbHalfWidth, (0.5f * getHeight() - thumbHalfHeight), paint);
    }

    private Thumb getPressedThumb(float touchX) {
        // Single-thumb mode: every touch targets the min thumb, however far away.
        if (thumbPressedBitmap == null)
            return Thumb.MIN;
        boolean minThumbPressed = isThumbNear(touchX, normalizedMinValue);
        boolean maxThumbPressed = isThumbNear(touchX, normalizedMaxValue);

        if (minThumbPressed && maxThumbPressed) {
            // if both thumbs are pressed (they lie on top of each other), choose the one with more room to drag. this avoids "stalling" the thumbs in a corner, not being
            // able to drag them apart anymore.
            return (touchX / getWidth() > 0.5f) ? Thumb.MIN : Thumb.MAX;
        } else if (minThumbPressed) {
            return Thumb.MIN;
        } else if (maxThumbPressed) {
            return Thumb.MAX;
        }
        return null;
    }

    private boolean isThumbNear(float touchX, double normalizedThumbValue) {
        // The hit area is four half widths, two thumb widths, on either side of the thumb center.
        return Math.abs(touchX - normalizedToPixel(normalizedThumbValue)) <= 4 * thumbHalfWidth;
    }

    public void setNormalizedMinValue(double value) {
        // Clamped to the current max and then to 0..1; e.g. with max at 0.4, a request for 0.7
        // stores 0.4. To move both thumbs up, set max first.
        normalizedMinValue = Math.max(0d, Math.min(1d, Math.min(value, normalizedMaxValue)));
        invalidate();
    }

    public void setNormalizedMaxValue(double value) {
        // Clamped to at least the current min and then to 0..1.
        normalizedMaxValue = Math.max(0d, Math.min(1d, Math.max(value, normalizedMinValue)));
        invalidate();
    }

    @SuppressWarnings("unchecked")
    private T normalizedToValue(double normalized) {
        // Linear interpolation; e.g. limits 0 and 10 at 0.55 give 5.5, which INTEGER truncates to
        // 5.
        double v = absoluteMinValuePrim + normalized * (absoluteMaxValuePrim - absoluteMinValuePrim);
        return (T) numberType.toNumber(v);
    }

    private double valueToNormalized(T value) {
        if (0 == absoluteMaxValuePrim - absoluteMinValuePrim) {
            // prevent division by zero, simply return 0.
            return 0d;
        }
        // Not clamped here, since the setNormalized setters clamp. E.g. limits 40 and 140 with
        // value 90 give 0.5.
        return (value.doubleValue() - absoluteMinValuePrim) / (absoluteMaxValuePrim - absoluteMinValuePrim);
    }


    private float normalizedToPixel(double normalizedValue) {
        // Maps 0..1 onto the inset track; e.g. width 1000, inset 20 and 0.5 give 500.
        return (float) (padding + normalizedValue * (getWidth() - 2 * padding));
    }

    /**
     * Converts a pixel coordinate to a normalized value.
     *
     * @param screenCoord The screen coordinate.
     * @return The normalized value.
     */
    private double pixelToNormalized(float screenCoord) {
        float width = getWidth();
        // Also covers a view not yet laid out, whose width is 0.
        if (width <= 2 * padding) {
            // prevent division by zero, simply return 0.
            return 0d;
        } else {
            double result = (screenCoord - padding) / (width - 2 * padding);
            return Math.min(1d, Math.max(0d, result));
        }
    }

    public static class Segment {
        /**
         * ARGB colour of this stretch of track.
         */
        public int color;
        /**
         * Fraction of the full view width this stretch covers.
         */
        public double weight;

        public Segment(int color, double weight) {
            this.color = color;
            this.weight = weight;
        }
    }

    private enum Thumb {
        MIN,
        MAX
    }

    private enum NumberType {
        LONG, DOUBLE, INTEGER, FLOAT, SHORT, BYTE, BIG_DECIMAL;

        /**
         * Checked in this order; any other Number class, BigInteger included, is rejected.
         */
        public static <E extends Number> NumberType fromNumber(E value) throws IllegalArgumentException {
            if (value instanceof Long) {
                return LONG;
            }
            if (value instanceof Double) {
                return DOUBLE;
            }
            if (value instanceof Integer) {
                return INTEGER;
            }
            if (value instanceof Float) {
                return FLOAT;
            }
            if (value instanceof Short) {
                return SHORT;
            }
            if (value instanceof Byte) {
                return BYTE;
            }
            if (value instanceof BigDecimal) {
                return BIG_DECIMAL;
            }
            throw new IllegalArgumentException("Number class '" + value.getClass().getName() + "' is not supported");
        }

        public Number toNumber(double value) {
            // Integral types truncate toward zero through the cast; BIG_DECIMAL keeps the exact
            // binary value of the double.
            switch (this) {
                case LONG:
                    return new Long((long) value);
                case DOUBLE:
                    return value;
                case INTEGER:
                    return new Integer((int) value);
                case FLOAT:
                    return new Float(value);
                case SHORT:
                    return new Short((short) value);
                case BYTE:
                    return new Byte((byte) value);
                case BIG_DECIMAL:
                    return new BigDecimal(value);
            }
            throw new InstantiationError("can't convert " + this + " to a Number object");
        }
    }

    /**
     * Segments painted by onDraw, replaced by the constructor argument.
     */
    private List<Segment> segments = new ArrayList<>();

    public interface OnRangeSeekBarChangeListener<T> {
        void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
    }
}
