/*
 * Routes a push Intent to the app's main screens based on its topic. dispatchPushIntent reads the
 * "topic" and "payload" extras and decodes the payload as a chat message, a system notification or
 * an add-friend request. It adds extras describing what it found to that same Intent, then
 * startTargetActivity points the Intent at HomeActivity or SplashActivity. Chat messages first
 * pass through an optional chat-room load and then handleChatMessage, whose fetch callback decides
 * whether audio/video invite extras replace the channel extra. The Intent passed in is changed in
 * place, and that same object is the one finally started.
 */
package com.oblerio.yixin.push;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.oblerio.yixin.HomeActivity;
import com.oblerio.yixin.SplashActivity;
import com.oblerio.yixin.common.SessionStore;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.utils.CommonUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.YixinApplication;
import com.oblerio.yixin.core.chat.ChatMessageUtils;
import com.oblerio.yixin.core.chat.message.ChatMessageType;
import com.oblerio.yixin.core.chat.message.factory.ChatMessageCodec;
import com.oblerio.yixin.core.date.AppHelper;
import com.oblerio.yixin.core.model.AddFriendRequest;
import com.oblerio.yixin.core.model.ChatMessage;
import com.oblerio.yixin.core.model.ChatRoom;
import com.oblerio.yixin.core.model.ChatRoomType;
import com.oblerio.yixin.core.model.Notification;
import com.oblerio.yixin.core.model.RTAVEventModel;
import com.oblerio.yixin.core.model.RTAVInviteModel;
import com.oblerio.yixin.core.push.DefaultPushMessageTypeParser;
import com.oblerio.yixin.core.push.PushMessageType;

import java.util.Arrays;
import java.util.List;

public class PushIntentHandler {

	private Activity activity;

	public PushIntentHandler(Activity activity) {
		this.activity = activity;
	}

	/**
	 * A missing or empty topic stops processing with nothing started, as does a topic the parser
	 * maps to none of the three handled types.
	 */
	public void dispatchPushIntent(final Intent intent) {
		String payload = intent.getStringExtra("payload");
		String topic = intent.getStringExtra("topic");
		if (TextUtils.isEmpty(topic)) {
			return;
		}

		DefaultPushMessageTypeParser parser = new DefaultPushMessageTypeParser();
		PushMessageType type = parser.parseType(topic);
		if (type == PushMessageType.CHAT_RECEIVE_MESSAGE) {
			// 聊天消息
			final ChatMessage message = ChatMessageCodec.parseMessage(payload);
			// Messages that fail to decode or lack a request id are dropped without starting any
			// activity.
			if (message == null || message.getRequestId() == null) {
				return;
			}

			if (ChatRoomType.isLiveStream(message.getSessionId())) {
				// 直播会话的消息过滤掉
				return;
			}

			// handleChatMessage removes this extra again if it attaches audio/video invite extras
			// instead.
			intent.putExtra("chat_message_channel_id", message.getSessionId());

			// 加载聊天室信息
			if (BusinessLogic.getChatRoom(message.getSessionId()) == null) {
				BusinessLogic.getChatRoom(message.getSessionId(),
						new ResultCallback() {
							@Override
							public void onSuccess(Object t) {
								ChatRoom room = (ChatRoom) t;
								handleRoom(room);
							}

							public void handleRoom(ChatRoom room) {
								handleChatMessage(message, intent);
							}

							@Override
							public void onFail(int code, String message) {
							}

						});
			} else {
				handleChatMessage(message, intent);
			}
		} else if (type == PushMessageType.NOTIFICATION) {
			// 系统通知消息
			JSONObject jsonObject = JSON.parseObject(payload);
			Notification notification;
			// The notification may arrive as a JSON string under "extData". If so, that inner
			// string is parsed; otherwise the whole payload is mapped.
			if (jsonObject.containsKey("extData")) {
				notification = JSON.parseObject(
						jsonObject.getString("extData"), Notification.class);
			} else {
				notification = JSON.parseObject(payload, Notification.class);
			}
			// Only one flag set is added, and an accepted tag invite takes precedence over a
			// hospital member approval. Any other notification is forwarded with no extra flags.
			if (ChatMessageUtils.isTagInviteAcceptNotification(activity,
					notification)) {
				intent.putExtra("add_friend_success_notification", true);

			} else if (ChatMessageUtils.isPassHospitalMemberApplyNotification(
					activity, notification)) {
				intent.putExtra("system_notification", true);
				intent.putExtra("notificationData",
						JSON.toJSONString(notification));
			}
			startTargetActivity(intent);
		} else if (type == PushMessageType.REQUEST_ADD_FRIEND) {
			// 接收到加好友的请求
			JSONObject jsonObject = JSON.parseObject(payload);

			AddFriendRequest request;
			if (jsonObject.containsKey("extData")) {
				request = JSON.parseObject(jsonObject.getString("extData"),
						AddFriendRequest.class);
			} else {
				request = JSON
						.parseObject(payload, AddFriendRequest.class);
			}
			// The request is saved before routing, using the same "extData" unwrapping as
			// notifications.
			BusinessLogic.saveAddFriendRequest(request);
			intent.putExtra("add_friend_request_push_message", true);
			startTargetActivity(intent);
		}
	}

