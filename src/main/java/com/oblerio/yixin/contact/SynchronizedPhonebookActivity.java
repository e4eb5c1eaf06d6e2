/*
 * Lists the device's contacts and shows, for each, whether the matching account can be invited,
 * can be added, or is already a friend. After READ_CONTACTS is granted, LoadContactsTask reads the
 * phonebook off the main thread, splits it into batches of pageSize, and sends batch 0 to
 * BusinessLogic.syncPhonebookRelations. The relations returned replace the adapter's data. Each
 * load-more gesture advances pageIndex, sends the next batch and appends what comes back.
 * contactGroups and pageIndex are the shared paging state set up by the first load, and
 * ViewHolder.bind turns each relation's type into an invite button, an add button or a status
 * label.
 */
package com.oblerio.yixin.contact;

import android.Manifest;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.baseactivity.SlideAnimActivity;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.component.RefreshableListView;
import com.oblerio.yixin.common.component.TitleBar;
import com.oblerio.yixin.common.utils.CommonUtils;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.YixinApplication;
import com.oblerio.yixin.core.chat.ChatMessageUtils;
import com.oblerio.yixin.core.component.AsyncListAdapter;
import com.oblerio.yixin.core.DataReportManager;
import com.oblerio.yixin.core.FrescoImageLoader;
import com.oblerio.yixin.core.date.DateUtils;
import com.oblerio.yixin.core.model.AccountType;
import com.oblerio.yixin.core.model.AppPrivacyType;
import com.oblerio.yixin.core.model.PhonebookRelation;
import com.oblerio.yixin.core.permission.PermissionCallback;
import com.oblerio.yixin.core.permission.PermissionsUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 *  @desc ：从通讯录读取手机联系人
 */
public class SynchronizedPhonebookActivity extends SlideAnimActivity {
	
	private RefreshableListView listView;
	
	private View headerView;
	
	private PhonebookAdapter adapter;
	
	private LoadingDialog loadingDialog;
	
	private View noResultView;
	
	private LoadContactsTask loadTask;
	
	/**
	 * Contacts per upload batch, which is also the number of rows each page adds.
	 */
	private int pageSize = 20;
	
	/**
	 * Index into contactGroups of the last batch sent. Batch 0 is sent by LoadContactsTask, and
	 * each load-more raises this before sending.
	 */
	private int pageIndex = 0;
	
