/*
 * Robolectric tests of a chat window's media paths. setUp routes message sends into the `sent`
 * list, serves one emoji group, signs in, saves a single-chat room and opens the window on it. The
 * picker, camera and face-panel tests drive the window and then compare what reached the backend
 * with what is kept locally and shown. The push test broadcasts a message as the push channel
 * delivers it and checks that the message is listed and stored. `shown()` reads the row count of
 * the window's message list.
 */
package com.oblerio.yixin.chat;

import static com.oblerio.yixin.TestWaits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.GridView;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.SessionStore;
import com.oblerio.yixin.common.URLConfig;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.chat.ChatMessageUtils;
import com.oblerio.yixin.core.chat.message.factory.ChatMessageFactory;
import com.oblerio.yixin.core.chat.room.model.SingleChatRoom;
import com.oblerio.yixin.core.model.ChatMessage;
import com.oblerio.yixin.core.model.FunctionItemInfo;
import com.oblerio.yixin.push.TestPush;

import java.io.File;
import java.io.FileOutputStream;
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
 * A chat window sends a picture chosen in the picker and an emotion picked in the face panel (each
 * kept in the local store and sent to the backend), keeps a video taken with the camera as a video, and shows a
 * message that arrives by push.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatWindowMediaTest {

    private StandInBackend backend;
    /**
     * A thread-safe list, because the send route fills it while tests poll it. JUnit makes a new
     * instance for each test, so it starts empty every time.
     */
    private final List<JSONObject> sent = new CopyOnWriteArrayList<>();
    private String me;
    private String sessionId;
    private ChatWindowActivity activity;

    @Before
    public void setUp() throws Exception {
        backend = StandInBackend.shared();
        URLConfig.baseUrl = backend.getBaseUrl();
        backend.route("/im/authorize/groupChat/sendIMMessage", request -> {
            sent.add(request.data());
            return new JSONObject();
        });
        // One emoji group holding a single item whose icon path is emoji/laugh.png; the face-panel
        // test expects that path as the message body.
        backend.route("/im/authorize/account/queryEmojiGroups", request -> JSON.parseObject(
                "{\"groupList\":[{\"icon\":\"emoji/g1.png\",\"orders\":1,\"itemList\":[{\"icon\":\"emoji/laugh.png\",\"name\":\"大笑\"}]}]}"));
        Application app = RuntimeEnvironment.getApplication();
        // The account id returned by signIn is used as the push payload's messageTo.
        me = TestAccounts.signIn(app, backend, "13800000021", "吴医生");
        sessionId = ChatMessageUtils.buildSingleChatSessionId(app, "30021");
        BusinessLogic.saveChatRoom(ChatMessageUtils.createChatRoom(app, sessionId, SingleChatRoom.class));
        Intent intent = new Intent(app, ChatWindowActivity.class);
        intent.putExtra("channelId", sessionId);
        activity = Robolectric.buildActivity(ChatWindowActivity.class, intent).setup().get();
    }

    private int shown() {
        return ((ListView) activity.findViewById(R.id.chat_window_list_view)).getAdapter().getCount();
    }

    @Test
    public void pictureFromThePickerIsUploadedKeptAndSent() throws Exception {
        File picture = new File(activity.getCacheDir(), "ward.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // With a null second argument, the photo function opens the picker for result.
        FunctionItemInfo.PHOTO.excute(activity, null);
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        ArrayList<String> files = new ArrayList<>();
        files.add(picture.getAbsolutePath());
        // A list parallel to the file list, one entry per file, passed under the picker's
        // original-flag key.
        ArrayList<String> original = new ArrayList<>();
        original.add("1");
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra("upload_file_list", files)
                .putStringArrayListExtra("select_multimedia_is_orignal_list", original));
        // Upload and send run asynchronously, so the test waits until the send route has been hit.
        waitFor(() -> !sent.isEmpty());

        assertEquals(1, sent.size());
        String body = sent.get(0).getString("message");
        assertTrue(body, body.startsWith("attachment://"));
        assertTrue(backend.storedFile(body.substring("attachment://".length())) != null);
        List<ChatMessage> stored = BusinessLogic.getChatMessages(sessionId, 0, 10, null);
        assertEquals(1, stored.size());
        assertEquals(sent.get(0).getString("requestId"), stored.get(0).getRequestId());
        assertEquals(1, shown());
    }

    @Test
    public void videoTakenWithTheCameraIsKeptAsAVideo() throws Exception {
        // An empty file whose name ends in .mp4 is enough for the window to keep it as a video.
        File video = new File(activity.getCacheDir(), "1700000000000.mp4");
        new FileOutputStream(video).close();
        activity.findViewById(R.id.activity_chat_window_bottom_bar_add_function).performClick();
        ViewPager functions = activity.findViewById(R.id.activity_chat_window_function_view_pager_container);
        GridView page = (GridView) functions.getAdapter().instantiateItem(functions, 0);
        // Item 0 of the more panel's first page opens the camera for result.
        page.getAdapter().getView(0, null, page).findViewById(R.id.activity_chat_window_function_item_image).performClick();
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The camera's result carries the file path and the duration as a string.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent()
                .putExtra("filePath", video.getAbsolutePath()).putExtra("videoDuration", "3000"));
        waitFor(() -> shown() > 0);

        assertEquals("mp4", BusinessLogic.getChatMessages(sessionId, 0, 10, null).get(0).getMessageType());
    }

    @Test
    public void emotionPickedInTheFacePanelIsKeptAndSent() throws Exception {
        activity.findViewById(R.id.activity_chat_window_bottom_bar_add_face).performClick();
        GridView groups = activity.findViewById(R.id.activity_chat_window_face_layout_more);
        // The groups grid holds more than the one group the route serves, so that group is clicked
        // at position 1.
        waitFor(() -> groups.getAdapter() != null && groups.getAdapter().getCount() > 1);
        groups.performItemClick(null, 1, 1);
        ViewPager pager = activity.findViewById(R.id.activity_chat_window_face_layout_pager_container);
        GridView faces = (GridView) pager.getAdapter().instantiateItem(pager, 0);
        // Clicks the first face on the group's first page.
        faces.performItemClick(null, 0, 0);
        waitFor(() -> !sent.isEmpty());

        assertEquals(1, sent.size());
        assertEquals("attachment://emoji/laugh.png", sent.get(0).getString("message"));
        List<ChatMessage> stored = BusinessLogic.getChatMessages(sessionId, 0, 10, null);
        assertEquals(1, stored.size());
        assertEquals("attachment://emoji/laugh.png", stored.get(0).getMessage());
        assertEquals(1, shown());
    }

    @Test
    public void aGifEmotionBuiltWithABodyCarriesIt() throws Exception {
        // Builds a GIF emotion message directly through the factory, without the window's panels.
        ChatMessage gif = ChatMessageFactory.createGifEmotionMessage(activity, sessionId, "attachment://emotion/smile.gif");

        assertEquals("attachment://emotion/smile.gif", gif.getMessage());
    }

    @Test
    public void messageArrivingByPushIsShownInTheWindow() throws Exception {
        String peer = "30021";
        // A text message from the peer to this account in this session, created now, in the JSON
        // form a push delivers.
        String payload = "{\"sessionId\":\"" + sessionId + "\",\"messageFrom\":\"" + peer + "\",\"messageTo\":\"" + me
                + "\",\"message\":\"明早空腹抽血\",\"messageType\":\"txt\",\"intent\":1,\"requestId\":\"1700000000021\",\"createTime\":"
                + System.currentTimeMillis() + "}";
        TestPush.onTop(activity);
        // as PushManager2 hands a message from the broker to the app
        Intent push = new Intent("com.oblerio.psdk.app.msg").setPackage(activity.getPackageName())
                .putExtra("topic", "chat/" + peer).putExtra("payload", payload);
        // The broadcast is limited to the app's package; its topic is "chat/" followed by the
        // sender's id.
        activity.sendBroadcast(push);
        waitFor(() -> shown() > 0);

        assertEquals(1, shown());
        // The listed row is the pushed text.
        assertEquals("明早空腹抽血", ((ChatMessage) ((ListView) activity.findViewById(R.id.chat_window_list_view))
                .getAdapter().getItem(0)).getMessage());
        // The pushed message is also stored under its own requestId.
        assertEquals("1700000000021", BusinessLogic.getChatMessages(sessionId, 0, 10, null).get(0).getRequestId());
    }
}
