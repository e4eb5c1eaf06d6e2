/*
 * Chat message for a red packet. The packet's id and type come from the JSON body. Its claim state
 * is kept as a Status ordinal under STATUS_KEY in the ext02 JSON, which setRedPacketStatus writes
 * and getRedPacketStatusFromExtData reads back.
 */
package com.oblerio.yixin.core.chat.message.model;

import android.content.Context;
import android.text.TextUtils;

import com.oblerio.yixin.core.chat.message.ChatMessageType;
import com.oblerio.yixin.core.model.ChatMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class RedPacketChatMessage extends ChatMessage {

    public static final String STATUS_KEY = "redPacketStatus";

    /**
     * Stored values are ordinals, so reordering or inserting constants changes the meaning of
     * states already saved in ext02.
     */
    public enum Status {
        /**
         * Each state carries a chat-window label and a detail text; GET_RED_PACKET and FAIL have
         * empty strings for both.
         */
        UNRECEIVED("领取红包", ""), HAS_RECEIVED("已领取", ""), GET_RED_PACKET("", ""), EXPIRED("已过期",
                "该红包已超过24小时，您可以查看领取详情或者自己的渔币明细"), HAND_SLOWLY("已领完",
                "手慢了，红包派完了!"), FAIL("", ""), ;

        String chatWindowDesc;
        String detailDesc;

        public String getDetailDesc() {
            return detailDesc;
        }

        Status(String chatWindowDesc, String detailDesc) {
            this.chatWindowDesc = chatWindowDesc;
            this.detailDesc = detailDesc;
        }

        public String getDesc() {
            return chatWindowDesc;
        }

        // Unknown ordinals fall back to UNRECEIVED
        public static Status getStatusByInt(int i) {
            // Matches by position: for example, 3 gives EXPIRED, while 6 or -1 match nothing and
            // give UNRECEIVED.
            for (Status status : Status.class.getEnumConstants()) {
                if (status.ordinal() == i) {
                    return status;
                }
            }
            return UNRECEIVED;
        }

    }

    @Override
    public String getMessageType() {
        return ChatMessageType.RED_PACKET.getMessageType()[0];
    }

    @Override
    public String getLatestMsg(Context context) {
        return "[渔币红包]" + getMessageTitle();
    }

    public Status getRedPacketStatusFromExtData() {
        if (TextUtils.isEmpty(getExt02())) {
            return Status.UNRECEIVED;
        }
        try {
            JSONObject jsonObject = new JSONObject(getExt02());
            if (jsonObject.has(STATUS_KEY)) {
                // optInt returns 0 when the value is not a number, which maps to UNRECEIVED.
                int status = jsonObject.optInt(STATUS_KEY);
                return Status.getStatusByInt(status);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached when the key is absent or ext02 is not valid JSON.
        return Status.UNRECEIVED;
    }

    public void setRedPacketStatus(Status status) {
        try {
            String ext02 = getExt02();
            JSONObject object = null;
            // Existing keys in ext02 are kept and only the status entry is replaced; if ext02 is
            // non-empty but not JSON, the exception leaves it unchanged.
            if (TextUtils.isEmpty(ext02)) {
                object = new JSONObject();
            } else {
                object = new JSONObject(ext02);
            }
            object.put(STATUS_KEY, status.ordinal());
            setExt02(object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getRedPacketId() {
        try {
            JSONObject object = new JSONObject(getMessage());
            // Returns an empty string when the key is missing, and null only when the body cannot
            // be parsed.
            return object.optString("redPacketId");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getRedPacketType() {
        try {
            JSONObject object = new JSONObject(getMessage());
            return object.optString("redPacketType");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
