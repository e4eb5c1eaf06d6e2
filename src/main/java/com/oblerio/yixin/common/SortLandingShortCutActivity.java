package com.oblerio.yixin.common;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.oblerio.yixin.R;
import com.oblerio.yixin.common.baseactivity.SlideAnimActivity;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.CustomAlertDialog;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.component.TitleBar;
import com.oblerio.yixin.common.mainpage.LandingPageShortCutHelper;
import com.oblerio.yixin.common.mainpage.LandingPageShortCutRouter;
import com.oblerio.yixin.common.sortshortcut.LandingShortCutViewForSort;
import com.oblerio.yixin.common.sortshortcut.MainLandingShortCutDragAdapter;
import com.oblerio.yixin.common.sortshortcut.NoScrollDragGridView;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.chat.ChatMessageUtils;
import com.oblerio.yixin.core.chat.message.factory.ChatMessageCodec;
import com.oblerio.yixin.core.model.ChatMessage;
import com.oblerio.yixin.core.model.ChatRoom;
import com.oblerio.yixin.core.model.ChatRoomType;
import com.oblerio.yixin.core.model.LandingPageShortCut;
import com.oblerio.yixin.core.model.LandingPageShortCutGroup;
import com.oblerio.yixin.core.push.PushMessageReceiver;
import com.oblerio.yixin.core.push.PushMessageType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 图标顺序重排
 */
public class SortLandingShortCutActivity extends SlideAnimActivity {
	private TitleBar titleBar;
	private ScrollView scrollView;
	private LinearLayout topShortcutContainer;
	private LinearLayout shortcutContainer;
	private View resetButton;

	private boolean isDragging = false;

	/**
	 * Shared with every applyNewMsgCounts call in case 23; the synchronizedMap wrapper makes each
	 * single map call synchronized.
	 */
	protected Map pendingUpdates = Collections.synchronizedMap(new HashMap());
	public PushMessageReceiver pushHelper;

