/*
 * Shows an "no result" placeholder by inflating a layout into this LinearLayout. It exposes two
 * images by resource id: a picture and a second image that carries the message text.
 */
package com.oblerio.yixin.core.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.oblerio.yixin.core.R;

public class EmptyView extends LinearLayout {

    private ImageView imageView;
    private ImageView textImageView;

    public EmptyView(Context context) {
        super(context);
        initView();
    }

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        // Passing this as the root attaches the inflated children to this view, which lets the
        // findViewById calls that follow find them.
        View.inflate(getContext(), R.layout.view_no_result, this);

        imageView = (ImageView) findViewById(R.id.iv_no_result_image);
        textImageView = (ImageView) findViewById(R.id.iv_no_result_text);
    }

    public void setImageResId(int imageResId) {
        imageView.setImageResource(imageResId);
    }

    public void setTextImageResId(int textImageResId) {
        textImageView.setImageResource(textImageResId);
    }
}
