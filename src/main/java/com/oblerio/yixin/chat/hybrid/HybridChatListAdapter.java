/*
 * Public-number main page list adapter with only the item layout replaced; HybridBusChatActivity
 * creates it and switches its display mode.
 */
package com.oblerio.yixin.chat.hybrid;

import android.content.Context;
import android.widget.AbsListView;

import com.oblerio.yixin.R;
import com.oblerio.yixin.pn.PublicMainPageAdapter;

public class HybridChatListAdapter extends PublicMainPageAdapter {

    public HybridChatListAdapter(Context context, AbsListView listView) {
        super(context, listView);
    }

    @Override
    protected int getItemLayout() {
        return R.layout.view_activity_hybrid_chat_list_item;
    }

}
