/*
 * Filter type whose only behaviour is reporting the name "random".
 */
package com.oblerio.yixin.core.ffmpeg.filter;

/**
 * Description: 随机滤镜
 */
public class RandomFilter extends FilterBase {
    @Override
    public String getFilterName() {
        return "random";
    }
}
