/*
 * Keeps rooms in a static map of this process's members and relays enter, leave and stream changes
 * to each room mate's listener on the main thread. The real SDK links devices through its servers
 * and captures, sends and renders media. Here no media is touched and no other device is reached.
 */
package com.tencent.trtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Tencent's real-time audio/video cloud. Rooms live in this process only: entering,
 * leaving and publishing audio, camera or screen are relayed to the other members of the same
 * room as the room events that the app listens for, on the main thread. No media is captured,
 * sent or rendered.
 */
public class TRTCCloud {

    private static TRTCCloud instance;
    private static final Map<Integer, List<TRTCCloud>> ROOMS = new HashMap<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private TRTCCloudListener listener;
    private TRTCCloudDef.TRTCParams params;
    private int role = TRTCCloudDef.TRTCRoleAnchor;
    private boolean audioOn;
    private boolean audioMuted;
    private boolean videoOn;
    private boolean videoMuted;
    private boolean screenOn;

    public static synchronized TRTCCloud sharedInstance(Context context) {
        if (instance == null) {
            instance = new TRTCCloud();
        }
        return instance;
    }

    public static synchronized void destroySharedInstance() {
        if (instance != null) {
            instance.exitRoom();
            instance.listener = null;
            instance = null;
        }
    }

    public void setListener(TRTCCloudListener listener) {
        this.listener = listener;
    }

    public void enterRoom(TRTCCloudDef.TRTCParams params, int scene) {
        if (this.params != null) {
            exitRoom();
        }
        this.params = params;
        this.role = params.role;
        final long start = System.currentTimeMillis();
        List<TRTCCloud> members;
        synchronized (ROOMS) {
            members = ROOMS.get(params.roomId);
            if (members == null) {
                members = new ArrayList<>();
                ROOMS.put(params.roomId, members);
            }
            members = new ArrayList<>(members);
            ROOMS.get(params.roomId).add(this);
        }
        // Always reports the elapsed milliseconds. The real SDK reports a negative error code when
        // entry fails.
        post(this, new Event() {
            public void send(TRTCCloudListener l) {
                l.onEnterRoom(System.currentTimeMillis() - start);
            }
        });
        for (TRTCCloud other : members) {
            other.announceTo(this);
            announceTo(other);
        }
    }

    public void exitRoom() {
        if (params == null) {
            return;
        }
        for (final TRTCCloud other : roomMates()) {
            final String userId = params.userId;
            post(other, new Event() {
                public void send(TRTCCloudListener l) {
                    l.onRemoteUserLeaveRoom(userId, 0);
                }
            });
        }
        synchronized (ROOMS) {
            List<TRTCCloud> members = ROOMS.get(params.roomId);
            if (members != null) {
                members.remove(this);
                if (members.isEmpty()) {
                    ROOMS.remove(params.roomId);
                }
            }
        }
        params = null;
        screenOn = false;
        post(this, new Event() {
            public void send(TRTCCloudListener l) {
                l.onExitRoom(0);
            }
        });
    }

    public void switchRole(int role) {
        this.role = role;
        publishChanged();
    }

    /**
     * The view is ignored and no camera preview is shown, unlike the real SDK. Only the video flag
     * changes.
     */
    public void startLocalPreview(boolean frontCamera, TXCloudVideoView view) {
        videoOn = true;
        publishChanged();
    }

    public void stopLocalPreview() {
        videoOn = false;
        publishChanged();
    }

    public void muteLocalVideo(boolean mute) {
        videoMuted = mute;
        publishChanged();
    }

    public void startLocalAudio() {
        audioOn = true;
        publishChanged();
    }

    public void stopLocalAudio() {
        audioOn = false;
        publishChanged();
    }

    public void muteLocalAudio(boolean mute) {
        audioMuted = mute;
        publishChanged();
    }

    public void startScreenCapture(TRTCCloudDef.TRTCVideoEncParam encParam, TRTCCloudDef.TRTCScreenShareParams shareParams) {
        screenOn = true;
        post(this, new Event() {
            public void send(TRTCCloudListener l) {
                l.onScreenCaptureStarted();
            }
        });
        publishChanged();
    }

