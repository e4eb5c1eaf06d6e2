/*
 * Maps each of fifty food constants to the file name of its picture and loads that picture on
 * request. getBitmapByResName passes the constant's file name, together with the food-mystery
 * module name from YugeGame, to GameUtil.getBitmapFromResPath. Pictures are therefore found by
 * module and file name, not through Android resource ids.
 */
package com.oblerio.yixin.game.foodmystery;

import android.graphics.Bitmap;

import com.oblerio.yixin.game.GameUtil;
import com.oblerio.yixin.game.YugeGame;

/**
 * ______________________________________________
 * <p/>
 * Description: 食物枚举类
 * ______________________________________________
 */
public enum Food {

    /**
     * Declaration order fixes ordinal() and the order of values(), so Food1 has ordinal 0 and
     * Food50 ordinal 49.
     */
    Food1("ic_food_mystery_food_1.png"),
    Food2("ic_food_mystery_food_2.png"),
    Food3("ic_food_mystery_food_3.png"),
    Food4("ic_food_mystery_food_4.png"),
    Food5("ic_food_mystery_food_5.png"),
    Food6("ic_food_mystery_food_6.png"),
    Food7("ic_food_mystery_food_7.png"),
    Food8("ic_food_mystery_food_8.png"),
    Food9("ic_food_mystery_food_9.png"),
    Food10("ic_food_mystery_food_10.png"),
    Food11("ic_food_mystery_food_11.png"),
    Food12("ic_food_mystery_food_12.png"),
    Food13("ic_food_mystery_food_13.png"),
    Food14("ic_food_mystery_food_14.png"),
    Food15("ic_food_mystery_food_15.png"),
    Food16("ic_food_mystery_food_16.png"),
    Food17("ic_food_mystery_food_17.png"),
    Food18("ic_food_mystery_food_18.png"),
    Food19("ic_food_mystery_food_19.png"),
    Food20("ic_food_mystery_food_20.png"),
    Food21("ic_food_mystery_food_21.png"),
    Food22("ic_food_mystery_food_22.png"),
    Food23("ic_food_mystery_food_23.png"),
    Food24("ic_food_mystery_food_24.png"),
    Food25("ic_food_mystery_food_25.png"),
    Food26("ic_food_mystery_food_26.png"),
    Food27("ic_food_mystery_food_27.png"),
    Food28("ic_food_mystery_food_28.png"),
    Food29("ic_food_mystery_food_29.png"),
    Food30("ic_food_mystery_food_30.png"),
    Food31("ic_food_mystery_food_31.png"),
    Food32("ic_food_mystery_food_32.png"),
    Food33("ic_food_mystery_food_33.png"),
    Food34("ic_food_mystery_food_34.png"),
    Food35("ic_food_mystery_food_35.png"),
    Food36("ic_food_mystery_food_36.png"),
    Food37("ic_food_mystery_food_37.png"),
    Food38("ic_food_mystery_food_38.png"),
    Food39("ic_food_mystery_food_39.png"),
    Food40("ic_food_mystery_food_40.png"),
    Food41("ic_food_mystery_food_41.png"),
    Food42("ic_food_mystery_food_42.png"),
    Food43("ic_food_mystery_food_43.png"),
    Food44("ic_food_mystery_food_44.png"),
    Food45("ic_food_mystery_food_45.png"),
    Food46("ic_food_mystery_food_46.png"),
    Food47("ic_food_mystery_food_47.png"),
    Food48("ic_food_mystery_food_48.png"),
    Food49("ic_food_mystery_food_49.png"),
    Food50("ic_food_mystery_food_50.png");

    /**
     * Used as given, .png extension included, as the file path within the food-mystery module.
     */
    String mResName;

    Food(String resName) {
        mResName = resName;
    }

    public String getmResName() {
        return mResName;
    }

    /**
     * A null argument returns null without calling GameUtil. Otherwise it returns whatever
     * GameUtil.getBitmapFromResPath gives for this module and file name.
     */
    public static Bitmap getBitmapByResName(Food resName) {
        if (resName != null) {
            return GameUtil.getBitmapFromResPath(
                    YugeGame.FOOD_MYSTERY.getModuleName(),
                    resName.getmResName());
        }

        return null;
    }
}
