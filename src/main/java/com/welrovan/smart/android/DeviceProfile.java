package com.welrovan.smart.android;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * Sizes of the home screen's icons and drawer cells for the current display and the icon size the
 * user chose (a percentage of the default 52dp icon).
 */
public class DeviceProfile {

    static final int DEFAULT_ICON_SIZE_DP = 52;
    static final int DEFAULT_ICON_TEXT_SIZE_SP = 12;
    static final int MIN_COLUMNS = 3;
    static final int MAX_COLUMNS = 6;

    final int iconSizePercent;
    public final int iconSizePx;
    public final float iconTextSizePx;
    public final int numColumns;

    DeviceProfile(Context context, int iconSizePercent) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        this.iconSizePercent = iconSizePercent;
        int percent = Math.max(50, Math.min(150, iconSizePercent));
        float defaultIcon = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_ICON_SIZE_DP, dm);
        iconSizePx = Math.round(defaultIcon * percent / 100f);
        iconTextSizePx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, DEFAULT_ICON_TEXT_SIZE_SP, dm) * percent / 100f;
        // A cell holds the icon plus room for a label on each side.
        int minCell = iconSizePx + Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 28, dm));
        numColumns = Math.max(MIN_COLUMNS, Math.min(MAX_COLUMNS, dm.widthPixels / minCell));
    }
}
