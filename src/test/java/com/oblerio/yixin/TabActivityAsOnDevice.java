package com.oblerio.yixin;

import android.app.Activity;
import android.app.TabActivity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivityGroup;

/**
 * The test host's TabActivity as a phone runs it (robolectric.properties): Robolectric's own shadow
 * hands out a new plain TabHost from getTabHost, while the app's tab screens take the CustomTabHost
 * of their layouts (android:id/tabhost), and Robolectric's ActivityGroup shadow answers getCurrentActivity
 * from a field that nothing sets. This shadow lets TabActivity's own code run and answers the current page
 * from the LocalActivityManager, as ActivityGroup does on a phone.
 */
@Implements(TabActivity.class)
public class TabActivityAsOnDevice extends ShadowActivityGroup {

    @RealObject
    private TabActivity realObject;

    @Implementation
    @Override
    protected Activity getCurrentActivity() {
        return realObject.getLocalActivityManager().getCurrentActivity();
    }
}
