/*
 * Singleton helper for a theme app that works alongside a companion launcher. It records theme
 * packages found through the apply-theme intent and asks the launcher's content provider which
 * theme is applied. It also keeps two small JSON files in a hidden external-storage folder: a
 * queued package and a cached themes response. Theme lookups (by package, newest, promoted,
 * related) first parse the cached response; when that gives nothing, they call
 * RequestServiceImpl.loadThemes and answer through the ThemeReader or ThemesReader callbacks.
 * update must run before isInstalled, getTime or getAllPackages say anything useful, because those
 * only read the map it fills.
 */
package com.welrovan.smart.android.theme.utils;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welrovan.smart.android.theme.R;
import com.welrovan.smart.android.theme.api.RequestServiceImpl;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThemeUtils {

    /**
     * Suffixes that begin with a dot; the full forms below are these suffixes appended to the
     * launcher package string.
     */
    public static final String THEME_ACTION_VIEW_INTENT = ".intent.action.VIEW_THEME";
    public static final String THEME_ACTION_CHANGE_REQUEST_ = ".intent.action.THEME_CHANGE";
    /**
     * Unlike LAUNCHER_PACKAGE this is not final, and it is the one used to build the provider URI,
     * the share text and the badge component, so reassigning it redirects all three.
     */
    public static String LAUNCHER_PACKAGE_ = "com.welrovan.smart.android";
    public static final String THEME_ACTION_CHANGE_REQUEST = "com.welrovan.smart.android.intent.action.THEME_CHANGE";
    public static final String THEME_ACTION_APPLY = "com.welrovan.smart.android.intent.action.APPLY_THEME";
    public static final String THEME_ACTION_VIEW = "com.welrovan.smart.android.intent.action.VIEW_THEME";
    public static final String LAUNCHER_PACKAGE = "com.welrovan.smart.android";
    public static final String CMM_SCHEME = "cmm_theme_resource";
    /**
     * Created eagerly when the class loads, so get() never returns null and every caller shares
     * the same packages map.
     */
    static ThemeUtils _instance = new ThemeUtils();
    public static final String THEME_INTENT_PACKGE_CHANGED = "com.welrovan.smart.android.intent.action.PACKGE_CHANGED";
    public static ThemeUtils get(){
        return _instance;
    }

    /**
     * Maps each theme package name to its lastUpdateTime in milliseconds; update is the only
     * method that fills it.
     */
    private final HashMap<String,Long> packages = new HashMap<>();

    /**
     * Returns a fresh list of the keys, so callers may change it without touching the map; the
     * order follows HashMap iteration and is not sorted.
     */
    public List<String> getAllPackages(){


        return new ArrayList<>(packages.keySet());
    }


    /**
     * Returns the live map itself, so changes made by the caller show up in isInstalled and
     * getTime.
     */
    public HashMap<String,Long> getAll(){


        return packages;
    }

    /**
     * Stays false when the launcher is not found (the exception is swallowed) or is installed but
     * disabled.
     */
    public boolean isLauncherInstalled(Context c){
        boolean b=false;

        try {
            PackageManager pm = c.getPackageManager();
            PackageInfo pInfo = pm.getPackageInfo(LAUNCHER_PACKAGE_,PackageManager.GET_META_DATA );

             b = pInfo!=null && pInfo.applicationInfo!=null && pInfo.applicationInfo.enabled;
        } catch (Exception e) {

        }


        return b;
    }

    public static boolean isMiNote5Pro(){

        return false;

    }

    /**
     * Falls back to the current time for unknown packages, so a theme that was never recorded
     * looks like it was just updated.
     */
    public long getTime(String packa){

        return packages.containsKey(packa) ?  packages.get(packa) : System.currentTimeMillis();


    }



    /**
     * Clears first, so a package uninstalled since the last call disappears from the map.
     */
    public void update(Context  c){

        packages.clear();
        try {

            PackageManager pm = c.getPackageManager();
            Intent intent = new Intent(THEME_ACTION_APPLY);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // Finds every activity that handles the apply-theme action in the default category;
            // one package with several such activities is stored once, because put overwrites the
            // same key.
            List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, PackageManager.GET_RESOLVED_FILTER);
            if (!resolveInfos.isEmpty()) {

                for (ResolveInfo resolveInfo : resolveInfos) {

                    // If a lookup throws, the outer catch stops the loop and keeps only the
                    // packages added before the failure.
                    long lastUpdateTime = pm.getPackageInfo(resolveInfo.activityInfo.packageName,0).lastUpdateTime;
                    packages.put(resolveInfo.activityInfo.packageName,lastUpdateTime);

                }
            }



        } catch (Exception e) {

        }

    }

    public  boolean isInstalled(String p){


        return packages.keySet().contains(p);

    }




    /**
     * Returns null when storage permission is missing, the file is absent or unreadable, or the
     * JSON has no queue_package key; getString throws for a missing key and that exception is
     * caught here.
     */
    public  String  getQueuePackage(Context c) {
        if (ContextCompat.checkSelfPermission(c, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            File f=getFile();

            String data = "";

            // data keeps the empty string when the file is missing or the read fails, and the
            // isEmpty check below then skips parsing.
            if (f.exists()) {

                try {
                    data=readFromFile(f);
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }


            try {
                if(!data.isEmpty()) {
                    JSONObject jsonObj = new JSONObject(data);
                    return     jsonObj.getString("queue_package");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }


        return null;
    }


    /**
     * Returns the first column of the first row from the launcher's theme provider, or null when
     * the launcher is missing or disabled, the provider cannot be reached, or the cursor is empty.
     */
    public String getThemePackage(Context c){

        String themePack=null;


        try {
            if (!isLauncherInstalled(c)) return null;

            Uri yourURI = Uri.parse("content://" + LAUNCHER_PACKAGE_  + ".theme.provider/theme");
            ContentResolver cr = c.getContentResolver();
            // If no provider answers, cpc is null; the resulting exception is caught below and the
            // method returns null.
            ContentProviderClient cpc = cr.acquireContentProviderClient(yourURI);
            Cursor query = null;
            try {
                query = cpc.query(yourURI, null, null, null, null);
                if (query == null || query.isAfterLast()) return themePack;

                if (query.moveToFirst()) themePack = query.getString(0);
            } finally {
                if (query != null) query.close();
                cpc.release();
            }
        } catch (Exception ignored) {
        }
        return themePack;
    }

    /**
     * Sets queue_package in the existing JSON and keeps its other keys, so it adds to the file
     * rather than replacing it. If the current contents are not valid JSON, the exception is
     * swallowed and nothing is written.
     */
    public void addToQueueData(Context c,String packageName)  {

        if (ContextCompat.checkSelfPermission(c, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            File f=getFile();

            String data = "";

            if (f.exists()) {

                try {
                    data=readFromFile(f);
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }


            try {


                JSONObject jsonObj = new JSONObject();

                if (!data.isEmpty()) {
                    jsonObj = new JSONObject(data);

                }


                jsonObj.put("queue_package", packageName);


                // toString(1) writes the JSON with one-space indentation; readFromFile and
                // JSONObject read it back whatever the spacing.
                writeToFile(f, jsonObj.toString(1));


            } catch (JSONException ignored) {

            }

        }

    }
    /**
     * Creates the hidden folder if needed but ignores the result of mkdirs, so a write can still
     * fail later and only be logged.
     */
    private File getFile() {


        File directory = new File(Environment.getExternalStorageDirectory(), ".cmm_launcher");
        if (!directory.exists()) {
            directory.mkdirs();
        }


        return new File(directory,".theme");
    }

    /**
     * Reads the cached themes response, which writeResponse saves in the same folder; returns null
     * when the file is missing, unreadable or not valid JSON.
     */
    public JSONObject readResponse(){

        File directory = new File(Environment.getExternalStorageDirectory(), ".cmm_launcher");
        if (!directory.exists()) {
            directory.mkdirs();
        }


        File f = new File(directory,".theme_response");

        if(f.exists()){

            try {
                return new JSONObject(readFromFile(f));
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        return null;

    }
    public void writeResponse(String response){

        File directory = new File(Environment.getExternalStorageDirectory(), ".cmm_launcher");
        if (!directory.exists()) {
            directory.mkdirs();
        }


        File f = new File(directory,".theme_response");


        writeToFile(f,response);

    }


    /**
     * is.available() on a ByteArrayInputStream is the full byte count, so a single read copies the
     * whole UTF-8 payload; the file is overwritten, not appended to.
     */
    public void writeToFile(File file,String data) {
        try {
            InputStream is=new ByteArrayInputStream(data.getBytes("UTF-8"));
            OutputStream outputStream=new FileOutputStream(file);
            byte [] buffer=new byte[is.available()];
            is.read(buffer);
            outputStream.write(buffer);


            is.close();
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null only when the file does not exist. Every line, including the last, gets a
     * trailing newline, so "a\nb" is read back as "a\nb\n".
     */
    public String readFromFile(File file) throws IOException {



        String ret = null;


        if (file.exists()) {

            StringBuilder text = new StringBuilder();


                BufferedReader br = new BufferedReader(new FileReader(file));
                String line;

                while ((line = br.readLine()) != null) {
                    text.append(line);
                    text.append('\n');
                }
                br.close();

            ret = text.toString();


        }


        return ret;
    }


    public static void shareLauncherTheme(Activity context, String packa,String themeName){

        try {
            // The package name is added directly after the formatted share text.
            String share = context.getString(R.string.share_launcher_theme, themeName) + packa;
            Intent intent = getShareIntent(context, share);
            context.startActivity(Intent.createChooser(intent, context.getString(R.string.share_)));
        } catch (Exception ignored) {



        }
    }

    public static void shareLauncher(Activity context){

        try {
            String share = context.getString(R.string.share_launcher) + LAUNCHER_PACKAGE_ + "\"";
            Intent intent = getShareIntent(context, share);
            context.startActivity(Intent.createChooser(intent, context.getString(R.string.share_)));
        } catch (Exception ignored) {



        }
    }

    private static Intent getShareIntent(Activity activity,String meesage){

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT,meesage );
        return shareIntent;
    }

    /**
     * Tries the market: scheme first; if no activity handles it, the web store URL is opened
     * instead, and that fallback is not wrapped in its own try.
     */
    public static  void openMarketPackage(Activity context,String packageName) {

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
            context.startActivity(intent);
        } catch (Exception e) {

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName));
            context.startActivity(intent);
        }
    }



    public static void openThemePage1(Activity activity,ThemePojo theme) {


    }
    /**
     * Fallback order: market: link, then the theme's own download URL if it is non-empty, then the
     * web store page for the package.
     */
    public static void openThemePage(Activity activity,ThemePojo theme) {

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + theme.getPackageName()));
            activity.startActivity(intent);
        } catch (Exception e) {

            if (!theme.getUrlDownload().isEmpty()) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(theme.getUrlDownload()));
                activity.startActivity(intent);
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + theme.getPackageName()));
                activity.startActivity(intent);
            }


        }
    }

    /**
     * The positive button opens the store page for model's package and then dismisses; the
     * negative button only dismisses.
     */
    public static void openLauncherPage(Activity activity,AppModel model) {

        String text = activity.getString(R.string.launcher_info1, model.getName());
        final Dialog dialog = new Dialog(activity);
        // A transparent window background lets the inflated layout draw its own edges instead of
        // the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_install_launcher, null);
        dialog.setContentView(dialogView);
        ((TextView) dialogView.findViewById(R.id.dialog_title)).setText(text);

        Glide.with(activity).load(R.drawable.launcher_banner).into((ImageView) dialogView.findViewById(R.id.image_promo));

        dialogView.findViewById(R.id.dialog_negative).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                dialog.dismiss();

            }
        });
        dialogView.findViewById(R.id.dialog_positive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                openMarketPackage(activity, model.getPackageName());
                dialog.dismiss();

            }
        });

        dialog.show();

    }

    /**
     * Returns -1 when the package is not installed or the lookup fails.
     */
    public int getVersionCode(Context c, String pname) {
        try {
            PackageManager pm = c.getPackageManager();
            PackageInfo pInfo = pm.getPackageInfo(pname, PackageManager.GET_META_DATA );
            return pInfo.versionCode;
        } catch (Exception e) {
        }
        return -1;

    }

    /**
     * ACTION_DELETE with a package: URI asks the system to uninstall that package; any failure to
     * start the activity is ignored.
     */
    public static  void uninstall(Activity context,String packageName) {

        try {
            Uri packageURI = Uri.parse("package:" + packageName);
            Intent uninstallIntent =
                    new Intent(Intent.ACTION_DELETE, packageURI);
            context.startActivity(uninstallIntent);
        } catch (Exception e) {
        }
    }



    /**
     * Broadcasts an unread count for the given component on the UNREAD_CHANGED action; nothing is
     * sent when cls is null.
     */
    public void setLocalBadge(Context context,Class<?> cls, int badgeCount) {

        if (cls != null) {

            ComponentName componentName = new ComponentName(context, cls);

            Intent intentBadge = new Intent("com.android.launcher.action.UNREAD_CHANGED");
            intentBadge.putExtra("component_name", componentName);
            intentBadge.putExtra("unread_number", badgeCount);
            context.sendBroadcast(intentBadge);

        }

    }

    /**
     * Compares count with the value stored on the previous call (48 if none) and always saves the
     * new count before deciding. Example: stored 48 and count 52 gives c=4 and a badge of 4; count
     * 40 gives c=-8 and a badge of 8 via Math.abs; count 70 gives c=22, which is over 10, so no
     * badge is sent.
     */
    public void sendPref(Context context, int count) {

        int tempCount=0;

        SharedPreferences pref = context.getSharedPreferences("theme_number", Context.MODE_PRIVATE);
        tempCount = pref.getInt("total_count" , 48);
        int c = count - tempCount;
        pref.edit().putInt("total_count" , count).commit();

        if (c > 10 || !ThemeUtils.get().isLauncherInstalled(context.getApplicationContext())) {
            return;
        }

        final String packageName = LAUNCHER_PACKAGE_;

        final String className = LAUNCHER_PACKAGE_ + ".settings.ui.ThemesActivity";

        if (packageName == null || packageName.isEmpty()) {
            return;
        }

        // The badge goes to the launcher's settings themes activity, not to this app.
        ComponentName componentName = new ComponentName(packageName, className);

        Intent intentBadge = new Intent("com.android.launcher.action.UNREAD_CHANGED");
        intentBadge.putExtra("component_name", componentName);
        intentBadge.putExtra("unread_number", Math.abs(c));
        context.sendBroadcast(intentBadge);
    }


    /**
     * Looks in the cached response first and stops at the first package match. When the cache is
     * missing, fails to parse, or has no match, it loads themes and scans the JSON strings in map
     * key 0. If neither source has the package, r is never called.
     */
    public void getThemeByPackage(final Context c,final String pname, final ThemeReader r) {



        try {

            JSONObject data = get().readResponse();
            if (data != null) {
                JSONArray themesValues = data.getJSONArray("themes");
                List<ThemePojo> list = RequestServiceImpl.get().parseThemesList(themesValues);

                for (ThemePojo i : list) {
                    if (i.getPackageName().equals(pname)) {
                        r.onTheme(i);
                        return;
                    }
                }


            }

        } catch (Exception ignored) {

        }

        RequestServiceImpl.get().loadThemes(c.getApplicationContext(), new RequestServiceImpl.IThemeLoadListener() {
            @Override
            public void setResult(AppModel appModel, HashMap<Integer, ArrayList<String>> map, ArrayList<CatItem> hostItem) {

                for (String themeJson1 : map.get(0)) {

                    try {

                        ThemePojo themeItem = new ThemePojo(themeJson1);
                        // A string that fails to parse is logged and skipped, so one bad entry
                        // does not stop the search.
                        if (!themeItem.getPackageName().equals(pname)) continue;

                        r.onTheme(themeItem);
                        break;


                    } catch (JSONException je) {

                        je.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(String errorResponse, ArrayList<String> packs) {

            }
        });

    }

    /**
     * Uses the cached response when it yields a theme. Otherwise it loads themes and reads the
     * cache again in setResult, calling reader only if a theme turns up; errors and empty results
     * leave reader uncalled.
     */
    public void getNewTheme(final Context context,final String themePack,final ThemeReader reader){

        ThemePojo theme = getLatestTheme(context, themePack);

        if (theme == null) {

            RequestServiceImpl.get().loadThemes(context, new RequestServiceImpl.IThemeLoadListener() {
                @Override
                public void setResult(AppModel appModel, HashMap<Integer, ArrayList<String>> map, ArrayList<CatItem> hostItem) {
                    ThemePojo theme = getLatestTheme(context, themePack);
                    if (theme != null)
                        reader.onTheme(theme);

                }

                @Override
                public void onError(String errorResponse, ArrayList<String> packs) {

                }
            });

        }
        else{
            reader.onTheme(theme);
        }

    }

    /**
     * Picks the first theme in sort order that is neither the theme the launcher currently applies
     * nor lastPack. Example: sorted [A,B,C], applied A, lastPack B returns C. Returns null for a
     * null or empty list, or when every entry is excluded.
     */
    public ThemePojo getTheme(Context c,List<ThemePojo> list,String lastPack) {


        try {
            String packIn = get().getThemePackage(c);

            // Turning null into "" means that when no theme is applied, only lastPack is excluded.
            if (packIn == null) packIn = "";


            if (list != null && list.size() > 0) {



                // Sorts the caller's list in place, so the caller sees the new order afterwards.
                Collections.sort(list, RequestServiceImpl.getNewComparator());
                if (packIn != null)

                    for (ThemePojo i : list) {

                        if (!i.getPackageName().equals(packIn) && !i.getPackageName().equals(lastPack))

                                return i;



                    }


            }


        } catch (Exception ignored) {
        }

        return null;
    }

/**
 * Parses and sorts the cached themes, then delegates the choice to getTheme; returns null when the
 * cache is missing or malformed.
 */
private ThemePojo getLatestTheme(Context c,String lastPack) {

    try {

        JSONObject data = get().readResponse();
        if (data != null) {
            JSONArray themesValues = data.getJSONArray("themes");
            List<ThemePojo> list = RequestServiceImpl.get().parseThemesList(themesValues);

            Collections.sort(list, RequestServiceImpl.getNewComparator());

            return   getTheme(c, list, lastPack);


        }

    } catch (Exception ignored) {

    }
    return null;
}
private List<ThemePojo>  getAllTheme(Context c) {

    try {

        JSONObject data = get().readResponse();
        if (data != null) {
            JSONArray themesValues = data.getJSONArray("themes");
            List<ThemePojo> list = RequestServiceImpl.get().parseThemesList(themesValues);

            Collections.sort(list, RequestServiceImpl.getNewComparator());

            return list;


        }

    } catch (Exception ignored) {

    }
    return null;
}
    /**
     * Keeps themes whose tag contains PROMO, in sorted order. Returns an empty list when none
     * match and null only when the cache is missing or malformed, so only null leads the public
     * overload to load from the network.
     */
    private List<ThemePojo>  getTopTheme(Context c) {

        try {

            JSONObject data = get().readResponse();
            if (data != null) {
                JSONArray themesValues = data.getJSONArray("themes");
                List<ThemePojo> list = RequestServiceImpl.get().parseThemesList(themesValues);

                Collections.sort(list, RequestServiceImpl.getNewComparator());



                List<ThemePojo> list1=new ArrayList<>();

                for (ThemePojo themePojo:list){

                    if (themePojo.getTag().contains("PROMO")) list1.add(themePojo);



                }

                return list1;


            }

        } catch (Exception ignored) {

        }
        return null;
    }

    public void getTopTheme(final Context context ,final ThemesReader reader) {

        // This empty AppModel goes to the reader only on the cached path; the network path passes
        // the AppModel from setResult.
        final AppModel appModel=new AppModel();
        List<ThemePojo> promoTheme = getTopTheme(context);

        if (promoTheme == null) {

            RequestServiceImpl.get().loadThemes(context, new RequestServiceImpl.IThemeLoadListener() {
                @Override
                public void setResult(AppModel appModel, HashMap<Integer, ArrayList<String>> map, ArrayList<CatItem> hostItem) {



                    if (map != null) {

                        reader.onThemes(appModel, getTopTheme(context));

                    }

                }

                @Override
                public void onError(String errorResponse, ArrayList<String> packs) {

                }
            });

        }
        else{
            reader.onThemes(appModel,promoTheme);
        }




    }


    /**
     * Changes theme itself, copying downloads, rating and tags from the cached entry with the same
     * package. It returns every other entry that is not installed, sorted by the related
     * comparator built around theme; returns null when the cache is missing or malformed.
     */
    private List<ThemePojo> getRelatedTheme(Context c,ThemePojo theme, AppModel appModel) {

        try {

            JSONObject data = get().readResponse();
            if (data != null) {
                JSONArray themesValues = data.getJSONArray("themes");
                List<ThemePojo> list = RequestServiceImpl.get().parseThemesList(themesValues);

                List<ThemePojo> list1=new ArrayList<>();


                for(ThemePojo themePojo:list){

                    if (theme.getPackageName().equals(themePojo.getPackageName())) {
                        theme.setDownload(themePojo.getDownloads());
                        theme.setRating(themePojo.getRating());
                        theme.setTags(themePojo.getTag());

                    }
                    else if (!themePojo.isInstalled()) list1.add(themePojo);

                }


                Collections.sort(list1, RequestServiceImpl.getRelatedComparator(theme));



                return list1;


            }

        } catch (Exception ignored) {

        }
        return null;
    }

    /**
     * Uses the cached list when there is one, otherwise loads themes and rebuilds it in setResult;
     * on a load error the reader gets an empty list, so the caller is always answered in that
     * case.
     */
    public void getRelatedTheme(final Context context, final ThemePojo theme, final ThemesReader reader) {

        final AppModel appModel = new AppModel();
        List<ThemePojo> relatedTheme = getRelatedTheme(context, theme, appModel);

        if (relatedTheme == null) {

            RequestServiceImpl.get().loadThemes(context, new RequestServiceImpl.IThemeLoadListener() {
                @Override
                public void setResult(AppModel appModel, HashMap<Integer, ArrayList<String>> map, ArrayList<CatItem> hostItem) {


                    Log.e("setResult", map.size() + "");

                    if (map != null) {

                        reader.onThemes(appModel, getRelatedTheme(context, theme, appModel));

                    }

                }

                @Override
                public void onError(String errorResponse, ArrayList<String> packs) {

                    Log.e("onError", errorResponse);

                    reader.onThemes(appModel, new ArrayList<ThemePojo>());

                }
            });

        } else {
            reader.onThemes(appModel, relatedTheme);
        }

    }




    /**
     * Callback that receives a single theme; the lookup methods call it at most once.
     */
    public interface ThemeReader{
        void onTheme(ThemePojo theme);
    }

    /**
     * Callback that receives an AppModel with a list of themes; the list may be empty and, after a
     * network load, may be null if the cache still cannot be read.
     */
    public interface ThemesReader{
        void onThemes(AppModel appModel, List<ThemePojo> theme);
    }

}
