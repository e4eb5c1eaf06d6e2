/*
 * Drives the app's web page screen under Robolectric: each test opens CustomWebViewActivity with
 * the intent ActivityUtils.startCustomWebView builds, finds its WebView in the view tree, waits
 * for a URL and takes the object registered under the JavaScript name androidNativeInvoker.
 * Commands are called on that object with a name, a text or JSON argument and a callback name. The
 * test then idles the main looper or polls with waitFor, and checks the next started activity, a
 * stored preference, or the javascript: URL the screen loads to answer the callback. Trust is
 * tested from both sides: pages on PAGE and on the backend's base URL get answers, while a page on
 * another host reaches no receiver and gets no cookies. Shared state such as a signed-in account,
 * granted permissions, a MIME mapping or a bonded Bluetooth device is set before the page opens.
 */
package com.oblerio.yixin.javascript;

import static com.oblerio.yixin.TestWaits.latestToast;
import static com.oblerio.yixin.TestWaits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dothantech.e.b;
import com.oblerio.yixin.ActivityUtils;
import com.oblerio.yixin.R;
import com.oblerio.yixin.SplashActivity;
import com.oblerio.yixin.chat.TestAccounts;
import com.oblerio.yixin.common.CustomWebViewActivity;
import com.oblerio.yixin.common.CustomWebViewActivity_1;
import com.oblerio.yixin.common.SessionStore;
import com.oblerio.yixin.common.pref.AppPreferences;
import com.oblerio.yixin.common.pref.CommonPreferences;
import com.oblerio.yixin.core.date.AppHelper;
import com.oblerio.yixin.core.model.Barrage;
import com.oblerio.yixin.core.persistence.NoEncryptCorePref;
import com.oblerio.yixin.core.persistence.WebViewLogPref;
import com.oblerio.yixin.print.PrinterActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

import backend.StandInBackend;

/**
 * A web page screen loads its page, and a command that the page's JavaScript sends through
 * androidNativeInvoker reaches its receiver when the page's host is trusted: the app's own domain or
 * a host of the server's config.
 */
@RunWith(RobolectricTestRunner.class)
public class WebPageCommandTest {

    /**
     * Trusted page address; loaded URLs are compared with it by prefix, and sub-page URLs are
     * built by appending a path.
     */
    private static final String PAGE = "https://m.kanghe.example/page";

    /**
     * Depth-first search that checks a view before its children and visits children in index
     * order; the first WebView met is returned.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // The search returns on the first hit, so later siblings are never visited.
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        // Reached for a leaf that is not a WebView, and for a group whose whole subtree holds
        // none.
        return null;
    }

    /** The page's web view once it has loaded its page (a signed-in page first waits for a fresh token). */
    private static WebView loadedWebView(Activity page) {
        WebView webView = findWebView(page.getWindow().getDecorView());
        // getUrl stays null until the screen has called loadUrl, so the test polls rather than
        // idling the looper once.
        waitFor(() -> webView.getUrl() != null);
        return webView;
    }

