/*
 * Opens the live main screen as the anchor with a push URL and a stream name, while a route
 * records every request the shared backend gets on the start-stream endpoint. After setup the test
 * alternately idles the main looper and sleeps until a request arrives. It then checks the stream
 * name that was sent and that the chat input bar is hidden.
 */
package com.oblerio.yixin.live;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.oblerio.yixin.R;
import com.oblerio.yixin.chat.TestAccounts;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.StandInBackend;

/**
 * The live main screen, opened for the anchor with a push address, tells the server that the
 * stream started and shows no chat input bar to the anchor.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveMainActivityTest {

    /**
     * Written by the backend route on its own thread and read by the test thread, hence a
     * copy-on-write list.
     */
    private final List<JSONObject> started = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        StandInBackend backend = StandInBackend.shared();
        // The route is registered before the screen opens, so the start request cannot arrive
        // before it exists.
        backend.route("/im/authorize/livestream/startLiveStream", request -> {
            started.add(request.data());
            return new JSONObject();
        });
        TestAccounts.signIn(RuntimeEnvironment.getApplication(), backend, "13800000084", "朱医生");
    }

    @Test
    public void anchorsLiveStartsItsStream() throws Exception {
        // as ActivityUtils.startLivePushActivity opens it after a normal live is created
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveMainActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("live_type", LiveType.NORMAL_LIVE);
        bundle.putString("accountId", "20001");
        bundle.putString("push_url", "rtmp://127.0.0.1/live/stream-9");
        bundle.putString("pull_url", "rtmp://127.0.0.1/live/stream-9");
        bundle.putString("channel_Id", "");
        bundle.putString("app_name", "live");
        bundle.putString("stream_name", "stream-9");
        bundle.putSerializable("live_quality", new ArrayList<>());
        bundle.putString("lib_module_dir", "");
        intent.putExtras(bundle);
        LiveMainActivity activity = Robolectric.buildActivity(LiveMainActivity.class, intent).setup().get();
        // At most 1000 rounds of 10 ms, about ten seconds; the loop stops as soon as a request is
        // recorded, and if none arrives started.get(0) throws.
        for (int i = 0; i < 1000 && started.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        // The request is expected to carry the name from the stream_name extra.
        assertEquals("stream-9", started.get(0).getString("streamName"));
        assertEquals(View.GONE, activity.findViewById(R.id.activity_chat_window_bottom_bar_basic_root).getVisibility());
    }
}
