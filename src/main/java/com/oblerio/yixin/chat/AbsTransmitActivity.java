/*
 * Base screen for forwarding content to a list of target chats. dispatchTransmit picks one source
 * from the intent in priority order: third-party text, a serialized chat message, or an image file
 * path. Each path asks for confirmation in a dialog, then for every target sends the content,
 * saves it locally and, except for third-party text, calls onTransmitted. finishWithDelay then
 * shows a progress dialog and, about 1500 ms later, dismisses it, shows a toast and closes the
 * screen through handler. onCreate must run before any send because handler uses the progress
 * dialog it creates.
 */
package com.oblerio.yixin.chat;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.oblerio.yixin.common.baseactivity.SlideAnimActivity;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.CustomAlertDialog;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.utils.FileUtils;
import com.oblerio.yixin.common.utils.Logger;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.chat.ChatMessageUtils;
import com.oblerio.yixin.core.chat.message.ChatMessageManager;
import com.oblerio.yixin.core.chat.message.ChatMessageType;
import com.oblerio.yixin.core.chat.message.factory.ChatMessageCodec;
import com.oblerio.yixin.core.chat.message.factory.ChatMessageFactory;
import com.oblerio.yixin.core.component.ShareAlertDialog;
import com.oblerio.yixin.core.component.ShareHtmlDialog;
import com.oblerio.yixin.core.model.ChatMessage;
import com.oblerio.yixin.core.model.JsonStringBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AbsTransmitActivity extends SlideAnimActivity {

    /**
     * Cannot be dismissed by the user; only handler messages 1 and 2 show and hide it.
     */
    private LoadingDialog progressDialog;

    /**
     * Message 1 shows the progress dialog; message 2 hides it, shows a toast and finishes. Both
     * are ignored once the screen is finishing.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mActivity.isFinishing()) return;
            switch (msg.what) {
                case 1:
                    progressDialog.show();
                    break;
                case 2:
                    progressDialog.dismiss();
                    ToastUtils.showBottom(mActivity, "已发送");
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressDialog = LoadingDialog.create(mActivity, "正在发送...");
        progressDialog.setCancelable(false);
    }

    /**
     * Targets are chat session ids; the intent extras decide the path, and only the first matching
     * source is used.
     */
    protected void dispatchTransmit(final List<String> targets) {
        if (getIntent() == null) {
            return;
        }
        // Third-party text wins over every other extra; the preview dialog hides the image and
        // sends a new text message per target without calling onTransmitted.
        if (getIntent().hasExtra("third_party_text")) {
            ShareHtmlDialog shareHtmlDialog = new ShareHtmlDialog(mActivity);
            final String text = getIntent().getStringExtra("third_party_text");
            shareHtmlDialog.setImageVisibility(View.GONE);
            shareHtmlDialog.show("分享到", text, null, null, true, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (String target : targets) {
                        ChatMessage transmitMessage = ChatMessageFactory.createTextMessage(mActivity, target, text);
                        transmitMessage.transmit(mActivity, target);
                        BusinessLogic.saveChatMessage(transmitMessage);
                    }
                    finishWithDelay();
                }
            });
            return;
        }
        String message = getIntent().getStringExtra("chatMessage");
        if (!TextUtils.isEmpty(message)) {
            final ChatMessage chatMessage = ChatMessageCodec.parseMessage(message);
            // An unparseable message does nothing and leaves the screen open.
            if (chatMessage == null) {
                return;
            }
            if (ChatMessageType.isHtmlChatMessage(chatMessage.getMessageType())) {
                // An HTML message with any of title, description or image is previewed directly;
                // with none of them, its message body is used as the address passed to
                // fetchAndTransmit.
                if (!TextUtils.isEmpty(chatMessage.getMessageTitle()) || !TextUtils.isEmpty(chatMessage.getMessageDesc()) || !TextUtils.isEmpty(chatMessage.getMessageImage())) {
                    ShareHtmlDialog shareHtmlDialog = new ShareHtmlDialog(mActivity);
                    shareHtmlDialog.show("", chatMessage.getMessageTitle(), chatMessage.getMessageImage(), chatMessage.getMessageDesc(), true, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            for (String target : targets) {
                                // The same message object is forwarded to every target, and
                                // transmit's return value is not used here.
                                chatMessage.transmit(mActivity, target);
                                BusinessLogic.saveChatMessage(chatMessage);
                                onTransmitted(target, chatMessage.getRequestId());
                            }
                            // An articleId extra also triggers a feed refresh broadcast after
                            // sending.
                            String articleId = getIntent().getStringExtra("articleId");
                            if (!TextUtils.isEmpty(articleId)) {
                                refreshFeedList(articleId);
                            }
                            finishWithDelay();
                        }
                    });
                } else {
                    fetchAndTransmit(targets, chatMessage.getMessage());
                }
            } else {
                confirmAndTransmit(targets, chatMessage);
            }
        } else {
            String imagePath = getIntent().getStringExtra("imagePath");
            // A missing or nonexistent image path means nothing is sent.
            if (!TextUtils.isEmpty(imagePath) && new File(imagePath).exists()) {
                confirmAndTransmitImage(targets, imagePath);
            }
        }
    }

    private void finishWithDelay() {
        // Message 1 shows the progress dialog at once; the delayed runnable sends message 2 after
        // 1500 ms, which closes the screen.
        handler.sendEmptyMessage(1);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                handler.sendEmptyMessage(2);
            }
        }, 1500);
    }

    protected void confirmAndTransmit(final List<String> targets, final ChatMessage chatMessage) {
        CustomAlertDialog.showConfirmDialog(mActivity, "温馨提示", "确定发送吗？", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (String target : targets) {
                    // Each target gets the result of transmit; onTransmitted runs only when that
                    // result is non-null.
                    ChatMessage transmited = chatMessage.transmit(mActivity, target);
                    BusinessLogic.saveChatMessage(transmited);
                    if (transmited != null) {
                        onTransmitted(target, transmited.getRequestId());
                    }
                }
                finishWithDelay();
            }
        }, null);
    }

    /**
     * Default refuses every type; subclasses override it.
     */
    protected boolean isTransmitAllowed(String type) {
        return false;
    }

    protected void confirmAndTransmitImage(final List<String> targets, final String imagePath) {
        CustomAlertDialog.showConfirmDialog(mActivity, "温馨提示", "确定发送吗？", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatMessageManager messageManager = new ChatMessageManager(mActivity);
                // The optional "qr_data" extra is attached unchanged to every image message.
                String ext = getIntent().getStringExtra("qr_data");
                for (String target : targets) {
                    ChatMessage imageMessage = messageManager.sendImageMessageWithExt(target, imagePath, false, ext);
                    try {
                        // Copies the source image into the target's session folder named after the
                        // message, e.g. request id "r1" and type "jpg" give "r1.jpg" in that
                        // folder.
                        String destination = ChatMessageUtils.getSessionDirectory(target) + imageMessage.getRequestId() + "." + imageMessage.getMessageType();
                        FileUtils.copyFile(imagePath, destination);
                    } catch (Exception e) {
                        // a failed local copy does not stop the message from being sent
                    }
                    BusinessLogic.saveChatMessage(imageMessage);
                    onTransmitted(target, imageMessage.getRequestId());
                }
                finishWithDelay();
            }
        }, null);
    }

    /**
     * Shows a cancelable wait dialog while page info for the address is fetched. A non-null result
     * builds a share dialog on the UI thread, where part1 is the title, part2 the content, part4
     * the image and part3 the link sent.
     */
    protected void fetchAndTransmit(final List<String> targets, final String url) {
        final LoadingDialog waitDialog = LoadingDialog.create(mActivity, "请稍候...");
        waitDialog.setCancelable(true);
        waitDialog.show();
        BusinessLogic.fetchWebPageInfo(url, new ResultCallback() {
            @Override
            public void onSuccess(Object t) {
                handleResult((JsonStringBean) t);
            }

            public void handleResult(final JsonStringBean bean) {
                Logger.logDebug("AbsTransmitActivity", "result = " + bean);
                waitDialog.dismiss();
                // A null result only dismisses the wait dialog, leaving the screen open with
                // nothing sent.
                if (bean != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            final ShareAlertDialog shareAlertDialog = ShareAlertDialog.create(mActivity);
                            shareAlertDialog.setTitle(bean.getPart1());
                            shareAlertDialog.setContent(bean.getPart2());
                            shareAlertDialog.setImageUrl(bean.getPart4());
                            shareAlertDialog.setPositiveButton(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    for (String target : targets) {
                                        sendShareMessage(target, bean.getPart3(), bean.getPart1(), bean.getPart2(), bean.getPart4());
                                        // Text typed into the share dialog is sent as a separate
                                        // text message after the link, once per target.
                                        if (!TextUtils.isEmpty(shareAlertDialog.getInputText())) {
                                            sendTextMessage(target, shareAlertDialog.getInputText());
                                        }
                                    }
                                    finishWithDelay();
                                }
                            });
                            shareAlertDialog.setNegativeButton("取消", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            });
                            shareAlertDialog.setCancelable(true);
                            shareAlertDialog.show();
                        }
                    });

                }
            }

            @Override
            public void onFail(int code, String error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        waitDialog.dismiss();
                    }
                });
            }

        });
    }

    /**
     * Sends, saves and reports one HTML link message to a single target.
     */
    protected void sendShareMessage(String target, String link, String title, String content, String image) {
        ChatMessage msg = new ChatMessageManager(mActivity).sendHtmlMessage(target, link, title, content, image);
        BusinessLogic.saveChatMessage(msg);
        onTransmitted(target, msg.getRequestId());
    }

    protected void sendTextMessage(String target, String text) {
        ChatMessage msg = new ChatMessageManager(mActivity).sendTextMessage(target, text);
        BusinessLogic.saveChatMessage(msg);
        onTransmitted(target, msg.getRequestId());
    }

    /**
     * Both checks return false when the screen has no intent.
     */
    protected boolean isFromTransmit() {
        return getIntent() != null && getIntent().getBooleanExtra("isFromTransmitActivity", false);
    }

    protected boolean hasDownTrace() {
        return getIntent() != null && !TextUtils.isEmpty(getIntent().getStringExtra("transmit_down_trace"));
    }

    /**
     * Returns the chosen contacts to the caller under "selected_contacts" with RESULT_OK.
     */
    protected void finishWithResult(ArrayList<String> selected) {
        Intent intent = new Intent();
        intent.putStringArrayListExtra("selected_contacts", selected);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Called once per target for each message sent through the reporting paths; does nothing by
     * default.
     */
    protected void onTransmitted(String target, String requestId) {

    }

    /**
     * On success only a feed-refresh local broadcast is sent; the returned JSON is not read and
     * failures are ignored.
     */
    private void refreshFeedList(String articleId) {
        BusinessLogic.fetchFeedList(articleId, new ResultCallback() {
            @Override
            public void onSuccess(Object t) {
                handleFeedRefresh((JSONObject) t);
            }

            public void handleFeedRefresh(JSONObject t) {
                Intent intent = new Intent("com.oblerio.yixin.feed_refresh_eka_list");
                LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intent);
            }

            @Override
            public void onFail(int code, String error) {
            }

        });
    }
}
