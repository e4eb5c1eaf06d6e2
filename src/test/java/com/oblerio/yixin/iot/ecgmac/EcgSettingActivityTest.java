/*
 * Checks that EcgSettingActivity keeps the chosen connection mode in the ECG preferences and shows
 * the preferred recorder's MAC once one is stored. One activity is paused and resumed to refresh
 * its label after EcgHelper.setLatestMac, and a second, newly built activity proves that the
 * choice outlived the first screen.
 */
package com.oblerio.yixin.iot.ecgmac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.oblerio.yixin.R;
import com.oblerio.yixin.iot.ecgmac.ui.EcgHelper;
import com.oblerio.yixin.iot.ecgmac.ui.EcgSettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The ECG connection settings: the chosen way of connecting is kept, and the preferred recorder
 * is shown once one is set.
 */
@RunWith(RobolectricTestRunner.class)
public class EcgSettingActivityTest {

    @Test
    public void chosenConnectionAndDeviceAreKept() {
        Application app = RuntimeEnvironment.getApplication();
        // EcgInfoActivity opens the ECG preferences before any ECG screen
        EcgHelper.prefs = app.getSharedPreferences("ECGTAB_CONFIG", Context.MODE_PRIVATE);
        ActivityController<EcgSettingActivity> controller = Robolectric.buildActivity(EcgSettingActivity.class,
                new Intent(app, EcgSettingActivity.class)).setup();
        EcgSettingActivity activity = controller.get();
        // With nothing stored, the label carries the "not set" marker in its brackets.
        assertEquals("设置优先连接的设备(未设置)",
                ((TextView) activity.findViewById(R.id.ecg_info_item_devices_text)).getText().toString());

        // The second box selects mode 1 and unticks the first, so the two boxes act as a single
        // choice.
        activity.findViewById(R.id.ecg_info_checkbox2).performClick();
        assertEquals(1, EcgHelper.connectSetting());
        assertFalse(((CheckBox) activity.findViewById(R.id.ecg_info_checkbox1)).isChecked());
        // a second tap on the chosen box keeps it chosen
        activity.findViewById(R.id.ecg_info_checkbox2).performClick();
        // The tap must not toggle the box off, or no connection mode would be chosen.
        assertTrue(((CheckBox) activity.findViewById(R.id.ecg_info_checkbox2)).isChecked());

        EcgHelper.setLatestMac("00:11:22:33:44:77");
        // Pausing and resuming rereads the stored MAC, so the label now shows it in place of the
        // marker.
        controller.pause().resume();
        assertEquals("设置优先连接的设备(00:11:22:33:44:77)",
                ((TextView) activity.findViewById(R.id.ecg_info_item_devices_text)).getText().toString());

        EcgSettingActivity again = Robolectric.buildActivity(EcgSettingActivity.class,
                new Intent(app, EcgSettingActivity.class)).setup().get();
        // A new activity reads the mode back from the preferences file and ticks the second box.
        assertTrue(((CheckBox) again.findViewById(R.id.ecg_info_checkbox2)).isChecked());
    }
}
