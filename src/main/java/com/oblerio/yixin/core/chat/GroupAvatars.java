/*
 * Builds and stores composite avatars for group sessions. refreshGroupAvatar loads the room and
 * its member accounts, then turns their cached avatar images into 96x96 bitmaps padded with
 * default heads. It composites those bitmaps with GroupImageBuilder and writes the PNG to a
 * per-session file under the head-image directory. setAppContext has to be called first, because
 * both the member lookup and the compositing use the stored static context. getHeadImageUri
 * separately picks a default head resource by account type.
 */
package com.oblerio.yixin.core.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.oblerio.yixin.common.constants.StoragePaths;
import com.oblerio.yixin.common.utils.BitmapUtils;
import com.oblerio.yixin.common.utils.FileUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.FrescoImageLoader;
import com.oblerio.yixin.core.R;
import com.oblerio.yixin.core.YixinApplication;
import com.oblerio.yixin.core.date.GroupImageBuilder;
import com.oblerio.yixin.core.model.AccountType;
import com.oblerio.yixin.core.model.ChatRoom;
import com.oblerio.yixin.core.model.UserInfo;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GroupAvatars {
    private static Context appContext;

    public static void setAppContext(Context context) {
        appContext = context;
    }

    /**
     * Returns the user default head for user accounts and the doctor default for doctor accounts.
     * Empty ids, unknown accounts and other types get the generic default.
     */
    public static Uri getHeadImageUri(String targetAccount) {

        if (!TextUtils.isEmpty(targetAccount)) {
            UserInfo userInfo = BusinessLogic.getUserInfo(targetAccount);
            if (userInfo != null) {
                if (AccountType.isUser(userInfo)) {
                    return FrescoImageLoader.resourceToUri(R.drawable.ic_default_head_image_user);
                } else if (AccountType.isDoctor(userInfo)) {
                    return FrescoImageLoader.resourceToUri(R.drawable.ic_default_head_image_doc);
                }
            }
        }

        return FrescoImageLoader.resourceToUri(R.drawable.ic_default_head_image);
    }

    /**
     * Only members whose image URL has a cached file that decodes are included; the shortfall is
     * filled with scaled generic defaults.
     */
    public static List<Bitmap> buildAvatarBitmaps(List<String> originTargetAccounts) {
        List<Bitmap> bitmaps = new ArrayList<>();
        Map<String, String> userAccountImages = BusinessLogic.getUserAccountImages(originTargetAccounts);
        for (Map.Entry<String, String> entry : userAccountImages.entrySet()) {
            if (!TextUtils.isEmpty(entry.getValue())) {
                File file = FrescoImageLoader.getCachedFile(entry.getValue());
                if (file != null) {
                    Bitmap bitmap = BitmapUtils.decodeFileToBitmap(file, 96, 96, true);
                    if (bitmap != null) {
                        bitmaps.add(bitmap);
                    }
                }
            }
        }

        // 头像最多 9 个，缺少的用默认头像补齐
        int unused = 0;
        // The target count is capped at 9. For example, 12 members with 5 decoded gives 4
        // defaults, and 4 members with 1 decoded gives 3. If more bitmaps were decoded than the
        // target, unused is negative and the loop adds nothing.
        if (originTargetAccounts.size() > 9) {
            unused = 9 - bitmaps.size();
        } else {
            unused = originTargetAccounts.size() - bitmaps.size();
        }

        if (unused != 0) {
            for (int i = 0; i < unused; i++) {
                // The default drawable is extracted and scaled anew on every iteration.
                Bitmap original = BitmapUtils.extractBitmap(
                        YixinApplication.instance.getResources().getDrawable(R.drawable.ic_default_head_image));
                Bitmap scaled = BitmapUtils.scaleBitmap(original, 96, 96, true);
                bitmaps.add(scaled);
            }
        }

        return bitmaps;
    }

    /**
     * Slashes are removed from the session id to form one flat file name, e.g. "group/123" becomes
     * "group123".
     */
    public static File getAvatarFile(String sessionId) {
        String sessionAvatarFile = StoragePaths.headImageDir + sessionId.replace("/", "");
        File avatarFile = new File(sessionAvatarFile);
        return avatarFile;
    }

    /**
     * Returns true only when the composite image is written. It returns false when the room is
     * missing, has no members, compositing returns null, or writing throws.
     */
    public static boolean refreshGroupAvatar(String sessionId) {
        File avatarFile = getAvatarFile(sessionId);

        ChatRoom chatRoom = BusinessLogic.getChatRoom(sessionId);
        if (chatRoom == null) {
            return false;
        }
        List<String> accountList = chatRoom.getUserAccountList(appContext);

        if (accountList == null || accountList.isEmpty()) {
            return false;
        }

        List<Bitmap> bitmaps = buildAvatarBitmaps(accountList);
        Bitmap bitmap = GroupImageBuilder.createGroupImage(appContext, bitmaps, 96);
        if (bitmap != null) {
            try {
                InputStream read = new ByteArrayInputStream(BitmapUtils.toPngBytes(bitmap));
                FileUtils.copyStreamToFile(read, avatarFile);
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        return false;
    }

}
