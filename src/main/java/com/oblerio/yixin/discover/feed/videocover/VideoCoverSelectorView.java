/*
 * Plays a local video in a TextureView and builds a strip of preview frames beneath it so the user
 * can scroll to a cover time. setVideoPath prepares the player; once prepared, the duration is
 * stored and the shared VideoFrameLoader extracts frames. The frames are gathered by index and,
 * when all are done, copied in order into the seek strip's adapter. Scroll progress times the
 * duration gives startTime and seeks the player there, and getCover asks the loader for the frame
 * at that time and passes it to the SampleImageListener. release recycles the thumbnails and
 * releases the loader and player.
 */
package com.oblerio.yixin.discover.feed.videocover;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Build;
import android.util.AttributeSet;
import android.view.TextureView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.oblerio.yixin.R;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.utils.BitmapUtils;
import com.oblerio.yixin.common.utils.DensityUtils;
import com.oblerio.yixin.common.utils.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 选取封面View<br>
 *包含一个只有播放功能的视频播放器和一个滑动取帧VideoCoverSeekLayout<br>
 */
public class VideoCoverSelectorView extends RelativeLayout {
    private FrameLayout videoContainer;
    private VideoPlayer videoPlayer;
    private TextureView textureView;

    private VideoCoverSeekLayout seekLayout;

    /**
     * Created by setVideoPath; durationMs is filled when the player is prepared, before thumbnails
     * load, and later turns progress into a time.
     */
    private VideoSource videoInfo;

    //预览frame列表
    private List<Bitmap> thumbnails = new ArrayList<>();
    //预览frame缓存树，使得有序地获取
    private Map<Integer, Bitmap> thumbnailMap = new TreeMap<>();

    private boolean loading = false;

    private LoadingDialog loadingDialog;

    /**
     * Time in ms picked in the strip; it stays 0 until a progress report, so getCover before any
     * scroll takes the frame at the start.
     */
    private long startTime;


    public VideoCoverSelectorView(Context context) {
        super(context);
        init();
    }

