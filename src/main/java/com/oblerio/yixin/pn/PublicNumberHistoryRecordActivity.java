/*
 * Shows a public account's past messages in a refreshable list. onCreate reads the channel id from
 * the intent, builds the title bar and list, then starts one asynchronous fetch through
 * BusinessLogic. Loading more then asks for further pages of up to ten PN_HTML messages, offset by
 * how many the adapter already holds. Both paths append to the adapter's own list, and each ends
 * by switching between the list and the empty-result view.
 */
package com.oblerio.yixin.pn;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.oblerio.yixin.R;
import com.oblerio.yixin.chat.ChatMessageAdapter;
import com.oblerio.yixin.common.baseactivity.SlideAnimActivity;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.RefreshableListView;
import com.oblerio.yixin.common.component.TitleBar;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.chat.ChatMessageUtils;
import com.oblerio.yixin.core.chat.message.ChatMessageType;
import com.oblerio.yixin.core.model.ChatMessage;

import java.util.LinkedList;
import java.util.List;

/**
 * 公众号历史消息页面
 */
public class PublicNumberHistoryRecordActivity extends SlideAnimActivity {

	private RefreshableListView listView;
	private ChatMessageAdapter chatAdapter;
	private String channelId;
	/**
	 * 消息列表,和adapter绑定
	 */
	protected List<ChatMessage> messages = new LinkedList<ChatMessage>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_public_number_history_record);
		if (getIntent() != null) {
			// If the extra is absent, channelId stays null and loadHistory returns without
			// fetching anything.
			channelId = getIntent().getStringExtra("channelId");
		}
		initTitleBar();
		// The list must be set up before loadHistory, because its callback writes to messages and
		// chatAdapter.
		initListView();
		loadHistory();
	}

	private void initListView() {
		listView = (RefreshableListView) findViewById(R.id.activity_public_number_history_record_list_view);
		chatAdapter = new ChatMessageAdapter(mActivity, channelId, listView);
		chatAdapter.setTimeHidden(true);
		// messages now points at the adapter's list, so the LinkedList created at the declaration
		// is dropped. Additions made through messages reach the adapter after
		// notifyDataSetChanged.
		messages = chatAdapter.getData();
		listView.setAdapter(chatAdapter);
		listView.setLoadMoreThreshold(0);
		listView.setOnRefreshListener(new RefreshableListView.RefreshListener() {
			@Override
			public void onRefresh() {
				// Pull-to-refresh reloads nothing here; it only ends the refresh state.
				listView.stopRefresh();
			}

			@Override
			public void onLoading() {
				listView.startLoading();
				// The offset is the current item count. For example, with 25 messages shown the
				// request starts at 25 and asks for at most 10 messages of the PN_HTML type.
				List<ChatMessage> historyMessageList = BusinessLogic
						.getChatMessages(channelId, chatAdapter.getData().size(), 10, ChatMessageType.PN_HTML.getMessageType());
				// A null or empty page means there is nothing older: a toast is shown, but loading
				// is still finished and the empty view is still updated.
				if (historyMessageList == null || historyMessageList.isEmpty()) {
					ToastUtils.showBottom(mActivity, "没有更多了");
				} else {
					chatAdapter.addAll(historyMessageList);
					chatAdapter.notifyDataSetChanged();
				}
				listView.finishLoading(true);
				updateEmptyView();
			}

			@Override
			public void onCancel() {

			}
		});

	}

	private void initTitleBar() {
		TitleBar titleBar = new TitleBar(this);
		titleBar.alignTitleLeft();
		titleBar.setTitle("历史消息");
	}

	private void loadHistory() {
		if (TextUtils.isEmpty(channelId)) {
			return;
		}
		String toServiceSessionId = channelId;
		// Ids that already start with "p/service/" are used as they are; any other id is converted
		// by ChatMessageUtils first.
		if (!channelId.startsWith("p/service/"))
			toServiceSessionId = ChatMessageUtils.toServiceSessionId(mActivity, channelId);
		BusinessLogic.fetchChatMessages(toServiceSessionId, false,
				new ResultCallback() {

					@Override
					public void onSuccess(Object result) {
						// The cast assumes the fetch delivers a List of ChatMessage.
						List<ChatMessage> chatMsgs = (List<ChatMessage>) result;
						onHistoryLoaded(chatMsgs);
					}

					public void onHistoryLoaded(List<ChatMessage> chatMessages) {
						if (chatMessages != null) {
							messages.addAll(chatMessages);
							chatAdapter.notifyDataSetChanged();
						}
						// This runs even for a null result, so a failed or empty load shows the
						// no-result view.
						updateEmptyView();
					}

					@Override
					public void onFail(int code, String msg) {
						// Failure shows no message; only the empty view is updated.
						updateEmptyView();
					}
				});
	}

	private void updateEmptyView() {
		View nullResultView = findViewById(R.id.activity_public_number_history_record_no_result);
		if (messages == null || messages.size() == 0) {
			nullResultView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		} else {
			nullResultView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The adapter is released after the base class has done its own teardown.
		chatAdapter.destroy();
	}

}
