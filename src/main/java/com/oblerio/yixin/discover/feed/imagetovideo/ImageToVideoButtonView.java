/*
 * Inflates the image-to-video button layout into this LinearLayout and makes the whole view
 * clickable. A tap opens SelectMultiMediaForCreateFeedActivity in image-to-video mode with a
 * selection cap of 18, and the picked media come back to the hosting Activity's onActivityResult
 * under request code 113.
 */
package com.oblerio.yixin.discover.feed.imagetovideo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.oblerio.yixin.R;
import com.oblerio.yixin.discover.feed.SelectMultiMediaForCreateFeedActivity;

public class ImageToVideoButtonView extends LinearLayout {

    public ImageToVideoButtonView(Context context) {
        super(context);
        init();
    }

    public ImageToVideoButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.view_image_to_video_button, this);
        // The click handler casts getContext() to Activity, so the view must be inflated with an
        // Activity context, not an application one.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), SelectMultiMediaForCreateFeedActivity.class);
                intent.putExtra("max_select_count", 18);
                intent.putExtra("select_multimedia_send_btn", "\u4e0b\u4e00\u6b65");
                intent.putExtra("select_multimedia_is_image_to_video", true);
                ((Activity)getContext()).startActivityForResult(intent, 113);
            }
        });
    }
}
