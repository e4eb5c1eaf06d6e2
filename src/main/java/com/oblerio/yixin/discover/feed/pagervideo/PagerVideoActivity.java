/*
 * Shows a vertical list of feed videos, one full-screen page at a time, starting at the item the
 * caller chose and playing only the page snapped into view. One AliyunVodPlayerView and one cover
 * image are created once and moved into whichever page becomes current, either when the starting
 * page is first bound or when scrolling comes to rest. The adapter is created only after
 * LibDynamicLoader reports success; after that, further feeds are fetched after the last loaded
 * article as the user nears the end. Pages also wire follow, doctor and group actions, likes,
 * comments and sharing, and local broadcasts report download progress and refreshed share counts.
 * Feeds whose follow or group state changed are handed back to the caller as the activity result.
 */
package com.oblerio.yixin.discover.feed.pagervideo;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.alibaba.fastjson.JSON;
import com.aliyun.vodplayer.media.AliyunLocalSource;
import com.aliyun.vodplayer.media.IAliyunVodPlayer;
import com.facebook.drawee.view.SimpleDraweeView;
import com.oblerio.yixin.ActivityUtils;
import com.oblerio.yixin.R;
import com.oblerio.yixin.chat.TransmitActivity;
import com.oblerio.yixin.common.SessionStore;
import com.oblerio.yixin.common.baseactivity.SlideAnimActivity;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.CustomAlertDialog;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.constants.StoragePaths;
import com.oblerio.yixin.common.okhttp.callback.DownloadCallback;
import com.oblerio.yixin.common.task.LibDynamicLoader;
import com.oblerio.yixin.common.utils.Logger;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.FrescoImageLoader;
import com.oblerio.yixin.core.chat.ChatMessageUtils;
import com.oblerio.yixin.core.chat.message.factory.ChatMessageFactory;
import com.oblerio.yixin.core.component.BottomBarListeners;
import com.oblerio.yixin.core.component.CustomProgressView;
import com.oblerio.yixin.core.model.AccountType;
import com.oblerio.yixin.core.model.AddFriendRequestType;
import com.oblerio.yixin.core.model.FeedComment;
import com.oblerio.yixin.core.model.FeedDetailInfo;
import com.oblerio.yixin.core.model.FeedInfo;
import com.oblerio.yixin.core.model.FeedViewType;
import com.oblerio.yixin.core.model.MissionData;
import com.oblerio.yixin.core.model.MissionDataType;
import com.oblerio.yixin.core.model.PatientInfo;
import com.oblerio.yixin.core.model.SharedContent;
import com.oblerio.yixin.core.model.SharedContentType;
import com.oblerio.yixin.core.model.UserInfo;
import com.oblerio.yixin.core.persistence.NoEncryptCorePref;
import com.oblerio.yixin.discover.feed.ClickableSpanTouchListener;
import com.oblerio.yixin.discover.feed.FeedActionHelper;
import com.oblerio.yixin.discover.feed.ShareBottomMenu;
import com.oblerio.yixin.live.LiveHallFragment;
import com.oblerio.yixin.live.videoplayer.AliyunVodPlayerView;
import com.oblerio.yixin.live.videoplayer.PlayerConfig;
import com.oblerio.yixin.mission.MissionDataFactory;
import com.oblerio.yixin.mission.MissionTracker;
import com.oblerio.yixin.share.ShareHelper;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class PagerVideoActivity extends SlideAnimActivity {

    /**
     * Created in the library-load callback, so it is null until then; loadMoreFeeds uses that null
     * to skip fetching.
     */
    private FeedVideoAdapter adapter;

    /**
     * Adapter data source; adapter positions index straight into it. onCreate replaces it with the
     * list passed as the "feedInfos" extra, and loadMoreFeeds appends to its end.
     */
    private List<FeedInfo> feedInfos = new ArrayList<>();

    /**
     * Feeds whose follow or group-join state changed on this screen. Each change appends the
     * FeedInfo again, so one feed can appear more than once. The list goes back to the caller
     * under "changedFeedInfos".
     */
    private List<FeedInfo> changedFeedInfos = new ArrayList<>();

    /**
     * Assigned together with adapter once the library has loaded; onBackPressed checks it for null
     * before asking the snap helper for a page.
     */
    private CustomLinearLayoutManager layoutManager;

    private RecyclerView recyclerView;

    /**
     * Makes every fling stop with exactly one page filling the list; findSnapView on it tells
     * which page is current.
     */
    private PagerSnapHelper snapHelper;

    /**
     * The single player for the whole screen. It is detached from the previous page and added to
     * the current page's video container; pages never get their own player.
     */
    private AliyunVodPlayerView videoPlayerView;

    /**
     * Last comment-list popup opened from a page; updateShareCount forwards to it.
     */
    private CommentListPopupWindow shareCountPopup;

    private BroadcastReceiver downloadReceiver;

    /**
     * Adapter position of the page that owns the player. It starts at initialPosition and changes
     * only when scrolling settles. Lifecycle callbacks, broadcasts and detail reloads look up the
     * holder by it.
     */
    private int currentPosition;

    /**
     * Position requested by the caller. bindVideoPlayer attaches the player there only while
     * currentPosition still equals it.
     */
    private int initialPosition;

    /**
     * Single cover image shown over the current page until the first video frame renders; it moves
     * between pages the same way the player does.
     */
    private SimpleDraweeView coverView;

    /**
     * Page whose video container holds the player, so the player can be removed from it when
     * another page becomes current.
     */
    private VideoViewHolder playingHolder;

    /**
     * Paging cursor: the article id of the last loaded feed. It is sent with each fetchFeedList
     * call and compared with the first item returned.
     */
    String lastArticleId = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order of the calls below matters. The player and cover view must exist before any
        // page is bound, and recyclerView must be found before the scroll listener is added and
        // before the library callback sets the adapter.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pager_video);
        registerReceivers();
        // The unchecked cast expects the caller to have put a serializable List of FeedInfo. The
        // empty list allocated at the field is dropped.
        feedInfos = (List<FeedInfo>) getIntent().getSerializableExtra("feedInfos");
        // Both start at the same value, which is how bindVideoPlayer recognises the first bind of
        // the starting page.
        currentPosition = initialPosition = getIntent().getIntExtra("currentPosition", 0);
        initVideoPlayer();
        initRecyclerView();
        loadFeedAdapter();
        addScrollListener();
    }

    private void initVideoPlayer() {
        // Sets up the shared player to loop, to start by itself once a source is set and to keep
        // the screen awake, then installs the first-frame hook.
        videoPlayerView = new AliyunVodPlayerView(mActivity);
        videoPlayerView.setKeepScreenOn(true);
        videoPlayerView.setCirclePlay(true);
        videoPlayerView.setAutoPlay(true);
        videoPlayerView.setPlayingCache(true, StoragePaths.videoPlayerCacheDir, 300, 1024L);
        videoPlayerView.setOnFirstFrameStartListener(new IAliyunVodPlayer.OnFirstFrameStartListener() {
            @Override
            public void onFirstFrameStart() {
                // Once the first frame has rendered, the cover over the current page is no longer
                // needed, so its container is emptied and hidden.
                VideoViewHolder vh = (VideoViewHolder) recyclerView.findViewHolderForAdapterPosition(currentPosition);
                vh.coverContainer.removeAllViews();
                vh.coverContainer.setVisibility(View.GONE);
                Logger.logDebug("PagerVideoActivity", "onFirstFrameStart = ");
                // The video URL is the key for MissionTracker, and onDestroy calls markEnd with
                // the URL playing then, pairing with this markStart. When no PLAY_EKA mission data
                // is stored, fresh data from MissionDataFactory is used.
                if(!TextUtils.isEmpty(videoPlayerView.getVideoUrl())) {
                    MissionData missionData = BusinessLogic.getMissionDataByType(MissionDataType.PLAY_EKA);
                    if(missionData == null) {
                        missionData = MissionDataFactory.createPlayEkaData();
                    }
                    MissionTracker.INSTANCE.markStart(videoPlayerView.getVideoUrl(), missionData);
                }
            }
        });
        // Inflated without a parent so it can be added later to any page's cover container.
        coverView = (SimpleDraweeView) LayoutInflater.from(mActivity).inflate(R.layout.view_pager_video_cover_view, null);
    }

    /**
     * The adapter and layout manager exist only after the library named by
     * LiveHallFragment.LIVE_CACHE_NAME loads. Until then loadMoreFeeds returns at once, and a load
     * failure closes the screen.
     */
    private void loadFeedAdapter() {
        LibDynamicLoader liveFragmentDynamicLoader = new LibDynamicLoader(mActivity, LiveHallFragment.LIVE_CACHE_NAME, true);
        liveFragmentDynamicLoader.load(mActivity, new DownloadCallback() {

            @Override
            public void onSuccess(final String savePath, File file) {
                // The downloaded path and file are not used here; success only means the adapter
                // and layout manager can now be created.
                adapter = new FeedVideoAdapter();
                layoutManager = new CustomLinearLayoutManager(PagerVideoActivity.this,
                        LinearLayoutManager.VERTICAL, false);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setAdapter(adapter);
                // Jumps straight to the caller's item. When that page binds, bindVideoPlayer puts
                // the player there because currentPosition still equals initialPosition.
                recyclerView.scrollToPosition(initialPosition);

                // Fetches the next batch right away, after the feeds that came with the intent.
                loadMoreFeeds();
            }

            @Override
            public void onProgressChanged(String url, long bytesRead, long totalBytes) {

            }

            @Override
            public void onFail(String url, String errorInfo) {
                // Without the library there is no adapter, so the error is shown and the screen
                // closes.
                ToastUtils.showBottom(mActivity, errorInfo);
                mActivity.finish();
            }
        });
    }

    private void initRecyclerView() {
        // Only finds the list and attaches snapping; the layout manager and adapter come later
        // from loadFeedAdapter.
        recyclerView = (RecyclerView) findViewById(R.id.rv_pager_video);
        snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(recyclerView);

    }

    private void addScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Acts only once a scroll has fully settled, so a page change is handled once per
                // swipe and not on every intermediate frame.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // The snapped view is the page now filling the screen; its adapter position
                    // decides prefetching and whether the player must move.
                    View view = snapHelper.findSnapView(layoutManager);
                    // The prefetch check below is an exact equality: with 20 feeds loaded,
                    // settling on position 15 fetches more, while settling on 16 does not.
                    int position = recyclerView.getChildAdapterPosition(view);
                    // prefetch the next page when five items are left
                    if(position == feedInfos.size() - 5)
                        loadMoreFeeds();
                    // Only a real page change moves the player; settling back on the same page
                    // leaves playback alone.
                    if (currentPosition != position) {
                        // Detach the player from the page that had it before handling the new one.
                        if(playingHolder != null)
                            playingHolder.videoContainer.removeView(videoPlayerView);
                        RecyclerView.ViewHolder vh = recyclerView.getChildViewHolder(view);
                        // If the new page is not a VideoViewHolder, the player stays detached, but
                        // currentPosition is still updated below.
                        if(vh != null && vh instanceof VideoViewHolder) {
                            // Builds a local source from the absolute form of the feed's video
                            // URL. Because the player auto-plays, setting the source starts the
                            // new video. PlayerConfig.sourceType gets the same value here and in
                            // bindVideoPlayer.
                            AliyunLocalSource.AliyunLocalSourceBuilder asb = new AliyunLocalSource.AliyunLocalSourceBuilder();
                            asb.setSource(ChatMessageUtils.toAbsoluteUrl(feedInfos.get(position).getVideoUrl()));
                            asb.setTitle("");
                            AliyunLocalSource localSource = asb.build();
                            PlayerConfig.sourceType = "localSource";
                            videoPlayerView.setLocalSource(localSource);
                            // A View can have only one parent and addView throws when it already
                            // has one, so the player is taken out of any container that still
                            // holds it.
                            if(videoPlayerView.getParent() != null) {
                                ((FrameLayout)videoPlayerView.getParent()).removeView(videoPlayerView);
                            }
                            VideoViewHolder vvh = (VideoViewHolder) vh;
                            vvh.videoContainer.addView(videoPlayerView);
                            // The shared cover follows the same one-parent rule. It is removed
                            // from this container and from any other parent, then shown again with
                            // this feed's cover image.
                            if(vvh.coverContainer != null) {
                                vvh.coverContainer.removeView(coverView);
                            }
                            if(coverView.getParent() != null) {
                                ((FrameLayout)coverView.getParent()).removeView(coverView);
                            }
                            vvh.coverContainer.setVisibility(View.VISIBLE);
                            coverView.setImageURI(feedInfos.get(position).getCoverImgUrl());
                            vvh.coverContainer.addView(coverView);
                            // Remembered so the next page change can detach the player from here.
                            playingHolder = vvh;
                        }
                    }
                    // Updated even when the page did not change or was not a video page, so it
                    // always matches the snapped position.
                    currentPosition = position;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void setLikeIcon(TextView likeCountView, boolean isLiked) {
        // Swaps the top compound drawable between the liked and unliked icons.
        // setCompoundDrawables uses the drawable's own bounds, so they are set to its minimum size
        // first. Both states use white text.
        if (isLiked) {
            Drawable drawable = mActivity.getResources().getDrawable(R.drawable.ic_feed_liked_it_blue);
            drawable.setBounds(new Rect(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight()));
            likeCountView.setCompoundDrawables(null, drawable, null, null);
            likeCountView.setTextColor(mActivity.getResources().getColor(R.color.common_white));
        } else {
            Drawable drawable = mActivity.getResources().getDrawable(R.drawable.ic_feed_like_it_white);
            drawable.setBounds(new Rect(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight()));
            likeCountView.setCompoundDrawables(null, drawable, null, null);
            likeCountView.setTextColor(mActivity.getResources().getColor(R.color.common_white));
        }
    }

    private void setShareCountText(String count) {
        // Writes the share count into the page at currentPosition, showing "0" for a null or empty
        // count, and does nothing when that page has no bound holder. The feed-detail reloads in
        // onActivityResult and in the refresh broadcast call it.
        VideoViewHolder vh = (VideoViewHolder) recyclerView.findViewHolderForAdapterPosition(currentPosition);
        if (vh != null) {
            if (TextUtils.isEmpty(count)) {
                vh.actionBar.getShareCountView().setText("0");
            } else {
                vh.actionBar.getShareCountView().setText(count);
            }
        }
    }

    public void updateShareCount(int newCount) {
        // Forwards a new count to the last comment popup opened from a page; nothing happens
        // before one has been opened.
        if (shareCountPopup != null) {
            shareCountPopup.updateCommentCount(newCount);
        }
    }

    @Override
    public void onBackPressed() {
        // Before the library loads there is no layout manager and so no snapped page; the activity
        // then just sets its result and finishes. Otherwise exitWithResult also destroys the
        // player.
        View view = layoutManager == null ? null : snapHelper.findSnapView(layoutManager);
        RecyclerView.ViewHolder vh = view == null ? null : recyclerView.getChildViewHolder(view);
        if (vh == null || !(vh instanceof VideoViewHolder)) {
            saveChangedFeeds();
            mActivity.finish();
        } else {
            exitWithResult((VideoViewHolder) vh);
        }
    }

    private void exitWithResult(VideoViewHolder vh) {
        // Used by the back key and by each page's back button: it sets the result first, then
        // releases the player, then finishes.
        saveChangedFeeds();
        if(videoPlayerView != null) {
            videoPlayerView.destroy();
        }
        mActivity.finish();
    }

    private void saveChangedFeeds() {
        // The result is RESULT_OK even when nothing changed, in which case the list sent back is
        // empty.
        Intent data = new Intent();
        data.putExtra("changedFeedInfos", (Serializable) changedFeedInfos);
        setResult(Activity.RESULT_OK, data);
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver added in onCreate and closes the mission interval opened in
        // onFirstFrameStart, using the same URL key and the same fallback to fresh PLAY_EKA data.
        LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(downloadReceiver);
        if(!TextUtils.isEmpty(videoPlayerView.getVideoUrl())) {
            MissionData missionData = BusinessLogic.getMissionDataByType(MissionDataType.PLAY_EKA);
            if(missionData == null) {
                missionData = MissionDataFactory.createPlayEkaData();
            }
            MissionTracker.INSTANCE.markEnd(videoPlayerView.getVideoUrl(), missionData);
        }
        super.onDestroy();
    }

    /**
     * Every item uses one layout and one holder type, and positions map straight to feedInfos. As
     * an inner class, the adapter reads and writes the activity's player, cover, positions and
     * changed-feed list directly.
     */
    class FeedVideoAdapter extends RecyclerView.Adapter {

        private LayoutInflater inflater;

        /**
         * Share menu created on first use and reused for every later share tap.
         */
        private ShareBottomMenu menuPopup;

        /**
         * Article id of the last share started from the menu. The shared shareListener has no feed
         * of its own, so it reports the completed share against this id.
         */
        private String pendingArticleId = null;

        public FeedVideoAdapter() {
            inflater = LayoutInflater.from(mActivity);
        }

        public VideoViewHolder createVideoHolder(ViewGroup parent, int viewType) {
            return new VideoViewHolder(inflater.inflate(R.layout.recycler_view_item_pager_video, parent, false));
        }

        public void bindHolder(final VideoViewHolder holder, final int position) {
            // Forces each page to fill the list in both directions so that one page covers the
            // screen and snapping lands on whole pages. Player, creator row, text, action bar,
            // buttons and guide are then bound in turn.
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            holder.itemView.setLayoutParams(lp);

            bindVideoPlayer(holder, position);
            bindCreatorInfo(holder, position);
            bindContent(holder, position);
            bindActions(holder, position);
            bindVideoButtons(holder, position);
            bindTips(holder);
        }

        @Override
        public int getItemCount() {
            return feedInfos.size();
        }

        private void bindVideoPlayer(final VideoViewHolder holder, int position) {
            // Passes only for the starting position, and only while currentPosition equals it;
            // every other attachment of the player is done by the scroll listener.
            if (position == initialPosition && currentPosition == initialPosition) {
                AliyunLocalSource.AliyunLocalSourceBuilder asb = new AliyunLocalSource.AliyunLocalSourceBuilder();
                asb.setSource(ChatMessageUtils.toAbsoluteUrl(feedInfos.get(position).getVideoUrl()));
                asb.setTitle("");
                AliyunLocalSource localSource = asb.build();
                PlayerConfig.sourceType = "localSource";
                videoPlayerView.setLocalSource(localSource);
                // Same one-parent handling as in the scroll listener: the shared player and cover
                // are detached from any previous container before being added here.
                if(videoPlayerView.getParent() != null)
                    ((FrameLayout)videoPlayerView.getParent()).removeView(videoPlayerView);
                holder.videoContainer.addView(videoPlayerView);
                if(holder.coverContainer != null) {
                    holder.coverContainer.removeView(coverView);
                }
                if(coverView.getParent() != null) {
                    ((FrameLayout)coverView.getParent()).removeView(coverView);
                }
                holder.coverContainer.setVisibility(View.VISIBLE);
                coverView.setImageURI(feedInfos.get(position).getCoverImgUrl());
                holder.coverContainer.addView(coverView);
                playingHolder = holder;
            }
        }

        private void bindCreatorInfo(final VideoViewHolder holder, int position) {
            // Holders are recycled, so every branch below sets the visibility of the follow, group
            // and add-doctor views itself and does not rely on an earlier bind.
            final FeedInfo info = feedInfos.get(position);
            String accountName = info.getAccountName();
            if (accountName != null) {
                holder.creatorNameView.setText(accountName);
            }
            // The feed's own head image loads first. If cached user info has an image whose full
            // URL differs, that image then replaces it.
            if (!TextUtils.isEmpty(info.getHeadImgUrl()))
                FrescoImageLoader.loadUrl(info.getHeadImgUrl(), holder.creatorHeadView);
            UserInfo patientInfo = BusinessLogic.getUserInfo(info.getAccountId());
            if (patientInfo != null) {
                if (!TextUtils.isEmpty(patientInfo.getAccountImage())) {
                    if (!TextUtils.equals(ChatMessageUtils.toFullImageUrl(patientInfo.getAccountImage()),
                            info.getHeadImgUrl())) {
                        FrescoImageLoader.loadUrl(ChatMessageUtils.toFullImageUrl(
                                patientInfo.getAccountImage()), holder.creatorHeadView);
                    }
                }
            }

            // An empty hospital name hides the view with GONE; otherwise it is shown and filled.
            if (TextUtils.isEmpty(info.getHospitalName())) {
                holder.hospitalNameView.setVisibility(View.GONE);
            } else {
                holder.hospitalNameView.setVisibility(View.VISIBLE);
                holder.hospitalNameView.setText(info.getHospitalName());
            }

            holder.creatorHeadView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // The account type arrives as a string; a non-numeric value is logged and the
                    // detail screen opens with type 0.
                    int accountType = 0;
                    try {
                        accountType = Integer.valueOf(info.getAccountType());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    ActivityUtils.startFriendInfoDetailActivity(mActivity, info.getAccountId(), accountType, 0);
                }
            });

            // Own posts, advertisements and vote feeds hide all three social buttons.
            if(SessionStore.getAccountId(mActivity).equals(info.getAccountId())) {
                holder.followView.setVisibility(View.GONE);
                holder.joinGroupView.setVisibility(View.GONE);
                holder.addDocView.setVisibility(View.GONE);
            }
            else if (info.getViewType() == FeedViewType.FEED_TYPE_ADVERTISEMENT) {
                holder.followView.setVisibility(View.GONE);
                holder.joinGroupView.setVisibility(View.GONE);
                holder.addDocView.setVisibility(View.GONE);
            }
            else if(info.getViewType() == FeedViewType.FEED_TYPE_VOTE) {
                holder.followView.setVisibility(View.GONE);
                holder.joinGroupView.setVisibility(View.GONE);
                holder.addDocView.setVisibility(View.GONE);
            }
            else if (SessionStore.getAccountId(mActivity).equals(info.getAccountId())) {
                holder.followView.setVisibility(View.GONE);
                holder.joinGroupView.setVisibility(View.GONE);
                holder.addDocView.setVisibility(View.GONE);
            }
            else {
                // Account types are compared as strings with the DOCTOR ordinal. A user viewing a
                // doctor's post sees the group and add-doctor buttons. The added state depends on
                // whether a local patient record exists for that account.
                if(AccountType.isUser()
                        && TextUtils.equals(info.getAccountType(),
                        ""+AccountType.DOCTOR.ordinal())) {
                    holder.joinGroupView.setVisibility(View.VISIBLE);
                    holder.addDocView.setVisibility(View.VISIBLE);

                    if(BusinessLogic.getPatientInfoFromLocal(info.getAccountId()) != null) {
                        holder.joinGroupView.setText("医咖群");
                        holder.addDocView.setText("已添加医生");
                        setAddDocIcon(holder.addDocView, true);
                    }
                    else {
                        holder.joinGroupView.setText("医咖群");
                        holder.addDocView.setText("添加医生");
                        setAddDocIcon(holder.addDocView, false);
                    }
                }
                else if(AccountType.isDoctor()
                        && TextUtils.equals(info.getAccountType(),
                        ""+AccountType.DOCTOR.ordinal())) {
                    // A doctor viewing another doctor's post gets both buttons with fixed labels
                    // and no add-doctor icon update.
                    holder.joinGroupView.setVisibility(View.VISIBLE);
                    holder.addDocView.setVisibility(View.VISIBLE);
                    holder.joinGroupView.setText("医咖群");
                    holder.addDocView.setText("添加医生");
                }
                else {
                    // Any other pairing uses INVISIBLE rather than GONE, so the buttons keep their
                    // space in the row.
                    holder.joinGroupView.setVisibility(View.INVISIBLE);
                    holder.addDocView.setVisibility(View.INVISIBLE);
                }

                // In this branch the follow button is always shown. Its label and icon come from
                // the feed's follow flag, and the group icon from
                // FeedActionHelper.isGroupChatJoined.
                holder.followView.setVisibility(View.VISIBLE);
                if(FeedActionHelper.isGroupChatJoined(info.getAccountId())) {
                    setJoinGroupIcon(holder.joinGroupView, true);
                }
                else {
                    setJoinGroupIcon(holder.joinGroupView, false);
                }
                if(TextUtils.equals(info.getFollow(), "1")) {
                    holder.followView.setText("已关注");
                    setFollowIcon(holder.followView, true);
                }
                else {
                    holder.followView.setText("关注");
                    setFollowIcon(holder.followView, false);
                }

                holder.followView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The same request is sent for follow and unfollow. On success the local
                        // flag is flipped from its current value, not from the response: "1"
                        // becomes "", shows the unfollowed label and a toast, while any other
                        // value becomes "1".
                        BusinessLogic.fetchSimpleJsonB(info.getAccountId(), new ResultCallback() {
                            @Override
                            public void onSuccess(Object data) {
                                JSONObject response = (JSONObject) data;
                                handleFollowResult(response);
                            }

                            public void handleFollowResult(JSONObject response) {
                                if(TextUtils.equals("1", info.getFollow())) {
                                     info.setFollow("");
                                     holder.followView.setText("关注");
                                     setFollowIcon(holder.followView, false);
                                     ToastUtils.showBottom(mActivity, "已取消关注");
                                }
                                else {
                                     info.setFollow("1");
                                     holder.followView.setText("已关注");
                                     setFollowIcon(holder.followView, true);
                                }
                                // Recorded so the caller can update its own copy when this screen
                                // returns.
                                changedFeedInfos.add(info);
                            }

                            @Override
                            public void onFail(int code, String errorInfo) {
                                ToastUtils.showBottom(mActivity, "添加失败，请稍后再试");
                            }
                        });
                    }
                });

                holder.joinGroupView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Doctors are asked to switch identity instead. A user who already has
                        // this doctor locally goes straight to the group chat. Otherwise a
                        // confirmation says joining also adds the doctor, and the request is sent
                        // only if the user confirms.
                        if (AccountType.isDoctor()) {
                            FeedActionHelper.showIdentitySwitchDialog(mActivity);
                        } else {
                            if (BusinessLogic.getPatientInfoFromLocal(info.getAccountId()) != null) {
                                FeedActionHelper.openGroupChat(mActivity, info.getAccountId());
                            } else {
                                CustomAlertDialog.showConfirmDialog(mActivity, "提示",
                                        "加入医咖群会自动将该医生加入您的医生列表", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                final LoadingDialog dialog = LoadingDialog.create(mActivity);
                                                dialog.setCancelable(true);
                                                dialog.show();
                                                // Passes the DOCTOR_PATIENT ordinal as a string. The
                                                // cancelable loading dialog is dismissed on both
                                                // success and failure.
                                                BusinessLogic.fetchRecordDetail(info.getAccountId(), "" + AddFriendRequestType.DOCTOR_PATIENT.ordinal(), new ResultCallback() {
                                                    @Override
                                                    public void onSuccess(Object data) {
                                                        JSONObject response = (JSONObject) data;
                                                        handleResult(response);
                                                    }

                                                    public void handleResult(JSONObject response) {
                                                        dialog.dismiss();
                                                        holder.joinGroupView.setText("医咖群");
                                                        setJoinGroupIcon(holder.joinGroupView, true);

                                                        // The cached UserInfo becomes a PatientInfo by
                                                        // serialising it to JSON and parsing that as
                                                        // PatientInfo, so only fields with matching names
                                                        // carry over. Once it is stored, later taps open the
                                                        // chat directly.
                                                        UserInfo userInfo = BusinessLogic.getUserInfo(info.getAccountId());
                                                        if(userInfo != null) {
                                                            BusinessLogic.addOrUpdatePatientInfoToLocal(JSON.parseObject(JSON.toJSONString(userInfo), PatientInfo.class));
                                                        }

                                                        changedFeedInfos.add(info);
                                                        FeedActionHelper.openGroupChat(mActivity, info.getAccountId());
                                                        setJoinGroupIcon(holder.joinGroupView, true);
                                                    }

                                                    @Override
                                                    public void onFail(int code, String errorInfo) {
                                                        dialog.dismiss();
                                                        ToastUtils.showBottom(mActivity, "添加失败，请稍后再试");
                                                    }
                                                });
                                            }
                                        }, new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                // The cancel button only calls
                                                // CustomAlertDialog.dismissAll; no request is sent.
                                                CustomAlertDialog.dismissAll();
                                            }
                                        });
                            }
                        }
                    }
                });

                holder.addDocView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Same gate as the group button, but success only relabels the button and
                        // stores the patient record. It does not open the chat or add the feed to
                        // changedFeedInfos.
                        if (AccountType.isDoctor()) {
                            FeedActionHelper.showIdentitySwitchDialog(mActivity);
                        } else {
                            if (BusinessLogic.getPatientInfoFromLocal(info.getAccountId()) != null) {
                                FeedActionHelper.openGroupChat(mActivity, info.getAccountId());
                            } else {
                                final LoadingDialog dialog = LoadingDialog.create(mActivity);
                                dialog.setCancelable(true);
                                dialog.show();
                                BusinessLogic.fetchRecordDetail(info.getAccountId(), "" + AddFriendRequestType.DOCTOR_PATIENT.ordinal(), new ResultCallback() {
                                    @Override
                                    public void onSuccess(Object data) {
                                        JSONObject response = (JSONObject) data;
                                        handleResult(response);
                                    }

                                    public void handleResult(JSONObject response) {
                                        dialog.dismiss();
                                        holder.addDocView.setText("已添加");
                                        setAddDocIcon(holder.addDocView, true);

                                        UserInfo userInfo = BusinessLogic.getUserInfo(info.getAccountId());
                                        if(userInfo != null) {
                                            BusinessLogic.addOrUpdatePatientInfoToLocal(JSON.parseObject(JSON.toJSONString(userInfo), PatientInfo.class));
                                        }
                                    }

                                    @Override
                                    public void onFail(int code, String errorInfo) {
                                        dialog.dismiss();
                                        ToastUtils.showBottom(mActivity, "添加失败，请稍后再试");
                                    }
                                });
                            }
                        }
                    }
                });
            }
        }

        private void setFollowIcon(TextView followView, boolean hasFollowed) {
            // This helper and the two after it follow one pattern: pick the drawable by state, set
            // its bounds to its minimum size, and set it as the top drawable so the icon sits
            // above the label.
            if(hasFollowed) {
                Drawable drawable = mActivity.getResources().getDrawable(R.drawable.ic_feed_video_followed);
                drawable.setBounds(new Rect(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight()));
                followView.setCompoundDrawables(null, drawable, null, null);
            }
            else {
                Drawable drawable = mActivity.getResources().getDrawable(R.drawable.ic_feed_video_follow);
                drawable.setBounds(new Rect(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight()));
                followView.setCompoundDrawables(null, drawable, null, null);
            }
        }

        private void setAddDocIcon(TextView addDoctorView, boolean hasAdd) {
            if(hasAdd) {
                Drawable drawable = mActivity.getResources().getDrawable(R.drawable.ic_feed_video_has_added_doc);
                drawable.setBounds(new Rect(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight()));
                addDoctorView.setCompoundDrawables(null, drawable, null, null);
            }
            else {
                Drawable drawable = mActivity.getResources().getDrawable(R.drawable.ic_feed_video_add_doc);
                drawable.setBounds(new Rect(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight()));
                addDoctorView.setCompoundDrawables(null, drawable, null, null);
            }
        }

        private void setJoinGroupIcon(TextView joinGroupView, boolean hasJoined) {
            if(hasJoined) {
                Drawable drawable = mActivity.getResources().getDrawable(R.drawable.ic_feed_video_has_joined_group);
                drawable.setBounds(new Rect(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight()));
                joinGroupView.setCompoundDrawables(null, drawable, null, null);
            }
            else {
                Drawable drawable = mActivity.getResources().getDrawable(R.drawable.ic_feed_video_join_group);
                drawable.setBounds(new Rect(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight()));
                joinGroupView.setCompoundDrawables(null, drawable, null, null);
            }
        }

        private void bindContent(final VideoViewHolder holder, int position) {
            final FeedInfo info = feedInfos.get(position);
            // Empty content hides the text view. Otherwise the full text is linkified and set
            // first, and the shared touch listener lets its clickable spans react. If the laid-out
            // text runs past two lines, it is replaced by the shortened version with the expand
            // link.
            if (TextUtils.isEmpty(info.getContent())) {
                holder.contentView.setVisibility(View.GONE);
            } else {
                holder.contentView.setVisibility(View.VISIBLE);
                Spannable s = FeedActionHelper.linkify(mActivity, new SpannableString(info.getContent()));
                holder.contentView.setText(s);
                holder.contentView.setOnTouchListener(ClickableSpanTouchListener.getInstance());

                if (holder.contentView.getLineCount() > 2) {
                    CharSequence displayContent = ellipsizeContent(holder,
                            holder.contentView, info.getContent(), 2);
                    holder.contentView.setText(displayContent);
                }
            }
        }

        // Cuts the content so that it plus the "read full text" link fits in maxLines lines.
        private CharSequence ellipsizeContent(final VideoViewHolder holder, TextView view,
                String content, int maxLines) {
            // The width budget is the view's inner width times maxLines, treating the lines as one
            // strip. For example, a 700 px view with 20 px padding on each side gives 660 px, so
            // 1320 px for two lines.
            TextPaint paint = view.getPaint();
            int maxWidth = (view.getMeasuredWidth() - view.getPaddingLeft() -
                    view.getPaddingRight()) * maxLines;
            int lastVisibleEnd = view.getLayout().getLineEnd(maxLines - 1);

            // The cut starts at the end of the last allowed line and drops one character at a time
            // until the kept text plus the suffix fits the budget.
            int end = lastVisibleEnd;
            while (paint.measureText(content.substring(0, end)
                    + "...         查看全文") > maxWidth) {
                end--;
            }
            String ellipsizedText = content.substring(0, end) + "...         查看全文";
            SpannableStringBuilder result = new SpannableStringBuilder();
            SpannableString span = new SpannableString(ellipsizedText);
            // The clickable span covers the last six characters of the suffix, where the link text
            // sits. Tapping it runs ContentExpandSpan.onClick with the full content.
            span.setSpan(new ContentExpandSpan(mActivity, holder, content), ellipsizedText.length() - 6,
                    ellipsizedText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            result.append(span);
            return result;
        }

        private void bindActions(final VideoViewHolder holder, int position) {
            // Counts are shown exactly as the feed strings hold them; toggleLike and
            // updateCommentCount later do arithmetic on the displayed text.
            final FeedInfo info = feedInfos.get(position);
            final String likeCount = info.getLikeCount();
            final String commentCount = info.getCommentCount();
            holder.actionBar.setBarVisibility(View.VISIBLE);
            holder.actionBar.setTopFunVisibility(View.VISIBLE);
            // Only closing the keyboard is handled: input is hidden, the info block gets back its
            // 12 and 35 dimension margins, and paging is unlocked again.
            holder.actionBar.setOnKeyBoardHeightChangeListener(new BottomBarListeners.KeyBoardHeightChangeListener() {
                @Override
                public void onKeyboardHeightChanged(boolean isShow, boolean isInputState, int keyboardHeight, String customName) {
                }

                @Override
                public void onKeyboardClosed() {
                    if (holder.actionBar != null) {
                        holder.actionBar.hideInput();
                    }
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) holder.feedInfosLayout.getLayoutParams();
                    params.setMargins(mActivity.getResources().getDimensionPixelSize(R.dimen.common_size_12),
                            0, 0, mActivity.getResources().getDimensionPixelSize(R.dimen.common_size_35));
                    holder.feedInfosLayout.setLayoutParams(params);
                    setScrollEnabled(true);
                }
            });
            holder.actionBar.getLikedCountView().setText(likeCount);
            holder.actionBar.getCommentCountView().setText(commentCount);
            // The share count is shown only when hot status is "2". Otherwise it is hidden and
            // cleared, so a recycled holder shows no old value.
            if(TextUtils.equals("2", info.getHotStatus())) {
                holder.actionBar.getShareCountView().setVisibility(View.VISIBLE);
                holder.actionBar.getShareCountView().setText(info.getShareCount());
            }
            else {
                holder.actionBar.getShareCountView().setVisibility(View.GONE);
                holder.actionBar.getShareCountView().setText("");
            }

            final boolean isLiked = info.isLike();

            setLikeIcon(holder.actionBar.getLikedCountView(), isLiked);

            holder.actionBar.setShareViewOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showShareMenu(info);
                }
            });

            // Tapping the comment icon calls showSharePopup, which opens a CommentListPopupWindow
            // for this article.
            holder.actionBar.setCommentViewOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSharePopup(info);
                }
            });

            // An empty comment shows a prompt instead of being sent; takeComment is read once per
            // tap.
            holder.actionBar.setSendViewOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String commentText = holder.actionBar.takeComment();
                    if (!TextUtils.isEmpty(commentText)) {
                        sendComment(holder, info.getArticleId(), commentText);
                    } else {
                        ToastUtils.showBottom(mActivity, "请输入评论内容");
                    }
                }
            });

            holder.actionBar.setLikeViewOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position bound here is where toggleLike writes the new like state back
                    // into feedInfos.
                    toggleLike(holder, info, position);
                }
            });

            holder.actionBar.setOnStartInputStateListener(new BottomBarListeners.StartInputStateListener() {
                @Override
                public void onStartInput() {
                    // Entering comment input removes the info block's margins and freezes paging
                    // through CustomLinearLayoutManager, so a swipe cannot change the page while
                    // typing; onKeyboardClosed reverses both.
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) holder.feedInfosLayout.getLayoutParams();
                    params.setMargins(0, 0, 0, 0);
                    holder.feedInfosLayout.setLayoutParams(params);
                    setScrollEnabled(false);
                }
            });
        }

        private void bindVideoButtons(final VideoViewHolder holder, int position) {
            final FeedInfo info = feedInfos.get(position);
            holder.backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Leaves through the same path as the back key, so the changed feeds are
                    // returned and the player is destroyed.
                    exitWithResult(holder);
                }
            });
            holder.rotateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The landscape screen receives the feed and the playback position read from
                    // the player inside this page's video container. Request code 100 is matched
                    // in onActivityResult, which seeks to the position the landscape screen
                    // returns.
                    Intent intent = new Intent(mActivity, LandscapeFeedVideoActivity.class);
                    intent.putExtra("feedInfo", info);
                    intent.putExtra("videoPosition", ((AliyunVodPlayerView)(holder.videoContainer.getChildAt(0))).getCurrentPosition());
                    mActivity.startActivityForResult(intent, 100);
                }
            });
            holder.downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position goes as a string so download broadcasts can name the page; the
                    // receiver updates progress only when that position equals currentPosition.
                    FeedActionHelper.downloadVideo(mActivity, info.getVideoUrl(), info.getArticleId(), info.getExt01(), position+"");
                }
            });
        }

        // Step-by-step guide overlay, shown until the last tip is tapped.
        private void bindTips(final VideoViewHolder holder) {
            // The preference flag stays set until the fourth step is tapped; while it is set,
            // every bound page shows the guide starting at step one.
            if(NoEncryptCorePref.getInstance(mActivity).isMaskGuiderFeedPagerVideo0722()) {
                holder.tipsRoot.setVisibility(View.VISIBLE);
                holder.tipsOne.setVisibility(View.VISIBLE);
                holder.tipsTwo.setVisibility(View.GONE);
                holder.tipsThree.setVisibility(View.GONE);
                holder.tipsFour.setVisibility(View.GONE);
            }
            else
                holder.tipsRoot.setVisibility(View.GONE);

            // Each tap hides the current step and shows the next one; only the last tap clears the
            // flag, so later binds skip the guide.
            holder.tipsOne.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.tipsOne.setVisibility(View.GONE);
                    holder.tipsTwo.setVisibility(View.VISIBLE);
                }
            });

            holder.tipsTwo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.tipsOne.setVisibility(View.GONE);
                    holder.tipsTwo.setVisibility(View.GONE);
                    holder.tipsThree.setVisibility(View.VISIBLE);
                }
            });

            holder.tipsThree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.tipsOne.setVisibility(View.GONE);
                    holder.tipsTwo.setVisibility(View.GONE);
                    holder.tipsThree.setVisibility(View.GONE);
                    holder.tipsFour.setVisibility(View.VISIBLE);
                }
            });

            holder.tipsFour.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NoEncryptCorePref.getInstance(mActivity).setMaskGuiderFeedPagerVideo0722(false);
                    holder.tipsOne.setVisibility(View.GONE);
                    holder.tipsTwo.setVisibility(View.GONE);
                    holder.tipsThree.setVisibility(View.GONE);
                    holder.tipsFour.setVisibility(View.GONE);
                    holder.tipsRoot.setVisibility(View.GONE);
                }
            });
        }

        private void showSharePopup(FeedInfo info) {
            // A new popup is created on every tap and stored in shareCountPopup, replacing the
            // reference to any earlier one.
            shareCountPopup = new CommentListPopupWindow(mActivity,
                    info.getArticleId());
            shareCountPopup.setFocusable(true);
            shareCountPopup.showAtLocation(mActivity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        }

        private void toggleLike(VideoViewHolder holder, FeedInfo info, final int position) {
            // The liked state and count are captured before the request, and the new count is
            // computed from them on success, not from the response. Example: liked with "5" gives
            // "4"; not liked with an empty count gives "1", and with "5" gives "6".
            final boolean isLiked = info.isLike();
            final String likeCount = info.getLikeCount();
            BusinessLogic.fetchSimpleJson(info.getArticleId(), new ResultCallback() {
                @Override
                public void onSuccess(Object data) {
                    JSONObject response = (JSONObject) data;
                    handleLikeResult(response);
                }

                public void handleLikeResult(JSONObject response) {
                    if (isLiked) {
                        int newCount = Integer.valueOf(likeCount) - 1;
                        if (newCount == 0) {
                            holder.actionBar.getLikedCountView().setText("0");
                        } else {
                            holder.actionBar.getLikedCountView().setText(newCount + "");
                        }
                    } else {
                        if (TextUtils.isEmpty(likeCount)) {
                            holder.actionBar.getLikedCountView().setText("1");
                        } else {
                            int newCount = Integer.valueOf(likeCount) + 1;
                            holder.actionBar.getLikedCountView().setText(
                                    newCount + "");
                        }
                    }

                    // The new state and displayed count are written back to the feed at position,
                    // and the icon is redrawn from the stored flag.
                    feedInfos.get(position).setLike(!isLiked);
                    feedInfos.get(position).setLikeCount(holder.actionBar.getLikedCountView().getText().toString());
                    setLikeIcon(holder.actionBar.getLikedCountView(), feedInfos.get(position).isLike());
                }

                @Override
                public void onFail(int code, String errorInfo) {
                    ToastUtils.showBottom(mActivity, TextUtils.isEmpty(errorInfo) ? "操作失败，请稍后再试" : errorInfo);
                }
            });
        }

        private void sendComment(final VideoViewHolder holder, String articleId,
                String commentContent) {
            // On success the page's comment count goes up by one locally; the returned comment is
            // not displayed here.
            final LoadingDialog dialog = LoadingDialog.create(mActivity);
            dialog.setCancelable(true);
            dialog.show();
            BusinessLogic.createFeedComment(commentContent, articleId, null, null, new ResultCallback() {
                @Override
                public void onSuccess(Object data) {
                    FeedComment comment = (FeedComment) data;
                    handleCommentResult(comment);
                }

                public void handleCommentResult(FeedComment comment) {
                    dialog.dismiss();
                    updateCommentCount(holder, true, "1");
                }

                @Override
                public void onFail(int code, String errorInfo) {
                    dialog.dismiss();
                    ToastUtils.showBottom(mActivity, TextUtils.isEmpty(errorInfo) ? "评论失败" : errorInfo);
                }
            });
        }

        public void updateCommentCount(VideoViewHolder holder, boolean increment,
                String count) {
            // Parses the count currently shown and adds or subtracts count. Example: "3" with
            // increment and "1" shows "4". If the shown text is not a number, newCount stays 0 and
            // "0" is shown. If only count fails to parse, the shown value is written back
            // unchanged.
            int newCount = 0;
            try {
                newCount = Integer.valueOf(holder.actionBar.getCommentCountView().getText()
                        .toString());
                if (increment) {
                    newCount += Integer.valueOf(count);
                } else {
                    newCount -= Integer.valueOf(count);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            holder.actionBar.getCommentCountView().setText(newCount + "");
        }

        private void showShareMenu(final FeedInfo info) {
            // Tapping share while the menu is showing just dismisses it. The listener is set again
            // on every show so that it captures the feed of the page that was tapped.
            if (menuPopup != null) {
                if (menuPopup.isShowing()) {
                    menuPopup.dismiss();
                    return;
                }
            } else {
                menuPopup = new ShareBottomMenu(mActivity);
                menuPopup.setFocusable(true);
            }
            menuPopup.showAtLocation(mActivity.getWindow().getDecorView(),
                    Gravity.BOTTOM, 0, 0);
            menuPopup.setOnBottomMenuClickListener(new ShareBottomMenu.OnShareMenuClickListener() {

                @Override
                public void onShareTypeSelected(int platformType) {
                    // Types 0 to 2 send a web-page share with the same fixed title through
                    // ShareHelper and report back to shareListener. Type 3 forwards an HTML chat
                    // message built from the same fields to TransmitActivity, and no share is
                    // reported for it.
                    pendingArticleId = info.getArticleId();
                    if(platformType == 0) {
                        SharedContent content = new SharedContent(SharedContentType.WEBPAGE,
                                "医咖视频", info.getContent(), info.getShareUrl(), info.getCoverImgUrl());
                        ShareHelper.shareToWechat(mActivity, content, shareListener);
                    }
                    else if(platformType == 1) {
                        SharedContent content = new SharedContent(SharedContentType.WEBPAGE, "医咖视频",
                                info.getContent(), info.getShareUrl(), info.getCoverImgUrl());
                        ShareHelper.shareToWechatMoments(mActivity, content, shareListener);
                    }
                    else if(platformType == 2) {
                        SharedContent content = new SharedContent(SharedContentType.WEBPAGE, "医咖视频",
                                info.getContent(), info.getShareUrl(), info.getCoverImgUrl());
                        ShareHelper.shareToSinaWeibo(mActivity, content, shareListener);
                    }
                    else if(platformType == 3) {
                        Intent intent = new Intent(mActivity, TransmitActivity.class);
                        String messageStr = JSON.toJSONString(ChatMessageFactory.createHtmlMessage(mActivity,
                                "", info.getShareUrl(), "医咖视频", info.getContent(),
                                info.getCoverImgUrl()));
                        intent.putExtra("chatMessage", messageStr);
                        intent.putExtra("articleId", info.getArticleId());
                        mActivity.startActivity(intent);
                    }
                }
            });
        }

        /**
         * One listener serves every share from this adapter, which is why the article id comes
         * from pendingArticleId.
         */
        private PlatformActionListener shareListener = new PlatformActionListener() {

            @Override
            public void onError(Platform arg0, int arg1, Throwable arg2) {
                Logger.logDebug("FeedAdapter", "onError, platform = " + arg0 + ", arg1 = " + arg1);
                ToastUtils.showBottom(mActivity, "分享失败");
            }

            @Override
            public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
                // A completed share is reported; on success a feed_refresh_eka_list broadcast is
                // sent, which this activity's own receiver handles by reloading the current feed's
                // share count. A failed report is ignored.
                BusinessLogic.reportShare(pendingArticleId, new ResultCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        JSONObject result = (JSONObject) data;
                        handleResult(result);
                    }

                    public void handleResult(JSONObject result) {
                        Intent broadcast = new Intent("com.oblerio.yixin.feed_refresh_eka_list");
                        LocalBroadcastManager.getInstance(mActivity).sendBroadcast(broadcast);
                    }

                    @Override
                    public void onFail(int code, String errorInfo) {

                    }
                });
            }

            @Override
            public void onCancel(Platform arg0, int arg1) {
                ToastUtils.showBottom(mActivity, "分享取消");
            }
        };

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // onCreateViewHolder only ever creates VideoViewHolder, so this cast holds for every
            // item.
            bindHolder((VideoViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createVideoHolder(parent, viewType);
        }

        private void setScrollEnabled(boolean isEnable) {
            // layoutManager exists whenever pages are bound, because it is created together with
            // the adapter.
            layoutManager.setVerticalScrollEnabled(isEnable);
        }

        /**
         * Clicking replaces the shortened text with the full content as plain text, without the
         * links added by linkify. updateDrawState gives the link a fixed blue colour and no
         * underline.
         */
        private class ContentExpandSpan extends ClickableSpan {

            private VideoViewHolder holder;

            private String content;

            public ContentExpandSpan(Context context, VideoViewHolder holder, String content) {
                this.holder = holder;
                this.content = content;
            }

            @Override
            public void onClick(View v) {
                holder.contentView.setText(content);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#4A90E2"));
                ds.setUnderlineText(false);
            }
        }
    }

    /**
     * Looks up every view of one page once; actionBar wraps the comment bar views of the same item
     * view. videoContainer is private, but the activity and adapter can reach it because this is
     * an inner class.
     */
    public class VideoViewHolder extends RecyclerView.ViewHolder {

        public View itemView;

        public FrameLayout coverContainer;

        private FrameLayout videoContainer;

        public ImageView backButton;

        public ImageView rotateButton;

        public ImageView downloadButton;

        public SimpleDraweeView creatorHeadView;

        public TextView creatorNameView;

        public TextView hospitalNameView;

        public TextView joinGroupView;

        public TextView followView;

        public TextView addDocView;

        public TextView contentView;

        public FrameLayout tipsRoot;

        public CommentBottomBar actionBar;

        public LinearLayout feedInfosLayout;

        public CustomProgressView progressView;

        public LinearLayout tipsOne;

        public LinearLayout tipsTwo;

        public LinearLayout tipsThree;

        public LinearLayout tipsFour;

        public VideoViewHolder(final View itemView) {
            super(itemView);
            this.itemView = itemView;
            coverContainer = (FrameLayout) itemView.findViewById(R.id.fr_video_cover_container);
            videoContainer = (FrameLayout) itemView.findViewById(R.id.fr_video_container);
            backButton = (ImageView) itemView.findViewById(R.id.iv_feed_video_back);
            rotateButton = (ImageView) itemView.findViewById(R.id.iv_feed_video_rotate);
            downloadButton = (ImageView) itemView.findViewById(R.id.iv_feed_video_download);
            creatorHeadView = (SimpleDraweeView) itemView.findViewById(R.id.feed_creator_head_image);
            creatorNameView = (TextView) itemView.findViewById(R.id.tv_feed_creator_name);
            hospitalNameView = (TextView) itemView.findViewById(R.id.tv_feed_creator_hospital_name);
            joinGroupView = (TextView) itemView.findViewById(R.id.tv_feed_join_group);
            followView = (TextView) itemView.findViewById(R.id.tv_feed_follow_it);
            addDocView = (TextView) itemView.findViewById(R.id.tv_feed_add_doc);
            contentView = (TextView) itemView.findViewById(R.id.tv_feed_content);
            tipsRoot = (FrameLayout) itemView.findViewById(R.id.ll_feed_video_first_tips);
            actionBar = new CommentBottomBar(mActivity, itemView);
            feedInfosLayout = (LinearLayout) itemView.findViewById(R.id.ll_feed_infos);
            progressView = (CustomProgressView) itemView.findViewById(R.id.view_feed_video_progress);
            tipsOne = (LinearLayout) itemView.findViewById(R.id.iv_feed_video_first_tips);
            tipsTwo = (LinearLayout) itemView.findViewById(R.id.iv_feed_video_second_tips);
            tipsThree = (LinearLayout) itemView.findViewById(R.id.iv_feed_video_third_tips);
            tipsFour = (LinearLayout) itemView.findViewById(R.id.iv_feed_video_fourth_tips);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 100 is the landscape screen. When it returns data, the player resumes and seeks
        // to the position it reports, which defaults to 0.
        if (requestCode == 100) {
            final VideoViewHolder vh = (VideoViewHolder) recyclerView.findViewHolderForAdapterPosition(currentPosition);
            if(data != null) {
                videoPlayerView.resume();
                int newPosition = data.getIntExtra("videoPosition", 0);
                Logger.logDebug("onActivityResult", "newPosition= " + newPosition);
                videoPlayerView.seekTo(newPosition);
            }
            // With or without data, the current feed's detail is reloaded with arguments "1" and
            // "3". Its share, like and comment counts and the like icon are written into the
            // holder found before the request; a failure is ignored.
            BusinessLogic.loadFeedDetail(feedInfos.get(currentPosition).getArticleId(), "1", "3", new ResultCallback() {
                @Override
                public void onSuccess(Object data) {
                    FeedDetailInfo detailInfo = (FeedDetailInfo) data;
                    handleFeedDetail(detailInfo);
                }

                public void handleFeedDetail(FeedDetailInfo detailInfo) {
                    setShareCountText(detailInfo.getShareCount());
                    setLikeIcon(vh.actionBar.getLikedCountView(), detailInfo.isLike());
                    vh.actionBar.getLikedCountView().setText(detailInfo.getLikeCount());
                    vh.actionBar.getCommentCountView().setText(detailInfo.getCommentCount());
                }

                @Override
                public void onFail(int code, String errorInfo) {

                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The player resumes only when the current page has a bound holder, which is not the case
        // before the adapter exists.
        VideoViewHolder vh = (VideoViewHolder) recyclerView.findViewHolderForAdapterPosition(currentPosition);
        if (vh != null) {
            videoPlayerView.resume();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Same guard as onResume: the player is stopped only when the current page has a bound
        // holder.
        VideoViewHolder vh = (VideoViewHolder) recyclerView.findViewHolderForAdapterPosition(currentPosition);
        if (vh != null) {
            videoPlayerView.stop();
        }
    }

    private void finishSelf() {
        mActivity.finish();
    }

    protected void registerReceivers() {
        // The receiver is created once and registered with LocalBroadcastManager, so only
        // broadcasts sent inside this app reach it; onDestroy unregisters it.
        if (downloadReceiver == null) {
            downloadReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction().equals("com.oblerio.yixin.feed_info_download_video_progress")) {
                        intent.getStringExtra("com.oblerio.yixin.feed_info_video_articleid");
                        String position = intent.getStringExtra("com.oblerio.yixin.feed_info_video_position");
                        // A missing progress extra reads as -1 and is skipped, and a missing
                        // position ends handling. The bar updates only when the download's page is
                        // the current page and still bound.
                        int progress = intent.getIntExtra("com.oblerio.yixin.feed_info_download_video_progress", -1);
                        if(TextUtils.isEmpty(position))
                            return;
                        if (currentPosition == Integer.valueOf(position)) {
                            VideoViewHolder vh =
                                    (VideoViewHolder) recyclerView.findViewHolderForAdapterPosition(Integer.valueOf(position));
                            if (vh != null && progress != -1) {
                                vh.progressView.setVisibility(View.VISIBLE);
                                vh.progressView.setProgress(progress);
                            }
                        }
                    } else if (intent.getAction().equals("com.oblerio.yixin.feed_info_download_video_finished")) {
                        String articleId = intent.getStringExtra("com.oblerio.yixin.feed_info_video_articleid");
                        intent.getStringExtra("com.oblerio.yixin.feed_info_video_file_name");
                        String savePath = intent.getStringExtra("com.oblerio.yixin.feed_info_download_video_local_path");
                        String position = intent.getStringExtra("com.oblerio.yixin.feed_info_video_position");
                        intent.getBooleanExtra("com.oblerio.yixin.feed_info_download_video_save_to_phone", true);
                        // Hides the bar on the current page. If ChatMessageUtils.hasMarkFile finds
                        // a mark for the article, the video is reported as already saved;
                        // otherwise the downloaded path goes to saveVideoToPhone.
                        if (currentPosition == Integer.valueOf(position)) {
                            VideoViewHolder vh =
                                    (VideoViewHolder) recyclerView.findViewHolderForAdapterPosition(Integer.valueOf(position));
                            if (vh != null) {
                                vh.progressView.setVisibility(View.GONE);
                            }
                        }
                        if(ChatMessageUtils.hasMarkFile(articleId)) {
                            ToastUtils.showBottom(mActivity, "已保存");
                        }
                        else {
                            FeedActionHelper.saveVideoToPhone(mActivity, savePath, articleId);
                        }
                    } else if (intent.getAction().equals("com.oblerio.yixin.feed_info_download_video_failed")) {
                        // A failed download shows a toast and hides the progress bar if the
                        // failing page is the current one.
                        ToastUtils.showBottom(mActivity, "下载失败，请稍后再试");
                        intent.getStringExtra("com.oblerio.yixin.feed_info_video_articleid");
                        String position = intent.getStringExtra("com.oblerio.yixin.feed_info_video_position");
                        if (currentPosition == Integer.valueOf(position)) {
                            VideoViewHolder vh =
                                    (VideoViewHolder) recyclerView.findViewHolderForAdapterPosition(Integer.valueOf(position));
                            if (vh != null) {
                                vh.progressView.setVisibility(View.GONE);
                            }
                        }
                    } else if (intent.getAction().equals("com.oblerio.yixin.feed_refresh_eka_list")) {
                        // Uses arguments "10" and "3" and applies only the share count, so likes
                        // and comments on the page are left as they are.
                        BusinessLogic.loadFeedDetail(feedInfos.get(currentPosition).getArticleId(), "10",
                                "3", new ResultCallback() {
                            @Override
                            public void onSuccess(Object data) {
                                FeedDetailInfo detailInfo = (FeedDetailInfo) data;
                                handleFeedDetail(detailInfo);
                            }

                            public void handleFeedDetail(FeedDetailInfo detailInfo) {
                                setShareCountText(detailInfo.getShareCount());
                            }

                            @Override
                            public void onFail(int code, String errorInfo) {

                            }
                        });
                    }
                    else if(intent.getAction().equals("lib_download_canceled")) {
                        // A lib_download_canceled broadcast closes the screen.
                        finishSelf();
                    }
                }
            };
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.oblerio.yixin.feed_info_download_video_progress");
        filter.addAction("com.oblerio.yixin.feed_info_download_video_finished");
        filter.addAction("com.oblerio.yixin.feed_info_download_video_failed");
        filter.addAction("com.oblerio.yixin.feed_refresh_eka_list");
        filter.addAction("lib_download_canceled");
        LocalBroadcastManager.getInstance(mActivity).registerReceiver(downloadReceiver, filter);
    }

    private void loadMoreFeeds() {
        // Nothing is fetched before the adapter exists. The cursor is the last loaded article id
        // and the request passes "50" as its second argument; with an empty list the previous
        // cursor, or null, is sent.
        if(adapter == null)
            return;
        if (feedInfos.size() > 0) {
            lastArticleId = feedInfos.get(feedInfos.size() - 1).getArticleId();
        }
        BusinessLogic.fetchFeedList(lastArticleId, "50", new ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                List<FeedInfo> list = (List<FeedInfo>) data;
                handleFeedList(list);
            }

            public void handleFeedList(List<FeedInfo> list) {
                // A batch whose first item is the cursor article itself is dropped whole, so a
                // repeated response adds no duplicates.
                if (list != null && !list.isEmpty() && list.get(0).getArticleId().equals(lastArticleId)) {
                    return;
                }
                if (list != null) {
                    // The batch is appended and announced as an inserted range; for example, 20
                    // loaded plus 50 new inserts positions 20 to 69. A failed fetch is ignored.
                    int start = feedInfos.size();
                    feedInfos.addAll(list);
                    adapter.notifyItemRangeInserted(start, list.size());
                }
            }

            @Override
            public void onFail(int code, String errorInfo) {

            }
        });
    }
}
