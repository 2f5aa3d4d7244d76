package com.welrovan.smart.android;

import android.view.View;

/**
 * A home-screen part that takes part in the menu panel's show and hide transitions: told when a
 * transition is prepared, started and ended, and asked for the content whose size decides whether
 * the transition can start at once.
 */
public interface LauncherTransitionable {

    View getContent();

    void onLauncherTransitionPrepare(Launcher l, boolean animated, boolean toWorkspace);

    void onLauncherTransitionStart(Launcher l, boolean animated, boolean toWorkspace);

    void onLauncherTransitionEnd(Launcher l, boolean animated, boolean toWorkspace);
}
