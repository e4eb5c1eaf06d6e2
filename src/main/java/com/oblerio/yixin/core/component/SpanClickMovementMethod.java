/*
 * Makes ClickableSpans in a TextView fire only on a quick tap. ACTION_DOWN on a span selects its
 * text and records the time, and ACTION_UP on a span calls onClick only if under 500 ms have
 * passed. Touches outside spans clear the selection and, like every other action, go to
 * LinkMovementMethod.
 */
package com.oblerio.yixin.core.component;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

public class SpanClickMovementMethod extends LinkMovementMethod {
		
	/**
	 * One value for every TextView using the shared instance.
	 */
	private long lastClickTime;

	@Override
	public boolean onTouchEvent(TextView widget, Spannable buffer,
			MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
			// Converts view coordinates to layout coordinates by removing total padding and adding
			// scroll; e.g. x 120 with left padding 20 and no scroll gives 100.
			int x = (int) event.getX();
			int y = (int) event.getY();

			x -= widget.getTotalPaddingLeft();
			y -= widget.getTotalPaddingTop();

			x += widget.getScrollX();
			y += widget.getScrollY();

			Layout layout = widget.getLayout();
			int line = layout.getLineForVertical(y);
			int off = layout.getOffsetForHorizontal(line, x);

			ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);

			if (link.length != 0) {
				if (action == MotionEvent.ACTION_UP) {
					long clickTime = System.currentTimeMillis() - lastClickTime;
					// Only elapsed time is checked, not which span was pressed; slower releases
					// are consumed without a click.
					if (clickTime < 500) {
						link[0].onClick(widget);
					}

				} else if (action == MotionEvent.ACTION_DOWN) {
					Selection.setSelection(buffer,buffer.getSpanStart(link[0]), buffer.getSpanEnd(link[0]));
					lastClickTime = System.currentTimeMillis();
				}
				return true;
			} else {
				Selection.removeSelection(buffer);
			}
		}
		return super.onTouchEvent(widget, buffer, event);
	}
	
	private static SpanClickMovementMethod instance;

	/**
	 * Created lazily on first call and then shared.
	 */
	public static SpanClickMovementMethod getInstance() {
		if (instance == null) {
			instance = new SpanClickMovementMethod();
		}
		return instance;
	}
}
