/*
 * Image viewer for a chat room, built on AbsImageViewerActivity. getImageUris loads up to 100
 * image messages from the intent's channel in reversed order, and the base class turns them into
 * viewPager pages held in imageViews. The bottom bar sends three buttons to onClick: open
 * ChatImageActivity with the same intent, save the current image after storage permission is
 * granted, and decode a QR code from the current image on a worker thread and route its text.
 * onViewerReady updates a "current / total" counter after each page change. Once images load, a
 * FinishActivityHelper and a local receiver for the image-delete action are registered, and
 * onDestroy unregisters the receiver.
 */
package com.oblerio.yixin.chat;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.mining.app.zxing.decoding.DecodeFormatManager;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.constants.StoragePaths;
import com.oblerio.yixin.common.utils.BitmapUtils;
import com.oblerio.yixin.common.utils.FileUtils;
import com.oblerio.yixin.common.utils.FinishActivityHelper;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.FrescoImageLoader;
import com.oblerio.yixin.core.chat.ChatMessageUtils;
import com.oblerio.yixin.core.chat.message.ChatMessageType;
import com.oblerio.yixin.core.date.AppHelper;
import com.oblerio.yixin.core.date.DateUtils;
import com.oblerio.yixin.core.model.ChatMessage;
import com.oblerio.yixin.core.permission.PermissionCallback;
import com.oblerio.yixin.core.permission.PermissionsUtil;
import com.oblerio.yixin.qrcode.RouteFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * 聊天室-图片浏览器
 */
public class ChatRoomImageViewerActivity extends AbsImageViewerActivity implements View.OnClickListener {
    //<editor-fold desc="Fields">

    private FinishActivityHelper imageHelper;

    private BroadcastReceiver deleteReceiver;

    //</editor-fold>


    @Override
    protected List<Uri> getImageUris() {
        // Without a channelId the list stays empty. Reversing it flips the order in which the
        // message query returned the images.
        List<Uri> imageUris = new ArrayList<>();
        String channelId = getIntent().getStringExtra("channelId");
        if (!TextUtils.isEmpty(channelId)) {
            List<ChatMessage> messages = BusinessLogic.getChatMessages(channelId, 0, 100, ChatMessageType.IMAGE.getMessageType());
            if (messages != null && !messages.isEmpty()) {
                for (ChatMessage cm : messages) {
                    String attachmentUrl = ChatMessageUtils.getAttachmentUrl(cm.getMessage());
                    if (!TextUtils.isEmpty(attachmentUrl))
                        imageUris.add(Uri.parse(attachmentUrl));
                }
            }
        }
        Collections.reverse(imageUris);
        return imageUris;
    }

