/*
 * Unit strings plus a check that accepts null or an exact, case-sensitive match with one of the
 * three constants.
 */
package com.welrovan.smart.android.weather.util;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class Unit {
    public static final String IMPERIAL = "imperial";
    public static final String METRIC = "metric";
    public static final String STANDARD = "";

    @Retention(RetentionPolicy.SOURCE)
    public @interface Units {
    }

    static boolean isValidUnit(String unit) {
        return unit == null || unit.equals(IMPERIAL) || unit.equals(METRIC) || unit.equals(STANDARD);
    }
}
