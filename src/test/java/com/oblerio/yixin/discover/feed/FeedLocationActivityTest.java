package com.oblerio.yixin.discover.feed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.component.RefreshableListView;
import com.oblerio.yixin.discover.feed.feedlocation.FeedLocationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The location picker of a new feed locates the phone, then lists "不显示位置", the city and the
 * place chosen before; picking a row returns it to the feed screen.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedLocationActivityTest {

    @Test
    public void locatedListReturnsThePickedRow() {
        Application app = locatedInBeijing();

        // as CreateFeedLocationView opens it, with the place chosen before
        Intent intent = new Intent(app, FeedLocationActivity.class);
        intent.putExtra("currentPOI", new PoiItem("B000A83M61", new LatLonPoint(39.91, 116.41), "协和医院", "帅府园1号"));
        FeedLocationActivity activity = Robolectric.buildActivity(FeedLocationActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();

        ListView list = activity.findViewById(R.id.feed_location_list_view);
        // the pull header, then 不显示位置, the city and the earlier place, then the load-more footer
        assertEquals(5, list.getAdapter().getCount());
        list.performItemClick(null, 3, 3);

        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("协和医院", ((PoiItem) result.getParcelableExtra("currentPOI")).getTitle());
    }

    @Test
    public void scrollingToTheEndAfterTheFirstNearbyPageLoadsTheNextOne() {
        Application app = locatedInBeijing();
        FeedLocationActivity activity = Robolectric.buildActivity(FeedLocationActivity.class,
                new Intent(app, FeedLocationActivity.class)).setup().get();
        // the first nearby page has answered
        ShadowLooper.idleMainLooper();

        RefreshableListView list = activity.findViewById(R.id.feed_location_list_view);
        // the pull header, 不显示位置, the city, then the load-more footer
        assertEquals(4, list.getAdapter().getCount());
        View footer = list.getAdapter().getView(3, null, list);
        // scrolled so that the last row and the footer are in view
        list.onScroll(list, 2, 2, 4);
        assertEquals("the next nearby page is asked for", View.VISIBLE, footer.getVisibility());
        ShadowLooper.idleMainLooper();
        assertEquals("its answer ends the loading", View.GONE, footer.getVisibility());
    }

    /** Lets the app locate the phone, which was last seen in Beijing. */
    private static Application locatedInBeijing() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.91);
        fix.setLongitude(116.41);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        return app;
    }
}
