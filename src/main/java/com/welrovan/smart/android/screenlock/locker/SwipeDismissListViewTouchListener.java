/*
 * Turns touches on one ListView into row swipes. A down on a row that canDismiss allows records
 * the row, the start point and a VelocityTracker; moves become a swipe once they pass touch slop
 * mostly sideways, and then drag and fade the row; the up decides between sliding out and sliding
 * back. reset ends every gesture, releasing the tracker and the pager. A row that goes out slides
 * off, folds to one pixel high, then is reported alone and restored for reuse.
 */
package com.welrovan.smart.android.screenlock.locker;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * Swipes list rows away sideways: a row dragged past half the list's width, or flung, slides out
 * and folds up, and then the callbacks hear its position. A touch that starts on a row that can be
 * dismissed holds the pager still until the finger lifts, so the swipe does not turn the page.
 */
public class SwipeDismissListViewTouchListener implements View.OnTouchListener {

	/**
	 * canDismiss is asked on each down; onDismiss here always gets a one-element array.
	 */
	public interface DismissCallbacks {
		boolean canDismiss(int position);

		void onDismiss(ListView listView, int[] reverseSortedPositions);
	}

	private final ListView mListView;
	private final DismissCallbacks mCallbacks;
	private final int mSlop;
	private final int mMinFlingVelocity;
	private final int mMaxFlingVelocity;
	private final long mAnimationTime;
	private ViewPager mViewPager;

	private float mDownX;
	private float mDownY;
	private boolean mSwiping;
	private VelocityTracker mVelocityTracker;
	private View mDownView;
	private int mDownPosition;

	public SwipeDismissListViewTouchListener(ListView listView, DismissCallbacks callbacks) {
		mListView = listView;
		mCallbacks = callbacks;
		ViewConfiguration vc = ViewConfiguration.get(listView.getContext());
		mSlop = vc.getScaledTouchSlop();
		// Sixteen times the system minimum, so only quick flicks count; in pixels per second,
		// matching computeCurrentVelocity(1000).
		mMinFlingVelocity = vc.getScaledMinimumFlingVelocity() * 16;
		mMaxFlingVelocity = vc.getScaledMaximumFlingVelocity();
		// Milliseconds for the slide-back, slide-out and fold animations.
		mAnimationTime = listView.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
	}

	/** The pager to hold still while a row is swiped. */
	public void setViewPager(ViewPager viewPager) {
		mViewPager = viewPager;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				reset();
				mDownPosition = mListView.pointToPosition((int) event.getX(), (int) event.getY());
				if (mDownPosition != ListView.INVALID_POSITION && mCallbacks.canDismiss(mDownPosition)) {
					// ListView children are only the visible rows, so the child index is the
					// adapter position minus the first visible one.
					mDownView = mListView.getChildAt(mDownPosition - mListView.getFirstVisiblePosition());
					mDownX = event.getRawX();
					mDownY = event.getRawY();
					mVelocityTracker = VelocityTracker.obtain();
					mVelocityTracker.addMovement(event);
					if (mViewPager != null)
						mViewPager.requestDisallowInterceptTouchEvent(true);
				}
				// False lets the list get the down too, so it can still scroll or click until a
				// swipe begins.
				return false;

			case MotionEvent.ACTION_MOVE: {
				if (mDownView == null)
					break;
				mVelocityTracker.addMovement(event);
				float dx = event.getRawX() - mDownX;
				float dy = event.getRawY() - mDownY;
				// With slop 8, dx 20 and dy 9 a swipe starts (9 < 20 / 2); with dy 11 it does not.
				// It starts at most once per gesture.
				if (!mSwiping && Math.abs(dx) > mSlop && Math.abs(dy) < Math.abs(dx) / 2) {
					mSwiping = true;
					mListView.requestDisallowInterceptTouchEvent(true);
					// the list neither scrolls nor clicks for this touch
					MotionEvent cancel = MotionEvent.obtain(event);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					mListView.onTouchEvent(cancel);
					cancel.recycle();
				}
				if (mSwiping) {
					mDownView.setTranslationX(dx);
					// With width 1000 and dx 250 the alpha is 1 - 0.5 = 0.5; at half the width or
					// more it stays at 0.
					mDownView.setAlpha(Math.max(0f, 1f - 2f * Math.abs(dx) / mListView.getWidth()));
					// Consuming the moves keeps the list from scrolling during the drag.
					return true;
				}
				break;
			}

			case MotionEvent.ACTION_UP: {
				if (mDownView == null)
					break;
				boolean swiped = mSwiping;
				float dx = event.getRawX() - mDownX;
				mVelocityTracker.addMovement(event);
				mVelocityTracker.computeCurrentVelocity(1000);
				float vx = mVelocityTracker.getXVelocity();
				float vy = Math.abs(mVelocityTracker.getYVelocity());
				// A fling must lie in the allowed speed range, be more sideways than vertical and
				// go the way of the drag, so a flick back toward the start does not dismiss.
				boolean fling = Math.abs(vx) >= mMinFlingVelocity && Math.abs(vx) <= mMaxFlingVelocity
						&& vy < Math.abs(vx) && (vx > 0) == (dx > 0);
				if (swiped && (Math.abs(dx) > mListView.getWidth() / 2 || fling))
					slideOut(mDownView, mDownPosition, dx > 0);
				else if (swiped)
					slideBack();
				reset();
				// Reports whether this was a swipe; a tap's up is not consumed and still reaches
				// the list.
				return swiped;
			}

			case MotionEvent.ACTION_CANCEL:
				// A cancel returns a dragged row to its place.
				if (mDownView != null && mSwiping)
					slideBack();
				reset();
				break;
		}
		return false;
	}

	private void slideBack() {
		mDownView.animate().translationX(0).alpha(1).setDuration(mAnimationTime).setListener(null);
	}

	private void reset() {
		if (mVelocityTracker != null)
			mVelocityTracker.recycle();
		// The pager is released only when the down claimed it, which is when mDownView was set.
		if (mDownView != null && mViewPager != null)
			mViewPager.requestDisallowInterceptTouchEvent(false);
		mVelocityTracker = null;
		mDownView = null;
		mSwiping = false;
	}

	private void slideOut(final View row, final int position, boolean toRight) {
		int width = mListView.getWidth();
		row.animate().translationX(toRight ? width : -width).alpha(0).setDuration(mAnimationTime)
				.setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						// A ViewPropertyAnimator keeps its listener for later animations, so it is
						// cleared before a reused row could run foldUp again.
						row.animate().setListener(null);
						foldUp(row, position);
					}
				});
	}

	/** Folds the row to nothing, reports it, and gives the (reused) row view its shape back. */
	private void foldUp(final View row, final int position) {
		final ViewGroup.LayoutParams lp = row.getLayoutParams();
		final int height = lp.height;
		// The height runs from the row's current height down to one pixel.
		ValueAnimator animator = ValueAnimator.ofInt(row.getHeight(), 1).setDuration(mAnimationTime);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// Each frame writes the height into the row's params and sets them again, so the
				// list lays out anew.
				lp.height = (Integer) animation.getAnimatedValue();
				row.setLayoutParams(lp);
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// The row is reported only after it has folded; then alpha, translation and the
				// saved height (which may be a layout constant such as WRAP_CONTENT) come back,
				// since the list reuses the view for other items.
				mCallbacks.onDismiss(mListView, new int[]{position});
				row.setAlpha(1f);
				row.setTranslationX(0);
				lp.height = height;
				row.setLayoutParams(lp);
			}
		});
		animator.start();
	}
}
