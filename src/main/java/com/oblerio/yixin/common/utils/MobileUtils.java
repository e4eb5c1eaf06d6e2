/*
 * Mobile number rules used for binding the device, and a lookup of the device key.
 */
package com.oblerio.yixin.common.utils;

import android.content.Context;
import android.text.TextUtils;

/**
 * 手机号相关
 */
public class MobileUtils {

    /**
     * 不是中国大陆 11 位手机号的（如测试号、境外号）不绑定设备
     */
    public static boolean isExemptFromDeviceKey(String mobile) {
        // Only eleven digits starting with 1 count as bindable: "13800000000" is not exempt, while
        // an empty string or "+8613800000000" is.
        return TextUtils.isEmpty(mobile) || !mobile.matches("1\\d{10}");
    }

    public static String getDeviceKey(Context context) {
        return DeviceInfo.getUniqueDeviceKey(context);
    }
}
