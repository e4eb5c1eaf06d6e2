/*
 * Wraps one large video view inflated into this RelativeLayout; callers render a stream through
 * getVideoView and record its owner with setUserId.
 */
package com.oblerio.yixin.videoconference.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.rtmp.ui.TXCloudVideoView;
import com.oblerio.yixin.R;

public class TICBigVideoLayout extends RelativeLayout {

  private ViewGroup rootLayout;

  private TXCloudVideoView videoView;

  private TextView switchToBoardText;

  private String userId;

  public TXCloudVideoView getVideoView() {
    return videoView;
  }

  public TICBigVideoLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    initViews();
  }

  public TICBigVideoLayout(Context context) {
    this(context, null);
  }

  public String getUserId() {
    return userId;
  }

  public void setUserId(String userId) {
    this.userId = userId;
  }

  private void initViews() {
    // With attachToRoot true, inflate returns this view itself, so rootLayout is this layout and
    // the lookups search its inflated children.
    rootLayout = (ViewGroup) LayoutInflater.from(getContext()).inflate(
        R.layout.view_tic_big_video_layout, this, true
    );
    videoView = (TXCloudVideoView) rootLayout.findViewById(R.id.big_video_view);
    switchToBoardText = (TextView) rootLayout.findViewById(R.id.tv_switch_to_board);
  }
};
