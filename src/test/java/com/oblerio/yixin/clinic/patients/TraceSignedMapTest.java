/*
 * Opens TraceSignedMapActivity as the trace lists do, with a "longitude,latitude,address" string.
 * It then reads the screen's MapView map for markers and camera. Edit mode, entered from the title
 * bar's right button, shows a centre indicator and clears the markers, and Back restores them
 * without finishing. A point picked in edit mode is named through the backend's getAddress route,
 * which the last test polls for. openMap idles the main looper after setup, which these checks
 * need; the one test that stops at create skips it.
 */
package com.oblerio.yixin.clinic.patients;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.oblerio.yixin.chat.TestAccounts;
import com.oblerio.yixin.ActivityUtils;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.URLConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import backend.StandInBackend;

/**
 * The signed map of a trace record shows where the patient signed in ("longitude,latitude,address"
 * from the record); its edit mode hides the markers for picking a point, and Back only leaves it.
 */
@RunWith(RobolectricTestRunner.class)
public class TraceSignedMapTest {

    private StandInBackend backend;

    @Before
    public void setUp() throws Exception {
        backend = StandInBackend.shared();
        URLConfig.baseUrl = backend.getBaseUrl();
        TestAccounts.signIn(RuntimeEnvironment.getApplication(), backend, "13900000001", "张医生");
    }


    /**
     * The marker and camera checks rely on this path: setup runs resume, where the map loads, and
     * the idle lets its queued work finish.
     */
    private TraceSignedMapActivity openMap(String locationInfo) {
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        // as the trace lists open it
        ActivityUtils.startTraceSignedMapActivity(list, locationInfo, "10001", "10002");
        Intent intent = shadowOf(list).getNextStartedActivity();
        TraceSignedMapActivity map = Robolectric.buildActivity(TraceSignedMapActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return map;
    }

    private static AMap mapOf(Activity activity) {
        return ((MapView) activity.findViewById(R.id.trace_signed_map)).getMap();
    }

    @Test
    public void theSignedPlaceIsMarkedAndNamed() {
        TraceSignedMapActivity activity = openMap("116.40,39.90,北京市东城区");

        // The tips text puts the address on a second line under the signed-place label.
        assertEquals("签到位置\n北京市东城区",
                ((TextView) activity.findViewById(R.id.trace_signed_map_tips)).getText().toString());
        AMap map = mapOf(activity);
        assertEquals(1, map.getMapScreenMarkers().size());
        LatLng signed = map.getMapScreenMarkers().get(0).getPosition();
        // the record keeps the longitude first
        assertEquals(39.90, signed.latitude, 1e-9);
        assertEquals(116.40, signed.longitude, 1e-9);

        // Quick location moves the camera back to the signed point.
        activity.findViewById(R.id.trace_signed_map_quick_location).performClick();
        assertEquals(39.90, map.getCameraPosition().target.latitude, 1e-9);
    }

    @Test
    public void quickLocationBeforeTheMapHasLoadedKeepsTheScreen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TraceSignedMapActivity.class);
        intent.putExtra("locationInfo", "116.40,39.90,北京市东城区");
        // the stand-in map loads on resume
        TraceSignedMapActivity activity = Robolectric.buildActivity(TraceSignedMapActivity.class, intent).create().get();

        activity.findViewById(R.id.trace_signed_map_quick_location).performClick();
        // Pressing quick location then must leave the screen open rather than end it.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void editModeHidesTheMarkersAndBackOnlyLeavesIt() {
        TraceSignedMapActivity activity = openMap("116.40,39.90,北京市东城区");
        View indicator = activity.findViewById(R.id.trace_signed_map_indicator);
        // The indicator is hidden until edit mode starts.
        assertEquals(View.GONE, indicator.getVisibility());

        activity.findViewById(R.id.view_title_bar_right_text_btn_layout).performClick();
        assertEquals(View.VISIBLE, indicator.getVisibility());
        // Edit mode removes the signed marker so only the indicator marks the point being picked.
        assertEquals(0, mapOf(activity).getMapScreenMarkers().size());

        activity.onBackPressed();
        // Back leaves edit mode instead of closing the screen, and puts back the marker and the
        // signed-place text.
        assertFalse(activity.isFinishing());
        assertEquals(View.GONE, indicator.getVisibility());
        assertEquals(1, mapOf(activity).getMapScreenMarkers().size());
        assertEquals("签到位置\n北京市东城区",
                ((TextView) activity.findViewById(R.id.trace_signed_map_tips)).getText().toString());
    }

    @Test
    public void editModeNamesThePointUnderTheIndicatorThroughTheServerSetting() {
        backend.route("/gaode/getAddress", request -> {
            com.alibaba.fastjson.JSONObject result = new com.alibaba.fastjson.JSONObject();
            result.put("address", "北京市东城区东华门街道");
            return result;
        });
        TraceSignedMapActivity activity = openMap("116.40,39.90,北京市东城区");
        activity.findViewById(R.id.view_title_bar_right_text_btn_layout).performClick();
        TextView tips = activity.findViewById(R.id.trace_signed_map_tips);
        // The address reply arrives on another thread and is posted to the main looper. The loop
        // idles it every 10 ms and stops when the text ends with the reply or after 300 tries,
        // about three seconds.
        for (int i = 0; i < 300 && !tips.getText().toString().endsWith("东华门街道"); i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException ignored) {
            }
        }

        // The label in edit mode differs from the signed-place label; only its common ending and
        // the server's address are checked.
        assertTrue(tips.getText().toString().endsWith("位置\n北京市东城区东华门街道"));
        StandInBackend.Request query = backend.received().stream()
                .filter(r -> r.path.equals("/gaode/getAddress")).findFirst().get();
        // The point under the indicator is sent as formatted numbers, so 39.90 arrives as "39.9"
        // and 116.40 as "116.4".
        assertEquals("39.9", query.data().getString("latitude"));
        assertEquals("116.4", query.data().getString("longitude"));
    }
}
