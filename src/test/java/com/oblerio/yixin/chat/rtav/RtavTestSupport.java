package com.oblerio.yixin.chat.rtav;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.oblerio.yixin.chat.TestAccounts;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.model.ChatMessage;
import com.oblerio.yixin.common.constants.StoragePaths;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;


import backend.StandInBackend;

/**
 * What the call and conference tests share: a signed-in account, the call module installed the
 * way LibDynamicLoader finds it, and a second member in a room.
 */
public class RtavTestSupport {

    private static int accounts;

    /** The chat messages (call events) that the app sent to the backend since the last signIn. */
    public static final List<JSONObject> sent = new CopyOnWriteArrayList<>();

    /**
     * Signs in on the stand-in backend, which also hands out the call signature of the account and
     * takes the chat messages that the call sends.
     */
    public static String signIn(Application app) throws Exception {
        StandInBackend backend = StandInBackend.shared();
        backend.route("/im/authorize/ic/queryConfig", request -> {
            JSONObject data = new JSONObject();
            data.put("userSign", "sign-" + request.accountId);
            return data;
        });
        // Every other account is a member named after its id, with a head image.
        backend.route("/im/authorize/account/queryAccount", request -> {
            JSONObject users = new JSONObject();
            for (Object id : request.data().getJSONArray("accountIdList")) {
                JSONObject user = new JSONObject();
                user.put("accountId", id);
                user.put("accountName", "成员" + id);
                user.put("accountImage", "head/" + id + ".png");
                users.put(String.valueOf(id), user);
            }
            return users;
        });
        sent.clear();
        backend.route("/im/authorize/groupChat/sendIMMessage", request -> {
            sent.add(request.data());
            return new JSONObject();
        });
        return TestAccounts.signIn(app, backend, "1390000" + (1000 + accounts++), "王医生");
    }

    /** A downloaded module package without native libraries, with its checked config. */
    public static void installModule(Application app, String libName) throws Exception {
        File ext = app.getExternalFilesDir("module");
        File dir = ext != null && ext.exists() ? ext : new File(StoragePaths.downloadDir + "module");
        dir.mkdirs();
        byte[] zip = {'P', 'K', 5, 6, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        try (FileOutputStream out = new FileOutputStream(new File(dir, libName + ".zip"))) {
            out.write(zip);
        }
        String sha1 = String.format("%040x", new BigInteger(1, MessageDigest.getInstance("SHA-1").digest(zip)));
        try (FileOutputStream out = new FileOutputStream(new File(dir, libName + "_config.prop"))) {
            out.write(("=" + sha1 + "\norder=\n").getBytes("UTF-8"));
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the screen's request of the call signature, then lets the answer reach the screen. */
    public static void awaitSign() throws Exception {
        until(() -> StandInBackend.shared().received().stream()
                .anyMatch(request -> "/im/authorize/ic/queryConfig".equals(request.path)));
        settle();
    }

    /** Lets the stand-in backend's answers, which come back on other threads, reach the main thread. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            idle();
            Thread.sleep(50);
        }
        idle();
    }

    /** Runs the main looper until the condition holds, for at most 20 s (answers come on other threads). */
    public static void until(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 400 && !condition.call(); i++) {
            idle();
            Thread.sleep(50);
        }
        idle();
    }

    /** The event messages of one type ("add_actor"...) that the app sent. */
    public static List<org.json.JSONObject> sentEvents(String eventType) throws Exception {
        List<org.json.JSONObject> events = new ArrayList<>();
        for (JSONObject message : sent) {
            String text = message.getString("message");
            org.json.JSONObject event = text == null ? null : new org.json.JSONObject(text);
            if (event != null && eventType.equals(event.optString("eventType"))) {
                events.add(event);
            }
        }
        return events;
    }

    /** The event ("noanswer", "reject", "duration"...) of the latest call message of a chat. */
    public static String latestCallEvent(String channelId) throws Exception {
        ChatMessage message = BusinessLogic.getLatestMessage(channelId);
        return message == null ? null : new org.json.JSONObject(message.getMessage()).optString("eventType");
    }

    /** The next started activity of the given class, skipping the others. */
    public static Intent nextStarted(Application app, Class<?> activity) {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && activity.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    /** Another member of a room, as a second device would be. */
    public static class Peer extends TRTCCloudListener {
        public final TRTCCloud cloud = new TRTCCloud();
        public final List<String> entered = new ArrayList<>();
        public final List<String> left = new ArrayList<>();

        public Peer enter(String userId, int roomId) {
            cloud.setListener(this);
            cloud.enterRoom(new TRTCCloudDef.TRTCParams(0, userId, "sign", roomId, "", ""),
                    TRTCCloudDef.TRTC_APP_SCENE_VIDEOCALL);
            cloud.startLocalAudio();
            idle();
            return this;
        }

        @Override
        public void onRemoteUserEnterRoom(String userId) {
            entered.add(userId);
        }

        @Override
        public void onRemoteUserLeaveRoom(String userId, int reason) {
            left.add(userId);
        }
    }
}
