/*
 * RecyclerView holder that only passes the item view to the superclass, for subclasses to extend.
 */
package com.oblerio.yixin.discover.feed.pagervideo;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class BaseRecViewHolder extends RecyclerView.ViewHolder {
    protected BaseRecViewHolder(View itemView) {
        super(itemView);
    }
}
