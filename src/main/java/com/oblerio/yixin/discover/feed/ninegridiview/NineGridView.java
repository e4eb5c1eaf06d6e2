/*
 * Lays out up to maxSize feed thumbnails as SimpleDraweeView children: one image at its stored
 * size, or square cells three to a row, with four images as 2x2 or as 2 rows of 3 depending on
 * displayMode. setAdapter trims the list, works out rows and columns, adds or removes children
 * from a reuse cache, marks the overflow count and GIF flags on wrapper cells, stores the trimmed
 * list and requests layout. onMeasure sizes the cells from the offered width, and onLayout places
 * them and asks the shared ImageLoader to load each thumbnail. The constructor converts the
 * defaults from dp and lets XML attributes override them.
 */
package com.oblerio.yixin.discover.feed.ninegridiview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.utils.DensityUtils;
import com.oblerio.yixin.common.utils.FileUtils;
import com.oblerio.yixin.core.model.FeedImageInfo;

import java.util.ArrayList;
import java.util.List;

public class NineGridView extends ViewGroup {

    private int singleImageWidth = 500;
    /**
     * Width-to-height ratio used when a single image has no stored size: height = width / ratio.
     */
    private float singleImageRatio = 1.0f;

    /**
     * 图片间间隔
     */
    private int gridSpacing = 3;

    /**
     * 图片的最大显示个数
     */
    private int maxSize = 9;

    // 1: four images are laid out as 2x2; otherwise four images use 2 rows of 3 columns
    private int displayMode = 0;

    /**
     * The list as trimmed by the last setAdapter; null before the first call, which both onLayout
     * and setAdapter check.
     */
    private List<FeedImageInfo> imageInfoList;

    private NineGridViewAdapter adapter;

    /**
     * Set in setAdapter and read by both measure and layout.
     */
    private int rowCount;// 行数
    private int columnCount;// 列数
    private int itemWidth;// 单个imageView的宽度
    private int itemHeight;// 单个imageView的高度

    /**
     * Static, so one loader is shared by every grid; if it is null, onLayout positions the cells
     * without loading images.
     */
    private static ImageLoader imageLoader;// 图片加载器

    /**
     * Indexed by position; it only grows, so views removed from the grid stay here and are reused
     * when a later list is longer.
     */
    private List<SimpleDraweeView> imageViews;// 用于复用

    public NineGridView(Context context) {
        this(context, null);
    }

