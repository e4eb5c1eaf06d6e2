package com.oblerio.yixin.videoconference;

import static com.oblerio.yixin.chat.rtav.RtavTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.oblerio.yixin.ActivityUtils;
import com.oblerio.yixin.R;
import com.oblerio.yixin.chat.rtav.RtavTestSupport;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.videoconference.core.VideoConferenceManager;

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
import org.robolectric.shadows.ShadowLooper;

/**
 * A video conference as the conference list opens it: joining shows the whiteboard, a member in
 * the room is counted, going online sends this member's audio, and leaving quits the room.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoConferenceActivityTest {

    private Application app;
    private ActivityController<VideoConferenceMainActivity> mainScreen;
    private VideoConferenceMainActivity main;
    private RtavTestSupport.Peer member;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        RtavTestSupport.signIn(app);
        RtavTestSupport.installModule(app, "");
        mainScreen = Robolectric.buildActivity(VideoConferenceMainActivity.class,
                new Intent(app, VideoConferenceMainActivity.class)).setup();
        main = mainScreen.get();
        RtavTestSupport.settle();
        assertNotNull(BaseVideoConferenceActivity.getVideoConferenceManager());
    }

    @After
    public void tearDown() {
        if (member != null) {
            member.cloud.exitRoom();
        }
        mainScreen.destroy();
    }

    private VideoConferenceActivity join(int roomId) throws InterruptedException {
        ActivityUtils.startVideoConferenceActivity(main, roomId, "周会", "2002", "");
        Intent intent = RtavTestSupport.nextStarted(app, VideoConferenceActivity.class);
        VideoConferenceActivity activity = Robolectric.buildActivity(VideoConferenceActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        RtavTestSupport.settle();
        return activity;
    }

    @Test
    public void joiningShowsTheBoardAndTheMembers() throws Exception {
        member = new RtavTestSupport.Peer().enter("2002", 3456);
        VideoConferenceActivity activity = join(3456);

        FrameLayout board = activity.findViewById(R.id.board_view_container);
        VideoConferenceManager manager = BaseVideoConferenceActivity.getVideoConferenceManager();
        assertSame(manager.getBoardController().getBoardRenderView(), board.getChildAt(0));
        assertEquals("成员(1)", ((TextView) activity.findViewById(R.id.tv_class_member)).getText().toString());
        assertEquals(1, member.entered.size());

        activity.findViewById(R.id.tv_goto_online).performClick();
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_goto_offline).getVisibility());
        assertEquals("成员(2)", ((TextView) activity.findViewById(R.id.tv_class_member)).getText().toString());
    }

    @Test
    public void aDeletedConferenceCannotBeJoined() throws Exception {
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
}
