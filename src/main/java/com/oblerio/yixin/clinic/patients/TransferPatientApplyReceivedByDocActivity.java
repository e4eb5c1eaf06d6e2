/*
 * Lists the requests in which other doctors want to hand all their contracted patients to the
 * current doctor, and lets the doctor accept or reject each one. Loading runs in two steps:
 * loadTransferApplies fetches the requests into transferInfos, then loadDocDetails fills each
 * request's hospital and doctor name. Only then are the rows handed to the adapter. Accepting
 * (after a confirm dialog) or rejecting a row calls updateTransferStatus with status 2 or 3. On
 * success, that call updates the row in place and lowers the stored count of pending transfers.
 * Separately, the transfer button opens TransferContractedPatientActivity after a confirmation,
 * but only when the launching intent reports at least one contracted patient.
 */
package com.oblerio.yixin.clinic.patients;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.oblerio.yixin.R;
import com.oblerio.yixin.common.baseactivity.SlideAnimActivity;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.CustomAlertDialog;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.component.TitleBar;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.component.ListDataAdapter;
import com.oblerio.yixin.core.model.DocDetailInfo;
import com.oblerio.yixin.core.model.TransferInfo;
import com.oblerio.yixin.core.persistence.NoEncryptCorePref;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/*
 * Class:TransferPatientApplyReceivedByDocActivity
 * Description:接收到的医生转交病患申请列表
 */

public class TransferPatientApplyReceivedByDocActivity extends SlideAnimActivity {

