/*
 * Base activity for the doctor's side of the online clinic lists. It supplies an adapter that
 * binds each OnlineClinic to a patient row, a dialog that asks a patient to open their health
 * record, and a loader that fetches record permissions and user details for a batch of clinics.
 * Rows read name, avatar, gender and age from locally stored user details, so loadPatientDetails
 * refreshes the adapter when permissions or details arrive. The shared loadingDialog is created in
 * onCreate. It is shown before the permission request and dismissed by the request callbacks, so
 * it must exist before either path runs.
 */
package com.oblerio.yixin.clinic.onlineclinic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.oblerio.yixin.ActivityUtils;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.baseactivity.SlideAnimActivity;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.CustomAlertDialog;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.chat.ChatMessageUtils;
import com.oblerio.yixin.core.component.AsyncListAdapter;
import com.oblerio.yixin.core.date.AppHelper;
import com.oblerio.yixin.core.date.DateUtils;
import com.oblerio.yixin.core.model.AccountType;
import com.oblerio.yixin.core.model.OnlineClinic;
import com.oblerio.yixin.core.model.UserDetailInfo;
import com.oblerio.yixin.healthlog.HealthLogActivity;
import com.oblerio.yixin.me.healthrecord.HealthRecordActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 网上门诊医生端基类
 */
public class AbsOnlineClinicDocActivity extends SlideAnimActivity {

