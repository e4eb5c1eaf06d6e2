/*
 * Banner variant that uses the pure-text layout.
 */
package com.oblerio.yixin.clinic.banner;

import com.oblerio.yixin.R;

public class PureTextViewInfo extends AbsBannerViewInfo {

    @Override
    protected int getLayoutResId() {
        return R.layout.view_clinic_banner_list_item_pure_text;
    }
}
