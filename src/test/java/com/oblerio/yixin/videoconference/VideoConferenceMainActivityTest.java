/*
 * Drives the video-conference list screen under Robolectric against the shared StandInBackend and
 * a MeetingService built over it. setUp signs in, installs the module and builds the activity, and
 * tearDown destroys it. Each test then works the screen through its views and dialogs, waits with
 * RtavTestSupport.until, and checks the rows, the toasts, the meetings map or the Intent the
 * screen started. Two helpers carry the shared steps: rows() reads the list's own adapter, and
 * enterNumber() fills and confirms the join dialog.
 */
package com.oblerio.yixin.videoconference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.oblerio.yixin.R;
import com.oblerio.yixin.chat.rtav.RtavTestSupport;
import com.oblerio.yixin.common.pref.AppPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.StandInBackend;

/**
 * The conference list as the home screen opens it: a created meeting is listed and can be deleted;
 * a meeting is joined by its number, with its password when it has one, and not while another runs.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoConferenceMainActivityTest {

    private Application app;
    /**
     * Meetings are keyed by room number in this map, and the tests read and fill it directly. An
     * entry put here can be joined without first creating it through the screen.
     */
    private MeetingService meetings;
    private ActivityController<VideoConferenceMainActivity> screen;
    private VideoConferenceMainActivity main;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The service is built over the same shared backend the screen talks to, so a meeting
        // created or deleted on screen shows up in meetings.meetings.
        meetings = new MeetingService(StandInBackend.shared());
        RtavTestSupport.signIn(app);
        // The module is installed before the activity is built, so the screen finds it when it
        // starts.
        RtavTestSupport.installModule(app, "");
        screen = Robolectric.buildActivity(VideoConferenceMainActivity.class,
                new Intent(app, VideoConferenceMainActivity.class)).setup();
        main = screen.get();
        // This is awaited only after setup(), so every test starts once the activity has finished
        // the sign step.
        RtavTestSupport.awaitSign();
    }

    @After
    public void tearDown() {
        // The activity is destroyed after each test, because each test builds a fresh one in
        // setUp.
        screen.destroy();
    }

    /**
     * Returns the adapter that holds the meeting rows. If the ListView wraps it in a
     * HeaderViewListAdapter, the wrapped adapter is returned, so row 0 is the first meeting and
     * not a header.
     */
    private ListAdapter rows() {
        ListAdapter adapter = ((ListView) main.findViewById(R.id.list_view_video_conference)).getAdapter();
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    @Test
    public void createdMeetingIsListedAndCanBeDeleted() throws Exception {
        // The test waits for the empty-result view before creating anything, so the first load has
        // finished and cannot overwrite the new row later.
        RtavTestSupport.until(() -> main.findViewById(R.id.iv_no_result).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_no_result).getVisibility());
        // The title bar's right button opens the create dialog, which ShadowDialog then reports as
        // the latest dialog.
        main.findViewById(R.id.view_title_bar_right_text_btn_layout).performClick();
        Dialog create = ShadowDialog.getLatestDialog();
        ((EditText) create.findViewById(R.id.et_conference_name)).setText("周例会");
        ((EditText) create.findViewById(R.id.et_conference_password)).setText("2468");
        create.findViewById(R.id.id_alert_dialog_positive_btn).performClick();
        // Creation is answered asynchronously, so the test polls until the adapter holds exactly
        // one row.
        RtavTestSupport.until(() -> rows().getCount() == 1);

        assertFalse(create.isShowing());
        // getView with no convertView and no parent inflates a new row, so the assertions read the
        // texts that the adapter binds for meeting 0.
        View row = rows().getView(0, null, null);
        assertEquals("周例会", ((TextView) row.findViewById(R.id.tv_video_conference_name)).getText().toString());
        assertEquals("2468", ((TextView) row.findViewById(R.id.tv_video_conference_pwd)).getText().toString());

        row.findViewById(R.id.ll_video_conference_delete).performClick();
        // A delete asks for confirmation first, so the latest dialog's positive button has to be
        // pressed before anything is removed.
        ShadowDialog.getLatestDialog().findViewById(R.id.id_alert_dialog_positive_btn).performClick();
        RtavTestSupport.until(() -> rows().getCount() == 0);
        // The deletion reached the backend as well as the list, because the service's map is
        // empty.
        assertTrue(meetings.meetings.isEmpty());
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_no_result).getVisibility());
    }

    /**
     * Opens the join dialog, types roomNum and confirms it. It does not wait, so callers poll for
     * whatever the screen does next.
     */
    private void enterNumber(String roomNum) {
        main.findViewById(R.id.ll_join_video_conference).performClick();
        Dialog join = ShadowDialog.getLatestDialog();
        ((EditText) join.findViewById(R.id.et_conference_number)).setText(roomNum);
        join.findViewById(R.id.id_alert_dialog_positive_btn).performClick();
    }

    @Test
    public void meetingIsJoinedByNumberWithItsPassword() throws Exception {
        JSONObject meeting = new JSONObject();
        meeting.put("roomNum", "100777");
        meeting.put("roomName", "病例讨论");
        meeting.put("password", "1357");
        meeting.put("accountId", "2002");
        // The JSONObject itself is stored under "100777", so later changes to meeting are seen
        // through the map.
        meetings.meetings.put("100777", meeting);

        enterNumber("100777");
        // A meeting with a password opens a JoinConferenceDialog to ask for it, and that dialog is
        // the latest one once the number is checked.
        RtavTestSupport.until(() -> ShadowDialog.getLatestDialog() instanceof JoinConferenceDialog);
        Dialog password = ShadowDialog.getLatestDialog();
        ((EditText) password.findViewById(R.id.et_conference_pwd)).setText("1357");
        password.findViewById(R.id.id_alert_dialog_positive_btn).performClick();
        RtavTestSupport.until(() -> !password.isShowing());

        Intent started = RtavTestSupport.nextStarted(app, VideoConferenceActivity.class);
        assertNotNull(started);
        // The room number is stored as the string "100777" but reaches the conference screen as
        // the int extra 100777.
        assertEquals(100777, started.getIntExtra("extra_video_conference_room_id", 0));
        assertEquals("病例讨论", started.getStringExtra("extra_video_conference_room_name"));
        assertEquals("1357", started.getStringExtra("extra_video_conference_room_pwd"));

        // A meeting without a password is joined at once.
        meeting.put("password", "");
        // Only the map entry's password has changed, because it is the same object put at the
        // start, so the same number now joins without a password dialog.
        enterNumber("100777");
        RtavTestSupport.until(() -> RtavTestSupport.nextStarted(app, VideoConferenceActivity.class) != null);
        assertFalse(ShadowDialog.getLatestDialog() instanceof JoinConferenceDialog);
    }

    @Test
    public void noOtherMeetingIsJoinedWhileOneRuns() {
        // The running meeting is recorded under "100777", so the join button finds one running
        // before it opens a dialog.
        AppPreferences.getInstance(app).setVideoConferenceRunning("100777");
        main.findViewById(R.id.ll_join_video_conference).performClick();
        assertEquals("正在进行视频会议，请不要加入其它会议", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        // No join dialog opened; the toast above is the whole answer.
        assertFalse(ShadowDialog.getLatestDialog() instanceof JoinVideoConferenceDialog);
    }

    @Test
    public void aNumberTooLongForAMeetingIsRefused() {
        // The number has eleven digits and is larger than Integer.MAX_VALUE (2147483647), the
        // largest value the int room-id extra can hold.
        enterNumber("13700000018");
        assertEquals("会议号不正确，请检查", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
    }
}
