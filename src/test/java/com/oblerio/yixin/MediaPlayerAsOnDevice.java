package com.oblerio.yixin;

import android.media.MediaPlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * MediaPlayer as on a phone where a player has no media yet: asked for its duration before any data
 * source (as after construction, or after stop() in the idle state), a phone's player reports 0;
 * Robolectric's shadow reads the missing media's info and throws.
 * A phone's player also reads a sound that the app opens from its own raw resources (a PCM WAV, as
 * openRawResourceFd hands it) from the sound's header; Robolectric's shadow knows no media the test
 * did not add and throws.
 */
@Implements(MediaPlayer.class)
public class MediaPlayerAsOnDevice extends ShadowMediaPlayer {

    @Implementation
    @Override
    protected int getDuration() {
        return getMediaInfo() == null ? 0 : super.getDuration();
    }

    @Implementation
    @Override
    protected void setDataSource(FileDescriptor fd, long offset, long length) throws IOException {
        DataSource source = DataSource.toDataSource(fd, offset, length);
        ByteBuffer wav = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        new FileInputStream(fd).getChannel().read(wav, offset);
        if (getMediaInfo(source) == null && wav.getInt(8) == 0x45564157 && wav.getInt(36) == 0x61746164) {
            // "WAVE" with its "data" chunk after the 16-byte "fmt " chunk: data bytes over bytes a second
            addMediaInfo(source, new MediaInfo((int) (wav.getInt(40) * 1000L / wav.getInt(28)), 0));
        }
        super.setDataSource(fd, offset, length);
    }
}
