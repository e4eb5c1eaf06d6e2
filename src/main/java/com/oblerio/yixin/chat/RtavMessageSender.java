/*
 * Sends real-time audio/video signalling messages (invite, cancel, reject, busy, no-answer, actor
 * changes, end, duration) into the one session fixed at construction. Most calls pass the model's
 * type, room id and actor list to ChatMessageManager. The cancel, reject, no-answer and busy
 * paths, plus sendDuration, also save the returned or built message and send a local broadcast so
 * the chat screen can add it. An invite goes out as its own local broadcast carrying the whole
 * message. sendDuration builds the event JSON itself and sends the push only when it is not a
 * retry.
 */
package com.oblerio.yixin.chat;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.chat.message.ChatMessageManager;
import com.oblerio.yixin.core.chat.message.factory.ChatMessageFactory;
import com.oblerio.yixin.core.model.ChatMessage;
import com.oblerio.yixin.core.model.RTAVBaseModel;
import com.oblerio.yixin.core.model.RTAVEventType;
import com.oblerio.yixin.core.model.RTAVInviteModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RtavMessageSender {

    private Context context;
    private String sessionId;
    private ChatMessageManager messageBuilder;


    public RtavMessageSender(Context context, String sessionId) {
        this.context = context;
        this.sessionId = sessionId;
        this.messageBuilder = new ChatMessageManager(context);
    }

    /**
     * 发送邀请消息
     */
    public void sendInviteMessage(RTAVInviteModel model) {
        // A null model only shows a toast; no message is built.
        if (model == null) {
            ToastUtils.showBottom(this.context, "参数异常");
            return;
        }
        String[] actors = model.getActorList();
        ChatMessage chatMessage = messageBuilder.sendActorListMessage(this.sessionId, model.getType(), model.getRoomId(), actors);
        // send local broadcast to target
        Intent intent = new Intent("com.oblerio.yixin.rtav_invite_msg_sended");
        // Listeners for this action get the built message itself, not just its ids.
        intent.putExtra("chatMessage", chatMessage);
        LocalBroadcastManager.getInstance(this.context).sendBroadcast(intent);
    }

    /**
     * This event carries no reason and is not saved or broadcast here.
     */
    public void sendVideoToAudio(RTAVBaseModel model) {
        messageBuilder.sendRtavEventMessage(this.sessionId, RTAVEventType.VIDEO_TO_AUDIO.getEventType(),
                model.getType(), model.getRoomId(), model.getActorList(), null);
    }

    public void sendCancel(RTAVBaseModel model) {
        buildEventMessage(RTAVEventType.CANCEL, model);
    }

    public void sendReject(RTAVBaseModel model) {
        buildEventMessage(RTAVEventType.REJECT, model);
    }

    public void sendNoAnswer(RTAVBaseModel model) {
        buildEventMessage(RTAVEventType.NO_ANSWER, model);
    }

    public void sendBusy(RTAVBaseModel model) {
        buildEventMessage(RTAVEventType.BUSY, model);
    }

    /**
     * Sends the full actor list and, separately, the actors being added.
     */
    public void sendAddActors(RTAVBaseModel model, String[] targetActors) {
        messageBuilder.sendRtavEventWithTargets(this.sessionId, RTAVEventType.ADD_ACTOR.getEventType(),
                model.getType(), model.getRoomId(), model.getActorList(), targetActors, null);
    }

    public void sendRemoveActors(RTAVBaseModel model, String[] removedActors) {
        // Needs a non-null actor list, since its length is read directly.
        String[] actorList = model.getActorList();
        if (actorList.length > 0) {
            List<String> arrayList = Arrays.asList(actorList);
            // Copied because the list from Arrays.asList is fixed-size and its iterator cannot
            // remove.
            arrayList = new ArrayList<>(arrayList);
            Iterator<String> iterator = arrayList.iterator();
            synchronized (iterator) {
                while (iterator.hasNext()) {
                    String actor = iterator.next();
                    // Drops every actor that matches any removed id: actors [a, b, c] with removed
                    // [b] become [a, c].
                    for (int i = 0; i < removedActors.length; i++) {
                        if (actor.equals(removedActors[i])) {
                            iterator.remove();
                            break;
                        }
                    }
                }
            }
            String[] actors = new String[arrayList.size()];
            // Writes the reduced list back into the model, so the caller's model no longer
            // contains the removed actors.
            model.setActorList(arrayList.toArray(actors));
        }

        messageBuilder.sendRtavEventWithTargets(this.sessionId, RTAVEventType.REMOVE_ACTOR.getEventType(),
                model.getType(), model.getRoomId(), model.getActorList(), removedActors, model.getReason());
    }

    public void sendEnd(RTAVBaseModel model) {
        // The end message is sent with a null actor list, plus the model's reason.
        messageBuilder.sendActorListWithReason(this.sessionId, model.getType(), model.getRoomId(), (String[]) null, model.getReason());
    }

    /**
     * 通话时长消息.
     */
    public void sendDuration(RTAVBaseModel model, int duration, boolean retry) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("eventType", RTAVEventType.DURATION.getEventType());
            // A duration of zero or less leaves durationInSec out of the event.
            if (duration > 0) {
                jsonObject.put("durationInSec", duration);
            }
            jsonObject.put("type", model.getType());
            jsonObject.put("roomId", model.getRoomId());
            String[] actorList = model.getActorList();
            // Actors are joined with commas and no trailing separator: [a, b, c] becomes "a,b,c".
            // A null or empty list leaves the key out.
            if (actorList != null && actorList.length > 0) {
                StringBuilder sb = new StringBuilder();
                int i;
                for (i = 0; i < actorList.length; i++) {
                    sb.append(actorList[i]);
                    if (i != actorList.length - 1) {
                        sb.append(",");
                    }
                }
                jsonObject.put("actorList", sb.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ChatMessage chatMessage = ChatMessageFactory.createRtavEventMessage(this.context, this.sessionId, jsonObject.toString());
        // Saved and broadcast before any push, so the local chat shows the entry even when no push
        // is sent.
        BusinessLogic.saveChatMessage(chatMessage);
        broadcastNewMessage(chatMessage.getSessionId(), chatMessage.getRequestId());
        // A retry records the message locally but does not send the push again.
        if (!retry) {
            BusinessLogic.sendPushMessage(chatMessage.getSessionId(), JSON.toJSONString(chatMessage), null);
        }
    }

    /**
     * The message from ChatMessageManager is also saved and announced locally; the result is
     * returned, though the public callers ignore it.
     */
    private ChatMessage buildEventMessage(RTAVEventType eventType, RTAVBaseModel model) {
        ChatMessage chatMessage = messageBuilder.sendRtavEventMessage(this.sessionId, eventType.getEventType(),
                model.getType(), model.getRoomId(), model.getActorList(), model.getReason());
        BusinessLogic.saveChatMessage(chatMessage);
        broadcastNewMessage(chatMessage.getSessionId(), chatMessage.getRequestId());
        return chatMessage;
    }
    
    /**
     * The receiver gets the session id under "channelId" along with the message's request id.
     */
    public void broadcastNewMessage(String channelId, String requestId) {
        Intent intent = new Intent("com.oblerio.yixin.chat_message_add_local_new_message");
        intent.putExtra("requestId", requestId);
        intent.putExtra("channelId", channelId);
        LocalBroadcastManager.getInstance(this.context).sendBroadcast(intent);
    }

}
