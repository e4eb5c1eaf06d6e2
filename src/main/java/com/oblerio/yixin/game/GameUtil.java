/*
 * Helpers for the game modules: a random direction pick, and builders that read a module's images
 * and locate its sounds in that module's folder under LibDynamicLoader.moduleDir.
 */
package com.oblerio.yixin.game;

import android.graphics.Bitmap;

import com.oblerio.yixin.common.task.LibDynamicLoader;
import com.oblerio.yixin.common.utils.BitmapUtils;
import com.oblerio.yixin.common.utils.DensityUtils;
import com.oblerio.yixin.core.YixinApplication;
import com.oblerio.yixin.game.lostfish.interfaces.GameDirection;

import java.io.File;
import java.util.Random;

public class GameUtil {
    public static GameDirection getRandomGameDirection() {
        GameDirection[] directions = GameDirection.values();

        Random random = new Random();

        // Each GameDirection value is equally likely, drawn from a new Random on every call.
        return directions[random.nextInt(directions.length)];
    }

    /**
     * Returns null when the file is missing or its size can't be read.
     */
    public static Bitmap getBitmapFromResPath(String moduleName, String path) {
        String filePath = LibDynamicLoader.moduleDir + "/" + moduleName + "/images/" + path;
        File file = new File(filePath);
        if (!file.exists()) {
            return null;
        }

        int[] size = BitmapUtils.getImageSize(file);

        if (size != null) {
            // Half of each pixel dimension is taken as dp and converted to pixels for the decode
            // target; a 300 by 200 image asks for dp2px(150) by dp2px(100).
            int realWidth = DensityUtils.dp2px(YixinApplication.instance, size[0] / 2);
            int realHeight = DensityUtils.dp2px(YixinApplication.instance, size[1] / 2);
            return BitmapUtils.decodeFileToBitmap(file, realWidth, realHeight, false);
        }

        return null;
    }

    /**
     * Only builds the path; whether the file exists is not checked.
     */
    public static String getSoundFromResPath(String moduleName, String name) {
        return LibDynamicLoader.moduleDir + "/" + moduleName + "/sounds/" + name;
    }
}
