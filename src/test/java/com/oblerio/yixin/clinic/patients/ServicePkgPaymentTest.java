/*
 * Starts SignedServicePkgActivity through ActivityUtils with one unpaid and one paid package. It
 * checks each row's payment state, then follows the unpaid row into
 * SignServicePkgConfirmPaymentActivity. Pressing pay sends a wxpayAppPre order request whose reply
 * the backend builds from the request. The test then waits for the toast and checks the order's
 * business number. No further activity may start and the confirmation screen must stay open.
 */
package com.oblerio.yixin.clinic.patients;

import static com.oblerio.yixin.TestWaits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.oblerio.yixin.ActivityUtils;
import com.oblerio.yixin.R;
import com.oblerio.yixin.chat.TestAccounts;
import com.oblerio.yixin.common.URLConfig;
import com.oblerio.yixin.core.model.SignedServicePkg;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.StandInBackend;

/**
 * The service packages of a contract: an unpaid package offers payment, the confirmation shows
 * its name and price and asks the server for a WeChat order, and the payment stand-in leaves it
 * unpaid (no WeChat on this phone), so no payment result opens.
 */
@RunWith(RobolectricTestRunner.class)
public class ServicePkgPaymentTest {

    private StandInBackend backend;

    @Before
    public void setUp() throws Exception {
        backend = StandInBackend.shared();
        URLConfig.baseUrl = backend.getBaseUrl();
        TestAccounts.signIn(RuntimeEnvironment.getApplication(), backend, "13900000006", "孙七");
        // The prepay id is built from the businessNo sent, so each order gets a distinct answer
        // without per-test setup.
        backend.route("/im/authorize/payment/wxpayAppPre", request -> {
            JSONObject pre = new JSONObject();
            pre.put("appid", "wx-test");
            pre.put("prepayid", "P-" + request.data().getString("businessNo"));
            return pre;
        });
    }

    /**
     * Builds a package from JSON with payFlag "1" and one attribute whose default value, 120, is
     * what the confirmation screen shows as the total price. The name and id are pasted into the
     * JSON unescaped, so they must not contain quotes.
     */
    private static SignedServicePkg pkg(String id, String name) {
        return JSON.parseObject("{\"id\":\"" + id + "\",\"name\":\"" + name + "\",\"payFlag\":\"1\","
                + "\"attrList\":[{\"attrDefaultValue\":\"120\"}]}", SignedServicePkg.class);
    }

    @Test
    public void anUnpaidPackageGoesToPaymentAndStaysUnpaid() {
        List<SignedServicePkg> signed = new ArrayList<>(java.util.Arrays.asList(pkg("7", "慢病包"), pkg("8", "体检包")));
        // Package id "8" is marked paid, keyed by id to the time its row should display; package
        // "7" has no entry and stays unpaid.
        HashMap<String, String> paid = new HashMap<>(Collections.singletonMap("8", "2026-12-01"));
        Activity apply = Robolectric.buildActivity(Activity.class).setup().get();
        // as the contract application screens open it
        ActivityUtils.startSignServicePkgActivity(apply, "S1", "20001", signed, paid, true, SignStatusSendedByDoc.HAS_ACCEPT, 3);
        SignedServicePkgActivity pkgs = Robolectric.buildActivity(SignedServicePkgActivity.class,
                shadowOf(apply).getNextStartedActivity()).setup().get();
        ListView list = pkgs.findViewById(R.id.list_view_signed_service_pkg);
        // Rows are built straight from the adapter with no convertView, so they are checked
        // without being laid out in the list.
        View unpaid = list.getAdapter().getView(0, null, list);
        View done = list.getAdapter().getView(1, null, list);
        assertEquals(View.VISIBLE, unpaid.findViewById(R.id.tv_continue_payment).getVisibility());
        assertEquals(View.VISIBLE, done.findViewById(R.id.ll_payment_success).getVisibility());
        assertEquals("2026-12-01", ((TextView) done.findViewById(R.id.text_view_service_pkg_time)).getText().toString());

        // Continuing payment on row 0 passes the package "7" to the confirmation screen, hence its
        // name and the price 120 below.
        unpaid.findViewById(R.id.tv_continue_payment).performClick();
        Intent confirm = shadowOf(pkgs).getNextStartedActivity();
        SignServicePkgConfirmPaymentActivity payment = Robolectric.buildActivity(SignServicePkgConfirmPaymentActivity.class, confirm).setup().get();
        assertEquals("慢病包", ((TextView) payment.findViewById(R.id.activity_sign_service_pkg_confirm_payment_pkg_name)).getText().toString());
        assertEquals("120", ((TextView) payment.findViewById(R.id.activity_sign_service_pkg_confirm_payment_total_price)).getText().toString());

        payment.findViewById(R.id.tv_pay).performClick();
        // Waiting on the toast covers the order round trip, which happens before the payment step
        // shows it.
        waitFor(() -> ShadowToast.getLatestToast() != null);

        assertEquals("请先安装微信", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        StandInBackend.Request order = backend.received().get(backend.received().size() - 1);
        assertEquals("/im/authorize/payment/wxpayAppPre", order.path);
        // The business number joins the sign id and the package id with a hyphen: "S1" and "7"
        // give "S1-7".
        assertEquals("S1-7", order.data().getString("businessNo"));
        // No payment result screen is started after the toast.
        assertNull(shadowOf(payment).getNextStartedActivity());
        assertFalse(payment.isFinishing());
    }
}
