/*
 * Pulls still frames from a video through one MediaMetadataRetriever held by a lazily created
 * singleton. setSource must be called first, because it points the retriever at the file that both
 * extraction paths read. extractFrames takes a duration-based number of evenly spaced frames
 * through a pool of AsyncTasks and hands each one to the CoverListener. extractFrameAt grabs one
 * frame on its own worker thread and passes it to the FrameListener through MainThreadExecutor.
 * Both listeners are plain fields, and each is read only when a result is delivered.
 */
package com.oblerio.yixin.discover.feed.videocover;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 *  视频封面及帧截取器
 */
public class VideoFrameLoader {

    /**
     * Created on the first getInstance call and shared by every caller afterwards.
     */
    private static VideoFrameLoader instance;

    private VideoSource source;
    private MediaMetadataRetriever retriever = null;

    private VideoCoverCallbacks.CoverListener coverListener;
    private VideoCoverCallbacks.FrameListener frameListener;

    public static VideoFrameLoader getInstance() {
        if (instance==null) {
            synchronized (VideoFrameLoader.class) {
                if (instance==null) instance = new VideoFrameLoader();
            }
        }
        return instance;
    }

    {
        // The retriever is built with the loader and reused by every extraction, so all of them
        // read whatever file the last setSource chose.
        retriever = new MediaMetadataRetriever();
    }

    /**
     * Returns the shared singleton so calls can be chained, for example
     * getInstance().setSource(s).extractFrames(s).
     */
    public VideoFrameLoader setSource(VideoSource source) {
        this.source = source;
        retriever.setDataSource(source.path);
        return instance;
    }

    /**
     * 提取帧
     * 根据视频时长确定提取的关键帧的数量
     * @param source
     */
    public void extractFrames(VideoSource source) {
        // Chooses the frame count from the duration in milliseconds. For example, 25000 ms is
        // above 10000 and at most 40000, so count is 20.
        long length = source.durationMs;
        int count;
        if (length <= 2000) {
            count = 2;
        } else if (length <= 10000) {//10s
            count = 5;
        } else if (length <= 40000) {//40s
            count = 20;
        } else if (length <= 80000) {//80s
            count = 30;
        } else if (length <= 100000) {//100s
            count = 40;
        } else {
            count = 50;
        }

        // Spacing between frames in milliseconds. Continuing the example, 25000 / 20 gives 1250,
        // so task i reads the frame at i * 1250 ms, from 0 up to 23750 ms.
        float interval = source.durationMs / count;
        // Five worker threads with an unbounded queue, so all count tasks are accepted at once.
        // The shutdown call below lets the queued tasks finish but refuses new ones.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(5, 5, 30l, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        for (int i = 0; i<count;i++) {
            new FrameExtractTask(interval, i, count).executeOnExecutor(executor);
        }
        executor.shutdown();
    }

    /**
     * 提取帧
     * @param timeMs
     */
    public void extractFrameAt(final long timeMs) {
        // Each call creates its own single-thread executor, shut down once its one task is done.
        ExecutorService frameExecutor = Executors.newSingleThreadScheduledExecutor();
        frameExecutor.submit(new Runnable() {
            @Override
            public void run() {
                // getFrameAtTime takes microseconds, so the millisecond time is multiplied by
                // 1000.
                final Bitmap frameAtTime = retriever.getFrameAtTime(timeMs * 1000L,
                                                                    MediaMetadataRetriever.OPTION_CLOSEST);
                MainThreadExecutor.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        // The listener is read when the posted Runnable runs, so a listener
                        // cleared before then drops the frame.
                        if (frameListener!=null) frameListener.onFrame(frameAtTime);
                    }
                });
            }
        });
        frameExecutor.shutdown();
    }

    public void setCoverListener(VideoCoverCallbacks.CoverListener coverListener) {
        this.coverListener = coverListener;
    }

    public void setOnFrameAtTimeListener(VideoCoverCallbacks.FrameListener frameListener) {
        this.frameListener = frameListener;
    }

    public void release() {
    }

    /**
     * packageName: com.oblerio.yixin.discover.feed.videocover
     * <p>
     * description: 提取视频帧
     */
    private class FrameExtractTask extends AsyncTask<Void,Void,Bitmap> {
        private float interval;
        private int index;//0起始
        private int total;

        public FrameExtractTask(float interval,int index, int count) {
            this.interval = interval;
            this.index = index;
            this.total = count;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            // Converts the frame's position to microseconds. With an interval of 1250 and index 3,
            // that is 3750 ms, or 3750000 µs.
            Bitmap frameAtTime = retriever.getFrameAtTime((long) (interval * index * 1000.0f),
                                                          MediaMetadataRetriever.OPTION_CLOSEST);
            return frameAtTime;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            if (coverListener!=null) {
                // onPostExecute runs on the UI thread. seq carries the task index, and timeMs is
                // always -1 here.
                coverListener.onCoverFrame(index,-1,result);
            }
            // onFinished is sent right after the cover frame of the task whose index is total-1,
            // for example index 19 when count is 20.
            if (index==total-1 && coverListener!=null) coverListener.onFinished();
        }
    }

}
