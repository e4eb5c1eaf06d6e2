/*
 * Configures the Fresco image pipeline with a disk cache under StoragePaths.rootDir and wraps it
 * in static helpers. The loadUrl, loadFile and loadResource overloads turn their input into a Uri
 * and end in the full loadUri. That method builds a resize-aware request and attaches a new
 * controller to a SimpleDraweeView. Other helpers find or move files in the on-disk caches,
 * prefetch to disk for DownloadCallback, or decode bitmaps for BitmapCallback. init must run
 * before any method that reaches Fresco's pipeline or ImagePipelineFactory.
 */
package com.oblerio.yixin.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.facebook.binaryresource.BinaryResource;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.CacheKey;
import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.common.Priority;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.BasePostprocessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import com.oblerio.yixin.common.constants.StoragePaths;

import java.io.File;
import java.util.UUID;

public class FrescoImageLoader {
    public static void init(Context context) {
        File cacheDir = new File(StoragePaths.rootDir);
        // Only the base directory is set, and the other disk cache settings keep the builder's
        // defaults.
        DiskCacheConfig diskCacheConfig = DiskCacheConfig.newBuilder(context)
                .setBaseDirectoryPath(cacheDir)
                .build();
        // Downsampling lets the ResizeOptions on later requests reduce the decoded size, and the
        // custom key factory defines how cache entries are keyed.
        ImagePipelineConfig config = ImagePipelineConfig.newBuilder(context)
                .setCacheKeyFactory(new PassthroughCacheKeyFactory())
                .setDownsampleEnabled(true)
                .setMainDiskCacheConfig(diskCacheConfig)
                .build();
        Fresco.initialize(context, config);
    }

    public static void loadUrl(String url, SimpleDraweeView into, BasePostprocessor processor,
                               int expectedWidth, int expectedHeight, BaseControllerListener controllerListener) {
        loadUri(Uri.parse(url), into, processor, expectedWidth, expectedHeight, 0f, controllerListener);
    }

    public static void loadUrl(String url, SimpleDraweeView into, int expectedWidth, int expectedHeight) {
        loadUri(Uri.parse(url), into, null, expectedWidth, expectedHeight, 0f, null);
    }

    public static void loadUrl(String url, SimpleDraweeView into) {
        // A width and height of 0 mean no resizing, and a corner radius of 0 leaves the view's
        // rounding as it is.
        loadUri(Uri.parse(url), into, null, 0, 0, 0f, null);
    }

    public static void loadFile(File file, SimpleDraweeView into) {
        // Goes through the string form of the file Uri, so no postprocessor, resize or listener is
        // applied.
        loadUrl(Uri.fromFile(file).toString(), into);
    }

    public static void loadFile(File file, SimpleDraweeView into, BasePostprocessor processor,
                                int expectedWidth, int expectedHeight, BaseControllerListener controllerListener) {
        loadUri(toUri(file), into, processor, expectedWidth, expectedHeight, 0f, controllerListener);
    }

    /**
     * load Android resource.
     *
     * @param resId                Android Resource Id
     * @param into                 The destination to receive loaded resource
     * @param processor            {@link BasePostprocessor}
     * @param expectedWidth        expected image width, used for resizing when both sizes are positive
     * @param expectedHeight       expected image height
     * @param controllerListener   {@link BaseControllerListener}
     */
    public static void loadResource(int resId, SimpleDraweeView into, BasePostprocessor processor,
                                    int expectedWidth, int expectedHeight, BaseControllerListener controllerListener) {
        loadUri(resourceToUri(resId), into, processor, expectedWidth, expectedHeight, 0f, controllerListener);
    }

    public static void loadUri(Uri uri, SimpleDraweeView into, BasePostprocessor processor,
                               int expectedWidth, int expectedHeight, float cornerRadius, BaseControllerListener controllerListener) {
        // Delegates with a null thumbnail Uri, so only the main request is built from caller data.
        loadUri(uri, null, into, processor, expectedWidth, expectedHeight, cornerRadius, controllerListener);
    }

