/*
 * Adapter for the face-group cells. Each cell shows a group's icon, loaded from its URL by Fresco,
 * together with the group's name. Inflated cells are reused through a view holder kept in the
 * view's tag.
 */
package com.oblerio.yixin.core.chat.face;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.oblerio.yixin.core.R;
import com.oblerio.yixin.core.chat.contact.FacePanel;

import java.util.List;

public class GifFaceAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * Snapshot of the list size taken at construction. Items added or removed later are not
     * counted until a new adapter is made, while getItem and getView still index the live list.
     */
    private int count = 0;
    private List<FacePanel.FaceGroup> items;

    public GifFaceAdapter(Context ct, List<FacePanel.FaceGroup> items) {
        inflater = LayoutInflater.from(ct);
        this.items = items;
        this.count = items.size();
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay stable across list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FacePanel.FaceGroup group = items.get(position);
        ViewHolder holder;
        View viewi;
        if (convertView == null) {
            holder = new ViewHolder();
            viewi = inflater.inflate(R.layout.view_activity_chat_window_gif_item, null);
            holder.image = (SimpleDraweeView) viewi.findViewById(R.id.item_iv_face);
            holder.text = (TextView) viewi.findViewById(R.id.item_tv_face);
            viewi.setTag(holder);
        } else {
            viewi = convertView;
            holder = (ViewHolder) convertView.getTag();
        }
        holder.image.setImageURI(group.getIconUrl());
        holder.text.setText(group.getName());
        return viewi;
    }

    class ViewHolder {
        public SimpleDraweeView image;
        public TextView text;
    }
}