    public NineGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NineGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Defaults are converted from dp to px first, so the styled attributes read below override
        // them.
        this.gridSpacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, gridSpacing, dm);
        this.singleImageWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, singleImageWidth, dm);

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.NineGridView);
        // Indices are positions in R.styleable.NineGridView, so reordering the attributes there
        // changes which value each line reads.
        gridSpacing = (int) array.getDimension(0, gridSpacing);
        singleImageWidth = array.getDimensionPixelSize(4, singleImageWidth);
        singleImageRatio = array.getFloat(3, singleImageRatio);
        maxSize = array.getInt(1, maxSize);
        displayMode = array.getInt(2, displayMode);
        array.recycle();

        imageViews = new ArrayList<>();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int totalHeight = 0;

        int width = MeasureSpec.getSize(widthMeasureSpec);
        int totalWidth = width;
        // Despite the name, this is the content width (width minus horizontal padding), which must
        // fit three cells and two gaps.
        int height = width - getPaddingLeft() - getPaddingRight();

        if (imageInfoList != null && imageInfoList.size() > 0) {
            if(imageInfoList.size() == 1) {
                itemWidth = imageInfoList.get(0).getImageViewWidth();
                itemHeight = imageInfoList.get(0).getImageViewHeight();

                // Fallback when the image has no stored size: 60% of the screen width, with height
                // from the ratio; on a 1080 px screen with ratio 1.0 this gives 648 x 648.
                if(itemWidth == 0 && itemHeight == 0) {
                    itemWidth = (int)(DensityUtils.getScreenWidth(getContext()) * 0.6);
                    itemHeight = (int)(itemWidth / singleImageRatio);
                }
            }
            else {
                // With 1000 px of content and 9 px spacing, each square cell is (1000 - 18) / 3 =
                // 327 px, the integer division dropping any remainder.
                itemWidth = itemHeight = (height - gridSpacing * 2) / 3;
            }

            // Width is rebuilt from the cells, so a single image or a 2-column layout can be
            // narrower than the offered width; with no images the height stays 0.
            totalWidth = itemWidth * columnCount + gridSpacing * (columnCount - 1) + getPaddingLeft() + getPaddingRight();
            totalHeight = itemHeight * rowCount + gridSpacing * (rowCount - 1) + getPaddingTop() + getPaddingBottom();
        }

        setMeasuredDimension(totalWidth, totalHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (imageInfoList == null) {
            return;
        }

        int size = imageInfoList.size();
        for (int i = 0; i < size; i++) {
            // Expects a child at every index of the list, which setAdapter keeps by matching the
            // child count to the list size.
            SimpleDraweeView child = (SimpleDraweeView) getChildAt(i);

            int rowNum = i / columnCount;
            // With 3 columns, index 4 falls in row 1, column 1.
            int columnNum = i % columnCount;
            int childLeft = (itemWidth + gridSpacing) * columnNum + getPaddingLeft();
            int childTop = (itemHeight + gridSpacing) * rowNum + getPaddingTop();
            int childRight = childLeft + itemWidth;
            int childBottom = childTop + itemHeight;
            child.layout(childLeft,
                    childTop,
                    childRight,
                    childBottom);

            // 加载图片，可扩展成自己项目中常用的图片加载框架
            if (imageLoader != null)
                imageLoader.load(getContext(), child, imageInfoList.get(i).thumbnailUrl);
        }
    }

    public void setAdapter(NineGridViewAdapter adapter) {
        this.adapter = adapter;
        // Reads the adapter's full list; only the trimmed list is stored in this view.
        List<FeedImageInfo> imageInfoList = adapter.getImageInfo();
        if (imageInfoList == null || imageInfoList.isEmpty()) {
            setVisibility(GONE);
            return;
        } else {
            setVisibility(VISIBLE);
        }
        final int itemCount = imageInfoList.size();
        if (maxSize > 0 && itemCount > maxSize) {
            // subList returns a view backed by the adapter's list rather than a separate list.
            imageInfoList = imageInfoList.subList(0, maxSize);
        }
        final int itemSize = imageInfoList.size();

        // Ceiling division: 7 images give 2 + 1 = 3 rows, and a single image takes one column.
        rowCount = (itemSize / 3) + ((itemSize % 3 == 0) ? 0 : 1);        // 行数
        columnCount = itemSize == 1 ? 1 : 3;
        if (displayMode == 1) {
            if (itemSize == 4) {
                rowCount = 2;
                columnCount = 2;
            }
        } else {
            if (itemSize == 4) {
                rowCount = 2;
                columnCount = 3;
            }
        }

        // On the first bind every cell is added; on later binds only the difference from the
        // previous list size is added or removed at the end.
        if (this.imageInfoList == null) {
            for (int i = 0; i < itemSize; i++) {
                SimpleDraweeView iv = getImageView(i);
                if (iv == null) {
                    return;
                }
                addView(iv, generateDefaultLayoutParams());
            }
        } else {
            // Relies on the current child count equalling the previous list's size.
            final int oldViewCount = this.imageInfoList.size();
            if (oldViewCount > itemSize) {
                removeViews(itemSize, oldViewCount - itemSize);
            } else if (oldViewCount < itemSize) {
                for (int i = oldViewCount; i < itemSize; i++) {
                    SimpleDraweeView iv = getImageView(i);
                    if (iv == null) {
                        return;
                    }

                    addView(iv, generateDefaultLayoutParams());
                }
            }
        }


        // The last visible cell shows how many images are hidden, e.g. 12 images with a limit of 9
        // shows 3; otherwise the count is cleared. With fewer children than maxSize, getChildAt
        // returns null and the instanceof check skips it.
        if(this.adapter.getImageInfo().size() > maxSize) {
            View childAt = getChildAt(maxSize - 1);
            if(childAt instanceof NineGridViewWrapper)
                ((NineGridViewWrapper) childAt).setMoreNum(this.adapter.getImageInfo().size() - maxSize);
        } else {
            View childAt = getChildAt(maxSize - 1);
            if(childAt instanceof NineGridViewWrapper)
                ((NineGridViewWrapper) childAt).setMoreNum(0);
        }


        // Each cell's GIF flag is derived from its thumbnail URL.
        for (int i = 0; i < imageInfoList.size(); ++i) {
            boolean isGif = FileUtils.isGif(imageInfoList.get(i).thumbnailUrl);

            View childAt = getChildAt(i);
            if(childAt instanceof NineGridViewWrapper)
                ((NineGridViewWrapper) childAt).setIsGif(isGif);
        }


        // Stored only after the child adjustment above, which needed the previous list's size.
        this.imageInfoList = imageInfoList;
        requestLayout();
    }


    /**
     * The click listener captures position, so a cached view always reports its fixed index, while
     * the list passed on is read from the adapter at click time.
     */
    private SimpleDraweeView getImageView(final int position) {
        SimpleDraweeView imageView;
        if (position < imageViews.size()) {// 从复用列表拿
            imageView = imageViews.get(position);
        } else {// 创建新的，并放入复用列表
            imageView = adapter.generateImageView(getContext());
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    adapter.onImageItemClick(getContext(), NineGridView.this, position, adapter.getImageInfo());
                }
            });
            imageViews.add(imageView);
        }

        // 处理重用
        GenericDraweeHierarchy hierarchy = imageView.getHierarchy();

        // The placeholder is reset on every call so a reused cell starts from the default image.
        hierarchy.setPlaceholderImage(R.drawable.bg_feed_image_default, ScalingUtils.ScaleType.CENTER_INSIDE);

        imageView.setHierarchy(hierarchy);

        return imageView;
    }

    /**
     * Setters store the value without requesting layout; it takes effect on the next measure and
     * layout pass.
     */
    public void setGridSpacing(int gridSpacing) {
        this.gridSpacing = gridSpacing;
    }

    public void setSingleImageSize(int singleImageSize) {
        this.singleImageWidth = singleImageSize;
    }

    public void setSingleImageHeight(int singleImageHeight) {
        this.singleImageHeight = singleImageHeight;
    }

    public void setSingleImageRatio(float ratio) {
        this.singleImageRatio = ratio;
    }


    /**
     * Applies from the next setAdapter; a value of 0 or less skips trimming.
     */
    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }

    public int getMaxSize() {
        return maxSize;
    }

    private int singleImageHeight = 500;


    /**
     * Replaces the loader for all grids in the process.
     */
    public static void setImageLoader(ImageLoader imageLoader) {
        NineGridView.imageLoader = imageLoader;
    }

    public static ImageLoader getImageLoader() {
        return imageLoader;
    }

    /**
     * 自定义的图片加载器，用于扩展自己项目中的图片加载框架
     */
    public interface ImageLoader {
        void load(Context context, SimpleDraweeView imageView, String url);
    }
}
