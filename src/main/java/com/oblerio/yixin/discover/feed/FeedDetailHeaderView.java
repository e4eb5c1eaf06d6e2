/*
 * Builds and drives the header of a feed detail screen. The constructor inflates a root layout and
 * picks a body layout from the feed's view type. It looks up only the widgets that type needs,
 * binds the FeedDetailInfo into them and attaches their click handlers. The feedInfo field is the
 * shared state: like, follow and vote actions call BusinessLogic asynchronously, and on success
 * they change feedInfo and re-run the matching bind method. Public methods let the owning code
 * push in touch positions, video progress and comment-count changes. buildResultIntent packs the
 * current state into the activity's intent, while the delete and not-interested actions finish the
 * activity themselves.
 */
package com.oblerio.yixin.discover.feed;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.alibaba.fastjson.JSON;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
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
import com.oblerio.yixin.common.utils.DensityUtils;
import com.oblerio.yixin.common.utils.Logger;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.FrescoImageLoader;
import com.oblerio.yixin.core.chat.ChatMessageUtils;
import com.oblerio.yixin.core.chat.ChatPopupMenu;
import com.oblerio.yixin.core.chat.message.factory.ChatMessageFactory;
import com.oblerio.yixin.core.component.CustomProgressView;
import com.oblerio.yixin.core.component.SpanClickMovementMethod;
import com.oblerio.yixin.core.date.DateUtils;
import com.oblerio.yixin.core.model.AccountType;
import com.oblerio.yixin.core.model.AddFriendRequestType;
import com.oblerio.yixin.core.model.FeedDetailInfo;
import com.oblerio.yixin.core.model.FeedInfo;
import com.oblerio.yixin.core.model.FeedViewType;
import com.oblerio.yixin.core.model.FeedVoteOption;
import com.oblerio.yixin.core.model.PatientInfo;
import com.oblerio.yixin.core.model.RawUserInfo;
import com.oblerio.yixin.core.model.SharedContent;
import com.oblerio.yixin.core.model.SharedContentType;
import com.oblerio.yixin.core.model.UserInfo;
import com.oblerio.yixin.discover.feed.ninegridiview.NineGridView;
import com.oblerio.yixin.discover.feed.ninegridiview.NineGridViewClickAdapter;
import com.oblerio.yixin.share.ShareHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Not a View itself. It owns the inflated headerView, which getHeaderView returns, and it uses the
 * Activity for resources, dialogs, the result intent and finishing.
 */
public class FeedDetailHeaderView {
  // HeaderView全部视图元素
  private View noResultView; // 无数据时候的view

  /**
   * The creator widgets are looked up only for types other than vote and advertisement, so they
   * stay null for those two types.
   */
  private TextView creatorNameView; // 作者名字
  private SimpleDraweeView creatorHeadImageView; // 作者头像
  private TextView createTimeView; // 创建时间
  private TextView hospitalNameView;
  private ImageView moreButton;
  private TextView followButton;
  private TextView addDoctorButton;
  private TextView joinGroupButton;
  private TextView likeCountView; // 点赞数
  private TextView commentCountTextView; // 评论数
  private TextView contentView; // 文字内容
  private TextView locationView; // 位置
  private TextView tagView;
  private TextView shareCountView;
  /**
   * Set only for FEED_TYPE_WORD_IMAGES; for every other type it stays null, and so does
   * getPicGrid.
   */
  private NineGridView picGrid; // 图片
  /**
   * These three video widgets are set only for FEED_TYPE_WORD_VIDEO, and the public video-progress
   * methods use them without null checks.
   */
  private SimpleDraweeView videoCoverView; // 视频封面
  private ImageView videoPlayIcon;   // 视频播放按钮
  private CustomProgressView progressView; // 视频下载progressBar
  /**
   * Review-state widgets, found only for the video type. The banner is shown only to the feed's
   * own author when the hot status is 1, 2 or 3.
   */
  View reviewStateRoot;
  View underReviewContainer;
  View passContainer;
  View notPassContainer;
  TextView notPassReasonView;

  /**
   * This view sits in the outer header layout, while commentCountTextView sits in the per-type
   * body. updateCommentCount writes the same number into both.
   */
  private TextView commentCountView; // 评论数

  /**
   * Vote widgets, filled by initVoteViews only when the view type is FEED_TYPE_VOTE.
   */
  private TextView voteTitleView;
  private TextView voteStateView;
  private LinearLayout voteOptionsContainer;

  /**
   * Shared by the H5 share type and the advertisement type, which both look up the same three ids.
   */
  private View h5ShareView;
  private TextView h5ShareTitleView;
  private SimpleDraweeView h5ShareImageView;

  /**
   * Advertisement-only widgets. The "not show" icon opens the not-interested popup.
   */
  private TextView advertisementNameView;
  private ImageView advertisementNotShowView;

  // 列表条目头
  private View headerView;
  // 列表条目头部视图 - feedView
  private LinearLayout feedContainer;
  // 父Activity
  private Activity activity;
  // Feed信息
  private FeedDetailInfo feedInfo;
  // FeedView 类型
  private FeedViewType viewType;
  // 点赞
  private boolean liked;
  // 投票界面投票
  private boolean hasVoted = false;
  // 文字复制菜单
  private ListPopupHelper popupMenu;
  // 触摸 X坐标
  private float touchX = 0;
  // 触摸 Y坐标
  private float touchY = 0;

  /**
   * Both menus are created on first use and then reused. Calling show again while one is visible
   * dismisses it instead of showing it again.
   */
  BottomMenuPopup moreMenu;
  ShareBottomMenu shareMenu;
  /**
   * Rebuilt each time it is opened, unless it is currently showing, in which case the call only
   * dismisses it.
   */
  private ComplaintDialog reportDialog;

  /**
   * Passed to every third-party share. Errors and cancels only show a toast. A completed share is
   * reported to the server, and a successful report triggers a local refresh broadcast.
   */
  PlatformActionListener shareListener = new PlatformActionListener() {
    @Override
    public void onError(Platform arg0, int arg1, Throwable arg2) {
      Logger.logDebug("FeedAdapter", "onError, platform = " + arg0 + ", arg1 = " + arg1);

      ToastUtils.showBottom(activity, "分享失败");
    }

    @Override
    public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
      // Uses the article id of the feedInfo field. The JSON response is not read, and a failed
      // report is silently ignored.
      BusinessLogic.reportShare(feedInfo.getArticleId(), new ResultCallback() {
        @Override
        public void onSuccess(Object result) {
          handleResult((JSONObject) result);
        }

        public void handleResult(JSONObject result) {
          // Sent through LocalBroadcastManager, so only receivers registered with it inside this
          // process get the refresh action.
          Intent intent = new Intent("com.oblerio.yixin.feed_refresh_eka_list");
          LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
        }

        @Override
        public void onFail(int errorCode, String errorMessage) {

        }
      });
    }

