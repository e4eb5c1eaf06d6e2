/*
 * Stand-in for the app's packed copy of pinyin4j: the readings of one char, handed on to the
 * served pinyin4j's PinyinHelper.
 */
package net.sourceforge.pinyin4j;

import android.content.Context;

import net.sourceforge.pinyin4j.format.b;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class c {

    public static String[] a(Context context, char ch, b format) throws BadHanyuPinyinOutputFormatCombination {
        return PinyinHelper.toHanyuPinyinStringArray(ch, format.format);
    }
}
