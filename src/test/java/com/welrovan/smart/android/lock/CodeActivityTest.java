/*
 * Drives PasscodeActivity and PatternActivity through Robolectric with simulated key taps and
 * touch drags. In checking mode an entry is compared with the stored recovery code, and a match
 * finishes the screen with RESULT_OK. In set mode, chosen with EXTRA_SET, the code must be entered
 * twice alike before it is stored in AppSettings. setUp clears the AppSettings singleton so that
 * each test reads fresh preferences.
 */
package com.welrovan.smart.android.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.welrovan.smart.android.R;
import com.welrovan.smart.android.settings.AppSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The passcode and pattern screens: checking an entry, and setting a new code with EXTRA_SET. */
@RunWith(RobolectricTestRunner.class)
public class CodeActivityTest {

    @Before
    public void setUp() {
        // Nulls the cached instance so AppSettings.get() builds a new one over this test's
        // preferences instead of reusing one from an earlier test.
        ReflectionHelpers.setStaticField(AppSettings.class, "sInstance", null);
    }

    /**
     * setup() runs the screen through create, start and resume; EXTRA_SET is put in every case,
     * true or false, so the mode is always explicit.
     */
    private static <T extends Activity> T start(Class<T> screen, boolean set) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra(PasscodeActivity.EXTRA_SET, set);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void type(Activity a, String code) {
        // Each key is found by a view tag equal to its character; "1379" clicks the views tagged
        // 1, 3, 7 and 9 in that order.
        for (char c : code.toCharArray())
            a.findViewById(android.R.id.content).findViewWithTag(String.valueOf(c)).performClick();
    }

    /** Draws through the dots, numbered 0-8 row by row, of the activity's pattern grid. */
    private static void draw(Activity a, String dots) {
        View grid = a.findViewById(R.id.pattern_view);
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < dots.length(); i++) {
            // Dot 5 falls in column 5 % 3 = 2 and row 5 / 3 = 1, so x is 2.5 thirds of the width
            // and y is 1.5 thirds of the height, the centre of that cell.
            int dot = dots.charAt(i) - '0';
            float x = (dot % 3 + 0.5f) * grid.getWidth() / 3, y = (dot / 3 + 0.5f) * grid.getHeight() / 3;
            // The first dot starts the gesture with ACTION_DOWN and each later dot continues it
            // with ACTION_MOVE, 1 ms after the one before.
            grid.dispatchTouchEvent(MotionEvent.obtain(t, t + i, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // The UP event ends the drawing, and only then does the activity judge the sequence.
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 99, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    private static String message(Activity a) {
        return ((TextView) a.findViewById(R.id.tv_code_message)).getText().toString();
    }

    @Test
    public void passcodeRefusesAWrongCodeAndAcceptsTheRightOne() {
        AppSettings.get().setRecoveryPasscode("1379");
        PasscodeActivity a = start(PasscodeActivity.class, false);
        // After four digits the entry is checked; a mismatch keeps the activity open, so the
        // second attempt runs on the same instance.
        type(a, "1378");
        assertFalse(a.isFinishing());
        assertEquals(a.getString(R.string.passcode_wrong), message(a));
        type(a, "1379");
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }

    @Test
    public void patternRefusesAWrongPatternAndAcceptsTheRightOne() {
        AppSettings.get().setRecoveryPattern("03678");
        PatternActivity a = start(PatternActivity.class, false);
        // 01258 differs from the stored 03678, so the screen stays open with the wrong-pattern
        // message.
        draw(a, "01258");
        assertFalse(a.isFinishing());
        assertEquals(a.getString(R.string.pattern_wrong), message(a));
        draw(a, "03678");
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }

    @Test
    public void newPasscodeIsStoredOnlyWhenEnteredTwiceAlike() {
        PasscodeActivity a = start(PasscodeActivity.class, true);
        type(a, "1111");
        // The second entry differs from the first, so nothing is stored; the next pair then counts
        // as a new first entry and its confirmation.
        type(a, "2222");
        assertEquals(a.getString(R.string.passcode_mismatch), message(a));
        assertEquals("", AppSettings.get().getRecoveryPasscode());
        type(a, "4321");
        type(a, "4321");
        assertEquals("4321", AppSettings.get().getRecoveryPasscode());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }

    @Test
    public void newPatternNeedsFourDotsAndASecondAlikeDrawing() {
        AppSettings.get().setRecoveryPattern("");
        PatternActivity a = start(PatternActivity.class, true);
        // Three dots are under the four-dot minimum, so the drawing is refused before any
        // confirming step.
        draw(a, "012");
        assertEquals(a.getString(R.string.pattern_too_short), message(a));
        draw(a, "0472");
        draw(a, "0472");
        assertEquals("0472", AppSettings.get().getRecoveryPattern());
        assertTrue(a.isFinishing());
    }
}
