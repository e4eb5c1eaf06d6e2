/*
 * Binds the activity section that shows a friend's videos: a header row with an "all" link and a
 * ListView backed by the inner FeedAdapter. setFeeds keeps the full list for getFeeds but shows
 * only the first previewCount items. Taps on a row pass that row's FeedInfo to the FeedListener,
 * and taps on the header pass "more clicked".
 */
package com.oblerio.yixin.common;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.oblerio.yixin.R;
import com.oblerio.yixin.core.component.AsyncListAdapter;
import com.oblerio.yixin.core.component.SettingItem;
import com.oblerio.yixin.core.model.FeedInfo;

import java.util.ArrayList;
import java.util.List;

public class DoctorVideoPanel implements AdapterView.OnItemClickListener {

    public interface FeedListener {
        void onMoreClicked();

        void onFeedClicked(FeedInfo feed);
    }

    private Activity activity;

    private View detailView;
    private SettingItem ekaSettingItem;
    private ListView ekaList;

    private String friendId;
    private FeedListener listener;
    private FeedAdapter ekaAdapter;

    /**
     * The last full list given to setFeeds, including null or empty ones; the adapter holds only
     * the preview.
     */
    private List<FeedInfo> feeds;
    /**
     * At most this many feeds are shown in the panel, whatever the size of the list.
     */
    private int previewCount = 2;

    public DoctorVideoPanel(Activity activity, FeedListener listener, String friendId) {
        this.activity = activity;
        this.listener = listener;
        this.friendId = friendId;
        initViews();
        setupList();
    }

    public List<FeedInfo> getFeeds() {
        return feeds;
    }

    public void hide() {
        if (detailView != null) {
            detailView.setVisibility(View.GONE);
        }
    }

    public void show() {
        if (detailView != null) {
            detailView.setVisibility(View.VISIBLE);
        }
    }

    private void initViews() {
        detailView = activity.findViewById(R.id.activity_friend_detail_info_doctor_eka_rootview);
        ekaSettingItem = (SettingItem) activity.findViewById(R.id.doctor_eka_settingitem);
        ekaSettingItem.setLeftText("Ta发布的医咖视频");
        ekaSettingItem.setLeftIconVisibility(View.VISIBLE);
        ekaSettingItem.setLeftIcon(R.drawable.ic_common_friend_detail_info_eka);
        ekaSettingItem.setRightText("全部");
        ekaSettingItem.setRightArrow(true);
        ekaSettingItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onMoreClicked();
                }
            }
        });

        // The list is searched inside detailView, so the root view must exist in the layout or
        // this lookup fails.
        ekaList = (ListView) detailView.findViewById(R.id.list_doctor_eka);
    }

    private void setupList() {
        ekaAdapter = new FeedAdapter(activity);
        ekaList.setAdapter(ekaAdapter);
        ekaList.setOnItemClickListener(this);
    }

    public void setFeeds(List<FeedInfo> feeds) {
        // The full list is stored before the empty check, so getFeeds always returns the latest
        // argument, while a null or empty call leaves the old preview showing.
        this.feeds = feeds;
        if (feeds == null || feeds.isEmpty()) {
            return;
        }
        List<FeedInfo> previewFeeds = new ArrayList<>();
        // With 5 feeds, only items 0 and 1 are shown; with 2 or fewer, all of them are shown.
        if (feeds.size() > previewCount) {
            // The subList view is copied into a new list, so the adapter does not share storage
            // with the caller's list.
            previewFeeds.addAll(feeds.subList(0, previewCount));
        } else {
            previewFeeds.addAll(feeds);
        }
        replaceAdapterItems(previewFeeds);
    }

    private void replaceAdapterItems(List<FeedInfo> feeds) {
        ekaAdapter.clear();
        ekaAdapter.addAll(feeds);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (listener != null) {
            // Positions index the preview items only, so just the first previewCount feeds can be
            // reached by tapping.
            listener.onFeedClicked(ekaAdapter.getItem(position));
        }
    }

    private class FeedAdapter extends AsyncListAdapter<FeedInfo> {
        public FeedAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is not reused; the title comes
            // from the feed content and the cover image is loaded from its URL.
            View view = LayoutInflater.from(activity).inflate(R.layout.listview_item_friend_detail_info_doctor_eka_view, null);
            FeedInfo feed = getItem(position);
            TextView title = (TextView) view.findViewById(R.id.list_item_friend_info_eka_text);
            title.setText(feed.getContent());
            SimpleDraweeView image = (SimpleDraweeView) view.findViewById(R.id.list_item_friend_info_eka_sdv);
            image.setImageURI(feed.getCoverImgUrl());
            return view;
        }
    }
}
