package com.tencent.teduboard.imsdk;

import com.tencent.imsdk.TIMElem;

/**
 * Stand-in for the whiteboard SDK's bridge to the IM SDK, written over the stand-in IM in
 * com.tencent.imsdk.
 */
public class ElemTypeUtil {

    public static Object getType(Object elem) {
        return ((TIMElem) elem).getType();
    }
}
