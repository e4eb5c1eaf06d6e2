/*
 * Holds app-wide values in the encrypted "yixin_common_pref" file through one lazily created
 * instance. These are access tokens keyed by account id, a first-launch flag, the HTTP protocol, a
 * push token, and markers for a running RTAV activity and video conference. Reads fall back to a
 * fixed default when the key was never written: an empty string, or true for first launch.
 */
package com.oblerio.yixin.common.pref;

import android.content.Context;
import android.text.TextUtils;

/**
 * 与具体 App 特定的数据，存储到这里并加密
 */
public class AppPreferences extends EncryptedPreferences {

    private AppPreferences(Context context) {
        super(context);
    }

    public static AppPreferences getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AppPreferences(context);
        }
        return sInstance;
    }

    private static AppPreferences sInstance;

    @Override
    protected String getSharedPreferencesName() {
        return "yixin_common_pref";
    }

    /**
     * The key is accountId plus "_access_token", and the stored value is accessToken.
     * getAccessToken finds it only when its accountId equals that accountId.
     */
    public void setAccessToken(String accountId, String accessToken) {
        putString(accountId + "_access_token", accessToken);
    }

    public String getAccessToken(String accountId) {
        return getString(accountId + "_access_token", "");
    }

    /**
     * True until setFirstLaunchDone has stored false.
     */
    public boolean isFirstLaunch() {
        return getBoolean("_is_first_launch_app", true);
    }

    public void setFirstLaunchDone() {
        putBoolean("_is_first_launch_app", false);
    }

    public void setHttpProtocol(String protocol) {
        putString("system_config_http_protocal", protocol);
    }

    public String getHttpProtocol() {
        return getString("system_config_http_protocal", "");
    }

    /**
     * Running means the stored marker is neither null nor empty; a marker that was never set reads
     * as empty, so this gives false.
     */
    public boolean isRtavActivityRunning(){
        String stringActivityRoomId = getRtavActivityRunning();
        if(TextUtils.isEmpty(stringActivityRoomId)){
            return false;
        }
        return true;
    }

    /**
     * Clearing the marker with an empty or null value also blanks the stored room id, so
     * getRtavActivityRunningRoomId reads empty afterwards; a non-empty value leaves the room id as
     * it was.
     */
    public void setRtavActivityRunning(String roomId){
        putString("_is_RTAV_ACTIVITY_RUNNING", roomId);
        if(TextUtils.isEmpty(roomId)){
            setRtavActivityRunningRoomId("");
        }
    }

    public void setRtavActivityRunningRoomId(String roomId){
        putString("_RTAV_ACTIVITY_RUNNING_ROOM_ID", roomId);
    }

    public String getRtavActivityRunningRoomId(){
        return getString("_RTAV_ACTIVITY_RUNNING_ROOM_ID","");
    }

    public String getRtavActivityRunning(){
        return getString("_is_RTAV_ACTIVITY_RUNNING","");
    }

    public String getThirdPartyPushToken(){
        return getString("_third_party_push_token","");
    }

    public void setThirdPartyPushToken(String token){
        putString("_third_party_push_token", token);
    }


    /**
     * The room id itself is the stored value, and getVideoConferenceRunning returns it, or an
     * empty string when it was never set.
     */
    public void setVideoConferenceRunning(String roomId) {
        putString("_is_video_conference_running", roomId);
    }

    public String getVideoConferenceRunning(){
        return getString("_is_video_conference_running","");
    }

}
