/*
 * Static helpers for an Android app: soft keyboard and clipboard access, settings and service
 * lookups, hex conversion, input validators for phone numbers, emails, IDs and passwords, and age
 * calculation. The password rules are layered: validatePassword, validatePasswordLenient and
 * getPasswordErrorMessage combine the character-class checks (isNumericString, isAllLetters,
 * isAlphanumeric) with the weakness checks (hasRepeatingChars, hasSequentialChars). The area-code
 * helpers all read the same selected country code from CommonPreferences, and clearAreaCode resets
 * it for the others. The one piece of mutable static state is the cached appIdentifier string.
 */
package com.oblerio.yixin.common.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;

import com.oblerio.yixin.common.pref.AppPreferences;
import com.oblerio.yixin.common.pref.CommonPreferences;

import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonUtils {

    /**
     * Cache for getAppIdentifier; the first non-empty result is reused for the rest of the
     * process.
     */
    private static String appIdentifier = null;

    /**
     * Hides the soft keyboard from the view's application window, but only when the input method
     * manager reports itself active.
     */
    public static void hideKeyboard(View view) {
        Context context = view.getContext();
        InputMethodManager inputMethodManager =
                (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        boolean isKeyboardActive = inputMethodManager.isActive();
        if (isKeyboardActive) {
            inputMethodManager.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
        }
    }

    /**
     * SHOW_FORCED keeps the keyboard open until it is hidden explicitly, for example through
     * hideKeyboard.
     */
    public static void showKeyboard(View view) {
        InputMethodManager imm =
                (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
    }

    /**
     * The EditText only supplies a Context, so the result is the input method manager's general
     * isActive() state, not a check tied to this field.
     */
    public static boolean isKeyboardActive(EditText view) {
        Context context = view.getContext();
        InputMethodManager inputMethodManager =
                (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        return inputMethodManager.isActive();
    }

    /**
     * Only the first entry of the recent task list is examined; the app counts as present when
     * that entry's base intent, rendered as a string, contains this package name.
     */
    public static boolean isAppInRecentTasks(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = context.getPackageName();

        List<ActivityManager.RecentTaskInfo> appTasks = activityManager.getRecentTasks(Integer.MAX_VALUE, 1);

        return appTasks != null && !appTasks.isEmpty()
                && appTasks.get(0).baseIntent.toString().contains(packageName);
    }

    /**
     * Starts whichever settings intent buildWifiSettingsIntent picks, so its fallback order
     * applies here too.
     */
    public static void openWifiSettings(Activity activity) {
        Intent intent = buildWifiSettingsIntent(activity);
        activity.startActivity(intent);
    }

    /**
     * Chooses a Wi-Fi settings screen by trying explicit settings activities in turn and falling
     * back to the generic settings action.
     */
    public static Intent buildWifiSettingsIntent(Context context) {

        // When both DeviceInfo checks hold, the generic action is returned at once and the
        // explicit class names are never tried.
        if (DeviceInfo.isSamsungEmptyModel() && DeviceInfo.isIcsOrLater()) {
            return new Intent(Settings.ACTION_WIFI_SETTINGS);
        }

        // The same Intent object is retargeted at each step, and each step runs only if the
        // previous target resolves to no activity.
        Intent intent = createComponentIntent("com.android.settings", "com.android.settings.wifi.WifiSettings");
        if (!isIntentResolvable(context, intent))
            intent.setClassName("com.android.settings", "com.android.settings.WirelessSettings");
        if (!isIntentResolvable(context, intent))
            intent.setClassName("com.android.settings", "com.android.settings.Settings$WifiSettingsActivity");
        // Last resort: the standard Settings.ACTION_WIFI_SETTINGS action, returned without a
        // resolve check.
        if (!isIntentResolvable(context, intent))
            intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        return intent;
    }

    /**
     * Builds an explicit ACTION_VIEW intent for one package and class, so resolution depends only
     * on that component existing.
     */
    public static Intent createComponentIntent(final String pkg, final String cls) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setClassName(pkg, cls);
        return intent;
    }

    /**
     * Asks PackageManager whether any activity would handle the intent; a null intent counts as
     * unresolvable.
     */
    public static boolean isIntentResolvable(Context context, Intent intent) {
        if (intent == null)
            return false;
        PackageManager pm = context.getPackageManager();
        return pm.resolveActivity(intent, 0) != null;
    }

    /**
     * Decodes pairs of hex characters into bytes; for example "0aff" gives 0x0a and 0xff (which is
     * -1 as a Java byte).
     */
    public static byte[] hexStringToBytes(String hexString) {
        if (hexString == null)
            return null;
        byte[] src = hexString.getBytes();
        // An odd number of characters can't form whole pairs, so it is rejected; characters that
        // aren't hex make Integer.parseInt throw NumberFormatException.
        if (src.length % 2 != 0)
            throw new IllegalArgumentException();
        byte[] ret = new byte[src.length / 2];
        for (int i = 0; i < src.length; i += 2) {
            String hi = new String(src, i, 2);
            ret[i / 2] = (byte) Integer.parseInt(hi, 16);
        }
        return ret;
    }

    /**
     * Encodes bytes as lowercase hex with two characters per byte; a null array gives "".
     */
    public static String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; src != null && i < src.length; ++i) {
            // Masking with 0xFF turns a negative byte into its unsigned value, so -1 becomes 255
            // and prints as "ff" rather than a sign-extended string.
            String s = Integer.toHexString(0xFF & src[i]);
            // Single-digit values get a leading zero, so 5 becomes "05" and every byte takes
            // exactly two characters.
            if (s.length() == 1)
                stringBuilder.append('0');
            stringBuilder.append(s);
        }
        return stringBuilder.toString().toLowerCase();
    }

    /**
     * Uses the pattern "[0-9]*", which also matches an empty string, so "" returns true here.
     */
    public static boolean isDigitsOnly(String str) {
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        if (!isNum.matches()) {
            return false;
        }
        return true;
    }

    /**
     * Accepts exactly 11 ASCII digits not starting with '0'; "12345678901" passes, while
     * "01234567890" and "+8612345678" fail.
     */
    public static boolean isValidPhoneNumber(String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber))
            return false;
        int length = phoneNumber.length();
        String firstNumber = phoneNumber.substring(0, 1);
        int index = phoneNumber.indexOf("+86");

        return isDigitsOnly(phoneNumber) && length == 11 && !firstNumber.equals("0") && index == -1;
    }

    /**
     * Same length, first-character and "+86" checks as isValidPhoneNumber but without the digit
     * check, so letters in the remaining positions still pass.
     */
    public static boolean isPhoneNumberFormat(String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber))
            return false;
        int length = phoneNumber.length();
        String firstNumber = phoneNumber.substring(0, 1);
        int index = phoneNumber.indexOf("+86");

        return !(length != 11 || firstNumber.equals("0") || index != -1);

    }

    public static boolean isValidEmail(String email) {
        if (TextUtils.isEmpty(email))
            return false;
        return email.contains("@") && email.contains(".")
                && email.lastIndexOf(".") > email.lastIndexOf("@");
    }

    /**
     * Vibrates for the given number of milliseconds using the system vibrator service.
     */
    public static void vibrate(Context context, long milliseconds) {
        Vibrator vibrator = (Vibrator) context
                .getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(milliseconds);
    }

    /**
     * Built from AppInfo and DeviceInfo values, with the manufacturer and model passed through
     * toPinyinAscii so that non-ASCII names become ASCII pinyin.
     */
    public static String getAppIdentifier(Context context) {
        // Computed lazily; once it is set, later calls return the cached string even if DeviceInfo
        // values change.
        if (TextUtils.isEmpty(appIdentifier)) {
            appIdentifier = "samplemed" + "_" + AppInfo.appCode +
                    "_smAndroidId_" + DeviceInfo.sdkInt + "_" + toPinyinAscii(context, DeviceInfo.manufacturer)
                    + "_" + toPinyinAscii(context, DeviceInfo.model);
        }
        return appIdentifier;
    }

    // 将非 ASCII 可见字符转换为拼音，失败时返回空串
    private static String toPinyinAscii(Context context, String input) {
        // Null or empty input gives "". The Context argument isn't used in the conversion.
        if (TextUtils.isEmpty(input))
            return "";
        boolean neededFiltering = false;
        int n = input.length();
        for (int i = 0; i < n; i++) {
            char c = input.charAt(i);
            // A pass that only detects whether any character falls outside printable ASCII (0x20
            // to 0x7E); pure printable input is returned unchanged.
            if (c <= 0x1F || c >= 0x7F) {
                neededFiltering = true;
            }
        }
        if (neededFiltering) {
            try {
                net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat pinyinOutput = new net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat();
                pinyinOutput.setCaseType(net.sourceforge.pinyin4j.format.HanyuPinyinCaseType.LOWERCASE);
                pinyinOutput.setToneType(net.sourceforge.pinyin4j.format.HanyuPinyinToneType.WITHOUT_TONE);
                pinyinOutput.setVCharType(net.sourceforge.pinyin4j.format.HanyuPinyinVCharType.WITH_V);
                StringBuilder b = new StringBuilder();
                n = input.length();
                for (int i = 0; i < n; i++) {
                    char c = input.charAt(i);
                    // Printable ASCII is copied as-is; every other character is replaced by its
                    // first pinyin reading, in lowercase with no tone mark and ü written as v.
                    if (c > 0x1F && c < 0x7F) {
                        b.append(c);
                    } else {
                        String[] h = net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(c, pinyinOutput);
                        // Characters with no pinyin reading, including control characters, are
                        // dropped from the output.
                        if (h != null && h.length > 0) {
                            b.append(h[0]);
                        }
                    }
                }
                return b.toString();
            } catch (Exception ex) {
                // Any exception from the pinyin library makes the whole result empty, not partly
                // converted.
                return "";
            }
        }
        return input;
    }

    /**
     * Splits a list into consecutive chunks of partitionSize, with a shorter last chunk;
     * partitionSize must be positive, and zero throws ArithmeticException.
     */
    public static <T> List<List<T>> partitionList(List<T> aList, int partitionSize) {
        int size = aList.size();
        // Ceiling division: 7 items in chunks of 3 give (7 + 2) / 3 = 3 partitions, and an empty
        // list gives 0 partitions and an empty result.
        int numberOfPartitions = (size + partitionSize - 1) / partitionSize;
        List<List<T>> partitionedList = new ArrayList<>();
        for (int i = 0; i < numberOfPartitions; i++) {
            List<T> items = new ArrayList<>();
            for (int j = 0; j < size; ) {
                // Item j belongs to chunk ceil((j + 1) / partitionSize); with size 3, items 0 to 2
                // map to chunk 1, items 3 to 5 to chunk 2 and item 6 to chunk 3.
                if ((j + 1 + partitionSize - 1) / partitionSize == (i + 1)) {
                    items.add(aList.get(j));
                }
                ++j;
                // Stops scanning at the end of chunk i, so items after it are never visited;
                // earlier items are still rescanned and skipped, so the result is [0..2], [3..5],
                // [6].
                if (j == (i + 1) * partitionSize)
                    break;
            }

            partitionedList.add(items);
        }
        return partitionedList;
    }

    /**
     * 是否为 5 到 10 位的纯数字
     */

    public static boolean isValidNumericId(String uidName) {
        if (TextUtils.isEmpty(uidName))
            return false;
        int length = uidName.length();
        // Reuses isDigitsOnly, so only ASCII digits count, and the length must fall between 5 and
        // 10 inclusive.
        return isDigitsOnly(uidName) && length <= 10 && length >= 5;
    }

    /**
     * 验证带区号的电话号码，区号 3 或 4 位，号码 7 或 8 位
     */

    public static boolean isValidDashedNumber(String dashedNumber) {
        // Expects exactly one '-' with digit groups on both sides; "010-1234567" passes.
        if (TextUtils.isEmpty(dashedNumber))
            return false;
        String seperator = "-";
        if (!dashedNumber.contains(seperator))
            return false;

        // String.split drops trailing empty pieces, so "010-" gives a single piece and fails the
        // two-part check. "-1234567" keeps an empty first piece, which passes isDigitsOnly but
        // then fails the area-code length check.
        String[] numbers = dashedNumber.split(seperator);
        if (numbers == null || numbers.length != 2 || !isDigitsOnly(numbers[0])
                || !isDigitsOnly(numbers[1])) {
            return false;
        }

        boolean isValidAreaCode = numbers[0].length() == 3 || numbers[0].length() == 4;
        boolean isValidMobileNumber = numbers[1].length() == 7 || numbers[1].length() == 8;
        return isValidAreaCode && isValidMobileNumber;
    }

    /**
     * On Android M or later with a target SDK of M or later, uses the plain runtime permission
     * check; otherwise uses PermissionChecker, which also reports denials through app ops.
     */
    public static boolean hasPermission(Context context, String permission) {
        int targetSdkVersion = AppInfo.targetSdk;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (targetSdkVersion >= Build.VERSION_CODES.M) {
                return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
            } else {
                return PermissionChecker.checkSelfPermission(context, permission) == PermissionChecker.PERMISSION_GRANTED;
            }
        } else {
            return PermissionChecker.checkSelfPermission(context, permission) == PermissionChecker.PERMISSION_GRANTED;
        }
    }

    /**
     * True when any run of 6 identical consecutive characters exists, for example "x111111";
     * strings shorter than 6 can't contain such a run and return false.
     */
    public static boolean hasRepeatingChars(String pwd) {
        if (TextUtils.isEmpty(pwd))
            return false;
        if (pwd.length() < 6)
            return false;
        // count is the length of the current run ending at index i and resets to 1 whenever
        // neighbours differ.
        int count = 1;
        for (int i = 1; i < pwd.length(); ++i) {
            if (pwd.charAt(i) == pwd.charAt(i - 1)) {
                ++count;
                if (count >= 6)
                    return true;
            } else {
                count = 1;
            }
        }

        return false;
    }

    /**
     * True when 6 consecutive characters step up by exactly 1 in char code, as in "x123456" or
     * "abcdef", or step down by 1, as in "fedcba".
     */
    public static boolean hasSequentialChars(String pwd) {
        if (TextUtils.isEmpty(pwd))
            return false;
        if (pwd.length() < 6)
            return false;
        int count = 1;
        for (int i = 1; i < pwd.length(); ++i) {
            if (pwd.charAt(i) - pwd.charAt(i - 1) == 1) {
                ++count;
                if (count >= 6)
                    return true;
            } else {
                count = 1;
            }
        }

        // Second pass for descending runs; the counter is reset so an ascending run from the first
        // pass can't carry over.
        count = 1;
        for (int i = 1; i < pwd.length(); ++i) {
            if (pwd.charAt(i) - pwd.charAt(i - 1) == -1) {
                ++count;
                if (count >= 6)
                    return true;
            } else {
                count = 1;
            }
        }

        return false;
    }

    /**
     * Character.isDigit also accepts non-ASCII digits, unlike the "[0-9]" pattern in isDigitsOnly;
     * empty input returns false.
     */
    public static boolean isNumericString(String s) {
        if (TextUtils.isEmpty(s))
            return false;
        for (int i = 0; i < s.length(); ++i) {
            if (!Character.isDigit(s.charAt(i)))
                return false;
        }
        return true;
    }

    /**
     * Character.isLetter accepts any Unicode letter, including CJK characters.
     */
    public static boolean isAllLetters(String s) {
        if (TextUtils.isEmpty(s))
            return false;
        for (int i = 0; i < s.length(); ++i) {
            if (!Character.isLetter(s.charAt(i)))
                return false;
        }
        return true;
    }

    /**
     * Returns true when the password is rejected and false when it is accepted; checks run in
     * order and only the first failing rule's message is shown when showToast is set.
     */
    public static boolean validatePassword(Context context, String resetPwd, String username, boolean showToast) {
        if (TextUtils.isEmpty(resetPwd)) {
            if (showToast)
                ToastUtils.showBottom(context, "密码不能为空");
            return true;
        } else if (resetPwd.contains(" ")) {
            if (showToast)
                ToastUtils.showBottom(context, "密码不能包含空格");
            return true;
        } else if (resetPwd.length() < 8) {
            if (showToast)
                ToastUtils.showBottom(context, "密码最少为8位");
            return true;
        } else {
            // Requires at least one letter and one digit and nothing else, so "abcd1234" passes
            // this step while "abcd123!" and "12345678" fail.
            if (isNumericString(resetPwd) || isAllLetters(resetPwd)
                    || !isAlphanumeric(resetPwd)) {
                if (showToast)
                    ToastUtils.showBottom(context, "密码须由8位以上数字和字母组合而成");
                return true;
            } else if (hasRepeatingChars(resetPwd) || hasSequentialChars(resetPwd)
                    || resetPwd.equals(username)) {
                // "abcdefg1" fails here: the seven ascending letters trip hasSequentialChars.
                // "Passw0rd" has no run of 6 and returns false, meaning accepted.
                if (showToast)
                    ToastUtils.showBottom(context, "您设置的密码具有安全隐患，请重新输入");
                return true;
            }
        }

        return false;
    }

    /**
     * Same true-means-rejected contract as validatePassword, but an empty password counts as
     * acceptable, spaces aren't rejected, and symbols are allowed because isAlphanumeric isn't
     * checked.
     */
    public static boolean validatePasswordLenient(Context context, String resetPwd,
            String username, boolean showToast) {
        if (TextUtils.isEmpty(resetPwd)) {
            return false;
        } else if (resetPwd.length() < 8) {
            if (showToast)
                ToastUtils.showBottom(context, "密码最少为8位");
            return true;
        } else {
            if (isNumericString(resetPwd) || isAllLetters(resetPwd)) {
                if (showToast)
                    ToastUtils.showBottom(context, "密码须由8位以上数字和字母组合而成");
                return true;
            } else if (hasRepeatingChars(resetPwd) || hasSequentialChars(resetPwd)
                    || resetPwd.equals(username)) {
                if (showToast)
                    ToastUtils.showBottom(context, "您设置的密码具有安全隐患，请重新输入");
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the first applicable error message, or null when the password passes the same rules
     * as validatePassword; resetPwd must not be null.
     */
    public static String getPasswordErrorMessage(String resetPwd, String username) {
        // Passwords that are too short get the composition message, not a length-specific one.
        if (resetPwd.length() < 8) {
            return "密码须由8位以上数字和字母组合而成";
        } else {
            if (isNumericString(resetPwd) || isAllLetters(resetPwd)
                    || !isAlphanumeric(resetPwd)) {
                return "密码须由8位以上数字和字母组合而成";
            } else if (hasRepeatingChars(resetPwd) || hasSequentialChars(resetPwd)
                    || resetPwd.equals(username)) {
                return "您设置的密码过于简单，请更换成复杂些的密码";
            }
        }

        return null;
    }

    /**
     * Produces 8 characters drawn from str with SecureRandom and retries recursively until the
     * result mixes letters and digits, so the output always contains at least one of each.
     */
    public static String generateRandomString() {
        Random random = new SecureRandom();
        StringBuffer sb = new StringBuffer();
        String str = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
        for (int i = 0; i < 8; i++) {
            int number = random.nextInt(61);// [0,61)
            sb.append(str.charAt(number));
        }
        String defaultPwd = sb.toString();
        // An all-digit or all-letter draw is discarded; each retry is an independent fresh draw.
        if (isNumericString(defaultPwd) || isAllLetters(defaultPwd)) {
            return generateRandomString();
        }
        return sb.toString();
    }

    /**
     * Letters or digits only, in any script; empty or null input returns false.
     */
    public static boolean isAlphanumeric(String str) {
        if (TextUtils.isEmpty(str))
            return false;
        for (int i = 0; i < str.length(); i++) {
            if (!Character.isDigit(str.charAt(i)) && !Character.isLetter(str.charAt(i))) {
                return false;
            }
        }

        return true;
    }

    /**
     * Reports the inverse of PowerManager.isScreenOn().
     */
    public static boolean isScreenOff(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return !powerManager.isScreenOn();
    }

    /**
     * False when no country code is stored or when it is "86" or "+86"; any other stored code
     * counts as custom.
     */
    public static boolean hasCustomAreaCode(Context context) {
        String selectedAreaCode = CommonPreferences.getInstance(context).getSelectedCountryCode();
        if (TextUtils.isEmpty(selectedAreaCode))
            return false;
        if (TextUtils.equals(CommonPreferences.getInstance(context).getSelectedCountryCode(), "+86") ||
                TextUtils.equals(CommonPreferences.getInstance(context).getSelectedCountryCode(), "86"))
            return false;
        else
            return true;
    }

    /**
     * Emails pass through unchanged; for phone numbers the stored country code's digits are
     * prefixed.
     */
    public static String prependAreaCode(Context context, String number) {
        if (isValidEmail(number))
            return number;
        String selectedAreaCode = CommonPreferences.getInstance(context).getSelectedCountryCode();
        // Codes "86" and "+86" add no prefix.
        if (TextUtils.equals("86", selectedAreaCode) || TextUtils.equals("+86", selectedAreaCode))
            return number;
        // A '+' is stripped before prefixing, so code "+44" and number "123" give "44123".
        if (!TextUtils.isEmpty(selectedAreaCode) && selectedAreaCode.contains("+")) {
            selectedAreaCode = selectedAreaCode.replace("+", "");
            return (selectedAreaCode + number);
        }
        // Codes without '+' are prefixed as stored; an empty code leaves the number unchanged.
        return (selectedAreaCode + number);
    }

    /**
     * Returns the stored country code without '+', or "" for "86" and "+86"; other codes are
     * returned as stored.
     */
    public static String getAreaCodeDigits(Context context) {
        String selectedAreaCode = CommonPreferences.getInstance(context).getSelectedCountryCode();
        if (TextUtils.equals("86", selectedAreaCode) || TextUtils.equals("+86", selectedAreaCode))
            return "";
        else if (!TextUtils.isEmpty(selectedAreaCode) && selectedAreaCode.contains("+")) {
            return selectedAreaCode.replace("+", "");
        }

        return selectedAreaCode;
    }

    /**
     * Storing "" makes hasCustomAreaCode return false and prependAreaCode add no prefix.
     */
    public static void clearAreaCode(Context context) {
        CommonPreferences.getInstance(context).setSelectedCountryCode("");
    }

    /**
     * 计算年龄
     */

    public static int calculateAge(String birthday) {
        // Parses "yyyy-MM-dd" and returns completed years; empty, unparseable or future birthdays
        // give -1.
        if (TextUtils.isEmpty(birthday))
            return -1;
        // 格式化日期
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // 注意，如果使用SimpleDateFormat.parse()方法处理生日，
        // 将获得以毫秒表示的Date，这是从1970年1月1日算起的毫秒表示方式。
        // 所以通过这种方法我们可以开始计算开始时间与当前时间相差的毫秒数。
        try {
            Date d = sdf.parse(birthday);
            // 根据毫秒数我们需要设置一个Calendar对象，每一个Calendar类的实例都代表一个确定的时刻。
            Calendar c = Calendar.getInstance();
            // 获取当前时间
            long now = c.getTimeInMillis();// 以毫秒表示的时间
            // 当前时间减去出生时间（毫秒）
            long dif = now - d.getTime();
            // A birthday later than now is rejected before any calendar fields are compared.
            if (dif < 0)
                return -1;
            // 引用Calendar类中的一个静态变量YEAR（从Calendar中传递字段）
            int yearNow = c.get(Calendar.YEAR);
            int monthNow = c.get(Calendar.MONTH);
            int dayOfMonthNow = c.get(Calendar.DAY_OF_MONTH);
            // Calendar类对象字段的设置
            c.setTime(d);
            int yearBirth = c.get(Calendar.YEAR);
            int monthBirth = c.get(Calendar.MONTH);
            int dayOfMonthBirth = c.get(Calendar.DAY_OF_MONTH);
            // Starts from the year difference and subtracts one if this year's birthday hasn't
            // come yet.
            int age = yearNow - yearBirth;
            // For example, with a birth month of 5, day 20, and today's month 5, day 19, the month
            // check falls through to the day check and the age drops by one; a later month this
            // year leaves it unchanged.
            if (monthNow <= monthBirth) {
                if (monthNow == monthBirth) {
                    // monthNow==monthBirth
                    if (dayOfMonthNow < dayOfMonthBirth)
                        age--;
                } else {
                    // monthNow<monthBirth
                    age--;
                }
            }

            return age;

        } catch (ParseException e) {
            return -1;
        }
    }

    /**
     * Returns January 1 of the year `years` before the current one, in the same "yyyy-MM-dd" form
     * that calculateAge parses.
     */
    public static String getDateYearsAgo(int years) {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        return ((year - years) + "-01-01");
    }

    public static boolean isNotificationEnabled(Context context) {
        // A null context is treated as notifications enabled instead of being queried.
        if (context == null) {
            return true;
        }
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * Returns the flag stored in AppPreferences under isRtavActivityRunning unchanged.
     */
    public static boolean isFirstLaunch(Context context) {
        return AppPreferences.getInstance(context).isRtavActivityRunning();
    }

    /***
     * 判断指定类名的 service 是否正在运行
     *
     * @return ture 运行中 false 未运行
     */
    public static synchronized boolean isServiceRunning(Context context, String ServiceName) {
        // Matches the full class name of each running service; the scan doesn't stop at the first
        // match. Any exception is printed and the result stays false. The method is synchronized
        // on the class.
        boolean isRunning = false;
        try {
            ActivityManager myManager = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningServiceInfo> runningService = myManager
                    .getRunningServices(Integer.MAX_VALUE);
            for (ActivityManager.RunningServiceInfo mRunningService : runningService) {
                if (mRunningService != null
                        && ServiceName.equals(mRunningService.service.getClassName())) {
                    isRunning = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isRunning;
    }

    /**
     * True when AppPreferences holds a non-empty getVideoConferenceRunning value.
     */
    public static boolean hasSavedToken(Context context) {
        return !TextUtils.isEmpty(AppPreferences.getInstance(context).getVideoConferenceRunning());
    }

    /**
     * Returns the text of the first item in the primary clip, or "" when there is no clip, no
     * items or empty text.
     */
    public static String getClipboardText(Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // hasPrimaryClip and the item count are checked first so that getItemAt(0) isn't called on
        // a missing or empty clip.
        if (clipboard != null && clipboard.hasPrimaryClip() && clipboard.getPrimaryClip().getItemCount() > 0) {
            String input = String.valueOf(clipboard.getPrimaryClip().getItemAt(0).getText());
            if (!TextUtils.isEmpty(input)) {
                return input;
            }
        }

        return "";
    }

    /**
     * Replaces the primary clip with an empty plain-text clip and clears the text as well; any
     * failure is printed and ignored.
     */
    public static void clearClipboard(Context context) {
        try {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clipData = ClipData.newPlainText("text", null);
            clipboard.setPrimaryClip(clipData);
            clipboard.setText(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Always returns ""; the context is ignored.
     */
    public static String getEmptyPlaceholder(Context context) {
        return "";
    }


}
