/*
 * Wraps another drawable and paints it twice: at reduced alpha as a backdrop, then at the caller's
 * alpha clipped below a sine-shaped edge whose height follows getFill. The fill comes from the
 * level or, while indeterminate, from the animator's current value, and both an animator update
 * and a level change invalidate. While the edge sits between empty and full, draw schedules
 * another frame every FRAME_MS, so the phase taken from uptime keeps shifting. The wrapped
 * drawable's invalidate and schedule requests pass through this one, and visibility changes stop
 * or restart both the frame loop and the animator.
 */
package com.welrovan.smart.android.booster;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

/**
 * Draws a drawable faintly, then over it the same drawable in full up to a wave line: filled to
 * the level (0..10000), or, while indeterminate, to the value of the indeterminate animator
 * (0..1). The wave moves sideways while it is partly filled.
 */
public class WaveDrawable extends Drawable implements Drawable.Callback {

    /**
     * Backdrop alpha before scaling by the caller's alpha: at 255 the backdrop draws at 70, and at
     * 128 it draws at 70*128/255 = 35.
     */
    private static final int GHOST_ALPHA = 70;
    /**
     * One full sideways sweep of the wave takes this long.
     */
    private static final long WAVE_PERIOD_MS = 1500;
    /**
     * About 30 frames a second while the wave moves.
     */
    private static final long FRAME_MS = 33;

    private final Drawable mDrawable;
    private final Path mWave = new Path();
    private ValueAnimator mAnimator;
    private boolean mIndeterminate;
    private int mAlpha = 255;

    private final Runnable mNextFrame = new Runnable() {
        @Override
        public void run() {
            invalidateSelf();
        }
    };

    public WaveDrawable(Drawable drawable) {
        // Mutated so that the alpha changes made in draw stay on this copy; with this drawable as
        // the callback, the copy's invalidations and schedules are forwarded through it.
        mDrawable = drawable.mutate();
        mDrawable.setCallback(this);
    }

    /** The animator whose value (0..1) fills the drawable while indeterminate; it repeats. */
    public void setIndeterminateAnimator(ValueAnimator animator) {
        if (mAnimator != null)
            mAnimator.cancel();
        mAnimator = animator;
        if (animator != null) {
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    invalidateSelf();
                }
            });
            // A new animator starts here only when indeterminate is already on; otherwise
            // setIndeterminate or setVisible starts it later.
            if (mIndeterminate)
                animator.start();
        }
    }

    public void setIndeterminate(boolean indeterminate) {
        mIndeterminate = indeterminate;
        if (mAnimator != null) {
            if (indeterminate && !mAnimator.isStarted())
                mAnimator.start();
            else if (!indeterminate)
                mAnimator.cancel();
        }
        invalidateSelf();
    }

    /** How full the drawable is drawn, 0..1. */
    float getFill() {
        if (mIndeterminate) {
            // An animator whose values are not Float reads as empty, and Float values outside 0..1
            // are clamped.
            if (mAnimator == null || !(mAnimator.getAnimatedValue() instanceof Float))
                return 0f;
            return Math.max(0f, Math.min(1f, (Float) mAnimator.getAnimatedValue()));
        }
        // Level 2500 gives 0.25.
        return getLevel() / 10000f;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        if (b.isEmpty())
            return;
        // The backdrop pass uses the scaled alpha, then mAlpha is restored so both full passes
        // below use the caller's alpha.
        mDrawable.setAlpha(GHOST_ALPHA * mAlpha / 255);
        mDrawable.draw(canvas);
        mDrawable.setAlpha(mAlpha);

        float fill = getFill();
        if (fill <= 0f)
            return;
        if (fill >= 1f) {
            mDrawable.draw(canvas);
            return;
        }
        // With bounds 200 tall and fill 0.25, waterY lies 50 px above the bottom and the amplitude
        // is 8 px.
        float waterY = b.bottom - fill * b.height();
        float amplitude = b.height() * 0.04f;
        // The phase runs through 0..2π once every WAVE_PERIOD_MS, and the 3π span in the loop puts
        // one and a half sine waves across the width.
        double phase = 2 * Math.PI * (SystemClock.uptimeMillis() % WAVE_PERIOD_MS) / WAVE_PERIOD_MS;
        mWave.reset();
        // The path starts and ends at the bottom corners, so the closed shape covers everything
        // below the wave; x steps by 4 px and may stop short of b.right, a gap the closing lineTo
        // covers.
        mWave.moveTo(b.left, b.bottom);
        for (int x = b.left; x <= b.right; x += 4) {
            double angle = 3 * Math.PI * (x - b.left) / b.width() + phase;
            mWave.lineTo(x, waterY + (float) (amplitude * Math.sin(angle)));
        }
        mWave.lineTo(b.right, b.bottom);
        mWave.close();
        // Save and restore keep the wave clip from reaching later drawing on the same canvas.
        int save = canvas.save();
        canvas.clipPath(mWave);
        mDrawable.draw(canvas);
        canvas.restoreToCount(save);
        // Keeps the wave moving while it is shown.
        if (isVisible()) {
            // Only reached while the fill lies strictly between 0 and 1; dropping the pending
            // frame first keeps a single one queued, since every draw schedules again.
            unscheduleSelf(mNextFrame);
            scheduleSelf(mNextFrame, SystemClock.uptimeMillis() + FRAME_MS);
        }
    }

    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        if (!visible) {
            unscheduleSelf(mNextFrame);
            // a hidden (or detached) drawable lets go of its animator, and with it of its view
            if (mAnimator != null)
                mAnimator.cancel();
        } else if (mAnimator != null && mIndeterminate && !mAnimator.isStarted()) {
            // Showing again restarts the animator that hiding cancelled, provided indeterminate is
            // still on.
            mAnimator.start();
        }
        mDrawable.setVisible(visible, restart);
        return super.setVisible(visible, restart);
    }

    @Override
    protected boolean onLevelChange(int level) {
        invalidateSelf();
        return true;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        mDrawable.setBounds(bounds);
    }

    @Override
    public int getIntrinsicWidth() {
        return mDrawable.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return mDrawable.getIntrinsicHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        mAlpha = alpha;
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mDrawable.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Translucent because the backdrop pass is always drawn partly transparent.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void invalidateDrawable(Drawable who) {
        invalidateSelf();
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        scheduleSelf(what, when);
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
        unscheduleSelf(what);
    }
}
