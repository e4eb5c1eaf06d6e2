/*
 * Renders a mixed social feed in a RecyclerView, with text, image-grid, video, vote, web-share and
 * advertisement cards. getItemViewType turns each FeedInfo's view type into an ordinal, and
 * createHolder uses it to pick a layout and holder class. bindHolder first runs the parts all
 * cards share (header, content, location, counters, comments, follow buttons) and then the
 * card-specific branch. Clicks start network calls through BusinessLogic; their callbacks change
 * FeedInfo objects in the shared feedList and then refresh the adapter. The popup fields,
 * sharingArticleId and progressAnimated are adapter-wide state that these handlers and later
 * rebinds rely on.
 */
package com.oblerio.yixin.discover.feed;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.alibaba.fastjson.JSON;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.oblerio.yixin.ActivityUtils;
import com.oblerio.yixin.R;
import com.oblerio.yixin.chat.TransmitActivity;
import com.oblerio.yixin.common.SessionStore;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.ContextPopupMenu;
import com.oblerio.yixin.common.component.CustomAlertDialog;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.utils.BitmapUtils;
import com.oblerio.yixin.common.utils.DensityUtils;
import com.oblerio.yixin.common.utils.Logger;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.FrescoImageLoader;
import com.oblerio.yixin.core.chat.ChatMessageUtils;
import com.oblerio.yixin.core.chat.ChatPopupMenu;
import com.oblerio.yixin.core.chat.message.factory.ChatMessageFactory;
import com.oblerio.yixin.core.component.CustomProgressView;
import com.oblerio.yixin.core.date.DateUtils;
import com.oblerio.yixin.core.date.SmileyHelper;
import com.oblerio.yixin.core.model.AccountType;
import com.oblerio.yixin.core.model.AddFriendRequestType;
import com.oblerio.yixin.core.model.FeedComment;
import com.oblerio.yixin.core.model.FeedImageInfo;
import com.oblerio.yixin.core.model.FeedInfo;
import com.oblerio.yixin.core.model.FeedViewType;
import com.oblerio.yixin.core.model.FeedVoteOption;
import com.oblerio.yixin.core.model.PatientInfo;
import com.oblerio.yixin.core.model.SharedContent;
import com.oblerio.yixin.core.model.SharedContentType;
import com.oblerio.yixin.core.model.UserInfo;
import com.oblerio.yixin.discover.feed.ninegridiview.NineGridView;
import com.oblerio.yixin.discover.feed.ninegridiview.NineGridViewClickAdapter;
import com.oblerio.yixin.share.ShareHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Holders are created and bound through the raw RecyclerView.ViewHolder type, and onBindViewHolder
 * casts each one back to FeedViewHolder, so every holder that createHolder returns must extend
 * FeedViewHolder.
 */
public class FeedAdapter extends RecyclerView.Adapter {

    /**
     * Built once from the activity in each constructor and reused for every inflate in
     * createHolder.
     */
    private LayoutInflater inflater;
    private Activity activity;
    /**
     * Avatar size in pixels, converted from 44 dp by the constructors; for example, at a density
     * of 3.0 it is 132 px.
     */
    private int avatarSize;
    /**
     * The adapter works on the caller's list object and does not copy it; setFeedList,
     * appendFeeds, clearFeeds and the success callbacks all change this same list.
     */
    private List<FeedInfo> feedList;
    private RecyclerView recyclerView;
    /**
     * Cast from the RecyclerView's layout manager, so the RecyclerView must already have a
     * LinearLayoutManager set when the adapter is constructed.
     */
    private LinearLayoutManager layoutManager;

    /**
     * Created again each time it is opened while not showing; it is kept in a field so that the
     * next call can dismiss it if it is still visible.
     */
    private ComplaintDialog reportPopup;            // 举报弹窗
    /**
     * Created once and reused for every card, with its click listener replaced on each open so
     * that it acts on the feed most recently tapped.
     */
    BottomMenuPopup moreMenu;                       // 更多按钮菜单
    ShareBottomMenu shareMenu;                      // 分享弹窗

    /**
     * Replaced with a new instance on every tap of an ad's dismiss icon; the field lets the
     * confirm listener dismiss the popup that was just shown.
     */
    private NotShowAdPopup notShowPopup;            // 不感兴趣悬浮框

    private OnFeedItemClickListener itemClickListener;
    /**
     * Set to true only after a vote succeeds, so that the rebind that follows animates the result
     * bars; the vote branch of bindHolder clears it again once that card's options are built.
     */
    private boolean progressAnimated = false;

    /**
     * Used by the video cover click outside PersonalFeedActivity: 0 opens the paged video viewer
     * at this position, and any other value plays only this one video.
     */
    private int clickMode = 0;
    /**
     * Article id of the feed being shared, stored by showShareMenu before the share call so that
     * shareListener knows which article to report once the share completes.
     */
    private String sharingArticleId = null;

    /**
     * One listener is passed to every external share made from this adapter; it shows a toast on
     * error or cancel, and on success it reports the share.
     */
    PlatformActionListener shareListener = new PlatformActionListener() {

        public void onError(Platform plat, int action, Throwable t) {
            Logger.logDebug("FeedAdapter", "onError, platform = " + plat + ", arg1 = " + action);
            ToastUtils.showBottom(activity, "分享失败");
        }

        public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
            // The share is reported to the server only after the platform says the share is done;
            // a failed report is ignored without any message to the user.
            BusinessLogic.reportShare(sharingArticleId, new ResultCallback() {
                @Override
                public void onSuccess(Object object) {
                    JSONObject jsonObject = (JSONObject) object;
                    handleSuccess(jsonObject);
                }

                @Override
                public void onFail(int code, String failJson) {
                }

                public void handleSuccess(JSONObject jsonObject) {
                    // After a share is reported, this local broadcast tells any registered
                    // receiver to reload its list, so the updated share count can be shown.
                    Intent intent = new Intent("com.oblerio.yixin.feed_refresh_eka_list");
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                }
            });
        }

