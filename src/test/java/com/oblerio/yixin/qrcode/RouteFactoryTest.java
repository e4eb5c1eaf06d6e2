/*
 * Checks which screen RouteFactory opens for a scanned string. Each case builds a route from the
 * string, executes it on a bare activity, and inspects the intent that the activity started. The
 * cases cover a plain web address, the app's QR address carrying an account or a web address,
 * content made by QrCodeContentBuilder, and text that matches no route.
 */
package com.oblerio.yixin.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.oblerio.yixin.common.CustomWebViewActivity;
import com.oblerio.yixin.contact.FriendInfoDetailActivity;
import com.oblerio.yixin.core.date.QrCodeContentBuilder;
import com.oblerio.yixin.core.date.QrCodeUrls;
import com.oblerio.yixin.core.model.AccountType;

import java.net.URLEncoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/**
 * A scanned QR code's route opens the screen that it names.
 */
@RunWith(RobolectricTestRunner.class)
public class RouteFactoryTest {

    /**
     * Returns the intent that the route started, or null when the route started nothing.
     */
    private Intent open(String scanned) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The route is given an empty intent alongside the activity.
        RouteFactory.createRoute(scanned).execute(activity, new Intent());
        return Shadows.shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void aWebAddressOpensTheWebPage() {
        Intent started = open("https://www.example.org/page");
        assertEquals(CustomWebViewActivity.class.getName(), started.getComponent().getClassName());
        // The address is handed on unchanged in the webview_url extra.
        assertEquals("https://www.example.org/page", started.getStringExtra("webview_url"));
    }

    @Test
    public void anAppQrCodeCarryingAnAccountOpensItsCard() throws Exception {
        // The account payload is JSON naming account 10001 and the DOCTOR type by its ordinal.
        String payload = "{\"accountId\":\"10001\",\"accountType\":" + AccountType.DOCTOR.ordinal() + "}";
        // The payload is URL-encoded into the account query parameter of the app's QR address.
        Intent started = open(QrCodeUrls.httpsQrCodeUrl + "?account=" + URLEncoder.encode(payload, "UTF-8"));
        assertEquals(FriendInfoDetailActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void anAccountQrCodeTheAppMakesOpensThatAccountsCard() {
        // Content produced by the app's own QR builder has to route back to the same account.
        Intent started = open(QrCodeContentBuilder.buildAccountQrContent("10001", AccountType.DOCTOR.ordinal()));
        assertEquals(FriendInfoDetailActivity.class.getName(), started.getComponent().getClassName());
        // The account id arrives in the accountId extra.
        assertEquals("10001", started.getStringExtra("accountId"));
    }

    @Test
    public void anAppQrCodeCarryingAWebAddressWithAQueryOpensTheWholeAddress() throws Exception {
        // The page's own ?id=7 query has to survive the trip.
        String page = "https://www.example.org/page?id=7";
        // Encoding the page keeps its query apart from the QR address's own query. The whole
        // address, query included, is expected to come out.
        Intent started = open(QrCodeUrls.httpsQrCodeUrl + "?url=" + URLEncoder.encode(page, "UTF-8"));
        assertEquals(page, started.getStringExtra("webview_url"));
    }

    @Test
    public void anUnknownCodeOpensNothing() {
        // Text that matches no route becomes an UnknownRoute.
        assertTrue(RouteFactory.createRoute("plain text") instanceof UnknownRoute);
        // Executing an UnknownRoute starts no activity.
        assertEquals(null, open("plain text"));
    }
}
