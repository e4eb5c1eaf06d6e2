/*
 * Holds app and account settings in the unencrypted preferences file "yixin_core_no_encrypt_pref",
 * reached through one lazily created shared instance. Most members write or read a single key with
 * a fixed default; a few build keys from a user name, either passed in or taken from SessionStore
 * for the logged-in account. Composite values are packed into single strings: JSON for the hosno
 * record, "&"-joined entries for video conference history, and stored string lists for the
 * down-trace rating ids. Counters and lists are updated by reading the current value, changing it
 * and writing it back.
 */
package com.oblerio.yixin.core.persistence;

import android.content.Context;
import android.text.TextUtils;

import com.oblerio.yixin.common.SessionStore;
import com.oblerio.yixin.common.pref.PlainPreferences;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unchecked")
public class NoEncryptCorePref extends PlainPreferences {

    /**
     * Created on the first getInstance call and reused, so later Context arguments have no effect.
     */
    private static NoEncryptCorePref instance;

    private NoEncryptCorePref(Context context) {
        super(context);
    }

    public static NoEncryptCorePref getInstance(Context context) {
        if (instance == null) {
            instance = new NoEncryptCorePref(context);
        }
        return instance;
    }

    public void setNoEncryptDatabase(boolean is) {
        putBoolean("is_no_encrypt_database", is);
    }

    public boolean isNoEncryptDatabase() {
        // Defaults to true, so the unencrypted database is assumed until false is stored.
        return getBoolean("is_no_encrypt_database", true);
    }

    public void setAppFirstLaunch(boolean is) {
        putBoolean("app_first_launch_flag", is);
    }

    public boolean isAppFirstLaunch() {
        // True until setAppFirstLaunch(false) has been stored.
        return getBoolean("app_first_launch_flag", true);
    }

    /**
     * 获取app最近一次取消更新的时间
     * @return
     */
    public long getAppUpdateLatestCancelTime() {
        // Returns 0 when no cancel time has been recorded.
        return getLong("app_update_latest_cancel_time", 0);
    }

    /**
     * 设置app最近一次取消更新的时间
     */
    public void setAppUpdateLatestCancelTime(long time) {
        putLong("app_update_latest_cancel_time", time);
    }

    public void clearClinicTipDisplayTime() {
        // Resets the value to 0 rather than deleting the key.
        putInt("clinic_tip_display_time", 0);
    }

    public String getWelcomeConfigImagePath() {
        return getString("welcome_config_image_path", "");
    }

    public void setWelcomeConfigImagePath(String path) {
        putString("welcome_config_image_path", path);
    }

    public String getWelcomeConfigImageClickAction() {
        return getString("welcome_config_image_click_action", "");
    }

    public void setWelcomeConfigImageClickAction(String action) {
        putString("welcome_config_image_click_action", action);
    }

    public int getWelcomeConfigDurationTime() {
        // Defaults to 3000 (3 * 1000) when no duration has been configured.
        return getInt("welcome_config_duration_time", 3 * 1000);
    }

    public void setWelcomeConfigExt01(String ext) {
        putString("welcome_config_ext01", ext);
    }

    public String getWelcomeConfigExt01() {
        return getString("welcome_config_ext01", "");
    }

    public void setWelcomeConfigDurationTime(int time) {
        putInt("welcome_config_duration_time", time);
    }

    public int getUnhandledSessionIdCount() {
        return getInt("unhandled_sessionId_count", 0);
    }

    public void setUnhandledSessionIdCount(int count) {
        putInt("unhandled_sessionId_count", count);
    }

    public boolean hasUnhandledSessionId() {
        String sessionId = getString("latest_unhandled_sessionId", "");
        // True only when a non-empty session id is stored; storing "" clears it.
        return !TextUtils.isEmpty(sessionId);
    }

    public void setLatestUnhandledSessionId(String sessionId) {
        putString("latest_unhandled_sessionId", sessionId);
    }

    /**
     * Private because callers go through the add and check methods, which both reduce a video id
     * to its last path segment.
     */
    private List<String> getNeverShowDownTraceRatingList() {
        return getStringList("never_show_down_trace_rating");
    }

