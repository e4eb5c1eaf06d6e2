/*
 * Base screen for the signing applications a doctor has sent. initListView builds the list and its
 * adapter. A subclass's loadData fills adapter.getData() and passes the same records to
 * loadUserDetails, which fetches patient profiles into userInfoMap and redraws the rows. Each row
 * shows the patient, the date, the status and the service packages. Tapping a row or its package
 * area opens the service-package screen. A pending row also offers a withdraw button, which
 * confirms, calls RemoveSignedRecord, drops the record from the adapter and then calls
 * onRecordsChanged. The adapter's list, userInfoMap and loadingDialog are shared by these steps.
 */
package com.oblerio.yixin.clinic.patients;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.oblerio.yixin.ActivityUtils;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.CustomAlertDialog;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.component.RefreshableListView;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.FrescoImageLoader;
import com.oblerio.yixin.core.component.AsyncListAdapter;
import com.oblerio.yixin.core.model.HospitalMembSign;
import com.oblerio.yixin.core.model.UserDetailInfo;
import com.oblerio.yixin.core.request.RemoveSignedRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 医生发出的签约申请列表的基类：患者信息、申请状态，待确认的申请可撤销
 */
public abstract class BaseContractApplySendedByDocActivity extends BaseContractApplyActivity {

    protected RefreshableListView listView;
    protected ContractAdapter adapter;
    /**
     * Never assigned in this class, so a subclass must create it before any withdrawal is
     * confirmed, because removeRecord shows and dismisses it.
     */
    protected LoadingDialog loadingDialog;
    /**
     * Shown only while the adapter holds no records (see onRecordsChanged).
     */
    protected View noResultView;
    /**
     * Keyed by the patient's account id (aUserId).
     */
    protected Map<String, UserDetailInfo> userInfoMap = new HashMap<String, UserDetailInfo>();

    /**
     * 初始化listview
     */
    protected void initListView() {
        noResultView = findViewById(R.id.iv_no_result);
        listView = (RefreshableListView) findViewById(R.id.listview_all_contract_apply);
        adapter = new ContractAdapter(mActivity, listView);
        // The adapter is tied to the list view it draws into, so the list must exist before the
        // adapter is built.
        listView.setAdapter(adapter);
        listView.setRefreshMode(3);
        listView.setLoadMoreThreshold(0);
        listView.setOnRefreshListener(new RefreshableListView.RefreshListener() {
            @Override
            public void onRefresh() {
                // A pull here only ends the refresh indicator and fetches nothing; new data comes
                // only through loadData.
                listView.stopRefresh();
            }

            @Override
            public void onLoading() {
            }

            @Override
            public void onCancel() {
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list reports a leading row before the first data item.
                HospitalMembSign sign = adapter.getData().get(position - 1);
                if (sign != null) {
                    startServicePkgActivity(sign);
                }
            }
        });
    }

    /**
     * Subclasses fetch the list, fill the adapter and call loadUserDetails.
     */
    protected abstract void loadData();

    /**
     * 一条申请被撤销后调用，子类据此更新标签页上的数量
     */
    protected void onRecordsChanged() {
        // Call this after the adapter's data changes. An empty list shows noResultView and a
        // non-empty one hides it.
        setNoResultVisible(adapter.getData().isEmpty() ? View.VISIBLE : View.GONE);
    }

    protected void setNoResultVisible(int visibility) {
        noResultView.setVisibility(visibility);
    }

