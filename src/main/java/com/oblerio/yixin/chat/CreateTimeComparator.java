/*
 * Orders chat rooms by creation time alone, newest first, using the parent's create-time
 * comparison and ignoring message times.
 */
package com.oblerio.yixin.chat;

import com.oblerio.yixin.core.model.ChatRoom;

/**
 * 按创建时间排序, 新建的在前
 */
public class CreateTimeComparator extends LatestMessageComparator {

    public CreateTimeComparator() {
        super(null);
    }

    @Override
    public int compare(ChatRoom lhs, ChatRoom rhs) {
        return compareCreateTime(lhs, rhs);
    }
}
