/*
 * Shows a preview of shared web content (a title and an image) in views that are already part of
 * the given activity's layout. The container is visible only when content is present, and only
 * then are the title and image set. The activity's layout must hold the three ids, or the lookups
 * return null.
 */
package com.oblerio.yixin.discover.feed;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.oblerio.yixin.R;
import com.oblerio.yixin.core.model.SharedContent;

public class SharedContentView {

    private Activity activity;
    private View container;
    private TextView titleView;
    private SimpleDraweeView imageView;
    private SharedContent sharedContent;

    public SharedContentView(Activity activity, SharedContent sharedContent) {
        this.activity = activity;
        this.sharedContent = sharedContent;
        this.bindViews();
    }

    private View findView(int id) {
        return activity.findViewById(id);
    }

    private void bindViews() {
        container = findView(R.id.activity_create_feed_h5_share_view);
        titleView = (TextView) findView(R.id.activity_create_feed_h5_share_title);
        imageView = (SimpleDraweeView) findView(R.id.activity_create_feed_h5_share_img);

        if (sharedContent != null) {
            this.setVisibility(View.VISIBLE);
        } else {
            this.setVisibility(View.GONE);
        }

        if (sharedContent != null) {
            titleView.setText(sharedContent.getTitle());
            imageView.setImageURI(sharedContent.getImageUrl());
        }
    }

    /**
     * Needs bindViews to have found the container.
     */
    public void setVisibility(int visibility) {
        container.setVisibility(visibility);
    }
}
