/*
 * Grid adapter for the chat smiley panel. Each cell shows one face image, whose drawable is looked
 * up from the item's name through SmileyHelper. Inflated cells are reused through a view holder
 * kept in the view's tag. The inflater, context and item list come from the ListDataAdapter base.
 */
package com.oblerio.yixin.core.chat.face;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.oblerio.yixin.core.R;
import com.oblerio.yixin.core.component.ListDataAdapter;
import com.oblerio.yixin.core.date.SmileyHelper;

import java.util.List;

public class FaceGridAdapter extends ListDataAdapter<FaceItem> {

    public FaceGridAdapter(Context context, List<FaceItem> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.view_activity_chat_window_face_item, null);
            holder.icon = (ImageView) convertView.findViewById(R.id.item_iv_face);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        FaceItem item = getItem(position);
        int imageId = SmileyHelper.getSmileyResourceId(mContext, item.getName());
        // Only a cell whose name resolves to the delete drawable gets the selector background,
        // which gives that key pressed-state feedback.
        if (imageId == R.drawable.ic_face_del) {
            convertView.setBackgroundResource(R.drawable.selector_chat_window_face_item);
        }
        holder.icon.setImageResource(imageId);
        return convertView;
    }

    class ViewHolder {
        public ImageView icon;
    }
}
