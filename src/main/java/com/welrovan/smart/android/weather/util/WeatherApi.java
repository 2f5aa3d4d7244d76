/*
 * Fetches current weather for a coordinate from one of two providers, keeps the last response as
 * JSON in a shared preferences file, and turns either provider's data into one WeatherResult plus
 * a Celsius temperature string and a drawable key tag. loadCurrentWeather resolves a position and
 * hands it to loadWeather. loadWeather uses the stored position and update time to decide whether
 * cached JSON is fresh enough, picks the provider, and calls getYahooWeather or
 * getOpenCurrentWeather. Those serve cached JSON or make a Retrofit call through an OkHttp client
 * with an HTTP cache, then write the new JSON back. setCacheData and getChachedWeather read the
 * same stored JSON without going to the network.
 */
package com.welrovan.smart.android.weather.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.welrovan.smart.android.weather.common.WeatherPreference;
import com.welrovan.smart.android.weather.model.WeatherResult;
import com.welrovan.smart.android.weather.open.CurrentWeather;
import com.welrovan.smart.android.weather.open.Weather;
import com.welrovan.smart.android.weather.yahoo.Astronomy;
import com.welrovan.smart.android.weather.yahoo.Atmosphere;
import com.welrovan.smart.android.weather.yahoo.Channel;
import com.welrovan.smart.android.weather.yahoo.Condition;
import com.welrovan.smart.android.weather.yahoo.Locations;
import com.welrovan.smart.android.weather.yahoo.YahooForecastResponse;

import java.io.IOException;
import java.util.Calendar;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;

/**
 * Every method that keeps state uses the private "_weather" preferences file. The keys are
 * last_update (epoch millis), latitude and longitude (stored as floats), open_json and yahoo_json
 * (at most one of them is set after a successful fetch), date (the day of the month last seen by
 * isYahooLimit), and "date" plus that day number (the count of requests on that day).
 */
public class WeatherApi {
    /**
     * Counts one request toward today's quota on every call and returns true while the new count
     * is still below 1000. Example: if the stored count for today is 998, this call stores 999 and
     * returns true, and the next call stores 1000 and returns false. The key is per day of the
     * month, so the 17th uses "date17".
     */
    private static boolean isYahooLimit(Context context) {
        int mDay = Calendar.getInstance().get(Calendar.DATE);
        SharedPreferences cp = context.getSharedPreferences("_weather", Context.MODE_PRIVATE);
        int old = cp.getInt("date", -1);
        int todayTotal = cp.getInt("date" + mDay, 0);
        // On the first call of a new day the count starts again from zero, and the previous day's
        // counter key is removed so the file keeps only one counter.
        if (mDay != old) {
            todayTotal = 0;
            cp.edit().remove("date" + old).commit();
            cp.edit().putInt("date", mDay).apply();
        }
        todayTotal++;
        cp.edit().putInt("date" + mDay, todayTotal).apply();
        return todayTotal < 1000;
    }