    @Override
    public void onCancel(Platform arg0, int arg1) {

      ToastUtils.showBottom(activity, "分享取消");
    }
  };

  /**
   * All inflation and binding happen right away, so activity and feedInfo must be non-null. The
   * feed's view type fixes the layout for the whole life of this object.
   */
  public FeedDetailHeaderView(Activity activity, FeedDetailInfo feedInfo) {
    this.activity = activity;
    this.feedInfo = feedInfo;

    inflateViews();
  }

  /**
   * The steps run in this order: inflate the root, choose the body layout, look up the creator or
   * vote widgets, look up the common widgets, then the type-specific widgets and listeners.
   * bindData runs after every lookup because it reads these fields directly, and only then is the
   * body added to feedContainer.
   */
  private void inflateViews() {
    LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    // Because the parent is null, the root's layout_ attributes do not become LayoutParams. The
    // caller decides them when it adds headerView to a list or parent.
    headerView = inflater.inflate(R.layout.view_feed_detail_header_view, null, false); // root view

    noResultView = headerView.findViewById(R.id.view_no_result);

    commentCountView = (TextView) headerView.findViewById(R.id.view_feed_detail_header_view_comment_count);

    feedContainer = (LinearLayout) headerView.findViewById(R.id.view_feed_detail_header_view_feed_container); // feed
    View feedInfoView = null;
    // The view type is read from feedInfo once. Every later bind compares against this cached
    // field, not against a fresh getViewType call.
    viewType = feedInfo.getViewType();
    if (viewType == FeedViewType.FEED_TYPE_ONLY_WORD) { // 纯文字
      feedInfoView = inflater.inflate(R.layout.list_view_item_feed_info_only_word, null, false);
    } else if (viewType == FeedViewType.FEED_TYPE_WORD_IMAGES) { // 文字和图片
      feedInfoView = inflater.inflate(R.layout.list_view_item_feed_info_word_image, null, false);
    } else if (viewType == FeedViewType.FEED_TYPE_WORD_VIDEO) {
      feedInfoView = inflater.inflate(R.layout.list_view_item_feed_info_word_video, null, false);
    } else if (viewType == FeedViewType.FEED_TYPE_VOTE) { // 投票
      feedInfoView = inflater.inflate(R.layout.list_view_item_feed_info_vote, null, false);
    } else if (viewType == FeedViewType.FEED_TYPE_H5SHARE) {
      feedInfoView = inflater.inflate(R.layout.list_view_item_feed_info_h5_share, null, false);
    } else if (viewType == FeedViewType.FEED_TYPE_ADVERTISEMENT) {
      feedInfoView = inflater.inflate(R.layout.list_view_item_feed_info_advertisement, null, false);
    } else { // 默认 纯文字
      feedInfoView = inflater.inflate(R.layout.list_view_item_feed_info_only_word, null, false);
    }

    // Vote and advertisement bodies get no creator widgets. bindData uses the same condition
    // before it calls bindCreator.
    if (viewType != FeedViewType.FEED_TYPE_VOTE && viewType != FeedViewType.FEED_TYPE_ADVERTISEMENT) {
      initCreatorViews(feedInfoView);
    }
    if (viewType == FeedViewType.FEED_TYPE_VOTE) {
      initVoteViews(feedInfoView);
    }

    // These lookups run for every type. The listeners below and bindCounters use likeCountView,
    // contentView, tagView, shareCountView and moreButton without null checks, so every body
    // layout must contain these ids.
    likeCountView = (TextView) feedInfoView.findViewById(R.id.tv_feed_liked_count);
    commentCountTextView = (TextView) feedInfoView.findViewById(R.id.tv_feed_comment_count);
    contentView = (TextView) feedInfoView.findViewById(R.id.tv_feed_content);
    locationView = (TextView) feedInfoView.findViewById(R.id.tv_feed_location);
    tagView = (TextView) feedInfoView.findViewById(R.id.tv_feed_tag);
    shareCountView = (TextView) feedInfoView.findViewById(R.id.tv_feed_share_count);
    moreButton = (ImageView) feedInfoView.findViewById(R.id.iv_feed_menu_more_btn);

    if (viewType == FeedViewType.FEED_TYPE_WORD_IMAGES) { // 图片九宫格
      picGrid = (NineGridView) feedInfoView.findViewById(R.id.grid_view_feed_pics);
    }

    if (viewType == FeedViewType.FEED_TYPE_WORD_VIDEO) { // 视频
      videoCoverView = (SimpleDraweeView) feedInfoView.findViewById(R.id.view_activity_create_feed_video_cover);
      videoPlayIcon = (ImageView) feedInfoView.findViewById(R.id.view_activity_create_feed_video_play);
      progressView = (CustomProgressView) feedInfoView.findViewById(R.id.view_activity_create_feed_video_progress);
      reviewStateRoot = feedInfoView.findViewById(R.id.ll_eka_review_state_root_view);
      underReviewContainer = feedInfoView.findViewById(R.id.ll_eka_feed_under_review_container);
      passContainer = feedInfoView.findViewById(R.id.ll_eka_feed_pass_container);
      notPassContainer = feedInfoView.findViewById(R.id.ll_eka_feed_not_pass_container);
      notPassReasonView = (TextView) feedInfoView.findViewById(R.id.tv_eka_feed_not_pass_reason);
      // The banner appears only when the logged-in account id equals the feed's account id and the
      // hot status is "1", "2" or "3". Another viewer, or any other status, hides the whole root.
      // TextUtils.equals treats a null on either side as unequal.
      if(TextUtils.equals(SessionStore.getAccountId(activity), feedInfo.getAccountId())
          && (TextUtils.equals("1", feedInfo.getHotStatus()) || TextUtils.equals("2", feedInfo.getHotStatus())
          || TextUtils.equals("3", feedInfo.getHotStatus()))) {
        // Exactly one of the three containers is made visible for each status value, so switching
        // between them never leaves two shown.
        reviewStateRoot.setVisibility(View.VISIBLE);
        if(TextUtils.equals("1", feedInfo.getHotStatus())) { // 审核中
          underReviewContainer.setVisibility(View.VISIBLE);
          passContainer.setVisibility(View.GONE);
          notPassContainer.setVisibility(View.GONE);
        } else if (TextUtils.equals("2", feedInfo.getHotStatus())) { // 审核通过
          underReviewContainer.setVisibility(View.GONE);
          passContainer.setVisibility(View.VISIBLE);
          notPassContainer.setVisibility(View.GONE);
        } else if (TextUtils.equals("3", feedInfo.getHotStatus())) { // 审核不通过
          underReviewContainer.setVisibility(View.GONE);
          passContainer.setVisibility(View.GONE);
          notPassContainer.setVisibility(View.VISIBLE);
          notPassReasonView.setText("原因：" + feedInfo.getHotReason());
        }
      } else {
        reviewStateRoot.setVisibility(View.GONE);
      }

      videoCoverView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // While the progress view is visible, taps on the cover are ignored, so no playback
          // starts while the progress indicator is showing.
          if (progressView.getVisibility() == View.VISIBLE) {
            return;
          }
          playVideo(feedInfo);
        }
      });
      videoCoverView.setOnLongClickListener(new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
          // Returns true even when it ignores the press. This consumes the long press, so the
          // release is not also treated as a click on the cover.
          if (progressView.getVisibility() == View.VISIBLE) {
            return true;
          }
          // A new popup is built on each long press. Positions follow the order of menuItems: 0
          // saves, 1 shares.
          final ChatPopupMenu chatMenu = new ChatPopupMenu(activity);
          String[] menuItems = {"保存到手机", "分享"};
          chatMenu.showMenu(menuItems, new ContextPopupMenu.MenuItemClickListener() {
            @Override
            public void onItemClick(String menuTitle, int position) {
              if (position == 0) { // 保存视频
                saveVideo(feedInfo);
              } else if (position == 1) { // 分享
                showShareMenu(feedInfo); // 右下方更多中的分享
              }
              // The menu is dismissed after either choice.
              chatMenu.dismiss();
            }
          });
          return true;
        }
      });
    }

    if (viewType == FeedViewType.FEED_TYPE_H5SHARE) {
      h5ShareView = feedInfoView.findViewById(R.id.activity_create_feed_h5_share_view);
      h5ShareTitleView = (TextView) feedInfoView.findViewById(R.id.activity_create_feed_h5_share_title);
      h5ShareImageView = (SimpleDraweeView) feedInfoView.findViewById(R.id.activity_create_feed_h5_share_img);

      // For the H5 share type, a tap passes the feed's H5 title and URL straight to
      // ActivityUtils.startCustomWebView.
      h5ShareView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          ActivityUtils.startCustomWebView(activity, feedInfo.getH5Title(), feedInfo.getH5Url());
        }
      });
    }

    if (viewType == FeedViewType.FEED_TYPE_ADVERTISEMENT) {
      advertisementNameView = (TextView) feedInfoView.findViewById(R.id.tv_feed_type_advertisement_name);
      advertisementNotShowView = (ImageView) feedInfoView.findViewById(R.id.iv_feed_type_advertisement_not_show);

      // The advertisement body reuses the H5 share ids. bindAdvertisement sets their visibility
      // and click handling later.
      h5ShareView = feedInfoView.findViewById(R.id.activity_create_feed_h5_share_view);
      h5ShareTitleView = (TextView) feedInfoView.findViewById(R.id.activity_create_feed_h5_share_title);
      h5ShareImageView = (SimpleDraweeView) feedInfoView.findViewById(R.id.activity_create_feed_h5_share_img);
    }

    // The like count text doubles as the like button. toggleLike flips the state through the
    // server and then rebinds the counters.
    likeCountView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        toggleLike(feedInfo);
      }
    });

    // Returning true consumes the long press, so the release does not also fire a click on the
    // content view or its spans.
    contentView.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        showCopyMenu(contentView);

        return true; // this event must be handled here!
      }
    });

    // Binding happens while the body is still detached. The body is added to the header only after
    // all its data is set.
    bindData(feedInfo);
    feedContainer.addView(feedInfoView);
  }



  /**
   * Rules for the follow, join-group and add-doctor buttons. On the viewer's own feed all three
   * are hidden. Otherwise follow is shown, and the other two are shown only when the author is a
   * doctor. Listeners are attached only in that non-own branch.
   */
  private void initCreatorViews(View rootView) {
    creatorNameView = (TextView) rootView.findViewById(R.id.tv_feed_creator_name);
    creatorHeadImageView = (SimpleDraweeView) rootView.findViewById(R.id.feed_creator_head_image);
    createTimeView = (TextView) rootView.findViewById(R.id.tv_feed_create_time);
    followButton = (TextView) rootView.findViewById(R.id.iv_feed_follow_icon);
    hospitalNameView = (TextView) rootView.findViewById(R.id.tv_feed_hospital_name);
    joinGroupButton = (TextView) rootView.findViewById(R.id.tv_feed_join_group);
    addDoctorButton = (TextView) rootView.findViewById(R.id.tv_feed_add_doc);
    // equals is called on the session account id, so SessionStore must return a non-null id here.
    // The feed's account id may be null; it then compares unequal.
    if (SessionStore.getAccountId(activity).equals(feedInfo.getAccountId())) {
      followButton.setVisibility(View.GONE);
      joinGroupButton.setVisibility(View.GONE);
      addDoctorButton.setVisibility(View.GONE);
    } else {

      if (feedInfo.getViewType() == FeedViewType.FEED_TYPE_ADVERTISEMENT) {
        followButton.setVisibility(View.GONE);
        joinGroupButton.setVisibility(View.GONE);
        addDoctorButton.setVisibility(View.GONE);
      } else if (feedInfo.getViewType() == FeedViewType.FEED_TYPE_VOTE) {
        followButton.setVisibility(View.GONE);
        joinGroupButton.setVisibility(View.GONE);
        addDoctorButton.setVisibility(View.GONE);
      } else {
        followButton.setVisibility(View.VISIBLE);
        // 普通用户查看医生发布的动态：显示加入医咖群、添加医生
        if (AccountType.isUser() && TextUtils.equals(feedInfo.getAccountType(), AccountType.DOCTOR.ordinal() + "")) {
          joinGroupButton.setVisibility(View.VISIBLE);
          addDoctorButton.setVisibility(View.VISIBLE);

          // A local patient record for the author is what marks the doctor as already added. The
          // same check decides what the buttons do when tapped.
          if (BusinessLogic.getPatientInfoFromLocal(feedInfo.getAccountId()) != null) { // 已添加该医生
            joinGroupButton.setText("医咖群");
            addDoctorButton.setText("已添加医生");
            addDoctorButton.setBackgroundResource(R.drawable.bg_common_circle_corner_btn_gray);
            addDoctorButton.setTextColor(activity.getResources().getColor(
                R.color.common_dialog_single_choice_content));
          } else {
            joinGroupButton.setText("医咖群");
            addDoctorButton.setText("添加医生");
            addDoctorButton.setBackgroundResource(R.drawable.bg_common_round_corner_btn_blue3);
            addDoctorButton.setTextColor(activity.getResources().getColor(R.color.common_yuge_blue));
          }

        } else if (AccountType.isDoctor() && TextUtils.equals(feedInfo.getAccountType(),
            AccountType.DOCTOR.ordinal() + "")){ // 医生用户查看医生发布的动态
          joinGroupButton.setVisibility(View.VISIBLE);
          addDoctorButton.setVisibility(View.VISIBLE);
          joinGroupButton.setText("医咖群");
          addDoctorButton.setText("添加医生");
        } else {
          // INVISIBLE rather than GONE, so the buttons keep their space and the row layout stays
          // the same.
          joinGroupButton.setVisibility(View.INVISIBLE);
          addDoctorButton.setVisibility(View.INVISIBLE);
        }

        // A follow flag of "1" means followed. Any other value, including null or empty, shows the
        // blue "follow" style.
        if (TextUtils.equals(feedInfo.getFollow(), "1")){
          followButton.setBackgroundResource(R.drawable.bg_common_circle_corner_btn_gray);
          followButton.setTextColor(activity.getResources().getColor(
              R.color.common_dialog_single_choice_content));
          followButton.setText("已关注");
        } else {
          followButton.setBackgroundResource(R.drawable.bg_common_round_corner_btn_blue3);
          followButton.setTextColor(activity.getResources().getColor(R.color.common_yuge_blue));
          followButton.setText("关注");
        }

        followButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // The server call toggles the follow. On success, the local state flips based on the
            // current feedInfo follow value, not on the response body.
            BusinessLogic.toggleFollow(feedInfo.getAccountId(), new ResultCallback() {
              @Override
              public void onSuccess(Object result) {
                handleResult((JSONObject) result);
              }

              public void handleResult(JSONObject result) {
                if (TextUtils.equals("1", feedInfo.getFollow())) { //取消关注
                  // Unfollowing stores an empty string rather than another code. Every check here
                  // treats anything other than "1" as not followed, and buildResultIntent passes
                  // the value on unchanged.
                  feedInfo.setFollow("");

                  followButton.setBackgroundResource(R.drawable.bg_common_round_corner_btn_blue3);
                  followButton.setTextColor(activity.getResources().getColor(R.color.common_yuge_blue));
                  followButton.setText("关注");

                  ToastUtils.showBottom(activity, "已取消关注");

                } else { // 新关注
                  feedInfo.setFollow("1");

                  followButton.setBackgroundResource(R.drawable.bg_common_circle_corner_btn_gray);
                  followButton.setTextColor(activity.getResources().getColor(
                      R.color.common_dialog_single_choice_content));
                  followButton.setText("已关注");
                }
              }

              @Override
              public void onFail(int errorCode, String errorMessage) {
                ToastUtils.showBottom(activity, "操作失败，请稍后再试");
              }
            });
          }
        });

        joinGroupButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {// 加入医咖群
            // A doctor account never adds anyone from here. Both buttons show the identity-switch
            // dialog instead.
            if (AccountType.isDoctor()) { //  医生用户
              FeedActionHelper.showIdentitySwitchDialog(activity);
              return;
            }

            // If the doctor is already in the local list, the group chat opens at once. Otherwise
            // the user must confirm adding the doctor first.
            if (BusinessLogic.getPatientInfoFromLocal(feedInfo.getAccountId()) != null) {
              FeedActionHelper.openGroupChat(activity, feedInfo.getAccountId());
            } else {
              CustomAlertDialog.showConfirmDialog(activity, "提示", "加入医咖群会自动将该医生加入您的医生列表", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  // The loading dialog is cancelable, so the user can dismiss it. The callback
                  // still calls dismiss and updates the button when the result arrives.
                  final LoadingDialog loadingDialog = LoadingDialog.create(activity);
                  loadingDialog.setCancelable(true);
                  loadingDialog.show();

                  // The request type is sent as the decimal string of
                  // AddFriendRequestType.DOCTOR_PATIENT's ordinal.
                  BusinessLogic.addFriend(feedInfo.getAccountId(), AddFriendRequestType.DOCTOR_PATIENT.ordinal() + "", new ResultCallback() {
                    @Override
                    public void onSuccess(Object result) {
                      handleResult((JSONObject) result);
                    }

                    public void handleResult(JSONObject result) {
                      loadingDialog.dismiss();
                      addDoctorButton.setText("已添加医生");
                      addDoctorButton.setBackgroundResource(R.drawable.bg_common_circle_corner_btn_gray);
                      addDoctorButton.setTextColor(activity.getResources().getColor(
                          R.color.common_dialog_single_choice_content));

                      // The cached UserInfo is serialized to JSON and parsed back as a
                      // PatientInfo, which copies every field whose name matches. Storing that
                      // record is what later getPatientInfoFromLocal checks find. If getUserInfo
                      // returns null, nothing is stored, and a later tap offers to add the doctor
                      // again.
                      UserInfo userInfo = BusinessLogic.getUserInfo(feedInfo.getAccountId()); // 更新本地数据库
                      if (userInfo != null) {
                        PatientInfo patientInfo = JSON.parseObject(JSON.toJSONString(userInfo), PatientInfo.class);
                        BusinessLogic.addOrUpdatePatientInfoToLocal(patientInfo);
                      }

                      // After a successful add, the join flow goes straight into the group chat.
                      FeedActionHelper.openGroupChat(activity, feedInfo.getAccountId());
                    }

                    @Override
                    public void onFail(int errorCode, String errorMessage) {
                      loadingDialog.dismiss();
                      ToastUtils.showBottom(activity, "添加失败，请稍后再试");
                    }
                  });
                }
              }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  // Cancel closes every open CustomAlertDialog, not just this one.
                  CustomAlertDialog.dismissAll();
                }
              });
            }
          }
        });

        addDoctorButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) { // 添加为医生
            if (AccountType.isDoctor()) { //  医生用户
              FeedActionHelper.showIdentitySwitchDialog(activity);
              return;
            }

            // When the doctor is already added, this button opens the group chat as well.
            if (BusinessLogic.getPatientInfoFromLocal(feedInfo.getAccountId()) != null) {
              FeedActionHelper.openGroupChat(activity, feedInfo.getAccountId());
            } else {
              // Unlike the join path, adding here needs no confirmation and opens no chat
              // afterwards. It only updates the button and the local record.
              final LoadingDialog loadingDialog = LoadingDialog.create(activity);
              loadingDialog.setCancelable(true);
              loadingDialog.show();

              BusinessLogic.addFriend(feedInfo.getAccountId(), AddFriendRequestType
                  .DOCTOR_PATIENT.ordinal() + "", new ResultCallback() {
                @Override
                public void onSuccess(Object result) {
                  handleResult((JSONObject) result);
                }

                public void handleResult(JSONObject result) {
                  loadingDialog.dismiss();
                  addDoctorButton.setText("已添加医生");
                  addDoctorButton.setBackgroundResource(R.drawable.bg_common_circle_corner_btn_gray);
                  addDoctorButton.setTextColor(activity.getResources().getColor(
                      R.color.common_dialog_single_choice_content));

                  UserInfo userInfo = BusinessLogic.getUserInfo(feedInfo.getAccountId()); // 更新本地数据库
                  if (userInfo != null) {
                    PatientInfo patientInfo = JSON.parseObject(JSON.toJSONString(userInfo), PatientInfo.class);
                    BusinessLogic.addOrUpdatePatientInfoToLocal(patientInfo);
                  }
                }

                @Override
                public void onFail(int errorCode, String errorMessage) {
                  loadingDialog.dismiss();
                  ToastUtils.showBottom(activity, "添加失败，请稍后再试");
                }
              });
            }
          }
        });

      }
    }
  }

  /**
   * Looks up the title, option container and participant/state text used by bindVote.
   */
  private void initVoteViews(View rootView) {
    voteTitleView = (TextView) rootView.findViewById(R.id.tv_feed_vote_title);
    voteOptionsContainer = (LinearLayout) rootView.findViewById(R.id.ll_feed_vote_options_container);
    voteStateView = (TextView) rootView.findViewById(R.id.tv_feed_vote_player_count_and_state);
  }

  /**
   * Fills every widget found in inflateViews for the cached viewType. Each type-specific branch
   * reads fields that exist only for that type, so the conditions here must match the lookups in
   * inflateViews.
   */
  private void bindData(final FeedDetailInfo feedInfo) {
   bindContent(feedInfo);
    bindLocation(feedInfo);
    bindCounters(feedInfo);

    if (viewType != FeedViewType.FEED_TYPE_VOTE && viewType != FeedViewType.FEED_TYPE_ADVERTISEMENT) {
      bindCreator(feedInfo);
    }

    // The nine-grid adapter gets the feed's image info list and handles its own clicks.
    if (viewType == FeedViewType.FEED_TYPE_WORD_IMAGES) {
      picGrid.setAdapter(new NineGridViewClickAdapter(activity, feedInfo.getImageInfos()));
    }

    if (viewType == FeedViewType.FEED_TYPE_WORD_VIDEO) { // 视频封面下载并根据封面长宽设置封面尺寸
      // An approved video (status "2") gets a fixed cover box. Its width is the screen width minus
      // common_size_24, and its height is common_size_188. For example, on a 1080 px screen where
      // common_size_24 resolves to 72 px, the box is 1008 px wide.
      if (TextUtils.equals("2", feedInfo.getHotStatus())) { // 审核通过的视频封面使用固定尺寸
        // These casts assume the cover's parent is a FrameLayout that sits inside a LinearLayout.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ((FrameLayout) videoCoverView.getParent())
            .getLayoutParams();
        params.width = DensityUtils.getScreenWidth(activity) - activity.getResources().getDimensionPixelSize(R.dimen
            .common_size_24);
        params.height = activity.getResources().getDimensionPixelSize(R.dimen.common_size_188);
        ((FrameLayout) videoCoverView.getParent()).setLayoutParams(params);
      }
      // The cover loads with no explicit size. For videos that are not approved, the final image's
      // width and height decide the box size after loading.
      FrescoImageLoader.loadUrl(feedInfo.getCoverImgUrl(), videoCoverView, null, 0, 0, new BaseControllerListener() {
        @Override
        public void onFinalImageSet(String id, Object imageInfo, Animatable anim) {
          ImageInfo info = (ImageInfo) imageInfo;
          onImageLoaded(id, info, anim);
        }

        @Override
        public void onFailure(String id, Throwable throwable) {
          // On failure the default chat image becomes the placeholder, so the cover does not stay
          // blank.
          super.onFailure(id, throwable);
          ((GenericDraweeHierarchy) videoCoverView.getHierarchy()).setPlaceholderImage(R.drawable.chat_window_image_default);
        }

        public void onImageLoaded(String id, ImageInfo imageInfo, Animatable anim) {
          super.onFinalImageSet(id, imageInfo, anim);
          // Fixed-size covers skip this step. For the rest, calculateScaledSize turns the bitmap
          // size into the box size, and new LayoutParams replace the old ones, dropping any
          // margins or weight set in XML.
          if (!TextUtils.equals("2", feedInfo.getHotStatus())) { // 固定尺寸的封面不需要调整
            int[] outSize = FeedActionHelper.calculateScaledSize(activity, imageInfo.getWidth(), imageInfo
                .getHeight());
            ((FrameLayout) videoCoverView.getParent()).setLayoutParams(
                new LinearLayout.LayoutParams(outSize[0], outSize[1]));
          }
        }
      });
    }
    if (viewType == FeedViewType.FEED_TYPE_VOTE) {
      bindVote(feedInfo);
    }

    if (viewType == FeedViewType.FEED_TYPE_H5SHARE) {
      h5ShareTitleView.setText(feedInfo.getH5Title());
      h5ShareImageView.setImageURI(feedInfo.getH5Img());
    }

    // Only the advertisement type reaches bindAdvertisement, which sets the ad name, the
    // not-interested popup and the optional H5 block.
    if (viewType == FeedViewType.FEED_TYPE_ADVERTISEMENT) {
      bindAdvertisement(feedInfo);
    }
  }

  /**
   * Empty or null content hides the text view. Otherwise the text is linkified, and
   * SpanClickMovementMethod is set so the spans respond to taps.
   */
  private void bindContent(FeedDetailInfo feedInfo) {
    if (TextUtils.isEmpty(feedInfo.getContent())) {
      contentView.setVisibility(View.GONE);
    } else {
      contentView.setVisibility(View.VISIBLE);
      Spannable expressionContent = FeedActionHelper.linkify(activity,
          new SpannableString(feedInfo.getContent()));
      contentView.setText(expressionContent);
      contentView.setMovementMethod(SpanClickMovementMethod.getInstance());
    }
  }

  /**
   * The view is hidden only when both address fields are empty. The short address is shown if
   * present; otherwise the detailed address is shown.
   */
  private void bindLocation(final FeedDetailInfo feedInfo) {
    if (TextUtils.isEmpty(feedInfo.getLocation_address())
        && TextUtils.isEmpty(feedInfo.getLocation_addressDetail())) {
      locationView.setVisibility(View.GONE);
    } else {
      locationView.setVisibility(View.VISIBLE);
      locationView.setText(!TextUtils.isEmpty(feedInfo.getLocation_address()) ?
          feedInfo.getLocation_address() : feedInfo.getLocation_addressDetail());
      locationView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // The map screen needs a coordinate, so a missing one shows a toast instead of opening
          // it. Both address strings are passed along as extras.
          if (TextUtils.isEmpty(feedInfo.getLocation_coordinate())) { //缺少位置坐标
            ToastUtils.showBottom(activity, "没有位置坐标信息");
            return;
          }
          Intent intent = new Intent(activity, FeedMapActivity.class);
          intent.putExtra("location_coordinate", feedInfo.getLocation_coordinate());
          intent.putExtra("location_address", feedInfo.getLocation_address());
          intent.putExtra("location_addressDetail", feedInfo.getLocation_addressDetail());
          activity.startActivity(intent);
        }
      });
    }
  }

  /**
   * The name is set only when it is non-null, so a null name keeps the layout's default text. The
   * head image loads from the feed first and may be replaced later by the server's copy.
   */
  private void bindCreator(final FeedDetailInfo feedInfo) {
    String accountName = feedInfo.getAccountName();
    if (accountName != null) {
      creatorNameView.setText(accountName);
    }
    if (!TextUtils.isEmpty(feedInfo.getHeadImgUrl())) {
      FrescoImageLoader.loadUrl(feedInfo.getHeadImgUrl(), creatorHeadImageView);
    }

    // Once the author's raw info arrives, its medium-size image URL is compared with the feed's
    // head URL. The image reloads only when they differ, so the same picture is not fetched twice.
    // A failure leaves the first image in place.
    BusinessLogic.fetchRawUserInfoByAccount(feedInfo.getAccountId(), new ResultCallback() {
      @Override
      public void onSuccess(Object result) {
        handleResult((RawUserInfo) result);
      }

      public void handleResult(RawUserInfo userInfo) {
        if (userInfo != null && !TextUtils.isEmpty(userInfo.getAccountImage())) {
          if (!TextUtils.equals(ChatMessageUtils.getMediumImageUrl(userInfo.getAccountImage()), feedInfo.getHeadImgUrl())) {
            FrescoImageLoader.loadUrl(
                ChatMessageUtils.getMediumImageUrl(userInfo.getAccountImage()), creatorHeadImageView);
          }
        }
      }

      @Override
      public void onFail(int errorCode, String errorMessage) {
      }
    });

    // The publish time string is parsed to milliseconds and then formatted as a relative date.
    createTimeView.setText(DateUtils.formatRelativeDate(
        DateUtils.parseDateTimeMillis(feedInfo.getPublishTime())));

    if (TextUtils.isEmpty(feedInfo.getHospitalName())) {
      hospitalNameView.setVisibility(View.GONE);
    } else {
      hospitalNameView.setVisibility(View.VISIBLE);
      hospitalNameView.setText(feedInfo.getHospitalName());
    }
    creatorHeadImageView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // If the account type is not a number, it falls back to 0. Integer.valueOf(null) also
        // throws NumberFormatException, so a null account type also gives 0.
        int accountType = 0;
        try {
          accountType = Integer.valueOf(feedInfo.getAccountType());
        } catch (NumberFormatException e) {
          e.printStackTrace();
        }
        ActivityUtils.startFriendInfoDetailActivity(activity, feedInfo.getAccountId(), accountType, 0);
      }
    });
  }

  /**
   * Runs on first bind and again after each like toggle. It reapplies text, icon and colour, and
   * it resets the share and more listeners. The liked field mirrors feedInfo.isLike so that
   * buildResultIntent can report it.
   */
  private void bindCounters(FeedDetailInfo feedInfo) {
    String countOfLikes = feedInfo.getLikeCount();
    String countOfComments = feedInfo.getCommentCount();

    likeCountView.setText(countOfLikes);
    commentCountTextView.setText(countOfComments);

    liked = feedInfo.isLike();
    if (liked) {
      Drawable drawable = activity.getResources().getDrawable(R.drawable.ic_feed_liked_it);
      // setCompoundDrawables draws nothing unless the drawable has bounds. Here they come from the
      // drawable's minimum size.
      drawable.setBounds(new Rect(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight()));
      likeCountView.setCompoundDrawables(drawable, null, null, null);
      likeCountView.setTextColor(activity.getResources().getColor(R.color.common_yuge_blue));
    } else {
      Drawable drawable = activity.getResources().getDrawable(R.drawable.ic_feed_like_it);
      drawable.setBounds(new Rect(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight()));
      likeCountView.setCompoundDrawables(drawable, null, null, null);
      likeCountView.setTextColor(activity.getResources().getColor(R.color.common_black));
    }

    if (!TextUtils.isEmpty(feedInfo.getTag())) {
      tagView.setVisibility(View.VISIBLE);
      tagView.setText(feedInfo.getTag());
    } else {
      tagView.setVisibility(View.GONE);
      tagView.setText(null);
    }

    // The share count appears only for approved feeds (status "2"). Other feeds hide it and clear
    // its text.
    if (TextUtils.equals("2", feedInfo.getHotStatus())) {
      shareCountView.setVisibility(View.VISIBLE);
      shareCountView.setText(feedInfo.getShareCount());
    } else {
      shareCountView.setVisibility(View.GONE);
      shareCountView.setText("");
    }

    shareCountView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showShareMenu(feedInfo);
      }
    });

    moreButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showMoreMenu(feedInfo);
      }
    });
  }

  /**
   * The option list is rebuilt from scratch: each option view is followed by a gray divider.
   * Clearing the container first means a rebind after voting replaces the old rows instead of
   * adding to them.
   */
  private void bindVote(FeedDetailInfo feedInfo) {
    voteTitleView.setText(feedInfo.getTitle());

    voteStateView.setText(buildVoteCountText(feedInfo));
    voteOptionsContainer.removeAllViews();
    // Unchecked cast: contentMap's "optionList" must hold FeedVoteOption objects, and the option
    // at each index is read again in buildVoteOption.
    List<FeedVoteOption> optionList = (List<FeedVoteOption>) feedInfo.getContentMap().get("optionList");
    for (int i = 0, size = optionList.size(); i < size; i++) {
      View optionView = buildVoteOption(feedInfo.getArticleId(), i, feedInfo.getContentMap());
      voteOptionsContainer.addView(optionView);
      optionView = LayoutInflater.from(activity).inflate(R.layout.view_feed_option_divider_gray, null);
      voteOptionsContainer.addView(optionView);
    }
  }

  /**
   * Uses the article type name as the ad label and wires the not-show icon to the not-interested
   * popup.
   */
  private void bindAdvertisement(final FeedDetailInfo feedInfo) {
    advertisementNameView.setText(feedInfo.getArticleTypeName());
    advertisementNotShowView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showNotInterestedPopup(advertisementNotShowView, feedInfo);
      }
    });

    // The H5 block is hidden only when both the title and the image are empty. A block with either
    // one is shown, and a tap without a URL only shows a toast.
    if((TextUtils.isEmpty(feedInfo.getH5Title())) && (TextUtils.isEmpty(feedInfo.getH5Img()))) {
      h5ShareView.setVisibility(View.GONE);
    } else {
      h5ShareView.setVisibility(View.VISIBLE);
      h5ShareTitleView.setText(feedInfo.getH5Title());
      h5ShareImageView.setImageURI(feedInfo.getH5Img());

      h5ShareView.setOnClickListener(new View.OnClickListener() {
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

  /**
   * Builds the participant and time-left line from contentMap. The casts need boxed Integers under
   * "totalCount", "leftDays", "leftHours" and "leftMins". Example: active "1", totalCount 12,
   * leftDays 0, leftHours 5 gives "12人参与，还有5小时结束". A non-active vote always reads as ended.
   */
  private String buildVoteCountText(FeedDetailInfo feedInfo) {
    String voteState;
    boolean active = TextUtils.equals((String) feedInfo.getContentMap().get("active"), "1");
    int totalPeople = (int) feedInfo.getContentMap().get("totalCount");
    if (active) {
      int leftDays = (int) feedInfo.getContentMap().get("leftDays");
      int leftHours = (int) feedInfo.getContentMap().get("leftHours");
      int leftMins = (int) feedInfo.getContentMap().get("leftMins");
      // Days take priority. When leftDays is 0, the empty placeholder is always overwritten,
      // because the three checks below cover every mix of hours and minutes, ending with the
      // "ended" text when all are zero.
      voteState = leftDays == 0 ? "" : totalPeople + "人参与，还有" + leftDays + "天结束";
      if (leftDays == 0 && leftHours != 0) {
        voteState = totalPeople + "人参与，还有" + leftHours + "小时结束";
      }
      if (leftDays == 0 && leftHours == 0 && leftMins != 0) {
        voteState = totalPeople + "人参与，还有" + leftMins + "分钟结束";
      }
      if (leftDays == 0 && leftHours == 0 && leftMins == 0) {
        voteState = totalPeople + "人参与，已结束";
      }
    } else {
      voteState = totalPeople + "人参与，已结束";
    }
    return voteState;
  }

  /**
   * Hands the video URL, article id and ext01 value to FeedActionHelper, which does the actual
   * playback.
   */
  private void playVideo(FeedDetailInfo feedInfo) {
    FeedActionHelper.playVideo(activity, feedInfo.getVideoUrl(), feedInfo.getArticleId(),
        feedInfo.getExt01());
  }

  /**
   * Same arguments as playback, plus an empty string as the last argument to downloadVideo.
   */
  private void saveVideo(FeedDetailInfo feedInfo) {
    FeedActionHelper.downloadVideo(activity, feedInfo.getVideoUrl(), feedInfo.getArticleId(),
        feedInfo.getExt01(), "");
  }

  /**
   * A value of -1 is ignored. Any other value hides the play icon and shows the progress. Valid
   * only for the video type, since the widgets are null otherwise.
   */
  public void showVideoProgress(int progress) {
    if (progress != -1) {
      videoPlayIcon.setVisibility(View.INVISIBLE);
      progressView.setVisibility(View.VISIBLE);
      progressView.setProgress(progress);
    }
  }

  public void onVideoLoadError(String errorMsg) {
    progressView.setVisibility(View.GONE);
    videoPlayIcon.setVisibility(View.VISIBLE);
  }

  /**
   * Hiding the progress view also re-enables cover taps and long presses, since both handlers
   * check its visibility.
   */
  public void hideVideoProgress() {
    progressView.setVisibility(View.GONE);
    videoPlayIcon.setVisibility(View.VISIBLE);
  }

  public void onVideoLoadFailed(String errorMsg) {
    progressView.setVisibility(View.GONE);
    videoPlayIcon.setVisibility(View.VISIBLE);
  }

  /**
   * The like state and count are captured before the call, so the callback works from the values
   * seen at tap time. Examples: liked with "5" becomes "4" and not liked; not liked with ""
   * becomes "1"; not liked with "7" becomes "8".
   */
  private void toggleLike(final FeedDetailInfo feedInfo) {
    final boolean isLiked = feedInfo.isLike();
    final String likeCount = feedInfo.getLikeCount();
    BusinessLogic.likeFeed(feedInfo.getArticleId(), new ResultCallback() {
      @Override
      public void onSuccess(Object result) {
        handleResult((JSONObject) result);
      }

      public void handleResult(JSONObject result) {
        if (isLiked) {
          int countInt = Integer.valueOf(likeCount) - 1;
          // Unliking from "1" gives 0, which is stored as "0".
          if (countInt == 0) {
            feedInfo.setLikeCount("0");
          } else {
            feedInfo.setLikeCount(countInt + "");
          }
        } else {
          if (TextUtils.isEmpty(likeCount)) {
            feedInfo.setLikeCount("1");
          } else {
            int countInt = Integer.valueOf(likeCount) + 1;
            feedInfo.setLikeCount(countInt + "");
          }
        }
        feedInfo.setLike(!isLiked);
        // Rebinding refreshes the count text, icon, colour and the liked field in one place.
        bindCounters(feedInfo);
      }

      @Override
      public void onFail(int errorCode, String errorMessage) {
        // The server's message is shown when present; otherwise a generic failure text is shown.
        ToastUtils.showBottom(activity, TextUtils.isEmpty(errorMessage) ? "操作失败，请稍后再试" : errorMessage);
      }
    });
  }

  /**
   * A successful delete finishes the activity with the deleted id in the result. A failure keeps
   * the screen and shows a toast.
   */
  private void deleteFeed() {
    BusinessLogic.deleteArticle(feedInfo.getArticleId(), new ResultCallback() {
      @Override
      public void onSuccess(Object result) {
        handleResult((JSONObject) result);
      }

      public void handleResult(JSONObject result) {
        finishWithDeleted();
      }

      @Override
      public void onFail(int errorCode, String errorMessage) {
        ToastUtils.showBottom(activity, TextUtils.isEmpty(errorMessage) ? "删除失败，请稍后再试" : errorMessage);
      }
    });
  }

  /**
   * Only the no-result view's visibility changes; the rest of the header is untouched.
   */
  public void setHeaderVisibility(int visibility) {
    noResultView.setVisibility(visibility);
  }

  /**
   * The base count comes from the header's comment text. Examples: "10" plus "2" gives 12, and
   * "10" minus "1" gives 9. If the header text is not a number, the count restarts at 0. If
   * addCount is not a number, the parsed base is kept. Both comment views get the result.
   */
  public void updateCommentCount(boolean isAddComment, String addCount) {

    int countInt = 0;
    try {
      countInt = Integer.valueOf(commentCountView.getText().toString());
      if (isAddComment) {
        countInt += Integer.valueOf(addCount);
      } else {
        countInt -= Integer.valueOf(addCount);
      }
    } catch (NumberFormatException ex) {
      ex.printStackTrace();
    }
    commentCountTextView.setText(countInt + "");
    commentCountView.setText(countInt + "");
  }

  /**
   * If the viewer has already answered ("answer" is "1"), every option shows as a result bar.
   * Otherwise an active vote shows tappable options, and an ended vote shows results.
   */
  private View buildVoteOption(final String articleId, final int index, Map<String, Object> contentMap) {
    TextView textView;
    boolean voted = TextUtils.equals((String) contentMap.get("answer"), "1");
    boolean active = TextUtils.equals((String) contentMap.get("active"), "1");

    LayoutInflater inflater = LayoutInflater.from(activity);
    if (voted) { // 已投票，显示结果
      return buildVoteResultView(((List<FeedVoteOption>) contentMap.get("optionList")).get(index));
    } else {
      if (active) { // 活动进行中且还没投票，显示投票选项
        textView = (TextView) inflater.inflate(R.layout.view_feed_type_vote_single_option, null);
        textView.setText(((List<FeedVoteOption>) contentMap.get("optionList")).get(index).getContent());
        textView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // The option index is sent as a string. On success, the returned contentMap replaces
            // the feed's map, hasVoted turns on the bar animation, and bindVote rebuilds every row
            // as a result view. A failed vote is silently ignored.
            submitVote(articleId, index + "", new ResultCallback() {
              @Override
              public void onSuccess(Object result) {
                handleResult((FeedInfo) result);
              }

              @Override
              public void onFail(int errorCode, String errorMessage) {

              }

              public void handleResult(FeedInfo result) {
                feedInfo.setContentMap(result.getContentMap());
                hasVoted = true;
                bindVote(feedInfo); // 刷新投票结果
              }
            });
          }
        });
        return textView;
      } else { // 活动结束，显示结果
        return buildVoteResultView(((List<FeedVoteOption>) contentMap.get("optionList")).get(index));
      }
    }
  }

  /**
   * Inflates one result row: a progress bar filled to the option's rate, the option name and a
   * voter count.
   */
  private View buildVoteResultView(FeedVoteOption feedVoteOption) {
    View optionResultView = LayoutInflater.from(activity)
        .inflate(R.layout.view_feed_type_vote_single_option_result, null);
    ProgressBar progressBar = (ProgressBar) optionResultView
        .findViewById(R.id.view_feed_type_vote_single_option_result_progressbar);
    TextView optionNameView = (TextView) optionResultView
        .findViewById(R.id.view_feed_type_vote_single_option_result_name);
    TextView optionResultNumView = (TextView) optionResultView
        .findViewById(R.id.view_feed_type_vote_single_option_result_num);

    // The rate's text form is cut at the decimal point: 37.5 becomes "37.5", then 37. The index >
    // 0 check strips the fraction only when the dot is not the first character.
    String rateStr = String.valueOf(feedVoteOption.getRate());
    int rateInt;
    if (TextUtils.isEmpty(rateStr)) {
      rateInt = 0;
    } else {
      int index = rateStr.indexOf(".");
      if (index > 0) {
        rateStr = rateStr.substring(0, index);
        rateInt = Integer.valueOf(rateStr);
      } else {
        rateInt = Integer.valueOf(rateStr);
      }
    }

    setVoteProgress(progressBar, rateInt);

    optionResultNumView.setText(feedVoteOption.getCount() + "人");

    // 根据是否我所投的票设置颜色等
    if (TextUtils.equals(feedVoteOption.getChoose(), "1")) { // 是我投的票，蓝色文字
      // The viewer's own choice gets the voted icon appended, a blue bar drawable, and blue text
      // on both labels.
      optionNameView.setText(appendVotedIcon(feedVoteOption.getContent()));
      progressBar.setProgressDrawable(activity.getResources().getDrawable(R.drawable.progressbar_feed_vote_option_result_blue));
      optionNameView.setTextColor(Color.parseColor("#5B86B9"));
      optionResultNumView.setTextColor(Color.parseColor("#5B86B9"));
    } else {
      optionNameView.setText(feedVoteOption.getContent());
      progressBar.setProgressDrawable(activity.getResources().getDrawable(R.drawable.progressbar_feed_vote_option_result_gray));
      optionNameView.setTextColor(activity.getResources().getColor(R.color.common_black));
      optionResultNumView.setTextColor(activity.getResources().getColor(R.color.common_black));
    }
    return optionResultView;
  }

  /**
   * After a vote in this session, bars animate from 0 to the rate over 600 ms. The first render
   * sets them directly. hasVoted never resets, so any later rebuild also animates.
   */
  private void setVoteProgress(final ProgressBar progressBar, int progress) {
    if (hasVoted) {
      ValueAnimator anim = ValueAnimator.ofInt(0, progress)
          .setDuration(600);
      anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
          int currValue = (Integer) animation.getAnimatedValue();
          progressBar.setProgress(currValue);
        }
      });
      anim.start();
    } else {
      progressBar.setProgress(progress);
    }
  }

  /**
   * Three spaces are appended, and the image span covers only the last one. For example, "A"
   * becomes "A   " with length 4, so the span covers [3, 4). The bounds start at y = 3, which
   * makes the drawn height 3 px less than the intrinsic height.
   */
  private SpannableString appendVotedIcon(String voteOptionName) {
    SpannableString spannableString = new SpannableString(voteOptionName + "   ");
    int len = spannableString.length();
    ImageSpan imageSpan;
    Drawable drawable = activity.getResources().getDrawable(R.drawable.ic_feed_type_voted);
    drawable.setBounds(0, 3, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
    imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
    spannableString.setSpan(imageSpan, len - 1, len, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

    return spannableString;
  }

  /**
   * Sends the vote and returns the updated FeedInfo through the given callback.
   */
  private void submitVote(String articleId, String voteOption, ResultCallback<FeedInfo> resultCallback) {
    BusinessLogic.getFeedVoteInfo(articleId, voteOption, resultCallback);
  }

  /**
   * The popup is created once and reused. Its offsets come from the last touch position recorded
   * by recordTouchPosition. The single item copies the whole text of the view, not a selection.
   */
  private void showCopyMenu(final TextView textView) {
    List<String> items = new ArrayList<>();
    items.add("复制");

    if (popupMenu == null) {
      popupMenu = new ListPopupHelper(textView.getContext());
    }

    popupMenu.setXOffset(touchX);
    popupMenu.setYOffset(touchY);

    final ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context
        .CLIPBOARD_SERVICE);
    popupMenu.setAnchorView(textView);
    popupMenu.setItems(items);
    popupMenu.setFocusable(true);
    popupMenu.show();
    // The item listener is set after show and replaced on every call. Either way, it captures this
    // call's text view and clipboard.
    popupMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        clipboard.setText(textView.getText().toString());
        popupMenu.dismiss();
      }
    });
  }

  /**
   * The owner should call this on touch events so the copy menu appears near the press. The
   * coordinates are relative to the view that received the event.
   */
  public void recordTouchPosition(MotionEvent event) {
    touchX = event.getX();
    touchY = event.getY();
  }

  /**
   * The activity's own launching intent is reused when it exists. deletedFeedId is added,
   * RESULT_OK is set, and the activity is finished, so the caller can drop the feed from its list.
   */
  private void finishWithDeleted() {
    Intent data = activity.getIntent();
    if (data == null) {
      data = new Intent();
    }
    data.putExtra("deletedFeedId", feedInfo.getArticleId());
    activity.setResult(Activity.RESULT_OK, data);
    activity.finish();
  }

  /**
   * The counts are read back from the displayed text, so they include like toggles and
   * updateCommentCount changes. isFollow is the raw follow string, and the vote map is added only
   * when present.
   */
  public Intent buildResultIntent() {
    Intent data = activity.getIntent();
    if (data == null) {
      data = new Intent();
    }
    data.putExtra("feedId", feedInfo.getArticleId());
    data.putExtra("commentCount", commentCountTextView.getText().toString());
    data.putExtra("likeCount", likeCountView.getText().toString());
    data.putExtra("isLike", liked);
    data.putExtra("isFollow", feedInfo.getFollow());

    if (feedInfo.getContentMap() != null) {
      // The cast requires the map implementation to be Serializable; otherwise it throws
      // ClassCastException.
      data.putExtra("voteContentMap", (Serializable) feedInfo.getContentMap());
    }

    return data;
  }

  public NineGridView getPicGrid() {
    return picGrid;
  }

  public View getHeaderView() {
    return headerView;
  }

  /**
   * The popup is shown below the icon, shifted left by a fixed dp offset. Confirming sends a
   * not-interested mark with type "3" and, on success, finishes the screen the same way a delete
   * does, so the caller also gets deletedFeedId.
   */
  private void showNotInterestedPopup(View parentView, final FeedDetailInfo feedInfo) {
    final NotShowAdPopup notShowAdPopup = new NotShowAdPopup(activity);
    notShowAdPopup.setFocusable(true);
    int xOff = DensityUtils.dp2px(activity, -137.0F);
    notShowAdPopup.showAsDropDown(parentView, xOff, 0);
    notShowAdPopup.setOnNotShowOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        notShowAdPopup.dismiss();
        BusinessLogic.markFeedNotInterested(feedInfo.getArticleId(), "3", new ResultCallback() {
          @Override
          public void onSuccess(Object result) {
            handleResult((JSONObject) result);
          }

          public void handleResult(JSONObject result) {
            finishWithDeleted();
          }

          @Override
          public void onFail(int errorCode, String errorMessage) {
            ToastUtils.showBottom(activity, TextUtils.isEmpty(errorMessage) ? "操作失败，请稍后再试" : errorMessage);
          }
        });

      }
    });
  }


  /**
   * Tapping again while the menu is open closes it. Each show recomputes which items are visible:
   * delete for the viewer's own feed that is not approved, share for an approved feed with a video
   * URL, and save whenever there is a video URL. Example: the viewer's own approved video shows
   * save and share but not delete.
   */
  public void showMoreMenu(final FeedDetailInfo info) {
    if(moreMenu != null) {
      if (moreMenu.isShowing()) {
        moreMenu.dismiss();
        return;
      }
    } else {
      moreMenu = new BottomMenuPopup(activity);
      moreMenu.setFocusable(true);
    }

    // The menu is shown before its items are set, and the visibility values below are applied
    // right after.
    moreMenu.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);

    int deleteVisibility = View.GONE;
    if (SessionStore.getAccountId(activity).equals(info.getAccountId())
        && !TextUtils.equals("2", info.getHotStatus())) { // 只有自己发的且未审核通过才显示删除
      deleteVisibility = View.VISIBLE;
    }

    int shareVisibility = View.GONE;
    if (TextUtils.equals(info.getHotStatus(), "2") && !TextUtils.isEmpty(info.getVideoUrl())) { // 审核通过展示分享按钮
      shareVisibility = View.VISIBLE;
    }

    int saveVisibility = View.VISIBLE;
    if (TextUtils.isEmpty(info.getVideoUrl())) { // 视频的操作
      saveVisibility = View.GONE;
    }

    moreMenu.addMenuItems(saveVisibility, deleteVisibility, shareVisibility);

    // The click listener is replaced on each show. Index 0 is report, 1 save, 2 delete after
    // confirmation, and 3 share.
    moreMenu.setOnBottomMenuClickListener(new BottomMenuPopup.OnBottomMenuClickListener() {
      @Override
      public void onMenuItemClick(int index) {
        if (index == 0) { // report
          showReportDialog(info);
        } else if (index == 1) { // 保存视频
          saveVideo(feedInfo);
        } else if (index == 2) { // 删除
          CustomAlertDialog.showConfirmDialog(activity, "提示", "是否删除此动态?", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              deleteFeed();
            }
          }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              CustomAlertDialog.dismissAll();
            }
          });
        } else if (index == 3){ // 分享
          showShareMenu(info);
        }
      }
    });
  }

  /**
   * Tapping again while the menu is open closes it. Indexes 0 to 2 hand the same webpage
   * SharedContent (fixed title, feed content, share URL, cover) to three ShareHelper platform
   * methods, all reporting back through shareListener. Index 3 forwards the feed as an in-app chat
   * message.
   */
  public void showShareMenu(final FeedDetailInfo info) {
    if(shareMenu != null) {
      if(shareMenu.isShowing()) {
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
      public void onShareTypeSelected(int index) {
        if (index == 0) {
          SharedContent shareContent = new SharedContent(SharedContentType.WEBPAGE, "医咖视频",
              info.getContent(), info.getShareUrl(), info.getCoverImgUrl());
          ShareHelper.shareToWechat(activity, shareContent, shareListener);
        } else if (index == 1) {
          SharedContent shareContent = new SharedContent(SharedContentType.WEBPAGE, "医咖视频",
              info.getContent(), info.getShareUrl(), info.getCoverImgUrl());
          ShareHelper.shareToWechatMoments(activity, shareContent, shareListener);
        } else if (index == 2) {
          SharedContent shareContent = new SharedContent(SharedContentType.WEBPAGE, "医咖视频",
              info.getContent(), info.getShareUrl(), info.getCoverImgUrl());
          ShareHelper.shareToSinaWeibo(activity, shareContent, shareListener);
        } else if (index == 3) { // 朋友
          // The HTML chat message is serialized to a JSON string for TransmitActivity, with the
          // article id passed separately.
          Intent intent = new Intent(activity, TransmitActivity.class);
          intent.putExtra("chatMessage", JSON.toJSONString(ChatMessageFactory.createHtmlMessage(activity, "",
              info.getShareUrl(), "医咖视频", info.getContent(), info.getCoverImgUrl())));
          intent.putExtra("articleId", info.getArticleId());
          activity.startActivity(intent);

        }
      }
    });
  }

  /**
   * Calling this while the dialog is showing only closes it. Otherwise a new dialog is built each
   * time, so no reason text from an earlier report carries over.
   */
  private void showReportDialog(final FeedDetailInfo info) {
    if (reportDialog != null && reportDialog.isShowing()) {
      reportDialog.dismiss();
      return;
    }

    reportDialog = new ComplaintDialog(activity, new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        String reason = reportDialog.getReasonText();
        // An empty reason keeps the dialog open and shows a toast. Nothing is sent until the user
        // types something.
        if (TextUtils.isEmpty(reason)) {
          ToastUtils.showBottom(activity, "请输入举报原因");
          return;
        }

        BusinessLogic.reportFeed(info.getArticleId(), "1", reason, new ResultCallback() {
          @Override
          public void onSuccess(Object result) {
            handleResult((JSONObject) result);
          }

          public void handleResult(JSONObject result) {
            ToastUtils.showBottom(activity, "举报成功");
          }

          @Override
          public void onFail(int errorCode, String errorMessage) {
            ToastUtils.showBottom(activity, TextUtils.isEmpty(errorMessage) ? "举报失败，请稍后再试" : errorMessage);
          }
        });

        // The dialog closes right after the request is sent, without waiting for the result. The
        // outcome shows up later only as a toast.
        reportDialog.dismiss();
      }
    });

    reportDialog.show();
  }
}
