/*
 * Base list adapter for chat rooms that adds in-place re-sorting of the adapter data and lookups
 * by session id. Each sort method sorts under mLock with its own comparator and then refreshes the
 * list. The lookup methods scan the data in order to map a session id to its row position and,
 * through that position used as a view id, to the row view.
 */
package com.oblerio.yixin.chat;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;

import com.oblerio.yixin.core.component.AsyncListAdapter;
import com.oblerio.yixin.core.model.ChatRoom;

import java.util.Collections;

public abstract class ChatRoomBaseAdapter extends AsyncListAdapter<ChatRoom> {

    public ChatRoomBaseAdapter(Context context, AbsListView view) {
        super(context, view);
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * Sorts with SetToTopComparator; the notify runs even when the data is empty, so the list is
     * still redrawn.
     */
    public void sortByTime() {
        if (!getData().isEmpty()) {
            synchronized (mLock) {
                Collections.sort(getData(), new SetToTopComparator());
            }
        }
        super.notifyDataSetChanged();
    }

    /**
     * Sorts with a LatestMessageComparator built from mContext, using the same lock-then-notify
     * steps.
     */
    public void sortByLocalizedName() {
        if (!getData().isEmpty()) {
            synchronized (mLock) {
                Collections.sort(getData(), new LatestMessageComparator(mContext));
            }
        }
        super.notifyDataSetChanged();
    }

    /**
     * Sorts with CreateTimeComparator.
     */
    public void sortByUnread() {
        if (!getData().isEmpty()) {
            synchronized (mLock) {
                Collections.sort(getData(), new CreateTimeComparator());
            }
        }
        super.notifyDataSetChanged();
    }

    /**
     * 通过房间Id查找视图
     */
    protected View findViewForSession(String sessionId) {
        // The row lookup relies on row views having their position as their view id, and yields
        // null when no attached row has that id.
        int position = indexOfSession(sessionId);
        if (position == -1) {
            return null;
        }
        return mListView.findViewById(position);
    }

    /**
     * 通过房间Id查找位置
     */
    protected int indexOfSession(String sessionId) {
        // Linear scan that returns the first match; it reads mData without taking mLock.
        for (int i = 0; i < mData.size(); i++) {
            if (mData.get(i).getSessionId().equals(sessionId)) {
                return i;
            }
        }
        return -1;
    }

}
