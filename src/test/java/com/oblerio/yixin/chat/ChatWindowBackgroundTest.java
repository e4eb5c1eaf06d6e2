/*
 * Robolectric tests for choosing a chat room's background. The first test walks the chat window,
 * the chat info screen, the background screen and the picture grid. Each screen is built from the
 * intent its opener started for result, and the results are then handed back by hand, innermost
 * first. The test checks that the chosen file path is stored for the session and that the window's
 * layout is painted with a bitmap. The second test checks that a camera result still produces a
 * picture path after the background screen has been recreated.
 */
package com.oblerio.yixin.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.GridView;

import com.oblerio.yixin.R;
import com.oblerio.yixin.common.URLConfig;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.chat.ChatMessageUtils;
import com.oblerio.yixin.core.chat.room.model.SingleChatRoom;
import com.oblerio.yixin.core.persistence.CoreDataPref;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import backend.StandInBackend;

/**
 * A background picked from the chat info screen's background list is kept for the room and shown
 * behind the window's messages.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatWindowBackgroundTest {

    /** Hands a finished screen's result back to the screen that opened it, as the system does. */
    private static void returnTo(Activity opener, Activity finished) {
        // The pending request is consumed here, so each opener can be answered only once. The
        // screens below therefore only peek at these intents when building the next screen.
        // Robolectric's receiveResult finds the matching request by this intent and calls
        // onActivityResult with the finished screen's code and data.
        Intent started = shadowOf(opener).getNextStartedActivityForResult().intent;
        shadowOf(opener).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    @Test
    public void pickedBackgroundIsKeptAndShown() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInBackend backend = StandInBackend.shared();
        // Points the app's requests at the shared backend, so the sign-in and every later call in
        // the test go to it.
        URLConfig.baseUrl = backend.getBaseUrl();
        TestAccounts.signIn(app, backend, "13800000050", "蒋医生");
        String sessionId = ChatMessageUtils.buildSingleChatSessionId(app, "30051");
        // Saves a single-chat room for the peer account, so the window opens on a room that
        // already exists.
        BusinessLogic.saveChatRoom(ChatMessageUtils.createChatRoom(app, sessionId, SingleChatRoom.class));
        // The 20x40 PNG is written into the chat base directory. The grid is then expected to list
        // two entries, with this picture at position 1.
        File picture = new File(ChatMessageUtils.getBaseDirectory(), "bg_garden.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(20, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        ChatWindowActivity window = Robolectric.buildActivity(ChatWindowActivity.class,
                new Intent(app, ChatWindowActivity.class).putExtra("channelId", sessionId)).setup().get();
        window.findViewById(R.id.view_title_bar_right_iv_btn_layout).performClick();
        // peek leaves the request pending, so returnTo can still consume it later.
        ChatInfoActivity info = Robolectric.buildActivity(ChatInfoActivity.class,
                shadowOf(window).peekNextStartedActivityForResult().intent).setup().get();
        info.findViewById(R.id.activity_chat_info_set_chat_background).performClick();
        ChatWindowBackgroundActivity background = Robolectric.buildActivity(ChatWindowBackgroundActivity.class,
                shadowOf(info).peekNextStartedActivityForResult().intent).setup().get();
        background.findViewById(R.id.activity_select_chat_window_bg_select_from_local).performClick();
        SelectChatWindowBackgroundActivity select = Robolectric.buildActivity(SelectChatWindowBackgroundActivity.class,
                shadowOf(background).peekNextStartedActivityForResult().intent).setup().get();
        // Runs the work queued on the main looper, so the grid's adapter is filled before it is
        // counted.
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = select.findViewById(R.id.activity_select_chat_window_bg_list);
        assertEquals(2, grid.getAdapter().getCount());
        // A fresh item view for position 1 is built through the adapter, and clicking its image
        // makes the choice.
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.activity_select_chat_window_bg_item_image).performClick();

        // Results go back in the order the screens close. Each screen receives its child's result
        // before its own result is read by its opener.
        returnTo(background, select);
        returnTo(info, background);
        returnTo(window, info);

        // The chosen path is stored per session id.
        assertEquals(picture.getAbsolutePath(), CoreDataPref.getInstance(app).getChatRoomBackground(sessionId));
        assertTrue(window.findViewById(R.id.chat_window_layout).getBackground() instanceof BitmapDrawable);
    }

    @Test
    public void aPhotoTakenWhileTheScreenWasRecreatedIsReturned() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<ChatWindowBackgroundActivity> controller = Robolectric.buildActivity(ChatWindowBackgroundActivity.class,
                new Intent(app, ChatWindowBackgroundActivity.class).putExtra("channelId", "g/40300")).setup();
        controller.get().findViewById(R.id.activity_select_chat_window_bg_take_photo).performClick();

        // the system drops the screen while the camera is open, and makes it anew for the photo
        ChatWindowBackgroundActivity background = controller.recreate().get();
        // An OK result with no data goes straight to the recreated instance. Any photo path must
        // therefore come from state the screen kept across recreation.
        background.onActivityResult(101, Activity.RESULT_OK, null);

        Intent result = shadowOf(background).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(background).getResultCode());
        // The expected prefix is the base directory followed by the channel id with its slash
        // dropped: "g/40300" becomes "g40300".
        assertTrue(result != null && result.getData() != null
                && result.getData().getPath().startsWith(ChatMessageUtils.getBaseDirectory() + "g40300"));
    }
}
