/*
 * Casts each untyped message or element handle to the stub's TIMMessage or element types and
 * forwards the call, so any other object fails with ClassCastException.
 */
package com.tencent.teduboard.imsdk;

import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMMessage;

/**
 * Stand-in for the whiteboard SDK's bridge to the IM SDK, written over the stand-in IM in
 * com.tencent.imsdk.
 */
public class MessageUtil {

    public static Object create() {
        return new TIMMessage();
    }

    public static void setCustomData(Object message, Object customData) {
        ((TIMMessage) message).setCustomData((TIMCustomElem) customData);
    }

    public static Object getCustomData(Object message) {
        return ((TIMMessage) message).getCustomData();
    }

    public static void setPriority(Object message, String priority) {
        ((TIMMessage) message).setPriority(priority);
    }

    public static void addElement(Object message, Object elem) {
        ((TIMMessage) message).addElement((TIMElem) elem);
    }

    public static long getElementCount(Object message) {
        return ((TIMMessage) message).getElementCount();
    }

    public static Object getElement(Object message, int index) {
        return ((TIMMessage) message).getElement(index);
    }

    public static Object getConversation(Object message) {
        return ((TIMMessage) message).getConversation();
    }

    public static String getSender(Object message) {
        return ((TIMMessage) message).getSender();
    }
}
