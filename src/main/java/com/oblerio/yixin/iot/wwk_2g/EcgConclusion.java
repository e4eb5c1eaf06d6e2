/*
 * Turns a classification code and an array of finding codes into the JSON text made by
 * CodeMapJson.toJsonString, taking names from two string tables. Class codes 500 to 503 each pick
 * one of the four titles, and each nonzero finding code indexes findingNames directly. When every
 * finding is zero, the result holds only the normal entry under "0", and a class code of 0 is
 * reported as analysis failure.
 */
package com.oblerio.yixin.iot.wwk_2g;

import android.util.Log;

public class EcgConclusion {

    /**
     * The index is the class code minus 500, as matched by the if chain in buildConclusion.
     */
    public static String[] conclusionTitles = {"** 正常心电图 **","** 非典型心电图 **","** 可疑心电图 **","** 异常心电图 **"};

    public static String buildConclusion(int code, int[] finds) {
        // 所有结论编码都为0时视为正常
        boolean nonsen = true;
        // The log call runs before the check, so entries are logged only up to and including the
        // first nonzero one. An empty array leaves nonsen true and takes the normal branch.
        for (int i = 0; i < finds.length; i++) {
            Log.e("TAG","结论：" + finds[i]);
            if (finds[i] != 0) {
                nonsen = false;
                break;
            }
        }
        // 分类编码
        String conclustion = "";
        // Any code outside 500 to 503, including 0, leaves the title as the empty string.
        if (code == 500) {
            conclustion = conclusionTitles[0];
        }
        if (code == 501) {
            conclustion = conclusionTitles[1];
        }
        if (code == 502) {
            conclustion = conclusionTitles[2];
        }
        if (code == 503) {
            conclustion = conclusionTitles[3];
        }
        CodeMapJson.CodeMap cm = new CodeMapJson.CodeMap();
        if (!nonsen) {
            for (int i = 0; i < finds.length; i++) {
                if (finds[i] != 0) {
                    // A code below zero or past the end of findingNames throws
                    // ArrayIndexOutOfBoundsException, and repeated codes collapse into one key.
                    // For example, code 503 with finds {0, 12, 0} gives result {"12":
                    // findingNames[12]} and classify {"503": conclusionTitles[3]}.
                    cm.getResult().put(String.valueOf(finds[i]), findingNames[finds[i]]);
                }
            }

            // On this path a code of 0 is stored with an empty title, because the failure label is
            // only set in the all-zero branch.
            cm.getClassify().put(String.valueOf(code), conclustion);
        } else {
            cm.getResult().put(String.valueOf(0), "正常心电图");
            if(code == 0){// 分类失败时code为0
                cm.getClassify().put("0", "分析失败");
            }else {
                cm.getClassify().put(code + "", conclustion);
            }
        }

        return CodeMapJson.toJsonString(cm);
    }
    /**
     * An entry's position in the array is its finding code, so reordering or removing entries
     * changes the name every later code maps to. Index 0 holds the same text as the all-zero case.
     */
    private static String[] findingNames = {
            "正常心电图",
            "窦性心律",
            "心动过速",
            "窦性心动过速",
            "室上性心动过速",
            "阵发性室上性心动过速",
            "室性心动过速",
            "短阵室性心动过速",
            "心动过缓",
            "窦性心动过缓",
            "窦性心动过缓伴不齐",
            "窦性心律不齐",
            "室性早搏",
            "成对室性早搏",
            "多形性室性早搏",
            "多源性室性早搏",
            "频发室性早搏",
            "室性早搏二联律",
            "室性早搏三联律",
            "室上性早搏",
            "偶发室上性早搏",
            "成对室上性早搏",
            "频发室上性早搏",
            "室上性早搏二联律",
            "室上性早搏三联律",
            "心房颤动 ",
            "心房扑动",
            "心室颤动",
            "心室扑动",
            "阵发性心房颤动",
            "全心停搏",
            "I度房室传导阻滞",
            "II度I型房室传导阻滞",
            "II度II型房室传导阻滞",            //-----分割区----//
            "III度房室传导阻滞",
            "不完全右束支传导阻滞",
            "完全右束支传导阻滞",
            "不完全左束支传导阻滞",
            "完全左束支传导阻滞",
            "室内传导阻滞",
            "左前分支阻滞",
            "左后分支阻滞",
            //-----分割区----//
            "预激综合症",
            "左心房肥大",
            "怀疑左心房肥大",
            "右心房肥大",
            "怀疑右心房肥大",
            "双心房肥大",
            "怀疑双心房肥大",
            "左心室肥大",
            "怀疑左心室肥大",
            "左心室肥大伴ST-T改变",
            "左室高电压",
            "右心室肥大",
            "怀疑右心室肥大",
            "右室肥大伴ST-T改变",
            //-----分割区----//
            "急性前壁心肌梗死",
            "亚急性前壁心肌梗死",
            "陈旧性前壁心肌梗死",
            "急性前间壁心肌梗死",
            "亚急性前间壁心肌梗死",
            "陈旧性前间壁心肌梗死",
            "急性广泛前壁心肌梗死",
            "亚急性广泛前壁心肌梗死",
            "陈旧性广泛前壁心肌梗死",
            "急性侧壁心肌梗死",
            "亚急性侧壁心肌梗死",
            "陈旧性侧壁心肌梗死",
            "急性高侧壁心肌梗死",
            "亚急性高侧壁心肌梗死",
            "陈旧性高侧壁心肌梗死",
            "急性下壁心肌梗死",
            "亚急性下壁心肌梗死",
            "陈旧性下壁心肌梗死",
            "不确定心电轴",
            "轻度电轴左偏",
            "电轴左偏",
            "轻度电轴右偏",
            "电轴右偏",
            "ST-T改变",
            "ST段抬高",
            "ST段下降",
            "T波高耸",
            "T波低平",
            "T波倒置",
            "PR间期缩短",
            "QT间期缩短",
            "QT间期延长",
            "异常Q波",
            "肢体导联低电压",
            "胸导联低电压",
            "全导联低电压",
            "右位心",
            "心房起搏心电图",
            "心室起搏心电图",
            "双腔起搏心电图",
            "早期复极综合征",
            "窦性停搏",
            "顺钟向转位",
            "逆钟向转位",
            "S1S2S3 综合征"
    };
}
