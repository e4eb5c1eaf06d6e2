/*
 * Draws a vertical stepper: one filled circle per completed step, each followed by a connecting
 * line, then a final circle for the current step. The final circle is filled when finished and
 * outlined otherwise. All three paints share one color resource and are created once, by every
 * constructor. setLevel and setFinish trigger a redraw; setDistance only takes effect on the next
 * draw.
 */
package com.oblerio.yixin.common.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.oblerio.yixin.common.R;

/**
 * @Description: Stepper 组件
 */
public class CirleLineIndicator extends View {

    private Paint fillPaint;

    private Paint strokePaint;

    private Paint linePaint;

    private Context context;

    /**
     * Gap in pixels that each connecting line covers between one step and the next.
     */
    private int distance = 20;

    /**
     * Number of circles drawn; any value of 1 or less draws only the single final circle.
     */
    private int level = 1;

    private boolean finished = false;

    public CirleLineIndicator(Context context) {
        super(context);
        initPaints(context, null);
    }

    public CirleLineIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints(context, attrs);
    }

    public CirleLineIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints(context, attrs);
    }

    /**
     * Does not invalidate, so the new gap appears only when the view next redraws.
     */
    public void setDistance(int distance) {
        this.distance = distance;
    }

    private void initPaints(Context context, AttributeSet attrs) {
        this.context = context;
        fillPaint = new Paint();
        fillPaint.setColor(context.getResources().getColor(R.color.common_yuge_blue));
        fillPaint.setAntiAlias(true);

        strokePaint = new Paint();
        strokePaint.setColor(context.getResources().getColor(R.color.common_yuge_blue));
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(2);

        linePaint = new Paint();
        linePaint.setColor(context.getResources().getColor(R.color.common_yuge_blue));
        linePaint.setStrokeWidth(4);
    }

    public void setLevel(int level) {
        this.level = level;
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        // The circle diameter equals the view width. Each completed step moves the centre down by
        // radius + distance, and before the final circle one more radius is added when level > 1.
        // For example, width 40, distance 20 and level 3 give centres at y 20, 60 and 120.
        int radius = getWidth() / 2;

        int height = radius;

        int i = 0;
        for (; i < level - 1; i++) {
            canvas.drawCircle(radius, height, radius, fillPaint);
            canvas.drawLine(radius, height + radius, radius,
                    height + radius + distance, linePaint);
            height += (radius + distance);
        }

        if (level > 1) {
            height += radius;
        }
        // Completed steps always use the filled paint, and only this last circle switches between
        // filled and outlined.
        canvas.drawCircle(radius, height, radius, finished ? fillPaint : strokePaint);
    }

    public void setFinish(boolean finish) {
        finished = finish;
        invalidate();
    }
}
