package com.welrovan.smart.android;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;

/**
 * Animates a view's alpha from its value at the start to the value given by {@link #alpha(float)}.
 * It is a ValueAnimator, so an AnimatorSet drives it like any other child. withLayer() renders the
 * view through a hardware layer while it runs. The view may be null as long as the animator is
 * never started.
 */
public class LauncherViewPropertyAnimator extends ValueAnimator {

    private final View mTarget;
    private float mFromAlpha;
    private float mToAlpha;
    private boolean mWithLayer;
    private int mOldLayerType;

    public LauncherViewPropertyAnimator(View target) {
        mTarget = target;
        setFloatValues(0f, 1f);
        addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                mFromAlpha = mTarget.getAlpha();
                if (mWithLayer) {
                    mOldLayerType = mTarget.getLayerType();
                    mTarget.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (mWithLayer) {
                    mTarget.setLayerType(mOldLayerType, null);
                }
            }
        });
        addUpdateListener(new AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float t = animation.getAnimatedFraction();
                mTarget.setAlpha(mFromAlpha + (mToAlpha - mFromAlpha) * t);
            }
        });
    }

    public LauncherViewPropertyAnimator alpha(float value) {
        mToAlpha = value;
        return this;
    }

    public LauncherViewPropertyAnimator withLayer() {
        mWithLayer = true;
        return this;
    }
}
