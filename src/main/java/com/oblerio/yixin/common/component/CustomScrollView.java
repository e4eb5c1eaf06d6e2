/*
 * ScrollView that forwards every scroll offset change to a listener and reports when scrolling has
 * stopped after the finger lifts. On ACTION_UP it posts a message that polls getScrollY every 5 ms
 * through a handler. Polling ends once two consecutive reads match, and that offset goes to
 * onScrollStopped. lastScrollY carries the previous read between polls. Stop detection needs the
 * touch listener, which only the two-argument constructor installs.
 */
package com.oblerio.yixin.common.component;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * @Description: 自定义可监听滑动的 ScrollView
 */
public class CustomScrollView extends ScrollView implements View.OnTouchListener {

    private ScrollListener scrollListener;

    /**
     * Offset from the previous poll. Equality with the current offset means the scroll has
     * settled.
     */
    private int lastScrollY = 0;

    /**
     * Message code that marks polling messages, so the handler ignores any other message.
     */
    private int scrollMessage = -9983761;

    public interface ScrollListener {

        /**
         *  scroll 变化调用
         */
        abstract void onScrolled(CustomScrollView scrollView, int x, int y, int oldx, int oldy);

        /**
         *  scroll 停止调用
         */
        abstract void onScrollStopped(int y);
    }

    public CustomScrollView(Context context) {
        super(context);
    }

    public CustomScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * This is the only constructor that registers the touch listener. Views built with the other
     * two get onScrolled calls but never onScrollStopped.
     */
    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setOnTouchListener(this);
    }

    public void setScrollViewListener(ScrollListener scrollViewListener) {
        this.scrollListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            scrollListener.onScrolled(this, l, t, oldl, oldt);
        }
    }

    /**
     * Each poll either reports a stop or reposts itself 5 ms later and stores the new offset. A
     * fling that keeps moving therefore keeps the loop alive.
     */
    private Handler scrollHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            View scrollView = (View) msg.obj;
            if (msg.what == scrollMessage) {
                if (lastScrollY == scrollView.getScrollY()) {
                    notifyScrollStopped(lastScrollY);
                }else{
                    scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(scrollMessage, scrollView), 5);
                    lastScrollY = scrollView.getScrollY();
                }
            }
        }
    };

    private void notifyScrollStopped(int y) {
        if (scrollListener != null) {
            scrollListener.onScrollStopped(y);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Polling starts on finger lift because momentum can keep the view scrolling after the
        // touch ends.
        if(event.getAction() == MotionEvent.ACTION_UP) {
            scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(scrollMessage, this), 5);
        }
        // Returning false leaves the touch to ScrollView's own handling, so scrolling and flinging
        // still work.
        return false;
    }

}
