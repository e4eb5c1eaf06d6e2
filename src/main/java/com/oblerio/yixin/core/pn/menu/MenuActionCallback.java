/*
 * Single-method callback that passes an Intent to its implementer.
 */
package com.oblerio.yixin.core.pn.menu;

import android.content.Intent;

/**
 * 菜单动作回调接口
 */

public interface MenuActionCallback {
    void onAction(Intent intent);
}
