/*
 * A vertical letter index bar. It draws the letters centred in fixed-height rows, maps the touch y
 * position to a row, and reports a change of row to the listener and to an optional hint TextView.
 * ACTION_UP clears the highlight and hides the hint. The letters, the sizes and startY are static
 * and so shared by all instances. onDraw writes startY and dispatchTouchEvent reads it, so touches
 * before the first draw use 0.
 */
package com.oblerio.yixin.core.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.oblerio.yixin.common.utils.DensityUtils;
import com.oblerio.yixin.common.utils.Logger;
import com.oblerio.yixin.core.R;

import java.util.List;

public class FilterBar extends View {
    /**
     * Static, so setLetters on any FilterBar replaces the letters for every instance.
     */
    public static String[] letters = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J",
            "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W",
            "X", "Y", "Z", "#"};
    private int selectedIndex = -1;
    private Paint paint = new Paint();
    private OnTouchingLetterChangedListener letterChangedListener;
    private TextView hintView;
    /**
     * These static sizes are recomputed by each constructor from its context's density.
     */
    private static int bottomMargin;
    private static int letterSize;
    private static int letterSpacing;
    private static int startY;

    public FilterBar(Context context) {
        super(context);
        initSizes();
    }

    public FilterBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSizes();
    }

    public FilterBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initSizes();
    }

    public void setTextView(TextView hintView) {
        this.hintView = hintView;
    }

    private void initSizes() {
        bottomMargin = DensityUtils.dp2px(getContext(), 0f);
        letterSize = DensityUtils.dp2px(getContext(), 12f);
        letterSpacing = DensityUtils.dp2px(getContext(), 2f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight() - bottomMargin;
        int width = getWidth();
        // Each row is 12dp of text plus 2dp above and below, 16dp in all; 27 letters need 432dp,
        // and startY centres that block. startY goes negative if the view is shorter than that.
        int singleHeight = letterSize + letterSpacing * 2;
        startY = (height - letters.length * singleHeight) / 2;
        for (int i = 0; i < letters.length; i++) {
            paint.setColor(getContext().getResources().getColor(R.color.common_dark_gray));
            paint.setTypeface(Typeface.DEFAULT);
            paint.setAntiAlias(true);
            paint.setTextSize(letterSize);
            if (i == selectedIndex) {
                paint.setColor(getContext().getResources().getColor(R.color.common_yuge_blue));
                paint.setFakeBoldText(true);
            }
            float xPos = width / 2 - paint.measureText(letters[i]) / 2;
            // The baseline sits at the bottom of row i minus the spacing, which is startY +
            // 16dp·(i+1) − 2dp in the default sizes.
            float yPos = singleHeight * (i + 1) + startY - letterSpacing;

            canvas.drawText(letters[i], xPos, yPos, paint);
            // Clears the highlight colour and fake bold so that the next letter starts from plain
            // settings.
            paint.reset();
        }
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getAction();
        float y = event.getY();
        int thisIndex = -1;
        int endY = startY + letters.length * (letterSize + letterSpacing * 2);
        Logger.logDebug("FilterBar", "y = " + y + ",startY = " + startY + ", endY = " + endY);
        if (y >= startY && y <= endY) {
            // With 16dp rows, y = startY + 40dp truncates to index 2 ("C" with the default
            // letters). y equal to endY gives letters.length, which the bounds check below
            // rejects.
            thisIndex = (int) ((y - startY) / (letterSize + letterSpacing * 2));
            Logger.logDebug("FilterBar", "thisIndex = " + thisIndex);
        }
        // Every action other than ACTION_UP, including ACTION_CANCEL, is handled as a press.
        if (action != MotionEvent.ACTION_UP) {
            setBackgroundResource(R.drawable.bg_filter_bar);
            // The listener fires only when the row changes, so a drag within one row reports once
            // and a touch outside the rows keeps the last selection.
            if (selectedIndex != thisIndex && thisIndex >= 0 && thisIndex < letters.length) {
                if (letterChangedListener != null) {
                    letterChangedListener.onTouchingLetterChanged(letters[thisIndex]);
                }
                if (hintView != null) {
                    hintView.setText(letters[thisIndex]);
                    hintView.setVisibility(VISIBLE);
                }
                selectedIndex = thisIndex;
                invalidate();
            }
        } else {
            // A colour value of 0 is fully transparent, which removes the pressed background.
            setBackgroundDrawable(new ColorDrawable(0));
            selectedIndex = -1;
            invalidate();
            if (hintView != null) {
                hintView.setVisibility(INVISIBLE);
            }
        }
        // Returning true consumes every event, so the bar receives the whole gesture.
        return true;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
        this.letterChangedListener = onTouchingLetterChangedListener;
    }

    public void setLetters(List<String> list) {
        // A null or empty list is ignored and the current letters stay.
        if (list != null && !list.isEmpty()) {
            letters = list.toArray(new String[0]);
            invalidate();
        }
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }
}
