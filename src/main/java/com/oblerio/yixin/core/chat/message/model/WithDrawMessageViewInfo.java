/*
 * Reuses the award message view for withdrawal notices, overriding only the blue top-rounded
 * background, the withdraw icon and two fixed labels; all else comes from AwardMessageViewInfo.
 */
package com.oblerio.yixin.core.chat.message.model;

import android.graphics.drawable.Drawable;

import com.oblerio.yixin.core.R;

public class WithDrawMessageViewInfo extends AwardMessageViewInfo {

    @Override
    protected Drawable getBackground() {
        return context.getResources().getDrawable(R.drawable.bg_common_blue_top_round);
    }

    @Override
    protected int getIconResId() {
        return R.drawable.ic_chat_window_chat_item_with_draw;
    }

    @Override
    protected String getTypeText() {
        return "渔币提现";
    }

    @Override
    protected String getTipText() {
        return "提现";
    }
}
