/*
 * Registers a recognition service with the package manager so that a SpeechRecognizer can be made,
 * and places a SpeechRecognizerEditText in an activity. A tap near the field's right edge, where
 * the test expects the microphone, should open the recognizer dialog. The test then delivers
 * results through Robolectric's recognizer shadow. It expects the text already typed to stay, the
 * words to be inserted at the cursor, and the dialog to close.
 */
package com.oblerio.yixin.core.speechrecognizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.SystemClock;
import android.speech.RecognitionService;
import android.speech.SpeechRecognizer;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.util.ArrayList;

/**
 * Speaking into a text field: tapping its microphone opens the recognizer dialog, and the words
 * recognized are put in at the cursor.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeechRecognizerEditTextTest {

    @Test
    public void recognizedWordsAreInsertedAtTheCursor() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ResolveInfo service = new ResolveInfo();
        service.serviceInfo = new ServiceInfo();
        service.serviceInfo.packageName = "com.example.speech";
        service.serviceInfo.name = "RecognizerService";
        // This makes a query for recognition services find one, so the field has a recognizer to
        // use.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(RecognitionService.SERVICE_INTERFACE), service);

        SpeechRecognizerEditText edit = new SpeechRecognizerEditText(activity, null);
        FrameLayout root = new FrameLayout(activity);
        // The field is given 600 by 120, so the tap below lands at x = 600 - 5 = 595 and y = 60,
        // inside its right edge.
        root.addView(edit, 600, 120);
        activity.setContentView(root);
        // Idling runs the layout pass, so getWidth returns 600 when the tap point is worked out.
        ShadowLooper.idleMainLooper();
        edit.setText("胸闷，");
        // The cursor goes after the trailing comma, which is where the recognized words should
        // appear.
        edit.setSelection(edit.length());

        long now = SystemClock.uptimeMillis();
        // A lone ACTION_UP, with no ACTION_DOWN before it, is all the view receives here.
        edit.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, edit.getWidth() - 5, 60, 0));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        Bundle results = new Bundle();
        ArrayList<String> texts = new ArrayList<>();
        texts.add("活动后气短");
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, texts);
        // The results go to the listener of the recognizer created most recently, which is the one
        // the tap started.
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
        // Idling runs any work posted by the results callback before the text is read.
        ShadowLooper.idleMainLooper();

        assertEquals("胸闷，活动后气短", edit.getText().toString());
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }
}
