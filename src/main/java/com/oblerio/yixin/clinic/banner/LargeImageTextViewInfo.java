/*
 * Banner variant that renders with the large-image-with-text layout.
 */
package com.oblerio.yixin.clinic.banner;

import com.oblerio.yixin.R;

public class LargeImageTextViewInfo extends AbsBannerViewInfo {

    @Override
    protected int getLayoutResId() {
        return R.layout.view_clinic_banner_list_item_large_image_text;
    }
}
