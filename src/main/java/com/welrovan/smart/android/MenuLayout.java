/*
 * A menu panel that crossfades with the Launcher's hotseat, search bar and page indicators. show
 * and hide each build an AnimatorSet through getAnim, slide the settings_pane_header view in or
 * out, and bracket the run with the Launcher's prepare, start and end transition dispatches.
 * isInTransition guards both paths, so a second show is ignored while a set runs. mStateAnimation
 * holds the current set, and a deferred start checks it before running. Once setup has found the
 * ad parent, every visibility change also loads or releases an ad. setup must run before any other
 * call, since they all use the Launcher.
 */
package com.welrovan.smart.android;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import com.welrovan.smart.android.settings.AppSettings;
import com.welrovan.smart.android.wizard.CleanWizard;

public class MenuLayout extends FrameLayout {

    private Launcher mLauncher;
    /**
     * Found in setup; until then it is null and setVisibility skips all ad work.
     */
    FrameLayout mAdParent;
    /**
     * The set most recently built by show or hide; a deferred start runs only if this still refers
     * to its own set.
     */
    private AnimatorSet mStateAnimation;
    /**
     * True from the start of an animated show or hide until its set ends or is cancelled. While it
     * is set, show does nothing and hide can only force GONE.
     */
    private boolean isInTransition = false;
    /**
     * Set by onBackKey when it asks for a hide, and cleared in that hide's callback.
     */
    private boolean isInBackTransition = false;

    public MenuLayout(Context context) {
        super(context);
    }

    public MenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MenuLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Must be called before show, hide, getAnim or noAnimAnim, as each reads mLauncher. Taps on
     * the panel go to the Launcher's click handler.
     */
    public void setup(Launcher launcher) {
        mLauncher = launcher;
        mAdParent = (FrameLayout) findViewById(R.id.ad_parent_menu);

        setOnClickListener(mLauncher);
    }

    /**
     * Returns true only when the panel was visible and a hide was requested; otherwise the caller
     * can pass the key on to other handlers.
     */
    public boolean onBackKey() {
        boolean handle = false;
        // A hide called during a show starts nothing and never clears the flag, so it holds only
        // while a transition runs.
        if (!isInBackTransition || !isInTransition) {
            if (getVisibility() == VISIBLE) {
                isInBackTransition = true;
                hide(new Runnable() {

                    // Runs on both end and cancel, so a cancelled hide still leaves the panel GONE
                    // and the flag cleared.
                    public void run() {
                        isInBackTransition = false;
                        setVisibility(GONE);
                    }

                });

                handle = true;
            }
        }

        return handle;
    }

    /**
     * Builds the crossfade without starting it. For isShow true the panel goes to alpha 1 and the
     * hotseat, search bar and indicators go to 0; for false it is the reverse.
     */
    public AnimatorSet getAnim(boolean isShow) {
        AnimatorSet anim = LauncherAnimUtils.createAnimatorSet();
        View qsbBar = mLauncher.getQsbBar();
        View hotseat = mLauncher.getHotseat();
        View pageIndicators = mLauncher.getWorkspace().getPageIndicator();

        float finalOverviewPanelAlpha = isShow ? 1 : 0;
        float finalHotseatAndPageIndicatorAlpha = isShow ? 0f : 1f;

        Animator hotseatAlpha = new LauncherViewPropertyAnimator(hotseat)
                .alpha(finalHotseatAndPageIndicatorAlpha).withLayer();
        hotseatAlpha.addListener(new Workspace.AlphaUpdateListener(hotseat));
        Animator qsbAlpha = new LauncherViewPropertyAnimator(qsbBar)
                .alpha(finalHotseatAndPageIndicatorAlpha).withLayer();
        // The search bar gets a visibility listener, and a place in the set, only when the view
        // exists and the search bar setting is on; otherwise its animator is built but never
        // played.
        if (qsbBar != null && AppSettings.get().getSearchBarEnable())
            qsbAlpha.addListener(new Workspace.AlphaUpdateListener(qsbBar));
        Animator pageIndicatorsAlpha;
        if (pageIndicators != null) {
            pageIndicatorsAlpha = new LauncherViewPropertyAnimator(pageIndicators)
                    .alpha(finalHotseatAndPageIndicatorAlpha).withLayer();
            pageIndicatorsAlpha.addListener(new Workspace.AlphaUpdateListener(pageIndicators));
        } else {
            // With no page indicator view, an animator from 0 to 0 that changes nothing lets the
            // later interpolator and play calls run unchanged.
            pageIndicatorsAlpha = ValueAnimator.ofFloat(0f, 0f);
        }
        // The panel starts from the opposite of its target. On show it runs 0 to 1 while the
        // hotseat goes to 0.
        final Animator overviewPanelAlpha = LauncherAnimUtils.ofFloat(this, "alpha",
                finalHotseatAndPageIndicatorAlpha, finalOverviewPanelAlpha);
        new LauncherViewPropertyAnimator(this).alpha(finalOverviewPanelAlpha).withLayer();
        overviewPanelAlpha.addListener(new Workspace.AlphaUpdateListener(this));
        // The side that is fading out decelerates: the hotseat and indicators on show, the panel
        // on hide. The others get a null interpolator.
        if (isShow) {
            pageIndicatorsAlpha.setInterpolator(new DecelerateInterpolator(2));
            hotseatAlpha.setInterpolator(new DecelerateInterpolator(2));
            overviewPanelAlpha.setInterpolator(null);
        } else {
            pageIndicatorsAlpha.setInterpolator(null);
            hotseatAlpha.setInterpolator(null);
            overviewPanelAlpha.setInterpolator(new DecelerateInterpolator(2));
        }
        qsbAlpha.setInterpolator(null);

        // Update this panel's visibility to reflect the changes
        Workspace.AlphaUpdateListener.updateVisibility(this);

        anim.play(hotseatAlpha);
        anim.play(overviewPanelAlpha);
        if (qsbBar != null && AppSettings.get().getSearchBarEnable())
            anim.play(qsbAlpha);
        // Applied immediately, so the workspace jumps to 0 on show and to 1 on hide while the
        // other views fade.
        mLauncher.getWorkspace().setAlpha(finalHotseatAndPageIndicatorAlpha);
        anim.play(pageIndicatorsAlpha);
        return anim;
    }

