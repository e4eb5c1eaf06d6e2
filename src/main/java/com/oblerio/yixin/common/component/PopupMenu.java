/*
 * Shows a list of icon-and-title entries in a PopupWindow anchored below a view. Entries collected
 * with addItem go into a list that the inner adapter reads directly, and showAsDropDown refreshes
 * the adapter on each opening. Subclasses can change the row layout, width and divider through the
 * overridable getters, which the constructor and adapter consult.
 */
package com.oblerio.yixin.common.component;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.oblerio.yixin.common.R;

import java.util.ArrayList;

/**
 * 弹出菜单
 */
public class PopupMenu {
    protected Context         context;
    protected View            contentView;
    protected PopupWindow     popupWindow;
    /**
     * Backing list shared with MenuAdapter; addItem only appends, so the adapter learns of new
     * entries only when showAsDropDown notifies it.
     */
    protected ArrayList<MenuItem> items;
    protected ListView        listView;
    protected MenuAdapter     adapter;


    public PopupMenu(Context context) {
        this.context = context;
        this.items = new ArrayList<MenuItem>();
        LayoutInflater inflate = LayoutInflater.from(context);
        contentView = inflate.inflate(R.layout.view_popup_menu, null);
        listView = (ListView) contentView.findViewById(R.id.listView);

        // isShowDivider and getPopupWidth are consulted here during construction, so overrides
        // take effect for the initial divider height and popup width.
        if (isShowDivider()) {
            listView.setDividerHeight(1);
        } else {
            listView.setDividerHeight(0);
        }

        adapter = new MenuAdapter();
        listView.setAdapter(adapter);

        listView.setFocusableInTouchMode(true);
        listView.setFocusable(true);

        popupWindow = new PopupWindow(contentView, getPopupWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        // A non-null background lets the PopupWindow handle outside touches and the back key, so
        // the outside-touch dismissal enabled in showAsDropDown can work.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
    }


    public void setMenuBackground(Drawable drawable) {
        contentView.setBackgroundDrawable(drawable);
    }

    public void setPopupWidth(int width) {
        popupWindow.setWidth(width);
    }

    public int getPopupWidth() {
        return context.getResources().getDimensionPixelSize(R.dimen.common_popup_menu_width);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        popupWindow.setOnDismissListener(listener);
    }

    public void addItem(MenuItem item) {
        items.add(item);
    }

    public void showAsDropDown(View anchor) {
        // Focus and outside-touch flags are set after showing and applied by update(), letting the
        // popup take key events and close when the user taps elsewhere.
        popupWindow.showAsDropDown(anchor, 0, 0);
        // Refreshes the rows from items each time the menu opens, since addItem does not notify
        // the adapter.
        adapter.notifyDataSetChanged();
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
    }

    /**
     * A replacement layout must contain the text view id, which getView uses without a null check;
     * the image and divider ids are optional because both are null-checked.
     */
    public int getItemLayout() {
        return R.layout.view_popup_menu_item;
    }

    public void dismiss() {
        popupWindow.dismiss();
    }


    public boolean isShowDivider() {
        return true;
    }


    public final class MenuAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the id, so the id passed to the item click listener
            // equals the index into items.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemHolder holder;
            // Inflates a row and caches its child views in an ItemHolder tag only for new rows;
            // recycled rows reuse the cached holder.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(getItemLayout(), parent, false);
                holder = new ItemHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.view_popup_menu_item_image);
                holder.text = (TextView) convertView.findViewById(R.id.view_popup_menu_item_text);
                holder.divider = convertView.findViewById(R.id.view_popup_menu_item_divider);
                convertView.setTag(holder);
            } else {
                holder = (ItemHolder) convertView.getTag();
            }

            MenuItem item = items.get(position);
            holder.text.setText(item.title);
            // The icon is made visible only when the row layout has an image view and the item has
            // a drawable.
            if (holder.icon != null && item.icon != null) {
                holder.icon.setVisibility(View.VISIBLE);
                holder.icon.setImageDrawable(item.icon);
            }

            if (holder.divider != null && !isShowDivider() && position != getCount() - 1) {
                holder.divider.setVisibility(View.VISIBLE);
            } else if (holder.divider != null) {
                holder.divider.setVisibility(View.GONE);
            }
            return convertView;
        }

        private final class ItemHolder {
            ImageView icon;
            TextView  text;
            View      divider;
        }
    }


    /**
     * Plain holder read by getView: title becomes the row text, and icon, when non-null, becomes
     * its image.
     */
    public static class MenuItem {
        public Drawable icon;
        public String   title;
    }
}
