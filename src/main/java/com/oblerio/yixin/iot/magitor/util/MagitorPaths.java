/*
 * Fixed storage directories for this device's files under the shared IoT directory, with marathon
 * and hospital subfolders.
 */
package com.oblerio.yixin.iot.magitor.util;

import com.oblerio.yixin.common.constants.StoragePaths;

public class MagitorPaths {
    public static final String magitorPath = StoragePaths.iotDir + "magitor";
    public static final String marathonPath = StoragePaths.iotDir + "magitor/marathon";
    public static final String hospitalPath = StoragePaths.iotDir + "magitor/hospital";
}
