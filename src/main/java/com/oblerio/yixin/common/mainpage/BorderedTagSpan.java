/*
 * Draws a span of text as a tag: the text in its own color and size inside a rounded, stroked
 * outline in a border color. getSize reports the text width at that size plus 30 px, and draw
 * strokes the outline over that same width, so the space laid out and the box drawn match.
 */
package com.oblerio.yixin.common.mainpage;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

public class BorderedTagSpan extends ReplacementSpan {

    private int borderColor ;
    private int textColor ;
    private int textSize ;


    public BorderedTagSpan(int borderColor,int textColor,int textSize) {
        this.borderColor = borderColor ;
        this.textColor = textColor ;
        this.textSize = textSize ;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        int lineWidth = 30 ;
        // The text size is set before measuring so the width agrees with draw, which measures at
        // the same size; fm is left untouched, so line height does not change.
        paint.setTextSize(textSize);
        return (int)paint.measureText(text, start, end) + lineWidth ;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        int oldColor = paint.getColor() ;
        paint.setColor(borderColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        paint.setTextSize(textSize);
        paint.setAntiAlias(true);

        int lineWidth = 30 ;
        // The box runs from x+2 to x+width+30, inset 1 px top and bottom. For text 40 px wide the
        // right edge is x+70, and the text drawn from x+17 ends at x+57.
        RectF rectF = new RectF(x + 2, (float)(top + 1), x + ((int)paint.measureText(text, start, end) + lineWidth), (float)(bottom - 1));
        canvas.drawRoundRect(rectF,8,8,paint);
        paint.setColor(textColor);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawText(text, start, end, x + 17 , (float)y, paint);
    }
}