    /**
     * 加载患者的详细信息
     */
    protected void loadUserDetails(List<HospitalMembSign> signs) {
        // Removes duplicate account ids while keeping their order. Null records are skipped. For
        // example, records for patients A, B and A send two ids, A and B.
        List<String> accountIds = new ArrayList<String>();
        for (HospitalMembSign sign : signs) {
            if (sign != null && !accountIds.contains(sign.getaUserId())) {
                accountIds.add(sign.getaUserId());
            }
        }
        BusinessLogic.loadUserDetailInfos(accountIds.toArray(new String[0]), new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                if (result != null) {
                    // putAll merges into the existing map, so profiles from earlier loads stay and
                    // entries with the same id are replaced.
                    userInfoMap.putAll((Map<String, UserDetailInfo>) result);
                    // invalidateViews rebinds the visible rows so that getView picks up the new
                    // names and avatars. The data list itself is unchanged.
                    listView.invalidateViews();
                }
            }

            @Override
            public void onFail(int errcode, String errmsg) {
            }
        });
    }

    private void confirmRemove(final HospitalMembSign sign) {
        // The first listener confirms and starts the withdrawal. The second only closes the
        // dialogs.
        CustomAlertDialog.showConfirmDialog(mActivity, "提示", "确定撤销该签约申请吗？", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeRecord(sign);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomAlertDialog.dismissAll();
            }
        });
    }

    private void removeRecord(final HospitalMembSign sign) {
        // The dialog stays up until the request reports back. Both callbacks dismiss it.
        loadingDialog.show();
        new RemoveSignedRecord(mActivity, new com.oblerio.yixin.common.network.ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                loadingDialog.dismiss();
                // Removes the same record object that was bound to the row, then redraws the list
                // and runs onRecordsChanged so the empty view and any subclass counts follow.
                adapter.getData().remove(sign);
                adapter.notifyDataSetChanged();
                onRecordsChanged();
            }

            @Override
            public void onFail(int errcode, String errmsg) {
                loadingDialog.dismiss();
                // On failure the record stays in the list.
                ToastUtils.showBottom(mActivity, "撤销失败，请稍后再试");
            }
        }).execute(sign.getSignedId());
    }

    private void startServicePkgActivity(HospitalMembSign sign) {
        // Always passes true and -1 and maps the record's raw status to SignStatusSendedByDoc, the
        // same mapping the row uses to pick its label.
        ActivityUtils.startSignServicePkgActivity(mActivity, sign.getSignedId(), sign.getzUserId(),
                sign.getSignedServicePkgList(), sign.getPaymentStatusMap(), true,
                SignStatusSendedByDoc.getSignStatusSendedByDocBystatus(sign.getStatus()), -1);
    }

    /**
     * One HospitalMembSign per row. Only a pending application can be withdrawn.
     */
    protected class ContractAdapter extends AsyncListAdapter<HospitalMembSign> {
        public ContractAdapter(Context context, AbsListView listview) {
            super(context, listview);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                // Standard view-holder reuse. A new row is inflated only when there is no recycled
                // view, and its holder is kept in the tag.
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.listview_item_contract_apply_sended_by_doc, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final HospitalMembSign sign = getItem(position);
            UserDetailInfo user = userInfoMap.get(sign.getaUserId());
            if (user != null) {
                holder.headImage.setImageURI(user.getBasicInfo().getAccountImage());
                holder.nameView.setText(user.getBasicInfo().getAccountName());
            } else {
                holder.headImage.setImageURI(FrescoImageLoader.resourceToUri(R.drawable.ic_default_head_image_user));
                holder.nameView.setText("");
            }
            // Shows only the first ten characters of the creation time. A value that is empty or
            // shorter than ten characters shows just the label.
            if (!TextUtils.isEmpty(sign.getCreateTime()) && sign.getCreateTime().length() >= 10) {
                holder.contractDateView.setText("申请日期：" + sign.getCreateTime().substring(0, 10));
            } else {
                holder.contractDateView.setText("申请日期：");
            }
            // The package area is hidden when the record has no packages, so its click handler
            // can't fire for those rows.
            holder.servicePkgLayout.setVisibility(sign.getSignedServicePkgList() == null
                    || sign.getSignedServicePkgList().isEmpty() ? View.GONE : View.VISIBLE);

            SignStatusSendedByDoc status = SignStatusSendedByDoc.getSignStatusSendedByDocBystatus(sign.getStatus());
            // Only the HAS_SENDED (pending) status gets the withdraw button. Accepted, rejected
            // and any other status hide it.
            holder.removeView.setVisibility(status == SignStatusSendedByDoc.HAS_SENDED ? View.VISIBLE : View.GONE);
            if (status == SignStatusSendedByDoc.HAS_SENDED) {
                holder.stateView.setTextColor(Color.parseColor("#f27243"));
                holder.stateView.setText("待确认");
            } else if (status == SignStatusSendedByDoc.HAS_ACCEPT) {
                holder.stateView.setTextColor(mActivity.getResources().getColor(R.color.common_yuge_blue));
                holder.stateView.setText("已确认");
            } else if (status == SignStatusSendedByDoc.HAS_REJECT) {
                holder.stateView.setTextColor(Color.GRAY);
                holder.stateView.setText("已拒绝");
            } else {
                holder.stateView.setTextColor(Color.GRAY);
                // Statuses without their own branch use the enum's own description in gray.
                holder.stateView.setText(status.getStatusDescription());
            }
            // Listeners are set again on every bind because recycled views would otherwise still
            // point at the record of an earlier row.
            holder.removeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmRemove(sign);
                }
            });
            holder.servicePkgLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startServicePkgActivity(sign);
                }
            });
            return convertView;
        }

        public class ViewHolder {
            private RelativeLayout servicePkgLayout;
            private SimpleDraweeView headImage;
            private TextView nameView;
            private TextView contractDateView;
            private TextView stateView;
            private TextView removeView;

            public ViewHolder(View convertView) {
                servicePkgLayout = (RelativeLayout) convertView.findViewById(R.id.ll_sign_service_pkg_info);
                headImage = (SimpleDraweeView) convertView.findViewById(R.id.iv_head_img);
                nameView = (TextView) convertView.findViewById(R.id.tv_name);
                contractDateView = (TextView) convertView.findViewById(R.id.tv_contract_date);
                stateView = (TextView) convertView.findViewById(R.id.tv_contract_state);
                removeView = (TextView) convertView.findViewById(R.id.tv_contract_remove);
            }
        }
    }
}
