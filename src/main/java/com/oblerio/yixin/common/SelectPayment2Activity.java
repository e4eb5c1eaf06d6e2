/*
 * Runs a payment-method chooser for one order. The order details arrive as a JSON string in the
 * launching Intent. There are two QR-code options for a patient to scan and three in-app options:
 * zhifubao, weixin and yuCoin. onCreate reads the parameters, wires the views, builds two
 * countdowns, starts a repeating paid-status poll, and then asks the backend which platforms are
 * enabled. That reply decides which rows show and which QR codes are fetched. The five checkboxes
 * act as one exclusive group, and the pay button dispatches on whichever is checked. A detected
 * payment or a successful yuCoin payment ends the screen with RESULT_OK and the businessNo.
 */
package com.oblerio.yixin.common;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblerio.yixin.R;
import com.oblerio.yixin.common.baseactivity.SlideAnimActivity;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.CustomAlertDialog;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.component.TitleBar;
import com.oblerio.yixin.common.utils.NetworkUtils;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.PaymentHelper;
import com.oblerio.yixin.core.date.DateUtils;
import com.oblerio.yixin.core.date.QrCodeGenerator;
import com.oblerio.yixin.core.model.AccountType;
import com.oblerio.yixin.core.model.PaySuccess;
import com.oblerio.yixin.core.model.PaymentPlatForm;
import com.oblerio.yixin.core.model.PaymentType;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择支付方式
 */
public class SelectPayment2Activity extends SlideAnimActivity {

    /**
     * Created in initViews and made cancelable. Each method that sends a request shows it before
     * the call and dismisses it in both the success and the failure callback.
     */
    private LoadingDialog loadingDialog;
    /**
     * Parsed from the "payment_param" extra. It stays null when that extra is missing, empty or
     * not valid JSON. Each request method checks for null first: checkPaymentResult returns
     * silently, and the others show a toast. The keys read are app, businessNo, subject and
     * totalAmount.
     */
    private JSONObject paymentParams;

    private TextView priceText;
    /**
     * These five boxes form one exclusive selection. Each select or show method sets exactly one
     * of them and clears the other four. Only loadPaymentPlatform can leave none checked, by
     * clearing the weixin QR box.
     */
    private CheckBox zhifubaoQrCheckBox;
    private CheckBox weixinQrCheckBox;
    private CheckBox zhifubaoCheckBox;
    private CheckBox weixinCheckBox;
    private CheckBox yuCoinCheckBox;

    /**
     * Each row and its checkbox get the same listener class, so tapping either one selects that
     * option.
     */
    private RelativeLayout zhifubaoQrCodeRow;
    private RelativeLayout weixinQrCodeRow;
    private RelativeLayout zhifubaoPaymentRow;
    private RelativeLayout weixinPaymentRow;
    private RelativeLayout yuCoinPaymentRow;
    private TextView payText;

    private TextView payForPatientTitle;
    private TextView payForPatientTips;
    /**
     * These are the group containers for the QR options and the in-app options. The fromH5 flag
     * and the platform reply toggle their visibility.
     */
    private View qrCodeSelectLayout;
    private View appPaymentLayout;

    private View weixinQrCodeView;
    private View zhifubaoQrCodeView;
    private LinearLayout weixinQrCodeAndTimer;
    private LinearLayout zhifubaoQrCodeAndTimer;
    private ImageView zhifubaoQrImage;
    private ImageView weixinQrImage;
    /**
     * These hold the generated QR images. The load methods fill them, the refresh methods push
     * them into the ImageViews, and a countdown's onFinish sets its bitmap back to null.
     */
    private Bitmap zhifubaoQrBitmap;
    private Bitmap weixinQrBitmap;
    private TextView weixinCountTimerText;
    private TextView zhifubaoCountTimerText;
    private CountDownTimer weixinCountDownTimer;
    private CountDownTimer zhifubaoCountDownTimer;
    /**
     * 30 * 60 * 1000 = 1,800,000 ms, i.e. 30 minutes. Both countdowns run this long and tick once
     * per second.
     */
    private long qrExpireMillis = 30 * 60 * 1000L;
    /**
     * Set true by the first showZhifubaoQr call, whether or not a bitmap was ready at that time.
     * Once true, later calls never start the zhifubao countdown.
     */
    private boolean zhifubaoQrStarted = false;

