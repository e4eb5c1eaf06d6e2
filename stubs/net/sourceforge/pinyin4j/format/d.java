/*
 * Stand-in for the app's packed copy of pinyin4j: how ü is written (b as v).
 */
package net.sourceforge.pinyin4j.format;

public class d {

    public static final d b = new d(HanyuPinyinVCharType.WITH_V);

    final HanyuPinyinVCharType type;

    private d(HanyuPinyinVCharType type) {
        this.type = type;
    }
}
