/*
 * Builds one video tile: a video view, a placeholder with the user's head image and name for when
 * there is no video, a volume icon and an online-state icon. Touches go to a GestureDetector,
 * which turns taps into calls to the listener given to setOnClickListener and, when setMoveable is
 * true, drags into margin changes. setBackgroundWithHeadImg maps a stream user id to a plain user
 * id and fills head image and name from BusinessLogic's cache or an asynchronous fetch.
 */
package com.oblerio.yixin.videoconference.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.FrescoImageLoader;
import com.oblerio.yixin.core.model.UserInfo;

import java.util.List;

/**
 * 音视频布局，包括TXCloudVideoView、用户头像、用户名、音量及在线状态图标。
 */

public class TICVideoLayout extends RelativeLayout implements View.OnClickListener {

  private TXCloudVideoView videoView;

  private ViewGroup rootLayout;

  private SimpleDraweeView userHeadImg;

  private ImageView audioVolumeIcon;

  private FrameLayout noVideoLayout;

  private TextView userNameText;

  private ImageView waitingVideoIcon;

  private ImageView onlineStateIcon;

  private GestureDetector gestureDetector;

  /**
   * Holds the listener given to the overridden setOnClickListener; taps reach it only through the
   * gesture detector.
   */
  private OnClickListener clickListener;

  /**
   * When false, drags are ignored and the tile stays where its layout put it.
   */
  private boolean moveable;

  private boolean initialized = false;

  private Animation loadingAnimation;

  private boolean showAudioVolume = true;

  private boolean showOnlineState = true;

