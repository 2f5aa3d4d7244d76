/*
 * Seeds the shadow PackageManager with launcher activities and checks DataHandler's app search.
 * Matching ignores case, labels that start with the query rank ahead of labels that only contain
 * it, apps in the AppSettings hidden set are left out, and a blank query yields nothing. The
 * loaded app list stays as it was until disconnectAll. The @After method empties the hidden set,
 * which AppSettings keeps across tests.
 */
package com.welrovan.smart.android.search.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;

import com.welrovan.smart.android.settings.AppSettings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataHandlerTest {

    /**
     * Registers one launcher activity named pkg.Main with a fixed label, so the search matches
     * that label string without resources.
     */
    private static void add(String pkg, String label) {
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = pkg;
        ri.activityInfo.name = pkg + ".Main";
        ri.activityInfo.nonLocalizedLabel = label;
        ri.activityInfo.applicationInfo = new ApplicationInfo();
        ri.activityInfo.applicationInfo.packageName = pkg;
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), ri);
    }

    /**
     * Joins the result labels, each followed by a semicolon, so the order is checked in one
     * assertion; Phone then My Photos gives "Phone;My Photos;".
     */
    private static String labels(List<DataHandler.AppResult> found) {
        StringBuilder sb = new StringBuilder();
        for (DataHandler.AppResult r : found) sb.append(r.label).append(';');
        return sb.toString();
    }

    @Test
    public void labelsStartingWithTheQueryComeFirstHiddenAppsAreNotFoundAndDisconnectReloads() {
        Application app = RuntimeEnvironment.getApplication();
        AppSettings.get().setHiddenApps(Collections.singleton("com.example.secret"));
        add("com.example.photos", "My Photos");
        add("com.android.dialer", "Phone");
        add("com.example.secret", "Photo Vault");
        DataHandler handler = DataHandler.get(app);

        // Phone starts with pho and comes first, My Photos only contains it, and Photo Vault
        // matches too but is hidden.
        assertEquals("Phone;My Photos;", labels(handler.searchApps("PHO")));
        assertTrue(handler.searchApps("  ").isEmpty());

        add("com.example.photon", "Photon");
        // Photon was registered after the handler loaded its list, so it is not found yet.
        assertEquals("Phone;My Photos;", labels(handler.searchApps("pho")));
        handler.disconnectAll();
        // After disconnectAll the next search sees Photon, which ranks among the prefix matches
        // ahead of My Photos.
        assertEquals("Phone;Photon;My Photos;", labels(handler.searchApps("pho")));
    }

    @After
    public void showAllApps() {
        AppSettings.get().setHiddenApps(new HashSet<String>());
    }
}
