/*
 * Hosts a full-size horizontal RecyclerView of cover images and draws a vertical marker line down
 * its center, over the children. Scrolling becomes a progress fraction: the scroll offset divided
 * by the scrollable distance (range minus extent). That fraction goes to an OnSeekListener while
 * scrolling, whenever it moves more than 0.01 from the last report, and again when scrolling
 * settles. scrollToStart sets a flag that swallows the next settle report. BaseCoverAdapter pads
 * the first and last item by half the spacing.
 */
package com.oblerio.yixin.discover.feed.videocover;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.oblerio.yixin.R;
import com.oblerio.yixin.common.utils.Logger;

import java.util.List;

/**
 * 滑动选取封面Layout<br>
 * 拥有1个RecyclerView<br>
 * 默认RecyclerView可拖动
 */
public class VideoCoverSeekLayout<T> extends FrameLayout {
    private RecyclerView recyclerView;
    private Paint paint;
    private LinearLayoutManager layoutManager;
    //线颜色、宽度config
    private int lineColor = getResources().getColor(R.color.yuge_blue);
    private int lineWidth = 8;

    private OnSeekListener seekListener;
    /**
     * Set by scrollToStart; the next idle state clears it and is skipped without a progress
     * report.
     */
    private boolean suppressCallback = false;
    /**
     * Updated only when onScrolled sends a report, so slow drifting adds up until it passes 0.01
     * and is then reported in one step.
     */
    private float lastProgress = 0f;

    public VideoCoverSeekLayout(Context context) {
        super(context);
        init();
    }

    public VideoCoverSeekLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VideoCoverSeekLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        initPaint();
        initRecyclerView();
    }

    private void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(lineColor);
        paint.setStrokeWidth(lineWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    private void initRecyclerView() {
        recyclerView = new RecyclerView(getContext());

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        recyclerView.setLayoutParams(params);

        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // When scrolling settles, the final position is reported even if it is within 0.01
                // of lastProgress, unless scrollToStart began this scroll.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (suppressCallback) {
                        suppressCallback = false;
                        return;
                    }
                    //通过计算RecycleView的RangeX与OffsetX得到比例
                    float scrollOffsetX = recyclerView.computeHorizontalScrollOffset();
                    final float scrollRange = recyclerView.computeHorizontalScrollRange();
                    final float scrollExtent = recyclerView.computeHorizontalScrollExtent();
                    final float scrollable = scrollRange - scrollExtent;
                    // Example: range 2000, extent 1000 and offset 250 give 250 / 1000 = 0.25;
                    // content no wider than the view has nothing to scroll and reports 0.
                    final float scrollPosition = scrollable > 0 ? scrollOffsetX / scrollable : 0f;
                    //拿到比例之后进行回调比例
                    if (seekListener != null) {
                        seekListener.onProgress(scrollPosition);
                    }
                } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    if (seekListener != null) {
                        seekListener.onScrollStart();
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                //通过计算RecyclerView的RangeX与OffsetX得到比例
                int scrollOffsetX = recyclerView.computeHorizontalScrollOffset();

                Logger.logDebug("VideoCoverSeekLayout", "dx=" + dx + ",dy=" + dy + " ,scrollOffsetX=" + scrollOffsetX);

                float scrollRangeX = recyclerView.computeHorizontalScrollRange();
                float scrollExtentX = recyclerView.computeHorizontalScrollExtent();
                float scrollPosition = scrollOffsetX / (scrollRangeX - scrollExtentX);

                Logger.logDebug("VideoCoverSeekLayout", "scrollPosition=" + scrollPosition);

                float diff = Math.abs(scrollPosition - lastProgress);

                // The suppress flag is not checked here, so a scroll started by scrollToStart
                // still reports progress while it moves.
                if (seekListener != null && diff > 0.01d) {
                    //拖动/fling过程中回调progress
                    lastProgress = scrollPosition;
                    seekListener.onProgress(scrollPosition);
                }
            }
        });
        addView(recyclerView);
    }

    public void setAdapterAndListener(BaseCoverAdapter<T> adapter, OnSeekListener listener) {
        this.seekListener = listener;
        this.recyclerView.setAdapter(adapter);
    }

    public void scrollToStart() {
        if (recyclerView != null) {
            // 抑制本次手动滚动引起的 progress 回调
            suppressCallback = true;
            recyclerView.smoothScrollToPosition(0);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawn after super.dispatchDraw so the line sits on top of the images; width / 2 is
        // integer division, so a width of 1081 puts the line at x = 540.
        super.dispatchDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        float lineX = width / 2;
        float lineTop = 0;
        float lineBottom = height;
        canvas.drawLine(lineX, lineTop, lineX, lineBottom, paint);
    }

    public static abstract class OnSeekListener {
        public abstract void onScrollStart();

        public abstract void onProgress(float progress);
    }

    public static class BaseCoverViewHolder extends RecyclerView.ViewHolder {
        public BaseCoverViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Looks the view up by id on each call; the view with resId must be an ImageView or the
         * cast fails.
         */
        public void setImage(int resId, Bitmap bitmap) {
            ImageView image = (ImageView) itemView.findViewById(resId);
            image.setImageBitmap(bitmap);
        }
    }

    /**
     * 基类Adapter
     */
    public static abstract class BaseCoverAdapter<T> extends RecyclerView.Adapter {
        private Context context;
        private List<T> items;
        private int layoutRes;
        private int spacing;

        public BaseCoverAdapter(Context context, int layoutRes, List<T> items, int spacing) {
            this.context = context;
            this.layoutRes = layoutRes;
            this.items = items;
            this.spacing = spacing;
        }

        public BaseCoverViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
            // Inflating with no parent leaves the root's XML layout params unapplied, so itemView
            // may start without LayoutParams and bindHolder then makes wrap-content ones.
            View view = LayoutInflater.from(context).inflate(layoutRes, null);
            return new BaseCoverViewHolder(view);
        }

        public void bindHolder(BaseCoverViewHolder holder, int position) {
            if (items != null) {
                RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
                if (lp == null) {
                    lp = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT);
                }
                // Holders are recycled, so every branch sets both margins to undo an earlier
                // position's. Example: spacing 20 gives the first item a 10 px left margin and the
                // last a 10 px right margin; a single item takes only this branch and gets just
                // the left one.
                if (position == 0) {
                    lp.leftMargin = spacing / 2;
                    lp.rightMargin = 0;
                } else if (position == items.size() - 1) {
                    lp.leftMargin = 0;
                    lp.rightMargin = spacing / 2;
                } else {
                    lp.leftMargin = 0;
                    lp.rightMargin = 0;
                }
                holder.itemView.setLayoutParams(lp);
                bindItem(holder, position, items.get(position));
            }
        }

        public abstract void bindItem(BaseCoverViewHolder holder, int position, T bean);

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindHolder((BaseCoverViewHolder) holder, position);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return inflateViewHolder(parent, viewType);
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }
    }
}
