/*
 * Sends and receives whiteboard data as custom messages in an IM group through the IMSdk helper
 * utilities. init registers a MessageListener with IMSdk and creates the FileCache that large
 * sends and incoming file downloads use, so it must run before sending; destroy unregisters and
 * drops the listener and cache. Outgoing payloads under 7000 bytes travel inline in a custom
 * element, larger ones are written to the cache and sent as a file element. Incoming qualifying
 * elements are either read inline or downloaded into the cache and read back, then decoded as
 * UTF-8 for the ChannelListener.
 */
package com.tencent.teduboard.im;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.teduboard.imsdk.ConversationUtil;
import com.tencent.teduboard.imsdk.CustomDataUtil;
import com.tencent.teduboard.imsdk.CustomElemUtil;
import com.tencent.teduboard.imsdk.ElemTypeUtil;
import com.tencent.teduboard.imsdk.FileElemUtil;
import com.tencent.teduboard.imsdk.IMSdk;
import com.tencent.teduboard.imsdk.MessageCallback;
import com.tencent.teduboard.imsdk.MessageUtil;
import com.tencent.teduboard.log.Logger;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class IMChannel {
    /**
     * Send results come back keyed by the caller's cookie; received payloads arrive already
     * decoded to strings.
     */
    public interface ChannelListener {
        void onSendMessageSucc(String cookie);
        void onSendMessageFailed(String cookie, int code, String errorMsg);
        void onRecieveMessage(String fromUser, String groupId, String data);
    }

    // 防止内存泄漏, 使用WeakReference保存监听者的引用
    WeakReference<ChannelListener> listenerRef;

    /**
     * Handle returned by IMSdk.addMessageListener; destroy passes it back to unregister.
     */
    Object imHandle;
    MessageListener messageListener;
    FileCache fileCache;

    /**
     * Returns false when IMSdk gives no handle, though the listener reference and cache are
     * already set up by then.
     */
    public boolean init(Context appContext, ChannelListener listener) {
        listenerRef = new WeakReference<ChannelListener>(listener);
        fileCache = new FileCache(appContext);

        messageListener = new MessageListener(this);
        imHandle = IMSdk.addMessageListener(messageListener);

        return imHandle != null;
    }

    /**
     * Afterwards, send callbacks still in flight find a null listenerRef and report nothing, and
     * finished downloads are not read because fileCache is null.
     */
    public void destroy() {
        IMSdk.removeMessageListener(imHandle);
        // 释放引用
        listenerRef = null;
        fileCache = null;

        messageListener = null;
    }

    /**
     * 发送topic消息（普通白板消息）
     */
    public void sendGroupCustomMessage(String topic, String data, String cookie) {
        // Cookie and topic must be non-empty and data non-null; data may be an empty string. A
        // rejected call only logs.
        if (TextUtils.isEmpty(cookie) || TextUtils.isEmpty(topic) || data == null) {
            Logger.info("IMChannel", "IMChannel: error");
            return;
        }
        // The size limit below is applied to the encoded byte count, not the character count.
        byte[] dataBytes = data.getBytes();
        int dataLength = dataBytes.length;

        Logger.debug("IMChannel", "IMChannel: sendGroupCustomMessage groupId:" +
                topic + " data:" + dataBytes + " ext:" + cookie + " len:" + dataLength);

        // online / offline msg
        Object customData = CustomDataUtil.create();
        // The cookie goes on the message-level ext and, for inline payloads, again on the element
        // ext; receivers accept a message when either equals TXWhiteBoardExt.
        CustomDataUtil.setExt(customData, cookie.getBytes());

        Object msg = MessageUtil.create();
        MessageUtil.setCustomData(msg, customData);
        MessageUtil.setPriority(msg, "High");

        // Example: a 6999-byte payload goes inline; one of 7000 bytes or more is written to a
        // cache file and sent as a file element named TXWhiteBoardExt.
        if (dataLength < 7 * 1000) {
            Object customElem = CustomElemUtil.create();
            CustomElemUtil.setData(customElem, dataBytes); // data在消息体
            CustomElemUtil.setExt(customElem, cookie.getBytes());
            MessageUtil.addElement(msg, customElem);
        } else {
            // 内容放在文件里
            String filePath = fileCache.writeFile(dataBytes);
            // On a failed cache write nothing is sent and the listener gets neither success nor
            // failure for this cookie.
            if (TextUtils.isEmpty(filePath)) {
                Log.e("IMChannel", "IMChannel: sendCustomMessage: saveToFile failed.");
                return;
            }
            Object fileElem = FileElemUtil.create();
            FileElemUtil.setFileName(fileElem, "TXWhiteBoardExt");
            FileElemUtil.setPath(fileElem, filePath);
            MessageUtil.addElement(msg, fileElem);
        }
        sendMessage(topic, msg, cookie);
    }

    /**
     * Uses TXWhiteBoardExt as the cookie, which both marks the message for receivers and is the
     * cookie reported back on the send result.
     */
    public void sendWhiteboardMessage(String groupId, String data) {
        sendGroupCustomMessage(groupId, data, "TXWhiteBoardExt");
    }

    /**
     * Sends asynchronously on the group conversation; GroupSendCallback later reports the outcome
     * with the cookie it was built with.
     */
    private void sendMessage(String groupId, Object message, final String cookie) {
        Logger.info("IMChannel", "IMChannel: sendMessage groupId:" + groupId);
        Object conversation = IMSdk.getConversation(IMSdk.getManager(), "Group", groupId);
        class GroupSendCallback extends MessageCallback {
            public GroupSendCallback(String origin) {
                super(origin);
            }

            @Override
            public void onDownloadSucceeded() {
                // Reads the channel's field at callback time, so a destroy before the send
                // completes suppresses the report.
                WeakReference<ChannelListener> listenerRef = IMChannel.this.listenerRef;
                ChannelListener listener = null;
                if (listenerRef != null) {
                    listener = listenerRef.get();
                    if (listener != null) {
                        listener.onSendMessageSucc(userData);
                    }
                }
                Log.i("IMChannel", "IMChannel: sendMessage onSuccess:");
            }

            @Override
            public void onDownloadFailed(int code, String desc) {
                WeakReference<ChannelListener> listenerRef = IMChannel.this.listenerRef;
                ChannelListener listener = null;
                if (listenerRef != null) {
                    listener = listenerRef.get();
                    if (listener != null) {
                        listener.onSendMessageFailed(userData, code, desc);
                        Logger.info("IMChannel", "IMChannel: sendMessage onError:" + code + " errmsg:" + desc);
                    }
                }
            }
        }

        GroupSendCallback groupSendCallback = new GroupSendCallback(cookie);
        ConversationUtil.sendMessage(conversation, message, groupSendCallback);
    }

    /**
     * Holds the channel weakly so the IMSdk registration does not keep a dropped channel alive;
     * once it is collected, incoming batches are logged and ignored.
     */
    static class MessageListener extends MessageCallback {
        WeakReference<IMChannel> channelRef;

        MessageListener(IMChannel channel) {
            channelRef = new WeakReference<IMChannel>(channel);
        }

        @Override
        public void onMessage(List<Object> list) {
            IMChannel channel = channelRef.get();
            if (channel == null) {
                Log.i("IMChannel", "IMChannel: Error, onMessage, im = null");
                return;
            }
            channel.handleNewMessages(list);
        }
    }

    /**
     * Passes only C2C and Group conversation messages to handleWhiteboardMessage and skips
     * messages without a conversation or type. The enum type is loaded by reflection, and an
     * exception skips only that message. It always returns false, and onMessage ignores the
     * result.
     */
    private boolean handleNewMessages(List<Object> list) {
        Iterator<Object> it = list.iterator();
        while (it.hasNext()) {
            Object message = it.next();
            Object conversation = MessageUtil.getConversation(message);
            Object conversationType = ConversationUtil.getType(conversation);
            if (conversation == null || conversationType == null) {
                continue;
            }
            Class<Enum> conversationTypeClass = null;
            try {
                conversationTypeClass = (Class<Enum>) Class.forName("com.tencent.imsdk.TIMConversationType");
                if (Enum.valueOf(conversationTypeClass, "C2C").equals(conversationType)
                        || Enum.valueOf(conversationTypeClass, "Group").equals(conversationType)) {
                    handleWhiteboardMessage(message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Walks every element of the message. Custom elements are delivered inline, file elements are
     * downloaded first, and elements of any other type are only logged.
     */
    private void handleWhiteboardMessage(Object msg) {
        Object customData = MessageUtil.getCustomData(msg);
        String customDataExt = null;
        if (customData != null) {
            customDataExt = CustomDataUtil.getExt(customData);
        }
        Object conversation = MessageUtil.getConversation(msg);
        String group = ConversationUtil.getPeer(conversation);
        long msgElemCount = MessageUtil.getElementCount(msg);
        String sender = MessageUtil.getSender(msg);
        for (int i = 0; i < msgElemCount; i++) {
            Object elem = MessageUtil.getElement(msg, i);
            Object elemType = ElemTypeUtil.getType(elem);
            try {
                Class<Enum> elemTypeClass = (Class<Enum>) Class.forName("com.tencent.imsdk.TIMElemType");
                Enum elemTypeCustom = Enum.valueOf(elemTypeClass, "Custom");
                if (elemTypeCustom.equals(elemType)) {
                    // online / offline msg
                    String customElemExt = CustomElemUtil.getExt(elem);
                    // Example: with sendWhiteboardMessage both exts equal TXWhiteBoardExt and the
                    // element passes; with cookie "abc" both exts are "abc", so an inline element
                    // from sendGroupCustomMessage is not delivered.
                    if ((!TextUtils.isEmpty(customDataExt) && customDataExt.equals("TXWhiteBoardExt")) ||
                            (!TextUtils.isEmpty(customElemExt) && customElemExt.equals("TXWhiteBoardExt"))) {
                        notifyBoardMessage(sender, group, CustomElemUtil.getData(elem));
                    }
                } else {
                    Enum elemTypeFile = Enum.valueOf(elemTypeClass, "File");
                    if (elemTypeFile.equals(elemType)) {
                        // A file element sent by this class is always named TXWhiteBoardExt, so
                        // large payloads pass this test whatever the cookie was.
                        String customElemExt = FileElemUtil.getFileName(elem);
                        if ((!TextUtils.isEmpty(customDataExt) && customDataExt.equals("TXWhiteBoardExt")) ||
                                (!TextUtils.isEmpty(customElemExt) && customElemExt.equals("TXWhiteBoardExt"))) {
                            handleFileElem(sender, group, elem);
                        }
                    } else {
                        Logger.info("IMChannel", "IMChannel: handleWhiteboardMessage: default type:" + elemType.toString());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Keeps sender, group and cache file name across the asynchronous download so the success path
     * can read the file back and notify. A failed download is only logged.
     */
    static class FileDownloadCallback extends MessageCallback {
        WeakReference<IMChannel> channelRef;
        String senderId;
        String groupId;
        String fileName;

        public FileDownloadCallback(IMChannel channel, String senderId, String groupId, String fileName) {
            this.channelRef = new WeakReference<IMChannel>(channel);
            this.senderId = senderId;
            this.groupId = groupId;
            this.fileName = fileName;
        }

        @Override
        public void onDownloadSucceeded() {
            IMChannel channel = channelRef.get();
            if (channel != null) {
                channel.sendDownloadedFileMessage(senderId, groupId, fileName);
            }
        }

        @Override
        public void onDownloadFailed(int code, String desc) {
            Logger.info("IMChannel", "IMChannel: handleFileElemMessasge#getToFile failed: code: " + code + ", errMsg: " + desc);
        }
    }

    private void handleFileElem(String sender, String group, Object elem) {
        Logger.info("IMChannel", "IMChannel: handleFileElemMessasge  " + sender + ", gid: " + group);
        // A random UUID name keeps concurrent downloads from colliding in the cache directory.
        String fileName = "recv_" + UUID.randomUUID().toString();
        String filePath = fileCache.getCachePath(fileName);
        FileDownloadCallback fileDownloadCallback = new FileDownloadCallback(this, sender, group, fileName);
        FileElemUtil.getToFile(elem, filePath, fileDownloadCallback);
    }

    /**
     * Runs on download success. It returns quietly after destroy, and a null read result is
     * dropped by notifyBoardMessage.
     */
    private void sendDownloadedFileMessage(String senderId, String groupId, String fileName) {
        FileCache cache = fileCache;
        if (cache == null) {
            return;
        }
        byte[] data = cache.readFile(fileName);
        notifyBoardMessage(senderId, groupId, data);
    }

    /**
     * Delivers only non-empty data to a live listener. Example: the bytes 0x68 0x69 reach
     * onRecieveMessage as "hi". Decoding or listener exceptions are caught and logged.
     */
    private void notifyBoardMessage(String sender, String group, byte[] data) {
        ChannelListener channelListener = null;
        try {
            channelListener = listenerRef.get();
            if (data != null && data.length > 0 && channelListener != null) {
                String decodeData = new String(data, "UTF-8");
                channelListener.onRecieveMessage(sender, group, decodeData);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.info("IMChannel", "IMChannel: decodeBoardMsg exception happened:" + e.getMessage());
        }
    }
}
