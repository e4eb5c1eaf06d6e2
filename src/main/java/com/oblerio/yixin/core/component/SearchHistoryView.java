/*
 * Shows stored search keywords for one search type as clickable chips in a FlowLayout found inside
 * a given parent view. loadHistory reads the list from BusinessLogic and rebuilds the chips,
 * limited to three lines while collapsed. After a short delay it shows the more/less button only
 * if the layout has more than three lines. That button flips the collapsed flag through
 * updateMoreButton and rebuilds the chips with the matching line limit. Keyword taps and the
 * delete button are forwarded to listeners the caller must set before the user taps.
 */
package com.oblerio.yixin.core.component;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblerio.yixin.common.component.FlowLayout;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.R;
import com.oblerio.yixin.core.model.SearchHistory;

import java.util.List;

/**
 * @类说明: 搜索历史的流式布局显示
 */
public class SearchHistoryView {

    private Context context;

    private SearchHistory.SearchType searchType;

    private List<SearchHistory> keywords;

    /**
     * True means the chips are limited to three lines. The value survives refresh, so a reload
     * keeps the user's expanded or collapsed choice.
     */
    private boolean collapsed = true;

    private View parentView;

    private View rootView;

    private ImageView deleteButton;

    public KeywordListener listener;

    private FlowLayout flowLayout;

    private TextView moreButton;

    private View.OnClickListener clearListener;

    public SearchHistoryView(Context context, SearchHistory.SearchType searchType, View parentView) {
        this.context = context;
        this.searchType = searchType;
        this.parentView = parentView;
        this.rootView = findView(R.id.view_search_history_flow_layout_root_view);
        this.deleteButton = (ImageView) findView(R.id.view_search_history_flow_layout_delete);
        this.flowLayout = (FlowLayout)findView(R.id.view_search_history_flow_layout_view);
        this.moreButton = (TextView)findView(R.id.view_search_history_flow_layout_more);

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // clearListener must be set through setOnClearKeywordListener before the delete
                // button is tapped; this class does not clear the history itself.
                clearListener.onClick(deleteButton);
            }
        });

        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (collapsed) {
                    // Passes the current state: when collapsed is true, updateMoreButton(true)
                    // shows the collapse label and sets collapsed to false, and the layout then
                    // gets a practically unlimited line count.
                    updateMoreButton(collapsed);
                    flowLayout.removeAllViews();
                    flowLayout.setMaxLines(1000000);
                    for (SearchHistory searchHistory : keywords) {
                        flowLayout.addView(createKeywordView(searchHistory.getKeyWord()));
                    }
                } else {
                    // Here collapsed is false, so updateMoreButton(false) restores the "more"
                    // label and sets collapsed back to true before the chips are rebuilt with
                    // three lines.
                    updateMoreButton(collapsed);
                    flowLayout.removeAllViews();
                    flowLayout.setMaxLines(3);
                    for (SearchHistory searchHistory : keywords) {
                        flowLayout.addView(createKeywordView(searchHistory.getKeyWord()));
                    }
                }
            }
        });

        loadHistory();
    }

    private void updateMoreButton(boolean needDown) {
        // needDown true means switching to the expanded state: the collapse label, the up arrow
        // and collapsed set to false.
        if (needDown) {
            moreButton.setText("收起搜索历史");
            Drawable arrow = context.getResources().getDrawable(R.drawable.ic_select_multimedia_up_arrow);
            // setCompoundDrawables draws nothing until bounds are set, so the bounds are set to
            // the drawable's minimum size.
            arrow.setBounds(new Rect(0, 0, arrow.getMinimumWidth(), arrow.getMinimumHeight()));
            moreButton.setCompoundDrawables(null, null, arrow, null);
            collapsed = false;
        } else {
            moreButton.setText("更多搜索历史");
            Drawable arrow = context.getResources().getDrawable(R.drawable.ic_select_multimedia_down_arrow);
            arrow.setBounds(new Rect(0, 0, arrow.getMinimumWidth(), arrow.getMinimumHeight()));
            moreButton.setCompoundDrawables(null, null, arrow, null);
            collapsed = true;
        }
    }

    private View findView(int id) {
        return parentView.findViewById(id);
    }

    private void loadHistory() {
        keywords = BusinessLogic.getSearchHistory(searchType);
        // A null or empty list hides the whole section.
        if (keywords == null || keywords.isEmpty()) {
            rootView.setVisibility(View.GONE);
        } else {
            rootView.setVisibility(View.VISIBLE);
            flowLayout.removeAllViews();
            if (collapsed) {
                flowLayout.setMaxLines(3);
            } else {
                flowLayout.setMaxLines(1000000);
            }
            for (SearchHistory keyword : keywords) {
                flowLayout.addView(createKeywordView(keyword.getKeyWord()));
            }
            // Delayed by 300 ms so the FlowLayout has laid out the new chips before getLinesCount
            // is read.
            moreButton.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (flowLayout.getLinesCount() > 3) {
                        moreButton.setVisibility(View.VISIBLE);
                        // Reapplies the label for the current state without changing it; for
                        // example, collapsed true leads to updateMoreButton(false), which keeps
                        // collapsed true.
                        if (collapsed) {
                            updateMoreButton(false);
                        } else {
                            updateMoreButton(true);
                        }
                    } else {
                        moreButton.setVisibility(View.GONE);
                    }
                }
            }, 300);
        }
    }

    private TextView createKeywordView(String keyword) {
        final TextView keywordView = new TextView(context);
        android.widget.LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Margins are raw pixels, 26 px on top and 30 px on the right, and are not scaled by
        // screen density.
        layoutParams.setMargins(0, 26, 30, 0);
        keywordView.setTextColor(context.getResources().getColor(R.color.common_black));
        // COMPLEX_UNIT_PX is used because getDimensionPixelSize has already converted the size to
        // pixels, so another unit would scale it a second time.
        keywordView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.common_size_12));
        keywordView.setBackgroundResource(R.drawable.bg_common_round_corner_btn_dark_gray);
        keywordView.setText(keyword);
        keywordView.setPadding(
                context.getResources().getDimensionPixelSize(R.dimen.common_size_15),
                context.getResources().getDimensionPixelSize(R.dimen.common_size_6),
                context.getResources().getDimensionPixelSize(R.dimen.common_size_15),
                context.getResources().getDimensionPixelSize(R.dimen.common_size_6));
        keywordView.setLayoutParams(layoutParams);
        keywordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // listener must be set before any chip is tapped; it receives the chip's text.
                listener.onKeywordClick(keywordView.getText().toString());
            }
        });
        return keywordView;
    }

    public void setListener(KeywordListener listener) {
        this.listener = listener;
    }

    public void refresh() {
        // Reads the history again and rebuilds the chips, keeping the current collapsed state.
        loadHistory();
    }

    public void setLayoutVisibility(int visibility) {
        rootView.setVisibility(visibility);
    }

    public void setOnClearKeywordListener(View.OnClickListener listener) {
        clearListener = listener;
    }

    public interface KeywordListener {
        void onKeywordClick(String keyWord);
    }

}
