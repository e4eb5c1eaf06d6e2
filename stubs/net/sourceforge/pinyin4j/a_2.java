/*
 * Stand-in for the app's packed copy of pinyin4j (names as the code calls them): the converter's
 * set-up. The served pinyin4j loads its table on first use, so nothing is to be done here.
 */
package net.sourceforge.pinyin4j;

import android.content.Context;

public class a_2 {

    private static final a_2 INSTANCE = new a_2();

    public static a_2 a() {
        return INSTANCE;
    }

    public void a(Context context) {
    }
}
