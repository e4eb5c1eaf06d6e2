/*
 * Handles broadcasts from the push SDK: push connection status changes and incoming push messages.
 * When the connection comes up, it runs a throttled sync of chat rooms, messages and friend
 * requests, resends recent unsent text messages, and rebroadcasts the status. An incoming message
 * has its topic parsed into a PushMessageType and its payload adjusted. It is then persisted to
 * the local store, which can change rooms, delete target messages and prefetch media. Only after
 * that is it dispatched to local listeners, the RTAV call screen, busy replies or a system
 * notification. Sync results go back through the same dispatch path, and static semaphores keep at
 * most one room sync and one friend request sync running across all receiver instances.
 */
package com.oblerio.yixin.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.oblerio.yixin.ActivityUtils;
import com.oblerio.yixin.HomeActivity;
import com.oblerio.yixin.R;
import com.oblerio.yixin.SplashActivity;
import com.oblerio.yixin.chat.RtavMessageSender;
import com.oblerio.yixin.common.SessionStore;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.pref.AppPreferences;
import com.oblerio.yixin.common.task.FileDownloader;
import com.oblerio.yixin.common.task.ImageRequest2;
import com.oblerio.yixin.common.utils.CommonUtils;
import com.oblerio.yixin.common.utils.FileUtils;
import com.oblerio.yixin.common.utils.Logger;
import com.oblerio.yixin.common.utils.NetworkUtils;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.UserInfoCache;
import com.oblerio.yixin.core.YixinApplication;
import com.oblerio.yixin.core.chat.ChatImageLoader;
import com.oblerio.yixin.core.chat.ChatMessageUtils;
import com.oblerio.yixin.core.chat.TextChatSender;
import com.oblerio.yixin.core.chat.message.ChatMessageManager;
import com.oblerio.yixin.core.chat.message.ChatMessageType;
import com.oblerio.yixin.core.chat.message.factory.ChatMessageCodec;
import com.oblerio.yixin.core.date.AppHelper;
import com.oblerio.yixin.core.date.NotificationHelper;
import com.oblerio.yixin.core.date.SessionManager;
import com.oblerio.yixin.core.model.AccountType;
import com.oblerio.yixin.core.model.AddFriendRequest;
import com.oblerio.yixin.core.model.ChatMessage;
import com.oblerio.yixin.core.model.ChatRoom;
import com.oblerio.yixin.core.model.ChatRoomType;
import com.oblerio.yixin.core.model.DocDetailInfo;
import com.oblerio.yixin.core.model.Notification;
import com.oblerio.yixin.core.model.RTAVBaseModel;
import com.oblerio.yixin.core.model.RTAVEventModel;
import com.oblerio.yixin.core.model.RTAVInviteModel;
import com.oblerio.yixin.core.model.ServiceType;
import com.oblerio.yixin.core.model.UserInfo;
import com.oblerio.yixin.core.persistence.CoreDataPref;
import com.oblerio.yixin.core.persistence.NoEncryptCorePref;
import com.oblerio.yixin.core.push.DefaultPushMessageTypeParser;
import com.oblerio.yixin.core.push.PushMessageType;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;

/**
 * Receives both the SDK status action and the message actions in onReceive, and tells them apart
 * only by comparing the action string.
 */
public class PushMessageReceiver extends BroadcastReceiver {

    /**
     * Fair single-permit lock held for the whole room sync chain: the room list fetch, then the
     * message fetch in syncChatMessages. Every exit of that chain releases it. A sync that cannot
     * take it is skipped, not queued, because tryAcquire does not block.
     */
    private static final Semaphore roomSyncPermit = new Semaphore(1, true);

    /**
     * Single-permit lock around fetchAddFriendRequests; released in both the failure callback and
     * the success handler.
     */
    private static final Semaphore friendRequestPermit = new Semaphore(1, true);

    private static final Semaphore messageSyncPermit = new Semaphore(1, true);

    /**
     * Set on every onReceive before anything else runs, because the helpers and the asynchronous
     * callbacks below read it instead of taking a Context parameter.
     */
    private Context appContext;

    /**
     * Wall-clock millisecond time of the last sync started by this instance; syncIfDue compares it
     * against a 5000 ms window.
     */
    private long lastSyncTime;

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.logDebug("PushMessageReceiver", "PushMessageReceiver, action = " + intent.getAction());
        // Must be assigned first; syncIfDue, resendRecentMessages and the persistence helpers all
        // dereference appContext.
        appContext = context;
        Bundle bundle = intent.getExtras();

