/*
 * Shows one captured file passed in the "filePath" extra, playing it in a looping VideoView when
 * its extension is "mp4" and showing it in a zoomable photo view otherwise. The finish button
 * returns the launching intent as a RESULT_OK result, which the capture screen passes on to its
 * own caller, and the back button closes without a result.
 */
package com.oblerio.yixin.discover.feed.recordvideo;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.oblerio.yixin.R;
import com.oblerio.yixin.common.baseactivity.SlideAnimActivity;
import com.oblerio.yixin.common.component.photoview.PhotoDraweeView;
import com.oblerio.yixin.common.utils.FileUriUtils;
import com.oblerio.yixin.common.utils.FileUtils;

import java.io.File;

public class PreviewImgVideoActivity extends SlideAnimActivity {
    private View imageContainer;
    private PhotoDraweeView photoView;
    private android.widget.TextView finishButton;
    private ImageView backButton;
    private VideoView videoView;
    private String filePath;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        filePath = getIntent().getStringExtra("filePath");
        // With no path the activity returns before setContentView, so no layout is set and the
        // view fields stay null.
        if (filePath == null || "".equals(filePath)){
            return;
        }
        setContentView(R.layout.activity_preview_video);
        initViews();
        showMedia();
    }

    private void initViews() {
        imageContainer = findViewById(R.id.ll_img_container);
        photoView = (PhotoDraweeView) findViewById(R.id.photo_drawee_view);
        finishButton = (TextView) findViewById(R.id.tv_finish);
        backButton = (ImageView) findViewById(R.id.iv_back);
        videoView = (VideoView) findViewById(R.id.videoView);

        finishButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The launching intent carries filePath and, for videos, videoDuration, so the
                // caller gets back exactly what was previewed.
                setResult(RESULT_OK, getIntent());
                finish();
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void showMedia(){
        // Only the exact extension "mp4" is treated as a video; every other file is shown as an
        // image.
        if (TextUtils.equals("mp4", FileUtils.getExtension(filePath))){
            imageContainer.setVisibility(View.GONE);
            videoView.setVisibility(View.VISIBLE);
            //视频地址传本地路径
            videoView.setVideoPath(filePath);
            videoView.start();

            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // On the first completion playback restarts and looping is turned on, so the
                    // video repeats from then on.
                    mp.start();
                    mp.setLooping(true);
                }
            });
        }else {
            imageContainer.setVisibility(View.VISIBLE);
            videoView.setVisibility(View.GONE);
            File file = new File(filePath);
            // The file is passed to the photo view as a content Uri built by FileUriUtils, not as
            // a raw path.
            photoView.setPhotoUri(FileUriUtils.getUriForFile(mActivity, file));
        }
    }
}
