/*
 * Waiting screen for a conference live broadcast: it reads the live record as JSON from the
 * intent, shows its details and runs a camera preview while the screen is in front. Save fetches a
 * push address if none is known, hides the details and starts a countdown. When the countdown
 * ends, the push screen opens and a start time is written into the record, which hides the modify
 * button. Modify opens an editor whose result replaces and redraws the record. Finish asks for
 * confirmation, stops the preview, calls the server and sends a chat message to the session room.
 */
package com.oblerio.yixin.live;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alivc.live.pusher.SurfaceStatus;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.oblerio.yixin.ActivityUtils;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.SessionStore;
import com.oblerio.yixin.common.baseactivity.SlideAnimActivity;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.CustomAlertDialog;
import com.oblerio.yixin.common.component.TitleBar;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.chat.ChatMessageUtils;
import com.oblerio.yixin.core.chat.message.ChatMessageManager;
import com.oblerio.yixin.core.date.AppHelper;
import com.oblerio.yixin.core.date.DateUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ConferenceLiveWaitingActivity extends SlideAnimActivity {
    private TitleBar titleBar = null;
    private SurfaceView surfaceView;
    private FrameLayout countDownContainer;
    private TextView liveTimeView;
    private SimpleDraweeView coverView;
    private TextView titleView;
    private TextView noticeView;
    private TextView regionView;
    private TextView forceRemindView;
    private TextView saveButton;
    private TextView finishButton;

    private LiveCountDownView countDownView;
    private ScrollView infoScrollView;
    private LivePushManager livePusher;

    //状态
    private SurfaceStatus surfaceStatus = SurfaceStatus.UNINITED;

    //传递过来的信息
    private JSONObject liveJson;
    private String libModuleDir;

    //会议的推流地址
    private String pushUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conference_live_waiting);

        parseIntent();
        // If the JSON could not be parsed, liveJson stays null and the screen closes before
        // anything is bound, since every later step reads liveJson.
        if (liveJson == null) {
            finish();
            return;
        }
        setupTitleBar();
        initViews();
        bindLiveInfo();
    }

    private void setupTitleBar() {
        titleBar = new TitleBar(this);
        titleBar.setTitle("医生线上会议直播");
        titleBar.alignTitleLeft();
        titleBar.setRightText("修改");
        // Needs titleBar assigned above and a non-null liveJson.
        updateStartButton();
        titleBar.setButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, ModifyConferenceLiveActivity.class);
                intent.putExtra("live_json", liveJson.toString());
                // Request code 100 opens the editor. onActivityResult does not check the code and
                // accepts any OK result that carries data.
                startActivityForResult(intent, 100);
            }
        });
    }

    private void updateStartButton(){
        // Once the record has a startTime, the modify button is hidden, so a started conference
        // offers no edit button here.
        if(!TextUtils.isEmpty(liveJson.optString("startTime"))){
            titleBar.setRightTextVisibility(View.GONE);
        }else{
            titleBar.setRightTextVisibility(View.VISIBLE);
        }
    }

    private void parseIntent() {
        if (getIntent() != null) {
            try {
                liveJson = new JSONObject(getIntent().getStringExtra("live_json"));
            } catch (JSONException e) {
                e.printStackTrace();
                // On a parse error the method returns before libModuleDir and pushUrl are read, so
                // both stay null.
                return;
            }

            libModuleDir = getIntent().getStringExtra("lib_module_dir");
            // optString gives an empty string for a missing key, which makes bindLiveInfo call
            // fetchPushUrl.
            pushUrl = liveJson.optString("pushUrl");
        }
    }

    private void initViews() {
        findCameraView();
        countDownContainer = (FrameLayout) findViewById(R.id.count_down_view_container);
        liveTimeView = (TextView) findViewById(R.id.tv_live_time);
        coverView = (SimpleDraweeView) findViewById(R.id.simple_drawee_view_live_cover);
        titleView = (TextView) findViewById(R.id.tv_live_title);
        noticeView = (TextView) findViewById(R.id.tv_live_notice);
        regionView = (TextView) findViewById(R.id.tv_live_region);
        forceRemindView = (TextView) findViewById(R.id.tv_live_force_remind);
        infoScrollView = (ScrollView) findViewById(R.id.scroll_view_create_live_info);
        countDownView = (LiveCountDownView) findViewById(R.id.live_push_count_down_view);
        saveButton = (TextView) findViewById(R.id.tv_save_live);
        finishButton = (TextView) findViewById(R.id.tv_finish_live);

        countDownView.setProgressListener(new LiveCountDownView.CountDownListener() {
            @Override
            public void onFinished() {
                //开启直播推流
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The details views are restored before the parameters are checked, so the
                        // screen stays usable even when pushing cannot start.
                        titleBar.setBarVisibility(View.VISIBLE);
                        infoScrollView.setVisibility(View.VISIBLE);
                        countDownContainer.setVisibility(View.GONE);

                        // pushUrl can still be empty if the fetch started by save has not returned
                        // or has failed. In that case only a toast appears and no start time is
                        // written.
                        if (liveJson == null || TextUtils.isEmpty(pushUrl)) {
                            ToastUtils.showBottom(mActivity, "参数异常，不能直播");
                            return;
                        }
                        String sessionId = liveJson.optString("sessionId");
                        String sessionName = liveJson.optString("appName");
                        String streamName = liveJson.optString("streamName");
                        String liveNotice = liveJson.optString("notice");
                        ActivityUtils.startLivePushActivity(
                                mActivity,
                                LiveType.CONFERENCE_LIVE,
                                SessionStore.getAccountId(mActivity),
                                sessionId, pushUrl, "",
                                sessionName, streamName,
                                liveNotice,
                                null, libModuleDir);
                        try {
                            // Writing startTime into the local record makes updateStartButton hide
                            // the modify button.
                            liveJson.put("startTime", DateUtils.formatDateTime(System.currentTimeMillis()));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        updateStartButton();
                    }
                });
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The preview restarts only after the surface has reported a size change. The
                // screen then switches to the full-screen countdown with the bar and details
                // hidden.
                if (surfaceStatus == SurfaceStatus.CHANGED) {
                    livePusher.startPreview();
                }
                if (TextUtils.isEmpty(pushUrl)) {
                    // The fetch is asynchronous: the countdown starts at once, and the address has
                    // to arrive before the countdown finishes.
                    fetchPushUrl();
                }
                titleBar.setBarVisibility(View.GONE);
                infoScrollView.setVisibility(View.GONE);
                countDownContainer.setVisibility(View.VISIBLE);
                countDownView.startCountDown();
            }
        });
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomAlertDialog.showConfirmDialog(mActivity, "提示", "是否结束本次线上会议直播？", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The preview stops and the chat message is sent at once, but the activity
                        // closes only after finishConference hears back from the server.
                        stopPreview();
                        finishConference();
                        if (liveJson != null) {
                            ChatMessageManager messageManager = new ChatMessageManager(mActivity);
                            String chatRoomId = liveJson.optString("sessionId");
                            messageManager.sendSimpleMessage(chatRoomId);
                        }
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The preview is released on pause and rebuilt on resume, so the camera runs only while
        // the screen is in front.
        stopPreview();
    }

    @Override
    protected void onResume() {
        super.onResume();
        startPreview();
        surfaceView.getHolder().addCallback(surfaceCallback);
    }

    /**
     * 获取相机预览视图
     */
    private void findCameraView() {
        surfaceView = (SurfaceView) findViewById(R.id.surface_view_camera_preview);
    }

    private void startPreview() {
        // livePusher also acts as the running flag: null means stopped. stopPreview clears it, so
        // the next startPreview builds a fresh manager.
        if (livePusher == null) {
            livePusher = new LivePushManager(mActivity);
            livePusher.onStartPreview();
        }
    }

    private void stopPreview() {
        if (livePusher != null) {
            livePusher.onStopPreview();
            livePusher = null;
        }
    }

    private void bindLiveInfo() {
        // Runs again whenever the record is redrawn without an address, including after an edit.
        if (TextUtils.isEmpty(pushUrl)) {
            fetchPushUrl();
        }

        // appointmentTime must be at least 16 characters long or substring throws; only characters
        // 0 to 15 are shown, so a 19-character value loses its last 3.
        liveTimeView.setText(liveJson.optString("appointmentTime").substring(0, 16));
        // ext05, when present, is turned into a medium-size cover URL. Without it the image is
        // cleared and the placeholder drawable is set on the view's hierarchy.
        if (!TextUtils.isEmpty(liveJson.optString("ext05"))) {
            coverView.setImageURI(ChatMessageUtils.getMediumImageUrl(liveJson.optString("ext05")));
        } else {
            coverView.setImageDrawable(null);
            GenericDraweeHierarchy hierarchy = coverView.getHierarchy();
            hierarchy.setPlaceholderImage(R.drawable.ic_default_live_cover_image_holder);
            coverView.setHierarchy(hierarchy);
        }
        titleView.setText(liveJson.optString("title"));
        if (!TextUtils.isEmpty(liveJson.optString("notice"))) {
            noticeView.setText(liveJson.optString("notice"));
            noticeView.setTextColor(getResources().getColor(R.color.common_black));
        } else {
            noticeView.setText("无");
            noticeView.setTextColor(getResources().getColor(R.color.chose_role_text_notchose));
        }
        //区域
        if (TextUtils.equals("1", liveJson.optString("scopeType"))) {
            if (!TextUtils.isEmpty(liveJson.optString("scopeHospitalName"))) {
                regionView.setText(liveJson.optString("scopeHospitalName"));
            } else {
                regionView.setText("");
            }
        } else {
            regionView.setText(AppHelper.getRegionNameByCode(mActivity, liveJson.optString("scopeId")));
        }
        //是否强提醒
        if (TextUtils.equals("1", liveJson.optString("ext01"))) {
            forceRemindView.setText("已使用强提醒");
            forceRemindView.setTextColor(getResources().getColor(R.color.common_black));
        } else {
            forceRemindView.setText("无");
            forceRemindView.setTextColor(getResources().getColor(R.color.chose_role_text_notchose));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result with data replaces the whole record. If parsing fails the old record is
        // kept, and the view is redrawn either way.
        if (resultCode == RESULT_OK) {
            if (data != null) {
                try {
                    liveJson = new JSONObject(data.getStringExtra("live_json"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                //重新渲染数据
                bindLiveInfo();
            }
        }
    }

    /**
     * Moves surfaceStatus through UNINITED, CREATED, CHANGED, DESTROYED and RECREATED. Only the
     * first creation attaches the surface and starts the preview; a recreated surface is
     * reattached to the current livePusher in surfaceChanged.
     */
    SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            if (surfaceStatus == SurfaceStatus.UNINITED) {
                surfaceStatus = SurfaceStatus.CREATED;
                // Relies on onResume having built livePusher before this callback was added.
                livePusher.setPreviewView(surfaceView);
                livePusher.startPreview();
            } else if (surfaceStatus == SurfaceStatus.DESTROYED) {
                surfaceStatus = SurfaceStatus.RECREATED;
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            surfaceStatus = SurfaceStatus.CHANGED;
            if (livePusher != null) {
                livePusher.setPreviewView(surfaceView);
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            surfaceStatus = SurfaceStatus.DESTROYED;
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the preview if onPause has not already done so.
        stopPreview();
    }

    private void finishConference() {
        String streamName = liveJson.optString("streamName");
        // The screen closes only when the server call succeeds. On failure it shows the reason, or
        // a default message when the reason is empty, and the user stays here.
        BusinessLogic.fetchSecondaryJson(streamName, new ResultCallback(){
            @Override
            public void onSuccess(Object data) {
                finishActivity((JSONObject) data);
            }

            @Override
            public void onFail(int errCode, String reason) {
                ToastUtils.showBottom(mActivity,
                        TextUtils.isEmpty(reason) ? "操作失败，请稍后再试" : reason);
            }

            public void finishActivity(JSONObject jsonData){
                mActivity.finish();
            }
        });
    }

    /**
     * 获得推流地址
     */
    private void fetchPushUrl() {
        final String streamName = liveJson.optString("streamName");
        BusinessLogic.fetchRefreshPushUrl(streamName, new ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                // Stores the fetched address; a failure leaves pushUrl unchanged and shows
                // nothing.
                storePushUrl((String) data);
            }

            @Override
            public void onFail(int errCode, String reason) {
                //Do nothing
            }

            public void storePushUrl(String url) {
                pushUrl = url;
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back presses are ignored while the countdown is on screen.
        if (countDownView.isShowing()) {
            //倒数动画的时候不能返回
            return;
        }
        super.onBackPressed();
    }
}
