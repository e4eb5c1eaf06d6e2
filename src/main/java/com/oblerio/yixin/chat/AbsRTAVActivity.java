/*
 * Base screen for a real-time audio/video call tied to one chat channel. onCreate reads the invite
 * and channel id from the intent, creates the message sender, registers a local receiver, resolves
 * the chat room, starts the native library download and records the channel as running in
 * preferences. Push messages reach onActionArrived, are filtered to this channel and posted
 * through messageHandler to handleRtavMessage. That method parses the event JSON and calls
 * overridable hooks for reject, busy, cancel, no answer, actor changes and group end. onDestroy
 * undoes the registration and preference entry and broadcasts that the screen finished.
 */
package com.oblerio.yixin.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.tencent.rtmp.TXLiveBase;
import com.oblerio.yixin.common.SessionStore;
import com.oblerio.yixin.common.baseactivity.SlideAnimActivity;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.okhttp.callback.DownloadCallback;
import com.oblerio.yixin.common.pref.AppPreferences;
import com.oblerio.yixin.common.task.LibDynamicLoader;
import com.oblerio.yixin.common.utils.Logger;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.chat.message.ChatMessageType;
import com.oblerio.yixin.core.chat.message.factory.ChatMessageCodec;
import com.oblerio.yixin.core.date.NotificationHelper;
import com.oblerio.yixin.core.model.ChatMessage;
import com.oblerio.yixin.core.model.ChatRoom;
import com.oblerio.yixin.core.model.ChatRoomType;
import com.oblerio.yixin.core.model.RTAVEventType;
import com.oblerio.yixin.core.model.RTAVInviteModel;
import com.oblerio.yixin.core.model.UserInfo;
import com.oblerio.yixin.core.push.PushMessageReceiver;
import com.oblerio.yixin.core.push.PushMessageType;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbsRTAVActivity extends SlideAnimActivity {

    /**
     * Library name handed to LibDynamicLoader in downloadLibrary.
     */
    private static String rtavLibName = "yuge_rtav_580";
    /**
     * Read from the "rtavmessage" extra; isSender, isAudio, getRoomId, getPeerUserInfo and
     * switchToAudio all read it directly.
     */
    protected RTAVInviteModel invite;
    /**
     * Identifies the call's chat session; pushes and video-to-audio broadcasts for any other
     * session are ignored.
     */
    protected String channelId;
    protected RtavMessageSender rtavController;
    /**
     * Stays 0 when the intent has no extras, and finish only cancels a notification when it is
     * non-zero.
     */
    protected int notificationId;
    protected String inviteType = null;
    private BroadcastReceiver receiver;
    private PushMessageReceiver pushHelper;
    /**
     * Until this is set, onActionArrived drops every push, so call events arriving before the room
     * lookup finishes are lost.
     */
    private ChatRoom room;
    /**
     * Moves push messages onto the looper this handler was created on; onActionArrived sets what
     * to the push action and obj to the parsed ChatMessage.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive after finishing has started are dropped, so no hook runs on a
            // closing screen.
            if (isFinishing()) return;
            int what = msg.what;
            ChatMessage chatMessage = (ChatMessage) msg.obj;
            handleRtavMessage(what, chatMessage);
        }
    };

    protected abstract int getLayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        pushHelper = new PushMessageReceiver(this);
        if (getIntent() != null) {
            invite = (RTAVInviteModel) getIntent().getSerializableExtra("rtavmessage");
            Logger.logDebug("AbsRTAVActivity", "RtavMessage = " + JSON.toJSONString(invite));
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                channelId = bundle.getString("channelId");
                // finish() only requests closing; the rest of onCreate still runs with the empty
                // id.
                if (TextUtils.isEmpty(channelId)) {
                    finish();
                }
                // Derived from the channel id, e.g. channel "abc" gives the hash code of
                // "abc_rtav".
                notificationId = (channelId + "_rtav").hashCode();
            }
            if (invite != null) {
                inviteType = invite.getType();
            }
        }
        rtavController = new RtavMessageSender(mActivity, channelId);
        registerLocalReceiver();
        // A cached room is used at once and refreshed in the background; with no cached room it is
        // fetched, and a null result closes the screen.
        room = BusinessLogic.getChatRoom(channelId);
        if (room == null) {
            Logger.logDebug("AbsRTAVActivity", "channelId = " + channelId);
            BusinessLogic.getChatRoom(channelId, new ResultCallback() {
                @Override
                public void onSuccess(Object t) {
                    handleRoom((ChatRoom) t);
                }

                public void handleRoom(ChatRoom room) {
                    if (room != null) {
                        AbsRTAVActivity.this.room = room;
                    } else {
                        finish();
                    }
                }

                @Override
                public void onFail(int code, String error) {
                    ToastUtils.showBottom(mActivity, "" + error);

                    // Failure code 0 on a public-number channel keeps the screen open; any other
                    // failure closes it after the toast.
                    if (code == 0 && ChatRoomType.isPublicNumber(channelId)) {
                        return;
                    } else {
                        finish();
                    }
                }
            });
        } else {
            BusinessLogic.fetchChatRoom(channelId, false, new ResultCallback() {
                @Override
                public void onSuccess(Object t) {
                    handleRoom((ChatRoom) t);
                }

                public void handleRoom(ChatRoom room) {
                    if (room != null) {
                        AbsRTAVActivity.this.room = room;
                    }
                }

                // A failed refresh keeps the cached room.
                @Override
                public void onFail(int code, String error) {
                }
            });
        }
        downloadLibrary();
        // Marks this channel as running; onDestroy resets only this entry to "", not the room id
        // set below.
        AppPreferences.getInstance(mActivity).setRtavActivityRunning(channelId);
        if (invite != null) {
            AppPreferences.getInstance(mActivity).setRtavActivityRunningRoomId(invite.getRoomId());
        }
    }

    /**
     * Decides which call events reach this side in handleRtavMessage.
     */
    protected boolean isSender() {
        boolean isMe;
        if (invite.isSender()) {
            isMe = true;
        } else {
            isMe = false;
        }
        return isMe;
    }

    protected boolean isAudio() {
        boolean isAudio;
        if (invite.isAudio()) {
            isAudio = true;
        } else {
            isAudio = false;
        }
        return isAudio;
    }

    protected String getRoomId() {
        return invite.getRoomId();
    }

    /**
     * For the callee the peer is the message sender; for the caller it is the first actor whose id
     * differs from the signed-in account, e.g. actors ["me","bob"] gives "bob". If no actor
     * differs, accountId stays empty.
     */
    protected UserInfo getPeerUserInfo() {

        String accountId = "";
        if (!isSender()) {
            accountId = invite.getMessageFrom();
        } else {
            String[] actors = invite.getActorList();
            if (actors != null && actors.length > 0) {
                for (int i = 0; i < actors.length; i++) {
                    String actor = actors[i];
                    if (!TextUtils.equals(SessionStore.getAccountId(mActivity), actor)) {
                        accountId = actors[i];
                        break;
                    }
                }
            }
        }
        return BusinessLogic.getUserInfo(accountId);
    }

    private void downloadLibrary() {

        final LibDynamicLoader loader = new LibDynamicLoader(mActivity, rtavLibName, true);
        // The load listener does nothing; the result is handled by the download callback below.
        loader.setLoadListener(new LibDynamicLoader.LibraryLoader() {
            @Override
            public void loadLibrary(String nativeLibDir) {
            }
        });
        loader.load(mActivity, new DownloadCallback() {
            @Override
            public void onSuccess(String url, File localFile) {
                // Points the SDK at the loader's native library folder before subclasses are told
                // the library is ready.
                TXLiveBase.setLibraryPath(loader.getNativeLibDir());
                onLibLoaded();
            }

            @Override
            public void onProgressChanged(String url, long downLoadSize, long totalSize) {

            }

            @Override
            public void onFail(String url, String errorMsg) {
                // The error text is shown before the failure hook runs.
                ToastUtils.showBottom(mActivity, errorMsg);
                onLibLoadFailed();
            }
        });
    }

    /**
     * Default hooks do nothing; subclasses override them to react to the library result.
     */
    protected void onLibLoaded() {

    }

    protected void onLibLoadFailed() {

    }

    private void registerLocalReceiver() {

        // The receiver is built once and kept so onDestroy can unregister the same instance.
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction().equals("lib_download_canceled")) {
                        onDownloadCanceled();
                    } else if (intent.getAction().equals("com.oblerio.yixin.rtav_msg_video_to_audio")) {//收到视频语音切换消息
                        String channelId = intent.getStringExtra("channelId");
                        // Switch broadcasts without a channel id or for another channel are
                        // ignored.
                        if (TextUtils.isEmpty(channelId) || !channelId.equals(AbsRTAVActivity.this.channelId)) {
                            return;
                        }
                        onVideoToAudio();
                    }
                }
            };
        }
        IntentFilter intentFilter = new IntentFilter("lib_download_canceled");
        intentFilter.addAction("com.oblerio.yixin.rtav_msg_video_to_audio");
        LocalBroadcastManager.getInstance(mActivity).registerReceiver(receiver, intentFilter);
    }

    /**
     * Called when a "lib_download_canceled" local broadcast arrives.
     */
    protected abstract void onDownloadCanceled();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Tears down in reverse of onCreate, then tells listeners this channel's call screen is
        // gone.
        pushHelper.unregister();
        AppPreferences.getInstance(mActivity).setRtavActivityRunning("");
        LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(receiver);
        sendFinishedBroadcast();
    }

    /**
     * Handles only received chat messages. Call event messages carry JSON with eventType, type,
     * comma-separated actorList and targetAccountId, and reason; group-end messages go to
     * onGroupEnd.
     */
    private void handleRtavMessage(int action, ChatMessage message) {
        if (PushMessageType.CHAT_RECEIVE_MESSAGE.ordinal() == action) {
            if (ChatMessageType.isYugeRATVEventChatMessage(message.getMessageType())) {//实时音视频事件消息
                String actorListStr = null;
                String eventType = null;
                String type = null;
                String targetAccount = null;
                String reason = null;
                JSONObject json = null;
                // Malformed JSON is printed and the message ignored.
                try {
                    json = new JSONObject(message.getMessage());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (json == null) {
                    return;
                }
                eventType = json.optString("eventType");
                type = json.optString("type");
                actorListStr = json.optString("actorList");
                targetAccount = json.optString("targetAccountId");
                reason = json.optString("reason");
                String[] actorList = null;
                // "a,b" becomes ["a","b"]; an empty or missing field leaves the array null.
                if (!TextUtils.isEmpty(actorListStr)) {
                    actorList = actorListStr.split(",");
                }
                String[] targetList = null;
                if (!TextUtils.isEmpty(targetAccount)) {
                    targetList = targetAccount.split(",");
                }
                RTAVEventType event = RTAVEventType.getEventType(eventType);
                // The caller reacts to reject and busy, the callee to cancel and no answer; actor
                // additions and removals reach both sides.
                if (isSender()) {
                    if (event == RTAVEventType.REJECT) {
                        onReject(type);
                    }
                    if (event == RTAVEventType.BUSY) {
                        onBusy(type);
                    }
                } else {
                    if (event == RTAVEventType.CANCEL) {
                        onCancel(type);
                    }
                    if (event == RTAVEventType.NO_ANSWER) {
                        onNoAnswer(type);
                    }
                }
                if (event == RTAVEventType.ADD_ACTOR) {
                    onAddActor(targetList, actorList);
                }
                if (event == RTAVEventType.REMOVE_ACTOR) {
                    // Passes true only when reason is exactly "busy".
                    onRemoveActor(targetList, actorList, TextUtils.equals("busy", reason));
                }
            } else if (ChatMessageType.isYugeRTAVGroupEndChatMessage(message.getMessageType())) {//群实时音视频结束消息
                onGroupEnd(message);
            }
        }
    }

    protected void onCancel(String type) {

    }

    /**
     * Default switches the invite to audio; subclasses can extend this.
     */
    protected void onVideoToAudio() {
        switchToAudio();
    }

    /**
     * Reject, busy and no answer close the screen by default, while cancel does nothing unless
     * overridden.
     */
    protected void onReject(String type) {
        finish();
    }

    protected void onBusy(String type) {
        finish();
    }

    protected void onNoAnswer(String type) {
        finish();
    }

    public void onAddActor(String[] targetAccounts, String[] actors) {

    }

    public void onRemoveActor(String[] targetAccounts, String[] actors, boolean isBusy) {

    }

    public void switchToAudio() {
        invite.setType("audio");
    }

    /**
     * Unparseable content closes the screen; otherwise only a group end whose roomId matches the
     * invite shows its reason and closes it.
     */
    public void onGroupEnd(ChatMessage chatMessage) {
        JSONObject json = null;
        try {
            json = new JSONObject(chatMessage.getMessage());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (json == null) {
            finish();
            return;
        }

        String roomId = json.optString("roomId");
        String reason = json.optString("reason");
        if (TextUtils.equals(roomId, invite.getRoomId())) {
            ToastUtils.showBottom(mActivity, reason);
            finish();
        }
    }

    @Override
    public void onActionArrived(int action, String data) {
        super.onActionArrived(action, data);
        // Nothing is forwarded until a chat room has been resolved in onCreate.
        if (room == null) {
            return;
        }
        if (action == PushMessageType.CHAT_RECEIVE_MESSAGE.ordinal()) {//收到聊天消息
            ChatMessage newMessage = ChatMessageCodec.parseMessage(data);
            if (newMessage == null) {
                return;
            }
            // Only messages whose session id equals this call's channel are handed to
            // messageHandler.
            if (!newMessage.getSessionId().equals(channelId)) {
                return;
            }
            Message message = messageHandler.obtainMessage();
            message.what = action;
            message.obj = newMessage;
            message.sendToTarget();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish on every finish path, removing the call notification for this
        // channel.
        if (notificationId != 0) {
            NotificationHelper.cancelNotification(mActivity, notificationId);
        }
    }

    /**
     * Tells listeners the call screen for this channel was hidden.
     */
    public void sendHideBroadcast() {
        Intent intent = new Intent("com.oblerio.yixin.rtav_activity_hide");
        intent.putExtra("channelId", channelId);
        LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intent);
    }

    public void sendFinishedBroadcast() {
        // Sent from onDestroy with the channel id so receivers can match the call that ended.
        Intent broadcast = new Intent(new Intent("com.oblerio.yixin.rtav_activity_finished"));
        broadcast.putExtra("channelId", channelId);
        LocalBroadcastManager.getInstance(mActivity).sendBroadcast(broadcast);
    }

}
