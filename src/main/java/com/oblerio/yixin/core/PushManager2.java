/*
 * Sends chat messages over HTTP and manages one shared MQTT push connection. sendMessage keeps
 * only the JSON keys that match a declared field name of ChatMessage (and, for keys starting with
 * "ext0", also a ServerField constant name). It broadcasts a local ack, posts the message with
 * SendImMessage, then broadcasts the server's reply as a second ack. init builds and connects the
 * static client once login data is present, disconnect closes and clears it, and isConnected reads
 * it. Only init is synchronized, so the other two read the field without that lock.
 */
package com.oblerio.yixin.core;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.oblerio.yixin.common.SessionStore;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.utils.DeviceInfo;
import com.oblerio.yixin.common.utils.Logger;
import com.oblerio.yixin.common.utils.NetworkUtils;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.common.utils.CommonUtils;
import com.oblerio.yixin.core.chat.ChatMessageUtils;
import com.oblerio.yixin.core.model.ChatMessage;
import com.oblerio.yixin.core.request.SendImMessage;
import com.oblerio.yixin.core.mqtt.mqttv3.service.MqttAndroidClient;
import com.oblerio.yixin.core.mqtt.mqttv3.service.MqttTraceListener;

import java.lang.reflect.Field;
import java.util.Iterator;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.json.JSONException;
import org.json.JSONObject;

public class PushManager2 {
    /**
     * Null until init builds a client, and null again after a successful disconnect. init skips
     * rebuilding only when this is non-null and the MQTT service is also running.
     */
    private static MqttAndroidClient client;

