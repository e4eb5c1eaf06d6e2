/*
 * An ImageSpan that centers its drawable vertically on the text line. getSize reshapes the line's
 * font metrics, and draw translates the canvas.
 */
package com.oblerio.yixin.core.date;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class VerticalImageSpan extends ImageSpan{

	public VerticalImageSpan(Drawable d) {
		super(d);
	}


	  @Override
	  public int getSize(Paint paint, CharSequence text,
	          int start, int end,
	          Paint.FontMetricsInt fm)
	  {
	      Drawable d = getDrawable();
	      Rect rect = d.getBounds();

	      if (fm != null)
	      {
	          Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
	          int fontHeight = fmPaint.bottom - fmPaint.top;
	          int halfDrHeight = (rect.bottom - rect.top) / 2;
	          int quarterFontHeight = fontHeight / 4;

	          int bottomY = halfDrHeight - quarterFontHeight;

	          // The metrics span the drawable's height, shifted up by a quarter of the font
	          // height. A 40 px drawable with 20 px text gives an ascent of -25 and a descent of
	          // 15.
	          fm.ascent = -(halfDrHeight + quarterFontHeight);
	          fm.top = fm.ascent;
	          fm.bottom = bottomY;
	          fm.descent = bottomY;
	      }

	      return rect.right;
	  }


	  @Override
	  public void draw(Canvas canvas, CharSequence text,
	          int start, int end, float x,
	          int top, int y, int bottom, Paint paint)
	  {
	      Drawable b = getDrawable();
	      canvas.save();

	      int transY = 0;

	      // Centers the drawable in the line box. A top of 0, a bottom of 60 and a drawable bottom
	      // of 40 give a transY of 10.
	      transY = ((bottom - top) - b.getBounds().bottom) / 2 + top;

	      canvas.translate(x, transY);
	      b.draw(canvas);
	      canvas.restore();
	  }
}
