package com.welrovan.smart.android.weather.util;

import com.welrovan.smart.android.weather.yahoo.YahooForecastResponse;

/**
 * Answer of a Yahoo weather request: the parsed forecast (fromCache when it came from the stored
 * copy) or an error message.
 */
interface YahooWeatherResult {
    void onResponse(YahooForecastResponse response, boolean fromCache);

    void onError(String error);
}
