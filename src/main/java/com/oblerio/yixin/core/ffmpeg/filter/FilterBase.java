/*
 * Common parent for filter types; each reports its ffmpeg filter name through getFilterName.
 */
package com.oblerio.yixin.core.ffmpeg.filter;

/**
 * Description: 滤镜基类
 */
public abstract class FilterBase {

    public abstract String getFilterName();
}