	/**
	 * Routing happens inside the message-fetch callback, so the Intent starts only once the fetch
	 * answers. Only an audio/video invite message, and only when this is not the first launch, can
	 * change the extras; everything else goes straight to startTargetActivity.
	 */
	public void handleChatMessage(final ChatMessage message, final Intent intent) {
		BusinessLogic.fetchChatMessages(message.getSessionId(),
				new ResultCallback() {
					@Override
					public void onSuccess(Object t) {
						@SuppressWarnings("unchecked")
						List<ChatMessage> messageList = (List<ChatMessage>) t;
						handleMessages(messageList);
					}

					public void handleMessages(List<ChatMessage> messageList) {
						if (ChatMessageType.isYugeRTAVChatMessage(message
								.getMessageType())) {
							if (!CommonUtils
									.isFirstLaunch(YixinApplication.instance)) {
								final RTAVInviteModel rtMessage = RTAVInviteModel
										.parseFromChatMessage(message);
								// 如果不是被邀请人员则不显示
								List<String> list = Arrays.asList(rtMessage
										.getActorList());
								// The invite is shown only if the current account is in the actor
								// list and isRtavEnded returns false for this
								// room and creation time.
								boolean show = list
										.contains(SessionStore
												.getAccountId(YixinApplication.instance))
										&& !BusinessLogic
												.isRtavEnded(
														message.getSessionId(),
														rtMessage.getRoomId(),
														rtMessage.getCreateTime());
								if (show) {

									List<ChatMessage> rtavlist = BusinessLogic
											.getRtavEventMessages(
													message.getSessionId(),
													rtMessage.getRoomId(),
													rtMessage.getCreateTime());
									// Any video-to-audio event returned for this room and creation
									// time switches the invite's type to "audio". Later matches
									// set the same value.
									if (rtavlist != null && !rtavlist.isEmpty()) {
										for (ChatMessage chatMessage : rtavlist) {
											if (RTAVEventModel
													.parseFromChatMessage(
															chatMessage)
													.isVideoToAudioEvent()) {
												rtMessage
														.setType("audio");
											}
										}
									}

									// The plain channel extra is swapped for "channelId" plus the
									// serialized invite.
									intent.removeExtra("chat_message_channel_id");
									Bundle extras = new Bundle();
									extras.putString("channelId",
											message.getSessionId());
									extras.putSerializable("rtavmessage",
											rtMessage);
									intent.putExtras(extras);
								}
							}
						}
						startTargetActivity(intent);
					}

					@Override
					public void onFail(int code, String message) {
						// On failure the Intent is started as it stands, with no class set by
						// startTargetActivity and no FLAG_ACTIVITY_CLEAR_TOP.
						activity.startActivity(intent);
					}
				});
	}

	/**
	 * Uses HomeActivity when AppHelper reports it on top, and SplashActivity otherwise.
	 * FLAG_ACTIVITY_CLEAR_TOP clears any activities above an existing instance of the target in
	 * the task.
	 */
	private void startTargetActivity(Intent intent) {
		if (AppHelper.isHomeActivityOnTop(activity)) {
			intent.setClass(activity, HomeActivity.class);
		} else {
			intent.setClass(activity, SplashActivity.class);
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
	}

}
