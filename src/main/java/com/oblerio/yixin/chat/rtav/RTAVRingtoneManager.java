/*
 * Plays call sounds: short effects through a SoundPool, looked up by name, and the looping
 * incoming-call ringtone through a MediaPlayer. One lazily created shared instance holds both
 * players. init must run before loadSound, play or startRingtone, because those use the players
 * without creating them. release and stopRingtone set the players to null, so init is needed again
 * before the next use.
 */
package com.oblerio.yixin.chat.rtav;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import com.oblerio.yixin.R;
import com.oblerio.yixin.common.utils.Logger;
import com.oblerio.yixin.core.YixinApplication;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class RTAVRingtoneManager {

    /**
     * play looks sounds up by the constant's name, so HANGUP plays only after a sound was loaded
     * under the key "HANGUP".
     */
    public enum RTAVSOUND {
        HANGUP("rtav_hangup.mp3"),
        ;
        private String resName;

        RTAVSOUND(String resName) {
            this.resName = resName;
        }

        public String getResName() {
            return resName;
        }
    }

    private static RTAVRingtoneManager instance;
    private SoundPool soundPool;
    private Map<String, Pair<String, Integer>> loadedSounds = new HashMap<String, Pair<String, Integer>>();//sound name and <resId, soundid>

    public static RTAVRingtoneManager getInstance() {
        if (instance == null) {
            instance = new RTAVRingtoneManager();
        }
        return instance;
    }

    public void init(){
        if (soundPool == null) {
            // Up to five effects can sound at once, on the music stream; 0 is the default sample
            // quality.
            soundPool = new SoundPool(5,AudioManager.STREAM_MUSIC,0);
            loadedSounds.clear();
            soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                }
            });
        }
        if(mediaPlayer == null){
            mediaPlayer = new MediaPlayer();
        }
    }

    public void loadSound(String soundName,int soundResId){
        // SoundPool.load returns 0 when loading fails, so only a non-zero id is stored; a repeated
        // name replaces the earlier map entry.
        int soundId = soundPool.load(YixinApplication.instance, soundResId,1);
        Logger.logDebug("GameSoundManger","soundId = "+soundId);
        if(soundId != 0) {
            Pair pair = new Pair<Integer,Integer>(soundResId,soundId);
            loadedSounds.put(soundName,pair);
        }
    }

    public void release(){
        if(soundPool != null){
            Collection<Pair<String,Integer>> values = loadedSounds.values();
            for(Pair<String,Integer> pair : values){
                long soundId = pair.second;
                // Each stored sound id is unloaded before the pool is released; setting the pool
                // to null lets init build a new one.
                soundPool.unload((int)soundId);
            }
            soundPool.release();
            soundPool = null;
        }
        stopRingtone();
    }

    public void playHangup(){
        play(RTAVSOUND.HANGUP.name());
    }

    public void play(String name){
        if(TextUtils.isEmpty(name)){
            return;
        }
        if(loadedSounds.containsKey(name)){
            Pair<String, Integer> pair = loadedSounds.get(name);
            // Arguments: full left and right volume, priority 1, loop 0 so it plays once, and
            // normal rate 1.
            soundPool.play(pair.second,1,1,1,0,1);
        }
    }


    /**
     * Created by init, then released and set to null by stopRingtone, so each new ring needs a
     * fresh init first.
     */
    MediaPlayer mediaPlayer = null;
    private Uri ringUri;

    public void startRingtone() {

        Resources r = YixinApplication.instance.getResources();
        Uri uri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://"
                +r.getResourcePackageName(R.raw.rtav_receive)+"/"
                +r.getResourceTypeName(R.raw.rtav_receive)+"/"
                +r.getResourceEntryName(R.raw.rtav_receive));
        ringUri = uri;
        try{
            mediaPlayer.setDataSource(YixinApplication.instance,ringUri);
            // prepare blocks until the file is ready, and the player then loops until
            // pauseRingtone or stopRingtone. Any failure is printed and the ring does not start.
            mediaPlayer.prepare();
            mediaPlayer.setLooping(true);
            mediaPlayer.start();
            adjustVolume(mediaPlayer);
            ringUri = uri;
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void pauseRingtone(){
        try{
            // ringUri is set only by startRingtone, so only a started ring is paused; errors, such
            // as a released player, are ignored.
            if(ringUri != null && mediaPlayer.isPlaying()){
                mediaPlayer.pause();
            }
        }catch (Exception e){
        }
    }

    public void stopRingtone() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            ringUri = null;
        }


    }

    public static void adjustVolume(MediaPlayer mp) {
        if (mp == null) {
            return;
        }
        // Uses the music stream volume, or the ring volume when music is at 0, divided by the ring
        // stream's maximum. Example: music 0 falls back to ring 3; with a ring maximum of 7, both
        // channels get 3/7, about 0.43.
        AudioManager audioManager = (AudioManager) YixinApplication.instance.getSystemService(Context.AUDIO_SERVICE);
        int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (volume == 0) {
            volume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
        }

        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);

        float percentage = (float) volume / (float) max;

        mp.setVolume(percentage, percentage);
    }

}