    public void addNeverShowDownTraceRating(String videoId) {
        List<String> list = getNeverShowDownTraceRatingList();
        // Keeps only the text after the last '/', e.g. "a/b/123" gives "123"; split drops trailing
        // empty pieces, so "a/b/" gives "b".
        String[] videoIdArray = videoId.split("/");
        String neverShowVideoId = videoIdArray[videoIdArray.length-1];
        if(list != null) {
            // The id is added only when a list is already stored, the segment is non-empty and it
            // is not yet present.
            if(!TextUtils.isEmpty(neverShowVideoId) && !list.contains(neverShowVideoId)) {
                list.add(neverShowVideoId);
            }
        }
        // The list read above is written back whether or not it changed.
        putStringList("never_show_down_trace_rating",list);
    }

    public boolean isNeverShowDownTraceRating(String videoId) {
        List<String> list = getNeverShowDownTraceRatingList();
        // Uses the same last-segment reduction as addNeverShowDownTraceRating, so "x/123" and
        // "y/123" both match a stored "123".
        String[] videoIdArray = videoId.split("/");
        String neverShowVideoId = videoIdArray[videoIdArray.length-1];
        if(list != null && !TextUtils.isEmpty(neverShowVideoId) && list.contains(neverShowVideoId)) {
            return true;
        }
        return false;
    }

    public List<String> getSystemIpConfigList() {
        return getStringList("system_ip_config_list");
    }

    public void setSystemIpConfigList(List<String> list) {
        putStringList("system_ip_config_list", list);
    }

    public int getSignedServiceNotApplyCount() {
        return getInt("signed_service_not_apply_count", 0);
    }

    public void setSignedServiceNotApplyCount(int count) {
        putInt("signed_service_not_apply_count", count);
    }

    public void addSignedServiceNotApplyCount(int count) {
        int countOld = getSignedServiceNotApplyCount();
        // Adds to the stored count, e.g. 2 stored plus 3 gives 5; a negative count lowers it.
        setSignedServiceNotApplyCount(countOld + count);
    }

    public void decrementSignedServiceNotApplyCount() {
        int count = getSignedServiceNotApplyCount();
        // The count never goes below 0; at 0 nothing is written.
        if (count > 0) {
            count--;
            putInt("signed_service_not_apply_count", count);
        }
    }

    public int getPermitDownTrace() {
        // Defaults to 1 when nothing has been stored.
        return getInt("permit_down_trace",1);
    }

    public void setPermitDownTrace(int permitDownTrec) {
        putInt("permit_down_trace", permitDownTrec);
    }

    public String getPatientRecoverPlanTodayFlag() {
        return getString("patient_recover_plan_today_flag", "");
    }

    public void setPatientRecoverPlanTodayFlag(String todayFlag) {
        putString("patient_recover_plan_today_flag", todayFlag);
    }

    public long getLastUploadStepCountTimestamp() {
        // Key is prefixed with the account id from SessionStore, so each logged-in account keeps
        // its own timestamp; 0 when none is stored.
        String userName = SessionStore.getAccountId(mContext);
        return getLong(userName + "_last_upload_step_count_timestamp", 0);
    }

    public void setLastUploadStepCountTimestamp(long timestamp) {
        // Writes under the account that is logged in at the time of the call.
        String userName = SessionStore.getAccountId(mContext);
        putLong(userName + "_last_upload_step_count_timestamp", timestamp);
    }

    public long getPwdNotSafeDialogCancelTime() {
        return getLong("pwd_not_safe_dialog_cancel_time", 0);
    }

    public void setPwdNotSafeDialogCancelTime(long time) {
        putLong("pwd_not_safe_dialog_cancel_time", time);
    }

    public int getTransferSignedPatientCount(){
        return getInt("transfer_signed_patient_count",0);
    }

    public void setTransferSignedPatientCount(int count){
        putInt("transfer_signed_patient_count", count);
    }

    public String getDocArticleDraft(String userName) {
        // The user name is joined directly to the suffix with no separator; "" when no draft
        // exists.
        return getString(userName + "doc_article_draft", "");
    }

    public void setDocArticleDraft(String userName, String html) {
        putString(userName + "doc_article_draft", html);
    }

    public String getSignedServicePkg(){
        // Defaults to null rather than "", so callers can tell an unset value from an empty one.
        return getString("signed_service_pkg", null);
    }

    public void setSignedServicePkg(String servicePkg){
        putString("signed_service_pkg", servicePkg);
    }

    public String getSignedPatientTag(){
        // Defaults to null when no tag has been stored.
        return getString("signed_patient_tag", null);
    }

    public void setSignedPatientTag(String tag){
        putString("signed_patient_tag", tag);
    }

    public List<String> getOfflineSignedIdList(){
        return getStringList("offline_signed_id");
    }

