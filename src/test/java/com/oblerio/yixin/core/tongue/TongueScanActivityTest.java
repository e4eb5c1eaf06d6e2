/*
 * Routes the upload path to store the first uploaded file on the backend and answer with its
 * address in urlList, recording each address. The test then hands the activity a JPEG through its
 * pictureCallback, as the camera would. It waits for the tongue scan broadcast and checks four
 * things: exactly one upload happened, the broadcast url equals the stored address, the stored
 * bytes are non-empty, and the activity is finishing.
 */
package com.oblerio.yixin.core.tongue;

import static com.oblerio.yixin.TestWaits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.oblerio.yixin.chat.TestAccounts;
import com.oblerio.yixin.common.URLConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import backend.StandInBackend;

/**
 * Scanning the tongue: the photo the camera takes is uploaded, and the address of the uploaded
 * picture is handed to the page that asked for the scan.
 */
@RunWith(RobolectricTestRunner.class)
public class TongueScanActivityTest {
    private StandInBackend backend;
    /**
     * The upload route fills this list; it is read only after the broadcast has arrived.
     */
    private final List<String> uploaded = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        backend = StandInBackend.shared();
        URLConfig.baseUrl = backend.getBaseUrl();
        // the server answers an image upload with the addresses of the stored pictures
        backend.route("/im/authorize/system/uploadFile", request -> {
            // Only the first file in the request is stored; any others are ignored.
            StandInBackend.UploadedFile file = request.files.values().iterator().next();
            // storeFile returns the address that storedFile looks the bytes up by later.
            String url = backend.storeFile(file.name, file.bytes);
            uploaded.add(url);
            JSONObject data = new JSONObject();
            JSONArray urls = new JSONArray();
            urls.add(url);
            data.put("urlList", urls);
            return data;
        });
    }

    @Test
    public void photoIsUploadedAndItsAddressReturned() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Sign-in runs after setUp has pointed the base URL at the backend, so it reaches the same
        // server.
        TestAccounts.signIn(app, backend, "13700000085", "周九");
        final List<String> results = new ArrayList<>();
        // The receiver is registered before the activity exists, so an early broadcast is not
        // missed; it records the url extra.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                results.add(intent.getStringExtra("url"));
            }
        }, new IntentFilter("com.oblerio.yixin.tongue_scan_result"));

        TongueScanActivity activity = Robolectric.buildActivity(TongueScanActivity.class,
                new Intent(app, TongueScanActivity.class)).setup().get();
        // A 40 by 30 solid colour compressed as JPEG at quality 90; only that the upload is
        // non-empty is checked.
        Bitmap tongue = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        tongue.eraseColor(Color.rgb(200, 90, 100));
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        tongue.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // what the camera hands over once the photo is taken
        activity.pictureCallback.onPictureTaken(jpeg.toByteArray(), null);

        // The wait ends once a broadcast arrives, after the upload route has run.
        waitFor(() -> !results.isEmpty());
        assertEquals(1, uploaded.size());
        // The page is handed exactly the address that the upload route returned.
        assertEquals(uploaded.get(0), results.get(0));
        assertTrue(backend.storedFile(uploaded.get(0)).bytes.length > 0);
        assertTrue(activity.isFinishing());
    }
}
