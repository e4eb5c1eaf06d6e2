/*
 * Shows a swipeable pager of images whose URLs arrive as the "urlList" string-list intent extra,
 * with a bottom bar that holds a page counter and a download button. The base viewer class builds
 * the pages from getImageUris and asks this class for the bottom bar. setupViewPager keeps the
 * counter in step with the selected page through onViewerReady. Tapping download first asks for
 * the storage permissions; once they are granted, saveCurrentImage copies the Fresco-cached file
 * of the current page into the external download directory.
 */
package com.oblerio.yixin.chat;

import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.facebook.drawee.view.SimpleDraweeView;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.constants.StoragePaths;
import com.oblerio.yixin.common.utils.BitmapUtils;
import com.oblerio.yixin.common.utils.DensityUtils;
import com.oblerio.yixin.common.utils.FileUtils;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.chat.ChatMessageUtils;
import com.oblerio.yixin.core.FrescoImageLoader;
import com.oblerio.yixin.core.date.DateUtils;
import com.oblerio.yixin.core.permission.PermissionCallback;
import com.oblerio.yixin.core.permission.PermissionsUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 多图查看页面
 */
public class MultiImageViewerActivity extends AbsImageViewerActivity implements View.OnClickListener {

    @Override
    protected List<Uri> getImageUris() {
        // The extra is parsed again on each call; with no intent, no extra or an empty list the
        // result is an empty list, never null.
        List<Uri> uris = new ArrayList<>();
        Intent intent = getIntent();
        if (intent != null) {
            ArrayList<String> urlList = intent.getStringArrayListExtra("urlList");
            if (urlList != null && !urlList.isEmpty()) {
                for (String url : urlList) {
                    uris.add(Uri.parse(url));
                }
            }
        }
        return uris;
    }

    @Override
    protected void setupViewPager() {
        super.setupViewPager();
        // The listener only refreshes the counter when a page is selected; the explicit call after
        // it sets the counter for the page shown before any swipe.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                onViewerReady();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        onViewerReady();
    }

    @Override
    protected View createBottomBar() {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.view_chat_room_image_viewer_bottom_bar, null);
        // INVISIBLE rather than GONE keeps these buttons' space in the layout.
        view.findViewById(R.id.chat_room_image_viewer_more).setVisibility(View.INVISIBLE);
        view.findViewById(R.id.chat_room_image_viewer_recognize).setVisibility(View.INVISIBLE);

        // This runs before the local-file check further down, so that check can override the
        // VISIBLE state set here.
        setupDownloadButton(view);

        if (isLandscape()) {
            LinearLayout llBottomBar = view.findViewById(R.id.chat_room_image_viewer_layout);
            ViewGroup.LayoutParams layoutParams = llBottomBar.getLayoutParams();
            if (layoutParams != null) {
                // In landscape the bar is shrunk to 20dp, converted to pixels for the current
                // screen density.
                layoutParams.height = DensityUtils.dp2px(mActivity, 20.0F);
                llBottomBar.setLayoutParams(layoutParams);
            }
        }

        // 图片为本地文件时不显示下载
        if (getImageUris()!= null && !getImageUris().isEmpty() && isFileUrl(getImageUris().get(0).toString())) {
            // Only the first URI is checked, so a local file at position 0 hides download for
            // every page; it also turns a GONE set because needDownload was false into INVISIBLE.
            View viewDownload = view.findViewById(R.id.chat_room_image_viewer_download);
            viewDownload.setVisibility(View.INVISIBLE);
        }

        return view;
    }

    /**
     * 设置下载按钮
     */
    private void setupDownloadButton(View view) {
        // The button is shown unless the caller passes needDownload=false; a missing extra counts
        // as true.
        if (getIntent().getBooleanExtra("needDownload", true)) {
            view.findViewById(R.id.chat_room_image_viewer_download).setVisibility(View.VISIBLE);
            view.findViewById(R.id.chat_room_image_viewer_download).setOnClickListener(this);
        } else {
            view.findViewById(R.id.chat_room_image_viewer_download).setVisibility(View.GONE);
        }
    }


    private void saveCurrentImage() {
        // Each page view carries its image URL as its tag, and the pager's current index picks the
        // page.
        View currentView = imageViews.get(viewPager.getCurrentItem());
        String imageUrl = (String) currentView.getTag();

        SimpleDraweeView draweeView = currentView.findViewById(R.id.photo_drawee_view);
        // Saving continues only when the page has a drawee view or the URL names a GIF.
        if (draweeView != null || (FileUtils.isGif(imageUrl))) {//说明是图片
            // The cached original-size image is preferred; if only the shown URL is cached, that
            // file is used, and with neither cached downloadedFile stays null.
            String remoteBigUrl = ChatMessageUtils.toOriginalImageUrl(imageUrl.toString());
            File downloadedFile = null;
            if (FrescoImageLoader.isCached(remoteBigUrl)) {
                downloadedFile = FrescoImageLoader.getCachedFile(remoteBigUrl);
            } else if (FrescoImageLoader.isCached(imageUrl)) {
                downloadedFile = FrescoImageLoader.getCachedFile(imageUrl);
            }

            FileUtils.createDir(StoragePaths.externalDownloadDir);
            // The file name is the current time in compact form plus ".jpg", switched to ".gif"
            // when the URL is a GIF.
            String downloadPath = StoragePaths.externalDownloadDir + DateUtils.formatCompactDateTime(new Date()) + ".jpg";
            if (FileUtils.isGif(imageUrl)) {//gif
                downloadPath = StoragePaths.externalDownloadDir + DateUtils.formatCompactDateTime(new Date()) + ".gif";
            }
            try {
                // The toast and BitmapUtils.scanMediaFile run only if the copy did not throw.
                FileUtils.copyFile(downloadedFile, new File(downloadPath));
                ToastUtils.showBottomWithDuration(mActivity, "图片已保存至" + downloadPath, Toast.LENGTH_LONG);
                BitmapUtils.scanMediaFile(mActivity, downloadPath);
            } catch (Exception e) {
            }
        }

    }

    @Override
    protected void onViewerReady() {
        TextView numberView = (TextView) findViewById(R.id.chat_room_image_viewer_number);
        // The pager index is zero-based, so index 2 of five images shows "3 / 5".
        numberView.setText((viewPager.getCurrentItem() + 1) + " / " + imageViews.size());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.chat_room_image_viewer_download) {
            // Both storage permissions are requested together behind an explanation dialog; the
            // image is saved only in the granted callback, and a denial shows a prompt instead.
            PermissionsUtil.requestPermission(mActivity,
                    "存储权限使用说明",
                    "示例应用想使用手机的存储权限，用于图片的存储功能",
                    new PermissionCallback() {
                        @Override
                        public void permissionGranted(String[] permissions) {
                            saveCurrentImage();
                        }

                        @Override
                        public void permissionDenied(String[] permissions) {
                            ToastUtils.showBottom(mActivity, "请允许存储权限");
                        }
                    }, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"});
        }
    }
}
