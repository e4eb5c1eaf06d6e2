package com.oblerio.yixin.discover.feed;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.SessionStore;
import com.oblerio.yixin.core.component.SettingItem;
import com.oblerio.yixin.core.persistence.NoEncryptCorePref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A feed draft, stored as the screen stores it when the user leaves with "是", comes back with its
 * text and its location when the feed screen opens again.
 */
@RunWith(RobolectricTestRunner.class)
public class CreateFeedActivityTest {

    @Test
    public void savedDraftComesBackWithItsLocation() {
        Application app = RuntimeEnvironment.getApplication();
        FeedDraft draft = new FeedDraft();
        draft.setContent("今天的康复训练做完了，感觉很好");
        PoiItem poi = new PoiItem("B000A83M61", new LatLonPoint(39.91, 116.41), "协和医院", "帅府园1号");
        poi.setProvinceName("北京市");
        poi.setCityName("北京市");
        poi.setAdName("东城区");
        draft.setLocation(poi);
        // the form that CreateFeedActivity.saveDraft writes
        NoEncryptCorePref.getInstance(app).setFeedDraft(SessionStore.getAccountId(app), JSON.toJSONString(draft));

        CreateFeedActivity activity = Robolectric.buildActivity(CreateFeedActivity.class,
                new Intent(app, CreateFeedActivity.class)).setup().get();

        assertEquals("今天的康复训练做完了，感觉很好",
                ((EditText) activity.findViewById(R.id.activity_create_feed_title)).getText().toString());
        assertEquals("协和医院",
                ((SettingItem) activity.findViewById(R.id.setting_item_create_feed_location)).getRightText());
    }
}
