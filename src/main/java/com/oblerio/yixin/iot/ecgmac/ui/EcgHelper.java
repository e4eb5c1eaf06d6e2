/*
 * Gathers static helpers for the ECG screens. When the class loads it creates the ECG storage
 * folders, and it offers per-line extreme tracking for waveform drawing, radio-button index
 * mapping, setting-code labels, one shared dialog and one reused toast. Its preference methods
 * keep device discovery state in the prefs object: the mode currently running (1 classic, 2 LE, 0
 * none), the mode that last succeeded, and a failure counter per mode compared with failThreshold.
 * prefs must be assigned before any of those methods runs, or the call throws
 * NullPointerException. Result names come from the database, for codes read from
 * ECG_Analysis.result.
 */
package com.oblerio.yixin.iot.ecgmac.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.ecgmac.ecgtab.ECG_Analysis;
import com.oblerio.yixin.common.SessionStore;
import com.oblerio.yixin.common.constants.StoragePaths;
import com.oblerio.yixin.common.utils.FileUtils;
import com.oblerio.yixin.core.YixinApplication;
import com.oblerio.yixin.core.model.EcgFile;

import java.io.File;
import java.util.Calendar;

/**
 * General ECG helpers: storage paths, dialogs, toasts, radio-group helpers,
 * setting labels and discovery preferences.
 */
public class EcgHelper {
    public static String ecgBaseDir = StoragePaths.iotDir + "ecg/";
    public static String jpegDir = ecgBaseDir + "JPEG" + File.separator;
    public static String pdfDir = ecgBaseDir + "PDF" + File.separator;
    /**
     * Built once when the class loads, so it holds the account id current at that moment; a later
     * account change does not alter this path.
     */
    public static String xmlDir = ecgBaseDir + "XML" + File.separator
            + SessionStore.getAccountId(YixinApplication.instance) + File.separator;
    /**
     * Must be set before soundPath or loadBitmap is called; while it is null, string concatenation
     * puts the text null at the start of the built path.
     */
    public static String resourceDir;
    /**
     * Root of the per-account directories; EcgInfoActivity builds xmlDir on it.
     */
    public static String ecgDir = StoragePaths.iotDir + "ecg/";

    /**
     * Texts drawn on the recording screen. EcgMainActivity.initStrings fills the labels from the
     * string resources; the titles, the unit and the hints keep these values.
     */
    public static String logDir, tempDir, speedLabel, gainLabel, acFilterLabel, baselineFilterLabel,
            emgFilterLabel, recordTimeLabel, recordSecondLabel, analysingText, idLabel, nameLabel, ageLabel,
            birthdayLabel, genderLabel, maleText, femaleText, checkTimeLabel;
    public static String speedTitle = "走速", gainTitle = "增益", powerFreqTitle = "工频", filterTitle = "基线滤波",
            highPassTitle = "肌电滤波", recordTimeTitle = "时长", recordTimeUnit = "秒",
            analyzingHint = "正在分析，请稍候...", CANCEL_TEXT = "取消";

    static {
        // Runs once at class load, so the base, JPEG, PDF and per-account XML folders are
        // requested before any code can use these paths.
        FileUtils.createDir(ecgBaseDir);
        FileUtils.createDir(jpegDir);
        FileUtils.createDir(pdfDir);
        FileUtils.createDir(xmlDir);
    }

    /**
     * Failures allowed in one discovery mode before its last-success mark is cleared and
     * shouldRetryDiscovery stops retrying that mode.
     */
    private static int failThreshold = 5;

    /**
     * 12 lead name
     */
    public static String[] leadNames = {"I", "II", "III", "aVR", "aVL", "aVF", "V1", "V2", "V3",
            "V4", "V5", "V6",};

    /**
     * Holds the extreme kept from the previous call of trackExtremum for each line index; with 15
     * slots, lineIdx must be 0 to 14.
     */
    public static short[] peakBuffer = new short[15];

    public static String[] measureLabels = {"HR:", "PR:", "QRS:", "QT/QTC:", "P/QRS/T:", "RV5:",
            "SV1:", "RV5+SV1:",};

