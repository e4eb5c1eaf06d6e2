/*
 * Collects static helpers used across the app: wiping account data and caches on logout,
 * classifying health readings into label strings, looking up region names and codes in bundled
 * JSON resources, parsing and rebuilding URL query strings, decoding barcodes from bitmaps, and
 * asking for runtime permissions before opening scanners or file pickers. Region data is parsed
 * once from raw resources into two static caches that every later lookup shares. The
 * permission-gated entry points hand a PermissionCallback to PermissionsUtil and continue only in
 * its callbacks. The logout path runs resetSettings through clearPersistence, which empties three
 * preference stores, most of the app storage root and the push connection.
 */
package com.oblerio.yixin.core.date;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.method.ReplacementTransformationMethod;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.EditText;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.mining.app.zxing.decoding.DecodeFormatManager;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.TbsListener;
import com.tencent.smtt.sdk.TbsPrivacyAccess;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.CustomAlertDialog;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.constants.StoragePaths;
import com.oblerio.yixin.common.pref.CommonPreferences;
import com.oblerio.yixin.common.utils.AppInfo;
import com.oblerio.yixin.common.utils.CommonUtils;
import com.oblerio.yixin.common.utils.DeviceInfo;
import com.oblerio.yixin.common.utils.FileUtils;
import com.oblerio.yixin.common.utils.Logger;
import com.oblerio.yixin.common.utils.SDCardUtils2;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.common.SessionStore;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.FrescoImageLoader;
import com.oblerio.yixin.core.PushManager2;
import com.oblerio.yixin.core.R;
import com.oblerio.yixin.core.SelectFileActivity;
import com.oblerio.yixin.core.YixinApplication;
import com.oblerio.yixin.core.chat.ChatMessageUtils;
import com.oblerio.yixin.core.chat.contact.StorageChooser;
import com.oblerio.yixin.core.crop.CropHelper;
import com.oblerio.yixin.core.idcard.IDCardScanActivity;
import com.oblerio.yixin.core.model.AccountType;
import com.oblerio.yixin.core.model.DeviceAndAppInfo;
import com.oblerio.yixin.core.model.HealthLogType;
import com.oblerio.yixin.core.permission.PermissionCallback;
import com.oblerio.yixin.core.permission.PermissionsUtil;
import com.oblerio.yixin.core.persistence.CacheStore;
import com.oblerio.yixin.core.persistence.CoreDataPref;
import com.oblerio.yixin.core.persistence.NoEncryptCorePref;
import com.oblerio.yixin.core.tongue.TongueScanActivity;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Application helper - project specific utility methods
 */
public class AppHelper {
    /**
     * Sets the secure flag in BusinessLogic, then performs the same wipe as resetSettings; callers
     * that must leave that flag alone should call resetSettings directly.
     */
    public static void clearUserData(Context context) {
        BusinessLogic.setSecureFlag(true);
        resetSettings(context);
    }

    /**
     * Wipes local storage first, then clears session entries: the account-specific preferences are
     * removed using the id SessionStore reports at that moment, and only afterwards is the account
     * preference emptied. Refresh time and interval are both written as -1.
     */
    public static void resetSettings(Context context) {
        clearPersistence(context);

        SessionStore.removeAccountPref(context, SessionStore.getAccountId(context));
        SessionStore.setAccountPref(context, "");
        SessionStore.saveLastRefreshTime(context, -1L);
        SessionStore.saveRefreshInterval(context, -1L);
    }

    /**
     * Clears the encrypted and unencrypted core preferences and the cache store, deletes most of
     * the app storage root, then disconnects push. Each store is reached through its getInstance
     * singleton, so the wipe is seen by every other holder of those instances.
     */
    public static void clearPersistence(Context context) {
        CoreDataPref coreDataPref = CoreDataPref.getInstance(context);
        coreDataPref.removeAll();
        NoEncryptCorePref.getInstance(context).removeAll();
        CacheStore.getInstance(context).removeAll();
        clearCacheDirectory();

        PushManager2.disconnect(context);
    }

    /**
     * Deletes every top-level entry under the app storage root except those named download and
     * mask_guider, so entries with those names survive a logout. listFiles returns null when the
     * root is not a readable directory, which the null check covers.
     */
    private static void clearCacheDirectory() {
        File root = new File(StoragePaths.getAppRoot(YixinApplication.instance));
        if (root.exists()) {
            File[] files = root.listFiles();
            if (files != null && files.length > 0) {
                for (File f : files) {
                    if (!f.getName().equals("download") && !f.getName().equals("mask_guider")) {
                        FileUtils.deleteFile(f);
                    }
                }
            }
        }
    }