    /**
     * Created in onCreate and cancelable by the user. It is null before onCreate.
     */
    protected LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadingDialog = LoadingDialog.create(mActivity);
        loadingDialog.setCancelable(true);
    }

    /**
     * Binds OnlineClinic items to recycled patient rows. Every visible field and listener is set
     * again on each bind, so a recycled row never keeps state from the clinic it showed before.
     */
    protected class PatientAdapter extends AsyncListAdapter<OnlineClinic> {

        public PatientAdapter(Context context, AbsListView listView) {
            super(context, listView);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PatientViewHolder viewHolder;
            // The holder is created once per inflated row and stored in its tag. Recycled rows
            // reuse it instead of repeating the view lookups.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.listview_item_online_clinic_patient, null);
                viewHolder = new PatientViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (PatientViewHolder) convertView.getTag();
            }
            final OnlineClinic clinic = this.getItem(position);
            // Patient details come only from the local store. If they are missing, the avatar and
            // name are cleared and filled in once loadPatientDetails refreshes the adapter.
            UserDetailInfo detailInfo = BusinessLogic.getUserDetailInfoFromLocal(clinic.getUserId());
            if (detailInfo != null && detailInfo.getBasicInfo() != null) {
                String imageUrl = ChatMessageUtils.getMediumImageUrl(detailInfo.getBasicInfo().getAccountImage());
                viewHolder.headImage.setImageURI(imageUrl);
                viewHolder.nameText.setText(detailInfo.getBasicInfo().getUserName());
            } else {
                viewHolder.headImage.setImageURI((String) null);
                viewHolder.nameText.setText("");
            }
            // These two are reset on every bind: the prescribe entry is always shown and the
            // signed icon always hidden.
            viewHolder.prescribeLayout.setVisibility(View.VISIBLE);
            viewHolder.signedIcon.setVisibility(View.GONE);
            // 未结束时显示等待时长
            if (TextUtils.isEmpty(clinic.getEndTime()) && clinic.getTimeIntervalInSec() > 0) {
                viewHolder.waitingTimeText.setVisibility(View.VISIBLE);
                viewHolder.waitingTimeText.setText("等待" + DateUtils.formatDurationMinutes(clinic.getTimeIntervalInSec()));
                viewHolder.stateInfoLayout.setVisibility(View.GONE);
            } else {
                viewHolder.waitingTimeText.setVisibility(View.GONE);
                viewHolder.stateInfoLayout.setVisibility(View.VISIBLE);
            }
            // A value of "1" means the patient has granted record access. Null or any other value
            // shows the not-authorized icon. applyHealthRecordAuthorizes in loadPatientDetails
            // updates this value.
            if ("1".equals(clinic.getHealthRecordAuthorize())) {
                viewHolder.healthRecordAuthorizeIcon.setImageResource(
                        R.drawable.ic_common_friend_detail_info_health_record_authorize_in_contracted_patient);
            } else {
                viewHolder.healthRecordAuthorizeIcon.setImageResource(
                        R.drawable.ic_common_friend_detail_info_health_record_no_authorize_in_contracted_patient);
            }
            if (detailInfo != null) {
                // 性别
                if (!TextUtils.isEmpty(String.valueOf(detailInfo.getGender()))) {
                    viewHolder.sexText.setText(AppHelper.getGenderText(detailInfo.getGender()));
                } else {
                    viewHolder.sexText.setText("");
                }
                // 年龄
                if (!TextUtils.isEmpty(detailInfo.getBirthday())) {
                    String ageText = AppHelper.toTimestamp(detailInfo.getBirthday());
                    if (!TextUtils.isEmpty(ageText)) {
                        viewHolder.ageText.setText(ageText);
                    } else {
                        viewHolder.ageText.setText("");
                    }
                } else {
                    viewHolder.ageText.setText("");
                }
            } else {
                viewHolder.nameText.setText("");
                viewHolder.sexText.setText("");
                viewHolder.ageText.setText("");
            }
            // 跳转到详情页面
            viewHolder.headImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityUtils.startFriendInfoDetailActivity(mActivity, clinic.getUserId(), AccountType.USER.ordinal(), 0);
                }
            });
            // 跳转到开处方界面
            viewHolder.prescribeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityUtils.gotoPrescriptionWebViewActivity(mActivity, clinic.getUserId());
                }
            });
            // 进入咨询页面
            viewHolder.topPatientInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityUtils.startLiveCommunicationActivity(mActivity, clinic.getSesionId(), false);
                }
            });
            viewHolder.audioVideoChatLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityUtils.startLiveCommunicationActivity(mActivity, clinic.getSesionId(), true);
                }
            });
            viewHolder.healthLogLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mActivity, HealthLogActivity.class);
                    intent.putExtra("accountId", clinic.getUserId());
                    intent.putExtra("docToHisPatient", true);
                    startActivity(intent);
                }
            });
            viewHolder.healthRecordLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Authorization is read at click time, so a permission that arrives after
                    // binding takes effect without a rebind. An unauthorized patient gets the
                    // request dialog.
                    if ("1".equals(clinic.getHealthRecordAuthorize())) {
                        Intent intent = new Intent();
                        intent.setClass(mActivity, HealthRecordActivity.class);
                        intent.putExtra("accountId", clinic.getUserId());
                        startActivity(intent);
                    } else {
                        showHealthRecordAuthorizeDialog(clinic.getUserId());
                    }
                }
            });
            // 已取消
            if (clinic.getStatus() == 2) {
                viewHolder.stateText.setText("已取消");
                viewHolder.stateText.setTextColor(getResources().getColor(R.color.chose_role_text_notchose));
                viewHolder.audioVideoChatLayout.setVisibility(View.GONE);
            } else {
                viewHolder.stateText.setText("已完成");
                viewHolder.stateText.setTextColor(getResources().getColor(R.color.common_black));
                viewHolder.audioVideoChatLayout.setVisibility(View.VISIBLE);
            }
            // The currency suffix is added only when an amount exists. For example, "30" becomes
            // "30元", and an empty amount stays empty.
            viewHolder.amountText.setText(!TextUtils.isEmpty(clinic.getCostAmount()) ?
                    clinic.getCostAmount() + "元" : "");
            viewHolder.timeText.setText(clinic.getCreateTime());
            return convertView;
        }

        /**
         * Holds the row's child views, looked up once when the row is inflated.
         */
        public class PatientViewHolder {
            private View topPatientInfo;
            private SimpleDraweeView headImage;
            private TextView nameText;
            private TextView sexText;
            private TextView ageText;
            private ImageView signedIcon;
            private LinearLayout prescribeLayout;
            private LinearLayout healthLogLayout;
            private LinearLayout healthRecordLayout;
            private LinearLayout audioVideoChatLayout;
            private ImageView healthRecordAuthorizeIcon;
            private TextView waitingTimeText;
            private LinearLayout stateInfoLayout;
            private TextView stateText;
            private TextView amountText;
            private TextView timeText;

            public PatientViewHolder(View convertView) {
                topPatientInfo = convertView.findViewById(R.id.rl_top_patient_info);
                headImage = (SimpleDraweeView) convertView.findViewById(R.id.iv_head_img);
                nameText = (TextView) convertView.findViewById(R.id.tv_name);
                sexText = (TextView) convertView.findViewById(R.id.tv_sex);
                ageText = (TextView) convertView.findViewById(R.id.tv_age);
                signedIcon = (ImageView) convertView.findViewById(R.id.tv_has_signed);
                prescribeLayout = (LinearLayout) convertView.findViewById(R.id.ll_prescribe);
                healthLogLayout = (LinearLayout) convertView.findViewById(R.id.ll_health_log_view);
                healthRecordLayout = (LinearLayout) convertView.findViewById(R.id.ll_health_record_view);
                audioVideoChatLayout = (LinearLayout) convertView.findViewById(R.id.ll_audio_video_chat);
                healthRecordAuthorizeIcon = (ImageView) convertView.findViewById(R.id.iv_health_record_authorize);
                waitingTimeText = (TextView) convertView.findViewById(R.id.tv_waiting_time);
                stateInfoLayout = (LinearLayout) convertView.findViewById(R.id.ll_top_state_info_and_line);
                stateText = (TextView) convertView.findViewById(R.id.tv_state_info_desc);
                amountText = (TextView) convertView.findViewById(R.id.tv_state_info_amount);
                timeText = (TextView) convertView.findViewById(R.id.tv_state_info_time);
            }
        }
    }

    /**
     * 请求查看病历权限对话框
     *
     * @param otherAccountId 对方 accountId
     */
    protected void showHealthRecordAuthorizeDialog(final String otherAccountId) {
        // Confirming sends the access request with the loading dialog shown. The dialog is
        // dismissed on both success and failure. The cancel listener has an empty body.
        CustomAlertDialog.showResIconConfirmDialog(mActivity, R.string.alert_text,
                "您的患者设置了查看权限，可以提醒他开放查看权限",
                R.string.apply_health_record_authorize, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        loadingDialog.show();
                        BusinessLogic.applyResAuthorize(otherAccountId, new ResultCallback() {

                            @Override
                            public void onSuccess(Object object) {
                                JSONObject json = (JSONObject) object;
                                handleApplySuccess(json);
                            }

                            @Override
                            public void onFail(int statusCode, String errorMessage) {
                                loadingDialog.dismiss();
                                // An empty error message shows "网络异常". A non-empty one shows the
                                // generic "申请发送失败", not the server text.
                                ToastUtils.showBottom(mActivity, TextUtils.isEmpty(errorMessage) ? "网络异常" : "申请发送失败");
                            }

                            private void handleApplySuccess(JSONObject json) {
                                loadingDialog.dismiss();
                                ToastUtils.showBottom(mActivity, "申请发送成功");
                            }
                        });
                    }
                }, R.string.text_cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });
    }

    /**
     * 批量获取查看病历权限(医生查看病人)
     *
     * @param accountIds 账号 id 列表
     */
    protected void fetchHealthRecordAuthorizes(List<String> accountIds, ResultCallback<Map<String, String>> callback) {
        BusinessLogic.getCheckResults2(accountIds, callback);
    }

    /**
     * Collects the distinct user ids of the non-null clinics, keeping their order. For example,
     * clinics for A, B and A give [A, B]. It then starts two requests, and neither waits for the
     * other. The permission results are written onto the adapter's own items, matched by user id,
     * and the adapter is refreshed. The details request dismisses the loading dialog and refreshes
     * the adapter so rows reread details from the local store.
     */
    protected void loadPatientDetails(final List<OnlineClinic> clinics, final AsyncListAdapter adapter) {
        final List<String> accountIds = new ArrayList<>();
        for (int i = 0; i < clinics.size(); i++) {
            OnlineClinic clinic = clinics.get(i);
            if (clinic == null) {
                continue;
            }
            if (!accountIds.contains(clinic.getUserId())) {
                accountIds.add(clinic.getUserId());
            }
        }
        // A permission failure is silent. Rows keep their current authorization values and the
        // loading dialog is left to the details request.
        fetchHealthRecordAuthorizes(accountIds, new ResultCallback() {
            @Override
            public void onSuccess(Object object) {
                Map<String, String> userIds = (Map<String, String>) object;
                applyHealthRecordAuthorizes(userIds);
            }

            @Override
            public void onFail(int statusCode, String errorMessage) {

            }

            public void applyHealthRecordAuthorizes(Map<String, String> userIds) {
                // This iterates the adapter's data, not the clinics list passed in, so only items
                // currently held by the adapter are updated. Ids absent from the result map keep
                // their old value.
                for (OnlineClinic clinic : (List<OnlineClinic>) adapter.getData()) {
                    for (Map.Entry<String, String> pair : userIds.entrySet()) {
                        if (pair.getKey().equals(clinic.getUserId())) {
                            clinic.setHealthRecordAuthorize(pair.getValue());
                        }
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });
        BusinessLogic.loadUserDetailInfos(accountIds.toArray(new String[]{}), new ResultCallback() {
            @Override
            public void onSuccess(Object object) {
                // The map is not stored here. Its only effect is the refresh, after which getView
                // reads details through getUserDetailInfoFromLocal.
                Map<String, UserDetailInfo> detailInfoMap = (Map<String, UserDetailInfo>) object;
                applyUserDetails(detailInfoMap);
            }

            @Override
            public void onFail(int statusCode, String errorMessage) {
                loadingDialog.dismiss();
                // A non-empty server message is shown as is. An empty one falls back to the
                // generic retry text.
                ToastUtils.showBottom(mActivity, TextUtils.isEmpty(errorMessage) ? "获取患者详细信息失败，请稍后再试" : errorMessage);
            }

            private void applyUserDetails(Map<String, UserDetailInfo> detailInfoMap) {
                loadingDialog.dismiss();
                // A null map dismisses the dialog without refreshing the list.
                if (detailInfoMap != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
