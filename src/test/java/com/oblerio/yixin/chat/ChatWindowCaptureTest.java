/*
 * Robolectric test of taking a photo from a chat and sending it. It uses native graphics, so JPEG
 * encoding and decoding are real. The CameraAsOnDevice shadow makes the camera deliver the bytes
 * placed in its nextPicture field. Control passes from the chat window to the camera screen, then
 * to the preview, and results are handed back by hand from the preview to the camera and from the
 * camera to the chat. The test then checks the message sent to the backend, the uploaded file's
 * rotated size and the locally kept message.
 */
package com.oblerio.yixin.chat;

import static com.oblerio.yixin.TestWaits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONObject;
import com.oblerio.yixin.CameraAsOnDevice;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.URLConfig;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.chat.ChatMessageUtils;
import com.oblerio.yixin.core.chat.room.model.SingleChatRoom;
import com.oblerio.yixin.discover.feed.recordvideo.CaptureAndRecordVideoActivity;
import com.oblerio.yixin.discover.feed.recordvideo.PreviewImgVideoActivity;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;

import backend.StandInBackend;

/**
 * 拍摄 in a chat window's more panel opens the camera; a tap takes a photo, 完成 in the preview hands
 * it back, and the chat uploads and sends it as a picture message.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = CameraAsOnDevice.class)
public class ChatWindowCaptureTest {

    @Test
    public void photoTakenInTheChatIsUploadedAndSent() throws Exception {
        StandInBackend backend = StandInBackend.shared();
        URLConfig.baseUrl = backend.getBaseUrl();
        // A thread-safe list, because the route handler adds to it while the test polls it with
        // waitFor.
        List<JSONObject> sent = new CopyOnWriteArrayList<>();
        // Records each sent message's data and answers with an empty JSON object.
        backend.route("/im/authorize/groupChat/sendIMMessage", request -> {
            sent.add(request.data());
            return new JSONObject();
        });
        Application app = RuntimeEnvironment.getApplication();
        TestAccounts.signIn(app, backend, "13800000022", "郑医生");
        String sessionId = ChatMessageUtils.buildSingleChatSessionId(app, "30022");
        BusinessLogic.saveChatRoom(ChatMessageUtils.createChatRoom(app, sessionId, SingleChatRoom.class));
        // as granted when the chat window and the camera asked for them
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // the phone's back camera, mounted turned by 90 degrees as phones' sensors are
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        // Registers the camera as id 0, so the camera screen finds a back camera whose orientation
        // is 90.
        ShadowCamera.addCameraInfo(0, back);
        Activity chat = Robolectric.buildActivity(ChatWindowActivity.class,
                new Intent(app, ChatWindowActivity.class).putExtra("channelId", sessionId)).setup().get();

        chat.findViewById(R.id.activity_chat_window_bottom_bar_add_function).performClick();
        // The more panel is shown asynchronously, so the test waits for it before reading the
        // pager.
        waitFor(() -> chat.findViewById(R.id.activity_chat_window_function_view_root).isShown());
        ViewPager functions = chat.findViewById(R.id.activity_chat_window_function_view_pager_container);
        // Page 0's grid is taken straight from the pager's adapter instead of from the pager's
        // children.
        GridView page = (GridView) functions.getAdapter().instantiateItem(functions, 0);
        View first = page.getAdapter().getView(0, null, page);
        assertEquals("拍摄", ((TextView) first.findViewById(R.id.activity_chat_window_function_item_txt)).getText().toString());
        first.findViewById(R.id.activity_chat_window_function_item_image).performClick();
        // get consumes the request; its intent later keys the camera's result back to the chat.
        ShadowActivity.IntentForResult toCamera = shadowOf(chat).getNextStartedActivityForResult();
        CaptureAndRecordVideoActivity camera = Robolectric.buildActivity(CaptureAndRecordVideoActivity.class,
                toCamera.intent).setup().get();

        // the sensor's picture: 64x48, red
        Bitmap shot = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        // A solid colour, so the image has no content that could hide a wrong rotation.
        shot.eraseColor(0xFFFF0000);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        shot.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // The next capture returns these JPEG bytes, encoded at quality 90.
        CameraAsOnDevice.nextPicture = jpeg.toByteArray();
        View record = camera.findViewById(R.id.record_video_btn);
        long now = SystemClock.uptimeMillis();
        // A down event and an up event 100 ms apart at the same point make a short tap, which
        // takes a photo.
        record.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 36, 36, 0));
        record.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 36, 36, 0));
        // Capture finishes asynchronously; the camera screen then starts the preview for result.
        waitFor(() -> shadowOf(camera).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult toPreview = shadowOf(camera).getNextStartedActivityForResult();
        PreviewImgVideoActivity preview = Robolectric.buildActivity(PreviewImgVideoActivity.class,
                toPreview.intent).setup().get();
        preview.findViewById(R.id.tv_finish).performClick();
        // Passing the preview's result to the camera screen makes that screen finish with its own
        // result, as the next assertion checks.
        shadowOf(camera).receiveResult(toPreview.intent, shadowOf(preview).getResultCode(),
                shadowOf(preview).getResultIntent());
        assertTrue(camera.isFinishing());
        // The camera's result reaches the chat, which uploads the photo and sends a picture
        // message.
        shadowOf(chat).receiveResult(toCamera.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        waitFor(() -> !sent.isEmpty());

        assertEquals(1, sent.size());
        String body = sent.get(0).getString("message");
        assertTrue(body, body.startsWith("attachment://"));
        StandInBackend.UploadedFile uploaded = backend.storedFile(body.substring("attachment://".length()));
        assertNotNull(uploaded);
        // the upright photo: turned as the preview shows it
        Bitmap photo = BitmapFactory.decodeByteArray(uploaded.bytes, 0, uploaded.bytes.length);
        // The 64x48 sensor image from a camera mounted at 90 degrees is stored turned a quarter,
        // so it becomes 48 wide and 64 tall.
        assertEquals(48, photo.getWidth());
        assertEquals(64, photo.getHeight());
        // The message kept locally carries the same requestId as the one sent to the backend.
        assertEquals(sent.get(0).getString("requestId"),
                BusinessLogic.getChatMessages(sessionId, 0, 10, null).get(0).getRequestId());
    }
}
