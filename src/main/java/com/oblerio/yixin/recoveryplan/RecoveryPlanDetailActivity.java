/*
 * Shows one recovery plan and its list of reminder items, and lets the user create, rename, edit,
 * return, save or accept it, depending on how the screen was opened. Two intent string extras set
 * the mode: "from_which_activity" (create, my plan or recommended plan) and
 * "from_which_entry_activity" (landing page or down trace). Two boolean extras mark the chat
 * window entries. onCreate runs initHelper, parseIntent, initViews and loadPlanDetail in that
 * order, and each later step relies on state set by an earlier one. Item edits are either kept in
 * the adapter only (create mode) or sent to BusinessLogic, and the adapter list is then re-sorted
 * with itemComparator.
 */
package com.oblerio.yixin.recoveryplan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.SessionStore;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.CustomAlertDialog;
import com.oblerio.yixin.common.utils.CommonUtils;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.component.ListDataAdapter;
import com.oblerio.yixin.core.date.DateUtils;
import com.oblerio.yixin.core.model.AccountType;
import com.oblerio.yixin.core.model.RecoveryPlan;
import com.oblerio.yixin.core.model.RecoveryPlanItem;
import com.oblerio.yixin.core.model.RecoveryPlanItemAlertType;
import com.oblerio.yixin.core.model.RecoveryPlanItemDelayType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * The adapter's data list is the working copy of the plan's items; saving, returning and accepting
 * all read it.
 */
public class RecoveryPlanDetailActivity extends AbsRecoveryPlanDetailActivity {

	/**
	 * Created in initHeaderViews; refreshItems and every item edit depend on it, so initViews must
	 * run before any data is loaded.
	 */
	private RecoveryPlanItemAdapter adapter = null;

	/**
	 * Set first from the "plan" intent extra, then replaced by the server copy in onPlanLoaded; in
	 * create mode it may stay null.
	 */
	private RecoveryPlan plan;

	/**
	 * Only a holder for the list before it reaches the adapter; refreshItems sorts it in place and
	 * then copies it into the adapter.
	 */
	private List<RecoveryPlanItem> items = new ArrayList<>();

	/**
	 * Points at the most recent popup, so the listener can dismiss the popup that reported the
	 * choice.
	 */
	private RemindSettingPopup editPopup;

	/**
	 * Copied from the intent plan in parseIntent and not updated by onPlanLoaded, so acceptPlan
	 * always sends the session of the plan that was passed in.
	 */
	private String sessionId;

