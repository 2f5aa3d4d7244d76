package com.welrovan.smart.android;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import com.welrovan.smart.android.diy.Tool;

/**
 * Small helpers shared by the home screen and the settings.
 */
public final class Utilities {

    private static final String PREFS_NAME = "launcher_utilities";
    private static final String KEY_LAYOUT_ICON_READ = "layout_icon_read";
    private static final String FACEBOOK_PAGE = "https://www.facebook.com/";

    private Utilities() {
    }

    /** The bitmap flipped left to right, for right-to-left layouts. */
    public static Bitmap mirror(Bitmap src) {
        Matrix m = new Matrix();
        m.preScale(-1, 1);
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), m, false);
    }

    /** Starts the activity as a new task; a missing or forbidden target shows a short message. */
    public static boolean startActivitySafely(Activity activity, Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
        } catch (SecurityException e) {
            Toast.makeText(activity, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
        }
        return false;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) return false;
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** True when the display's real height is larger than the usable one: a navigation bar. */
    public static boolean hasSoftKeys(WindowManager windowManager) {
        Display d = windowManager.getDefaultDisplay();
        DisplayMetrics real = new DisplayMetrics();
        d.getRealMetrics(real);
        DisplayMetrics shown = new DisplayMetrics();
        d.getMetrics(shown);
        return real.widthPixels - shown.widthPixels > 0 || real.heightPixels - shown.heightPixels > 0;
    }

    /** Whether the "new" badge on the display settings row still shows. */
    public static boolean newLayoutIcon(Context context) {
        return !context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(KEY_LAYOUT_ICON_READ, false);
    }

    public static void markReadLayoutIcon(Context context) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean(KEY_LAYOUT_ICON_READ, true).apply();
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        return Tool.isPackageInstalled(packageName, context.getPackageManager());
    }

    /** Opens the app's page in the Facebook app. */
    public static void openFacebookApp(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://facewebmodal/f?href=" + FACEBOOK_PAGE));
        intent.setPackage("com.facebook.katana");
        if (!startActivitySafely(activity, intent)) {
            openFbInBrowser(activity);
        }
    }

    public static void openFbInBrowser(Activity activity) {
        startActivitySafely(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(FACEBOOK_PAGE)));
    }
}