	/**
	 * Created during activity construction on the main thread, so messages posted from the loader
	 * thread are handled there. Codes: 21 home group, 22 all groups, 23 message-count refresh.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Loader threads and network callbacks can post after finish; views are left alone
			// then.
			if (isFinishing())
				return;

			switch (msg.what) {
			// 获取置顶区数据
			case 21:
				List<LandingPageShortCut> topPageShortCuts = (List<LandingPageShortCut>) msg.obj;

				if (topPageShortCuts != null) {
					topShortcutContainer.removeAllViews();

					LandingPageShortCutGroup group = new LandingPageShortCutGroup();
					// The home list is shown as a group built here with a fixed id and name, not
					// one read from storage.
					group.setGroupId(888888);
					group.setGroupName("首页功能");
					group.setShortcutList(topPageShortCuts);
					LandingShortCutViewForSort groupView = new LandingShortCutViewForSort(mActivity, group);

					// Must be assigned before exitEditMode and before any case 23, since both
					// dereference mainAdapter.
					mainAdapter = groupView.getGridAdapter();
					groupView.setOnItemClickListener(new DragItemClickListener(groupView.getData(), groupView.getGridAdapter()));
					groupView.setNotifyAllGridViewStartEditListener(new StartEditListener());
					topShortcutContainer.addView(groupView);

					exitEditMode();

					// Case 23 reads obj as a Map array; this message carries none and goes to
					// loadNewMsgCounts.
					Message refreshMessage = obtainMessage(23);
					dispatchUpdate(refreshMessage);
				}
				break;
			// 获取所有数据
			case 22:
				List<LandingPageShortCutGroup> groups = (List<LandingPageShortCutGroup>) msg.obj;

				if (groups != null) {
					shortcutContainer.removeAllViews();

					for (LandingPageShortCutGroup pageShortCutGroup : groups) {
						LandingShortCutViewForSort groupView = new LandingShortCutViewForSort(mActivity, pageShortCutGroup);
						groupView.setOnItemClickListener(new DragItemClickListener(groupView.getData(), groupView.getGridAdapter()));
						groupView.setNotifyAllGridViewStartEditListener(new StartEditListener());
						shortcutContainer.addView(groupView);
					}
				}

				// Rebuilding the groups resets the scroll to the top.
				scrollView.scrollTo(0, 0);
				break;
			// 刷新
			case 23:
				LandingPageShortCutHelper msgHelper = new LandingPageShortCutHelper();
				// Two passes with the same counts: the home list, then every group item. The group
				// items are the objects the views hold, so the following notify calls redraw them.
				msgHelper.applyNewMsgCounts((Map[]) msg.obj, mainAdapter.getShortcuts(), pendingUpdates);
				mainAdapter.notifyDataSetChanged();

				msgHelper = new LandingPageShortCutHelper();
				msgHelper.applyNewMsgCounts((Map[]) msg.obj, getAllShortcuts(), pendingUpdates);
				notifyGridAdapters();
				break;
			default:
				break;
			}
		}
	};

	private MainLandingShortCutDragAdapter mainAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sort_landing_short_cut);

		pushHelper = new PushMessageReceiver(this);

		// Title bar and containers must exist before loadShortcuts, because its messages write
		// into them.
		initTitleBar();
		initViews();

		loadShortcuts();
	}

	private void initViews() {
		scrollView = (ScrollView) findViewById(R.id.scrollview_sort_landing_short_cut);
		topShortcutContainer = (LinearLayout) findViewById(R.id.activity_sort_landing_top_shortcut_container);
		shortcutContainer = (LinearLayout) findViewById(R.id.activity_sort_landing_shortcut_container);
		resetButton = findViewById(R.id.activity_clinic_reset_landing_short_cut);
		resetButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				restoreDefaultMenu();
			}
		});

	}

	private void initTitleBar() {
		titleBar = new TitleBar(mActivity);
		titleBar.setTitle("图标顺序整理");
		titleBar.alignTitleLeft();
		titleBar.setRightTextVisibility(View.VISIBLE);
		titleBar.setRightTextEnabled(true);
		titleBar.setRightText("编辑");
		titleBar.setRightTextColor(mActivity.getResources().getColor(R.color.common_yuge_blue));
		titleBar.setButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// mainAdapter's active state is the single edit-mode flag for the whole screen.
				// Done saves first, then leaves edit mode.
				if (mainAdapter.isActive()) {
					saveShortcutOrder();
					exitEditMode();
				} else {
					enterEditMode();
				}
			}
		});

		titleBar.setBackButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	@Override
	public void onBackPressed() {
		if (mainAdapter.isActive())
			showSaveDialog();
		else
			finishWithResult();
	}

	private void showSaveDialog() {
		CustomAlertDialog.showStringConfirmDialog(mActivity, "提示", "是否保存修改？", "是", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveShortcutOrder();
				finishWithResult();
			}
		}, "否", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishes without setResult, so the caller gets RESULT_CANCELED and nothing is
				// saved.
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Non-empty only after case 22 ran; case 21 is queued before it, so mainAdapter is set by
		// then.
		if (!getAllShortcuts().isEmpty()) {
			Message msg = handler.obtainMessage(23);
			dispatchUpdate(msg);
		}

	}

	private void loadShortcuts() {
		// Storage reads run off the main thread. 21 is sent before 22, so the home adapter exists
		// before the groups are built.
		new Thread() {
			public void run() {
				List<LandingPageShortCut> topPageShortCuts = BusinessLogic.getTopLandingPageShortCuts(false);
				Message refreshMessage = handler.obtainMessage(21, topPageShortCuts);
				handler.sendMessage(refreshMessage);

				List<LandingPageShortCutGroup> groups = BusinessLogic.getLocalShortcutGroups();
				refreshMessage = handler.obtainMessage(22, groups);
				handler.sendMessage(refreshMessage);
			}
		}.start();
	}

	private void dispatchUpdate(Message msg) {
		LandingPageShortCutHelper.loadNewMsgCounts(msg);
	}

	private void enterEditMode() {
		titleBar.setRightText("完成");
		resetButton.setVisibility(View.GONE);
		for (int i = 0; i < shortcutContainer.getChildCount(); i++) {
			LandingShortCutViewForSort view = (LandingShortCutViewForSort) shortcutContainer.getChildAt(i);
			// Lower groups switch to ADD and the home group to DELETE: tapping below adds an icon,
			// tapping the home group removes one.
			view.getGridView().setStatus(MainLandingShortCutDragAdapter.Status.ADD);
		}

		for (int i = 0; i < topShortcutContainer.getChildCount(); i++) {
			LandingShortCutViewForSort view = (LandingShortCutViewForSort) topShortcutContainer.getChildAt(i);
			view.getGridView().setStatus(MainLandingShortCutDragAdapter.Status.DELETE);
		}

		findViewById(R.id.activity_sort_landing_shortcut_all).setVisibility(View.GONE);
		((LandingShortCutViewForSort) topShortcutContainer.getChildAt(0)).setGroupVisibility(true);
		findViewById(R.id.activity_sort_landing_shortcut_title_desc).setVisibility(View.GONE);
		((TextView) findViewById(R.id.activity_sort_landing_shortcut_title_tv)).setText("-可增加/删除首页功能，可长按并拖动在同分类下排序-");
	}

	private void exitEditMode() {
		LandingShortCutViewForSort mainShortcut = (LandingShortCutViewForSort) topShortcutContainer.getChildAt(0);

		// The top container is empty until case 21 has run.
		if (mainShortcut != null) {
			mainShortcut.setGroupVisibility(false);
		}

		titleBar.setRightText("编辑");
		resetButton.setVisibility(View.VISIBLE);
		findViewById(R.id.activity_sort_landing_shortcut_title_desc).setVisibility(View.VISIBLE);
		findViewById(R.id.activity_sort_landing_shortcut_all).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.activity_sort_landing_shortcut_title_tv)).setText("- 点击直接使用功能，长按可编辑图标 -");

		mainAdapter.setStatus(MainLandingShortCutDragAdapter.Status.IDLE);

		for (int i = 0; i < shortcutContainer.getChildCount(); i++) {
			LandingShortCutViewForSort view = (LandingShortCutViewForSort) shortcutContainer.getChildAt(i);
			view.getGridAdapter().setStatus(MainLandingShortCutDragAdapter.Status.IDLE);
		}
	}

	/**
	 * Matches by id, not by reference; returns the first match, or -1 when absent.
	 */
	private int indexOfShortcut(LandingPageShortCut newShortcut, List<LandingPageShortCut> shortcuts) {
		for (int i = 0; i < shortcuts.size(); i++) {
			LandingPageShortCut oldShortcut = shortcuts.get(i);

			if (oldShortcut.getId() == newShortcut.getId()) {
				return i;
			}
		}

		return -1;
	}

