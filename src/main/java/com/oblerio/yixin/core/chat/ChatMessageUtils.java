/*
 * Static helpers for the chat layer, grouped by task: turning attachment references and relative
 * paths into absolute image URLs and their size variants, building and picking apart session ids
 * that embed two account ids, laying out per-session folders on storage and finding a message's
 * files in them by request id, and starting the image picker, camera, video player and add-friend
 * dialog. The class holds no fields. The own account id comes from SessionStore, and other state
 * comes from BusinessLogic, the preference stores and the file system. Session id and file helpers
 * call one another, for example getPeerId, getSessionSuffix and toServiceSessionId all use the
 * same account-id regex. Results of openImagePicker and openCamera return to the calling
 * activity's onActivityResult with request codes 100 and 101.
 */
package com.oblerio.yixin.core.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.oblerio.yixin.common.R;
import com.oblerio.yixin.common.SessionStore;
import com.oblerio.yixin.common.URLConfig;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.CustomAlertDialog;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.constants.StoragePaths;
import com.oblerio.yixin.common.pref.AppPreferences;
import com.oblerio.yixin.common.utils.Base64Utils;
import com.oblerio.yixin.common.utils.BitmapUtils;
import com.oblerio.yixin.common.utils.CommonUtils;
import com.oblerio.yixin.common.utils.FileUriUtils;
import com.oblerio.yixin.common.utils.FileUtils;
import com.oblerio.yixin.common.utils.Logger;
import com.oblerio.yixin.common.utils.StorageUtils;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.YixinApplication;
import com.oblerio.yixin.core.chat.message.ChatMessageType;
import com.oblerio.yixin.core.chat.room.factory.ChatRoomFactory;
import com.oblerio.yixin.core.model.AddFriendRequest;
import com.oblerio.yixin.core.model.ChatMessage;
import com.oblerio.yixin.core.model.ChatRoom;
import com.oblerio.yixin.core.model.ChatRoomType;
import com.oblerio.yixin.core.model.HybridBusAttr;
import com.oblerio.yixin.core.model.Notification;
import com.oblerio.yixin.core.model.NotificationType;
import com.oblerio.yixin.core.model.PublicNumber;
import com.oblerio.yixin.core.model.RTAVEventType;
import com.oblerio.yixin.core.model.UserInfo;
import com.oblerio.yixin.core.permission.PermissionCallback;
import com.oblerio.yixin.core.permission.PermissionsUtil;
import com.oblerio.yixin.core.persistence.CoreDataPref;
import com.oblerio.yixin.core.persistence.NoEncryptCorePref;
import com.oblerio.yixin.core.pn.model.PublicNumberUsingType;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ChatMessageUtils {

	public static String getAttachmentUrl(String attachmentUrl) {
	    if (TextUtils.isEmpty(attachmentUrl))
	        return null;
	    if (attachmentUrl.startsWith("attachment://")) {
	        String path = attachmentUrl.substring(13);
	        if (isHttpUrl(path)) {
	            return path;
	        }
	        return URLConfig.Protocal.STATIC.getHttpIMBaseUrl() + path;
	    }
	    return null;
	}
	/**
	 * Compares the extension from FileUtils.getExtension with each entry ChatMessageType.IMAGE
	 * lists, using exact, case-sensitive String.equals; a path without an extension, or a null
	 * list, never counts as an image.
	 */
	public static boolean isImageFile(String localFilePath) {
	    String str[] = ChatMessageType.IMAGE.getMessageType();
	    String extName = FileUtils.getExtension(localFilePath);
	    if (str != null && !TextUtils.isEmpty(extName)) {
	        for (String img_ext : str) {
	            if (extName.equals(img_ext)) {
	                return true;
	            }
	        }
	    }
	    return false;
	}

	/**
	 * Only image paths are changed: the text after the last "/" is kept, and the extension plus
	 * the one character before it are cut. If getExtension yields jpg for "/a/b/photo.jpg", the
	 * result is "photo"; a name without "/" is trimmed from index 0. Non-image names come back
	 * unchanged, directory part included.
	 */
	public static String stripFileExtension(String nameWithExt) {
	    if (isImageFile(nameWithExt)) {
	        String extName = FileUtils.getExtension(nameWithExt);
	        int start = nameWithExt.lastIndexOf("/");
	        if (start != -1) {
	            return nameWithExt.substring(start + 1, nameWithExt.lastIndexOf(extName) - 1);
	        }
	        return nameWithExt.substring(0, nameWithExt.lastIndexOf(extName) - 1);
	    }
	    return nameWithExt;
	}

	/**
	 * 将缓存中的图片id，转换成原图地址
	 * 
	 * @param imageUrl
	 *            缓存图片id
	 * @return 原图地址
	 */
	public static String toOriginalImageUrl(String imageUrl) {
	    // toFullImageUrl runs first, so relative ids become absolute. Then only one marker is
	    // removed: "_medium" wins when present, otherwise "_small", and String.replace removes
	    // every occurrence of it. For example "x/a_small.jpg" becomes the https base followed by
	    // "x/a.jpg".
	    imageUrl = toFullImageUrl(imageUrl);
	    if (!TextUtils.isEmpty(imageUrl)) {
	        if (imageUrl.indexOf("_medium") != -1) {
	            return imageUrl.replace("_medium", "");
	        } else if (imageUrl.indexOf("_small") != -1) {
	            imageUrl = imageUrl.replace("_small", "");
	        }
	    }
	    return imageUrl;
	}
	
	/**
	 * Reverses the absolute form: the http form of the base URL is removed wherever it occurs, and
	 * "_medium" is dropped, so base + "x/a_medium.jpg" gives "x/a.jpg". A "_small" marker is kept.
	 * Null and empty input pass through.
	 */
	public static String getRelativeImagePath(String path) {
        if (TextUtils.isEmpty(path))
            return path;
        
        if (path.indexOf(URLConfig.Protocal.STATIC.getHttpIMBaseUrl()) != -1) {
            path = path.replace(URLConfig.Protocal.STATIC.getHttpIMBaseUrl(), "");
        }
        if (path.indexOf("_medium") != -1) {
            path = path.replace("_medium", "");
        }
        return path;
    }
    
    /**
     * Same base removal as getRelativeImagePath, but size markers are kept.
     */
    public static String removeStaticBaseUrl(String url) {
        if (TextUtils.isEmpty(url))
            return url;
        
        if (url.indexOf(URLConfig.Protocal.STATIC.getHttpIMBaseUrl()) != -1) {
            url = url.replace(URLConfig.Protocal.STATIC.getHttpIMBaseUrl(), "");
        }
        return url;
    }
    
    
    /**
     * Only "_medium" is swapped for "_small". A URL with no marker, or already carrying "_small",
     * comes back in its full form and is otherwise unchanged.
     */
    public static String getSmallImageUrl(String url) {
        url = toFullImageUrl(url);
        if (!TextUtils.isEmpty(url)) {
            if (url.indexOf("_medium") != -1) {
                return url.replace("_medium", "_small");
            } 
        }
        return url;
    }
    /**
     * Mirror of getSmallImageUrl: "_small" becomes "_medium", while a URL with "_medium" or with
     * no marker is returned full but otherwise untouched; toMediumImageUrl is the variant that
     * adds a marker to a bare URL.
     */
    public static String getMediumImageUrl(String url) {
        url = toFullImageUrl(url);
        if (!TextUtils.isEmpty(url)) {
            if (url.indexOf("_medium") != -1) {
                return url;
            } else if (url.indexOf("_small") != -1) {
                url = url.replace("_small", "_medium");
            }
        }
        return url;
    }

    /**
     * Any value not starting with "http" is treated as relative and gets the https base in front.
     * Null and empty strings are returned as they are, not converted to null.
     */
    public static String toFullImageUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            if (!isHttpUrl(url))
                url = URLConfig.Protocal.STATIC.getHttpsIMBaseUrl() + url;
        }
        return url;
    }
    
    //比较两条消息的发送时间间隔是否超过了指定值(3分钟)
    public static boolean isOverThreeMinutesApart(ChatMessage msgOne, ChatMessage msgTwo) {
        // The difference is signed, so callers must pass the newer message first. The result is
        // true only when msgOne was created at least 180000 ms (3 × 60 × 1000) after msgTwo. With
        // msgOne at 1000000 and msgTwo at 820000 the gap is exactly 180000 and the result is true;
        // swapping them gives -180000 and false.
        return (Long.valueOf(Long.valueOf(msgOne.getCreateTime()) - Long.valueOf(msgTwo.getCreateTime())) >= 180000L);
    }
    
    /**
     * Only single-chat and public-number ids are rewritten; others come back whole. The regex
     * removes the own account id only as a whole segment, preceded by "/" or "_" and followed by
     * "_" or the end, so own id 100 does not match inside 1005 or 2100. Every "_" is then removed.
     * With own id 100, "x/100_200" becomes "x/_200" and then "x/200", so any text before the "/"
     * stays.
     */
    public static String getPeerId(Context ctx, String sessionId) {
        String peerId = sessionId;
        if (ChatRoomType.isSingleChat(sessionId) || ChatRoomType.isPublicNumber(sessionId)) {
            peerId = sessionId.replaceAll("(?<=[/_])" + SessionStore.getAccountId(ctx) + "(?=_|$)", "").replace("_", "");
        }
        return peerId;
    }
    
    /**
     * Applies the same removal as getPeerId to any session type, then keeps only the text after
     * the last "/". With own id 100, both "x/100_200" and "x/200_100" yield "200". When there is
     * no "/", lastIndexOf gives -1, so the whole stripped string is returned.
     */
    public static String getSessionSuffix(Context ctx, String sessionId) {
        String suffix = sessionId.replaceAll("(?<=[/_])" + SessionStore.getAccountId(ctx) + "(?=_|$)", "").replace("_", "");
        suffix = suffix.substring(suffix.lastIndexOf("/") + 1, suffix.length());
        return suffix;
    }
    
	/**
	 * Returns "" both for the own account and for accounts BusinessLogic has no UserInfo for, so
	 * an empty result does not tell these cases apart. A null accountId throws
	 * NullPointerException.
	 */
	public static String getUserNameOrEmpty(Context ctx, String accountId) {
        String userName = "";
        String selfAccountId = SessionStore.getAccountId(ctx);
        if (!accountId.equals(selfAccountId)) {
            UserInfo user = BusinessLogic.getUserInfo(accountId);
            if (user != null) {
                userName = user.getUserName();
            }
        }
        return userName;
    }
	
	/**
	 * Each ext02 string is a comma-separated record. The field at
	 * ChatRoom.Ext02Index.setToTopValue is parsed as an int, and the largest value over all
	 * sessions is returned; the result is 0 when there are no sessions or every field is empty. A
	 * non-numeric field throws NumberFormatException. A record too short for that index throws
	 * ArrayIndexOutOfBoundsException, and String.split drops trailing empty fields, which can
	 * shorten a record.
	 */
	public static int getMaxSessionSequence() {
        int maxSequence = 0;
        List<String> commandSessionExt02 = BusinessLogic.getAllExt02();
        for (String ext02String : commandSessionExt02) {
            String[] ext02Array = ext02String.split(",");
            int sessionSequence = 0;
            if (!TextUtils.isEmpty(ext02Array[ChatRoom.Ext02Index.setToTopValue])) {
                sessionSequence += Integer.parseInt(ext02Array[ChatRoom.Ext02Index.setToTopValue]);
            }
            
            if (sessionSequence > maxSequence)
                maxSequence = sessionSequence;
        }
        return maxSequence;
    }
	
	
	public static void openImagePicker(Activity activity) {
        Intent intent;
        if (Build.VERSION.SDK_INT < 19) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
        } else {
            intent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        try {
            activity.startActivityForResult(intent, 100);
        } catch (Exception e) {
            ToastUtils.showBottom(activity, "未找到相应的程序");
        }
    }
	
	/**
	 * The steps run in this order: storage must be mounted, the target's parent folder is created
	 * before the camera writes, and an app must resolve the capture intent before permission is
	 * asked. Only after CAMERA is granted is the file wrapped in a Uri by FileUriUtils and passed
	 * as EXTRA_OUTPUT, so the camera writes the full image to path; the result returns with
	 * request code 101. A denial only shows a toast through the application context.
	 */
	public static void openCamera(final Activity activity, final String path) {
        if (!StorageUtils.isExternalStorageMounted()) {
            Toast.makeText(activity, "SD卡不存在，不能拍照", Toast.LENGTH_SHORT).show();
            return;
        }
        ensureParentDirectory(path);
        final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
             PermissionsUtil.requestPermissions(activity, "相机权限使用说明", "示例应用想使用您的相机，用于后续的拍照功能", new PermissionCallback() {
               @Override
               public void permissionGranted(String[] permissions) {
           		File file = new File(path);
        				Uri uri = FileUriUtils.getUriForFile(activity, file);  
        				intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
               	try {
               		activity.startActivityForResult(intent, 101);
               	} catch (Exception e) {
               		ToastUtils.showBottom(activity, "未找到相应的程序");
               	}
               }
               @Override
               public void permissionDenied(String[] permissions) {
               	ToastUtils.showBottomWithDuration(YixinApplication.instance, "需要开启\"拍照或打开摄像头\"权限", Toast.LENGTH_LONG);
               }
           }, new String[]{"android.permission.CAMERA"});
        } else {
            ToastUtils.showBottom(activity, "未找到相机程序");
        }
    }
	
	/**
	 * path must include a directory part: for a bare name getParentFile returns null and exists()
	 * throws. The mkdirs result is not checked, so a failure to create the folder only shows up
	 * later when writing.
	 */
	public static void ensureParentDirectory(String path) {
        if (TextUtils.isEmpty(path))
            return;
        File saveFilePath = new File(path).getParentFile();
        if (!saveFilePath.exists()) {
            saveFilePath.mkdirs();
        }
    }
	
	/**
	 * Creates chatBackgroundDir on every call before returning it, so callers may assume the
	 * folder exists.
	 */
	public static String getBaseDirectory() {
	    FileUtils.createDir(StoragePaths.chatBackgroundDir);
        return StoragePaths.chatBackgroundDir;
    }
    
    /**
     * Tries names base + "_0" up to "_999", where base is the folder plus the session id with
     * every "/" removed; "g/42" gives "g42_0" first. The folder is listed again on each try, and a
     * name counts as taken when a file's absolute path equals it exactly. The file is not created
     * here, so two calls before anything is written return the same path. If all 1000 names are
     * taken, the base without a suffix is returned. listFiles returning null throws.
     */
    public static String createUniqueFilePath(String sessionId) {
        String dirStr = getBaseDirectory();
        String chatPicPath = dirStr + sessionId.replace("/", "");
        for (int count = 0; count < 1000; count++) {
            boolean bExist = false;
            String tmpPath = chatPicPath + "_" + String.valueOf(count);
            File file = new File(dirStr);
            File[] files = file.listFiles();
            for (int i = 0; i < files.length; i++){
                if (files[i].getAbsolutePath().equals(tmpPath)) {
                    bExist = true;
                }
            }
            if (bExist == true) {
                continue;
            }
            chatPicPath = tmpPath;
            break;
        }
        return chatPicPath;
    }
	
	
	/**
	 * Makes sure the root and then the per-session folder exist, and returns the folder with a
	 * trailing "/". Every "/" is removed from the id, so each session maps to one flat folder:
	 * "g/42" gives root + "g42/". The other getSession*Directory methods below follow the same
	 * pattern, each with a different StoragePaths root.
	 */
	public static String getSessionDirectory(String sessionId) {
        FileUtils.createDir(StoragePaths.chatImageDir);
        String dirStr = StoragePaths.chatImageDir + sessionId.replace("/", "") + "/";
        FileUtils.createDir(dirStr);
        return dirStr;
    }

    /**
     * Returns the first file whose name begins with the message's request id, or null. listFiles
     * has no defined order, and this folder also holds the "_thumbnail.jpg" files that
     * findMessageThumbnail looks for, so when both exist either may be returned. A request id that
     * is a prefix of another (12 and 123) also matches.
     */
    public static String findMessageFileInSessionDir(ChatMessage messageModel) {
        File file = new File(getSessionDirectory(messageModel.getSessionId()));
        File[] files = file.listFiles();
        if (files == null || files.length == 0) {
            return null;
        }
        for (int i = 0; i < files.length; i++) {
            boolean bExist = files[i].getName().startsWith(messageModel.getRequestId());
            if (bExist) {
                return files[i].getAbsolutePath();
            }
        }
        return null;
    }
    
    /**
     * Per-session folder under chatVoiceDir, flattened the same way as in getSessionDirectory.
     */
    public static String getSessionCacheDirectory(String sessionId) {
        FileUtils.createDir(StoragePaths.chatVoiceDir);
        String dirStr = StoragePaths.chatVoiceDir + sessionId.replace("/", "") + "/";
        FileUtils.createDir(dirStr);
        return dirStr;
    }

    /**
     * Per-session folder under ecgDir, flattened the same way.
     */
    public static String getSessionOtherDirectory(String sessionId) {
        FileUtils.createDir(StoragePaths.ecgDir);
        String dirStr = StoragePaths.ecgDir + sessionId.replace("/", "") + "/";
        FileUtils.createDir(dirStr);
        return dirStr;
    }
    
    /**
     * Per-session folder under chatVideoDir, searched by findMessageFileInFileDirectory.
     */
    public static String getSessionFileDirectory(String sessionId) {
        FileUtils.createDir(StoragePaths.chatVideoDir);
        String dirStr = StoragePaths.chatVideoDir + sessionId.replace("/", "") + "/";
        FileUtils.createDir(dirStr);
        return dirStr;
    }

    /**
     * Same prefix search as findMessageFileInSessionDir, run in the chatVideoDir folder.
     */
    public static String findMessageFileInFileDirectory(ChatMessage messageModel) {
        File file = new File(getSessionFileDirectory(messageModel.getSessionId()));
        File[] files = file.listFiles();
        if (files == null || files.length == 0) {
            return null;
        }
        for (int i = 0; i < files.length; i++) {
            boolean bExist = files[i].getName().startsWith(messageModel.getRequestId());
            if (bExist) {
                return files[i].getAbsolutePath();
            }
        }
        return null;
    }

    /**
     * Unlike findMessageFileInSessionDir, a match needs both the request id prefix and the
     * "_thumbnail.jpg" ending, so the original files in the same folder are skipped.
     */
    public static String findMessageThumbnail(ChatMessage messageModel) {
        File file = new File(getSessionDirectory(messageModel.getSessionId()));
        File[] files = file.listFiles();
        if (files == null || files.length == 0) {
            return null;
        }
        for (int i = 0; i < files.length; i++) {
            String fileName = files[i].getName();
            boolean bExist = fileName.startsWith(messageModel.getRequestId()) && fileName.endsWith("_thumbnail.jpg");
            if (bExist) {
                return files[i].getAbsolutePath();
            }
        }
        return null;
    }

    /**
     * Prefix search by request id in the chatVoiceDir folder; null when the folder is empty.
     */
    public static String findMessageFileInCacheDirectory(ChatMessage messageModel) {
        File file = new File(getSessionCacheDirectory(messageModel.getSessionId()));
        File[] files = file.listFiles();
        if (files == null || files.length == 0) {
            return null;
        }
        for (int i = 0; i < files.length; i++) {
            boolean bExist = files[i].getName().startsWith(messageModel.getRequestId());
            if (bExist) {
                return files[i].getAbsolutePath();
            }
        }
        return null;
    }

    /**
     * Prefix search by request id in the ecgDir folder.
     */
    public static String findMessageFileInOtherDirectory(ChatMessage messageModel) {
        File file = new File(getSessionOtherDirectory(messageModel.getSessionId()));
        File[] files = file.listFiles();
        if (files == null || files.length == 0) {
            return null;
        }
        for (int i = 0; i < files.length; i++) {
            boolean bExist = files[i].getName().startsWith(messageModel.getRequestId());
            if (bExist) {
                return files[i].getAbsolutePath();
            }
        }
        return null;
    }

    /**
     * Per-session folder under receivedGifDir, flattened like the others.
     */
    public static String getSessionTempDirectory(String sessionId) {
        FileUtils.createDir(StoragePaths.receivedGifDir);
        String dirStr = StoragePaths.receivedGifDir + sessionId.replace("/", "") + "/";
        FileUtils.createDir(dirStr);
        return dirStr;
    }
    
    /**
     * Prefix search by request id in the receivedGifDir folder.
     */
    public static String findMessageFileInTempDirectory(ChatMessage messageModel) {
        File file = new File(getSessionTempDirectory(messageModel.getSessionId()));
        File[] files = file.listFiles();
        if (files == null || files.length == 0) {
            return null;
        }
        for (int i = 0; i < files.length; i++) {
            boolean bExist = files[i].getName().startsWith(messageModel.getRequestId());
            if (bExist) {
                return files[i].getAbsolutePath();
            }
        }
        return null;
    }
	
	/**
	 * Only the first four accounts are looked up, and users BusinessLogic does not know or who
	 * have no name are skipped. If no name is found, "" is returned even when ids exist. "..." is
	 * appended only when the list had more than four ids. subList is a view of the input, so the
	 * caller's list must not be structurally changed while this runs.
	 */
	public static String formatSessionList(List<String> accountIdList) {
        if (accountIdList == null || accountIdList.isEmpty())
            return "";
        boolean bHaveEllipsis = false;
        List<String> willShowAccountList = new ArrayList<String>(accountIdList);
        if (accountIdList.size() > 4) {
            willShowAccountList = accountIdList.subList(0, 4);
        }
        StringBuilder strBuilder = new StringBuilder();
        for (int i=0;i<willShowAccountList.size();i++) {
            String accountId = willShowAccountList.get(i);
            UserInfo user = BusinessLogic.getUserInfo(accountId);
            if (user != null && !TextUtils.isEmpty(user.getUserName())) {
                strBuilder.append(user.getUserName());
                if (i != willShowAccountList.size() - 1)
                    strBuilder.append("");
            }
        }
        if(TextUtils.isEmpty(strBuilder.toString()))
            return "";
        if (accountIdList.size() != willShowAccountList.size()) {
            bHaveEllipsis = true;
        }
        if (bHaveEllipsis)
            return strBuilder.toString() + "...";
        else
            return strBuilder.toString();
    }
	
	/**
	 * Orders the ids numerically, smaller first, so both participants derive the same id: own id
	 * 100 and peer 25 give prefix + "25_100" on both devices. Comparing them as strings would put
	 * "100" first. Non-numeric ids throw NumberFormatException, and so does a missing own id.
	 */
	public static String buildSingleChatSessionId(Context ctx, String accountId) {
        String localId = SessionStore.getAccountId(ctx);
        String builder;
        long firstAccountId = Long.parseLong(localId);
        long secondAccountId = Long.parseLong(accountId);
        if (firstAccountId < secondAccountId)
            builder = localId.concat("_").concat(accountId);
        else
            builder = accountId.concat("_").concat(localId);
        return ChatRoomType.SINGLE_CHAT.getPrefix().concat(builder);
    }
	
    /**
     * Uses the same numeric ordering as buildSingleChatSessionId with the public-number prefix;
     * getSessionSuffix turns the result back into the public number's id.
     */
    public static String buildPublicNumberSessionId(Context ctx, String accountId) {
        String localId = SessionStore.getAccountId(ctx);
        String sessionId;
        long firstAccountId = Long.parseLong(localId);
        long secondAccountId = Long.parseLong(accountId);
        if (firstAccountId < secondAccountId)
            sessionId = localId.concat("_").concat(accountId);
        else
            sessionId = accountId.concat("_").concat(localId);
        return ChatRoomType.PUBLIC_NUMBER.getPrefix().concat(sessionId);
    }
    
    /**
     * Converts in both directions. A public-number id becomes "p/service/" + the peer suffix, and
     * a "p/service/" id has those 10 characters cut and is rebuilt into a public-number id with
     * the own account. With own id 100, the public-number id built for 200 maps to "p/service/200"
     * and back. Other ids are returned unchanged, and the public-number prefix is checked first.
     */
    public static String toServiceSessionId(Context ctx, String sessionId) {
        String serviceSessionId = sessionId;
        if (sessionId.startsWith(ChatRoomType.PUBLIC_NUMBER.getPrefix())) {
            serviceSessionId = "p/service/" + ChatMessageUtils.getSessionSuffix(ctx, sessionId);
        } else if (sessionId.startsWith("p/service/")) {
            serviceSessionId = buildPublicNumberSessionId(ctx, sessionId.substring(10));
        }
        return serviceSessionId;
    }

    /**
     * sessionClz selects the concrete ChatRoom through ChatRoomFactory. The member list gets only
     * the single id that getSessionSuffix leaves after the last "/", and the own id is recorded as
     * creator.
     */
    public static ChatRoom createChatRoom(Context ctx, String sessionId, Class sessionClz) {
        ChatRoom chatRoom = ChatRoomFactory.create(sessionClz);
        chatRoom.setSessionId(sessionId);
        chatRoom.setCreator(SessionStore.getAccountId(ctx));
        chatRoom.setCreateTime(System.currentTimeMillis());
        chatRoom.setName(chatRoom.getName());
        List<String> userList = new ArrayList<String>();
        userList.add(ChatMessageUtils.getSessionSuffix(ctx, sessionId));
        chatRoom.setUserAccountList(ctx, userList);
        return chatRoom;
    }

    /**
     * True when the request's account id equals the own account id. A null own id gives false; a
     * null request account id throws.
     */
    public static boolean isSelfAddFriendRequest(Context ctx, AddFriendRequest afrq) {
        String accountId = SessionStore.getAccountId(ctx);
        if (afrq.getAccountId().equals(accountId)) {
            return true;
        }
        return false;
    }

    public static boolean isTagInviteAcceptNotification(Context ctx, Notification notification) {
        // Notification types are compared by enum ordinal, so reordering NotificationType
        // constants changes which stored ints match. A tag invite counts only when its path
        // contains "accept"; a null path throws.
        boolean bIsTagInviteAcceptNotification = (notification.getNotificationType() == NotificationType.TAG_INVITE.ordinal() 
                && notification.getNotificationPath().contains("accept"));
        return bIsTagInviteAcceptNotification;
    }

    public static boolean isPassHospitalMemberApplyNotification(Context ctx, Notification notification) {
        // Matched by ordinal, as in isTagInviteAcceptNotification.
        boolean bIsPassHospitalMemberApplyNotification = (notification.getNotificationType() == NotificationType.PASS_HOSPITALMEMB_APPLY.ordinal());
        return bIsPassHospitalMemberApplyNotification;
    }

    public static boolean isUrlNotification(Context ctx, Notification notification) {
        boolean bIsUrlNotification = notification.getNotificationType() == NotificationType.URL.ordinal();
        return bIsUrlNotification;
    }

    /**通过url获取最后一段路径
     * 
     * @param url
     * @return
     */
    public static String getLastPathSegment(String url) {
        // Null or empty input gives "". Without any "/" the whole string is returned, since
        // lastIndexOf gives -1 and adding 1 gives 0. A trailing "/" gives "".
        if(TextUtils.isEmpty(url)) {
            return "";
        }
        url = url.substring(url.lastIndexOf("/") + 1);
        return url;
    }
    
    /**
     * Returns {width, height} in pixels. Landscape images are judged by width, and all others,
     * squares included, by height. A side at or above the display width is scaled down to it;
     * otherwise a short side at or below the normal size is scaled up to it; otherwise the size is
     * kept. With a display width of 320 and a normal size of 180, 1000×500 gives 320×160, 200×100
     * gives 360×180, and 300×200 is unchanged. The scale-up can exceed the display width.
     */
    public static int[] calculateThumbnailSize(Context ctx, int oriWidth, int oriHeight, boolean isImage) {

        float displayWidth;
        if (isImage) {
            displayWidth = ctx.getResources().getDimensionPixelSize(R.dimen.common_size_160);
        } else {
            displayWidth = ctx.getResources().getDimensionPixelSize(com.oblerio.yixin.core.R.dimen.activity_chat_window_chat_video_height);
        }

        float normalSize = ctx.getResources().getDimensionPixelSize(R.dimen.common_size_90);
        int calculatedWidth;
        int calculatedHeight;
        if (oriWidth > oriHeight) {
            if (oriWidth >= displayWidth) {
                calculatedWidth = (int)displayWidth;
                calculatedHeight = (int)(oriHeight / (oriWidth / displayWidth));
            }
            else if (oriHeight <= normalSize) {
                calculatedHeight = (int)normalSize;
                calculatedWidth = (int)(oriWidth * (normalSize / oriHeight));
            }
            else {
                calculatedWidth = oriWidth;
                calculatedHeight = oriHeight;
            }
        } else {
            if (oriHeight >= displayWidth) {
                calculatedHeight = (int)displayWidth;
                calculatedWidth = (int)(oriWidth / (oriHeight / displayWidth));
            } else if (oriWidth <= normalSize) {
                calculatedWidth = (int)normalSize;
                calculatedHeight = (int)(oriHeight * (normalSize / oriWidth));
            } else {
                calculatedWidth = oriWidth;
                calculatedHeight = oriHeight;
            }
        }
        return new int[]{calculatedWidth, calculatedHeight};
    }
    
    public static int getFileType(Context ctx, String path){
        // The value is the icon resource id from FileUtils.getFileIconResId, not a type code.
        return FileUtils.getFileIconResId(ctx, path);
    }
	
	public static boolean isSupportedFileType(String fileType) {
        // Because && binds tighter than ||, the GIF emotion check stands alone: it runs even for a
        // null or empty type, while the txt, file and image checks need a non-empty type.
        return (!TextUtils.isEmpty(fileType)
                && (fileType.equals("txt") || ChatMessageType.isFileChatMessage(fileType) || ChatMessageType.isImageChatMessage(fileType))
                || ChatMessageType.isGifEmotionChatMessage(fileType));
    }
	
	public static String normalizeSuffix(String suffix) {
        // Maps "" to "txt" and leaves null and all other values alone; buildFileInfoJson maps
        // "txt" back to "".
        if (suffix != null && suffix.equals("")) {
            suffix = "txt";
        }
        return suffix;
    }

    public static String buildFileInfoJson(String nodeName, String url, int type, String suffix, 
            String desc, long time, String path, String owerId, long size) {
        // A size of -1 means unknown and leaves fileSize out. In org.json, putting a null value
        // removes the key, so null arguments are simply absent from the output. The type argument
        // is stored under nodeId, and suffix "txt" is written as "".
        JSONObject saveJsonObj = new JSONObject();
        try {
            saveJsonObj.put("nodeName", nodeName);
            saveJsonObj.put("url", url);
            saveJsonObj.put("nodeId", type);
            saveJsonObj.put("suffix", (suffix != null && suffix.equals("txt")) ? "" : suffix);
            saveJsonObj.put("description", desc);
            saveJsonObj.put("createTime", time);
            saveJsonObj.put("localPath", path);
            saveJsonObj.put("owerId", owerId);
            if (size != -1) {
                saveJsonObj.put("fileSize", size);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String saveStr = saveJsonObj.toString();
        return saveStr;
    }
    
    public static String buildFileNameJson(String nodeName, long saveTime, String description, String fileId) {
        // Holds name, the file id under "url", an always-empty suffix and the save time;
        // description is not written.
        JSONObject saveJsonObj = new JSONObject();
        try {
            saveJsonObj.put("name", nodeName);
            saveJsonObj.put("url", fileId);
            saveJsonObj.put("suffix", "");
            saveJsonObj.put("createTime", saveTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String saveStr = saveJsonObj.toString();
        return saveStr;
    }
    
    public static String toEncodedImageKey(String imageUrl) {
        // Keys an image by its original-size absolute URL, so the small, medium and original
        // variants of one image share a key. The bytes use the platform default charset. A null
        // imageUrl throws NullPointerException at getBytes.
        imageUrl = toOriginalImageUrl(imageUrl);
        return Base64Utils.encodeToString(imageUrl.getBytes(), 0);
    }
    
    public static String formatChatText(String chatMessageText, String currentAccountId,String currentAccountName) {
        if (currentAccountId.equals(currentAccountName)) {
            return String.format("",
                    currentAccountId, chatMessageText);
        } else {
            return String.format("", 
                    currentAccountId, currentAccountName, chatMessageText);
        }
    }
    
    public static boolean isInvalidChatType(String sessionId) {
        // True for null, empty, or ids whose prefix ChatRoomType does not recognise.
        if (TextUtils.isEmpty(sessionId) || ChatRoomType.getChatType(sessionId) == null) {
            return true;
        } else
            return false;
    }
    
    public static boolean isOpenPublicNumberSession(String sessionId) {
        // Needs a public-number id with a non-empty peer suffix; isOpenPublicNumber decides the
        // rest.
        if (!ChatRoomType.isPublicNumber(sessionId))
            return false;
        String peerId = getSessionSuffix(YixinApplication.instance, sessionId);
        if (TextUtils.isEmpty(peerId))
            return false;
        return isOpenPublicNumber(peerId);
    }
    
    public static boolean isOpenPublicNumber(String publicNumberId) {
        if (TextUtils.isEmpty(publicNumberId))
            return false;
        // Only the locally stored PublicNumber is used; when none is found, the number counts as
        // not open.
        PublicNumber pubObj = BusinessLogic.getPublicNumberFromLocal(publicNumberId);
        return (pubObj != null && pubObj.getUsingType() == PublicNumberUsingType.OPEN.getValue()) ? true : false;
    }
    
    public static boolean isServiceSession(String sessionId) {
        // Needs both the public-number type and the text "p/service" anywhere in the id.
        if (!TextUtils.isEmpty(sessionId) && ChatRoomType.isPublicNumber(sessionId))
            return sessionId.contains("p/service");
        return false;
    }
    
    public static boolean isValidChatSession(String sessionId) {
        // Single and group chats always pass; public-number chats pass only when the number is
        // open.
        return (ChatRoomType.isSingleChat(sessionId) || 
                ChatRoomType.isGroupChat(sessionId) || 
                ChatMessageUtils.isOpenPublicNumberSession(sessionId));
    }
    
    public static boolean isCompressedFile(String path) {
        // Both compress methods put "example_compress" in their output names, so this check tells
        // their outputs apart from originals.
        return !TextUtils.isEmpty(path) && path.contains("example_compress");
    }
    
    public static String compressImageIfNeeded(String filePath, int maxSide) {
        try {
            // GIFs are returned as they are. When the long side exceeds maxSide, the image is
            // scaled so that side equals maxSide, keeping the ratio with integer division:
            // 4000×3000 with maxSide 1280 becomes 1280×960. The result is written next to the
            // source as millis + "_example_compress." + the original extension, but the bytes come
            // from toPngBytes, so the content is PNG whatever the extension says. Any exception,
            // including a failed decode, returns the input path.
            if (FileUtils.isGif(filePath)) {
                return filePath;
            }
            Bitmap bitmap = BitmapUtils.decodePathToBitmap(filePath, false);
            int oldWidth = bitmap.getWidth();
            int oldHeight = bitmap.getHeight();
            int maxSideOfBitmap = Math.max(oldWidth, oldHeight);//图片中长边
            //长边大于maxSide需要进行重新保存
            if (maxSideOfBitmap > maxSide) {
                int newWidth;
                int newHeight;
                if (oldWidth > oldHeight) {
                    newWidth = maxSide;
                    newHeight = oldHeight * maxSide / oldWidth;
                } else {
                    newWidth = oldWidth * maxSide / oldHeight;
                    newHeight = maxSide;
                }
                bitmap = BitmapUtils.scaleBitmap(bitmap, newWidth, newHeight, true);
                StringBuilder compressedImagePath = new StringBuilder("");
                compressedImagePath.append(System.currentTimeMillis()).append("_example_compress.").append(FileUtils.getExtension(filePath));
                File compressedFile = new File(new File(filePath).getParent(), compressedImagePath.toString());
                ByteArrayInputStream bais = new ByteArrayInputStream(BitmapUtils.toPngBytes(bitmap));
                FileUtils.copyStreamToFile(bais, compressedFile);
                filePath = compressedFile.getAbsolutePath();
            }
        } catch (Exception e) {
            
        }
        return filePath;
    }
    
    public static String compressLargeFile(Context mContext, String path) {
        if (TextUtils.isEmpty(path))
            return null;
        File imageFile = new File(path);
        if (imageFile.exists()) {
            String tempFileName = "";
            boolean bCompressed = false;
            // Only existing image files over 1048576 bytes (1 MiB) are compressed. The output goes
            // to tempDir as base name + "example_compress." + extension with no separator, e.g.
            // "photoexample_compress.jpg". If compression is not attempted or reports failure, the
            // original path is returned; an empty path or a missing file gives null.
            if (FileUtils.getFileSize(imageFile) > 1048576L && ChatMessageUtils.isImageFile(path)) {
                tempFileName = StoragePaths.tempDir + FileUtils.getNameWithoutExtension(imageFile.getName()) + "example_compress." + FileUtils.getExtension(path);
                bCompressed = BitmapUtils.compressImageToFile(mContext, imageFile, new File(tempFileName));
                Logger.logDebug("ChatUtil", "large file need compress, temp file = " + tempFileName + ", bCompressed = " + bCompressed);
            }
            if (bCompressed) {
                return tempFileName;
            } else {
                return path;
            }
        }
        return null;
    }
    
    public static String padFileName(String fileName, long fileTime) {
        String padFileUrl = "";
        // Keeps only the last "/" segment and left-pads it with zeros to eight characters:
        // "dir/abc" gives "00000abc", and names of eight or more characters stay as they are.
        // String.split drops trailing empty parts, so "a/b/" yields "0000000b".
        String[] splits = fileName.split("/");
        fileName = splits[splits.length - 1];
        if (!TextUtils.isEmpty(fileName)) {
            int fileUrlLength = fileName.length();
            if (fileUrlLength < 8) {
                int difLength = 8 - fileUrlLength;
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < difLength; i++) {
                    builder.append("0");
                }
                fileName = builder.toString() + fileName;
            }
        }
        padFileUrl += fileName;
        return padFileUrl;
    }
    
    /**
     * 确认下载追溯
     * @param message
     */
    public static void confirmDownTraceIfReceiver(Context context, ChatMessage message) {
        // The message's waiting-confirm flag is added to the never-show set in NoEncryptCorePref
        // only when isDownTraceReceiver holds.
        if (isDownTraceReceiver(context, message)) {
            String downTraceShowID = message.getDownTraceWaitingConfirmFlagFromExtData();
            NoEncryptCorePref.getInstance(context).addNeverShowDownTraceRating(downTraceShowID);
        }
    }
    
    /**
     * 判断是否是等待确认的接收者
     * @param context
     * @param message
     * @return
     */
    public static boolean isDownTraceReceiver(Context context, ChatMessage message) {
        // Needs a non-empty waiting-confirm flag and a role equal to "receiver", both read from
        // the message's ext data.
        String waitingConfirmFlag = message.getDownTraceWaitingConfirmFlagFromExtData();
        if (!TextUtils.isEmpty(waitingConfirmFlag)) {
            String flag = message.getDownTraceRoleFromExtData();
            if (!TextUtils.isEmpty(flag) && "receiver".equals(flag)) {
                return true;
            }
        }
        return false;
    }
    
    public static String buildSignedServiceSessionId(String hospSigSerId) {
        return ChatRoomType.SIGNED_SERVICE.getPrefix().concat(hospSigSerId);
    }

    public static String toMediumImageUrl(String imageUrl) {
        // The URL is made absolute through toFullImageUrl before any marker is checked.
        imageUrl = toFullImageUrl(imageUrl);
        if (!TextUtils.isEmpty(imageUrl)) {
            if (imageUrl.indexOf("") != -1) {
                if (imageUrl.indexOf("_medium") != -1) {
                    return imageUrl;
                }else if (imageUrl.indexOf("_small")!=-1){
                    imageUrl = imageUrl.replace("_small", "_medium");
                }else{
                    // Inserts "_medium" before the last dot, so "x/a.jpg" becomes
                    // "x/a_medium.jpg"; without a dot nothing changes.
                    int index=imageUrl.lastIndexOf('.');
                    if(index >-1 && index < imageUrl.length()){
                        String suffix = imageUrl.substring(index + 1);
                        imageUrl =  imageUrl.substring(0,index)+ "_medium."+suffix;
                    }
                }

            } else if (imageUrl.indexOf("") != -1) {
                if (imageUrl.indexOf("_medium") != -1) {
                    imageUrl = imageUrl.replace("_medium", "_small");
                }else if (imageUrl.indexOf("_small")!=-1){
                    imageUrl = imageUrl;
                }else{
                    // Inserts "_small" before the last dot, so "x/a.jpg" becomes "x/a_small.jpg";
                    // without a dot nothing changes.
                    int index=imageUrl.lastIndexOf('.');
                    if(index >-1 && index < imageUrl.length()){
                        String suffix = imageUrl.substring(index + 1);
                        imageUrl = imageUrl.substring(0,index)+ "_small."+suffix;
                    }
                }
            }
        }
        return imageUrl;
    }


    public static String encodeImageUrl(String imageUrl) {
        if(!TextUtils.isEmpty(imageUrl)&&!imageUrl.startsWith("http://")&&!imageUrl.startsWith("https://")){
            imageUrl=""+imageUrl;
        }
        try {
            //先进行转义 后替换
            imageUrl= URLEncoder.encode(imageUrl,"UTF-8").replaceAll("\\+","%20").replaceAll("",":").replaceAll("","/");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(imageUrl)) {
            if (imageUrl.indexOf("") != -1) {
                if (imageUrl.indexOf("_medium") != -1) {
                    return imageUrl;
                }else if (imageUrl.indexOf("_small")!=-1){
                    imageUrl = imageUrl.replace("_small", "_medium");
                }
            } else if (imageUrl.indexOf("") != -1) {
                if (imageUrl.indexOf("_medium") != -1) {
                    imageUrl = imageUrl.replace("_medium", "_small");
                }else if (imageUrl.indexOf("_small")!=-1){
                    imageUrl = imageUrl;
                }else{
                    // Same "_small" insertion before the last dot as in toMediumImageUrl.
                    int index=imageUrl.lastIndexOf('.');
                    if(index >-1 && index < imageUrl.length()){
                        String suffix = imageUrl.substring(index + 1);
                        imageUrl = imageUrl.substring(0,index)+ "_small."+suffix;
                    }
                }
            }
        }
        return imageUrl;
    }

    /**
     * 判断该条消息是否为@msg
     * @param message
     * @param currentUser
     * @return
     */
    public static boolean isMentionedMessage(ChatMessage message, UserInfo currentUser) {
        if(message == null)
            return false;

        //@功能 现在只在文本消息中进行支持
        if(ChatMessageType.isTextChatMessage(message.getMessageType())) {
            if(message.getMessage().startsWith("") && isSpecialAccountId(message.getMessageFrom())) {
                return true;
            }
            //如果该消息是发给本人的，返回消息是否@了本人
            if(currentUser!=null && message.getMessage().startsWith("@"+currentUser.getAccountName())) {
                return true;
            }
        }

        return false;
    }

    /**
     * 判断是否是官方admin账号
     * @param ctx
     * @return
     */
    public static boolean isSpecialAccount(Context ctx) {
        String []specialindexSet={"",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                ""};
        String accountID = SessionStore.getAccountId(ctx);
        for(int index=0;index<specialindexSet.length;index++){
            if(specialindexSet[index].equals(accountID)){
                return true;
            }
        }
        return false;
    }

    public static boolean isSpecialAccountId(String accountID) {
        String []specialindexSet={
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                ""};
        for(int index=0;index<specialindexSet.length;index++){
            if(specialindexSet[index].equals(accountID)){
                return true;
            }
        }
        return false;
    }

    public static void playVideo(Context activity, String videoPath) {
        File file = new File(videoPath);
        // Existence is checked first, so a missing file gives a toast instead of an empty player.
        // The MIME type is fixed as video/mp4, and FileUriUtils sets the data and type. Any
        // failure to start shows a toast.
        if (!file.exists()) {
            ToastUtils.showBottom(activity, "未找到视频文件");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        FileUriUtils.setIntentDataAndType(activity, intent, "video/mp4", file, true);
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            ToastUtils.showBottom(activity, "未找到播放程序");
        }
    }

    public static boolean isSelectionLimitReached(Context ctx, int messageSize) {
        // The limit is 20. A count of 20 or more is refused with a toast, so callers pass the
        // number already selected before adding one.
        if (messageSize >= 20) {
            ToastUtils.showBottom(ctx, String.format("最多可以选择%d个", Integer.valueOf(20)));
            return true;
        }
        return false;
    }

    public static String formatDuration(long duration) {
        String time = "";
        // Minutes and seconds always have two digits. Hours appear only when there is at least
        // one, padded to two digits below ten. 3723000 ms gives minute 2, second 3 and hour 1, so
        // "01:02:03"; 65000 ms gives "01:05". Minutes are taken modulo one hour, so they stay
        // below 60 once hours are shown.
        long minute = duration % 3600000 / 60000;
        long second = duration % 60000 / 1000;

        if (minute < 10) {
            time += "0";
        }
        time += minute+":";

        if (second < 10) {
            time += "0";
        }
        time += second;

        long hour = duration / 3600000;
        if (hour > 0) {
            if (hour < 10) {
                time = "0" + hour + ":" + time;
            } else {
                time = hour + ":" + time;
            }
        }
        return time;
    }

    public static boolean isFileSizeMatch(String localPath, String fileSize){
        long localFileSize = FileUtils.getFileSize(localPath);
        // Compares text, not numbers: the expected size must be written exactly as the decimal
        // form of the local size, so "0123" does not match 123. An empty expected size always
        // fails.
        if(TextUtils.isEmpty(fileSize) || !fileSize.equals(String.valueOf(localFileSize))){
            return false;
        }
        return true;
    }

    public static boolean isHttpUrl(String fileUrl){
        // A prefix check only: any string beginning with "http" passes, which already covers
        // https. Null throws, so callers check for empty first.
        return fileUrl.startsWith("http") || fileUrl.startsWith("https");
    }

    public static String getImageKey(String image) {
        // Chains getAttachmentUrl and toOriginalImageUrl; a value without the attachment scheme
        // yields null all the way through.
        image = getAttachmentUrl(image);
        return toOriginalImageUrl(image);
    }

    public static String getParentPath(String fullPath) {
        if (TextUtils.isEmpty(fullPath))
            return null;
        // Keeps the trailing "/"; a path without "/" yields "".
        return fullPath.substring(0, fullPath.lastIndexOf("/") + 1);
    }

    public static String toAbsoluteUrl(String fullPath){
        if(TextUtils.isEmpty(fullPath))
            return null;
        // Like toFullImageUrl, but it prefixes the http base and returns null, not the input, for
        // empty values.
        return isHttpUrl(fullPath) ? fullPath : URLConfig.Protocal.STATIC.getHttpIMBaseUrl() + fullPath;
    }


    public static String getExtraSessionDirectory(String sessionId) {
        FileUtils.createDir(StoragePaths.feedVideoDir);
        // Unlike the other per-session folders, "/" is not removed from the id here, so "a/b"
        // gives nested folders a/b/.
        String dirStr = StoragePaths.feedVideoDir + sessionId + "/";
        FileUtils.createDir(dirStr);
        return dirStr;
    }

    public static boolean hasMarkFile(String md5) {
        return FileUtils.fileExists(StoragePaths.downloadDir + "mark_" + md5 + "");
    }

    public static String findFileByPrefix(String prefix) {
        // prefix is used both as the folder name and as the file name prefix searched inside it.
        String dirStr = ChatMessageUtils.getExtraSessionDirectory(prefix);
        File file = new File(dirStr);
        File[] files = file.listFiles();
        if (files == null || files.length == 0) {
            return null;
        }
        for (int i = 0; i < files.length; i++) {
            boolean bExist = files[i].getName().startsWith(prefix);
            if (bExist) {
                return files[i].getAbsolutePath();
            }
        }
        return null;
    }

    /**
     * 禁止交互
     * @param attrs
     * @return
     */
    public static boolean hasDisabledInteraction(List<HybridBusAttr> attrs){
        // True when any attribute has id "disabledInteraction" and a value of exactly "1"; null or
        // empty lists give false. A matching attribute with a null value throws. The hasX methods
        // below apply the same test with their own ids.
        if (null != attrs && !attrs.isEmpty()) {
            for (HybridBusAttr attr:attrs) {
                if(("disabledInteraction").equals(attr.getAttrId())){
                    if(attr.getAttrValue().equals("1")){
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 键盘优先
     * @param attrs
     * @return
     */
    public static boolean hasKeyboardPriority(List<HybridBusAttr> attrs){
        // Same test, for the id "keyboardPriority".
        if (null != attrs && !attrs.isEmpty()) {
            for (HybridBusAttr attr:attrs) {
                if(("keyboardPriority").equals(attr.getAttrId())){
                    if(attr.getAttrValue().equals("1")){
                        return true;
                    }
                }
            }
        }
        return false;
    }



    /**
     * 会话失效
     * @param attrs
     * @return
     */
    public static boolean hasSessionInvalid(List<HybridBusAttr> attrs){
        // Same test, for the id "sessionInvalid".
        if (null != attrs && !attrs.isEmpty()) {
            for (HybridBusAttr attr:attrs) {
                if(("sessionInvalid").equals(attr.getAttrId())){
                    if(attr.getAttrValue().equals("1")){
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 群聊禁止类似邀请
     * @param attrs
     * @return
     */
    public static boolean hasDisableInvite(List<HybridBusAttr> attrs){
        // Same test, for the id "disableInvite".
        if (null != attrs && !attrs.isEmpty()) {
            for (HybridBusAttr attr:attrs) {
                if(("disableInvite").equals(attr.getAttrId())){
                    if(attr.getAttrValue().equals("1")){
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 读取会话的属性
     * @param context
     * @param sessionId
     * @return
     */
    public static List<HybridBusAttr> getHybridBusAttrs(Context context,String sessionId){
        // Each stored string is parsed by fastjson into a HybridBusAttr, and null results are
        // skipped. The returned list is never null; it is empty when nothing is stored.
        List<String> hybrisBusInfoStrings=CoreDataPref.getInstance(context).getHybridBusInfoAttrList(sessionId);
        List<HybridBusAttr> attrs=new ArrayList<>();
        if (hybrisBusInfoStrings != null) {
            for (String str : hybrisBusInfoStrings) {
                HybridBusAttr hybridBusAttr = JSON.parseObject(str, HybridBusAttr.class);
                if (null != hybridBusAttr)
                    attrs.add(hybridBusAttr);
            }
        }
        return attrs;
    }

    /**
     * 是否显示最后一条消息
     * @param context
     * @param sessionId
     * @return
     */
    public static boolean isShowLastMessage(Context context,String sessionId){
        List<HybridBusAttr> hybrisBusInfoStrings= getHybridBusAttrs(context,sessionId);
        if (hybrisBusInfoStrings != null) {
            for (HybridBusAttr hybridBusAttr : hybrisBusInfoStrings) {
                // Attributes are read fresh from CoreDataPref on every call. Here equals is called
                // on getAttrId(), so an attribute without an id throws, unlike the hasX checks,
                // which call equals on the constant.
                if(hybridBusAttr.getAttrId().equals("showLastMsg") && hybridBusAttr.getAttrValue().equals("1"))
                    return true;
            }
        }
        return false;
    }

    /***
     * 群聊禁止退出
     * @param attrs
     * @return
     */
    public static boolean hasDisableLeave(List<HybridBusAttr> attrs){
        // Same test, for the id "disableLeave".
        if (null != attrs && !attrs.isEmpty()) {
            for (HybridBusAttr attr:attrs) {
                if(("disableLeave").equals(attr.getAttrId())){
                    if(attr.getAttrValue().equals("1")){
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 判断消息是否为转音频消息
     * @param chatMessage
     * @return
     */
    public static boolean isVideoToAudioMessage(ChatMessage chatMessage) {
        //如果为单聊RTAV消息，则判断为转音频
        if (ChatMessageType.isYugeRTAVChatMessage(chatMessage.getMessageType())) {
            if (ChatRoomType.isSingleChat(chatMessage.getSessionId())) {
                return true;
            }
        }

        //如果是RTAV事件消息，并且属于转音频事件消息，则判断为转音频
        if (ChatMessageType.isYugeRATVEventChatMessage(chatMessage.getMessageType())) {
            try {
                // The body must be a JSON object whose "eventType" maps to VIDEO_TO_AUDIO.
                // Malformed JSON is swallowed and the method falls through to false.
                JSONObject eventObj = new JSONObject(chatMessage.getMessage());
                RTAVEventType eventType = RTAVEventType.getEventType(eventObj.optString("eventType"));
                if (eventType == RTAVEventType.VIDEO_TO_AUDIO) {
                    return true;
                }
            } catch (Exception e) {
            }
        }

        return false;
    }

    /**
     * 判断是否是当前账号
     * @param accountId
     * @return
     */
    public static boolean isCurrentAccount(String accountId){
        // Returns false unless CommonUtils.isFirstLaunch is true. After that, the id must equal
        // the value read by getRtavActivityRunning, and empty or null ids never match.
        if(!CommonUtils.isFirstLaunch(YixinApplication.instance)){
            return false;
        }
        String currentAccountId = AppPreferences.getInstance(YixinApplication.instance).getRtavActivityRunning();

        if (!TextUtils.isEmpty(accountId) && accountId.equals(currentAccountId)) {
            return true;
        } else {
            return false;
        }
    }
    public static List<String> getStoredStringList(String fileName) {
        // fileName is the key in CoreDataPref; saveStoredString writes the same key.
        return CoreDataPref.getInstance(YixinApplication.instance).getHybridBusInfoFixChatRoomList(fileName);
    }

    public static void saveStoredString(String fileName, String ids) {
        CoreDataPref.getInstance(YixinApplication.instance).setHybridBusInfoFixChatRoomList(fileName, ids);
    }

    public static String[] parseSessionIdPrefixes(String json) {
        String[] sessionIdPrefixStrings = null;
        // Reads "sessionIdPrefixs" as a comma-separated list: {"sessionIdPrefixs":"a/,b/"} gives
        // ["a/","b/"]. A missing key (optString then returns ""), an empty value or invalid JSON
        // all give null.
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject messageObj = new JSONObject(json);
                String sessionIdPrefixs = messageObj.optString("sessionIdPrefixs");
                if (!TextUtils.isEmpty(sessionIdPrefixs)) {
                    sessionIdPrefixStrings = sessionIdPrefixs.split(",");
                }
            } catch (Exception e) {
            }
        }
        return sessionIdPrefixStrings;
    }

    public static HybridSessionIdType parseSessionIdType(String json) {
        HybridSessionIdType sessionIdType = null;
        // A missing key passes "" to getHybridSessionIdType; invalid JSON or empty input gives
        // null.
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject messageObj = new JSONObject(json);
                String sessionIdTypeString = messageObj.optString("sessionIdType");
                sessionIdType = HybridSessionIdType.getHybridSessionIdType(sessionIdTypeString);
            } catch (Exception e) {
            }
        }
        return sessionIdType;
    }

    public static Map<String, Map<String, Integer>> buildSessionMap(String json) {
        Map<String, Map<String, Integer>> needGetUnitCountsMap = new HashMap<String, Map<String, Integer>>();
        // The prefixes from the JSON are resolved to session ids through BusinessLogic, and counts
        // are then collected per prefix; prefixes whose counts are null are left out. The returned
        // map is never null, and the prefixes passed on may be null when the JSON lists none.
        Map<String, List<String>> sessionIdPrefixsMap = BusinessLogic.getSessionIdsByPrefixes(parseSessionIdPrefixes(json));
        if (sessionIdPrefixsMap != null && !sessionIdPrefixsMap.isEmpty()) {
            for (Map.Entry<String, List<String>> entry : sessionIdPrefixsMap.entrySet()) {
                Map<String, Integer> unitCounts = BusinessLogic.getChatRoomExtCounts(entry.getValue());
                if (unitCounts != null) {
                    needGetUnitCountsMap.put(entry.getKey(), unitCounts);
                }
            }
        }
        return needGetUnitCountsMap;
    }

    /**
     * 发送好友添加请求
     */
    public static void sendAddFriendRequests(final Activity activity, final List<String> accountIds, final ResultCallback<String> callback) {
        // An empty list only shows a toast; a null list throws.
        if (accountIds.isEmpty()) {
            ToastUtils.showBottom(activity, "请选择要添加的好友");
            return;
        }
        final CustomAlertDialog dialog = CustomAlertDialog.createWithCancelable(activity, true);
        dialog.setTitle("");
        dialog.setPositiveButton("", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonUtils.hideKeyboard(dialog.getEditText());
                final LoadingDialog loadingDialog = LoadingDialog.create(activity);
                loadingDialog.setCancelable(true);
                loadingDialog.show();
                // The text typed into the dialog is sent with the request. On success, the toast
                // and dismiss come before the callback, which receives only the first returned
                // request's id, so an empty result list throws. On failure the callback is not
                // called at all.
                BusinessLogic.fetchAddFriendRequestsByAccounts(accountIds, dialog.getInputText(), new ResultCallback<List<AddFriendRequest>>() {
                    @Override
                    public void onSuccess(List<AddFriendRequest> addFriendRequests) {
                        ToastUtils.showBottom(activity, "已成功发送添加好友请求");
                        loadingDialog.dismiss();
                        if (callback != null) {
                            callback.onSuccess(addFriendRequests.get(0).getRequestId());
                        }
                    }

                    @Override
                    public void onFail(int errorCode, String errorMsg) {
                        ToastUtils.showBottom(activity, "errCode = " + errorCode + ", errMsg = " + errorMsg);
                        loadingDialog.dismiss();
                    }
                });
            }
        });

        dialog.setNegativeButton("", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only hides the keyboard tied to the dialog's edit text.
                CommonUtils.hideKeyboard(dialog.getEditText());
            }
        });

        dialog.setMessage("");
        dialog.show();

        // Posting defers showing the keyboard until the edit text's queued work runs after show(),
        // when the dialog's views are attached.
        dialog.getEditText().post(new Runnable() {
            @Override
            public void run() {
                CommonUtils.showKeyboard(dialog.getEditText());
            }
        });
    }
    public static boolean isOverOneHour(long durationMillis) {
        // Strictly greater than 3600000 ms, so exactly one hour gives false.
        return durationMillis > 60 * 60 * 1000;
    }
}
