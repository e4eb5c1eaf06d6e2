/*
 * Checks and takes apart resident ID numbers of 15 or 18 digits. isValid normalizes the input,
 * checks that the birth date is real and not in the future, and for 18-digit numbers compares the
 * last character with a weighted checksum. parse depends on isValid and returns null for any
 * number that fails it. calcAge uses the same date check to turn a yyyyMMdd birthday into full
 * years of age.
 */
package com.oblerio.yixin.common.idcard;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 居民身份证号的校验与解析（18 位校验最后一位校验码，15 位为旧号码）
 */
public class IdCardValidator {

    /**
     * These are the weights for the first 17 digits. Each digit is multiplied by the weight at the
     * same index, and the products are summed.
     */
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    /**
     * The index into this table is the weighted sum mod 11. For example, a sum of 134 gives 134 %
     * 11 = 2, so the last character must be 'X'.
     */
    private static final char[] CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    public boolean isValid(String idCard) {
        if (idCard == null) {
            return false;
        }
        // The input is trimmed and upper-cased, so a trailing lowercase 'x' matches the pattern
        // and the check code.
        idCard = idCard.trim().toUpperCase(Locale.ROOT);
        if (idCard.matches("\\d{15}")) {
            // A 15-digit number has a 6-digit YYMMDD birth date and no check code. The "19" prefix
            // makes it a full date, and the date is the only thing checked.
            return isDate("19" + idCard.substring(6, 12));
        }
        // The date check happens before the checksum loop, so a number with an impossible date
        // never reaches the loop.
        if (!idCard.matches("\\d{17}[\\dX]") || !isDate(idCard.substring(6, 14))) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            // This subtraction converts the character to its digit value. The regex already
            // guarantees that the first 17 characters are digits.
            sum += (idCard.charAt(i) - '0') * WEIGHTS[i];
        }
        return CHECK_CODES[sum % 11] == idCard.charAt(17);
    }

    private static boolean isDate(String yyyyMMdd) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.ROOT);
        // Non-lenient parsing rejects dates such as 19900230 instead of rolling them over into
        // March.
        format.setLenient(false);
        try {
            Date date = format.parse(yyyyMMdd);
            // A well-formed date that is after the current moment still counts as invalid.
            return !date.after(new Date());
        } catch (ParseException e) {
            return false;
        }
    }

    /**
     * 无效的号码返回 null
     */
    public IdCardInfo parse(String idCard) {
        if (!isValid(idCard)) {
            return null;
        }
        // After trimming, only the lengths 15 and 18 remain possible, because isValid has passed.
        idCard = idCard.trim();
        if (idCard.length() == 15) {
            return new IdCardInfo(idCard.substring(0, 6), "19" + idCard.substring(6, 12),
                    (idCard.charAt(14) - '0') % 2);
        }
        // The gender digit is at index 16 of an 18-digit number (index 14 of a 15-digit one). An
        // odd digit gives 1 and an even digit gives 0.
        return new IdCardInfo(idCard.substring(0, 6), idCard.substring(6, 14), (idCard.charAt(16) - '0') % 2);
    }

    /**
     * 1：男，2：女
     */
    public String getGenderName(int gender) {
        return gender == 1 ? "男" : gender == 2 ? "女" : "";
    }

    /**
     * 由出生日期（yyyyMMdd）算出周岁；日期无效时为空串
     */
    public String calcAge(String birthday) {
        // A null value, a value that is not 8 digits, an impossible date or a future date all give
        // "".
        if (birthday == null || !birthday.matches("\\d{8}") || !isDate(birthday)) {
            return "";
        }
        Calendar now = Calendar.getInstance();
        int year = Integer.parseInt(birthday.substring(0, 4));
        int monthDay = Integer.parseInt(birthday.substring(4, 8));
        int age = now.get(Calendar.YEAR) - year;
        // Calendar months start at 0, so 1 is added to compare the result as MMDD. For example,
        // born 20000615 and today March 10, 2024: 2024 - 2000 = 24, and 310 < 615, so the age is
        // 23.
        if ((now.get(Calendar.MONTH) + 1) * 100 + now.get(Calendar.DAY_OF_MONTH) < monthDay) {
            age--;
        }
        return String.valueOf(age);
    }

    /**
     * 页面上显示在“年龄”一栏：由出生日期算出的周岁
     */
    public String getRegionName(String birthday) {
        // Returns calcAge's result for the same yyyyMMdd string.
        return calcAge(birthday);
    }
}
