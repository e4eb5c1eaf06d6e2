/*
 * Finds Chinese phone numbers in text and makes them tappable. Both matchers test a whole string,
 * because String.matches anchors the pattern, and return false for null. LinkSpan opens the dialer
 * with the number filled in through ACTION_DIAL, so no call is placed without the user, and draws
 * the number in the app's dark blue without an underline.
 */
package com.oblerio.yixin.common.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.oblerio.yixin.common.R;

/**
 * 文本中的电话号码识别与点击拨号
 */
public class LinkUtils {

    /** 手机号 */
    private static final String BASE_REGEX = "1[3-9]\\d{9}";
    /** 手机号或带区号的固定电话 */
    private static final String EXTENDED_REGEX = BASE_REGEX + "|0\\d{2,3}-?\\d{7,8}";

    /**
     * Example: "13812345678" matches (1, then a digit 3 to 9, then nine digits, eleven in all);
     * "12812345678" fails on its second digit, and "+8613812345678" fails because the whole text
     * has to match.
     */
    public static boolean matchesBaseRegex(String text) {
        return text != null && text.matches(BASE_REGEX);
    }

    /**
     * Adds landlines: 0, two or three area digits, an optional hyphen, then seven or eight digits;
     * e.g. "010-12345678" and "075512345678" both match.
     */
    public static boolean matchesExtendedRegex(String text) {
        return text != null && text.matches(EXTENDED_REGEX);
    }

    public static class LinkSpan extends ClickableSpan {

        private final Context context;
        private final String number;

        public LinkSpan(Context context, String number) {
            this.context = context;
            this.number = number;
        }

        @Override
        public void onClick(View widget) {
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
            // The context may not be an Activity, and starting an activity from a non-activity
            // context needs the new-task flag.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(context.getResources().getColor(R.color.common_dark_blue));
            ds.setUnderlineText(false);
        }
    }
}