    public void stopScreenCapture() {
        if (!screenOn) {
            return;
        }
        screenOn = false;
        post(this, new Event() {
            public void send(TRTCCloudListener l) {
                l.onScreenCaptureStopped(0);
            }
        });
        publishChanged();
    }

    /**
     * These view, fill-mode, camera and audio-route calls do nothing here. In the real SDK they
     * render remote video, switch cameras or change the audio output.
     */
    public void startRemoteView(String userId, TXCloudVideoView view) {
    }

    public void stopRemoteView(String userId) {
    }

    public void startRemoteSubStreamView(String userId, TXCloudVideoView view) {
    }

    public void stopRemoteSubStreamView(String userId) {
    }

    public void setRemoteViewFillMode(String userId, int mode) {
    }

    public void setLocalViewFillMode(int mode) {
    }

    public void switchCamera() {
    }

    public void setAudioRoute(int route) {
    }

    /**
     * onUserVoiceVolume is never sent, whereas the real SDK sends it at this interval.
     */
    public void enableAudioVolumeEvaluation(int intervalMs) {
    }

    private boolean isAnchor() {
        return role == TRTCCloudDef.TRTCRoleAnchor;
    }

    private boolean sendsAudio() {
        return isAnchor() && audioOn && !audioMuted;
    }

    private boolean sendsVideo() {
        return isAnchor() && videoOn && !videoMuted;
    }

    private boolean sendsScreen() {
        return isAnchor() && screenOn;
    }

    private boolean sentAudio;
    private boolean sentVideo;
    private boolean sentScreen;

    /** Tells the room mates which streams of this member changed since the last report. */
    private void publishChanged() {
        if (params == null) {
            return;
        }
        final String userId = params.userId;
        final boolean audio = sendsAudio();
        final boolean video = sendsVideo();
        final boolean screen = sendsScreen();
        for (TRTCCloud other : roomMates()) {
            if (audio != sentAudio) {
                post(other, new Event() {
                    public void send(TRTCCloudListener l) {
                        l.onUserAudioAvailable(userId, audio);
                    }
                });
            }
            if (video != sentVideo) {
                post(other, new Event() {
                    public void send(TRTCCloudListener l) {
                        l.onUserVideoAvailable(userId, video);
                    }
                });
            }
            if (screen != sentScreen) {
                post(other, new Event() {
                    public void send(TRTCCloudListener l) {
                        l.onUserSubStreamAvailable(userId, screen);
                    }
                });
            }
        }
        sentAudio = audio;
        sentVideo = video;
        sentScreen = screen;
    }

    /** Tells one member that this member is in the room and which streams it sends. */
    private void announceTo(TRTCCloud other) {
        final String userId = params.userId;
        final boolean audio = sendsAudio();
        final boolean video = sendsVideo();
        final boolean screen = sendsScreen();
        sentAudio = audio;
        sentVideo = video;
        sentScreen = screen;
        post(other, new Event() {
            public void send(TRTCCloudListener l) {
                l.onRemoteUserEnterRoom(userId);
                if (audio) {
                    l.onUserAudioAvailable(userId, true);
                }
                if (video) {
                    l.onUserVideoAvailable(userId, true);
                }
                if (screen) {
                    l.onUserSubStreamAvailable(userId, true);
                }
            }
        });
    }

    private List<TRTCCloud> roomMates() {
        List<TRTCCloud> mates = new ArrayList<>();
        if (params == null) {
            return mates;
        }
        synchronized (ROOMS) {
            List<TRTCCloud> members = ROOMS.get(params.roomId);
            if (members != null) {
                mates.addAll(members);
            }
        }
        mates.remove(this);
        return mates;
    }

    private interface Event {
        void send(TRTCCloudListener listener);
    }

    private static void post(final TRTCCloud target, final Event event) {
        target.handler.post(new Runnable() {
            @Override
            public void run() {
                TRTCCloudListener l = target.listener;
                if (l != null) {
                    event.send(l);
                }
            }
        });
    }
}