	/**
	 * Consecutive contact batches from partitionList. Stays null until a non-empty phonebook has
	 * been read.
	 */
	private List<List<PhonebookRelation>> contactGroups;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_synchronized_phonebook);
		initTitleBar();
		initListView();
		
		loadingDialog = LoadingDialog.create(mActivity);
		loadingDialog.setCancelable(true);
		noResultView = findViewById(R.id.iv_no_result);
		
		// Contacts are read only after the grant. On denial a toast appears and the list stays
		// empty, with neither the loading dialog nor the no-result view shown.
		PermissionsUtil.requestPermissions(mActivity, "读取联系人权限使用说明"
        		, "云禾医疗想使用手机的读取联系人权限，用于通过联系人添加好友的功能", 
				new PermissionCallback() {
					@Override
					public void permissionGranted(String[] permission) {
						loadTask = new LoadContactsTask();
						loadTask.execute();
					}

					@Override
					public void permissionDenied(String[] permission) {
						ToastUtils.showBottomWithDuration(YixinApplication.instance, "需要开启\"读取通讯录\"权限", 1);
					}
		}, new String[]{Manifest.permission.READ_CONTACTS});
		
	}
	
	private void initTitleBar() {
		TitleBar titleBar = new TitleBar(this);
		titleBar.setTitle("手机联系人");
		titleBar.alignTitleLeft();
	}

	private void initListView() {
		headerView = LayoutInflater.from(mActivity).inflate(R.layout.view_common_top_gray, null);
		listView = (RefreshableListView) findViewById(R.id.activity_synchronizedphonebook_listview);
		listView.setRefreshMode(1);
		listView.setLoadMoreThreshold(0);
		adapter = new PhonebookAdapter(mActivity, listView);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(new RefreshableListView.RefreshListener() {
			@Override
			public void onRefresh() {
				// Pull-to-refresh only ends the gesture; nothing is reloaded.
				listView.stopRefresh();
			}

			@Override
			public void onLoading() {
				// Example: with three groups, the first two load-more calls send groups 1 and 2
				// and append their results. The third makes pageIndex 3, sends nothing, and only
				// resets the loading state.
				listView.finishLoading(true);
				pageIndex ++;
				if(pageIndex < contactGroups.size()){
					uploadPhonebook(contactGroups.get(pageIndex), new ResultCallback<List<PhonebookRelation>>() {

						@Override
						public void onSuccess(List<PhonebookRelation> relations) {
							appendContacts(relations);
						}

						@Override
						public void onFail(int errorCode, String message) {
							ToastUtils.showBottom(mActivity, TextUtils.isEmpty(message) ? "同步手机联系人失败" : message);
						}
						
						public void appendContacts(List<PhonebookRelation> relations){
							// A null or empty reply is treated as the end of the list.
							if (relations == null || relations.isEmpty()) {
								ToastUtils.showBottom(mActivity, "没有更多了");
							} else {
								adapter.getData().addAll(relations);
								adapter.notifyDataSetChanged();
							}
						}
					});
				}
				listView.setLoadMoreEnabled(true);

			}

			@Override
			public void onCancel() {
			}
		});
	}
	
	private class LoadContactsTask extends AsyncTask<Void, Void, List<PhonebookRelation>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadingDialog.show();
		}

		@Override
		protected List<PhonebookRelation> doInBackground(Void... params) {
			// Runs on a worker thread. loadContacts turns any exception from PhonebookReader into
			// an empty list, which then shows the no-result view.
			return loadContacts(params);
		}
		
		protected List<PhonebookRelation> loadContacts(Void... params) {
			ArrayList<PhonebookRelation> contacts = new ArrayList<PhonebookRelation>();
			try {
				contacts = PhonebookReader.readPhonebook(mActivity);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return contacts;
		}

		@Override
		protected void onPostExecute(List<PhonebookRelation> contactList) {
			showContacts(contactList);
		}
		
		protected void showContacts(List<PhonebookRelation> contactList) {
			super.onPostExecute(contactList);
			// The privacy-collection report is sent after every read, whether or not any contacts
			// were found.
			DataReportManager.getInstance().reportPrivacyCollect(AppPrivacyType.CONTACT, null);

			if (contactList == null || contactList.isEmpty()) {
				loadingDialog.dismiss();
				noResultView.setVisibility(View.VISIBLE);
			} else {
				// The gray header is added only when there is something to list.
				listView.addHeaderView(headerView);
				contactGroups = CommonUtils.partitionList(contactList,pageSize);
				// Only the first batch is uploaded here; later batches wait for load-more in
				// initListView.
				uploadPhonebook(contactGroups.get(pageIndex), new ResultCallback<List<PhonebookRelation>>() {
					@Override
					public void onSuccess(List<PhonebookRelation> relations) {
						refreshContacts(relations);
					}
					
					@Override
					public void onFail(int errorCode, String message) {
						// On failure the list stays empty. Load-more can still send later batches
						// because contactGroups is already set.
						loadingDialog.dismiss();
						ToastUtils.showBottom(mActivity, TextUtils.isEmpty( message)  ? "网络异常" : message);
					}
					
					public void refreshContacts(List<PhonebookRelation> relations){
						loadingDialog.dismiss();
						// Clearing first makes this a replace, so the adapter holds exactly the
						// relations returned for the first batch.
						adapter.getData().clear();
						adapter.getData().addAll(relations);
						adapter.notifyDataSetChanged();
					}
				});
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onActionArrived(int messageType, String action) {
		super.onActionArrived(messageType, action);
	}
	
	/**
	 * 查询手机联系人是否为好友
	 */
	private void uploadPhonebook(List<PhonebookRelation> pList, ResultCallback<List<PhonebookRelation>> callback) {
		// The callback receives the relations the adapter displays. Their getAccountRelType and
		// account fields, not the local phonebook entries, drive ViewHolder.bind.
		BusinessLogic.syncPhonebookRelations(pList,callback);
	}
	
	/**
	 * 添加好友
	 * @param accountId 对方账号 ID
	 */
	private void openChat(String accountId) {
		// sendAddFriendRequests takes a list, so the single account ID is wrapped in a one-element
		// list.
		List<String> accountIds = new ArrayList<>();
		accountIds.add(accountId);
		ChatMessageUtils.sendAddFriendRequests(mActivity, accountIds,null);
	}
	
	private class PhonebookAdapter extends AsyncListAdapter<PhonebookRelation> {
		public PhonebookAdapter(Context context, AbsListView listView) {
			super(context, listView);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the holder stored in a recycled row's tag, so findViewById runs only when a
			// row is first inflated.
			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.listview_item_synchronized_phonebook, null);
				viewHolder = new ViewHolder();
				viewHolder.headImage = (SimpleDraweeView) convertView.findViewById(R.id.iv_head_img);
				viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
				viewHolder.phoneView = (TextView) convertView.findViewById(R.id.tv_phonenum);
				viewHolder.actionButton = (TextView) convertView.findViewById(R.id.tv_invite_or_add);
				viewHolder.relationInfo = (TextView) convertView.findViewById(R.id.tv_relation_info);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.bind(getItem(position));
			return convertView;
		}
	}
	
	public class ViewHolder {
		private SimpleDraweeView headImage = null;
		private TextView nameView = null;
		private TextView phoneView = null;
		private TextView actionButton;
		private TextView relationInfo;
		
		public void bind(final PhonebookRelation relation) {
			// The phone number is set for every relation type. Name, image and buttons depend on
			// getAccountRelType below.
			phoneView.setText(relation.getMobile());
			if (relation.getAccountRelType() == -1) {// 可邀请
				// Uses the phonebook URI from PhonebookReader, which is null when the contact has
				// no photo.
				headImage.setImageURI(relation.getUri());
				nameView.setText(relation.getPhonebookName());
				actionButton.setVisibility(View.VISIBLE);
				relationInfo.setVisibility(View.GONE);
				actionButton.setText("邀请");
				actionButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String lastInviteTime = BusinessLogic.getLastInviteTime(relation.getMobile());
						String formattedDateString = DateUtils.stripLeadingZeros(lastInviteTime);
						// Sends only when compareDateStrings returns 1 for the stored last invite
						// date against today. Any other result shows the already-sent toast.
						if(DateUtils.compareDateStrings(formattedDateString, DateUtils.getToday()) == 1){
							loadingDialog.show();
							BusinessLogic.fetchCareSummary(relation.getMobile(), new ResultCallback<JSONObject>() {
								@Override
								public void onSuccess(JSONObject data) {
									loadingDialog.dismiss();
									// The invite time is recorded only on success, so a failed
									// send leaves the stored date unchanged.
									BusinessLogic.updateLastInviteTime(relation.getMobile());
									ToastUtils.showBottom(mActivity,"邀请发送成功");
								}

								@Override
								public void onFail(int errorCode, String message) {
									loadingDialog.dismiss();
									ToastUtils.showBottom(mActivity, TextUtils.isEmpty(message) ? "邀请发送失败,请稍后再试" : message);
								}
							});
						} else {
							ToastUtils.showBottom(mActivity, "邀请短信已经发送过了，请明天再发");
						}
						
					}
				});
			} else if (relation.getAccountRelType() == 1
					|| relation.getAccountRelType() == 3) {
				loadHeadImage(relation);
				nameView.setText(relation.getPhonebookName() + "(云禾：" + relation.getAccountName() + ")");
				// Adding is offered only when viewer and contact are the same kind: a doctor may
				// add doctors, and anyone else may add users. The other pairings show a reason
				// instead of a button.
				if (relation.getAccountType() == AccountType.USER.ordinal()) {
					if (AccountType.isDoctor()) {
						actionButton.setVisibility(View.GONE);
						relationInfo.setVisibility(View.VISIBLE);
						relationInfo.setText("Ta是患者，无法添加");
					} else {
						actionButton.setVisibility(View.VISIBLE);
						relationInfo.setVisibility(View.GONE);
						actionButton.setText("添加");
						actionButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								openChat(String.valueOf(relation.getAccountId()));
							}
						});
					}
				} else if (relation.getAccountType() == AccountType.DOCTOR.ordinal()) {
					if (AccountType.isDoctor()) {
						actionButton.setVisibility(View.VISIBLE);
						relationInfo.setVisibility(View.GONE);
						actionButton.setText("添加");
						actionButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								openChat(String.valueOf(relation.getAccountId()));
							}
						});
					} else {
						actionButton.setVisibility(View.GONE);
						relationInfo.setVisibility(View.VISIBLE);
						relationInfo.setText("Ta是医生，无法添加");
					}
				}
			} else if (relation.getAccountRelType() == 2
					|| relation.getAccountRelType() == 4) {// 已添加
				// Already-added relations show the status label and no button.
				loadHeadImage(relation);
				nameView.setText(relation.getPhonebookName() + "(云禾：" + relation.getAccountName() + ")");
				actionButton.setVisibility(View.GONE);
				relationInfo.setVisibility(View.VISIBLE);
				relationInfo.setText("已添加");
			}
			
		}
		
		private void loadHeadImage(PhonebookRelation relation) {
			// Without an account image a default avatar is used: the user one for USER accounts
			// and the doctor one for every other type.
			if (TextUtils.isEmpty(relation.getAccountImage())) {
				if (relation.getAccountType() == AccountType.USER.ordinal()) {
					headImage.setImageURI(FrescoImageLoader.resourceToUri(R.drawable.ic_default_head_image_user));
				} else {
					headImage.setImageURI(FrescoImageLoader.resourceToUri(R.drawable.ic_default_head_image_doc));
				}
			} else {
				headImage.setImageURI(ChatMessageUtils.getMediumImageUrl(relation.getAccountImage()));
			}
		}
	}
}
