/*
 * Lays out one TICVideoLayout child for each pair of user id and stream type, in allocation order,
 * recorded in a list that mirrors the children. Allocating or recycling a window runs
 * refreshLayout, which sizes every child for the current mode. The first entity is the full-screen
 * window in float mode and the one that receives the index-0 click listener. Name, waiting icon,
 * grey mask, head image and volume go only on a user's big-stream window, while updateVideoStatus
 * affects every window of that user.
 */
package com.oblerio.yixin.chat.rtav.trtc.videolayout;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblerio.yixin.R;
import com.oblerio.yixin.videoconference.core.TICVideoLayout;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloudDef;

import java.util.ArrayList;

/**
 * 通话画面的布局：每个用户的每路流一个窗口（TICVideoLayout）。
 * 悬浮模式（1）下第一个窗口铺满，其余为右上角的小窗；九宫格模式（2）下平均排列。
 */
public class TRTCVideoLayoutManager extends FrameLayout {

    public static final int MODE_FLOAT = 1;
    public static final int MODE_GRID = 2;

    /**
     * Order matters, because index 0 is the large or top-left window. allocCloudView and
     * recycleCloudView add and remove the entity and its child together, which keeps the list in
     * step with the children.
     */
    private final ArrayList<Entity> entities = new ArrayList<>();
    private String mySelfUserId;
    private int layoutMode = MODE_GRID;
    private OnClickListener index0ClickListener;

    public TRTCVideoLayoutManager(Context context) {
        super(context);
    }

    public TRTCVideoLayoutManager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMySelfUserId(String userId) {
        this.mySelfUserId = userId;
    }

    /**
     * Stored so refreshLayout can attach it to whichever entity becomes first.
     */
    public void setFloatViewOfIndex0OnClickListener(OnClickListener listener) {
        this.index0ClickListener = listener;
        if (!entities.isEmpty()) {
            entities.get(0).layout.setOnClickListener(listener);
        }
    }

    public void setLayoutMode(int mode) {
        this.layoutMode = mode;
        refreshLayout();
    }

    public TXCloudVideoView findCloudView(String userId, int streamType) {
        Entity entity = find(userId, streamType);
        // Returns null when the user has no window for that stream, whereas allocCloudView would
        // create one.
        return entity == null ? null : entity.layout.getVideoView();
    }

    /**
     * 为用户的一路流分配窗口，已有时复用。
     */
    public TXCloudVideoView allocCloudView(String userId, int streamType) {
        Entity entity = find(userId, streamType);
        if (entity == null) {
            entity = new Entity();
            entity.userId = userId;
            entity.streamType = streamType;
            entity.layout = new TICVideoLayout(getContext());
            entity.layout.setUserId(userId);
            entities.add(entity);
            addView(entity.layout);
            refreshLayout();
        }
        return entity.layout.getVideoView();
    }

    public void recycleCloudView(String userId, int streamType) {
        Entity entity = find(userId, streamType);
        if (entity != null) {
            entities.remove(entity);
            removeView(entity.layout);
            refreshLayout();
        }
    }

    /**
     * 有窗口的用户（不含重复），按分配顺序。
     */
    public ArrayList<String> getAllEntityListNotEmpty() {
        // A user with both a big and a sub window appears once, at the position of its first
        // window.
        ArrayList<String> userIds = new ArrayList<>();
        for (Entity entity : entities) {
            if (!userIds.contains(entity.userId)) {
                userIds.add(entity.userId);
            }
        }
        return userIds;
    }

    /**
     * 没有画面时显示头像。
     */
    public void updateVideoStatus(String userId, boolean available) {
        for (Entity entity : entities) {
            if (entity.userId.equals(userId)) {
                // Applies to every stream window of the user, not only the big one.
                entity.layout.setVideoViewVisibility(available ? VISIBLE : GONE);
            }
        }
    }

    public void showLocalVideo() {
        // mySelfUserId must be set first. With no matching window, nothing changes.
        updateVideoStatus(mySelfUserId, true);
    }

    public void hideLocalVideo() {
        updateVideoStatus(mySelfUserId, false);
    }

