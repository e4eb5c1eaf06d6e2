/*
 * Confirms payment for a signed service package. It reads the package, signedId and a flag from
 * the intent, shows the first attribute's default value as the price, and keeps the two payment
 * checkboxes mutually exclusive. Paying asks PaymentHelper for an order and hands it to PayConfig.
 * The outcome arrives as a local broadcast to PayResultReceiver, which opens
 * SignPaymentResultActivity on success and otherwise finishes. When that screen returns, this
 * activity finishes with RESULT_OK, carrying signedId and the package.
 */
package com.oblerio.yixin.clinic.patients;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.oblerio.yixin.R;
import com.oblerio.yixin.common.baseactivity.SlideAnimActivity;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.component.TitleBar;
import com.oblerio.yixin.common.pay.PayConfig;
import com.oblerio.yixin.common.pay.WXPayPre;
import com.oblerio.yixin.common.utils.Logger;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.PaymentHelper;
import com.oblerio.yixin.core.model.PaymentType;
import com.oblerio.yixin.core.model.SignedServicePkg;

/**
 * 签约服务包支付确定
 */
public class SignServicePkgConfirmPaymentActivity extends SlideAnimActivity {
    private View alipayLayout;
    private View wechatLayout;
    private CheckBox alipayCheckBox;
    private CheckBox wechatCheckBox;
    private TextView payButton;
    private TextView totalPriceView;
    private TextView pkgNameView;

    private String signedId;
    private SignedServicePkg servicePkg;
    private boolean fromContractedApply;
    private LoadingDialog loadingDialog;
    /**
     * Keeps its initial value when the package has no attributes, and is sent to the payment
     * request as it stands.
     */
    private String priceValue = "";

