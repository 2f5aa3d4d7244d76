package com.welrovan.smart.android;

import android.content.Context;

import com.welrovan.smart.android.settings.AppSettings;

/**
 * Holds the DeviceProfile and builds a new one whenever the icon size in the settings changed.
 */
public class DynamicGrid {

    private final Context mContext;
    private DeviceProfile mProfile;

    DynamicGrid(Context context) {
        mContext = context;
    }

    public DeviceProfile getDeviceProfile() {
        int percent = AppSettings.get().getIconSizePercent();
        if (mProfile == null || mProfile.iconSizePercent != percent) {
            mProfile = new DeviceProfile(mContext, percent);
        }
        return mProfile;
    }
}
