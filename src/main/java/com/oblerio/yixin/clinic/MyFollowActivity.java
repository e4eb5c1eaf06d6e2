/*
 * Shows the follow list of the signed-in account with a follower counter, and lets the user open
 * or unfollow each entry. onCreate wires the views and then starts two independent BusinessLogic
 * requests: one fills the counter and followCount from a JSON "count" field, and the other fills
 * the adapter and stores the followed account ids in CoreDataPref. Tapping a row opens that
 * account's detail screen. Tapping its relation icon asks for confirmation and then runs
 * cancelFollow, which drops the entry from the adapter and the preference store and lowers the
 * counter.
 */
package com.oblerio.yixin.clinic;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.oblerio.yixin.ActivityUtils;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.baseactivity.ActivityBase;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.CustomAlertDialog;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.component.TitleBar;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.component.AsyncListAdapter;
import com.oblerio.yixin.core.model.UserInfoForFollowShip;
import com.oblerio.yixin.core.persistence.CoreDataPref;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MyFollowActivity extends ActivityBase{
	private TextView followCountView;
	private ListView followListView;
	private FollowListAdapter adapter;
	private LoadingDialog loadingDialog;
	private int followCount;
	private LinearLayout emptyLayout;
	private LinearLayout tipsLayout;
	/**
	 * Only one page is requested, index 0 with size 300, and nothing in this class asks for
	 * further pages.
	 */
	private final String pageIndex = "0";
	private final String pageSize = "300";
	/**
	 * Filled from the list result and written to CoreDataPref after each load; it is never read
	 * back here.
	 */
	private ArrayList<String> accountIds = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_follow);
		setupTitleBar();
		
		loadingDialog = LoadingDialog.create(mActivity);
		// Cancelable, so the user can close the loading dialog while the requests are still
		// running.
		loadingDialog.setCancelable(true);
		followCountView = (TextView) findViewById(R.id.tv_my_follow_num);
		followListView = (ListView) findViewById(R.id.list_my_follow);
		tipsLayout = (LinearLayout) findViewById(R.id.tips_follow_num);
		initListView();
		// loadFollowCount shows the loading dialog, but only the list callbacks dismiss it, so the
		// dialog stays up until the list request finishes or fails.
		loadFollowCount();
		loadFollowList();
	}
	
	private void setupTitleBar() {
		TitleBar titleBar = new TitleBar(this);
		titleBar.setTitle("我关注的");
		titleBar.alignTitleLeft();
	}
	
	private void initListView() {
		emptyLayout = (LinearLayout) findViewById(R.id.iv_no_result);
		followListView = (ListView) findViewById(R.id.list_my_follow);
		adapter = new FollowListAdapter(mActivity, followListView);
		followListView.setAdapter(adapter);
		followListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes the adapter's data list directly, so a tap always resolves
				// to the item that row is showing.
				ActivityUtils.startFriendInfoDetailActivity(mActivity, adapter.getData().get(position).getAccountId() ,adapter.getData().get(position).getAccountType(), 0);
			}
		});
	}
	
	private void loadFollowCount() {
		loadingDialog.show();
		BusinessLogic.fetchAllItems(new ResultCallback() {
			
			@Override
			public void onSuccess(Object result) {
				handleCount((JSONObject)result);
			}
			
			@Override
			public void onFail(int errorCode, String errorMessage) {
			}
			
			// A null result is ignored. A non-empty count such as "12" sets both followCount and
			// the label to 12, and an empty value leaves both unchanged.
			public void handleCount(final JSONObject json){
				if (json != null) {
					mActivity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							String count = json.optString("count");
							if (!TextUtils.isEmpty(count)) {
								followCount = Integer.valueOf(count);
								followCountView.setText(count);
							}
						}
					});
				}
			}
		});
	}
	
	
	private void loadFollowList(){
		BusinessLogic.fetchFollowShips(pageIndex, pageSize, new ResultCallback() {
			
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Object result) {
				// The callback is expected to deliver a map from string keys to lists of
				// follow-ship records.
				handleFollowList((Map<String, List<UserInfoForFollowShip>>)result);
			}
			
			@Override
			public void onFail(int errorCode, final String errorMessage) {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						loadingDialog.dismiss();
						ToastUtils.showBottom(mActivity, errorMessage);
						
					}
				});
			}
			
			public void handleFollowList(final Map<String, List<UserInfoForFollowShip>> lists){
				MyFollowActivity.this.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						loadingDialog.dismiss();
						// the followed accounts are delivered under the key "2"
						if (lists.get("2") == null || lists.get("2").isEmpty()) {
							emptyLayout.setVisibility(View.VISIBLE);
							tipsLayout.setVisibility(View.GONE);
						} else {
							emptyLayout.setVisibility(View.GONE);
							tipsLayout.setVisibility(View.VISIBLE);
						}
						adapter.addAll(lists.get("2"));
						if (lists.get("2") != null) {
							for (int i = 0; i < lists.get("2").size(); i++) {
								accountIds.add(lists.get("2").get(i).getAccountId());
							}
						}
						// The collected ids are saved to preferences even when the list is empty.
						CoreDataPref.getInstance(mActivity).setMyFollowAccountList(accountIds);
					}
				});
			}
		});
	}

	
	/**
	 * Binds each follow record to a row through a ViewHolder that is cached in the row's tag.
	 */
	private class FollowListAdapter extends AsyncListAdapter<UserInfoForFollowShip> {

		public FollowListAdapter(Context context, AbsListView absListView) {
			super(context, absListView);
			
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// A new row is inflated only when the list has no recycled view to reuse.
				convertView = mInflater.inflate(
						R.layout.listview_item_my_follow, null);
			}
			getHolder(convertView).bind(getItem(position));
			return convertView;
		}

		/**
		 * A holder is created once per inflated row and then reused each time that row is
		 * recycled.
		 */
		private ViewHolder getHolder(View view) {
			Object tag = view.getTag();
			if (tag == null || !(tag instanceof ViewHolder)) {
				tag = new ViewHolder(view);
				view.setTag(tag);
			}
			return (ViewHolder) tag;
		}
		
		public class ViewHolder {
			
			private SimpleDraweeView avatarView;
			
			private TextView nameView;

			private ImageView relationIcon;
			
			private TextView roleView;

			private CharSequence defaultRoleText;

			private ColorStateList defaultRoleColors;
			

			public ViewHolder(View view) {
				avatarView = (SimpleDraweeView)view.findViewById(R.id.iv_head_img);
				nameView = (TextView) view.findViewById(R.id.tv_doc_name);
				relationIcon = (ImageView) view.findViewById(R.id.iv_relationship);
				roleView = (TextView) view.findViewById(R.id.tv_doc_type);
				// Captures the layout's original role text and colours so that bind can restore
				// them on recycled rows.
				defaultRoleText = roleView.getText();
				defaultRoleColors = roleView.getTextColors();
			}

			
			public void bind(final UserInfoForFollowShip info) {
				avatarView.setImageURI(info.getImageUrl());
				nameView.setText(info.getUserName());
				// A reverse flag of exactly "1" shows the mutual-follow icon. Any other value,
				// including null, shows the other icon.
				if ("1".equals(info.getReverseFollowFlag())) {
					relationIcon.setImageResource(R.drawable.ic_common_double_follow);
				} else {
					relationIcon.setImageResource(R.drawable.ic_common_unfollow_it);
				}
				// Resetting first keeps a recycled row from carrying a previous item's role text
				// or blue colour. Role 1 then sets its label and the blue colour, role 3 changes
				// only the text, and other roles keep the defaults.
				roleView.setText(defaultRoleText);
				roleView.setTextColor(defaultRoleColors);
				if (info.getRoleType() == 1) {
					roleView.setText("医生");
					roleView.setTextColor(MyFollowActivity.this.getResources().getColor(R.color.common_yuge_blue));
				} else if (info.getRoleType() == 3){
					roleView.setText("护师");
				}
				// The listener is replaced on each bind, so it always captures this row's current
				// account id.
				relationIcon.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						showCancelConfirm(info.getAccountId());					}
				});
			}

		}

	}
	
	private void showCancelConfirm(final String accountId) {
		CustomAlertDialog.showConfirmDialog(mActivity, "提示", "是否取消关注?", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cancelFollow(accountId);
			}
		}, null);
	}
	
	/**
	 * The request result is not inspected. Any success is treated as a completed unfollow.
	 */
	private void cancelFollow(final String accountId) {
		loadingDialog.show();
		BusinessLogic.fetchByAccountKey(accountId, new ResultCallback() {
			
			@Override
			public void onSuccess(Object result) {
				handleCancel((JSONObject)result);
				
			}
			
			@Override
			public void onFail(int errorCode, String errorMessage) {
				loadingDialog.dismiss();
				ToastUtils.showBottom(mActivity, "取消关注失败");
			}
			
			// Removes matching entries from the adapter data and the preference store, refreshes
			// the list, and lowers the counter by one, for example from 5 to 4.
			public void handleCancel(JSONObject object){
				loadingDialog.dismiss();
				for (int i = 0; i < adapter.getData().size(); i++) {
					if (accountId.equals(adapter.getData().get(i).getAccountId())) {
						adapter.getData().remove(i);
						CoreDataPref.getInstance(mActivity).removeMyFollowAccount(accountId);
					}
				}
				adapter.notifyDataSetChanged();
				ToastUtils.showBottom(mActivity, "已取消关注");
				followCount --;
				followCountView.setText(String.valueOf(followCount));
			}
		});
				
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onActionArrived(int actionCode, String param) {
		super.onActionArrived(actionCode, param);
		
	}

}
