/*
 * A multi-line voice input field that, while its text can scroll, keeps its parent from taking
 * over vertical drags.
 */
package com.oblerio.yixin.core.speechrecognizer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 多行的语音输入框：放在 ScrollView 中时，内容可滚动的输入框自己处理滑动，不交给外层。
 */
public class ScrollSpeechRecognizerEditText extends SpeechRecognizerEditText {

    public ScrollSpeechRecognizerEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (canScrollVertically(1) || canScrollVertically(-1)) {
            // The parent is blocked from the down event onward and released on up or cancel; a
            // field whose text cannot scroll never blocks it.
            getParent().requestDisallowInterceptTouchEvent(event.getAction() != MotionEvent.ACTION_UP
                    && event.getAction() != MotionEvent.ACTION_CANCEL);
        }
        return super.onTouchEvent(event);
    }
}
