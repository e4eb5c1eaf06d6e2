package com.tencent.teduboard.imsdk;

import com.tencent.imsdk.TIMCustomElem;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the whiteboard SDK's bridge to the IM SDK, written over the stand-in IM in
 * com.tencent.imsdk.
 */
public class CustomDataUtil {

    public static Object create() {
        return new TIMCustomElem();
    }

    public static void setExt(Object customData, byte[] ext) {
        ((TIMCustomElem) customData).setExt(ext);
    }

    public static String getExt(Object customData) {
        byte[] ext = ((TIMCustomElem) customData).getExt();
        return ext == null ? null : new String(ext, StandardCharsets.UTF_8);
    }
}
