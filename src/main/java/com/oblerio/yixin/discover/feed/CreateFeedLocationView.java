/*
 * Shows the place chosen for a new feed in a setting row. Tapping the row opens
 * FeedLocationActivity with the current PoiItem under request code 1000. updatePoi applies an item
 * and ignores null, while showPoi stores the item and switches the row between its placeholder
 * look and the place title. getPoi reads the stored item back.
 */
package com.oblerio.yixin.discover.feed;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.amap.api.services.core.PoiItem;
import com.oblerio.yixin.R;
import com.oblerio.yixin.core.component.SettingItem;
import com.oblerio.yixin.discover.feed.feedlocation.FeedLocationActivity;

public class CreateFeedLocationView {
    private Activity activity;

    private SettingItem locationItem;
    private ImageView bottomLine;
    private PoiItem poiItem;
    private View rootView;

    public CreateFeedLocationView(final Activity activity) {
        this.activity = activity;
        initViews();
    }

    private View findView(int id) {
        return activity.findViewById(id);
    }

    private void initViews() {
        rootView = findView(R.id.create_feed_location_root_view);
        locationItem = (SettingItem) findView(R.id.setting_item_create_feed_location);
        bottomLine = (ImageView) findView(R.id.create_feed_location_bottom_line);
        locationItem.setLeftTextSingleLine(false);
        locationItem.setLeftIconVisibility(View.VISIBLE);
        locationItem.setLeftText("所在位置");
        locationItem.setLeftIcon(R.drawable.ic_create_feed_location_black);
        locationItem.setRightArrow(true);
        locationItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, FeedLocationActivity.class);
                // The current item, which is null before any pick, is passed as currentPOI.
                intent.putExtra("currentPOI", poiItem);
                activity.startActivityForResult(intent, 1000);
            }
        });
    }

    public void showPoi(PoiItem poiItem) {
        this.poiItem = poiItem;
        // A POI id of "-1" restores the placeholder text, icon and colour with no right text, yet
        // the item is still kept in poiItem.
        if (TextUtils.equals("-1", poiItem.getPoiId())) {
            locationItem.setLeftText("所在位置");
            locationItem.setLeftIcon(R.drawable.ic_create_feed_location_black);
            locationItem.setLeftTextColor(activity.getResources().getColor(R.color.common_black));
            locationItem.setRightText(null);
        } else {
            // Any other item shows its title on the right in the blue colour; the left text and
            // icon stay as they were.
            locationItem.setRightText(this.poiItem.getTitle());
            locationItem.setRightTextColor(activity.getResources().getColor(R.color.common_yuge_blue));
        }
    }

    public void updatePoi(PoiItem poiItem) {
        // Null is ignored, so the place shown last stays on screen.
        if (null == poiItem) {
            return;
        }
        showPoi(poiItem);
    }

    public PoiItem getPoi() {
        return poiItem;
    }

    public void setBottomLineVisibility(int visibility) {
        bottomLine.setVisibility(visibility);
    }
}
