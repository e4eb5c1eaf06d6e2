/*
 * Works out which vendor ROM the device runs by probing system properties one after another
 * through a `getprop` subprocess, and caches the first match in a static field. The `isXxx` checks
 * and `getRomBrand` all go through `isRomType`, so only the first call pays for the probes and
 * later calls just compare strings.
 */
package com.oblerio.yixin.common.utils;

import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * @description：获取rom信息
 */
public class RomUtils {
    /**
     * Cached ROM name; null until the first `isRomType` call runs the detection chain, and after
     * that it never changes.
     */
    private static String romName = null;
    /**
     * Holds the property value that decided the match, or the display string, or "unknown" in the
     * fallback case.
     */
    private static String lastProp;

    public static boolean isEmui() {
        return isRomType("EMUI");
    }


    public static boolean isMiui() {
        return isRomType("MIUI");
    }


    public static boolean isVivo() {
        return isRomType("VIVO");
    }

    public static boolean isOppo() {
        return isRomType("OPPO");
    }


    public static boolean isFlyme() {
        return isRomType("FLYME");
    }


    public static boolean isRomType(String romName) {
        if (RomUtils.romName != null) {
            return RomUtils.romName.equals(romName);
        }

        // Probes run in a fixed order and the first non-empty value wins, so a device reporting
        // two of these properties is classed by the earlier one. The first call can start up to
        // five `getprop` processes.
        if (!TextUtils.isEmpty(lastProp = getSystemProperty("ro.miui.ui.version.name"))) {
            RomUtils.romName = "MIUI";
        } else if (!TextUtils.isEmpty(lastProp = getSystemProperty("ro.build.version.emui"))) {
            RomUtils.romName = "EMUI";
        } else if (!TextUtils.isEmpty(lastProp = getSystemProperty("ro.build.version.opporom"))) {
            RomUtils.romName = "OPPO";
        } else if (!TextUtils.isEmpty(lastProp = getSystemProperty("ro.vivo.os.version"))) {
            RomUtils.romName = "VIVO";
        } else if (!TextUtils.isEmpty(lastProp = getSystemProperty("ro.smartisan.version"))) {
            RomUtils.romName = "SMARTISAN";
        } else if ((lastProp = Build.DISPLAY).toUpperCase().contains("FLYME")) {
            RomUtils.romName = "FLYME";
        } else {
            lastProp = "unknown";
            // Fallback: the uppercased manufacturer string becomes the cached name, so an
            // `isRomType` argument matching that string also returns true.
            RomUtils.romName = android.os.Build.MANUFACTURER.toUpperCase();
        }
        return RomUtils.romName.equals(romName);
    }

    /**
     * 读取系统属性.
     *
     * @param propName The name of the property to get.
     * @return The system property value.
     */
    public static String getSystemProperty(String propName) {
        String line;
        BufferedReader input = null;
        try {
            // Runs `getprop <name>` and keeps only the first line of output; readLine returns null
            // when the command prints nothing.
            Process p = Runtime.getRuntime().exec("getprop " + propName);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            line = input.readLine();
            Logger.logDebug("Rom", "read prop result = "+line);
            input.close();
        } catch (IOException ex) {
            Logger.logErrorWithThrowable("Rom", "Unable to read prop " + propName,ex);
            // Null here and empty output both count as "not set" for the `TextUtils.isEmpty`
            // checks in `isRomType`.
            return null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return line;
    }


    /**
     * Returns null when the cached ROM name is none of the five checked types, for example
     * SMARTISAN or a manufacturer fallback.
     */
    public static String getRomBrand() {
        String romBrand = null;
        if (RomUtils.isEmui()) {
            romBrand = "huawei";
        } else if (RomUtils.isMiui()) {
            romBrand = "xiaomi";
        } else if (RomUtils.isOppo()) {
            romBrand = "oppo";
        } else if (RomUtils.isVivo()) {
            romBrand = "vivo";
        } else if (RomUtils.isFlyme()) {
            romBrand = "meizu";
        }
        return romBrand;
    }

}
