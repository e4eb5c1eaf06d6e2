/*
 * Filter type whose only behaviour is reporting the name "stack".
 */
package com.oblerio.yixin.core.ffmpeg.filter;

/**
 * Description: 堆叠滤镜
 */
public class StackFilter extends FilterBase {
    @Override
    public String getFilterName() {
        return "stack";
    }
}
