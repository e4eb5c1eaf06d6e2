/*
 * Runs VideoConferenceActivity as the conference list starts it. setUp registers MeetingService's
 * routes, signs in through RtavTestSupport, installs the module and builds the main screen. It
 * then waits for signing before requiring the shared VideoConferenceManager. join() starts the
 * conference through ActivityUtils from the main screen, rebuilds the started intent as an
 * activity and idles until room entry settles. Remote members are Peer objects in the same room.
 * Board state is read back through the manager's TEduBoardController. tearDown exits any peer's
 * room and ends the conference before destroying the main screen.
 */
package com.oblerio.yixin.videoconference;

import static com.oblerio.yixin.chat.rtav.RtavTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.oblerio.yixin.ActivityUtils;
import com.oblerio.yixin.R;
import com.oblerio.yixin.chat.rtav.RtavTestSupport;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.model.UserInfo;
import com.oblerio.yixin.core.model.VideoConferenceMembState;
import com.oblerio.yixin.videoconference.core.TICVideoLayout;
import com.oblerio.yixin.videoconference.core.VideoConferenceManager;
import com.tencent.teduboard.TEduBoardController;

import java.io.File;
import java.io.FileOutputStream;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import backend.StandInBackend;

/**
 * A video conference as the conference list opens it: joining shows the whiteboard, a member in
 * the room is counted, going online sends this member's audio, the board tools page, zoom and turn
 * a file, a chosen file is uploaded, and leaving quits the room (the creator may delete it).
 */
@RunWith(RobolectricTestRunner.class)
public class VideoConferenceActivityTest {

