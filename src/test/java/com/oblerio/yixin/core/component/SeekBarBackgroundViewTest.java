/*
 * Draws a SeekBarBackgroundView built from a context alone into a 100 by 20 bitmap and checks that
 * a pixel on its track has the colour public_number_menu_divider. NATIVE graphics mode makes the
 * drawing produce real pixels.
 */
package com.oblerio.yixin.core.component;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.oblerio.yixin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The ticked track behind a seek bar. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SeekBarBackgroundViewTest {

    @Test
    public void aTrackMadeInCodeIsDrawnInTheDividerColour() {
        SeekBarBackgroundView track = new SeekBarBackgroundView(RuntimeEnvironment.getApplication());
        // The view has no parent, so layout is what gives it a size; without it, width and height
        // stay 0.
        track.layout(0, 0, 100, 20);
        // ARGB_8888 makes getPixel return a full colour int, which can be compared directly with
        // getColor.
        Bitmap bitmap = Bitmap.createBitmap(100, 20, Bitmap.Config.ARGB_8888);
        track.draw(new Canvas(bitmap));
        // the 2 px track runs across the middle; x 60 is between two ticks
        assertEquals(RuntimeEnvironment.getApplication().getResources().getColor(R.color.public_number_menu_divider),
                bitmap.getPixel(60, 10));
    }
}
