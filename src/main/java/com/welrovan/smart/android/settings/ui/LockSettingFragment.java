/*
 * Lock screen settings. A switch stores the enable flag and starts or stops LockService. A
 * notification checkbox sends the user to the notification listener settings when this app is not
 * yet allowed. A radio group sets the unlock mode: none is stored at once, while passcode or
 * pattern opens that activity in set mode, and only an OK result stores the mode. After any result
 * the group is redrawn from the stored mode, so a cancelled choice snaps back.
 */
package com.welrovan.smart.android.settings.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import com.welrovan.smart.android.R;
import com.welrovan.smart.android.Utilities;
import com.welrovan.smart.android.lock.PasscodeActivity;
import com.welrovan.smart.android.lock.PatternActivity;
import com.welrovan.smart.android.screenlock.LockService;
import com.welrovan.smart.android.settings.LockSetting;

/**
 * Lock screen: on or off (the lock service runs while it is on), notifications on it, and how it
 * unlocks. A passcode or pattern mode is kept only once the new code has been set.
 */
public class LockSettingFragment extends BaseSettingFragment implements RadioGroup.OnCheckedChangeListener {

    /**
     * Request codes that onActivityResult matches to the mode it stores.
     */
    private static final int REQUEST_SET_PASSCODE = 1;
    private static final int REQUEST_SET_PATTERN = 2;

    /**
     * Kept so that showMode can check the group again after an activity result.
     */
    private RadioGroup mModes;

    @Override
    public int getTitleId() {
        return R.string.setting_lock;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_setting_lock, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        CompoundButton lock = (CompoundButton) view.findViewById(R.id.switch_lock);
        lock.setChecked(LockSetting.get().isLockScreenEnable());
        lock.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle stores the flag first, then starts or stops the service to match it.
                LockSetting.get().setLockScreenEnable(isChecked);
                Context app = getActivity().getApplicationContext();
                Intent service = new Intent(app, LockService.class);
                if (isChecked) {
                    app.startService(service);
                } else {
                    app.stopService(service);
                }
            }
        });
        CompoundButton notifications = (CompoundButton) view.findViewById(R.id.check_lock_notification);
        notifications.setChecked(LockSetting.get().isNotificationEnabled());
        notifications.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                LockSetting.get().setNotificationEnabled(isChecked);
                // The notifications come from NLService, which the user has to allow first.
                if (isChecked && !NotificationManagerCompat.getEnabledListenerPackages(getActivity())
                        .contains(getActivity().getPackageName())) {
                    Utilities.startActivitySafely(getActivity(),
                            new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
                }
            }
        });
        mModes = (RadioGroup) view.findViewById(R.id.radio_lock_mode);
        showMode();
    }

    /** Checks the stored mode without taking it as the user's choice. */
    private void showMode() {
        int[] ids = {R.id.radio_lock_none, R.id.radio_lock_passcode, R.id.radio_lock_pattern};
        int mode = LockSetting.get().getLockMode();
        // The listener is removed while checking, because check fires onCheckedChanged. Without
        // this, a stored passcode or pattern mode would open the set-up activity again.
        mModes.setOnCheckedChangeListener(null);
        // An unknown stored mode shows the row at LOCK_MODE_NONE.
        mModes.check(ids[mode >= 0 && mode < ids.length ? mode : LockSetting.LOCK_MODE_NONE]);
        mModes.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Passcode and pattern are not stored here. The radio stays checked while the set-up
        // activity runs, and the mode is written only on RESULT_OK.
        if (checkedId == R.id.radio_lock_passcode) {
            startActivityForResult(new Intent(getActivity(), PasscodeActivity.class)
                    .putExtra(PasscodeActivity.EXTRA_SET, true), REQUEST_SET_PASSCODE);
        } else if (checkedId == R.id.radio_lock_pattern) {
            startActivityForResult(new Intent(getActivity(), PatternActivity.class)
                    .putExtra(PatternActivity.EXTRA_SET, true), REQUEST_SET_PATTERN);
        } else if (checkedId == R.id.radio_lock_none) {
            LockSetting.get().setLockMode(LockSetting.LOCK_MODE_NONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_SET_PASSCODE) {
                LockSetting.get().setLockMode(LockSetting.LOCK_MODE_PASSCODE);
            } else if (requestCode == REQUEST_SET_PATTERN) {
                LockSetting.get().setLockMode(LockSetting.LOCK_MODE_PATTERN);
            }
        }
        // A cancelled setting leaves the mode as it was.
        if (mModes != null) {
            showMode();
        }
    }
}
