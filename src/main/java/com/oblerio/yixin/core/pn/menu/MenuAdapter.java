/*
 * List adapter over a caller-supplied list of T that inflates one menu-item row layout per row and
 * leaves filling it to subclasses. getView creates a row or reuses a recycled one, keeps a
 * ViewHolder in the row's tag, and routes each item through ViewHolder.bind into the abstract
 * bindView, where a subclass sets the title text and the more icon.
 */
package com.oblerio.yixin.core.pn.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblerio.yixin.core.R;

import java.util.List;

/**
 * 公众主页及微应用底部菜单列表适配器
 */
public abstract class MenuAdapter<T> extends BaseAdapter {
    private Context context;

    /**
     * The list reference is stored as given, so count and positions follow later changes its owner
     * makes; notifyDataSetChanged is still needed to redraw.
     */
    private List<T> items;

    public MenuAdapter(Context context, List<T> items) {
        this.context = context;
        this.items = items;
    }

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
        // The position doubles as the id, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.view_activity_chat_window_bottom_bar_menu_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.bind((T) getItem(position));
        return convertView;
    }
    
    protected abstract void bindView(ViewHolder holder, T item);

    /**
     * 内部类ViewHolder
     */
    public class ViewHolder {
        /**
         * 顶级菜单的标题
         */
        public TextView text;
        /**
         * 是否有子菜单图标
         */
        public ImageView moreIcon;

        public ViewHolder(View view) {
            text = (TextView) view.findViewById(
                    R.id.ic_activity_chat_window_bottom_bar_menu_item_text);
            moreIcon = (ImageView) view.findViewById(
                    R.id.ic_activity_chat_window_bottom_bar_menu_item_more);
        }

        public void bind(T item) {
            bindView(this, item);
        }
    }
}
