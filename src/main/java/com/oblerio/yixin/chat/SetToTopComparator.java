/*
 * Puts pinned rooms ahead of the others by descending set-to-top value, and falls back to the
 * latest message time when the values tie.
 */
package com.oblerio.yixin.chat;

import com.oblerio.yixin.core.model.ChatRoom;

/**
 * 置顶的会话在前(后置顶的值更大, 排在更前), 其余按最新消息时间排序
 */
public class SetToTopComparator extends LatestMessageComparator {

    public SetToTopComparator() {
        super(null);
    }

    @Override
    public int compare(ChatRoom lhs, ChatRoom rhs) {
        // For example, values 2 and 1 put the room with 2 first. Two rooms with 0 tie and go on to
        // the message-time comparison.
        int diff = Integer.compare(rhs.getSetToTopValue(), lhs.getSetToTopValue());
        if (diff != 0) {
            return diff;
        }
        return compareLatestMessage(lhs, rhs);
    }
}