    public void setOfflineSignedIdList(List<String> list){
        putStringList("offline_signed_id", list);
    }

    public void setPermitHosNumber(String userName, int permit_hos_number) {
        putInt(userName + "permit_hos_number", permit_hos_number);
    }

    public int getPermitHosNumber(String userName) {
        // -1 means no value has been stored for this user.
        return getInt(userName + "permit_hos_number", -1);
    }

    public void setHosNumberDigitCount(String userName, int hos_number_digit_count) {
        putInt(userName + "hos_number_digit_count", hos_number_digit_count);
    }

    public String getYubiAmount() {
        // Kept as a string with default "0.00", so callers get the formatted amount as stored.
        return getString("yubi_amount", "0.00");
    }

    public void setYubiAmount(String yubiAmount) {
        putString("yubi_amount", yubiAmount);
    }

    public String getTotalScore() {
        // Kept as a string with default "0".
        return getString("total_score", "0");
    }

    public void setTotalScore(String totalScore) {
        putString("total_score", totalScore);
    }

    public boolean isYubiAmountHasNew(){
        return getBoolean("yubi_amount_has_new", false);
    }

    public void setYubiAmountHasNew(boolean isNew) {
        putBoolean("yubi_amount_has_new", isNew);
    }

    public boolean isTotalScoreHasNew(){
        return getBoolean("total_score_has_new", false);
    }

    public void setTotalScoreHasNew(boolean isNew) {
        putBoolean("total_score_has_new", isNew);
    }

    public boolean isMsgCenterHasNew(){
        return getBoolean("msg_center_has_new", false);
    }

    public void setMsgCenterHasNew(boolean isNew) {
        putBoolean("msg_center_has_new", isNew);
    }

    public String getLatestFeedCommentReadCommentId() {
        return getString("latest_feed_comment_read_commentId", "");
    }

    public void setLatestFeedCommentReadCommentId(String commentId) {
        putString("latest_feed_comment_read_commentId", commentId);
    }

    public String getLatestFeedLikeReadCommentId() {
        return getString("latest_feed_like_read_commentId", "");
    }

    public void setLatestFeedLikeReadCommentId(String commentId) {
        putString("latest_feed_like_read_commentId", commentId);
    }

    public String getLatestNewsReadCommentId() {
        return getString("latest_news_read_commentId", "");
    }

    public void setLatestNewsReadCommentId(String commentId) {
        putString("latest_news_read_commentId", commentId);
    }

    public String getLatestArticleReadCommentId() {
        return getString("latest_article_read_commentId", "");
    }

    public void setLatestArticleReadCommentId(String commentId) {
        putString("latest_article_read_commentId", commentId);
    }

    public void setMaskGuiderChat(boolean is) {
        putBoolean("mask_guider_chat", is);
    }

    public boolean isMaskGuiderChat() {
        // Mask guider flags default to true until a false value is stored.
        return getBoolean("mask_guider_chat", true);
    }

    public void setMaskGuiderDiscover(boolean is) {
        putBoolean("mask_guider_discover", is);
    }

    public boolean isMaskGuiderDiscover() {
        return getBoolean("mask_guider_discover", true);
    }

    public void setMaskGuiderDocCenter(boolean is) {
        putBoolean("mask_guider_doc_center", is);
    }

    public boolean isMaskGuiderDocCenter() {
        return getBoolean("mask_guider_doc_center", true);
    }

    public void setCanPublishFeed(boolean is) {
        putBoolean("can_publish_feed", is);
    }

    public boolean isCanPublishFeed() {
        // False until setCanPublishFeed(true) is stored.
        return getBoolean("can_publish_feed", false);
    }

    public String getFeedDraft(String userName) {
        // Per-user draft keyed by the user name plus "feed_draft"; "" when none.
        return getString(userName + "feed_draft", "");
    }

    public void setFeedDraft(String userName, String html) {
        putString(userName + "feed_draft", html);
    }

    public String getEkaFeedDraft(String userName) {
        // Kept under its own key, separate from the feed draft.
        return getString(userName + "eka_feed_draft", "");
    }

    public void setEkaFeedDraft(String userName, String html) {
        putString(userName + "eka_feed_draft", html);
    }

    public String getHealthRecordNodeUsing() {
        return getString("health_record_node_using", "");
    }

    public void setHealthRecordNodeUsing(String nodeUsing) {
        putString("health_record_node_using", nodeUsing);
    }