    /** The app's web page opened on url, as ActivityUtils.startCustomWebView opens it from another screen. */
    private static CustomWebViewActivity openPage(String url) {
        // A plain activity acts only as the caller, so the real launch intent and its extras can
        // be captured from its shadow instead of being built by hand.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityUtils.startCustomWebView(caller, "页面", url);
        // The captured intent is replayed into a fresh CustomWebViewActivity, and setup takes it
        // through create, start and resume.
        return Robolectric.buildActivity(CustomWebViewActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
    }

    private static AndroidNativeInvoker invokerOf(WebView webView) {
        // Returns whatever the screen registered with addJavascriptInterface under that name; the
        // cast fails if a different type was registered there.
        return (AndroidNativeInvoker) shadowOf(webView).getJavascriptInterface("androidNativeInvoker");
    }

    @Test
    public void thePageLoadsAndItsCommandsReachTheirReceivers() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityUtils.startCustomWebView(caller, "页面", PAGE);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        CustomWebViewActivity page = Robolectric.buildActivity(CustomWebViewActivity.class, intent).setup().get();

        WebView webView = loadedWebView(page);
        // startsWith leaves room for anything the screen appends after PAGE; the loaded URL
        // doubles as the failure message.
        assertTrue(shadowOf(webView).getLastLoadedUrl(), shadowOf(webView).getLastLoadedUrl().startsWith(PAGE));
        AndroidNativeInvoker invoker = invokerOf(webView);

        // The arguments are the command name, its argument and the JavaScript callback name;
        // saveLog takes plain text, not JSON.
        invoker.invoke("webview:saveLog", "page opened", "onSaved");
        // Idling runs any work the command posted to the main looper before the log store is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(WebViewLogPref.getInstance(page).getAllLogs().contains("page opened"));

        // The JSON gives the next URL under newPageUrl plus an extra named from; the test expects
        // both copied onto the started intent, the URL under webview_url.
        invoker.invoke("activity:openNewPage", "{\"newPageUrl\":\"" + PAGE + "/next\",\"from\":\"list\"}", "onOpened");
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(page).getNextStartedActivity();
        // A page opened from a page is expected to start CustomWebViewActivity_1, not the screen's
        // own class.
        assertEquals(CustomWebViewActivity_1.class.getName(), next.getComponent().getClassName());
        assertEquals(PAGE + "/next", next.getStringExtra("webview_url"));
        assertEquals("list", next.getStringExtra("from"));
    }

    @Test
    public void aNativeCodeRunsTheAppsOwnMethodsOnly() throws Exception {
        CustomWebViewActivity page = openPage(PAGE);
        WebView webView = loadedWebView(page);
        AndroidNativeInvoker invoker = invokerOf(webView);

        // nativeCode names a class, a static method and typed arguments ext01, ext02 and ext03;
        // for the Context-typed argument the test expects the page itself to be passed, since the
        // start is recorded on the page.
        JSONObject open = new JSONObject().put("className", ActivityUtils.class.getName()).put("methodName", "startCustomWebView")
                .put("ext01", new JSONObject().put("type", "Class").put("value", "android.content.Context"))
                .put("ext02", new JSONObject().put("type", "String").put("value", "页面"))
                .put("ext03", new JSONObject().put("type", "String").put("value", PAGE + "/next"));
        // The nativeCode object travels as a string inside an outer JSON object, so it is
        // serialized twice.
        invoker.invoke("activity:openNativeFunction", new JSONObject().put("nativeCode", open.toString()).toString(), "onOpened");
        shadowOf(Looper.getMainLooper()).idle();
        // The call ran: startCustomWebView launched from the page with the URL given in ext03.
        assertEquals(PAGE + "/next", shadowOf(page).getNextStartedActivity().getStringExtra("webview_url"));

        // The same format aimed at a JDK class instead of one of the app's own classes.
        JSONObject other = new JSONObject().put("className", "java.lang.System").put("methodName", "setProperty")
                .put("ext01", new JSONObject().put("type", "String").put("value", "yixin.page"))
                .put("ext02", new JSONObject().put("type", "String").put("value", "set"));
        invoker.invoke("activity:openNativeFunction", new JSONObject().put("nativeCode", other.toString()).toString(), "onOpened");
        shadowOf(Looper.getMainLooper()).idle();
        // Nothing else sets this property, so null shows that setProperty never ran.
        assertNull(System.getProperty("yixin.page"));
    }

