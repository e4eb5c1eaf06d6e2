package com.oblerio.yixin;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * LocalActivityManager (the tab pages of a TabActivity) in the test host: the framework's own code
 * starts each page through ActivityThread internals that Robolectric does not run, so each page is
 * started here by Robolectric's ActivityController, with the group as its parent, as a phone does.
 * Its window is not made visible: the TabHost puts the page's decor view into its tab content.
 */
@Implements(LocalActivityManager.class)
public class LocalActivityManagerAsOnDevice {

    @RealObject
    private LocalActivityManager realObject;

    private final Map<String, ActivityController<Activity>> pages = new LinkedHashMap<>();
    private String currentId;

    @Implementation
    @SuppressWarnings("unchecked")
    protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
        ActivityController<Activity> page = pages.get(id);
        if (page == null) {
            Class<Activity> cls = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
            page = Robolectric.buildActivity(cls, intent);
            Activity parent = ReflectionHelpers.getField(realObject, "mParent");
            ReflectionHelpers.setField(page.get(), "mParent", parent);
            // Robolectric's activity shadow answers getParent() from a field of its own
            ((ShadowActivity) Shadow.extract(page.get())).setParent(parent);
            page.create().start().postCreate(null).resume();
            pages.put(id, page);
        }
        currentId = id;
        return page.get().getWindow();
    }

    @Implementation
    protected Activity getActivity(String id) {
        ActivityController<Activity> page = pages.get(id);
        return page == null ? null : page.get();
    }

    @Implementation
    protected Activity getCurrentActivity() {
        return getActivity(currentId);
    }

    @Implementation
    protected void dispatchCreate(Bundle state) {
    }

    @Implementation
    protected Bundle saveInstanceState() {
        return null;
    }

    @Implementation
    protected void dispatchResume() {
    }

    @Implementation
    protected void dispatchPause(boolean finishing) {
    }

    @Implementation
    protected void dispatchStop() {
    }

    @Implementation
    protected void dispatchDestroy(boolean finishing) {
        for (ActivityController<Activity> page : pages.values()) {
            page.pause().stop().destroy();
        }
        pages.clear();
    }
}
