package com.oblerio.yixin.common.mainpage;

import com.alibaba.fastjson.JSON;
import com.oblerio.yixin.core.model.LiveStreamInfo;
import com.oblerio.yixin.core.model.RecommendNews;
import com.oblerio.yixin.core.model.YugeNews;
import com.oblerio.yixin.yugenews.YugeNewsListviewType;

/**
 * Maps a recommended item to a list row kind. Articles ("wz") always map to DOC_ARTICLE, news
 * ("zx") maps by the parsed item's image show type, and live streams ("zb") map by live status.
 * Anything unmatched becomes UNKNOW. RecommendListItemLayout picks its layout by comparing these
 * constants' ordinals.
 */
public enum RecommendListviewType {

    LIVE_LIVING("1")    ,
    LIVE_NORMAL("2")    ,

    NEWS_ONE_PIC("3") ,
    NEWS_THREE_PIC("4")   ,

    DOC_ARTICLE("5"),

    UNKNOW("-1") ;

    private String mImgShowType ;

    RecommendListviewType(String imgShowType){
        mImgShowType = imgShowType ;
    }

    public static RecommendListviewType getListViewType(RecommendNews recommendNews) {
        // Calling equals on the literal lets a null type fall through to UNKNOW instead of
        // throwing.
        if ("wz".equals(recommendNews.getType())) {
            return DOC_ARTICLE;
        } else if ("zx".equals(recommendNews.getType())) {
            YugeNews yugeNews = JSON.parseObject(recommendNews.getJsonData(), YugeNews.class);
            // One small and one big image share the one-picture row, and any other show type drops
            // to UNKNOW. getImgShowType() must be non-null, since equals is called on it.
            if (yugeNews.getImgShowType().equals(YugeNewsListviewType.ONE_SMALL_IMG.getmImgShowType()) || yugeNews.getImgShowType().equals(YugeNewsListviewType.ONE_BIG_IMG.getmImgShowType())) {
                return NEWS_ONE_PIC;

            } else if (yugeNews.getImgShowType().equals(YugeNewsListviewType.THREE_SMALL_IMG.getmImgShowType())) {   // 三小图
                return NEWS_THREE_PIC;
            }
        } else if ("zb".equals(recommendNews.getType())) {
            LiveStreamInfo info = JSON.parseObject(recommendNews.getJsonData(), LiveStreamInfo.class);
            // Only the LIVING and NORMAL statuses map to rows; any other status gives UNKNOW, and
            // getLiveStatus() must be non-null.
            if (info.getLiveStatus().equals(LiveListviewType.LIVING.getmImgShowType())) {
                return LIVE_LIVING;
            } else if (info.getLiveStatus().equals(LiveListviewType.NORMAL.getmImgShowType())) {
                return LIVE_NORMAL;
            }
        }
        return UNKNOW  ;
    }
}
