/*
 * Keeps a fixed pool of 200 video tiles as children of this LinearLayout, all created hidden when
 * the view is constructed. memberEnter gives a user a free tile or returns the tile already bound
 * to that user, memberLeave frees it again, and findLayoutByUserId and getVideoLayout look tiles
 * up by user or index. Taps on a tile report its pool index through ChildVideoViewClickListener,
 * and taps on its online-state icon go to OnlineStateClickListener; both listeners are read at
 * click time, so they may be set after construction.
 */
package com.oblerio.yixin.videoconference.core;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.oblerio.yixin.common.utils.Logger;

import java.util.ArrayList;
import java.util.Iterator;

public class TICVideoRootView extends LinearLayout {
  // 日志
  private static final String TAG = TICVideoRootView.class.getSimpleName();
  // 显示宽度
  private int viewWidth;
  private Context context;
  // 用户id
  private String userId;
  // 视频窗口
  private ArrayList<TICVideoLayout> videoLayouts;
  // 回调接口
  public ChildVideoViewClickListener childVideoListener;
  // 回调接口
  public OnlineStateClickListener onlineStateListener;


  public TICVideoRootView(Context context) {
    super(context);
    init(context);
  }


  public TICVideoRootView(Context context, AttributeSet attrs) {//在xml中使用必须要有
    super(context, attrs);
    init(context);
  }

  public TICVideoRootView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(context);
  }

  public void setUserId(String userId) {
    this.userId = userId;
  }

  private void init(Context context) {
    this.context = context;
    // The pool must exist before addLayouts sizes and attaches it, so these two calls must stay in
    // this order.
    createLayouts();//初始化视频列表
    addLayouts();
  }

  private void addLayouts() {
    int screenWidth = getScreenWidth(context);

    // Every tile gets 126dp by 100dp, converted with dp2px.
    int width = dp2px(126);
    int height = dp2px(100);
    int topMargin = dp2px(10);

    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
    layoutParams.topMargin = topMargin;

    for (int i = 0; i < videoLayouts.size(); i++) {
      TICVideoLayout videoLayout = videoLayouts.get(i);
      if (i == 0) {
        layoutParams.topMargin = 0;
      }
      videoLayout.setLayoutParams(layoutParams);
      videoLayout.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {//子类视频点击切换到大视频
          if (childVideoListener != null) {
            // The tag is the pool index set in createLayouts, so the listener receives 0 to 199.
            childVideoListener.onVideoClick((Integer) v.getTag());
          }
        }
      });
      videoLayout.getOnlineStateView().setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {//在线状态点击展示成员列表
          if (onlineStateListener != null) {
            onlineStateListener.onOnlineStateClick();
          }
        }
      });
      addView(videoLayout);
    }
  }

  private int getScreenWidth(Context context) {
    if (context == null) {
      return 0;
    }
    return context.getResources().getDisplayMetrics().widthPixels;
  }

  /**
   * 创建窗口布局
   */
  public void createLayouts() {
    videoLayouts = new ArrayList<TICVideoLayout>();
    for (int i = 0; i < 200; i++) {
      TICVideoLayout videoLayout = new TICVideoLayout(context);
      videoLayout.setVisibility(GONE);
      // Ids start at 1000 so each tile has a distinct view id; the tag keeps the plain index for
      // click reporting.
      videoLayout.setId(1000 + i);
      videoLayout.setClickable(true);
      videoLayout.setTag(i);
      videoLayout.setBackgroundColor(0xFF000000);
      videoLayouts.add(i, videoLayout);
    }
  }

  /**
   * 获取界面布局
   */
  public TICVideoLayout getVideoLayout(int index) {
    // Valid indexes are 0 to 199; others throw IndexOutOfBoundsException.
    return videoLayouts.get(index);
  }

  /**
   * 根据用户id寻找窗口布局
   */
  public TICVideoLayout findLayoutByUserId(String userId) {
    TICVideoLayout videoLayout;
    for (Iterator<TICVideoLayout> it = videoLayouts.iterator(); it.hasNext(); ) {
      videoLayout = it.next();
      String _userId = videoLayout.getUserId();
      // Free tiles have a null id and are skipped; the match ignores case, and a null argument
      // matches nothing.
      if (_userId == null)
        continue;
      if (_userId.equalsIgnoreCase(userId))
        return videoLayout;
    }
    return null;
  }

  private int dp2px(float dpValue) {
    float scale = getResources().getDisplayMetrics().density;
    // Adding 0.5 before truncating rounds to the nearest pixel, e.g. 126dp at density 2.625 is
    // 330.75, plus 0.5 gives 331.
    return (int) (dpValue * scale + 0.5f);
  }

  // 一个成员进入房间，分配或复用一个窗口
  public TICVideoLayout memberEnter(String identifier) {
    Log.e(TAG, "onMemberEnter: userId = " + identifier);
    // Empty or null ids get no tile; null is also returned when all 200 tiles are taken.
    if (TextUtils.isEmpty(identifier)) {
      return null;
    }
    TICVideoLayout videoLayout;
    for (int i = 0; i < videoLayouts.size(); i++) {
      videoLayout = videoLayouts.get(i);
      if (videoLayout == null) continue;
      String userId = videoLayout.getUserId();
      if (identifier.equalsIgnoreCase(userId)) {//已经存在
        // A repeat entry only refreshes the head image and name of the tile already in use.
        videoLayout.setBackgroundWithHeadImg(identifier);
        return videoLayout;
      }
      // A free tile is claimed only if no tile anywhere holds the id yet, because a tile freed by
      // memberLeave can sit before the one that holds it: with tile 0 free and tile 1 holding u1,
      // entering u1 skips tile 0 and returns tile 1.
      if (TextUtils.isEmpty(userId) && findLayoutByUserId(identifier) == null) {
        videoLayout.setVisibility(VISIBLE);
        videoLayout.setUserId(identifier);
        videoLayout.setBackgroundWithHeadImg(identifier);
        return videoLayout;
      }
    }
    return null;
  }

  // 一个成员离开当前房间，释放其窗口
  public void memberLeave(String identifier) {
    Log.e(TAG, "onMemberLeave: userId = " + identifier);
    for (int i = 0; i < videoLayouts.size(); i++) {
      TICVideoLayout videoLayout = videoLayouts.get(i);
      if (videoLayout == null) continue;
      String userId = videoLayout.getUserId();
      if (TextUtils.isEmpty(userId)) continue;

      Logger.logDebug(TAG, "renderView userID = " + videoLayout.getUserId());
      // Matching here is case-sensitive and does not stop at the first hit, so every tile holding
      // exactly this id is freed and hidden.
      if (videoLayout.getUserId().equals(identifier)) {
        videoLayout.setUserId(null);
        videoLayout.setVisibility(GONE);
      }
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    viewWidth = getWidth();
  }

  /**
   * view click interface definition
   */
  public interface ChildVideoViewClickListener {

    void onVideoClick(Integer position);
  }

  /**
   * online state interface definition
   */
  public interface OnlineStateClickListener {

    void onOnlineStateClick();

  }

  /**
   * 设置点击监听
   *
   * @param listener ClickListener
   */
  public void setChildVideoViewOnClickListener(ChildVideoViewClickListener listener) {
    this.childVideoListener = listener;
  }

  /**
   * 设置在线状态点击监听
   *
   * @param onlineStateClickListener
   */
  public void setOnlineStateOnClickListener(
      OnlineStateClickListener onlineStateClickListener) {
    this.onlineStateListener = onlineStateClickListener;
  }




}
