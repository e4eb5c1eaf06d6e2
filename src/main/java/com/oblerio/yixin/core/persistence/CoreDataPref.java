/*
 * Holds per-user and app-wide settings in the encrypted preferences file "yixin_core_pref",
 * reached through one lazily created shared instance. Most keys are a fixed suffix prefixed with
 * the user name, so each account's values sit side by side in the same file without clashing. List
 * values go through the base class's getStringList/putStringList. The add and remove helpers read
 * the whole stored list, change it in memory, then write the whole list back, so each change is
 * one full read followed by one full write.
 */
package com.oblerio.yixin.core.persistence;

import android.content.Context;
import android.text.TextUtils;

import com.oblerio.yixin.common.pref.EncryptedPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

@SuppressWarnings("unchecked")    
public class CoreDataPref extends EncryptedPreferences {

    /**
     * Created on the first getInstance call and then reused, so the Context passed to later calls
     * has no effect.
     */
    private static CoreDataPref instance;

    private CoreDataPref(Context context) {
        super(context);
    }

    /**
     * Lazily builds the single instance; every caller after the first gets the same object.
     */
    public static CoreDataPref getInstance(Context context) {
        if (instance == null) {
            instance = new CoreDataPref(context);
        }
        return instance;
    }

    /**
     * 设置聊天室背景图片
     * @param userName
     * @param chatRoomBackground
     */
    public void setChatRoomBackground(String userName, String chatRoomBackground){
        // Key is the user name plus a suffix, e.g. user "u1" gives "u1_chat_room_background", so
        // each account keeps its own background.
        putString(userName + "_chat_room_background", chatRoomBackground);
    }

    /**
     * 获取聊天室背景图片
     * @param userName
     * @return
     */
    public String getChatRoomBackground(String userName){
        // Returns "" when this user has never stored a background.
        return getString(userName + "_chat_room_background", "");
    }

    /**
     * 获取公众号菜单信息
     * @param userName
     * @return
     */
    public List<String> getPublicNumberMenuList(String userName){
        return getStringList(userName + "_public_number_menu_list");
    }

    /**
     * 设置公众号菜单信息
     * @param userName
     * @param list
     */
    public void setPublicNumberMenuList(String userName, List<String> list){
        putStringList(userName + "_public_number_menu_list", list);
    }

    /**
     * 设置当前打开的聊天室
     * @param yxId
     */
    public void setCurrentChattingRoom(String yxId) {
        // Unlike most keys here, this one has no user prefix, so only one current room is stored
        // for the whole app.
        putString("current_chatting_room", yxId);
    }

    /**
     * 获取当前打开的聊天室
     * @return
     */
    public String getCurrentChattingRoom() {
        // "" means no room has been recorded.
        return getString("current_chatting_room", "");
    }

    /**
     * 设置是否搜集log
     */
    public void setGatherLogFlag(boolean flag) {
        putBoolean("gather_log_flag", flag);
    }

    public boolean isGatherLogFlag() {
        // False until setGatherLogFlag(true) has been called.
        return getBoolean("gather_log_flag", false);
    }

    /**
     * 设置我关注的人的账号列表
     * @param list
     */
    public void setMyFollowAccountList(List<String> list) {
        putStringList("my_follow_account_list", list);
    }

    /**
     * 获取当前登录的机器时间与服务器时间的差值
     */
    public long getServierLocalTimeDifference() {
        // Returns 0 until a difference has been stored, so callers see no correction by default.
        return getLong("servier_local_time_difference", 0);
    }


    public void setServierLocalTimeDifference(long servier_local_time_difference) {
        putLong("servier_local_time_difference", servier_local_time_difference);
    }


    /**
     * 新增我关注的人的账号
     * @param account
     */
    public void addMyFollowAccount(String account) {
        // Null or empty accounts are ignored and nothing is written.
        if(TextUtils.isEmpty(account)){
            return;
        }
        List<String> list = getMyFollowAccountList();
        // Starts a fresh list when nothing has been stored yet.
        if(list == null){
            list = new ArrayList<String>();
        }
        // Keeps the stored list free of duplicates for accounts added through this method.
        if(!list.contains(account)){
            list.add(account);
        }
        // The list is written back even when the account was already present.
        setMyFollowAccountList(list);
    }

