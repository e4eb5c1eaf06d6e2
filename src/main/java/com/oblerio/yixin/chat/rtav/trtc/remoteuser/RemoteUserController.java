/*
 * Keeps, for each remote user, the view for the main camera stream (slot 0) and the sub stream
 * (slot 1), plus whether each stream is available. startRemoteView records a view and starts SDK
 * rendering, while stopRemoteView clears the slot and stops rendering. refreshRemoteViews renders
 * again every recorded view whose stream updateUserStream has marked available. Audio-only calls
 * and the local user's own id render nothing. Deferred renders are posted to a main-looper
 * handler, which destroy empties before removing every user.
 */
package com.oblerio.yixin.chat.rtav.trtc.remoteuser;

import android.os.Handler;
import android.os.Looper;

import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 远端用户画面的管理：记录每个远端用户的大画面（摄像头）和辅路画面（屏幕分享）所用的视图，
 * 并开始、停止、重新绑定它们的渲染。
 */
public class RemoteUserController {

    private TRTCCloud trtcCloud;
    private RemoteUserListener listener;
    private boolean audioOnly;
    private String mySelfUserId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /** userId -> 画面，下标 0 为大画面，1 为辅路画面 */
    private final Map<String, TXCloudVideoView[]> remoteViews = new HashMap<>();
    /** userId -> 流是否可用，下标同上 */
    private final Map<String, boolean[]> remoteStreams = new HashMap<>();

    public RemoteUserController(TRTCCloud trtcCloud, RemoteUserListener listener, boolean audioOnly) {
        this.trtcCloud = trtcCloud;
        this.listener = listener;
        this.audioOnly = audioOnly;
    }

    public void setMySelfUserId(String userId) {
        this.mySelfUserId = userId;
    }

    /**
     * postDelay 为 true 时在下一次主线程循环才开始渲染，等视图先完成布局。
     */
    public void startRemoteView(final String userId, final int streamType, final TXCloudVideoView view, boolean postDelay) {
        // mySelfUserId must be set first for the self check to apply, and userId must not be null.
        if (audioOnly || userId.equals(mySelfUserId)) {
            return;
        }
        // The slot is recorded before any posting, so a later start or stop for the same stream
        // replaces or clears it.
        views(userId)[index(streamType)] = view;
        if (postDelay) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // A posted render runs only if the slot still holds this view. If a second
                    // start or a stop changed the slot in between, this render is dropped.
                    if (views(userId)[index(streamType)] == view) {
                        render(userId, streamType, view);
                    }
                }
            });
        } else {
            render(userId, streamType, view);
        }
    }

    public void stopRemoteView(String userId, int streamType) {
        TXCloudVideoView[] views = remoteViews.get(userId);
        if (views != null) {
            // Clearing the slot also stops any posted render for it, through the identity check in
            // startRemoteView.
            views[index(streamType)] = null;
        }
        // Any stream type other than SUB is stopped as the big stream.
        if (streamType == TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_SUB) {
            trtcCloud.stopRemoteSubStreamView(userId);
        } else {
            trtcCloud.stopRemoteView(userId);
        }
    }

    public void updateUserStream(String userId, int streamType, boolean available) {
        // Availability is stored even for users with no view yet, so a view recorded later can be
        // rendered by refreshRemoteViews.
        boolean[] streams = remoteStreams.get(userId);
        if (streams == null) {
            streams = new boolean[2];
            remoteStreams.put(userId, streams);
        }
        streams[index(streamType)] = available;
    }

    /**
     * 把每个可用的远端流重新绑定到它记录的视图上。
     */
    public void refreshRemoteViews() {
        for (Map.Entry<String, TXCloudVideoView[]> entry : remoteViews.entrySet()) {
            boolean[] streams = remoteStreams.get(entry.getKey());
            TXCloudVideoView[] views = entry.getValue();
            // Users who have views but no availability entry are skipped.
            if (streams == null) {
                continue;
            }
            if (streams[0] && views[0] != null) {
                render(entry.getKey(), TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG, views[0]);
            }
            if (streams[1] && views[1] != null) {
                render(entry.getKey(), TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_SUB, views[1]);
            }
        }
    }

    public void removeUser(String userId) {
        stopRemoteView(userId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG);
        stopRemoteView(userId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_SUB);
        remoteViews.remove(userId);
        remoteStreams.remove(userId);
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        // Iterates over a copy because removeUser removes from remoteViews inside the loop.
        for (String userId : new ArrayList<>(remoteViews.keySet())) {
            removeUser(userId);
        }
        // Also drops availability entries for users that never had a view.
        remoteStreams.clear();
        listener = null;
    }

    private void render(String userId, int streamType, TXCloudVideoView view) {
        if (streamType == TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_SUB) {
            trtcCloud.startRemoteSubStreamView(userId, view);
        } else {
            trtcCloud.startRemoteView(userId, view);
        }
    }

    /**
     * Creates the two-slot array on first use, so callers can index it directly.
     */
    private TXCloudVideoView[] views(String userId) {
        TXCloudVideoView[] views = remoteViews.get(userId);
        if (views == null) {
            views = new TXCloudVideoView[2];
            remoteViews.put(userId, views);
        }
        return views;
    }

    private static int index(int streamType) {
        // Any stream type other than SUB maps to slot 0.
        return streamType == TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_SUB ? 1 : 0;
    }

    public interface RemoteUserListener {
    }
}