    public static void loadUri(Uri uri, Uri thumbnailUri, SimpleDraweeView into, BasePostprocessor processor,
                               int expectedWidth, int expectedHeight, float cornerRadius, BaseControllerListener controllerListener) {
        ResizeOptions resizeOptions = null;
        // Resizing applies only when both sizes are positive; for example 200 by 0 decodes at full
        // size.
        if (expectedWidth > 0 && expectedHeight > 0) {
            resizeOptions = new ResizeOptions(expectedWidth, expectedHeight);
        }

        ImageRequest request = ImageRequestBuilder
                .newBuilderWithSource(uri)
                .setPostprocessor(processor)
                .setResizeOptions(resizeOptions)
                .setProgressiveRenderingEnabled(true)
                .setAutoRotateEnabled(true)
                .setLocalThumbnailPreviewsEnabled(true)
                .build();
        // setOldController lets Fresco reuse the view's current controller where it can, and
        // autoplay starts animated images once they are loaded.
        PipelineDraweeController controller = (PipelineDraweeController) Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setLowResImageRequest(ImageRequest.fromUri(thumbnailUri))
                .setControllerListener(controllerListener)
                .setOldController(into.getController())
                .setAutoPlayAnimations(true).build();
        GenericDraweeHierarchy hierarchy = into.getHierarchy();
        // Rounding is only set for a positive radius; with 0 the hierarchy keeps whatever rounding
        // it already had, so a reused view stays rounded.
        if (hierarchy != null && cornerRadius > 0) {
            RoundingParams roundingParams = RoundingParams.fromCornersRadius(cornerRadius);
            roundingParams.setCornersRadius(cornerRadius);
            hierarchy.setRoundingParams(roundingParams);
        }
        into.setController(controller);
    }

    public static Uri toUri(File file) {
        return Uri.fromFile(file);
    }

    public static Uri resourceToUri(int resId) {
        return Uri.parse("res://" + YixinApplication.instance.getPackageName() + "/" + resId);
    }

    public static boolean isResourceUri(String url) {
        // Null and empty strings are reported as not being resource URIs.
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        return url.startsWith("res://");
    }

    public static void pause2() {
        // Pausing holds back pipeline work until resume2 is called, so the two calls are meant to
        // be used in pairs.
        Fresco.getImagePipeline().pause();
    }

    public static void resume2() {
        Fresco.getImagePipeline().resume();
    }

    public static void clearMemoryCaches2() {
        Fresco.getImagePipeline().clearMemoryCaches();
    }

    public static void evictFromDiskCache2(String url) {
        // The string is parsed the same way loadUrl parses it, so it must match the url used to
        // load the image for the cache key to match.
        Fresco.getImagePipeline().evictFromDiskCache(Uri.parse(url));
    }

    public static void evictFromMemoryCache2(String url) {
        Fresco.getImagePipeline().evictFromMemoryCache(Uri.parse(url));
    }

    public static File getCachedFile(String url) {
        File localFile = null;
        if (!TextUtils.isEmpty(url)) {
            // The key comes from DefaultCacheKeyFactory, which PassthroughCacheKeyFactory defers
            // to, so it matches the entries written by the pipeline.
            ImageRequest request = ImageRequest.fromUri(url);
            DefaultCacheKeyFactory cacheKeyFactory = DefaultCacheKeyFactory.getInstance();
            CacheKey cacheKey = cacheKeyFactory.getEncodedCacheKey(request, null);
            // The main cache is checked first, and the small-image cache only when the main one
            // lacks the key. The result is null for an empty url or when neither cache holds the
            // image.
            if (ImagePipelineFactory.getInstance().getMainFileCache().hasKey(cacheKey)) {
                BinaryResource resource = ImagePipelineFactory.getInstance().getMainFileCache().getResource(cacheKey);
                if (resource != null) {
                    localFile = ((FileBinaryResource) resource).getFile();
                }
            } else if (ImagePipelineFactory.getInstance().getSmallImageFileCache().hasKey(cacheKey)) {
                BinaryResource smallResource = ImagePipelineFactory.getInstance().getSmallImageFileCache().getResource(cacheKey);
                if (smallResource != null) {
                    localFile = ((FileBinaryResource) smallResource).getFile();
                }
            }
        }
        return localFile;
    }

