/*
 * Lets a text field scroll its own content inside a scrolling parent. It hands the gesture back to
 * the parent at either end of the content, or when a drag moves without any scroll. Each down
 * event resets the per-gesture flags. onTouchEvent claims or releases the parent's interception,
 * and onScrollChanged records scrolling and reaching an edge.
 */
package com.oblerio.yixin.core.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * <li>文件名称: ScrollEditText.java</li> <li>功能说明：内容可滚动时，由自身处理滑动而不交给父布局的EditText</li>
 */
public class ScrollEditText extends EditText {

	private boolean atScrollEdge = false;
	private boolean hasScrolled = false;
	private float touchStartY = 0;
	private final int dragThreshold = 20;
	private int scrollRange;

	public ScrollEditText(Context context) {
		this(context, null);
	}

	public ScrollEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ScrollEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// This is the maximum vertical scroll: laid-out text height plus both paddings minus the
		// view height. For example, 500 + 20 + 20 − 300 = 240 px.
		scrollRange = getLayout().getHeight() + getTotalPaddingTop() + getTotalPaddingBottom() - getHeight();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			atScrollEdge = false;
			hasScrolled = false;
			touchStartY = 0;
			break;
		}
		return super.dispatchTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = super.onTouchEvent(event);

		if (!atScrollEdge)
			getParent().requestDisallowInterceptTouchEvent(true);

		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// Zero marks an unset start, so the raw Y of the first move becomes the reference.
			if (touchStartY == 0) {
				touchStartY = event.getRawY();
			}

			float distance = Math.abs(touchStartY - event.getRawY());
			// A drag of more than 20 px that produced no scroll means the content did not move, so
			// the parent may take the gesture.
			if (distance > dragThreshold && !hasScrolled) {
				getParent().requestDisallowInterceptTouchEvent(false);
			}

			break;
		}
		return result;
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldX, int oldY) {
		super.onScrollChanged(x, y, oldX, oldY);
		hasScrolled = true;

		// Reaching offset 0 or scrollRange hands the gesture to the parent. atScrollEdge then
		// stops onTouchEvent from reclaiming it until the next down event.
		if (y == scrollRange || y == 0) {
			getParent().requestDisallowInterceptTouchEvent(false);
			atScrollEdge = true;
		}
	}
}