    /**
     * Finds the min and max of datasize samples starting at topPos, then compares them with the
     * value kept for this line to decide which extreme to return now and which to keep for the
     * next call, so consecutive windows join into one continuous trace.
     */
    public static short trackExtremum(int lineIdx, int topPos, short all[], int datasize) {
        short RMaxValue = Short.MIN_VALUE;
        short RMinValue = Short.MAX_VALUE;

        int posMax = 0;
        int posMin = 0;

        for (int i = 0; i < datasize; i++) {
            // Wraps the index at 60*30*1000 = 1,800,000, so all is read as a ring buffer of that
            // length; topPos 1,799,999 with i = 2 reads index 1.
            int idx = (topPos + i) % (60 * 30 * 1000);
            if (RMaxValue < all[idx]) {
                RMaxValue = all[idx];
                posMax = i;
            }
            if (RMinValue > all[idx]) {
                RMinValue = all[idx];
                posMin = i;
            }
        }

        short extreme = Short.MAX_VALUE;
        if (RMaxValue != Short.MAX_VALUE) {
            // Kept value below the window: it is returned and the window max is kept, e.g. kept 0,
            // window 10..50 returns 0 and keeps 50; the next branch is the mirror case when the
            // kept value lies above the window.
            if (peakBuffer[lineIdx] < RMinValue) {
                extreme = peakBuffer[lineIdx];
                peakBuffer[lineIdx] = RMaxValue;
            } else if (peakBuffer[lineIdx] > RMaxValue) {
                extreme = peakBuffer[lineIdx];
                peakBuffer[lineIdx] = RMinValue;
            } else {
                // Kept value inside the window: the extreme reached first is returned now and the
                // later one is kept, so a rising window (min before max) returns the min and keeps
                // the max.
                if (posMin < posMax) {
                    peakBuffer[lineIdx] = RMaxValue;
                    extreme = RMinValue;
                } else {
                    peakBuffer[lineIdx] = RMinValue;
                    extreme = RMaxValue;
                }
            }
        }
        return extreme;
    }

    public static String soundPath(String name) {
        return resourceDir + "/sounds/" + name;
    }

    // get a Bitmap with specific name from bmps the folder
    public static Bitmap loadBitmap(String name) {
        // BitmapFactory.decodeFile gives null when the file is missing or cannot be decoded, so
        // callers receive null in that case.
        return BitmapFactory.decodeFile(resourceDir + "/bmps/" + name);
    }

    /**
     * Returns the position (0 to 5) of the id that matches the group's checked button, or -1 when
     * none of the six ids matches.
     */
    public static int checkedIndex(RadioGroup g, int viewId0, int viewId1, int viewId2, int viewId3,
                                   int viewId4, int viewId5) {
        int cbId = g.getCheckedRadioButtonId();

        if (cbId == viewId0)
            return 0;
        else if (cbId == viewId1)
            return 1;
        else if (cbId == viewId2)
            return 2;
        else if (cbId == viewId3)
            return 3;
        else if (cbId == viewId4)
            return 4;
        else if (cbId == viewId5)
            return 5;
        else
            return -1;
    }

    /**
     * Fills the two unused slots with -1 so that only the first four ids can produce indices 0 to
     * 3.
     */
    public static int checkedIndex(RadioGroup g, int viewId0, int viewId1, int viewId2, int viewId3) {
        return checkedIndex(g, viewId0, viewId1, viewId2, viewId3, -1, -1);
    }

    public static int checkedIndex(RadioGroup g, int viewId0, int viewId1, int viewId2) {
        return checkedIndex(g, viewId0, viewId1, viewId2, -1, -1, -1);
    }

    /***
     * get a String of current date
     */
    public static String currentDate(boolean withoutDivider) {
        StringBuilder sb = new StringBuilder();
        Calendar cal = Calendar.getInstance();

        sb.append(cal.get(Calendar.YEAR));

        if (!withoutDivider)
            sb.append("-");

        // Calendar months start at zero, hence the +1; both month and day are zero-padded, giving
        // yyyy-MM-dd, or yyyyMMdd without dividers.
        sb.append(twoDigits(cal.get(Calendar.MONTH) + 1));

        if (!withoutDivider)
            sb.append("-");

        sb.append(twoDigits(cal.get(Calendar.DAY_OF_MONTH)));

        return sb.toString();

    }