    @Test
    public void aNativeCodeHandsOnlyTheAppsOwnTypesToThePage() throws Exception {
        CustomWebViewActivity page = openPage(PAGE);
        WebView webView = loadedWebView(page);
        AndroidNativeInvoker invoker = invokerOf(webView);

        // With no methodName, the test expects the named activity to be started; each Class
        // argument carries the extra key, the class to build and the JSON value to build it from.
        JSONObject open = new JSONObject().put("className", CustomWebViewActivity_1.class.getName())
                .put("ext01", new JSONObject().put("type", "Class").put("key", "barrage")
                        .put("extClassName", Barrage.class.getName()).put("value", "{\"info\":\"新消息\"}"))
                .put("ext02", new JSONObject().put("type", "Class").put("key", "map")
                        .put("extClassName", "java.util.HashMap").put("value", "{\"info\":\"新消息\"}"));
        invoker.invoke("activity:openNativeFunction", new JSONObject().put("nativeCode", open.toString()).toString(), "onOpened");
        shadowOf(Looper.getMainLooper()).idle();
        // Looked up on the application, because that is where the test expects this start to be
        // recorded.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Barrage is an app type, so its JSON is expected to become an object whose info field
        // keeps the sent text.
        assertEquals("新消息", ((Barrage) next.getSerializableExtra("barrage")).getInfo());
        // HashMap lies outside the app's packages, so no extra is expected under the key map.
        assertNull(next.getSerializableExtra("map"));
    }

    @Test
    public void aPageAskingForTheLocationIsAnsweredWhenThereIsNone() {
        // location may be used, but the phone has no fix yet
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        CustomWebViewActivity page = openPage(PAGE);
        WebView webView = loadedWebView(page);
        AndroidNativeInvoker invoker = invokerOf(webView);

        // An empty JSON object asks with no options.
        invoker.invoke("activity:getGpsInfo", "{}", "onGps");
        // The answer comes back later as a javascript: URL that begins with the callback name, so
        // the test polls for it.
        waitFor(() -> shadowOf(webView).getLastLoadedUrl().startsWith("javascript:onGps"));
        // With the permissions granted but no location fix, the reply is expected to carry
        // resultCode -1.
        assertTrue(shadowOf(webView).getLastLoadedUrl(), shadowOf(webView).getLastLoadedUrl().contains("\"resultCode\":-1"));
    }

    @Test
    public void aPageAskingWhetherTheUserIsSignedInHearsNoAfterSignOut() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        TestAccounts.signIn(app, StandInBackend.shared(), "13800000042", "李四");
        // signing out (ActivityUtils.logoutAppAndRelogin) keeps the account and clears its token
        SessionStore.setAccountPref(app, "");
        // The page is opened only after the token has been cleared, so the screen sees the
        // signed-out state from the start.
        CustomWebViewActivity page = openPage(PAGE);
        WebView webView = loadedWebView(page);
        AndroidNativeInvoker invoker = invokerOf(webView);

