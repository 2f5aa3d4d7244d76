/*
 * Loads the theme catalog as JSON and hands it, split into lists, to an IThemeLoadListener.
 * loadThemes fetches it with Retrofit over an OkHttp client whose HTTP cache and interceptor let
 * it serve cached data while offline; a good response is also saved through ThemeUtils, and that
 * saved copy is used when the request fails or returns an error code. loadThemesFromAsset does the
 * same from a bundled asset. Both paths meet in onResultThemes, which parses themes, groups them
 * by tag, sorts them with the comparators here and reports categories and launcher data. Errors go
 * to onError together with the locally installed themes.
 */
package com.welrovan.smart.android.theme.api;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;

import com.welrovan.smart.android.theme.utils.AppModel;
import com.welrovan.smart.android.theme.utils.CatItem;
import com.welrovan.smart.android.theme.utils.LocalThemeManager;
import com.welrovan.smart.android.theme.utils.ThemePojo;
import com.welrovan.smart.android.theme.utils.ThemeUtils;

import java.io.IOException;
import java.io.InputStream;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;

public class RequestServiceImpl {

    /**
     * Eagerly built singleton, so the lazily made mCache in loadThemes is shared by every caller
     * of get().
     */
    private static RequestServiceImpl _instance = new RequestServiceImpl();
    /**
     * Created on the first loadThemes call and reused by each later client, so all calls share one
     * cache directory.
     */
    private Cache mCache;

    public static RequestServiceImpl get() {
        return _instance;
    }

    private RequestServiceImpl() {
    }

    @SuppressLint("NewApi")
    public static boolean isNetworkAvailable(final Context context) {
        final ConnectivityManager connectivityManager = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
        if (connectivityManager != null) {
            // From API 21 every network is checked and the method returns false if none is
            // connected; if getAllNetworks gives null it falls through to the final false.
            if (Build.VERSION.SDK_INT >= 21) {
                Network[] networks = connectivityManager.getAllNetworks();
                if (networks != null) {
                    for (int i = 0; i < networks.length; i++) {
                        NetworkInfo info = networks[i] != null ? connectivityManager.getNetworkInfo(networks[i]) : null;
                        if (info != null && info.isConnected())
                            return true;
                    }
                    return false;
                }
            } else {
                // Before API 21 any network in the CONNECTED state counts, and the active network
                // is then checked as a last resort.
                NetworkInfo[] netInfo = connectivityManager.getAllNetworkInfo();
                if (netInfo != null) {
                    for (int i = 0; i < netInfo.length; i++) {
                        if (netInfo[i].getState() == NetworkInfo.State.CONNECTED)
                            return true;
                    }
                }
                NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
                return activeNetwork != null && activeNetwork.isConnected();
            }
        }
        return false;
    }

