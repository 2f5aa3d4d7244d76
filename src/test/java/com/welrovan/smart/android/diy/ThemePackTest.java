/*
 * Builds ThemePack against this app's own package, which ships a default theme, and against a
 * package that is not installed. It checks wallpaper and named art lookups, colours with a
 * caller-supplied fallback, and per-component icon mapping. It also checks that
 * ThemeContentProvider's query answers the icon pack setting, or this app's package when that
 * setting is empty.
 */
package com.welrovan.smart.android.diy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.ComponentName;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import com.welrovan.smart.android.settings.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** What a theme pack reads from a theme package, and the theme provider's answer. */
@RunWith(RobolectricTestRunner.class)
public class ThemePackTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private ThemePack defaultTheme() {
        return new ThemePack(context, context.getPackageName());
    }

    @Test
    public void namesTheThemeDoesNotShipGiveNull() {
        ThemePack pack = defaultTheme();
        assertNotNull(pack.getWallpaperBitmap());
        assertNull(pack.loadBitmap("no_such_art"));
        assertNull(pack.loadDrawable("no_such_art"));

        // An uninstalled package yields null resources and a null wallpaper rather than an
        // exception.
        ThemePack missing = new ThemePack(context, "com.example.not.installed");
        assertNull(missing.getResourcesOrNull());
        assertNull(missing.getWallpaperBitmap());
    }

    @Test
    public void colorsComeFromTheThemeElseTheDefault() {
        ThemePack pack = defaultTheme();
        // The default theme defines clock_date as white. An unknown key, or any key in an
        // uninstalled package, returns the default passed in.
        assertEquals(Color.WHITE, pack.getColor("clock_date", Color.RED));
        assertEquals(Color.RED, pack.getColor("no_such_key", Color.RED));
        assertEquals(Color.RED, new ThemePack(context, "com.example.not.installed").getColor("clock_date", Color.RED));
    }

    @Test
    public void iconMappingGivesTheThemesIconAtTheAppIconSize() {
        ThemePack pack = defaultTheme();
        // A 40×40 own icon: the dialer component has a themed icon, returned at the same 40-pixel
        // width, while an unmapped component gives null.
        Bitmap own = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        Bitmap themed = pack.getIcon(own, new ComponentName("com.android.dialer", "com.android.dialer.Main"));
        assertNotNull(themed);
        assertEquals(40, themed.getWidth());
        assertNull(pack.getIcon(own, new ComponentName("com.example.notes", "com.example.notes.Main")));
    }

    @Test
    public void providerAnswersTheIconPackElseThisApp() {
        Uri uri = Uri.parse("content://" + ThemeContentProvider.AUTHORITY + "/theme");
        // AppSettings is static and persists across tests, so each case sets the icon pack
        // explicitly before querying.
        AppSettings.get().setIconPack("");
        assertEquals(context.getPackageName(), firstColumn(uri));
        AppSettings.get().setIconPack("com.example.theme");
        assertEquals("com.example.theme", firstColumn(uri));
    }

    private String firstColumn(Uri uri) {
        // Reads column 0 of the first row and closes the cursor in finally, even if reading fails.
        Cursor c = context.getContentResolver().query(uri, null, null, null, null);
        try {
            c.moveToFirst();
            return c.getString(0);
        } finally {
            c.close();
        }
    }
}
