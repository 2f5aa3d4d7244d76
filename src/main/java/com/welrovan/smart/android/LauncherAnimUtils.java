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
     * not compete with the layout and draw that made the view visible: the start is posted from
     * the pre-draw of that frame, so it runs once the frame's traversal, draw included, is done.
     */
    public static void startAnimationAfterNextDraw(final Animator animator, final View view) {
        view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                view.getViewTreeObserver().removeOnPreDrawListener(this);
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        animator.start();
                    }
                });
                return true;
            }
        });
        view.invalidate();
    }
}
