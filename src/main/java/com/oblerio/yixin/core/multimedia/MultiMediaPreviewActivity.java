/*
 * Full-screen pager that previews local images one page at a time, lets the user select or
 * deselect the current page, and tracks an original-image flag. Intent extras supply the start
 * path, album id, GIF flag, existing selection, selection limit, checkbox state and send-button
 * text. Each change to the selection or to the original flag is sent as a local
 * "select_path_changed" broadcast, and leaving the screen returns RESULT_OK with only an
 * is_send_button flag. Pages are prebuilt views whose tags hold their file paths; onPageSelected,
 * updateSelectionUi and the click handlers read the current path back from those tags.
 */
package com.oblerio.yixin.core.multimedia;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;

import com.oblerio.yixin.common.baseactivity.SlideAnimActivity;
import com.oblerio.yixin.common.component.photoview.PhotoDraweeView;
import com.oblerio.yixin.common.component.photoview.ViewPagerFixed;
import com.oblerio.yixin.common.utils.FileUtils;
import com.oblerio.yixin.common.utils.FileSize;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.R;
import com.oblerio.yixin.core.multimedia.model.MediaInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class MultiMediaPreviewActivity extends SlideAnimActivity implements OnPageChangeListener {
    /**
     * This default stays in place unless the max_select_count extra is present and not -1.
     */
    private int maxSelectCount = 8;
    private ImageView checkBox;
    private View sendButton;
    private ViewPagerFixed viewPager;
    /**
     * This list runs parallel to mediaList: page i shows mediaList.get(i), and its tag holds that
     * file's path.
     */
    private List<View> pageViews = new ArrayList<>();
    /**
     * Filled from the selectedList extra and then changed by the checkbox, the size toggle and the
     * send button; each change is broadcast.
     */
    private List<String> selectedPaths = new ArrayList<>();
    private ArrayList<MediaInfo> mediaList;
    private String currentPath;
    /**
     * One flag shared by all pages, so turning it on for one image applies to every image sent.
     */
    private boolean isOriginal = false;
    private PagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multimedia_preview);
        readMaxSelectCount();
        // The limit and the existing selection have to be loaded before the pager is built,
        // because initPager may call onPageSelected at once.
        initSelectedPaths();
        if (getIntent() != null) {
            currentPath = getIntent().getStringExtra("currentImagePath");
            String currentAlbumId = getIntent().getStringExtra("currentAlbumId");
            boolean canSelectGif = getIntent().getBooleanExtra("canSelectGif", false);
            ImageDataSource source = new ImageDataSource(canSelectGif);
            mediaList = (ArrayList<MediaInfo>) source.loadMedia(mActivity, currentAlbumId);
            List<String> selectedFiles = getIntent().getStringArrayListExtra("selectedList");
            if (selectedFiles != null && !selectedFiles.isEmpty()) {
                List<MediaInfo> infos = new ArrayList<>();
                for (String path : selectedFiles) {
                    // The lookup still searches the full album list, because mediaList is only
                    // replaced after this loop.
                    MediaInfo mediaInfo = findMediaInfo(path);
                    if (mediaInfo != null) {
                        infos.add(mediaInfo);
                    }
                }
                // When a selection is passed in, the pager shows only the selected files that
                // exist in the album, in selection order. For example, two selected paths, one of
                // them filtered out of the album, give a single page.
                mediaList = new ArrayList<>(infos);
            }
        }
        // This is read before initPager, because the first onPageSelected uses isOriginal to set
        // the size toggle.
        isOriginal = readCheckboxState();
        initButtons();
        initPager();
    }

    private void initSelectedPaths() {
        List<String> selectedFiles = getIntent().getStringArrayListExtra("selectedList");
        if (selectedFiles != null && !selectedFiles.isEmpty()) {
            for (int i = 0; i < selectedFiles.size(); i++) {
                selectedPaths.add(selectedFiles.get(i));
            }
        }
    }

    private void initButtons() {
        checkBox = (ImageView) findViewById(R.id.activity_multimedia_preview_checkbox);
        checkBox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pageViews.isEmpty()) {
                    return;
                }
                String path = (String) pageViews.get(viewPager.getCurrentItem()).getTag();
                //数量限制
                if (!selectedPaths.contains(path) && selectedPaths.size() >= maxSelectCount) {
                    ToastUtils.showBottom(mActivity, "最多只能选择" + maxSelectCount + "张图片");
                    return;
                }
                if (selectedPaths.contains(path)) {
                    selectedPaths.remove(path);
                } else {
                    selectedPaths.add(path);
                }
                // The UI is refreshed before the broadcast, which reports the new selection state.
                updateSelectionUi();
                //发广播
                broadcastPathChanged(path);
            }
        });
        findViewById(R.id.view_title_bar_left_btn_layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult(false);
            }
        });
        sendButton = findViewById(R.id.view_title_bar_right_text_btn_layout);
        TextView sendTextView = (TextView) findViewById(R.id.id_btn_confirm);
        String sendCustomText = getIntent().getStringExtra("select_multimedia_send_btn");
        if (!TextUtils.isEmpty(sendCustomText)) {
            sendTextView.setText(sendCustomText);
        }
        sendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //没有选择数据的时候，默认发送当前正在预览的
                if (selectedPaths.size() == 0) {
                    selectedPaths.add(currentPath);
                    broadcastPathChanged(currentPath);
                }
                finishWithResult(true);
            }
        });
    }

    private boolean readCheckboxState() {
        return getIntent().getBooleanExtra("checkbox_state", false);
    }

    private void readMaxSelectCount() {
        if (getIntent() != null) {
            // -1 marks the extra as absent and leaves the default limit in place.
            int maxCount = getIntent().getIntExtra("max_select_count", -1);
            if (maxCount != -1) {
                maxSelectCount = maxCount;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initPager() {
        viewPager = (ViewPagerFixed) findViewById(R.id.activity_multimedia_preview_container);
        // The listener is set before setCurrentItem, so a start index other than 0 fires
        // onPageSelected through the pager.
        viewPager.setOnPageChangeListener(this);
        pageViews.clear();
        if (mediaList != null && !mediaList.isEmpty()) {
            for (int i = 0; i < mediaList.size(); i++) {
                ImageView imageView = createPageView(mediaList.get(i).path);
                pageViews.add(imageView);
            }
        }
        pagerAdapter = new PreviewPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        // An unknown or empty start path gives index 0, so the preview opens on the first page.
        int indexOfPage = indexOfPath(currentPath);
        viewPager.setCurrentItem(indexOfPage);
        // Moving to page 0 on a new pager does not count as a change, so the first page is
        // selected by hand to bind its toggle and checkbox.
        if (indexOfPage == 0 && !pageViews.isEmpty()) {
            //第一页要主动调用切换事件
            onPageSelected(0);
        }
    }

    private int indexOfPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return 0;
        }
        if (pageViews.size() > 0) {
            for (int i = 0; i < pageViews.size(); i++) {
                String targetKey = (String) pageViews.get(i).getTag();
                // Pages built from an empty path have no tag and are skipped instead of matched.
                if (TextUtils.isEmpty(targetKey)) {
                    continue;
                }
                if (targetKey.equals(path)) {
                    return i;
                }
            }
        }
        return 0;
    }

    private ImageView createPageView(String tag) {
        PhotoDraweeView imageViewTouch = new PhotoDraweeView(mActivity);
        imageViewTouch.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The file path becomes the view's tag; with an empty path the view is returned untagged
        // and shows no image.
        if (!TextUtils.isEmpty(tag)) {
            // A GIF is shown in a GifImageView at its natural size, without the zoom of the photo
            // view.
            if (FileUtils.isGif(tag)) {
                GifDrawable gifDrawable = null;
                try {
                    gifDrawable = new GifDrawable(tag);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                GifImageView imageView = new GifImageView(mActivity);
                imageView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                imageView.setImageDrawable(gifDrawable);
                imageView.setTag(tag);
                return imageView;
            } else {
                imageViewTouch.setPhotoUri(Uri.fromFile(new File(tag)));
                imageViewTouch.setTag(tag);
            }
        }
        return imageViewTouch;
    }

    /**
     * The pages are prebuilt, so the adapter only adds and removes the same views instead of
     * creating new ones. Each item object is the view itself, which is why isViewFromObject
     * compares them by identity.
     */
    private class PreviewPagerAdapter extends PagerAdapter {

        public PreviewPagerAdapter() {
            super();
        }

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            // The bound check skips removal when the position is past the end of the page list.
            if (position < pageViews.size()) {
                ((ViewPager) container).removeView(pageViews.get(position));
            }
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(pageViews.get(position));
            return pageViews.get(position);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

    }

    @Override
    public void onPageScrolled(int i, float v, int i2) {
    }

    @Override
    public void onPageSelected(int index) {
        // The new page's path is read before currentPath is changed, because the size toggle and
        // checkbox must reflect the page now on screen.
        String path = (String) pageViews.get(index).getTag();

        bindOriginalToggle(path);
        updateSelectionUi();

        currentPath = path;
    }

    private void updateSelectionUi() {
        // The path is read from the current pager item, which shadows the field of the same name.
        String currentPath = (String) pageViews.get(viewPager.getCurrentItem()).getTag();
        if (selectedPaths.contains(currentPath)) {
            // Image level 1 shows the checked state and level 0 the unchecked state of the
            // checkbox drawable.
            checkBox.setImageLevel(1);
        } else {
            checkBox.setImageLevel(0);
        }
        TextView countTextView = (TextView) findViewById(R.id.activity_multimedia_preview_select_count);
        // The count badge is hidden when nothing is selected and shows the total otherwise.
        if (selectedPaths.size() > 0) {
            countTextView.setVisibility(View.VISIBLE);
        } else {
            countTextView.setVisibility(View.GONE);
        }
        countTextView.setText(String.valueOf(selectedPaths.size()));

        sendButton.setEnabled(selectedPaths.size() >= 0);
    }

    private void bindOriginalToggle(final String path) {
        final TextView sizeView = (TextView) findViewById(R.id.activity_multimedia_preview_size);
        // The click handler is rebound on each page change, so a tap always applies to the path
        // shown now.
        sizeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sizeView.setSelected(!sizeView.isSelected());
                // Turning the original flag on or off also selects the page, and never deselects
                // it, before the broadcast.
                isOriginal = sizeView.isSelected();
                if (!selectedPaths.contains(path)) {
                    selectedPaths.add(path);
                }
                broadcastPathChanged(path);
            }
        });
        MediaInfo mediaInfo = findMediaInfo(path);
        if (mediaInfo != null) {
            FileSize fileSize = new FileSize(mediaInfo.size);
            // The label shows the size of the current file; pages not found in mediaList keep the
            // text from the previous page.
            sizeView.setText("原图 " + fileSize.format2() + fileSize.getUnit());
        }
        sizeView.setSelected(isOriginal);
    }

    private MediaInfo findMediaInfo(String path) {
        // A linear search by exact path equality gives the first match, or null when no entry has
        // that path.
        for (MediaInfo mediaInfo : mediaList) {
            if (mediaInfo.path.equals(path)) {
                return mediaInfo;
            }
        }
        return null;
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    private void broadcastPathChanged(String targetPath) {
        Intent intent = new Intent("select_path_changed");
        intent.putExtra("select_path", targetPath);
        // The selected state is read after the selection has changed, so the receiver gets the new
        // state of this path.
        intent.putExtra("is_selected", selectedPaths.contains(targetPath));
        intent.putExtra("is_original_image", isOriginal);
        LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intent);
    }

    /**
     * Both exits return RESULT_OK; is_send_button tells a send apart from back. The selection
     * itself reaches the caller only through the earlier broadcasts.
     */
    private void finishWithResult(boolean isSendButton) {
        Intent intent = new Intent();
        intent.putExtra("is_send_button", isSendButton);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        finishWithResult(false);
    }
}
