/*
 * Robolectric tests for a room's pictures. Each one signs in, saves a single room with one peer
 * and two image messages through picture(), and opens screens with that room's session id as
 * channelId. One test deletes a picture from the grid through its confirm dialog and counts the
 * image messages left in the store. The other opens the viewer the way a tapped picture in the
 * chat window does, checks which picture it shows, then opens the grid from it.
 */
package com.oblerio.yixin.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import com.oblerio.yixin.ActivityUtils;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.URLConfig;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.chat.ChatMessageUtils;
import com.oblerio.yixin.core.chat.message.ChatMessageType;
import com.oblerio.yixin.core.chat.message.factory.ChatMessageFactory;
import com.oblerio.yixin.core.chat.room.model.SingleChatRoom;
import com.oblerio.yixin.core.model.ChatMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.StandInBackend;

/**
 * A picture tapped in a conversation opens the room's picture viewer on that picture, latest first,
 * and its list button opens the grid of the room's pictures.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatRoomImageViewerActivityTest {

    /**
     * Stores an image message whose body is the attachment scheme plus url, stamped with time. The
     * tests later read the url back through ChatMessageUtils.getAttachmentUrl.
     */
    private ChatMessage picture(Application app, String sessionId, String url, long time) {
        ChatMessage message = ChatMessageFactory.createImageMessage(app, sessionId, "jpg");
        message.setMessage("attachment://" + url);
        message.setCreateTime(time);
        BusinessLogic.saveChatMessage(message);
        return message;
    }

    @Test
    public void deletingAGridPictureDeletesItsMessage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInBackend backend = StandInBackend.shared();
        URLConfig.baseUrl = backend.getBaseUrl();
        TestAccounts.signIn(app, backend, "13800000070", "韩医生");
        String sessionId = ChatMessageUtils.buildSingleChatSessionId(app, "30071");
        BusinessLogic.saveChatRoom(ChatMessageUtils.createChatRoom(app, sessionId, SingleChatRoom.class));
        picture(app, sessionId, "img/xray-1.jpg", 1000L);
        picture(app, sessionId, "img/xray-2.jpg", 2000L);

        ChatImageActivity grid = Robolectric.buildActivity(ChatImageActivity.class,
                new Intent(app, ChatImageActivity.class).putExtra("channelId", sessionId)).setup().get();
        GridView list = grid.findViewById(R.id.activity_chat_image_list);
        // The grid is not laid out, so the first cell is built straight from the adapter. A long
        // click on its image shows the delete dialog.
        list.getAdapter().getView(0, null, list).findViewById(R.id.activity_chat_image_image).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.id_alert_dialog_positive_btn).performClick();
        // Of the two pictures saved, one image message must remain, counted in the first 200 of
        // the room's image messages.
        assertEquals(1, BusinessLogic.getChatMessages(sessionId, 0, 200, ChatMessageType.IMAGE.getMessageType()).size());
    }

    @Test
    public void opensOnTheTappedPictureAndListsThemAll() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInBackend backend = StandInBackend.shared();
        URLConfig.baseUrl = backend.getBaseUrl();
        TestAccounts.signIn(app, backend, "13800000070", "韩医生");
        String sessionId = ChatMessageUtils.buildSingleChatSessionId(app, "30071");
        BusinessLogic.saveChatRoom(ChatMessageUtils.createChatRoom(app, sessionId, SingleChatRoom.class));
        ChatMessage tapped = picture(app, sessionId, "img/xray-1.jpg", 1000L);
        picture(app, sessionId, "img/xray-2.jpg", 2000L);

        ChatWindowActivity window = Robolectric.buildActivity(ChatWindowActivity.class,
                new Intent(app, ChatWindowActivity.class).putExtra("channelId", sessionId)).setup().get();
        // as the window's ChatMessageAdapter opens it for a tapped picture
        ActivityUtils.startChatRoomImageViewerActivity(window, ChatMessageUtils.getAttachmentUrl(tapped.getMessage()), sessionId);
        Intent opened = shadowOf(window).getNextStartedActivity();
        ChatRoomImageViewerActivity viewer = Robolectric.buildActivity(ChatRoomImageViewerActivity.class, opened).setup().get();
        // Lets the viewer finish loading the room's pictures before its views are read.
        shadowOf(Looper.getMainLooper()).idle();
        // the latest picture first
        assertEquals("2 / 2", ((TextView) viewer.findViewById(R.id.chat_room_image_viewer_number)).getText().toString());
        // The view at index 1 carries the tapped picture's url as its tag, which shows that the
        // viewer opened on it.
        assertEquals(ChatMessageUtils.getAttachmentUrl(tapped.getMessage()), viewer.imageViews.get(1).getTag());

        viewer.findViewById(R.id.chat_room_image_viewer_more).performClick();
        // The grid is built from the intent the viewer's more button started.
        ChatImageActivity grid = Robolectric.buildActivity(ChatImageActivity.class, shadowOf(viewer).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ((GridView) grid.findViewById(R.id.activity_chat_image_list)).getAdapter().getCount());
    }
}
