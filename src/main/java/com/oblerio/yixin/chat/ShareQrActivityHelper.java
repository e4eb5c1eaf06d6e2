/*
 * QR popup for a chat session: it picks a display name from the session's kind, draws a QR bitmap
 * that encodes the session with the current account id and type, and shares it by writing the
 * image to the temp directory and opening TransmitActivity. The same content string is built for
 * the bitmap and for the shared intent's "qr_data", so both carry the same data.
 */
package com.oblerio.yixin.chat;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.oblerio.yixin.R;
import com.oblerio.yixin.common.SessionStore;
import com.oblerio.yixin.common.constants.StoragePaths;
import com.oblerio.yixin.common.utils.BitmapUtils;
import com.oblerio.yixin.common.utils.FileUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.component.QrCodePopup;
import com.oblerio.yixin.core.date.QrCodeContentBuilder;
import com.oblerio.yixin.core.date.QrCodeGenerator;
import com.oblerio.yixin.core.model.AccountType;
import com.oblerio.yixin.core.model.ChatRoom;
import com.oblerio.yixin.core.model.ChatRoomType;
import com.oblerio.yixin.core.model.ServiceType;

import java.io.ByteArrayInputStream;
import java.io.File;

public class ShareQrActivityHelper extends QrCodePopup {
    public ShareQrActivityHelper(Activity activity, String qrContent) {
        super(activity, qrContent);
    }

    @Override
    public String getName() {
        // The kinds are tested in order and the first match sets the name; an id matching none
        // gets an empty name.
        if (ChatRoomType.isDownTrace(qrContent)) {
            return ServiceType.DOWN_TRACE.getName();
        }

        if (ChatRoomType.isPeerConsult(qrContent)) {
            return ServiceType.PEER.getName();
        }

        if (ChatRoomType.isCareHelper(qrContent)) {
            return ServiceType.CARE_HELPER.getName();
        }

        if (ChatRoomType.isGroupChat(qrContent)) {
            // A group chat's name comes from the stored room; a room that isn't stored gives an
            // empty name.
            ChatRoom chatRoom = BusinessLogic.getChatRoom(qrContent);
            return chatRoom == null ? "" : chatRoom.getChatRoomName(activity);
        }

        return "";
    }
    
    @Override
    public Bitmap createQrBitmap() {
        // The bitmap's side length in pixels comes from a layout dimension, so it scales with
        // screen density.
        int size = activity.getResources().getDimensionPixelSize(R.dimen.activity_group_sr_code_image_width);
        String content = QrCodeContentBuilder.buildGroupQrContent(qrContent, SessionStore.getAccountId(activity), AccountType.getAccountType());
        return QrCodeGenerator.createQrCodeBitmap(content, size);
    }

    @Override
    public void shareQrCode() {
        // The temp directory is emptied first, so only the newest shared QR image remains there.
        FileUtils.clearDirectory(StoragePaths.tempDir);
        // The file name is the current time in milliseconds, so each share writes to a new path.
        String qrCodeFileName = StoragePaths.tempDir + System.currentTimeMillis() + ".jpg";
        try{
            // The bitmap is encoded as PNG bytes and copied to the file. If this or starting the
            // activity throws, the exception is caught and nothing is shared.
            FileUtils.copyStreamToFile(new ByteArrayInputStream(BitmapUtils.toPngBytes(qrBitmap)), new File(qrCodeFileName));
            Intent it = new Intent(activity, TransmitActivity.class);
            it.putExtra("imagePath", qrCodeFileName);
            String content = QrCodeContentBuilder.buildGroupQrContent(qrContent, SessionStore.getAccountId(activity), AccountType.getAccountType());
            it.putExtra("qr_data", content);
            activity.startActivity(it);
        } catch (Exception e) {
            
        }
    }

    @Override
    public Uri getHeadImageUri() {
        ChatRoom chatRoom = BusinessLogic.getChatRoom(qrContent);
        // Returns null when the session has no stored room, which leaves the popup with no head
        // image URI.
        if(chatRoom == null) {
            return null;
        }
        return chatRoom.getHeadImageUri();
    }
}