    public String loadJSONFromAsset(Context context) {
        String json = null;
        try {
            InputStream is = context.getAssets().open("result.json");
            // The buffer is sized from available() and filled by one read, then decoded as UTF-8;
            // an IOException yields null.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    public void loadThemesFromAsset(final Context context, final IThemeLoadListener listener) {
        try {
            // A null from loadJSONFromAsset or any parse error ends in the catch below, so the
            // listener always gets either setResult or onError.
            final JSONObject json = new JSONObject(loadJSONFromAsset(context));
            onResultThemes(context, json, listener);
        } catch (Exception e) {
            e.printStackTrace();
            listener.onError("Error in parsing data", LocalThemeManager.getInstalled(context));
        }
    }

    /**
     * Keys of the map passed to setResult: 0 all themes, 1 PROMO-tagged, 2 NEW-tagged, each as a
     * list of JSON strings, and 3 the installed themes. A missing "themes" array throws
     * JSONException to the caller; a null json calls neither listener method.
     */
    public void onResultThemes(final Context context, final JSONObject json, final IThemeLoadListener listener) throws JSONException {
        if (json != null) {
            JSONArray jsonThemes = json.getJSONArray("themes");
            final HashMap<Integer, ArrayList<String>> results = new HashMap<>();
            List<ThemePojo> items = parseThemesList(jsonThemes);
            List<ThemePojo> promo = new ArrayList<>();
            List<ThemePojo> itemsnew = new ArrayList<>();
            for (ThemePojo item : items) {
                // A theme tagged both NEW and PROMO lands in both lists, and it stays in the full
                // list too.
                if (item.getTag().contains("NEW"))
                    itemsnew.add(item);
                if (item.getTag().contains("PROMO"))
                    promo.add(item);
            }

            // The full list is ordered by fewest downloads first; the NEW and PROMO lists are
            // ordered newest first.
            Collections.sort(items, getAllComparator());
            Collections.sort(itemsnew, getNewComparator());
            Collections.sort(promo, getNewComparator());

            results.put(0, getItems(items));
            results.put(1, getItems(promo));
            results.put(2, getItems(itemsnew));
            results.put(3, LocalThemeManager.getInstalled(context));

            JSONArray catJson = json.optJSONArray("categories");
            ArrayList<CatItem> categ = new ArrayList<>();
            if (catJson != null) {
                for (int i = 0; i < catJson.length(); i++) {
                    try {
                        final CatItem it = new CatItem(catJson.getJSONObject(i));
                        categ.add(it);
                    } catch (JSONException e) {
                    }
                }
            }

            // Without a "launcher" object the default AppModel is reported; the package name is
            // stored in the static ThemeUtils.LAUNCHER_PACKAGE_ for other code to read.
            AppModel app = new AppModel();
            try {
                JSONObject appJson = json.optJSONObject("launcher");
                if (appJson != null)
                    app = new AppModel(appJson);
                ThemeUtils.LAUNCHER_PACKAGE_ = app.getPackageName();
            } catch (Exception e) {
                app = new AppModel();
            }
            listener.setResult(app, results, categ);
        }
    }

    public List<ThemePojo> parseThemesList(JSONArray json) {
        List<ThemePojo> items = new ArrayList<>();
        for (int i = 0; i < json.length(); i++) {
            ThemePojo item;
            try {
                // Entries that ThemePojo cannot parse are logged and dropped, so the list may be
                // shorter than the JSON array.
                item = new ThemePojo(json.getJSONObject(i));
            } catch (JSONException e) {
                e.printStackTrace();
                continue;
            }
            items.add(item);
        }
        return items;
    }

    public static final Comparator<ThemePojo> getAllComparator() {
        final Collator collator = Collator.getInstance();
        return new Comparator<ThemePojo>() {
            public final int compare(ThemePojo o1, ThemePojo o2) {
                // Ascending by downloads, then by time, then by trimmed name under the locale
                // Collator; downloads 5 against 9 gives -1, so the theme with 5 sorts first.
                int diff = (o1.getDownloads() > o2.getDownloads()) ? 1 : (o1.getDownloads() < o2.getDownloads()) ? -1 : 0;
                if (diff == 0) {
                    diff = (o1.getTime() > o2.getTime()) ? 1 : (o1.getTime() < o2.getTime()) ? -1 : 0;
                    if (diff == 0)
                        diff = collator.compare(o1.getName().trim(), o2.getName().trim());
                }
                return diff;
            }
        };
    }

    public static final Comparator<ThemePojo> getNewComparator() {
        final Collator collator = Collator.getInstance();
        return new Comparator<ThemePojo>() {
            public final int compare(ThemePojo o1, ThemePojo o2) {
                // Operands are reversed against getAllComparator, so a later time gives -1 and the
                // newest theme sorts first; ties fall back to ascending downloads, then name.
                int diff = (o1.getTime() < o2.getTime()) ? 1 : (o1.getTime() > o2.getTime()) ? -1 : 0;
                if (diff == 0) {
                    diff = (o1.getDownloads() > o2.getDownloads()) ? 1 : (o1.getDownloads() < o2.getDownloads()) ? -1 : 0;
                    if (diff == 0)
                        diff = collator.compare(o1.getName().trim(), o2.getName().trim());
                }
                return diff;
            }
        };
    }

    /**
     * Themes that share more tags with pojo sort first, then by the getNewComparator order.
     */
    public static final Comparator<ThemePojo> getRelatedComparator(final ThemePojo pojo) {
        final Collator collator = Collator.getInstance();
        return new Comparator<ThemePojo>() {
            public final int compare(ThemePojo o1, ThemePojo o2) {
                int numberOfTag1 = 0;
                int numberOfTag2 = 0;
                for (final String tag : pojo.getTag()) {
                    if (o1.getTag().contains(tag))
                        numberOfTag1++;
                    if (o2.getTag().contains(tag))
                        numberOfTag2++;
                }
                // With pojo tags {a, b}, o1 tagged {a} and o2 tagged {a, b}, the counts are 1 and
                // 2, diff is 1, and o2 sorts before o1.
                int diff = numberOfTag2 - numberOfTag1;
                if (diff == 0) {
                    diff = (o1.getTime() < o2.getTime()) ? 1 : (o1.getTime() > o2.getTime()) ? -1 : 0;
                    if (diff == 0) {
                        diff = (o1.getDownloads() > o2.getDownloads()) ? 1 : (o1.getDownloads() < o2.getDownloads()) ? -1 : 0;
                        if (diff == 0)
                            diff = collator.compare(o1.getName().trim(), o2.getName().trim());
                    }
                }
                return diff;
            }
        };
    }

    /**
     * Each theme is passed on as its JSON string from toJSonString, not as an object.
     */
    private ArrayList<String> getItems(List<ThemePojo> all) {
        ArrayList<String> items = new ArrayList<>();
        for (final ThemePojo item : all) {
            items.add(item.toJSonString());
        }
        return items;
    }

    public void loadThemes(final Context context, final IThemeLoadListener listener) {
        // Responses are cached in the app cache dir, up to 10 MB, by one cache for every call.
        if (mCache == null) mCache = new Cache(context.getCacheDir(), 10 * 1024 * 1024);
        // A new client is built on every call, but they all share mCache.
        OkHttpClient client = new OkHttpClient.Builder()
                .cache(mCache) // 10 MB
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request request = chain.request();
                        // Online, cached responses up to 10 minutes (600 s) old are accepted.
                        // Offline, only-if-cached serves anything up to 7 days (604800 s) stale,
                        // and OkHttp answers with an unsuccessful response if nothing is cached.
                        if (isNetworkAvailable(context)) {
                            final int maxAge = 10 * 60;
                            request = request.newBuilder().header("Cache-Control", "public, max-age=" + maxAge).build();
                        } else {
                            final int maxStale = 7 * 24 * 60 * 60;
                            request = request.newBuilder().header("Cache-Control", "public, only-if-cached, max-stale=" + maxStale).build();
                        }
                        return chain.proceed(request);
                    }
                })
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://s3-ap-southeast-1.amazonaws.com/").client(client)
                .build();
        IRequestService service = retrofit.create(IRequestService.class);
        // The system property "theme.catalog.url" can override the catalog address.
        Call<ResponseBody> d = service.loadUrl(System.getProperty("theme.catalog.url", "https://s3-ap-southeast-1.amazonaws.com/example-bucket/result.json"));
        d.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                try {
                    JSONObject json = null;
                    if (response.isSuccessful()) {
                        json = new JSONObject(response.body().string());
                        // A pretty-printed copy (indent 2) of each good response is saved so the
                        // error paths below can reuse it.
                        ThemeUtils.get().writeResponse(json.toString(2));
                    } else
                        json = ThemeUtils.get().readResponse();

                    if (json != null)
                        onResultThemes(context, json, listener);
                    else
                        listener.onError("Error Occured", LocalThemeManager.getInstalled(context));
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onError("Error in parsing data", LocalThemeManager.getInstalled(context));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                try {
                    // Network failures fall back to the same saved copy; without one, onError gets
                    // the installed themes.
                    JSONObject json = ThemeUtils.get().readResponse();
                    if (json != null)
                        onResultThemes(context, json, listener);
                    else
                        listener.onError("Error Occured", LocalThemeManager.getInstalled(context));
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onError("Error in parsing data", LocalThemeManager.getInstalled(context));
                }
            }
        });
    }

    public interface IThemeLoadListener {
        /**
         * The keys of all are the four lists built in onResultThemes.
         */
        void setResult(AppModel app, HashMap<Integer, ArrayList<String>> all, ArrayList<CatItem> categories);

        /**
         * The installed themes are passed so the caller still has something to show when loading
         * fails.
         */
        void onError(String error, ArrayList<String> installed);
    }
}
