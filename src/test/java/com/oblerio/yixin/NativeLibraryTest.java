/*
 * Calls JniNativeExcutor directly in the test host: an MP3 encode of a generated tone, an encode
 * whose input file is missing, the signature check on the test application, and the hand-over to
 * HomeActivity that copies the caller's extras.
 */
package com.oblerio.yixin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/**
 * yixin-libs: PCM encodes to MP3 through LAME, the signature check refuses, and the splash hands
 * over to the home screen with its extras.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeLibraryTest {

    @Test
    public void encodesPcmToMp3() throws Exception {
        File pcm = File.createTempFile("tts", ".pcm");
        File mp3 = File.createTempFile("tts", ".mp3");
        // 32000 bytes, filled below as 16000 signed 16-bit values.
        byte[] samples = new byte[8000 * 2 * 2];
        for (int i = 0; i < samples.length / 2; i++) {
            // A 440 Hz sine of amplitude 8000 at 8000 steps a second; for i = 2 the angle is
            // 0.22π, about 0.691 rad, and 8000 times its sine truncates to 5099.
            short value = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / 8000.0));
            // Low byte first, so each value is stored little-endian.
            samples[2 * i] = (byte) value;
            samples[2 * i + 1] = (byte) (value >> 8);
        }
        try (FileOutputStream out = new FileOutputStream(pcm)) {
            out.write(samples);
        }
        assertEquals(0, new JniNativeExcutor().pcmToMP3(pcm.getAbsolutePath(), mp3.getAbsolutePath(), 8000, 2, 128));
        byte[] encoded = Files.readAllBytes(mp3.toPath());
        assertTrue(encoded.length > 0);
        // An MPEG audio frame begins with eleven set bits: all of the first byte and the top three
        // of the second.
        assertEquals(0xFF, encoded[0] & 0xFF);
        assertEquals(0xE0, encoded[1] & 0xE0);
    }

    @Test
    public void aMissingPcmFileFails() {
        // With no PCM at that path the encoder returns -1 instead of throwing.
        assertEquals(-1, new JniNativeExcutor().pcmToMP3("/nonexistent.pcm", "/tmp/out.mp3", 8000, 1, 64));
    }

    @Test
    public void theSignatureCheckRefuses() {
        // In this host the application's signature does not pass the check.
        assertFalse(new JniNativeExcutor().isSignatureValid(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void startsTheHomeScreenWithTheExtras() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Intent intent = new Intent().putExtra("clickAction", "open");
        assertTrue(new JniNativeExcutor().startActivityFromJni(activity, intent));
        Intent started = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("open", started.getStringExtra("clickAction"));
    }
}