    public void removeMyFollowAccount(String account){
        if(TextUtils.isEmpty(account)){
            return;
        }
        List<String> list = getMyFollowAccountList();
        // Nothing is written when the stored list is missing or empty.
        if(list != null && !list.isEmpty()){
            if(list.contains(account)){
                // List.remove(Object) drops only the first matching entry.
                list.remove(account);
            }
            setMyFollowAccountList(list);
        }
    }

    /**
     * 获取我关注的人的账号列表
     * @return
     */
    public List<String> getMyFollowAccountList(){
        return getStringList("my_follow_account_list");
    }

    /**
     * 设置关注我的人的账号列表
     * @param list
     */
    public void setFollowMeAccountList(List<String> list){
        putStringList("follow_me_account_list", list);
    }

    public void setHasNewAppVersion(boolean hasNewVersion) {
        putBoolean("has_new_app_version_flag", hasNewVersion);
    }

    public boolean hasNewAppVersion() {
        return getBoolean("has_new_app_version_flag", false);
    }

    /**
     * 设置该URL的返回时间戳
     * @param url
     * @param timestamp
     */
    public void setFileUrlTimestamp(String url,long timestamp){
        // Key is "file_url_" followed by the full URL, so each URL has its own timestamp.
        putLong("file_url_"+url,timestamp);
    }

    /**
     * 获取文件URL更新时间戳
     * @param url
     * @return
     */
    public long getFileUrlTimestamp(String url){
        // -1 means no timestamp has been recorded for this URL.
        return getLong("file_url_"+url,-1);
    }

    /**
     * 删除已被删除的群
     * @param userName
     * @param roomId
     */
    public void removeChatRoomDeleted(String userName, String roomId){
        List<String> list = getChatRoomDeletedList(userName);
        if(list != null && !list.isEmpty()){
            Iterator<String> iterator = list.iterator();
            // Removing through the iterator drops every entry equal to roomId, not only the first,
            // without breaking the loop.
            while(iterator.hasNext()){
                String temp = iterator.next();
                if(temp.equals(roomId)){
                    iterator.remove();
                }
            }
            // Writes back only when there was a non-empty list to filter.
            putStringList(userName+"_chat_room_deleted_list", list);
        }
    }

    /**
     * 获取已被删除的群信息
     * @param userName
     * @return
     */
    public List<String> getChatRoomDeletedList(String userName){
        return getStringList(userName + "_chat_room_deleted_list");
    }

    /**
     * 获取健康俱乐部状态名
     * @param userName
     * @param c_id
     */
    public String getHealthClubStateName(String userName,String c_id){
        // userName and c_id are joined with no separator before the suffix.
        return getString(userName + c_id + "health_club_statename", "");
    }

    /**
     * 保存健康俱乐部状态名
     * @param userName
     * @param c_id
     * @param statename
     */
    public void setHealthClubStateName(String userName,String c_id, String statename){
       putString(userName + c_id + "health_club_statename", statename);
    }

    /**
     * 判断 健康俱乐部是否有引导
     * @param userName
     * @return
     */
    public boolean hasHealthClubQuestionnaireGuide(String userName ) {
        // False until setHealthClubQuestionnaireGuide has run for this user.
        return getBoolean(userName + "health_club_questionnaire_guide", false);
    }
    /**
     * 设置 健康俱乐部 调查问券已经出现过了 true
     */
    public void setHealthClubQuestionnaireGuide(String userName){
        // Only ever stores true; this class offers no call that sets the flag back to false.
        putBoolean(userName + "health_club_questionnaire_guide", true);
    }


    /**
     * 设置俱乐部文章最新id
     * @param userName
     * @param id
     */
    public void setYugeNewsLatestId(String userName,int id) {
        putInt(userName + "yuge_news_latest_id", id);
    }

    /**
     * 获取俱乐部文章最新Id
     * @param userName
     * @return
     */
    public int getYugeNewsLatestId(String userName) {
        // Returns 0 when no latest id has been saved for this user.
        return getInt(userName + "yuge_news_latest_id",0);
    }


    /**
     * 获取任务中心url
     * @return
     */
    public List<String> getMissionUrlConfig(){
        return getStringList("mission_url_config");
    }

    /**
     * 设置任务中心url
     */
    public void setMissionUrlConfig(List<String> list){
        putStringList("mission_url_config",list);
    }

    /**
     * 用户发布文章最后保存的id
     * @param userName
     * @param id
     */
    public void setDodArticleLatestId(String userName,int id) {
        putInt(userName + "dod_article_latest_id", id);
    }