	/*
	 * 图标点击处理
	 */
	private class DragItemClickListener implements MainLandingShortCutDragAdapter.ItemClickCallback {
		List<LandingPageShortCut> shortcuts;
		MainLandingShortCutDragAdapter adapter;

		public DragItemClickListener(List<LandingPageShortCut> shortcuts, MainLandingShortCutDragAdapter adapter) {
			this.shortcuts = shortcuts;
			this.adapter = adapter;
		}

		@Override
		public void onItemClick(int position) {
			// Outside edit mode a tap opens the shortcut. In edit mode, taps are ignored while
			// dragging, and an add is ignored when that id is already on the home page.
			LandingPageShortCut shortcut = adapter.getShortcut(position);

			if (!mainAdapter.isActive()) {
				openShortcut(shortcut);
				return;
			}

			if (isDragging)
				return;

			if (adapter.isAdding() && containsShortcut(shortcut)) {
				return;
			}

			if (adapter.isDeleting()) {
				// The home page keeps 1 to 9 icons: deleting the last one or adding a tenth only
				// shows a toast.
				if (mainAdapter.getCount() == 1) {
					ToastUtils.showBottom(mActivity, String.format("首页至少要设置%d个图标", 1));
					return;
				}

				mainAdapter.getShortcuts().remove(indexOfShortcut(shortcut, mainAdapter.getShortcuts()));
				mainAdapter.notifyDataSetChanged();
				// Lower grids are redrawn as well, since their items are shown against the home
				// list.
				notifyGridAdapters();
			}

			if (adapter.isAdding()) {
				if (mainAdapter.getCount() == 9) {
					ToastUtils.showBottom(mActivity, String.format("首页最多可以设置%d个图标", 9));
					return;
				}

				mainAdapter.getShortcuts().add(shortcut);
				mainAdapter.notifyDataSetChanged();
				notifyGridAdapters();
			}
		}
	}

	private class StartEditListener implements NoScrollDragGridView.OnEditStartListener {
		@Override
		public void onStartEdit() {
			enterEditMode();
		}
	}

	public boolean containsShortcut(LandingPageShortCut shortcut) {
		// Compared by id against the home list.
		return indexOfShortcut(shortcut, mainAdapter.getShortcuts()) != -1;
	}

	/*
	 * 刷新小组列表
	 */
	public void notifyGridAdapters() {
		// Lower groups only; the home adapter is notified separately.
		for (int i = 0; i < shortcutContainer.getChildCount(); i++) {
			LandingShortCutViewForSort view = (LandingShortCutViewForSort) shortcutContainer.getChildAt(i);
			view.getGridAdapter().notifyDataSetChanged();
		}
	}

	/*
	 * 获取所有列表中的图标
	 */
	public List<LandingPageShortCut> getAllShortcuts() {
		// A new list, but its elements are the same objects the group views hold.
		List<LandingPageShortCut> shortcuts = new ArrayList<LandingPageShortCut>();

		for (int i = 0; i < shortcutContainer.getChildCount(); i++) {
			LandingShortCutViewForSort view = (LandingShortCutViewForSort) shortcutContainer.getChildAt(i);
			shortcuts.addAll(view.getData());
		}

		return shortcuts;
	}

