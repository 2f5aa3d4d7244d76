/*
 * Settings sub-screen with one checkbox for the home screen search bar. It is loaded from
 * AppSettings when the view is made and written back on each toggle.
 */
package com.welrovan.smart.android.settings.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.welrovan.smart.android.R;
import com.welrovan.smart.android.settings.AppSettings;

/**
 * Search: the search bar on the home screen, on or off.
 */
public class SearchFragment extends BaseSettingFragment {

    @Override
    public int getTitleId() {
        return R.string.setting_search;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_setting_search, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        CheckBox bar = (CheckBox) view.findViewById(R.id.check_search_bar);
        // The state is set before the listener exists, so loading neither writes the setting nor
        // marks the home screen.
        bar.setChecked(AppSettings.get().getSearchBarEnable());
        bar.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppSettings.get().setSearchBarEnable(isChecked);
                // Every toggle marks the home screen for a rebuild, even one back to the starting
                // value.
                homeChanged();
            }
        });
    }
}