  public TICVideoLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    initViews();
    initGestures();
    initExtras();
  }

  public TICVideoLayout(Context context) {
    this(context, null);
  }

  public TXCloudVideoView getVideoView() {
    return videoView;
  }

  private String userId;

  public String getUserId() {
    return userId;
  }

  public void setUserId(String userId) {
    this.userId = userId;
  }

  public ImageView getOnlineStateView(){

    return this.onlineStateIcon;

  }
  public SimpleDraweeView getUserHeadImg() {
    return userHeadImg;
  }

  /**
   * Four states by threshold, e.g. 85 shows the high icon, 55 the middle one, 25 the low one, and
   * 10 hides the icon.
   */
  public void setAudioVolumeProgress(int progress) {
    if (null==audioVolumeIcon){
      return;
    }
    if (progress >= 70) {
      audioVolumeIcon.setVisibility(View.VISIBLE);
      audioVolumeIcon.setBackgroundResource(R.drawable.ic_rtav_audio_volume_high);
    } else if (progress >= 50) {
      audioVolumeIcon.setVisibility(View.VISIBLE);
      audioVolumeIcon.setBackgroundResource(R.drawable.ic_rtav_audio_volume_middle);
    } else if (progress >= 20) {
      audioVolumeIcon.setVisibility(View.VISIBLE);
      audioVolumeIcon.setBackgroundResource(R.drawable.ic_rtav_audio_volume_low);
    } else {
      audioVolumeIcon.setVisibility(View.GONE);
    }
  }

  private void initViews() {
    rootLayout = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.view_tic_video_layout, this, true);
    userHeadImg = (SimpleDraweeView) rootLayout.findViewById(R.id.tic_cloud_user_head);
    videoView = (TXCloudVideoView) rootLayout.findViewById(R.id.tic_cloud_video_view);

    audioVolumeIcon = (ImageView) rootLayout.findViewById(R.id.tic_cloud_pb_audio);
    noVideoLayout = (FrameLayout) rootLayout.findViewById(R.id.tic_cloud_fl_no_video);
    waitingVideoIcon = (ImageView) rootLayout.findViewById(R.id.tic_cloud_iv_waiting_video);
    userNameText = (TextView) rootLayout.findViewById(R.id.tic_cloud_tv_user_name);
    loadingAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_loading);
    // A linear interpolator keeps the loading rotation at a constant speed.
    loadingAnimation.setInterpolator(new LinearInterpolator());

    onlineStateIcon = (ImageView) rootLayout.findViewById(R.id.tic_cloud_online_state);
    // The online-state icon starts hidden; callers show it through getOnlineStateView.
    onlineStateIcon.setVisibility(GONE);
  }

  private void initGestures() {
    gestureDetector = new GestureDetector(getContext(),
        new GestureDetector.SimpleOnGestureListener() {
          // Returning true on the down event keeps the detector receiving the rest of the gesture;
          // false would end it before any scroll or tap.
          public boolean onDown(MotionEvent e) {
            return true;
          }

          public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (!moveable) {
              return false;
            }
            // Only RelativeLayout.LayoutParams are moved; under other params the drag is still
            // consumed but nothing moves.
            if (getLayoutParams() instanceof LayoutParams) {
              LayoutParams params = (LayoutParams) getLayoutParams();
              // The offset from the down event to the current event is added to the margins the
              // tile has at this call, e.g. margins 10,20 with an offset of 5,-3 become 15,17.
              int left = (int) (params.leftMargin + (e2.getX() - e1.getX()));
              int top = (int) (params.topMargin + (e2.getY() - e1.getY()));
              params.leftMargin = left;
              params.topMargin = top;
              setLayoutParams(params);
            }
            return true;
          }

          public boolean onSingleTapUp(MotionEvent e) {
            if (clickListener != null) {
              clickListener.onClick(TICVideoLayout.this);
            }
            return true;
          }
        });
    // The touch listener returns the detector's result, so consumed gestures do not reach the base
    // class touch handling.
    setOnTouchListener(new OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
      }
    });
  }

  @Override
  public void setOnClickListener(OnClickListener listener) {
    // Stores the listener instead of passing it to the base class, so clicks are delivered only by
    // onSingleTapUp.
    clickListener = listener;
  }

  public void setMoveable(boolean moveable) {
    this.moveable = moveable;
  }

  public void setSpeakerState(boolean isOn) {
    if (isOn) {
      audioVolumeIcon.setImageResource(R.drawable.ic_video_conference_audience_speker_off);
    } else {
      audioVolumeIcon.setImageResource(R.drawable.ic_video_conference_audience_speker_on);
    }
  }

  public void setAudioVolumeVisibility(int visibility) {
    audioVolumeIcon.setVisibility(visibility);

  }

  public void setAudioVolumeProgressBarVisibility(int visibility) {

  }

  private void setUserName(String userName) {
    userNameText.setVisibility(VISIBLE);
    userNameText.setText(userName);
  }

  boolean screenShare = false;

  /**
   * Ids of the form name@suffix are cut to name; if that part contains _screen it is cut again at
   * the first underscore and marked as a screen share, e.g. u1_screen@r gives u1 with screenShare
   * true. Ids without @ are used as given.
   */
  public void setBackgroundWithHeadImg(String userId) {
    if (null == userId) {
      return;
    }
    screenShare = false;
    if (userId.contains("@")) {
      userId = userId.split("@")[0];
      if (userId.contains("_screen")) {
        userId = userId.split("_")[0];
        screenShare = true;
      }
    }

    UserInfo userInfo = BusinessLogic.getUserInfo(userId);
    if (userInfo != null) {
      // Cached details are applied directly; otherwise only the first fetched user is used, and an
      // empty result or a failure leaves the tile unchanged.
      FrescoImageLoader.loadUrl(userInfo.getImageUrl(), userHeadImg, 0, 0);
      setUserName(screenShare ? userInfo.getUserName() + "" : userInfo.getUserName());
    } else {
      BusinessLogic.fetchUserInfos(new String[]{userId}, new ResultCallback() {
        @Override
        public void onSuccess(Object data) {
          onUsersLoaded((List<UserInfo>) data);
        }

        public void onUsersLoaded(List<UserInfo> userInfoList) {

          if (userInfoList != null && !userInfoList.isEmpty()) {
            FrescoImageLoader.loadUrl(userInfoList.get(0).getImageUrl(), userHeadImg, 0, 0);
            setUserName(screenShare ? userInfoList.get(0).getUserName() + "" : userInfoList.get(0).getUserName());
          }
        }

        @Override
        public void onFail(int errorCode, String errorMessage) {
        }
      });

    }
  }

  public void setVideoViewVisibility(int visibility) {
    videoView.setVisibility(visibility);
    // The placeholder is made INVISIBLE rather than GONE, so it keeps its space in the layout
    // while video shows.
    if (visibility == VISIBLE) {
      noVideoLayout.setVisibility(INVISIBLE);
    } else {
      noVideoLayout.setVisibility(VISIBLE);

    }
  }

  @Override
  public void onClick(View v) {

  }

  private void initExtras() {

  }

}
