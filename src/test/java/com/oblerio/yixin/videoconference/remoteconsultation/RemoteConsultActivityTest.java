/*
 * Opens a remote consultation the way the app does and checks its whiteboard. The test signs in,
 * calls ActivityUtils.startRemoteConsultActivity from a plain Activity, and takes the Intent it
 * started. It then builds RemoteConsultActivity from that Intent and idles the main looper until
 * the room is joined. Finally it checks that the board controller's render view sits in the board
 * container, and that the pen and rubber checkboxes in the tool popup set the controller's tool
 * type.
 */
package com.oblerio.yixin.videoconference.remoteconsultation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.FrameLayout;

import com.oblerio.yixin.ActivityUtils;
import com.oblerio.yixin.R;
import com.oblerio.yixin.chat.rtav.RtavTestSupport;
import com.oblerio.yixin.videoconference.BaseVideoConferenceActivity;
import com.tencent.teduboard.TEduBoardController;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * A remote consultation as the consultation page opens it: it signs in, joins the room, shows the
 * whiteboard, and the board tools change the board's tool.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteConsultActivityTest {

    /**
     * This is a field only so that tearDown can destroy the activity built inside the test.
     */
    private ActivityController<RemoteConsultActivity> screen;

    @After
    public void tearDown() {
        screen.destroy();
    }

    @Test
    public void consultationShowsTheBoardAndItsTools() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The signed-in account id is passed below as the consultation's last argument.
        String me = RtavTestSupport.signIn(app);
        RtavTestSupport.installModule(app, "");
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        // A bare Activity is enough as the caller, since only the Intent it starts is used.
        ActivityUtils.startRemoteConsultActivity(page, "6789", "会诊", me);
        // The screen is built from the exact Intent the helper fired, so its extras match a real
        // launch.
        Intent intent = RtavTestSupport.nextStarted(app, RemoteConsultActivity.class);
        screen = Robolectric.buildActivity(RemoteConsultActivity.class, intent).setup();
        RemoteConsultActivity activity = screen.get();
        // Idling the main looper for one second, then letting RtavTestSupport settle, gives the
        // sign-in and room join time to finish before the board is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        RtavTestSupport.settle();

        // The controller comes from the static conference manager, so it is the instance the
        // activity attached.
        TEduBoardController board = BaseVideoConferenceActivity.getVideoConferenceManager().getBoardController();
        FrameLayout container = activity.findViewById(R.id.board_view_container);
        assertSame(board.getBoardRenderView(), container.getChildAt(0));

        // Clicking the board tool text opens boardToolPopup, and its content view holds the tool
        // checkboxes.
        activity.findViewById(R.id.tv_board_tool).performClick();
        ((CheckBox) activity.boardToolPopup.getContentView().findViewById(R.id.board_tool_pen_checkbox)).setChecked(true);
        // Checking the pen sets tool type 1, and checking the rubber after it sets type 2.
        assertEquals(1, board.getToolType());
        ((CheckBox) activity.boardToolPopup.getContentView().findViewById(R.id.board_tool_rubber_checkbox)).setChecked(true);
        assertEquals(2, board.getToolType());
    }
}
