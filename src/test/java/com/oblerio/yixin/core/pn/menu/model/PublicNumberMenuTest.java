/*
 * Parses PublicNumberMenu from JSON with fastjson and calls excuteMenuAction on a bare activity,
 * reading what it started through Robolectric's shadow. A type 1 item with a menuUrl starts an
 * intent carrying the url as webview_url along with the menuId. A type 1 item without a menuUrl
 * starts nothing.
 */
package com.oblerio.yixin.core.pn.menu.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSON;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A public number's menu, stored as JSON the way PublicNumber.setMenu keeps it: a website item
 * opens its page, an item without a page opens nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class PublicNumberMenuTest {

    @Test
    public void websiteMenuOpensItsPage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PublicNumberMenu menu = JSON.parseObject(
                "{\"menuId\":7,\"menuName\":\"预约挂号\",\"menuType\":1,\"menuUrl\":\"http://127.0.0.1/book\"}",
                PublicNumberMenu.class);
        // The target class does not matter; the extras checked below are read from whatever intent
        // the action starts.
        Intent intent = new Intent(activity, Activity.class);

        menu.excuteMenuAction(activity, intent);

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("http://127.0.0.1/book", started.getStringExtra("webview_url"));
        // The default of -1 makes a missing menuId fail the check instead of reading as 0.
        assertEquals(7, started.getIntExtra("menuId", -1));
    }

    @Test
    public void websiteMenuWithoutPageOpensNothing() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PublicNumberMenu menu = JSON.parseObject("{\"menuId\":8,\"menuType\":1}", PublicNumberMenu.class);

        menu.excuteMenuAction(activity, new Intent(activity, Activity.class));

        // Null means the action started no activity at all.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
