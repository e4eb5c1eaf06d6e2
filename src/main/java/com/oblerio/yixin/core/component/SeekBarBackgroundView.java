/*
 * Draws the backdrop of a seek bar in one divider colour. It draws a thin horizontal track centred
 * vertically and tickCount + 1 full-height ticks spread from the left edge to the right edge.
 */
package com.oblerio.yixin.core.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.oblerio.yixin.common.utils.DensityUtils;
import com.oblerio.yixin.core.R;

/**
 * <li>文件名称：SeekBarBackgroundView.java</li>
 * <li>功能描述：带刻度的进度条背景</li>
 */
public class SeekBarBackgroundView extends View {

	private static int tickCount = 4;
	private static int trackHeightDp = 2;
	private static int tickWidthDp = 2;

	private Paint paint;

	public SeekBarBackgroundView(Context context) {
		this(context, null);
	}

	public SeekBarBackgroundView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(context.getResources().getColor(R.color.public_number_menu_divider));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// make view background transparent
		canvas.drawColor(Color.TRANSPARENT);

		int width = DensityUtils.dp2px(getContext(), tickWidthDp);
		int height = getHeight();
		int wholeWidth = getWidth();

		int h = DensityUtils.dp2px(getContext(), trackHeightDp);
		int top = (getHeight() - h) / 2;
		canvas.drawRect(0, top, wholeWidth, top + h, paint);

		// Spacing is the gap left after subtracting all tick widths. For example, with width 301
		// px and 4 px ticks, (301 − 20) / 4 = 70, so ticks start at 0, 74, 148 and 222.
		int spacing = (wholeWidth - width * (tickCount + 1)) / tickCount;
		for (int i = 0; i <= tickCount; ++i) {
			int x = i * (spacing + width);
			// The last tick is pinned to the right edge, so the remainder of the integer division
			// (1 px in that example) leaves no gap.
			if (i == tickCount) {
				canvas.drawRect(wholeWidth - width, 0, wholeWidth, height, paint);
			} else {
				canvas.drawRect(x, 0, x + width, height, paint);
			}
		}
	}
}