    /**
     * Starts a background thread that streams logcat, keeps only lines containing the app package
     * name and writes them to a new timestamped file in the log directory. Writing stops once the
     * file on disk reaches maxSize bytes or when logcat's output ends; since logcat without -d
     * keeps following new output, the loop otherwise blocks waiting for lines.
     */
    public static void saveLogcat(final long maxSize) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    // The filter spec *:d asks logcat for every tag at debug priority or higher.
                    Process process = Runtime.getRuntime().exec(new String[]{"logcat", "*:d"});
                    InputStream inputStream = process.getInputStream();

                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream), 10);
                    File file = null;
                    String str = null;
                    BufferedWriter writer = null;
                    // When external storage is not mounted, file stays null and the early return
                    // below ends the thread without writing anything.
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        FileUtils.createDir(StoragePaths.logDir);
                        // The millisecond timestamp gives each capture its own name, so the
                        // delete-and-recreate branch only runs if two captures start in the same
                        // millisecond.
                        file = new File(StoragePaths.logDir + "kanghe_log_" + System.currentTimeMillis() + ".txt");
                        if (!file.exists()) {
                            file.createNewFile();
                        } else {
                            file.delete();
                            file.createNewFile();
                        }
                    }
                    if (file == null) return;
                    writer = new BufferedWriter(new FileWriter(file));
                    while ((str = reader.readLine()) != null) {
                        // Lines without the package name are skipped before writing, so they never
                        // count toward maxSize.
                        if (!str.contains(AppInfo.packageName)) continue;
                        writer.write(str);
                        writer.newLine();
                        // The size is checked after every written line; once it is at least
                        // maxSize the loop breaks and both streams are closed.
                        if (FileUtils.getFileSize(file) < maxSize) continue;
                        else break;
                    }
                    reader.close();
                    writer.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }

            }
        };
        thread.start();
    }

    /**
     * Builds a combined shrink-and-fade animation: scale runs from 1 to 0 around the view centre
     * (pivot 0.5 of its own width and height) while alpha runs from 1 to 0, both over the same
     * duration. Passing true to AnimationSet makes both children share the set's interpolator.
     */
    public static AnimationSet createFadeOutAnimation(long duration) {
        AnimationSet animationSet = new AnimationSet(true);
        ScaleAnimation scaleAnimation = new ScaleAnimation(1, 0, 1, 0, AnimationSet.RELATIVE_TO_SELF, 0.5f, AnimationSet.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(duration);
        animationSet.addAnimation(scaleAnimation);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        alphaAnimation.setDuration(duration);
        animationSet.addAnimation(alphaAnimation);
        return animationSet;
    }

    /**
     * Returns an age in years as text, computed from a year-month-day string. Dots are turned into
     * dashes and single-digit month or day parts get a leading zero before
     * CommonUtils.calculateAge sees the result. Example: 1990.3.7 becomes 1990-3-7, then
     * 1990-03-07. Empty input, fewer than three parts or a negative age give an empty string.
     */
    public static String toTimestamp(String birthdayAsString) {

        if (TextUtils.isEmpty(birthdayAsString)) {
            return "";
        }

        int index = birthdayAsString.indexOf(".");
        if (index != -1) {
            birthdayAsString = birthdayAsString.replaceAll("\\.", "-");
        }
        String[] array = birthdayAsString.split("-");
        // A year-month string such as 1990-03 has only two parts and is rejected here.
        if (array.length <= 2) {
            return "";
        }
        String month = null;
        String day = null;
        if (array == null || array.length < 3) {

        } else {
            month = array[1];
            day = array[2];
        }

        // Pads single-digit parts, e.g. month 3 becomes 03 and day 7 becomes 07; parts that
        // already have two or more characters pass unchanged.
        if (month != null && month.length() < 2) {
            month = "0" + month;
        }

        if (day != null && day.length() < 2) {
            day = "0" + day;
        }

        if (day == null) {
            day = "01";
        }

        if (month == null) {
            month = "01";
        }

        // Only the first three parts are used, so any further dash-separated text is ignored.
        int age = CommonUtils.calculateAge(array[0] + "-" + month + "-" + day);
        if (age < 0) {
            return "";
        }
        return String.valueOf(age);
    }

    /**
     * Computes BMI as weight in kilograms over height in metres squared, formatted to one decimal.
     * Example: 170 and 65 give height 1.7, then 65 / (1.7 * 170 / 100) = 65 / 2.89 ≈ 22.49,
     * returned as 22.5. Empty, zero or non-digit input gives the string 0.0.
     */
    public static String calculateBmi(String heightCmAsString, String weightKgAsString) {
        // parseDouble runs here before the digit checks below, so text such as abc throws
        // NumberFormatException instead of returning 0.0.
        if (TextUtils.isEmpty(heightCmAsString) || Double.parseDouble(heightCmAsString) == 0.0
                || TextUtils.isEmpty(weightKgAsString) || Double.parseDouble(weightKgAsString) == 0.0) {
            return "0.0";
        }
        // Each dot-separated piece must be digits only, which rejects signs, exponents and spaces;
        // 170.5 splits into 170 and 5 and passes.
        String[] arrays = heightCmAsString.split("\\.");
        for (int i = 0; i < arrays.length; i++) {
            if (!TextUtils.isDigitsOnly(arrays[i])) {
                return "0.0";
            }
        }
        String[] weightArrays = weightKgAsString.split("\\.");
        for (int i = 0; i < weightArrays.length; i++) {
            if (!TextUtils.isDigitsOnly(weightArrays[i])) {
                return "0.0";
            }
        }
        double height = Double.parseDouble(heightCmAsString) / 100;
        double bmi = Double.parseDouble(weightKgAsString) / (height * Double.parseDouble(heightCmAsString) / 100);
        // The pattern #.0 always prints one decimal digit and drops the leading zero for values
        // below 1, e.g. 0.5 is printed as .5.
        DecimalFormat df = new DecimalFormat("#.0");
        return df.format(bmi);
    }


    /**
     * Reports whether any task currently has one of four chat-type activity classes at its top,
     * not only the foreground task. getRunningTasks is restricted from API 21 to the caller's own
     * tasks, which still covers this app's activities. The names are fully qualified class names
     * and must match exactly.
     */
    public static boolean isChatActivityOnTop(Context context) {
        List<String> chatActivity = new ArrayList<>();
        chatActivity.add("com.oblerio.yixin.chat.ChatWindowActivity");
        chatActivity.add("com.oblerio.yixin.chat.peer.PeerConsultChatWindowActivity");
        chatActivity.add("com.oblerio.yixin.pn.PublicNumberMsgPatternActivity");
        chatActivity.add("com.oblerio.yixin.live.LiveMainActivity");
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> list = manager.getRunningTasks(Integer.MAX_VALUE);
        if (list != null) {
            for (ActivityManager.RunningTaskInfo info : list) {
                String className = info.topActivity.getClassName();
                if (chatActivity.contains(className)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same check as isChatActivityOnTop with a single home activity class; a match at the top of
     * any task counts.
     */
    public static boolean isHomeActivityOnTop(Context context) {
        List<String> homeActivity = new ArrayList<>();
        homeActivity.add("com.oblerio.yixin.HomeActivity");
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> list = manager.getRunningTasks(Integer.MAX_VALUE);
        if (list != null && !list.isEmpty()) {
            for (ActivityManager.RunningTaskInfo info : list) {
                String className = info.topActivity.getClassName();
                if (homeActivity.contains(className)) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Starts the crop screen with its output set to the shared temp image path. The aspect is 100
     * for x and ratio times 100 for y, truncated by the int cast, e.g. ratio 0.75 gives 100:75 and
     * 0.333 gives 100:33.
     */
    public static void cropImage(Activity activity, String path, double ratio) {
        // The parent directory of the temp path has to exist before the crop result can be written
        // there.
        ChatMessageUtils.ensureParentDirectory(StoragePaths.tempImagePath);
        Uri sourceUri = Uri.fromFile(new File(path));
        Uri destinUri = Uri.fromFile(new File(StoragePaths.tempImagePath));

        int ratio_x = 100;
        int ratio_y = (int) (ratio * 100);

        CropHelper cropHelper = new CropHelper(sourceUri).setOutputUri(destinUri);
        cropHelper.setAspectRatio(ratio_x, ratio_y);
        cropHelper.start(activity);
    }

    public static void openFileSelector(Activity activity, Bundle args) {
        Intent intent = new Intent(activity, SelectFileActivity.class);
        intent.putExtras(args);
        // Request code 106 is what the calling activity sees in onActivityResult for the
        // selector's result.
        activity.startActivityForResult(intent, 106);
    }

    /**
     * Asks for read and write external storage, then picks a storage volume for the file selector.
     * With exactly one volume its rootPath is put into the bundle and the selector opens directly;
     * with several, StorageChooser lets the user pick and receives the same bundle. With none,
     * nothing opens and no message is shown. Denial only shows a toast.
     */
    public static void checkStoragePermissionAndOpen(final Activity activity, final Bundle bundle) {
        final String rationaleTitle = "存储权限使用说明";
        final String rationaleText = "康和健康想使用手机的存储权限，用于文件的存储功能";
        final String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

        PermissionCallback callBack = new PermissionCallback() {
            @Override
            public void permissionGranted(String[] permissions) {
                List<SDCardUtils2.SDCardStat> sdCardPathList = SDCardUtils2.getSDCardStats(activity);

                List<String> availableSDPath = new ArrayList<>();
                for (SDCardUtils2.SDCardStat sdPath : sdCardPathList) {
                    availableSDPath.add(sdPath.path);
                }

                if (availableSDPath.isEmpty()) {
                    return;
                }
                // availableSDPath and sdCardPathList have the same size, so the empty check above
                // and this branch together cover zero, one and several volumes.
                if (sdCardPathList.size() == 1) {
                    if (bundle != null) {
                        bundle.putString("rootPath", sdCardPathList.get(0).rootPath);
                    }
                    openFileSelector(activity, bundle);
                } else {
                    StorageChooser storageChooser = StorageChooser.getInstance(activity, sdCardPathList);
                    storageChooser.setArguments(bundle);
                    storageChooser.showDialog();
                }
            }

            @Override
            public void permissionDenied(String[] permissions) {
                ToastUtils.showBottom(activity, "请允许存储权限");
            }
        };

        PermissionsUtil.requestPermission(activity, rationaleTitle, rationaleText, callBack, permissions);
    }

    /**
     * Maps a BMI string to a category label using half-open bands: below 18.5, 18.5 to below 24,
     * 24 to below 28, 28 to below 32, and 32 or more. Example: 23.99 falls in the second band and
     * 24.0 in the third. A negative value matches no band and gives an empty string; empty input
     * gives the not-recorded label; non-numeric text throws NumberFormatException.
     */
    public static String classifyBmi(String bmi) throws NumberFormatException {
        if (TextUtils.isEmpty(bmi)) {
            return "未记录";
        }
        double bmiDouble = Double.parseDouble(bmi);
        if (bmiDouble >= 0 && bmiDouble < 18.5) {
            return "偏瘦";
        } else if (bmiDouble >= 18.5 && bmiDouble < 24) {
            return "标准";
        } else if (bmiDouble >= 24 && bmiDouble < 28) {
            return "微胖";
        } else if (bmiDouble >= 28 && bmiDouble < 32) {
            return "肥胖";
        } else if (bmiDouble >= 32) {
            return "非常肥胖";
        } else {
            return "";
        }
    }

    /**
     * Body temperature bands in degrees Celsius, closed at the upper end: 35 to 37.4, above 37.4
     * to 38, above 38 to 39, above 39 to 41, and above 41. Example: 37.4 is normal and 37.5 lands
     * in the first fever band. Anything below 35 returns an empty string.
     */
    public static String classifyTemperature(String tmp) throws NumberFormatException {
        if (TextUtils.isEmpty(tmp)) {
            return "未记录";
        }
        double tmpDouble = Double.parseDouble(tmp);
        if (tmpDouble >= 35 && tmpDouble <= 37.4) {
            return "正常";
        } else if (tmpDouble > 37.4 && tmpDouble <= 38) {
            return "低烧";
        } else if (tmpDouble > 38 && tmpDouble <= 39) {
            return "中度发烧";
        } else if (tmpDouble > 39 && tmpDouble <= 41) {
            return "高烧";
        } else if (tmpDouble > 41) {
            return "超高烧";
        } else {
            return "";
        }
    }

    /**
     * v1 is read as the upper (systolic) value and v2 as the lower. The isolated systolic label is
     * tested first, so 150/85 gets it instead of the mild band; after that the first band matched
     * by either value wins, e.g. 130/95 is mild and 120/105 moderate. Low pressure is checked only
     * after every high band, so 85/115 is severe. Only both strings empty gives not recorded; one
     * empty string makes parseDouble throw.
     */
    public static String classifyBloodPressure(String v1, String v2) throws NumberFormatException {
        if (TextUtils.isEmpty(v1) && TextUtils.isEmpty(v2)) {
            return "未记录";
        }
        double max = Double.parseDouble(v1);
        double min = Double.parseDouble(v2);
        if ((max >= 140 && min < 90)) {
            return "单纯收缩期高血压";
        } else if ((max >= 140 && max <= 159) || (min >= 90 && min <= 99)) {
            return "轻度高血压";
        } else if ((max >= 160 && max <= 179) || (min >= 100 && min <= 109)) {
            return "中度高血压";
        } else if ((max >= 180) || (min >= 110)) {
            return "重度高血压";
        } else if ((max < 90) || (min < 60)) {
            return "低血压";
        } else {
            return "正常";
        }
    }

    /**
     * 判断血糖
     */
    public static String classifyBloodGlucose(String v1, String v2) throws NumberFormatException {
        // v1 is compared against 7.8 and v2 against 6.1, and high is tested first, so v1 = 3.5
        // with v2 = 6.5 is high. An empty string counts as 0, and a 0 never triggers the low label
        // because both low tests require a value above 0. Example: v1 = 0, v2 = 2.5 gives low.
        // Only the exact strings 0 match the not-recorded test; 0.0 and 0.0 fall through and end
        // as normal.
        if (TextUtils.isEmpty(v1) && TextUtils.isEmpty(v2)) {
            return "未记录";
        } else if ("0".equals(v1) && "0".equals(v2)) {
            return "未记录";
        }
        double v1f = 0;
        if (!TextUtils.isEmpty(v1)) {
            v1f = Double.parseDouble(v1);
        }
        double v2f = 0;
        if (!TextUtils.isEmpty(v2)) {
            v2f = Double.parseDouble(v2);
        }

        if (v1f > 7.8 || v2f > 6.1) {
            return "高血糖";
        } else if ((v1f > 0 && v1f <= 3.9) || (v2f < 2.8 && v2f > 0)) {
            return "低血糖";
        } else {
            return "正常";
        }
    }

    /**
     * For SPO2, PRBMP and PI both values must lie in a closed range (94 to 100, 60 to 100, and 1
     * to 100) or the result is abnormal; any other type is normal. The range test runs only when
     * v2 is non-empty, so a reading with only v1 is reported normal unchecked. With v2 present and
     * v1 empty, parseFloat on v1 throws unless v2 alone already failed the range.
     */
    public static String classifyVitalSign(HealthLogType type, String v1, String v2) throws NumberFormatException {
        if (TextUtils.isEmpty(v1) && TextUtils.isEmpty(v2)) {
            return "未记录";
        }

        if (type == HealthLogType.SPO2) {
            if (!TextUtils.isEmpty(v2) && (Float.parseFloat(v2) < 94 || Float.parseFloat(v2) > 100 || Float.parseFloat(v1) < 94 || Float.parseFloat(v1) > 100)) {
                return "异常";
            } else {
                return "正常";
            }
        } else if (type == HealthLogType.PRBMP) {
            if (!TextUtils.isEmpty(v2) && (Float.parseFloat(v2) < 60 || Float.parseFloat(v2) > 100 || Float.parseFloat(v1) < 60 || Float.parseFloat(v1) > 100)) {
                return "异常";
            } else {
                return "正常";
            }
        } else if (type == HealthLogType.PI) {
            if (!TextUtils.isEmpty(v2) && (Float.parseFloat(v2) < 1 || Float.parseFloat(v2) > 100 || Float.parseFloat(v1) < 1 || Float.parseFloat(v1) > 100)) {
                return "异常";
            } else {
                return "正常";
            }
        } else {
            return "正常";
        }
    }

    /**
     * Filled lazily by loadRegions with the parsed province and city list and shared by every
     * caller; it is never cleared, and a failed parse leaves it null so the next call tries again.
     */
    public static JSONArray regionCache;

    /**
     * Reads the raw region resource, decodes it as UTF-8 and parses it as a JSON array. After the
     * first successful parse the cached array is returned; on IOException or JSONException the
     * error is printed and null is returned.
     */
    public static JSONArray loadRegions(Context context) {
        if (regionCache != null) {
            return regionCache;
        }
        JSONArray regions = null;
        try {
            Resources r = context.getResources();
            InputStream inputStream = r.openRawResource(R.raw.region);
            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            String all = new String(buffer, "UTF-8");
            inputStream.close();
            try {
                regions = new JSONArray(all);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        regionCache = regions;
        return regions;
    }

    /**
     * Province name followed directly by city name, with no separator.
     */
    public static String getFullRegionName(Context c, String regionCode) {
        return getRegionName(c, regionCode, false);
    }

    /**
     * City name only.
     */
    public static String getCityName(Context c, String regionCode) {
        return getRegionName(c, regionCode, true);
    }

    /**
     * Scans each province's citys array for a city whose regionCode equals the given code;
     * province codes themselves are not matched. The break leaves only the city loop, so later
     * provinces are still scanned and in full-name mode a second match would append again. A
     * JSONException ends the scan and returns what has been built so far. Empty input, no match or
     * unloaded regions give an empty string.
     */
    public static String getRegionName(Context context, String regionCode, boolean onlyCity) {
        JSONArray provinces = loadRegions(context);
        String name = "";
        if (provinces != null && provinces.length() != 0 && !TextUtils.isEmpty(regionCode)) {
            for (int i = 0; i < provinces.length(); i++) {
                try {
                    JSONObject provinceJsonObject = (JSONObject) provinces.get(i);
                    JSONArray propertyJson = provinceJsonObject.optJSONArray("citys");
                    for (int p = 0; p < propertyJson.length(); p++) {
                        JSONObject cityJsonObject = (JSONObject) propertyJson.get(p);
                        if (cityJsonObject.optString("regionCode").equals(regionCode)) {
                            String provinceName = provinceJsonObject.optString("regionName");
                            if (onlyCity) {
                                name = cityJsonObject.optString("regionName");
                            } else {
                                name += provinceName;
                                name += cityJsonObject.optString("regionName");
                            }
                            break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    return name;
                }
            }
        }
        return name;
    }

    /**
     * Finds a city whose regionName matches exactly and returns its regionCode. Because the break
     * leaves only the inner loop, a later province holding a city of the same name overwrites the
     * result, so the last match wins; no match gives an empty string.
     */
    public static String getRegionCodeByName(Context context, String regionName) {
        JSONArray provinces = loadRegions(context);
        String name = "";
        if (provinces != null && provinces.length() != 0 && !TextUtils.isEmpty(regionName)) {
            for (int i = 0; i < provinces.length(); i++) {
                try {
                    JSONObject provinceJsonObject = (JSONObject) provinces.get(i);
                    JSONArray propertyJson = provinceJsonObject.optJSONArray("citys");

                    for (int p = 0; p < propertyJson.length(); p++) {
                        JSONObject cityJsonObject = (JSONObject) propertyJson.get(p);
                        if (cityJsonObject.optString("regionName").equals(regionName)) {
                            name = cityJsonObject.optString("regionCode");
                            break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    return name;
                }
            }
        }
        return name;
    }

    /**
     * Returns the citys array of the province whose regionCode equals the given code, or null.
     * Cities are not searched, so a city code gives null. The loop does not stop at a match, so
     * with duplicate province codes the last one is returned.
     */
    public static JSONArray getCitiesByRegionCode(Context c, String regionCode) {
        JSONArray provinces = loadRegions(c);
        JSONArray propertyJson = null;
        if (provinces != null && provinces.length() != 0 && !TextUtils.isEmpty(regionCode)) {
            for (int i = 0; i < provinces.length(); i++) {
                try {
                    JSONObject provinceJsonObject = (JSONObject) provinces.get(i);
                    String rCode = provinceJsonObject.optString("regionCode");
                    if (TextUtils.equals(regionCode, rCode)) {
                        propertyJson = provinceJsonObject.optJSONArray("citys");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return propertyJson;
    }

    /**
     * Relaunches the app from a background thread after a 100 ms pause by starting the package's
     * launch intent with FLAG_ACTIVITY_CLEAR_TOP and the optional bundle as extras. The intent
     * from getLaunchIntentForPackage already carries FLAG_ACTIVITY_NEW_TASK, which starting from
     * the application context requires. An interrupted sleep is printed and the restart goes
     * ahead.
     */
    public static void restartAppDelayed(final Bundle bundle) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                Intent intent = YixinApplication.instance.getPackageManager()
                        .getLaunchIntentForPackage(YixinApplication.instance.getPackageName());
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                if (bundle != null) {
                    intent.putExtras(bundle);
                }
                YixinApplication.instance.startActivity(intent);
            }
        }).start();
    }

    /**
     * Shows an informational dialog saying the feature needs verification to pass first; its click
     * listener does nothing.
     */
    public static void showAuthRequiredDialog(Context context) {
        String title = "提示";
        String message = "该功能需要认证通过后才能使用，请耐心等待审核";

        CustomAlertDialog.showMessageDialog(context, title, message, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * Deletes the app cache directory, the three WebView databases and then every sibling of the
     * cache directory whose name contains web, in that order. Any exception is swallowed, so a
     * failure part-way leaves the later steps undone without notice.
     */
    public static void clearWebCache(Context context) {

        try {
            File appCacheDir = context.getCacheDir();

            FileUtils.deleteFile(appCacheDir);

            context.deleteDatabase("webview.db");
            context.deleteDatabase("webviewCookiesChromium.db");
            context.deleteDatabase("webviewCache.db");

            // WebView 缓存文件
            deleteWebCacheDirs(context);
        } catch (Exception ex) {

        }
    }

    /**
     * Walks the app data directory (parent of the cache directory) and deletes each entry whose
     * lower-cased name contains web, which covers WebView folders such as app_webview and any
     * other entry with web in its name.
     */
    private static void deleteWebCacheDirs(Context context) throws Exception {
        File[] webCacheDirs = context.getCacheDir().getParentFile().listFiles();
        if (webCacheDirs != null && webCacheDirs.length > 0) {
            for (int i = 0; i < webCacheDirs.length; i++) {
                String lowerCaseName = webCacheDirs[i].getName().toLowerCase();
                if (lowerCaseName.contains("web")) {
                    FileUtils.deleteFile(webCacheDirs[i]);
                }
            }
        }
    }


    /**
     * Resets the welcome screen configuration. The cached image is evicted from the Fresco disk
     * cache before its path is blanked, because the path is read from the same preference being
     * cleared; swapping the steps would leave the image cached. Click action and extra are emptied
     * and the duration is set to 3000.
     */
    public static void resetSessionState(Context context) {

        String path = NoEncryptCorePref.getInstance(context).getWelcomeConfigImagePath();
        if (!TextUtils.isEmpty(path)) {
            FrescoImageLoader.evictFromDiskCache2(path);
        }

        NoEncryptCorePref.getInstance(context).setWelcomeConfigImagePath("");
        NoEncryptCorePref.getInstance(context).setWelcomeConfigImageClickAction("");
        NoEncryptCorePref.getInstance(context).setWelcomeConfigDurationTime(3000);
        NoEncryptCorePref.getInstance(context).setWelcomeConfigExt01("");
    }

    public static boolean isTrustedUrl(Context context, String urlString) {

        if (urlString != null && urlString.startsWith("www.")) {
            urlString = "http://" + urlString;
        }

        URL url = null;
        try {
            // A null string reaches here unchanged and fails to parse, which returns false.
            url = new URL(urlString);
        } catch (Exception e) {
            return false;
        }

        String host = url.getHost();

        // 默认信任该域名
        if (host != null) {
            // Locale.ROOT keeps lower-casing independent of the device language, such as the
            // Turkish dotted I.
            String lowerHost = host.toLowerCase(Locale.ROOT);
            if (lowerHost.equals("kanghe.example") || lowerHost.endsWith(".kanghe.example")) {
                return true;
            }
        }

        List<String> list = NoEncryptCorePref.getInstance(context).getSystemIpConfigList();
        return list != null && list.contains(host);
    }

    /**
     * The substring checks run first, so the built-in news or article path anywhere in the string,
     * including inside a query parameter, returns true. Otherwise the host must be in the system
     * IP config list and itself contain news or article. A null or unparseable string gives false.
     */
    public static boolean isNewsUrl(Context context, String urlString) {
        if (urlString != null && urlString.contains("kanghe.example/article")) {
            return true;
        }
        if (urlString != null && urlString.contains("kanghe.example/news")) {
            return true;
        }

        URL url = null;
        try {
            url = new URL(urlString);
        } catch (Exception e) {
            return false;
        }

        String host = url.getHost();
        List<String> list = NoEncryptCorePref.getInstance(context).getSystemIpConfigList();
        if (list != null && list.contains(host) && (host.contains("news") || host.contains("article"))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Splits the query into a map of trimmed keys and values. Pairs without = or with an empty
     * value are dropped, text after a second = is lost (a=b=c stores b), values are not
     * URL-decoded, and a repeated key keeps its last value. Returns null, not an empty map, for
     * empty input, a parse failure or a URL without a query.
     */
    public static Map<String, String> parseUrlParams(String urlString) {

        if (TextUtils.isEmpty(urlString)) {
            return null;
        }

        if (urlString.startsWith("www.")) {
            urlString = "http://" + urlString;
        }

        URL url = null;
        try {
            url = new URL(urlString);
        } catch (Exception e) {
            return null;
        }

        String query = url.getQuery();
        if (TextUtils.isEmpty(query)) {
            return null;
        }
        String[] params = query.split("&");
        Map<String, String> paramsMap = new HashMap<>();
        for (String keyValuePair : params) {
            String[] keyValue = keyValuePair.split("=");
            if (keyValue.length > 1) {
                paramsMap.put(keyValue[0].trim(), keyValue[1].trim());
            }
        }
        return paramsMap;
    }

    /**
     * Same flow as openIdCardScanForResult without extras.
     */
    public static void openIdCardScan(Activity context, int requestCode, View.OnClickListener listener) {
        openIdCardScanForResult(context, requestCode, null, listener);
    }

    /**
     * Requests the camera permission, then either runs the caller's listener with a null View in
     * place of opening the scanner, or opens IDCardScanActivity with the optional extras. A
     * requestCode of -1 starts it without a result; any other value goes through
     * startActivityForResult with that code. Denial shows a toast.
     */
    public static void openIdCardScanForResult(final Activity activity, final int requestCode, final Bundle args, final View.OnClickListener listener) {
        final String title = "相机权限使用说明";
        final String rationale = "康和健康想使用您的相机，用于后续的拍照功能";
        final String[] permissions = {Manifest.permission.CAMERA};

        PermissionCallback callBack = new PermissionCallback() {
            @Override
            public void permissionGranted(String[] permissions) {
                if (listener != null) {
                    listener.onClick(null);
                    return;
                }
                if (requestCode == -1) {
                    Intent intent = new Intent(activity, IDCardScanActivity.class);
                    if (args != null) {
                        intent.putExtras(args);
                    }
                    activity.startActivity(intent);
                } else {
                    Intent intent = new Intent(activity, IDCardScanActivity.class);
                    if (args != null) {
                        intent.putExtras(args);
                    }
                    activity.startActivityForResult(intent, requestCode);
                }
            }

            @Override
            public void permissionDenied(String[] permissions) {
                ToastUtils.showBottom(YixinApplication.instance, "未获取到摄像头权限");
            }
        };
        PermissionsUtil.requestPermission(activity, title, rationale, callBack, permissions);
    }

    /**
     * 跳转到舌象扫描界面
     */
    public static void openTongueScan(final Activity activity) {
        // Same camera permission flow as openIdCardScanForResult but with no listener, extras or
        // result: a grant opens TongueScanActivity.
        final String title = "相机权限使用说明";
        final String rationale = "康和健康想使用您的相机，用于后续的拍照功能";
        final String[] permissions = {Manifest.permission.CAMERA};

        PermissionCallback callBack = new PermissionCallback() {
            @Override
            public void permissionGranted(String[] permissions) {
                Intent intent = new Intent(activity, TongueScanActivity.class);
                activity.startActivity(intent);
            }

            @Override
            public void permissionDenied(String[] permissions) {
                ToastUtils.showBottom(YixinApplication.instance, "未获取到摄像头权限");
            }
        };
        PermissionsUtil.requestPermission(activity, title, rationale, callBack, permissions);
    }

    public static String appendUrlParams(String url, Map<String, String> params) {
        if (url.startsWith("www.")) {
            url = "http://" + url;
        }
        URL url1 = null;
        try {
            url1 = new URL(url);
        } catch (Exception e) {
            return url;
        }

        String protocol = url1.getProtocol();
        String hostname = url1.getHost();
        String path = url1.getPath();
        String search = url1.getQuery();

        String[] searchParams = search == null ? null : search.split("&");
        if (searchParams == null) {
            searchParams = new String[]{};
        }
        Map<String, String> rv = new HashMap<>();
        for (String pair : searchParams) {
            String[] search1 = pair.split("=");
            if (search1.length > 1) {
                rv.put(search1[0].trim(), search1[1].trim());
            }
        }


        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                rv.put(entry.getKey(), entry.getValue());
            }
        }


        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> entry : rv.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            query.append("&" + key + "=" + value);
        }
        String q = query.toString();
        // Drops the leading & and adds ?; with no pairs at all no ? is written.
        if (q.length() != 0) {
            q = q.substring(1);
            q = "?" + q;
        }
        int port = url1.getPort();
        String hash = url1.getRef();
        int p = port;
        // getPort returns -1 when the URL names no explicit port, so only an explicit port is
        // written back.
        String debug = protocol + "://" + hostname + (p != -1 ? ":" + p : "") + path + q + (hash != null ? "#" + hash : "");
        return debug;
    }

    /**
     * Fills a DeviceAndAppInfo from the static AppInfo and DeviceInfo fields, turning numbers into
     * strings by concatenation; the device id comes from getEncryptedDeviceId and the screen size
     * is written as screen=width*height.
     */
    public static DeviceAndAppInfo buildDeviceInfo(Context context) {
        DeviceAndAppInfo info = new DeviceAndAppInfo();
        info.setAppName(AppInfo.appName);
        info.setAppVersionName(AppInfo.versionName);
        info.setAppVersionCode(AppInfo.versionCode + "");
        info.setDeviceType("android");//设备类型
        info.setImei(DeviceInfo.getEncryptedDeviceId(context));//IMEI
        info.setOsVersion(DeviceInfo.sdkInt + "");//系统版本
        info.setDeviceModel(DeviceInfo.model);//设备型号
        info.setDeviceManufacturer(DeviceInfo.manufacturer);//设备制造商
        info.setDeviceConf("screen=" + DeviceInfo.getScreenWidth(context) + "*" + DeviceInfo.getScreenHeight(context));//设备配置
        return info;
    }

    /**
     * 缓存中未处理数量减1，并发送状态变更广播
     */
    public static void decrementPendingDownloads(Activity activity) {
        // Subtracts one from the stored count with no lower bound, so 0 becomes -1, then
        // broadcasts the status-changed action through LocalBroadcastManager, which reaches only
        // receivers registered in this process.
        int count = NoEncryptCorePref.getInstance(activity).getUnhandledSessionIdCount();
        NoEncryptCorePref.getInstance(activity).setUnhandledSessionIdCount(count - 1);
        Intent intent = new Intent("com.oblerio.yixin.down_trace_pending_status_changed");
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
    }

    /**
     * Asks for confirmation naming the doctor dname, then on confirm shows a loading dialog and
     * calls BusinessLogic.transferAcceptor with target and patient ids. On success it dismisses
     * the dialog, shows a long toast, decrements the pending counter and calls callback.onSuccess
     * with an empty string; on failure it dismisses and toasts the error. Cancel does nothing.
     */
    public static void transferPatient(final Activity activity, final String patientId,
                                       String dname, final String targetId, final ResultCallback callback) {
        String message = String.format("是否确定将该患者转给%s医生？", dname);
        final String successMessage = String.format("已成功将患者转给%s医生,正在等待%s确认", dname, dname);
        CustomAlertDialog.showConfirmDialog(activity, "提示", message,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Being cancelable, the dialog can be closed before the request returns;
                        // the success and failure branches still run afterwards.
                        final LoadingDialog loading = LoadingDialog.create(activity);
                        loading.setCancelable(true);
                        loading.show();
                        BusinessLogic.transferAcceptor(targetId, patientId, new ResultCallback() {
                            @Override
                            public void onSuccess(Object result) {
                                JSONObject json = (JSONObject) result;
                                loading.dismiss();

                                ToastUtils.showBottomWithDuration(activity, successMessage, Toast.LENGTH_LONG);

                                AppHelper.decrementPendingDownloads(activity);

                                if (callback != null) {
                                    callback.onSuccess("");
                                }
                            }

                            @Override
                            public void onFail(int requestCode, String error) {
                                loading.dismiss();
                                ToastUtils.showBottom(activity, "" + error);
                            }
                        });
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
    }

    /**
     * Decodes one barcode from a bitmap with ZXing's MultiFormatReader, limited to the 1D, QR and
     * Data Matrix groups from DecodeFormatManager, binarised by HybridBinarizer over
     * BitmapLuminanceSource. Returns null when no code is found.
     */
    public static Result decodeQrCode(Bitmap bitmap) {
        MultiFormatReader multiFormatReader = new MultiFormatReader();
        Hashtable<DecodeHintType, Object> hints = new Hashtable<>(2);
        Vector<Object> decodeFormats = new Vector<>();

        if (decodeFormats.isEmpty()) {
            decodeFormats = new Vector<>();
            decodeFormats.addAll(DecodeFormatManager.ONE_D_FORMATS);
            decodeFormats.addAll(DecodeFormatManager.QR_CODE_FORMATS);
            decodeFormats.addAll(DecodeFormatManager.DATA_MATRIX_FORMATS);
        }
        hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        multiFormatReader.setHints(hints);
        Result rawResult = null;
        try {
            rawResult = multiFormatReader.decodeWithState(new BinaryBitmap(new com.google.zxing.common.HybridBinarizer(new AppHelper.BitmapLuminanceSource(bitmap))));
        } catch (NotFoundException e) {
            e.printStackTrace();
        }
        return rawResult;
    }

    /**
     * Exposes a Bitmap to ZXing as a width-by-height luminance plane stored row by row in pixels,
     * so row y starts at index y * width.
     */
    public static class BitmapLuminanceSource extends LuminanceSource {

        private byte[] pixels;

        protected BitmapLuminanceSource(Bitmap bitmap) {
            super(bitmap.getWidth(), bitmap.getHeight());

            // 首先，要取得该图片的像素数组内容
            int[] data = new int[bitmap.getWidth() * bitmap.getHeight()];
            this.pixels = new byte[bitmap.getWidth() * bitmap.getHeight()];

            // The stride equals the width, so the int array is packed row after row with no
            // padding, matching the layout getRow relies on.
            bitmap.getPixels(data, 0, getWidth(), 0, 0, getWidth(), getHeight());

            // 将int数组转换为byte数组，也就是取像素值中蓝色值部分作为辨析内容

            for (int i = 0; i < data.length; i++) {
                // The cast keeps bits 0 to 7 of the ARGB value, e.g. 0xFF336699 becomes 0x99.
                this.pixels[i] = (byte) data[i];
            }

        }

        @Override
        public byte[] getMatrix() {
            // 返回我们生成好的像素数据
            return pixels;
        }

        @Override
        public byte[] getRow(int y, byte[] row) {

            // Copies width bytes starting at y * width into the caller's array; row has to be
            // non-null and at least width long, since it is neither checked nor allocated here.
            System.arraycopy(pixels, y * getWidth(), row, 0, getWidth());

            return row;
        }
    }


    /**
     * Classifies a link by substring: the news path on the www or m host gives 1, the article path
     * gives 2, the live path on the im host gives 3, and anything else an empty string. Checks run
     * in that order, so a string with both news and article paths counts as news. A null url
     * throws.
     */
    public static String getContentType(String url) {
        if (url.contains("www.kanghe.example/news") || url.contains("m.kanghe.example/news")) {
            return "1";
        } else if (url.contains("www.kanghe.example/article") || url.contains("m.kanghe.example/article")) {
            return "2";
        } else if (url.contains("im.kanghe.example/im/live")) {
            return "3";
        } else {
            return "";
        }
    }

    /**
     * 从资讯、文章或直播链接中提取内容 id
     */
    public static String extractContentId(String path) {
        // Three rules in order: on the mobile news or article host the last path segment is
        // returned if numeric, otherwise the later rules apply; on the live path the last segment
        // is returned as is; otherwise the text between the last slash and the last dot is
        // returned, e.g. .../news/123.html gives 123. If the last dot comes before the last slash,
        // null is returned.
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        String contentId = null;

        int index = path.lastIndexOf("/");
        if (path.contains("m.kanghe.example/news") || path.contains("m.kanghe.example/article")) {
            String lastPart = path.substring(index + 1);
            if (CommonUtils.isNumericString(lastPart)) {
                contentId = lastPart;
                return contentId;
            }
        }

        if (path.contains("im.kanghe.example/im/live")) {
            contentId = path.substring(index + 1);
            return contentId;
        }

        int index2 = path.lastIndexOf(".");
        // When the dot directly follows the slash the result is an empty string, not null.
        if (index != -1 && index2 != -1 && index + 1 <= index2) {
            String _contentId = path.substring(index + 1, index2);
            contentId = _contentId;
        }

        return contentId;
    }

    /**
     * True when the string contains the news or article path on the www or m host, the same four
     * substrings getContentType maps to types 1 and 2; null gives false.
     */
    public static boolean isSiteArticleUrl(String urlString) {

        if (urlString != null && urlString.contains("www.kanghe.example/article")) {
            return true;
        }
        if (urlString != null && urlString.contains("www.kanghe.example/news")) {
            return true;
        }
        if (urlString != null && urlString.contains("m.kanghe.example/news")) {
            return true;
        }
        if (urlString != null && urlString.contains("m.kanghe.example/article")) {
            return true;
        }
        return false;
    }

    /**
     * Lists entries of the directory whose names pass isXmlFileName; as with File.listFiles,
     * returns null when path is not a readable directory.
     */
    public static File[] listXmlFiles(String path) {
        File file = new File(path);
        return file.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                return isXmlFileName(pathname.getName());
            }
        });
    }

    /**
     * Accepts names ending in .xml with at most two underscores: a_b_c.xml splits into three parts
     * and passes, a_b_c_d.xml into four and fails. The suffix test is case-sensitive, so .XML is
     * rejected.
     */
    public static boolean isXmlFileName(String filename) {

        String[] parts = filename.split("_");

        if (filename.endsWith(".xml") && parts.length <= 3) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * From API 26 background apps cannot start ordinary services, so startForegroundService is
     * used there; the started service then has to call startForeground within the system's time
     * limit.
     */
    public static void startServiceCompat(Context context, Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    /**
     * Writes str as the whole content of the flag file for the current account type, doctor or
     * user, after deleting any earlier file. shouldShowMask reads the same path, chosen by the
     * same isDoctor check, and hides the mask only when the content is 1. An IOException is
     * printed and the file may be left missing.
     */
    public static void saveMaskFlag(String str) {
        FileUtils.createDir(StoragePaths.maskGuiderDir);
        String filePath = AccountType.isDoctor() ? StoragePaths.maskGuiderDir + "mask_flag_20211022_doc.txt" : StoragePaths.maskGuiderDir + "mask_flag_20211022_user.txt";
        File file = new File(filePath);
        try {
            FileUtils.deleteFile(file);
            FileOutputStream fout = new FileOutputStream(file);
            BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(fout));
            bw.write(str);
            bw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false only when the flag file exists and its content, with line breaks removed, is
     * exactly 1. A missing, empty, unreadable or differently valued file shows the mask. Example:
     * a file holding 1 followed by a newline reads as 1 and hides it.
     */
    public static boolean shouldShowMask() {
        FileUtils.createDir(StoragePaths.maskGuiderDir);
        String filePath = AccountType.isDoctor() ? StoragePaths.maskGuiderDir + "mask_flag_20211022_doc.txt" : StoragePaths.maskGuiderDir + "mask_flag_20211022_user.txt";
        File file = new File(filePath);
        if (file.exists()) {
            try {
                FileInputStream is = new FileInputStream(file);
                StringBuilder stringBuilder = new StringBuilder();
                BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                String line = null;
                while ((line = reader.readLine()) != null) {
                    stringBuilder.append(line);
                }
                String str = stringBuilder.toString();
                if (TextUtils.isEmpty(str)) {
                    return true;
                }
                if (TextUtils.equals(str, "1")) {
                    return false;
                } else {
                    return true;
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return true;
            } catch (IOException e) {
                e.printStackTrace();
                return true;
            }
        } else {
            return true;
        }
    }

    /**
     * Lazy cache for the province, city and area tree used by the methods below; separate from
     * regionCache, with its own resource and the field names city and area.
     */
    public static JSONArray allRegionCache;

    /**
     * Same loading and caching rules as loadRegions, applied to the all_region raw resource.
     */
    public static JSONArray loadAllRegions(Context context) {
        if (allRegionCache != null) {
            return allRegionCache;
        }
        JSONArray regions = null;
        try {
            Resources r = context.getResources();
            InputStream inputStream = r.openRawResource(R.raw.all_region);
            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            String all = new String(buffer, "UTF-8");
            inputStream.close();
            try {
                regions = new JSONArray(all);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        allRegionCache = regions;
        return regions;
    }

    /**
     * Returns the area array of the first city, in any province, whose regionCode equals cityCode,
     * or null. Any exception inside one province, including a province without a city array, is
     * printed and the scan moves to the next province.
     */
    public static JSONArray getAreaList(Context context, String cityCode) {
        JSONArray provinces = loadAllRegions(context);
        if (provinces != null && provinces.length() != 0 && !TextUtils.isEmpty(cityCode)) {
            for (int i = 0; i < provinces.length(); i++) {
                try {
                    JSONArray cityList = provinces.optJSONObject(i).optJSONArray("city");
                    for (int j = 0; j < cityList.length(); j++) {
                        JSONObject obj = cityList.optJSONObject(j);
                        String code = obj.optString("regionCode");
                        if (TextUtils.equals(code, cityCode)) {
                            JSONArray array = obj.optJSONArray("area");
                            return array;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }
        return null;
    }

    /**
     * Searches province, then city, then area codes depth-first and returns the names along the
     * path joined by hyphens: the province alone, province-city, or province-city-area. The first
     * match ends the search; a JSONException, empty code or unloaded data gives an empty string.
     */
    public static String getRegionNameByCode(Context context, String code) {
        JSONArray provinces = loadAllRegions(context);
        if (provinces == null || provinces.length() == 0 || TextUtils.isEmpty(code)) {
            return "";
        }
        for (int i = 0; i < provinces.length(); i++) {
            try {
                JSONObject province = (JSONObject) provinces.get(i);
                if (TextUtils.equals(code, province.optString("regionCode"))) {
                    return province.optString("regionName");
                }
                JSONArray cityList = province.optJSONArray("city");
                for (int j = 0; j < cityList.length(); j++) {
                    JSONObject city = (JSONObject) cityList.get(j);
                    if (city.optString("regionCode").equals(code)) {
                        return province.optString("regionName") + "-" + city.optString("regionName");
                    }
                    JSONArray areaList = city.optJSONArray("area");
                    for (int k = 0; k < areaList.length(); k++) {
                        JSONObject area = (JSONObject) areaList.get(k);
                        if (area.optString("regionCode").equals(code)) {
                            return province.optString("regionName") + "-" + city.optString("regionName") + "-" + area.optString("regionName");
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return "";
            }
        }
        return "";
    }

    /**
     * Same traversal as getRegionNameByCode but returns the codes along the path joined by
     * hyphens, e.g. province, city and area codes for an area; a province code is returned as
     * given.
     */
    public static String getRegionCodePath(Context context, String code) {
        JSONArray provinces = loadAllRegions(context);
        if (provinces == null || provinces.length() == 0 || TextUtils.isEmpty(code)) {
            return "";
        }
        for (int i = 0; i < provinces.length(); i++) {
            try {
                JSONObject province = (JSONObject) provinces.get(i);
                if (TextUtils.equals(code, province.optString("regionCode"))) {
                    return code;
                }
                JSONArray cityList = province.optJSONArray("city");
                for (int j = 0; j < cityList.length(); j++) {
                    JSONObject city = (JSONObject) cityList.get(j);
                    if (city.optString("regionCode").equals(code)) {
                        return province.optString("regionCode") + "-" + city.optString("regionCode");
                    }
                    JSONArray areaList = city.optJSONArray("area");
                    for (int k = 0; k < areaList.length(); k++) {
                        JSONObject area = (JSONObject) areaList.get(k);
                        if (area.optString("regionCode").equals(code)) {
                            return province.optString("regionCode") + "-" + city.optString("regionCode") + "-" + area.optString("regionCode");
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return "";
            }
        }
        return "";
    }


    /**
     * Decides per API range whether the app may draw overlay windows: below 19 always true, 19 to
     * 22 through reflection on AppOpsManager, 26 and above through the public AppOpsManager and
     * Settings, and 23 to 25 through Settings.canDrawOverlays alone.
     */
    public static boolean canDrawOverlays(Context context) {
        if (Build.VERSION.SDK_INT < 19) {
            //4.4以下没有此问题
            return true;
        }

        if (Build.VERSION.SDK_INT < 23) {
            try {
                // Every class, field and method is looked up by name, and any exception, including
                // a constant that is not a String, makes the method return false.
                Class clazz = Class.forName("android.content.Context");
                Field field = clazz.getDeclaredField("APP_OPS_SERVICE");
                field.setAccessible(true);
                // The argument to get is ignored for static fields, so passing the Class object
                // works.
                Object object = field.get(clazz);
                if (!(object instanceof String)) {
                    return false;
                }
                String serviceName = (String) object;

                Method method = clazz.getMethod("getSystemService", String.class);
                Object mAppOps = method.invoke(context, serviceName);
                Class appOpsClazz = Class.forName("android.app.AppOpsManager");
                Field opInt = appOpsClazz.getDeclaredField("MODE_ALLOWED");
                opInt.setAccessible(true);
                Field opIgnored = appOpsClazz.getDeclaredField("MODE_IGNORED");
                opIgnored.setAccessible(true);

                Method checkOp = appOpsClazz.getMethod("checkOp", int.class, int.class, java.lang.String.class);
                int result = (int) checkOp.invoke(mAppOps, 24, Binder.getCallingUid(), context.getPackageName());
                Logger.logDebug("Utils", "float permission, checkOp result = " + result);

                boolean allowedRst = result == opInt.getInt(appOpsClazz);

                // Example: a result equal to MODE_IGNORED returns true only when
                // isFloatPermissionRequired is true; otherwise it returns false.
                if (allowedRst || !isFloatPermissionRequired()) {
                    // 已允许或无需特殊判断时，直接返回是否允许
                    return allowedRst;
                } else {
                    // 特定机型上 MODE_IGNORED 也视为已授权
                    boolean ignoredRst = result == opIgnored.getInt(appOpsClazz);
                    Logger.logDebug("Utils", "float permission, checkOp ignored result = " + ignoredRst);
                    return ignoredRst;
                }
            } catch (Exception e) {
                return false;
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            if (appOpsManager == null) {
                return false;
            }
            // checkOpNoThrow returns a mode instead of throwing SecurityException when uid and
            // package do not match.
            int result = appOpsManager.checkOpNoThrow("android:system_alert_window", android.os.Process.myUid(), context.getPackageName());
            // In this branch SDK_INT is at least O, so allowedRst equals Settings.canDrawOverlays;
            // together with the test below, false comes back only when that is false and the op
            // mode is also not MODE_ALLOWED, and either signal alone gives true.
            boolean allowedRst = (Build.VERSION.SDK_INT < Build.VERSION_CODES.O && result == AppOpsManager.MODE_ALLOWED)
                    || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && Settings.canDrawOverlays(context));

            if (!allowedRst && result != AppOpsManager.MODE_ALLOWED) {
                return false;
            }

            return true;
        } else {
            return Settings.canDrawOverlays(context);

        }
    }

    /*
     * Check if current device need float window permission check
     */
    public static boolean isFloatPermissionRequired() {
        // Delegates to a manufacturer check in DeviceInfo; only those devices get the MODE_IGNORED
        // handling in canDrawOverlays.
        return DeviceInfo.isOppo();
    }

    /**
     * Changes only how the text is displayed; getText still returns what was typed. With
     * UpperCaseTransformation's mapping, lowercase x is the only character shown differently.
     */
    public static void applyUpperCaseTransformation(EditText editText) {
        editText.setTransformationMethod(new UpperCaseTransformation());
    }

    /**
     * Null or empty input comes back unchanged; otherwise upper-casing uses the default locale.
     */
    public static String toUpperCaseSafe(String str) {

        if (TextUtils.isEmpty(str)) {
            return str;
        }

        return str.toUpperCase();
    }


    /**
     * ReplacementTransformationMethod maps each character of getOriginal to the one at the same
     * index in getReplacement, so both arrays must have equal length; here the single mapping is x
     * to X.
     */
    public static class UpperCaseTransformation extends ReplacementTransformationMethod {

        @Override
        protected char[] getOriginal() {
            return new char[]{'x'};
        }

        @Override
        protected char[] getReplacement() {
            return new char[]{'X'};
        }
    }

    /**
     * Matches lower-case extensions without a dot, e.g. pdf or jpeg; PDF and .pdf are rejected.
     */
    public static boolean isAllowedFileType(String extension) {
        List list = Arrays.asList("pdf", "ppt", "pptx", "doc", "docx", "jpg", "jpeg", "png", "bmp");
        return list.contains(extension);
    }


    /**
     * Collects permissions not yet held. If none are missing, or isNeedJudgeDate is set and under
     * 24 hours have passed since the stored request time, response.onSuccess runs without
     * prompting. Otherwise the missing ones are requested with a rationale from
     * buildPermissionRationale; a grant calls onSuccess only if every missing permission was
     * granted. On denial the phone-call flow only toasts, and only when READ_PHONE_STATE was
     * denied and the Android id is empty; the other flows call onSuccess (the home flow after its
     * dialog button) and record the time.
     */
    public static void requestPermissions(final Activity context, String[] promisions, final boolean isCallPhone, final boolean isHomeActivity, boolean isNeedJudgeDate, final ResultCallback response) {
        final List<String> noPermilist = new ArrayList<>();
        boolean needLoadGuid = true;
        for (String str : promisions) {
            // needLoadGuid is overwritten on every pass; only noPermilist carries the result out
            // of the loop.
            needLoadGuid = PermissionsUtil.hasPermission(context, new String[]{str});
            if (!needLoadGuid) {
                noPermilist.add(str);
            }
        }
        if (noPermilist.isEmpty()) {
            response.onSuccess(null);
            return;
        }
        final long current = System.currentTimeMillis();

        long lastDate = CommonPreferences.getInstance(context).getRequestPermissionDate();
        //判定时间相差是否超过一天
        boolean move24H = current - lastDate > 1000 * 60 * 60 * 24;
        // With 1000*60*60*24 = 86,400,000 ms, which fits in an int, a request 23 hours after the
        // recorded time is skipped when isNeedJudgeDate is true, and one 25 hours later goes
        // ahead.
        if (!move24H && isNeedJudgeDate) {
            response.onSuccess(null);
            return;
        }
        PermissionCallback callback = new PermissionCallback() {
            @Override
            public void permissionGranted(String[] permissions) {
                if (Arrays.asList(permissions).containsAll(noPermilist)) {
                    response.onSuccess(null);
                }
            }

            @Override
            public void permissionDenied(String[] permissions) {
                if (isCallPhone) {
                    if (Arrays.asList(permissions).contains("android.permission.READ_PHONE_STATE")) {
                        if (TextUtils.isEmpty(DeviceInfo.getAndroidId(context.getContentResolver()))) {
                            ToastUtils.showBottomWithDuration(context, "请允许相应的权限", Toast.LENGTH_LONG);
                        }
                    }
                } else {
                    if (isHomeActivity) {
                        CustomAlertDialog.showStringMessageCancelable(context, "提示", AppHelper.buildPermissionRationale(permissions), "继续使用", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                response.onSuccess(null);
                            }
                        }, false);
                    } else {
                        ToastUtils.showBottomWithDuration(context, "请允许相应的权限", Toast.LENGTH_LONG);
                        response.onSuccess(null);
                    }

                    // The time is recorded only in the non-phone-call denial path, so grants never
                    // restart the 24-hour window.
                    CommonPreferences.getInstance(context).setRequestPermissionDate(current);
                }
            }
        };

        String title = "权限使用说明";
        String rationale = buildPermissionRationale(noPermilist.toArray(new String[0]));
        PermissionsUtil.requestPermissionWithOptions(context, title, rationale, callback, noPermilist.toArray(new String[0]), false, null);

    }

    /**
     * Checks the three permissions one at a time against the application instance and returns
     * false at the first one missing.
     */
    public static boolean hasBasicPermissions() {
        String[] permissions = new String[]{
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };

        for (String permission : permissions) {
            if (!PermissionsUtil.hasPermission(YixinApplication.instance, new String[]{permission})) {
                return false;
            }
        }

        return true;
    }

    /**
     * Starts with a fixed heading and appends one paragraph per group that was both requested and
     * is still not granted: one for phone state, and a single storage paragraph if either read or
     * write storage is missing. Grant status is checked again here, so an already granted
     * permission adds nothing; if nothing applies, only the heading is returned.
     */
    public static String buildPermissionRationale(String[] permissions) {

        StringBuilder sb = new StringBuilder();
        sb.append("请允许以下权限：");
        boolean hasDeviceInfoPermissionRequested = Arrays.asList(permissions).contains(Manifest.permission.READ_PHONE_STATE);
        boolean hasDeviceInfoPermissionGranted = PermissionsUtil.hasPermission(YixinApplication.instance, new String[]{Manifest.permission.READ_PHONE_STATE});
        if (hasDeviceInfoPermissionRequested && !hasDeviceInfoPermissionGranted) {
            sb.append("\n");
            sb.append("    康和健康需要申请使用您的手机设备信息权限用来推送消息，否则您将无法发送接收消息；您也可以到‘个人中心’的‘设置’中进行通知设置");
        }

        boolean hasWriteExternalStorageRequested = Arrays.asList(permissions).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        boolean hasWriteExternalStorageGranted = PermissionsUtil.hasPermission(YixinApplication.instance, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
        boolean hasReadExternalStorageRequested = Arrays.asList(permissions).contains(Manifest.permission.READ_EXTERNAL_STORAGE);
        boolean hasReadExternalStorageGranted = PermissionsUtil.hasPermission(YixinApplication.instance, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE});
        if ((hasWriteExternalStorageRequested && !hasWriteExternalStorageGranted)
                || (hasReadExternalStorageRequested && !hasReadExternalStorageGranted)) {

            sb.append("\n");
            sb.append("    康和健康需要申请使用您的存储权限用来存储数据");
        }

        return sb.toString();
    }

    /**
     * Configures the QbSdk web engine: privacy access first, then it turns off the SDK's use of
     * the Android id, device id and subscriber id, allows kernel download off Wi-Fi, registers a
     * logging listener, and only then calls initX5Environment with the application instance, so
     * every flag is set before initialisation starts.
     */
    public static void initTbsSdk() {
        updateTbsPrivacy();
        QbSdk.canGetAndroidId(false);
        QbSdk.canGetDeviceId(false);
        QbSdk.canGetSubscriberId(false);
        // 允许非wifi环境下下载内核
        QbSdk.setDownloadWithoutWifi(true);

        QbSdk.setTbsListener(new TbsListener() {
            @Override
            public void onDownloadFinish(int i) {
                Logger.logDebug("tbsdk", "onDownloadFinished: " + i);
            }

            @Override
            public void onInstallFinish(int i) {
                Logger.logDebug("tbsdk", "onInstallFinished: " + i);
            }

            @Override
            public void onDownloadProgress(int i) {
                Logger.logDebug("tbsdk", "Core Downloading: " + i);
            }
        });

        QbSdk.PreInitCallback preInitCallback = new QbSdk.PreInitCallback() {
            @Override
            public void onViewInitFinished(boolean b) {
                Logger.logDebug("tbsdk", " onViewInitFinished is " + b);
            }

            @Override
            public void onCoreInitFinished() {
            }
        };

        QbSdk.initX5Environment(YixinApplication.instance, preInitCallback);
    }

    /**
     * Enables the SDK's app-list access only when an account preference is stored; after
     * resetSettings empties it, this disables it. The preference is read at call time, so a later
     * login changes nothing until this runs again.
     */
    public static void updateTbsPrivacy() {
        if (TextUtils.isEmpty(SessionStore.getAccountPref(YixinApplication.instance))) {
            TbsPrivacyAccess.AppList.setEnabled(false);
        } else {
            TbsPrivacyAccess.AppList.setEnabled(true);

        }
    }

    /**
     * 1 and 2 map to the two gender labels; any other value, including 0, gives an empty string.
     */
    public static String getGenderText(int gender) {
        if (gender == 1) {
            return "男";
        } else if (gender == 2) {
            return "女";
        }
        return "";
    }

    /**
     * Below 60 is slow, above 100 fast, and 60 through 100 inclusive normal.
     */
    public static String getHeartRateText(int value) {
        if (value < 60) {
            return "过缓";
        } else if (value > 100) {
            return "过速";
        } else {
            return "正常";
        }
    }

}
