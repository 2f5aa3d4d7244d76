package com.welrovan.smart.android.snakegame;

import android.view.View;

/**
 * What ActivitySwipeDetector reports: a swipe in one of four directions, or a tap at x, y in the
 * view's own coordinates.
 */
public interface SwipeInterface {
	void bottom2top(View v);
	void top2bottom(View v);
	void left2right(View v);
	void right2left(View v);
	void onClick(View v, int x, int y);
}
