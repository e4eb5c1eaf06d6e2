/*
 * Process-wide singleton that plays one audio file at a time for chat voice messages. play stops
 * and releases the previous MediaPlayer and creates a new one. It also starts a proximity sensor,
 * which switches the audio mode between earpiece and speaker, and a timer that pushes duration and
 * position to the registered ProgressListener. On completion the player reports the finish, stops
 * the sensor and plays a queued request if one is pending. getDuration probes a file with a
 * throwaway MediaPlayer.
 */
package com.oblerio.yixin.core.chat.media;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import com.oblerio.yixin.common.utils.Logger;
import com.oblerio.yixin.core.YixinApplication;
import com.oblerio.yixin.core.date.SoundPlayer;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;

public class AudioPlayer {

    private static AudioPlayer instance = new AudioPlayer();
    ProximitySensor proximitySensor = new ProximitySensor(YixinApplication.instance, new ProximitySensor.Callback() {
        @Override
        public void onProximity(float percent) {
            Logger.logDebug("onProximityChanged", percent + "");
            // 0 means the sensor reads near, as when the phone is held to the ear, so audio
            // switches to communication mode; any other value restores normal mode.
            if (percent == 0f) {
                useEarpiece();
            } else {
                useSpeaker();
            }
        }
    });
    private MediaPlayer player = new MediaPlayer();
    private AudioManager audioManager = (AudioManager) YixinApplication.instance.getSystemService(Context.AUDIO_SERVICE);
    private Timer progressTimer;
    private long currentId;
    /**
     * Keyed by caller; setProgressListener keeps at most one entry.
     */
    private Hashtable<String, ProgressListener> listeners = new Hashtable<String, ProgressListener>();
    private ConcurrentLinkedQueue<PlayRequest> pending = new ConcurrentLinkedQueue<PlayRequest>();

    public static AudioPlayer getInstance() {
        return instance;
    }

    private AudioPlayer() {
    }

    public void useEarpiece() {
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
    }

    public void useSpeaker() {
        audioManager.setMode(AudioManager.MODE_NORMAL);
    }

    /**
     * Returns false if anything throws, including when MediaPlayer.create returns null for an
     * unplayable file. Callbacks report progress under the id given here.
     */
    public boolean play(final long id, final String path) {
        try {
            stop();
            if (progressTimer != null) {
                progressTimer.cancel();
            }
            if (player != null) {
                player.release();
            }
            player = MediaPlayer.create(YixinApplication.instance, Uri.fromFile(new File(path)));
            SoundPlayer.setMediaPlayer(player);
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    // Completion is reported with both isFinish and isStopped true, whereas stop
                    // reports isStopped false.
                    notifyProgress(id, 0, 0, true, true);
                    proximitySensor.stop();
                    synchronized (pending) {
                        if (pending.size() > 0) {
                            PlayRequest request = pending.remove();
                            currentId = request.id;
                            play(request.id, request.path);
                        }
                    }


                }
            });
            currentId = id;
            proximitySensor.start();
            progressTimer = new Timer();
            // Runs on the Timer's own thread every 500 ms after a 100 ms delay, so listeners get
            // progress off the main thread. Once playback is no longer running, the task cancels
            // itself.
            progressTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (!isPlaying()) {
                        cancel();
                        return;
                    }
                    notifyProgress(currentId, player.getDuration(), player.getCurrentPosition(), false, false);

                }
            }, 100, 500);
            // Every play starts in normal mode, and the proximity callback switches the mode
            // afterwards.
            useSpeaker();
            player.start();
            return true;
        } catch (Throwable err) {
            return false;
        }
    }

    class PlayRequest {
        long id;
        String path;
    }

    /**
     * Clears the queue and the listeners and resets the player but keeps the object; the next play
     * releases it and creates a fresh one.
     */
    public void release() {
        try {
            pending.clear();
            listeners.clear();
            player.stop();
            player.reset();
            proximitySensor.stop();
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    /**
     * Also drops any queued requests, then tells the listener that playback of currentId finished.
     * Returns false if the player's stop throws in its current state.
     */
    public boolean stop() {
        try {
            pending.clear();
            player.stop();
            notifyProgress(currentId, 0, 0, true, false);
            proximitySensor.stop();
            return true;
        } catch (Throwable err) {
            return false;
        }
    }

    public boolean isPlaying() {
        if (player != null) {
            return player.isPlaying();
        }
        return false;
    }

    public void setProgressListener(String listenerKey, ProgressListener progressListener) {
        // Clearing first leaves only the newest listener, so the containsKey check always passes.
        listeners.clear();
        if (!listeners.containsKey(listenerKey)) {
            listeners.put(listenerKey, progressListener);
        }
    }

    private void notifyProgress(long id, int total, int progress, boolean isFinish, boolean isStopped) {
        synchronized (listeners) {
            for (ProgressListener l : listeners.values()) {
                l.onProgress(id, total, progress, isFinish, isStopped);
            }
        }

    }

    public static FileDescriptor openFileDescriptor(String path) {

        try {
            return new FileInputStream(new File(path)).getFD();
        } catch (Throwable err) {
            return null;
        }
    }

    /**
     * Returns the duration in ms, or -1 when the file can't be opened or prepared. AudioEngine
     * uses this to reject unreadable recordings.
     */
    public static int getDuration(String audioFile) {
        MediaPlayer temp = new MediaPlayer();
        int timeCount = -1;

        FileDescriptor descriptor = openFileDescriptor(audioFile);
        if (descriptor == null) {
            return timeCount;
        }
        try {

            temp.setDataSource(descriptor);
            try {
                temp.prepare(); //但凡文件不可读这里就会崩溃。
                timeCount = temp.getDuration();
            } catch (Throwable err) {
                temp.reset();
                temp.release();
                return -1;
            }
            temp.reset();//避免出问题时的状态错乱
            temp.release();
        } catch (Throwable err) {
            return -1;
        }
        return timeCount;
    }

    public interface ProgressListener {
        void onProgress(long id, int total, int progress, boolean isFinish, boolean isStop);

    }
}
