/*
 * Builds a ready banner view for a style value. It looks up the BannerViewType, instantiates its
 * class by reflection, sets the context and inflates the views. Any failure is logged and null is
 * returned, and the caller must still call setData.
 */
package com.oblerio.yixin.clinic.banner;

import android.content.Context;

import com.oblerio.yixin.common.utils.Logger;

public class BannerViewInfoFactory {

    public static AbsBannerViewInfo createBannerViewInfo(Context context, int style, Integer ext01) {
        AbsBannerViewInfo bannerViewInfo = null;
        try {
            String className = BannerViewType.getBannerViewTypeByValueAndExt01(style, ext01).getClazz();
            Class<? extends AbsBannerViewInfo> viewInfoClass = (Class<? extends AbsBannerViewInfo>) Class.forName(className);
            // newInstance needs a public no-argument constructor on the subclass.
            bannerViewInfo = viewInfoClass.newInstance();
            bannerViewInfo.setContext(context);
            bannerViewInfo.initView();
        } catch (Exception e) {
            Logger.logError("BannerViewInfoFactory", "" + e.getMessage());
        }
        return bannerViewInfo;
    }
}
