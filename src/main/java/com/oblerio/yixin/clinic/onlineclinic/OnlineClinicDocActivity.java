/*
 * Shows a doctor's waiting room: a list of pending online clinic sessions, plus links to settings,
 * history and patient invitation. The list reloads when the screen resumes and every 15 seconds
 * while the activity lives. A java.util.Timer thread only posts message 0 to a main-thread
 * Handler, which calls loadPendingClinics, so the fetch and all view updates start on the UI
 * thread. A local broadcast reporting an end-time update removes the matching session row from the
 * adapter without a refetch. onDestroy cancels the timer and unregisters that receiver.
 */
package com.oblerio.yixin.clinic.onlineclinic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.oblerio.yixin.ActivityUtils;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.TitleBar;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.model.OnlineClinic;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class OnlineClinicDocActivity extends AbsOnlineClinicDocActivity {
    private TitleBar mTitleBar;
    private LinearLayout mNoUnfinishedOnlineClinic;
    private ListView mUnFinishedOnlineClinic;
    private PatientAdapter mUnFinishedPatientAdapter;
    private BroadcastReceiver mRefreshEndTimeReceiver;

    //刷新定时器
    private Timer refreshTimer = new Timer();
    /**
     * Built with the no-argument constructor during field initialization, so it binds to the
     * looper of the thread that constructs the activity, the main thread. Messages posted from the
     * timer thread are therefore handled there. Only what == 0 triggers a reload.
     */
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                loadPendingClinics();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_clinic_doc);
        initTitleBar();
        initViews();
        startRefreshTimer();
        registerEndTimeReceiver();
    }

    /**
     * 轮询
     */
    private void startRefreshTimer() {
        // The first tick comes after 100 ms, then one every 15000 ms. Together with onResume, this
        // means two fetches start close together right after the screen opens.
        refreshTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the timer's background thread, so it only hands off to refreshHandler
                // instead of touching views.
                refreshHandler.sendEmptyMessage(0);
            }
        }, 100, 15 * 1000L);
    }

    private void initTitleBar() {
        mTitleBar = new TitleBar(this);
        mTitleBar.setTitle("候诊室");
        mTitleBar.alignTitleLeft();
        mTitleBar.setRightTextVisibility(View.VISIBLE);
        mTitleBar.setRightTextEnabled(true);
        mTitleBar.setRightText("接诊设置");
        mTitleBar.setButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, OnlineClinicSettingActivity.class);
                startActivity(intent);
            }
        });
    }

    private void initViews() {
        LinearLayout mHistoryClinic = (LinearLayout) findViewById(R.id.ll_online_clinic_history);
        LinearLayout mInvitePatient = (LinearLayout) findViewById(R.id.ll_online_clinic_invite_patient);
        mHistoryClinic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, OnlineClinicHistoryDocActivity.class);
                startActivity(intent);
            }
        });
        mInvitePatient.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startInvitePatients();
            }
        });

        mNoUnfinishedOnlineClinic = (LinearLayout) findViewById(R.id.iv_no_result);
        mUnFinishedOnlineClinic = (ListView) findViewById(R.id.list_online_clinic_pending_patients);
        // This one adapter serves every reload; loadPendingClinics clears and refills it rather
        // than replacing it.
        mUnFinishedPatientAdapter = new PatientAdapter(mActivity, mUnFinishedOnlineClinic);
        mUnFinishedOnlineClinic.setAdapter(mUnFinishedPatientAdapter);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads each time the screen returns to the foreground, for example after settings or
        // history, independent of the 15 s timer.
        loadPendingClinics();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the timer stops further ticks from queueing reloads once the activity is
        // gone.
        cancelRefreshTimer();
        unregisterEndTimeReceiver();
    }

    private void registerEndTimeReceiver() {
        // The guard keeps a single receiver instance, so the one registered is the one onDestroy
        // unregisters.
        if (mRefreshEndTimeReceiver == null) {
            mRefreshEndTimeReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction().equals("com.oblerio.yixin.online_clinic_update_endtime_success")) {
                        final String sessionId = intent.getStringExtra("sessionId");
                        // Skips the scan when there are no rows or the broadcast carries no
                        // session id, since nothing could match.
                        if (mUnFinishedPatientAdapter !=null && mUnFinishedPatientAdapter.getCount() > 0 && !TextUtils.isEmpty(sessionId)) {
                            List<OnlineClinic> onlineClinics = mUnFinishedPatientAdapter.getData();
                            for(OnlineClinic olc : onlineClinics){
                                // The break right after removal ends the for-each loop before its
                                // iterator advances again, which is what allows modifying the list
                                // inside it. Only the first session with this id is removed.
                                if(olc.getSesionId().equals(sessionId)){
                                    mUnFinishedPatientAdapter.getData().remove(olc);
                                    mUnFinishedPatientAdapter.notifyDataSetChanged();
                                    break;
                                }
                            }
                        }
                    }
                }
            };
        }
        IntentFilter filter = new IntentFilter("com.oblerio.yixin.online_clinic_update_endtime_success");
        LocalBroadcastManager.getInstance(mActivity).registerReceiver(mRefreshEndTimeReceiver, filter);
    }

    private void unregisterEndTimeReceiver() {
        try {
            LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(mRefreshEndTimeReceiver);
        } catch (Exception e) {
            // receiver may not have been registered
        }
    }

    private void cancelRefreshTimer() {
        if (refreshTimer != null) {
            // cancel discards scheduled tasks and purge drops them from the queue. Nulling the
            // field makes a second call do nothing.
            refreshTimer.cancel();
            refreshTimer.purge();
            refreshTimer = null;
        }
    }

    @Override
    public void onActionArrived(int action, String payload) {
        super.onActionArrived(action, payload);
    }

    private void loadPendingClinics() {
        BusinessLogic.fetchOnlineClinicQuery(new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                showPendingClinics((List<OnlineClinic>) result);
            }

            // A null or empty result shows the placeholder and hides the list; the adapter keeps
            // its old rows while hidden. Otherwise the rows are replaced in full and handed, with
            // the adapter, to the inherited loadPatientDetails.
            public void showPendingClinics(List<OnlineClinic> onlineClinics) {
                if (onlineClinics == null || onlineClinics.isEmpty()) {
                    mNoUnfinishedOnlineClinic.setVisibility(View.VISIBLE);
                    mUnFinishedOnlineClinic.setVisibility(View.GONE);
                } else {
                    mNoUnfinishedOnlineClinic.setVisibility(View.GONE);
                    mUnFinishedOnlineClinic.setVisibility(View.VISIBLE);
                    mUnFinishedPatientAdapter.clear();
                    mUnFinishedPatientAdapter.addAll(onlineClinics);
                    loadPatientDetails(onlineClinics, mUnFinishedPatientAdapter);
                }
            }

            @Override
            public void onFail(int errorCode, String msg) {
                loadingDialog.dismiss();
                // The server message is preferred; the fixed text is used only when msg is empty.
                ToastUtils.showBottom(mActivity,
                        TextUtils.isEmpty(msg) ? "查询问诊患者失败，请稍后再试" : msg);
            }
        });
    }

    private void startInvitePatients() {
        // The dialog is dismissed on both the success and failure paths of the callback below.
        loadingDialog.show();
        BusinessLogic.fetchVerifyCode(new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                handleInviteCode((String) result);
            }

            public void handleInviteCode(String vcode) {
                loadingDialog.dismiss();
                // An empty code stops here with a toast instead of opening the invite screen.
                if (TextUtils.isEmpty(vcode)) {
                    ToastUtils.showBottom(mActivity, "未获取到诊室编码，请稍后再试");
                    return;
                }
                ActivityUtils.gotoOnlineClinicInvitePatientsActivity(mActivity, vcode);
            }

            @Override
            public void onFail(int errorCode, String msg) {
                loadingDialog.dismiss();
                ToastUtils.showBottom(mActivity,
                        TextUtils.isEmpty(msg) ? "获取诊室编码失败，请稍后再试" : msg);
            }
        });
    }

}