    public void saveHosnoInfo(String userName, String hosno, String deptId, String symptom, String deptName){
        // Builds a fresh JSON object each time, so the stored record is replaced as a whole and
        // fields left empty in this call are dropped.
        JSONObject json = new JSONObject();
        try {
            if(!TextUtils.isEmpty(hosno)){
                json.put("hospitalNo", hosno);
            }

            if(!TextUtils.isEmpty(deptId)){
                json.put("deptNo", deptId);
            }

            if(!TextUtils.isEmpty(symptom)){
                json.put("symptom", symptom);
            }

            if(!TextUtils.isEmpty(deptName)){
                // deptName is stored under the key "sign", not under a name key.
                json.put("sign", deptName);
            }
            // Stored as one JSON string, e.g. hosno "H1", symptom "cough" and deptName "D" give
            // {"hospitalNo":"H1","symptom":"cough","sign":"D"}; if every argument is empty the
            // record becomes "{}".
            putString("hosno_"+userName, json.toString());
        } catch (Exception e) {
            // If building the JSON throws, the exception is printed and nothing is written.
            e.printStackTrace();
        }
    }

    public Map<String, String> getHosnoInfo(String userName) {
        String json = getString("hosno_"+userName, "");
        // Always returns a map, empty when nothing is stored or the JSON does not parse.
        Map<String, String> map = new HashMap<String, String>();
        if(!TextUtils.isEmpty(json)) {
            try {
                JSONObject object = new JSONObject(json);
                for(Iterator iterator = object.keys(); iterator.hasNext();) {
                    String key = (String)iterator.next();
                    // optString turns every value into a string, so the map mirrors the keys
                    // written by saveHosnoInfo.
                    map.put(key, object.optString(key));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return map;
    }

    public long getNotiDialogCheckBoxTime() {
        return getLong("noti_dialog_check_box_time", 0);
    }

    public void setNotiDialogCheckBoxTime(long notiDialogCheckBoxTime) {
        putLong("noti_dialog_check_box_time", notiDialogCheckBoxTime);
    }

    public void setOfflineSignedInfoStatus(String offlineSignedInfo){
        putString("offline_signed_info_status", offlineSignedInfo);
    }

    public String getOfflineSignedInfoStatus(){
        return getString("offline_signed_info_status", "");
    }

    public void setCanSaveLive(boolean is) {
        putBoolean("can_save_live", is);
    }

    public boolean isCanSaveLive() {
        // False until setCanSaveLive(true) is stored.
        return getBoolean("can_save_live", false);
    }

    /**
     * 最近连接的打印机信息
     */
    public String getLastestPrinterMac(){
        // The printer's MAC, name and type live under three separate keys and are written
        // independently.
        return getString("lastest_printer_mac", "");
    }

    public String getLastestPrinterName(){
        return getString("lastest_printer_name", "");
    }

    public String getLastestPrinterType(){
        return getString("lastest_printer_type", "");
    }

    public void setLastestPrinterMac(String mac) {
        putString("lastest_printer_mac", mac);
    }

    public void setLastestPrinterName(String name) {
        putString("lastest_printer_name", name);
    }

    public void setLastestPrinterType(String type) {
        putString("lastest_printer_type", type);
    }

    /**
     * 用于标记数据上报
     */
    public void setUploadDataReport(long flag) {
        putLong("upload_data_report", flag);
    }

    public long getUploadDataReport() {
        // Returns 0 when nothing has been stored.
        return getLong("upload_data_report",0);
    }

    public void setMaskGuiderFeedPagerVideo0722(boolean is) {
        putBoolean("mask_guider_feed_pager_video_0722", is);
    }

    public boolean isMaskGuiderFeedPagerVideo0722() {
        // Defaults to true until false is stored.
        return getBoolean("mask_guider_feed_pager_video_0722", true);
    }

    /**
     *视频会诊信息
     */
    public String getVideoConferenceHistory(){
        // Returns null when no history exists.
        return getString("video_conference_history",null);
    }

    public void addVideoConferenceHistory(String value) {
        //以&为分隔符
        String oldValue = getVideoConferenceHistory();
        // The first entry is stored as is, with no separator.
        if (TextUtils.isEmpty(oldValue)) {
            putString("video_conference_history", value);
        }else {
            // New entries are put in front, so history runs newest first, e.g. adding "b" to "a"
            // stores "b&a".
            putString("video_conference_history", value + "&" +oldValue);
        }
    }

    @Override
    protected String getSharedPreferencesName() {
        // Names the preferences file that backs every key in this class.
        return "yixin_core_no_encrypt_pref";
    }
}
