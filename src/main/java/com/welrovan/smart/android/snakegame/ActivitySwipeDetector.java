package com.welrovan.smart.android.snakegame;

import android.view.MotionEvent;
import android.view.View;

import com.welrovan.smart.android.diy.Tool;

/**
 * Turns a touch into a swipe or a tap. A move shorter than MIN_DISTANCE dp on both axes is a tap
 * at the point where the finger went down; otherwise the longer axis names the swipe.
 */
public class ActivitySwipeDetector implements View.OnTouchListener {

	static final int MIN_DISTANCE = 40;
	private final SwipeInterface activity;
	private float downX, downY;

	public ActivitySwipeDetector(SwipeInterface activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			return true;
		case MotionEvent.ACTION_UP:
			float deltaX = event.getX() - downX;
			float deltaY = event.getY() - downY;
			int min = Tool.dp2px(MIN_DISTANCE, v.getContext());
			if (Math.abs(deltaX) < min && Math.abs(deltaY) < min) {
				v.performClick();
				activity.onClick(v, (int) downX, (int) downY);
			} else if (Math.abs(deltaX) > Math.abs(deltaY)) {
				if (deltaX > 0) activity.left2right(v);
				else activity.right2left(v);
			} else {
				if (deltaY > 0) activity.top2bottom(v);
				else activity.bottom2top(v);
			}
			return true;
		}
		return false;
	}
}
