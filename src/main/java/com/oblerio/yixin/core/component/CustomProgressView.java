/*
 * Draws a white filled pie wedge, clockwise from the top, over a drawable background. The wedge
 * fills a square sized from the view's width, and setProgress takes a percentage and triggers a
 * redraw.
 */
package com.oblerio.yixin.core.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.oblerio.yixin.common.utils.DensityUtils;
import com.oblerio.yixin.core.R;

public class CustomProgressView extends View {
    private Paint paint;
    private Rect bounds;
    /**
     * The default of 6 shows a small wedge before setProgress is called.
     */
    private int progress = 6;
    private RectF arcRect;

    public CustomProgressView(Context context) {
        super(context);
    }

    public CustomProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_custom_progress));
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.TRANSPARENT);
        // The arithmetic is integer before the conversion to float: progress 6 gives 2160 / 100 =
        // 21 degrees, not 21.6.
        float angle = 360 * progress / 100;
        canvas.drawArc(arcRect, -90, angle, true, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int cxy = getMeasuredWidth() / 2;
        int cxy2 = getMeasuredHeight() / 2;
        int padding = DensityUtils.dp2px(getContext(), 4);
        // Builds a square whose side is the width minus twice the padding, centred vertically at
        // the view's middle.
        bounds = new Rect(cxy - cxy + padding, cxy2 - cxy + padding, cxy + cxy - padding, cxy2 + cxy - padding);
        arcRect = new RectF(bounds);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }
}