    /**
     * 用户发布文章最后保存的id
     * @param userName
     * @return
     */
    public int getDodArticleLatestId(String userName) {
        // Returns 0 when no id has been saved for this user.
        return getInt(userName + "dod_article_latest_id",0);
    }

    /**
     * 名刊最新一期期刊id
     * @param userName
     * @param id
     */
    public void setFamousMagazineLatestId(String userName,int id) {
        putInt(userName + "famous_magazine_latest_id", id);
    }

    /**
     * 获取名刊一期期刊id
     * @param userName
     * @return
     */
    public int getFamousMagazineLatestId(String userName) {
        // Returns 0 when no id has been saved for this user.
        return getInt(userName + "famous_magazine_latest_id",0);
    }

    /**
     * 获取心电AI统计列表
     */
    public List<String> getEcgAiStats() {
        // Key has no user prefix, so the list is shared across accounts.
        return getStringList("ecg_ai_stats");
    }

    /**
     * 新增心电AI统计项
     * @param stat
     */
    public void addEcgAiStat(String stat) {
        List<String> list = getEcgAiStats();
        if(list == null) {
            list = new ArrayList<String>();
        }
        // Null stats are skipped and an existing entry is not added twice, but the list is still
        // written back.
        if(stat != null && !list.contains(stat)) {
            list.add(stat);
        }
        putStringList("ecg_ai_stats",list);
    }

    public void removeEcgAiStat(String stat) {
        List<String> list = getEcgAiStats();
        if(list == null) {
            // With no stored list there is nothing to remove, so nothing is written.
            return;
        }
        if(list.contains(stat)) {
            // Removes only the first matching entry.
            list.remove(stat);
        }
        putStringList("ecg_ai_stats",list);
    }


    public List<String> getHybridBusInfoActionList(String userName){
        return getStringList(userName+"_hybrid_bus_info_action_list");
    }

    public void setHybridBusInfoActionList(String userName,List<String> list){
        putStringList(userName+"_hybrid_bus_info_action_list",list);
    }


    public List<String> getHybridBusInfoAttrList(String userName){
        return getStringList(userName+"_hybrid_bus_info_attr_list");
    }

    public void setHybridBusInfoAttrList(String userName,List<String> list){
        putStringList(userName+"_hybrid_bus_info_attr_list",list);
    }

    /**
     * 心电账号信息
     * @param userName
     * @param msg
     * @param status
     */
    public void setEcgAccountInfo(String userName,int msg,int status) {
        String key = userName+"_ecg_account_info";
        // Stores both ints as one string joined by "::", e.g. msg 3 and status 1 become "3::1".
        String value = msg+"::"+status;
        putString(key, value);
    }

    /**
     * 心电账号信息
     * @param userName
     */
    public String[] getEcgAccountInfo(String userName) {
        String key = userName+"_ecg_account_info";
        String result = getString(key,"");
        if(!TextUtils.isEmpty(result)){
            // Splitting "3::1" on "::" gives ["3", "1"], so index 0 is msg and index 1 is status,
            // both as strings.
            String[] resulttArr = result.split("::");
            return resulttArr;
        }
        // Null means no info is stored for this user.
        return null;
    }
    public void removeEcgAccountInfo(String userName) {
        String key = userName+"_ecg_account_info";
        // After removal getEcgAccountInfo returns null again.
        remove(key);
    }

    public List<String> getHybridBusInfoFixChatRoomList(String userName){
        String value = getString(userName+"_hybrid_bus_info_fix_chat_room_list","");
        if(!TextUtils.isEmpty(value)){
            // Stored as one comma-joined string, e.g. "a,b,c" gives [a, b, c]; String.split drops
            // trailing empty pieces, so "a,b," gives [a, b].
            String[] values = value.split(",");
            // Arrays.asList returns a fixed-size list backed by the array, so callers cannot add
            // to it or remove from it.
            List<String> list = Arrays.asList(values);
            return list;
        }
        // Null, not an empty list, when nothing is stored.
        return null;
    }

    /**
     * Takes the raw comma-joined string that the getter splits.
     */
    public void setHybridBusInfoFixChatRoomList(String userName,String value){
        putString(userName+"_hybrid_bus_info_fix_chat_room_list",value);
    }

    @Override
    protected String getSharedPreferencesName() {
        // Names the preferences file that backs every key in this class.
        return "yixin_core_pref";
    }

}