    /**
     * Read from the "is_from_h5" extra, defaulting to false. When true, the QR section starts
     * hidden and the pay button demands one of the three in-app options.
     */
    private boolean fromH5 = false;

    /**
     * Runs on its own background thread. stopPolling cancels it and sets it to null, so a
     * cancelled Timer is never scheduled again and repeated stops do nothing.
     */
    private Timer pollTimer = new Timer();
    /**
     * The only message code pollHandler acts on. Messages with any other code are ignored.
     */
    private final int pollMessageWhat = 100;
    /**
     * The initial 5 s is overwritten by startPolling with the network-dependent value before the
     * Timer is scheduled.
     */
    private long pollInterval = 5 * 1000;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the Activity, which is
     * the main thread. The TimerTask runs on the Timer thread and only posts a message here, so
     * checkPaymentResult and its UI work run on the main thread.
     */
    private Handler pollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == pollMessageWhat) {
                checkPaymentResult();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order of these calls matters. readPaymentParams must run before initViews, which
        // reads fromH5. initViews creates loadingDialog, which queryPrice and the QR loads use.
        // The countdowns must exist before loadPaymentPlatform can trigger a QR load that starts
        // one.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_payment2);
        showFeeDialog();
        readPaymentParams();
        initViews();
        initCountDownTimers();
        startPolling();
        loadPaymentPlatform();
        queryPrice();
    }

    /**
     * A JSONException is only printed, so malformed input leaves paymentParams null. Later calls
     * then toast a message and return.
     */
    private void readPaymentParams() {
        if (getIntent() != null) {
            String payParamString = getIntent().getStringExtra("payment_param");
            fromH5 = getIntent().getBooleanExtra("is_from_h5", false);
            if (!TextUtils.isEmpty(payParamString)) {
                try {
                    paymentParams = new JSONObject(payParamString);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void initViews() {
        loadingDialog = LoadingDialog.create(mActivity);
        loadingDialog.setCancelable(true);
        priceText = (TextView) findViewById(R.id.tv_payment_price);

        zhifubaoQrCheckBox = (CheckBox) findViewById(R.id.checkbox_zhifubao_qr_code);
        weixinQrCheckBox = (CheckBox)findViewById(R.id.checkbox_weixin_qr_code);
        zhifubaoCheckBox = (CheckBox) findViewById(R.id.checkbox_zhifubao);
        weixinCheckBox = (CheckBox)findViewById(R.id.checkbox_weixin);
        yuCoinCheckBox = (CheckBox)findViewById(R.id.checkbox_yu_coin);

        zhifubaoQrCodeRow = (RelativeLayout)findViewById(R.id.rl_zhifubao_payment_qr_code);
        weixinQrCodeRow = (RelativeLayout)findViewById(R.id.rl_weixin_payment_qr_code);
        zhifubaoPaymentRow = (RelativeLayout)findViewById(R.id.rl_zhifubao_payment);
        weixinPaymentRow = (RelativeLayout)findViewById(R.id.rl_weixin_payment);
        yuCoinPaymentRow = (RelativeLayout)findViewById(R.id.rl_yu_coin_payment);
        qrCodeSelectLayout = findViewById(R.id.ll_payment_select_qr_code);
        appPaymentLayout = findViewById(R.id.ll_payment_select_app_payment);

        weixinQrCodeView = findViewById(R.id.ll_weixin_payment_qr_code_view);
        zhifubaoQrCodeView = findViewById(R.id.ll_zhifubao_payment_qr_code_view);
        weixinQrCodeAndTimer = (LinearLayout)findViewById(R.id.ll_weixin_qr_code_and_count_timer);
        zhifubaoQrCodeAndTimer = (LinearLayout)findViewById(R.id.ll_zhifubao_qr_code_and_count_timer);
        zhifubaoQrImage = (ImageView) findViewById(R.id.iv_zhifubao_qr_code);
        weixinQrImage = (ImageView)findViewById(R.id.iv_weixin_qr_code);
        weixinCountTimerText = (TextView)findViewById(R.id.tv_weixin_count_timer);
        zhifubaoCountTimerText = (TextView)findViewById(R.id.tv_zhifubao_count_timer);
        payText = (TextView)findViewById(R.id.tv_pay);

        // Sets the initial visibility only. The reply in loadPaymentPlatform sets this layout
        // again and can show it even when fromH5 is true.
        if (fromH5) {
            qrCodeSelectLayout.setVisibility(View.GONE);
        } else {
            qrCodeSelectLayout.setVisibility(View.VISIBLE);
        }

        payForPatientTitle = (TextView)findViewById(R.id.tv_you_pay_for_patient);
        payForPatientTips = (TextView)findViewById(R.id.tv_you_pay_for_patient_tips2);
        // For user accounts the heading is replaced and the second tip is hidden. Other accounts
        // keep the layout's text.
        if (AccountType.isUser()) {
            payForPatientTitle.setText("选择支付方式");
            payForPatientTips.setVisibility(View.GONE);
        }
        // The weixin QR option is the default choice. Pressing pay without changing it ends in the
        // "scan to pay" toast, or in the "choose a method" toast when fromH5 is true.
        weixinQrCheckBox.setChecked(true);


        weixinQrCodeRow.setOnClickListener(new WeixinQrClickListener());
        weixinQrCheckBox.setOnClickListener(new WeixinQrClickListener());
        zhifubaoQrCodeRow.setOnClickListener(new ZhifubaoQrClickListener());
        zhifubaoQrCheckBox.setOnClickListener(new ZhifubaoQrClickListener());

        zhifubaoPaymentRow.setOnClickListener(new ZhifubaoClickListener());
        zhifubaoCheckBox.setOnClickListener(new ZhifubaoClickListener());
        weixinPaymentRow.setOnClickListener(new WeixinClickListener());
        weixinCheckBox.setOnClickListener(new WeixinClickListener());

        yuCoinPaymentRow.setOnClickListener(new YuCoinClickListener());
        yuCoinCheckBox.setOnClickListener(new YuCoinClickListener());

        payText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From H5 the QR boxes do not count as a choice. With only the default weixin QR
                // box checked, the button toasts and returns before dispatching.
                if (fromH5) {
                    if (!zhifubaoCheckBox.isChecked() && !weixinCheckBox.isChecked() && !yuCoinCheckBox.isChecked()) {
                        ToastUtils.showBottom(mActivity, "请选择支付方式");
                        return;
                    }
                }

                // In-app choices are checked first. Because the selection is exclusive, at most
                // one branch matches. A QR choice only reminds the user to have the patient scan,
                // since the polling loop detects that payment.
                if (zhifubaoCheckBox.isChecked()) {
                    PaymentHelper paymentHelper = new PaymentHelper();
                    paymentHelper.startPay(mActivity, PaymentType.ZHIFUBAO, paymentParams);
                } else if (weixinCheckBox.isChecked()) {
                    PaymentHelper paymentHelper = new PaymentHelper();
                    paymentHelper.startPay(mActivity, PaymentType.WEIXIN, paymentParams);
                } else if (yuCoinCheckBox.isChecked()) {
                    payWithYuCoin();
                } else if (weixinQrCheckBox.isChecked() || zhifubaoQrCheckBox.isChecked()) {
                    ToastUtils.showBottom(mActivity, "请患者扫码支付");
                } else {
                    ToastUtils.showBottom(mActivity, "请选择支付方式");
                }
            }
        });
    }

    /**
     * Both timers are built here but not started. The weixin one starts when its QR code finishes
     * loading, and the zhifubao one starts on the first showZhifubaoQr call after its bitmap
     * exists.
     */
    private void initCountDownTimers() {
        weixinCountDownTimer = new CountDownTimer(qrExpireMillis, 1000) {
            public void onTick(long millisUntilFinished) {
                // Ticks are skipped once the Activity is finishing, so no text is written to a
                // screen that is closing.
                if (mActivity.isFinishing()) {
                    return;
                }
                // For example, 1,234,567 ms left gives 1234 s, which splits into {"20","34"}. The
                // label then reads "00:20:34". The hour part is fixed at 00 because the countdown
                // never exceeds 30 minutes.
                String[] hms = splitRemainingTime(millisUntilFinished);
                weixinCountTimerText.setText("失效倒计时 00:"
                        + DateUtils.padTwoDigits(Integer.valueOf(hms[0]))
                        + ":" + DateUtils.padTwoDigits(Integer.valueOf(hms[1])));
            }

            // Clearing the bitmap as well as the image means a later showWeixinQr or refresh
            // cannot bring back the expired code.
            public void onFinish() {
                weixinQrBitmap = null;
                weixinQrImage.setImageDrawable(null);
                weixinCountTimerText.setText("二维码已失效，请返回重新获取");
            }
        };

        zhifubaoCountDownTimer = new CountDownTimer(qrExpireMillis, 1000) {
            public void onTick(long millisUntilFinished) {
                if (mActivity.isFinishing()) {
                    return;
                }
                String[] hms = splitRemainingTime(millisUntilFinished);
                zhifubaoCountTimerText.setText("失效倒计时 00:"
                        + DateUtils.padTwoDigits(Integer.valueOf(hms[0]))
                        + ":" + DateUtils.padTwoDigits(Integer.valueOf(hms[1])));
            }

            // Does the same for zhifubao as the weixin onFinish: drops the bitmap, clears the
            // image and shows the expiry notice.
            public void onFinish() {
                zhifubaoQrBitmap = null;
                zhifubaoQrImage.setImageDrawable(null);
                zhifubaoCountTimerText.setText("二维码已失效，请返回重新获取");
            }
        };
    }

    /**
     * Each of these listener classes only forwards to its select or show method. One instance is
     * attached to the row and another to its checkbox.
     */
    private class WeixinQrClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            showWeixinQr();
        }
    }

    private class ZhifubaoQrClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            showZhifubaoQr();
        }
    }

    private class ZhifubaoClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            selectZhifubao();
        }
    }

    private class WeixinClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            selectWeixin();
        }
    }

    private class YuCoinClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            selectYuCoin();
        }
    }

    /**
     * Selects the zhifubao QR option, swaps which QR and countdown block is visible, and
     * re-applies the current bitmap. That bitmap may still be null if the request has not returned
     * yet.
     */
    private void showZhifubaoQr() {
        zhifubaoQrCheckBox.setChecked(true);
        weixinQrCheckBox.setChecked(false);

        zhifubaoCheckBox.setChecked(false);
        weixinCheckBox.setChecked(false);
        yuCoinCheckBox.setChecked(false);

        zhifubaoQrCodeAndTimer.setVisibility(View.VISIBLE);
        weixinQrCodeAndTimer.setVisibility(View.GONE);

        refreshZhifubaoQrImage();

        // The Alipay countdown only starts the first time its QR code is shown
        if (!zhifubaoQrStarted && zhifubaoQrBitmap != null) {
            if (zhifubaoCountDownTimer != null) {
                zhifubaoCountDownTimer.start();
            }
        }
        // Set after the check, so the countdown can only start during the first call.
        zhifubaoQrStarted = true;
    }

    /**
     * Does not start a countdown, because loadWeixinQr starts the weixin one as soon as its image
     * arrives.
     */
    private void showWeixinQr() {
        zhifubaoQrCheckBox.setChecked(false);
        weixinQrCheckBox.setChecked(true);

        zhifubaoCheckBox.setChecked(false);
        weixinCheckBox.setChecked(false);
        yuCoinCheckBox.setChecked(false);

        zhifubaoQrCodeAndTimer.setVisibility(View.GONE);
        weixinQrCodeAndTimer.setVisibility(View.VISIBLE);

        refreshWeixinQrImage();
    }

    /**
     * Picks the zhifubao in-app option. The pay button then hands paymentParams to
     * PaymentHelper.startPay with PaymentType.ZHIFUBAO.
     */
    private void selectZhifubao() {
        zhifubaoQrCheckBox.setChecked(false);
        weixinQrCheckBox.setChecked(false);

        zhifubaoCheckBox.setChecked(true);
        weixinCheckBox.setChecked(false);
        yuCoinCheckBox.setChecked(false);
    }

    /**
     * Picks the weixin in-app option. The pay button then hands paymentParams to
     * PaymentHelper.startPay with PaymentType.WEIXIN.
     */
    private void selectWeixin() {
        zhifubaoQrCheckBox.setChecked(false);
        weixinQrCheckBox.setChecked(false);

        zhifubaoCheckBox.setChecked(false);
        weixinCheckBox.setChecked(true);
        yuCoinCheckBox.setChecked(false);
    }

    /**
     * Picks yuCoin, which the pay button routes to payWithYuCoin rather than to PaymentHelper.
     */
    private void selectYuCoin() {
        zhifubaoQrCheckBox.setChecked(false);
        weixinQrCheckBox.setChecked(false);

        zhifubaoCheckBox.setChecked(false);
        weixinCheckBox.setChecked(false);
        yuCoinCheckBox.setChecked(true);
    }

    /**
     * Passing a null bitmap clears the ImageView. That is what happens before the QR loads or
     * after the countdown expires.
     */
    private void refreshZhifubaoQrImage() {
        zhifubaoQrImage.setImageBitmap(zhifubaoQrBitmap);
    }

    private void refreshWeixinQrImage() {
        weixinQrImage.setImageBitmap(weixinQrBitmap);
    }

    /**
     * Only builds a TitleBar, sets its title and aligns it left. No dialog is shown.
     */
    private void showFeeDialog() {
        TitleBar titleBar = new TitleBar(this);
        titleBar.setTitle("交费信息");
        titleBar.alignTitleLeft();
    }

    @Override
    protected void onDestroy() {
        // Stops polling so no paid-status queries run after the screen is gone. Both countdowns
        // are cancelled and set to null so their tick and finish callbacks stop touching views.
        super.onDestroy();
        stopPolling();
        if (weixinCountDownTimer != null) {
            weixinCountDownTimer.cancel();
            weixinCountDownTimer = null;
        }

        if (zhifubaoCountDownTimer != null) {
            zhifubaoCountDownTimer.cancel();
            zhifubaoCountDownTimer = null;
        }
    }

    /**
     * Fetches the amount due for app and businessNo, and shows it as "需支付：<price>元". A null price
     * leaves the amount blank. On failure the server message is toasted, or a fallback text when
     * that message is empty.
     */
    private void queryPrice() {
        if (paymentParams == null) {
            ToastUtils.showBottom(mActivity, "支付信息为空");
            return;
        }

        loadingDialog.show();
        String app = paymentParams.optString("app");
        String businessNo = paymentParams.optString("businessNo");

        BusinessLogic.queryPaymentPrice(app, businessNo, new ResultCallback<String>() {
            @Override
            public void onSuccess(String price) {
                loadingDialog.dismiss();
                priceText.setText("需支付：" + (price == null ? "" : String.valueOf(price)) + "元");
            }

            @Override
            public void onFail(int method, String msg) {
                loadingDialog.dismiss();
                ToastUtils.showBottom(mActivity, TextUtils.isEmpty(msg) ? "未查询到商品价格" : msg);
            }
        });
    }

    /**
     * Only builds the bitmap. Unlike loadWeixinQr, it neither refreshes the image nor starts a
     * countdown; showZhifubaoQr does both when the user picks this option. An empty URL leaves the
     * bitmap unchanged.
     */
    private void loadZhifubaoQr() {
        if (paymentParams == null) {
            ToastUtils.showBottom(mActivity, "支付信息为空");
            return;
        }

        loadingDialog.show();
        String app = paymentParams.optString("app");
        String businessNo = paymentParams.optString("businessNo");
        String subject = paymentParams.optString("subject");
        String totalAmount = paymentParams.optString("totalAmount");

        BusinessLogic.getPaymentQrCode(PaymentType.ZHIFUBAO,app, businessNo, subject, totalAmount,
                new ResultCallback<String>() {
                    @Override
                    public void onSuccess(String qrCodeUrl) {
                        loadingDialog.dismiss();
                        if (TextUtils.isEmpty(qrCodeUrl)) {
                            return;
                        }
                        zhifubaoQrBitmap = createQrBitmap(qrCodeUrl);
                    }

                    @Override
                    public void onFail(int method, String msg) {
                        loadingDialog.dismiss();
                        ToastUtils.showBottom(mActivity, "获取支付宝二维码失败");
                    }
                });
    }

    /**
     * Requests the weixin QR content with the same four parameters as the zhifubao request.
     */
    private void loadWeixinQr() {
        if (paymentParams == null) {
            ToastUtils.showBottom(mActivity, "支付信息为空");
            return;
        }

        loadingDialog.show();
        String app = paymentParams.optString("app");
        String businessNo = paymentParams.optString("businessNo");
        String subject = paymentParams.optString("subject");
        String totalAmount = paymentParams.optString("totalAmount");

        BusinessLogic.getPaymentQrCode(PaymentType.WEIXIN,app, businessNo, subject, totalAmount,
                new ResultCallback<String>() {

                    @Override
                    public void onSuccess(String qrCodeUrl) {
                        loadingDialog.dismiss();
                        if (TextUtils.isEmpty(qrCodeUrl)) {
                            return;
                        }

                        // Because weixin QR is the default selection, its image is shown right
                        // away and its 30-minute countdown begins from this moment.
                        weixinQrBitmap = createQrBitmap(qrCodeUrl);

                        refreshWeixinQrImage();

                        if (weixinCountDownTimer != null) {
                            weixinCountDownTimer.start();
                        }
                    }

                    @Override
                    public void onFail(int method, String msg) {
                        loadingDialog.dismiss();
                        ToastUtils.showBottom(mActivity, "获取微信二维码失败");
                    }
                });
    }

    /**
     * The size is the dimension resource converted to whole pixels.
     * QrCodeGenerator.createQrCodeBitmap draws the code at that width.
     */
    private Bitmap createQrBitmap(String content) {
        int qrWidth =
                mActivity.getResources().getDimensionPixelSize(R.dimen.activity_group_sr_code_image_width);
        return QrCodeGenerator.createQrCodeBitmap(content, qrWidth);
    }

    private void startPolling() {
        // Timer.schedule with a period is fixed-delay. The first check runs after 200 ms, and each
        // later one runs pollInterval after the previous run started, so every 3 s on wifi.
        pollInterval = getPollInterval();
        pollTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                pollHandler.sendEmptyMessage(pollMessageWhat);
            }
        }, 200, pollInterval);
    }

    /**
     * Unknown and no-network states are tested first, and both give 5 s. Only wifi or the "other"
     * type gives the faster 3 s; every remaining type falls back to 5 s.
     */
    private long getPollInterval() {
        if (NetworkUtils.isNetworkTypeUnknown(mActivity)) {
            return 5 * 1000;
        } else if (NetworkUtils.isNetworkTypeNone(mActivity)) {
            return 5 * 1000;
        } else if (NetworkUtils.isWifiConnected(mActivity) || NetworkUtils.isNetworkTypeOther(mActivity)) {
            return 3 * 1000;
        } else {
            return 5 * 1000;
        }
    }

    /**
     * Called both when payment is detected and from onDestroy. cancel discards any pending runs,
     * and setting the field to null makes the second call do nothing.
     */
    private void stopPolling() {
        if (pollTimer != null) {
            pollTimer.cancel();
            pollTimer.purge();
            pollTimer = null;
        }
    }

    /**
     * Wraps the single businessNo in a list and looks only at the first PaySuccess returned. A
     * payResult of "1" counts as paid. Empty replies and failures are ignored, so the next tick
     * simply asks again.
     */
    private void checkPaymentResult() {
        if (paymentParams == null) {
            return;
        }

        String app = paymentParams.optString("app");
        String businessNo = paymentParams.optString("businessNo");
        List<String> businessNos = new ArrayList<>();
        businessNos.add(businessNo);
        PaymentHelper paymentHelper = new PaymentHelper();
        paymentHelper.queryPaySuccess(app, businessNos,
                new ResultCallback<List<PaySuccess>>() {
                    @Override
                    public void onSuccess(List<PaySuccess> list) {
                        if (mActivity.isFinishing()) {
                            return;
                        }

                        if (list == null || list.isEmpty()) {
                            return;
                        }

                        PaySuccess paySuccess = list.get(0);
                        if (TextUtils.equals("1", paySuccess.getPayResult())) {
                            // Polling stops before the dialog opens, so later ticks do not open
                            // the result dialog again.
                            stopPolling();
                            showResultDialog("本单已经支付成功", true);
                        }
                    }

                    @Override
                    public void onFail(int method, String msg) {

                    }
                });
    }

    /**
     * Closes any open CustomAlertDialog before showing this one. When isClose is true, confirming
     * the dialog finishes the screen with its result.
     */
    private void showResultDialog(String msg, final boolean isClose) {
        if (mActivity.isFinishing()) {
            return;
        }

        CustomAlertDialog.dismissAll();
        CustomAlertDialog.showDialogWithCancelable(mActivity, "提示", msg, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomAlertDialog.dismissAll();
                if (isClose) {
                    finishWithResult();
                }
            }
        }, false);
    }

    /**
     * Hands the businessNo back to the caller with RESULT_OK, so the caller can tell which order
     * was paid.
     */
    private void finishWithResult() {
        Intent intent = new Intent();
        intent.putExtra("businessNo", paymentParams.optString("businessNo"));
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Returns {minutes, seconds} as strings. Anything under one second gives {"0","0"}. For
     * example, 59,999 ms gives 59 s, which is {"0","59"}. Minutes are not wrapped at 60.
     */
    private String[] splitRemainingTime(long remainingTime) {
        if (remainingTime < 1000) {
            return new String[]{"0", "0"};
        }

        long temp = remainingTime / 1000;
        long m = temp / 60;
        temp = temp % 60;

        String[] hms = new String[2];
        hms[0] = String.valueOf(m);
        hms[1] = String.valueOf(temp);
        return hms;
    }

    /**
     * On success this finishes straight away after a toast, without the dialog used when polling
     * detects payment. On failure it toasts the server message or a fallback text.
     */
    private void payWithYuCoin() {
        if (paymentParams == null) {
            ToastUtils.showBottom(mActivity, "支付信息为空");
            return;
        }

        loadingDialog.show();
        String app = paymentParams.optString("app");
        String businessNo = paymentParams.optString("businessNo");
        String subject = paymentParams.optString("subject");
        String totalAmount = paymentParams.optString("totalAmount");

        BusinessLogic.payByYuCoin(app, businessNo, subject, totalAmount,
                new ResultCallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject object) {
                        loadingDialog.dismiss();
                        ToastUtils.showBottom(mActivity, "支付成功");
                        finishWithResult();
                    }

                    @Override
                    public void onFail(int method, String msg) {
                        loadingDialog.dismiss();
                        ToastUtils.showBottom(mActivity, TextUtils.isEmpty(msg) ? "支付失败，请重试" : msg);
                    }
                });
    }

    /**
     * Asks which payment channels this order allows. A channel is enabled only when its flag
     * equals "1".
     */
    private void loadPaymentPlatform() {
        if (paymentParams == null) {
            ToastUtils.showBottom(mActivity, "支付信息为空");
            return;
        }

        BusinessLogic.queryPaymentPlatform(paymentParams.optString("app"),
                paymentParams.optString("businessNo"),
                new ResultCallback<PaymentPlatForm>() {

                    @Override
                    public void onSuccess(PaymentPlatForm paymentPlatForm) {
                        if (paymentPlatForm != null) {
                            if (TextUtils.equals("1", paymentPlatForm.getYubi())) {
                                yuCoinPaymentRow.setVisibility(View.VISIBLE);
                            } else {
                                yuCoinPaymentRow.setVisibility(View.GONE);
                            }

                            // The QR section shows if either QR flag is "1". This can override the
                            // hiding done for fromH5.
                            if (TextUtils.equals("1", paymentPlatForm.getAli_qrcode())
                                    || TextUtils.equals("1", paymentPlatForm.getWx_qrcode())) {
                                qrCodeSelectLayout.setVisibility(View.VISIBLE);
                            } else {
                                qrCodeSelectLayout.setVisibility(View.GONE);
                            }

                            if (TextUtils.equals("1", paymentPlatForm.getAli_qrcode())) {
                                zhifubaoQrCodeView.setVisibility(View.VISIBLE);
                                loadZhifubaoQr();
                            } else {
                                zhifubaoQrCodeView.setVisibility(View.GONE);
                            }


                            if (TextUtils.equals("1", paymentPlatForm.getWx_qrcode())) {
                                weixinQrCodeView.setVisibility(View.VISIBLE);
                                loadWeixinQr();
                            } else {
                                weixinQrCodeView.setVisibility(View.GONE);
                                // With weixin QR disabled its default check is removed, so no
                                // option stays selected until the user taps one.
                                weixinQrCheckBox.setChecked(false);
                            }

                            // The in-app section shows if any of the three in-app flags is "1";
                            // each row below then follows its own flag.
                            if (TextUtils.equals("1", paymentPlatForm.getAli_app())
                                    || TextUtils.equals("1", paymentPlatForm.getWx_app())
                                    || TextUtils.equals("1", paymentPlatForm.getYubi())) {
                                appPaymentLayout.setVisibility(View.VISIBLE);
                            } else {
                                appPaymentLayout.setVisibility(View.GONE);
                            }

                            if (TextUtils.equals("1", paymentPlatForm.getAli_app())) {
                                zhifubaoPaymentRow.setVisibility(View.VISIBLE);
                            } else {
                                zhifubaoPaymentRow.setVisibility(View.GONE);
                            }

                            if (TextUtils.equals("1", paymentPlatForm.getWx_app())) {
                                weixinPaymentRow.setVisibility(View.VISIBLE);
                            } else {
                                weixinPaymentRow.setVisibility(View.GONE);
                            }
                        } else {
                            // When the reply is null, yuCoin is hidden and both QR codes are
                            // requested. The other rows and sections keep the visibility set in
                            // initViews, which is also what onFail does.
                            yuCoinPaymentRow.setVisibility(View.GONE);
                            loadWeixinQr();
                            loadZhifubaoQr();
                        }
                    }

                    @Override
                    public void onFail(int method, String msg) {
                        yuCoinPaymentRow.setVisibility(View.GONE);
                        loadWeixinQr();
                        loadZhifubaoQr();
                    }
                });
    }
}