    public static boolean copyCacheFile(String url, File destFile) {
        // A null destination or an uncached url returns false, while a directory destination
        // throws instead.
        if (destFile == null) {
            return false;
        }

        File srcFile = getCachedFile(url);
        if (srcFile == null) {
            return false;
        }

        if (destFile.isDirectory()) {
            throw new RuntimeException(destFile + "is a directory,you should call copyCacheFileToDir(String url,File dir)");
        }

        // Uses File.renameTo, so the file leaves the cache directory; the result is false when the
        // rename cannot be done.
        return srcFile.renameTo(destFile);
    }

    public static File copyCacheFileToDir(String url, File destDir) {
        if (destDir == null) {
            return null;
        }

        // If mkdirs fails, the isDirectory check below catches it and throws.
        if (!destDir.exists()) {
            destDir.mkdirs();
        }

        if (!destDir.isDirectory()) {
            throw new RuntimeException(destDir + "is not a directory,you should call copyCacheFile(String url,File path)");
        }

        // The name comes from URLUtil.guessFileName, and a random UUID is used only when that
        // comes back empty.
        String guessName = URLUtil.guessFileName(url, "", "");
        if (TextUtils.isEmpty(guessName)) {
            guessName = UUID.randomUUID().toString();
        }
        File destFile = new File(destDir, guessName);
        boolean result = copyCacheFile(url, destFile);
        if (result) return destFile;
        return null;
    }

    public static boolean isCached(String url) {
        // Unlike getCachedFile, this checks only the main disk cache, so an image held only in the
        // small-image cache reports false.
        ImageRequest request = ImageRequest.fromUri(url);
        DefaultCacheKeyFactory cacheKeyFactory = DefaultCacheKeyFactory.getInstance();
        CacheKey cacheKey = cacheKeyFactory.getEncodedCacheKey(request, null);
        boolean cached = ImagePipelineFactory.getInstance().getMainFileCache().hasKey(cacheKey);
        return cached;
    }

    public static void prefetch(Context c, String url, final DownloadCallback callback) {
        // A null directory leaves the file in the disk cache, and the callback gets its cached
        // location.
        prefetchToFile(c, url, null, callback);
    }

