/*
 * Builds outgoing chat messages with ChatMessageFactory, turns each into JSON with fastjson and
 * passes it to PushManager2.sendMessage. Text-like messages are sent at once. Image, file, ECG,
 * audio and video messages are first uploaded through BusinessLogic, and the send happens inside
 * the upload callback, after the first entry of the response's "urlList" is written into the
 * message. Each public method returns its message right away, so for uploads the caller holds an
 * object that the callback fills in and sends later. The only shared state is the Context used by
 * every factory, toast, session and push call, and resendMessage picks one of these paths by
 * message type.
 */
package com.oblerio.yixin.core.chat.message;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.oblerio.yixin.common.SessionStore;
import com.oblerio.yixin.common.callback.ResponseCallback;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.utils.FileUtils;
import com.oblerio.yixin.common.utils.Logger;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.DataReportManager;
import com.oblerio.yixin.core.PushManager2;
import com.oblerio.yixin.core.chat.ChatMessageUtils;
import com.oblerio.yixin.core.chat.media.AudioPlayer;
import com.oblerio.yixin.core.chat.message.factory.ChatMessageFactory;
import com.oblerio.yixin.core.model.AppPrivacyType;
import com.oblerio.yixin.core.model.ChatMessage;
import com.oblerio.yixin.core.model.RTAVEventType;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatMessageManager {

    /**
     * Set once in the constructor and passed to every factory, toast, session and push call.
     */
    private Context context;

    public ChatMessageManager(Context context) {
        this.context = context;
    }

    public ChatMessage sendTextMessage(String sessionId, String text) {
        ChatMessage textMessage = ChatMessageFactory.createTextMessage(context, sessionId, text);
        PushManager2.sendMessage(context, sessionId, JSON.toJSONString(textMessage), null);
        return textMessage;
    }

    /**
     * Creates the image message, passing the path's extension to the factory. ext04 is set only
     * for a non-empty request id, and then the upload starts. The message comes back with no body:
     * uploadImage's callback sets the body and sends it, so the JSON logged here is the state
     * before the upload.
     */
    private ChatMessage buildAndSendImage(String sessionId, String localPath, boolean sendOriginal, String requestId) {
        String fileName = FileUtils.getExtension(localPath);
        ChatMessage imageMessage = ChatMessageFactory.createImageMessage(context, sessionId, fileName);
        if (!TextUtils.isEmpty(requestId)) {
            imageMessage.setExt04(requestId);
        }
        uploadImage(imageMessage, sessionId, localPath, sendOriginal);
        String strMessage = JSON.toJSONString(imageMessage);
        Logger.logDebugBytes("ChatMessageManager", "payload data", strMessage.getBytes());
        return imageMessage;
    }

    /**
     * Sends the image without uploading it, so the local path itself becomes the message body. An
     * empty path returns null and sends nothing.
     */
    public ChatMessage sendImageWithBody(String sessionId, String localPath, String requestId) {
        if (TextUtils.isEmpty(localPath)) {
            return null;
        }
        String fileName = FileUtils.getExtension(localPath);
        ChatMessage imageMessage = ChatMessageFactory.createImageMessage(context, sessionId, fileName);
        if (!TextUtils.isEmpty(requestId)) {
            imageMessage.setExt04(requestId);
        }
        imageMessage.setMessage(localPath);
        PushManager2.sendMessage(context, sessionId, JSON.toJSONString(imageMessage), null);
        return imageMessage;
    }

    /**
     * Sent as is with no upload: the body is the video path, the image is the thumbnail path,
     * ext04 is the request id and ext05 is the caller's size string. ext04 and ext05 are set even
     * when they are empty or null, unlike the image path, which skips an empty ext04.
     */
    public ChatMessage sendVideoMessage(String sessionId, String videoPath, String imagePath, String messageRequestId, String videoSize) {
        if (TextUtils.isEmpty(videoPath)) {
            return null;
        }

        String fileName = FileUtils.getExtension(videoPath);
        ChatMessage videoMessage = ChatMessageFactory.createVideoMessage(context, sessionId, fileName);
        videoMessage.setMessage(videoPath);
        videoMessage.setMessageImage(imagePath);
        videoMessage.setExt04(messageRequestId);
        videoMessage.setExt05(videoSize);
        PushManager2.sendMessage(context, sessionId, JSON.toJSONString(videoMessage), null);
        return videoMessage;
    }

    public ChatMessage sendImageMessage(String sessionId, String picture, boolean sendOriginal) {
        // An empty request id makes buildAndSendImage skip ext04.
        String requestId = "";
        return sendImageMessageWithExt(sessionId, picture, sendOriginal, requestId);
    }

    public ChatMessage sendImageMessageWithExt(String sessionId, String picture, boolean sendOriginal, String requestId) {
        // An empty path shows a toast and returns null, and no message is built.
        if (TextUtils.isEmpty(picture)) {
            ToastUtils.showBottom(context, "找不到图片");
            return null;
        }
        return buildAndSendImage(sessionId, picture, sendOriginal, requestId);
    }

    private void uploadImage(ChatMessage imageMessage, String sessionId, String localPath, boolean sendOriginal) {
        String uploadPath = localPath;
        // Files that are not images are copied to a temporary .jpg before upload
        if (!ChatMessageUtils.isImageFile(uploadPath)) {
            // If isImageFile rejects "/a/b.dat", the file is copied to "/a/b.dat_tempp.jpg" and
            // that copy is what gets uploaded.
            String picture_path = uploadPath.concat("_tempp.jpg");
            try {
                FileUtils.copyFile(uploadPath, picture_path);
            } catch (IOException e) {
                e.printStackTrace();
            }
            uploadPath = picture_path;
        }
        // An effectively final copy, so the anonymous callback can read the path chosen above.
        String finalUploadPath = uploadPath;
        BusinessLogic.resolveLocalFile(uploadPath, sendOriginal, new ResultCallback() {
            @Override
            public void onSuccess(Object o) {
                this.handleResponse((JSONObject) o);
            }

            public void handleResponse(JSONObject response) {
                // The "_tempp" test matches the suffix added above, so the temporary copy is
                // removed as soon as the upload answers, before the response is examined.
                if (finalUploadPath.contains("_tempp")) {
                    File file = new File(finalUploadPath);
                    FileUtils.deleteFile(file);
                }
                if (response != null) {
                    JSONArray resultList = JSON.parseArray(response.optString("urlList"));
                    if (resultList != null) {
                        String immdiateUrl = (String) resultList.get(0);
                        imageMessage.setMessage("attachment://" + immdiateUrl);
                        PushManager2.sendMessage(context, sessionId, JSON.toJSONString(imageMessage), null);
                    }
                }

            }

            // On failure nothing is sent, and the message keeps the empty body it was created
            // with.
            @Override
            public void onFail(int errorCode, String errorMsg) {
            }
        });
        // Reported right after the upload is started, whatever its later outcome.
        DataReportManager.getInstance().reportPrivacyCollect(AppPrivacyType.MULTIMEDIA, null);
    }

    public ChatMessage sendHtmlMessage(String sessionId, String htmlTitle, String htmlContent, String htmlLink, String htmlMessageType) {
        ChatMessage htmlMessage = ChatMessageFactory.createHtmlMessage(context, sessionId, htmlTitle, htmlContent, htmlLink, htmlMessageType);
        PushManager2.sendMessage(context, sessionId, JSON.toJSONString(htmlMessage), null);
        return htmlMessage;
    }

    /**
     * Resends by type and returns the same object it was given. Images and videos with an empty
     * body are uploaded again from their local files. Files with no URL in their JSON body go
     * through sendLocalFile. Anything that already holds a body or URL is pushed as is.
     */
    public ChatMessage resendMessage(String sessionId, ChatMessage message) {
        if (ChatMessageType.isImageChatMessage(message.getMessageType())) {
            if (TextUtils.isEmpty(message.getMessage())) {
                String localPath = ChatMessageUtils.findMessageFileInSessionDir(message);
                // localPath comes from the session directory lookup, and uploadImage sets the body
                // and sends once the upload answers.
                uploadImage(message, sessionId, localPath, false);
            } else {
                // A non-empty body is pushed unchanged, with no new upload.
                PushManager2.sendMessage(context, sessionId, JSON.toJSONString(message), null);
            }
        } else if (ChatMessageType.isFileChatMessage(message.getMessageType())) {
            com.oblerio.yixin.core.model.File mFile;
            try {
                // A file message's body is its JSON file description. A body that cannot be
                // parsed, or parses to null, returns the message without sending anything.
                mFile = JSON.parseObject(message.getMessage(), com.oblerio.yixin.core.model.File.class);
            } catch (com.alibaba.fastjson.JSONException e) {
                return message;
            }
            if (mFile == null) {
                return message;
            }
            if (TextUtils.isEmpty(mFile.getUrl())) {
                String filepath = mFile.getLocalPath();
                // sendLocalFile builds and sends a fresh message from the local path, so the
                // object returned below is not the one that gets sent.
                sendLocalFile(sessionId, filepath);
            } else {
                PushManager2.sendMessage(context, sessionId, JSON.toJSONString(message), null);
            }
        } else if (ChatMessageType.isVideoChatMessage(message.getMessageType())) {
            String videoThumnailPath = message.getImageUrl();
            String videoPath = ChatMessageUtils.findMessageFileInFileDirectory(message);
            // Without the source video there is nothing to upload, so the resend stops after the
            // toast.
            if (videoPath == null) {
                ToastUtils.showBottom(context, "本地的源视频丢失，无法重发");
                return message;
            }
            // With no thumbnail URL, the thumbnail found for the message goes to
            // BusinessLogic.uploadAuthorizedFile. From its response, the first URL becomes the message image
            // and ext05 gets the video's current size. Only then is the video uploaded.
            if (TextUtils.isEmpty(videoThumnailPath)) {
                String videoThumnail = ChatMessageUtils.findMessageThumbnail(message);
                BusinessLogic.uploadAuthorizedFile(videoThumnail, new ResultCallback() {

                    @Override
                    public void onSuccess(Object o) {
                        this.handleResponse((JSONObject) o);
                    }

                    public void handleResponse(JSONObject response) {
                        if (response != null) {
                            String immdiateUrl = null;
                            JSONArray resultList = JSON.parseArray(response.optString("urlList"));
                            if (resultList != null) {
                                immdiateUrl = (String) resultList.get(0);
                                message.setMessageImage(immdiateUrl);
                                message.setExt05(String.valueOf(FileUtils.getFileSize(videoPath)));
                                uploadVideo(message, videoPath);
                            }

                        }
                    }

                    @Override
                    public void onFail(int errorCode, String errorMsg) {
                    }
                });
            } else {
                // The thumbnail already has a URL. An empty body means there is no video URL yet,
                // so only the video is uploaded again (found by the same directory lookup).
                // Otherwise the message is pushed as is.
                if (TextUtils.isEmpty(message.getMessage())) {
                    String localVideo = ChatMessageUtils.findMessageFileInFileDirectory(message);
                    uploadVideo(message, localVideo);
                } else {
                    PushManager2.sendMessage(context, sessionId, JSON.toJSONString(message), null);
                }
            }
        } else {
            // Other types, including every string that getChatMessageType maps to TEXT, are pushed
            // to the message's own session id rather than to the sessionId argument.
            PushManager2.sendMessage(context, message.getSessionId(), JSON.toJSONString(message), null);
        }
        return message;
    }

    public ChatMessage sendBusinessCardMessage(String sessionId, String cardInfo) {
        ChatMessage businessCardMessage = ChatMessageFactory.createBusinessCardMessage(context, sessionId, cardInfo);
        PushManager2.sendMessage(context, sessionId, JSON.toJSONString(businessCardMessage), null);
        return businessCardMessage;
    }

    public ChatMessage sendRecoveryPlanMessage(String sessionId, String text) {
        ChatMessage recoveryPlanMessage = ChatMessageFactory.createRecoveryPlanMessage(context, sessionId, text);
        PushManager2.sendMessage(context, sessionId, JSON.toJSONString(recoveryPlanMessage), null);
        return recoveryPlanMessage;
    }

    public ChatMessage sendAttachmentMessage(String sessionId, String picture) {
        String fileName = FileUtils.getExtension(picture);
        ChatMessage imageMessage = ChatMessageFactory.createImageMessage(context, sessionId, fileName);
        imageMessage.setMessage("attachment://" + picture);
        PushManager2.sendMessage(context, sessionId, JSON.toJSONString(imageMessage), null);
        return imageMessage;
    }

    public ChatMessage sendHealthLogMessage(String sessionId, String text) {
        ChatMessage healthLogMessage = ChatMessageFactory.createHealthLogMessage(context, sessionId, text);
        PushManager2.sendMessage(context, sessionId, JSON.toJSONString(healthLogMessage), null);
        return healthLogMessage;
    }

    public ChatMessage sendFileMessage(String sessionId, String text) {
        // Only the factory content is sent; unlike sendLocalFile, nothing is uploaded.
        ChatMessage fileMessage = ChatMessageFactory.createFileMessage(context, sessionId, text);
        PushManager2.sendMessage(context, sessionId, JSON.toJSONString(fileMessage), null);
        return fileMessage;
    }

    public ChatMessage sendEcgMessage(String sessionId, String text) {
        // Uses createFileMessageV2, the same factory as sendEcgFile, rather than
        // createFileMessage.
        ChatMessage ecgMessage = ChatMessageFactory.createFileMessageV2(context, sessionId, text);
        PushManager2.sendMessage(context, sessionId, JSON.toJSONString(ecgMessage), null);
        return ecgMessage;
    }

    /**
     * Builds a file message whose body is a JSON description of the local file, then uploads the
     * file. The callback adds the returned URL under "url" and sends the message. The returned
     * object carries the body without "url" until the callback replaces it.
     */
    public ChatMessage sendLocalFile(String sessionId, String filepath) {
        ChatMessage textMessage = ChatMessageFactory.createFileMessage(context, sessionId, "");
        File file = new File(filepath);
        String mFileAbstract = "";
        String extension = FileUtils.getExtension(filepath);
        // filetype -1, an empty abstract and empty content are fixed values passed for every local
        // file.
        int filetype = -1;
        String messageContent = "";
        // File.lastModified returns 0 when the file does not exist or cannot be read.
        long updateTimeInMill = file.lastModified();
        String accountId = SessionStore.getAccountId(context);
        long fileSize = FileUtils.getFileSize(file);
        final String messageBodyJson = ChatMessageUtils.buildFileInfoJson(file.getName(), mFileAbstract, filetype, extension, messageContent, updateTimeInMill, filepath, accountId, fileSize);


        textMessage.setMessage(messageBodyJson);
        //发送
        BusinessLogic.uploadAuthorizedFile(filepath, new ResponseCallback() {
            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {
                    String immdiateUrl = null;
                    JSONArray resultList = JSON.parseArray(response.optString("urlList"));
                    if (resultList != null) {
                        immdiateUrl = (String) resultList.get(0);
                        JSONObject bodyJsonObject = null;
                        try {
                            // The body is parsed again from the saved string, so the URL is added
                            // to the original description. For example, {"name":"a.pdf",...}
                            // becomes the same object plus "url":"u/1.pdf".
                            bodyJsonObject = new JSONObject(messageBodyJson);
                            bodyJsonObject.put("url", immdiateUrl);
                            textMessage.setMessage(bodyJsonObject.toString());
                            PushManager2.sendMessage(context, sessionId, JSON.toJSONString(textMessage), null);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }
            }

            @Override
            public void onError(int errorCode, String errMsg) {
            }
        });


        return textMessage;
    }

    /**
     * Same flow as sendLocalFile, except that the name and create time come from the caller rather
     * than the file, and the body comes from buildFileNameJson.
     */
    public ChatMessage sendEcgFile(String sessionId, String filepath, String fileName, long createTime) {
        ChatMessage ecgMessage = ChatMessageFactory.createFileMessageV2(context, sessionId, "");
        // The callback adds "url" to this body and sends, in the same way as sendLocalFile.
        final String messageBodyJson = ChatMessageUtils.buildFileNameJson(fileName, createTime, filepath, "");
        ecgMessage.setMessage(messageBodyJson);

        BusinessLogic.uploadAuthorizedFile(filepath, new ResponseCallback() {
            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {
                    String immdiateUrl = null;
                    JSONArray resultList = JSON.parseArray(response.optString("urlList"));
                    if (resultList != null) {
                        immdiateUrl = (String) resultList.get(0);
                        JSONObject bodyJsonObject = null;
                        try {
                            bodyJsonObject = new JSONObject(messageBodyJson);
                            bodyJsonObject.put("url", immdiateUrl);
                            ecgMessage.setMessage(bodyJsonObject.toString());
                            PushManager2.sendMessage(context, sessionId, JSON.toJSONString(ecgMessage), null);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }
            }

            @Override
            public void onError(int errorCode, String errMsg) {
            }
        });
        return ecgMessage;
    }

    public ChatMessage sendSimpleMessage(String sessionId) {
        ChatMessage textMessage = ChatMessageFactory.createIntentMessage(context, sessionId);
        PushManager2.sendMessage(context, sessionId, JSON.toJSONString(textMessage), null);
        return textMessage;
    }

    public ChatMessage sendGifEmotionMessage(String sessionId, String message) {
        // Created with an empty placeholder; the caller's string then becomes the body.
        ChatMessage gifEmotionMessage = ChatMessageFactory.createGifEmotionMessage(context, sessionId, "");
        gifEmotionMessage.setMessage(message);
        PushManager2.sendMessage(context, sessionId, JSON.toJSONString(gifEmotionMessage), null);
        return gifEmotionMessage;
    }

    public ChatMessage sendRevokeMessage(String sessionId, String targetMessageId) {
        // The target message id goes to the factory, and no other content is built here.
        ChatMessage revokeMessage = ChatMessageFactory.createTargetedIntentMessage(context, sessionId, targetMessageId);
        PushManager2.sendMessage(context, sessionId, JSON.toJSONString(revokeMessage), null);
        return revokeMessage;
    }

    public ChatMessage sendUpdateInfoMessage(String sessionId, String sessionName) {
        ChatMessage updateInfoMessage = ChatMessageFactory.createUpdateInfoMessage(context, sessionId, sessionName);
        PushManager2.sendMessage(context, sessionId, JSON.toJSONString(updateInfoMessage), null);
        return updateInfoMessage;
    }

    /**
     * The content always has type and roomId, and actorList only when actors is non-empty. Actors
     * are joined by commas with no trailing comma: {"x","y","z"} gives "x,y,z", and one actor
     * gives just that actor.
     */
    public ChatMessage sendActorListMessage(String sessionId, String type, String roomId, String[] actors) {
        JSONObject content = new JSONObject();
        try {
            content.put("type", type);
            content.put("roomId", roomId);
            if (actors != null && actors.length > 0) {
                StringBuilder actorBuilder = new StringBuilder();
                for (int i = 0; i < actors.length; i++) {
                    actorBuilder.append(actors[i]);
                    if (i != actors.length - 1) {
                        actorBuilder.append(",");
                    }
                }
                content.put("actorList", actorBuilder.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ChatMessage message = ChatMessageFactory.createRtavMessage(context, sessionId, content.toString());
        PushManager2.sendMessage(context, sessionId, JSON.toJSONString(message), null);
        return message;
    }

    /**
     * Same content as sendActorListMessage plus reason when it is non-empty, sent through
     * createRtavEndMessage.
     */
    public ChatMessage sendActorListWithReason(String sessionId, String type, String roomId, String[] actors, String reason) {
        JSONObject content = new JSONObject();
        try {
            content.put("type", type);
            content.put("roomId", roomId);
            if (!TextUtils.isEmpty(reason)) {
                content.put("reason", reason);
            }
            if (actors != null && actors.length > 0) {
                StringBuilder actorBuilder = new StringBuilder();
                for (int i = 0; i < actors.length; i++) {
                    actorBuilder.append(actors[i]);
                    if (i != actors.length - 1) {
                        actorBuilder.append(",");
                    }
                }
                content.put("actorList", actorBuilder.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ChatMessage message = ChatMessageFactory.createRtavEndMessage(context, sessionId, content.toString());
        PushManager2.sendMessage(context, sessionId, JSON.toJSONString(message), null);
        return message;
    }

    /**
     * Adds eventType to the sendActorListWithReason content and sends through
     * createRtavEventMessage.
     */
    public ChatMessage sendRtavEventMessage(String sessionId, String eventType, String type, String roomId, String[] actors, String reason) {
        JSONObject content = new JSONObject();
        try {
            content.put("eventType", eventType);
            content.put("type", type);
            content.put("roomId", roomId);
            if (!TextUtils.isEmpty(reason)) {
                content.put("reason", reason);
            }
            if (actors != null && actors.length > 0) {
                StringBuilder actorBuilder = new StringBuilder();
                for (int i = 0; i < actors.length; i++) {
                    actorBuilder.append(actors[i]);
                    if (i != actors.length - 1) {
                        actorBuilder.append(",");
                    }
                }
                content.put("actorList", actorBuilder.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ChatMessage message = ChatMessageFactory.createRtavEventMessage(context, sessionId, content.toString());
        PushManager2.sendMessage(context, sessionId, JSON.toJSONString(message), null);
        return message;
    }

    public ChatMessage sendRtavEventWithTargets(String sessionId, String eventType, String type, String roomId, String[] actors, String[] target, String reason) {
        JSONObject content = new JSONObject();
        try {
            content.put("eventType", eventType);
            content.put("type", type);
            content.put("roomId", roomId);
            // Targets are written only for add and remove events, under targetAccountId, in the
            // same comma-joined form as actorList. For other event types target is dropped.
            if (RTAVEventType.ADD_ACTOR.getEventType().equals(eventType) || RTAVEventType.REMOVE_ACTOR.getEventType().equals(eventType)) {
                if (target != null && target.length > 0) {
                    StringBuilder actorBuilder = new StringBuilder();
                    for (int i = 0; i < target.length; i++) {
                        actorBuilder.append(target[i]);
                        if (i != target.length - 1) {
                            actorBuilder.append(",");
                        }
                    }
                    content.put("targetAccountId", actorBuilder.toString());
                }
                // Reason is kept only for removals, whereas sendRtavEventMessage keeps it for any
                // event.
                if (RTAVEventType.REMOVE_ACTOR.getEventType().equals(eventType)) {
                    if (!TextUtils.isEmpty(reason)) {
                        content.put("reason", reason);
                    }
                }
            }

            if (actors != null && actors.length > 0) {
                StringBuilder actorBuilder = new StringBuilder();
                for (int i = 0; i < actors.length; i++) {
                    actorBuilder.append(actors[i]);
                    if (i != actors.length - 1) {
                        actorBuilder.append(",");
                    }
                }
                content.put("actorList", actorBuilder.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ChatMessage message = ChatMessageFactory.createRtavEventMessage(context, sessionId, content.toString());
        PushManager2.sendMessage(context, sessionId, JSON.toJSONString(message), null);
        return message;
    }

    /**
     * With no thumbnail, the video is uploaded directly and the message gets no image and no
     * ext05. With a thumbnail, both files are copied into the session's directories under names
     * built from the message's request id, and the copy callback then drives the video upload.
     */
    public ChatMessage sendVideoWithThumbnail(String sessionId, String thumbnailPath, String videoPath, String messageRequestId) {
        ChatMessage videoMessage = ChatMessageFactory.createVideoMessage(context, sessionId, "");
        videoMessage.setExt04(messageRequestId);

        if (TextUtils.isEmpty(thumbnailPath)) {
            uploadVideo(videoMessage, videoPath);
        } else {
            // With request id r, the copies are named <session dir>r_thumbnail.jpg and <session
            // file dir>r.<message type>.
            String thumbnailSave = ChatMessageUtils.getSessionDirectory(sessionId) + videoMessage.getRequestId() + "_thumbnail.jpg";
            String videoSave = ChatMessageUtils.getSessionFileDirectory(sessionId) + videoMessage.getRequestId() + "." + videoMessage.getMessageType();
            BusinessLogic.copyFileAsync(thumbnailPath, thumbnailSave, videoPath, videoSave, new ResultCallback() {
                @Override
                public void onSuccess(Object o) {
                    this.handleResponse((JSONObject) o);
                }

                public void handleResponse(JSONObject response) {
                    // The caller's thumbnail file is deleted as soon as the copy step answers,
                    // before its response is checked.
                    File thumbnail = new File(thumbnailPath);
                    FileUtils.deleteFile(thumbnail);
                    if (response != null) {
                        String immdiateUrl = null;
                        JSONArray resultList = JSON.parseArray(response.optString("urlList"));
                        if (resultList != null) {
                            immdiateUrl = (String) resultList.get(0);
                            videoMessage.setMessageImage(immdiateUrl);
                            // Both the size and the upload use the caller's videoPath, not the
                            // copy at videoSave.
                            videoMessage.setExt05(String.valueOf(FileUtils.getFileSize(videoPath)));
                            uploadVideo(videoMessage, videoPath);
                        }
                    }

                }

                @Override
                public void onFail(int errorCode, String errorMsg) {
                }
            });
        }

        return videoMessage;
    }

    public ChatMessage sendAudioMessage(String sessionId, String audioPath) {
        ChatMessage textMessage = ChatMessageFactory.createVoiceMessage(context, sessionId, "");
        // ext05 holds the value from AudioPlayer.getDuration cast to long, so any fraction is
        // dropped. The body is set only after the upload.
        textMessage.setExt05(String.valueOf((long) AudioPlayer.getDuration(audioPath)));

        BusinessLogic.uploadAuthorizedFile(audioPath, new ResponseCallback() {
            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {
                    String immdiateUrl = null;
                    JSONArray resultList = JSON.parseArray(response.optString("urlList"));
                    if (resultList != null) {
                        immdiateUrl = (String) resultList.get(0);
                        textMessage.setMessage("attachment://" + immdiateUrl);
                        PushManager2.sendMessage(context, sessionId, JSON.toJSONString(textMessage), null);
                    }
                }
            }

            @Override
            public void onError(int errorCode, String errMsg) {

            }
        });
        return textMessage;
    }

    public ChatMessage sendMessageWithExt05(String sessionId, String message, String ext05) {
        // An empty message returns null. Otherwise a voice message gets the given string as its
        // body with no upload, and ext05 is set only when it is non-empty.
        if (TextUtils.isEmpty(message)) {
            return null;
        }
        ChatMessage textMessage = ChatMessageFactory.createVoiceMessage(context, sessionId, "");
        textMessage.setMessage(message);
        if (!TextUtils.isEmpty(ext05)) {
            textMessage.setExt05(ext05);
        }
        PushManager2.sendMessage(context, sessionId, JSON.toJSONString(textMessage), null);
        return textMessage;
    }

    /**
     * Uploads localPath, then sends a GIF-emotion message whose body is the first returned URL
     * passed through toFullImageUrl and then toOriginalImageUrl.
     */
    public ChatMessage sendImageWithCallback(String sessionId, String localPath, ResultCallback callback) {
        ChatMessage textMessage = ChatMessageFactory.createGifEmotionMessage(context, sessionId, "");
        BusinessLogic.uploadAuthorizedFile(localPath, new ResponseCallback() {
            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {
                    String immdiateUrl = null;
                    JSONArray resultList = JSON.parseArray(response.optString("urlList"));
                    if (resultList != null) {
                        immdiateUrl = (String) resultList.get(0);
                        String newUrl = ChatMessageUtils.toOriginalImageUrl(ChatMessageUtils.toFullImageUrl(immdiateUrl));
                        textMessage.setMessage("attachment://" + newUrl);
                        PushManager2.sendMessage(context, sessionId, JSON.toJSONString(textMessage), null);
                        if (callback != null) {
                            // The callback receives the raw first URL, not the converted one
                            // placed in the body, and it is not called when the upload errors.
                            callback.onSuccess(immdiateUrl);
                        }
                    }
                }
            }

            @Override
            public void onError(int errorCode, String errMsg) {
            }
        });
        return textMessage;
    }


    private void uploadVideo(ChatMessage videoMessage, String videoPath) {
        BusinessLogic.uploadAuthorizedFile(videoPath, new ResponseCallback() {
            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {
                    String immdiateUrl = null;
                    JSONArray resultList = JSON.parseArray(response.optString("urlList"));
                    if (resultList != null) {
                        immdiateUrl = (String) resultList.get(0);
                        videoMessage.setMessage("attachment://" + immdiateUrl);
                        PushManager2.sendMessage(context, videoMessage.getSessionId(), JSON.toJSONString(videoMessage), null);
                    }
                }
            }

            @Override
            public void onError(int errorCode, String errMsg) {
                Logger.logDebug("ChatMessageManager", "uploadVideoAndSendImmdiately, onFailure = " + errorCode + ", errMsg = " + errMsg);
            }
        });

        // Reported as soon as the upload is started.
        DataReportManager.getInstance().reportPrivacyCollect(AppPrivacyType.MULTIMEDIA, null);

    }


}