    private Application app;
    /**
     * The main screen's controller, kept so tearDown can destroy the screen that started each
     * conference.
     */
    private ActivityController<VideoConferenceMainActivity> mainScreen;
    private VideoConferenceMainActivity main;
    /**
     * Set only by tests that bring a remote peer into the room; tearDown checks it for null.
     */
    private RtavTestSupport.Peer member;
    private StandInBackend backend;
    private MeetingService meetings;
    /**
     * This account's id from signIn, passed as creator when a test needs the creator's options.
     */
    private String me;
    /**
     * The current conference's controller. join replaces it, and tearDown finishes and destroys
     * whatever it holds.
     */
    private ActivityController<VideoConferenceActivity> conference;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        backend = StandInBackend.shared();
        // A new service per test registers its routes on the shared backend with an empty meeting
        // map.
        meetings = new MeetingService(backend);
        me = RtavTestSupport.signIn(app);
        RtavTestSupport.installModule(app, "");
        mainScreen = Robolectric.buildActivity(VideoConferenceMainActivity.class,
                new Intent(app, VideoConferenceMainActivity.class)).setup();
        main = mainScreen.get();
        // The manager is only checked after signing completes.
        RtavTestSupport.awaitSign();
        assertNotNull(BaseVideoConferenceActivity.getVideoConferenceManager());
    }

    @After
    public void tearDown() {
        if (member != null) {
            member.cloud.exitRoom();
        }
        if (conference != null) {
            // finish before the pause, stop and destroy steps, so the activity ends as when it
            // closes itself.
            conference.get().finish();
            conference.pause().stop().destroy();
        }
        mainScreen.destroy();
    }

    private VideoConferenceActivity join(int roomId) throws InterruptedException {
        // Joins with "2002" as creator, which makes this account a plain member unless a test
        // passes me.
        return join(roomId, "2002");
    }

    private VideoConferenceActivity join(int roomId, String creator) throws InterruptedException {
        // Starts the conference from the main screen and reads the resulting intent from
        // RtavTestSupport rather than from main's shadow.
        ActivityUtils.startVideoConferenceActivity(main, roomId, "周会", creator, "");
        Intent intent = RtavTestSupport.nextStarted(app, VideoConferenceActivity.class);
        conference = Robolectric.buildActivity(VideoConferenceActivity.class, intent).setup();
        VideoConferenceActivity activity = conference.get();
        // Runs posted UI work first, then lets RtavTestSupport finish the room work before the
        // caller looks at the screen.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        RtavTestSupport.settle();
        return activity;
    }

    @Test
    public void joiningShowsTheBoardAndTheMembers() throws Exception {
        // The peer is in room 3456 before this account joins, so the member count already includes
        // it.
        member = new RtavTestSupport.Peer().enter("2002", 3456);
        VideoConferenceActivity activity = join(3456);

        FrameLayout board = activity.findViewById(R.id.board_view_container);
        VideoConferenceManager manager = BaseVideoConferenceActivity.getVideoConferenceManager();
        // The board's render view must be the first child of the container.
        assertSame(manager.getBoardController().getBoardRenderView(), board.getChildAt(0));
        assertEquals("成员(1)", ((TextView) activity.findViewById(R.id.tv_class_member)).getText().toString());
        assertEquals(1, member.entered.size());

        // Going online adds this account as a sender, so the count rises from 1 to 2 and the
        // offline button appears.
        activity.findViewById(R.id.tv_goto_online).performClick();
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_goto_offline).getVisibility());
        assertEquals("成员(2)", ((TextView) activity.findViewById(R.id.tv_class_member)).getText().toString());
    }

    @Test
    public void aDeletedConferenceCannotBeJoined() throws Exception {
        // Room 5678 is not in MeetingService's map, and both callbacks are ignored. The join below
        // is expected to end with the conference finishing.
        main.destroyClassroom("5678", new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
            }

            @Override
            public void onFail(int code, String msg) {
            }
        });
        VideoConferenceActivity activity = join(5678);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aMemberLeavesAndTheCreatorEndsAndDeletesTheMeeting() throws Exception {
        VideoConferenceActivity activity = join(3457);
        // Back press asks for confirmation, and the positive button leaves the room.
        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.id_alert_dialog_positive_btn).performClick();
        idle();
        assertTrue(activity.isFinishing());
        // Torn down here because the next join replaces the conference field.
        conference.pause().stop().destroy();
        conference = null;

        // The room is put straight into the map so the creator's delete has something to remove.
        com.alibaba.fastjson.JSONObject meeting = new com.alibaba.fastjson.JSONObject();
        meeting.put("roomNum", "3458");
        meetings.meetings.put("3458", meeting);
        // Joining with me as creator gives the back-press dialog its option to end the meeting.
        activity = join(3458, me);
        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_finish_video_conference).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.id_alert_dialog_positive_btn).performClick();
        // The map empties only once the delRoom route has run.
        RtavTestSupport.until(() -> meetings.meetings.isEmpty());
        assertTrue(meetings.meetings.isEmpty());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void boardToolsPageZoomAndTurnAnAttachedFile() throws Exception {
        // One attachment whose transcoding has finished, with three pages.
        backend.route("/im/authorize/ic/queryClassroomInfo", request -> {
            com.alibaba.fastjson.JSONObject file = new com.alibaba.fastjson.JSONObject();
            file.put("title", "检查报告.pdf");
            file.put("transcodeUrl", backend.getBaseUrl() + "/files/report");
            file.put("transcodeStatus", "FINISHED");
            file.put("transcodeProgress", 100);
            file.put("transcodePages", 3);
            file.put("taskId", "t1");
            com.alibaba.fastjson.JSONObject info = new com.alibaba.fastjson.JSONObject();
            info.put("attachmentList", java.util.Collections.singletonList(file));
            return info;
        });
        VideoConferenceActivity activity = join(3459);
        TEduBoardController board = BaseVideoConferenceActivity.getVideoConferenceManager().getBoardController();
        // The board's file list is expected to hold one entry more than the attachments once they
        // have been added.
        RtavTestSupport.until(() -> board.getFileInfoList().size() == 2);

        // The attachment list puts a file on the board.
        activity.findViewById(R.id.tv_upload_pic).performClick();
        // Checking the first row's radio button is what puts that attachment on the board.
        ListView files = activity.remoteConsultationPopup.getContentView().findViewById(R.id.list_view_pic_list);
        ((RadioButton) files.getAdapter().getView(0, null, files).findViewById(R.id.upload_pic_checkbox)).setChecked(true);
        assertEquals("file1", board.getCurrentFile());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.board_page_control).getVisibility());

        activity.findViewById(R.id.board_page_control_next).performClick();
        // The next-page button moves the attachment at list index 1 from page 0 to page 1.
        assertEquals(1, board.getFileInfoList().get(1).pageIndex);
        activity.findViewById(R.id.board_page_control_zoomIn).performClick();
        // Zoom in goes from 100 to 150, and zoom out returns to 100. The clockwise button then
        // turns the render view by 90 degrees.
        assertEquals(150, board.getBoardScale());
        activity.findViewById(R.id.board_page_control_zoomOut).performClick();
        assertEquals(100, board.getBoardScale());
        activity.findViewById(R.id.board_page_control_cw).performClick();
        assertEquals(90f, board.getBoardRenderView().getRotation(), 0f);
    }

    @Test
    public void aReusedRowKeepsTheFileOnTheBoard() throws Exception {
        // Two one-page attachments. files.size() is read before each add, so their urls and task
        // ids end in 0 and 1.
        backend.route("/im/authorize/ic/queryClassroomInfo", request -> {
            java.util.List<com.alibaba.fastjson.JSONObject> files = new java.util.ArrayList<>();
            for (String title : new String[] {"检查报告.pdf", "化验单.pdf"}) {
                com.alibaba.fastjson.JSONObject file = new com.alibaba.fastjson.JSONObject();
                file.put("title", title);
                file.put("transcodeUrl", backend.getBaseUrl() + "/files/" + files.size());
                file.put("transcodeStatus", "FINISHED");
                file.put("transcodeProgress", 100);
                file.put("transcodePages", 1);
                file.put("taskId", "t" + files.size());
                files.add(file);
            }
            com.alibaba.fastjson.JSONObject info = new com.alibaba.fastjson.JSONObject();
            info.put("attachmentList", files);
            return info;
        });
        VideoConferenceActivity activity = join(3462);
        TEduBoardController board = BaseVideoConferenceActivity.getVideoConferenceManager().getBoardController();
        // Two attachments give three files on the board.
        RtavTestSupport.until(() -> board.getFileInfoList().size() == 3);

        activity.findViewById(R.id.tv_upload_pic).performClick();
        ListView files = activity.remoteConsultationPopup.getContentView().findViewById(R.id.list_view_pic_list);
        ((RadioButton) files.getAdapter().getView(1, null, files).findViewById(R.id.upload_pic_checkbox)).setChecked(true);
        // The file shown after choosing the second row.
        String second = board.getCurrentFile();

        // the list reuses the first row's view for the second row
        activity.findViewById(R.id.tv_upload_pic).performClick();
        // Binding position 1 into the view first built for position 0 copies how a ListView
        // recycles rows. The rebind must not change the board's file through the row's radio
        // button.
        View row = files.getAdapter().getView(0, null, files);
        files.getAdapter().getView(1, row, files);
        assertEquals(second, board.getCurrentFile());
    }

    @Test
    public void aReusedMemberRowKeepsItsMembersName() throws Exception {
        VideoConferenceActivity activity = join(3463);
        // 3002's info is saved before any row asks for it, so that row can show the name at once.
        UserInfo known = new UserInfo();
        known.setAccountId("3002");
        known.setAccountName("成员3002");
        BusinessLogic.saveUserInfo(known);
        // Built directly with an empty member list so the test controls updates itself.
        MembersPopupWindow popup = new MembersPopupWindow(activity, false, new ArrayList<>(), null);
        ListView list = popup.getContentView().findViewById(R.id.video_conference_memb_listview);

        // the row asks for 3001, and the list reuses it for 3002 before the answer comes
        popup.updateMembers(Collections.singletonList(new VideoConferenceMembState("3001", "", false, false, false)));
        // The row is bound to 3001 and asks for that account. It is then rebound to 3002 before
        // the answer comes. When 3001's info arrives, the row must still show 3002's name.
        View row = list.getAdapter().getView(0, null, list);
        popup.updateMembers(Collections.singletonList(new VideoConferenceMembState("3002", "", false, false, false)));
        list.getAdapter().getView(0, row, list);
        RtavTestSupport.until(() -> BusinessLogic.getUserInfo("3001") != null);
        assertEquals("成员3002", ((TextView) row.findViewById(R.id.video_conference_memb_item_name)).getText().toString());
    }

    @Test
    public void aMemberWithoutAccountInfoShowsItsAccount() throws Exception {
        VideoConferenceActivity activity = join(3464);
        // An empty account reply gives the row no name to show, so it falls back to the account
        // id.
        backend.route("/im/authorize/account/queryAccount", request -> new com.alibaba.fastjson.JSONObject());
        MembersPopupWindow popup = new MembersPopupWindow(activity, false, new ArrayList<>(), null);
        ListView list = popup.getContentView().findViewById(R.id.video_conference_memb_listview);
        popup.updateMembers(Collections.singletonList(new VideoConferenceMembState("3003", "", false, false, false)));
        TextView name = list.getAdapter().getView(0, null, list).findViewById(R.id.video_conference_memb_item_name);
        RtavTestSupport.until(() -> "3003".equals(name.getText().toString()));
        assertEquals("3003", name.getText().toString());
    }

    @Test
    public void aChosenFileIsUploadedForTheBoard() throws Exception {
        backend.route("/im/authorize/ic/multiFile", request -> new com.alibaba.fastjson.JSONObject());
        VideoConferenceActivity activity = join(3460);
        File pdf = new File(app.getCacheDir(), "病历.pdf");
        try (FileOutputStream out = new FileOutputStream(pdf)) {
            // Only a PDF header is written; the upload is checked by its request, not by the
            // file's content.
            out.write("%PDF-1.4".getBytes("UTF-8"));
        }
        // Calls onActivityResult directly with request code 106 and a filePath extra pointing at
        // the cached file.
        activity.onActivityResult(106, Activity.RESULT_OK, new Intent().putExtra("filePath", pdf.getPath()));
        RtavTestSupport.until(() -> received("/im/authorize/ic/multiFile") != null);
        StandInBackend.Request upload = received("/im/authorize/ic/multiFile");
        // The room number goes as a form parameter, and exactly one file part is sent.
        assertEquals("3460", upload.params.get("roomID"));
        assertEquals(1, upload.files.size());
    }

    @Test
    public void aCameraTurnedOffStaysOffAfterSharingTheScreen() throws Exception {
        VideoConferenceActivity activity = join(3461);
        activity.findViewById(R.id.tv_goto_online).performClick();
        idle();
        TextView video = activity.findViewById(R.id.tv_video_state);
        // Turning the camera off sets the label to the turn-on text.
        video.performClick();
        assertEquals("开启视频", video.getText().toString());

        // Overlay permission and a bound float service are both in place before screen sharing is
        // started.
        ShadowSettings.setCanDrawOverlays(true);
        VideoConferenceFloatService floating = Robolectric.setupService(VideoConferenceFloatService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, VideoConferenceFloatService.class),
                floating.onBind(new Intent(app, VideoConferenceFloatService.class)));
        TextView share = activity.findViewById(R.id.tv_video_share_screen);
        share.performClick();
        idle();
        assertEquals("停止共享", share.getText().toString());
        // Stopping the share must leave the camera off, so the label keeps the turn-on text.
        share.performClick();
        idle();
        assertEquals("开启视频", video.getText().toString());
    }

    @Test
    public void aMemberWhoseWindowMovedUpIsShownOnce() throws Exception {
        // Two peers are in room 3462. The first leaves after this account joins, which moves the
        // second peer's window up.
        member = new RtavTestSupport.Peer().enter("2002", 3462);
        RtavTestSupport.Peer second = new RtavTestSupport.Peer().enter("2003", 3462);
        VideoConferenceActivity activity = join(3462);
        member.cloud.exitRoom();
        idle();
        // The second peer starts its camera after the move, which must not add a second window for
        // it.
        second.cloud.startLocalPreview(true, null);
        idle();
        ViewGroup windows = activity.findViewById(R.id.tic_audience_root_view);
        int shown = 0;
        // Counts the audience windows whose user id is "2003@0".
        for (int i = 0; i < windows.getChildCount(); i++) {
            if ("2003@0".equals(((TICVideoLayout) windows.getChildAt(i)).getUserId())) {
                shown++;
            }
        }
        second.cloud.exitRoom();
        assertEquals(1, shown);
    }

    /**
     * Returns the first recorded request whose path matches exactly, or null if none was recorded
     * yet.
     */
    private StandInBackend.Request received(String path) {
        for (StandInBackend.Request request : backend.received()) {
            if (path.equals(request.path)) {
                return request;
            }
        }
        return null;
    }
}