    /**
     * Sets the search bar, overview panel, hotseat, page indicators and workspace straight to one
     * alpha; show(false) passes 0. All four views fetched here must be non-null.
     */
    public void noAnimAnim(float alpha) {
        View qsbBar = mLauncher.getQsbBar();
        View overviewPanel = mLauncher.getOverviewPanel();
        View hotseat = mLauncher.getHotseat();
        View pageIndicators = mLauncher.getWorkspace().getPageIndicator();

        qsbBar.setAlpha(alpha);
        overviewPanel.setAlpha(alpha);
        hotseat.setAlpha(alpha);
        pageIndicators.setAlpha(alpha);
        mLauncher.getWorkspace().setAlpha(alpha);
    }

    /**
     * Starts an animated hide only when the panel is VISIBLE and no transition is running. run, if
     * given, is called when the set ends or is cancelled.
     */
    public void hide(final Runnable run) {
        // During a transition, a repeated hide forces GONE only once more than 2000 ms have passed
        // since the last hide began. A call 2500 ms after it hides at once; a call 500 ms after it
        // does nothing.
        if (isInTransition) {
            if (System.currentTimeMillis() - lastBackClick > 2000) {
                setVisibility(GONE);
            }
        } else {
            if (getVisibility() == VISIBLE) {
                // Records the start time that the 2000 ms check above compares against.
                lastBackClick = System.currentTimeMillis();
                isInTransition = true;
                mLauncher.mBlurLayout.setEnableBlur(false);
                // Any earlier set is cancelled and dropped, so a deferred start that belongs to it
                // fails its identity check.
                if (mStateAnimation != null) {
                    mStateAnimation.setDuration(0);
                    mStateAnimation.cancel();
                    mStateAnimation = null;
                }

                mStateAnimation = getAnim(false);
                // Without a callback the crossfade is shortened to 100 ms; with one it keeps the
                // duration the set was created with.
                if (run == null) // move smooth
                    mStateAnimation.setDuration(100);

                // Slides the header down by its own height over 200 ms. fillAfter keeps it at that
                // end position after the run instead of snapping back.
                final Animation animation = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
                animation.setDuration(200);
                animation.setFillAfter(true);

                mStateAnimation.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        setVisibility(GONE);
                        isInTransition = false;
                        mLauncher.dispatchOnLauncherTransitionEnd(mLauncher.getWorkspace(), true,
                                false);
                        if (run != null) {
                            run.run();
                        }
                    }

                    // A cancel clears the flag and runs the callback but leaves visibility as it
                    // is; callers that need the panel gone, such as onBackKey, set GONE in run.
                    @Override
                    public void onAnimationCancel(Animator animation) {
                        super.onAnimationCancel(animation);
                        isInTransition = false;
                        if (run != null) {
                            run.run();
                        }
                    }
                });

                // Dispatch the prepare transition event
                mLauncher.dispatchOnLauncherTransitionPrepare(mLauncher.getWorkspace(), true,
                        false);

                // Delay the animation until the workspace has been measured
                boolean delayAnim = false;
                // Only a LauncherTransitionable workspace whose content width or own measured
                // width is still 0 defers the start to the next layout pass.
                if (mLauncher.getWorkspace() instanceof LauncherTransitionable) {
                    if (mLauncher.getWorkspace().getContent().getMeasuredWidth() == 0 ||
                            mLauncher.getWorkspace().getMeasuredWidth() == 0) {
                        delayAnim = true;
                    }
                }

