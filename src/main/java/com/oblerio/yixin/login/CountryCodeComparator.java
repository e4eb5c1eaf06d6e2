/*
 * Orders CountryCode entries for the country picker. Entries are ranked first by their sort
 * letter: empty comes first, then "@", then any other value, then "#". Two entries that both hold
 * ordinary letters are then compared alphabetically by letter. When the letters are equal, they
 * are compared field by field on their comma-separated pinyin full name.
 */
package com.oblerio.yixin.login;

import android.text.TextUtils;

import com.oblerio.yixin.common.utils.Logger;
import com.oblerio.yixin.core.model.CountryCode;

import java.util.Comparator;

public class CountryCodeComparator implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
        return compareCountries((CountryCode)o1, (CountryCode)o2);
    }

    public int compareCountries(CountryCode s1, CountryCode s2) {
        int g1 = letterRank(s1.getSortLetters());
        int g2 = letterRank(s2.getSortLetters());
        // Entries of different rank are ordered by rank. Two entries sharing rank 0, 1 or 3 return
        // 0 here, so only two letter-ranked entries reach the finer comparison below.
        if (g1 != g2 || g1 != 2) {
            // 保证长度为空的排在最前面, #的最后面
            return g1 - g2;
        } else {
            try {
                if (s1.getSortLetters().equals(s2.getSortLetters())) { // 如果首字母一样，比内容
                    String n1 = s1.getSortFullName();
                    String n2 = s2.getSortFullName();

                    // An empty full name sorts before a non-empty one.
                    if (TextUtils.isEmpty(n1) && !TextUtils.isEmpty(n2)) {
                        return -1;
                    }
                    if (TextUtils.isEmpty(n2) && !TextUtils.isEmpty(n1)) {
                        return 1;
                    }

                    // 从第一个字符比起
                    String[] r1s = n1.split(",");
                    // Fields are compared in order, for example "ZHONG1,GUO2" against
                    // "ZHONG1,GUO2,X": the first two fields tie, so the length check below puts
                    // the shorter list first.
                    String[] r2s = n2.split(",");

                    int pLen = Math.min(r1s.length, r2s.length);
                    for (int i = 0; i < pLen; i++) {
                        int r = compareStrings(r1s[i], r2s[i]);
                        if (r != 0) return r;
                    }

                    return r1s.length - r2s.length;

                } else {
                    return s1.getSortLetters().compareTo(s2.getSortLetters());
                }
            } catch (Exception e1) {
                // Any exception thrown while comparing is logged, and the pair is reported as -1.
                Logger.logError("CountryNamePinyinComparator", "error = " + e1.getMessage());
            }
            return -1;
        }
    }

    private int letterRank(String letters) {
        if (TextUtils.isEmpty(letters)) return 0;
        if (letters.equals("@")) return 1;
        if (letters.equals("#")) return 3;
        return 2;
    }

    /**
     * Compares UTF-16 code units one by one, and breaks a tie on length; "AB" against "ABC" gives
     * -1.
     */
    private int compareStrings(String s1, String s2) {
        int len1 = s1.length();
        int len2 = s2.length();
        int lim = Math.min(len1, len2);

        int k = 0;
        while (k < lim) {
            char c1 = s1.charAt(k);
            char c2 = s2.charAt(k);
            if (c1 != c2) {
                return c1 - c2;
            }
            k++;
        }
        return len1 - len2;
    }
}