    /**
     * Matched in onActivityResult to recognise the return from SignPaymentResultActivity.
     */
    private final int resultRequestCode = 10000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_service_pkg_confirm_payment);
        initTitleBar();
        initViews();

        if (getIntent() != null) {
            servicePkg = (SignedServicePkg)getIntent().getSerializableExtra("signedServicePkg");
            signedId = getIntent().getStringExtra("signedId");
            fromContractedApply = getIntent().getBooleanExtra("isFromContractedApply", false);
            if (servicePkg != null) {
                if (servicePkg.getAttrList() != null
                        && servicePkg.getAttrList().size() > 0) {
                    // Only the first attribute's default value is used, both for display and as
                    // the amount sent to the payment request.
                    priceValue = servicePkg.getAttrList().get(0).getAttrDefaultValue();
                    totalPriceView.setText(priceValue);
                }

                // String concatenation shows the text "null" if the package name is null.
                pkgNameView.setText(""+servicePkg.getName());
            }
        }

        // Each checkbox and its row force their own box on and the other off. Clicking an
        // already-checked box leaves it checked instead of toggling it off.
        alipayCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alipayCheckBox.setChecked(true);
                wechatCheckBox.setChecked(false);
            }
        });
        alipayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alipayCheckBox.setChecked(true);
                wechatCheckBox.setChecked(false);
            }
        });
        wechatCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                wechatCheckBox.setChecked(true);
                alipayCheckBox.setChecked(false);
            }
        });
        wechatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                wechatCheckBox.setChecked(true);
                alipayCheckBox.setChecked(false);
            }
        });

        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!alipayCheckBox.isChecked() && !wechatCheckBox.isChecked()) {
                    ToastUtils.showBottom(mActivity, "请选择支付方式");
                    return;
                }

                // The enum value chosen here picks which PaymentHelper request startPayment makes.
                if (alipayCheckBox.isChecked()) {
                    startPayment(PaymentType.ZHIFUBAO);
                } else if (wechatCheckBox.isChecked()) {
                    startPayment(PaymentType.WEIXIN);
                }
            }
        });

        IntentFilter intentFilter = new IntentFilter("");
        intentFilter.addAction("com.oblerio.yixin.weixin_pay_result");
        payResultReceiver = new PayResultReceiver();
        // Registered on the local broadcast manager and unregistered in onDestroy, so the receiver
        // lives exactly as long as this activity.
        LocalBroadcastManager.getInstance(mActivity).registerReceiver(payResultReceiver, intentFilter);
    }

    private void initViews() {
        loadingDialog = LoadingDialog.create(mActivity);
        loadingDialog.setCancelable(true);

        alipayLayout = findViewById(R.id.rl_zhifubao);
        wechatLayout = findViewById(R.id.rl_weixin);
        alipayCheckBox = (CheckBox)findViewById(R.id.checkbox_zhifubao);
        wechatCheckBox = (CheckBox)findViewById(R.id.checkbox_weixin);
        payButton = (TextView)findViewById(R.id.tv_pay);
        totalPriceView = (TextView)findViewById(R.id.activity_sign_service_pkg_confirm_payment_total_price);
        pkgNameView = (TextView)findViewById(R.id.activity_sign_service_pkg_confirm_payment_pkg_name);

        // Preselects the WEIXIN option, so one payment type is checked from the start.
        wechatCheckBox.setChecked(true);
    }

    private void startPayment(PaymentType paymentType) {
        // Dismissed when the order request fails, when the order arrives, or when any payment
        // broadcast is received.
        loadingDialog.show();

        // relateId
        String relateId = signedId + "-" + servicePkg.getId();

        // relateId joins signedId and the package id with "-"; for example, "s1" and "p2" give
        // "s1-p2". Both branches send it with the "signedservice" type, the package name and
        // priceValue.
        if (paymentType == PaymentType.ZHIFUBAO) {
            // 支付宝支付
            new PaymentHelper().requestAlipay("signedservice", relateId, servicePkg.getName(), priceValue, new ResultCallback() {
                @Override
                public void onSuccess(Object result) {
                    // The order string only starts the payment through PayConfig; the final
                    // outcome comes later by broadcast, not through this callback.
                    handleAlipayResult((String)result);
                }

                private void handleAlipayResult(String result) {
                    loadingDialog.dismiss();

                    PayConfig payConfig = new PayConfig(mActivity);
                    payConfig.pay(mActivity, result);
                }

                @Override
                public void onFail(int errCode, String errMsg) {
                    loadingDialog.dismiss();
                    ToastUtils.showBottom(mActivity, "");
                }
            });
        } else if (paymentType == PaymentType.WEIXIN) {
            // 微信支付
            new PaymentHelper().requestWxPay("signedservice", relateId, servicePkg.getName(), priceValue, new ResultCallback() {
                @Override
                public void onSuccess(Object result) {
                    // The WXPayPre order is passed to the PayConfig.pay overload that takes it;
                    // the result again arrives by broadcast.
                    handleWxResult((WXPayPre)result);
                }

                private void handleWxResult(WXPayPre result) {
                    loadingDialog.dismiss();

                    PayConfig payConfig = new PayConfig(mActivity);
                    payConfig.pay(mActivity, result);
                }

                @Override
                public void onFail(int errCode, String errMsg) {
                    loadingDialog.dismiss();
                    ToastUtils.showBottom(mActivity, "");
                }
            });
        }
    }

    private void initTitleBar() {
        TitleBar titleBar = new TitleBar(this);
        titleBar.setTitle("");
        titleBar.alignTitleLeft();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(payResultReceiver);
    }

    private PayResultReceiver payResultReceiver;
    private class PayResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Dismissed first, so the spinner closes whatever the broadcast says.
            loadingDialog.dismiss();
            if (intent != null) {
                if (intent.getAction().equals("")) {
                    // 支付宝支付结果
                    String result = intent.getStringExtra("ali_payResult");
                    Logger.logError("SignServicePkgConfirmPaymentActivity", "result = "+result);
                    // Only "1" counts as success. Any other value, including a missing extra,
                    // finishes without calling setResult, so the caller gets RESULT_CANCELED.
                    if ("1".equals(result)) {
                        // 支付成功
                        openPaymentResult();
                    } else {
                        SignServicePkgConfirmPaymentActivity.this.finish();
                    }
                } else if (intent.getAction().equals("com.oblerio.yixin.weixin_pay_result")) {
                    // 微信支付结果
                    String result = intent.getStringExtra("weixin_payResult");
                    // The same rule applies to the WEIXIN result extra: "1" opens the result page,
                    // anything else finishes.
                    if ("1".equals(result)) {
                        // 支付成功
                        openPaymentResult();
                    } else {
                        SignServicePkgConfirmPaymentActivity.this.finish();
                    }
                }
            }
        }
    }

    // 支付完成后，跳转到结果展示页面
    private void openPaymentResult() {
        Intent intent = new Intent();
        intent.setClass(mActivity, SignPaymentResultActivity.class);
        intent.putExtra("isFromContractedApply", fromContractedApply);
        // Started for a result, so onActivityResult can forward the outcome to this activity's own
        // caller once the result page closes.
        startActivityForResult(intent, resultRequestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == resultRequestCode) {
            // 回到回调页面
            Intent intent = (data != null) ? data : new Intent();
            intent.putExtra("signedId", signedId);
            intent.putExtra("signedServicePkg", servicePkg);
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
