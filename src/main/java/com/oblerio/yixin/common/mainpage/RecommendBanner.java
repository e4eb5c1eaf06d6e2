/*
 * Builds an auto-scrolling banner of topic pages inside the parent view's banner root, with one
 * inflated page per topic, and a click on a page reports its topic to the listener. setTopics
 * builds the pages through createBannerItem. That method shows cached GIFs from disk, hands other
 * images to a Fresco view by URL, and records uncached GIF URLs in failedGifUrls. loadBanners then
 * either gives the pages to a new AutoScrollBanner, or prefetches the recorded GIFs to disk and
 * calls setTopics again once all have arrived, falling back to the current pages if a download
 * fails. Once a download pass starts, pendingUrls and failedGifUrls are one shared list, so
 * downloads and rebuilds work through the same collection.
 */
package com.oblerio.yixin.common.mainpage;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.component.ScreenIndicator;
import com.oblerio.yixin.common.component.photoview.ViewPagerFixed;
import com.oblerio.yixin.core.FrescoImageLoader;
import com.oblerio.yixin.core.component.AutoScrollBanner;
import com.oblerio.yixin.core.model.RecommendTopics;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import pl.droidsonroids.gif.AnimationListener;
import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class RecommendBanner {
    protected Activity activity;
    private View parentView;
    protected View bannerRootView;
    /**
     * Pages for the current topics in topic order; cleared and refilled on every setTopics call.
     */
    protected List<View> bannerViews = new ArrayList<>();
    private AutoScrollBanner bannerManager;
    private LayoutInflater inflater;
    private OnBannerClickListener listener;
    /**
     * After the first download pass this is the same list object as failedGifUrls, so a removal
     * here also empties that list.
     */
    private List<String> pendingUrls = new ArrayList<>();
    /**
     * Filled by createBannerItem with each uncached GIF URL, at most once per URL, and passed to
     * loadBanners as the set to download.
     */
    List<String> failedGifUrls = new ArrayList<>();

    /**
     * The parent view must contain the banner root id, because the root is looked up once here and
     * used by every later call.
     */
    public RecommendBanner(Activity activity,View parentView,OnBannerClickListener listener)
    {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        this.parentView = parentView;
        this.listener = listener;
        this.findBannerRoot();
    }
    private void findBannerRoot()
    {
        this.bannerRootView = this.parentView.findViewById(R.id.recommend_fragment_banner_root_view);
    }


    public void setTopics(List<RecommendTopics> topics)
    {
        // Both lists are cleared first so that pages and GIF URLs from an earlier call don't carry
        // over; when the lists are shared, this also empties pendingUrls.
        this.bannerViews.clear();
        this.failedGifUrls.clear();
        if(topics != null && topics.size() != 0)
        {
            for(int index = 0; index < topics.size(); ++index)
            {
                // Each page captures its own topic, so a click reports the topic at that page's
                // index.
                final RecommendTopics topic = topics.get(index);
                View itemView = this.createBannerItem(topic);
                itemView.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View v)
                    {
                        if(RecommendBanner.this.listener != null)
                        {
                            RecommendBanner.this.listener.onBannerClick(topic);
                        }

                    }
                });
                this.bannerViews.add(itemView);
            }

            // Runs only after every page is built, because createBannerItem fills failedGifUrls
            // while inflating.
            this.loadBanners(this.failedGifUrls, topics);
        }
        else {
            // A null or empty list hides the whole banner root.
            this.bannerRootView.setVisibility(View.GONE);
        }
    }

    private void loadBanners(List<String> gifUrls, final List<RecommendTopics> topics)
    {
        ViewPagerFixed pager = (ViewPagerFixed)this.bannerRootView.findViewById(R.id.recommend_fragment_operation_pager);
        ScreenIndicator indicator = (ScreenIndicator)this.bannerRootView.findViewById(R.id.recommend_fragment_layout_indicator);
        // The old manager is stopped before a new one is built on the same pager and indicator.
        if(this.bannerManager != null)
        {
            this.bannerManager.stop();
        }
        this.bannerManager = new AutoScrollBanner(this.activity,pager,indicator,true);
        // While any GIF is uncached, auto-scroll is stopped and no pages are handed to the
        // manager. The banner is rebuilt through setTopics once every download has succeeded,
        // or shown with placeholder pages if a download fails.
        if(!gifUrls.isEmpty())
        {
            this.bannerManager.stop();
            // The passed list is shared rather than copied; when called from setTopics, this is
            // failedGifUrls itself.
            this.pendingUrls = gifUrls;
            Iterator<String> iterator = gifUrls.iterator();

            while(iterator.hasNext())
            {
                String url = iterator.next();
                FrescoImageLoader.prefetchToDiskCache2(this.activity, url, new FrescoImageLoader.DownloadCallback()
                {
                    public void onProgress(float progress)
                    {
                    }

                    public void onSuccess(File file, String downloadedUrl)
                    {

                        // Two topics with the same GIF URL queued it only once, so one successful
                        // download clears it for both.
                        RecommendBanner.this.pendingUrls.remove(downloadedUrl);

                        // rebuild the banner once every pending GIF is cached
                        if (RecommendBanner.this.pendingUrls.isEmpty())
                        {
                            RecommendBanner.this.activity.runOnUiThread(new Runnable()
                            {
                                public void run()
                                {
                                    if(RecommendBanner.this.activity.isFinishing())
                                    {
                                        return;
                                    }
                                    // If getCachedFile now finds every GIF, the rebuild queues
                                    // nothing and loadBanners reaches setViews.
                                    RecommendBanner.this.setTopics(topics);
                                }
                            });

                        }

                    }

                    public void onFail()
                    {
                        RecommendBanner.this.activity.runOnUiThread(new Runnable()
                        {
                            public void run()
                            {
                                // An empty list means another failure already fell back or every
                                // download finished, so only the first failure rebuilds the
                                // banner.
                                if(RecommendBanner.this.activity.isFinishing() || RecommendBanner.this.pendingUrls.isEmpty())
                                {
                                    return;
                                }
                                // An empty URL list forces the setViews branch with the pages
                                // built earlier, whose GIF slots show the default drawable.
                                RecommendBanner.this.loadBanners(new ArrayList<String>(), topics);
                                // Cleared after loadBanners, so a URL that createBannerItem
                                // re-queues for the extra first-topic page is dropped too, and
                                // later onFail runs stop at the emptiness check.
                                RecommendBanner.this.pendingUrls.clear();
                            }
                        });
                    }

                });
            }
        }
         else if(topics != null && !topics.isEmpty())
        {
            // Besides the pages, the manager receives a separately inflated page for the first
            // topic.
            this.bannerManager.setViews(this.bannerViews,this.createBannerItem(topics.get(0)));
        }
    }

    private View createBannerItem(RecommendTopics topic)
    {
        String imageUrl = topic.getHeadImgPhone();
        // Each call inflates a new view, so the extra first-topic page is a different view from
        // the first entry in bannerViews.
        View itemView = this.inflater.inflate(R.layout.view_recommend_top_banner_view_pager_item, null);
        if(!TextUtils.isEmpty(imageUrl))
        {
            itemView.setTag(imageUrl);
            // The extension check ignores case, so "A.GIF" also takes the GIF path.
            if(imageUrl.toLowerCase().endsWith(".gif"))
            {
                try
                {
                    GifImageView gifView = (GifImageView)itemView.findViewById(R.id.view_discover_banner_view_gif);
                    gifView.setVisibility(View.VISIBLE);
                    File cachedFile = FrescoImageLoader.getCachedFile(imageUrl);
                    // A GIF is drawn only from a file already on disk; otherwise the default
                    // drawable fills in and the URL is queued for prefetch.
                    if(cachedFile != null && cachedFile.exists())
                    {
                        this.loadGifInto(gifView, cachedFile);
                    }

                    else
                    {
                        gifView.setBackgroundResource(R.drawable.icon_default_discover_banner_view);
                        if(!this.failedGifUrls.contains(imageUrl))
                        {
                            this.failedGifUrls.add(imageUrl);
                        }
                    }
                }

                catch (Exception e)
                {

                }
            }
            else
            {
                SimpleDraweeView imageView = (SimpleDraweeView)itemView.findViewById(R.id.view_discover_banner_view_image);
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageURI(Uri.parse(imageUrl));
            }
        }
        else
        {
            // With no image URL, the image view is shown without any image being set.
            SimpleDraweeView defaultView = (SimpleDraweeView)itemView.findViewById(R.id.view_discover_banner_view_image);
            defaultView.setVisibility(View.VISIBLE);
        }
        return itemView;
    }

    public interface OnBannerClickListener {

        public void onBannerClick(RecommendTopics topic);
    }

    /**
     * Decodes the file into a GifDrawable and sets it as the view's background, not as its image
     * source.
     */
    private void loadGifInto(GifImageView iv, File file) {
            try {
                final GifDrawable gifDrawable = new GifDrawable(file);
                if (file.getAbsolutePath().contains("yugeloop")) { // hard code for loop banner image
                    gifDrawable.setLoopCount(100);
                }
                gifDrawable.addAnimationListener(new AnimationListener() {
                    @Override
                    public void onAnimationCompleted(int loopNumber) {
                    }
                });
                iv.setBackgroundDrawable(gifDrawable);
            } catch (Exception e) {
            }
    }

}
