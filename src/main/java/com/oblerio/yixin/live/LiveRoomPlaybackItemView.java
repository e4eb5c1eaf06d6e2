/*
 * Displays one row of playback thumbnails: LiveRoomActivity creates an instance for each group of
 * items and hands it the list through setData. The row holds a GridView backed by an inner
 * AsyncListAdapter subclass, which binds each LiveRoomInfo to a square cover and an optional title
 * through a view holder. Tapping a cell opens the live video player for that item's account, app
 * name and stream name. The activity used to start the player is stored by setData, so setData has
 * to run before cells can be tapped.
 */
package com.oblerio.yixin.live;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.oblerio.yixin.ActivityUtils;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.utils.DensityUtils;
import com.oblerio.yixin.core.chat.ChatMessageUtils;
import com.oblerio.yixin.core.component.AsyncListAdapter;
import com.oblerio.yixin.core.model.LiveRoomInfo;

import java.util.List;

/**
 * Every constructor inflates the layout and builds the grid and adapter, whether the view is made
 * in code or from XML.
 */
public class LiveRoomPlaybackItemView extends LinearLayout {

    private GridView playBackGrid;
    private PlaybackAdapter adapter;
    /**
     * Set only by setData; the click listener passes it on as the context for starting the player.
     */
    private Activity activity;

    public LiveRoomPlaybackItemView(Context context) {
        super(context);
        initViews();
    }

    public LiveRoomPlaybackItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public LiveRoomPlaybackItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // The layout is inflated with this view as its parent, so its contents become children of
        // this LinearLayout directly.
        View root = View.inflate(getContext(), R.layout.view_live_room_playback_item, this);
        playBackGrid = (GridView) root.findViewById(R.id.live_room_play_back_gridview);
        adapter = new PlaybackAdapter(getContext(), playBackGrid);
        playBackGrid.setAdapter(adapter);
        playBackGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The position indexes the adapter's own data list, which setData fills.
                LiveRoomInfo item = adapter.getData().get(position);
                if (item != null) {
                    // The trailing -1 is passed as given to the player-launch call.
                    ActivityUtils.startLiveVideoPlayerActivity(null, activity, item.getAccountId(), item.getAppName(),
                            item.getStreamName(), -1);
                }
            }
        });
    }

    /**
     * Replaces the row's contents: the adapter is cleared before the new items are added, so a
     * reused row does not keep old cells.
     */
    public void setData(Activity activity, List<LiveRoomInfo> items) {
        this.activity = activity;
        adapter.clear();
        adapter.addAll(items);

    }


    private class PlaybackAdapter extends AsyncListAdapter<LiveRoomInfo> {

        public PlaybackAdapter(Context context, AbsListView listView) {
            super(context, listView);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PlaybackViewHolder holder;
            if (convertView == null) {
                // A view is inflated only when the grid has none to recycle. The holder rides on
                // the view's tag so later calls can skip the findViewById lookups.
                convertView = this.mInflater.inflate(R.layout.list_view_item_live_room_play_back, null);
                holder = new PlaybackViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (PlaybackViewHolder) convertView.getTag();
            }
            // Sets the view's id to its position on every bind, including recycled views.
            convertView.setId(position);
            holder.bind((LiveRoomInfo) getItem(position));
            return convertView;
        }
    }

    private class PlaybackViewHolder {
        private RelativeLayout container;
        private SimpleDraweeView imageView;
        private TextView nameView;

        public PlaybackViewHolder(View itemView) {
            this.container = (RelativeLayout) itemView.findViewById(R.id.live_room_play_back_container);
            this.imageView = (SimpleDraweeView) itemView.findViewById(R.id.live_room_play_back_imageview);
            this.nameView = (TextView) itemView.findViewById(R.id.live_room_play_back_name_view);
        }

        public void bind(LiveRoomInfo item) {
            // The cell size is two columns of what remains after five 12dp gaps. For example, a
            // 1080px-wide screen at density 3 makes 12dp equal 36px, so (1080 - 180) / 2 = 450px.
            int rgWidth = (DensityUtils.getScreenWidth(getContext()) - DensityUtils.dp2px(getContext(), 12f) * 5) / 2;

            // The cast requires the image view's parent in the item layout to be a FrameLayout.
            // Width and height get the same value, so covers are square.
            FrameLayout.LayoutParams fl = (FrameLayout.LayoutParams) imageView.getLayoutParams();
            fl.width = rgWidth;
            fl.height = rgWidth;
            imageView.setLayoutParams(fl);

            imageView.setImageURI(ChatMessageUtils.toFullImageUrl(item.getExt05()));
            // Rows without a title hide the name view, so recycled cells do not show a stale
            // title.
            if (!TextUtils.isEmpty(item.getTitle())) {
                nameView.setVisibility(View.VISIBLE);
                nameView.setText(item.getTitle());
            } else {
                nameView.setVisibility(View.GONE);
            }
        }
    }
}
