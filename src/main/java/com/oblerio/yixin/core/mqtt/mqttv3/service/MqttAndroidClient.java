/*
 * Wraps a Paho MqttAsyncClient whose session state lives only in memory. The constructor installs
 * an inner callback that subscribes again after each completed connection and turns each arriving
 * message into a broadcast limited to this app. It then passes every event on to the optional
 * callback from setCallback. Nothing connects until connect is called, and trace output reaches
 * the MqttTraceListener only while tracing is enabled and a listener is set.
 */
package com.oblerio.yixin.core.mqtt.mqttv3.service;

import android.content.Context;
import android.content.Intent;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/**
 * 推送的 MQTT 客户端。连接后订阅服务器允许本账号接收的全部主题；
 * 每条到达的消息以广播 com.oblerio.psdk.app.msg（附加 topic、payload）发给本应用的接收者。
 */
public class MqttAndroidClient {

    public static final String ACTION_MESSAGE = "com.oblerio.psdk.app.msg";
    private static final String TAG = "MqttAndroidClient";

    private final Context context;
    private final MqttAsyncClient client;
    private MqttCallbackExtended callback;
    private MqttTraceListener traceListener;
    private boolean traceEnabled;

    public MqttAndroidClient(Context context, String serverUri, String clientId) {
        // The application context is kept, so the client never holds an Activity, and broadcasts
        // are sent from it.
        this.context = context.getApplicationContext();
        try {
            client = new MqttAsyncClient(serverUri, clientId, new MemoryPersistence());
        } catch (MqttException e) {
            // A checked MqttException from building the client is rethrown unchecked, so callers
            // of the constructor need no try block.
            throw new IllegalArgumentException(e);
        }
        client.setCallback(new MqttCallbackExtended() {
            @Override
            public void connectComplete(boolean reconnect, String serverURI) {
                // connectComplete runs after the first connect and after each automatic reconnect,
                // so the subscription is requested again every time; it is requested before the
                // outer callback hears of the connection.
                subscribeAll();
                if (callback != null) {
                    callback.connectComplete(reconnect, serverURI);
                }
            }

            @Override
            public void connectionLost(Throwable cause) {
                traceError("connectionLost " + cause);
                if (callback != null) {
                    callback.connectionLost(cause);
                }
            }

            @Override
            public void messageArrived(String topic, MqttMessage message) throws Exception {
                traceDebug("messageArrived, topic = " + topic);
                Intent intent = new Intent(ACTION_MESSAGE);
                // setPackage restricts delivery to receivers inside this app's own package.
                intent.setPackage(MqttAndroidClient.this.context.getPackageName());
                intent.putExtra("topic", topic);
                // Payload bytes are decoded as UTF-8; invalid sequences become replacement
                // characters instead of failing.
                intent.putExtra("payload", new String(message.getPayload(), "UTF-8"));
                MqttAndroidClient.this.context.sendBroadcast(intent);
                // Paho shuts the client down if messageArrived throws, so an exception from the
                // outer callback also ends the connection.
                if (callback != null) {
                    callback.messageArrived(topic, message);
                }
            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken token) {
                if (callback != null) {
                    callback.deliveryComplete(token);
                }
            }
        });
    }

    private void subscribeAll() {
        try {
            // "#" matches every topic; QoS 1 is at-least-once, so the same message can be
            // broadcast twice. A failure is only traced and is tried again on the next connection.
            client.subscribe("#", 1);
        } catch (MqttException e) {
            traceException("subscribe", e);
        }
    }

    public void setCallback(MqttCallbackExtended callback) {
        this.callback = callback;
    }

    public void setTraceEnabled(boolean enabled) {
        traceEnabled = enabled;
    }

    public void setTraceCallback(MqttTraceListener listener) {
        traceListener = listener;
    }

    public IMqttToken connect(MqttConnectOptions options, Object userContext, IMqttActionListener listener) throws MqttException {
        traceDebug("connect " + client.getServerURI());
        // Returns at once with Paho's token; the subscription follows later in connectComplete.
        return client.connect(options, userContext, listener);
    }

    public boolean isConnected() {
        return client.isConnected();
    }

    public void close() throws MqttException {
        // Paho's close throws while the client is still connected, so a connected client is
        // forcibly disconnected first; after close the client cannot be reused.
        if (client.isConnected()) {
            client.disconnectForcibly();
        }
        client.close();
    }

    /**
     * Each trace helper drops its message unless tracing is enabled and a listener is set.
     */
    private void traceDebug(String message) {
        if (traceEnabled && traceListener != null) {
            traceListener.traceDebug(TAG, message);
        }
    }

    private void traceError(String message) {
        if (traceEnabled && traceListener != null) {
            traceListener.traceError(TAG, message);
        }
    }

    private void traceException(String message, Exception e) {
        if (traceEnabled && traceListener != null) {
            traceListener.traceException(TAG, message, e);
        }
    }
}