	/**
	 * Stays null unless the intent has a nonzero "down_trace_createtime"; it is passed to the
	 * popup and to shiftDate for each row.
	 */
	private String downTraceTime = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before any view lookups done by the helper methods below.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recovery_plan_detail);

		// Order matters: parseIntent fills plan and downTraceTime, initViews reads both and builds
		// the adapter, and loadPlanDetail then fills that adapter.
		initHelper();
		parseIntent();
		initViews();
		loadPlanDetail();
	}

	@Override
	protected void initHelper() {
		// The send button is added only for the chat window entry; its listener reads plan when
		// clicked, so the loaded server copy is sent if it has arrived.
		super.initHelper();

		dataHelper.setTitle("康复计划详情");

		if (isFromChatWindow()) {
			dataHelper.setRightTextVisibility(View.VISIBLE);
			dataHelper.setRightText("发送");
			dataHelper.setButtonOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Returns id, name and ownerId as a JSON string in the "message" extra with
					// RESULT_OK; if building the JSON throws, nothing is returned and the screen
					// stays open.
					Intent intent = new Intent();
					JSONObject json = new JSONObject();
					try {
						json.put("id", plan.getId());
						json.put("name", plan.getName());
						json.put("ownerId", plan.getOwnerId());
						intent.putExtra("message", json.toString());
						setResult(Activity.RESULT_OK, intent);
						finish();
					} catch (Exception e) {
					}
				}
			});
		}
	}

	/**
	 * Without an intent nothing is set: plan, sessionId and downTraceTime keep their null
	 * defaults.
	 */
	private void parseIntent() {
		if (getIntent() != null) {
			plan = (RecoveryPlan) getIntent().getSerializableExtra("plan");
			if (plan != null) {
				sessionId = plan.getSessionId();
			}
			// 0 is the default when the extra is missing, so a zero time is treated the same as no
			// down trace time.
			long downTime = getIntent().getLongExtra("down_trace_createtime", 0);
			if (downTime != 0l) {
				downTraceTime = DateUtils.formatDay(downTime);
			}
		}
	}

	/**
	 * With no plan extra nothing is fetched and the list keeps whatever initViews put in it, such
	 * as the default item in create mode.
	 */
	private void loadPlanDetail() {
		if (plan != null) {
			loadingDialog.show();
			BusinessLogic.fetchRecoveryPlan(String.valueOf(plan.getId()), new ResultCallback() {
				@Override
				public void onSuccess(Object result) {
					// The result is cast to RecoveryPlan; the outer plan field is changed only
					// inside onPlanLoaded, and only when the result is not null.
					onPlanLoaded((RecoveryPlan) result);
				}

				@Override
				public void onFail(int errorCode, String errorMessage) {
					loadingDialog.dismiss();
					ToastUtils.showBottom(mActivity, TextUtils.isEmpty(errorMessage) ? "获取康复计划详情失败" : errorMessage);
				}

				public void onPlanLoaded(RecoveryPlan plan) {
					// The dialog is dismissed in both the success and the failure path, so it
					// never stays up after the request ends.
					loadingDialog.dismiss();
					if (plan != null) {
						RecoveryPlanDetailActivity.this.plan = plan;
						items = plan.getDefaultItemList();
						// The watcher is removed before setText, so writing the loaded name does
						// not fire it; it is attached again only for the landing page / my plan
						// mode.
						planNameEdit.removeTextChangedListener(nameWatcher);
						planNameEdit.setText(plan.getName());
						planNameEdit.setCursorVisible(false);
						if (isFromLandingPage() && isFromMyPlan()) {
							planNameEdit.addTextChangedListener(nameWatcher);
						}
						planNameText.setText(plan.getName());
					} else {
						ToastUtils.showBottom(mActivity, "健康计划详情为空");
					}
					// Runs even when the result is null; items then still holds its earlier list
					// and is shown again.
					refreshItems(items);
				}
			});
		}
	}

	@Override
	protected void initViews() {
		super.initViews();

		initHeaderViews();

		// The branches are checked in order. Create mode needs a name that is not blank after
		// trimming, and a down trace entry returns the edited plan instead of saving it.
		bottomBtnText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonUtils.hideKeyboard(v);
				if (isFromCreatePlan()) {
					if (TextUtils.isEmpty(planNameEdit.getText().toString().trim())) {
						ToastUtils.showBottom(mActivity, "请填写康复计划名称");
						return;
					}
					createPlan();
				} else if (isFromDownTrace() && (isFromSysPlan() || isFromMyPlan())) {
					// The name and the current adapter list are written into plan and put back
					// into this activity's own intent, which is then returned as the result; the
					// caller receives the edited copy under "plan".
					String name = planNameEdit.getText().toString();
					List<RecoveryPlanItem> recoveryPlanItemList = adapter.getData();
					plan.setName(name);
					plan.setDefaultItemList(recoveryPlanItemList);
					RecoveryPlanDetailActivity.this.setResult(Activity.RESULT_OK, getIntent().putExtra("plan", plan));
					finish();
				} else if (isFromLandingPage() && isFromSysPlan()) {
					createPlan();
				} else if (isFromChatWindowViewDetail()) {
					// From a chat message card, a doctor saves the plan as a new plan of their
					// own, and any other account accepts it through the checks in onAcceptClick.
					if (AccountType.isDoctor()) {
						createPlan();
					} else {
						onAcceptClick();
					}
				}
			}
		});

		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonUtils.hideKeyboard(v);
				onBackPressed();
			}
		});

		// The cursor is hidden when a plan loads and shown only after the user taps the field.
		planNameEdit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				planNameEdit.setCursorVisible(true);
			}
		});

		savePlanNameText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonUtils.hideKeyboard(v);
				// The name is sent only when it is not empty and differs from plan's name; this
				// check does not trim, unlike the create check.
				if (TextUtils.isEmpty(planNameEdit.getText().toString())) {
					ToastUtils.showBottom(mActivity, "康复计划名称不能为空");
				} else if (planNameEdit.getText().toString().equals(plan.getName())) {
					ToastUtils.showBottom(mActivity, "请修改康复计划名称");
				} else {
					BusinessLogic.renameRecoveryPlan(plan.getId(), planNameEdit.getText().toString(), new ResultCallback() {
						@Override
						public void onSuccess(Object result) {
							onNameUpdated((JSONObject) result);
						}

						@Override
						public void onFail(int errorCode, String errorMessage) {
							// Any failure shows the same duplicate-name message, whatever the
							// error code or message.
							ToastUtils.showBottom(mActivity, "康复计划名称不能重复");
						}

						public void onNameUpdated(JSONObject json) {
							ToastUtils.showBottom(mActivity, "康复计划名称修改成功");
							// The save control is hidden after a rename succeeds; plan's name is
							// not updated here, so a second rename is compared with the old name.
							savePlanNameText.setVisibility(View.GONE);
						}
					});
				}
			}
		});

		// The mode checks below set the title, the bottom button text and which of the two name
		// layouts is shown; they must match the branches in initHeaderViews and getView.
		if (isFromCreatePlan()) {
			dataHelper.setTitle("创建康复计划");
			bottomBtnLayout.setVisibility(View.VISIBLE);
			bottomBtnText.setText("保存");
			nameNoEditLayout.setVisibility(View.GONE);
			nameEditLayout.setVisibility(View.VISIBLE);
			// 创建康复计划的时候，默认有一个康复计划
			items.add(createDefaultItem());
			refreshItems(items);
		} else if (isFromLandingPage() && isFromSysPlan()) {// 从康复计划推荐跳转到康复计划详情
			bottomBtnLayout.setVisibility(View.VISIBLE);
			bottomBtnText.setText("保存为我的计划");
			nameNoEditLayout.setVisibility(View.VISIBLE);
			nameEditLayout.setVisibility(View.GONE);
		} else if (isFromLandingPage() && isFromMyPlan()) {// 从我的康复计划跳转到康复计划详情
			bottomBtnLayout.setVisibility(View.GONE);
			nameNoEditLayout.setVisibility(View.GONE);
			nameEditLayout.setVisibility(View.VISIBLE);
		} else if (isFromDownTrace() && isFromSysPlan()) {
			bottomBtnLayout.setVisibility(View.VISIBLE);
			bottomBtnText.setText("选择康复计划");
			nameNoEditLayout.setVisibility(View.VISIBLE);
			nameEditLayout.setVisibility(View.GONE);
		} else if (isFromDownTrace() && isFromMyPlan()) {
			bottomBtnLayout.setVisibility(View.VISIBLE);
			bottomBtnText.setText("选择康复计划");
			nameNoEditLayout.setVisibility(View.GONE);
			nameEditLayout.setVisibility(View.VISIBLE);
		} else if (isFromChatWindow()) {// 从聊天窗口选择并跳转到详情
			bottomBtnLayout.setVisibility(View.GONE);
			nameNoEditLayout.setVisibility(View.VISIBLE);
			nameEditLayout.setVisibility(View.GONE);
		} else if (isFromChatWindowViewDetail()) {// 从聊天窗口点击消息卡片进入详情
			nameNoEditLayout.setVisibility(View.VISIBLE);
			nameEditLayout.setVisibility(View.GONE);
			// If the card gave no plan, the bottom button visibility is left as it is.
			if (plan != null) {
				if (AccountType.isDoctor()) {
					// A doctor who owns the plan (ownerId matches the stored account id, compared
					// as strings) gets no button; any other doctor can save a copy of it.
					if (String.valueOf(plan.getOwnerId()).equals(SessionStore.getAccountId(mActivity))) {
						bottomBtnLayout.setVisibility(View.GONE);
					} else {
						bottomBtnLayout.setVisibility(View.VISIBLE);
						bottomBtnText.setText("保存为我的计划");
					}
				} else {
					bottomBtnLayout.setVisibility(View.VISIBLE);
					bottomBtnText.setText("接受医生的计划");
				}
			}
		}

	}

	/**
	 * 创建计划
	 */
	private void createPlan() {
		// Sends the name from the edit field and the adapter's items; success only shows a toast
		// and closes the screen, and any failure shows the same duplicate-name message.
		BusinessLogic.submitRecoveryPlan(planNameEdit.getText().toString(), adapter.getData(), new ResultCallback() {
			@Override
			public void onSuccess(Object result) {
				onPlanCreated((RecoveryPlan) result);
			}

			@Override
			public void onFail(int errorCode, String errorMessage) {
				ToastUtils.showBottom(mActivity, "不能创建相同名称的康复计划");
			}

			public void onPlanCreated(RecoveryPlan plan) {
				ToastUtils.showBottom(mActivity, "创建成功");
				RecoveryPlanDetailActivity.this.finish();
			}
		});
	}

	/**
	 * Each mode picks a header and a footer; planItemBottomView carries the add control, while
	 * planItemBottomNoAddView is used where items cannot be added.
	 */
	protected void initHeaderViews() {
		if (isFromCreatePlan()) {
			planItemListView.addHeaderView(planItemHeaderView);
			planItemListView.addFooterView(planItemBottomView);
		} else if (isFromLandingPage() && isFromMyPlan()) {
			planItemListView.addHeaderView(planItemHeaderView);
			planItemListView.addFooterView(planItemBottomView);
		} else if (isFromLandingPage() && isFromSysPlan()) {
			planItemListView.addHeaderView(planItemHeaderView);
			planItemListView.addFooterView(planItemBottomNoAddView);
		} else if (isFromDownTrace() && isFromSysPlan()) {
			planItemListView.addHeaderView(planItemHeaderNoTraceView);
			planItemListView.addFooterView(planItemBottomNoAddView);
		} else if (isFromDownTrace() && isFromMyPlan()) {
			planItemListView.addHeaderView(planItemHeaderNoTraceView);
			planItemListView.addFooterView(planItemBottomView);
		} else if (isFromChatWindow() || isFromChatWindowViewDetail()) {
			planItemListView.addHeaderView(planItemHeaderView);
			planItemListView.addFooterView(planItemBottomNoAddView);
		}

		// Header and footer are added before setAdapter, which older ListView versions require.
		// The adapter starts with a null list and is filled later by refreshItems.
		if (adapter == null) {
			adapter = new RecoveryPlanItemAdapter(mActivity, null);
		}
		planItemListView.setAdapter(adapter);

		// The add control opens an empty popup in add mode; position 0 and item id -1 are
		// placeholders that addItem does not read.
		planItemBottomView.findViewById(R.id.ll_view_recovery_plan_item_bottom).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showItemEditPopup(true, 0, -1, null);
			}
		});
		// The edit icon in the down trace header is always hidden; the header's remind time shows
		// the trace day only when one was given.
		planItemHeaderNoTraceView.findViewById(R.id.iv_recovery_plan_item_header_edit).setVisibility(View.GONE);
		if (!TextUtils.isEmpty(downTraceTime)) {
			((TextView) planItemHeaderNoTraceView.findViewById(R.id.tv_recovery_plan_item_header_remind_time)).setText(DateUtils.stripLeadingZeros(downTraceTime));
		}
	}

	/**
	 * 显示计划条目
	 * 
	 * @param list
	 */
	private void refreshItems(List<RecoveryPlanItem> list) {
		// The given list is sorted in place with itemComparator, so the caller's list is reordered
		// too. The adapter's old rows are cleared before the new ones are added.
		if (list == null) {
			return;
		}
		adapter.getData().clear();
		Collections.sort(list, itemComparator);
		adapter.addAll(list);
	}

	/**
	 * @return 判断从创建康复计划跳转到康复计划详情的标记
	 */
	private boolean isFromCreatePlan() {
		// Compares the constant with the extra, so a missing extra gives false. The other string
		// checks use the same pattern, and a mode holds only when its exact value is present.
		if (getIntent() != null) {
			return "from_create_recovery_plan_activity".equals(getIntent().getStringExtra("from_which_activity"));
		}
		return false;
	}

	/**
	 * @return 判断从我的康复计划跳转到康复计划详情的标记
	 */
	private boolean isFromMyPlan() {
		if (getIntent() != null) {
			return "from_my_recovery_plan_activity".equals(getIntent().getStringExtra("from_which_activity"));
		}
		return false;
	}

	/**
	 * @return 判断从康复计划推荐跳转到康复计划详情的标记
	 */
	private boolean isFromSysPlan() {
		if (getIntent() != null) {
			return "from_sys_recovery_plan_activity".equals(getIntent().getStringExtra("from_which_activity"));
		}
		return false;
	}

	/**
	 * @return 判断从down trace入口跳转到康复计划详情的标记
	 */
	private boolean isFromDownTrace() {
		// Reads "from_which_entry_activity", a separate extra from the one read by the create, my
		// plan and sys plan checks, so an entry flag and a source flag can both be true.
		if (getIntent() != null) {
			return "from_down_trace_activity".equals(getIntent().getStringExtra("from_which_entry_activity"));
		}
		return false;
	}

	/**
	 * @return 判断康复计划Landing Page跳转到康复计划详情的标记
	 */
	private boolean isFromLandingPage() {
		if (getIntent() != null) {
			return "from_landing_page_activity".equals(getIntent().getStringExtra("from_which_entry_activity"));
		}
		return false;
	}

	/**
	 * @return 判断聊天室跳转到康复计划详情的标记
	 */
	private boolean isFromChatWindow() {
		// The chat window checks read boolean extras that default to false, so they are
		// independent of the string modes.
		if (getIntent() != null) {
			return getIntent().getBooleanExtra("is_from_chat_window", false);
		}
		return false;
	}

	/**
	 * @return 判断聊天室点击消息卡片跳转到康复计划详情的标记
	 */
	private boolean isFromChatWindowViewDetail() {
		if (getIntent() != null) {
			return getIntent().getBooleanExtra("is_from_chat_window_view_detail", false);
		}
		return false;
	}

	/**
	 * 更新计划条目
	 * 
	 * @param itemId
	 * @param position
	 * @param remindTypeName
	 * @param remindInterval
	 * @param timeTypeName
	 * @param remindDescription
	 */
	private void updateItem(int itemId, final int position, String remindTypeName, String remindInterval, String timeTypeName, String remindDescription) {
		// Create mode changes the row in memory. Integer.valueOf throws NumberFormatException if
		// the interval text is not a whole number. The alert and delay type names are turned back
		// into their numeric values.
		if (isFromCreatePlan()) {
			RecoveryPlanItem item = adapter.getData().get(position);
			item.setAlertType(RecoveryPlanItemAlertType.getAlertTypeByName(remindTypeName).getValue());
			item.setDelayCount(Integer.valueOf(remindInterval));
			item.setDelayType(RecoveryPlanItemDelayType.getDelayTypeByName(timeTypeName).getValue());
			item.setAlertContent(remindDescription);
			Collections.sort(adapter.getData(), itemComparator);
			adapter.notifyDataSetChanged();
		} else {
			loadingDialog.show();
			// The server update takes the item id, the plan id, the delay type value, the
			// interval, the alert type value and the description, all as strings.
			BusinessLogic.fetchRecoveryPlanItem(String.valueOf(itemId), String.valueOf(plan.getId()),
					String.valueOf(RecoveryPlanItemDelayType.getDelayTypeByName(timeTypeName).getValue()), remindInterval, String.valueOf(RecoveryPlanItemAlertType.getAlertTypeByName(remindTypeName)
							.getValue()), remindDescription, new ResultCallback() {
						@Override
						public void onSuccess(Object result) {
							onItemUpdated((RecoveryPlanItem) result);
						}

						@Override
						public void onFail(int errorCode, String errorMessage) {
							loadingDialog.dismiss();
							ToastUtils.showBottom(mActivity, "修改失败");
						}

						public void onItemUpdated(RecoveryPlanItem item) {
							loadingDialog.dismiss();
							ToastUtils.showBottom(mActivity, "修改成功");
							if (adapter.getData() == null || adapter.getData().isEmpty()) {
								return;
							}
							// The row at the position captured when the popup opened is replaced
							// by the returned item. Re-sorting puts the item back in comparator
							// order, so it may not return to the same position.
							adapter.getData().remove(position);
							adapter.getData().add(item);
							Collections.sort(adapter.getData(), itemComparator);
							adapter.notifyDataSetChanged();
						}
					});
		}
	}

	/**
	 * 添加提醒
	 * 
	 * @param remindTypeName
	 * @param remindInterval
	 * @param timeTypeName
	 * @param remindDescription
	 */
	private void addItem(String remindTypeName, String remindInterval, String timeTypeName, String remindDescription) {
		// New local items get item id -1, the same value the add popup passes, and are added at
		// the end, then sorted and scrolled to.
		if (isFromCreatePlan()) {
			RecoveryPlanItem item = new RecoveryPlanItem();
			item.setAlertType(RecoveryPlanItemAlertType.getAlertTypeByName(remindTypeName).getValue());
			item.setDelayCount(Integer.valueOf(remindInterval));
			item.setDelayType(RecoveryPlanItemDelayType.getDelayTypeByName(timeTypeName).getValue());
			item.setAlertContent(remindDescription);
			item.setItemId(-1);
			adapter.getData().add(item);
			Collections.sort(adapter.getData(), itemComparator);
			adapter.notifyDataSetChanged();
			scrollToBottom();
		} else {
			loadingDialog.show();
			// Outside create mode the item is added only after the server accepts it, and the
			// returned item, not the form values, is what gets shown.
			BusinessLogic.addRecoveryPlanItem(String.valueOf(plan.getId()), String.valueOf(RecoveryPlanItemDelayType.getDelayTypeByName(timeTypeName).getValue()), remindInterval,
					String.valueOf(RecoveryPlanItemAlertType.getAlertTypeByName(remindTypeName).getValue()), remindDescription, new ResultCallback() {
						@Override
						public void onSuccess(Object result) {
							onItemAdded((RecoveryPlanItem) result);
						}

						@Override
						public void onFail(int errorCode, String errorMessage) {
							loadingDialog.dismiss();
							ToastUtils.showBottom(mActivity, "新增失败");
						}

						public void onItemAdded(RecoveryPlanItem item) {
							loadingDialog.dismiss();
							ToastUtils.showBottom(mActivity, "新增成功");
							adapter.getData().add(item);
							Collections.sort(adapter.getData(), itemComparator);
							adapter.notifyDataSetChanged();
							scrollToBottom();
						}
					});
		}
	}

	/**
	 * 删除提醒
	 * 
	 * @param position
	 */
	private void confirmDeleteItem(final int position) {
		// The position is taken when the dialog opens, and the item id is read from that position
		// when the user confirms.
		CustomAlertDialog.showConfirmDialog(mActivity, "提示", "确定删除该提醒？", new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isFromCreatePlan()) {
					adapter.getData().remove(position);
					adapter.notifyDataSetChanged();
				} else {
					loadingDialog.show();
					// The item's id is sent to removeRecoveryPlan, and the row leaves the list
					// only after the call succeeds.
					BusinessLogic.removeRecoveryPlan(String.valueOf(adapter.getData().get(position).getItemId()), new ResultCallback() {
						@Override
						public void onSuccess(Object result) {
							onDeleted((JSONObject) result);
						}

						@Override
						public void onFail(int errorCode, String errorMessage) {
							loadingDialog.dismiss();
							ToastUtils.showBottom(mActivity, "删除失败");
						}

						public void onDeleted(JSONObject json) {
							loadingDialog.dismiss();
							ToastUtils.showBottom(mActivity, "删除成功");
							adapter.getData().remove(position);
							adapter.notifyDataSetChanged();
						}
					});
				}
			}
		}, null);
	}

	@Override
	public void onBackPressed() {
		// Only create mode with a non-empty name asks before leaving; every other case goes
		// straight to the default back handling.
		if (isFromCreatePlan()) {
			if (!TextUtils.isEmpty(planNameEdit.getText().toString())) {
				CustomAlertDialog.showConfirmDialog(mActivity, "提示", "确定取消创建康复计划?", new OnClickListener() {
					@Override
					public void onClick(View v) {
						RecoveryPlanDetailActivity.this.finish();
					}
				}, null);
			} else {
				super.onBackPressed();
			}
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * 更新或添加提醒
	 * 
	 * @param isAdd
	 * @param position
	 * @param itemId
	 * @param item
	 */
	public void showItemEditPopup(final boolean isAdd, final int position, final int itemId, RecoveryPlanItem item) {
		// A new popup is built each time with the item (null when adding) and the trace day; it is
		// focusable so its fields can take keyboard input.
		editPopup = new RemindSettingPopup(mActivity, item, downTraceTime);
		editPopup.setFocusable(true);
		View decorView = mActivity.getWindow().getDecorView();
		editPopup.setAnimationStyle(R.style.PopupAnimation);
		editPopup.showAtLocation(decorView, Gravity.BOTTOM, 0, 0);
		editPopup.setListener(new RemindSettingPopup.OnRemindSelectedListener() {
			@Override
			public void onRemindSelected(RecoveryPlanItemAlertType type, String description, String interval, String delay) {
				// When checkAlertInput fails, the popup stays open so the user can correct the
				// values.
				if (!checkAlertInput(type, description, interval, delay)) {
					return;
				}
				// The type is passed on by name and converted back to its value by
				// getAlertTypeByName in addItem and updateItem.
				editPopup.dismiss();
				if (isAdd) {
					addItem(type.getName(), interval, delay, description);
				} else {
					updateItem(itemId, position, type.getName(), interval, delay, description);
				}
			}
		});
	}

	/**
	 * 接受计划
	 */
	private void onAcceptClick() {
		// The accept flow runs in steps: checkPlanFlag, then queryAcceptedRecords, then
		// saveRecoveryPlan. Each step shows the loading dialog and dismisses it before the next.
		checkPlanAccepted();
	}

	/**
	 * 接受
	 * 
	 * @param sessionId
	 */
	private void acceptPlan(String sessionId) {
		// Sends the stored sessionId, the plan id, the name in the edit field and the adapter's
		// items. The screen closes only when a non-null plan comes back.
		loadingDialog.show();
		BusinessLogic.saveRecoveryPlan(sessionId, String.valueOf(plan.getId()), planNameEdit.getText().toString(), adapter.getData(), new ResultCallback() {
			@Override
			public void onSuccess(Object result) {
				onAccepted((RecoveryPlan) result);
			}

			@Override
			public void onFail(int errorCode, String errorMessage) {
				loadingDialog.dismiss();
				ToastUtils.showBottom(mActivity, TextUtils.isEmpty(errorMessage) ? "网络异常，请稍后再试" : errorMessage);
			}

			public void onAccepted(RecoveryPlan plan) {
				loadingDialog.dismiss();
				if (plan != null) {
					ToastUtils.showBottom(mActivity, "接受成功");
					finish();
				}
			}
		});
	}

	/**
	 * 检查计划是否同意过
	 */
	private void checkPlanAccepted() {
		loadingDialog.show();
		// A true flag blocks accepting with a one-per-day message; false moves on to checking
		// earlier accept records.
		BusinessLogic.checkPlanFlag(String.valueOf(plan.getId()), new ResultCallback() {
			@Override
			public void onSuccess(Object result) {
				onCheckResult((Boolean) result);
			}

			@Override
			public void onFail(int errorCode, String errorMessage) {
				loadingDialog.dismiss();
				ToastUtils.showBottom(mActivity, TextUtils.isEmpty(errorMessage) ? "网络异常，请稍后再试" : errorMessage);

			}

			public void onCheckResult(Boolean result) {
				loadingDialog.dismiss();
				if (result) {
					showAcceptedOncePerDayDialog();
				} else {
					checkAcceptedRecords();
				}
			}
		});
	}

	/**
	 * A null or empty record array accepts at once; any earlier record first asks the user to
	 * confirm, because accepting again repeats the reminders.
	 */
	private void checkAcceptedRecords() {
		loadingDialog.show();
		BusinessLogic.queryAcceptedRecords(String.valueOf(plan.getId()), new ResultCallback() {
			@Override
			public void onSuccess(Object result) {
				onRecordsChecked((JSONArray) result);
			}

			@Override
			public void onFail(int errorCode, String errorMessage) {
				loadingDialog.dismiss();
				ToastUtils.showBottom(mActivity, TextUtils.isEmpty(errorMessage) ? "网络异常，请稍后再试" : errorMessage);
			}

			public void onRecordsChecked(JSONArray result) {
				loadingDialog.dismiss();
				if (result == null || result.isEmpty()) {
					acceptPlan(sessionId);
				} else {
					showRepeatAcceptDialog();
				}
			}
		});
	}

	/**
	 * 同一个康复计划一天只能同意一次
	 */
	private void showAcceptedOncePerDayDialog() {
		// The only button closes every open CustomAlertDialog, and nothing is accepted.
		CustomAlertDialog.showMessageDialog(mActivity, "提示", "同一个康复计划一天只能接受一次", new OnClickListener() {
			@Override
			public void onClick(View v) {
				CustomAlertDialog.dismissAll();
			}
		});
	}

	/**
	 * 再次接受同一个计划前的确认
	 */
	private void showRepeatAcceptDialog() {
		// Confirming calls acceptPlan with the stored sessionId; cancelling closes all dialogs.
		CustomAlertDialog.showConfirmDialog(mActivity, "提示", "您之前已经接受过此计划，再次接受将收到重复的提醒，是否确定？", new OnClickListener() {
			@Override
			public void onClick(View v) {
				acceptPlan(sessionId);
			}
		}, new OnClickListener() {
			@Override
			public void onClick(View v) {
				CustomAlertDialog.dismissAll();
			}
		});
	}

	/**
	 * Binds one row per item and chooses which edit, delete and time controls show from the same
	 * mode checks used in initViews.
	 */
	private class RecoveryPlanItemAdapter extends ListDataAdapter<RecoveryPlanItem> {
		public RecoveryPlanItemAdapter(Context context, List<RecoveryPlanItem> list) {
			super(context, list);
		}

		/**
		 * Recycled rows reuse their ViewHolder from the tag, so every field is set again on each
		 * bind; a null item returns the row unchanged.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(mActivity).inflate(R.layout.view_recovery_plan_item_v2, null);
				holder = new ViewHolder();
				holder.remindIcon = (ImageView) convertView.findViewById(R.id.iv_recovery_plan_item_remind_type);
				holder.markIcon = (ImageView) convertView.findViewById(R.id.iv_recovery_plan_item_marking);
				holder.nameText = (TextView) convertView.findViewById(R.id.iv_recovery_plan_item_name);
				holder.tipsText = (TextView) convertView.findViewById(R.id.tv_recovery_plan_item_remind_tips);
				holder.timeText = (TextView) convertView.findViewById(R.id.tv_recovery_plan_item_remind_time);
				holder.contentText = (TextView) convertView.findViewById(R.id.tv_recovery_plan_item_remind_content);
				holder.deleteButton = (ImageView) convertView.findViewById(R.id.iv_recovery_plan_item_delete);
				holder.editButton = (ImageView) convertView.findViewById(R.id.iv_recovery_plan_item_edit);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final RecoveryPlanItem item = getItem(position);
			if (item != null) {
				// The icon and name come from the alert type found by value; the tips line puts
				// the delay count before the delay type's name, so a count of 3 gives the prefix,
				// "3", then the unit name, then the suffix.
				holder.remindIcon.setImageResource(RecoveryPlanItemAlertType.getAlertTypeByValue(item.getAlertType()).getPressedResId());
				holder.nameText.setText(RecoveryPlanItemAlertType.getAlertTypeByValue((int) item.getAlertType()).getName());
				holder.tipsText.setText("计划开始" + (item.getDelayCount()) + RecoveryPlanItemDelayType.getDelayTypeByValue((int) item.getDelayType()).getName() + "后");

				// Empty alert content hides the content line; it is made visible again otherwise,
				// because a recycled row may have hidden it.
				if (TextUtils.isEmpty(item.getAlertContent())) {
					holder.contentText.setVisibility(View.GONE);
				} else {
					holder.contentText.setVisibility(View.VISIBLE);
					holder.contentText.setText(item.getAlertContent());
				}

				if (isFromCreatePlan()) {
					holder.editButton.setVisibility(View.VISIBLE);
					holder.deleteButton.setVisibility(View.VISIBLE);
					holder.timeText.setVisibility(View.GONE);
				} else if (isFromLandingPage() && isFromSysPlan()) {// 从康复计划推荐跳转到康复计划详情
					// INVISIBLE keeps the space the buttons take, and tipsText is capped at 600
					// pixels wide in these read-only modes.
					holder.editButton.setVisibility(View.INVISIBLE);
					holder.deleteButton.setVisibility(View.INVISIBLE);
					holder.timeText.setVisibility(View.GONE);
					holder.tipsText.setMaxWidth(600);
				} else if (isFromLandingPage() && isFromMyPlan()) {// 从我的康复计划跳转到康复计划详情
					holder.editButton.setVisibility(View.VISIBLE);
					holder.deleteButton.setVisibility(View.VISIBLE);
					holder.timeText.setVisibility(View.GONE);
				} else if (isFromDownTrace() && isFromSysPlan()) {
					holder.editButton.setVisibility(View.INVISIBLE);
					holder.deleteButton.setVisibility(View.INVISIBLE);
					holder.timeText.setVisibility(View.VISIBLE);
					// In down trace modes each row shows a remind time from shiftDate, based on
					// the trace day and the item.
					String remind = shiftDate(downTraceTime, item);
					holder.timeText.setText(remind);
					holder.tipsText.setMaxWidth(600);
				} else if (isFromDownTrace() && isFromMyPlan()) {
					holder.editButton.setVisibility(View.VISIBLE);
					holder.deleteButton.setVisibility(View.VISIBLE);
					holder.timeText.setVisibility(View.VISIBLE);
					String remind = shiftDate(downTraceTime, item);
					holder.timeText.setText(remind);
				} else if (isFromChatWindow() || isFromChatWindowViewDetail()) {// 从聊天窗口跳转到详情
					holder.editButton.setVisibility(View.INVISIBLE);
					holder.deleteButton.setVisibility(View.INVISIBLE);
					holder.timeText.setVisibility(View.GONE);
				}

				// Listeners are set again on every bind so they use this row's current position
				// and item rather than those of a recycled row.
				holder.deleteButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						confirmDeleteItem(position);
					}
				});

				holder.editButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						showItemEditPopup(false, position, item.getItemId(), item);
					}
				});
			}
			return convertView;
		}

		/**
		 * Holds the row's views so each recycled row looks them up only once, when it is inflated.
		 */
		private final class ViewHolder {
			ImageView remindIcon;
			ImageView markIcon;
			TextView nameText;
			TextView tipsText;
			TextView timeText;
			TextView contentText;
			ImageView deleteButton;
			ImageView editButton;
		}

	}

}
