/*
 * Banner variant with the left-voice layout that shows a fixed voice drawable in place of the
 * config's image. It does no GIF handling and sets no GIF view listener.
 */
package com.oblerio.yixin.clinic.banner;

import android.view.View;

import com.oblerio.yixin.R;
import com.oblerio.yixin.core.FrescoImageLoader;

public class LeftVoiceRightTextViewInfo extends AbsBannerViewInfo {

    @Override
    protected void setHeadImage() {
        // The config's resource image is ignored, and only the image view gets a click listener.
        mBannerImage.setImageURI(FrescoImageLoader.resourceToUri(R.drawable.ic_clinic_banner_voice));
        mBannerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBannerClicked();
            }
        });
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.view_clinic_banner_list_item_left_voice_right_text;
    }
}
