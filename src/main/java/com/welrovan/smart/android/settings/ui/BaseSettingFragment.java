package com.welrovan.smart.android.settings.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.view.View;

import com.welrovan.smart.android.Launcher;
import com.welrovan.smart.android.R;

/**
 * A settings screen. The list and each sub-screen stacked over it set the action bar title to
 * their own while they are on top.
 */
public abstract class BaseSettingFragment extends Fragment {

    /** The action bar title while this screen is on top. */
    public int getTitleId() {
        return R.string.setting_title;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActivity().setTitle(getTitleId());
    }

    /** A setting the home screen builds its views from changed: it rebuilds when shown next. */
    protected static void homeChanged() {
        Launcher.mShouldRestart = true;
    }
}
