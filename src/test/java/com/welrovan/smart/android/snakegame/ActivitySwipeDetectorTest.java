/*
 * Checks how ActivitySwipeDetector turns a down/up touch pair into one SwipeInterface callback.
 * Each callback appends a word to a shared buffer, so the single test compares the whole sequence
 * of results in one assertion.
 */
package com.welrovan.smart.android.snakegame;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActivitySwipeDetectorTest {
	private final StringBuilder seen = new StringBuilder();
	private final View view = new View(RuntimeEnvironment.getApplication());
	private final ActivitySwipeDetector detector = new ActivitySwipeDetector(new SwipeInterface() {
		public void bottom2top(View v) { seen.append("up "); }
		public void top2bottom(View v) { seen.append("down "); }
		public void left2right(View v) { seen.append("right "); }
		public void right2left(View v) { seen.append("left "); }
		public void onClick(View v, int x, int y) { seen.append("tap ").append(x).append(',').append(y).append(' '); }
	});

	/**
	 * Sends ACTION_DOWN at the start point at time 0, then ACTION_UP at the end point 50 ms later,
	 * both to the same view. The detector decides from this pair alone.
	 */
	private void gesture(float x1, float y1, float x2, float y2) {
		detector.onTouch(view, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x1, y1, 0));
		detector.onTouch(view, MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x2, y2, 0));
	}

	@Test
	public void longerAxisNamesTheSwipeAndShortMovesAreTaps() {
		// 200 across against 30 down: the x axis is longer, so "right". The next three lines
		// mirror this on each side.
		gesture(0, 0, 200, 30);
		gesture(200, 0, 0, 30);
		gesture(0, 0, 30, 200);
		gesture(0, 200, 30, 0);
		// A 10 by 10 move is reported as a tap, not a swipe. Its coordinates are those of the down
		// event, 50,60, passed as ints.
		gesture(50, 60, 60, 70);
		assertEquals("right left down up tap 50,60 ", seen.toString());
	}
}
