/*
 * Shows the images passed in the `imageUris` extra in a pager with a "current / total" counter and
 * a delete button. Deleting removes the current entry from both the inherited `uris` and
 * `imageViews` lists at the same index, then repositions the pager. `applyOrientation` returns the
 * remaining `uris` under the same `imageUris` key with `RESULT_OK` and finishes. It runs on back
 * press and when the last image is deleted.
 */
package com.oblerio.yixin.discover;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.facebook.drawee.view.SimpleDraweeView;
import com.oblerio.yixin.R;
import com.oblerio.yixin.chat.AbsImageViewerActivity;
import com.oblerio.yixin.common.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;

public class CreateFeedImageViewActivity extends AbsImageViewerActivity implements View.OnClickListener
{
    /**
     * Size of `uris` captured once in `setupViewPager`. Deletions do not update it, so the
     * repositioning check in `setupCloseButton` compares against the starting count.
     */
    private int initialCount;

    @Override
    protected List<Uri> getImageUris() {
        // The extra must hold a serializable `List<Uri>`; the cast is unchecked.
        return (List<Uri>) getIntent().getSerializableExtra("imageUris");
    }

    @Override
    protected View createBottomBar() {
        View rootView = LayoutInflater.from(mActivity).inflate(R.layout.view_create_feed_image_viewer_bottom_bar, null);
        rootView.findViewById(R.id.create_feed_image_viewer_delete).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.create_feed_image_viewer_delete).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The delete button runs `setupCloseButton`, which removes the shown image rather than
            // closing the screen.
            case R.id.create_feed_image_viewer_delete :
                setupCloseButton();
                break;

            default:
                break;
        }
    }

    @Override
    protected void setupViewPager() {
        super.setupViewPager();
        initialCount = uris.size();

        // Every page change refreshes the counter text through `onViewerReady`. The direct call
        // after the listener sets the counter for the first page.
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
    protected void onViewerReady() {
        ((TextView)findViewById(R.id.create_feed_image_viewer_number)).setText((viewPager.getCurrentItem() + 1) + " / " + imageViews.size());
    }

    private void setupCloseButton() {
        if (uris.isEmpty()){
            applyOrientation();
            return;
        }

        View itemView = imageViews.get(viewPager.getCurrentItem());
        String localPath = (String) itemView.getTag();
        SimpleDraweeView photo_drawee_view = (SimpleDraweeView) itemView.findViewById(R.id.photo_drawee_view);
        // A deletion is ignored only when the page has no `photo_drawee_view` and its tag path is
        // not an existing file.
        if (photo_drawee_view == null && !FileUtils.fileExists(localPath)) {
            return;
        }

        // The index is read separately for each removal, before `notifyDataSetChanged`, so both
        // lists lose the same position and stay aligned.
        uris.remove(viewPager.getCurrentItem());
        imageViews.remove(viewPager.getCurrentItem());
        adapter.notifyDataSetChanged();

        // Deleting the last image returns an empty list and closes the viewer.
        if (uris.isEmpty()) {
            applyOrientation();
            return;
        }

        // With 4 images initially, deleting at index 3 moves to 2, and deleting at 0 keeps 0.
        // Deleting at 1 moves to 2.
        if (viewPager.getCurrentItem() == (initialCount - 1)) {
            viewPager.setCurrentItem(viewPager.getCurrentItem() - 1, true);
        } else if (viewPager.getCurrentItem() == 0){
            viewPager.setCurrentItem(viewPager.getCurrentItem(), true);
        }else {
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
        }

        onViewerReady();
    }

    @Override
    public void onBackPressed() {
        // 返回时同步选中的图片uri
        applyOrientation();
        super.onBackPressed();
    }

    private void applyOrientation() {
        Intent intent = new Intent();
        // The cast requires `uris` to be an `ArrayList` at runtime.
        intent.putExtra("imageUris", (ArrayList)uris);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

}
