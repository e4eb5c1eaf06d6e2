/*
 * Shows a list of options in a PopupWindow dropped down under an anchor view. The items list is
 * shared by reference with MenuAdapter, so setItems and clearItems change what the adapter reads.
 * The list is only redrawn when a show method calls notifyDataSetChanged. Callers set the items
 * and an optional selected index, then call showBelow or showBelowTall; row clicks go to the
 * listener from setOnItemClickListener, which can read the clicked object back through getItem.
 */
package com.oblerio.yixin.clinic;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.oblerio.yixin.R;
import com.oblerio.yixin.common.utils.DensityUtils;
import com.oblerio.yixin.core.component.ListDataAdapter;
import com.oblerio.yixin.core.model.DepartmentDetailInfo;
import com.oblerio.yixin.core.model.HospitalDetailInfo;
import com.oblerio.yixin.core.model.HospitalLevel;
import com.oblerio.yixin.core.model.RegionModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 用来显示下拉选项的弹出框
 */
public class PopupMenu {

    private Context context;
    private PopupWindow popupWindow;
    private ListView listView;
    /**
     * This is the same instance the adapter holds; it is cleared and refilled, never replaced, so
     * the adapter always reads the current contents.
     */
    private ArrayList<Object> items;
    private MenuAdapter adapter;
    /**
     * Position drawn as selected; -1 highlights no row.
     */
    private int selectedIndex = -1;

    public PopupMenu(Context context) {
        this.context = context;
        items = new ArrayList<Object>();
        View rootView = LayoutInflater.from(context).inflate(R.layout.view_popup_menu, null);
        listView = (ListView) rootView.findViewById(R.id.listView);
        adapter = new MenuAdapter(context, items);
        listView.setAdapter(adapter);
        listView.setFocusableInTouchMode(true);
        listView.setFocusable(true);
        // Width is fixed by a dimension resource, while the height wraps the list content.
        popupWindow = new PopupWindow(rootView,
                context.getResources()
                        .getDimensionPixelSize(R.dimen.common_popup_menu_width_larger),
                ViewGroup.LayoutParams.WRAP_CONTENT);

        popupWindow.setBackgroundDrawable(new BitmapDrawable());
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        popupWindow.setOnDismissListener(listener);
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public void clearSelection() {
        this.selectedIndex = -1;
    }

    /**
     * Copies the elements into the shared list; a popup already on screen is not redrawn until it
     * is shown again.
     */
    public <T> void setItems(List<T> items) {
        this.items.clear();
        this.items.addAll(items);
    }

    public <T> void clearItems() {
        this.items.clear();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public void showBelow(View view) {
        // Shown 7dp below the anchor, then the adapter is refreshed so rows match the current
        // items and selection. The focus and outside-touch flags are set after showing, so
        // update() is needed to apply them to the open window.
        popupWindow.showAsDropDown(view, 0, DensityUtils.dp2px(context, 7));
        adapter.notifyDataSetChanged();
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
    }

    public void showBelowTall(View view) {
        // Height is set to the same dimension resource used for the width, so longer lists scroll
        // inside that box; the offset here is 10dp instead of 7dp.
        popupWindow.setHeight(context.getResources()
                .getDimensionPixelSize(R.dimen.common_popup_menu_width_larger));
        popupWindow.showAsDropDown(view, 0, DensityUtils.dp2px(context, 10));
        adapter.notifyDataSetChanged();
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    private final class MenuAdapter extends ListDataAdapter<Object> {

        public MenuAdapter(Context context, List<Object> list) {
            super(context, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MenuItemHolder holder = null;
            View rowView = null;
            // A new row is inflated only when there is nothing to recycle, and its holder is kept
            // in the view tag for reuse.
            if (convertView == null) {
                rowView = LayoutInflater.from(context).inflate(R.layout.item_spinner, null);
                holder = new MenuItemHolder();
                holder.label = (TextView) rowView.findViewById(R.id.tv_spinner);
                holder.icon = (ImageView) rowView.findViewById(R.id.iv_selected_icon);
                rowView.setTag(holder);
            } else {
                rowView = convertView;
                holder = (MenuItemHolder) rowView.getTag();
            }

            // A null item returns the row untouched, so a recycled row keeps its old text and
            // colours.
            if (getItem(position) != null) {
                // The label text depends on the runtime type; an object of any other type leaves
                // the label as it was.
                if (getItem(position) instanceof RegionModel)
                    holder.label.setText(((RegionModel) getItem(position)).getRegionName());
                else if (getItem(position) instanceof DepartmentDetailInfo)
                    holder.label.setText(((DepartmentDetailInfo) getItem(position)).getDepartmentName());
                else if (getItem(position) instanceof HospitalDetailInfo)
                    holder.label.setText(((HospitalDetailInfo) getItem(position)).getHospitalName());
                else if (getItem(position) instanceof HospitalLevel)
                    holder.label.setText(((HospitalLevel) getItem(position)).getLevelName());

                // Every unselected row is reset explicitly, because a recycled row may still carry
                // an earlier highlight and visible icon.
                if (selectedIndex == position) {
                    holder.label.setTextColor(context.getResources().getColor(R.color.common_orange));
                    holder.icon.setVisibility(View.VISIBLE);
                } else {
                    holder.label.setTextColor(context.getResources().getColor(R.color.common_dark_gray));
                    holder.icon.setVisibility(View.GONE);
                }
            }
            return rowView;
        }

        final class MenuItemHolder {
            TextView label;
            ImageView icon;
        }
    }
}
