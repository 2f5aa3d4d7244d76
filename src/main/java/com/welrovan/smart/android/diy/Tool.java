/*
 * Two static helpers. The first converts dp to whole pixels using the screen density, rounded to
 * nearest: 3 dp at density 1.5 is 4.5, which gives 5. The second checks whether a package is
 * installed, and a null or empty name gives false without asking the package manager.
 */
package com.welrovan.smart.android.diy;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.TypedValue;

public class Tool {

    public static int dp2px(int dp, Context context) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    public static boolean isPackageInstalled(String packageName, PackageManager pm) {
        if (packageName == null || packageName.isEmpty())
            return false;
        try {
            pm.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
