/*
 * Stand-in for the app's packed copy of pinyin4j: the letter case (a upper, b lower).
 */
package net.sourceforge.pinyin4j.format;

public class a_2 {

    public static final a_2 a = new a_2(HanyuPinyinCaseType.UPPERCASE);
    public static final a_2 b = new a_2(HanyuPinyinCaseType.LOWERCASE);

    final HanyuPinyinCaseType type;

    private a_2(HanyuPinyinCaseType type) {
        this.type = type;
    }
}
