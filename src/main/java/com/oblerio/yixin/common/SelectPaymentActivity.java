/*
 * Lets the user pick one of three ways to pay for an order described by a JSON string passed in
 * the intent, then either starts an in-app payment or shows server-generated payment QR codes.
 * onCreate reads the intent, builds the views, starts a repeating server poll, registers a local
 * broadcast receiver and loads the price, in that order. Payment completion can arrive two ways: a
 * local broadcast whose result extra is "1", or a poll response whose first entry reports "1".
 * Either path ends the activity with RESULT_OK. The parsed paymentParams object is shared by the
 * pay button, price lookup, QR fetch and poll, and each of these reads the "app" and "businessNo"
 * keys.
 */
package com.oblerio.yixin.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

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
import com.oblerio.yixin.core.date.QrCodeGenerator;
import com.oblerio.yixin.core.model.PaySuccess;
import com.oblerio.yixin.core.model.PaymentType;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The three check boxes act as one radio group: each select method checks exactly one and updates
 * the QR panel and pay button to match, and both a row and its check box route to the same select
 * method.
 */
public class SelectPaymentActivity extends SlideAnimActivity {
    private CheckBox zhifubaoCheckBox;
    private CheckBox weixinCheckBox;
    private CheckBox scanQrCodeCheckBox;
    private RelativeLayout zhifubaoLayout;
    private RelativeLayout weixinLayout;
    private RelativeLayout scanQrCodeLayout;
    private LinearLayout qrCodeLayout;
    private TextView zhifubaoQrCodeText;
    private TextView weixinQrCodeText;
    private ImageView qrCodeImage;
    private TextView payButton;
    /**
     * Set from the "is_from_h5" extra; when true, the scan-QR option is hidden and the price
     * lookup is skipped, so the button keeps the intent's totalAmount.
     */
    private boolean isFromH5 = false;

    /**
     * Cached QR images, filled by fetchQrCodes and shown by the two show methods; null until the
     * matching request succeeds, which leaves the image view empty.
     */
    private Bitmap zhifubaoQrBitmap;
    private Bitmap weixinQrBitmap;
    private LoadingDialog loadingDialog;