    /***
     * get a String of current time
     */
    public static String currentTime(boolean withoutDivider) {
        StringBuilder sb = new StringBuilder();
        Calendar cal = Calendar.getInstance();

        // HOUR_OF_DAY is the 0 to 23 clock, so the result reads HH:mm:ss, or HHmmss without
        // dividers.
        sb.append(twoDigits(cal.get(Calendar.HOUR_OF_DAY)));

        if (!withoutDivider)
            sb.append(":");

        sb.append(twoDigits(cal.get(Calendar.MINUTE)));

        if (!withoutDivider)
            sb.append(":");

        sb.append(twoDigits(cal.get(Calendar.SECOND)));

        return sb.toString();

    }

    /**
     * pads numbers below 10 with a leading zero
     */
    private static String twoDigits(int ts) {
        // 7 becomes "07"; 12 stays "12".
        if (ts < 10)
            return "0" + ts;
        else
            return String.valueOf(ts);
    }

    public static int sdkVersion() {
        return Build.VERSION.SDK_INT;// 获取用户当前android版本

    }

    /**
     * Turns the analysis result codes into their database names, joined with "&". Returns an empty
     * string when no code has a matching row.
     */
    public static String joinResultNames(Context context) {
        EcgDatabaseHelper dbHelper = new EcgDatabaseHelper(context);

            String result_name = "";

            // Slots 20 to 29 of ECG_Analysis.result are matched against the Code column; a slot
            // holding -1 is skipped without a query.
            for(int i = 20; i < 30; i++) {
                if ((int)ECG_Analysis.result[i] == -1) {
                    continue;
                }

                // Only rows with ManualInputMark 0 are searched, and only the first matching row
                // supplies the name.
                Cursor cursor = dbHelper.rawQuery("select * from ECG_RESULT_TAB where ManualInputMark  = 0 and Code = ? ",
                        new String[]{String.valueOf((int)ECG_Analysis.result[i])});
                // The cursor is closed on each pass, so at most one stays open at any time.
                if(cursor != null) {
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        // Each name is followed by "&", so two matches give "A&B&" with a trailing
                        // separator.
                        result_name += (cursor.getString(cursor.getColumnIndex(EcgHelper.chineseNameColumn)) + "&");
                    }
                    cursor.close();
                }
            }
        // Closed only after the loop, so all ten lookups share one helper.
        dbHelper.closeDatabase();
        return result_name;
    }
    /**
     * checks one of four radio buttons, chosen by index
     */
    public static void checkRadioByIndex(RadioGroup rg, int id0, int id1, int id2, int id3, int index) {
        // Indices 4 and 5 pass -1 to RadioGroup.check, which clears the selection;
        // checkRadioByIndexShort does the same for 3 to 5.
        checkRadioById(rg, id0, id1, id2, id3, -1, -1, index);
    }

    public static void checkRadioByIndexShort(RadioGroup rg, int id0, int id1, int id2, int index) {
        checkRadioById(rg, id0, id1, id2, -1, -1, -1, index);
    }

    /**
     * An index outside 0 to 5 matches no case and leaves the group unchanged.
     */
    public static void checkRadioById(RadioGroup rg, int id0, int id1, int id2, int id3, int id4,
                                      int id5, int index) {
        switch (index) {
            case 0:
                rg.check(id0);
                break;

            case 1:
                rg.check(id1);
                break;

            case 2:
                rg.check(id2);
                break;

            case 3:
                rg.check(id3);
                break;

            case 4:
                rg.check(id4);
                break;

            case 5:
                rg.check(id5);
                break;
        }
    }

    /**
     * Only the most recent dialog from showDialogFull is kept here, so dismissDialog closes that
     * one and no earlier dialog.
     */
    public static Dialog dialog = null;

    public static void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * 显示仅含标题和自定义视图的对话框
     */
    public static void showDialog(Context parentContext, View v, String title) {
        showDialogFull(parentContext, v, title, null, null, null);
    }

    /**
     * Title, view and message are each optional. A positive button is added only when a listener
     * is given, and then buttonMessage is its text.
     */
    public static void showDialogFull(Context parentContext, View v, String title, String msg,
                                      DialogInterface.OnClickListener l, String buttonMessage) {
        AlertDialog.Builder builder = new AlertDialog.Builder(parentContext);

        builder.setTitle(title);

        if (v != null)
            builder.setView(v);

        if (msg != null)
            builder.setMessage(msg);

        if (l != null)
            builder.setPositiveButton(buttonMessage, l);

        // The dialog is not cancelable, so a dialog from showDialog, which has no button, closes
        // only through dismissDialog.
        builder.setCancelable(false);
        builder.setInverseBackgroundForced(true);
        dialog = builder.show();
    }

    /**
     * A single Toast is reused, so a new message replaces the text on screen instead of queueing
     * behind the previous one.
     */
    private static Toast toast;

    /**
     * display a toast with customizable message
     */
    public static void showToast(Context context, String message) {
        if (toast == null) {
            // The context from the first call is the one the reused toast keeps.
            toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        } else {
            toast.setText(message);
            toast.setDuration(Toast.LENGTH_SHORT);
        }

        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public static void sleepMs(int millis) {
        try {
            // An interrupt is printed and swallowed; Thread.sleep clears the thread's interrupt
            // flag when it throws, so callers cannot detect it.
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public static EcgFile toEcgFile(File file) {
        EcgFile ecgFile = new EcgFile();
        ecgFile.setLocalPath(file.getAbsolutePath());
        return ecgFile;
    }

    // -----------------sp-----------
    public static SharedPreferences prefs;

    /**
     * last_success_discovery holds 1 after a classic success, 2 after an LE success and 0 when
     * cleared or never set.
     */
    public static boolean isClassicSucceeded() {
        return prefs.getInt("last_success_discovery", 0) == 1;
    }

    public static boolean isLeSucceeded() {
        return prefs.getInt("last_success_discovery", 0) == 2;
    }

    public static boolean isClassicDiscovering() {
        return prefs.getInt("current_discovery", 0) == 1;
    }

    public static boolean isLeDiscovering() {
        return prefs.getInt("current_discovery", 0) == 2;
    }

    /**
     * current_discovery uses the same codes; commit writes synchronously, so the value is on disk
     * when the call returns.
     */
    public static void markClassicDiscovery() {
        prefs.edit().putInt("current_discovery", 1).commit();
    }

    public static void markLeDiscovery() {
        prefs.edit().putInt("current_discovery", 2).commit();
    }

    /**
     * A success in either mode resets both failure counters before storing which mode succeeded.
     */
    public static void recordDiscoverySuccess(boolean isLe) {
        resetClassicFail();
        resetLeFail();
        if (!isLe)// false ->classic
            prefs.edit().putInt("last_success_discovery", 1).commit();
        else
            prefs.edit().putInt("last_success_discovery", 2).commit();
    }

    public static void clearLastSuccess() {
        prefs.edit().putInt("last_success_discovery", 0).commit();
    }

    public static int classicFailCount() {
        return prefs.getInt("classic_discovery_fail_time", 0);
    }

    public static int leFailCount() {
        return prefs.getInt("le_discovery_fail_time", 0);
    }

    /**
     * The count is stored before the check. Going from 4 to 5 reaches failThreshold, and if
     * classic was the last success that mark is reset to 0.
     */
    public static void incrementClassicFail() {
        int classicFailTime = prefs.getInt("classic_discovery_fail_time", 0) + 1;
        prefs.edit().putInt("classic_discovery_fail_time", classicFailTime).commit();
        if (classicFailTime >= failThreshold && isClassicSucceeded()) {
            EcgHelper.clearLastSuccess();
        }
    }

    public static void resetClassicFail() {
        prefs.edit().putInt("classic_discovery_fail_time", 0).commit();
    }

    public static void incrementLeFail() {
        int leFailTime = prefs.getInt("le_discovery_fail_time", 0) + 1;
        prefs.edit().putInt("le_discovery_fail_time", leFailTime).commit();
        if (leFailTime >= failThreshold && isLeSucceeded()) {
            EcgHelper.clearLastSuccess();
        }
    }

    public static void resetLeFail() {
        prefs.edit().putInt("le_discovery_fail_time", 0).commit();
    }

    /**
     * When the running mode has reached failThreshold failures, its counter is reset and false is
     * returned, so the next round starts counting from zero. With no mode marked, it always
     * retries.
     */
    public static boolean shouldRetryDiscovery() {
        if (isClassicDiscovering()) {
            if (classicFailCount() >= failThreshold) {
                resetClassicFail();
                return false;
            } else {
                return true;
            }
        } else if (isLeDiscovering()) {
            if (leFailCount() >= failThreshold) {
                resetLeFail();
                return false;
            } else {
                return true;
            }
        }
        // default just retry it
        return true;
    }

    public static void recordDiscoveryFailure() {
        // Any state other than classic, including no mode marked, is counted as an LE failure.
        if (isClassicDiscovering()) {
            incrementClassicFail();
        } else {
            incrementLeFail();
        }
    }

    public static int checkedMeasureTime() {
        // Returns 10 until a value has been saved.
        return prefs.getInt("checked_measure_time", 10);
    }

    public static void setCheckedMeasureTime(int setting) {
        prefs.edit().putInt("checked_measure_time", setting).commit();
    }

    public static void setLatestMac(String mac) {
        prefs.edit().putString("ecg_latest_mac", mac).commit();
    }

    public static String latestMac() {
        // Returns an empty string when no address has been saved.
        return prefs.getString("ecg_latest_mac", "");
    }

    public static boolean isWwk2gSelected() {
        return prefs.getBoolean("is_select_wwk_2g", false);
    }

    public static void setWwk2gSelected(boolean selected2g) {
        prefs.edit().putBoolean("is_select_wwk_2g", selected2g).commit();
    }

    public static int connectSetting() {
        return prefs.getInt("get_connect_setting", 0);
    }

    public static void setConnectSetting(int val) {
        prefs.edit().putInt("get_connect_setting", val).commit();
    }

    public static boolean isConnectSettingOne() {
        return connectSetting() == 1 ? true : false;
    }

    /**
     * Maps a checked index 0 to 3 to a bit constant; any other index gives 0.
     */
    public static int toFlagsA(int checkedIndex) {
        switch (checkedIndex) {
            case 0:
                return 0x08;
            case 1:
                return 0x04;
            case 2:
                return 0x02;
            case 3:
                return 0x10;
            default:
                return 0;
        }
    }

    /**
     * Maps a checked index 0 to 4 to a constant; any other index gives 0.
     */
    public static int toFlagsB(int checkedIndex) {
        switch (checkedIndex) {
            case 0:
                return 0x28;
            case 1:
                return 0x14;
            case 2:
                return 0x0a;
            case 3:
                return 0x50;
            case 4:
                return 0x04;
            default:
                return 0;
        }
    }

    //power frequency setting
    public static String powerFreqLabel(int index) {
        switch (index) {
            case 0:
                return "50Hz";
            case 1:
                return "60Hz";
            case 2:
                return "OFF";
            default:
                return "";
        }
    }

    //Paper speed setting
    public static String speedLabel(int index) {
        switch (index) {
            case 0:
                return "5";
            case 1:
                return "10";
            case 2:
                return "20";
            case 3:
                return "2.5";
            case 4:
                return "50";
            default:
                return "";
        }
    }

    //Filter wave setting
    public static String filterLabel(int index) {
        // Keyed by the sparse values 14, 16, 18 and 19 rather than by 0-based positions; any other
        // value gives an empty string.
        switch (index) {
            case 14:
                return "0.16Hz";
            case 16:
                return "0.32Hz";
            case 18:
                return "0.67Hz";
            case 19:
                return "OFF";
            default:
                return "";
        }
    }

    //High filter wave setting
    public static String highPassLabel(int index) {
        // Keyed by the sparse values 3, 5, 7 and 12; any other value gives an empty string.
        switch (index) {
            case 3:
                return "20Hz";
            case 5:
                return "30Hz";
            case 7:
                return "40Hz";
            case 12:
                return "OFF";
            default:
                return "";
        }
    }

    //Sweep Speed Setting
    public static String sweepLabel(int index) {
        switch (index) {
            case 0:
                return "12.5";
            case 1:
                return "25";
            case 2:
                return "50";
            case 3:
                return "6.25";
            default:
                return "";
        }
    }

    /**
     * Column that joinResultNames reads the result name from.
     */
    public static String chineseNameColumn = "ChineseName";
}
