package com.oblerio.yixin;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * TabHost as a phone runs it: Robolectric's own TabHost and TabSpec shadows keep the tabs in a list
 * of their own, so no indicator reaches the TabWidget and no tab's activity starts. These shadows
 * implement nothing, so TabHost's own code runs.
 */
@Implements(TabHost.class)
public class TabHostAsOnDevice extends ShadowViewGroup {

    /** TabHost.TabSpec as a phone runs it. */
    @Implements(TabHost.TabSpec.class)
    public static class TabSpecAsOnDevice {
    }
}
