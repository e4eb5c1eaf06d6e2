/*
 * Shows an "no result" placeholder like EmptyView, but the message is a real TextView. The image
 * is set by resource id, and the text and its colour are set directly.
 */
package com.oblerio.yixin.core.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblerio.yixin.core.R;

public class EmptyView2 extends LinearLayout {

    private ImageView imageView;
    private TextView textView;

    public EmptyView2(Context context) {
        super(context);
        initView();
    }

    public EmptyView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        View.inflate(getContext(), R.layout.view_no_result2, this);

        imageView = (ImageView) findViewById(R.id.iv_no_result_image);
        // The id iv_no_result_text is cast to TextView here, so view_no_result2 must declare it as
        // a TextView or this cast throws ClassCastException.
        textView = (TextView) findViewById(R.id.iv_no_result_text);
    }

    public void setImageResId(int imageResId) {
        imageView.setImageResource(imageResId);
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
    }
}
