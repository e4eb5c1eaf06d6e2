/*
 * Shows every news tag in a grid inside a full-screen, dimmed popup placed over an anchor view.
 * Callers refill the tag list with setTags, which changes the list the TagAdapter already holds.
 * They then call show, which notifies the adapter so the grid draws the current tags. Tag taps,
 * the close area and dismissal are all handled by listeners the caller supplies, so the close area
 * does nothing unless one is set.
 */
package com.oblerio.yixin.core.component;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.oblerio.yixin.core.R;
import com.oblerio.yixin.core.model.YugeNewsTag;

import java.util.ArrayList;
import java.util.List;

/**
 * 全部标签PopupWindow
 */

public class YugeNewsTagsPopup {

    private PopupWindow popupWindow;

    /**
     * Shared with the adapter and only changed in place, so the adapter keeps seeing it.
     */
    private ArrayList<YugeNewsTag> tags;

    private LinearLayout closeLayout;

    private TagAdapter adapter;

    private GridView gridView;

    private Context context;

    public YugeNewsTagsPopup(Context context) {
        this.context = context;
        tags = new ArrayList<>();
        View root = LayoutInflater.from(context).inflate(R.layout.view_yuge_news_all_tags_popupwindow, null);
        gridView = (GridView) root.findViewById(R.id.gridView_all_tags);
        closeLayout = (LinearLayout) root.findViewById(R.id.ll_close_all_tags);

        adapter = new TagAdapter<>(context, tags);
        gridView.setAdapter(adapter);
        gridView.setFocusableInTouchMode(true);

        popupWindow = new PopupWindow(root, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT, true);
        popupWindow.setAnimationStyle(R.style.PopupAnimation);
        // Black at alpha 96 of 255, about 38% opacity, dims the screen behind the grid.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.argb(96,0,0,0)));
        popupWindow.setTouchable(true);
        // Touchable outside and focusable, so a touch outside the popup's bounds or the back key
        // dismisses it.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        gridView.setOnItemClickListener(listener);
    }

    public void setOnClosePopupWindowClickListener(View.OnClickListener listener) {
        closeLayout.setOnClickListener(listener);
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        popupWindow.setOnDismissListener(listener);
    }

    /**
     * Replaces the tags without notifying the adapter; the grid updates on the next show.
     */
    public  <T> void setTags(List<YugeNewsTag> inter) {
        tags.clear();
        tags.addAll(inter);
    }

    public void show(View view) {
        // The offset is negative, so the popup is raised by the common_size_40 dimension and
        // overlaps the bottom of the anchor.
        int offsetDp = -context.getResources().getDimensionPixelOffset(R.dimen.common_size_40);
        popupWindow.showAsDropDown(view, 0, offsetDp);
        adapter.notifyDataSetChanged();
        popupWindow.update();
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }
}
