/*
 * Shows a cover picker for the video path given in the intent extra and returns a cropped cover to
 * the caller. The title bar's right button asks the selector view for the frame at the chosen
 * time. That frame is saved as a JPEG in the temp directory and handed to the crop flow. The
 * crop's result code and data are passed back unchanged before the activity finishes, while a null
 * frame only shows a toast so the user can pick again.
 */
package com.oblerio.yixin.discover.feed.videocover;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.oblerio.yixin.R;
import com.oblerio.yixin.common.baseactivity.SlideAnimActivity;
import com.oblerio.yixin.common.component.TitleBar;
import com.oblerio.yixin.common.constants.StoragePaths;
import com.oblerio.yixin.common.utils.BitmapUtils;
import com.oblerio.yixin.common.utils.DensityUtils;
import com.oblerio.yixin.common.utils.Logger;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.crop.CropHelper;
import com.oblerio.yixin.core.date.AppHelper;

public class VideoCoverSelectorActivity extends SlideAnimActivity {
    private VideoCoverSelectorView selectorView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_cover_selector);
    
        // The button lambda reads selectorView only when pressed, so building the title bar before
        // the view is looked up is fine.
        setupTitleBar();
    
        String videoPath = getIntent().getStringExtra("extra_set_video_cover_path");
    
        selectorView = findViewById(R.id.view_video_cover_selector_layout);
        selectorView.setVideoPath(videoPath);
   		selectorView.setOnGetSampleImageListener((image) -> {
            if(image == null) {
                ToastUtils.showBottom(mActivity, "请重新选取封面");
                return;
            }
            //取样完成,图片裁剪
            Logger.logDebug("VideoCoverSelectorActivity","bitmap width = " + image.getWidth());
            // The file name is the current time in milliseconds plus .jpg, so repeated picks write
            // separate files.
            String imagePath = BitmapUtils.saveBitmapAsJpeg(image, StoragePaths.tempDir, System.currentTimeMillis() + ".jpg");
            AppHelper.cropImage(mActivity, imagePath, 0.57);
        });
    }
    
    private void setupTitleBar() {
        TitleBar titleBar = new TitleBar(mActivity);
        titleBar.setTitle("视频截取");
        titleBar.alignTitleLeft();
        titleBar.setRightTextEnabled(true);
        titleBar.setRightTextVisibility(View.VISIBLE);
        titleBar.setButtonOnClickListener(view -> selectorView.getCover());
        titleBar.styleRightButton(DensityUtils.dp2px(mActivity, 60.0F));
        titleBar.setRightText("确定");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CropHelper.REQUEST_CROP) {
            setResult(resultCode, data);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Frees the selector's thumbnails, the shared frame loader and the player when the screen
        // closes.
        selectorView.release();
        super.onDestroy();
    }
}
