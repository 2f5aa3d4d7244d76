package com.welrovan.smart.android;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Animator helpers for the home screen's transitions.
 */
public final class LauncherAnimUtils {

    private LauncherAnimUtils() {
    }

    public static AnimatorSet createAnimatorSet() {
        return new AnimatorSet();
    }

    public static ObjectAnimator ofFloat(View target, String propertyName, float... values) {
        return ObjectAnimator.ofFloat(target, propertyName, values);
    }

    /**
     * Starts the animator once the view has drawn its next frame, so the first animated frame does
     * not compete with the layout and draw that made the view visible. The listener cannot be
     * removed while the draw is dispatching it, so the removal and the start are posted.
     */
    public static void startAnimationAfterNextDraw(final Animator animator, final View view) {
        final ViewTreeObserver observer = view.getViewTreeObserver();
        observer.addOnDrawListener(new ViewTreeObserver.OnDrawListener() {
            private boolean mStarted = false;

            @Override
            public void onDraw() {
                if (mStarted) {
                    return;
                }
                mStarted = true;
                final ViewTreeObserver.OnDrawListener listener = this;
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        animator.start();
                        if (view.getViewTreeObserver().isAlive()) {
                            view.getViewTreeObserver().removeOnDrawListener(listener);
                        }
                    }
                });
            }
        });
        view.invalidate();
    }
}
