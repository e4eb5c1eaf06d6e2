/*
 * Opens another doctor's live room as a signed-in user. Routes report the room as not yet
 * followed, return one finished normal live and one booked conference live, and record follow
 * requests. The test waits until the playback list and the follow button appear, expects one row
 * in each of the playback and booking lists, then clicks follow and waits for the followed view.
 */
package com.oblerio.yixin.live;

import static com.oblerio.yixin.TestWaits.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.oblerio.yixin.R;
import com.oblerio.yixin.chat.TestAccounts;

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
 * A doctor's live room shows the doctor's finished lives to play back and the booked conference
 * live; following the room is sent to the server and turns the button to "followed".
 */
@RunWith(RobolectricTestRunner.class)
public class LiveRoomActivityTest {

    /**
     * Written by the backend route on its own thread and read by the test thread.
     */
    private final List<JSONObject> follows = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        StandInBackend backend = StandInBackend.shared();
        // result false means not yet followed, so the follow button is expected to show.
        backend.route("/im/authorize/livestream/checkMyFollow", request -> JSON.parseObject("{\"result\":false}"));
        // The first entry has an end time and ext02 set and is expected as a playback; the second,
        // liveType 2 with a later appointment, is expected as a booking.
        backend.route("/im/authorize/livestream/queryLiveStreamListForTarget", request -> JSON.parseObject(
                "{\"dataList\":[{\"accountId\":\"20001\",\"title\":\"高血压用药\",\"liveType\":1,\"ext02\":\"1\","
                        + "\"endTime\":\"2024-03-01 10:00:00\",\"appointmentTime\":\"2024-03-01 09:00:00\"},"
                        + "{\"accountId\":\"20001\",\"title\":\"下周病例讨论会\",\"liveType\":2,"
                        + "\"appointmentTime\":\"2099-03-08 09:00:00\"}]}"));
        backend.route("/im/authorize/livestream/followLiveStream", request -> {
            follows.add(request.data());
            return new JSONObject();
        });
        TestAccounts.signIn(RuntimeEnvironment.getApplication(), backend, "13800000081", "沈医生");
    }

    @Test
    public void roomShowsPlaybacksAndBookingAndCanBeFollowed() throws Exception {
        // as ActivityUtils.startLiveRoomActivity opens it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveRoomActivity.class);
        intent.putExtra("accountId", "20001");
        intent.putExtra("accountName", "王医生");
        LiveRoomActivity activity = Robolectric.buildActivity(LiveRoomActivity.class, intent).setup().get();
        LinearLayout playbacks = activity.findViewById(R.id.live_room_play_back_item_container);
        LinearLayout bookings = activity.findViewById(R.id.live_room_appoint_info_container);
        View follow = activity.findViewById(R.id.live_room_follow_it);
        // The lists and the follow state load asynchronously; waiting on the follow button as well
        // keeps the asserts from running before checkMyFollow has answered.
        waitFor(() -> playbacks.getChildCount() > 0 && follow.getVisibility() == View.VISIBLE);
        assertEquals(1, playbacks.getChildCount());
        assertEquals(1, bookings.getChildCount());

        follow.performClick();
        View followed = activity.findViewById(R.id.live_room_has_followed);
        // The follow request is sent asynchronously; the followed view appearing shows its answer
        // has been handled.
        waitFor(() -> followed.getVisibility() == View.VISIBLE);
        // The request names the room's owner, taken from the accountId extra.
        assertEquals("20001", follows.get(0).getString("accountId"));
        assertEquals(View.GONE, follow.getVisibility());
    }
}
