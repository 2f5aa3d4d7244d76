package com.welrovan.smart.android.settings.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welrovan.smart.android.R;
import com.welrovan.smart.android.settings.AppSettings;

/**
 * Icon size: the home screen's and drawer's icons as a percentage of their default size, with a
 * preview icon scaled to match.
 */
public class IconSizeFragment extends BaseSettingFragment implements SeekBar.OnSeekBarChangeListener {

    /** The smallest and largest size offered, in percent of the default. */
    static final int MIN_PERCENT = 50;
    static final int MAX_PERCENT = 150;

    private TextView mValue;
    private View mPreview;

    @Override
    public int getTitleId() {
        return R.string.setting_icon_size;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_setting_icon_size, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mValue = (TextView) view.findViewById(R.id.text_icon_size);
        mPreview = view.findViewById(R.id.image_icon_size);
        int percent = Math.max(MIN_PERCENT, Math.min(MAX_PERCENT, AppSettings.get().getIconSizePercent()));
        SeekBar seek = (SeekBar) view.findViewById(R.id.seek_icon_size);
        // A SeekBar starts at 0, so it holds the size above the smallest one.
        seek.setMax(MAX_PERCENT - MIN_PERCENT);
        seek.setProgress(percent - MIN_PERCENT);
        show(percent);
        seek.setOnSeekBarChangeListener(this);
    }

    private void show(int percent) {
        mValue.setText(getString(R.string.setting_icon_size_value, percent));
        mPreview.setScaleX(percent / 100f);
        mPreview.setScaleY(percent / 100f);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        int percent = MIN_PERCENT + progress;
        show(percent);
        AppSettings.get().setIconSizePercent(percent);
        homeChanged();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
