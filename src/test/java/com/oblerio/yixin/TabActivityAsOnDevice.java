package com.oblerio.yixin;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;

/**
 * The test host's TabActivity as a phone runs it (robolectric.properties): Robolectric's own shadow
 * hands out a new plain TabHost from getTabHost, while the app's tab screens take the CustomTabHost
 * of their layouts (android:id/tabhost). This shadow implements nothing, so TabActivity's own code runs.
 */
@Implements(TabActivity.class)
public class TabActivityAsOnDevice extends ShadowActivityGroup {
}
