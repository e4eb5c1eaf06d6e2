/*
 * Shows a game's ranking screen with a swipeable strip of guide pages, once the game's
 * downloadable module is known to be present. onCreate reads the game from the intent, registers a
 * local broadcast receiver, then starts the module load. Only a successful load builds the title
 * bar, the ranking sub view and the guide pager, because their images are read from the module's
 * folder. The receiver passes ranking updates to the sub view and closes the screen when a
 * download is canceled; onDestroy unregisters it. The guide pages live in mPageViews, which the
 * adapter reads from and whose size the indicator mirrors.
 */
package com.oblerio.yixin.game;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.oblerio.yixin.R;
import com.oblerio.yixin.common.baseactivity.SlideAnimActivity;
import com.oblerio.yixin.common.component.ScreenIndicator;
import com.oblerio.yixin.common.task.LibDynamicLoader;
import com.oblerio.yixin.common.okhttp.callback.DownloadCallback;
import com.oblerio.yixin.common.utils.DensityUtils;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.game.view.AbsGameRankingSubView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GameRankingActivity extends SlideAnimActivity {

    /**
     * Game passed in the "yuge_game" extra; every later step reads its module name, images, texts
     * and theme from it.
     */
    private YugeGame mYugeGame;

    /**
     * Stays null until the module has loaded, or for good if the factory returns null, so ranking
     * broadcasts that arrive in that time are dropped.
     */
    private AbsGameRankingSubView mGameRankingSubView;

    private ViewPager mViewPager;

    private ScreenIndicator mScreenIndicator;

    protected PagerAdapter mPagerAdapter;

    /**
     * Inflated guide pages, one per guide image id, in page order; GuidePagerAdapter serves each
     * position straight from this list.
     */
    protected List<View> mPageViews = new ArrayList<View>();
    private BroadcastReceiver mLocalReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setFullScreen();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_ranking);

        // Has to run before the load step, which reads mYugeGame and returns early when it is
        // null.
        parseResFromIntent();

        registerLocalReceiver();

        checkIfDownloadLib();
    }

    /**
     * A missing extra finishes the activity, but onCreate still carries on, so later steps guard
     * against a null game.
     */
    private void parseResFromIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            mYugeGame = (YugeGame) intent.getSerializableExtra("yuge_game");
            if (mYugeGame == null) {
                finish();
            }
        }
    }

    private void registerLocalReceiver() {

        // An existing receiver is reused, while the filter is rebuilt on each call.
        if (mLocalReceiver == null) {
            mLocalReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // The filter admits only this action and "lib_download_canceled", so the else
                    // branch handles a canceled module download by closing the screen.
                    if (intent.getAction().equals("com.oblerio.yixin.game_ranking_changed")) {
                        GameLevel gameLevel = (GameLevel) intent.getSerializableExtra("game_level");
                        if (gameLevel != null && mGameRankingSubView != null) {
                            mGameRankingSubView.notifyRankingChanged(gameLevel);
                        }
                    } else {
                        finish();
                    }
                }
            };
        }
        IntentFilter localIntentFilter = new IntentFilter("lib_download_canceled");
        localIntentFilter.addAction("com.oblerio.yixin.game_ranking_changed");
        LocalBroadcastManager.getInstance(mActivity).registerReceiver(mLocalReceiver, localIntentFilter);
    }

    /**
     * Views are built only in onSuccess, so nothing that needs module files is touched when the
     * load fails or is canceled.
     */
    private void checkIfDownloadLib() {
        // No game was passed in; the activity is already finishing
        if (mYugeGame == null) {
            return;
        }

        LibDynamicLoader loader = new LibDynamicLoader(mActivity, mYugeGame.getModuleName(), true);
        loader.load(mActivity, new DownloadCallback() {

            @Override
            public void onSuccess(String dirName, File dir) {
                setupTitleBar();
                setupViews();
            }

            @Override
            public void onProgressChanged(String dirName, long bytesRead, long contentLength) {
            }

            // On failure the error text is shown as a bottom toast and the screen closes; progress
            // updates are ignored.
            @Override
            public void onFail(String dirName, String errorMessage) {
                ToastUtils.showBottom(mActivity, errorMessage);
                finish();
            }
        });
    }

    private void setupTitleBar() {
        ImageView back = (ImageView) findViewById(R.id.activity_game_ranking_back);

        // A custom back image is used only when the game names one; otherwise the image from the
        // layout stays.
        if (!TextUtils.isEmpty(mYugeGame.getTitleBarBackImagePath())) {

            Bitmap bitmap = GameUtil.getBitmapFromResPath(mYugeGame.getModuleName(), mYugeGame.getTitleBarBackImagePath());

            back.setImageBitmap(bitmap);
        }

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initGameRankingView() {

        LinearLayout stubView = (LinearLayout) findViewById(R.id.activity_game_ranking_view_container);

        // The factory may return null, in which case no ranking view is added and ranking
        // broadcasts have no target.
        mGameRankingSubView = GameGankingSubViewFactory.createSubView(mActivity, mYugeGame);
        if (mGameRankingSubView != null) {
            stubView.addView(mGameRankingSubView);
            // initData is called only after the view has been attached to the container.
            mGameRankingSubView.initData();
        }
    }

    private void setupViews() {

        initGameRankingView();

        // The themed area's background comes from the first entry of the game's colour theme
        // array, so that array must hold at least one drawable id.
        findViewById(R.id.activity_game_ranking_color_theme).setBackgroundDrawable(getResources().getDrawable(mYugeGame.getColorTheme()[0]));

        // One indicator dot per guide image, the same count as the pages setupViewPager inflates.
        setupScreenIndicator(mYugeGame.getGuideImageIds().length);
        setupViewPager();
    }

    /**
     * Any failure while unregistering is swallowed, so onDestroy always completes.
     */
    private void unregisterLocalReceiver() {
        try {
            LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(mLocalReceiver);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterLocalReceiver();
    }

    private void setupScreenIndicator(int count) {

        mScreenIndicator = (ScreenIndicator) findViewById(R.id.activity_game_ranking_indicator);
        mScreenIndicator.setPointDrawables(R.drawable.bg_common_gray_point_10px_pressed, R.drawable.bg_common_gray_point_10px_normal);//设置图片
        // Page 0 starts out marked, matching setCurrentItem(0) on the pager.
        mScreenIndicator.setPages(count, 0, null);
    }

    private void setupViewPager() {

        mViewPager = (ViewPager) findViewById(R.id.activity_game_ranking_viewpager);

        // For Klotski, matched by identity, the pager is set to 160 dp tall inside a 180 dp
        // parent; other games keep the layout's heights.
        if (mYugeGame == YugeGame.KLOTSKI) {
            mViewPager.getLayoutParams().height = DensityUtils.dp2px(mActivity, 160.0F);
            ((ViewGroup) mViewPager.getParent()).getLayoutParams().height = DensityUtils.dp2px(mActivity, 180.0F);
        }

        mViewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mViewPager.setFadingEdgeLength(0);
        mViewPager.setVerticalScrollBarEnabled(false);
        mViewPager.setHorizontalScrollBarEnabled(false);

        String[] imagesId = mYugeGame.getGuideImageIds();
        String[] imagesText = mYugeGame.getGuideImageTexts();


        // imagesText is read with the same index, so the game must supply at least as many texts
        // as image ids; a missing image file gives a null bitmap from GameUtil and an empty image
        // view.
        for (int i = 0; i < imagesId.length; i++) {
            View page = LayoutInflater.from(this).inflate(R.layout.view_lost_fish_ranking_view_pager, null);

            ImageView imageView = (ImageView) page.findViewById(R.id.lost_fish_ranking_guide_view_pager_image);
            TextView text = (TextView) page.findViewById(R.id.lost_fish_ranking_guide_view_pager_tip);

            Bitmap bitmap = GameUtil.getBitmapFromResPath(mYugeGame.getModuleName(), imagesId[i]);
            imageView.setImageBitmap(bitmap);

            text.setText(imagesText[i]);
            mPageViews.add(page);
        }

        GuidePagerAdapter mGuidePagerAdapter = new GuidePagerAdapter();
        mPagerAdapter = mGuidePagerAdapter;
        mViewPager.setAdapter(mGuidePagerAdapter);
        mViewPager.setCurrentItem(0);
        // Moves the indicator dot whenever another page is selected.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                mScreenIndicator.setCurrentPage(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

        });
    }

    /**
     * Pager adapter over mPageViews that uses each page View itself as the item key, which is why
     * isViewFromObject compares by identity.
     */
    private class GuidePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mPageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            // Removes the view only while the position still exists in the list.
            if (position < mPageViews.size())
                ((ViewPager) container).removeView(mPageViews.get(position));
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(mPageViews.get(position));
            // Returning the page view itself lets isViewFromObject match it when the pager asks.
            return mPageViews.get(position);
        }
    }
}
