/*
 * Tracks one touch stroke over nine dots laid out inside the padding. Each down or move event
 * looks for a dot within reach of the finger and appends it to mPath unless it is already there.
 * Lifting the finger reports the digits of mPath as a string, cancel discards them, and clear
 * resets the state from outside between tries. onDraw renders the joined segments, a trailing line
 * to the finger while drawing, and the joined dots enlarged.
 */
package com.welrovan.smart.android.lock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * A 3x3 grid of dots, numbered 0 to 8 row by row. A finger joins the dots it passes over, each
 * once; when it lifts, the listener gets the numbers in the order they were joined.
 */
public class PatternView extends View {

	public interface OnPatternListener {
		void onPattern(String pattern);
	}

	private final Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final ArrayList<Integer> mPath = new ArrayList<Integer>();
	private float mFingerX;
	private float mFingerY;
	private boolean mDrawing;
	private OnPatternListener mListener;

	public PatternView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDotPaint.setColor(0xFFFFFFFF);
		mLinePaint.setColor(0xFF4FC3F7);
		mLinePaint.setStrokeWidth(6 * getResources().getDisplayMetrics().density);
		mLinePaint.setStrokeCap(Paint.Cap.ROUND);
	}

	public void setOnPatternListener(OnPatternListener listener) {
		mListener = listener;
	}

	public void clear() {
		mPath.clear();
		mDrawing = false;
		invalidate();
	}

	private float cellWidth() {
		return (getWidth() - getPaddingLeft() - getPaddingRight()) / 3f;
	}

	private float cellHeight() {
		return (getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
	}

	private float centerX(int dot) {
		// Dot 5 sits in column 2, so its centre is 2.5 cell widths right of the left padding;
		// centerY puts it in row 5/3 = 1.
		return getPaddingLeft() + (dot % 3 + 0.5f) * cellWidth();
	}

	private float centerY(int dot) {
		return getPaddingTop() + (dot / 3 + 0.5f) * cellHeight();
	}

	/** The dot under the point, or -1. */
	private int dotAt(float x, float y) {
		// A point counts for a dot only within a third of the smaller cell side: a 300x300 view
		// without padding has 100 px cells, so dot 4 is hit within 33.3 px of (150, 150).
		float reach = Math.min(cellWidth(), cellHeight()) / 3;
		for (int dot = 0; dot < 9; dot++) {
			if (Math.hypot(x - centerX(dot), y - centerY(dot)) < reach)
				return dot;
		}
		return -1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mPath.clear();
				mDrawing = true;
				// the first dot may be under the finger already
			case MotionEvent.ACTION_MOVE:
				mFingerX = event.getX();
				mFingerY = event.getY();
				int dot = dotAt(mFingerX, mFingerY);
				if (dot >= 0 && !mPath.contains(dot))
					mPath.add(dot);
				break;
			case MotionEvent.ACTION_UP:
				mDrawing = false;
				// A stroke that touched no dot reports nothing.
				if (!mPath.isEmpty() && mListener != null) {
					StringBuilder pattern = new StringBuilder();
					for (int d : mPath)
						pattern.append(d);
					mListener.onPattern(pattern.toString());
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				mPath.clear();
				mDrawing = false;
				break;
		}
		invalidate();
		// Returning true keeps the stroke's move and up events coming to this view.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (int i = 1; i < mPath.size(); i++) {
			canvas.drawLine(centerX(mPath.get(i - 1)), centerY(mPath.get(i - 1)),
					centerX(mPath.get(i)), centerY(mPath.get(i)), mLinePaint);
		}
		if (mDrawing && !mPath.isEmpty()) {
			int last = mPath.get(mPath.size() - 1);
			canvas.drawLine(centerX(last), centerY(last), mFingerX, mFingerY, mLinePaint);
		}
		// Dots have a radius of a tenth of the smaller cell side; joined dots are 1.6 times that,
		// in the line colour.
		float radius = Math.min(cellWidth(), cellHeight()) / 10;
		for (int dot = 0; dot < 9; dot++) {
			canvas.drawCircle(centerX(dot), centerY(dot), mPath.contains(dot) ? radius * 1.6f : radius,
					mPath.contains(dot) ? mLinePaint : mDotPaint);
		}
	}
}
