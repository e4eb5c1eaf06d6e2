package com.oblerio.yixin.push;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.oblerio.yixin.common.SessionStore;
import com.oblerio.yixin.common.pref.AccountInfo;
import com.oblerio.yixin.core.PushManager2;
import com.oblerio.yixin.core.persistence.NoEncryptCorePref;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.robolectric.shadows.ShadowLooper;

import java.net.Socket;
import java.util.Collections;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Pushes as the server sends them: the signed-in app's MQTT client connected to the broker on this
 * machine (mosquitto, the address that the push_server_uri setting names), and chat messages
 * published there.
 */
public final class TestPush {

    private static Process broker;

    private TestPush() {
    }

    /** .ci/run starts mosquitto on 1883; when none runs, this starts one there. */
    private static void ensureBroker() throws Exception {
        try (Socket ignored = new Socket("127.0.0.1", 1883)) {
            return;
        } catch (java.io.IOException notRunning) {
            broker = new ProcessBuilder("mosquitto", "-p", "1883").redirectErrorStream(true).start();
            for (int i = 0; i < 50; i++) {
                Thread.sleep(100);
                try (Socket ignored = new Socket("127.0.0.1", 1883)) {
                    return;
                } catch (java.io.IOException stillStarting) {
                    // retry
                }
            }
        }
    }

    /** Keeps the signed-in account as the login screen does and connects the app's push client. */
    public static void connect(Application app, String accountId) throws Exception {
        ensureBroker();
        AccountInfo info = new AccountInfo();
        info.setAccountId(accountId);
        info.setAccountPwd("pw");
        info.setAutoLogin(true);
        SessionStore.saveAccountInfo(app, info);
        NoEncryptCorePref.getInstance(app).setAppFirstLaunch(false);

        PushManager2.init(app);
        for (int i = 0; i < 100 && !PushManager2.isConnected(app); i++) {
            Thread.sleep(50);
        }
        assertTrue("connected to the broker", PushManager2.isConnected(app));
    }

    /** Puts the activity on top of the app's task, as on the phone, where the push looks for it. */
    public static void onTop(Activity activity) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(activity, activity.getClass());
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    /** A chat message (intent 1) from one account to another as the server pushes it, without messageId. */
    public static JSONObject message(String sessionId, String from, String to, String type, String text, String requestId) {
        JSONObject message = new JSONObject();
        message.put("sessionId", sessionId);
        message.put("messageFrom", from);
        message.put("messageTo", to);
        message.put("message", text);
        message.put("messageType", type);
        message.put("intent", 1);
        message.put("requestId", requestId);
        message.put("createTime", System.currentTimeMillis());
        return message;
    }

    /**
     * Publishes a chat message on its sender's topic, again every half second until arrived holds
     * (the app's subscription may still be on its way), for at most 15 s.
     */
    public static void publish(JSONObject message, BooleanSupplier arrived) throws Exception {
        MqttClient server = new MqttClient("tcp://127.0.0.1:1883", "server-" + System.nanoTime(), new MemoryPersistence());
        server.connect();
        for (int i = 0; i < 300 && !arrived.getAsBoolean(); i++) {
            if (i % 10 == 0) {
                server.publish("chat/" + message.getString("messageFrom"),
                        new MqttMessage(message.toJSONString().getBytes("UTF-8")));
            }
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        server.disconnect();
        server.close();
    }

    public static void disconnect(Application app) {
        PushManager2.disconnect(app);
        if (broker != null) {
            broker.destroy();
            broker = null;
        }
    }
}