	private ListView listView;
	private TransferApplyAdapter adapter;
	// 转交病患
	private TextView transferButton;
	// 数据为空的默认图
	private View emptyView;
	// Loading框
	private LoadingDialog progressDialog;
	// 标题提示文字
	private TextView tipsText;
	/**
	 * Holds the fetched requests between the two network steps. The detail callback mutates these
	 * same objects before adding them to the adapter.
	 */
	private List<TransferInfo> transferInfos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_transfer_patient_apply_received_by_doc);
		initTitleBar();
		//初始化加载时的进度条
		progressDialog = LoadingDialog.create(mActivity);
		progressDialog.setCancelable(true);
		//获取“没有数据”的View，在这个页面没有数据时显示
		emptyView = findViewById(R.id.iv_no_result);
		listView = (ListView) findViewById(R.id.list_view_transfer_patient_apply_received_by_doc);
		adapter = new TransferApplyAdapter(mActivity, null);
		listView.setAdapter(adapter);
		//获取转交按钮，点击后将弹出的一个Dialog，提示当前操作
		transferButton = (TextView) findViewById(R.id.tv_transfer_patient);
		//获取上方的提示文字，如果存在转交信息则会显示
		tipsText = (TextView) findViewById(R.id.tv_received_transfer_apply_tips);
		// The fetch starts before the transfer button's listener is set. This does not matter,
		// because the results arrive later through the callback.
		loadTransferApplies();
		
		transferButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The patient count comes from the intent extra "rawHospitalMembSize". When the
				// launcher omits it, the count defaults to 0 and the transfer is refused with a
				// toast.
				int patientCount = getIntent().getIntExtra("rawHospitalMembSize", 0);
				// 检查是否有签约过的患者
				if (patientCount > 0) {
					showTransferConfirmDialog();
				} else {
					ToastUtils.showBottom(mActivity, "您没有签约患者，不能转交");
				}
			}
		});
	}
	
	private void initTitleBar() {
		TitleBar titleBar = new TitleBar(this);
		titleBar.setTitle("转交患者");
		titleBar.alignTitleLeft();
	}

	private void loadTransferApplies() {
		progressDialog.show();
		// 查看申请给你的转交单
		BusinessLogic.fetchTransferInfos(new ResultCallback() {
			
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Object result) {
				handleTransferInfos((List<TransferInfo>) result);
			}
			
			public void handleTransferInfos(List<TransferInfo> result) {
				progressDialog.dismiss();
				
				// 判断返回Data
				if (result != null && !result.isEmpty()) {
					emptyView.setVisibility(View.GONE);
					tipsText.setVisibility(View.VISIBLE);
					transferInfos = result;
					
					List<String> fromAccountIds = getFromAccountIds();
					if (fromAccountIds == null) {
						return;
					}
					loadDocDetails(fromAccountIds.toArray(new String[0]));
				} else {// 无数据，展现emptyView
					emptyView.setVisibility(View.VISIBLE);
					tipsText.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void onFail(int code, String errorMsg) {
				progressDialog.dismiss();
			}
		});
	}
	
	/**
	 * This collects one sender account id per request, in list order, and can include duplicates
	 * if one doctor sent several requests.
	 */
	private List<String> getFromAccountIds() {
		if (transferInfos == null || transferInfos.isEmpty()) {
			return null;
		}
		List<String> ids = new ArrayList<String>();
		for (TransferInfo info : transferInfos) {
			ids.add(info.getFromAccountId());
		}
		return ids;
	}
	
	private void loadDocDetails(String[] docAccountIds) {
		if (docAccountIds == null || docAccountIds.length == 0) {
			return;
		}
		BusinessLogic.fetchDocDetailInfos(docAccountIds, new ResultCallback() {

			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Object result) {
				handleDocDetails((Map<String, DocDetailInfo>) result);
			}
			
			public void handleDocDetails(Map<String, DocDetailInfo> result) {
				// Rows are added only after this lookup succeeds with data. If no details come
				// back, nothing is given to the adapter.
				if (result == null || result.isEmpty()) {
					return;
				}
				for (TransferInfo info : transferInfos) {
					DocDetailInfo doc = result.get(info.getFromAccountId());
					// A request whose sender has no entry in the map keeps its existing hospital
					// and doctor names.
					if (doc == null) {
						continue;
					}
					info.setFromHospitalName(doc.getHospitalName());
					info.setFromDocName(doc.getName());
				}
				adapter.addAll(transferInfos);
			}
			
			@Override
			public void onFail(int code, String errorMsg) {
				
			}
		});
	}
	
	/**
	 * The status is sent to the server as a string, where 2 means accept and 3 means reject. The
	 * position indexes the adapter's data list, and the row at that index is updated only after
	 * the server call succeeds.
	 */
	private void updateTransferStatus(String transferId, final int status, final int position) {
		progressDialog.show();
		BusinessLogic.updateSignedTransferStatus(transferId, String.valueOf(status), new ResultCallback() {

			@Override
			public void onSuccess(Object result) {
				handleUpdateSuccess((JSONObject) result);
			}
			
			public void handleUpdateSuccess(JSONObject result) {
				progressDialog.dismiss();
				List<TransferInfo> list = adapter.getData();
				list.get(position).setStatus(status);
				adapter.notifyDataSetChanged();
				// The stored count of pending transfers drops by one per handled request and never
				// goes below zero. For example, 3 becomes 2, while 0 stays 0.
				int signedCount = NoEncryptCorePref.getInstance(mActivity).getTransferSignedPatientCount();
				if (signedCount > 0) {
					NoEncryptCorePref.getInstance(mActivity).setTransferSignedPatientCount(--signedCount);
				}
			}
			
			@Override
			public void onFail(int code, String errorMsg) {
				progressDialog.dismiss();
				// The server's message is shown when present, otherwise a generic "operation
				// failed, try again later" text.
				ToastUtils.showBottom(mActivity, TextUtils.isEmpty(errorMsg) ? "操作失败，请稍后再试" : errorMsg);
			}
		});
	}
	
	private void showTransferConfirmDialog() {
		CustomAlertDialog.showConfirmDialog(mActivity, "提示", "您将要把您的所有签约患者转交给别的医生，是否确定？", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity, TransferContractedPatientActivity.class);
				startActivity(intent);
			}
		}, null);
	}

	@Override
	protected void onDestroy() {
		
		super.onDestroy();
	}
	
	public class TransferApplyAdapter extends ListDataAdapter<TransferInfo> {
	
		public TransferApplyAdapter(Context context, List<TransferInfo> listData) {
			super(context, listData);
		}
	
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Recycled row views are reused, and their ViewHolder is kept in the view's tag by
			// getViewHolder, so each row is looked up only once.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.listview_item_transfer_patient_apply_received_by_doc, null);
			}
			ViewHolder holder = getViewHolder(convertView);
			final TransferInfo info = getItem(position);
			holder.bind(mContext, info, position);
			return convertView;
		}
	
		protected ViewHolder getViewHolder(View convertView) {
			Object tag = convertView.getTag();
			if (tag == null) {
				tag = new ViewHolder(convertView);
				convertView.setTag(tag);
			}
			return (ViewHolder) tag;
		}
	
		public class ViewHolder {
			// 申请医生的信息
			private TextView contentText;
			private TextView dateText;
			// 是否可接受或者拒绝
			private TextView acceptText;
			private TextView rejectText;
			
			private TextView hasAcceptText;
			private TextView hasRejectText;
			
			private View orRejectLayout;
			private View stateLayout;
			
			public ViewHolder(View convertView) {
				contentText = (TextView) convertView.findViewById(R.id.tv_transfer_patient_apply_content);
				dateText = (TextView) convertView.findViewById(R.id.tv_transfer_patient_apply_date);
				
				orRejectLayout = convertView.findViewById(R.id.ll_transfer_patient_apply_or_reject);
				acceptText = (TextView) convertView.findViewById(R.id.tv_transfer_patient_apply_accept);
				rejectText = (TextView) convertView.findViewById(R.id.tv_transfer_patient_apply_reject);
				
				stateLayout = convertView.findViewById(R.id.ll_transfer_patient_apply_or_reject_state);
				hasAcceptText = (TextView) convertView.findViewById(R.id.tv_transfer_patient_apply_has_accept);
				hasRejectText = (TextView) convertView.findViewById(R.id.tv_transfer_patient_apply_has_reject);
			}
			
			public void bind(Context context, final TransferInfo info, final int position) {
				
				String content = String.format("%s的%s医生想要把他的所有签约患者转交给您", info.getFromHospitalName(), info.getFromDocName());
				contentText.setText(content);
				// Only the first 16 characters of the creation time are shown, and shorter strings
				// are shown whole. createTime must be non-null, because length() is called on it.
				dateText.setText(info.getCreateTime().length() > 16 ? info.getCreateTime().substring(0, 16) : info.getCreateTime());
				
				// Status 1 is a pending request and shows the accept and reject buttons. Any other
				// status hides them and shows the result area instead.
				if (info.getStatus() == 1) {
					orRejectLayout.setVisibility(View.VISIBLE);
					stateLayout.setVisibility(View.GONE);
				} else {
					stateLayout.setVisibility(View.VISIBLE);
					orRejectLayout.setVisibility(View.GONE);
					
					if (info.getStatus() == 2) {
						hasAcceptText.setVisibility(View.VISIBLE);
						hasRejectText.setVisibility(View.GONE);
					} else if (info.getStatus() == 3) {
						hasAcceptText.setVisibility(View.GONE);
						hasRejectText.setVisibility(View.VISIBLE);
					}
				}
				
				// Both click listeners are reattached on every bind, so a recycled row always acts
				// on its current request and position. Only accepting asks for confirmation, and
				// rejecting is sent at once.
				acceptText.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						CustomAlertDialog.showConfirmDialog(mActivity, "提示", "接受后所有患者将直接进入到您的签约患者列表下，是否确定？", new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// 接受
								updateTransferStatus(info.getId(), 2, position);
							}
						}, null);
					}
				});
				rejectText.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// 拒绝
						updateTransferStatus(info.getId(), 3, position);
					}
				});
			}
		}
	}
}
