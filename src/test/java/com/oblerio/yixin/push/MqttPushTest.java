package com.oblerio.yixin.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.oblerio.yixin.GifInfoHandleInTestHost;
import com.oblerio.yixin.HomeActivity;
import com.oblerio.yixin.LocalActivityManagerAsOnDevice;
import com.oblerio.yixin.SplashActivity;
import com.oblerio.yixin.TabHostAsOnDevice;
import com.oblerio.yixin.chat.TestAccounts;
import com.oblerio.yixin.common.SessionStore;
import com.oblerio.yixin.common.pref.AccountInfo;
import com.oblerio.yixin.core.PushManager2;
import com.oblerio.yixin.core.persistence.NoEncryptCorePref;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.Socket;
import java.time.Duration;

import backend.StandInBackend;

/**
 * A chat message published to the broker on this machine (mosquitto, the address that the
 * push_server_uri setting names) reaches the signed-in app's MQTT client, is shown as a
 * notification, and the notification opens the app on that conversation.
 */
@RunWith(RobolectricTestRunner.class)
public class MqttPushTest {

    private Process broker;

    /** .ci/run starts mosquitto on 1883; when none runs, the test starts its own there. */
    private void ensureBroker() throws Exception {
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

    @After
    public void tearDown() {
        PushManager2.disconnect(RuntimeEnvironment.getApplication());
        if (broker != null) {
            broker.destroy();
        }
    }

    @Test
    public void aChatMessageShowsItsNotificationWhichOpensTheConversation() throws Exception {
        ensureBroker();
        Application app = RuntimeEnvironment.getApplication();
        String me = TestAccounts.signIn(app, StandInBackend.shared(), "13800000031", "李四");
        AccountInfo info = new AccountInfo();
        info.setAccountId(me);
        info.setAccountPwd("pw");
        info.setAutoLogin(true);
        SessionStore.saveAccountInfo(app, info);
        NoEncryptCorePref.getInstance(app).setAppFirstLaunch(false);

        PushManager2.init(app);
        for (int i = 0; i < 100 && !PushManager2.isConnected(app); i++) {
            Thread.sleep(50);
        }
        assertTrue("connected to the broker", PushManager2.isConnected(app));

        String peer = String.valueOf(Long.parseLong(me) + 1);
        String sessionId = me + "_" + peer;
        String payload = "{\"sessionId\":\"" + sessionId + "\",\"messageFrom\":\"" + peer + "\",\"messageTo\":\"" + me
                + "\",\"message\":\"下午三点复诊\",\"messageType\":\"txt\",\"intent\":1,\"requestId\":\"push-1\",\"createTime\":"
                + System.currentTimeMillis() + "}";
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        MqttClient server = new MqttClient("tcp://127.0.0.1:1883", "server-" + System.nanoTime(), new MemoryPersistence());
        server.connect();
        // published again until it shows, as the app's subscription may still be on its way
        for (int i = 0; i < 100 && shadowOf(notifications).getAllNotifications().isEmpty(); i++) {
            if (i % 10 == 0) {
                server.publish("chat/" + peer, new MqttMessage(payload.getBytes("UTF-8")));
            }
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        server.disconnect();
        server.close();
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("下午三点复诊", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        Intent opens = shadowOf(shown.contentIntent).getSavedIntent();
        assertNotNull(opens.getComponent());
        assertTrue(opens.getComponent().getClassName().equals(SplashActivity.class.getName())
                || opens.getComponent().getClassName().equals(HomeActivity.class.getName()));
        assertEquals(sessionId, opens.getStringExtra("chat_message_channel_id"));

        // the splash hands its extras on to the home screen (NativeLibraryTest), which opens the chat tab
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent().putExtras(opens)).setup().get();
        assertEquals(HomeActivity.TAB_CHAT, home.getTabHost().getCurrentTab());
    }
}
