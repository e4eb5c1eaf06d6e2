/*
 * A full-screen drop-down that shows article tags in two grids, categories and labels, plus an
 * all-tags entry with an underline. The underline is drawn only when no tag in either grid is
 * focused. The grid adapters wrap this object's own category and label lists, so setCategories and
 * setLabels refill those lists in place, and showAt refreshes the grids when the popup opens.
 * Click handling is supplied from outside through the listener setters.
 */
package com.oblerio.yixin.core.component;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.oblerio.yixin.core.R;
import com.oblerio.yixin.core.model.DocArticleType;

import java.util.ArrayList;
import java.util.List;

/**
 * 文章相关的标签
 */

public class DocArticleTagPopup {
    private Context context;
    private GridView categoryGrid;
    private GridView labelGrid;
    private TextView allTagNameText;
    private LinearLayout closeButton;
    private View allTagNameView;
    private View selectedLines;
    private PopupWindow popupWindow;
    private TagAdapter categoryAdapter;
    private TagAdapter labelAdapter;
    private ArrayList<DocArticleType> categories;
    private ArrayList<DocArticleType> labels;

    public DocArticleTagPopup(Context context) {
        this.context = context;
        this.categories = new ArrayList<DocArticleType>();
        this.labels = new ArrayList<DocArticleType>();

        LayoutInflater inflater = LayoutInflater.from(context);
        View contentView = inflater.inflate(R.layout.view_doc_article_all_tags_popupwindow, null);

        allTagNameView = contentView.findViewById(R.id.ll_all_tag_name_view);
        allTagNameText = (TextView) contentView.findViewById(R.id.tv_doc_article_tag_all_name);
        selectedLines = contentView.findViewById(R.id.view_doc_article_tag_all_selected_lines);

        categoryGrid = (GridView) contentView.findViewById(R.id.gridView_filter_by_category);
        labelGrid = (GridView) contentView.findViewById(R.id.gridView_filter_by_label);

        closeButton = (LinearLayout) contentView.findViewById(R.id.ll_close_all_tags);

        // The adapters hold these same list objects, so the lists are always cleared and refilled
        // rather than replaced.
        categoryAdapter = new TagAdapter<>(context, categories);
        labelAdapter = new TagAdapter<>(context, labels);

        categoryGrid.setAdapter(categoryAdapter);
        labelGrid.setAdapter(labelAdapter);
        categoryGrid.setFocusableInTouchMode(true);
        labelGrid.setFocusableInTouchMode(true);

        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setAnimationStyle(R.style.PopupAnimation);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.argb(96, 0, 0, 0)));
        // Touches outside the content dismiss the popup; an alpha of 96 out of 255 dims what lies
        // behind it.
        popupWindow.setOutsideTouchable(true);
    }

    public void setGridViewFilterByCategoryOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.categoryGrid.setOnItemClickListener(listener);
    }

    public void setGridViewFilterByLabelOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.labelGrid.setOnItemClickListener(listener);
    }

    public void setOnClosePopupWindowClickListener(View.OnClickListener listener) {
        this.closeButton.setOnClickListener(listener);
    }

    public void setOnAllTagNameViewOnClickListener(View.OnClickListener listener) {
        this.allTagNameView.setOnClickListener(listener);
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        this.popupWindow.setOnDismissListener(listener);
    }

    /**
     * Copies the items into the adapter's list without notifying the adapter; the grid shows them
     * on the next showAt.
     */
    public <T> void setCategories(List<DocArticleType> list) {
        this.categories.clear();
        this.categories.addAll(list);
    }

    public <T> void setLabels(List<DocArticleType> list) {
        this.labels.clear();
        this.labels.addAll(list);
    }

    public void showAt(View anchor) {
        // Moves the drop-down up by the common_size_40 height, so its top overlaps the anchor by
        // that amount.
        int titleHeight = context.getResources().getDimensionPixelOffset(R.dimen.common_size_40);
        popupWindow.showAsDropDown(anchor, 0, -titleHeight);
        // Refreshing after showing picks up any lists set while the popup was hidden; update()
        // then re-lays out the window that is now showing.
        categoryAdapter.notifyDataSetChanged();
        labelAdapter.notifyDataSetChanged();
        updateTagLineColor();
        popupWindow.update();
    }

    /**
     * A focused category or label makes the all-tags underline transparent; only when none is
     * focused is it drawn in the blue color. Categories are checked first, and the first match
     * ends the search.
     */
    private void updateTagLineColor() {
        if (categories != null) {
            for (DocArticleType type : categories) {
                if (type.isFocused()) {
                    selectedLines.setBackgroundColor(Color.TRANSPARENT);
                    return;
                }
            }
        }
        if (labels != null) {
            for (DocArticleType type : labels) {
                if (type.isFocused()) {
                    selectedLines.setBackgroundColor(Color.TRANSPARENT);
                    return;
                }
            }
        }

        selectedLines.setBackgroundColor(context.getResources().getColor(R.color.common_yuge_blue));
    }

    public void dismissPopup() {
        popupWindow.dismiss();
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

}
