/*
 * Base RecyclerView adapter, typed by item T and holder K, that keeps an optional long-click
 * listener set through setItemLongClickListener.
 */
package com.oblerio.yixin.discover.feed.pagervideo;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseRecAdapter<T,K extends BaseRecViewHolder> extends RecyclerView.Adapter<K> {
    public interface ItemLongClickListener{
    }

    private ItemLongClickListener itemLongClickListener;

    public void setItemLongClickListener(ItemLongClickListener listener) {
        this.itemLongClickListener = listener;
    }
}
