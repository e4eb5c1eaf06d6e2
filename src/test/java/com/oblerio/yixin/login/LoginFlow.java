package com.oblerio.yixin.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import com.oblerio.yixin.R;

import org.robolectric.Robolectric;

/** Follows the screens from the first launch's guide to sign-in, as a new user taps through them. */
final class LoginFlow {

    private LoginFlow() {
    }

    /** The guide's last page, 立即体验, then the login screen that it opens. */
    static LoginActivity fromTheGuide() {
        GuidePagerActivity guide = Robolectric.buildActivity(GuidePagerActivity.class).setup().get();
        ViewPager pager = guide.findViewById(R.id.vp_guide_pager);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        guide.findViewById(R.id.tv_guide_enter).performClick();
        return follow(guide, LoginActivity.class);
    }

    /** The screen that from started last, which must be expected, started as the system would. */
    static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup().get();
    }
}
