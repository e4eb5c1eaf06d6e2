/*
 * Call event parsed from a chat message: the base call fields plus an event type and target
 * account ids, with helpers that classify the event.
 */
package com.oblerio.yixin.core.model;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class RTAVEventModel extends RTAVBaseModel {

    private RTAVEventType eventType;
    /**
     * Null when the message has no non-empty targetAccountId.
     */
    private String[] targetAccountId;

    public RTAVEventType getEventType() {
        return eventType;
    }

    public void setEventType(RTAVEventType eventType) {
        this.eventType = eventType;
    }

    public String[] getTargetAccountId() {
        return targetAccountId;
    }

    public void setTargetAccountId(String[] targetAccountId) {
        this.targetAccountId = targetAccountId;
    }

    public boolean isAddOrRemoveEvent() {
        return isRemoveEvent() || isAddEvent();
    }

    public boolean isRemoveEvent() {
        return eventType == RTAVEventType.REMOVE_ACTOR;
    }

    public boolean isAddEvent() {
        return eventType == RTAVEventType.ADD_ACTOR;
    }

    public boolean isVideoToAudioEvent() {
        return eventType == RTAVEventType.VIDEO_TO_AUDIO;
    }

    /**
     * Runs the base parse first and returns null when it does, then parses the same body again for
     * eventType and targetAccountId. Only actor list, sender, room id and type are copied from the
     * base result. An unknown or missing eventType leaves the type null, so every is* check
     * returns false; targetAccountId "x,y" splits into two ids.
     */
    public static RTAVEventModel parseFromChatMessage(ChatMessage chatMessage) {
        RTAVBaseModel rtavBaseModel = RTAVBaseModel.parseBaseModel(chatMessage);
        if (rtavBaseModel == null) {
            return null;
        }
        RTAVEventModel rtavEventModel = new RTAVEventModel();
        rtavEventModel.setActorList(rtavBaseModel.getActorList());
        rtavEventModel.setMessageFrom(rtavBaseModel.getMessageFrom());
        rtavEventModel.setRoomId(rtavBaseModel.getRoomId());
        rtavEventModel.setType(rtavBaseModel.getType());
        JSONObject jsonObject = JSON.parseObject(chatMessage.getMessage());
        if (jsonObject != null) {
            String eventType = jsonObject.getString("eventType");
            String targetAccountId = jsonObject.getString("targetAccountId");
            if (!TextUtils.isEmpty(targetAccountId)) {
                rtavEventModel.setTargetAccountId(targetAccountId.split(","));
            }
            rtavEventModel.setEventType(RTAVEventType.getEventType(eventType));
        }
        return rtavEventModel;
    }

    /**
     * True only for NO_ANSWER, REJECT and CANCEL; BUSY, DURATION and a null type give false.
     */
    public boolean isFinished() {
        return eventType == RTAVEventType.NO_ANSWER ||
                eventType == RTAVEventType.REJECT ||
                eventType == RTAVEventType.CANCEL;
    }

}
