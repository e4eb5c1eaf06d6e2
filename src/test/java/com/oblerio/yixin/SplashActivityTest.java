/*
 * Builds SplashActivity with Robolectric and checks where the start goes: the privacy dialog's
 * negative button finishes the splash with the agreement unrecorded, the positive button records
 * it and leads to GuidePagerActivity, and with the agreement and first launch already stored the
 * splash goes to LoginActivity without an account and to HomeActivity with a signed-in one.
 * Preference singletons are dropped before each test, and nextScreen polls for the started
 * activity because it shows up only after both the looper's clock and real time have run on.
 */
package com.oblerio.yixin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.oblerio.yixin.common.pref.CommonPreferences;
import com.oblerio.yixin.chat.TestAccounts;
import com.oblerio.yixin.common.SessionStore;
import com.oblerio.yixin.common.pref.AppPreferences;
import com.oblerio.yixin.login.GuidePagerActivity;
import com.oblerio.yixin.login.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import backend.StandInBackend;

/**
 * Start: the splash asks for the privacy agreement, refusing closes the app, and agreeing goes on
 * to the first-launch guide, then to sign-in when no account is stored.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private static Dialog privacyDialog() {
        // Runs the main looper's pending work first, so that a dialog the splash posts has been
        // shown before the latest one is taken.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("privacy dialog", dialog);
        return dialog;
    }

    @Test
    public void refusingThePrivacyAgreementClosesTheApp() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        Dialog dialog = privacyDialog();
        dialog.findViewById(R.id.id_alert_dialog_negative_btn).performClick();
        // Refusing finishes the splash and leaves the agreement flag unset.
        assertTrue(controller.get().isFinishing());
        assertFalse(CommonPreferences.getInstance(controller.get()).getPrivacyAgreementFlag());
    }

    /**
     * The app's preference stores are singletons of the process, as on a phone; each test here is a
     * new install.
     */
    @Before
    public void newInstall() {
        // Dropping the instance keeps getInstance from handing back a store left over from an
        // earlier test.
        ReflectionHelpers.setStaticField(CommonPreferences.class, "sInstance", null);
        ReflectionHelpers.setStaticField(AppPreferences.class, "sInstance", null);
    }

    private static Intent nextScreen(SplashActivity splash) throws InterruptedException {
        Intent next = null;
        // Up to 200 rounds, each moving the looper's clock 100 ms and sleeping 20 ms for work on
        // other threads: at most 20 s of looper time and about 4 s real, stopping at the first
        // started activity.
        for (int i = 0; i < 200 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            next = shadowOf(splash).getNextStartedActivity();
        }
        assertNotNull("an activity after the splash", next);
        return next;
    }

    @Test
    public void agreeingOnTheFirstLaunchShowsTheGuide() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        privacyDialog().findViewById(R.id.id_alert_dialog_positive_btn).performClick();
        assertTrue(CommonPreferences.getInstance(splash).getPrivacyAgreementFlag());
        assertEquals(GuidePagerActivity.class.getName(), nextScreen(splash).getComponent().getClassName());
    }

    @Test
    public void afterTheGuideWithoutAnAccountGoesToSignIn() throws Exception {
        // With the agreement and the first launch stored beforehand, the splash's next screen
        // depends on the account alone.
        CommonPreferences.getInstance(RuntimeEnvironment.getApplication()).setPrivacyAgreementFlag(true);
        AppPreferences.getInstance(RuntimeEnvironment.getApplication()).setFirstLaunchDone();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), nextScreen(splash).getComponent().getClassName());
    }

    @Test
    public void signedInGoesToTheHomeScreen() throws Exception {
        CommonPreferences.getInstance(RuntimeEnvironment.getApplication()).setPrivacyAgreementFlag(true);
        AppPreferences.getInstance(RuntimeEnvironment.getApplication()).setFirstLaunchDone();
        TestAccounts.signIn(RuntimeEnvironment.getApplication(), StandInBackend.shared(), "13800000021", "张三");
        // the token was fetched a moment ago and lasts an hour, so no refresh is due
        SessionStore.saveLastRefreshTime(RuntimeEnvironment.getApplication(), 3600);
        SessionStore.saveRefreshInterval(RuntimeEnvironment.getApplication(), System.currentTimeMillis());
        // started activities are resolved against the manifest, as a phone does
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(HomeActivity.class.getName(), nextScreen(splash).getComponent().getClassName());
    }
}