                // Captured so the runnable can tell whether a later show or hide replaced
                // mStateAnimation before it got to run; if so, it starts nothing.
                final AnimatorSet stateAnimation = mStateAnimation;
                final Runnable startAnimRunnable = new Runnable() {
                    public void run() {
                        if (mStateAnimation == stateAnimation) {
                            // Start the animation
                            findViewById(R.id.settings_pane_header).startAnimation(animation);
                            mLauncher.dispatchOnLauncherTransitionStart(mLauncher.getWorkspace(),
                                    true, false);

                            // Start once the next frame has been drawn
                            LauncherAnimUtils.startAnimationAfterNextDraw(mStateAnimation,
                                    MenuLayout.this);
                        }
                    }
                };
                if (delayAnim) {
                    final ViewTreeObserver observer = getViewTreeObserver();
                    // The listener removes itself after its first call, so the start runs once.
                    observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            startAnimRunnable.run();
                            getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    });
                } else {
                    startAnimRunnable.run();
                }
            }
        }
    }

    /**
     * Returns false during an animated show or hide even while the view is VISIBLE.
     */
    public boolean isVisible() {
        return getVisibility() == VISIBLE && !isInTransition;
    }

    /**
     * Does nothing while a transition runs or when already VISIBLE. Visibility is set first, which
     * also loads the ad. Then any old set is cancelled and blur is turned on.
     */
    public void show(boolean animated) {
        if (!isInTransition && getVisibility() != VISIBLE) {
            this.setVisibility(VISIBLE);
            if (mStateAnimation != null) {
                mStateAnimation.cancel();
            }
            mLauncher.mBlurLayout.setEnableBlur(true);
            if (animated) {
                isInTransition = true;
                mStateAnimation = getAnim(true);
                // Slides the header up into place from one own height below, over 200 ms. Unlike
                // hide, it has no fillAfter, since the end position is the view's normal one.
                final Animation animation = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
                animation.setDuration(200);

                mStateAnimation.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        mLauncher.dispatchOnLauncherTransitionEnd(mLauncher.getWorkspace(), true,
                                false);
                        isInTransition = false;
                    }

                    // A cancelled show only clears the flag; the panel stays VISIBLE and no end
                    // transition is dispatched.
                    @Override
                    public void onAnimationCancel(Animator animation) {
                        super.onAnimationCancel(animation);
                        isInTransition = false;
                    }
                });

                // Dispatch the prepare transition event
                mLauncher.dispatchOnLauncherTransitionPrepare(mLauncher.getWorkspace(), true,
                        false);

                // Delay the animation until the workspace has been measured
                boolean delayAnim = false;
                if (mLauncher.getWorkspace() instanceof LauncherTransitionable) {
                    if (mLauncher.getWorkspace().getContent().getMeasuredWidth() == 0 ||
                            mLauncher.getWorkspace().getMeasuredWidth() == 0) {
                        delayAnim = true;
                    }
                }

                // Same identity check as in hide: a start deferred to layout is dropped if
                // mStateAnimation changed in the meantime.
                final AnimatorSet stateAnimation = mStateAnimation;
                final Runnable startAnimRunnable = new Runnable() {
                    public void run() {
                        if (mStateAnimation == stateAnimation) {
                            // Start the animation
                            findViewById(R.id.settings_pane_header).startAnimation(animation);
                            mLauncher.dispatchOnLauncherTransitionStart(mLauncher.getWorkspace(),
                                    true, false);

                            // Start once the next frame has been drawn
                            LauncherAnimUtils.startAnimationAfterNextDraw(mStateAnimation,
                                    MenuLayout.this);
                        }
                    }
                };
                if (delayAnim) {
                    final ViewTreeObserver observer = getViewTreeObserver();
                    observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            startAnimRunnable.run();
                            getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    });
                } else {
                    startAnimRunnable.run();
                }
            } else {
                // Without animation the panel is already VISIBLE, and the other views are set to
                // alpha 0 at once; isInTransition is never set.
                noAnimAnim(0);
            }
        }
    }

    /**
     * Ties the ad to visibility. VISIBLE loads and shows it in mAdParent; any other value releases
     * it and empties the parent. Neither happens before setup finds mAdParent.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == VISIBLE && mAdParent != null) {
            CleanWizard.loadAdnShow(mLauncher, mAdParent);
        } else if (mAdParent != null) {
            CleanWizard.releaseAd();
            mAdParent.removeAllViews();
        }
    }

    /**
     * Time in ms of the last hide that actually started; only hide reads and writes it.
     */
    private long lastBackClick = 0;

}