        invoker.invoke("activity:isLogin", "{}", "onLogin");
        waitFor(() -> shadowOf(webView).getLastLoadedUrl().startsWith("javascript:onLogin"));
        // The reply is JSON inside the callback URL; isLogin false is the check.
        assertTrue(shadowOf(webView).getLastLoadedUrl(), shadowOf(webView).getLastLoadedUrl().contains("\"isLogin\":false"));
    }

    @Test
    public void aDocumentOpenedByActionKeepsTheTypeOfItsExtension() throws Exception {
        // Robolectric's MIME map starts empty, so pdf has to be mapped before the screen can look
        // up its type.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf");
        CustomWebViewActivity page = openPage(PAGE);
        WebView webView = loadedWebView(page);
        AndroidNativeInvoker invoker = invokerOf(webView);

        // The argument carries the action, the file extension and the URI to open.
        invoker.invoke("activity:openNativeAppByAction", new JSONObject().put("action", Intent.ACTION_VIEW)
                .put("extension", "pdf").put("uri", PAGE + "/report.pdf").toString(), "onOpened");
        shadowOf(Looper.getMainLooper()).idle();
        Intent viewer = shadowOf(page).getNextStartedActivity();
        assertEquals(PAGE + "/report.pdf", viewer.getDataString());
        // Intent.setData clears any type already set, so both asserts hold only if data and type
        // end up set together.
        assertEquals("application/pdf", viewer.getType());
    }

    @Test
    public void aPageThatFailsShowsTheTimeoutViewAndReloads() {
        CustomWebViewActivity page = openPage(PAGE);
        WebView webView = loadedWebView(page);

        // Calls the client's error callback directly with code -2,
        // WebViewClient.ERROR_HOST_LOOKUP, and the failing URL, as WebView does on a network
        // failure.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "net::ERR_FAILED", PAGE);
        assertEquals(View.VISIBLE, page.findViewById(R.id.view_network_timeout_layout).getVisibility());
        // The timeout layout takes the place of the web view.
        assertEquals(View.GONE, webView.getVisibility());
        page.findViewById(R.id.view_network_timeout_refresh_btn).performClick();
        // One click on refresh gives exactly one reload and hides the timeout layout again.
        assertEquals(1, shadowOf(webView).getReloadInvocations());
        assertEquals(View.GONE, page.findViewById(R.id.view_network_timeout_layout).getVisibility());
    }

    @Test
    public void aPageFromTheConfiguredServerGetsTheAccount() throws Exception {
        StandInBackend backend = StandInBackend.shared();
        Context app = RuntimeEnvironment.getApplication();
        String accountId = TestAccounts.signIn(app, backend, "13800000041", "张三");
        // Both flags are set before the splash screen runs, so it takes the normal path that the
        // test expects to fetch the server config.
        CommonPreferences.getInstance(app).setPrivacyAgreementFlag(true);
        AppPreferences.getInstance(app).setFirstLaunchDone();
        // the splash fetches the server's config, with the hosts whose pages are trusted
        Robolectric.buildActivity(SplashActivity.class).setup();
        // The config arrives asynchronously; opening the page before the host list is stored would
        // leave its host untrusted.
        waitFor(() -> !NoEncryptCorePref.getInstance(app).getSystemIpConfigList().isEmpty());

        // A page on the backend's base URL, whose host is trusted only through that config list.
        CustomWebViewActivity page = openPage(backend.getBaseUrl() + "/page");
        WebView webView = loadedWebView(page);
        AndroidNativeInvoker invoker = invokerOf(webView);

        // user:getInfo takes an empty argument; the reply should contain the account id that
        // signIn returned.
        invoker.invoke("user:getInfo", "", "onInfo");
        waitFor(() -> shadowOf(webView).getLastLoadedUrl().startsWith("javascript:onInfo"));
        assertTrue(shadowOf(webView).getLastLoadedUrl(), shadowOf(webView).getLastLoadedUrl().contains(accountId));
    }

    @Test
    public void aPageFromAnUntrustedHostReachesNoReceiver() {
        CustomWebViewActivity page = openPage("https://elsewhere.test/page");
        // Found without loadedWebView, so the test does not wait for the page to load before
        // calling the invoker.
        WebView webView = findWebView(page.getWindow().getDecorView());
        AndroidNativeInvoker invoker = invokerOf(webView);

        // The same command that started a new page when sent from PAGE.
        invoker.invoke("activity:openNewPage", "{\"newPageUrl\":\"https://elsewhere.test/next\"}", "onOpened");
        shadowOf(Looper.getMainLooper()).idle();
        // No started activity shows that the command never reached its receiver.
        assertEquals(null, shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void reloadingAFailedPageFromAnUntrustedHostSendsItNoCookies() throws Exception {
        // A signed-in account gives the screen cookies it could hand out; the test checks that the
        // untrusted host gets none.
        TestAccounts.signIn(RuntimeEnvironment.getApplication(), StandInBackend.shared(), "13800000042", "李四");
        CustomWebViewActivity page = openPage("https://elsewhere.test/page");
        WebView webView = loadedWebView(page);

        shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "net::ERR_FAILED", "https://elsewhere.test/page");
        page.findViewById(R.id.view_network_timeout_refresh_btn).performClick();
        assertEquals(1, shadowOf(webView).getReloadInvocations());
        // After the error and the reload, CookieManager holds no cookie for the untrusted URL.
        assertNull(CookieManager.getInstance().getCookie("https://elsewhere.test/page"));
    }

    @Test
    public void dataFromAnotherPageWithAQuoteReachesThePageAsOneString() {
        CustomWebViewActivity page = openPage(PAGE);
        WebView webView = loadedWebView(page);

        // A data_from_h5 broadcast whose data extra is JSON containing a single quote.
        LocalBroadcastManager.getInstance(page).sendBroadcast(new Intent("data_from_h5").putExtra("data", "{\"doctor\":\"O'Neil\"}"));
        shadowOf(Looper.getMainLooper()).idle();
        // The JSON is wrapped in single quotes for appDataArrived, so the quote in the name must
        // arrive escaped as \' to keep one JavaScript string.
        assertEquals("javascript:appDataArrived('{\"doctor\":\"O\\'Neil\"}')", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void aPickedFileWhoseNameHasAQuoteReachesThePageOnceUploaded() throws Exception {
        TestAccounts.signIn(RuntimeEnvironment.getApplication(), StandInBackend.shared(), "13800000043", "王五");
        CustomWebViewActivity page = openPage(PAGE);
        WebView webView = loadedWebView(page);
        AndroidNativeInvoker invoker = invokerOf(webView);
        // The picker command is issued before any file is chosen, naming onFiles as the callback
        // for the later result.
        invoker.invoke("activity:selectImageAndFile", "{\"maxCount\":1}", "onFiles");
        shadowOf(Looper.getMainLooper()).idle();
        // A real file in the cache directory, with a quote and a space in its name and a PDF
        // header as its content.
        File report = new File(page.getCacheDir(), "O'Neil 报告.pdf");
        Files.write(report.toPath(), "%PDF-1.4".getBytes());

        // what the picker's file button opens, once storage may be read
        AppHelper.openFileSelector(page, new Bundle());
        // The started file selector is answered with the file's path under filePath, as a picker
        // returning RESULT_OK would.
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("filePath", report.getPath()));
        // The callback is loaded only after the upload finishes, so the test polls for it.
        waitFor(() -> shadowOf(webView).getLastLoadedUrl().startsWith("javascript:onFiles"));
        // The quote in the file name arrives escaped, as in the broadcast case.
        assertTrue(shadowOf(webView).getLastLoadedUrl(), shadowOf(webView).getLastLoadedUrl().contains("\"fileName\":\"O\\'Neil 报告.pdf\""));
    }

    @Test
    public void aLabelIsPrintedOnThePairedPrinterFromThePagesCommand() {
        // A bonded device named as the label printer, so the print screen can find it among the
        // adapter's bonded devices.
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(printer).setName("B50-标签机");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(printer));
        CustomWebViewActivity page = openPage(PAGE);
        WebView webView = loadedWebView(page);
        AndroidNativeInvoker invoker = invokerOf(webView);

        // The command carries the label text, the code to print and the label width and height.
        invoker.invoke("activity:printCode", "{\"text\":\"张三 血常规\",\"code\":\"S20261215\",\"width\":40,\"height\":30}", "onPrinted");
        shadowOf(Looper.getMainLooper()).idle();
        // The print screen is built from the intent the page started, and the looper is idled
        // again so its setup work runs before the button is pressed.
        PrinterActivity printing = Robolectric.buildActivity(PrinterActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        printing.findViewById(R.id.start_print_btn).performClick();

        // The success toast is read after the print button is clicked.
        assertEquals("打印成功", latestToast());
        assertEquals(Arrays.asList("label 40x30", "text 张三 血常规", "barcode S20261215"), b.sent.get(b.sent.size() - 1));
    }
}
