/*
 * Covers the theme model and the discovery of installed themes. ThemePojo is round-tripped through
 * its own JSON and checked for its defaults. A package exposing the apply action is installed, and
 * ThemePackageReceiver refreshes ThemeUtils and notifies open lists. LocalThemeManager then lists
 * installed themes newest first and describes the app's own theme. Finally, the Glide loader
 * decodes one of the app's screenshot assets.
 */
package com.welrovan.smart.android.theme.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.bumptech.glide.Priority;
import com.welrovan.smart.android.theme.image.ThemeAssetModelLoaderFactory;
import com.welrovan.smart.android.theme.image.ThemeAssetUriImpl;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ThemeModelTest {

    @Test
    public void themeJsonRoundTripsAndOptionalFieldsDefault() throws Exception {
        // Every field is filled so the round trip through toJSonString checks each of them.
        ThemePojo t = new ThemePojo(("{'package':'t.a','name':'Alpha','tags':['Dark','NEW'],'time':42,"
                + "'downloads':1200,'rating':4.5,'icon':'i','thumbnail':'th','promo':'p','download':'d',"
                + "'screenshots':['s1','s2']}").replace('\'', '"'));
        ThemePojo back = new ThemePojo(t.toJSonString());
        assertEquals(Arrays.asList("t.a", "Alpha", "i", "th", "p", "d"), Arrays.asList(back.getPackageName(),
                back.getName(), back.getUrlIcon(), back.getUrlThumb(), back.getUrlPromo(), back.getUrlDownload()));
        assertEquals(Arrays.asList("Dark", "NEW"), back.getTag());
        assertEquals(Arrays.asList("s1", "s2"), back.getScreenshots());
        assertEquals(42, back.getTime());
        assertEquals(1200, back.getDownloads());
        assertEquals(4.5f, back.getRating(), 0);

        // Only the package and name are given. The missing lists and the thumbnail come back
        // empty, not null.
        ThemePojo bare = new ThemePojo("{\"package\":\"t.b\",\"name\":\"B\"}");
        assertTrue(bare.getTag().isEmpty() && bare.getScreenshots().isEmpty() && bare.getUrlThumb().isEmpty());
        try {
            // A theme without a package throws JSONException. If it did not, the AssertionError
            // fails the test.
            new ThemePojo("{\"name\":\"No package\"}");
            throw new AssertionError("a theme needs its package");
        } catch (JSONException expected) {
        }
    }

    @Test
    public void installedThemesAreTheAppAndThePackagesThatApplyThemes() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Updated before the other package exists, so ThemeUtils does not know it yet at the next
        // check.
        ThemeUtils.get().update(context);
        PackageInfo other = new PackageInfo();
        other.packageName = "t.other";
        other.lastUpdateTime = 1000;
        other.applicationInfo = new ApplicationInfo();
        other.applicationInfo.packageName = "t.other";
        other.applicationInfo.nonLocalizedLabel = "Other";
        shadowOf(context.getPackageManager()).installPackage(other);
        ComponentName apply = new ComponentName("t.other", "t.other.Apply");
        // An activity in the DEFAULT category answering THEME_ACTION_APPLY is what makes "t.other"
        // count as a theme.
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(apply);
        IntentFilter filter = new IntentFilter(ThemeUtils.THEME_ACTION_APPLY);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(apply, filter);
        assertFalse(ThemeUtils.get().isInstalled("t.other"));

        // The system's package broadcast refreshes the installed themes and tells the open lists.
        new ThemePackageReceiver().onReceive(context, new Intent(Intent.ACTION_PACKAGE_ADDED));
        assertTrue(ThemeUtils.get().isInstalled("t.other"));
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals(ThemeUtils.THEME_INTENT_PACKGE_CHANGED, sent.get(sent.size() - 1).getAction());

        List<String> names = new ArrayList<>();
        // getInstalled returns JSON strings, each parsed back here.
        for (String json : LocalThemeManager.getInstalled(context))
            names.add(new ThemePojo(json).getName());
        // Newest first: the other package was updated after the app.
        assertEquals(Arrays.asList("Other", "Smart Launcher"), names);

        ThemePojo mine = LocalThemeManager.getMyTheme(context);
        assertTrue(mine.isInstalled());
        assertEquals(Arrays.asList("screenshots/screenshot_1.png", "screenshots/screenshot_2.png"), mine.getScreenshots());
        // An unknown package gives null rather than an empty theme.
        assertNull(LocalThemeManager.getInstalledThemesByPackage(context, "t.missing"));

        // Glide's loader for those assets reads the package's screenshot.
        InputStream in = new ThemeAssetModelLoaderFactory(context).build(context, null)
                .getResourceFetcher(new ThemeAssetUriImpl(context.getPackageName(), mine.getScreenshots().get(0)), 0, 0)
                .loadData(Priority.NORMAL);
        Bitmap shot = BitmapFactory.decodeStream(in);
        assertEquals(90, shot.getWidth());
        assertEquals(160, shot.getHeight());
    }
}
