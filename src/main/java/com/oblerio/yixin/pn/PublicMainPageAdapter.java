/*
 * Behaves as ChatRoomAdapter but inflates its rows from the public main page item layout returned
 * by getItemLayout.
 */
package com.oblerio.yixin.pn;

import android.content.Context;
import android.widget.AbsListView;

import com.oblerio.yixin.R;
import com.oblerio.yixin.chat.ChatRoomAdapter;

public class PublicMainPageAdapter extends ChatRoomAdapter {
    public PublicMainPageAdapter(Context c, AbsListView view) {
        super(c, view);
    }

    @Override
    protected int getItemLayout() {
        return R.layout.view_activity_public_main_page_list_item;
    }
}
