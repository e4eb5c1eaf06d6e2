/*
 * Maps a news item's image display code to one of three list row layouts, or to UNKNOWN when no
 * layout matches.
 */
package com.oblerio.yixin.yugenews;

import com.oblerio.yixin.core.model.YugeNews;

public enum YugeNewsListviewType {
    ONE_SMALL_IMG("1"), THREE_SMALL_IMG("2"), ONE_BIG_IMG("3"), UNKNOWN("");

    private String mImgShowType;

    private YugeNewsListviewType(String imgShowType) {
        this.mImgShowType = imgShowType;
    }

    /**
     * Scans the constants in declaration order and returns the first whose code equals the item's
     * image show type. For example, code 2 gives THREE_SMALL_IMG. A null item or an unmatched code
     * yields UNKNOWN.
     */
    public static YugeNewsListviewType getYugeNewsListviewType(YugeNews yugeNews){
        if (yugeNews == null){
            return UNKNOWN;
        }

        YugeNewsListviewType[] controlTabTypes = YugeNewsListviewType.class.getEnumConstants();
        for (YugeNewsListviewType yugeNewsListviewType: controlTabTypes){
            if (yugeNews.getImgShowType().equals(yugeNewsListviewType.getmImgShowType())){
                return yugeNewsListviewType;
            }
        }

        return UNKNOWN;
    }

    public String getmImgShowType() {
        return mImgShowType;
    }
}
