/*
 * Wraps a blue ColorDrawable in WaveDrawable, draws it at half level into a 100×100 bitmap, and
 * checks that a pixel near the bottom is fully opaque while one near the top has alpha below 100.
 */
package com.welrovan.smart.android.booster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The wave fills the drawable up to its level; above the wave it shows faintly. */
@RunWith(RobolectricTestRunner.class)
public class WaveDrawableTest {

    @Test
    public void fillsUpToTheLevel() {
        WaveDrawable wave = new WaveDrawable(new ColorDrawable(Color.BLUE));
        wave.setBounds(0, 0, 100, 100);
        // 5000 is half of the 0–10000 drawable level range, so the wave's surface lies near y =
        // 50.
        wave.setLevel(5000);
        Bitmap bmp = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        wave.draw(new Canvas(bmp));

        assertEquals(255, Color.alpha(bmp.getPixel(50, 90)));
        assertTrue(Color.alpha(bmp.getPixel(50, 10)) < 100);
    }
}
