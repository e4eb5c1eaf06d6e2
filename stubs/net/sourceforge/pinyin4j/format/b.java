/*
 * Stand-in for the app's packed copy of pinyin4j: the output format, held by the served
 * HanyuPinyinOutputFormat.
 */
package net.sourceforge.pinyin4j.format;

public class b {

    public final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

    public void a(a_2 caseType) {
        format.setCaseType(caseType.type);
    }

    public void a(c toneType) {
        format.setToneType(toneType.type);
    }

    public void a(d vCharType) {
        format.setVCharType(vCharType.type);
    }
}
