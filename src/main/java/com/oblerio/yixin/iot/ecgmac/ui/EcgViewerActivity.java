/*
 * Shows a stored ECG recording as scrollable strips of three leads each, with a parameter panel,
 * AI analysis results and the controls for paid remote diagnosis by a doctor. onCreate reads the
 * EcgFile extra, binds the views, either asks the server for the file's payment status or starts
 * at status 0, and parses the file on a worker thread. When parsing finishes, dataHandler builds
 * the strips, draws lead group 0 and fills both panels. The gain check boxes and the four lead
 * tabs redraw the strips through setLineSpeed and updateLines. The remote flow runs as a chain of
 * callbacks: find or register the patient account, pick a hospital, create an order, pay or skip
 * payment, then upload. The fields payResult, patientAccountId and hosHisCode carry state from one
 * step to the next.
 */
package com.oblerio.yixin.iot.ecgmac.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.oblerio.yixin.ActivityUtils;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.baseactivity.SlideAnimActivity;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.ContextPopupMenu;
import com.oblerio.yixin.common.component.CustomAlertDialog;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.utils.BitmapUtils;
import com.oblerio.yixin.common.utils.CommonUtils;
import com.oblerio.yixin.common.utils.DensityUtils;
import com.oblerio.yixin.common.utils.DeviceInfo;
import com.oblerio.yixin.common.utils.FileUtils;
import com.oblerio.yixin.common.utils.Logger;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.common.idcard.IdCardValidator;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.model.AccountType;
import com.oblerio.yixin.core.model.AddFriendRequestType;
import com.oblerio.yixin.core.model.EcgDataAIResult;
import com.oblerio.yixin.core.model.EcgFile;
import com.oblerio.yixin.core.model.EcgPayResult;
import com.oblerio.yixin.core.model.ProductType;
import com.oblerio.yixin.core.model.RawUserInfo;
import com.oblerio.yixin.core.model.SimpleECGData;
import com.oblerio.yixin.core.model.SingleUserInfo;
import com.oblerio.yixin.core.persistence.CoreDataPref;
import com.oblerio.yixin.core.persistence.NoEncryptCorePref;
import com.oblerio.yixin.iot.ecgmac.model.ECGChannelData;
import com.oblerio.yixin.iot.ecgmac.model.ECGChannelData2g;
import com.oblerio.yixin.iot.ecgmac.model.ECGData;
import com.oblerio.yixin.iot.ecgmac.model.EcgResampler;
import com.oblerio.yixin.iot.ecgmac.parse.EcgReportParser;
import com.oblerio.yixin.login.LoginClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class EcgViewerActivity extends SlideAnimActivity {

    /**
     * Recording passed in the "ecgFile" intent extra; onCreate finishes the activity at once when
     * it is missing, so the other methods assume it is non-null.
     */
    private EcgFile ecgFile;

    /**
     * Written by the loader thread in loadEcgData and read on the main thread only after
     * dataHandler receives message 16, so nothing reads it before parsing succeeds.
     */
    private ECGData ecgData;

    /**
     * Holds one inflated strip view per 10 seconds of recording. It stays null until showLineViews
     * runs, which is why updateLines and setLineSpeed check it first.
     */
    private LinearLayout lineContainer;

    private Button aiDiagnoseButton;
    private Button remoteDiagnoseButton;
    private Button remeasureButton;
    private CheckBox checkBox1;
    private CheckBox checkBox2;
    private CheckBox checkBox3;

    /**
     * Status-area text views. updateButtonsByStatus shows, hides and fills them to match the
     * payment state, and runManualAiDiagnosis sets the AI one after an analysis.
     */
    private TextView aiStatusText;

    private TextView remoteStatusText;

    private TextView paymentStatusText;

    private LoadingDialog loadingDialog;

    /**
     * Posts delayed and cross-thread work to the thread that creates the activity, which is the
     * main thread.
     */
    private Handler mainHandler = new Handler();
    /**
     * Created without a looper, so it is bound to the thread that constructs the activity.
     * Messages sent from the loader thread therefore run here on the UI thread. Message 16 carries
     * the parsed data. The steps below must run in this order: zoomRatio must exist before
     * showLineViews applies it, the strips must exist before updateLines can draw into them, and
     * showParamPanel reads the strip count.
     */
    private Handler dataHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The loader thread can finish after the user has left the screen, so the views are
            // not touched once the activity is finishing.
            if (isFinishing()) {
                return;
            }
            if (msg.what == 16) {
                updateZoomRatio();
                showLineViews();
                updateLines(0);
                showParamPanel();
                updateAiResultViews();
            }

        }
    };

    /**
     * Largest texture size the device supports, from BitmapUtils. It is passed to every line view
     * and to the zoom popup as their width limit.
     */
    private int gridWidth;

    /**
     * Scale from the 80 dp design height of a channel to the real channel height. It stays 1 until
     * updateZoomRatio runs.
     */
    private float zoomRatio = 1f;

    /**
     * Rebuilds the parameter rows from ecgData and must run after showLineViews, because the first
     * value reads lineContainer. Each label in paramNames pairs with the value at the same index
     * in rightParValues, so the two arrays must stay the same length and order.
     */
    final void showParamPanel() {
        updateTimeParamText();

        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.activity_ecg_viewer_param_container);
        // The sum is built from absolute values, so a negative SV1 still adds to RV5. If either
        // getter throws, the exception is printed and the row shows 0.0.
        float rv5PlusSv1 = 0f;
        try {
            rv5PlusSv1 = Math.abs((float) ecgData.getRv5()) + Math.abs((float) ecgData.getSv1());
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        String[] paramNames = new String[]{
                "测量时间:", "HR:", "PR:", "QRS:", "QT/QTc:", "P/QRS/T:", "RV5/SV1:", "RV5+SV1:"
        };

        // Recording length is taken as 10 seconds per strip; for example, 3 strips give "30 秒".
        String[] rightParValues = new String[]{
                lineContainer.getChildCount() * 10 + " 秒",
                ecgData.getHeartRate() + " bpm",
                ecgData.getPr() + " ms",
                ecgData.getQrs() + " ms",
                ecgData.getQt() + "/" + ecgData.getQtc() + " ms",
                ecgData.getPaxis() + "/" + ecgData.getQrsaxis() + "/"
                        + ecgData.getTaxis() + " °",
                ecgData.getRv5() + "/" + ecgData.getSv1() + " mV",
                rv5PlusSv1 + " mV"
        };

        // The rows are cleared first so that calling this again replaces the panel instead of
        // appending a second copy.
        linearLayout.removeAllViews();

        for (int i = 0; i < paramNames.length; i++) {
            View paramItem = LayoutInflater.from(this)
                    .inflate(R.layout.view_ecg_viewer_param_item, null);
            TextView leftParam = (TextView) paramItem.findViewById(R.id.activity_ecg_view_param_item_left);
            TextView rightParam = (TextView) paramItem.findViewById(R.id.activity_ecg_view_param_item_right);

            leftParam.setText(paramNames[i]);
            rightParam.setText(rightParValues[i]);

            linearLayout.addView(paramItem);
        }
    }

    /**
     * Writes the filter and gain line under the strips. The gain in mm/mV follows the checked box.
     */
    private void updateTimeParamText() {
        CheckBox[] checkBoxes = new CheckBox[]{checkBox1, checkBox2, checkBox3};
        // If no box is checked, the middle one is assumed. If several are checked, the last one
        // wins because the loop does not stop early.
        int selectedIndex = 1;
        for (int i = 0; i < checkBoxes.length; i++) {
            if (checkBoxes[i].isChecked()) {
                selectedIndex = i;
            }
        }
        // The box index maps to a gain: index 0 gives 5, index 2 gives 20, and anything else gives
        // 10.
        int ratio = selectedIndex == 2 ? 20 : selectedIndex == 0 ? 5 : 10;
        // Before parsing finishes, ecgData is null and the text is left unchanged.
        if (ecgData == null) {
            return;
        }
        TextView timeParam = (TextView) findViewById(R.id.activity_ecg_viewer_time_param);
        timeParam.setText(String.format("FHP：%s  FLP：%s  25mm/s  %dmm/mv", ecgData.getFhp(), ecgData.getFlp(), ratio));
    }

    /**
     * Payment record for this recording's order. Null means no order is known yet. queryPayStatus
     * and payForDiagnosis set it, and the remote-diagnosis flow reads it to choose between
     * starting a new order and paying an existing one.
     */
    private EcgPayResult payResult;
    /**
     * Zoom popup from the most recent long press on a lead. onBackPressed dismisses it before
     * leaving the screen.
     */
    private EcgZoomPopup longPressPopup;

    /**
     * Fills the two result columns. The right column shows the doctor's diagnosis only when the
     * order status is 4 and a diagnosis text exists. The left column shows the AI result only once
     * the analysis is marked finished. Opened from a chat window, every result view is hidden and
     * nothing else is done.
     */
    final void updateAiResultViews() {
        TextView leftParam1 = (TextView) findViewById(R.id.activity_ecg_viewer_param_ai_result);
        TextView leftParam2 = (TextView) findViewById(R.id.activity_ecg_viewer_param_ai_desc);
        TextView leftParam3 = (TextView) findViewById(R.id.activity_ecg_viewer_param_ai_tips);

        TextView rightParam1 = (TextView) findViewById(R.id.activity_ecg_viewer_param_remote_result);
        TextView rightParam2 = (TextView) findViewById(R.id.activity_ecg_viewer_param_remote_desc);
        TextView rightParam3 = (TextView) findViewById(R.id.activity_ecg_viewer_param_remote_tips);

        if (isFromChatWindow()) {
            leftParam1.setVisibility(View.GONE);
            leftParam2.setVisibility(View.GONE);
            leftParam3.setVisibility(View.GONE);

            rightParam1.setVisibility(View.GONE);
            rightParam3.setVisibility(View.GONE);
            rightParam2.setVisibility(View.GONE);
            return;
        }

        if (payResult != null && payResult.getStatus() == 4
                && !TextUtils.isEmpty(payResult.getDiagnoseResult())) {
            rightParam2.setVisibility(View.VISIBLE);
            rightParam1.setVisibility(View.VISIBLE);

            rightParam2.setText(payResult.getDiagnoseResult());
            rightParam1.setText(payResult.getDiagnose());
        } else {
            rightParam2.setVisibility(View.GONE);
            rightParam1.setVisibility(View.GONE);
        }


        // The AI result lives on the recording's summary, so this method also works before the
        // waveform has been parsed.
        EcgDataAIResult ecgDataAIResult = ecgFile.getSimpleECGData().getEcgDataAIResult();

        if (ecgDataAIResult != null
                && ecgDataAIResult.isAiDiagnoseFinished()) {
            leftParam1.setVisibility(View.VISIBLE);
            leftParam2.setVisibility(View.VISIBLE);
            leftParam3.setVisibility(View.VISIBLE);

            // If the result is null, leftParam1 keeps the visibility set above and its old text.
            if (ecgDataAIResult.getResult() != null) {
                if (!ecgDataAIResult.getResult().isEmpty()) {
                    StringBuilder text = new StringBuilder();
                    List<String> keywords = new ArrayList<>();

                    // The AI result is stored as a JSON object. Its values are the findings, and
                    // they are joined with two spaces between them to form the displayed text.
                    Map<String, String> map = (Map<String, String>) JSON.parse(ecgDataAIResult.getResult());
                    for (Map.Entry<String, String> entry : map.entrySet()) {
                        text.append(entry.getValue()).append("  ");
                        keywords.add(entry.getValue());
                    }
                    SpannableString spannableString = new SpannableString(text.toString());
                    for (final String keyword : keywords) {
                        // Each finding becomes a link. A tap looks up that finding in the
                        // warn-level JSON, whose value for it is itself a JSON string, and shows
                        // its "content" field in a popup. Any parse failure is printed and the tap
                        // does nothing.
                        UnderlineClickSpan keywordSpan = new UnderlineClickSpan() {
                            @Override
                            public void onClick(View widget) {
                                try {
                                    Map<String, String> warnLevels = (Map<String, String>) JSON.parse(ecgDataAIResult.getWarnLevelMap());
                                    showTipPopup(keyword, new JSONObject(warnLevels.get(keyword)).optString("content"));
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        };
                        // The span covers the first occurrence of the keyword in the joined text.
                        // If two findings have the same value, both spans land on that first
                        // occurrence.
                        spannableString.setSpan(keywordSpan,
                                text.toString().indexOf(keyword),
                                text.toString().indexOf(keyword) + keyword.length(),
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


                    }
                    leftParam1.setText(spannableString);
                    // ClickableSpan receives taps only when the TextView uses LinkMovementMethod.
                    leftParam1.setMovementMethod(LinkMovementMethod.getInstance());
                } else {
                    leftParam1.setVisibility(View.GONE);
                }
            }

            // The description line is shown only when the classification list is non-empty. Its
            // text comes from the result's own formatter.
            if (ecgDataAIResult.getClassfy() != null && !ecgDataAIResult.getClassfy().isEmpty()) {
                leftParam2.setText(ecgDataAIResult.getFormatDescResult());
            } else {
                leftParam2.setVisibility(View.GONE);
            }
        } else {
            leftParam1.setVisibility(View.GONE);
            leftParam2.setVisibility(View.GONE);
            leftParam3.setVisibility(View.GONE);
        }

    }

    /**
     * Base span that draws a finding as underlined, coloured text. Its own onClick does nothing;
     * updateAiResultViews overrides it for each keyword.
     */
    class UnderlineClickSpan extends ClickableSpan {

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(true); // 添加下划线

            ds.setColor(Color.parseColor("#00C7D9")); // 添加下划线颜色
        }

        @Override
        public void onClick(View widget) {

        }
    }

    /**
     * Created lazily on first use and reused for every later tap.
     */
    private EcgMessagePopup tipPopup;

    private void showTipPopup(String title, String content) {
        if (tipPopup == null) {
            tipPopup = new EcgMessagePopup(mActivity);
        }
        tipPopup.showMessage(title, content);
        tipPopup.showPopup();
    }


    /**
     * Code of the hospital chosen in showPaymentConfirm, passed to the payment screen by
     * startPayment. It stays null when payment starts from an existing order without a hospital
     * being picked.
     */
    private String hosHisCode;

    /**
     * Account the recording is uploaded under. startDiagnosisForAccount sets it before any order
     * is created, and the delayed uploads after payment read it.
     */
    private String patientAccountId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setFullScreen();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ecg_viewer);
        // Must be set before any strip is drawn, because updateLines and the zoom popup use it.
        gridWidth = BitmapUtils.getMaxTextureSizeCompat();

        loadingDialog = LoadingDialog.create(mActivity);

        ecgFile = (EcgFile) getIntent().getSerializableExtra("ecgFile");
        if (ecgFile == null) {
            finish();
            return;
        }

        initViews();

        // Opened from the file list, the real status comes from the server under the pay business
        // number. Otherwise the recording is new and starts at status 0, which shows the unpaid
        // buttons.
        if (isFromFileList()) {
            String payBusNumber = ecgFile.createPayBusNumber(mActivity);
            queryPayStatus(payBusNumber);
        } else {
            updateButtonsByStatus(0);
        }

        // Only outside the chat window is the server asked whether the AI button may be offered.
        if (!isFromChatWindow()) {
            refreshAiButton();
        }

        // Parsing starts last, after the views exist. Its message is handled on the main thread
        // later.
        loadEcgData();
    }

    /**
     * Example: if the channel height is 242 px and 80 dp is 240 px, zoomRatio is about 1.008.
     */
    final void updateZoomRatio() {
        float channelHeight = computeChannelHeight();
        zoomRatio = channelHeight / DensityUtils.dp2px(mActivity, 80.0F);
    }

    /**
     * Takes the shorter screen side, so the result does not change with orientation. It subtracts
     * 118 dp and splits the rest among three channels. Example: 1080 px minus 354 px (118 dp at
     * density 3) leaves 726 px, giving 242 px per channel.
     */
    private float computeChannelHeight() {
        return (Math.min(DeviceInfo.getScreenHeight(mActivity),
                DeviceInfo.getScreenWidth(mActivity)) - DensityUtils.dp2px(mActivity, 118)) / 3f;
    }

    /**
     * bindViews calls hideButtonsIfFromChat before bindStatusViews has run, which is why that
     * method checks the status views for null.
     */
    private void initViews() {

        bindViews();

        bindTabs();

        bindCheckBoxes();

        bindStatusViews();

    }

    private void bindStatusViews() {
        aiStatusText = (TextView) findViewById(R.id.activity_ecg_viewer_status_area_tv1);
        remoteStatusText = (TextView) findViewById(R.id.activity_ecg_viewer_status_area_tv2);
        paymentStatusText = (TextView) findViewById(R.id.activity_ecg_viewer_status_area_tv3);
    }

    private TextView tabView1;
    private TextView tabView2;
    private TextView tabView3;
    private TextView tabView4;

    /**
     * The three boxes behave as a single-choice group for the gain. The middle box is checked
     * first, which matches the initial speed showLineViews sets.
     */
    private void bindCheckBoxes() {
        checkBox1 = (CheckBox) findViewById(R.id.activity_ecg_viewer_checkbox1);
        checkBox2 = (CheckBox) findViewById(R.id.activity_ecg_viewer_checkbox2);
        checkBox3 = (CheckBox) findViewById(R.id.activity_ecg_viewer_checkbox3);

        final CheckBox[] all = new CheckBox[]{checkBox1, checkBox2, checkBox3};

        checkBox2.setChecked(true);

        for (final CheckBox checkBox : all) {
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // A CheckBox toggles itself before its click listener runs, so a tap on the
                    // box that is already checked would clear it. Setting it back keeps exactly
                    // one box checked.
                    checkBox.setChecked(true);
                    // Version-three files use the label divided by 5. Other files multiply that by
                    // 85; for example, a box labelled 10 gives 2 × 85 = 170.
                    if (isFileVersionThree()) {
                        setLineSpeed((Integer.parseInt(checkBox.getText().toString()) / 5));
                    } else {
                        setLineSpeed((Integer.parseInt(checkBox.getText().toString()) / 5) * 85);
                    }

                    for (CheckBox c : all) {
                        if (c != checkBox) {
                            c.setChecked(false);
                        }
                    }
                    // setLineSpeed clears every line's points, so the current tab must be redrawn
                    // afterwards or the strips would stay empty.
                    updateTimeParamText();
                    updateLines(getSelectedTabIndex());
                }
            });
        }
    }

    /**
     * Gain handed to the zoom popup, following the first checked box. For version-three files,
     * boxes 0, 1 and 2 give 1, 2 and 4. Other files give the label divided by 5, times 85. With no
     * box checked, it falls back to the middle values 2 or 85.
     */
    private int getSelectedGain() {
        CheckBox[] all = new CheckBox[]{checkBox1, checkBox2, checkBox3};

        for (int i = 0; i < all.length; i++) {
            if (all[i].isChecked()) {

                if (isFileVersionThree()) {
                    if (i == 0) {
                        return 1;
                    } else if (i == 1) {
                        return 2;
                    } else if (i == 2) {
                        return 4;
                    }
                }

                return (Integer.parseInt(all[i].getText().toString()) / 5) * 85;
            }
        }

        if (isFileVersionThree()) {
            return 2;
        } else {
            return 85;
        }
    }

    /**
     * Returns the first selected tab, or 0 when none is selected.
     */
    private int getSelectedTabIndex() {
        TextView[] all = new TextView[]{tabView1, tabView2, tabView3, tabView4};
        for (int i = 0; i < 4; i++) {
            if (all[i].isSelected()) {
                return i;
            }
        }
        return 0;
    }

    private void bindTabs() {
        tabView1 = (TextView) findViewById(R.id.activity_ecg_viewer_tab1);
        tabView2 = (TextView) findViewById(R.id.activity_ecg_viewer_tab2);
        tabView3 = (TextView) findViewById(R.id.activity_ecg_viewer_tab3);
        tabView4 = (TextView) findViewById(R.id.activity_ecg_viewer_tab4);

        // The tabs act as a single-choice group: lead group 0 is selected at first, and a click
        // selects only the clicked tab.
        final TextView[] all = new TextView[]{tabView1, tabView2, tabView3, tabView4};

        tabView1.setSelected(true);

        for (int i = 0; i < 4; i++) {

            final int index = i;
            all[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The index is passed directly, so the redraw does not depend on the selection
                    // state, which is updated just after.
                    updateLines(index);
                    v.setSelected(true);
                    for (TextView textView : all) {
                        if (textView != all[index]) {
                            textView.setSelected(false);
                        }
                    }
                }
            });
        }
    }

    /**
     * Asks the server whether AI analysis is allowed. If allowed, showAiButton decides whether the
     * button shows. A false or null result hides it. On failure the button keeps its layout
     * visibility.
     */
    private void refreshAiButton() {
        BusinessLogic.checkAccessGranted(new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                handleResult((Boolean) result);
            }

            public void handleResult(Boolean granted) {
                if (granted != null && granted) {
                    showAiButton();
                } else {
                    aiDiagnoseButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFail(int errorCode, String errorMessage) {

            }
        });
    }

    /**
     * Sets the remote-diagnosis button, the remeasure button and the status texts for one order
     * status. Besides the statuses in the comment, 0 and -1 fall into the unpaid branch, 5 is
     * rejected and 6 is refunded. Every call clears the old click listener first, so a state that
     * sets no listener leaves the button inert. The chat-window check runs last and hides
     * everything again.
     */
    private void updateButtonsByStatus(int payStatus) {
        //未支付:1  已支付:2  已上传:3  已诊断:4
        remoteDiagnoseButton.setVisibility(View.VISIBLE);
        remeasureButton.setVisibility(View.GONE);
        remoteDiagnoseButton.setOnClickListener(null);

        boolean diagnosed = payStatus == 4;
        // The AI status line depends only on the saved AI flag, not on the payment status.
        EcgDataAIResult ecgDataAIResult = ecgFile.getSimpleECGData().getEcgDataAIResult();
        if (ecgDataAIResult != null && ecgDataAIResult.isAiDiagnoseFinished()) {
            aiStatusText.setVisibility(View.VISIBLE);
            aiStatusText.setText("人工智能诊断已完成");
        } else {
            aiStatusText.setVisibility(View.GONE);
        }

        if (!isPaidOrLater(payStatus)) {
            paymentStatusText.setVisibility(View.GONE);
            remoteStatusText.setVisibility(View.VISIBLE);
            // Status -1 blanks the button and gives it no listener.
            if (payStatus == -1) {
                remoteDiagnoseButton.setText("");
            } else {
                // Without an order, tapping starts the whole flow; with one, the unpaid order is
                // paid. Both call startRemoteDiagnosis, and startDiagnosisForAccount later chooses
                // by payResult.
                if (payResult == null) {
                    remoteDiagnoseButton.setText("医生远程诊断");
                    remoteStatusText.setText(buildColoredSpan("远程诊断未支付", 4, 7));
                } else {
                    remoteDiagnoseButton.setText("待支付");
                    remoteStatusText.setText(buildColoredSpan("远程诊断待支付", 4, 7));
                }

                remoteDiagnoseButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startRemoteDiagnosis(false);
                    }
                });
            }

            // Remeasuring deletes the local recording file and closes the screen. It is offered
            // only for a new measurement, not for one opened from the file list or a chat.
            if (!getIntent().getBooleanExtra("isFromFileList", false) && !isFromChatWindow()) {
                remeasureButton.setVisibility(View.VISIBLE);
                remeasureButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FileUtils.deleteFile(new File(ecgFile.getLocalPath()));
                        finish();
                    }
                });
            }

        } else {
            // Statuses 5 and 6 reach this branch because isPaidOrLater treats every status above 1
            // as paid. Both branches show payResult's diagnosis text.
            if (payStatus == 5) {
                //已驳回
                remoteDiagnoseButton.setText("已驳回,点击退款");
                remoteDiagnoseButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        refundDiagnosis();
                    }
                });

                remoteStatusText.setVisibility(View.VISIBLE);
                paymentStatusText.setVisibility(View.VISIBLE);
                remoteStatusText.setText(buildColoredSpan("远程诊断已被驳回", 0, 8));
                paymentStatusText.setText(payResult.getDiagnose());
                paymentStatusText.setTextColor(mActivity.getResources().getColor(R.color.common_white));
            } else if (payStatus == 6) {
                //已退款
                remoteDiagnoseButton.setText("退款成功");

                remoteStatusText.setVisibility(View.VISIBLE);
                paymentStatusText.setVisibility(View.VISIBLE);
                remoteStatusText.setText(buildColoredSpan("远程诊断退款成功", 0, 8));
                paymentStatusText.setText(payResult.getDiagnose());
                paymentStatusText.setTextColor(mActivity.getResources().getColor(R.color.common_white));

            } else {
                // Status 3 waits for the doctor. Status 4 links to the dialog that leads to the
                // saved records.
                if (isUploadedOrLater(payStatus)) {
                    if (diagnosed) {
                        remoteDiagnoseButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showViewRecordsDialog();
                            }
                        });
                        remoteStatusText.setVisibility(View.VISIBLE);
                        paymentStatusText.setVisibility(View.GONE);
                        remoteStatusText.setText("远程诊断已完成");
                    } else {
                        remoteDiagnoseButton.setText("正在等待医生诊断");

                        remoteStatusText.setVisibility(View.VISIBLE);
                        paymentStatusText.setVisibility(View.GONE);
                        remoteStatusText.setText(buildColoredSpan("远程诊断已支付等待医生诊断", 7, 13));
                    }

                } else {
                    // Status 2 means paid but not uploaded, so tapping uploads.
                    remoteDiagnoseButton.setText("付费成功,点击上传");

                    remoteDiagnoseButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            uploadToDoctor();
                        }
                    });

                    remoteStatusText.setVisibility(View.VISIBLE);
                    paymentStatusText.setVisibility(View.GONE);
                    remoteStatusText.setText("远程诊断已支付");
                }
            }
        }
        hideButtonsIfFromChat();
    }

    private void sendClearBasicInfoBroadcast() {
        Intent intent = new Intent("clear_ecg_basic_info");
        LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intent);
    }

    /**
     * Applied at the end of every status update and once while binding, so opening from a chat
     * window never shows diagnosis controls. The status texts are checked for null because the
     * first call happens before bindStatusViews.
     */
    private void hideButtonsIfFromChat() {
        if (isFromChatWindow()) {
            remoteDiagnoseButton.setVisibility(View.GONE);
            remeasureButton.setVisibility(View.GONE);
            aiDiagnoseButton.setVisibility(View.GONE);
            if (aiStatusText != null) {
                aiStatusText.setVisibility(View.GONE);
            }
            if (remoteStatusText != null) {
                remoteStatusText.setVisibility(View.GONE);
            }
            if (paymentStatusText != null) {
                paymentStatusText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Any status above 1 counts, including 5 and 6.
     */
    private boolean isPaidOrLater(int status) {
        //未支付:1  已支付:2  已上传:3  已诊断:4
        return status > 1;
    }

    private boolean isUploadedOrLater(int status) {
        //未支付:1  已支付:2  已上传:3  已诊断:4
        return status > 2;
    }

    private void bindViews() {
        aiDiagnoseButton = (Button) findViewById(R.id.activity_ecg_viewer_ai_diagnose_btn);
        remoteDiagnoseButton = (Button) findViewById(R.id.activity_ecg_viewer_remote_diagnose_btn);
        remeasureButton = (Button) findViewById(R.id.activity_ecg_viewer_remeature_btn);

        TextView titleName = (TextView) findViewById(R.id.activity_ecg_viewer_title_name);

        // In a chat window the title uses the name passed in the intent instead of the name stored
        // in the file.
        String name = ecgFile.getName();
        if (isFromChatWindow()) {
            name = getIntent().getStringExtra("name");
        }
        titleName.setText(name + "的心电报告");

        titleName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        hideButtonsIfFromChat();
    }

    /**
     * Looks up the payment record for this recording. On success, the first returned record
     * becomes payResult and sets the buttons. A null list resets to status 0. On failure, a toast
     * is shown and the screen closes, because the buttons cannot be set without a status.
     */
    private void queryPayStatus(final String payBusNumber) {
        List<String> busNumbers = new ArrayList<>();
        busNumbers.add(payBusNumber);
        loadingDialog.setMessage("正在查询支付状态...");
        loadingDialog.show();
        BusinessLogic.fetchEcgPayResults(busNumbers, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                handleResult((List<EcgPayResult>) result);
            }

            public void handleResult(List<EcgPayResult> results) {
                loadingDialog.dismiss();
                if (results != null) {
                    payResult = results.get(0);
                    updateButtonsByStatus(payResult.getStatus());
                } else {
                    payResult = null;
                    updateButtonsByStatus(0);
                }
            }

            @Override
            public void onFail(int errorCode, String errorMessage) {
                loadingDialog.dismiss();

                ToastUtils.showBottom(mActivity, errorMessage);

                finish();
            }
        });
    }

    private boolean isFromFileList() {
        return getIntent() != null && getIntent().getBooleanExtra("isFromFileList", false);
    }

    private boolean isFromChatWindow() {
        return getIntent() != null && getIntent().getBooleanExtra("isFromChatWindow", false);
    }

    /**
     * Opens the local file on a new thread and picks the parser by file version. If opening or
     * parsing throws, no message is sent, so the strips and panels are never built.
     */
    private void loadEcgData() {
        new Thread() {
            @Override
            public void run() {
                try {
                    FileInputStream fileInputStream = new FileInputStream(ecgFile.getLocalPath());
                    if (isFileVersionThree()) {
                        ecgData = EcgReportParser.parseEcgData2g(fileInputStream);
                    } else {
                        ecgData = EcgReportParser.parseEcgData(fileInputStream);
                    }

                    dataHandler.obtainMessage(16, ecgData).sendToTarget();
                } catch (Exception ex) {
                }
            }
        }.start();
    }

    /**
     * Adds one strip per full 10 seconds: 35 seconds give 3 strips, and under 10 seconds give
     * none, in which case updateLines and setLineSpeed return early. It then applies the initial
     * gain that matches the default middle box.
     */
    final void showLineViews() {
        lineContainer = (LinearLayout) findViewById(R.id.activity_ecg_viewer_line_container);

        int viewCount = ecgFile.getSimpleECGData().getDurationSecond() / 10;
        for (int i = 0; i < viewCount; i++) {
            View lineView = LayoutInflater.from(this)
                    .inflate(R.layout.view_ecg_viewer_line_read_view_item, null);
            lineContainer.addView(lineView);
        }

        if (isFileVersionThree()) {
            setLineSpeed(2);
        } else {
            setLineSpeed(170);
        }

    }

    /**
     * Opens the zoom popup for the long-pressed lead. It reads the samples and lead name that
     * updateLines stored in the view's tags: version-three files pass int samples in the third
     * argument, and others pass short samples in the second. It returns false, so the long press
     * is not reported as consumed.
     */
    private View.OnLongClickListener lineLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (isFileVersionThree()) {
                longPressPopup = new EcgZoomPopup(mActivity, null, (int[]) v.getTag(R.id.view_tag_key1),
                        (String) v.getTag(R.id.view_tag_key2), getSelectedGain(), true, gridWidth);
            } else {
                longPressPopup = new EcgZoomPopup(mActivity, (short[]) v.getTag(R.id.view_tag_key1), null,
                        (String) v.getTag(R.id.view_tag_key2), getSelectedGain(), false, gridWidth);
            }
            longPressPopup.showPopup();
            return false;
        }
    };

    /**
     * Redraws every strip with the three leads of one group: 0 is I/II/III, 1 is aVR/aVL/aVF, 2 is
     * V1–V3 and 3 is V4–V6. Version-one files keep one channel entry per strip. Other files hold
     * one continuous channel that is cut into 5000-sample slices, one slice per strip. An index
     * outside 0–3 leaves the data null, so the strips stay cleared.
     */
    private void updateLines(int tabIndex) {
        if (lineContainer == null || lineContainer.getChildCount() <= 0) {
            return;
        }

        for (int i = 0; i < lineContainer.getChildCount(); i++) {
            View child = lineContainer.getChildAt(i);
            TextView lineDevideDummyView = (TextView) child.findViewById(R.id.activity_ecg_viewer_line_divider);
            // Only version-one files show a divider between strips, three channel heights tall,
            // and the last strip has none.
            if (isFileVersionOne()) {
                if (i == lineContainer.getChildCount() - 1) {
                    lineDevideDummyView.setVisibility(View.GONE);
                } else {
                    lineDevideDummyView.setHeight((int) (computeChannelHeight() * 3));
                    lineDevideDummyView.setVisibility(View.VISIBLE);
                }
            } else {
                lineDevideDummyView.setVisibility(View.GONE);
            }

            TextView aVrLabel, aVlLabel, aVfLabel;
            // The lead labels are single views on the activity rather than inside each strip, so
            // every pass of the loop writes the same three labels.
            aVrLabel = (TextView) findViewById(R.id.activity_ecg_viewer_channel1);
            aVlLabel = (TextView) findViewById(R.id.activity_ecg_viewer_channel2);
            aVfLabel = (TextView) findViewById(R.id.activity_ecg_viewer_channel3);

            LineReadView line1 = (LineReadView) child.findViewById(R.id.activity_ecg_viewer_line1);
            LineReadView line2 = (LineReadView) child.findViewById(R.id.activity_ecg_viewer_line2);
            LineReadView line3 = (LineReadView) child.findViewById(R.id.activity_ecg_viewer_line3);

            LineReadView[] all = new LineReadView[]{line1, line2, line3};
            for (LineReadView lineReadView : all) {
                // Old points are cleared and the version flag is set before new points are added.
                lineReadView.clearPoints();
                lineReadView.setWWK2G(isFileVersionThree());
            }

            ECGChannelData2g channelData2g = null;

            ECGChannelData channelData = null;
            if (isFileVersionThree()) {
                channelData2g = ecgData.getChannelData2g();
            } else if (isFileVersionOne()) {
                channelData = ecgData.getChannelDataList().get(i);
            } else {
                channelData = ecgData.getChannelDataList().get(0);
            }

            if (isFileVersionThree()) {
                int[] iData = null;
                int[] iiData = null;
                int[] iiiData = null;
                if (tabIndex == 0) {
                    iData = sampleIntData(channelData2g.getvI(), i);
                    iiData = sampleIntData(channelData2g.getvII(), i);
                    iiiData = sampleIntData(channelData2g.getvIII(), i);
                    aVrLabel.setText("I");
                    aVlLabel.setText("II");
                    aVfLabel.setText("III");
                } else if (tabIndex == 1) {
                    iData = sampleIntData(channelData2g.getaVr(), i);
                    iiData = sampleIntData(channelData2g.getaVl(), i);
                    iiiData = sampleIntData(channelData2g.getaVf(), i);
                    aVrLabel.setText("aVR");
                    aVlLabel.setText("aVL");
                    aVfLabel.setText("aVF");
                } else if (tabIndex == 2) {
                    iData = sampleIntData(channelData2g.getV1(), i);
                    iiData = sampleIntData(channelData2g.getV2(), i);
                    iiiData = sampleIntData(channelData2g.getV3(), i);
                    aVrLabel.setText("V1");
                    aVlLabel.setText("V2");
                    aVfLabel.setText("V3");
                } else if (tabIndex == 3) {
                    iData = sampleIntData(channelData2g.getV4(), i);
                    iiData = sampleIntData(channelData2g.getV5(), i);
                    iiiData = sampleIntData(channelData2g.getV6(), i);
                    aVrLabel.setText("V4");
                    aVlLabel.setText("V5");
                    aVfLabel.setText("V6");
                }

                if (iData != null && iiData != null && iiiData != null) {
                    line1.setLinePoint2g(iData);
                    line2.setLinePoint2g(iiData);
                    line3.setLinePoint2g(iiiData);

                    // The samples and lead name are stored on each line so that the long-press
                    // listener can build the zoom popup from them.
                    line1.setTag(R.id.view_tag_key1, iData);
                    line1.setTag(R.id.view_tag_key2, aVrLabel.getText().toString());
                    line2.setTag(R.id.view_tag_key1, iiData);
                    line2.setTag(R.id.view_tag_key2, aVlLabel.getText().toString());

                    line3.setTag(R.id.view_tag_key1, iiiData);
                    line3.setTag(R.id.view_tag_key2, aVfLabel.getText().toString());

                    line1.setOnLongClickListener(lineLongClickListener);
                    line2.setOnLongClickListener(lineLongClickListener);
                    line3.setOnLongClickListener(lineLongClickListener);

                    // The texture width follows the longest of the three leads, scaled by
                    // zoomRatio, and is capped using gridWidth inside the line view.
                    float maxLen = Math.max(Math.max(iData.length, iiData.length), iiiData.length);
                    line1.setTextureWidth((int) (maxLen * zoomRatio), gridWidth);
                    line1.setRatio(zoomRatio);
                    line1.setHeight(zoomRatio);
                    line2.setTextureWidth((int) (maxLen * zoomRatio), gridWidth);
                    line2.setRatio(zoomRatio);
                    line2.setHeight(zoomRatio);
                    line3.setTextureWidth((int) (maxLen * zoomRatio), gridWidth);
                    line3.setRatio(zoomRatio);
                    line3.setHeight(zoomRatio);
                }
            } else {
                short[] iData = null;
                short[] iiData = null;
                short[] iiiData = null;
                if (tabIndex == 0) {
                    // Short samples are resampled down to at most 1500 points per strip before
                    // drawing.
                    iData = getChannelSamples(channelData.getvI(), i);
                    iiData = getChannelSamples(channelData.getvII(), i);
                    iiiData = getChannelSamples(channelData.getvIII(), i);
                    aVrLabel.setText("I");
                    aVlLabel.setText("II");
                    aVfLabel.setText("III");
                } else if (tabIndex == 1) {
                    iData = getChannelSamples(channelData.getaVr(), i);
                    iiData = getChannelSamples(channelData.getaVl(), i);
                    iiiData = getChannelSamples(channelData.getaVf(), i);
                    aVrLabel.setText("aVR");
                    aVlLabel.setText("aVL");
                    aVfLabel.setText("aVF");
                } else if (tabIndex == 2) {
                    iData = getChannelSamples(channelData.getV1(), i);
                    iiData = getChannelSamples(channelData.getV2(), i);
                    iiiData = getChannelSamples(channelData.getV3(), i);
                    aVrLabel.setText("V1");
                    aVlLabel.setText("V2");
                    aVfLabel.setText("V3");
                } else if (tabIndex == 3) {
                    iData = getChannelSamples(channelData.getV4(), i);
                    iiData = getChannelSamples(channelData.getV5(), i);
                    iiiData = getChannelSamples(channelData.getV6(), i);
                    aVrLabel.setText("V4");
                    aVlLabel.setText("V5");
                    aVfLabel.setText("V6");
                }

                if (iData != null && iiData != null && iiiData != null) {
                    line1.setLinePoint(iData);
                    line2.setLinePoint(iiData);
                    line3.setLinePoint(iiiData);

                    line1.setTag(R.id.view_tag_key1, iData);
                    line1.setTag(R.id.view_tag_key2, aVrLabel.getText().toString());
                    line2.setTag(R.id.view_tag_key1, iiData);
                    line2.setTag(R.id.view_tag_key2, aVlLabel.getText().toString());

                    line3.setTag(R.id.view_tag_key1, iiiData);
                    line3.setTag(R.id.view_tag_key2, aVfLabel.getText().toString());

                    line1.setOnLongClickListener(lineLongClickListener);
                    line2.setOnLongClickListener(lineLongClickListener);
                    line3.setOnLongClickListener(lineLongClickListener);


                    float maxLen = Math.max(Math.max(iData.length, iiData.length), iiiData.length);


                    line1.setTextureWidth((int) (maxLen * zoomRatio), gridWidth);
                    line1.setRatio(zoomRatio);
                    line1.setHeight(zoomRatio);
                    line2.setTextureWidth((int) (maxLen * zoomRatio), gridWidth);
                    line2.setRatio(zoomRatio);
                    line2.setHeight(zoomRatio);
                    line3.setTextureWidth((int) (maxLen * zoomRatio), gridWidth);
                    line3.setRatio(zoomRatio);
                    line3.setHeight(zoomRatio);
                }
            }

            // Each label is set to one channel height so that it lines up with its lead.
            for (TextView labelView : new TextView[]{aVrLabel, aVlLabel, aVfLabel}) {
                labelView.setHeight((int) computeChannelHeight());
            }
        }
    }

    private boolean isFileVersionOne() {
        return ecgFile != null && ecgFile.getSimpleECGData().isVersionOne();
    }

    /**
     * Version-one channels are already one per strip and are resampled whole. Otherwise strip
     * index n takes samples n×5000 up to (n+1)×5000; for example, strip 2 takes 10000–14999.
     * Arrays.copyOfRange pads with zeros past the end of the source array.
     */
    private short[] getChannelSamples(short[] samples, int index) {
        if (isFileVersionOne()) {
            return downsampleEcg(samples);
        }
        short[] stripSamples;
        stripSamples = Arrays.copyOfRange(samples, index * 5000, (index + 1) * 5000);
        return downsampleEcg(stripSamples);
    }

    /**
     * Cuts the same 5000-sample slice as getChannelSamples, then resamples it with a 500-to-250
     * resampler into a buffer of 2500. Only the count the resampler reports is copied out, so a
     * short slice gives a shorter array.
     */
    private int[] sampleIntData(int[] sourceData, int index) {
        int[] stripData = Arrays.copyOfRange(sourceData, index * 5000, (index + 1) * 5000);
        int[] reSampledArray = new int[2500];
        EcgResampler sampler_500_250 = new EcgResampler(500, 250);
        int size = sampler_500_250.resample(stripData, stripData.length, reSampledArray, 2500);

        int[] result = new int[size];
        for (int i = 0; i < result.length; i++) {
            result[i] = reSampledArray[i];
        }
        return result;
    }


    /**
     * Widens the shorts to ints, resamples with a 500-to-150 resampler into at most 1500 values,
     * and narrows the result back to shorts. A 5000-sample strip gives at most 1500 points.
     */
    private short[] downsampleEcg(short[] shortsPerSecond) {
        Logger.logDebug("sampleReadEcgData", "src data size = " + shortsPerSecond.length);
        int[] inputIntArray = new int[shortsPerSecond.length];
        int[] outputIntArray = new int[1500];
        for (int i = 0; i < shortsPerSecond.length; i++) {
            inputIntArray[i] = shortsPerSecond[i];
        }

        EcgResampler sampler_500_150 = new EcgResampler(500, 150);
        int size = sampler_500_150.resample(inputIntArray, inputIntArray.length, outputIntArray, 1500);
        short[] finalData = new short[size];
        for (int j = 0; j < finalData.length; j++) {
            finalData[j] = (short) outputIntArray[j];
        }
        Logger.logDebug("sampleReadEcgData", "final data size = " + finalData.length);
        return finalData;
    }

    private boolean isFileVersionThree() {
        return ecgFile != null && ecgFile.getSimpleECGData().isVersionThree();
    }

    /**
     * Resets the scale, offset and multiplier on all three lines of every strip, and reapplies
     * zoomRatio. Because it also clears the points, a call must be followed by updateLines to draw
     * again.
     */
    protected void setLineSpeed(int speed) {
        if (lineContainer == null || lineContainer.getChildCount() <= 0) {
            return;
        }
        for (int i = 0; i < lineContainer.getChildCount(); i++) {
            View child = lineContainer.getChildAt(i);

            LineReadView line1 = (LineReadView) child.findViewById(R.id.activity_ecg_viewer_line1);
            LineReadView line2 = (LineReadView) child.findViewById(R.id.activity_ecg_viewer_line2);
            LineReadView line3 = (LineReadView) child.findViewById(R.id.activity_ecg_viewer_line3);

            LineReadView[] all = new LineReadView[]{line1, line2, line3};

            for (LineReadView lineReadView : all) {
                lineReadView.setScale(4095);
                lineReadView.setOffset(0);
                lineReadView.setMultiplierMode(speed);
                lineReadView.clearPoints();

                lineReadView.setRatio(zoomRatio);
                lineReadView.setHeight(zoomRatio);
            }
        }
    }


    /**
     * The button is hidden once the analysis is finished; otherwise a tap runs it. The AI result
     * object must be non-null here.
     */
    private void showAiButton() {
        if (ecgFile.getSimpleECGData().getEcgDataAIResult().isAiDiagnoseFinished()) {
            aiDiagnoseButton.setVisibility(View.GONE);
        } else {
            aiDiagnoseButton.setVisibility(View.VISIBLE);
            aiDiagnoseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    runManualAiDiagnosis();
                }
            });
        }
    }

    /**
     * Colours characters start to end-1; for example, 4 and 7 colour the last three characters of
     * a seven-character text.
     */
    private SpannableString buildColoredSpan(String content, int start, int end) {
        SpannableString ss = new SpannableString(content);
        ss.setSpan(new ForegroundColorSpan(
                        mActivity.getResources().getColor(R.color.ecg_red)),
                start,
                end,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    /**
     * Uploads under the patient's account. A valid ID number is looked up as an ID card; anything
     * else is sent to requestVerificationCode in its place. A number that belongs to a doctor is
     * refused. Unlike startRemoteDiagnosis, no account is registered when none is found.
     */
    private void uploadToDoctor() {

        String idCardNumber = ecgFile.getIdCardNumber();
        boolean validId = new IdCardValidator().isValid(idCardNumber);
        if (validId) {
            loadingDialog.setMessage("正在发送给远程的医生进行诊断，请稍候...");
            loadingDialog.show();
            BusinessLogic.getUserAccountInfo(idCardNumber, new ResultCallback() {
                @Override
                public void onSuccess(Object result) {
                    handleResult((RawUserInfo) result);
                }

                public void handleResult(RawUserInfo userInfo) {
                    if (userInfo != null) {
                        if (AccountType.isDoctor(userInfo)) {
                            loadingDialog.dismiss();
                            ToastUtils.showBottom(mActivity, "该身份证已经注册为医生了");
                        } else {
                            uploadEcgFile(userInfo.getAccountId());
                        }
                    } else {
                        ToastUtils.showBottom(mActivity, "身份无效");
                    }
                }

                @Override
                public void onFail(int errorCode, String errorMessage) {

                    ToastUtils.showBottom(mActivity, "" + errorMessage);

                    loadingDialog.dismiss();
                }
            });
        } else {
            loadingDialog.setMessage("正在发送给远程的医生进行诊断，请稍候...");
            loadingDialog.show();
            BusinessLogic.requestVerificationCode("", idCardNumber, new ResultCallback() {
                @Override
                public void onSuccess(Object result) {
                    handleResult((JSONObject) result);
                }

                public void handleResult(JSONObject responseObj) {
                    if (responseObj != null) {
                        SingleUserInfo singleUserInfo = JSON.parseObject(responseObj.toString(), SingleUserInfo.class);
                        if (singleUserInfo != null) {
                            if (AccountType.isDoctor(singleUserInfo.getBasicInfo())) {
                                loadingDialog.dismiss();
                                ToastUtils.showBottom(mActivity, "该身份证已经注册为医生了");
                            } else {
                                uploadEcgFile(singleUserInfo.getBasicInfo().getAccountId());
                            }
                        }
                    } else {
                        ToastUtils.showBottom(mActivity, "手机号码无效");
                    }
                }

                @Override
                public void onFail(int errorCode, String errorMessage) {

                    ToastUtils.showBottom(mActivity, "" + errorMessage);

                    loadingDialog.dismiss();
                }
            });
        }
    }

    /**
     * Starts remote diagnosis: finds the patient account by ID card, or by the same field used as
     * a phone number when it is not a valid ID. A missing account is registered first. Every
     * success path ends in startDiagnosisForAccount. The loading dialog opened here is dismissed
     * by whichever callback ends the chain.
     */
    private void startRemoteDiagnosis(boolean free) {
        String idCardNumber = ecgFile.getIdCardNumber();

        loadingDialog.setMessage("操作进行中...");
        loadingDialog.show();
        boolean validId = new IdCardValidator().isValid(idCardNumber);
        if (validId) {
            BusinessLogic.getUserAccountInfo(idCardNumber, new ResultCallback() {
                @Override
                public void onSuccess(Object result) {
                    handleResult((RawUserInfo) result);
                }

                public void handleResult(RawUserInfo userInfo) {
                    if (userInfo != null) {
                        if (AccountType.isDoctor(userInfo)) {
                            loadingDialog.dismiss();
                            ToastUtils.showBottom(mActivity, "该身份证已经注册为医生了");
                        } else {
                            startDiagnosisForAccount(userInfo.getAccountId(), free);
                        }
                    } else {
                        // No account exists for this ID card, so one is created before continuing.
                        registerPatientByIdCard(free);
                    }
                }

                @Override
                public void onFail(int errorCode, String errorMessage) {

                    ToastUtils.showBottom(mActivity, "" + errorMessage);

                    loadingDialog.dismiss();
                }
            });
        } else {
            BusinessLogic.requestVerificationCode("", idCardNumber, new ResultCallback() {
                @Override
                public void onSuccess(Object result) {
                    handleResult((JSONObject) result);
                }

                public void handleResult(JSONObject responseObj) {
                    if (responseObj != null) {
                        SingleUserInfo singleUserInfo = JSON.parseObject(responseObj.toString(), SingleUserInfo.class);
                        if (singleUserInfo != null) {
                            if (AccountType.isDoctor(singleUserInfo.getBasicInfo())) {
                                loadingDialog.dismiss();
                                ToastUtils.showBottom(mActivity, "该手机号已经注册为医生了");
                            } else {
                                startDiagnosisForAccount(singleUserInfo.getBasicInfo().getAccountId(), free);
                            }
                        }
                    } else {
                        // A null response means no account for this number, so one is registered
                        // using the recording's name.
                        registerPatientByPhone(idCardNumber, ecgFile.getName(), free);
                    }
                }

                @Override
                public void onFail(int errorCode, String errorMessage) {

                    ToastUtils.showBottom(mActivity, "" + errorMessage);

                    loadingDialog.dismiss();
                }
            });
        }
    }


    /**
     * Creates an order for this recording with the chosen hospital and any stored hospital-number
     * extras, and records it in payResult with status 1. A free order uploads after a 500 ms delay
     * without payment. A paid order opens the payment screen, and its result arrives in
     * onActivityResult. In both cases the stored extras are removed once the order exists.
     */
    private void payForDiagnosis(final String accountId, final String hosCode, final boolean free) {
        final String payBusNumber = ecgFile.createPayBusNumber(mActivity);
        List<String> busNumbers = new ArrayList<>();
        busNumbers.add(payBusNumber);


        if (free) {
            final Map<String, String> hosnoExt = NoEncryptCorePref.getInstance(mActivity).getHosnoInfo(ecgFile.getLocalPath());
            BusinessLogic.createEcgOrder(accountId, hosCode, payBusNumber, hosnoExt, new ResultCallback() {
                @Override
                public void onSuccess(Object result) {
                    handleResult((JSONObject) result);
                }

                public void handleResult(JSONObject responseObj) {
                    int orderId = responseObj.optInt("orderId");

                    payResult = new EcgPayResult(payBusNumber, orderId, 1);

                    if (hosnoExt != null && !hosnoExt.isEmpty()) {
                        NoEncryptCorePref.getInstance(mActivity).remove("hosno_" + ecgFile.getLocalPath());
                    }

                    // The delayed step marks the order as paid (status 2) and uploads under
                    // patientAccountId, which startDiagnosisForAccount set earlier.
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.setMessage("正在将该心电图上传给远程医生...");
                            updateButtonsByStatus(2);
                            loadingDialog.show();
                            uploadEcgFile(patientAccountId);
                        }
                    }, 500);

                    sendEcgFileChangedBroadcast();

                }

                @Override
                public void onFail(int errorCode, String errorMessage) {

                    loadingDialog.dismiss();

                    ToastUtils.showBottom(mActivity, "" + errorMessage);
                }
            });
        } else {
            loadingDialog.setMessage("正在准备支付...，请稍候");
            loadingDialog.show();
            final Map<String, String> hosnoExt = NoEncryptCorePref.getInstance(mActivity).getHosnoInfo(ecgFile.getLocalPath());
            BusinessLogic.createEcgOrder(accountId, hosCode, payBusNumber, hosnoExt, new ResultCallback() {
                @Override
                public void onSuccess(Object result) {
                    handleResult((JSONObject) result);
                }

                public void handleResult(JSONObject responseObj) {
                    loadingDialog.dismiss();

                    int orderId = responseObj.optInt("orderId");

                    payResult = new EcgPayResult(payBusNumber, orderId, 1);

                    startPayment("" + orderId);


                    if (hosnoExt != null && !hosnoExt.isEmpty()) {
                        NoEncryptCorePref.getInstance(mActivity).remove("hosno_" + ecgFile.getLocalPath());
                    }
                }

                @Override
                public void onFail(int errorCode, String errorMessage) {

                    loadingDialog.dismiss();

                    ToastUtils.showBottom(mActivity, "" + errorMessage);
                }
            });
        }
    }

    /**
     * Registers an account for a phone number with a random password, then continues with
     * startDiagnosisForAccount. Age and gender saved for this number are read before they are
     * deleted. Their update is attempted first, and the flow continues whether that update
     * succeeds or fails.
     */
    private void registerPatientByPhone(final String phone,
                                        final String name,
                                        final boolean free) {
        final String password = CommonUtils.generateRandomString();
        new LoginClient(mActivity).registerAccount(phone, password, "",
                name, "1", "",
                new ResultCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        handleResult((JSONObject) result);
                    }

                    public void handleResult(JSONObject obj) {
                        final String[] basicInfo = CoreDataPref.getInstance(mActivity).getEcgAccountInfo(phone);

                        final String accountId = obj.optString("accountId");

                        if (TextUtils.isEmpty(accountId)) {
                            ToastUtils.showBottom(mActivity, "手机号码注册失败，请稍候再试");
                            loadingDialog.dismiss();
                        } else {
                            CoreDataPref.getInstance(mActivity).removeEcgAccountInfo(phone);
                            // The profile is updated first only when at least the age and
                            // gender were stored.
                            if (basicInfo != null && basicInfo.length > 1) {
                                // An age that does not parse stays 0, so the birthday is computed
                                // as zero years ago.
                                int age = 0;
                                try {
                                    age = Integer.parseInt(basicInfo[0]);
                                } catch (Exception ex) {
                                }

                                String gender = basicInfo[1];
                                Map<String, String> params = new HashMap<>();
                                params.put("gender", gender);
                                params.put("birthday", CommonUtils.getDateYearsAgo(age));

                                BusinessLogic.updateAccountInfo(params, obj.optString("accountId"), new ResultCallback() {
                                    @Override
                                    public void onSuccess(Object result) {
                                        startDiagnosisForAccount(accountId, free);
                                    }

                                    @Override
                                    public void onFail(int errorCode, String errorMessage) {
                                        startDiagnosisForAccount(accountId, free);
                                    }
                                });
                            } else {
                                startDiagnosisForAccount(accountId, free);
                            }
                        }
                    }

                    @Override
                    public void onFail(int errorCode, String errorMessage) {

                        ToastUtils.showBottom(mActivity, "" + errorMessage);

                        loadingDialog.dismiss();
                    }
                });
    }

    /**
     * Creates or signs in an account from the recording's ID card and name. An empty account ID
     * shows a failure toast and stops the chain.
     */
    private void registerPatientByIdCard(final boolean free) {
        BusinessLogic.submitLoginRequest(ecgFile.getIdCardNumber(),
                ecgFile.getName(), "ecg-check",
                new ResultCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        handleResult((JSONObject) result);
                    }

                    public void handleResult(JSONObject obj) {
                        final String accountId = obj.optString("accountId");

                        if (TextUtils.isEmpty(accountId)) {
                            ToastUtils.showBottom(mActivity, "身份证注册失败，请稍候再试");
                        } else {
                            startDiagnosisForAccount(accountId, free);
                        }
                    }

                    @Override
                    public void onFail(int errorCode, String errorMessage) {

                        ToastUtils.showBottom(mActivity,
                                TextUtils.isEmpty(errorMessage) ? "身份证注册失败，请稍候再试" : errorMessage);

                        loadingDialog.dismiss();
                    }
                });
    }

    /**
     * Sends the local file under the order number stored in payResult; without an order it only
     * closes the dialog. Version-three files are sent as version 3, all others as version 2.
     * Success moves the buttons to status 3 and tells other screens the file list changed.
     */
    private void uploadEcgFile(final String accountId) {
        if (payResult == null) {
            loadingDialog.dismiss();
            return;
        }

        String busNumber = String.valueOf(payResult.getOrderId());

        List<String> filePaths = new ArrayList<>();
        filePaths.add(ecgFile.getLocalPath());

        int fileVersion = isFileVersionThree()? 3 : 2;

        BusinessLogic.fetchEcgFileList(accountId, filePaths, busNumber, true, fileVersion, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                handleResult((List<EcgFile>) result);
            }

            public void handleResult(List<EcgFile> resultFiles) {
                ToastUtils.showBottom(mActivity, "上传成功，请耐心等待专业医生的诊断结果");

                loadingDialog.dismiss();

                updateButtonsByStatus(3);

                sendEcgFileChangedBroadcast();

                // Only a new measurement, not one opened from the file list, tells listeners to
                // clear the basic patient information.
                if (!isFromFileList()) {
                    sendClearBasicInfoBroadcast();
                }

            }

            @Override
            public void onFail(int errorCode, String errorMessage) {
                loadingDialog.dismiss();

                ToastUtils.showBottom(mActivity, TextUtils.isEmpty(errorMessage) ? "上传失败" : errorMessage);
            }
        });
    }

    /**
     * Fetches the hospitals that can diagnose. Each entry of "dataList" becomes an option with
     * name, code and fee. An empty or missing list ends the flow with a toast.
     */
    private void queryUpperHospitals() {
        loadingDialog.setMessage("正在查询上级医院...，请稍候");
        loadingDialog.show();
        BusinessLogic.fetchEcgHospitals(new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                handleResult((JSONObject) result);
            }

            public void handleResult(JSONObject resultObj) {
                loadingDialog.dismiss();

                JSONArray array = resultObj.optJSONArray("dataList");

                List<HospitalOption> list = new ArrayList<>();
                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject itemObj = array.optJSONObject(i);
                        HospitalOption hospitalOption = new HospitalOption();
                        hospitalOption.setHosHisName(itemObj.optString("hosHisName"));
                        hospitalOption.setHosHisCode(itemObj.optString("hosHisCode"));
                        hospitalOption.setAmount(itemObj.optDouble("amount"));
                        list.add(hospitalOption);
                    }

                    showHospitalPicker(list);

                } else {
                    ToastUtils.showBottom(mActivity, "没有上级医院");
                }
            }

            @Override
            public void onFail(int errorCode, String errorMessage) {

                loadingDialog.dismiss();

                ToastUtils.showBottom(mActivity, "" + errorMessage);
            }
        });
    }

    /**
     * Names are added in list order, so the index of the tapped menu item is also the index into
     * options.
     */
    private void showHospitalPicker(final List<HospitalOption> options) {
        final ContextPopupMenu popupMenu = new ContextPopupMenu(mActivity);
        List<String> hosnames = new ArrayList<>();
        for (HospitalOption opt : options) {
            hosnames.add(opt.getHosHisName());
        }
        popupMenu.setTitle("请选择上级医院");
        popupMenu.setTitleVisibility(View.VISIBLE);
        popupMenu.setItems(hosnames.toArray(new String[0]));
        popupMenu.setOnItemClickListener(new ContextPopupMenu.MenuItemClickListener() {
            @Override
            public void onItemClick(String item, int index) {
                final String code = options.get(index).getHosHisCode();
                final double amount = options.get(index).getAmount();
                showPaymentConfirm(item, amount, code);
                popupMenu.dismiss();
            }
        });
        popupMenu.show();
    }

    /**
     * A fee of exactly 0 switches both the message and the button to the free upload path.
     * Confirming stores the hospital code for startPayment and creates the order for
     * patientAccountId.
     */
    private void showPaymentConfirm(String hosname, final double amount, final String hosCode) {
        String message = String.format(amount == 0 ? "您选择了\"%s\"，此医院免费，是否确定上传？" :
                "您选择了\"%s\"，支付金额%s，是否继续支付？", hosname, String.valueOf(amount));
        CustomAlertDialog.showStringConfirmDialog(mActivity, "温馨提示", message,
                amount == 0 ? "开始上传" : "继续支付",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        hosHisCode = hosCode;
                        payForDiagnosis(patientAccountId, hosCode, amount == 0);
                    }
                }, "取消",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });
    }

    private void sendEcgFileChangedBroadcast() {
        Intent intent = new Intent("ecg_file_changed");
        LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intent);
    }

    private void sendAiDiagnosedBroadcast(String path) {
        Intent intent = new Intent("ecg_file_ai_diagnosed_changed");
        intent.putExtra("filePath", path);
        LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intent);
    }

    /**
     * Holds one hospital choice from queryUpperHospitals.
     */
    private class HospitalOption implements Serializable {

        private double amount;
        private String hosHisCode;
        private String hosHisName;


        public double getAmount() {
            return amount;
        }

        public void setAmount(double amount) {
            this.amount = amount;
        }

        public String getHosHisName() {
            return hosHisName;
        }

        public void setHosHisName(String hosHisName) {
            this.hosHisName = hosHisName;
        }

        public String getHosHisCode() {
            return hosHisCode;
        }

        public void setHosHisCode(String hosHisCode) {
            this.hosHisCode = hosHisCode;
        }
    }

    /**
     * Handles request code 301. RESULT_OK with data uploads after a 500 ms delay under
     * patientAccountId and shows status 2. Any other result returns the buttons to unpaid (status
     * 1). Either way, other screens are told the file changed.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 301) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.setMessage("支付成功，正在将该心电图上传给远程医生...");
                        updateButtonsByStatus(2);
                        loadingDialog.show();
                        uploadEcgFile(patientAccountId);
                    }
                }, 500);

            } else {
                updateButtonsByStatus(1);
            }

            sendEcgFileChangedBroadcast();
        }
    }

    /**
     * Stores the account for the later payment and upload steps, then fetches the doctor–patient
     * record detail. The response content is not used. Without an order it asks to confirm the
     * charge, which leads to the hospital list. With an order it goes straight to payment for that
     * order.
     */
    public void startDiagnosisForAccount(final String accountId, final boolean free) {
        patientAccountId = accountId;

        BusinessLogic.fetchRecordDetail(accountId, "" + AddFriendRequestType.DOCTOR_PATIENT.ordinal(), new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                handleResult((JSONObject) result);
            }

            public void handleResult(JSONObject resultObj) {


                if (payResult == null) {
                    showChargeConfirm();
                } else {
                    startPayment("" + payResult.getOrderId());
                }
                loadingDialog.dismiss();
            }

            @Override
            public void onFail(int errorCode, String errorMessage) {

                loadingDialog.dismiss();

                ToastUtils.showBottom(mActivity, "" + errorMessage);
            }
        });
    }

    /**
     * Requests the refund under the current order number and shows status 6 on success. payResult
     * must be set, which holds when the rejected status came from it.
     */
    public void refundDiagnosis() {
        String orderId = String.valueOf(payResult.getOrderId());

        loadingDialog.setMessage("正在申请退款，请稍候...");
        loadingDialog.show();

        BusinessLogic.fetchJsonByNumber(orderId, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                handleResult((JSONObject) result);
            }

            public void handleResult(JSONObject resultObj) {
                loadingDialog.dismiss();

                ToastUtils.showBottom(mActivity, "退款成功");

                updateButtonsByStatus(6);

                sendEcgFileChangedBroadcast();
            }

            @Override
            public void onFail(int errorCode, String errorMessage) {
                loadingDialog.dismiss();

                ToastUtils.showBottom(mActivity, "" + errorMessage);
            }
        });

    }

    /**
     * After the user confirms, resolves the patient account the same way as the other flows and
     * opens that patient's medical profile. If no account is found, an empty ID is passed.
     */
    private void showViewRecordsDialog() {
        CustomAlertDialog.showStringMessageDialog(mActivity, "提示", "诊断结果已经保存到mHis->普通患者->医疗档案（患者姓名）中",
                "前往查看", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final String idCardNumber = ecgFile.getIdCardNumber();

                        loadingDialog.setMessage("操作进行中...");
                        loadingDialog.show();
                        boolean validId = new IdCardValidator().isValid(idCardNumber);
                        if (validId) {
                            BusinessLogic.getUserAccountInfo(idCardNumber, new ResultCallback() {
                                @Override
                                public void onSuccess(Object result) {
                                    handleResult((RawUserInfo) result);
                                }

                                public void handleResult(RawUserInfo userInfo) {
                                    loadingDialog.dismiss();
                                    if (userInfo != null) {
                                        ActivityUtils.startEcgMedicalProfile(mActivity, userInfo.getAccountId());
                                    } else {
                                        ActivityUtils.startEcgMedicalProfile(mActivity, "");
                                    }
                                }

                                @Override
                                public void onFail(int errorCode, String errorMessage) {

                                    ToastUtils.showBottom(mActivity, "" + errorMessage);

                                    loadingDialog.dismiss();
                                }
                            });
                        } else {
                            BusinessLogic.requestVerificationCode("", idCardNumber, new ResultCallback() {
                                @Override
                                public void onSuccess(Object result) {
                                    handleResult((JSONObject) result);
                                }

                                public void handleResult(JSONObject responseObj) {
                                    loadingDialog.dismiss();
                                    if (responseObj != null) {
                                        SingleUserInfo singleUserInfo = JSON.parseObject(responseObj.toString(), SingleUserInfo.class);
                                        if (singleUserInfo != null) {
                                            ActivityUtils.startEcgMedicalProfile(mActivity, singleUserInfo.getAccountId());
                                        } else {
                                            ActivityUtils.startEcgMedicalProfile(mActivity, "");
                                        }
                                    } else {
                                        ToastUtils.showBottom(mActivity, "无效的用户");
                                    }
                                }

                                @Override
                                public void onFail(int errorCode, String errorMessage) {

                                    ToastUtils.showBottom(mActivity, "" + errorMessage);

                                    loadingDialog.dismiss();
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Cancelling does nothing, which leaves the loading state as startDiagnosisForAccount left it.
     */
    private void showChargeConfirm() {
        CustomAlertDialog.showConfirmDialog(mActivity, "提示", "该服务可能需要收费，是否继续？",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        queryUpperHospitals();
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
    }

    /**
     * Opens payment for the given order ID together with the selected hospital code.
     */
    private void startPayment(String result) {
        ActivityUtils.startSelectPaymentActivity(mActivity, ProductType.ECGTAB, result, hosHisCode);
    }

    /**
     * Back closes an open tip popup first, then an open zoom popup, and only then leaves the
     * screen.
     */
    @Override
    public void onBackPressed() {
        if (tipPopup != null && tipPopup.isShowing()) {
            tipPopup.dismissPopup();
        } else if (longPressPopup != null && longPressPopup.isShowing()) {
            longPressPopup.dismissPopup();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Marks the analysis finished in the file on a worker thread and in memory, then returns to
     * the main thread to refresh the result views, status text and button. It broadcasts the
     * change, adds this recording's pay business number to the pending list, sends all pending
     * entries, and updates the cached summary so other screens see it as finished.
     */
    private void runManualAiDiagnosis() {
        loadingDialog.show();
        loadingDialog.setMessage("正在生成人工智能诊断结果...");

        new Thread() {
            @Override
            public void run() {
                EcgReportParser.markAiDiagnoseFinished(ecgFile.getLocalPath(), true);

                ecgFile.getSimpleECGData().getEcgDataAIResult().setAiDiagnoseFinished(true);

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();

                        ToastUtils.showBottom(mActivity, "人工智能诊断已完成，请查看本页中的\"分析结果\"");

                        updateAiResultViews();

                        aiStatusText.setVisibility(View.VISIBLE);
                        aiStatusText.setText("人工智能诊断已完成");

                        showAiButton();

                        sendAiDiagnosedBroadcast(ecgFile.getLocalPath());

                        CoreDataPref.getInstance(mActivity).addEcgAiStat(ecgFile.createPayBusNumber(mActivity));

                        uploadPendingFiles();

                        SimpleECGData simpleECGData = BusinessLogic.getSimpleEcgDataByPath(ecgFile.getLocalPath());
                        if (simpleECGData != null) {
                            simpleECGData.getEcgDataAIResult().setAiDiagnoseFinished(true);
                            BusinessLogic.saveSimpleEcgData(simpleECGData);
                        }

                    }
                });
            }
        }.start();
    }

    /**
     * Sends each pending entry to the server and removes it from the list only on success. Entries
     * that fail stay in the list and are sent again after the next analysis.
     */
    private void uploadPendingFiles() {
        List<String> list = CoreDataPref.getInstance(mActivity).getEcgAiStats();
        if (list == null || list.isEmpty()) {
            return;
        }

        for (final String pendingId : list) {
            BusinessLogic.fetchJsonByString(pendingId, new ResultCallback() {
                @Override
                public void onSuccess(Object result) {
                    handleResult((JSONObject) result);
                }

                public void handleResult(JSONObject resultObj) {
                    CoreDataPref.getInstance(mActivity).removeEcgAiStat(pendingId);
                }

                @Override
                public void onFail(int errorCode, String errorMessage) {

                }
            });
        }
    }
}
