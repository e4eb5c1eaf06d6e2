/*
 * Call event kinds, each pairing the string found under the eventType key of a call message with a
 * Chinese display text. Two static lookups turn a string or a raw ChatMessage body into a constant
 * by exact, case-sensitive match, returning null when nothing matches. Each constant supplies its
 * own excute body.
 */
package com.oblerio.yixin.core.model;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public enum RTAVEventType {

    CANCEL("cancel", "已取消") {
        @Override
        public void excute(Activity activity, Bundle extras) {
        }
    },
    REJECT("reject", "已拒绝") {
        @Override
        public void excute(Activity activity, Bundle extras) {
        }
    },
    NO_ANSWER("noanswer", "对方无应答") {
        @Override
        public void excute(Activity activity, Bundle extras) {
        }
    },
    DURATION("duration", "通话时长") {
        @Override
        public void excute(Activity activity, Bundle extras) {
        }
    },
    BUSY("busy", "对方忙线") {
        @Override
        public void excute(Activity activity, Bundle extras) {
        }
    },
    VIDEO_TO_AUDIO("videotoaudio", "切换到语音") {
        @Override
        public void excute(Activity activity, Bundle extras) {
        }
    },
    ADD_ACTOR("addActor", "加人") {
        @Override
        public void excute(Activity activity, Bundle extras) {

        }
    },
    REMOVE_ACTOR("removeActor", "减人") {
        @Override
        public void excute(Activity activity, Bundle extras) {

        }
    };

    private String eventType;
    private String text;

    RTAVEventType(String eventType, String text) {
        this.eventType = eventType;
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public String getEventType() {
        return eventType;
    }

    /**
     * Scans constants in declaration order; a null or empty input never matches and returns null,
     * as does "Cancel" because comparison is case-sensitive, while "cancel" gives CANCEL.
     */
    public static RTAVEventType getEventType(String eventType) {
        RTAVEventType[] rtavEventTypeArray = RTAVEventType.class.getEnumConstants();
        for (RTAVEventType rtavEventType : rtavEventTypeArray) {
            if (!TextUtils.isEmpty(eventType) && eventType.equals(rtavEventType.getEventType())) {
                return rtavEventType;
            }
        }
        return null;
    }

    /**
     * Parses the body with org.json; on JSONException the trace is printed and null returned.
     * optString yields an empty string for a missing key, which the emptiness check turns into
     * null rather than a match.
     */
    public static RTAVEventType getEventTypeFromChatMessage(ChatMessage chatMessage) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(chatMessage.getMessage());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jsonObject == null) {
            return null;
        }
        String eventType = jsonObject.optString("eventType");
        RTAVEventType[] rtavEventTypeArray = RTAVEventType.class.getEnumConstants();
        for (RTAVEventType rtavEventType : rtavEventTypeArray) {
            if (!TextUtils.isEmpty(eventType) && eventType.equals(rtavEventType.getEventType())) {
                return rtavEventType;
            }
        }
        return null;
    }

    /**
     * Every constant overrides this through its own class body, so adding a constant requires an
     * implementation.
     */
    public abstract void excute(Activity activity, Bundle extras);

}