	/*
	 * 保存图标顺序
	 */
	private void saveShortcutOrder() {
		// Every group item gets NORMAL and groupOrder equal to its index within its group. Items
		// also on the home list then get MAIN_PAGE and mainOrder equal to their home index.
		// Example: home [B, A], group [A, B, C] gives A groupOrder 0 mainOrder 1, B groupOrder 1
		// mainOrder 0, C NORMAL groupOrder 2.
		List<LandingPageShortCut> rearrangedShortcuts = new ArrayList<LandingPageShortCut>();

		for (int i = 0; i < shortcutContainer.getChildCount(); i++) {
			LandingShortCutViewForSort view = (LandingShortCutViewForSort) shortcutContainer.getChildAt(i);

			for (int j = 0; j < view.getData().size(); j++) {
				LandingPageShortCut shortcut = view.getData().get(j);
				// Ext01 holds the status ordinal as a string.
				shortcut.setExt01(String.valueOf(LandingPageShortCut.Status.NORMAL.ordinal()));
				shortcut.setGroupOrder(j);
				rearrangedShortcuts.add(shortcut);
			}
		}

		for (int i = 0; i < mainAdapter.getShortcuts().size(); i++) {
			LandingPageShortCut shortcut = mainAdapter.getShortcuts().get(i);

			int j = indexOfShortcut(shortcut, rearrangedShortcuts);

			// A home entry that is in no group is not written.
			if (j != -1) {
				rearrangedShortcuts.get(j).setExt01(String.valueOf(LandingPageShortCut.Status.MAIN_PAGE.ordinal()));
				rearrangedShortcuts.get(j).setMainOrder(i);
			}
		}

		BusinessLogic.saveLandingPageShortCuts(rearrangedShortcuts);
	}

	private void finishWithResult() {
		Intent intent = new Intent();
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the receiver created in onCreate.
		pushHelper.unregister();
	}

	private void restoreDefaultMenu() {
		CustomAlertDialog.showConfirmDialog(mActivity, "提示", "确定要恢复菜单的初始状态吗？", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Local shortcuts are cleared before the sync, so after a failed sync they stay
				// cleared while the old views remain on screen.
				BusinessLogic.clearLocalShortcuts();
				final LoadingDialog dialog = LoadingDialog.create(mActivity);
				dialog.show();

				BusinessLogic.syncLandingPageShortcuts(new ResultCallback() {
					@Override
					public void onSuccess(Object result) {
						JSONObject json = JSONObject.class.cast(result);
						dialog.dismiss();

						// Reloading runs cases 21 and 22 again, which replace every view and leave
						// edit mode.
						loadShortcuts();
					}

					@Override
					public void onFail(int code, String message) {
						dialog.dismiss();
						ToastUtils.showBottom(mActivity, message);
					}
				});
			}
		}, null);
	}

	private void openShortcut(LandingPageShortCut shortcut) {
		LandingPageShortCutRouter router = new LandingPageShortCutRouter(mActivity);
		router.route(shortcut, null);
	}

	private void refreshChatSession(final String sessionId) {
		ChatRoom room = BusinessLogic.getChatRoom(sessionId);

		if (room == null) {
			// 本地没有该会话时先同步会话列表
			BusinessLogic.syncChatRoomList(new ResultCallback() {
				@Override
				public void onSuccess(final Object result) {
					List<ChatRoom> rooms = (List<ChatRoom>) result;
					获取未保存的会话消息();
				}

				private void 获取未保存的会话消息() {
					// 再拉取该会话的消息
					BusinessLogic.fetchChatMessages(sessionId, new ResultCallback() {
						@Override
						public void onSuccess(Object result) {
							List<ChatMessage> latestMessages = (List<ChatMessage>) result;

							Message msg = SortLandingShortCutActivity.this.handler.obtainMessage(23);
							SortLandingShortCutActivity.this.dispatchUpdate(msg);
						}

						@Override
						public void onFail(int code, String message) {
						}
					});
				}

				@Override
				public void onFail(int code, String message) {
				}
			});
		} else {
			Message msg = SortLandingShortCutActivity.this.handler.obtainMessage(23);
			dispatchUpdate(msg);
		}
	}

	@Override
	public void onActionArrived(int action, String data) {
		super.onActionArrived(action, data);

		// Only received chat messages matter here; unparseable payloads are ignored.
		if (action == PushMessageType.CHAT_RECEIVE_MESSAGE.ordinal()) {
			ChatMessage message = ChatMessageCodec.parseMessage(data);

			if (message == null)
				return;

			String sessionId = message.getSessionId();

			if (ChatRoomType.isServiceChatRoom(sessionId) || ChatRoomType.isHybridBusChatRoom(sessionId) || ChatRoomType.isSignedGroupChat(sessionId)) {
				refreshChatSession(sessionId);
			} else {
				// Other rooms refresh only when the room is stored locally, is the helper room,
				// and isDownTraceReceiver holds for this message.
				ChatRoom room = BusinessLogic.getChatRoom(message.getSessionId());

				if (room != null && room.isYugeHelper() && ChatMessageUtils.isDownTraceReceiver(mActivity, message)) {
					refreshChatSession(sessionId);
				}
			}
		}
	}

}
