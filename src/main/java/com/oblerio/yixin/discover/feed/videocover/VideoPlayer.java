/*
 * Wraps one MediaPlayer for preview, shows its frames on a TextureView and forwards prepared,
 * completed, started and paused events to a single listener. The caller sets the texture view and
 * the data source, calls prepare and starts playback once onPrepared arrives. reset returns the
 * player to its initial state, so a new source can be set and prepared again. start and pause
 * notify the listener right after calling the player.
 */
package com.oblerio.yixin.discover.feed.videocover;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.view.Surface;
import android.view.TextureView;

import com.oblerio.yixin.common.utils.Logger;

/**
 * 视频预览播放器：MediaPlayer画面输出到TextureView，状态变化通过OnStateChangeListener回调
 */
public class VideoPlayer {

    /**
     * Created with the object and never replaced; every method acts on this one instance.
     */
    private MediaPlayer mediaPlayer = new MediaPlayer();
    private OnStateChangeListener listener;
    /**
     * Held only until prepare hands it to the player.
     */
    private String dataSource;

    public VideoPlayer() {
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (listener != null) {
                    listener.onPrepared();
                }
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (listener != null) {
                    listener.onCompleted();
                }
            }
        });
    }

    public void setTextureView(TextureView textureView) {
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                // The surface is attached whenever the texture becomes available, whether that
                // happens before or after prepare.
                mediaPlayer.setSurface(new Surface(surface));
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // Returning true lets the TextureView release the SurfaceTexture itself.
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        this.listener = listener;
    }

    public void setDataSource(String path) {
        this.dataSource = path;
    }

    /**
     * Prepares asynchronously; onPrepared is called when the video can play.
     */
    public void prepare() {
        try {
            // MediaPlayer accepts a data source only in its idle state, so preparing a second time
            // needs reset first; any exception is only logged, and onPrepared then never comes.
            mediaPlayer.setDataSource(dataSource);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            Logger.logDebug("VideoPlayer", "prepare failed, " + e.getMessage());
        }
    }

    public void reset() {
        mediaPlayer.reset();
    }

    public void start() {
        mediaPlayer.start();
        if (listener != null) {
            listener.onStarted();
        }
    }

    public void pause() {
        mediaPlayer.pause();
        if (listener != null) {
            listener.onPaused();
        }
    }

    public void seekTo(long timeMs) {
        // MediaPlayer takes int milliseconds, so the long value is narrowed.
        mediaPlayer.seekTo((int) timeMs);
    }

    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    public int getDuration() {
        // Meaningful only after preparation has finished.
        return mediaPlayer.getDuration();
    }

    public int getVideoWidth() {
        return mediaPlayer.getVideoWidth();
    }

    public int getVideoHeight() {
        return mediaPlayer.getVideoHeight();
    }

    public interface OnStateChangeListener {
        void onPrepared();

        void onStarted();

        void onPaused();

        void onStopped();

        void onCompleted();

        void onProgress(float progressPercent);
    }
}
