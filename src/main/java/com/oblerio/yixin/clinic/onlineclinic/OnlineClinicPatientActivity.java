/*
 * Shows a patient's online clinic screen with two lists: the clinics the patient is currently in,
 * and recommended online doctors. It also has a box for starting a consultation by entering a
 * doctor's code. The doctor list loads once in onCreate, while the pending list reloads in every
 * onResume; each load shows or hides a shared empty view by checking the other adapter's count.
 * Every path that starts a consultation ends in startConsultation, which sends unpaid ones to a
 * payment screen and the rest straight into a chat room. A result with request code 301 starts
 * polling on a single scheduled thread until the server answers, then opens the chat room;
 * onDestroy shuts that thread down.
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
import android.widget.EditText;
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
import com.oblerio.yixin.common.component.NoScrollListView;
import com.oblerio.yixin.common.component.TitleBar;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.FrescoImageLoader;
import com.oblerio.yixin.core.component.AsyncListAdapter;
import com.oblerio.yixin.core.model.AccountType;
import com.oblerio.yixin.core.model.ChatRoomType;
import com.oblerio.yixin.core.model.DocDetailInfo;
import com.oblerio.yixin.core.model.LandingPageShortCutType;
import com.oblerio.yixin.core.model.OnlineClinic;
import com.oblerio.yixin.core.model.ProductType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * 在线门诊
 * 1.按医生编码发起问诊
 * 2.正在就诊列表
 * 3.在线医生推荐列表
 */

public class OnlineClinicPatientActivity extends SlideAnimActivity{

    // 正在就诊,在线医生
    private OnlineClinicAdapter onlineClinicAdapter;
    /**
     * Header label of the pending list, created in createPendingHeader during initViews.
     * updatePendingCount only toggles its visibility and sets a fixed label, so the count itself
     * is never shown.
     */
    private TextView pendingCountView;
    private NoScrollListView pendingListView = null;
    /**
     * Same role for the recommended-doctor list; set in createOnlineHeader and driven by
     * updateOnlineCount.
     */
    private TextView recommendCountView;
    private NoScrollListView onlineListView = null;
    private DoctorAdapter doctorAdapter;

    /**
     * Replaced in startPolling whenever it has been shut down, so one activity can poll for more
     * than one payment in turn.
     */
    private ScheduledExecutorService scheduler;

    /**
     * Holds the doctor code typed by the patient; its text is read twice per click, once for the
     * empty check and once for the request.
     */
    private EditText searchText;
    private TextView createOnlineButton;
    /**
     * Shared by the search flow and the payment polling; the success and failure paths of those
     * requests dismiss it.
     */
    private LoadingDialog loadingDialog;

    /**
     * Made visible only when the list being loaded comes back empty and the other adapter has no
     * rows; hidden again as soon as either list receives rows.
     */
    private LinearLayout emptyView;

    public OnlineClinicPatientActivity(){
        // A single background thread, used only for payment polling. Shutdown is final, so
        // startPolling makes a new one after stopPolling.
        scheduler = Executors.newSingleThreadScheduledExecutor();

    }

