/*
 * Retrofit service returning raw bodies: OpenWeatherMap current weather by latitude, longitude,
 * units and app key, and Yahoo's YQL endpoint by query, format and unit.
 */
package com.welrovan.smart.android.weather.util;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

interface APIService {
    String OPEN_WEATHER_BASE_URL = "http://api.openweathermap.org/data/2.5/";
    String YAHOO_WEATHER_BASE_URL = "https://query.yahooapis.com/v1/";


    /**
     * Relative path, resolved against whichever base URL builds the client.
     */
    @GET("weather")
    Call<ResponseBody> getCurrentWeatherByLatLng(@Query("lat") double lat,
                                                 @Query("lon") double lng,
                                                 @Query("units") String units,
                                                 @Query("appid") String key);


    @GET("public/yql")
    Call<ResponseBody> getYahooWeatherByLatLng(@Query("q") String query,
                                               @Query("format") String format,
                                               @Query("u") String u);
}
