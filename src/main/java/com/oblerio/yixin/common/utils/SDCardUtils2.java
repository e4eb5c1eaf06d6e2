/*
 * Lists mounted storage volumes that carry an app-specific files directory, one SDCardStat per
 * volume, with the directory path and the volume root cut from it.
 */
package com.oblerio.yixin.common.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 列出可用的存储卡
 */
public class SDCardUtils2 {

    public static class SDCardStat {
        /** 应用在该卡上的目录 */
        public String path;
        /** 存储卡的根目录 */
        public String rootPath;
    }

    public static List<SDCardStat> getSDCardStats(Context context) {
        List<SDCardStat> stats = new ArrayList<>();
        // One entry per volume; an entry is null when that volume is not available, which the
        // check below skips.
        File[] dirs = context.getExternalFilesDirs(null);
        if (dirs == null) {
            return stats;
        }
        for (File dir : dirs) {
            if (dir == null || !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(dir))) {
                continue;
            }
            SDCardStat stat = new SDCardStat();
            stat.path = dir.getAbsolutePath();
            int index = stat.path.indexOf("/Android/data/");
            // The root is everything before "/Android/data/":
            // "/storage/emulated/0/Android/data/pkg/files" gives "/storage/emulated/0". A path
            // without that segment, or starting with it, keeps the whole path.
            stat.rootPath = index > 0 ? stat.path.substring(0, index) : stat.path;
            stats.add(stat);
        }
        return stats;
    }
}
