package com.tencent.teduboard.imsdk;

import com.tencent.imsdk.TIMCustomElem;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the whiteboard SDK's bridge to the IM SDK, written over the stand-in IM in
 * com.tencent.imsdk.
 */
public class CustomElemUtil {

    public static Object create() {
        return new TIMCustomElem();
    }

    public static void setData(Object elem, byte[] data) {
        ((TIMCustomElem) elem).setData(data);
    }

    public static byte[] getData(Object elem) {
        return ((TIMCustomElem) elem).getData();
    }

    public static void setExt(Object elem, byte[] ext) {
        ((TIMCustomElem) elem).setExt(ext);
    }

    public static String getExt(Object elem) {
        byte[] ext = ((TIMCustomElem) elem).getExt();
        return ext == null ? null : new String(ext, StandardCharsets.UTF_8);
    }
}
