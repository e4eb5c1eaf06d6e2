package com.oblerio.yixin.iot.ecgmac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.oblerio.yixin.ActivityUtils;
import com.oblerio.yixin.R;
import com.oblerio.yixin.chat.TestAccounts;
import com.oblerio.yixin.iot.ecgmac.ui.EcgDeviceListActivity;
import com.oblerio.yixin.iot.ecgmac.ui.EcgInfoActivity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.Collections;

import backend.StandInBackend;

/**
 * The ECG patient form as the shortcut opens it: a valid id card fills age and gender and the
 * patient's account; the device list keeps out paired devices that are no ECG recorder.
 */
@RunWith(RobolectricTestRunner.class)
public class EcgInfoActivityTest {

    @Test
    public void idCardFillsAgeGenderAndTheAccount() throws Exception {
        StandInBackend backend = StandInBackend.shared();
        backend.route("/im/authorize/groupChat/queryUserAccountByIdentity", request -> {
            JSONObject account = new JSONObject();
            account.put("accountId", "9001");
            account.put("accountName", "张三");
            account.put("mobile", "13800000001");
            account.put("identityNumber", request.data().getString("identityNumber"));
            return account;
        });
        Application app = RuntimeEnvironment.getApplication();
        TestAccounts.signIn(app, backend, "13700000089", "陈三");
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityUtils.startEcgInfoActivity(home, new Bundle());
        Intent opened = shadowOf(home).getNextStartedActivity();
        EcgInfoActivity activity = Robolectric.buildActivity(EcgInfoActivity.class, opened).setup().get();

        ((EditText) activity.findViewById(R.id.et_patient_id_card)).setText("110101199003071233");
        EditText name = (EditText) activity.findViewById(R.id.et_patient_name);
        for (int i = 0; i < 1500 && name.getText().length() == 0; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertEquals("张三", name.getText().toString());
        assertEquals("13800000001", ((EditText) activity.findViewById(R.id.et_patient_phonenum)).getText().toString());
        assertEquals(String.valueOf(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) - 1990),
                ((EditText) activity.findViewById(R.id.et_patient_age)).getText().toString());
        assertTrue(((CheckBox) activity.findViewById(R.id.cb_patient_sex_male)).isChecked());
        assertFalse(activity.findViewById(R.id.cb_patient_sex_male).isEnabled());
    }

    @Test
    public void pairedDeviceThatIsNoRecorderIsNotListed() {
        Application app = RuntimeEnvironment.getApplication();
        com.oblerio.yixin.iot.ecgmac.ui.EcgHelper.prefs = app.getSharedPreferences("ECGTAB_CONFIG", android.content.Context.MODE_PRIVATE);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice headset = ShadowBluetoothDevice.newInstance("00:11:22:33:44:99");
        shadowOf(headset).setName("Headset");
        shadowOf(adapter).setBondedDevices(Collections.singleton(headset));

        EcgDeviceListActivity activity = Robolectric.buildActivity(EcgDeviceListActivity.class,
                new Intent(app, EcgDeviceListActivity.class)).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_no_result).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.activity_ecg_device_list_view).getVisibility());
    }
}
