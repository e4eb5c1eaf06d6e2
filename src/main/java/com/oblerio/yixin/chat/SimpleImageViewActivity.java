/*
 * Image viewer built on AbsImageViewerActivity that takes its image URIs from the "imageUris"
 * intent extra and adds a bottom bar in which only the download button can show. The
 * "needDownload" extra, true when absent, decides if that button is visible and routed to onClick.
 * A click requests storage permissions and, on grant, copies the Fresco-cached file of the current
 * page into the external download directory under a time-based name, then adds it to the gallery.
 */
package com.oblerio.yixin.chat;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.constants.StoragePaths;
import com.oblerio.yixin.common.utils.BitmapUtils;
import com.oblerio.yixin.common.utils.FileUtils;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.FrescoImageLoader;
import com.oblerio.yixin.core.chat.ChatMessageUtils;
import com.oblerio.yixin.core.date.DateUtils;
import com.oblerio.yixin.core.permission.PermissionCallback;
import com.oblerio.yixin.core.permission.PermissionsUtil;

import java.io.File;
import java.util.Date;
import java.util.List;

public class SimpleImageViewActivity extends AbsImageViewerActivity implements View.OnClickListener{

    @Override
    protected List<Uri> getImageUris() {
        // Unchecked cast: the extra must have been put as a Serializable list of Uri.
        List<Uri> uris = (List<Uri>) getIntent().getSerializableExtra("imageUris");
        return uris;
    }

    @Override
    protected View createBottomBar() {
        View bar = LayoutInflater.from(mActivity).inflate(R.layout.view_chat_room_image_viewer_bottom_bar, null);
        // INVISIBLE rather than GONE keeps the space of the hidden buttons, so the download button
        // keeps its place in the bar.
        bar.findViewById(R.id.chat_room_image_viewer_more).setVisibility(View.INVISIBLE);
        setupDownloadButton(bar);
        bar.findViewById(R.id.chat_room_image_viewer_recognize).setVisibility(View.INVISIBLE);
        return bar;
    }

    private void setupDownloadButton(View bar) {
        boolean useDownload = getIntent().getBooleanExtra("needDownload", true);
        if (useDownload) {
            bar.findViewById(R.id.chat_room_image_viewer_download).setVisibility(View.VISIBLE);
            bar.findViewById(R.id.chat_room_image_viewer_download).setOnClickListener(this);
        } else {
            bar.findViewById(R.id.chat_room_image_viewer_download).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.chat_room_image_viewer_download) {
            PermissionsUtil.requestPermissions(mActivity, "存储权限使用说明", "示例应用想使用手机的存储权限，用于图片的存储功能", new PermissionCallback() {
                @Override
                public void permissionGranted(String[] permission) {
                    saveCurrentImage();
                }

                @Override
                public void permissionDenied(String[] permission) {
                    ToastUtils.showBottom(mActivity, "请允许存储权限");
                }
            }, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"});
        }
    }

    private void saveCurrentImage() {
        // The current page index is used directly on imageViews, so that list must follow the
        // pager's page order.
        View view = imageViews.get(viewPager.getCurrentItem());
        SimpleDraweeView imageView = (SimpleDraweeView) view.findViewById(R.id.photo_drawee_view);
        if(imageView == null) {
            return;
        }

        // The page tag holds the image URL; the original-size URL derived from it is tried first,
        // then the tag itself.
        String tag = (String) view.getTag();
        String originMessagePooledUrl = ChatMessageUtils.toOriginalImageUrl(tag.toString());
        // Stays null when neither URL is cached and is still passed to copyFile; any exception
        // from copy, toast or gallery step is caught and dropped with no message.
        File cachedFile = null;
        if (FrescoImageLoader.isCached(originMessagePooledUrl)) {
            cachedFile = FrescoImageLoader.getCachedFile(originMessagePooledUrl);
        } else if (FrescoImageLoader.isCached(tag)) {
            cachedFile = FrescoImageLoader.getCachedFile(tag);
        }
        FileUtils.createDir(StoragePaths.externalDownloadDir);
        // The name depends only on the current time, formatted compactly, with a fixed ".jpg"
        // suffix.
        String fileName = DateUtils.formatCompactDateTime(new Date()) + ".jpg";
        // Joined without a separator, so externalDownloadDir must end with one.
        String filePath = StoragePaths.externalDownloadDir + fileName;
        try {
            FileUtils.copyFile(cachedFile, new File(filePath));
            // The toast is shown before the gallery step, so it appears even if that step then
            // throws.
            ToastUtils.showBottomWithDuration(mActivity, "图片已保存至" + filePath, 1);
            BitmapUtils.saveImageToGallery(mActivity, filePath);
        } catch (Exception ex) {
        }
    }
}