    public void setBackgroundWithHeadImg(String userId) {
        // A user who only has a sub-stream window is left unchanged here, and in the decoration
        // methods below.
        Entity entity = find(userId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG);
        if (entity != null) {
            entity.layout.setBackgroundWithHeadImg(userId);
        }
    }

    public void setUserName(String userId, String userName) {
        Entity entity = find(userId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG);
        if (entity != null) {
            // The label is made visible on first use, and later calls only replace its text.
            TextView nameText = entity.layout.findViewById(R.id.tic_cloud_tv_user_name);
            nameText.setVisibility(VISIBLE);
            nameText.setText(userName);
        }
    }

    /**
     * 等待对方接听时在窗口上转动等待图标。
     */
    public void setWaitingVisible(String userId, boolean visible) {
        Entity entity = find(userId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG);
        if (entity != null) {
            ImageView waitingIcon = entity.layout.findViewById(R.id.tic_cloud_iv_waiting_video);
            if (visible) {
                waitingIcon.setVisibility(VISIBLE);
                // Each call to show restarts the rotation. Hiding clears the animation before
                // hiding the icon.
                waitingIcon.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.rotate_loading));
            } else {
                waitingIcon.clearAnimation();
                waitingIcon.setVisibility(GONE);
            }
        }
    }

    /**
     * 被移出通话的成员窗口置灰。
     */
    public void setGreyMaskVisible(String userId, boolean visible) {
        Entity entity = find(userId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG);
        if (entity != null) {
            // Alpha 0.4 dims the whole window, video included, and 1 restores it.
            entity.layout.setAlpha(visible ? 0.4f : 1f);
        }
    }

    public void updateAudioVolume(String userId, int volume) {
        Entity entity = find(userId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG);
        if (entity != null) {
            entity.layout.setAudioVolumeProgress(volume);
        }
    }

    /**
     * 按当前模式重新摆放所有窗口。
     */
    public void refreshLayout() {
        int width = getWidth();
        int height = getHeight();
        // Before the first layout pass the view's size is 0, so the display size is used instead
        // for sizing.
        if (width == 0 || height == 0) {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            width = metrics.widthPixels;
            height = metrics.heightPixels;
        }
        int count = entities.size();
        for (int i = 0; i < count; i++) {
            TICVideoLayout layout = entities.get(i).layout;
            LayoutParams params;
            if (layoutMode == MODE_FLOAT) {
                if (i == 0) {
                    params = new LayoutParams(width, height);
                } else {
                    // Float example with width 1080: w=270, h=360 and w/8=33, so
                    // leftMargin=1080-270-33=777. The second window sits at top 33 and the third
                    // at 33+(360+33)=426.
                    int w = width / 4;
                    int h = w * 4 / 3;
                    params = new LayoutParams(w, h);
                    params.leftMargin = width - w - w / 8;
                    params.topMargin = w / 8 + (i - 1) * (h + w / 8);
                }
            } else {
                // One window gives one column, 2 to 4 give two, and 5 or more give three. Height
                // is not used. With width 1080 and 5 windows, each is 360 square, and window i=4
                // lands at left 360, top 360.
                int columns = count <= 1 ? 1 : (count <= 4 ? 2 : 3);
                int size = width / columns;
                params = new LayoutParams(size, size);
                params.leftMargin = (i % columns) * size;
                params.topMargin = (i / columns) * size;
            }
            layout.setLayoutParams(params);
            // Only the first window gets the listener, and the others are cleared, so a window
            // that leaves index 0 stops responding.
            layout.setOnClickListener(i == 0 ? index0ClickListener : null);
            // Raises the small windows above the full-screen one. Grid windows do not overlap, so
            // their order is left alone.
            if (layoutMode == MODE_FLOAT && i > 0) {
                layout.bringToFront();
            }
        }
    }

    /**
     * Linear search that returns the first match, or null when none matches.
     */
    private Entity find(String userId, int streamType) {
        for (Entity entity : entities) {
            if (entity.userId.equals(userId) && entity.streamType == streamType) {
                return entity;
            }
        }
        return null;
    }

    private static class Entity {
        String userId;
        int streamType;
        TICVideoLayout layout;
    }
}
