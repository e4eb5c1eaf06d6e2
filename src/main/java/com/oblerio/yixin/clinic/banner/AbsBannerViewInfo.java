/*
 * Binds one WelcomeConfig banner entry to a layout whose resource the subclass supplies. Callers
 * must call setContext, then initView, then setData, because inflation, image loading and clicks
 * all use the stored context, and populateData needs the views that initView finds. Title and
 * summary views are hidden when their text is empty. The image slot shows either a GIF or a plain
 * image URI: the GIF is read from the Fresco disk cache, or prefetched and then drawn on the UI
 * thread. A video marker follows ext01, and clicking either image reports the config and then
 * opens its resource URL.
 */
package com.oblerio.yixin.clinic.banner;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.oblerio.yixin.ActivityUtils;
import com.oblerio.yixin.JsonIntentDispatcher;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.utils.FileUtils;
import com.oblerio.yixin.core.DataReportManager;
import com.oblerio.yixin.core.FrescoImageLoader;
import com.oblerio.yixin.core.model.WelcomeConfig;

import java.io.File;

import pl.droidsonroids.gif.AnimationListener;
import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public abstract class AbsBannerViewInfo {

    protected TextView mBannerTitle;
    protected TextView mBannerDesc;
    protected SimpleDraweeView mBannerImage;
    protected GifImageView mGifImageView;
    protected ImageView mVideoImageView;
    protected WelcomeConfig mConfig;
    /**
     * Null until initView runs. getRootView returns the same reference.
     */
    public View mRootView;
    // 上下文
    private Context mContext;

    public void initView() {
        // The view is inflated without a parent, so the caller must attach mRootView to its
        // container itself.
        mRootView = LayoutInflater.from(mContext).inflate(getLayoutResId(), null);
        // A layout may lack some of these ids, and the lookup then yields null; populateData and
        // setVideoImage check the title, summary, image and video views before using them.
        mBannerImage = (SimpleDraweeView) mRootView.findViewById(R.id.clinic_banner_list_item_headimage);
        mGifImageView = (GifImageView) mRootView.findViewById(R.id.clinic_banner_list_item_gif);
        mBannerDesc = (TextView) mRootView.findViewById(R.id.clinic_banner_list_item_desc);
        mBannerTitle = (TextView) mRootView.findViewById(R.id.clinic_banner_list_item_title);
        mVideoImageView = (ImageView) mRootView.findViewById(R.id.clinic_banner_list_item_video);
    }

    public void setContext(Context context) {
        mContext = context;
    }

    /**
     * Does nothing when the config has no resource URL, and in that case no report is sent either.
     * Otherwise it reports the config first and then navigates, so every click that navigates is
     * counted.
     */
    protected void handleBannerClicked() {
        if (TextUtils.isEmpty(mConfig.getResourceUrl())) {
            return;
        }
        int ext02 = mConfig.getExt02();
        DataReportManager.getInstance().reportWelcomeConfig(mConfig);
        // 1,webview
        if (ext02 == 1) {
            ActivityUtils.startCustomWebView(mContext, "", mConfig.getResourceUrl());
        } else {
            // The context is cast to Activity here, so the context given to setContext must be an
            // Activity for this branch to work.
            new JsonIntentDispatcher().dispatch((Activity) mContext, mConfig.getResourceUrl());
        }
    }

    /**
     * Stores the config and redraws at once. Calling it again with another config rebinds the same
     * views.
     */
    public void setData(WelcomeConfig config) {
        mConfig = config;
        populateData();
    }

    /**
     * A null config returns early and leaves whatever the views last showed. The image and video
     * marker are refreshed only when the layout contains the head image view.
     */
    protected void populateData() {
        if (mConfig == null) {
            return;
        }
        if (mBannerTitle != null) {
            if (TextUtils.isEmpty(mConfig.getResourceTitle())) {
                mBannerTitle.setVisibility(View.GONE);
            } else {
                mBannerTitle.setVisibility(View.VISIBLE);
                mBannerTitle.setText(mConfig.getResourceTitle());
            }
        }
        if (mBannerDesc != null) {
            if (TextUtils.isEmpty(mConfig.getResourceSummary())) {
                mBannerDesc.setVisibility(View.GONE);
            } else {
                mBannerDesc.setVisibility(View.VISIBLE);
                mBannerDesc.setText(mConfig.getResourceSummary());
            }
        }
        if (mBannerImage != null) {
            setHeadImage();
            setVideoImage();
        }
    }

    protected void setHeadImage() {
        String headImage = mConfig.getResourceImage();
        // GIF detection is a case-insensitive suffix test, so "a.GIF" matches. An empty or null
        // image name falls to the else branch.
        if (!TextUtils.isEmpty(headImage) && headImage.toLowerCase().endsWith(".gif")) {
            mGifImageView.setVisibility(View.VISIBLE);
            mBannerImage.setVisibility(View.GONE);
            try {
                // The URL requested is the "_android" variant built by getImageUrl, not the raw
                // resource image.
                final String finalUrl = getImageUrl(headImage);
                // On a cache hit the GIF is drawn right away, with no download.
                File file = FrescoImageLoader.getCachedFile(finalUrl);
                if (file != null && file.exists()) {
                    setGifImageDrawable(mGifImageView, file);
                } else {
                    // On a cache miss the file is prefetched. The callback hops to the UI thread
                    // because views may only be changed there. It skips drawing if the activity is
                    // finishing, and it looks the file up in the cache again by finalUrl instead
                    // of using the file passed in.
                    FrescoImageLoader.prefetchToDiskCache2(mContext, finalUrl,
                            new FrescoImageLoader.DownloadCallback() {
                                @Override
                                public void onSuccess(final File file, final String url) {
                                    ((Activity) mContext).runOnUiThread(new Runnable() {
                                        public void run() {
                                            if (((Activity) mContext).isFinishing()) {
                                                return;
                                            }
                                            File file = FrescoImageLoader.getCachedFile(finalUrl);
                                            if (file != null && file.exists()) {
                                                setGifImageDrawable(mGifImageView, file);
                                            }
                                        }
                                    });
                                }

                                @Override
                                public void onProgress(float progress) {

                                }

                                @Override
                                public void onFail() {

                                }
                            });
                }
            } catch (Exception e) {
            }
        } else {
            // For a non-GIF image the GIF view is hidden and the drawee view loads the rewritten
            // URL directly.
            mGifImageView.setVisibility(View.GONE);
            mBannerImage.setVisibility(View.VISIBLE);
            mBannerImage.setImageURI(getImageUrl(headImage));
        }
        // Listeners are attached to both image views because either one may be the visible one,
        // depending on the branch above.
        mBannerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBannerClicked();
            }
        });
        if (mGifImageView != null) {
            mGifImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleBannerClicked();
                }
            });
        }
    }

    /**
     * Decodes the file into a GifDrawable and sets it as the view's background, not its image
     * source. If decoding fails, the exception is caught and the view keeps its previous
     * background.
     */
    private void setGifImageDrawable(GifImageView gifImageView, File file) {
        try {
            GifDrawable gifDrawable = new GifDrawable(file);
            // A file path containing "yugeloop" gets a loop count of 100. Every other GIF keeps
            // the loop count stored in the file.
            if (file.getAbsolutePath().contains("yugeloop")) {
                gifDrawable.setLoopCount(100);
            }
            gifDrawable.addAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationCompleted(int currentLoopNumber) {
                }
            });
            gifImageView.setBackgroundDrawable(gifDrawable);
        } catch (Exception e) {
        }
    }

    /**
     * ext01 is checked for null before the comparison, which unboxes it. Only the value 2 shows
     * the video marker; null or any other value hides it.
     */
    protected void setVideoImage() {
        if (mVideoImageView != null) {
            if (mConfig.getExt01() != null && mConfig.getExt01() == 2) {
                mVideoImageView.setVisibility(View.VISIBLE);
            } else {
                mVideoImageView.setVisibility(View.GONE);
            }
        }
    }

    protected abstract int getLayoutResId();

    public View getRootView() {
        return mRootView;
    }

    /**
     * Joins the name part, "_android.", and the extension part returned by FileUtils. For example,
     * a name of "banner" and an extension of "png" give "banner_android.png".
     */
    private String getImageUrl(String imageUrl) {
        String ext = FileUtils.getExtension(imageUrl);
        String name = FileUtils.getNameWithoutExtension(imageUrl);
        return name + "_android." + ext;
    }
}