    /**
     * Step order matters: initFromIntent must run before initViews and loadPayPrice, which read
     * paymentParams and isFromH5, and initViews creates loadingDialog, which the receiver and
     * loadPayPrice use.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_payment);

        setupTitleBar();
        initFromIntent();
        initViews();
        startPolling();
        registerPayResultReceiver();
        loadPayPrice();
    }

    /**
     * If the extra is missing, empty or not valid JSON, paymentParams stays null; later steps then
     * show a toast (price, QR fetch) or do nothing (poll) instead of failing.
     */
    private void initFromIntent() {
        if(getIntent() != null){
            String paymentParam = getIntent().getStringExtra("payment_param");
            isFromH5 = getIntent().getBooleanExtra("is_from_h5", false);
            if(!TextUtils.isEmpty(paymentParam)){
                try {
                    paymentParams = new JSONObject(paymentParam);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void initViews() {
        loadingDialog = LoadingDialog.create(mActivity);
        loadingDialog.setCancelable(true);
        zhifubaoCheckBox = (CheckBox)findViewById(R.id.checkbox_zhifubao);
        weixinCheckBox = (CheckBox)findViewById(R.id.checkbox_weixin);
        scanQrCodeCheckBox =(CheckBox)findViewById(R.id.checkbox_scan_qrcode);

        zhifubaoLayout = (RelativeLayout)findViewById(R.id.rl_zhifubao_payment);
        weixinLayout = (RelativeLayout)findViewById(R.id.rl_weixin_payment);
        scanQrCodeLayout = (RelativeLayout)findViewById(R.id.rl_scan_qrcode_payment);
        qrCodeLayout = (LinearLayout) findViewById(R.id.ll_payment_qr_code);

        zhifubaoQrCodeText = (TextView)findViewById(R.id.tv_chose_zhifubao_qr_code);
        weixinQrCodeText = (TextView)findViewById(R.id.tv_chose_weixin_qr_code);
        qrCodeImage = (ImageView)findViewById(R.id.iv_zhifubao_or_weixin_qr_code);
        payButton = (TextView)findViewById(R.id.tv_pay);

        // In-page checkout callers get only the two direct payment options, so the QR panel can
        // never be opened for them.
        if(isFromH5){
            scanQrCodeLayout.setVisibility(View.GONE);
        }else{
            scanQrCodeLayout.setVisibility(View.VISIBLE);
        }

        // The first option is checked by default, so unless the user picks scan-QR, at least one
        // direct option is checked when the pay button is tapped.
        zhifubaoCheckBox.setChecked(true);
        zhifubaoLayout.setOnClickListener(new ZhifubaoClickListener());
        zhifubaoCheckBox.setOnClickListener(new ZhifubaoClickListener());
        weixinLayout.setOnClickListener(new WeixinClickListener());
        weixinCheckBox.setOnClickListener(new WeixinClickListener());
        scanQrCodeLayout.setOnClickListener(new ScanQrCodeClickListener());
        scanQrCodeCheckBox.setOnClickListener(new ScanQrCodeClickListener());

        zhifubaoQrCodeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showZhifubaoQrCode();
            }
        });
        weixinQrCodeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWeixinQrCode();
            }
        });

        // Initial label uses totalAmount from the intent, or an empty amount if params are null;
        // loadPayPrice later overwrites it with the server price when not from H5.
        payButton.setText("确认支付" + (paymentParams != null ? paymentParams.optString("totalAmount") : "") + "元");

        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This guard only applies to H5 callers; for other callers with no direct option
                // checked the tap does nothing, though the button is hidden whenever scan-QR is
                // selected.
                if(isFromH5 && !zhifubaoCheckBox.isChecked() && !weixinCheckBox.isChecked()){
                    ToastUtils.showBottom(mActivity, "请选择支付方式");
                    return;
                }

                // The first option wins if both were somehow checked; the payment result comes
                // back later through PayResultReceiver, not through this call.
                if(zhifubaoCheckBox.isChecked()){
                    new PaymentHelper().startPay(mActivity, PaymentType.ZHIFUBAO, paymentParams);
                }else if(weixinCheckBox.isChecked()){
                    new PaymentHelper().startPay(mActivity, PaymentType.WEIXIN, paymentParams);
                }
            }
        });
    }

    /**
     * Hides the QR panel and restores the pay button, which selectScanQrCode hid.
     */
    private void selectZhifubao(){
        zhifubaoCheckBox.setChecked(true);
        weixinCheckBox.setChecked(false);
        scanQrCodeCheckBox.setChecked(false);
        qrCodeLayout.setVisibility(View.GONE);
        payButton.setVisibility(View.VISIBLE);
    }

    private void selectWeixin(){
        weixinCheckBox.setChecked(true);
        zhifubaoCheckBox.setChecked(false);
        scanQrCodeCheckBox.setChecked(false);
        qrCodeLayout.setVisibility(View.GONE);
        payButton.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the QR panel and hides the pay button, since QR payment is confirmed by the poll
     * rather than by a tap.
     */
    private void selectScanQrCode(){
        zhifubaoCheckBox.setChecked(false);
        weixinCheckBox.setChecked(false);
        scanQrCodeCheckBox.setChecked(true);
        qrCodeLayout.setVisibility(View.VISIBLE);
        payButton.setVisibility(View.GONE);

        // Both codes are requested again if either one is missing, so a failed fetch is retried
        // the next time the user selects this option.
        if(weixinQrBitmap == null || zhifubaoQrBitmap == null){
            fetchQrCodes();
        }
    }

    /**
     * Highlights the first tab and swaps in its bitmap; the two show methods set opposite colors
     * so only one tab looks active.
     */
    private void showZhifubaoQrCode(){
        zhifubaoQrCodeText.setBackgroundColor(getResources().getColor(com.oblerio.yixin.common.R.color.common_zhifubao_blue));
        weixinQrCodeText.setBackgroundColor(getResources().getColor(com.oblerio.yixin.common.R.color.common_divider));
        qrCodeImage.setImageBitmap(zhifubaoQrBitmap);
    }

    private void showWeixinQrCode(){
        zhifubaoQrCodeText.setBackgroundColor(getResources().getColor(com.oblerio.yixin.common.R.color.common_divider));
        weixinQrCodeText.setBackgroundColor(getResources().getColor(com.oblerio.yixin.common.R.color.common_weixin_green));
        qrCodeImage.setImageBitmap(weixinQrBitmap);
    }

    private class ZhifubaoClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            selectZhifubao();
        }
    }

    private class WeixinClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            selectWeixin();
        }
    }

    private class ScanQrCodeClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            selectScanQrCode();
        }
    }

    private void setupTitleBar(){
        TitleBar titleBar = new TitleBar(this);
        titleBar.setTitle("选择支付方式");
        titleBar.alignTitleLeft();
    }

    /**
     * Any matching broadcast dismisses the loading dialog, but only a result extra equal to "1"
     * finishes the activity; other values leave the user on this screen to try again.
     */
    private class PayResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadingDialog.dismiss();
            if(intent != null){
                // getAction is compared directly, so a broadcast is expected to carry one of the
                // two actions in the filter below.
                if(intent.getAction().equals("com.oblerio.yixin.ali_pay_result")){
                    String aliResult = intent.getStringExtra("ali_payResult");
                    if("1".equals(aliResult)){
                        finishWithSuccess();
                    }
                }else if(intent.getAction().equals("com.oblerio.yixin.weixin_pay_result")){
                    String weixinResult = intent.getStringExtra("weixin_payResult");
                    if("1".equals(weixinResult)){
                        finishWithSuccess();
                    }
                }
            }
        }
    }

    private PayResultReceiver payResultReceiver;
    /**
     * Registered with the local broadcast manager, so only broadcasts sent inside this app process
     * reach the receiver; both result actions share one receiver.
     */
    private void registerPayResultReceiver() {
        IntentFilter intentFilter = new IntentFilter("com.oblerio.yixin.ali_pay_result");
        intentFilter.addAction("com.oblerio.yixin.weixin_pay_result");
        payResultReceiver = new PayResultReceiver();
        LocalBroadcastManager.getInstance(mActivity).registerReceiver(payResultReceiver, intentFilter);
    }

    /**
     * Polling is stopped and the receiver removed here so neither outlives the activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopPolling();
        LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(payResultReceiver);
    }

    /**
     * Fetches the authoritative price for non-H5 orders; with null params it only shows a toast
     * and the button keeps the label set in initViews.
     */
    private void loadPayPrice(){
        if(paymentParams == null){
            ToastUtils.showBottom(mActivity, "支付信息为空");
            return;
        }

        if(isFromH5){
            return;
        }

        loadingDialog.show();
        String appId = paymentParams.optString("app");
        String businessNo = paymentParams.optString("businessNo");

        // The callback result is cast to String; a null price yields a label with an empty amount
        // rather than a failure.
        BusinessLogic.queryPaymentPrice(appId, businessNo, new ResultCallback(){
            @Override
            public void onSuccess(Object o) {
                String price = (String)o;
                loadingDialog.dismiss();
                payButton.setText("确认支付" + (price != null ? String.valueOf(price) : "") + "元");
            }

            @Override
            public void onFail(int errCode, String errMsg) {
                loadingDialog.dismiss();
                ToastUtils.showBottom(mActivity, TextUtils.isEmpty(errMsg) ? "未查询到商品价格" : errMsg);
            }
        });
    }

    /**
     * Sends two independent QR requests with the same order fields. The loading dialog is
     * dismissed only by the second request's callbacks, and only the first request's success
     * switches the view to its code, so that code is shown by default.
     */
    private void fetchQrCodes(){
        if(paymentParams == null){
            ToastUtils.showBottom(mActivity, "支付信息为空");
            return;
        }

        loadingDialog.show();
        final String appId = paymentParams.optString("app");
        final String businessNo = paymentParams.optString("businessNo");
        String subject = paymentParams.optString("subject");
        String totalAmount = paymentParams.optString("totalAmount");

        BusinessLogic.getPaymentQrCode(PaymentType.ZHIFUBAO, appId, businessNo, subject, totalAmount, new ResultCallback() {
            @Override
            public void onSuccess(Object o) {
                String qrCodeUrl = (String)o;
                if(TextUtils.isEmpty(qrCodeUrl)){
                    ToastUtils.showBottom(mActivity, "获取支付宝二维码失败");
                    return;
                }
                // The returned string is rendered into a bitmap, not loaded as an image, so any
                // non-empty value produces a QR image.
                zhifubaoQrBitmap = createQrBitmap(qrCodeUrl);
                showZhifubaoQrCode();
            }

            @Override
            public void onFail(int errCode, String errMsg) {
                ToastUtils.showBottom(mActivity, "获取支付宝二维码失败");
            }
        });

        BusinessLogic.getPaymentQrCode(PaymentType.WEIXIN, appId, businessNo, subject, totalAmount, new ResultCallback() {
            @Override
            public void onSuccess(Object o) {
                loadingDialog.dismiss();
                String qrCodeUrl = (String)o;
                if(TextUtils.isEmpty(qrCodeUrl)){
                    ToastUtils.showBottom(mActivity, "获取微信二维码失败");
                    return;
                }
                weixinQrBitmap = createQrBitmap(qrCodeUrl);
            }

            @Override
            public void onFail(int errCode, String errMsg) {
                loadingDialog.dismiss();
                ToastUtils.showBottom(mActivity, "获取微信二维码失败");
            }
        });
    }

    /**
     * The QR bitmap is square, with the side taken in pixels from a dimension resource, so its
     * size follows screen density.
     */
    private Bitmap createQrBitmap(String qrCode){
        final int imageWidth =
                mActivity.getResources().getDimensionPixelSize(R.dimen.activity_group_sr_code_image_width);
        return QrCodeGenerator.createQrCodeBitmap(qrCode, imageWidth);
    }

    /**
     * The timer runs its task on its own background thread; the handler below moves each tick back
     * to the thread that created it.
     */
    private Timer timer = new Timer();
    private final int pollMessageWhat = 100;
    private long pollInterval = 5000;

    // Periodically asks the server whether this order has been paid
    private void startPolling() {
        pollInterval = getPollInterval();
        // First check fires 200 ms after start, then repeats at the interval chosen once here; a
        // later network change does not alter it.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(pollMessageWhat);
            }
        }, 200, pollInterval);
    }

    /**
     * Wi-Fi or the "other" type polls every 3000 ms; unknown, none and any remaining type poll
     * every 5000 ms.
     */
    private long getPollInterval(){
        if(NetworkUtils.isNetworkTypeUnknown(mActivity)){
            return 5000;
        }else if(NetworkUtils.isNetworkTypeNone(mActivity)){
            return 5000;
        }else if(NetworkUtils.isWifiConnected(mActivity) || NetworkUtils.isNetworkTypeOther(mActivity)){
            return 3000;
        }else{
            return 5000;
        }
    }

    /**
     * The null check makes repeated calls harmless, since both a paid poll result and onDestroy
     * call this.
     */
    private void stopPolling() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    /**
     * Runs checkPaySuccess on the thread that created the handler, so the callbacks that touch
     * views stay off the timer thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == pollMessageWhat) {
                checkPaySuccess();
            }
        }
    };

    private JSONObject paymentParams;

    /**
     * Each tick sends a one-element list holding this order's businessNo; with null params the
     * tick is skipped and the timer keeps running.
     */
    private void checkPaySuccess(){
        if(paymentParams == null){
            return;
        }

        String appId = paymentParams.optString("app");
        String businessNo = paymentParams.optString("businessNo");

        List<String> businessNoList = new ArrayList<>();
        businessNoList.add(businessNo);

        new PaymentHelper().queryPaySuccess(appId, businessNoList, new ResultCallback<List<PaySuccess>>(){
            @Override
            public void onSuccess(List<PaySuccess> list) {
                // Guards against showing a dialog after the activity has started to close, since
                // responses can arrive late.
                if(mActivity.isFinishing()) return;
                if(list == null || list.isEmpty()){
                    return;
                }
                // Only the first entry is checked, matching the single businessNo sent; payResult
                // "1" stops further polling before the dialog appears, so the dialog is shown
                // once.
                if(TextUtils.equals("1", list.get(0).getPayResult())){
                    stopPolling();
                    showPaySuccessDialog("本单已经支付成功", true);
                }
            }

            // Failures are ignored; the next timer tick simply retries.
            @Override
            public void onFail(int errCode, String errMsg) {

            }
        });
    }

    /**
     * The dialog is shown with the cancel flag set to false, so the user must press the button;
     * with autoFinish true, that press closes the activity with RESULT_OK.
     */
    private void showPaySuccessDialog(String content, final boolean autoFinish){
        if(mActivity.isFinishing()) return;
        CustomAlertDialog.showDialogWithCancelable(mActivity,
                "提示", content, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CustomAlertDialog.dismissAll();
                        if(autoFinish){
                            finishWithSuccess();
                        }
                    }
                }, false);
    }

    /**
     * Returns an empty result intent, so the caller learns of success only through RESULT_OK.
     */
    private void finishWithSuccess(){
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        finish();
    }
}