    public static void prefetchToDiskCache2(Context c, final String url, final DownloadCallback callback) {
        ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url));
        ImageRequest imageRequest = builder.build();

        ImagePipeline imagePipeline = Fresco.getImagePipeline();
        // Priority.HIGH places this download ahead of lower-priority pipeline requests.
        DataSource<Void> dataSource = imagePipeline.prefetchToDiskCache(imageRequest, c, Priority.HIGH);
        // CallerThreadExecutor runs the callbacks on the thread where the pipeline finishes, so
        // the callback has to switch threads itself before it touches views.
        dataSource.subscribe(new BaseDataSubscriber<Void>() {
            @Override
            protected void onNewResultImpl(DataSource<Void> dataSource) {
                // onSuccess can receive null when no disk cache entry is found for the url.
                File file = FrescoImageLoader.getCachedFile(url);
                callback.onSuccess(file, url);
            }

            @Override
            public void onProgressUpdate(DataSource<Void> dataSource) {
                super.onProgressUpdate(dataSource);
                // Progress is the data source's value, from 0 to 1.
                callback.onProgress(dataSource.getProgress());
            }

            @Override
            protected void onFailureImpl(DataSource<Void> dataSource) {
                callback.onFail();
            }
        }, CallerThreadExecutor.getInstance());
    }

    public static void prefetchToFile(Context c, final String url, final File desDir, final DownloadCallback callback) {
        ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url));
        ImageRequest imageRequest = builder.build();

        ImagePipeline imagePipeline = Fresco.getImagePipeline();
        DataSource<Void> dataSource = imagePipeline.prefetchToDiskCache(imageRequest, c, Priority.HIGH);
        dataSource.subscribe(new BaseDataSubscriber<Void>() {
            @Override
            protected void onNewResultImpl(DataSource<Void> dataSource) {
                if (desDir == null) {
                    callback.onSuccess(FrescoImageLoader.getCachedFile(url), url);
                } else {
                    // The cached file is moved into desDir and the cache entry is evicted, so a
                    // later load of this url fetches it again.
                    File file = FrescoImageLoader.copyCacheFileToDir(url, desDir);
                    FrescoImageLoader.evictFromDiskCache2(url);
                    // Success needs a non-null file that exists after the move; anything else
                    // calls onFail.
                    if (file != null && file.exists()) {
                        callback.onSuccess(file, url);
                    } else {
                        callback.onFail();
                    }
                }
            }

            @Override
            public void onProgressUpdate(DataSource<Void> dataSource) {
                super.onProgressUpdate(dataSource);
                callback.onProgress(dataSource.getProgress());
            }

            @Override
            protected void onFailureImpl(DataSource<Void> dataSource) {
                callback.onFail();
            }
        }, CallerThreadExecutor.getInstance());
    }

    /**
     * fetch {@link Bitmap} from memory or disk cache only.
     *
     * @param c                 {@link Context}
     * @param url               image url
     * @param expectedWidth     expected width of {@link Bitmap}
     * @param expectedHeight    expected height of {@link Bitmap}
     */
    public static void fetchBitmap(Context c, String url, int expectedWidth, int expectedHeight,
                                   final BitmapCallback callback) {
        // DISK_CACHE stops the request before any network fetch, so an image that is not cached
        // ends in onFail2.
        fetchBitmap(c, url, expectedWidth, expectedHeight, null, ImageRequest.RequestLevel.DISK_CACHE, callback);
    }

    public static void fetchBitmap(Context c, String url, final BitmapCallback callback) {
        // Both sizes are 0, so there is no resizing, and the null level becomes FULL_FETCH, so
        // this overload may download.
        fetchBitmap(c, url, 0, 0, null, null, callback);
    }

    public static void fetchBitmap(Context c, String url, int expectedWidth, int expectedHeight,
                                   BasePostprocessor postprocessor,
                                   ImageRequest.RequestLevel lowestRequestLevel, final BitmapCallback callback) {
        ResizeOptions resizeOptions = null;
        // Only a zero width or height skips resizing, unlike loadUri, which needs both sizes to be
        // positive.
        if (!(expectedWidth == 0 || expectedHeight == 0)) {
            resizeOptions = new ResizeOptions(expectedWidth, expectedHeight);
        }
        if (lowestRequestLevel == null) {
            // FULL_FETCH permits every stage including the network, while a tighter level fails
            // when the image is not already cached.
            lowestRequestLevel = ImageRequest.RequestLevel.FULL_FETCH;
        }
        // Progressive rendering is off, so the subscriber receives only the final decode.
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                .setProgressiveRenderingEnabled(false)
                .setPostprocessor(postprocessor)
                .setResizeOptions(resizeOptions)
                .setLowestPermittedRequestLevel(lowestRequestLevel)
                .build();

        ImagePipeline imagePipeline = Fresco.getImagePipeline();
        DataSource<CloseableReference<CloseableImage>> dataSource =
                imagePipeline.fetchDecodedImage(imageRequest, c);
        dataSource.subscribe(new BaseBitmapDataSubscriber() {
            @Override
            protected void onNewResultImpl(Bitmap bitmap) {
                // BaseBitmapDataSubscriber releases the image reference after this returns, so the
                // callback should use or copy the bitmap straight away instead of keeping it.
                if (bitmap != null) {
                    callback.onSuccess2(bitmap);
                } else {
                    callback.onFail2();
                }
            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                callback.onFail2();
            }
        }, CallerThreadExecutor.getInstance());
    }

    /**
     * Receives the outcome of prefetch and prefetchToFile.
     */
    public static interface DownloadCallback {

        void onSuccess(File file, String url);

        void onProgress(float progress);

        void onFail();
    }

    /**
     * onFail2 is called both for a pipeline failure and for a null bitmap.
     */
    public static interface BitmapCallback {
        void onSuccess2(Bitmap bitmap);

        void onFail2();
    }

    /**
     * Each override defers to DefaultCacheKeyFactory, so keys match the ones built directly in
     * getCachedFile and isCached.
     */
    private static class PassthroughCacheKeyFactory extends DefaultCacheKeyFactory {

        @Override
        public CacheKey getBitmapCacheKey(ImageRequest request, Object callerContext) {
            return super.getBitmapCacheKey(request, callerContext);
        }

        @Override
        public CacheKey getEncodedCacheKey(ImageRequest request, Object callerContext) {
            return super.getEncodedCacheKey(request, callerContext);
        }

        @Override
        public CacheKey getPostprocessedBitmapCacheKey(ImageRequest request, Object callerContext) {
            return super.getPostprocessedBitmapCacheKey(request, callerContext);
        }
    }
}
