/*
 * Shows a drop-down list of regions below an anchor view. Row 0 is a fixed "unlimited" entry, and
 * the rows after it are the regions fetched from the server. The first time show is called it
 * opens the popup and starts the fetch, and the list fills in when the fetch succeeds. A tap
 * dismisses the popup and then reports either level 0 with nulls or level 1 with the chosen
 * region's code, name and model.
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
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.model.RegionModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 地区选择：第一项“不限”（level 0），其后为服务器返回的各省（level 1）
 */
public class RegionPickerPopup {

    /**
     * level is 0 for the "unlimited" row, in which case the id, the name and the region are all
     * null. For any other row it is 1.
     */
    public interface RegionSelectListener {
        void onRegionSelected(int level, String id, String name, RegionModel region);
    }

    private final Context context;
    private final PopupWindow popupWindow;
    private final ArrayAdapter<String> adapter;
    /**
     * This list runs parallel to the adapter rows, offset by one because row 0 is the "unlimited"
     * entry.
     */
    private final List<RegionModel> regions = new ArrayList<>();
    private RegionSelectListener listener;

    public RegionPickerPopup(Context context) {
        this.context = context;
        ListView listView = new ListView(context);
        listView.setBackgroundResource(R.color.common_white);
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1);
        // Until the fetch succeeds, the list holds only the "unlimited" row.
        adapter.add(context.getString(R.string.region_picker_unlimited));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The popup is dismissed before the listener runs, even when no listener is set.
                dismissPopup();
                if (listener == null) {
                    return;
                }
                if (position == 0) {
                    listener.onRegionSelected(0, null, null, null);
                } else {
                    // The row position is shifted by one to skip "unlimited". For example,
                    // position 3 maps to regions.get(2).
                    RegionModel region = regions.get(position - 1);
                    listener.onRegionSelected(1, region.getRegionCode(), region.getRegionName(), region);
                }
            }
        });
        // The last argument makes the popup focusable.
        popupWindow = new PopupWindow(listView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A transparent background is set together with outside touchable, so a tap outside the
        // list dismisses the popup.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOutsideTouchable(true);
    }

    public void setRegionSelectListener(RegionSelectListener listener) {
        this.listener = listener;
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        popupWindow.setOnDismissListener(listener);
    }

    public boolean isPopupShowing() {
        return popupWindow.isShowing();
    }

    public void dismissPopup() {
        popupWindow.dismiss();
    }

    /**
     * 第一次显示时从服务器读取地区列表
     */
    public void show(View anchor) {
        // The popup is shown before the fetch, so the first display may list only "unlimited".
        popupWindow.showAsDropDown(anchor);
        // The fetch runs only while no regions are loaded. After a failure or a null result, the
        // next call to show tries again.
        if (!regions.isEmpty()) {
            return;
        }
        BusinessLogic.fetchRegions(new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                List<RegionModel> list = (List<RegionModel>) result;
                // A null result leaves the list as it was.
                if (list == null) {
                    return;
                }
                regions.clear();
                regions.addAll(list);
                // The adapter is rebuilt with "unlimited" first, which keeps the one-row offset
                // between rows and regions.
                adapter.clear();
                adapter.add(context.getString(R.string.region_picker_unlimited));
                for (RegionModel region : list) {
                    adapter.add(region.getRegionName());
                }
            }

            @Override
            public void onFail(int code, String msg) {
            }
        });
    }
}