    /**
     * The base class builds the pager first. The listener is attached next, and the direct
     * onViewerReady call fills the counter for the first page, since no page-change event fires
     * for it.
     */
    @Override
    protected void setupViewPager() {
        super.setupViewPager();
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int arg0) {
                onViewerReady();
            }

        });
        onViewerReady();
    }


    @Override
    protected View createBottomBar() {
        // The activity is the click listener for all three buttons, and onClick tells them apart
        // by view id.
        View view = LayoutInflater.from(mActivity).inflate(R.layout.view_chat_room_image_viewer_bottom_bar, null);
        view.findViewById(R.id.chat_room_image_viewer_more).setOnClickListener(this);
        view.findViewById(R.id.chat_room_image_viewer_download).setOnClickListener(this);
        view.findViewById(R.id.chat_room_image_viewer_recognize).setOnClickListener(this);
        return view;
    }

    @Override
    protected void onImagesLoaded() {
        super.onImagesLoaded();
        // The helper and the delete receiver are registered only after the images have loaded.
        imageHelper = new FinishActivityHelper(this);
        imageHelper.register();
        getCurrentIndex();
    }

    /**
     * 打开聊天图片列表界面
     */
    private void setupCloseButton() {
        Intent intent = getIntent();
        if (intent == null) {
            intent = new Intent();
        }
        intent.setClass(mActivity, ChatImageActivity.class);
        startActivity(intent);
    }


    /**
     * 申请存储权限后保存当前图片
     */
    private void applyOrientation() {
        // Returns before asking for permission when there is no page to save.
        if (imageViews.isEmpty())
            return;
        PermissionsUtil.requestPermissions(mActivity, "存储权限使用说明", "示例应用想使用手机的存储权限，用于图片的存储功能", new PermissionCallback() {
            @Override
            public void permissionGranted(String permission[]) {
                // Each page view's tag holds the image path as a String.
                View contentView = ChatRoomImageViewerActivity.this.imageViews.get(ChatRoomImageViewerActivity.this.viewPager.getCurrentItem());
                SimpleDraweeView photoDraweeView = (SimpleDraweeView) contentView.findViewById(R.id.photo_drawee_view);
                if (photoDraweeView == null)
                    return;
                String localFilePath = (String) contentView.getTag();
                String localOriginPath = ChatMessageUtils.toOriginalImageUrl(localFilePath.toString());
                File viewImgFile = null;
                // Prefers the cached original-size image and falls back to the cached displayed
                // one. If neither is cached, viewImgFile stays null. Any exception from the copy
                // or the gallery insert is caught without a message.
                if (FrescoImageLoader.isCached(localOriginPath))
                    viewImgFile = FrescoImageLoader.getCachedFile(localOriginPath);
                else if (FrescoImageLoader.isCached(localFilePath))
                    viewImgFile = FrescoImageLoader.getCachedFile(localFilePath);
                //创建文件路径
                FileUtils.createDir(StoragePaths.externalDownloadDir);
                // The file name is the compact date-time of the save plus ".jpg", placed in the
                // external download directory.
                String dstFilePath = StoragePaths.externalDownloadDir + DateUtils.formatCompactDateTime(new Date()) + ".jpg";
                try {
                    //复制存储路径
                    FileUtils.copyFile(viewImgFile,
                            new File(dstFilePath));
                    ToastUtils.showBottomWithDuration(mActivity, "图片已保存至" + dstFilePath, 1);
                    BitmapUtils.saveImageToGallery(mActivity, dstFilePath);
                } catch (Exception ex) {
                }
            }

            @Override
            public void permissionDenied(String permission[]) {
                ToastUtils.showBottom(mActivity, "请允许存储权限");
            }
        }, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE});
    }


    @Override
    protected void onViewerReady() {
        TextView text = (TextView) findViewById(R.id.chat_room_image_viewer_number);
        // The counter is 1-based, so item 0 of 5 pages shows "1 / 5".
        text.setText((viewPager.getCurrentItem() + 1) + " / " + imageViews.size());
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        //打开聊天图片列表
        if (id == R.id.chat_room_image_viewer_more) {
            setupCloseButton();
            //保存图片
        } else if (id == R.id.chat_room_image_viewer_download) {
            applyOrientation();
        } else if (id == R.id.chat_room_image_viewer_recognize) {
            View contentView = imageViews.get(viewPager.getCurrentItem());
            SimpleDraweeView photoDraweeView = (SimpleDraweeView) contentView.findViewById(R.id.photo_drawee_view);
            if (photoDraweeView == null)
                return;
            String path = (String) contentView.getTag();
            // Only an image already in the Fresco cache can be scanned. If it is not cached, the
            // tap does nothing.
            final File file = FrescoImageLoader.getCachedFile(path);
            if (file == null)
                return;
            // Decoding the bitmap and the QR code runs off the UI thread. Both the toast and the
            // routing are posted back with runOnUiThread.
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    Bitmap bitmap = BitmapUtils.decodePathToBitmap(file.getAbsolutePath(), false);
                    if (bitmap != null) {
                        final Result codeResult = AppHelper.decodeQrCode(bitmap);
                        if (codeResult == null) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.showBottom(mActivity, "此图中没有二维码");
                                }
                            });
                            return;
                        }
                        // The bundle carries the decoded text as "result" and the value from
                        // resolveBarcodeType as "type".
                        final Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putString("result", codeResult.getText());
                        bundle.putInt("type", resolveBarcodeType(codeResult.getBarcodeFormat()));
                        intent.putExtras(bundle);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (null != codeResult)
                                    RouteFactory.createRoute(codeResult.getText()).execute(mActivity, intent);
                            }
                        });
                    }
                }
            }.start();


        }
    }

    /**
     * Creates the receiver only once and registers it for the action that ChatImageActivity
     * broadcasts after deleting an image.
     */
    private void getCurrentIndex() {
        if (deleteReceiver == null)
            deleteReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction().equals("com.oblerio.yixin.chat_message_image_delete")) {

                    }
                }
            };
        IntentFilter filter = new IntentFilter("com.oblerio.yixin.chat_message_image_delete");
        LocalBroadcastManager.getInstance(mActivity).registerReceiver(deleteReceiver, filter);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration made in getCurrentIndex.
        LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(deleteReceiver);
    }

    // 格式在 QR_CODE_FORMATS 中返回 1，否则返回 2
    private int resolveBarcodeType(BarcodeFormat barcodeFormat) {
        // Scans QR_CODE_FORMATS with equals. An empty set, or a format not in it, leads to 2; a
        // format found in the set, such as QR_CODE, gives 1.
        boolean support = false;
        if (DecodeFormatManager.QR_CODE_FORMATS.size() > 0) {
            for (BarcodeFormat format : DecodeFormatManager.QR_CODE_FORMATS) {
                if (format.equals(barcodeFormat)) {
                    support = true;
                    break;
                }
            }
        }
        if (!support)
            return 2;
        return 1;
    }

}
