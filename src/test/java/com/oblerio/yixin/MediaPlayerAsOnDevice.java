package com.oblerio.yixin;

import android.media.MediaPlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * MediaPlayer as on a phone where a player has no media yet: asked for its duration before any data
 * source (as after construction, or after stop() in the idle state), a phone's player reports 0;
 * Robolectric's shadow reads the missing media's info and throws.
 */
@Implements(MediaPlayer.class)
public class MediaPlayerAsOnDevice extends ShadowMediaPlayer {

    @Implementation
    @Override
    protected int getDuration() {
        return getMediaInfo() == null ? 0 : super.getDuration();
    }
}
