/*
 * Turns touches on a TextView into clicks on the ClickableSpan under the finger. The touch point
 * is mapped to a character offset through the view's Layout, and a span found at that offset fires
 * on ACTION_UP. One shared instance serves every TextView, since the listener keeps no per-view
 * state.
 */
package com.oblerio.yixin.discover.feed;

import android.text.Layout;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

public class ClickableSpanTouchListener implements View.OnTouchListener {
    private static ClickableSpanTouchListener instance;

    /**
     * Creates the shared instance on the first call and returns that same object afterwards.
     */
    public static ClickableSpanTouchListener getInstance() {
        if (instance == null) {
            instance = new ClickableSpanTouchListener();
        }
        return instance;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        TextView widget = (TextView) view;
        CharSequence text = widget.getText();
        Spannable stext = Spannable.Factory.getInstance().newSpannable(text);
        boolean ret = false;

        int action = event.getAction();

        // Both DOWN and UP are claimed over a span, because returning true on DOWN is what keeps
        // the gesture, including its UP, coming to this listener.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Subtracting total padding and adding scroll turns view coordinates into layout
            // coordinates; e.g. x 50 with paddingLeft 10 and scrollX 0 gives 40.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            ClickableSpan[] link = stext.getSpans(off, off,
                    ClickableSpan.class);

            // Only the first span at the offset is clicked; with no span the method returns false,
            // so the view handles the touch itself.
            if (link.length != 0) {
                if (action == MotionEvent.ACTION_UP) {
                    link[0].onClick(widget);
                }
                ret = true;
            }
        }

        return ret;
    }
}
