/*
 * Small popup menu offering two kinds of feed to create. Each button closes the popup and opens
 * the create-feed activity with request code 402. The boolean argument is false for the common
 * feed and true for the video feed.
 */
package com.oblerio.yixin.discover.feed;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.oblerio.yixin.ActivityUtils;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.utils.DensityUtils;

/**
 * 发表动态选择窗口
 */
public class CreateFeedPopupWindow extends PopupWindow {
    private Activity activity;
    private View popupView;

    public CreateFeedPopupWindow(Activity activity) {
        super(activity);

        this.activity = activity;
        popupView = ((LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.view_popupwindow_create_feed, null);
        setContentView(popupView);
        // Fixed width of 130dp, with the height following the content.
        setWidth(DensityUtils.dp2px(this.activity, 130.0F));
        setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        setTouchable(true);
        setFocusable(true);
        setOutsideTouchable(true);
        // A non-null background together with focusable and outside-touchable lets a tap outside
        // the window dismiss it.
        setBackgroundDrawable(new BitmapDrawable());

        View commonFeedBtn = popupView.findViewById(R.id.view_popupwindow_create_common_feed);
        View ekaFeedBtn = popupView.findViewById(R.id.view_popupwindow_create_eka_video_feed);
        commonFeedBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                ActivityUtils.startCreateFeedActivity(activity, null, false, 402);
            }
        });
        ekaFeedBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                ActivityUtils.startCreateFeedActivity(activity, null, true, 402);
            }
        });

    }
}
