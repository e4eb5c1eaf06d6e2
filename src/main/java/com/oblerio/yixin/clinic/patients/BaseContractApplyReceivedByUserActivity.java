/*
 * Shows the signing requests that doctors have sent to the current user and lets the user agree to
 * or reject each one. Subclasses must call initListView before anything else, supply rows through
 * loadData, and call loadDoctorInfo, which fills docInfoMap so the adapter can show each doctor's
 * name, photo, hospital and department. Agreeing goes through several steps: startSignActivity
 * opens the signature pad with request code 107, onActivityResult uploads the drawn image, and
 * acceptContract sends its URL. Both accepting and rejecting change the matching rows in place,
 * refresh the list, and send a local broadcast with the new status.
 */
package com.oblerio.yixin.clinic.patients;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.facebook.drawee.view.SimpleDraweeView;
import com.oblerio.yixin.ActivityUtils;
import com.oblerio.yixin.R;
import com.oblerio.yixin.clinic.SignaturePadActivity;
import com.oblerio.yixin.common.SessionStore;
import com.oblerio.yixin.common.callback.ResponseCallback;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.CustomAlertDialog;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.component.RefreshableListView;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.FrescoImageLoader;
import com.oblerio.yixin.core.component.AsyncListAdapter;
import com.oblerio.yixin.core.medical.MedicalCodes;
import com.oblerio.yixin.core.model.DocDetailInfo;
import com.oblerio.yixin.core.model.PatientSign;
import com.oblerio.yixin.core.model.UserDetailInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 本地签约，选人&到人签约医生列表
 */

public abstract class BaseContractApplyReceivedByUserActivity extends BaseContractApplyActivity {

    /**
     * Assigned in initListView; every later method that touches the list, the adapter or the empty
     * view depends on that call having run first.
     */
    protected RefreshableListView listView;
    protected ContractAdapter adapter;
    /**
     * Not assigned in this class, but the signature-upload failure paths dismiss it, so a subclass
     * must assign it before a signature result can arrive.
     */
    protected LoadingDialog loadingDialog;
    protected View noResultView;
    protected boolean firstLoad = true;
    /**
     * Maps a doctor's zUserId to that doctor's details. It is replaced as a whole by
     * loadDoctorInfo, and rows whose id is missing show a placeholder.
     */
    protected Map<String, DocDetailInfo> docInfoMap = new HashMap<String, DocDetailInfo>();

