/*
 * Settings sub-screen with one checkbox for weather info on the desktop. It is read from
 * AppSettings once the view exists and is written back on each toggle.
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
 * Desktop: the weather on the home screen's clock widget.
 */
public class DesktopFragment extends BaseSettingFragment {

    @Override
    public int getTitleId() {
        return R.string.setting_desktop;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_setting_desktop, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        CheckBox weather = (CheckBox) view.findViewById(R.id.check_desktop_weather);
        // The state is set while there is no listener yet, so loading does not count as a change.
        weather.setChecked(AppSettings.get().isDesktopWeatherInfo());
        weather.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppSettings.get().setDesktopWeatherInfo(isChecked);
                // Every toggle marks the home screen for a rebuild, even one back to the starting
                // value.
                homeChanged();
            }
        });
    }
}
