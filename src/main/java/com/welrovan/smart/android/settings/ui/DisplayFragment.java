/*
 * Settings sub-screen with a single reset button. A click opens a confirm dialog. Only the
 * positive button calls ThemeHelper.resetToDefault; the negative one just closes the dialog, so
 * nothing changes without confirmation.
 */
package com.welrovan.smart.android.settings.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welrovan.smart.android.R;
import com.welrovan.smart.android.diy.ThemeHelper;

/**
 * Display: goes back to the default theme after the user confirms.
 */
public class DisplayFragment extends BaseSettingFragment implements View.OnClickListener {

    @Override
    public int getTitleId() {
        return R.string.setting_display;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_setting_display, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The fragment is the listener, so onClick serves this single button and does not check
        // which view was clicked.
        view.findViewById(R.id.btn_reset_theme).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The dialog is built on the activity rather than the application context, since a dialog
        // needs an activity window to show in.
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.reset_theme_title)
                .setMessage(R.string.reset_theme_message)
                .setPositiveButton(R.string.reset_btn_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The theme's broadcast tells the home screen to reload.
                        ThemeHelper.resetToDefault(getActivity().getApplicationContext());
                    }
                })
                .setNegativeButton(R.string.reset_btn_no, null)
                .show();
    }
}
