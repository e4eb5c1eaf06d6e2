/*
 * Maps a 21-bit chief complaint mask to text and back. Bit i stands for SYMPTOM_NAMES[i]. Bits 0
 * to 14 give body symptoms, 15 and 16 diet and 17 to 20 activities, and each group is written as
 * its names joined by a full-width comma. parseMarks reverses this, so for example "心痛，发汗" gives
 * bits 1 and 3, which is 10.
 */
package com.oblerio.yixin.iot.magitor.bean;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * 主诉的编码/解码. <br/>
 */

public class ChiefComplaintCodec {

    /**
     * 21个主诉项的名称, 下标即标志位
     */
    public static final String[] SYMPTOM_NAMES = {"心悸", "心痛", "呼吸急促", "发汗", "眩晕", "恶心",
            "身体疼痛", "焦虑", "紧张", "失眠", "睡眠质量差", "疲劳", "食欲不振", "体重增加", "发热", "咖啡因", "酒精",
            "单车", "跑步", "游泳", "散步",
    };


    /**
     * 取得“文体活动”的值.
     */
    public static String getActivityText(int symptomMenu) {
        /**
         * 存放使用过的症状
         */
        List<String> symptons = new ArrayList<>();
        /**
         * 17~20  代表“文体活动”
         */
        for (int i = 17; i <= 20; i++) {
            // Only bits 17 to 20 are read, so symptom or diet bits in the same mask are ignored
            // here.
            if (((1 << i) & symptomMenu) != 0) {
                symptons.add(SYMPTOM_NAMES[i]);
            }
        }
        return joinNames(symptons);
    }

    /**
     * 取得“饮食习惯”的值.
     */
    public static String getDietText(int selectedDietItems) {
        List<String> symptons = new ArrayList<>();

        for (int i = 15; i <= 16; i++) {
            if (((1 << i) & selectedDietItems) != 0) {
                symptons.add(SYMPTOM_NAMES[i]);
            }
        }
        return joinNames(symptons);
    }

    /**
     * 取得“身体症状”的值.
     */
    public static String getSymptomText(int selectedSymptomItems) {
        List<String> symptons = new ArrayList<>();

        for (int i = 0; i <= 14; i++) {
            if (((1 << i) & selectedSymptomItems) != 0) {
                symptons.add(SYMPTOM_NAMES[i]);
            }
        }
        return joinNames(symptons);
    }

    /**
     * Joins with the full-width comma "，" and no trailing separator; an empty list gives "".
     */
    private static String joinNames(List<String> symptons) {
        if (symptons != null && !symptons.isEmpty()) {
            StringBuilder result = new StringBuilder();
            for (int i = 0; i < symptons.size(); i++) {
                result.append(symptons.get(i));
                if (i != symptons.size() - 1)
                    result.append("，");
            }
            return result.toString();
        }
        return "";
    }


    /**
     * 根据主诉的字符串, 计算对应的标志位
     */
    public static int parseMarks(Map<String, String> selectActivity) {
        int result = 0;
        // A null or empty map gives 0, and every name found in any of the three keys sets its bit,
        // whichever key it came from.
        if (selectActivity != null && !selectActivity.isEmpty()) {
            String others = selectActivity.get("Symptom");//身体症状
            result = applyNameBits(others, result);

            others = selectActivity.get("Diet");//饮食习惯
            result = applyNameBits(others, result);

            others = selectActivity.get("Activity");//文体活动
            result = applyNameBits(others, result);
        }

        return result;
    }

    private static int applyNameBits(String others, int result) {
        if (!TextUtils.isEmpty(others)) {
            // The split is on the full-width comma only, so "心痛,发汗" with an ASCII comma stays one
            // item, matches no name and sets nothing.
            String[] otherItems = others.split("，");
            if (otherItems != null) {
                for (int i = 0; i < otherItems.length; i++) {
                    String item = otherItems[i];
                    if (!TextUtils.isEmpty(item)) {
                        // Names not in SYMPTOM_NAMES are skipped, and a name given twice sets the
                        // same bit again, so the result is unchanged.
                        int index = Arrays.asList(SYMPTOM_NAMES).indexOf(item);
                        if (index != -1) {
                            result |= (1 << index);
                        }
                    }
                }
            }
        }
        return result;
    }

}
