/*
 * Stand-in for the app's packed copy of pinyin4j: the tone (a as a number, b left out).
 */
package net.sourceforge.pinyin4j.format;

public class c {

    public static final c a = new c(HanyuPinyinToneType.WITH_TONE_NUMBER);
    public static final c b = new c(HanyuPinyinToneType.WITHOUT_TONE);

    final HanyuPinyinToneType type;

    private c(HanyuPinyinToneType type) {
        this.type = type;
    }
}
