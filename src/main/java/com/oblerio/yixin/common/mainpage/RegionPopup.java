/*
 * Shows a filter list of StringPair values in a drop-down below an anchor view. The visible text
 * of each row is the pair's value. A tap dismisses the popup and reports the row index together
 * with the matching pair. items and the adapter are always replaced together, so row positions
 * index items directly.
 */
package com.oblerio.yixin.common.mainpage;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.oblerio.yixin.R;
import com.oblerio.yixin.core.model.StringPair;

import java.util.ArrayList;
import java.util.List;

/**
 * 筛选条件的下拉列表，选中第 index 项时通知监听者
 */
public class RegionPopup {

    public interface RegionSelectListener {
        void onSelected(int index, StringPair item);
    }

    private final PopupWindow popupWindow;
    private final ArrayAdapter<String> adapter;
    /**
     * This list runs parallel to the adapter rows, with no offset.
     */
    private final List<StringPair> items = new ArrayList<>();
    private RegionSelectListener listener;

    /**
     * @param type 列表的种类（0 分组，1 状态），用于区分同一页上的几个下拉列表
     */
    public RegionPopup(Context context, int type) {
        ListView listView = new ListView(context);
        // The type becomes the list view's id, which is how the lists on one page are told apart.
        listView.setId(type);
        listView.setBackgroundResource(R.color.common_white);
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                hide();
                if (listener != null) {
                    // The row position is used directly as the index into items.
                    listener.onSelected(position, items.get(position));
                }
            }
        });
        // The last argument makes the popup focusable, and the settings below let a tap outside
        // the list close it.
        popupWindow = new PopupWindow(listView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOutsideTouchable(true);
    }

    public void setProvinces(List<StringPair> list) {
        // Both lists are cleared first, so a null list leaves the popup empty instead of showing
        // the old entries.
        items.clear();
        adapter.clear();
        if (list != null) {
            items.addAll(list);
            for (StringPair pair : list) {
                // Each row shows the pair's value, and the whole pair goes back to the listener.
                adapter.add(pair.getValue());
            }
        }
    }

    public void setListener(RegionSelectListener listener) {
        this.listener = listener;
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        popupWindow.setOnDismissListener(listener);
    }

    public boolean isPopupShowing() {
        return popupWindow.isShowing();
    }

    public void showBelow(View anchor) {
        popupWindow.showAsDropDown(anchor);
    }

    public void hide() {
        popupWindow.dismiss();
    }
}