    /**
     * Order matters: the title bar and list views must exist before the loads run, because their
     * callbacks write to the count headers, the adapters and emptyView. The pending list isn't
     * loaded here; onResume, which follows onCreate, does that.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_clinic_patient);
        initTitleBar();
        initViews();
        initSearch();
        loadOnlineDoctors();
    }

    private void initTitleBar() {
        TitleBar titleBar = new TitleBar(this);
        // The title comes from the landing page shortcut name for ZAIXIANMENZHEN rather than a
        // fixed string.
        titleBar.setTitle(LandingPageShortCutType.getLandingPageShortCutName(LandingPageShortCutType.ZAIXIANMENZHEN));
        titleBar.alignTitleLeft();
        titleBar.setRightTextEnabled(true);
        titleBar.setRightTextVisibility(View.VISIBLE);
        titleBar.setRightText("历史记录");
        // The right-hand text, labelled as history, opens OnlineClinicHistoryPatientActivity; no
        // result is expected back.
        titleBar.setButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent historyIntent = new Intent(mActivity, OnlineClinicHistoryPatientActivity.class);
                startActivity(historyIntent);
            }
        });

    }

    private void initViews() {

        emptyView = (LinearLayout) findViewById(R.id.iv_no_result);

        pendingListView = (NoScrollListView) findViewById(R.id.listview_pending_doc);
        // Passing false makes the header unselectable. ListView hands the adapter positions that
        // exclude headers, so position 0 in getView is the first clinic, not the header.
        pendingListView.addHeaderView(createPendingHeader(), null, false);
        // Each adapter gets its own list view; rows of both lists use the same item layout but
        // different holder classes.
        onlineClinicAdapter = new OnlineClinicAdapter(mActivity, pendingListView);
        pendingListView.setAdapter(onlineClinicAdapter);

        onlineListView = (NoScrollListView) findViewById(R.id.listview_online_doc);
        onlineListView.addHeaderView(createOnlineHeader(), null, false);
        doctorAdapter = new DoctorAdapter(mActivity, onlineListView);
        onlineListView.setAdapter(doctorAdapter);

    }

    /**
     * Two requests run in sequence: the typed code is resolved to doctor details, then the
     * doctor's account id is used to fetch the online clinic, which is handed to
     * startConsultation. The loading dialog stays up across both and is dismissed on every ending
     * path.
     */
    private void initSearch() {
        loadingDialog = LoadingDialog.create(mActivity);
        // Cancelable, so the patient can close the dialog with back while a request is still in
        // flight.
        loadingDialog.setCancelable(true);
        searchText = (EditText) findViewById(R.id.et_search_text);
        createOnlineButton = (TextView) findViewById(R.id.create_online_by_user);
        createOnlineButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){

                // An empty code gets a toast and sends no request; input made only of spaces is
                // not empty and is sent as it is.
                if(TextUtils.isEmpty(searchText.getText().toString())){
                    ToastUtils.showBottom(mActivity, "请输入医生的编码");
                    return;
                }
                loadingDialog.show();
                BusinessLogic.fetchDocDetail(searchText.getText().toString(),
                        new ResultCallback<DocDetailInfo>() {
                            @Override
                            public void onSuccess(DocDetailInfo data) {
                                handleDocDetail(data);
                            }

                            void handleDocDetail(final DocDetailInfo docDetailInfo) {
                                // A successful call with no data is treated like a failure, so the
                                // dialog is closed here, because the second request is never made.
                                if (docDetailInfo == null) {
                                    loadingDialog.dismiss();
                                    ToastUtils.showBottom(mActivity, "查询医生信息失败，请稍后再试");
                                }else {

                                    // The clinic lookup takes the account id as a string; for
                                    // example, account id 1024 is sent as "1024".
                                    BusinessLogic.fetchOnlineClinicDetail(String.valueOf(docDetailInfo.getAccountId()),
                                            new ResultCallback<OnlineClinic>(){
                                                @Override
                                                public void onSuccess(OnlineClinic data){
                                                    handleClinic(data);
                                                }

                                                void handleClinic(OnlineClinic clinic) {
                                                    loadingDialog.dismiss();
                                                    startConsultation(clinic);
                                                }

                                                @Override
                                                public void onFail(int errorNo, String errorMsg) {
                                                    loadingDialog.dismiss();
                                                    String extractedMsg = extractMessage(errorMsg);
                                                    // When errorMsg is non-empty, the toast shows only
                                                    // the Chinese text kept by extractMessage, not the
                                                    // raw message.
                                                    ToastUtils.showBottom(mActivity,TextUtils.isEmpty(errorMsg)?"发起问诊失败，请稍后再试":extractedMsg);
                                                }
                                            });
                                }
                            }

                            @Override
                            public void onFail(int errorNo, String errorMsg) {
                                loadingDialog.dismiss();
                                // Error number -1 gets its own message asking for a correct clinic
                                // code; every other failure shows the server text, or a generic
                                // message if that is empty.
                                if (errorNo == -1){
                                    ToastUtils.showBottom(mActivity, "请输入正确的诊室编码");
                                }else {
                                    ToastUtils.showBottom(mActivity, TextUtils.isEmpty(errorMsg) ? "查询医生信息失败，请稍后再试" : errorMsg);
                                }
                            }
                        });
            }
        });

    }

    /**
     * Called from onResume, so returning from the history, payment or chat screens refreshes the
     * list. Failures are ignored and leave the current rows in place.
     */
    private void loadPendingClinics() {

        BusinessLogic.fetchOnlineClinicRecommend(new ResultCallback<List<OnlineClinic>>() {
            @Override
            public void onSuccess(List<OnlineClinic> data) {
                handleClinicList(data);
            }

            void handleClinicList(List<OnlineClinic> onlineClinics) {
                // On an empty or null result the pending adapter drops its previous rows. The
                // empty view appears only if the doctor list is empty too.
                if (onlineClinics != null && !onlineClinics.isEmpty()) {
                    emptyView.setVisibility(View.GONE);
                    pendingListView.setVisibility(View.VISIBLE);
                    onlineClinicAdapter.clear();
                    onlineClinicAdapter.addAll(onlineClinics);
                    onlineClinicAdapter.notifyDataSetChanged();
                    updatePendingCount(onlineClinics.size());
                    // Rows bind from doctor details looked up by doctor id, so this fetch requests
                    // those details for the new clinics and then redraws the list.
                    loadDoctorInfo(onlineClinics, onlineClinicAdapter);
                }else {
                    onlineClinicAdapter.clear();
                    onlineClinicAdapter.notifyDataSetChanged();
                    updatePendingCount(0);
                    // Checking the doctor adapter keeps the empty view hidden while recommended
                    // doctors are listed. If the doctor list hasn't arrived yet, the view shows
                    // here and is hidden later when loadOnlineDoctors gets a non-empty result.
                    if (doctorAdapter.getCount() == 0){
                        emptyView.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onFail(int errorNo, String errorMsg) {

            }
        });
    }

    /**
     * Inflated with a null parent and kept only for its label view, which is stored in a field for
     * later visibility updates.
     */
    private View createPendingHeader() {

        View view = LayoutInflater.from(mActivity).inflate(R.layout.view_common_patients_doctors_top_num, null);
        pendingCountView = (TextView) view.findViewById(R.id.tv_label_num);
        return view;
    }

    private View createOnlineHeader() {

        View view = LayoutInflater.from(mActivity).inflate(R.layout.view_common_patients_doctors_top_num, null);
        recommendCountView = (TextView) view.findViewById(R.id.tv_label_num);
        return view;
    }

    /**
     * Only zero versus nonzero matters: with 3 clinics the header shows its fixed in-consultation
     * label, and with 0 it is removed from layout.
     */
    private void updatePendingCount(int count) {
        if (count == 0){
            pendingCountView.setVisibility(View.GONE);
        }else {
            pendingCountView.setVisibility(View.VISIBLE);
            pendingCountView.setText("正在就诊医生");
        }
    }

    private void updateOnlineCount(int count) {
        if (count == 0){
            recommendCountView.setVisibility(View.GONE);
        }else {
            recommendCountView.setVisibility(View.VISIBLE);
            recommendCountView.setText("在线医生推荐");
        }
    }

    /**
     * Collects one doctor id per clinic in list order, duplicates included, so three clinics with
     * two doctors send three ids. Failures are ignored, and rows keep whatever bind found before.
     */
    private void loadDoctorInfo(List<OnlineClinic> clinics, final OnlineClinicAdapter adapter) {
        if (clinics == null || clinics.size() == 0) return;

        List<String> doctorNos = new ArrayList<String>();
        for (int i = 0; i < clinics.size(); i++) {
            doctorNos.add(clinics.get(i).getDoctorId());
        }

        BusinessLogic.fetchDocDetailInfos(doctorNos.toArray(new String[0]),
                new ResultCallback<Map<String, DocDetailInfo>>() {
                    @Override
                    public void onSuccess(Map<String, DocDetailInfo> data) {
                        handleDocMap(data);
                    }
                    @Override
                    public void onFail(int errorNo, String errorMsg) {

                    }

                    // The returned map is not read; the refresh only makes each visible row run
                    // bind again, and bind looks up the doctor details for its id.
                    void handleDocMap(
                            Map<String, DocDetailInfo> no2DocDetailInfo) {
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                         }
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, including the first start right after onCreate.
        loadPendingClinics();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Shuts the polling thread so no scheduled check outlives the activity; if no polling was
        // started, this just ends the idle thread.
        stopPolling();
    }

    @Override
    public void onActionArrived(final int actionType, String extra) {
        // Only forwards to the base class; this screen adds no handling of its own for arrived
        // actions.
        super.onActionArrived(actionType, extra);

    }

    private String extractMessage(String errorMsg){
        if (TextUtils.isEmpty(errorMsg)){
            return "";
        }
        String[] str = errorMsg.split("\n");
        String noChineseText = null;
        // A message made only of newlines splits into an empty array, so the length check keeps
        // str[0] from being read; noChineseText then stays null and the method returns "".
        if (str.length > 0){
            noChineseText = str[0].replaceAll("[^\u4e00-\u9fa5]","");
        }
        if (TextUtils.isEmpty(noChineseText)){
            return "";
        }else {
            return noChineseText;
        }
    }


    /**
     * Loaded once from onCreate; a failure is ignored and leaves the list as it was.
     */
    private void loadOnlineDoctors() {
        BusinessLogic.fetchDocList(new ResultCallback<List<DocDetailInfo>>() {
            @Override
            public void onSuccess(List<DocDetailInfo> data) {
                handleDocList(data);
            }

            void handleDocList(List<DocDetailInfo> doctors) {
                // A non-empty result replaces the rows and hides the empty view. An empty one
                // keeps the old rows and shows the empty view only if no pending clinic is listed
                // either.
                if (doctors != null && !doctors.isEmpty()) {
                    emptyView.setVisibility(View.GONE);
                    onlineListView.setVisibility(View.VISIBLE);
                    doctorAdapter.clear();
                    doctorAdapter.addAll(doctors);
                    doctorAdapter.notifyDataSetChanged();
                    updateOnlineCount(doctors.size());
                }else {
                    if (onlineClinicAdapter.getCount() == 0){
                        emptyView.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onFail(int errorNo, String errorMsg) {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 301 is handled; results for any other code are ignored.
        switch (requestCode) {
            // 支付返回
            case 301:
                // RESULT_OK with data starts polling with the businessNo extra; a cancel or
                // missing data shows a payment failure toast and nothing is polled.
                if (resultCode == RESULT_OK && data != null) {
                    String businessNo = data.getStringExtra("businessNo");

                    loadingDialog.show();
                    startPolling(businessNo);
                } else {
                    ToastUtils.showBottom(mActivity, "支付失败，请重试");
                }
                break;
        }
    }

    /**
     * The first check runs 200 ms after scheduling and then every 3000 ms, at 0.2 s, 3.2 s, 6.2 s
     * and so on, until a successful reply shuts the executor down.
     */
    private void startPolling(String orderNo) {
        if (scheduler == null || scheduler.isShutdown()) {
            scheduler = Executors.newSingleThreadScheduledExecutor();
        }
        if (scheduler != null) {
            // The order number is copied into a final local so the anonymous Runnable and its
            // callbacks can capture it.
            final String businessNo = orderNo;
            scheduler.scheduleAtFixedRate(new Runnable() {

                @Override
                public void run() {
                    BusinessLogic.fetchJsonDataForCode(businessNo,
                            new ResultCallback<JSONObject>() {

                                @Override
                                public void onSuccess(JSONObject data) {
                                    handleJson(data);
                                }

                                @Override
                                public void onFail(int errorNo,
                                        String errorMsg) {
                                    // A failed check closes the dialog and shows a toast, but the
                                    // schedule stays active, so the next check still runs 3 s
                                    // later.
                                    loadingDialog.dismiss();
                                    ToastUtils.showBottom(mActivity, TextUtils.isEmpty(errorMsg) ? "查询支付结果失败，请稍后再试" : errorMsg);
                                }

                                // Any successful reply ends polling; the JSON itself is not read.
                                // The chat room then opens with the live consultation prefix
                                // followed by the order number.
                                void handleJson(JSONObject json) {
                                    loadingDialog.dismiss();
                                    stopPolling();

                                    String chatRoomNo = ChatRoomType.LIVE_CONS.getPrefix() + businessNo;
                                    ActivityUtils.startLiveCommunicationActivity(mActivity,
                                            chatRoomNo, false);
                                }
                            });
                }
            },200, 3 * 1000, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * shutdown lets a running check finish but drops future runs of the fixed-rate task, since
     * ScheduledThreadPoolExecutor cancels periodic tasks on shutdown by default.
     */
    private void stopPolling() {
        if (scheduler != null) {
            scheduler.shutdown();
        }
    }


    /**
     * Rows for clinics the patient is in; each row is bound from the clinic plus doctor details
     * looked up by its doctor id.
     */
    private class OnlineClinicAdapter extends AsyncListAdapter<OnlineClinic> {

        public OnlineClinicAdapter(Context context, AbsListView listView) {
            super(context, listView);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater
                        .inflate(
                                R.layout.listview_item_online_clinic_doctor,
                                null);
            }
            OnlineClinicViewHolder holder = getHolder(convertView);
            OnlineClinic doctor = getItem(position);
            holder.bind(doctor);


            // Hides the bottom divider only under the last row: with 3 clinics, positions 0 and 1
            // show it and position 2 doesn't. Setting it both ways also resets recycled views.
            if (getData() != null){
                if (position == getData().size() - 1){
                    holder.bottomDivider.setVisibility(View.GONE);
                }else {
                    holder.bottomDivider.setVisibility(View.VISIBLE);
                }
            }

            return convertView;
        }

        /**
         * Creates and tags a holder the first time a row view is seen and reuses it afterwards, so
         * findViewById runs once per view; a tag of another type is replaced.
         */
        protected OnlineClinicViewHolder getHolder(View convertView) {

            OnlineClinicViewHolder holder;
            Object tag = convertView.getTag();

            if (tag == null || !(tag instanceof  OnlineClinicViewHolder)) {
                holder = new OnlineClinicViewHolder(convertView);
                convertView.setTag(holder);
            }else{
                holder = (OnlineClinicViewHolder) tag;
            }

            return holder;

        }

        /**
         * Caches a row's subviews, and bind wires every click handler; handlers capture the bound
         * clinic, so rebinding a recycled view replaces them.
         */
        public class OnlineClinicViewHolder {

            private SimpleDraweeView avatarView;
            private TextView nameView;
            private TextView professionalView;
            private TextView hospitalView;
            private TextView departmentView;
            private ImageView dividerImage;
            private TextView createClinicButton;

            private View bottomDivider;
            private View itemLayout;

            private LinearLayout cancelLayout;
            private TextView cancelButton;



            public OnlineClinicViewHolder(View convertView) {

                avatarView = (SimpleDraweeView) convertView.findViewById(R.id.iv_head_img);
                nameView = (TextView) convertView.findViewById(R.id.tv_docname);
                professionalView = (TextView) convertView.findViewById(R.id.tv_doc_professional);
                hospitalView = (TextView) convertView.findViewById(R.id.tv_hospital);
                departmentView = (TextView) convertView.findViewById(R.id.tv_departmemt);
                dividerImage = (ImageView) convertView.findViewById(R.id.iv_divider_line_vertical);
                createClinicButton = (TextView) convertView.findViewById(R.id.tv_create_online_clinic);
                bottomDivider = convertView.findViewById(R.id.view_bottom_divider_line);

                itemLayout = convertView.findViewById(R.id.listview_item_doctor);

                cancelLayout = (LinearLayout) convertView.findViewById(R.id.ll_cancel_online_clinic);
                cancelButton = (TextView) convertView.findViewById(R.id.tv_cancel_online_clinic);

            }
            public void bind(final OnlineClinic clinic) {
                // Details come from a local lookup by doctor id, so a row can first render blank
                // and fill in once loadDoctorInfo refreshes the list.
                final DocDetailInfo info = BusinessLogic.getDocDetailInfoFromLocal(clinic.getDoctorId());

                if (info != null) {
                    if (info.getBasicInfo() != null
                            && info.getBasicInfo().getImageUrl() != null) {
                        avatarView.setImageURI(info.getBasicInfo()
                                .getImageUrl());
                    } else {
                        FrescoImageLoader.loadResource(R.drawable.ic_default_head_image_doc,avatarView,null,0,0,null);
                        avatarView.getHierarchy().setPlaceholderImage(null);
                    }
                    nameView.setText(info.getBasicInfo() != null ? info.getBasicInfo().getUserName() : null);
                    hospitalView.setText(info.getHospitalNameForDoc());
                    departmentView.setText(info
                            .getDepartmentNameForDoc());
                    professionalView.setText(info.getProfressionalNameForDoc());

                    if (TextUtils.isEmpty(info
                            .getProfressionalNameForDoc())) {
                        dividerImage.setVisibility(View.GONE);
                    } else {
                        dividerImage.setVisibility(View.GONE);
                    }
                } else {
                    // Without details, every text and the image are cleared, so a recycled row
                    // doesn't keep showing the previous doctor.
                    avatarView.setImageURI((String) null);
                    nameView.setText("");
                    hospitalView.setText("");
                    departmentView.setText("");
                    professionalView.setText("");
                }
                // An empty end time marks a consultation still running, and the row offers cancel
                // instead of a new consultation; with an end time set, the cancel area hides and
                // the create button appears.
                if (TextUtils.isEmpty(clinic.getEndTime())){
                    cancelLayout.setVisibility(View.VISIBLE);
                    createClinicButton.setVisibility(View.GONE);
                }else {
                    cancelLayout.setVisibility(View.GONE);
                    createClinicButton.setVisibility(View.VISIBLE);
                }

                // Opens the doctor's profile, passing the ordinal of AccountType.DOCTOR as the
                // account type.
                avatarView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityUtils.startFriendInfoDetailActivity(mActivity,
                                clinic.getDoctorId(), AccountType.DOCTOR.ordinal(), 0);
                    }
                });

                itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only running consultations open the chat, and they use the clinic's
                        // session id directly as the room number, not the prefix-plus-id form that
                        // startConsultation builds.
                        if (TextUtils.isEmpty(clinic.getEndTime())){
                            ActivityUtils.startLiveCommunicationActivity(mActivity,clinic.getSesionId(),false);
                        }
                    }
                });
                createClinicButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Matches the visibility rule: the button is hidden for running
                        // consultations, and this check makes a click on it do nothing for them.
                        if (TextUtils.isEmpty(clinic.getEndTime())){
                            return;
                        }
                        // Looks the clinic up by the doctor id stored on the clinic, whereas the
                        // doctor list uses the account id; the result goes through
                        // startConsultation like every other entry point.
                        BusinessLogic.fetchOnlineClinicDetail(clinic.getDoctorId(),
                                new ResultCallback<OnlineClinic>() {
                                    @Override
                                    public void onSuccess(OnlineClinic data) {
                                        handleClinic(data);
                                    }

                                    void handleClinic(OnlineClinic clinic) {
                                        startConsultation(clinic);
                                    }

                                    @Override
                                    public void onFail(int errorNo, String errorMsg) {
                                        String extractedMsg = extractMessage(errorMsg);
                                        ToastUtils.showBottom(mActivity, TextUtils.isEmpty(errorMsg) ? "排队问诊失败，请稍后再试" : extractedMsg);
                                    }
                                });
                    }
                });

                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Asks for confirmation first: "yes" sends the cancel request and "no"
                        // only closes the dialog, and both call dismissAll.
                        CustomAlertDialog.showStringConfirmDialog(mContext, "提示", "是否取消问诊？", "是",
                                new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        CustomAlertDialog.dismissAll();

                                        BusinessLogic.fetchJsonDataForType(clinic.getId(), new ResultCallback<JSONObject>() {
                                            @Override
                                            public void onSuccess(JSONObject data) {
                                                handleJson(data);
                                            }

                                            void handleJson(JSONObject json){
                                                // On success, the clinic is removed from the
                                                // adapter's data list through List.remove, which
                                                // matches by equals, and the list redraws.
                                                onlineClinicAdapter.getData().remove(clinic);
                                                onlineClinicAdapter.notifyDataSetChanged();
                                            }
                                            @Override
                                            public void onFail(int errorNo, String errorMsg) {
                                                ToastUtils.showBottom(mContext, TextUtils.isEmpty(errorMsg) ? "操作失败，请稍后再试" : errorMsg);
                                            }
                                        });

                                    }
                                }, "否", new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        CustomAlertDialog.dismissAll();
                                    }
                                });
                    }
                });

            }
        }
    }

    /**
     * Rows for recommended online doctors, bound directly from the fetched DocDetailInfo; same
     * item layout as pending rows, but only the queue button is wired.
     */
    private class DoctorAdapter extends AsyncListAdapter<DocDetailInfo> {

        public DoctorAdapter(Context context, AbsListView listView) {
            super(context, listView);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater
                        .inflate(
                                R.layout.listview_item_online_clinic_doctor,
                                null);
            }
            DoctorViewHolder holder = getHolder(convertView);
            DocDetailInfo doctor = getItem(position);
            holder.bind(doctor);


            // Same last-row rule as the pending list: no bottom divider under the final doctor.
            if (getData() != null){
                if (position == getData().size() - 1){
                    holder.bottomDivider.setVisibility(View.GONE);
                }else {
                    holder.bottomDivider.setVisibility(View.VISIBLE);
                }
            }

            return convertView;
        }

        protected DoctorViewHolder getHolder(View convertView) {

            DoctorViewHolder holder;
            Object tag = convertView.getTag();

            if (tag == null || !(tag instanceof  DoctorAdapter.DoctorViewHolder)) {
                holder = new DoctorAdapter.DoctorViewHolder(convertView);
                convertView.setTag(holder);

            }else{

                holder = (DoctorViewHolder) tag;
            }

            return holder;

        }

        /**
         * Holds the subviews of one doctor row; bind rewires the queue button to the shown doctor
         * each time the view is reused.
         */
        public class DoctorViewHolder {

            private SimpleDraweeView avatarView;
            private TextView nameView;
            private TextView professionalView;
            private TextView hospitalView;
            private TextView departmentView;
            private ImageView dividerImage;
            private TextView createClinicButton;

            private View bottomDivider;

            public DoctorViewHolder(View convertView) {

                avatarView = (SimpleDraweeView) convertView.findViewById(R.id.iv_head_img);
                nameView = (TextView) convertView.findViewById(R.id.tv_docname);
                professionalView = (TextView) convertView.findViewById(R.id.tv_doc_professional);
                hospitalView = (TextView) convertView.findViewById(R.id.tv_hospital);
                departmentView = (TextView) convertView.findViewById(R.id.tv_departmemt);
                dividerImage = (ImageView) convertView.findViewById(R.id.iv_divider_line_vertical);
                createClinicButton = (TextView) convertView.findViewById(R.id.tv_create_online_clinic);
                bottomDivider = convertView.findViewById(R.id.view_bottom_divider_line);

            }
            public void bind(final DocDetailInfo info) {

                // With null info, the texts and image are left as they were.
                if (info != null) {
                    if (info.getBasicInfo() != null
                            && info.getBasicInfo().getImageUrl() != null) {
                        avatarView.setImageURI(info.getBasicInfo()
                                .getImageUrl());
                    } else {
                        FrescoImageLoader.loadResource(R.drawable.ic_default_head_image_doc,avatarView,null,0,0,null);
                        avatarView.getHierarchy().setPlaceholderImage(null);

                    }
                    nameView.setText(info.getBasicInfo() != null ? info.getBasicInfo().getUserName() : null);
                    hospitalView.setText(info.getHospitalNameForDoc());
                    departmentView.setText(info
                            .getDepartmentNameForDoc());
                    professionalView.setText(info.getProfressionalNameForDoc());

                    if (TextUtils.isEmpty(info
                            .getProfressionalNameForDoc())) {
                        dividerImage.setVisibility(View.GONE);
                    } else {
                        dividerImage.setVisibility(View.GONE);
                    }
                }
                // Set on every bind, so the button in this list always carries the
                // queue-for-consultation label regardless of what the row showed before.
                createClinicButton.setText("排队问诊");

                createClinicButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The account id is turned into a string for the clinic lookup. The
                        // returned clinic goes to startConsultation, and a failure toasts the
                        // extracted Chinese text or a generic queue failure message.
                        BusinessLogic.fetchOnlineClinicDetail(String.valueOf(info.getAccountId()),
                                new ResultCallback<OnlineClinic>() {
                                    @Override
                                    public void onSuccess(OnlineClinic data) {
                                        handleClinic(data);
                                    }

                                    void handleClinic(OnlineClinic clinic) {
                                        startConsultation(clinic);
                                    }

                                    @Override
                                    public void onFail(int errorNo, String errorMsg) {
                                        String extractedMsg = extractMessage(errorMsg);
                                        ToastUtils.showBottom(mActivity, TextUtils.isEmpty(errorMsg) ? "排队问诊失败，请稍后再试" : extractedMsg);
                                    }
                                });

                    }
                });
            }
        }
    }

    /**
     * Picks one of two routes by the clinic's flags: isPay 0 together with type 0 opens payment
     * selection for the clinic's cost, and any other pair, such as isPay 1 or type 1, opens the
     * chat room directly.
     */
    private void startConsultation(OnlineClinic clinic) {
        String clinicId = clinic.getId();

        if (clinic.getIsPay() == 0 && clinic.getType() == 0) {

            ProductType type = ProductType.LIVECONSONLINE;
            // The clinic's cost is written onto the LIVECONSONLINE product type before the payment
            // screen is started with it.
            type.setTotalAmount(clinic.getCostAmount());

            ActivityUtils.startSelectPaymentActivity(mActivity, type, clinicId, null);

        } else {
            // The room number is the live consultation prefix followed by the clinic id, the same
            // form the payment polling builds from the order number.
            String chatRoomNo = ChatRoomType.LIVE_CONS.getPrefix()
                    + clinicId;
            ActivityUtils.startLiveCommunicationActivity(mActivity,
                    chatRoomNo, false);
        }

    }


}
