/*
 * Models one ECG recording that lives at a local path or a URL, with its parsed ECG data attached.
 * The name, timestamp and ID number are not stored fields. Each getter runs parseInfos again,
 * which splits the local file's base name on underscores and reads the parts by position.
 * createPayBusNumber joins the parsed ID number and timestamp with a device key, so its result
 * depends on localPath being set first.
 */
package com.oblerio.yixin.core.model;

import android.content.Context;
import android.text.TextUtils;

import com.oblerio.yixin.common.utils.DeviceInfo;
import com.oblerio.yixin.common.utils.FileUtils;
import com.oblerio.yixin.core.date.DateUtils;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 心电文件数据结构
 */
public class EcgFile implements Serializable {

    /**
     * Fixed so that serialized instances keep loading; changing it makes earlier serialized data
     * unreadable.
     */
    private final static long serialVersionUID = -4850658026751173270L;

    /**
     * 姓名在解析结果中的键
     */
    public static String KEY_NAME = "name";

    /**
     * 时间戳在解析结果中的键
     */
    public static String KEY_TIMESTAMP = "timestamp";

    /**
     * 身份证号在解析结果中的键
     */
    public static String KEY_ID_CARD = "idCardNumber";

    /**
     * 保存到本地的文件或文件夹路径
     */
    private String localPath;

    /**
     * 网络url
     */
    private String url;

    /**
     * 预留字段
     */
    private String ext01;

    /**
     * 预留字段
     */
    private String ext02;

    /**
     * 心电数据
     */
    private SimpleECGData simpleECGData;

    public SimpleECGData getSimpleECGData() {
        return simpleECGData;
    }

    public void setSimpleECGData(SimpleECGData simpleECGData) {
        this.simpleECGData = simpleECGData;
    }

    /**
     * 获取用户姓名
     */
    public String getName() {
        // No cache: every call parses the file name again, so a new localPath shows up on the next
        // call.
        Map<String, Object> map = parseInfos();
        if (map.containsKey(KEY_NAME)) {
            return (String) map.get(KEY_NAME);
        } else return "";
    }

    /**
     * 获取时间戳
     */
    public long getTimeStamp() {
        Map<String, Object> map = parseInfos();
        if (map.containsKey(KEY_TIMESTAMP)) {
            // Unboxes the Long that parseInfos stored. The key is missing when the time part
            // failed to parse, and then 0 is returned.
            return (long) map.get(KEY_TIMESTAMP);
        } else return 0L;
    }

    /**
     * 获取用户身份证号
     */
    public String getIdCardNumber() {
        Map<String, Object> map = parseInfos();
        if (map.containsKey(KEY_ID_CARD)) {
            return (String) map.get(KEY_ID_CARD);
        } else return "";
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getExt01() {
        return ext01;
    }

    public void setExt01(String ext01) {
        this.ext01 = ext01;
    }

    public String getExt02() {
        return ext02;
    }

    public void setExt02(String ext02) {
        this.ext02 = ext02;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    /**
     * 是否是本地的单个文件
     */
    public boolean isLocalFile() {
        // True for any non-empty path, directories included; the file system is not checked here.
        return !(TextUtils.isEmpty(localPath));
    }

    /**
     * 是否是本地的文件夹
     */
    public boolean isLocalDir() {
        // Checks the file system at call time, so a path that does not exist yet gives false.
        if (isLocalFile()) {
            File file = new File(localPath);
            return file.isDirectory();
        } else {
            return false;
        }
    }

    /**
     * 解析文件名称
     */
    private Map<String, Object> parseInfos() {
        // Both branches depend on the same non-empty test, so path is localPath when it is set and
        // "" otherwise.
        String path = isLocalFile() ? localPath :
                isLocalDir() ? localPath : "";
        File file = new File(path);
        String fileNameWithoutExt = FileUtils.getNameWithoutExtension(file.getName());
        // E.g. a base name "A_B_C" splits into A as the ID number, B as the time text and C as the
        // name.
        String[] strings = fileNameWithoutExt.split("_");
        String idCardNumber = "";
        String timeStr = "";
        String name = "";
        if (strings != null) {
            // Parts after the third are ignored; "A_B_C_D" keeps A, B and C. A name with no
            // underscore gives one part, and all three values stay empty.
            if (strings.length >= 3) {
                // 0:身份证,1:时间戳,2:姓名
                idCardNumber = strings[0];
                timeStr = strings[1];
                name = strings[2];
                // Strips a ".xml" that is still left on the name part after the first extension
                // removal.
                if (!TextUtils.isEmpty(name) && name.endsWith(".xml")) {
                    name = FileUtils.getNameWithoutExtension(name);
                }
            } else if (strings.length == 2) {
                idCardNumber = strings[0];
                // 1:时间戳
                timeStr = strings[1];
            }
        }
        Map<String, Object> map = new HashMap<>();
        map.put(KEY_NAME, name);
        try {
            // If parsing fails, KEY_TIMESTAMP is left out of the map, so getTimeStamp reports 0
            // instead of throwing.
            long timeMillis = DateUtils.parseCompactDateTimeMillis(timeStr);
            map.put(KEY_TIMESTAMP, timeMillis);
        } catch (Exception e) {
            // 时间戳无法解析时不写入
        }
        map.put(KEY_ID_CARD, idCardNumber);
        return map;
    }

    public String createPayBusNumber(Context context) {
        StringBuilder builder = new StringBuilder();
        // Builds "idCard_timestamp_deviceKey", with the timestamp as a decimal long. An empty ID
        // and an unparsed time give "_0_" followed by the key.
        builder.append(getIdCardNumber()).append("_")
                .append(getTimeStamp()).append("_")
                .append(DeviceInfo.getUniqueDeviceKey(context));
        return builder.toString();
    }
}