    public VideoCoverSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VideoCoverSelectorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.view_video_cover_selector, this);
        seekLayout = findViewById(R.id.view_video_cover_seek_layout);
        videoContainer = findViewById(R.id.view_video_cover_video_container);

        videoPlayer = new VideoPlayer();

        loadingDialog = LoadingDialog.create(getContext());
        loadingDialog.setCancelable(true);
    }

    public void setVideoPath(String videoPath) {
        videoInfo = new VideoSource();
        videoInfo.path = videoPath;
        preparePlayer(videoPath);
    }

    private void setupSeekLayout() {
      	Logger.logDebug("VideoCoverSelectorView","setSeekLayoutData");
        // thumbnails was cleared when loading began; TreeMap values come out in index order, so
        // frames that arrived as 2, 0, 1 appear as 0, 1, 2.
        thumbnails.addAll(thumbnailMap.values());
        seekLayout.setAdapterAndListener(new VideoCoverSeekLayout.BaseCoverAdapter<Bitmap>(getContext(), R.layout.view_video_seek_cover_image_view, thumbnails, DensityUtils.getSpacingPx(getContext())) {

            @Override
            public void bindItem(VideoCoverSeekLayout.BaseCoverViewHolder holder, int position, Bitmap bean) {
                holder.setImage(R.id.item_video_seek_cover, bean);
            }

            //每次刷新都去数组找对应的Bitmap
            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                super.bindHolder((VideoCoverSeekLayout.BaseCoverViewHolder) holder, position);
                ImageView image = holder.itemView.findViewById(R.id.item_video_seek_cover);
                image.setImageBitmap(thumbnails.get(position));
            }
        }, new VideoCoverSeekLayout.OnSeekListener() {
            @Override
            public void onScrollStart() {
                //拖动中
                Logger.logDebug("VideoCoverSelectorView", "===slide===");
            }

            @Override
            public void onProgress(float progress) {
                Logger.logDebug("VideoCoverSelectorView", progress + " = progress");
                //缩略图列表选中的进度回调
                startTime = (long) (videoInfo.durationMs * progress);
                Logger.logDebug("VideoCoverSelectorView", startTime + " = mStartTime");
                videoPlayer.seekTo(startTime);
            }
        });
        // Scrolling back to the first item sends no settle report, but progress reports during the
        // scroll can still seek the player.
        seekLayout.scrollToStart();
    }

    //load缩略图
    private void loadThumbnails(VideoSource videoInfo) {
        loadingDialog.show();
        thumbnails.clear();
        thumbnailMap.clear();

        // The loader is a shared singleton, so source and listener are set before extraction
        // starts, and a later call replaces them.
        VideoFrameLoader.getInstance().setSource(videoInfo);

        VideoFrameLoader.getInstance().setCoverListener(new VideoCoverCallbacks.CoverListener() {

            @Override
            public void onCoverFrame(int index, long timeMs, Bitmap frame) {
                Logger.logDebug("VideoCoverSelectorView", "onThumbnail,pos =" + index + " , timeMs=" + timeMs);
                loading = false;
                thumbnailMap.put(index, frame);
            }

            @Override
            public void onFinished() {
                Logger.logDebug("VideoCoverSelectorView", "loadComplete");
                loadingDialog.dismiss();
                loading = true;
                // The player is started only at API level LOLLIPOP_MR1 and below, so this pause
                // and rewind apply when it was started there.
                if (videoPlayer.isPlaying()) {
                    videoPlayer.pause();
                    videoPlayer.seekTo(0L);
                }
                setupSeekLayout();
            }
        });

        VideoFrameLoader.getInstance().extractFrames(videoInfo);
    }

    //将在startTime拿到的帧截取出来(外部设置Listener之后截取)
    public void getCover() {
        // Each call replaces the loader's frame listener; a null frame reaches the listener as is,
        // and the activity treats it as a failed pick.
        VideoFrameLoader.getInstance().setOnFrameAtTimeListener(new VideoCoverCallbacks.FrameListener() {
            @Override
            public void onFrame(Bitmap bitmap) {
                if(sampleImageListener != null) {
                	sampleImageListener.onSampleImage(bitmap);
                }
            }
        });
        VideoFrameLoader.getInstance().extractFrameAt(startTime);
    }
    //SampleImageListener
    private SampleImageListener sampleImageListener;
    public void setOnGetSampleImageListener(SampleImageListener listener) {
        this.sampleImageListener = listener;
    }

    public interface SampleImageListener {
        void onSampleImage(@Nullable Bitmap bitmap);
    }

    private void preparePlayer(String videoPath) {
        // Resetting and clearing the container let a new path be set on the same view; each call
        // adds a fresh TextureView.
        videoPlayer.reset();

        videoContainer.removeAllViews();

        textureView = new TextureView(getContext());
        videoPlayer.setTextureView(textureView);
        videoContainer.addView(textureView);

        videoPlayer.setOnStateChangeListener(new VideoPlayer.OnStateChangeListener() {
            @Override
            public void onPrepared() {
                loading = false;
                // Playback starts only at API level LOLLIPOP_MR1 and below; later versions just
                // seek to 0 without starting.
                if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    videoPlayer.start();
                }
                videoPlayer.seekTo(0L);

                int duration = videoPlayer.getDuration();

                // Stored before loadThumbnails, which hands videoInfo to the frame loader and
                // needs the duration for progress mapping.
                videoInfo.durationMs = duration;

                loadThumbnails(videoInfo);

                // Posted so the size is read later, once the newly added TextureView has had a
                // chance to be laid out; before layout its width and height are 0.
                textureView.post(new Runnable() {
                    @Override
                    public void run() {
                        int videoWidth = videoPlayer.getVideoWidth();
                        int videoHeight = videoPlayer.getVideoHeight();
                        updateTextureTransform(videoWidth, videoHeight);
                    }
                });
            }

            @Override
            public void onStarted() {

            }

            @Override
            public void onPaused() {

            }

            @Override
            public void onStopped() {

            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onProgress(float progressPercent) {

            }
        });

        videoPlayer.setDataSource(videoPath);
        videoPlayer.prepare();
    }

    //View变换效果实现宽高适配
    private void updateTextureTransform(int videoWidth, int videoHeight) {
        int textureViewWidth = textureView.getWidth();
        int textureViewHeight = textureView.getHeight();

        Logger.logDebug("VideoCoverSelectorView",
                "textureViewWidth=" + textureViewWidth + ",textureViewHeight=" + textureViewHeight + ",videoWidth"
                        + videoWidth + ",videoHeight" + videoHeight);

        float widthRatio = textureViewWidth / (float) videoWidth;
        float heightRatio = textureViewHeight / (float) videoHeight;

        // A TextureView stretches the video to fill itself; read in reverse, the pre-scale and
        // translate shrink it back to a centered videoWidth x videoHeight box, and the post-scale
        // by the smaller ratio fits it inside. Example: view 1080x1920 and video 1920x1080 give
        // ratios 0.5625 and 1.78, so the box is scaled by 0.5625 to 1080x607.5, full width and
        // vertically centered.
        Matrix matrix = new Matrix();
        //先平移
        matrix.preTranslate((textureViewWidth - videoWidth) / 2, (textureViewHeight - videoHeight) / 2);
        //再缩放
        matrix.preScale(videoWidth / (float) textureViewWidth, videoHeight / (float) textureViewHeight);
        //最后缩放
        //展示中心铺满纵向宽度
        if (widthRatio >= heightRatio)
            matrix.postScale(heightRatio, heightRatio, textureViewWidth / 2, textureViewHeight / 2);
            //展示中心铺满横向宽度
        else
            matrix.postScale(widthRatio, widthRatio, textureViewWidth / 2, textureViewHeight / 2);

        textureView.setTransform(matrix);
        textureView.postInvalidate();
    }

    //释放资源
    public void release() {
        // Thumbnails are recycled here, so the seek strip must not draw them again after release.
        for (Bitmap bitmap : thumbnails)
            BitmapUtils.recycleBitmap(bitmap);
        thumbnails.clear();

        // The shared loader's cover listener is cleared first so it no longer calls back into this
        // view.
        VideoFrameLoader.getInstance().setCoverListener(null);
        VideoFrameLoader.getInstance().release();

        // The player is stopped and reset, and its listener dropped, so it no longer holds this view.
        videoPlayer.reset();
        videoPlayer.setOnStateChangeListener(null);
    }
}
