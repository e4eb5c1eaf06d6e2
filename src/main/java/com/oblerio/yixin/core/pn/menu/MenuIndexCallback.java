/*
 * Single-method callback that passes an int index to its implementer.
 */
package com.oblerio.yixin.core.pn.menu;

/**
 * 选中底部菜单项的回调接口
 */

public interface MenuIndexCallback {
    void onIndex(int index);
}
