/*
 * Banner variant that renders with the left-image, right-text layout.
 */
package com.oblerio.yixin.clinic.banner;

import com.oblerio.yixin.R;

public class LeftImageRightTextViewInfo extends AbsBannerViewInfo {

    @Override
    protected int getLayoutResId() {
        return R.layout.view_clinic_banner_list_item_left_image_right_text;
    }
}
