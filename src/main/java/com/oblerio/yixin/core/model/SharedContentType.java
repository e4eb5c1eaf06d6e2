/*
 * Lists the two forms a shared report can take.
 */
package com.oblerio.yixin.core.model;

/**
 * 报告分享内容类型
 */
public enum SharedContentType{
    WEBPAGE,IMAGE
}
