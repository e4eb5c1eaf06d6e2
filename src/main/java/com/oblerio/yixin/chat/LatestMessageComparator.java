/*
 * Compares chat rooms by their latest message time, which is parsed from text, newest first.
 * Subclasses reuse its two protected comparisons.
 */
package com.oblerio.yixin.chat;

import android.content.Context;
import android.text.TextUtils;

import com.oblerio.yixin.core.model.ChatRoom;

import java.util.Comparator;

/**
 * 按最新消息时间排序, 最新的在前; 没有消息时间的房间排在后面, 彼此按创建时间排序
 */
public class LatestMessageComparator implements Comparator<ChatRoom> {

    protected Context mContext;

    public LatestMessageComparator(Context context) {
        mContext = context;
    }

    @Override
    public int compare(ChatRoom lhs, ChatRoom rhs) {
        return compareLatestMessage(lhs, rhs);
    }

    protected int compareLatestMessage(ChatRoom lhs, ChatRoom rhs) {
        long lhsTime = parseTime(lhs.getLatestChatMessageTime());
        long rhsTime = parseTime(rhs.getLatestChatMessageTime());
        // When only one side has a time, its -1 sorts it last. For example, lhs 500 and rhs -1
        // gives Long.compare(-1, 500) < 0, so lhs comes first.
        if (lhsTime == -1L && rhsTime == -1L) {
            return compareCreateTime(lhs, rhs);
        }
        return Long.compare(rhsTime, lhsTime);
    }

    /**
     * 创建时间新的在前
     */
    protected int compareCreateTime(ChatRoom lhs, ChatRoom rhs) {
        return Long.compare(rhs.getCreateTime(), lhs.getCreateTime());
    }

    /**
     * Empty, null or non-numeric text becomes -1, which sorts below any real timestamp.
     */
    private static long parseTime(String time) {
        if (TextUtils.isEmpty(time)) {
            return -1L;
        }
        try {
            return Long.parseLong(time);
        } catch (NumberFormatException e) {
            return -1L;
        }
    }
}
