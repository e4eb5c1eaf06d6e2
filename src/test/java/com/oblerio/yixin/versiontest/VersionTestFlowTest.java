/*
 * Walks the eyesight-test screens by reading each next started intent from the shadow and building
 * the next activity from it. The helpers either press the cannot-see button or read the shown
 * letter and tap the matching grid cell. Each step idles the main looper so posted work runs.
 * Scores are read from the static VersionTestActivity.scores, which all runs share. Index 0 is the
 * left eye and index 1 is the right eye, as the assertions use them.
 */
package com.oblerio.yixin.versiontest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.oblerio.yixin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;


/**
 * The eyesight test: the left eye, then the right one, then both scores. A letter read right
 * scores and shrinks the next one; two misses in a row end that eye's test.
 */
@RunWith(RobolectricTestRunner.class)
public class VersionTestFlowTest {

    /**
     * Returns the next started intent after asserting that it targets the expected activity class.
     */
    private static Intent next(Activity from, Class<?> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static void settle() {
        // Runs main-looper work posted up to one second ahead, so delayed steps of the test screen
        // happen before the next check.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
    }

    private static void cannotSee(VersionTestActivity test) {
        // Counts as one miss.
        test.findViewById(R.id.btn_tooSmall_to_see_clear).performClick();
        settle();
    }

    private static void readTheLetter(VersionTestActivity test) {
        String shown = ((TextView) test.findViewById(R.id.txt_letter)).getText().toString();
        // Timestamp for a synthetic touch. Down time and event time are the same, as for a fresh
        // press.
        long now = SystemClock.uptimeMillis();
        // The grid is read only after this down event and an idle, once the screen has reacted to
        // the touch.
        test.findViewById(R.id.to_test_view).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        settle();
        GridView grid = test.findViewById(R.id.girdView);
        // getView with a null convertView builds a fresh cell for each position. The first cell
        // whose letter equals the displayed one is clicked, and the loop returns.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            if (((TextView) cell.findViewById(R.id.txt_grid_letter)).getText().toString().equals(shown)) {
                cell.performClick();
                settle();
                return;
            }
        }
        // Reached only when no cell shows the displayed letter.
        throw new AssertionError("the letter " + shown + " is not among the choices");
    }

    @Test
    public void leftEyeThenRightEyeGiveTheScores() {
        VersionTestHelpActivity help = Robolectric.buildActivity(VersionTestHelpActivity.class).setup().get();
        help.findViewById(R.id.tv_next_step).performClick();
        VersionTestReadyActivity ready = Robolectric.buildActivity(VersionTestReadyActivity.class,
                next(help, VersionTestReadyActivity.class)).setup().get();

        ready.findViewById(R.id.btn_go_on_left).performClick();
        Intent leftIntent = shadowOf(ready).getNextStartedActivityForResult().intent;
        VersionTestActivity left = Robolectric.buildActivity(VersionTestActivity.class, leftIntent).setup().get();
        // One miss leaves the left-eye run open.
        cannotSee(left);
        assertTrue(!left.isFinishing());
        cannotSee(left);
        // The second miss in a row ends the run and sets RESULT_OK.
        assertTrue(left.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(left).getResultCode());

        // With the left eye done, the ready screen hides its left-eye button.
        shadowOf(ready).receiveResult(leftIntent, Activity.RESULT_OK, null);
        assertEquals(View.GONE, ready.findViewById(R.id.btn_go_on_left).getVisibility());
        ready.findViewById(R.id.btn_go_on_right).performClick();
        Intent rightIntent = shadowOf(ready).getNextStartedActivityForResult().intent;
        VersionTestActivity right = Robolectric.buildActivity(VersionTestActivity.class, rightIntent).setup().get();
        readTheLetter(right);
        // One letter read on the right eye scores 1 at index 1. The left eye's two misses leave 0
        // at index 0.
        assertEquals(1, VersionTestActivity.scores[1]);
        assertEquals(0, VersionTestActivity.scores[0]);
        // Two misses end the right eye too, which opens the score screen.
        cannotSee(right);
        cannotSee(right);

        // Only the score screen is expected next, and the right-eye screen finishes.
        next(right, VersionTestScoreActivity.class);
        assertTrue(right.isFinishing());
    }

    @Test
    public void aLeftEyeTestTakenAgainCountsOnlyTheLettersOfThatRun() {
        VersionTestReadyActivity ready = Robolectric.buildActivity(VersionTestReadyActivity.class).setup().get();
        ready.findViewById(R.id.btn_go_on_left).performClick();
        VersionTestActivity first = Robolectric.buildActivity(VersionTestActivity.class,
                shadowOf(ready).getNextStartedActivityForResult().intent).setup().get();
        readTheLetter(first);
        // Backing out abandons the first left-eye run after one correct letter.
        first.onBackPressed();

        ready.findViewById(R.id.btn_go_on_left).performClick();
        VersionTestActivity again = Robolectric.buildActivity(VersionTestActivity.class,
                shadowOf(ready).getNextStartedActivityForResult().intent).setup().get();
        readTheLetter(again);
        // The retake read one letter, so 1 rather than 2 shows the first run's point was dropped.
        assertEquals(1, VersionTestActivity.scores[0]);
    }

    @Test
    public void theScoreScreenTurnsLettersReadIntoEyesight() {
        // Four letters on the left and six on the right are expected to read as 1.0 and 1.5.
        Intent intent = new Intent().putExtra("scores", new int[]{4, 6});
        VersionTestScoreActivity score = Robolectric.buildActivity(VersionTestScoreActivity.class, intent).setup().get();
        assertEquals("左眼视力为1.0\n右眼视力为1.5",
                ((TextView) score.findViewById(R.id.tv_test_scores)).getText().toString());
    }
}