        // Status branch: the "is_connected" extra decides whether to sync, and the whole bundle is
        // forwarded under the app's own action whether the value is true or false.
        if (intent.getAction().equals("com.oblerio.psdk.push_status_changed")) {
            if (bundle.containsKey("is_connected")) {
                boolean isPushAvailable = bundle.getBoolean("is_connected");
                Logger.logDebug("PushMessageReceiver", "isPushAvailable = " + isPushAvailable);

                // Sync and resend run only on a transition to connected; a disconnected status is
                // just rebroadcast.
                if (isPushAvailable) {
                    syncIfDue();
                    resendRecentMessages();
                }

                broadcastPushStatus(context, bundle);
            }
            return;
        } else {
            String message = bundle.getString("payload");
            String topic = bundle.getString("topic");
            // Messages without a topic are dropped before parsing, since the topic alone selects
            // the PushMessageType.
            if (TextUtils.isEmpty(topic)) {
                return;
            }

            boolean isAppOnTop = CommonUtils.isAppInRecentTasks(context);
            Logger.logDebug("PushMessageReceiver", "onMessage, isOnTop = " + isAppOnTop);

            PushMessageType type = new DefaultPushMessageTypeParser().parseType(topic);
            Logger.logDebug("PushMessageReceiver", "payload = " + message + ", topic = " + topic);

            // Order matters here: the payload is rewritten first, then stored, then dispatched.
            // showNotification looks the message up by request id and gives up if
            // persistPushMessage has not already saved it.
            String content = resolvePayload(type, message, bundle);
            persistPushMessage(type, content);

            dispatchPushMessage(context, type, content, intent);
        }
    }

    /**
     * Skips the sync when no account is stored or the first-launch flag is set. Otherwise it syncs
     * at most once per 5000 ms for this instance, e.g. a reconnect 3000 ms after the last sync
     * does nothing, while one 6000 ms after runs syncPendingData.
     */
    private void syncIfDue() {
        boolean isFirstLaunch = NoEncryptCorePref.getInstance(appContext).isAppFirstLaunch();
        if (TextUtils.isEmpty(SessionStore.getAccountPref(appContext))
                || isFirstLaunch) {
            return;
        }

        long beginTime = System.currentTimeMillis();
        if (beginTime - lastSyncTime > 5000) {
            syncPendingData();
            // The timestamp is taken after syncPendingData returns, so the window is measured from
            // the moment the sync requests were issued.
            lastSyncTime = System.currentTimeMillis();
        }
    }

    /**
     * Rebroadcasts the SDK status under the app's own action through the global sendBroadcast, not
     * LocalBroadcastManager, copying every extra of the original bundle.
     */
    public void broadcastPushStatus(Context context, Bundle bundle) {
        Intent intent = new Intent();
        intent.setAction("com.oblerio.yixin.push_status_changed");
        intent.putExtras(bundle);
        context.sendBroadcast(intent);
    }

    /**
     * Resends at most the first ten unsent messages returned by BusinessLogic, and only text
     * messages among them.
     */
    public void resendRecentMessages() {
        List<ChatMessage> messages = BusinessLogic.getLatestUnsentMessages();
        if (messages != null && !messages.isEmpty()) {
            if (messages.size() > 10) {
                messages = messages.subList(0, 10);
            }
            for (ChatMessage message : messages) {
                ChatMessageManager manager = new ChatMessageManager(appContext);

                if (ChatMessageType.isTextChatMessage(message.getMessageType())) {
                    // The request id is parsed as a millisecond timestamp and the message is
                    // resent only if it is under 180000 ms old. For example, an id of 1000000 at
                    // time 1150000 gives 150000, which is resent, while at time 1200000 it gives
                    // 200000, which is skipped. A non-numeric id makes parseLong throw.
                    boolean isNotSendTooLongMessage = System.currentTimeMillis() - Long.parseLong(message.getRequestId()) < 180000;
                    if (isNotSendTooLongMessage) {
                        Logger.logDebug("PushMessageReceiver", "resend, chatMessage, message = " + message.getMessage());
                        manager.resendMessage(message.getSessionId(), message);
                    }
                }
            }
        }
    }

    /**
     * Only the two send-status types are re-serialized; ext01 carries the status as the string
     * "true" or "false", and every other type passes through unchanged.
     */
    private String resolvePayload(PushMessageType type, String message, Bundle bundle) {
        if (type == PushMessageType.CUSTOM_MESSAGE_SEND_FLAG) {
            ChatMessage chatMessage = JSON.parseObject(message, ChatMessage.class);
            // For a local send flag, ext01 takes the SDK's is_local_send_success extra; a missing
            // extra reads as false.
            chatMessage.setExt01(String.valueOf(bundle.getBoolean("is_local_send_success"))); // 本地发送成功
            return JSON.toJSONString(chatMessage);

        } else if (type == PushMessageType.CHAT_MESSAGE_SEND_ACK) {
            ChatMessage chatMessage = JSON.parseObject(message, ChatMessage.class);
            // A server ack always marks ext01 "true".
            chatMessage.setExt01(String.valueOf(true)); // 服务器收到
            return JSON.toJSONString(chatMessage);
        }

        return message;
    }

    /**
     * Clones the SDK intent so its original extras travel along, then adds the type and content
     * and re-targets it to the in-process new-message action. The type is sent as its ordinal, so
     * receivers must decode it against the same PushMessageType constant order.
     */
    private void broadcastNewPushMessage(Context context, PushMessageType type, String content, Intent origIntent) {
        Intent clonedIntent = (Intent) origIntent.clone();
        Bundle bundle = new Bundle();
        bundle.putInt("push_message_type", type.ordinal());
        bundle.putString("push_message_content", content);
        clonedIntent.putExtras(bundle);
        clonedIntent.setAction("com.oblerio.yixin.new_push_message_received");
        LocalBroadcastManager.getInstance(context).sendBroadcast(clonedIntent);
    }

    /**
     * Splits on whether the app is in recent tasks. In the background branch, RTAV invites and
     * events are handled first, then a notification is shown and the badge unread count updated.
     * In the foreground branch, local listeners are broadcast to first, and the notification is
     * then filtered against the open chat screen. The sync path also calls this with an empty
     * Intent as origIntent.
     */
    private void dispatchPushMessage(Context context, PushMessageType type, String string, Intent origIntent) {
        // 1. discards invalid messages
        if (isSessionBlocked(type, string)) {
            return;
        }

        // The app's visibility is re-queried here rather than taken from onReceive, because the
        // sync callbacks also enter this method.
        boolean appOnTop = CommonUtils.isAppInRecentTasks(appContext);
        if (!appOnTop) {
            if (type == PushMessageType.CHAT_RECEIVE_MESSAGE) {
                ChatMessage receivedChatMessage = ChatMessageCodec.parseMessage(string);
                // In the background every live-stream message is dropped with no notification,
                // whereas the foreground branch drops only intent 8 live-stream messages at this
                // point.
                if (receivedChatMessage != null && ChatRoomType.isLiveStream(receivedChatMessage.getSessionId())) {
                    return;
                }
                // 2. yuge rtav chat message
                if (receivedChatMessage != null && ChatMessageType.isYugeRTAVChatMessage(receivedChatMessage.getMessageType())) {
                    RTAVInviteModel rtavInviteModel = RTAVInviteModel.parseFromChatMessage(receivedChatMessage);
                    // Invite handling: after first launch, if the current account is in the actor
                    // list, the RTAV activity starts without UI; otherwise listeners are only
                    // broadcast to. On first launch the call is refused: a single chat gets
                    // sendBusy, and a group is broadcast to and then gets a busy removal for this
                    // account if it is listed.
                    boolean isFirstLaunch = CommonUtils.isFirstLaunch(context);

                    if (!isFirstLaunch) {
                        String[] actorList = rtavInviteModel.getActorList();
                        if (actorList != null && actorList.length > 0) {
                            if (Arrays.asList(actorList).contains(SessionStore.getAccountId(appContext))) {
                                // still on hook
                                startRtavActivity(receivedChatMessage, false);
                            } else {
                                broadcastNewPushMessage(context, type, string, origIntent);
                            }
                        } else {
                            broadcastNewPushMessage(context, type, string, origIntent);
                        }
                    } else {
                        if (ChatRoomType.isSingleChat(receivedChatMessage.getSessionId())) {
                            // send busy reply
                            new RtavMessageSender(appContext, receivedChatMessage.getSessionId()).sendBusy(rtavInviteModel);
                        } else {
                            broadcastNewPushMessage(context, type, string, origIntent);
                            sendBusyReply(receivedChatMessage, rtavInviteModel.getActorList(), rtavInviteModel);
                        }
                    }
                    // Every RTAV invite returns here, so it never produces a notification or an
                    // unread-count update.
                    return;
                } else if (receivedChatMessage != null && ChatMessageType.isYugeRATVEventChatMessage(receivedChatMessage.getMessageType())) {
                    RTAVEventModel rtavEventModel = RTAVEventModel.parseFromChatMessage(receivedChatMessage);
                    // Only add events are acted on. The current account must be in the target
                    // list, and events where the current account added itself are dropped. All
                    // other events are simply broadcast.
                    if (rtavEventModel.isAddEvent()) {
                        List<String> targetIdList = Arrays.asList(rtavEventModel.getTargetAccountId());
                        // Drops the case where this account both sent the add event and is among
                        // its targets, so a user is never invited by their own message.
                        if (SessionStore.getAccountId(appContext).equals(receivedChatMessage.getMessageFrom())) {
                            if (targetIdList.contains(SessionStore.getAccountId(appContext))) { //自己不接收自己
                                return;
                            }
                        }

                        if (targetIdList != null && targetIdList.contains(SessionStore.getAccountId(appContext))) {
                            boolean isFirstLaunch = CommonUtils.isFirstLaunch(context);
                            if (!isFirstLaunch) {
                                // start rtav activity
                                startRtavActivity(receivedChatMessage, false);
                            } else {
                                // send remove self reply
                                sendBusyReply(receivedChatMessage, rtavEventModel.getActorList(), rtavEventModel);
                            }
                        } else {
                            broadcastNewPushMessage(context, type, string, origIntent);
                        }
                    } else {
                        broadcastNewPushMessage(context, type, string, origIntent);
                    }

                    return;
                }
            }

            // Even in the background, an open chat screen still gets the new-message broadcast for
            // chat messages; the notification below is shown as well.
            if (AppHelper.isChatActivityOnTop(context) && type == PushMessageType.CHAT_RECEIVE_MESSAGE) {
                broadcastNewPushMessage(context, type, string, origIntent);
            }

            showNotification(context, type, string);

            // Recomputes the total unread count from the store after saving, and hands it to
            // SessionManager for the launcher badge.
            int totalUnreadCount = BusinessLogic.getTotalUnreadCount();
            SessionManager.updateUnreadCount(context, totalUnreadCount);
            Logger.logDebug("PushMessageReceiver", "total unread count = " + totalUnreadCount);

        } else {
            // broadcast new message intent
            if (type == PushMessageType.CHAT_RECEIVE_MESSAGE) {
                final ChatMessage receivedChatMessage = ChatMessageCodec.parseMessage(string);
                if (receivedChatMessage == null) return;

                // filtered live stream room
                if (ChatRoomType.isLiveStream(receivedChatMessage.getSessionId()) && receivedChatMessage.getIntent().intValue() == 8) {
                    return;
                }

                // yuge rtav chat message
                if (ChatMessageType.isYugeRTAVChatMessage(receivedChatMessage.getMessageType())) {
                    // Unlike the background branch, the foreground ignores invites sent by the
                    // current account before parsing them.
                    if (receivedChatMessage.isMyMessage(context)) return;
                    RTAVInviteModel rtavInviteModel = RTAVInviteModel.parseFromChatMessage(receivedChatMessage);
                    boolean isFirstLaunch = CommonUtils.isFirstLaunch(context);

                    if (!isFirstLaunch) {
                        String[] actorList = rtavInviteModel.getActorList();
                        if (actorList != null && actorList.length > 0) {
                            if (Arrays.asList(actorList).contains(SessionStore.getAccountId(appContext))) {
                                // still on hook
                                startRtavActivity(receivedChatMessage, false);
                            } else {
                                broadcastNewPushMessage(context, type, string, origIntent);
                            }
                        } else {
                            broadcastNewPushMessage(context, type, string, origIntent);
                        }
                    } else {
                        if (ChatRoomType.isSingleChat(receivedChatMessage.getSessionId())) {
                            // send busy reply
                            new RtavMessageSender(appContext, receivedChatMessage.getSessionId()).sendBusy(rtavInviteModel);
                        } else {
                            broadcastNewPushMessage(context, type, string, origIntent);
                            sendBusyReply(receivedChatMessage, rtavInviteModel.getActorList(), rtavInviteModel);
                        }
                    }
                    return;
                } else if (ChatMessageType.isYugeRATVEventChatMessage(receivedChatMessage.getMessageType())) {
                    RTAVEventModel rtavEventModel = RTAVEventModel.parseFromChatMessage(receivedChatMessage);
                    if (rtavEventModel.isAddEvent()) {
                        List<String> targetIdList = Arrays.asList(rtavEventModel.getTargetAccountId());
                        if (SessionStore.getAccountId(appContext).equals(receivedChatMessage.getMessageFrom())) {
                            if (targetIdList.contains(SessionStore.getAccountId(appContext))) { //自己不接收自己
                                return;
                            }
                        }

                        if (targetIdList != null && targetIdList.contains(SessionStore.getAccountId(appContext))) {
                            boolean isFirstLaunch = CommonUtils.isFirstLaunch(context);
                            if (!isFirstLaunch) {
                                // start rtav activity and show ui
                                startRtavActivity(receivedChatMessage, true);
                            } else {
                                // send remove self reply
                                sendBusyReply(receivedChatMessage, rtavEventModel.getActorList(), rtavEventModel);
                            }
                        } else {
                            broadcastNewPushMessage(context, type, string, origIntent);
                        }
                    } else if (rtavEventModel.isVideoToAudioEvent()) {
                        Intent intent = new Intent("com.oblerio.yixin.rtav_msg_video_to_audio");
                        intent.putExtra("channelId", receivedChatMessage.getSessionId());
                        LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
                    } else {
                        broadcastNewPushMessage(context, type, string, origIntent);
                    }

                    return;
                }

                // If the sender is not cached, the new-message broadcast is sent only from the
                // fetch callback. When the fetch fails, onFail does nothing, so no broadcast is
                // sent for that message. The notification below still runs, since the fetch is
                // asynchronous.
                UserInfo userInfo = BusinessLogic.getUserInfo(receivedChatMessage.getMessageFrom());
                if (userInfo == null) {
                    BusinessLogic.fetchUserInfos(new String[]{}, new ResultCallback() {
                        @Override
                        public void onSuccess(Object data) {
                            handleUsers((List<UserInfo>) data);
                        }

                        @Override
                        public void onFail(int errorCode, String errorMsg) {

                        }

                        public void handleUsers(List<UserInfo> users) {
                            broadcastNewPushMessage(context, type, string, origIntent);

                            if (users == null || users.isEmpty()) {
                                return;
                            }

                            UserInfo userInfo = users.get(0);
                            // For doctor accounts, a second request loads the doctor detail; the
                            // callbacks ignore its result.
                            if (AccountType.isDoctor(userInfo)) {
                                BusinessLogic.fetchDocDetailInfo(userInfo.getAccountId(), new ResultCallback() {
                                    @Override
                                    public void onSuccess(Object data) {
                                        handleDocDetail((DocDetailInfo) data);
                                    }

                                    @Override
                                    public void onFail(int errorCode, String errorMsg) {

                                    }

                                    public void handleDocDetail(DocDetailInfo docDetailInfo) {

                                    }
                                });
                            }
                        }
                    });
                } else {
                    broadcastNewPushMessage(context, type, string, origIntent);
                }
            } else {
                broadcastNewPushMessage(context, type, string, origIntent);
            }

            // 2. in chat ui, discard notifications
            if (AppHelper.isChatActivityOnTop(context) && type == PushMessageType.CHAT_RECEIVE_MESSAGE) {
                ChatMessage message = ChatMessageCodec.parseMessage(string);
                if (message == null) return;

                // filtered live stream room
                if (ChatRoomType.isLiveStream(message.getSessionId()) && message.getIntent().intValue() == 8) {
                    return;
                }

                // discard notifications for the current chatting room
                String currentRoomId = CoreDataPref.getInstance(appContext).getCurrentChattingRoom();
                // An empty current-room value means no room is selected, so the comparison is
                // skipped rather than matching an empty session id.
                if (!TextUtils.isEmpty(currentRoomId)) {
                    if (message.getSessionId().equals(currentRoomId)) {
                        return;
                    }
                }

                if (ChatRoomType.isLiveStream(message.getSessionId())) { // discard notification for live channels
                    return;
                }
            } else if (type == PushMessageType.CHAT_RECEIVE_MESSAGE) { // hide notification for live channels
                ChatMessage message = ChatMessageCodec.parseMessage(string);
                if (message != null && ChatRoomType.isLiveStream(message.getSessionId())) {
                    return;
                }
            }

            // 3. show push notifications
            showNotification(context, type, string);
        }
    }

    /**
     * Sends a removal of the current account with reason "busy". When the session id is the
     * current account itself, it is sent only if the RTAV room running now differs from the
     * model's room. Otherwise it is sent only if the current account is in the actor list; an
     * empty or null list sends nothing.
     */
    private void sendBusyReply(ChatMessage receivedChatMessage, String[] actorList, RTAVBaseModel rtavModel) {
        if (ChatMessageUtils.isCurrentAccount(receivedChatMessage.getSessionId())) {
            // Comparing against the running room keeps an incoming event for the call already in
            // progress from removing this account from it.
            if (!AppPreferences.getInstance(YixinApplication.instance).getRtavActivityRunningRoomId().equals(rtavModel.getRoomId())) {
                rtavModel.setReason("busy");
                new RtavMessageSender(appContext, receivedChatMessage.getSessionId()).sendRemoveActors(rtavModel, new String[]{SessionStore.getAccountId(appContext)});
            }
        } else {
            if (actorList != null && actorList.length > 0) { // still on hook
                if (Arrays.asList(actorList).contains(SessionStore.getAccountId(appContext))) {
                    // send busy reply
                    String[] arr = {SessionStore.getAccountId(appContext)};
                    rtavModel.setReason("busy");
                    new RtavMessageSender(appContext, receivedChatMessage.getSessionId()).sendRemoveActors(rtavModel, arr);
                }
            }
        }
    }

    /**
     * Only CHAT_RECEIVE_MESSAGE payloads can be blocked, and the session id alone decides it;
     * every other type returns false.
     */
    private boolean isSessionBlocked(PushMessageType type, String payload) {
        boolean shouldHandleMessage = true;

        if (type == PushMessageType.CHAT_RECEIVE_MESSAGE) {
            ChatMessage message = JSON.parseObject(payload, ChatMessage.class);
            shouldHandleMessage = !ChatMessageUtils.isInvalidChatType(message.getSessionId());
        }

        return !shouldHandleMessage;
    }

    /**
     * Reuses HomeActivity when it is already on top and otherwise routes through SplashActivity.
     * FLAG_ACTIVITY_CLEAR_TOP drops activities above the target in the task.
     */
    private Intent buildLaunchIntent(Context context) {
        Intent intent = new Intent();

        if (AppHelper.isHomeActivityOnTop(context)) {
            intent.setClass(context, HomeActivity.class);
        } else {
            intent.setClass(context, SplashActivity.class);
        }

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    private void showNotification(Context context, PushMessageType type, String payload) {
        // No notification of any type is shown while the first-launch flag is set.
        boolean isRegisterOrLogout = NoEncryptCorePref.getInstance(appContext).isAppFirstLaunch();
        if (isRegisterOrLogout) {
            return;
        }

        String title = null;
        String notificationText = null;
        Intent intent = buildLaunchIntent(context);
        if (type == PushMessageType.CHAT_RECEIVE_MESSAGE) {
            // A chat notification requires a request id and a stored copy of the message. Own
            // messages with intent 1 or 2 are skipped, and silenced rooms are skipped unless the
            // message mentions the logged-in user.
            ChatMessage chatMessage = JSON.parseObject(payload, ChatMessage.class);
            String requestId = chatMessage.getRequestId();
            if (TextUtils.isEmpty(requestId)) {
                return;
            }

            if ((chatMessage.getIntent().intValue() == 2 || chatMessage.getIntent().intValue() == 1)
                    && chatMessage.isMyMessage(appContext)) {
                return;
            }

            // The stored copy, not the pushed one, supplies the notification text, which is why
            // persistPushMessage must run before dispatch.
            ChatMessage storedMessage = BusinessLogic.getMessageByRequestId(requestId);
            if (storedMessage == null) return;

            UserInfo loginUserInfo = UserInfoCache.getUserInfo(SessionStore.getAccountId(appContext));
            ChatRoom chatRoom = BusinessLogic.getChatRoom(chatMessage.getSessionId());
            boolean isMentioned = ChatMessageUtils.isMentionedMessage(chatMessage, loginUserInfo);

            if (!isMentioned && chatRoom != null && chatRoom.isChatRoomSilence()) {
                return;
            }

            notificationText = storedMessage.getNotificationText(context);
            // Title rule: the down-trace, peer-consult and care-helper rooms use their ServiceType
            // name, other rooms use their own name, and the app name is used when the room is
            // unknown or its name is empty.
            String customMsgSender = appContext.getString(R.string.app_name);

            if (chatRoom != null) {
                if (ChatRoomType.isDownTrace(chatRoom.getSessionId())) {
                    customMsgSender = ServiceType.DOWN_TRACE.getName();
                    title = customMsgSender;
                } else if (ChatRoomType.isPeerConsult(chatRoom.getSessionId())) {
                    customMsgSender = ServiceType.PEER.getName();
                    title = customMsgSender;
                } else if (ChatRoomType.isCareHelper(chatRoom.getSessionId())) {
                    customMsgSender = ServiceType.CARE_HELPER.getName();
                    title = customMsgSender;
                } else {
                    title = chatRoom.getChatRoomName(appContext);
                    if (TextUtils.isEmpty(title)) {
                        title = customMsgSender;
                    }
                }
            } else {
                title = customMsgSender;
            }
            String sessionId = chatMessage.getSessionId();
            Bundle bundle = new Bundle();
            bundle.putString("chat_message_channel_id", sessionId);
            // Tapping the notification opens the launch intent carrying the session id, so the
            // target activity can open that chat.
            intent.putExtras(bundle);

            // fetch user info
            UserInfo userInfo = BusinessLogic.getUserInfo(chatMessage.getMessageFrom());
            if (userInfo == null) {
                BusinessLogic.fetchUserInfos(new String[]{}, new ResultCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        handleUsers((List<UserInfo>) data);
                    }

                    @Override
                    public void onFail(int errorCode, String errorMsg) {

                    }

                    public void handleUsers(List<UserInfo> users) {

                    }
                });
            }

            // show notification
            if (!TextUtils.isEmpty(sessionId)) {
                // The notification id is sessionId.hashCode(), so every message of one session
                // reuses the same id, while different sessions get separate ids unless their
                // hashes collide.
                NotificationHelper.showNotification(context, intent, R.drawable.ic_launcher, title, notificationText, sessionId.hashCode());
            }
        } else if (type == PushMessageType.REQUEST_ADD_FRIEND) {
            JSONObject jsonObject = JSON.parseObject(payload);
            AddFriendRequest addFriendRequest = null;
            if (jsonObject.containsKey("")) {
                addFriendRequest = JSON.parseObject(jsonObject.getString(""), AddFriendRequest.class);
            } else {
                addFriendRequest = JSON.parseObject(payload, AddFriendRequest.class);
            }

            // A friend-request notification is shown only when saveAddFriendRequest reports the
            // request as new, so duplicate pushes of the same request stay silent.
            boolean isNewRequest = BusinessLogic.saveAddFriendRequest(addFriendRequest);
            Logger.logDebug("PushMessageReceiver", "handlePushMessageNotification, isNewRequest = " + isNewRequest);

            if (isNewRequest) {
                intent.putExtra("add_friend_request_push_message", true);

                String reqId = addFriendRequest.getRequestId();
                if (!TextUtils.isEmpty(reqId)) {
                    String name = addFriendRequest.getAccountName();
                    // Uses an empty title and the requester's name followed by a fixed Chinese
                    // phrase; the id is the request id's hash, so each request has its own
                    // notification.
                    NotificationHelper.showNotification(context, intent, R.drawable.ic_launcher, "", name + "请求添加你为好友", reqId.hashCode());
                }
            }
        } else if (type == PushMessageType.NOTIFICATION) {
            JSONObject jsonObject = JSON.parseObject(payload);
            Notification notification = null;
            if (jsonObject.containsKey("")) {
                notification = JSON.parseObject(jsonObject.getString(""), Notification.class);
            } else {
                notification = JSON.parseObject(payload, Notification.class);
            }

            // The two notification kinds add different extras to the launch intent: a
            // friend-accepted flag, or a system flag plus the whole notification re-serialized as
            // JSON.
            if (ChatMessageUtils.isTagInviteAcceptNotification(appContext, notification)) {
                intent.putExtra("add_friend_success_notification", true);
            } else if (ChatMessageUtils.isPassHospitalMemberApplyNotification(context, notification)) {
                intent.putExtra("system_notification", true);
                intent.putExtra("notificationData", JSON.toJSONString(notification));
            }

            // A notification without an id is stored by persistPushMessage but never shown.
            if (!TextUtils.isEmpty(notification.getNotificationId())) {
                NotificationHelper.showNotification(context, intent, R.drawable.ic_launcher, "", notification.getNotification(), notification.getNotificationId().hashCode());
            }

        }
    }

    /**
     * Writes the effects of a push to the local store before dispatch. Received messages and acks
     * save the message, apply room changes and delete targets for intent 3. Only received messages
     * prefetch media, and only acks with intent 8 delete the room. Friend requests are saved
     * later, in showNotification, and notifications are saved here.
     */
    private void persistPushMessage(PushMessageType type, String string) {
        if (type == PushMessageType.CHAT_RECEIVE_MESSAGE) {
            ChatMessage chatMessage = ChatMessageCodec.parseMessage(string);
            // A received message without a request id is neither saved nor applied, so
            // showNotification later finds nothing and stays silent.
            if (chatMessage == null || chatMessage.getRequestId() == null) {
                return;
            }

            // Intent 3 messages name another message by target id; that message and its attachment
            // files are deleted before this one is saved.
            if (chatMessage.getIntent().intValue() == 3) {
                deleteMessageFiles(chatMessage.getTargetMessageId());
            }

            // do not save video-2-audio message.
            if (!ChatMessageUtils.isVideoToAudioMessage(chatMessage)) {
                BusinessLogic.saveChatMessage(chatMessage);
            }

            // Applied after the save, so the intent 5 branch of applyChatRoomUpdate saves the
            // message a second time with its text replaced.
            applyChatRoomUpdate(chatMessage);
            playMediaForMessage(chatMessage);
        } else if (type == PushMessageType.CHAT_MESSAGE_SEND_ACK) {
            ChatMessage chatMessage = ChatMessageCodec.parseMessage(string);
            if (chatMessage == null) return;

            if (chatMessage.getIntent().intValue() == 3) {
                deleteMessageFiles(chatMessage.getTargetMessageId());
            }

            // do not save video-2-audio message.
            if (!ChatMessageUtils.isVideoToAudioMessage(chatMessage)) {
                BusinessLogic.saveChatMessage(chatMessage);
            }

            applyChatRoomUpdate(chatMessage);

            // remove the room and its messages
            if (chatMessage.getIntent().intValue() == 8) {
                BusinessLogic.removeChatRoom(chatMessage.getSessionId());
                BusinessLogic.deleteSessionMessages(chatMessage.getSessionId());
            }
        } else if (type == PushMessageType.REQUEST_ADD_FRIEND) {

        } else if (type == PushMessageType.CUSTOM_MESSAGE_SEND_FLAG) {
            ChatMessage chatMessage = JSON.parseObject(string, ChatMessage.class);
            // do not save video-2-audio message.
            if (!ChatMessageUtils.isVideoToAudioMessage(chatMessage)) {
                BusinessLogic.saveChatMessage(chatMessage);
            }
        } else if (type == PushMessageType.NOTIFICATION) {
            JSONObject jsonObject = JSON.parseObject(string);
            Notification notification = null;
            if (jsonObject.containsKey("")) {
                notification = JSON.parseObject(jsonObject.getString(""), Notification.class);
            } else {
                notification = JSON.parseObject(string, Notification.class);
            }

            BusinessLogic.saveNotification(notification);

            if (ChatMessageUtils.isPassHospitalMemberApplyNotification(appContext, notification)) {
                // Accepting the hospital-member application marks the current account as
                // authenticated locally.
                BusinessLogic.markSelfAuthenticated();
            }
        }
    }

    /**
     * Deletes the stored message and then any attachment found in either the session directory or
     * the file directory; nothing is touched if no stored message had that id.
     */
    private void deleteMessageFiles(String messageId) {
        ChatMessage msg = BusinessLogic.deleteMessageByMessageId(messageId);
        if (msg != null) {
            String str = ChatMessageUtils.findMessageFileInSessionDir(msg);
            if (!TextUtils.isEmpty(str)) {
                File file = new File(str);
                if (file.exists()) {
                    FileUtils.deleteFile(file);
                }
            }

            str = ChatMessageUtils.findMessageFileInFileDirectory(msg);
            if (!TextUtils.isEmpty(str)) {
                File file = new File(str);
                if (file.exists()) {
                    FileUtils.deleteFile(file);
                }
            }
        }
    }

    private void playMediaForMessage(ChatMessage chatMessage) {
        // Prefetching runs only on Wi-Fi; on other networks the attachment is left to be loaded on
        // demand.
        if (!NetworkUtils.isWifiConnected(appContext)) return;

        // voice, wifi only
        if (ChatMessageType.isVoiceChatMessage(chatMessage.getMessageType())) {
            ChatImageLoader loader = new ChatImageLoader(appContext, null);
            // Downloads the voice attachment through a loader with no view, and stops the loader
            // on success, failure or cancel so it is released once the download ends.
            loader.loadResourceFromPath(ChatMessageUtils.getAttachmentUrl(chatMessage.getMessage()), chatMessage.getSessionId(),
                    chatMessage.getRequestId(), null, new FileDownloader.DownloadListener2() {
                        @Override
                        public void onProgress(ImageRequest2 imageRequest2) {
                        }

                        @Override
                        public void onSuccess(ImageRequest2 imageRequest2) {
                            loader.stop();
                        }

                        @Override
                        public void onFailure(ImageRequest2 imageRequest2) {
                            loader.stop();
                        }

                        @Override
                        public void onCancel(ImageRequest2 imageRequest2) {
                            loader.stop();
                        }
                    });
        } else if (ChatMessageType.isGifEmotionChatMessage(chatMessage.getMessageType())) { // gif, wifi only
            // GIF emotions go through TextChatSender.sendTextMessage with a download listener, and
            // the sender is stopped on any terminal callback in the same way.
            TextChatSender gifEmotionSender = new TextChatSender(appContext, null);
            gifEmotionSender.sendTextMessage(chatMessage.getMessage(), chatMessage.getSessionId(),
                    chatMessage.getRequestId(), new FileDownloader.DownloadListener2() {
                        @Override
                        public void onProgress(ImageRequest2 imageRequest2) {
                        }

                        @Override
                        public void onSuccess(ImageRequest2 imageRequest2) {
                            gifEmotionSender.stop();
                        }

                        @Override
                        public void onFailure(ImageRequest2 imageRequest2) {
                            gifEmotionSender.stop();
                        }

                        @Override
                        public void onCancel(ImageRequest2 imageRequest2) {
                            gifEmotionSender.stop();
                        }
                    });
        }
    }

    /**
     * Applies membership and room changes carried by a message's intent value: 5 renames the
     * group, 2 adds invited accounts, 8 removes the sender, and 1 updates the down-trace status or
     * confirms a down trace in a helper public number. Other values change nothing.
     */
    private void applyChatRoomUpdate(ChatMessage chatMessage) {
        if (chatMessage.getIntent().intValue() == 5) {
            ChatRoom chatRoom = BusinessLogic.getChatRoom(chatMessage.getSessionId());

            if (chatRoom != null) {
                // The new name comes from the message's ext data, and the message text is
                // rewritten to getLatestMsg, stored both as message and ext03.
                String groupName = chatMessage.getGroupNameFromExtData();
                chatRoom.setName(groupName);
                BusinessLogic.saveChatRoom(chatRoom);
            }

            String msg = chatMessage.getLatestMsg(appContext);
            chatMessage.setMessage(msg);
            chatMessage.setExt03(msg);
            BusinessLogic.saveChatMessage(chatMessage);

        } else if (chatMessage.getIntent().intValue() == 2) {
            ChatRoom chatRoom = BusinessLogic.getChatRoom(chatMessage.getSessionId());

            // If the room is not stored yet, it is fetched from the server and all its member
            // accounts are fetched. Otherwise only the invited accounts from ext data are appended
            // and fetched; a null invited list leaves the room unchanged.
            if (chatRoom == null) {
                BusinessLogic.getChatRoom(chatMessage.getSessionId(), new ResultCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        handleRoom((ChatRoom) data);
                    }

                    @Override
                    public void onFail(int errorCode, String errorMsg) {

                    }

                    public void handleRoom(ChatRoom chatRoom) {
                        if (chatRoom != null) {
                            String[] userAccounts = chatRoom.getUserAccountList(appContext).toArray(new String[0]);
                            BusinessLogic.fetchUserInfos(userAccounts, new ResultCallback() {
                                @Override
                                public void onSuccess(Object data) {
                                    handleUsers((List<UserInfo>) data);
                                }

                                @Override
                                public void onFail(int errorCode, String errorMsg) {

                                }

                                public void handleUsers(List<UserInfo> userInfoList) {

                                }
                            });
                        }
                    }
                });
            } else {
                List<String> addedUserInfoAccountList = chatMessage.getInvitedListFromExtData();
                Logger.logDebug("PushMessageReceiver", "addedUserInfoAccountList = " + addedUserInfoAccountList);
                if (addedUserInfoAccountList == null) {
                    return;
                }

                chatRoom.addUserAccountList(appContext, addedUserInfoAccountList);
                BusinessLogic.saveChatRoom(chatRoom);

                // fetch user info of the invited accounts
                BusinessLogic.fetchUserInfos(addedUserInfoAccountList.toArray(new String[0]), new ResultCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        handleUsers((List<UserInfo>) data);
                    }

                    @Override
                    public void onFail(int errorCode, String errorMsg) {

                    }

                    public void handleUsers(List<UserInfo> users) {

                    }
                });
            }
        } else if (chatMessage.getIntent().intValue() == 8) {
            ChatRoom chatRoom = BusinessLogic.getChatRoom(chatMessage.getSessionId());
            if (chatRoom != null) {
                // Removes the sender's account from the member list, then saves the room.
                chatRoom.deleteUserAccountList(appContext, chatMessage.getMessageFrom());
            }
            BusinessLogic.saveChatRoom(chatRoom);
        } else if (chatMessage.getIntent().intValue() == 1) {
            if (ChatRoomType.isDownTrace(chatMessage.getSessionId())) {
                // A rejection takes precedence. Confirm 1 and reject 1 gives status 2, confirm 1
                // and reject 0 gives status 1, and neither flag set leaves the room untouched.
                int confirmFlag = chatMessage.getDownTraceConfirmFlagFromExtData();
                int rejectFlag = chatMessage.getDownTraceRejectFlagFromExtData();
                if (confirmFlag == 1 || rejectFlag == 1) {
                    ChatRoom chatRoom = BusinessLogic.getChatRoom(chatMessage.getSessionId());
                    if (chatRoom != null) {
                        if (rejectFlag == 1) {
                            chatRoom.setReceivedStatus(2);
                        } else {
                            chatRoom.setReceivedStatus(confirmFlag);
                        }
                        BusinessLogic.saveChatRoom(chatRoom);
                    }
                }
            } else if (ChatRoomType.isPublicNumber(chatMessage.getSessionId())) {
                ChatRoom chatRoom = BusinessLogic.getChatRoom(chatMessage.getSessionId());
                if (chatRoom != null && chatRoom.isYugeHelper()) {
                    ChatMessageUtils.confirmDownTraceIfReceiver(appContext, chatMessage);
                }
            }
        }
    }

    /**
     * Replays synced messages through dispatchPushMessage as if pushed, at most one per session.
     */
    public void dispatchLatestUnreadMessages(Map<String, List<ChatMessage>> messages) {
        if (messages == null || messages.isEmpty()) {
            return;
        }

        for (Map.Entry<String, List<ChatMessage>> entry : messages.entrySet()) {
            List<ChatMessage> list = entry.getValue();
            if (list == null || list.isEmpty()) {
                continue;
            }

            ChatMessage selectedMessage = null;

            // Walks each session's list from the end backwards and picks the first message that is
            // not the user's own and whose ext06 equals "1". Intent 3 deletions apply only to
            // messages visited before that stop. For example, in a list of five where index 4 is
            // the user's own and index 3 is flagged, index 3 is picked and indices 0 to 2 are
            // never visited.
            for (int i = list.size() - 1; i >= 0; i--) {
                ChatMessage curMessage = list.get(i);

                if (curMessage.getIntent().intValue() == 3) {
                    deleteMessageFiles(curMessage.getTargetMessageId());
                }

                boolean isAlertFlag = curMessage.getExt06() != null && !TextUtils.isEmpty(curMessage.getExt06()) && curMessage.getExt06().equals("1");
                if (!curMessage.isMyMessage(appContext) && isAlertFlag) {
                    selectedMessage = curMessage;
                    break;
                }
            }

            if (selectedMessage != null) {
                String str = JSON.toJSONString(selectedMessage);
                // An empty Intent stands in for the SDK intent, so the local broadcast carries
                // only the type and content extras.
                dispatchPushMessage(appContext, PushMessageType.CHAT_RECEIVE_MESSAGE, str, new Intent());
            }
        }
    }

    /**
     * Starts both syncs at once; each is guarded by its own permit and runs asynchronously.
     */
    public void syncPendingData() {
        syncChatRooms();
        syncAddFriendRequests();
    }

    private void syncAddFriendRequests() {
        if (friendRequestPermit.tryAcquire()) {
            BusinessLogic.fetchAddFriendRequests(new ResultCallback() {
                @Override
                public void onSuccess(Object data) {
                    handleRequests((List<AddFriendRequest>) data);
                }

                @Override
                public void onFail(int errorCode, String errorMsg) {
                    friendRequestPermit.release();
                }

                // The permit is released before the list is processed, so a new sync may start
                // while these requests are still being dispatched.
                public void handleRequests(List<AddFriendRequest> addFriendRequests) {
                    friendRequestPermit.release();
                    if (addFriendRequests == null || addFriendRequests.isEmpty()) {
                        return;
                    }

                    if (!addFriendRequests.isEmpty()) {
                        for (AddFriendRequest request : addFriendRequests) {
                            // Each fetched request goes through the REQUEST_ADD_FRIEND dispatch
                            // path, where only requests new to the store produce a notification.
                            dispatchPushMessage(appContext, PushMessageType.REQUEST_ADD_FRIEND, JSON.toJSONString(request), new Intent());
                        }
                    }
                }
            });
        }
    }

    /**
     * On success the permit stays held and passes on to syncChatMessages, which releases it; on
     * failure it is released here.
     */
    private void syncChatRooms() {
        if (roomSyncPermit.tryAcquire()) {
            BusinessLogic.syncChatRoomList(new ResultCallback() {
                @Override
                public void onSuccess(Object data) {
                    handleRooms((List<ChatRoom>) data);
                }

                @Override
                public void onFail(int errorCode, String errorMsg) {
                    roomSyncPermit.release();
                }

                public void handleRooms(List<ChatRoom> chatRooms) {
                    syncChatMessages();
                }
            });
        }
    }

    /**
     * Fetches the latest messages for every stored session. Every path releases roomSyncPermit:
     * the failure callback, the start of the result handler, or the branch for an empty session
     * list.
     */
    protected void syncChatMessages() {
        List<String> ids = BusinessLogic.getAllSessionIds();
        if (ids != null && !ids.isEmpty()) {
            BusinessLogic.fetchLatestMessages(ids.toArray(new String[0]), new ResultCallback() {
                @Override
                public void onSuccess(Object data) {
                    handleMessageMap((Map<String, List<ChatMessage>>) data);
                }

                @Override
                public void onFail(int errorCode, String errorMsg) {
                    roomSyncPermit.release();
                }

                public void handleMessageMap(Map<String, List<ChatMessage>> chatMessageMap) {
                    roomSyncPermit.release();

                    // When the open chat screen shows a live-stream room present in the result,
                    // one live-sync broadcast is sent and the method returns, so no session in
                    // that batch is replayed through dispatchLatestUnreadMessages.
                    String selectedChannelId = CoreDataPref.getInstance(YixinApplication.instance).getCurrentChattingRoom();

                    if (chatMessageMap != null && !chatMessageMap.isEmpty()) {
                        for (Map.Entry<String, List<ChatMessage>> entry : chatMessageMap.entrySet()) {
                            // if app on top and chat activity opened, post a broadcast
                            if (AppHelper.isChatActivityOnTop(YixinApplication.instance)
                                    && !TextUtils.isEmpty(selectedChannelId)
                                    && selectedChannelId.equals(entry.getKey())) {
                                if (ChatRoomType.isLiveStream(entry.getKey())) {
                                    Intent live_intent = new Intent("com.oblerio.yixin.new_live_message_asynced");
                                    ArrayList<String> requestIds = new ArrayList<String>();
                                    List<ChatMessage> value = entry.getValue();
                                    if (value != null) {
                                        for (ChatMessage chatMessage : value) requestIds.add(chatMessage.getRequestId());
                                    }
                                    // The channelId and requestIds extras are attached only when
                                    // the room returned at least one message; otherwise the
                                    // broadcast carries no extras.
                                    if (!requestIds.isEmpty()) {
                                        live_intent.putExtra("channelId", entry.getKey());
                                        live_intent.putStringArrayListExtra("requestIds", requestIds);
                                    }
                                    LocalBroadcastManager.getInstance(appContext).sendBroadcast(live_intent);

                                    return;
                                }
                            }
                        }
                    }
                    dispatchLatestUnreadMessages(chatMessageMap);
                }
            });
        } else {
            roomSyncPermit.release();
        }
    }

    /**
     * Starts the call screen only for a message with non-empty text that parses into an invite
     * model. A parse failure shows a toast instead, and showUi is passed through to ActivityUtils.
     */
    private void startRtavActivity(ChatMessage chatMessage, boolean showUi) {
        Bundle pBundle = new Bundle();
        pBundle.putString("channelId", chatMessage.getSessionId());
        if (TextUtils.isEmpty(chatMessage.getMessage())){
            return;
        }

        RTAVInviteModel rtavmessage = RTAVInviteModel.parseFromChatMessage(chatMessage);
        if (rtavmessage == null) {
            ToastUtils.showBottom(appContext, "无效的请求参数");
            return;
        }
        pBundle.putSerializable("rtavmessage", rtavmessage);
        ActivityUtils.startRTAVActivity(appContext, pBundle, showUi);
    }
}
