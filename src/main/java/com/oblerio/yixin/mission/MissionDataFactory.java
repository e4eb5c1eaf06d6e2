/*
 * Builds MissionData records for each tracked event type, starting from
 * MissionDataCreator.createMissionData and setting the event id from MissionDataType. URL-based
 * types store the URL in a JSON extData object under readUrl or shareUrl. The face-to-face record
 * also carries a count of 1 and a longitude,latitude location string. MissionTracker uses these
 * methods both to seed records it saves locally and to expand stored URL maps into one record per
 * URL before upload.
 */
package com.oblerio.yixin.mission;

import android.text.TextUtils;

import com.oblerio.yixin.core.model.MissionData;
import com.oblerio.yixin.core.model.MissionDataType;

import org.json.JSONObject;

public class MissionDataFactory {

    /**
     * 创建PLAY_EKA类型的深度积分数据
     */
    public static MissionData createPlayEkaData() {
        MissionData missionData = com.oblerio.yixin.mission.factory.MissionDataCreator.createMissionData();
        missionData.setEventId(MissionDataType.PLAY_EKA.getEventId());
        return missionData;
    }

    /**
     * 创建PLAY_QUANKEPEIXUN类型的深度积分数据
     */
    public static MissionData createPlayQuankeData() {
        MissionData missionData = com.oblerio.yixin.mission.factory.MissionDataCreator.createMissionData();
        missionData.setEventId(MissionDataType.PLAY_QUANKEPEIXUN.getEventId());
        return missionData;
    }

    /**
     * 创建步行积分数据
     */
    public static MissionData createStepData(int stepCount) {
        MissionData missionData = com.oblerio.yixin.mission.factory.MissionDataCreator.createMissionData();
        missionData.setEventId(MissionDataType.STEP.getEventId());
        // Count carries the step total as given, so 8000 steps give count 8000.
        missionData.setCount(stepCount);
        return missionData;
    }

    /**
     * 创建阅读H5的积分数据
     */
    public static MissionData createReadArticleData(String url){
        MissionData missionData = com.oblerio.yixin.mission.factory.MissionDataCreator.createMissionData();
        missionData.setEventId(MissionDataType.READ_ARTICAL.getEventId());
        // A null or empty url leaves extData unset.
        if(!TextUtils.isEmpty(url)){
            JSONObject object = new JSONObject();
            try {
                object.put("readUrl",url);
                missionData.setExtData(object.toString());
            }catch (Exception e){
            }
        }
        return missionData;
    }

    public static MissionData createShareData(String url){
        MissionData missionData = com.oblerio.yixin.mission.factory.MissionDataCreator.createMissionData();
        missionData.setEventId(MissionDataType.SHARE.getEventId());
        // With a null url, as MissionTracker.recordShareEvent passes, extData stays empty, so the
        // caller can fill it with its own URL map.
        if(!TextUtils.isEmpty(url)){
            JSONObject object = new JSONObject();
            try {
                object.put("shareUrl",url);
                missionData.setExtData(object.toString());
            }catch (Exception e){
            }
        }
        return missionData;
    }

    /**
     * 创建面对面会话数据
     */
    public static MissionData createFaceToFaceData(String doctorAccountId,String longitude,String latitude,String address){
        MissionData missionData = com.oblerio.yixin.mission.factory.MissionDataCreator.createMissionData();
        // Longitude comes first, so 116.3 and 39.9 give "116.3,39.9"; a null argument becomes the
        // text null in the joined string.
        missionData.setLocation(longitude+","+latitude);
        missionData.setEventId(MissionDataType.FACE_TO_FACE.getEventId());
        // Each face-to-face record counts as one event.
        missionData.setCount(1);
        JSONObject object = new JSONObject();
        try {
            object.put("doctorAccountId",doctorAccountId);
            // The address is omitted when empty, while doctorAccountId is put without a check.
            if(!TextUtils.isEmpty(address)){
                object.put("address",address);
            }
            missionData.setExtData(object.toString());
        }catch (Exception e){}
        return missionData;
    }
}
