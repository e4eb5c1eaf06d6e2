/*
 * Shows the chat rooms that still need handling and lets the user accept, reject or pass each one
 * on. Rooms load from BusinessLogic.getChatRooms behind a cancelable loading dialog, and the
 * adapter gets a newest-first comparator. Loading then fetches doctor details for every creator,
 * manager and user id, caches them in docDetails and saves their basic info. Reject and transfer
 * open other screens with request codes 561 and 562, and a returned session id removes that row.
 * Accept confirms with a dialog, refetches the room and ends this activity with the room's session
 * id as the result.
 */
package com.oblerio.yixin.chat.trace;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.oblerio.yixin.ActivityUtils;
import com.oblerio.yixin.R;
import com.oblerio.yixin.clinic.SearchDocActivity;
import com.oblerio.yixin.common.baseactivity.SlideAnimActivity;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.CustomAlertDialog;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.component.TitleBar;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.chat.ChatMessageUtils;
import com.oblerio.yixin.core.component.AsyncListAdapter;
import com.oblerio.yixin.core.date.DateUtils;
import com.oblerio.yixin.core.model.ChatRoom;
import com.oblerio.yixin.core.model.DocDetailInfo;
import com.oblerio.yixin.core.model.UserInfo;
import com.oblerio.yixin.core.persistence.NoEncryptCorePref;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class UnhandledDownTraceActivity extends SlideAnimActivity  {

	private ListView listView;
	private AsyncListAdapter adapter;
	/**
	 * Doctor details from the last successful fetch; the transfer button searches them to find the
	 * creator's hospital.
	 */
	private List<DocDetailInfo> docDetails = new ArrayList<>();
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (isFinishing()) {
				return;
			}
			switch (msg.what) {
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		setContentView(R.layout.activity_unhandled_down_trace);
		initTitle();
		initViews();
		loadUnhandledRooms();
	}

	private void initViews() {
		listView = (ListView) findViewById(R.id.activity_unhandled_down_trace_list_view);

		adapter = new ChatRoomAdapter(mActivity, listView);
		listView.setAdapter(adapter);

	}

	private void initTitle() {
		TitleBar titleBar = new TitleBar(mActivity);
		titleBar.alignTitleLeft();
		titleBar.setTitle("未处理事项");
	}

	public void loadUnhandledRooms() {
		// The dialog can be cancelled by the user, but the request keeps running and its callback
		// still fills the adapter.
		final LoadingDialog loadingDialog = LoadingDialog.create(mActivity);
		loadingDialog.setCancelable(true);
		loadingDialog.show();
		BusinessLogic.getChatRooms(new ResultCallback() {
			@Override
			public void onSuccess(Object result) {
				handleRooms((List<ChatRoom>) result);
			}

			private void handleRooms(List<ChatRoom> result) {
				loadingDialog.dismiss();
				// An empty or null reply leaves the list as it is and skips the doctor lookup.
				if (result == null || result.isEmpty()) {
					return;
				}
				adapter.addAll(result);
				fetchDoctorInfo(result);
			}

			@Override
			public void onFail(int errCode, String errMsg) {
				loadingDialog.dismiss();
				// Concatenating with "" turns a null message into the text "null" instead of
				// throwing.
				ToastUtils.showBottom(mActivity, ""+errMsg);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clears the stored latest unhandled session id with an empty string each time this screen
		// comes to the front.
		NoEncryptCorePref.getInstance(mActivity).setLatestUnhandledSessionId("");
	}

	private void fetchDoctorInfo(List<ChatRoom> result) {
		// Collects distinct non-empty ids over all three roles of every room. For example, rooms
		// (creator A, manager B, user A) and (creator B, manager C) give [A, B, C].
		List<String> docIds = new ArrayList<String>();
		for (int i = 0; i < result.size(); i++) {
			ChatRoom room = result.get(i);
			String creator = room.getCreator();
			String manager = room.getManager();
			String user = room.getUser();
			if (!TextUtils.isEmpty(creator) && !docIds.contains(creator)) {
				docIds.add(creator);
			}
			if (!TextUtils.isEmpty(manager) && !docIds.contains(manager)) {
				docIds.add(manager);
			}
			if (!TextUtils.isEmpty(user) && !docIds.contains(user)) {
				docIds.add(user);
			}
		}

		BusinessLogic.fetchDocDetailInfos(docIds.toArray(new String[0]), new ResultCallback() {
					public void onSuccess(Object map) {
						handleDoctors((Map<String, DocDetailInfo>) map);
					}

					public void handleDoctors(Map<String, DocDetailInfo> map) {
						// Cleared before the empty check, so an empty reply drops any earlier
						// details.
						docDetails.clear();
						if (map == null || map.isEmpty()) {
							return;
						}
						List<UserInfo> userInfos = new ArrayList<>();
						for(DocDetailInfo detailInfo : map.values()){
							// The null check guards only the list passed to saveUserInfos.
							if(detailInfo!=null) {
								userInfos.add(detailInfo.getBasicInfo());
							}
							docDetails.add(detailInfo);
						}

						// Saves and re-binds the rows only when at least one non-null detail came
						// back.
						if(!userInfos.isEmpty()) {
							BusinessLogic.saveUserInfos(userInfos);
							adapter.notifyDataSetChanged();
						}
					}

					// A failed doctor fetch is ignored and docDetails keeps what it held;
					// transfers then go out without a hospital id.
					public void onFail(int errCode, String errMsg) {

					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && data != null) {
			// Both flows return the handled room's session id, under the same key that was sent to
			// them, and that row is removed from the list.
			if (requestCode == 561) {
				String sessionId = data.getStringExtra("channelId");
				ChatRoom room = findRoomBySessionId(sessionId);
				if (room != null) {
					// The adapter's data list is changed in place, so notifyDataSetChanged must
					// follow for the row to disappear.
					adapter.getData().remove(room);
					adapter.notifyDataSetChanged();
				}
			} else if(requestCode == 562){
				String sessionId = data.getStringExtra("transmit_down_trace");
				ChatRoom room = findRoomBySessionId(sessionId);
				if (room != null) {
					adapter.getData().remove(room);
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	private ChatRoom findRoomBySessionId(String sessionId) {
		if (adapter == null || adapter.getData() == null) {
			return null;
		}
		for (ChatRoom r : (List<ChatRoom>)adapter.getData()) {
			// Each room in the list must have a non-null session id. A null sessionId matches no
			// room, so nothing is removed.
			if (r != null && r.getSessionId().equals(sessionId)) {
				return r;
			}
		}
		return null;
	}

	class ChatRoomHolder {
		TextView numberView;
		TextView timeView;
		TextView tipsView;
		TextView titleView;
		Button confirmButton;
		Button transmitButton;
		Button rejectButton;

		LinearLayout imageContainer;
		public ChatRoomHolder(View itemView) {
			numberView = (TextView) itemView.findViewById(R.id.unhandled_down_trace_list_item_number);
			timeView = (TextView) itemView.findViewById(R.id.unhandled_down_trace_list_item_timestamp);
			tipsView = (TextView) itemView.findViewById(R.id.unhandled_down_trace_list_item_tips);
			titleView = (TextView) itemView.findViewById(R.id.unhandled_down_trace_list_item_title);
			confirmButton = (Button) itemView.findViewById(R.id.unhandled_down_trace_list_item_confirm_button);
			transmitButton = (Button) itemView.findViewById(R.id.unhandled_down_trace_list_item_transmit_button);
			rejectButton = (Button) itemView.findViewById(R.id.unhandled_down_trace_list_item_reject_button);
			imageContainer = (LinearLayout) itemView.findViewById(R.id.unhandled_down_trace_list_item_image_container);
		}

		public void bindRoom(final ChatRoom room) {
			bindNumber(room);
			bindTime(room);
			// The row number, time and images are drawn by the helpers below. Because holders are
			// recycled, every field is set again and the click listeners are replaced on each
			// bind.
			tipsView.setText(room.getEmptyChatRoomTips(mActivity));
			titleView.setText("出院诊断：" + room.getName());
			bindImages(room);

			confirmButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showConfirmDialog(room.getSessionId());
				}
			});
			rejectButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mActivity, RejectDownTraceActivity.class);
					intent.putExtra("channelId", room.getSessionId());
					startActivityForResult(intent, 561);
				}
			});
			transmitButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mActivity, SearchDocActivity.class);
					intent.putExtra("transmit_down_trace", room.getSessionId());
					intent.putExtra("transmit_down_trace_creator", room.getCreator());
					// -1 marks "no match". If several details belong to the creator, the last one
					// wins, and with no match the extra is left out.
					int hospitalId = -1;
					if(docDetails!=null && !docDetails.isEmpty()){
						for(DocDetailInfo detailInfo : docDetails){
							if(detailInfo.getBasicInfo().getAccountId().equals(room.getCreator())){
								hospitalId = detailInfo.getHospitalAccountId();
							}
						}
					}
					if(hospitalId != -1) {
						intent.putExtra("transmit_down_trace_creator_hospital_id", hospitalId);
					}
					startActivityForResult(intent, 562);
				}
			});
		}

		private void showConfirmDialog(final String sessionId) {
			CustomAlertDialog.showConfirmDialog(
					mActivity, "温馨提示", "确定要接收该患者？",
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Only the positive button acts; cancelling just closes the dialog.
							confirmRoom(sessionId);
						}
					},
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
						}
					});
		}

		private void confirmRoom(String sessionId) {
			final LoadingDialog loadingDialog = LoadingDialog.create(mActivity, "请稍候...");
			loadingDialog.show();
			BusinessLogic.getChatRoom(sessionId, new ResultCallback() {
				@Override
				public void onSuccess(Object result) {
					handleChatRoom((ChatRoom) result);
				}

				private void handleChatRoom(final ChatRoom result) {
					if (result != null) {
						//修改sessionIdCount
						int count = NoEncryptCorePref.getInstance(mActivity).getUnhandledSessionIdCount();
						// The stored count only goes down while it is above 1. For example, 3
						// becomes 2, and 1 stays 1.
						if(count>1){
							NoEncryptCorePref.getInstance(mActivity).setUnhandledSessionIdCount(count-1);
						}

						List<String> docIds = result.getUserAccountList(mActivity);
						// The activity waits for the member details, but success and failure both
						// end the same way through finishWithRoom.
						BusinessLogic.fetchDocDetailInfos(docIds.toArray(new String[0]), new ResultCallback() {
							@Override
							public void onSuccess(Object docs) {
								handleDocs((Map<String, DocDetailInfo>) docs);
							}

							private void handleDocs(Map<String, DocDetailInfo> docMap) {
								loadingDialog.dismiss();
								finishWithRoom(result);
							}

							@Override
							public void onFail(int errCode, String errMsg) {
								loadingDialog.dismiss();
								finishWithRoom(result);
							}
						});
					} else {
						// A null room is reported and the screen stays open.
						loadingDialog.dismiss();
						ToastUtils.showBottom(mActivity, "序列化异常");
					}
				}

				@Override
				public void onFail(int errCode, String errMsg) {
					loadingDialog.dismiss();
					ToastUtils.showBottom(mActivity, ""+errMsg);
				}
			});
		}

		private void finishWithRoom(ChatRoom room) {
			Intent intent = new Intent();
			// The caller gets the accepted room's session id under "handled_chat_room".
			intent.putExtra("handled_chat_room", room.getSessionId());
			setResult(RESULT_OK, intent);
			finish();
		}

		private void bindTime(ChatRoom overview) {
			// The numeric create time is passed to DateUtils.formatMinuteString as its string
			// form.
			String curDate = String.valueOf(overview.getCreateTime());
			String date = DateUtils.formatMinuteString(curDate);
			timeView.setText(date);
		}

		private void bindNumber(ChatRoom overview) {
			// The row number is built from both the session id and the create time.
			numberView.setText(ChatMessageUtils.padFileName(overview.getSessionId(), overview.getCreateTime()));
		}

		private void bindImages(ChatRoom overview) {
			List<String> attachments = overview.getAttachmentList(mActivity);
			// Cleared first because a recycled holder still holds the previous room's images; with
			// no attachments the whole strip is hidden.
			imageContainer.removeAllViews();
			if (attachments == null || attachments.isEmpty()) {
				imageContainer.setVisibility(View.GONE);
				return;
			}
			imageContainer.setVisibility(View.VISIBLE);
			for (int i = 0; i < attachments.size(); ++i) {
				imageContainer.addView(createImageView(attachments, attachments.get(i)));
			}
		}

		private View createImageView(final List<String> attachments, String mPath) {
			// Each thumbnail loads from the full URL of its path. A tap opens the viewer with the
			// raw attachment list and this image's full URL.
			final String path = ChatMessageUtils.toFullImageUrl(mPath);
			View cell = LayoutInflater.from(getApplicationContext()).inflate(
					R.layout.view_activity_unhandled_down_trace_image_item, null);
			SimpleDraweeView mAddImage = (SimpleDraweeView) cell.findViewById(R.id.view_add_picture_iv);
			mAddImage.setImageURI(path);
			mAddImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openImageViewer(attachments, path);
				}
			});
			return cell;
		}

		protected void openImageViewer(List<String> attachments, String path) {
        	ActivityUtils.startSimpleImageViewerActivity(mActivity, path, attachments);
		}

	}

	private class ChatRoomAdapter extends AsyncListAdapter<ChatRoom> {

		public ChatRoomAdapter(Context context, AbsListView view) {
			super(context, view);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ChatRoomHolder roomHolder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.view_activity_unhandled_down_trace_list_item, null);
				roomHolder = new ChatRoomHolder(convertView);
				convertView.setTag(roomHolder);
			} else {
				roomHolder = (ChatRoomHolder) convertView.getTag();
			}
			roomHolder.bindRoom((ChatRoom) getItem(position));
			return convertView;
		}

		@Override
		protected Comparator<ChatRoom> getComparator() {
			return new Comparator<ChatRoom>() {
				@Override
				public int compare(ChatRoom lhs, ChatRoom rhs) {
					// Orders by create time, newest first, using comparisons rather than
					// subtraction; equal times compare as 0.
					if (lhs.getCreateTime() > rhs.getCreateTime()) {
						return -1;
					} else if (lhs.getCreateTime() < rhs.getCreateTime()) {
						return 1;
					} else {
                    	return 0;
					}
				}
			};
		}

	}
}
