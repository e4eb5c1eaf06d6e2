/*
 * Chat message for a call event whose preview depends on the session. Sessions that support group
 * calls look up the room's latest event message and ask BusinessLogic whether the call has ended.
 * Other sessions read the JSON body's "type" field to tell video calls from voice calls.
 */
package com.oblerio.yixin.core.chat.message.model;

import android.content.Context;

import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.chat.message.ChatMessageType;
import com.oblerio.yixin.core.model.ChatMessage;
import com.oblerio.yixin.core.model.ChatRoomType;
import com.oblerio.yixin.core.model.RTAVEventModel;

import org.json.JSONException;
import org.json.JSONObject;

public class RTAVEventChatMessage extends ChatMessage {

    @Override
    public String getMessageType() {
        return ChatMessageType.YUGE_RTAV_EVENT.getMessageType()[0];
    }

    @Override
    public ChatMessage transmit(Context context, String peerId) {
        return null;
    }

    @Override
    public String getLatestMsg(Context context) {
        if (ChatRoomType.isSupportGroupRTAV(getSessionId())) {
            RTAVEventModel eventModel = RTAVEventModel.parseFromChatMessage(this);
            ChatMessage lastEndMsg = BusinessLogic.getRtavEventMessage(getSessionId(),
                    eventModel.getRoomId());
            // The ended label needs both a stored event message and a positive ended check at that
            // message's creation time; otherwise the call shows as a plain voice call.
            if (lastEndMsg != null
                    && BusinessLogic.isRtavEnded(getSessionId(), eventModel.getRoomId(),
                            lastEndMsg.getCreateTime())) {
                return "语音通话已结束";
            } else {
                return "[语音通话]";
            }
        } else {
            try {
                JSONObject object = new JSONObject(getMessage());
                // optString returns an empty string for a missing key, so a body without "type"
                // and an unparsable body both end as a voice-call preview.
                String type = object.optString("type");
                if (type != null && type.equals("video")) {
                    return "[视频通话]";
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return "[语音通话]";
        }
    }


    @Override
    public String getImageUrl() {
        return null;
    }

}
