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
import com.oblerio.yixin.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * Start: the splash asks for the privacy agreement, refusing closes the app, and agreeing goes on
 * to sign-in when no account is stored.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private static Dialog privacyDialog() {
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
        assertTrue(controller.get().isFinishing());
        assertFalse(CommonPreferences.getInstance(controller.get()).getPrivacyAgreementFlag());
    }

    @Test
    public void agreeingWithoutAnAccountGoesToSignIn() throws Exception {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();
        privacyDialog().findViewById(R.id.id_alert_dialog_positive_btn).performClick();
        assertTrue(CommonPreferences.getInstance(splash).getPrivacyAgreementFlag());

        Intent next = null;
        for (int i = 0; i < 200 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            next = shadowOf(splash).getNextStartedActivity();
        }
        assertNotNull("an activity after the splash", next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
