/*
 * Checks HomeUtils.isDefaultSet on a plain Activity: true while only this app answers Home, false
 * once otherHomeIsDefault has installed another home activity and made it preferred. That helper
 * is public and static and takes any Context.
 */
package com.welrovan.smart.android.config;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeUtilsTest {

    /** Installs another home app and makes it the user's default. */
    public static void otherHomeIsDefault(Context context) {
        PackageManager pm = context.getPackageManager();
        ComponentName other = new ComponentName("com.example.home", "com.example.home.Home");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_HOME);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(pm).addActivityIfNotPresent(other);
        shadowOf(pm).addIntentFilterForActivity(other, filter);
        // Once the activity and its MAIN/HOME/DEFAULT filter exist, this records it as the
        // preferred answer to that filter, the state the second assertion checks.
        pm.addPreferredActivity(filter, IntentFilter.MATCH_CATEGORY_EMPTY, null, other);
    }

    @Test
    public void defaultHomeIsThisAppUntilTheUserPicksAnother() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Only this app answers Home.
        assertTrue(HomeUtils.isDefaultSet(activity));
        otherHomeIsDefault(activity);
        assertFalse(HomeUtils.isDefaultSet(activity));
    }
}
