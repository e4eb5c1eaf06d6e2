/*
 * Filter type whose only behaviour is reporting the name "flip".
 */
package com.oblerio.yixin.core.ffmpeg.filter;

/**
 * Description: 翻转滤镜
 */
public class FlipFilter extends FilterBase {

    @Override
    public String getFilterName() {
        return "flip";
    }
}
