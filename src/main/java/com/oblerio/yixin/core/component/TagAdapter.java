/*
 * Binds list items to a single-tag row, showing each tag's name and a marker visible when the item
 * reports itself focused. YugeNewsTag and DocArticleType items are handled; rows are recycled
 * through a holder kept in the view's tag.
 */
package com.oblerio.yixin.core.component;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oblerio.yixin.core.R;
import com.oblerio.yixin.core.model.DocArticleType;
import com.oblerio.yixin.core.model.YugeNewsTag;

import java.util.List;

public class TagAdapter<T> extends ListDataAdapter {

    public TagAdapter(Context context, List list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TagViewHolder holder;
        // A new row is inflated without a parent only when there is no view to recycle.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.view_yugenews_single_tag, null);
            holder = new TagViewHolder();
            holder.tagName = (TextView) convertView.findViewById(R.id.tv_yuge_news_tag_name);
            holder.selectedLines = convertView.findViewById(R.id.view_yuge_news_tag_selected_lines);
            convertView.setTag(holder);
        } else {
            holder = (TagViewHolder) convertView.getTag();
        }
        // Null items or other types leave a recycled row's previous name and marker in place.
        if (getItem(position)!=null) {
            if (getItem(position) instanceof YugeNewsTag) {
                holder.tagName.setText(((YugeNewsTag)getItem(position)).getName());
                // INVISIBLE rather than GONE keeps the row height the same whether or not the tag
                // is focused.
                holder.selectedLines.setVisibility(((YugeNewsTag)getItem(position)).isFocused()?View.VISIBLE:View.INVISIBLE);
            } else if (getItem(position) instanceof DocArticleType) {
                holder.tagName.setText(((DocArticleType)getItem(position)).getName());
                holder.selectedLines.setVisibility(((DocArticleType)getItem(position)).isFocused()?View.VISIBLE:View.INVISIBLE);
            }
        }

        return convertView;
    }

    final class TagViewHolder{
        TextView tagName;
        View selectedLines;
    }
}