    /**
     * If message is not a valid JSON object, the parse error is only printed and msgObj stays
     * null, so no HTTP request is made.
     */
    public static void sendMessage(final Context context, String session, String message, String opts) {
        JSONObject msgObj = null;
        try {
            msgObj = new JSONObject(message);
            // field validate
            Field[] fields = ChatMessage.class.getDeclaredFields();
            // Keys are removed through this iterator instead of msgObj.remove(key), so the loop
            // never changes the object behind the iterator's back. A key such as "foo" that
            // matches no ChatMessage field is dropped.
            Iterator keyValueIter = msgObj.keys();
            while (keyValueIter.hasNext()) {
                boolean isValid = false;
                String key = (String) keyValueIter.next();
                // getDeclaredFields lists every field declared on ChatMessage itself, whatever its
                // access or static status, but not inherited ones.
                for (Field f : fields) {
                    if (key.equals(f.getName())) {
                        isValid = true;
                        break;
                    }
                }
                if (!isValid) {
                    keyValueIter.remove();
                } else if (key.startsWith("ext0")) {
                    boolean inServerField = false;
                    for (ChatMessage.ServerField myExtField : ChatMessage.ServerField.class.getEnumConstants()) {
                        if (key.equals(myExtField.name())) {
                            inServerField = true;
                        }
                    }
                    if (!inServerField) {
                        keyValueIter.remove();
                    }
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The peer id for the session becomes the message topic. It is added to the payload only
        // in the online branch, just before sending.
        final String topicName = ChatMessageUtils.getPeerId(context, session);
        try {
            // Saved accounts flagged by hasAccountPrefix never send. They get a failed local ack
            // instead, and this check runs before the null test below.
            if (SessionStore.hasAccountPrefix(SessionStore.getSavedAccount(YixinApplication.instance))) {
                sendLocalAck(context, false, msgObj);
                return;
            }
            if ( null == msgObj ) {
                return;
            }
            // When no network is connected, a failed local ack is broadcast and no request is
            // made.
            if (NetworkUtils.isAnyNetworkConnected(context)) {
                // The success ack goes out before the request runs and before "topicName" is
                // added, so its payload does not carry the topic.
                sendLocalAck(context, true, msgObj);
                msgObj.put("topicName", topicName);
                // The server's reply is forwarded through sendAck. On failure only a toast is
                // shown, and the + "" turns a null msg into the text "null".
                new SendImMessage(context, msgObj.toString(), new com.oblerio.yixin.common.network.ResultCallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject t) {
                        JSONObject json = (JSONObject) t;
                        onResult(json);
                    }

                    public void onResult(JSONObject t) {
                        sendAck(context, t);
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        ToastUtils.showBottom(context, msg + "");
                    }
                }).execute();
            } else {
                sendLocalAck(context, false, msgObj);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Broadcasts the server reply under topic "ack/" plus its requestId. A null reply sends
     * nothing.
     */
    private static void sendAck(Context context, JSONObject ackJson) {
        if (null == ackJson) {
            return;
        }
        Intent toSb = new Intent();
        toSb.setAction("com.oblerio.psdk.app.msg");
        toSb.putExtra("payload", ackJson.toString());
        toSb.putExtra("topic", "ack/" + ackJson.optString("requestId"));
        // Setting the package limits delivery to receivers inside this app.
        toSb.setPackage(context.getPackageName());
        // FLAG_RECEIVER_FOREGROUND exists only from API 16, hence the version check.
        if (android.os.Build.VERSION.SDK_INT >= 16) {
            toSb.addFlags(Intent.FLAG_RECEIVER_FOREGROUND);
        }
        context.sendBroadcast(toSb);

    }

    /**
     * Builds the local ack from a copy parsed from jsonObject's text. Receivers can tell it from
     * the server ack by the "custom_ack/" topic prefix and the is_local_send_success extra. Any
     * exception, including one from a null jsonObject, is caught and printed, and then nothing is
     * broadcast.
     */
    private static void sendLocalAck(Context context, boolean isSuccess, JSONObject jsonObject) {
        try {
            JSONObject ackJson = new JSONObject(jsonObject.toString());
            Intent toSb = new Intent();
            toSb.setAction("com.oblerio.psdk.app.msg");
            toSb.putExtra("is_local_send_success", isSuccess);
            toSb.putExtra("payload", ackJson.toString());
            toSb.putExtra("topic", "custom_ack/" + ackJson.optString("requestId"));
            toSb.setPackage(context.getPackageName());
            if (android.os.Build.VERSION.SDK_INT >= 16) {
                toSb.addFlags(Intent.FLAG_RECEIVER_FOREGROUND);
            }
            Logger.logDebug("YixinPushManager", "http send message, local_ack_success = " + isSuccess + "payload = " + jsonObject.toString());
            context.sendBroadcast(toSb);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronized so two concurrent calls cannot each create a client and overwrite the field.
     */
    public static synchronized void init(final Context context) {
        if (null == context) {
            return;
        }
        // The application context is used so the long-lived static client holds no Activity.
        final Context appContext = context.getApplicationContext();
        String username = SessionStore.getAccountId(appContext);
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(SessionStore.getAccountPref(appContext))) {
            Logger.logDebug("YixinPushManager", "未登录");
            return;
        }
        // If the client exists but MqttService is not running, a new client is built instead of
        // returning.
        final boolean mServiceRunning = CommonUtils.isServiceRunning(appContext, "com.oblerio.yixin.core.mqtt.mqttv3.service.MqttService");
        Logger.logDebug("YixinPushManager", "YixinPushManager, init excute, , sMqttClient = " + client + ", isServiceRunning = " + mServiceRunning);
        if (null != client && mServiceRunning) {
            return;
        }
        String password;
        // For login type 1 the password is the verify code and the server password joined by a
        // comma. Every other type uses the saved secret.
        if (SessionStore.getLoginType(appContext) == 1) {
            password = SessionStore.getVerifyCode(appContext) + "," + SessionStore.getPasswordFromServer(appContext);
        } else {
            password = SessionStore.getSavedSecret(appContext);
        }
        // The username and account pref are checked again here together with the password. Without
        // all three, no client is built and the old field value stays.
        if (TextUtils.isEmpty(password) || TextUtils.isEmpty(username) || TextUtils.isEmpty(SessionStore.getAccountPref(appContext))) {
            Logger.logDebug("YixinPushManager", "未登录");
            return;
        }
        String userInfo = username + "/android";
        // For username "u1", userInfo is "u1/android" and the client id is "u1/android/" followed
        // by the device key, so each account and device pair gets its own id.
        String clientId = userInfo + "/" + DeviceInfo.getUniqueDeviceKey(appContext);
        client = new MqttAndroidClient(appContext, appContext.getString(R.string.push_server_uri), clientId);
        MqttConnectOptions connectOptions = new MqttConnectOptions();
        connectOptions.setAutomaticReconnect(true);
        // With cleanSession false, the broker keeps this client id's session state across
        // reconnects. Automatic reconnect and the 30 second keep-alive keep the link up without
        // calls from this class.
        connectOptions.setCleanSession(false);
        connectOptions.setKeepAliveInterval(30);
        connectOptions.setPassword(password.toCharArray());
        connectOptions.setUserName(username);
        connectOptions.setMqttVersion(MqttConnectOptions.MQTT_VERSION_3_1_1);
        client.setTraceEnabled(true);
        client.setTraceCallback(new MqttTraceListener() {
            @Override
            public void traceDebug(String tag, String message) {
                Logger.logDebug("YixinPushManager", "traceDebug, tag = " + tag + ", message = " + message);
            }

            @Override
            public void traceError(String tag, String message) {
                Logger.logDebug("YixinPushManager", "traceError, tag = " + tag + ", message = " + message);
            }

            @Override
            public void traceException(String tag, String message, Exception e) {
                Logger.logDebug("YixinPushManager", "traceException, tag = " + tag + ", message = " + message + ", e = " + e.getMessage());
            }
        });

        client.setCallback(new MqttCallbackExtended() {
            @Override
            public void connectComplete(boolean reconnect, String serverURI) {
                Logger.logDebug("YixinPushManager", "connectComplete, reconnect = " + reconnect + ", serverURI = " + serverURI);
                // Only reconnects broadcast a status change. The first successful connection shows
                // only in the log through the connect listener.
                if (reconnect) {
                    Intent intent = new Intent("com.oblerio.psdk.push_status_changed");
                    intent.setPackage(appContext.getPackageName());
                    intent.putExtra("is_connected", true);
                    appContext.sendBroadcast(intent);
                }
            }

            @Override
            public void connectionLost(Throwable throwable) {
                Logger.logDebug("YixinPushManager", null == throwable ? "connectionLost" : "connectionLost, Throwable = " + throwable.getMessage());
            }

            @Override
            public void messageArrived(String topic, MqttMessage msg) throws Exception {
                Logger.logDebug("YixinPushManager", "messageArrived, msg = ");
            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken iMqttDeliveryToken) {
                Logger.logDebug("YixinPushManager", "deliveryComplete, iMqttDeliveryToken = " + iMqttDeliveryToken);
            }
        });
        try {
            // connect is asynchronous, and its outcome arrives in this listener, where both
            // success and failure are only logged.
            client.connect(connectOptions, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken iMqttToken) {
                    Logger.logDebug("YixinPushManager", "onSuccess, iMqttToken = " + iMqttToken);
                }

                @Override
                public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
                    Logger.logDebug("YixinPushManager", "onFailure, throwable = " + throwable.getMessage());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void disconnect(final Context context) {
        if (null != client) {
            try {
                // The field is cleared only if close returns normally. If close throws, the old
                // client stays referenced.
                client.close();
                client = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns false when no client exists. Otherwise it asks the current client.
     */
    public static boolean isConnected(Context context) {
        if (null != client) {
            return client.isConnected();
        }
        return false;
    }

}
