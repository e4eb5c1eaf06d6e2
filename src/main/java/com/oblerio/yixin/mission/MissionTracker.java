/*
 * Records mission progress on the device and uploads it through BusinessLogic. Play durations,
 * shares, step counts and page reading time each update a MissionData record per type, saved with
 * saveMissionDataLocally. For play, share and reading records, the JSON extData maps a key or URL
 * to the data gathered for it. uploadTrackedData collects today's records, replaces the
 * READ_ARTICAL and SHARE records with one record per stored URL, uploads the list, and on success
 * deletes the reading, share and both play types. markStart and markEnd must bracket a page visit
 * for its time to be added to the stored total.
 */
package com.oblerio.yixin.mission;

import android.text.TextUtils;

import com.oblerio.yixin.common.SessionStore;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.YixinApplication;
import com.oblerio.yixin.core.date.DateUtils;
import com.oblerio.yixin.core.date.StepCounterHelper;
import com.oblerio.yixin.core.model.MissionData;
import com.oblerio.yixin.core.model.MissionDataType;
import com.oblerio.yixin.core.model.StepData;
import com.oblerio.yixin.core.persistence.CoreDataPref;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class MissionTracker {

    /**
     * The single shared instance; the private constructor blocks others.
     */
    public static MissionTracker INSTANCE = new MissionTracker();

    private MissionTracker() {
    }

    /**
     * 记录播放时长，仅处理PLAY_QUANKEPEIXUN类型
     *
     * @param eventId   事件id
     * @param extDataKey 扩展数据中对应module的key
     * @param duration  播放时长
     * @param needAdd   是否累加原模块的时长记录
     */
    public void recordPlayEvent(String eventId, String extDataKey, long duration, boolean needAdd) {
        // Event ids of any other type are ignored.
        MissionDataType type = MissionDataType.getType(eventId);
        if (type == MissionDataType.PLAY_QUANKEPEIXUN) {
            accumulatePlayDuration(extDataKey,duration, needAdd);
        }
    }

    public void accumulatePlayDuration(String extDataKey, long duration, boolean needAdd) {
        // Reuses the stored PLAY_QUANKEPEIXUN record or starts a new one, so every key shares one
        // record.
        MissionData missionData = BusinessLogic.getMissionDataByType(MissionDataType.PLAY_QUANKEPEIXUN);
        if (missionData == null) {
            missionData = MissionDataFactory.createPlayQuankeData();
        }
        try {
            JSONObject durationsObj ;
            if (TextUtils.isEmpty(missionData.getExtData())) {
                durationsObj = new JSONObject();
            } else {
                durationsObj = new JSONObject(missionData.getExtData());
            }
            // With extData {"m1":120} and duration 30, needAdd true stores 150 under m1 and false
            // stores 30. The record's duration becomes that key's value, not a sum over all keys.
            long finalDuration = duration;
            if(needAdd){
                finalDuration = duration + durationsObj.optLong(extDataKey);
            }
            durationsObj.put(extDataKey,finalDuration);
            missionData.setDuration(finalDuration);
            missionData.setExtData(durationsObj.toString());
        }catch (Exception e){
            e.printStackTrace();
        }
        // Runs even when the JSON step failed, in which case the record is saved as it was.
        BusinessLogic.saveMissionDataLocally(missionData);
    }

    /**
     * 记录当天的步数，只取当天最新的步数
     */
    public void reportSteps() {
        // Counting is started before today's entry is read under the key formed from today's date,
        // an underscore and the account id.
        StepCounterHelper.startStepCounting(YixinApplication.instance);
        String accountId = SessionStore.getAccountId(YixinApplication.instance);
        StepData data = BusinessLogic.getStepDataByKey(DateUtils.getToday()+"_"+accountId);
        if(data != null){
            int todayStepCount = data.getLatestStepCount();
            // Counts of zero or below are not recorded; otherwise the latest count is saved as a
            // STEP record.
            if(todayStepCount > 0){
                BusinessLogic.saveMissionDataLocally(MissionDataFactory.createStepData(todayStepCount));
            }
        }
    }

    /**
     * 记录分享进度
     */
    public void recordShareEvent(String url){
        MissionData tracker = BusinessLogic.getMissionDataByType(MissionDataType.SHARE);
        if(tracker == null){
            // Created without a URL, so extData starts empty and holds only the URL set built
            // below.
            tracker = MissionDataFactory.createShareData(null);
        }
        try {
            JSONObject object ;
            if(TextUtils.isEmpty(tracker.getExtData())){
                object = new JSONObject();
            }else{
                object = new JSONObject(tracker.getExtData());
            }
            // URLs are keys with empty values, so sharing the same URL twice keeps a single entry;
            // uploadTrackedData later turns each key into its own SHARE record.
            object.put(url,"");
            tracker.setExtData(object.toString());
        }catch (Exception e){
            e.printStackTrace();
        }
        BusinessLogic.saveMissionDataLocally(tracker);
    }

    /**
     * 上传面对面会话数据
     */
    public void uploadFaceToFaceData(String doctorAccountId, String longitude, String latitude, String address,ResultCallback<Boolean> callback){
        MissionData faceToFaceData = MissionDataFactory.createFaceToFaceData(doctorAccountId,longitude,latitude,address);
        List<MissionData> faceToFaceList = new ArrayList<>();
        faceToFaceList.add(faceToFaceData);
        // Uploaded at once as a one-item list rather than saved locally.
        BusinessLogic.uploadMissionData(faceToFaceList,callback);
    }

    /**
     * 上传所有的深度积分埋点
     */
    public void uploadTrackedData(final ResultCallback<Boolean> callback){
        final List<MissionData> missionDataList = BusinessLogic.getTodayMissionData();
        // A null or empty list counts as success with nothing sent.
        if(missionDataList == null || missionDataList.isEmpty()){
            if(callback!=null){
                callback.onSuccess(true);
            }
            return;
        }

        //H5阅读和分享的记录按key拆分成多条missionData
        MissionData readArticleMd = null;
        MissionData shareMd = null;
        Iterator<MissionData> iterator = missionDataList.iterator();
        while (iterator.hasNext()){
            MissionData md = iterator.next();
            // Removing through the iterator keeps the loop valid; if several records have the same
            // type, only the last one is kept for splitting.
            if(MissionDataType.getType(md.getEventId())==MissionDataType.READ_ARTICAL){
                iterator.remove();
                readArticleMd = md ;
            }
            if(MissionDataType.getType(md.getEventId())==MissionDataType.SHARE){
                iterator.remove();
                shareMd = md;
            }
        }

        // Each URL key holds "accumulatedMillis,startMillis" as written by markStart and markEnd;
        // for example "45000,0" yields a read record with duration 45000.
        if(readArticleMd != null && !TextUtils.isEmpty(readArticleMd.getExtData())){
            try {
                JSONObject obj = new JSONObject(readArticleMd.getExtData()) ;
                Iterator<String> keys = obj.keys();
                while (keys.hasNext()){
                    String key = keys.next();
                    MissionData readMd = MissionDataFactory.createReadArticleData(key);
                    String[] value = obj.optString(key).split(",");
                    if(value != null && value.length >= 2 && value[0].length()!=13){//第一段为13位时是毫秒时间戳，跳过
                        // A non-numeric first field throws, and the catch ends the loop, so later
                        // URLs in this record are not added.
                        long duration = Long.parseLong(value[0]);
                        readMd.setDuration(duration);
                        missionDataList.add(readMd);
                    }
                }
            }catch (Exception e ){
                e.printStackTrace();
            }
        }

        if(shareMd != null && !TextUtils.isEmpty(shareMd.getExtData())){
            try {
                JSONObject obj = new JSONObject(shareMd.getExtData());
                Iterator<String> keys = obj.keys();
                while (keys.hasNext()){
                    String key = keys.next();
                    // One SHARE record per stored URL, each carrying that URL as shareUrl.
                    MissionData shareData = MissionDataFactory.createShareData(key);
                    missionDataList.add(shareData);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        // The original READ_ARTICAL and SHARE records were removed from the list above, so only
        // their per-URL copies are sent.
        BusinessLogic.uploadMissionData(missionDataList, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                onSyncDone((Boolean) result);
            }

            public void onSyncDone(Boolean result) {
                // Only these four types are deleted; records of other types in the upload are not
                // removed here.
                BusinessLogic.deleteMissionDataByType(MissionDataType.READ_ARTICAL);
                BusinessLogic.deleteMissionDataByType(MissionDataType.SHARE);
                BusinessLogic.deleteMissionDataByType(MissionDataType.PLAY_EKA);
                BusinessLogic.deleteMissionDataByType(MissionDataType.PLAY_QUANKEPEIXUN);
                if (callback != null) {
                    callback.onSuccess(true);
                }
            }

            @Override
            public void onFail(int errorCode, String error) {
                // On failure no local records are deleted.
                if (callback != null) {
                    callback.onFail(errorCode, error);
                }
            }
        });
    }

    /**
     * 判断当前页面是否需要记录积分
     * @param url 当前网页的url
     * @return 是否需要记录
     */
    public boolean containsTrackedKey(String url) {
        // Matching is by substring, so a configured item "/article/" matches any url that contains
        // it; url must be non-null, and a null config list gives false.
        CoreDataPref pref = CoreDataPref.getInstance(YixinApplication.instance);
        List<String> configList = pref.getMissionUrlConfig();
        if(configList != null){
            for(String item : configList){
                if(item != null && url.contains(item)){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Each URL maps to "accumulated,start". A first visit writes "0,now", and a revisit keeps the
     * accumulated part and resets the start, so "3000,0" becomes "3000," followed by the current
     * time. md must be non-null.
     */
    public void markStart(String url, MissionData md) {
        JSONObject object ;
        try{
            if(TextUtils.isEmpty(md.getExtData())){
                object = new JSONObject();
            }else{
                object = new JSONObject(md.getExtData());
            }
            if(object.has(url)){
                String value = object.optString(url);
                String[] record = value.split(",");
                value = record[0]+","+System.currentTimeMillis();
                object.put(url,value);
            }else{
                object.put(url,"0,"+System.currentTimeMillis());
            }
            md.setExtData(object.toString());
            BusinessLogic.saveMissionDataLocally(md);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Adds the time since start to the accumulated part and resets start to 0. With "3000,T" ended
     * 5000 ms after T, the value becomes "8000,0", and the record's duration is set to this URL's
     * total only.
     */
    public void markEnd(String url, MissionData md) {
        if(md != null && !TextUtils.isEmpty(md.getExtData())){

            try {
                JSONObject object ;
                object = new JSONObject(md.getExtData());
                // Unknown URLs and values with fewer than two fields are ignored without saving.
                if(!object.has(url)){
                    return ;
                }else{
                    String value = object.optString(url);
                    String[] record = value.split(",");
                    if(record == null || record.length < 2){
                        return ;
                    }
                    String duration = record[0];
                    String startDate = record[1];
                    long incremental = System.currentTimeMillis() - Long.parseLong(startDate);
                    long finalDuration = Long.parseLong(duration) + incremental;
                    value = finalDuration+",0";
                    object.put(url,value);
                    md.setDuration(finalDuration);
                    md.setExtData(object.toString());
                    BusinessLogic.saveMissionDataLocally(md);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
