package com.oblerio.yixin.core.model;

/**
 * Feed的展示类型
 */
public enum FeedViewType {

    /**
     * 仅文字类型
     */
    FEED_TYPE_ONLY_WORD,

    /**
     * 图文类型 (文字、多张图片)
     */
    FEED_TYPE_WORD_IMAGES,

    /**
     * 视频
     */
    FEED_TYPE_WORD_VIDEO,

    /**
     * 投票
     */
    FEED_TYPE_VOTE,

    /**
     * H5分享
     */
    FEED_TYPE_H5SHARE,

    /**
     * 广告
     */
    FEED_TYPE_ADVERTISEMENT
}