        public void onCancel(Platform plat, int action) {
            ToastUtils.showBottom(activity, "分享取消");
        }
    };

    /**
     * Callback for a tap on a whole card. It gets the FeedInfo of that card and is only called
     * while a listener is set.
     */
    public interface OnFeedItemClickListener {

        void onItemClick(FeedInfo feedInfo);
    }

    /**
     * Default constructor, which leaves clickMode at 0 so that tapping a video cover opens the
     * paged video viewer.
     */
    public FeedAdapter(Activity activity, RecyclerView recyclerView) {
        this.activity = activity;
        this.recyclerView = recyclerView;
        this.layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        this.avatarSize = DensityUtils.dp2px(activity, 44.0F);
        inflater = LayoutInflater.from(activity);
    }

    /**
     * Same as the first constructor, but a clickMode other than 0 makes the video cover play only
     * that one video.
     */
    public FeedAdapter(Activity activity, RecyclerView recyclerView, int clickMode) {
        this.activity = activity;
        this.recyclerView = recyclerView;
        this.clickMode = clickMode;
        this.layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        this.avatarSize = DensityUtils.dp2px(activity, 44.0F);
        inflater = LayoutInflater.from(activity);
    }

    /**
     * Replaces the list object and redraws all rows. Passing null is allowed and makes
     * getItemCount return 0.
     */
    public void setFeedList(List<FeedInfo> feedList) {
        this.feedList = feedList;
        this.notifyDataSetChanged();
    }

    /**
     * Adds items at the end and reports only the new range. For example, with 10 items already
     * shown and 5 appended, the size becomes 15 and the insert is reported as starting at 15 - 5 =
     * 10 with a count of 5.
     */
    public void appendFeeds(List<FeedInfo> feedList) {
        if (feedList != null) {
            // The first append on an adapter that has no list yet creates its own ArrayList, so
            // later setFeedList calls replace that list.
            if (this.feedList == null) {
                this.feedList = new ArrayList<>();
            }
            this.feedList.addAll(feedList);
            this.notifyItemRangeInserted(this.feedList.size() - feedList.size(), feedList.size());
        }
    }

    /**
     * 清空数据
     */
    public void clearFeeds() {
        // Empties the same list object in place, so a caller holding the list from getFeedList
        // also sees it empty.
        if (this.feedList != null) {
            this.feedList.clear();
            this.notifyDataSetChanged();
        }
    }

    /**
     * 获取数据
     */
    public List<FeedInfo> getFeedList() {
        // Returns the live list itself; changing it from outside without calling a notify method
        // leaves the RecyclerView out of sync.
        return feedList;
    }

    /**
     * Maps a FeedViewType ordinal to its layout and holder class. Image, video and H5 cards get
     * CreatorFeedViewHolder subclasses with a creator header, while vote and ad cards get plain
     * FeedViewHolder subclasses. Any other type returns null.
     */
    public FeedViewHolder createHolder(ViewGroup parent, int viewType) {
        if (viewType == FeedViewType.FEED_TYPE_ONLY_WORD.ordinal()) {
            return new OnlyWordViewHolder(inflater.inflate(
                    R.layout.list_view_item_feed_info_only_word, parent, false));          // 纯文字动态
        }

        if (viewType == FeedViewType.FEED_TYPE_WORD_IMAGES.ordinal()) {
            return new WordImagesViewHolder(inflater.inflate(
                    R.layout.list_view_item_feed_info_word_image, parent, false));          // 图文动态
        }

        if (viewType == FeedViewType.FEED_TYPE_WORD_VIDEO.ordinal()) {
            return new VideoViewHolder(inflater.inflate(
                    R.layout.list_view_item_feed_info_word_video, parent, false));          // 视频动态
        }

        if (viewType == FeedViewType.FEED_TYPE_VOTE.ordinal()) {
            return new VoteViewHolder(inflater.inflate(
                    R.layout.list_view_item_feed_info_vote, parent, false));                // 投票类型动态
        }

        if (viewType == FeedViewType.FEED_TYPE_H5SHARE.ordinal()) {
            return new H5ShareViewHolder(inflater.inflate(
                    R.layout.list_view_item_feed_info_h5_share, parent, false));          // H5动态
        }

        if (viewType == FeedViewType.FEED_TYPE_ADVERTISEMENT.ordinal()) {
            return new AdvertisementViewHolder(inflater.inflate(
                    R.layout.list_view_item_feed_info_advertisement, parent, false));          // 广告
        }
        return null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((FeedViewHolder) holder, position);
    }

    /**
     * Binds one card in two stages: bindItem fills in the views every card shares, then the
     * instanceof chain fills in the card-specific views. Listeners are set on every bind because
     * holders are recycled between feeds.
     */
    public void bindHolder(final FeedViewHolder holder, final int position) {
        // Returns without binding when there is no list or no holder.
        if (feedList == null || holder == null || position > feedList.size()) {
            return;
        }

        final FeedInfo feedInfo = feedList.get(position);
        bindItem(holder, feedInfo, position);
        if (holder instanceof OnlyWordViewHolder) {
            final OnlyWordViewHolder onlyWordViewHolder = (OnlyWordViewHolder) holder;
        } else if (holder instanceof WordImagesViewHolder) {
            final WordImagesViewHolder wordImagesViewHolder = (WordImagesViewHolder) holder;
            // A new grid adapter is made on every bind, so a recycled holder always shows the
            // image list of the current feed.
            wordImagesViewHolder.imageGrid.setAdapter(new NineGridViewClickAdapter(activity, feedInfo.getImageInfos()));
        } else if (holder instanceof VideoViewHolder) {
            final VideoViewHolder videoViewHolder = (VideoViewHolder) holder;
            // The item view is tagged with the article id, which lets other code find the row of a
            // given video article.
            videoViewHolder.itemView.setTag(feedInfo.getArticleId());

            // Covers of approved items (status "2") get a fixed frame: screen width minus
            // common_size_24 wide and common_size_188 high. Other covers are sized from the loaded
            // image in onFinalImageSet below.
            if (TextUtils.equals("2", feedInfo.getHotStatus())) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ((FrameLayout) videoViewHolder.coverImage.getParent()).getLayoutParams();
                layoutParams.width = DensityUtils.getScreenWidth(activity) - activity.getResources().getDimensionPixelSize(R.dimen.common_size_24);
                layoutParams.height = activity.getResources().getDimensionPixelSize(R.dimen.common_size_188);
                ((FrameLayout) videoViewHolder.coverImage.getParent()).setLayoutParams(layoutParams);
            }
            FrescoImageLoader.loadUrl(feedInfo.getCoverImgUrl(), videoViewHolder.coverImage, null, 0, 0, new BaseControllerListener() {
                @Override
                public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
                    // Calls the base listener first, then for items that are not approved sets the
                    // cover frame to a size scaled from the real image width and height by
                    // FeedActionHelper.calculateScaledSize.
                    super.onFinalImageSet(id, (ImageInfo) imageInfo, animatable);
                    if (!TextUtils.equals("2", feedInfo.getHotStatus())) {
                        int[] sizeArray = FeedActionHelper.calculateScaledSize(activity, ((ImageInfo) imageInfo).getWidth(), ((ImageInfo) imageInfo).getHeight());
                        ((FrameLayout) videoViewHolder.coverImage.getParent()).setLayoutParams(new LinearLayout.LayoutParams(sizeArray[0], sizeArray[1]));
                    }
                }

                @Override
                public void onFailure(String id, Throwable throwable) {
                    super.onFailure(id, throwable);
                    // If the cover fails to load, the default chat image is used as the
                    // placeholder so the frame is not left empty.
                    videoViewHolder.coverImage.getHierarchy().setPlaceholderImage(R.drawable.chat_window_image_default);
                }
            });


            //创建者查看自己有审核状态的EKA动态
            if (activity instanceof PersonalFeedActivity &&
                    TextUtils.equals(SessionStore.getAccountId(activity), feedInfo.getAccountId()) &&
                    (TextUtils.equals("1", feedInfo.getHotStatus()) ||
                            TextUtils.equals("2", feedInfo.getHotStatus()) ||
                            TextUtils.equals("3", feedInfo.getHotStatus()))) {
                // The review strip is shown only in PersonalFeedActivity, to the signed-in author,
                // and only for statuses "1", "2" or "3"; every other case hides it in the else
                // branch, so a recycled holder never keeps an old strip.
                videoViewHolder.reviewStateRoot.setVisibility(View.VISIBLE);
                //1：审核中; 2：通过; 3：不通过
                if (TextUtils.equals("1", feedInfo.getHotStatus())) {
                    videoViewHolder.reviewContainer.setVisibility(View.VISIBLE);
                    videoViewHolder.passContainer.setVisibility(View.GONE);
                    videoViewHolder.notPassContainer.setVisibility(View.GONE);
                } else if (TextUtils.equals("2", feedInfo.getHotStatus())) {     //通过
                    videoViewHolder.reviewContainer.setVisibility(View.GONE);
                    videoViewHolder.passContainer.setVisibility(View.VISIBLE);
                    videoViewHolder.notPassContainer.setVisibility(View.GONE);
                } else if (TextUtils.equals("3", feedInfo.getHotStatus())) {     //不通过
                    videoViewHolder.reviewContainer.setVisibility(View.GONE);
                    videoViewHolder.passContainer.setVisibility(View.GONE);
                    videoViewHolder.notPassContainer.setVisibility(View.VISIBLE);
                    // The rejection reason from the server is shown after a fixed label prefix.
                    videoViewHolder.notPassReason.setText("原因：" + feedInfo.getHotReason());
                }
            } else {
                videoViewHolder.reviewStateRoot.setVisibility(View.GONE);
            }

            // The description view is made visible on every bind, because a recycled video holder
            // may have had it hidden.
            videoViewHolder.videoDesc.setVisibility(View.VISIBLE);

            videoViewHolder.coverImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // PersonalFeedActivity always plays the single video. Elsewhere, clickMode 0
                    // opens the paged viewer on the whole list starting at this position, and any
                    // other clickMode plays only this video.
                    if (activity instanceof PersonalFeedActivity) {
                        // 点击播放视频
                        FeedActionHelper.playVideo(activity, feedInfo.getVideoUrl(), feedInfo.getArticleId(), feedInfo.getExt01());
                    } else if (clickMode == 0) {
                        FeedActionHelper.startPagerVideo(activity, getFeedList(), position);
                    } else {
                        // 点击播放视频
                        FeedActionHelper.playVideo(activity, feedInfo.getVideoUrl(),
                                feedInfo.getArticleId(), feedInfo.getExt01());
                    }
                }
            });

            videoViewHolder.coverImage.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // While the upload progress view is visible the long press is consumed with no
                    // menu, so the save or share actions cannot act on a video that is still
                    // uploading.
                    if (videoViewHolder.uploadProgress.getVisibility() == View.VISIBLE) {
                        return true;
                    }
                    // Builds a two-item popup: the save item goes through playVideo, which calls
                    // FeedActionHelper.downloadVideo, and the share item opens the shared share
                    // menu. The popup is dismissed after either choice.
                    ChatPopupMenu popupMenu = new ChatPopupMenu(activity);
                    popupMenu.showMenu(new String[]{"保存到手机", "分享"}, new ContextPopupMenu.MenuItemClickListener() {
                        @Override
                        public void onItemClick(String value, int id) {

                            // The ids follow the order of the label array passed to showMenu: 0 is
                            // save to phone and 1 is share.
                            if (id == 0) {
                                //保存到手机
                                playVideo(feedInfo, position);
                            } else if (id == 1) {
                                showShareMenu(feedInfo);
                            }
                            popupMenu.dismiss();
                        }
                    });
                    // Returning true consumes the long press, so the normal click listener on the
                    // cover does not also fire.
                    return true;
                }
            });
        } else if (holder instanceof VoteViewHolder) {
            VoteViewHolder voteViewHolder = (VoteViewHolder) holder;
            voteViewHolder.voteTitle.setText(feedInfo.getTitle());                           //标题
            // The line under the title comes from buildVoteStatus, which combines the participant
            // count with the time left.
            voteViewHolder.playerCountText.setText(buildVoteStatus(feedInfo));         //xxx人参与

            // Old option rows are removed first because recycled vote holders still hold the rows
            // of the last vote they showed.
            voteViewHolder.optionsContainer.removeAllViews();
            // The option count comes from the "optionList" entry of the content map. That entry
            // must be a List, and its index is passed to createVoteOption, which picks either a
            // clickable row or a result row for that option.
            final int optionCount = ((List) feedInfo.getContentMap().get("optionList")).size();
            for (int index = 0; index < optionCount; index++) {
                View option = createVoteOption(feedInfo.getArticleId(), index, feedInfo.getContentMap());
                voteViewHolder.optionsContainer.addView(option);
                // A divider view is added after each option, including the last one.
                View divider = LayoutInflater.from(activity).inflate(R.layout.view_feed_option_divider_gray, null);
                voteViewHolder.optionsContainer.addView(divider);
            }
            // Cleared only after this card's options are built, so the result bars built during
            // this bind still animate when the flag was set by a vote. Later rebinds set the
            // progress without animation.
            progressAnimated = false;
        } else if (holder instanceof H5ShareViewHolder) {
            H5ShareViewHolder h5ShareViewHolder = (H5ShareViewHolder) holder;
            h5ShareViewHolder.h5Title.setText(feedInfo.getH5Title());
            h5ShareViewHolder.h5Image.setImageURI(feedInfo.getH5Img());

            // Tapping the web-share box opens the in-app web view with the feed's H5 title and
            // URL, without checking whether the URL is empty.
            h5ShareViewHolder.h5ShareView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityUtils.startCustomWebView(activity, feedInfo.getH5Title(), feedInfo.getH5Url());
                }
            });
        } else if (holder instanceof AdvertisementViewHolder) {
            AdvertisementViewHolder advertisementViewHolder = (AdvertisementViewHolder) holder;
            advertisementViewHolder.adName.setText(feedInfo.getArticleTypeName());
            advertisementViewHolder.notShowIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //不感兴趣
                    showDismissPopup(advertisementViewHolder.notShowIcon, feedInfo);
                }
            });

            // The share box is hidden only when both the H5 title and the H5 image are empty; if
            // either one is present the box is shown, and the URL is checked only when it is
            // tapped.
            if (TextUtils.isEmpty(feedInfo.getH5Title()) && TextUtils.isEmpty(feedInfo.getH5Img())) {
                advertisementViewHolder.shareView.setVisibility(View.GONE);
            } else {
                advertisementViewHolder.shareView.setVisibility(View.VISIBLE);
                advertisementViewHolder.shareTitle.setText(feedInfo.getH5Title());
                advertisementViewHolder.shareImage.setImageURI(feedInfo.getH5Img());

                advertisementViewHolder.shareView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!TextUtils.isEmpty(feedInfo.getH5Url())) {
                            ActivityUtils.startCustomWebView(activity, feedInfo.getH5Title(), feedInfo.getH5Url());
                        } else {
                            ToastUtils.showBottom(activity, "无链接地址");
                        }
                    }
                });
            }

        }

        // The whole-card tap is set on every bind and does nothing while no listener is set.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(feedInfo);
                }
            }
        });

        // The like counter itself is the like button; toggleLike uses this position to find the
        // item to update once the server call succeeds.
        holder.likeCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleLike(feedInfo, position);
            }
        });

        // Runs only for a feed with exactly one image URL and no measured size yet: no image info,
        // an empty list, or a first entry whose imageViewWidth is 0. Feeds with more images or a
        // known size skip this.
        if (feedInfo.getImageUrlList() != null && feedInfo.getImageUrlList().size() == 1 &&
                (feedInfo.getImageInfos() == null || feedInfo.getImageInfos().isEmpty() || feedInfo.getImageInfos().get(0).imageViewWidth == 0)) {

            // If the medium-size image is not cached, a zero-size entry is stored first and the
            // file is fetched. On success, its real size replaces the zero entry; on failure, the
            // zero size is set again.
            if (!FrescoImageLoader.isCached(ChatMessageUtils.getMediumImageUrl(feedInfo.getImageUrlList().get(0)))) {
                updateImageSize(feedInfo, new int[]{0, 0});
                FrescoImageLoader.prefetch(activity, ChatMessageUtils.getMediumImageUrl(feedInfo.getImageUrlList().get(0)), new FrescoImageLoader.DownloadCallback() {
                    @Override
                    public void onSuccess(File file, String imageUrl) {
                        if (file != null) {
                            int[] sizeArray = BitmapUtils.getImageSize(file);
                            updateImageSize(feedInfo, sizeArray);
                        }
                    }

                    @Override
                    public void onFail() {
                        updateImageSize(feedInfo, new int[]{0, 0});
                    }

                    @Override
                    public void onProgress(float progress) {

                    }
                });
            } else {
                // When the medium image is already cached, its file is read straight away to get
                // the size, and no fetch is made.
                File file = FrescoImageLoader.getCachedFile(ChatMessageUtils.getMediumImageUrl(feedInfo.getImageUrlList().get(0)));
                if (file != null) {
                    int[] sizeArray = BitmapUtils.getImageSize(file);
                    updateImageSize(feedInfo, sizeArray);
                }
            }

        }
    }

    /**
     * Builds the participant-and-time line from the content map. The "active", "totalCount",
     * "leftDays", "leftHours" and "leftMins" values are cast directly, so the counts must be
     * stored as Integer objects. For an active vote the largest unit that is not zero is used. For
     * example, days 0, hours 5 and minutes 30 give the hours text with 5. When all three are 0, or
     * "active" is not "1", the vote is reported as ended.
     */
    private String buildVoteStatus(FeedInfo info) {
        boolean active = TextUtils.equals((String) info.getContentMap().get("active"), "1");  //投票状态标识
        int totalCount = (int) info.getContentMap().get("totalCount");//xxx人参与
        String curStatus = "";
        if (active) {
            int leftDays = (int) info.getContentMap().get("leftDays");//还有xxx天结束
            int leftHours = (int) info.getContentMap().get("leftHours");
            int leftMins = (int) info.getContentMap().get("leftMins");
            if (leftDays != 0) {
                curStatus = totalCount + "人参与，还有" + leftDays + "天结束";
            }
            if (leftDays == 0 && leftHours != 0) {
                curStatus = totalCount + "人参与，还有" + leftHours + "小时结束";
            }
            if (leftDays == 0 && leftHours == 0 && leftMins != 0) {
                curStatus = totalCount + "人参与，还有" + leftMins + "分钟结束";
            }
            if (leftDays == 0 && leftHours == 0 && leftMins == 0) {
                curStatus = totalCount + "人参与，已结束";
            }
        } else {
            curStatus = totalCount + "人参与，已结束";
        }
        return curStatus;
    }

    /**
     * Replaces the feed's image info with one entry holding the medium and original URLs. A null
     * size array stores no dimensions; otherwise BitmapUtils.fitSize scales the raw width and
     * height first. The refresh is posted to the RecyclerView so that it runs after the current
     * bind pass, not inside it.
     */
    private void updateImageSize(FeedInfo feedInfo, int[] originalSizeArray) {
        List<FeedImageInfo> imageList = new ArrayList<>();
        FeedImageInfo imageInfo;
        if (originalSizeArray == null) {
            imageInfo = new FeedImageInfo(ChatMessageUtils.getMediumImageUrl(feedInfo.getImageUrlList().get(0)), ChatMessageUtils.toOriginalImageUrl(feedInfo.getImageUrlList().get(0)));
        } else {
            int[] sizeArray = BitmapUtils.fitSize(activity, originalSizeArray[0], originalSizeArray[1]);
            imageInfo = new FeedImageInfo(ChatMessageUtils.getMediumImageUrl(feedInfo.getImageUrlList().get(0)), ChatMessageUtils.toOriginalImageUrl(feedInfo.getImageUrlList().get(0)), sizeArray[0], sizeArray[1]);
        }
        imageList.add(imageInfo);
        feedInfo.setImageInfos(imageList);

        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Despite the name, this downloads the video through FeedActionHelper.downloadVideo and passes
     * the adapter position as a string.
     */
    private void playVideo(FeedInfo feedInfo, int position) {
        FeedActionHelper.downloadVideo(activity, feedInfo.getVideoUrl(), feedInfo.getArticleId(), feedInfo.getExt01(), position + "");
    }

    /**
     * Fills in the creator header: name, avatar, relative publish time, hospital and the avatar
     * click. The avatar first loads the feed's head image URL. If the locally known user has a
     * different medium-size image URL, that newer picture is loaded over it.
     */
    private void bindHeader(CreatorFeedViewHolder holder, final FeedInfo feedInfo, int position) {
        String nickName = feedInfo.getAccountName();
        if (nickName != null) {
            holder.creatorName.setText(nickName);
        }

        if (!TextUtils.isEmpty(feedInfo.getHeadImgUrl())) {
            FrescoImageLoader.loadUrl(feedInfo.getHeadImgUrl(), holder.headImage);
        }

        UserInfo userInfo = BusinessLogic.getUserInfo(feedInfo.getAccountId());
        if (userInfo != null && !TextUtils.isEmpty(userInfo.getAccountImage())
                && !TextUtils.equals(ChatMessageUtils.getMediumImageUrl(userInfo.getAccountImage()), feedInfo.getHeadImgUrl())) {
            FrescoImageLoader.loadUrl(ChatMessageUtils.getMediumImageUrl(userInfo.getAccountImage()),
                    holder.headImage);
        }

        // The publish time string is parsed to milliseconds and then formatted as a relative date
        // for display.
        holder.createTime.setText(DateUtils.formatRelativeDate(DateUtils.parseDateTimeMillis(feedInfo.getPublishTime())));

        // The hospital line is hidden when the name is empty and shown again otherwise, because
        // recycled holders keep their last visibility.
        if (TextUtils.isEmpty(feedInfo.getHospitalName())) {
            holder.hospitalName.setVisibility(View.GONE);
        } else {
            holder.hospitalName.setVisibility(View.VISIBLE);
            holder.hospitalName.setText(feedInfo.getHospitalName());
        }

        holder.headImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 跳转到个人信息详细页面，根据用户类型
                int accountType = 0;
                try {
                    accountType = Integer.valueOf(feedInfo.getAccountType());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                ActivityUtils.startFriendInfoDetailActivity(activity, feedInfo.getAccountId(),
                        accountType, 0);
            }
        });
    }

    private void bindItem(final FeedViewHolder holder, final FeedInfo feedInfo, final int position) {
        // Vote and ad holders extend FeedViewHolder directly and have no header views. Every other
        // holder is a CreatorFeedViewHolder, which makes the cast inside safe for them.
        if (!(holder instanceof VoteViewHolder) && !(holder instanceof AdvertisementViewHolder)) {
            bindHeader((CreatorFeedViewHolder) holder, feedInfo, position);

        }
        // The shared parts are bound in a fixed order before bindHolder runs the card-specific
        // branch.
        bindContent(holder, feedInfo);
        bindLocation(holder, feedInfo);
        bindActions(holder, feedInfo, position);
        bindComments(holder, feedInfo);
        bindFollowButtons(holder, feedInfo);
    }

    /**
     * Sets up the follow, join-group and add-doctor buttons for cards that have a creator header.
     * On the signed-in user's own feed all three are hidden. Otherwise the follow button is always
     * shown, and the doctor buttons depend on who is viewing and who posted.
     */
    private void bindFollowButtons(final FeedViewHolder holder, final FeedInfo feedInfo) {
        if (holder instanceof CreatorFeedViewHolder) {

            // The signed-in account id is compared with equals, so SessionStore must return a
            // non-null id here.
            if (SessionStore.getAccountId(activity).equals(feedInfo.getAccountId())) {
                ((CreatorFeedViewHolder) holder).followIcon.setVisibility(View.GONE);
                ((CreatorFeedViewHolder) holder).joinGroupButton.setVisibility(View.GONE);
                ((CreatorFeedViewHolder) holder).addDoctorButton.setVisibility(View.GONE);
            } else {
                ((CreatorFeedViewHolder) holder).followIcon.setVisibility(View.VISIBLE);
                // Patients viewing a doctor's post see both doctor buttons. The add button looks
                // greyed out when the doctor is already in the local patient records and blue
                // otherwise. Doctors viewing a doctor's post see both buttons with default labels.
                // All other cases make the buttons INVISIBLE, which keeps their space in the
                // layout.
                if (AccountType.isUser() && TextUtils.equals(feedInfo.getAccountType(), AccountType.DOCTOR.ordinal() + "")) {
                    ((CreatorFeedViewHolder) holder).joinGroupButton.setVisibility(View.VISIBLE);
                    ((CreatorFeedViewHolder) holder).addDoctorButton.setVisibility(View.VISIBLE);
                    boolean isDocFriend = BusinessLogic.getPatientInfoFromLocal(feedInfo.getAccountId()) != null;
                    if (isDocFriend) {
                        ((CreatorFeedViewHolder) holder).joinGroupButton.setText("医咖群");
                        ((CreatorFeedViewHolder) holder).addDoctorButton.setText("已添加医生");
                        ((CreatorFeedViewHolder) holder).addDoctorButton.setBackgroundResource(R.drawable.bg_common_circle_corner_btn_gray);
                        ((CreatorFeedViewHolder) holder).addDoctorButton.setTextColor(activity.getResources().getColor(R.color.common_dialog_single_choice_content));
                    } else {
                        ((CreatorFeedViewHolder) holder).joinGroupButton.setText("医咖群");
                        ((CreatorFeedViewHolder) holder).addDoctorButton.setText("添加医生");
                        ((CreatorFeedViewHolder) holder).addDoctorButton.setBackgroundResource(R.drawable.bg_common_round_corner_btn_blue3);
                        ((CreatorFeedViewHolder) holder).addDoctorButton.setTextColor(activity.getResources().getColor(R.color.common_yuge_blue));
                    }
                } else if (AccountType.isDoctor() && TextUtils.equals(feedInfo.getAccountType(), AccountType.DOCTOR.ordinal() + "")) {
                    ((CreatorFeedViewHolder) holder).joinGroupButton.setVisibility(View.VISIBLE);
                    ((CreatorFeedViewHolder) holder).addDoctorButton.setVisibility(View.VISIBLE);
                    ((CreatorFeedViewHolder) holder).joinGroupButton.setText("医咖群");
                    ((CreatorFeedViewHolder) holder).addDoctorButton.setText("添加医生");
                } else {
                    ((CreatorFeedViewHolder) holder).joinGroupButton.setVisibility(View.INVISIBLE);
                    ((CreatorFeedViewHolder) holder).addDoctorButton.setVisibility(View.INVISIBLE);
                }

                // A follow value of "1" shows the followed style; any other value, including null,
                // shows the follow style.
                if (TextUtils.equals(feedInfo.getFollow(), "1")) {
                    ((CreatorFeedViewHolder) holder).followIcon.setBackgroundResource(R.drawable.bg_common_circle_corner_btn_gray);
                    ((CreatorFeedViewHolder) holder).followIcon.setTextColor(activity.getResources().getColor(R.color.common_dialog_single_choice_content));
                    ((CreatorFeedViewHolder) holder).followIcon.setText("已关注");
                } else {
                    ((CreatorFeedViewHolder) holder).followIcon.setBackgroundResource(R.drawable.bg_common_round_corner_btn_blue3);
                    ((CreatorFeedViewHolder) holder).followIcon.setTextColor(activity.getResources().getColor(R.color.common_yuge_blue));
                    ((CreatorFeedViewHolder) holder).followIcon.setText("关注");
                }
                ((CreatorFeedViewHolder) holder).followIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The same request is sent to follow and to unfollow; which one it means
                        // on success is decided by the feed's follow value at the time the reply
                        // arrives.
                        BusinessLogic.fetchSimpleJsonB(feedInfo.getAccountId(), new ResultCallback() {
                            @Override
                            public void onSuccess(Object object) {
                                JSONObject jsonObject = (JSONObject) object;
                                handleSuccess(jsonObject);
                            }

                            @Override
                            public void onFail(int code, String failJson) {
                                ToastUtils.showBottom(activity, "操作失败，请稍后再试");
                            }

                            public void handleSuccess(JSONObject jsonObject) {
                                // Every loaded feed by the same author is updated, not just the
                                // tapped one, so all of that author's cards show the same follow
                                // state after the full refresh.
                                if (TextUtils.equals("1", feedInfo.getFollow())) {   //取消关注
                                    for (FeedInfo info : feedList) {
                                        if (info.getAccountId().equals(feedInfo.getAccountId())) {
                                            info.setFollow("");
                                        }

                                    }
                                    ToastUtils.showBottom(activity, "已取消关注");
                                } else {
                                    for (FeedInfo info : feedList) {
                                        if (info.getAccountId().equals(feedInfo.getAccountId())) {
                                            info.setFollow("1");
                                        }

                                    }
                                }
                                notifyDataSetChanged();
                            }
                        });
                    }
                });

                ((CreatorFeedViewHolder) holder).joinGroupButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Doctor accounts cannot join a group from here and are shown the identity
                        // switch dialog instead.
                        if (AccountType.isDoctor()) {
                            FeedActionHelper.showIdentitySwitchDialog(activity);
                            return;
                        }
                        // Being in the local patient records counts as already added: the group
                        // chat opens at once. Otherwise a confirm dialog explains that joining
                        // also adds the doctor, and only on confirm is the add request sent.
                        boolean isDocFriend = BusinessLogic.getPatientInfoFromLocal(feedInfo.getAccountId()) != null;
                        if (isDocFriend) {
                            FeedActionHelper.openGroupChat(activity, feedInfo.getAccountId());
                        } else {
                            CustomAlertDialog.showConfirmDialog(activity, "提示", "加入医咖群会自动将该医生加入您的医生列表",
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // The loading dialog can be cancelled, but the request
                                            // keeps running, and its callback still dismisses the
                                            // dialog and updates the buttons.
                                            final LoadingDialog loadingDialog = LoadingDialog.create(activity);
                                            loadingDialog.setCancelable(true);
                                            loadingDialog.show();

                                            BusinessLogic.fetchRecordDetail(feedInfo.getAccountId(),
                                                    AddFriendRequestType.DOCTOR_PATIENT.ordinal() + "", new ResultCallback() {
                                                        @Override
                                                        public void onSuccess(Object object) {
                                                            JSONObject jsonObject = (JSONObject) object;
                                                            handleSuccess(jsonObject);
                                                        }

                                                        @Override
                                                        public void onFail(int code, String failJson) {
                                                            loadingDialog.dismiss();
                                                            ToastUtils.showBottom(activity, "添加失败，请稍后再试");
                                                        }

                                                        public void handleSuccess(JSONObject jsonObject) {
                                                            // On success the add button is restyled in place.
                                                            // The cached UserInfo is copied into a PatientInfo
                                                            // through a JSON round trip, so later isDocFriend
                                                            // checks find it, and then the group chat opens.
                                                            loadingDialog.dismiss();
                                                            ((CreatorFeedViewHolder) holder).addDoctorButton.setText("已添加医生");
                                                            ((CreatorFeedViewHolder) holder).addDoctorButton.setBackgroundResource(R.drawable.bg_common_circle_corner_btn_gray);
                                                            ((CreatorFeedViewHolder) holder).addDoctorButton.setTextColor(activity.getResources().getColor(R.color.common_dialog_single_choice_content));
                                                            UserInfo remoteAccount = BusinessLogic.getUserInfo(feedInfo.getAccountId());
                                                            if (remoteAccount != null) {
                                                                BusinessLogic.addOrUpdatePatientInfoToLocal(JSON.parseObject(JSON.toJSONString(remoteAccount), PatientInfo.class));
                                                            }
                                                            FeedActionHelper.openGroupChat(activity, feedInfo.getAccountId());
                                                        }
                                                    });
                                        }
                                    }, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            CustomAlertDialog.dismissAll();
                                        }
                                    });
                        }
                    }
                });

                ((CreatorFeedViewHolder) holder).addDoctorButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same flow as the join button, but without the confirm dialog, and on
                        // success it only restyles the button and saves the patient record without
                        // opening the chat.
                        if (AccountType.isDoctor()) {
                            FeedActionHelper.showIdentitySwitchDialog(activity);
                            return;
                        }
                        // A doctor who is already known locally leads straight to the group chat
                        // instead of sending another add request.
                        boolean isDocFriend = BusinessLogic.getPatientInfoFromLocal(feedInfo.getAccountId()) != null;
                        if (isDocFriend) {
                            FeedActionHelper.openGroupChat(activity, feedInfo.getAccountId());
                        } else {
                            final LoadingDialog loadingDialog = LoadingDialog.create(activity);
                            loadingDialog.setCancelable(true);
                            loadingDialog.show();

                            BusinessLogic.fetchRecordDetail(feedInfo.getAccountId(),
                                    AddFriendRequestType.DOCTOR_PATIENT.ordinal() + "", new ResultCallback() {
                                        @Override
                                        public void onSuccess(Object object) {
                                            JSONObject jsonObject = (JSONObject) object;
                                            handleSuccess(jsonObject);
                                        }

                                        @Override
                                        public void onFail(int code, String failJson) {
                                            loadingDialog.dismiss();
                                            ToastUtils.showBottom(activity, "添加失败，请稍后再试");
                                        }

                                        public void handleSuccess(JSONObject jsonObject) {
                                            loadingDialog.dismiss();
                                            ((CreatorFeedViewHolder) holder).addDoctorButton.setText("已添加医生");
                                            ((CreatorFeedViewHolder) holder).addDoctorButton.setBackgroundResource(R.drawable.bg_common_circle_corner_btn_gray);
                                            ((CreatorFeedViewHolder) holder).addDoctorButton.setTextColor(activity.getResources().getColor(R.color.common_dialog_single_choice_content));
                                            UserInfo remoteAccount = BusinessLogic.getUserInfo(feedInfo.getAccountId());
                                            if (remoteAccount != null) {
                                                BusinessLogic.addOrUpdatePatientInfoToLocal(JSON.parseObject(JSON.toJSONString(remoteAccount), PatientInfo.class));
                                            }
                                        }
                                    });
                        }
                    }
                });
            }
        }
    }

    /**
     * Shows the content text with links made by FeedActionHelper.linkify, or hides the view when
     * the content is empty. The shared touch listener lets the link spans react to taps.
     */
    private void bindContent(FeedViewHolder holder, final FeedInfo feedInfo) {
        if (TextUtils.isEmpty(feedInfo.getContent())) {
            holder.contentText.setVisibility(View.GONE);
        } else {
            holder.contentText.setVisibility(View.VISIBLE);
            SpannableString contentText = new SpannableString(feedInfo.getContent());
            Spannable linkedContent = FeedActionHelper.linkify(activity, contentText);

            holder.contentText.setText(linkedContent);
            holder.contentText.setOnTouchListener(ClickableSpanTouchListener.getInstance());
            // The line count is read right after setText, so it comes from the TextView's current
            // layout. When it is over 10, the text is replaced with a shortened plain copy that
            // ends with the read-more label.
            if (holder.contentText.getLineCount() > 10) {
                SpannableString shortendContent = ellipsizeText(holder.contentText, feedInfo.getContent(), 10);
                holder.contentText.setText(shortendContent);
            }
        }
    }

    /**
     * Cuts the text so that it plus "..." and the padded read-more label fit within ten times the
     * text width, then colours only the label. The cut starts at the end of line maxLines and goes
     * back one character at a time. For example, with a 300 px wide view the limit is 3000 px of
     * measured text. The TextView must already have a layout, or getLayout returns null.
     */
    private SpannableString ellipsizeText(TextView textView, String text, int maxLines) {

        TextPaint textPaint = textView.getPaint();
        // Usable width is the measured width minus the left and right padding.
        int paintWidth = textView.getMeasuredWidth() - textView.getPaddingLeft() - textView.getPaddingRight();
        int canvasWidth = paintWidth * 10;//假设扩大10倍的长度，即使是大宽度的也便不会比它长
        int maxLineEnd = textView.getLayout().getLineEnd(maxLines - 1);
        String curText = text.substring(0, maxLineEnd);
        float measureText = textPaint.measureText(curText + "..." + "         查看全文");
        while (measureText > canvasWidth) {
            maxLineEnd--;
            curText = text.substring(0, maxLineEnd);
            measureText = textPaint.measureText(curText + "..." + "         查看全文");
        }
        curText = text.substring(0, maxLineEnd) + "..." + "         查看全文";
        SpannableString result = new SpannableString(curText);
        // The label sits at the very end of the string, so its start is the total length minus the
        // label length.
        int startIndex = curText.length() - "查看全文".length();
        if (startIndex >= 0) {
            result.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.yuge_blue)),
                    startIndex, startIndex + "查看全文".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return result;
    }

    /**
     * Sets the like, comment and share counters and the like icon, and sets the more-menu and
     * share taps. The share counter is shown only for approved items (status "2"); otherwise it is
     * hidden and cleared.
     */
    private void bindActions(final FeedViewHolder holder, final FeedInfo feedInfo, final int position) {
        final String likedCount = feedInfo.getLikeCount();
        final String commentCount = feedInfo.getCommentCount();

        holder.likeCount.setText(likedCount);
        holder.commentCount.setText(commentCount);
        if (TextUtils.equals("2", feedInfo.getHotStatus())) {         //通过的EKA动态显示分享数
            holder.shareCount.setVisibility(View.VISIBLE);
            holder.shareCount.setText(feedInfo.getShareCount());
        } else {
            holder.shareCount.setVisibility(View.GONE);
            holder.shareCount.setText("");
        }

        // The tag label is hidden and its text cleared when the feed has no tag, so a recycled
        // holder does not keep an old tag.
        if (!TextUtils.isEmpty(feedInfo.getTag())) {
            holder.tagText.setVisibility(View.VISIBLE);
            holder.tagText.setText(feedInfo.getTag());
        } else {
            holder.tagText.setVisibility(View.GONE);
            holder.tagText.setText(null);
        }
        if (feedInfo.isLike()) {
            // setCompoundDrawables draws nothing for a drawable without bounds, so the bounds are
            // set to the icon's minimum size first. The text colour also changes with the liked
            // state.
            Drawable drawable = activity.getResources().getDrawable(R.drawable.ic_feed_liked_it);
            drawable.setBounds(new Rect(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight()));
            holder.likeCount.setCompoundDrawables(drawable, null, null, null);
            holder.likeCount.setTextColor(activity.getResources().getColor(R.color.common_yuge_blue));
        } else {
            Drawable drawable = activity.getResources().getDrawable(R.drawable.ic_feed_like_it);
            drawable.setBounds(new Rect(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight()));
            holder.likeCount.setCompoundDrawables(drawable, null, null, null);
            holder.likeCount.setTextColor(activity.getResources().getColor(R.color.common_black));
        }

        // The holder and position are passed on because the download item of the more menu needs
        // the video holder's upload state.
        holder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMoreMenu(holder, feedInfo, position);
            }
        });

        holder.shareCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShareMenu(feedInfo);
            }
        });
    }

    /**
     * Shows up to two latest comments. The "view more" line depends on the feed's total comment
     * count being more than 2, not on the size of the comment list. For example, a list of 2 with
     * a count of "5" shows both comments and the link.
     */
    private void bindComments(FeedViewHolder holder, FeedInfo feedInfo) {
        List<FeedComment> comments = feedInfo.getCommentList();
        if (comments == null || comments.isEmpty()) {
            holder.commentRoot.setVisibility(View.GONE);
        } else {
            holder.commentRoot.setVisibility(View.VISIBLE);
            if (comments.size() == 1) {
                holder.firstComment.setVisibility(View.VISIBLE);
                holder.secondComment.setVisibility(View.GONE);
                holder.moreCommentsText.setVisibility(View.GONE);
                holder.firstComment.setText(buildCommentText(comments.get(0)));
            } else if (comments.size() >= 2) {
                holder.firstComment.setVisibility(View.VISIBLE);
                holder.secondComment.setVisibility(View.VISIBLE);

                holder.firstComment.setText(buildCommentText(comments.get(0)));
                holder.secondComment.setText(buildCommentText(comments.get(1)));
            }

            // Integer.valueOf is used on the count string after the empty check, so the count must
            // be a plain number.
            if (!TextUtils.isEmpty(feedInfo.getCommentCount()) && Integer.valueOf(feedInfo.getCommentCount()) > 2) {
                holder.moreCommentsText.setVisibility(View.VISIBLE);
                holder.moreCommentsText.setText("查看更多" + " >");
            } else {
                holder.moreCommentsText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The address is preferred over the detail text; the line is shown when either one is present.
     */
    private void bindLocation(FeedViewHolder holder, final FeedInfo feedInfo) {
        if (!TextUtils.isEmpty(feedInfo.getLocation_address()) || !TextUtils.isEmpty(feedInfo.getLocation_addressDetail())) {
            holder.locationText.setVisibility(View.VISIBLE);

            String address = !TextUtils.isEmpty(feedInfo.getLocation_address()) ? feedInfo.getLocation_address() : feedInfo.getLocation_addressDetail();
            holder.locationText.setText(address);

            // The same touch listener as the content text is attached before the click listener.
            holder.locationText.setOnTouchListener(ClickableSpanTouchListener.getInstance());
            holder.locationText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View widget) {
                    // Without coordinates the map page is not opened and a toast is shown instead.
                    if (TextUtils.isEmpty(feedInfo.getLocation_coordinate())) {
                        ToastUtils.showBottom(activity, "没有位置坐标信息");
                        return;
                    }
                    // The map page gets the coordinate, address and detail as three string extras.
                    Intent intent = new Intent(activity, FeedMapActivity.class);
                    intent.putExtra("location_coordinate", feedInfo.getLocation_coordinate());
                    intent.putExtra("location_address", feedInfo.getLocation_address());
                    intent.putExtra("location_addressDetail", feedInfo.getLocation_addressDetail());
                    activity.startActivity(intent);
                }
            });
        } else {
            holder.locationText.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The list must be non-null here; RecyclerView calls this only when getItemCount is above
        // 0. The enum ordinal is the view type that createHolder expects.
        final FeedInfo item = feedList.get(position);
        return item.getViewType().ordinal();
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows nothing until data is set.
        return feedList == null ? 0 : feedList.size();
    }

    /**
     * Reads the liked state and count before the request and flips them only when the server
     * replies with success. For example, a liked item with count "5" becomes unliked with "4". An
     * unliked item with an empty count becomes liked with "1".
     */
    private void toggleLike(final FeedInfo feedInfo, final int position) {
        final boolean like = feedInfo.isLike();
        final String likedCount = feedInfo.getLikeCount();
        BusinessLogic.fetchSimpleJson(feedInfo.getArticleId(), new ResultCallback() {
            @Override
            public void onSuccess(Object object) {
                JSONObject jsonObject = (JSONObject) object;
                handleSuccess(jsonObject);
            }

            @Override
            public void onFail(int code, String failJson) {
                // The server's failure text is shown when there is one; otherwise a generic retry
                // message is shown.
                ToastUtils.showBottom(activity, TextUtils.isEmpty(failJson) ? "操作失败，请稍后再试" : failJson);
            }

            // The captured position is used to look up the item when the reply arrives. The
            // adapter is then fully refreshed, so the like icon and colour are redrawn by
            // bindActions.
            public void handleSuccess(JSONObject jsonObject) {
                if (like) {
                    int newLikedCount = Integer.valueOf(likedCount) - 1;
                    if (newLikedCount == 0) {
                        feedList.get(position).setLikeCount("0");
                    } else {
                        feedList.get(position).setLikeCount(newLikedCount + "");
                    }
                } else {
                    if (TextUtils.isEmpty(likedCount)) {
                        feedList.get(position).setLikeCount("1");
                    } else {
                        feedList.get(position).setLikeCount((Integer.valueOf(likedCount) + 1) + "");
                    }
                }

                feedList.get(position).setLike(!like);
                notifyDataSetChanged();
            }
        });
    }

    /**
     * The feed is removed from the list only after the server confirms the delete, and then every
     * row is redrawn.
     */
    private void deleteFeed(final FeedInfo feedInfo) {
        BusinessLogic.removeArticleFromCircle(feedInfo.getArticleId(), new ResultCallback() {
            @Override
            public void onSuccess(Object object) {
                JSONObject jsonObject = (JSONObject) object;
                handleSuccess(jsonObject);
            }

            public void handleSuccess(JSONObject jsonObject) {
                // Removal is by object equality on the FeedInfo captured at bind time, so it still
                // finds the item if rows before it have moved.
                feedList.remove(feedInfo);
                notifyDataSetChanged();
            }

            @Override
            public void onFail(int code, String failJson) {
                ToastUtils.showBottom(activity, TextUtils.isEmpty(failJson) ? "删除失败，请稍后再试" : failJson);
            }
        });
    }

    /**
     * Replaces any earlier listener; passing null turns off whole-card taps.
     */
    public void setOnItemClickListener(OnFeedItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Holds the views every card type has: content, counters, comments, location, tag and the more
     * button. Each is looked up once when the holder is created.
     */
    class FeedViewHolder extends RecyclerView.ViewHolder {

        public TextView contentText;
        public TextView shareCount;
        public TextView likeCount;
        public TextView commentCount;
        public View commentRoot;
        public TextView firstComment;
        public TextView secondComment;
        public TextView moreCommentsText;
        public TextView locationText;
        public TextView tagText;
        public ImageView moreButton;

        public FeedViewHolder(View itemView) {
            super(itemView);

            contentText = itemView.findViewById(R.id.tv_feed_content);
            shareCount = itemView.findViewById(R.id.tv_feed_share_count);
            likeCount = itemView.findViewById(R.id.tv_feed_liked_count);
            commentCount = itemView.findViewById(R.id.tv_feed_comment_count);
            commentRoot = itemView.findViewById(R.id.view_latest_feed_comment_root_view);
            firstComment = itemView.findViewById(R.id.view_latest_feed_comment_1);
            secondComment = itemView.findViewById(R.id.view_latest_feed_comment_2);
            moreCommentsText = itemView.findViewById(R.id.view_latest_feed_comment_count);
            locationText = itemView.findViewById(R.id.tv_feed_location);
            tagText = itemView.findViewById(R.id.tv_feed_tag);
            moreButton = itemView.findViewById(R.id.iv_feed_menu_more_btn);
        }
    }

    /**
     * Adds the creator header and follow buttons. This is the base class for text, image, video
     * and H5 cards, and bindItem uses it to decide whether to bind a header.
     */
    class CreatorFeedViewHolder extends FeedViewHolder {

        public TextView creatorName;
        public SimpleDraweeView headImage;
        public TextView createTime;
        public TextView followIcon;
        public TextView hospitalName;
        public TextView joinGroupButton;
        public TextView addDoctorButton;

        public CreatorFeedViewHolder(View itemView) {
            super(itemView);

            creatorName = itemView.findViewById(R.id.tv_feed_creator_name);
            headImage = itemView.findViewById(R.id.feed_creator_head_image);
            createTime = itemView.findViewById(R.id.tv_feed_create_time);
            followIcon = itemView.findViewById(R.id.iv_feed_follow_icon);
            hospitalName = itemView.findViewById(R.id.tv_feed_hospital_name);
            joinGroupButton = itemView.findViewById(R.id.tv_feed_join_group);
            addDoctorButton = itemView.findViewById(R.id.tv_feed_add_doc);
        }
    }

    /**
     * Has no views beyond the creator header and shared views; the type check in bindHolder does
     * nothing extra for it.
     */
    class OnlyWordViewHolder extends CreatorFeedViewHolder {

        public OnlyWordViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Adds the nine-cell image grid, which gets a new click adapter on every bind.
     */
    class WordImagesViewHolder extends CreatorFeedViewHolder {

        NineGridView imageGrid;

        public WordImagesViewHolder(View itemView) {
            super(itemView);

            imageGrid = itemView.findViewById(R.id.grid_view_feed_pics);
        }
    }

    /**
     * Adds the cover, play icon, description, upload progress and the review-state containers that
     * bindHolder shows only to the author.
     */
    class VideoViewHolder extends CreatorFeedViewHolder {
        SimpleDraweeView coverImage;
        ImageView playIcon;
        TextView videoDesc;
        CustomProgressView uploadProgress;
        View reviewStateRoot;
        View reviewContainer;
        View passContainer;
        View notPassContainer;
        TextView notPassReason;

        public VideoViewHolder(View itemView) {
            super(itemView);

            coverImage = itemView.findViewById(R.id.view_activity_create_feed_video_cover);
            playIcon = itemView.findViewById(R.id.view_activity_create_feed_video_play);
            videoDesc = itemView.findViewById(R.id.view_activity_create_feed_video_desc);
            uploadProgress = itemView.findViewById(R.id.view_activity_create_feed_video_progress);
            reviewStateRoot = itemView.findViewById(R.id.ll_eka_review_state_root_view);
            reviewContainer = itemView.findViewById(R.id.ll_eka_feed_under_review_container);
            passContainer = itemView.findViewById(R.id.ll_eka_feed_pass_container);
            notPassContainer = itemView.findViewById(R.id.ll_eka_feed_not_pass_container);
            notPassReason = itemView.findViewById(R.id.tv_eka_feed_not_pass_reason);
        }
    }

    /**
     * Vote cards have no creator header; their option rows are built into optionsContainer on each
     * bind.
     */
    class VoteViewHolder extends FeedViewHolder {

        TextView voteTitle;
        LinearLayout optionsContainer;
        TextView playerCountText;

        public VoteViewHolder(View itemView) {
            super(itemView);
            voteTitle = itemView.findViewById(R.id.tv_feed_vote_title);
            optionsContainer = itemView.findViewById(R.id.ll_feed_vote_options_container);
            playerCountText = itemView.findViewById(R.id.tv_feed_vote_player_count_and_state);
        }
    }

    /**
     * Adds the web-share box that opens the H5 URL in the in-app web view.
     */
    class H5ShareViewHolder extends CreatorFeedViewHolder {
        View h5ShareView;
        TextView h5Title;
        SimpleDraweeView h5Image;

        public H5ShareViewHolder(View itemView) {
            super(itemView);
            h5ShareView = itemView.findViewById(R.id.activity_create_feed_h5_share_view);
            h5Title = itemView.findViewById(R.id.activity_create_feed_h5_share_title);
            h5Image = itemView.findViewById(R.id.activity_create_feed_h5_share_img);
        }
    }

    /**
     * Ad cards have no creator header. Their share box uses the same view ids as the H5 card
     * layout, but in the advertisement layout.
     */
    class AdvertisementViewHolder extends FeedViewHolder {
        TextView adName;
        ImageView notShowIcon;
        View shareView;
        TextView shareTitle;
        SimpleDraweeView shareImage;

        public AdvertisementViewHolder(View itemView) {
            super(itemView);

            adName = itemView.findViewById(R.id.tv_feed_type_advertisement_name);
            notShowIcon = itemView.findViewById(R.id.iv_feed_type_advertisement_not_show);
            shareView = itemView.findViewById(R.id.activity_create_feed_h5_share_view);
            shareTitle = itemView.findViewById(R.id.activity_create_feed_h5_share_title);
            shareImage = itemView.findViewById(R.id.activity_create_feed_h5_share_img);

        }
    }

    /**
     * Builds the name, a full-width colon and the comment text with smileys turned into images.
     * Only the name is coloured through AccountNameSpan. For example, the name "abc" gives "abc："
     * with the span on 0 to 3, so the colon stays plain. A null comment returns null, which clears
     * the TextView.
     */
    private CharSequence buildCommentText(FeedComment comment) {
        if (comment == null) {
            return null;
        }

        SpannableStringBuilder builder = new SpannableStringBuilder();
        String accountAndComment = comment.getAccountName() + "：";
        SpannableString accountNameSpan = new SpannableString(accountAndComment);
        accountNameSpan.setSpan(new AccountNameSpan(activity), 0, comment.getAccountName().length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        builder.append(accountNameSpan);

        CharSequence contentSpan = SmileyHelper.replaceSmileys(activity, comment.getContent());
        builder.append(contentSpan);

        return builder;
    }

    /**
     * Styles a commenter's name in a fixed blue without an underline, which overrides the link
     * colour and underline from the base span.
     */
    private class AccountNameSpan extends ClickableSpan {

        public AccountNameSpan(Context context) {

        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(Color.parseColor("#4A90E2"));
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {
        }
    }

    /**
     * 根据投票状态返回可投票的选项或投票结果视图
     */
    private View createVoteOption(final String articleId, final int position, final Map<String, Object> contentMap) {
        // The "answer" and "active" flags are both compared with "1". A user who has voted always
        // sees results. A user who has not voted sees a tappable option while the vote is active
        // and read-only results after it ends.
        boolean hasVoted = TextUtils.equals((String) contentMap.get("answer"), "1");
        boolean isActive = TextUtils.equals((String) contentMap.get("active"), "1");
        LayoutInflater inflater = LayoutInflater.from(activity);
        //已投票需显示投票结果
        if (!hasVoted) {
            //是否有效
            if (isActive) {         //可以投票
                TextView singleOptionView = (TextView) inflater.inflate(R.layout.view_feed_type_vote_single_option, null);
                // The option list must hold FeedVoteOption objects, and the position passed in is
                // an index into it.
                singleOptionView.setText(((List<FeedVoteOption>) contentMap.get("optionList")).get(position).getContent());
                singleOptionView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The option index is sent as a string. The reply is a full FeedInfo for
                        // the vote; its content map replaces the one in the list.
                        submitVote(articleId, String.valueOf(position), new ResultCallback() {
                            @Override
                            public void onSuccess(Object object) {
                                FeedInfo vote = (FeedInfo) object;
                                handleSuccess(vote);
                            }

                            public void handleSuccess(FeedInfo vote) {
                                if (feedList != null && !feedList.isEmpty()) {
                                    for (FeedInfo feedInfo : feedList) {
                                        // Only the first feed with the same article id is updated.
                                        // The animation flag is set before the refresh, so the
                                        // result bars of the rebind animate.
                                        if (feedInfo.getArticleId().equals(vote.getArticleId())) {
                                            feedInfo.setContentMap(vote.getContentMap());
                                            progressAnimated = true;
                                            notifyDataSetChanged();
                                            return;
                                        }
                                    }

                                }
                            }

                            @Override
                            public void onFail(int code, String failJson) {
                            }
                        });
                    }
                });
                // A failed vote does nothing, so the option simply stays tappable.
                return singleOptionView;
            } else {            //未投票且已结束，不允许参加
                //去掉点击事件，显示投票结果
                return createVoteResultView((FeedVoteOption) ((List) contentMap.get("optionList")).get(position));
            }
        } else {                //已投票页面
            //去掉点击事件
            //是否有效不考虑
            return createVoteResultView((FeedVoteOption) ((List) contentMap.get("optionList")).get(position));
        }
    }

    /**
     * Builds one result row: a progress bar for the option's rate, the vote count with a "人"
     * suffix, and a blue style with a check icon when the user chose this option.
     */
    private View createVoteResultView(FeedVoteOption voteOption) {
        View resultView = LayoutInflater.from(activity).inflate(R.layout.view_feed_type_vote_single_option_result, null);
        ProgressBar progressBar = (ProgressBar) resultView.findViewById(R.id.view_feed_type_vote_single_option_result_progressbar);
        TextView titleText = (TextView) resultView.findViewById(R.id.view_feed_type_vote_single_option_result_name);
        TextView votedNumberText = (TextView) resultView.findViewById(R.id.view_feed_type_vote_single_option_result_num);
        // Only the part before the decimal point is kept. For example, a rate of 42.5 gives "42.5"
        // and a bar value of 42, while "7" gives 7. The string must start with a number.
        String rateStr = String.valueOf(voteOption.getRate());
        int rate = 0;
        if (!TextUtils.isEmpty(rateStr)) {
            int pointIndex = rateStr.indexOf(".");
            if (pointIndex > 0) {
                rate = Integer.valueOf(rateStr.substring(0, pointIndex));
            } else {
                rate = Integer.valueOf(rateStr);
            }
        }

        // Whether this bar animates depends on the adapter-wide progressAnimated flag as it is at
        // this moment.
        setProgressAnimated(progressBar, rate);
        votedNumberText.setText(voteOption.getCount() + "人");

        if (TextUtils.equals(voteOption.getChoose(), "1")) {
            titleText.setText(buildVotedLabel(voteOption.getContent()));
            progressBar.setProgressDrawable(activity.getResources().getDrawable(R.drawable.progressbar_feed_vote_option_result_blue));
            titleText.setTextColor(Color.parseColor("#5B86B9"));
            votedNumberText.setTextColor(Color.parseColor("#5B86B9"));
        } else {
            titleText.setText(voteOption.getContent());
            progressBar.setProgressDrawable(activity.getResources().getDrawable(R.drawable.progressbar_feed_vote_option_result_gray));
            titleText.setTextColor(activity.getResources().getColor(R.color.common_black));
            votedNumberText.setTextColor(activity.getResources().getColor(R.color.common_black));
        }
        return resultView;
    }

    /**
     * When the flag is set, the bar runs from 0 to the target over 600 ms; otherwise the target is
     * set straight away.
     */
    private void setProgressAnimated(final ProgressBar progressBar, final int progress) {
        if (progressAnimated) {
            ValueAnimator animator = ValueAnimator.ofInt(0, progress).setDuration(600L);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    progressBar.setProgress((int) animation.getAnimatedValue());
                }
            });

            animator.start();
        } else {
            progressBar.setProgress(progress);
        }
    }

    /**
     * Three spaces are added and the last one is replaced by the voted icon. For example, "Yes"
     * becomes "Yes   " with length 6, so the span covers 5 to 6. The bounds start 3 px from the
     * top, which moves the icon relative to the baseline.
     */
    private SpannableString buildVotedLabel(String content) {
        String finalText = content + "   ";
        SpannableString result = new SpannableString(finalText);
        int index = result.length();
        Drawable drawable = activity.getResources().getDrawable(R.drawable.ic_feed_type_voted);
        drawable.setBounds(0, 3, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        result.setSpan(new ImageSpan(drawable, DynamicDrawableSpan.ALIGN_BASELINE), index - 1, index, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        return result;
    }

    /**
     * The server call that records the vote; the callback gets the updated FeedInfo of the vote.
     */
    private void submitVote(String articleId, String optionIndex, ResultCallback<FeedInfo> callback) {
        BusinessLogic.getFeedVoteInfo(articleId, optionIndex, callback);
    }


    /**
     * Opens the "not interested" popup below the dismiss icon, shifted 137 dp to the left. On
     * confirm it sends the mark request with type "3" and removes the ad from the list only once
     * the server replies with success.
     */
    private void showDismissPopup(View view, final FeedInfo feedInfo) {
        notShowPopup = new NotShowAdPopup(activity);
        notShowPopup.setFocusable(true);
        notShowPopup.showAsDropDown(view, DensityUtils.dp2px(activity, -137.0F), 0);
        notShowPopup.setOnNotShowOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is closed before the request is sent, so the user gets no feedback
                // until the reply arrives, or a toast on failure.
                notShowPopup.dismiss();
                BusinessLogic.markFeedNotInterested(feedInfo.getArticleId(), "3", new ResultCallback() {
                    @Override
                    public void onSuccess(Object object) {
                        JSONObject jsonObject = (JSONObject) object;
                        handleSuccess(jsonObject);
                    }

                    @Override
                    public void onFail(int code, String failJson) {
                        ToastUtils.showBottom(activity, TextUtils.isEmpty(failJson) ? "操作失败，请稍后再试" : failJson);
                    }

                    public void handleSuccess(JSONObject jsonObject) {
                        feedList.remove(feedInfo);
                        notifyDataSetChanged();
                    }
                });
            }
        });
    }

    private void showReportPopup(final FeedInfo feedInfo) {
        // A second call while the dialog is showing just closes it. Otherwise a new dialog is
        // built for this feed, so its confirm button always reports the right article.
        if (reportPopup != null && reportPopup.isShowing()) {
            reportPopup.dismiss();
        } else {
            reportPopup = new ComplaintDialog(activity, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String content = reportPopup.getReasonText();
                    // An empty reason shows a toast and returns before the dismiss at the end, so
                    // the dialog stays open for input.
                    if (TextUtils.isEmpty(content)) {
                        ToastUtils.showBottom(activity, "请输入举报原因");
                        return;
                    } else {
                        // The report is sent with type "1". The dialog is closed right away
                        // without waiting for the reply, and the result only shows as a toast.
                        BusinessLogic.reportFeed(feedInfo.getArticleId(), "1", content, new ResultCallback() {
                            @Override
                            public void onSuccess(Object object) {
                                JSONObject jsonObject = (JSONObject) object;
                                handleSuccess(jsonObject);
                            }

                            @Override
                            public void onFail(int code, String failJson) {
                                ToastUtils.showBottom(activity, TextUtils.isEmpty(failJson) ? "举报失败，请稍后再试" : failJson);
                            }

                            public void handleSuccess(JSONObject jsonObject) {
                                ToastUtils.showBottom(activity, "举报成功");
                            }
                        });
                    }
                    reportPopup.dismiss();
                }
            });
            reportPopup.show();
        }
    }

    /**
     * Reuses one bottom menu. Tapping while it is open closes it. Otherwise it is shown with its
     * items set for this feed and a new listener bound to this feed.
     */
    public void showMoreMenu(final FeedViewHolder holder, final FeedInfo feedInfo, final int position) {
        if (moreMenu != null) {
            if (moreMenu.isShowing()) {
                moreMenu.dismiss();
                return;
            }
        } else {
            moreMenu = new BottomMenuPopup(activity);
            moreMenu.setFocusable(true);
        }

        moreMenu.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        // Delete is offered only to the author, and not for approved items (status "2"). Share is
        // offered only for approved items that have a video URL.
        int deleteVisibility = SessionStore.getAccountId(activity).equals(feedInfo.getAccountId()) &&
                !TextUtils.equals("2", feedInfo.getHotStatus()) ?
                View.VISIBLE : View.GONE;
        int shareVisibility = TextUtils.equals(feedInfo.getHotStatus(), "2") && !TextUtils.isEmpty(feedInfo.getVideoUrl()) ?
                View.VISIBLE : View.GONE;
        // The first visibility argument depends only on whether the feed has a video URL.
        moreMenu.addMenuItems(TextUtils.isEmpty(feedInfo.getVideoUrl()) ? View.GONE : View.VISIBLE,
                deleteVisibility, shareVisibility);
        moreMenu.setOnBottomMenuClickListener(new BottomMenuPopup.OnBottomMenuClickListener() {
            @Override
            public void onMenuItemClick(int itemIndex) {
                if (itemIndex == 0) {                        // 举报
                    showReportPopup(feedInfo);
                } else if (itemIndex == 1) {
                    // Index 1 casts the holder to VideoViewHolder, so it relies on that item being
                    // shown only for feeds with a video. While an upload is in progress it does
                    // nothing.
                    if (((VideoViewHolder) holder).uploadProgress.getVisibility() == View.VISIBLE) {
                        return;
                    }
                    playVideo(feedInfo, position);
                } else if (itemIndex == 2) {                 // 删除
                    // The delete runs only after the user confirms; the second listener closes all
                    // open alert dialogs.
                    CustomAlertDialog.showConfirmDialog(activity, "提示", "是否删除此动态?", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            deleteFeed(feedInfo);
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CustomAlertDialog.dismissAll();
                        }
                    });
                } else if (itemIndex == 3) {                // 分享
                    showShareMenu(feedInfo);
                }
            }
        });
    }

    /**
     * Reuses one share menu. Tapping while it is open closes it. Otherwise the selection listener
     * is bound to this feed, and sharingArticleId is set before any share starts.
     */
    public void showShareMenu(final FeedInfo feedInfo) {
        if (shareMenu != null) {
            if (shareMenu.isShowing()) {
                shareMenu.dismiss();
                return;
            }
        } else {
            shareMenu = new ShareBottomMenu(activity);
            shareMenu.setFocusable(true);
        }
        shareMenu.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        shareMenu.setOnBottomMenuClickListener(new ShareBottomMenu.OnShareMenuClickListener() {
            @Override
            public void onShareTypeSelected(int position) {
                sharingArticleId = feedInfo.getArticleId();
                // Positions 0 to 2 share the same web-page content, titled as a video with the
                // feed's text, share URL and cover. They differ only in the target platform, and
                // each goes through shareListener, which reports the share on success.
                if (position == 0) {                        // 分享到微信
                    SharedContent sharedContent = new SharedContent(SharedContentType.WEBPAGE, "医咖视频", feedInfo.getContent(),
                            feedInfo.getShareUrl(), feedInfo.getCoverImgUrl());
                    ShareHelper.shareToWechat(activity, sharedContent, shareListener);
                } else if (position == 1) {                 // 分享到微信朋友圈
                    SharedContent sharedContent = new SharedContent(SharedContentType.WEBPAGE, "医咖视频", feedInfo.getContent(),
                            feedInfo.getShareUrl(), feedInfo.getCoverImgUrl());
                    ShareHelper.shareToWechatMoments(activity, sharedContent, shareListener);
                } else if (position == 2) {                // 分享到微博
                    SharedContent sharedContent = new SharedContent(SharedContentType.WEBPAGE, "医咖视频", feedInfo.getContent(),
                            feedInfo.getShareUrl(), feedInfo.getCoverImgUrl());
                    ShareHelper.shareToSinaWeibo(activity, sharedContent, shareListener);
                } else if (position == 3){                 // 转发到应用内聊天
                    // Forwarding inside the app goes through TransmitActivity with the chat
                    // message as JSON and the article id. It does not use shareListener, so no
                    // share report or refresh broadcast follows.
                    Intent intent = new Intent(activity, TransmitActivity.class);
                    intent.putExtra("chatMessage", JSON.toJSONString(ChatMessageFactory.createHtmlMessage(activity, "", feedInfo.getShareUrl(),
                            "医咖视频", feedInfo.getContent(), feedInfo.getCoverImgUrl())));
                    intent.putExtra("articleId", feedInfo.getArticleId());
                    activity.startActivity(intent);
                }
            }
        });
    }
}
