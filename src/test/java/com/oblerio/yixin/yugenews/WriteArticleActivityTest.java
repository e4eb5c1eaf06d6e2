/*
 * Checks that WriteArticleActivity reads a saved draft when it opens. Each test writes a DraftData
 * as JSON into NoEncryptCorePref under the signed-in account id, then builds the activity. The
 * first test checks that the title and the single text block come back as EditTexts. The second
 * edits the title, leaves through the back-press dialog and reads the stored draft, checking that
 * a video block with no thumbnail is still saved.
 */
package com.oblerio.yixin.yugenews;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.SessionStore;
import com.oblerio.yixin.core.model.DraftData;
import com.oblerio.yixin.core.model.MainBodyDraftData;
import com.oblerio.yixin.core.persistence.NoEncryptCorePref;
import com.oblerio.yixin.yugenews.writearticle.WriteArticleActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * A saved article draft fills the writing screen again: its title and its text blocks.
 */
@RunWith(RobolectricTestRunner.class)
public class WriteArticleActivityTest {

    @Test
    public void savedDraftRefillsTitleAndBody() {
        Application app = RuntimeEnvironment.getApplication();
        DraftData draft = new DraftData();
        draft.setCategoryType(1);
        draft.setOriginalType(0);
        draft.setTitle("高血压的家庭护理");
        List<MainBodyDraftData> body = new ArrayList<>();
        MainBodyDraftData text = new MainBodyDraftData();
        text.setType("text");
        text.setContent("每天早晚各测一次血压并记录。");
        body.add(text);
        // The body is a single text block, so one EditText is expected in the body layout.
        draft.setMainBodyDraftDataList(body);
        // the form that WriteArticleActivity.saveDraft writes
        NoEncryptCorePref.getInstance(app).setDocArticleDraft(SessionStore.getAccountId(app), JSON.toJSONString(draft));

        // The draft must be stored before the activity is built, since setup() is where the screen
        // reads it.
        WriteArticleActivity activity = Robolectric.buildActivity(WriteArticleActivity.class,
                new Intent(app, WriteArticleActivity.class)).setup().get();

        EditText title = activity.findViewById(R.id.view_write_article_title);
        assertEquals("高血压的家庭护理", title.getText().toString());
        LinearLayout bodyLayout = activity.findViewById(R.id.view_write_article_main_body_root_view);
        // A text block becomes one direct EditText child of the body root.
        assertEquals(1, bodyLayout.getChildCount());
        assertEquals("每天早晚各测一次血压并记录。", ((EditText) bodyLayout.getChildAt(0)).getText().toString());
    }

    @Test
    public void aVideoWithoutThumbnailStaysInTheSavedDraft() {
        Application app = RuntimeEnvironment.getApplication();
        DraftData draft = new DraftData();
        draft.setTitle("康复操");
        MainBodyDraftData video = new MainBodyDraftData();
        // The video block sets only a type and a local path, with no thumbnail.
        video.setType("video");
        video.setVideoLocalPath("/sdcard/DCIM/康复操.mp4");
        List<MainBodyDraftData> body = new ArrayList<>();
        body.add(video);
        draft.setMainBodyDraftDataList(body);
        NoEncryptCorePref.getInstance(app).setDocArticleDraft(SessionStore.getAccountId(app), JSON.toJSONString(draft));

        WriteArticleActivity activity = Robolectric.buildActivity(WriteArticleActivity.class,
                new Intent(app, WriteArticleActivity.class)).setup().get();
        ((EditText) activity.findViewById(R.id.view_write_article_title)).setText("康复操教程");
        // Going back shows a confirmation dialog, and its positive button is pressed before the
        // stored draft is read.
        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.id_alert_dialog_positive_btn).performClick();

        // The draft is read from the same account key it was written under.
        DraftData saved = JSON.parseObject(NoEncryptCorePref.getInstance(app).getDocArticleDraft(SessionStore.getAccountId(app)), DraftData.class);
        // The video is expected as the second block of the saved list, with its local path kept.
        assertEquals("/sdcard/DCIM/康复操.mp4", saved.getMainBodyDraftDataList().get(1).getVideoLocalPath());
    }
}