    /**
     * Builds a new client and Retrofit instance on each call. Responses go to a 10 MiB HTTP cache
     * in the app cache directory.
     */
    private static Retrofit createRetrofit(final Context context, String base_url) {
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder()
                .cache(new Cache(context.getCacheDir(), 10 * 1024 * 1024))
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request request = chain.request();
                        // When online, requests ask for responses up to 1200 s (20 min) old. When
                        // offline, only-if-cached with max-stale 86400 s lets OkHttp answer from a
                        // cached copy up to one day stale rather than try the network.
                        if (isNetworkAvailable(context)) {
                            // 20 min cahe
                            request = request.newBuilder().header("Cache-Control", "public, max-age=1200").build();
                        } else {

                            request = request.newBuilder().header("Cache-Control", "public, only-if-cached, max-stale=" + 60 * 60 * 24).build();
                        }
                        return chain.proceed(request);
                    }
                });
        OkHttpClient client = httpClient.build();

        return new Retrofit.Builder().baseUrl(base_url).client(client).build();
    }

    /**
     * Returns false if there is no active network, if it is not connected, or if the lookup throws
     * for any reason, including a null system service.
     */
    public static boolean isNetworkAvailable(Context context) {
        boolean connected = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo nInfo = cm.getActiveNetworkInfo();
            connected = nInfo != null && nInfo.isConnected();
        } catch (Exception e) {
        }
        return connected;
    }

    /**
     * Returns the more recent of the last known GPS and network fixes, or null when both providers
     * are disabled or neither has a fix. A missing fix counts as time 0.
     */
    public static Location getLastBestLocation(Context context) {
        LocationManager mLocationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        Location bestLocation = null;
        if (mLocationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER)
                || mLocationManager
                .isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            Location locationGPS = mLocationManager.getLastKnownLocation(
                    LocationManager.GPS_PROVIDER);
            Location locationNet = mLocationManager.getLastKnownLocation(
                    LocationManager.NETWORK_PROVIDER);
            long GPSLocationTime = 0;
            if (null != locationGPS) {
                GPSLocationTime = locationGPS.getTime();
            }

            long NetLocationTime = 0;

            if (null != locationNet) {
                NetLocationTime = locationNet.getTime();
            }

            // The GPS fix wins only when it is strictly newer, and ties go to the network fix.
            // Example: GPS at 5000 ms and network at 7000 ms gives -2000, so the network fix is
            // returned. If GPS exists and network is null, the difference is positive and GPS is
            // returned.
            if (0 < GPSLocationTime - NetLocationTime) {
                bestLocation = locationGPS;
            } else {
                bestLocation = locationNet;
            }
        }
        return bestLocation;
    }

    /**
     * Maps a Yahoo condition code to a short icon id such as "09d" or "01n". This value is stored
     * as the result's icon id next to the drawable tag. Several code groups share one id, and any
     * code not listed here falls to "01d".
     */
    public static String getYahooWatherIcTag(int id) {
        String icon;
        switch (id) {
            case 0:
            case 1:/*sand storm*/
                icon = "09d";/*sand storm*/

                break;
                /*Hurricane*/
            case 2:/*Hurricane*/
                icon = "09d";/*Hurricane*/

                break;

                /*Cloudy*/
            case 27:
            case 28:
            case 30:
                icon = "03d";/*Cloudy*/

                break;
                /*Night*/
            case 29:
            case 44:
                icon = "02n";/*Night*/

                break;
                /*Night*/
            case 31:
                icon = "01n";/*Night*/

                break;
                /*clear sky*/
            case 32:
            case 34:
            case 36:
                icon = "01d";/*clear sky*/

                break;
            case 33:/*Night*/
                icon = "01n";/*Night*/

                break;
                /*thunder*/
            case 23:
            case 24:
            case 3:
            case 4:
            case 37:
            case 38:
            case 39:
            case 45:
            case 47:
                icon = "11d";/*thunder*/

                break;
                /*rain snow*/
            case 5:
            case 6:
            case 7:
            case 8:
            case 10:
            case 18:
            case 35:
            case 42:
                icon = "10d";/*rain snow*/

                break;
                /*rain*/
            case 9:
            case 11:
            case 12:
            case 40:
                icon = "09d";/*rain*/

                break;
                /*snow*/
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 25:
            case 41:
            case 43:
            case 46:
                icon = "13d";/*snow*/

                break;
                /*fog*/
            case 19:
            case 20:
            case 21:
            case 22:
                icon = "03d";/*fog*/

                break;
                /*partly_cloudy*/
            case 26:
                icon = "03d";/*partly_cloudy*/

                break;
            default:
                icon = "01d";
                break;

        }

        return icon;
    }

    /**
     * Maps a Yahoo condition code to one of the drawable key names in keys, picked by index. The
     * grouping is not the same as in getYahooWatherIcTag for some codes, such as 23, 24 and 44, so
     * each map has to be edited on its own. Unlisted codes get keys[0].
     */
    public static String getYahooWatherTag(int id) {
        // The order of this array matters, because the cases below refer to entries by index, for
        // example keys[8] for sand storm and keys[12] for thundershower. Inserting or reordering
        // entries silently changes every mapping.
        String[] keys = new String[]{
                "weather_icon_cloudless",
                "weather_icon_cloudy_night",
                "weather_icon_cloudy",
                "weather_icon_fog",
                "weather_icon_foggy_night",
                "weather_icon_hurricane",
                "weather_icon_overcast",
                "weather_icon_rain",
                "weather_icon_sand_storm",
                "weather_icon_sleet",
                "weather_icon_snow",
                "weather_icon_sunny",
                "weather_icon_thundershower", // All keys here
        };
        String tag;
        switch (id) {
            case 23:
            case 24:
            case 0:
            case 1:
                tag = keys[8];

                break;
            case 2:
                tag = keys[5];
                break;
            case 27:
            case 28:
            case 30:
            case 44:
                tag = keys[2];

                break;
            case 29:
            case 33:
                tag = keys[1];
                break;
            case 31:
                /*Night*/
                tag = keys[0];
                break;
            /* day*/
            case 32:
            case 34:
            case 36:
                tag = keys[11];
                break;
            case 3:
            case 4:
            case 37:
            case 38:
            case 39:
            case 45:
            case 47:
                tag = keys[12];
                break;
            case 5:
            case 6:
            case 7:
            case 8:
            case 10:
            case 18:
            case 35:
            case 42:
                tag = keys[9];
                break;
            case 9:
            case 11:
            case 12:
            case 40:
                tag = keys[7];
                break;
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 25:
            case 41:
            case 43:
            case 46:
                tag = keys[10];
                break;
            case 19:
            case 20:
            case 21:
            case 22:
                tag = keys[3];
                break;
            case 26:
                tag = keys[2];

                break;
            default:
                tag = keys[0];
                break;
        }

        return tag;
    }

    /**
     * Maps an OpenWeatherMap condition id to a drawable key by numeric range, using a night
     * variant where the branch has one. Example: id 500 gives keys[7] (rain), and id 802 at night
     * gives keys[1] (cloudy night). Ids outside every range give keys[0].
     */
    public static String getOpenWatherTag(long id, boolean night) {
        String[] keys = new String[]{
                "weather_icon_cloudless",
                "weather_icon_cloudy_night",
                "weather_icon_cloudy",
                "weather_icon_fog",
                "weather_icon_foggy_night",
                "weather_icon_hurricane",
                "weather_icon_overcast",
                "weather_icon_rain",
                "weather_icon_sand_storm",
                "weather_icon_sleet",
                "weather_icon_snow",
                "weather_icon_sunny",
                "weather_icon_thundershower", // All keys here
        };
        String tag;
        if (id >= 200 && id < 300) {
            tag = keys[12];

        } else if (id >= 300 && id < 600) {
            tag = keys[7];
        } else if (id >= 600 && id < 611) {
            tag = keys[10];
        } else if (id >= 611 && id < 700) {
            tag = keys[9];
        } else if (id >= 700 && id < 800) {
            tag = night ? keys[4] : keys[3];
        } else if (id == 800) {
            tag = night ? keys[0] : keys[11];
        } else if (id == 801) {
            tag = night ? keys[6] : keys[0];
        } else if (id > 801 && id < 900) {
            tag = night ? keys[1] : keys[2];
        } else if (902 == id) {
            tag = keys[5];
        } else if (id >= 900 && id < 1000) {
            tag = night ? keys[1] : keys[2];
        } else {
            tag = keys[0];
        }

        return tag;
    }

    /**
     * Approximates the distance in meters with a flat projection. Both coordinate differences are
     * scaled by the meters per degree at lat1, then combined with Pythagoras. Example: at latitude
     * 0, distPerLat is about 110579.26, so a 0.01° change in latitude alone gives about 1105.8 m.
     */
    public static double distance(double lat1, double lng1, double lat2,
                                  double lng2) {
        double dx = (lat1 - lat2) * distPerLat(lat1);
        double dy = (lng1 - lng2) * distPerLng(lat1);
        return Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Approximate meters per degree of longitude at the given latitude.
     */
    private static double distPerLng(double lat) {
        // At latitude 0 only the constant term is left, 111301.97 m per degree of longitude, and
        // the negative quadratic term shrinks the value toward the poles.
        return 0.0003121092 * Math.pow(lat, 4) + 0.0101182384 * Math.pow(lat, 3)
                - 17.2385140059 * lat * lat + 5.5485277537 * lat
                + 111301.967182595;
    }

    /**
     * Approximate meters per degree of latitude at the given latitude.
     */
    private static double distPerLat(double lat) {
        return -0.000000487305676 * Math.pow(lat, 4) - 0.0033668574
                * Math.pow(lat, 3) + 0.4601181791 * lat * lat - 1.4558127346
                * lat + 110579.25662316;
    }

    /**
     * Chooses between stored JSON and a fresh request, and between the two providers, then
     * converts the response for the listener. lat and lon come from the last successful fetch.
     * latitude and longitude are the position being requested.
     */
    public static void loadWeather(final Context context, API api, final boolean useCurrent, final boolean force, final double latitude, final double longitude, final WeatherListener listener) {
        final SharedPreferences cp = context.getSharedPreferences("_weather", Context.MODE_PRIVATE);
        long lastUpdateTimeMillis = cp.getLong("last_update", 0);
        double lat = cp.getFloat("latitude", 0);
        double lon = cp.getFloat("longitude", 0);
        int mMinutesStandard = 20;
        // When no position is stored, either value read as 0, the distance stays at 1 m. The
        // request is then treated as nearby and gets the longest freshness window.
        double distance = 1;
        if (lat != 0 && lon != 0) {
            distance = WeatherApi.distance(lat, lon, latitude, longitude);
        }
        // The freshness window shrinks as the new position moves away from the stored one. It is
        // 20 min beyond 3000 m, 90 min beyond 1000 m, and 180 min otherwise. Example: 2 km away
        // with the last update 60 min ago gives a 90 min window, so loadCache is true. force sets
        // the window to 0, which always means a fresh request.
        if (!force) {
            if (distance > 3000) {
                mMinutesStandard = 20;
            } else if (distance > 1000) {
                mMinutesStandard = 90;
            } else {
                mMinutesStandard = 180;
            }
        } else {
            mMinutesStandard = 0;
        }
        boolean loadCache = (System.currentTimeMillis() - lastUpdateTimeMillis) < (mMinutesStandard * 60000);
        Log.e("distance", loadCache + " " + distance + " Mtrs");
        // Yahoo is used only if it was requested and either cached data may be used or the daily
        // quota allows another call. Because of short-circuit evaluation, isYahooLimit (and so the
        // quota counter) runs only when loadCache is false. Once the quota is used up, the request
        // goes to the OpenWeatherMap branch.
        if (api == API.YAHOO && (loadCache || WeatherApi.isYahooLimit(context))) {
            getYahooWeather(context, loadCache, latitude, longitude, new YahooWeatherResult() {

                @Override
                public void onResponse(YahooForecastResponse currentWeather, boolean fromCahe) {
                    // A null response produces no listener callback at all, neither onResponse nor
                    // onError.
                    if (currentWeather != null) {
                        Channel channel = currentWeather.getQuery().getResults().getChannel();
                        Condition condition = channel.getItem().getCondition();
                        String temperature = condition.getTemp();
                        String code = condition.getCode();
                        String tag;
                        // Converts with (t − 32) × 5 / 9 and truncates toward zero for display.
                        // Example: "77" gives 25.0, which becomes "25°C".
                        float cel = (Float.parseFloat(temperature) - 32) * 5 / 9;
                        String temp = (int) cel + "°C";
                        tag = getYahooWatherTag(Integer.parseInt(code));
                        String ic = getYahooWatherIcTag(Integer.parseInt(code));
                        listener.onResponse(getWeatherYahoo(currentWeather, tag, ic), temp, tag, API.YAHOO, fromCahe);
                    }
                }

                @Override
                public void onError(String error) {
                    // load open weather
                    loadCurrentWeather(context, API.OPEN, useCurrent, force, listener);
                }
            });
        } else {
            getOpenCurrentWeather(context, loadCache, latitude, longitude, new CurrentWeatherListener() {

                @Override
                public void onResponse(CurrentWeather mWeather, boolean fromCahe) {
                    // Like the Yahoo branch, a null response or an empty weather list produces no
                    // callback.
                    if (mWeather != null && mWeather.getWeather().size() > 0) {
                        Weather weather = mWeather.getWeather().get(0);
                        long sunset = mWeather.getSys().getSunset();
                        long sunrise = mWeather.getSys().getSunrise();
                        long cTime = System.currentTimeMillis() / 1000;
                        // Both times are epoch seconds from the response. It counts as day only
                        // when the current time is strictly between sunrise and sunset, so any
                        // moment before sunrise, after sunset, or exactly at either is night.
                        boolean night = !(cTime < sunset && cTime > sunrise);
                        // The request asks for imperial units, so this converts from Fahrenheit.
                        // Unlike the Yahoo branch, the double is not rounded. Example: 70 gives
                        // 21.11111111111111, sent as "21.11111111111111°C".
                        double tempCel = (mWeather.getMain().getTemp() - 32) * 5 / 9;
                        String tag = getOpenWatherTag(weather.getId(), night);
                        listener.onResponse(getWeatherOpen(context, mWeather, tag, night), tempCel + "°C", tag, API.OPEN, fromCahe);
                    }
                }

                @Override
                public void onError(String error) {
                    listener.onError(error);
                }
            });
        }
    }

    /**
     * With useCurrent set, a device fix is required, and without one the listener gets onError
     * with an empty message. Otherwise it falls back to the stored coordinates, which are 0,0 if
     * nothing has been stored yet.
     */
    public static void loadCurrentWeather(Context context, API api, boolean useCurrent, boolean force, WeatherListener listener) {
        Location mLocation = getLastBestLocation(context);
        if (mLocation == null && useCurrent) {
            listener.onError("");
            return;
        }
        double mLat;
        double mLon;
        if (mLocation == null) {
            SharedPreferences cp = context.getSharedPreferences("_weather", Context.MODE_PRIVATE);
            mLat = cp.getFloat("latitude", 0);
            mLon = cp.getFloat("longitude", 0);
        } else {
            mLat = mLocation.getLatitude();
            mLon = mLocation.getLongitude();
        }
        loadWeather(context, api, useCurrent, force, mLat, mLon, listener);
    }

    /**
     * Calls back synchronously with stored JSON when loadCache is set and that JSON parses.
     * Otherwise it sends an asynchronous request, and Retrofit delivers its callback on the
     * Android main thread.
     */
    private static void getOpenCurrentWeather(final Context context, boolean loadCache, final double latitude, final double longitude, final CurrentWeatherListener listener) {
        final SharedPreferences cp = context.getSharedPreferences("_weather", Context.MODE_PRIVATE);
        if (loadCache) {
            String json = cp.getString("open_json", null);
            if (json != null) {
                try {
                    Gson gson = new Gson();
                    CurrentWeather current = gson.fromJson(json, CurrentWeather.class);
                    listener.onResponse(current, true);
                    // A parse failure of the stored JSON is swallowed and execution falls through
                    // to a network request, so a corrupt cache costs one fetch instead of an
                    // error.
                    return;
                } catch (Exception ignored) {
                }
            }
        }
        // The base URL can be overridden with the weather.open.url system property. Retrofit
        // requires it to end with "/", as the default does.
        APIService apiService = createRetrofit(context, System.getProperty("weather.open.url", "http://api.openweathermap.org/data/2.5/")).create(APIService.class);
        Call<ResponseBody> d = apiService.getCurrentWeatherByLatLng(latitude, longitude, "imperial", "YOUR_OPENWEATHERMAP_API_KEY");
        d.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                try {
                    JSONObject json;
                    boolean fromCahe;
                    if (response.isSuccessful()) {
                        fromCahe = false;
                        json = new JSONObject(response.body().string());
                        // A successful fetch records the time and position that loadWeather later
                        // compares against, and stores the JSON indented by 2 spaces. Putting null
                        // for yahoo_json removes that key, so getChachedWeather and setCacheData,
                        // which check yahoo_json first, now fall through to this response.
                        cp.edit().putLong("last_update", System.currentTimeMillis()).putFloat("latitude", (float) latitude)
                                .putFloat("longitude", (float) longitude).putString("open_json", json.toString(2))
                                .putString("yahoo_json", null)
                                .apply();
                        WeatherPreference.saveLastUpdateTimeMillis(context);
                    } else {
                        fromCahe = true;
                        json = new JSONObject(cp.getString("open_json", "{}"));
                    }
                    Gson gson = new Gson();
                    CurrentWeather current = gson.fromJson(json.toString(), CurrentWeather.class);
                    listener.onResponse(current, fromCahe);
                } catch (Exception exception) {
                    exception.printStackTrace();
                    listener.onError("Error in parsing data");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Transport failures, such as no connectivity with nothing in the OkHttp cache,
                // report this fixed message and drop the Throwable.
                listener.onError("Error Occured");
            }
        });

    }

    /**
     * Follows the same cache, fetch and store steps as getOpenCurrentWeather, with the roles of
     * yahoo_json and open_json swapped. Its callback type is Yahoo's result listener.
     */
    private static void getYahooWeather(final Context context, boolean loadCache, final double latitude, final double longitude, final YahooWeatherResult listener) {
        final SharedPreferences cp = context.getSharedPreferences("_weather", Context.MODE_PRIVATE);
        if (loadCache) {
            String json = cp.getString("yahoo_json", null);
            if (json != null) {
                try {
                    Gson gson = new Gson();
                    YahooForecastResponse current = gson.fromJson(json, YahooForecastResponse.class);
                    listener.onResponse(current, true);
                    return;
                } catch (Exception ignored) {
                }
            }
        }
        // The coordinates go into the YQL text as "(lat,lon)" inside a geo.places lookup, and the
        // outer query fetches the forecast for the matching woeid.
        String query = "select * from weather.forecast where woeid in (SELECT woeid FROM geo.places WHERE text=\"("
                + latitude + "," + longitude + ")\")";
        Call<ResponseBody> d = createRetrofit(context, System.getProperty("weather.yahoo.url", "https://query.yahooapis.com/v1/"))
                .create(APIService.class)
                .getYahooWeatherByLatLng(query, "json", "c");
        d.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                try {
                    JSONObject json;
                    boolean fromCahe;
                    if (response.isSuccessful()) {
                        fromCahe = false;

                        json = new JSONObject(response.body().string());
                        // Storing yahoo_json removes open_json, so only the provider fetched last
                        // stays in the cache. The same last_update and position keys are shared,
                        // so either provider's fetch resets the freshness window for both.
                        cp.edit().putLong("last_update", System.currentTimeMillis()).putFloat("latitude", (float) latitude)
                                .putFloat("longitude", (float) longitude).putString("yahoo_json", json.toString(2))
                                .putString("open_json", null)
                                .apply();
                        WeatherPreference.saveLastUpdateTimeMillis(context);
                    } else {
                        json = new JSONObject(cp.getString("yahoo_json", "{}"));
                        fromCahe = true;
                    }
                    Gson gson = new Gson();
                    YahooForecastResponse current = gson.fromJson(json.toString(), YahooForecastResponse.class);
                    listener.onResponse(current, fromCahe);
                } catch (Exception exception) {
                    exception.printStackTrace();
                    // This error message includes the exception's message, unlike the
                    // OpenWeatherMap path.
                    listener.onError("Error in parsing data" + exception.getMessage());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                listener.onError("Error Occured");
            }
        });

    }

    /**
     * Delivers stored weather synchronously when the last update is under 2 hours old (7,200,000
     * ms), and returns whether the listener was called. Yahoo JSON is tried first, then
     * OpenWeatherMap JSON. If the data is older, or neither entry yields data, it returns false
     * without calling the listener.
     */
    public static boolean setCacheData(Context context, ImageView image, TextView textview, WeatherListener listener) {
        long time = System.currentTimeMillis();
        final SharedPreferences cp = context.getSharedPreferences("_weather", Context.MODE_PRIVATE);
        long lastUpdateTimeMillis = cp.getLong("last_update", 0);
        if ((time - lastUpdateTimeMillis) < (2 * 3600000)) {
            String json = cp.getString("yahoo_json", null);
            if (json != null) {
                Gson gson = new Gson();
                YahooForecastResponse current = gson.fromJson(json, YahooForecastResponse.class);
                if (current != null) {
                    Channel channel = current.getQuery().getResults().getChannel();
                    Condition condition = channel.getItem().getCondition();
                    String temperature = condition.getTemp();
                    String code = condition.getCode();
                    String tag;
                    float cel = (Float.parseFloat(temperature) - 32) * 5 / 9;
                    String temp = (int) cel + "°C";
                    tag = getYahooWatherTag(Integer.parseInt(code));
                    String ic = getYahooWatherIcTag(Integer.parseInt(code));
                    listener.onResponse(getWeatherYahoo(current, tag, ic), temp, tag, API.YAHOO, true);
                    return true;

                }
            }
            // Reached when yahoo_json is absent or parses to null. After a successful fetch only
            // one of the two keys is present, so this usually means the last fetch came from
            // OpenWeatherMap.
            json = cp.getString("open_json", null);
            if (json != null) {
                CurrentWeather mWeather = new Gson().fromJson(json, CurrentWeather.class);
                if (mWeather != null && mWeather.getWeather().size() > 0) {
                    Weather weather = mWeather.getWeather().get(0);
                    long sunset = mWeather.getSys().getSunset();
                    long sunrise = mWeather.getSys().getSunrise();
                    long cTime = System.currentTimeMillis() / 1000;
                    boolean night = !(cTime < sunset && cTime > sunrise);
                    String tag = getOpenWatherTag(weather.getId(), night);
                    // The temperature string here is the unrounded Celsius double, the same format
                    // the live OpenWeatherMap branch of loadWeather produces.
                    listener.onResponse(getWeatherOpen(context, mWeather, tag, night), (mWeather.getMain().getTemp() - 32) * 5 / 9 + "°C", tag, API.OPEN, true);
                    return true;
                }
            }
        }


        return false;
    }

    /**
     * Rebuilds a WeatherResult from whatever JSON is stored, with no age check. Yahoo is tried
     * first, and the method returns null when neither entry is stored or usable.
     */
    public static WeatherResult getChachedWeather(Context context) {
        SharedPreferences cp = context.getSharedPreferences("_weather", Context.MODE_PRIVATE);
        String json = cp.getString("yahoo_json", null);
        if (json != null) {
            Gson gson = new Gson();
            YahooForecastResponse current = gson.fromJson(json, YahooForecastResponse.class);
            if (current != null) {
                String code = current.getQuery().getResults().getChannel().getItem().getCondition().getCode();
                String tag = getYahooWatherTag(Integer.parseInt(code));
                String ic = getYahooWatherIcTag(Integer.parseInt(code));
                return getWeatherYahoo(current, tag, ic);
            }
        }
        json = cp.getString("open_json", null);
        if (json != null) {
            CurrentWeather mWeather = new Gson().fromJson(json, CurrentWeather.class);
            if (mWeather != null && mWeather.getWeather().size() > 0) {
                Weather weather = mWeather.getWeather().get(0);
                long sunset = mWeather.getSys().getSunset();
                long sunrise = mWeather.getSys().getSunrise();
                long cTime = System.currentTimeMillis() / 1000;
                boolean night = !(cTime < sunset && cTime > sunrise);
                String tag = getOpenWatherTag(weather.getId(), night);
                return getWeatherOpen(context, mWeather, tag, night);
            }
        }

        return null;
    }

    /**
     * Copies fields from an OpenWeatherMap response into a WeatherResult. Each weather-list field
     * comes from the first entry, so the list must not be empty, and callers check this before
     * calling. The temperature is stored in the response's units, not converted.
     */
    private static WeatherResult getWeatherOpen(Context c, CurrentWeather currentWeather, String tag, boolean night) {
        WeatherResult mWeather = new WeatherResult();
        mWeather.setClouds(currentWeather.getCloudsInfo().getCloudiness());
        mWeather.setHumidity(currentWeather.getMain().getHumidity());
        mWeather.setPressure(currentWeather.getMain().getPressure());
        mWeather.setDescription(currentWeather.getWeather().get(0).getMain());
        mWeather.setCountryCode(currentWeather.getSys().getCountry());
        mWeather.setSunrise(c, currentWeather.getSys().getSunrise());
        mWeather.setSunset(c, currentWeather.getSys().getSunset());
        mWeather.setCityName(currentWeather.getCityName());
        mWeather.setLatitude(currentWeather.getCoordinates().getLat() + "");
        mWeather.setLongitude(currentWeather.getCoordinates().getLon() + "");
        mWeather.setTemp(currentWeather.getMain().getTemp());
        mWeather.setDirection(currentWeather.getWindInfo().getDegree());
        mWeather.setSpeed(currentWeather.getWindInfo().getSpeed());
        mWeather.setmIdImage(tag);
        mWeather.setIdIcon(currentWeather.getWeather().get(0).getIcon());
        mWeather.setApi(API.OPEN);
        // The id is cast from long to int for the icon lookup, and night picks the night variant
        // the same way as the tag.
        mWeather.setmIdIconCode(WeatherIconMap.getIconOpen((int) currentWeather.getWeather().get(0).getId(), night));
        return mWeather;
    }

    /**
     * Copies fields from a Yahoo response into a WeatherResult. Sunrise and sunset pass through as
     * the provider's strings, without a Context, unlike the OpenWeatherMap version.
     */
    private static WeatherResult getWeatherYahoo(YahooForecastResponse current, String tag, String ic) {
        WeatherResult mWeather = new WeatherResult();
        Channel channel = current.getQuery().getResults().getChannel();
        Condition condition = channel.getItem().getCondition();
        Astronomy astronomy = channel.getAstronomy();
        Locations location = channel.getLocation();
        Atmosphere atmosphere = channel.getAtmosphere();


        String temperature = condition.getTemp();
        mWeather.setHumidity(atmosphere.getHumidity());
        mWeather.setPressure(atmosphere.getPressure());
        mWeather.setDescription(condition.getText());
        mWeather.setSunrise(astronomy.getSunrise());
        mWeather.setSunset(astronomy.getSunset());

        mWeather.setCityName(location.getCity());
        // The country code field gets the location's region value, because this response supplies
        // no country code of its own.
        mWeather.setCountryCode(location.getRegion());
        mWeather.setLatitude(channel.getItem().getLat() + "");
        mWeather.setLongitude(channel.getItem().getLon() + "");
        // The temperature is parsed from the response string unconverted, so a non-numeric value
        // throws NumberFormatException to the caller.
        mWeather.setTemp(Float.parseFloat(temperature));
        mWeather.setDirection(channel.getWind().getDirection());
        mWeather.setSpeed(channel.getWind().getSpeed());
        mWeather.setmIdImage(tag);
        mWeather.setIdIcon(ic);
        mWeather.setmIdIconCode(WeatherIconMap.getIconYahoo(Integer.parseInt(condition.getCode())));
        mWeather.setApi(API.YAHOO);
        return mWeather;
    }

    /**
     * Callback for the raw OpenWeatherMap result. fromCache is true for stored JSON, whether it
     * came from the freshness check or from a non-2xx response.
     */
    public static interface CurrentWeatherListener {
        void onResponse(CurrentWeather currentWeather, boolean fromCache);

        void onError(String error);
    }

    /**
     * Final callback of loadWeather and setCacheData. temperature is already formatted with "°C",
     * tag is one of the drawable key names, and api tells which provider produced the data.
     */
    public static interface WeatherListener {
        void onResponse(WeatherResult currentWeather, String temperature, String tag, API api, boolean fromCache);

        void onError(String error);
    }

    /**
     * Selects the provider. loadWeather can still switch from YAHOO to OPEN when the quota is
     * reached or a Yahoo call fails.
     */
    public enum API {
        YAHOO, OPEN
    }
}
