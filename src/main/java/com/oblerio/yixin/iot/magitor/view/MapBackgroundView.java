/*
 * Draws millimetre grid paper, with lines one physical millimetre apart in both directions and
 * every fifth line thicker.
 */
package com.oblerio.yixin.iot.magitor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 心电图纸背景: 每 1mm 一条细线, 每 5mm 一条粗线。getMapSpace 返回 1mm 对应的像素数,
 * 心电曲线按它换算走速与增益。
 */
public class MapBackgroundView extends View
{
    private Paint thinPaint;
    private Paint thickPaint;
    private float mapSpace;

    public MapBackgroundView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // 1 英寸 = 25.4mm
        mapSpace = context.getResources().getDisplayMetrics().xdpi / 25.4f;
        thinPaint = new Paint();
        thinPaint.setColor(Color.parseColor("#F5C6CB"));
        thickPaint = new Paint();
        thickPaint.setColor(Color.parseColor("#E8909A"));
        thickPaint.setStrokeWidth(2);
    }

    public float getMapSpace()
    {
        return mapSpace;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // Counting lines from 0 makes the first line at each edge thick, then every fifth one
        // after it. Positions are accumulated as floats, so they can drift slightly from exact
        // multiples.
        int i = 0;
        for (float x = 0; x <= width; x += mapSpace, i++)
        {
            canvas.drawLine(x, 0, x, height, i % 5 == 0 ? thickPaint : thinPaint);
        }
        i = 0;
        for (float y = 0; y <= height; y += mapSpace, i++)
        {
            canvas.drawLine(0, y, width, y, i % 5 == 0 ? thickPaint : thinPaint);
        }
    }
}
