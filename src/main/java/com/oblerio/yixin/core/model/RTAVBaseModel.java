/*
 * Data carried by a real-time audio/video call chat message: reason, creation time, media type,
 * room id, actor list and sender. parseBaseModel builds it from a ChatMessage's JSON body plus the
 * message's own sender and time, and the invite and event subclasses start from that result. The
 * type string alone decides video versus audio for every helper.
 */
package com.oblerio.yixin.core.model;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

public class RTAVBaseModel implements Serializable {

    /**
     * 原因
     */
    private String reason;

    /**
     * 创建时间
     */
    private long createTime;

    /**
     * 类型：video 为视频，其余为音频
     */
    private String type;

    private String roomId;

    /**
     * 通话参与者列表
     */
    private String[] actorList;

    /**
     * 谁发起的请求
     */
    private String messageFrom;

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String[] getActorList() {
        return actorList;
    }

    public void setActorList(String[] actorList) {
        this.actorList = actorList;
    }

    public String getMessageFrom() {
        return messageFrom;
    }

    public void setMessageFrom(String messageFrom) {
        this.messageFrom = messageFrom;
    }

    /**
     * Returns null for a null message or when parsing the body yields null; exceptions thrown by
     * the JSON parser are not caught here. actorList arrives as one comma-separated string, so
     * "a,b" becomes {"a","b"}, and an absent or empty value leaves the array null.
     */
    public static RTAVBaseModel parseBaseModel(ChatMessage chatMessage) {
        if (chatMessage == null) {
            return null;
        }
        RTAVBaseModel rtavBaseModel = new RTAVBaseModel();
        JSONObject jsonObject = JSON.parseObject(chatMessage.getMessage());
        if (jsonObject != null) {
            String type = jsonObject.getString("type");
            String roomId = jsonObject.getString("roomId");
            String actorList = jsonObject.getString("actorList");
            if (!TextUtils.isEmpty(actorList)) {
                rtavBaseModel.setActorList(actorList.split(","));
            }
            String reason = jsonObject.getString("reason");
            rtavBaseModel.setReason(reason);
            rtavBaseModel.setType(type);
            rtavBaseModel.setRoomId(roomId);
            rtavBaseModel.setMessageFrom(chatMessage.getMessageFrom());
            rtavBaseModel.setCreateTime(chatMessage.getCreateTime());
            return rtavBaseModel;
        }
        return null;
    }

    /**
     * Any type other than exactly "video", including null, reads as audio (音频).
     */
    public String getTypeChs() {
        return "video".equals(type) ? "视频" : "音频";
    }

    public boolean isVideo() {
        return "video".equals(type);
    }

    /**
     * Defined as not video, so a null or unknown type counts as audio.
     */
    public boolean isAudio() {
        return !isVideo();
    }

}
