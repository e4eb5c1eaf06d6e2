/*
 * Banner variant that uses the right-image, left-text layout.
 */
package com.oblerio.yixin.clinic.banner;

import com.oblerio.yixin.R;

public class RightImageLeftTextViewInfo extends AbsBannerViewInfo {

    @Override
    protected int getLayoutResId() {
        return R.layout.view_clinic_banner_list_item_right_image_left_text;
    }
}