    /**
     * 初始化listview
     */
    protected void initListView() {
        // Looks up the views by id, so the activity's layout must already be set when this runs.
        noResultView = findViewById(R.id.iv_no_result);
        listView = (RefreshableListView) findViewById(R.id.listview_all_contract_apply);
        adapter = new ContractAdapter(mActivity, listView);
        listView.setAdapter(adapter);
        listView.setRefreshMode(3);
        // The refresh mode and load-more threshold are passed through as they are; their meaning
        // lies with RefreshableListView.
        listView.setLoadMoreThreshold(0);
        listView.setOnRefreshListener(new RefreshableListView.RefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh is stopped at once without reloading, so refreshing this list
                // never changes its contents.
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
                // The clicked position is reduced by one before indexing the adapter data, so
                // position 1 opens element 0.
                PatientSign patientSign = adapter.getData().get(position - 1);
                if (patientSign != null) {
                    startServicePkgActivity(patientSign);
                }
            }
        });
    }

    /**
     * Binds one PatientSign per row. Which buttons a row shows depends on the sign's status and
     * payment fields.
     */
    protected class ContractAdapter extends AsyncListAdapter<PatientSign> {
        public ContractAdapter(Context context, AbsListView listview) {
            super(context, listview);
        }

        /**
         * Recycles row views through a ViewHolder stored as the view's tag. Every branch below
         * resets each field it controls, so a recycled row keeps nothing from its previous sign.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.listview_item_contract_apply_received_by_user, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final PatientSign sign = getItem(position);
            // Doctor details are found by the sign's zUserId. The map may still be empty because
            // loadDoctorInfo is asynchronous, and then the else branch shows the default head
            // image and blank text.
            final DocDetailInfo docInfo = docInfoMap.get(sign.getzUserId());
            if (docInfo != null) {
                holder.headImage.setImageURI(docInfo.getBasicInfo().getAccountImage());
                holder.nameView.setText(docInfo.getBasicInfo().getAccountName());
                if (!TextUtils.isEmpty(docInfo.getHospitalNameForDoc())) {
                    holder.hospitalView.setText(docInfo.getHospitalNameForDoc());
                } else {
                    holder.hospitalView.setText("");
                }
                if (!TextUtils.isEmpty(docInfo.getDepartmentNameForDoc())) {
                    holder.departmentView.setText(docInfo.getDepartmentNameForDoc());
                } else {
                    holder.departmentView.setText("");
                }
                if (!TextUtils.isEmpty(docInfo.getProfessionalTitle())) {
                    // The stored professional title is turned into display text through
                    // MedicalCodes before it is shown.
                    holder.professionView.setText(MedicalCodes.findStaffCode(docInfo.getProfessionalTitle()));
                } else {
                    holder.professionView.setText("");
                }
            } else {
                holder.headImage.setImageURI(FrescoImageLoader.resourceToUri(R.drawable.ic_default_head_image_doc));
                holder.nameView.setText("");
                holder.hospitalView.setText("");
                holder.departmentView.setText("");
            }
            if (!TextUtils.isEmpty(sign.getCreateTime())) {
                // Keeps only the first ten characters of the creation time, so a timestamp that
                // starts with its date shows just the date. A non-empty value shorter than ten
                // characters would throw StringIndexOutOfBoundsException.
                holder.contractDateView.setText("签约日期：" + sign.getCreateTime().substring(0, 10));
            } else {
                holder.contractDateView.setText("签约日期：");
            }
            // The service-package entry is hidden when the sign has no package list or an empty
            // one.
            if (sign.getSignedServicePkgList() == null || sign.getSignedServicePkgList().isEmpty()) {
                holder.servicePkgLayout.setVisibility(View.GONE);
            } else {
                holder.servicePkgLayout.setVisibility(View.VISIBLE);
            }

            // The description set here is what a sent request would show, but the sent branch
            // hides the label. The reject and accept branches overwrite the text and colour.
            SignStatusSendedByDoc signStatus = SignStatusSendedByDoc.getSignStatusSendedByDocBystatus(sign.getStatus());
            holder.stateView.setText(signStatus.getStatusDescription());
            if (signStatus == SignStatusSendedByDoc.HAS_SENDED) {
                holder.stateView.setVisibility(View.GONE);
                // A sent request counts as paid only if the payment status is "1" and the payment
                // map has entries. Paid rows show the payment state and the agree button.
                if ("1".equals(sign.getPaymentStatus()) && sign.getPaymentStatusMap() != null && !sign.getPaymentStatusMap().isEmpty()) {//已支付，隐藏`去支付` `拒绝`按钮
                    holder.paymentStateLayout.setVisibility(View.VISIBLE);
                    holder.onlinePaymentView.setVisibility(View.GONE);
                    holder.replyAgreeView.setVisibility(View.VISIBLE);
                    holder.replyRejectView.setVisibility(View.GONE);
                } else if (hasPaidPackage(sign.getSignedServicePkgList())) {//用户线上支付需求，有付费套餐时，隐藏`同意`按钮
                    holder.paymentStateLayout.setVisibility(View.GONE);
                    holder.onlinePaymentView.setVisibility(View.VISIBLE);
                    holder.replyRejectView.setVisibility(View.VISIBLE);
                    holder.replyAgreeView.setVisibility(View.GONE);
                } else {
                    holder.paymentStateLayout.setVisibility(View.GONE);
                    holder.onlinePaymentView.setVisibility(View.GONE);
                    holder.replyAgreeView.setVisibility(View.VISIBLE);
                    holder.replyRejectView.setVisibility(View.VISIBLE);
                }
            } else if (signStatus == SignStatusSendedByDoc.HAS_REJECT) {
                holder.stateView.setVisibility(View.VISIBLE);
                holder.stateView.setTextColor(Color.parseColor("#f27243"));
                holder.stateView.setText("已拒绝");
                holder.paymentStateLayout.setVisibility(View.GONE);
                holder.onlinePaymentView.setVisibility(View.GONE);
                holder.replyAgreeView.setVisibility(View.GONE);
                holder.replyRejectView.setVisibility(View.GONE);
            } else if (signStatus == SignStatusSendedByDoc.HAS_ACCEPT) {
                holder.stateView.setVisibility(View.VISIBLE);
                holder.stateView.setTextColor(mActivity.getResources().getColor(R.color.common_yuge_blue));
                holder.stateView.setText("已确认");
                // An accepted sign shows its payment state only when the payment status is exactly
                // "1".
                if ("1".equals(sign.getPaymentStatus())) {
                    holder.paymentStateLayout.setVisibility(View.VISIBLE);
                } else {
                    holder.paymentStateLayout.setVisibility(View.GONE);
                }
                holder.onlinePaymentView.setVisibility(View.GONE);
                holder.replyAgreeView.setVisibility(View.GONE);
                holder.replyRejectView.setVisibility(View.GONE);
            }
            // Listeners are set again on every bind so that each one captures this row's sign and
            // not the sign a recycled view last showed.
            holder.onlinePaymentView.setOnClickListener(new View.OnClickListener() {//点击支付
                @Override
                public void onClick(View v) {
                    startServicePkgActivity(sign);
                }
            });

            holder.replyAgreeView.setOnClickListener(new View.OnClickListener() {//同意
                @Override
                public void onClick(View v) {
                    // Agreeing first collects a signature. The actual accept request is sent
                    // later, from onActivityResult.
                    startSignActivity(sign.getSignedId(), sign.getzUserId());
                }
            });
            holder.replyRejectView.setOnClickListener(new View.OnClickListener() {//拒绝
                @Override
                public void onClick(View v) {
                    confirmReject(sign);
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

        /**
         * Holds the row's child views so they are looked up once per inflated view and not on
         * every bind. servicePkgName is filled here but never set in getView.
         */
        public class ViewHolder {
            private RelativeLayout servicePkgLayout;//签约服务套餐
            private TextView servicePkgName;//签约服务套餐名称
            private SimpleDraweeView headImage;
            private TextView nameView;
            private TextView professionView;
            private TextView hospitalView;
            private TextView departmentView;
            private TextView contractDateView;
            private TextView replyRejectView;
            private TextView stateView; //状态
            private LinearLayout paymentStateLayout;
            private TextView onlinePaymentView;
            private TextView replyAgreeView;

            public ViewHolder(View convertView) {
                servicePkgLayout = (RelativeLayout) convertView.findViewById(R.id.ll_sign_service_pkg_info);
                servicePkgName = (TextView) convertView.findViewById(R.id.tv_sign_service_pkg_name);
                headImage = (SimpleDraweeView) convertView.findViewById(R.id.iv_head_img);
                nameView = (TextView) convertView.findViewById(R.id.tv_name);
                professionView = (TextView) convertView.findViewById(R.id.tv_doc_professional);
                hospitalView = (TextView) convertView.findViewById(R.id.tv_hospital);
                departmentView = (TextView) convertView.findViewById(R.id.tv__doc_department);
                contractDateView = (TextView) convertView.findViewById(R.id.tv_contract_date);
                replyRejectView = (TextView) convertView.findViewById(R.id.tv_contract_reply_reject);
                stateView = (TextView) convertView.findViewById(R.id.tv_contract_state);
                paymentStateLayout = (LinearLayout) convertView.findViewById(R.id.ll_payment_state);
                onlinePaymentView = (TextView) convertView.findViewById(R.id.tv_payment_online);
                replyAgreeView = (TextView) convertView.findViewById(R.id.tv_contract_reply_agree);
            }
        }
    }

    /**
     * 加载签约医生的详细信息
     */
    protected void loadDoctorInfo(List<PatientSign> signList) {
        // Collects each distinct non-null doctor id. The contains check keeps the ids unique, so
        // three signs from two doctors produce a request for two ids.
        List<String> doctorAccountIds = new ArrayList<String>();
        for (int i = 0; i < signList.size(); i++) {
            PatientSign sign = signList.get(i);
            if (sign != null && !doctorAccountIds.contains(sign.getzUserId())) {
                doctorAccountIds.add(sign.getzUserId());
            }
        }
        BusinessLogic.fetchDocDetailInfos(
                doctorAccountIds.toArray(new String[0]), new ResultCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        // The raw result is cast to a map of doctor id to details. Its type is not
                        // checked before the cast.
                        handleDocInfos((Map) result);
                    }

                    public void handleDocInfos(Map<String, DocDetailInfo> docInfos) {
                        if (docInfos != null) {
                            // The new map replaces the old one instead of being merged with it, so
                            // only doctors in this latest result keep their details.
                            // invalidateViews then rebinds the visible rows.
                            docInfoMap = docInfos;
                            listView.invalidateViews();
                        }
                    }

                    @Override
                    public void onFail(int errcode, String errmsg) {
                        //Nothing to do
                    }
                });
    }


    /**
     * 拒绝签约邀请
     */
    private void confirmReject(final PatientSign sign) {
        // Nothing is rejected until the user confirms. The cancel button closes every open
        // CustomAlertDialog.
        CustomAlertDialog.showConfirmDialog(mActivity, "提示",
                "确认不与此医生签约?", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 拒绝签约
                        rejectContract(sign);
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CustomAlertDialog.dismissAll();
                    }
                });
    }

    private void rejectContract(final PatientSign sign) {
        // The reject call identifies the request only by its signedId.
        BusinessLogic.rejectHospitalMembSigned(sign.getSignedId(), new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                handleRejectResult((JSONObject) result);
            }

            public void handleRejectResult(JSONObject result) {
                // Every row with the same signedId is marked rejected locally instead of reloading
                // the list. The success result itself is not read.
                for (int i = 0; i < adapter.getData().size(); i++) {
                    if (sign.getSignedId().equals(adapter.getData().get(i).getSignedId())) {
                        adapter.getData().get(i).setStatus(SignStatusSendedByDoc.HAS_REJECT.getStatus());
                    }
                }
                adapter.notifyDataSetChanged();
                // Other screens learn of the change through a local broadcast carrying the
                // rejected status code.
                broadcastStatusChanged(SignStatusSendedByDoc.HAS_REJECT);

            }

            @Override
            public void onFail(int errcode, String errmsg) {
                ToastUtils.showBottom(mActivity, "拒绝失败，请稍后再试");
            }
        });
    }

    private void startSignActivity(String signedId, String zUserId) {
        // The signedId and zUserId are placed on the intent because onActivityResult reads them
        // back from the result intent. The signature screen must therefore return them with its
        // result.
        Intent intent = new Intent(mActivity, SignaturePadActivity.class);
        intent.putExtra("signedId", signedId);
        intent.putExtra("zUserId", zUserId);
        // The user's name for the signature screen comes from locally stored user details, and an
        // empty string is used when those details or their basic info are missing.
        UserDetailInfo userInfo = BusinessLogic.getUserDetailInfoFromLocal(SessionStore.getAccountId(mActivity));
        if (userInfo != null && userInfo.getBasicInfo() != null) {
            intent.putExtra("input_name", userInfo.getBasicInfo().getAccountName());
        } else {
            intent.putExtra("input_name", "");
        }
        intent.putExtra("sign_doctor_name", false);
        // Request code 107 must match the check in onActivityResult, or the signature result is
        // ignored.
        startActivityForResult(intent, 107);
    }

    /**
     * 本地接受签约
     *
     * @param imageUrl 上传后的签名图片地址
     */
    private void acceptContract(final String signedId, final String zUserId, final String imageUrl) {
        // Returns silently when either id is empty, without sending a request or showing any
        // message.
        if (TextUtils.isEmpty(signedId) || TextUtils.isEmpty(zUserId)) {
            return;
        }

        // Sends the signedId together with the uploaded signature's URL to confirm the request.
        BusinessLogic.queryAccountStatus(signedId, imageUrl, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                handleAcceptResult((JSONObject) result);
            }

            public void handleAcceptResult(JSONObject response) {
                // Marks the matching rows accepted in place, the same way rejectContract does.
                for (int i = 0; i < adapter.getData().size(); i++) {
                    if (signedId.equals(adapter.getData().get(i).getSignedId())) {
                        adapter.getData().get(i).setStatus(SignStatusSendedByDoc.HAS_ACCEPT.getStatus());
                    }
                }
                adapter.notifyDataSetChanged();
                // Once accepted, the contract details for this doctor are loaded again through the
                // inherited loadContractDetail.
                loadContractDetail(zUserId);
                broadcastStatusChanged(SignStatusSendedByDoc.HAS_ACCEPT);
            }

            @Override
            public void onFail(int errcode, String errmsg) {
                ToastUtils.showBottom(mActivity, "确认失败，请稍后再试");
            }

        });
    }

    /**
     * 广播签约状态变化
     */
    private void broadcastStatusChanged(SignStatusSendedByDoc signStatus) {
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(mActivity);
        // LocalBroadcastManager delivers this only to receivers registered inside the same app
        // process. Receivers read the new status from the "handle_status" extra.
        Intent intent = new Intent("com.oblerio.yixin.handle_signed_status_changed");
        intent.putExtra("handle_status", signStatus.getStatus());
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * 广播查询完成
     */
    protected void broadcastQueryFinished() {
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(mActivity);
        // The intent carries no extras, so receivers learn only that a query has finished.
        Intent intent = new Intent("com.oblerio.yixin.signed_not_apply_query_finished");
        broadcastManager.sendBroadcast(intent);
    }


    protected void setNoResultVisibility(int visibility) {
        // noResultView is set in initListView, so that call must have run before this one.
        noResultView.setVisibility(visibility);
    }


    /**
     * 跳转支付界面
     */
    private void startServicePkgActivity(final PatientSign patientSign) {
        // Opens the package and payment screen with this sign's packages, its payment map and its
        // current status. The boolean and -1 are passed through as they are.
        ActivityUtils.startSignServicePkgActivity(mActivity,
                patientSign.getSignedId(),
                patientSign.getzUserId(),
                patientSign.getSignedServicePkgList(), patientSign.getPaymentStatusMap(), true,
                SignStatusSendedByDoc.getSignStatusSendedByDocBystatus(patientSign.getStatus()), -1);
    }

    /**
     * Subclasses decide where the signs come from and how they reach the adapter.
     */
    protected abstract void loadData();


    private ServicePkgContentDialog pendingTask = null;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are handled only when they came back RESULT_OK with data. A cancelled signature
        // screen does nothing.
        if (null != data && resultCode == RESULT_OK) {
            if (requestCode == 107) {
                String imagePath = data.getStringExtra("imagePath");

                // An empty image path means no signature was drawn, so the user is asked to sign
                // first and nothing is uploaded.
                if (TextUtils.isEmpty(imagePath)) {
                    ToastUtils.showBottom(mActivity, "请先签名");
                } else {
                    uploadSignature(imagePath, new ResponseCallback() {
                        @Override
                        public void onResponse(JSONObject response) {
                            if (response != null) {
                                // The upload response holds "urlList" as a JSON string that
                                // fastjson parses into an array, and only its first URL is used. A
                                // missing field, unparseable text or a null response takes the
                                // upload-failed path.
                                JSONArray urlList = JSON.parseArray(response.optString("urlList"));
                                if (urlList != null) {
                                    String url = (String) urlList.get(0);
                                    // The ids come from the result intent, which is declared final
                                    // so this callback can reach it. They have to match what
                                    // startSignActivity put on its request.
                                    acceptContract(data.getStringExtra("signedId"), data.getStringExtra("zUserId"), url);
                                } else {
                                    loadingDialog.dismiss();
                                    ToastUtils.showBottom(mActivity, "上传签名失败,请稍后再试");
                                }
                            } else {
                                loadingDialog.dismiss();
                                ToastUtils.showBottom(mActivity, "上传签名失败,请稍后再试");
                            }
                        }

                        @Override
                        public void onError(int code, String errmsg) {
                            // An upload error dismisses the loading dialog and shows the same
                            // failure message as a bad response.
                            loadingDialog.dismiss();
                            ToastUtils.showBottom(mActivity, "上传签名失败,请稍后再试");
                        }
                    });

                }
            }
        }
    }
}
