/*
 * Turns a list of chat messages into list rows and handles the taps and playback updates coming
 * back from those rows. getView asks MessageViewFactory for a MessageViewInfo per message type,
 * stores it as the row's tag, binds the message to it, and registers the adapter as its
 * ActionListener so row events come back to onAction. onAction starts the matching screen, dialog
 * or list change for each ActionType. Each row's view id is set to its adapter position, so the
 * video and voice update methods can find the row for a request id and change its widgets
 * directly.
 */
package com.oblerio.yixin.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;

import com.alibaba.fastjson.JSON;
import com.oblerio.yixin.ActivityUtils;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.CustomWebViewActivity;
import com.oblerio.yixin.common.SessionStore;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.utils.Logger;
import com.oblerio.yixin.contact.FriendInfoDetailActivity;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.chat.ChatMessageUtils;
import com.oblerio.yixin.core.chat.message.model.MessageViewFactory;
import com.oblerio.yixin.core.chat.message.model.MessageViewInfo;
import com.oblerio.yixin.core.chat.message.model.MessageViewInfo.ActionListener;
import com.oblerio.yixin.core.chat.message.model.MessageViewInfo.ActionType;
import com.oblerio.yixin.core.chat.message.model.RedPacketChatMessage;
import com.oblerio.yixin.core.chat.message.model.RedPacketChatMessage.Status;
import com.oblerio.yixin.core.chat.message.model.VideoMessageViewInfo;
import com.oblerio.yixin.core.chat.message.model.VideoMessageViewInfo.VideoViewHolder;
import com.oblerio.yixin.core.chat.message.model.VoiceMessageViewInfo;
import com.oblerio.yixin.core.chat.message.model.VoiceMessageViewInfo.VoiceMessageViewHolder;
import com.oblerio.yixin.core.component.AsyncListAdapter;
import com.oblerio.yixin.core.date.AppHelper;
import com.oblerio.yixin.core.model.ChatMessage;
import com.oblerio.yixin.core.model.ChatRoomType;
import com.oblerio.yixin.core.model.File;
import com.oblerio.yixin.core.model.RTAVInviteModel;
import com.oblerio.yixin.core.model.RecoveryPlan;
import com.oblerio.yixin.core.model.UserInfo;
import com.oblerio.yixin.chat.rtav.ScreenHelper;
import com.oblerio.yixin.healthlog.HealthLogViewerActivity;
import com.oblerio.yixin.me.healthrecord.HealthRecordFileDetailActivity;
import com.oblerio.yixin.pn.PublicNumberDetailActivity;
import com.oblerio.yixin.qrcode.RouteFactory;
import com.oblerio.yixin.recoveryplan.RecoveryPlanDetailActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatMessageAdapter extends AsyncListAdapter<ChatMessage> implements ActionListener {

	/**
	 * When true, getView hides every timestamp, whatever the gap between messages.
	 */
	private boolean timeHidden = false;
	private String sessionId;
	/**
	 * Shared dialog that the REVOKE action shows and dismissLoading closes. Field initializers run
	 * after the superclass constructor, so mContext here is whatever AsyncListAdapter set there.
	 */
	private LoadingDialog loadingDialog = LoadingDialog.create(mContext);
	/**
	 * Set at the start of each getView call; it is read only there, to log how long creating or
	 * reusing a row took.
	 */
	private long startTime;

	public ChatMessageAdapter(Context context, String sessionId, AbsListView listView) {
		super(context, listView);
		this.sessionId = sessionId;
	}

	/**
	 * The time shown on a row depends on its neighbour. For a row after the first,
	 * isOverThreeMinutesApart decides by comparing this message with the one above it. The top row
	 * shows its time only if it is the first message in the database, because an earlier page may
	 * still be loaded above it.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		startTime = System.currentTimeMillis();
		ChatMessage chatMsg = getData().get(position);
		boolean showTime = true;
		if (position >= 1) {
			showTime = ChatMessageUtils.isOverThreeMinutesApart(chatMsg, getData().get(position - 1));
		} else { // 当前消息是第一条消息
			if (chatMsg.isFirstMessageInDatabase()) { // 是数据库中的第一条消息 需要展示时间
				showTime = true;
			}else{ 	// 否则不需要展示时间
				showTime = false;
			}
		}
		boolean isMyMsg = chatMsg.isMyMessage(mContext);
		MessageViewInfo holder;
		// A recycled view is reused only if it has the same view type and the same side (sent or
		// received). The layout is inflated per side, so a sent bubble cannot be rebound as a
		// received one.
		if (convertView == null || !isSameViewType((MessageViewInfo) convertView.getTag(R.id.tag_key_holder), chatMsg)) {
			holder = MessageViewFactory.getViewInfo(mContext, chatMsg);
			convertView = holder.inflateView(isMyMsg);
			holder.setActionListener(this);
			convertView.setTag(R.id.tag_key_holder, holder);
			Logger.logDebug("ChatMessageAdapter", "ChatMessageAdapter, create view cost time = " + (System.currentTimeMillis() - startTime));
		} else {
			holder = (MessageViewInfo) convertView.getTag(R.id.tag_key_holder);
			Logger.logDebug("ChatMessageAdapter", "ChatMessageAdapter, reuse view cost time = " + (System.currentTimeMillis() - startTime));
		}
		// timeHidden overrides the computed showTime.
		if(timeHidden){
			holder.setShowTime(false);			
		}else{		
			holder.setShowTime(showTime);
		}
		holder.bindView(convertView, chatMsg);
		// The view id is used as a position key: getVideoViewInfo and getVoiceViewInfo look rows
		// up with mListView.findViewById(position). Any row that is not currently attached to the
		// list will therefore not be found.
		convertView.setId(position);
		return convertView;
	}

	public void setTimeHidden(boolean timeIsHiddenFlag) {
		this.timeHidden = timeIsHiddenFlag;
	}

	/**
	 * 当前item的视图类型是否与待展示项目的视图类型相同
	 * 
	 * @param info
	 *            当前的item中的视图信息
	 * @param chatMsg
	 *            待展示的ChatMessage项目
	 * @return 视图类型和发送方是否都相同
	 */
	private boolean isSameViewType(MessageViewInfo info, ChatMessage chatMsg) {
		// Both checks must pass. For example, a received voice row can't be reused for a sent
		// voice message even though the view types match.
		return chatMsg.getMessageViewType() == info.getViewType() && info.isMine() == chatMsg.isMyMessage(mContext);
	}

	/**
	 * Closes the shared dialog opened for REVOKE. The request id is not checked, so any call
	 * closes whatever is showing.
	 */
	public void dismissLoading(String requestId) {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}

	/**
	 * 更新视频进度
	 * 
	 * @param requestId
	 * @param progress
	 *            -1 时不更新
	 */
	public void updateVideoProgress(String requestId, int progress) {
		// Nothing happens if the row for requestId is not on screen. A value of -1 leaves the play
		// button and progress view as they are.
		VideoViewHolder vHolder = getVideoViewInfo(requestId);
		if (vHolder != null) {
			if (progress != -1) {
				vHolder.playButton.setVisibility(View.INVISIBLE);
				vHolder.progressView.setVisibility(View.VISIBLE);
				vHolder.progressView.setProgress(progress);
			}
		}
	}

	/**
	 * Resets the row to show the play button, if the row is on screen. The video then plays only
	 * when three things hold: there is a path, the file size on disk matches messageSize, and the
	 * row is still visible. A finished download therefore does not start playing after the user
	 * has scrolled away.
	 */
	public void onVideoStopped(String requestId, String messagePath, String messageSize) {
		VideoViewHolder vHolder = getVideoViewInfo(requestId);
		if (vHolder != null) {
			vHolder.progressView.setVisibility(View.GONE);
			vHolder.playButton.setVisibility(View.VISIBLE);
		}
		if (messagePath != null) {
			if (ChatMessageUtils.isFileSizeMatch(messagePath, messageSize)) {
				if (isMessageVisible(requestId)) {
					ChatMessageUtils.playVideo(mContext, messagePath);
				}
			}
		}
	}

	/**
	 * Handles one ActionType per call and does nothing for types not listed here. Several branches
	 * cast mContext to Activity, so the adapter must be created with an Activity context.
	 */
	@Override
	public void onAction(ActionType type, ChatMessage msg) {
		if (type == ActionType.REVOKE) {
			loadingDialog.setMessage("正在撤回消息");
			loadingDialog.setCancelable(true);
			loadingDialog.show();
		} else if (type == ActionType.DELETE) {
			// The message is removed from the adapter's own data list. The change only appears on
			// screen after notifyDataSetChanged.
			getData().remove(msg);
			notifyDataSetChanged();
		} else if (type == ActionType.RESEND) {
			notifyDataSetChanged();
		} else if (type == MessageViewInfo.ActionType.TRANSMIT) {
			Intent intent = new Intent(mContext, TransmitActivity.class);
			// The whole message is sent to TransmitActivity as a JSON string under "chatMessage".
			intent.putExtra("chatMessage", JSON.toJSONString(msg));
			mContext.startActivity(intent);
		} else if (type == ActionType.IMAGECLICKED) {
			// Open public-number sessions show only the message's image URL. Other sessions open
			// the chat-room viewer with the attachment URL and session id, which lets it page
			// through that session's images.
			if (ChatMessageUtils.isOpenPublicNumberSession(msg.getSessionId())) {
				ActivityUtils.startSimpleImageViewerActivity(mContext, msg.getImageUrl(), null);
			} else {
				ActivityUtils.startChatRoomImageViewerActivity(mContext, ChatMessageUtils.getAttachmentUrl(msg.getMessage()), msg.getSessionId());
			}
		} else if (type == ActionType.OPEN_WEB) {
			Intent intent = new Intent(mContext, CustomWebViewActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("sessionId", sessionId);
			intent.putExtras(bundle);
			// The trust flag passed to the web view comes from AppHelper.isTrustedUrl on the
			// message text, which is used as the URL.
			ActivityUtils.startCustomWebViewImplicit(mContext, intent, msg.getMessageTitle(), msg.getMessage(), AppHelper.isTrustedUrl(mContext, msg.getMessage()), true);
		} else if (type == ActionType.OPEN_FRIEND_INFO_DETAIL) {
			Intent intent = new Intent();
			intent.putExtra("accountId", msg.getMessageFrom());
			UserInfo data = BusinessLogic.getUserInfo(msg.getMessageFrom());
			// Nothing opens if the sender has no local UserInfo. Messages the user did not send in
			// a public-number session open the public-number page for result with request code
			// 199. All other cases open the friend detail page with the sender's account type.
			if (data != null) {
				if (ChatRoomType.isPublicNumber(sessionId) && !msg.isMyMessage(mContext)) {
					intent.setClass(mContext, PublicNumberDetailActivity.class);
					intent.putExtra("is_from_chat_window", true);
					((Activity) mContext).startActivityForResult(intent, 199);
				} else {
					intent.setClass(mContext, FriendInfoDetailActivity.class);
					intent.putExtra("accountType", data.getAccountType());
					mContext.startActivity(intent);
				}
			}
		} else if (type == ActionType.OPEN_AT_FUNCTION) {
			// Works only inside ChatWindowActivity, where the text is typed into the input box. In
			// a group a sender named Li gives "@Li "; in a single chat it gives "Li ".
			if (mContext != null && mContext instanceof ChatWindowActivity) {
				ChatWindowActivity context = (ChatWindowActivity) mContext;
				UserInfo data = BusinessLogic.getUserInfo(msg.getMessageFrom());
				if (data != null) {
					String contactName = data.getUserName();
					if (ChatRoomType.isSingleChat(sessionId)) {
					} else {
						contactName = "@" + contactName;
					}
					context.insertText(contactName + " ");
				}

			}
		} else if (type == ActionType.OPEN_BUSINESS_CARD) {
			// The message body is a JSON business card parsed as UserInfo, and its account id and
			// type select the profile to open.
			UserInfo user = (UserInfo) JSON.parseObject(msg.getMessage(), UserInfo.class);
			ActivityUtils.startFriendInfoDetailActivity(mContext, user.getAccountId(), user.getAccountType(), 0);
		} else if (type == MessageViewInfo.ActionType.FIND_QR_CODE) {
			RouteFactory.createRoute(msg.getExt04()).execute(mContext, null);
		} else if (type == MessageViewInfo.ActionType.OPEN_FILE) {
			// The message body is a JSON File. openFile replaces it with the local record when one
			// exists.
			File file = (File) JSON.parseObject(msg.getMessage(), File.class);
			if (file != null) {
				openFile(file);
			}
		} else if (type == MessageViewInfo.ActionType.OPEN_HEALTH_LOG) {
			Intent intent = new Intent(mContext, HealthLogViewerActivity.class);
			intent.putExtra("healthloginfo", msg.getMessage());
			mContext.startActivity(intent);
		} else if (type == MessageViewInfo.ActionType.START_UNHANDLED_DOWN_TRACE_ACTIVITY) {
			String confirmId = msg.getDownTraceWaitingConfirmFlagFromExtData();
			ActivityUtils.startUnhandledDownTraceActivity(mContext, confirmId);
		} else if (type == MessageViewInfo.ActionType.OPEN_CHAT_ROOM) {
			// This local sessionId hides the adapter field in this branch. It uses the
			// waiting-confirm value first and falls back to the confirmed session id; if both are
			// empty, no window opens.
			String sessionId = msg.getDownTraceWaitingConfirmFlagFromExtData();
			if (TextUtils.isEmpty(sessionId)) { // 如果是确认单没有传入值，则加载已确认群
				sessionId = msg.getDownTraceConfirmSessionIdFromExtData();
			}
			if (!TextUtils.isEmpty(sessionId)) {
				ActivityUtils.startChatWindowActivity((Activity) mContext, sessionId);
			}
		} else if (type == MessageViewInfo.ActionType.SIGNED_SERVICE_STATUS) {
			String payId = msg.getSignedServiceStatusFromExtData();
			ActivityUtils.startSignedServiceActivity((Activity) mContext, payId);
		} else if (type == MessageViewInfo.ActionType.OPEN_RECOVERY_PLAN) {
			Intent intent = new Intent(mContext, RecoveryPlanDetailActivity.class);
			intent.putExtra("is_from_chat_window_view_detail", true);
			// Only id and ownerId are read from the JSON body; optInt gives 0 for a missing key.
			// The session is taken from the adapter's field. If the JSON is malformed, the
			// exception is printed and no screen opens.
			String recoveryPlan = msg.getMessage();
			try {
				JSONObject rP = new JSONObject(recoveryPlan);
				RecoveryPlan plan = new RecoveryPlan();
				plan.setId(rP.optInt("id"));
				plan.setOwnerId(rP.optInt("ownerId"));
				plan.setSessionId(sessionId);
				intent.putExtra("plan", plan);
				mContext.startActivity(intent);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (type == MessageViewInfo.ActionType.OPEN_RED_PACKET) {
			// This action must be raised for a RedPacketChatMessage, or the cast fails.
			RedPacketChatMessage packet = (RedPacketChatMessage) msg;
			Status status = packet.getRedPacketStatusFromExtData();

			// A packet that is already received or taken opens its detail page, but only when it
			// has an id. Any other status opens the popup, which gets the status so it can show
			// the right state.
			if (status == Status.HAS_RECEIVED || status == Status.GET_RED_PACKET) {
				String packetId = packet.getRedPacketId();
				String senderId = packet.getRedPacketType();
				if (!TextUtils.isEmpty(packetId)) {
					ActivityUtils.startRedPacketDetailActivity(mContext, msg.getMessageTitle(), packetId, senderId);
				}
			} else {
				// 弹出红包弹框
				RedPacketPopupWindow dialog = new RedPacketPopupWindow((Activity)mContext);
				dialog.setMessage(msg.getMessageTitle());
				dialog.setPacketId(packet.getRedPacketId());
				dialog.setSenderId(packet.getRedPacketType());
				dialog.updateStatus(status);
				dialog.show();

			}
		} else if (type == MessageViewInfo.ActionType.OPEN_YUGE_ECG) {
			// Nothing happens if the file for this message cannot be found.
			final String ecgPath = ChatMessageUtils.findMessageFileInOtherDirectory(msg);
			if (!TextUtils.isEmpty(ecgPath)) {
				final LoadingDialog parsingDialog = LoadingDialog.create(mContext, "正在解析数据，请稍候...");
				parsingDialog.show();
				// Opening the viewer runs on a worker thread while the dialog is on screen. The
				// dialog is then closed with runOnUiThread, since a dialog may only be touched on
				// the UI thread.
				new Thread() {
					@Override
					public void run() {
						Bundle extras = new Bundle();
						try {
							// If the body is not valid JSON, the viewer opens without a "name"
							// extra. A missing key puts an empty string.
							JSONObject object = new JSONObject(msg.getMessage());
							extras.putString("name", object.optString("name"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						ActivityUtils.startEcgFileViewerActivityAsync(mContext, ecgPath, false, true, extras);
						((Activity) mContext).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								parsingDialog.dismiss();
							}
						});
					}
				}.start();
			}
		} else if (type == MessageViewInfo.ActionType.OPEN_RTAV) {
			Bundle res = new Bundle();
			res.putString("channelId", msg.getSessionId());
			// The invite is rebuilt as the sending side. The actor list holds two entries: the
			// session suffix (the other party) and this account's id. The room id is the current
			// elapsed-ticks value as a string.
			RTAVInviteModel rtavMessage = RTAVInviteModel.parseFromChatMessage(msg);
			rtavMessage.setSideType(RTAVInviteModel.SideType.SENDER);
			String[] actorList = new String[2];
			actorList[0] = ChatMessageUtils.getSessionSuffix(mContext, msg.getSessionId());
			actorList[1] = SessionStore.getAccountId(mContext);
			rtavMessage.setActorList(actorList);
			rtavMessage.setRoomId(String.valueOf(ScreenHelper.getElapsedTicks()));
			res.putSerializable("rtavmessage", rtavMessage);			
			ActivityUtils.startRTAVActivity(mContext, res, true);
		}
	}

	private void openFile(File file) {
		// A local copy with the same node id takes the place of the parsed file, so the detail
		// screen gets the stored record rather than the one parsed from the message.
		File localFile = BusinessLogic.getFileByIdFromLocal(String.valueOf(file.getNodeId()));
		if (localFile != null)
			file = localFile;
		Intent intent = new Intent(mContext, HealthRecordFileDetailActivity.class);
		intent.putExtra("extra_file", file);
		intent.putExtra("is_from_chat_window", true);
		mContext.startActivity(intent);
	}

	private boolean isMessageVisible(String requestId) {
		int pos = findMessagePosition(requestId);
		if (pos != -1) {
			int firstIndex = mListView.getFirstVisiblePosition();
			int lastIndex = mListView.getLastVisiblePosition();
			// For example, with rows 10 to 18 on screen, position 12 is visible and 20 is not.
			// Both ends count as visible.
			if (pos >= firstIndex && pos <= lastIndex) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Scans the list's adapter from the top and returns the index of the first message whose
	 * request id equals requestId. It returns -1 when there is no list or no match.
	 */
	private int findMessagePosition(String requestId) {
		if (mListView != null) {
			ListAdapter adapter = mListView.getAdapter();
			for (int i = 0; i < adapter.getCount(); i++) {
				ChatMessage m = (ChatMessage) adapter.getItem(i);
				if (m != null && m.getRequestId().equals(requestId)) {
					return i;
				}
			}
		}
		return -1;
	}

	private synchronized VideoViewHolder getVideoViewInfo(String requestId) {
		VideoViewHolder h = null;
		if (mListView != null) {
			int pos = findMessagePosition(requestId);
			if (pos != -1) {
				View view = mListView.findViewById(pos);
				if (view != null) {
					// The row found for this request id is expected to hold a VideoMessageViewInfo
					// tag, and the cast relies on it.
					VideoMessageViewInfo info = (VideoMessageViewInfo) view.getTag(R.id.tag_key_holder);
					h = info.getHolder();
				}
			}
		}
		return h;
	}

	/**
	 * 语音播放
	 * 
	 * @param requestId
	 * @param isStopped
	 *            true 为停止播放
	 * @param isPaused
	 * @param isIncomingAudio
	 */
	public void updateVoicePlayback(String requestId, boolean isStopped, boolean isPaused, boolean isIncomingAudio) {
		// Playback updates may come many times during play. The animation starts only when it is
		// not already running, so each repeat call does not restart it. Stopped or paused rows go
		// back to the still icon.
		VoiceMessageViewHolder vHolder = getVoiceViewInfo(requestId);
		if (vHolder != null) {
			// true 为停止播放
			if (isStopped || isPaused) {
				vHolder.showNormalIcon(vHolder.voiceImage, isIncomingAudio);
			} else {
				Drawable dw = vHolder.voiceImage.getDrawable();
				if (dw instanceof AnimationDrawable) {
					AnimationDrawable voiceAnimation = (AnimationDrawable) dw;
					if (!voiceAnimation.isRunning()) {
						vHolder.startPlayingAnimation(vHolder.voiceImage, isIncomingAudio);
					}
				} else {
					vHolder.startPlayingAnimation(vHolder.voiceImage, isIncomingAudio);
				}
			}
		}
	}

	/**
	 * Works the same way as getVideoViewInfo. It returns null when the row is off screen or
	 * unknown, and callers must check for that.
	 */
	public synchronized VoiceMessageViewHolder getVoiceViewInfo(String requestId) {
		VoiceMessageViewHolder h = null;
		if (mListView != null) {
			int pos = findMessagePosition(requestId);
			if (pos != -1) {
				View view = mListView.findViewById(pos);
				if (view != null) {
					VoiceMessageViewInfo info = (VoiceMessageViewInfo) view.getTag(R.id.tag_key_holder);
					h = info.getViewHolder();
				}
			}
		}
		return h;
	}

}
