/*
 * Maps each numeric banner style to the fully qualified name of the AbsBannerViewInfo subclass
 * that the factory loads by reflection. Renaming or moving a subclass therefore requires changing
 * its string here. Style 4 has an empty class name, so lookup never returns it.
 */
package com.oblerio.yixin.clinic.banner;

import android.text.TextUtils;

public enum BannerViewType {
    BANNER_STYLE_LEFT_IMG_RIGHT_TXT(1, "左图右文",
            "com.oblerio.yixin.clinic.banner.LeftImageRightTextViewInfo"),
    BANNER_STYLE_LEFT_TXT_RIGHT_IMG(2, "左文右图",
            "com.oblerio.yixin.clinic.banner.RightImageLeftTextViewInfo"),
    BANNER_STYLE_BIG_IMG_BOTTOM_TXT(3, "大图下文",
            "com.oblerio.yixin.clinic.banner.LargeImageTextViewInfo"),
    BANNER_STYLE_LEFT_TXT_RIGHT_VOICE(4, "左边纯文字右边语音", ""),
    BANNER_STYLE_LEFT_VOICE_RIGHT_TEXT(5, "左边语音右边纯文字",
            "com.oblerio.yixin.clinic.banner.LeftVoiceRightTextViewInfo"),
    BANNER_STYLE_PURE_TEXT(6, "纯文字",
            "com.oblerio.yixin.clinic.banner.PureTextViewInfo");

    private int value;
    private String desc;
    private String clazz;

    BannerViewType(int value, String desc, String clazz) {
        this.value = value;
        this.desc = desc;
        this.clazz = clazz;
    }

    public int getValue() {
        return value;
    }

    public String getClazz() {
        return clazz;
    }

    /**
     * Scans the constants in declaration order and returns the first one that has the given value
     * and a non-empty class name, or null if none does. ext01 takes no part in the match, so (3,
     * 2) returns BANNER_STYLE_BIG_IMG_BOTTOM_TXT, and (4, anything) returns null.
     */
    public static BannerViewType getBannerViewTypeByValueAndExt01(int type, Integer ext01) {
        BannerViewType[] bannerViewTypes = BannerViewType.class.getEnumConstants();
        for (BannerViewType viewType : bannerViewTypes) {
            if (type == viewType.value && !TextUtils.isEmpty(viewType.clazz)) {
                return viewType;
            }
        }
        return null;
    }

}
