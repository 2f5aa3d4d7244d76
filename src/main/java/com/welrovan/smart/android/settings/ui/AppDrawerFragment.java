/*
 * Settings sub-screen with one checkbox for the app drawer shadow. The box is loaded from
 * AppSettings when the view is made. Each change writes the new value back and marks the home
 * screen for a rebuild.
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
 * App drawer: the shadow under the app names (what ThemeSettings.isShadowAppDrawer returns).
 */
public class AppDrawerFragment extends BaseSettingFragment {

    @Override
    public int getTitleId() {
        return R.string.setting_app_drawer;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_setting_drawer, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        CheckBox shadow = (CheckBox) view.findViewById(R.id.check_drawer_shadow);
        // The box is checked before the listener is attached, so the initial setChecked neither
        // writes the setting nor marks the home screen.
        shadow.setChecked(AppSettings.get().isShadowAppDrawer());
        shadow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppSettings.get().setShadowAppDrawer(isChecked);
                homeChanged();
            }
        });
    }
}
