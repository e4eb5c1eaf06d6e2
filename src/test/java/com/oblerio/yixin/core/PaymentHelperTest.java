/*
 * Checks PaymentHelper.startPay with the Weixin payment type. With a business number it asks
 * wxpayAppPre for prepay data, and the test expects a toast asking to install Weixin, so the
 * payment stays unpaid. Without the number it refuses before any request is sent. setUp builds a
 * plain Activity as the payment context, signs in, and routes wxpayAppPre to return prepay data
 * whose id is built from the business number. signIn is static and package-visible so
 * BusinessLogicTest can reuse it.
 */
package com.oblerio.yixin.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.oblerio.yixin.common.SessionStore;
import com.oblerio.yixin.common.URLConfig;
import com.oblerio.yixin.common.pref.AccountInfo;
import com.oblerio.yixin.core.model.PaymentType;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.StandInBackend;

/**
 * Paying for a service: the prepay parameters come from the backend, and without a payment app
 * the payment stays unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentHelperTest {

    private StandInBackend backend;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        backend = StandInBackend.shared();
        URLConfig.baseUrl = backend.getBaseUrl();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        signIn(activity, backend);
        backend.route("/im/authorize/payment/wxpayAppPre", request -> {
            JSONObject pre = new JSONObject();
            pre.put("appid", "wx-test");
            // The prepay id embeds the business number the request carried, for example
            // prepay-B-1.
            pre.put("prepayid", "prepay-" + request.data().getString("businessNo"));
            pre.put("package", "Sign=WXPay");
            return pre;
        });
    }

    /** Registers an account at the backend and stores its session as sign-in does. */
    static void signIn(android.content.Context activity, StandInBackend backend) throws Exception {
        okhttp3.OkHttpClient client = new okhttp3.OkHttpClient();
        String account = "{\"accountNumber\":\"13800000000\",\"password\":\"pw\",\"accountName\":\"张三\"}";
        // Both calls post the same account form; each reply whose data holds access_token saves
        // the session, so the login reply's values are stored last.
        for (String path : new String[]{"/im/register", "/im/login"}) {
            okhttp3.Request request = new okhttp3.Request.Builder().url(backend.getBaseUrl() + path)
                    .post(new okhttp3.FormBody.Builder().add("data", account).build()).build();
            // try-with-resources closes each response before the next call.
            try (okhttp3.Response response = client.newCall(request).execute()) {
                JSONObject data = com.alibaba.fastjson.JSON.parseObject(response.body().string()).getJSONObject("data");
                if (data.containsKey("access_token")) {
                    AccountInfo info = new AccountInfo();
                    info.setAccountId(data.getString("accountId"));
                    info.setAutoLogin(true);
                    // Account info is saved and the account cache cleared before the token is
                    // stored.
                    SessionStore.saveAccountInfo(activity, info);
                    SessionStore.clearAccountCache();
                    SessionStore.setAccountPref(activity, data.getString("access_token"));
                }
            }
        }
    }


    private String latestToast() {
        // Polls up to 300 times, idling the main looper and sleeping 10 ms each time, so roughly
        // three seconds at most, since the toast may follow a backend reply on another thread.
        for (int i = 0; i < 300 && ShadowToast.getLatestToast() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException ignored) {
            }
        }
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    @Test
    public void weixinPaymentAsksTheBackendAndStaysUnpaidWithoutWeixin() throws Exception {
        org.json.JSONObject payInfo = new org.json.JSONObject();
        payInfo.put("app", "signedservice");
        payInfo.put("businessNo", "B-1");
        payInfo.put("subject", "服务包");
        payInfo.put("totalAmount", "9.90");
        new PaymentHelper().startPay(activity, PaymentType.WEIXIN, payInfo);

        assertEquals("请先安装微信", latestToast());
        List<StandInBackend.Request> received = backend.received();
        // The last recorded request must be the prepay call, carrying the business number given to
        // startPay.
        assertEquals("/im/authorize/payment/wxpayAppPre", received.get(received.size() - 1).path);
        assertEquals("B-1", received.get(received.size() - 1).data().getString("businessNo"));
    }

    @Test
    public void aPaymentWithoutBusinessNumberIsRefusedBeforeAnyRequest() throws Exception {
        org.json.JSONObject payInfo = new org.json.JSONObject();
        payInfo.put("app", "signedservice");
        // Count taken before startPay; the same count afterwards shows nothing was sent.
        int requests = backend.received().size();
        new PaymentHelper().startPay(activity, PaymentType.WEIXIN, payInfo);
        assertEquals("支付单号不能为空", latestToast());
        assertEquals(requests, backend.received().size());
    }
}
