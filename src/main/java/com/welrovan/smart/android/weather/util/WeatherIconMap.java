package com.welrovan.smart.android.weather.util;

public class WeatherIconMap {

    public static String getIconIDYahoo(int id) {
        String icon;
        switch (id) {
            case 0:
                icon = "50";
                break;
            case 1:
            case 37: //isolated thunderstorms
            case 38: //scattered thunderstorms
            case 39: //scattered thunderstorms (not a typo)
            case 45: //thundershowers
            case 47: //isolated thunderstorms
                icon = "11";
                break;
            case 2: //hurricane
                icon = "9d";
                break;
            case 3: //thunderstorms
            // Gives the same "11" as the case 1 group. Because the two groups are separate,
            // editing one does not change the other.
            case 4:
                icon = "11";
                break;
            case 5: //mixed rain and snow
            case 6: //mixed rain and sleet
            case 7: //mixed snow and sleet
            case 18: //sleet
            // Case 35 sits here rather than with the other 30s. Ids are grouped by result, not by
            // number.
            case 35: //mixed rain and hail
                icon = "13d";
                break;
            case 8: //freezing drizzle
            case 10: //freezing rain
            case 17: //hail
                icon = "13d";
                break;
            case 9: //drizzle
            case 11: //showers
            case 12: //showers
            case 40: //scattered showers
                icon = "09d";
                break;
            case 13: //snow flurries
            case 16: //snow
            case 42: //scattered snow showers
            case 46: //snow showers
                icon = "13d";
                break;
            case 14: //light snow showers
                icon = "13d";
                break;
            case 15: //blowing snow
            case 41: //heavy snow
            case 43: //heavy snow
                icon = "13d";
                break;
            case 19: //dust
                icon = "50d";
                break;
            case 20: //foggy
                icon = "50d";
                break;
            case 21: //haze
                icon = "50d";
                break;
            case 22: //smoky
                icon = "50d";
                break;
            case 23: //blustery
            case 24: //windy
                icon = "50d";
                break;
            case 25: //cold
                icon = "01d";
                break;
            case 26: //cloudy
                icon = "04d";
                break;
            case 27: //mostly cloudy (night)
            case 29: //partly cloudy (night)
                icon = "03n";
                break;
            case 28: //mostly cloudy (day)
            case 30: //partly cloudy (day)
                icon = "03d";
                break;
            case 31: //clear (night)
                icon = "01n";
                break;
            case 32: //sunny
                icon = "01d";
                break;
            case 33: //fair (night)
                icon = "02n";
                break;
            case 34: //fair (day)
            case 44: //partly cloudy
                icon = "02d";
                break;
            case 36: //hot
                icon = "01d";
                break;
            // 3200 lies far outside the 0–47 run, so it needs its own case to avoid the default.
            case 3200: //not available: no icon
                icon = "";
                break;
            default:
                icon = "01d";
                break;
        }
        return icon;
    }
    public static String getIconOpen(int code, boolean night){

        String icon;
        switch (code){
            case 200:
            case 201:
            case 202:
            case 230:
            case 231:
            case 232:
                icon = night ? "\uf02d" : "\uf010";
                break;
            case 210:
            case 211:
            case 212:
            case 221:
                icon = night ? "\uf025" : "\uf005";
                break;
            case 300:
            case 301:
            case 321:
            case 500:
                icon = night ? "\uf02b" : "\uf00b";
                break;
            case 302:
            case 311:
            case 312:
            case 314:
            case 501:
            case 502:
            case 503:
            case 504:
                icon = night ? "\uf028" : "\uf008";
                break;
            case 310:
            case 511:
            case 611:
            case 612:
            case 615:
            case 616:
            case 620:
                icon = night ? "\uf026" : "\uf006";
                break;
            case 313:
            case 520:
            case 521:
            case 522:
            // 701 shares its glyph with the 313/520–522 group even though it is in the 7xx range.
            case 701:
                icon = night ? "\uf029" : "\uf009";
                break;
            case 531:
                icon = "\uf00e";
                break;
            case 600:
            case 601:
            case 621:
            case 622:
                icon = night ? "\uf02a" : "\uf00a";
                break;
            case 711:
                icon = "\uf062";
                break;
            case 731:
            case 761:
            case 762:
                icon = "\uf063";
                break;
            case 741:
                icon = night ? "\uf04a" : "\uf003";
                break;
            // 771 is also grouped with 801–803 rather than with the other 7xx codes.
            case 771:
            case 801:
            case 802:
            case 803:
                icon = night ? "\uf022" : "\uf000";
                break;
            case 781:
            case 900:
                icon = "\uf056";
                break;
            case 800:
                icon = night ? "\uf02e" : "\uf00d";
                break;
            case 804:
                icon = night ? "\uf086" : "\uf002";
                break;
            case 902:
                icon = "\uf073";
                break;
            case 903:
                icon = "\uf076";
                break;
            case 904:
                icon = "\uf072";
                break;
            case 905:
                icon = "\uf021";
                break;
            case 906:
                icon = night ? "\uf024" : "\uf004";
                break;
            case 957:
                icon = "\uf050";
                break;
            default:
                icon = "\uf00d";
        }
        return icon;
    }

    public static String getIconYahoo(int id) {
        String icon;
        switch (id) {
            case 0:
                icon = "\uf056";
                break;
            case 1:
            case 37: //isolated thunderstorms
            case 38: //scattered thunderstorms
            case 39: //scattered thunderstorms (not a typo)
            case 45: //thundershowers
            case 47: //isolated thunderstorms
                icon = "\uf00e";
                break;
            case 2: //hurricane
                icon = "\uf073";
                break;
            case 3: //thunderstorms
            case 4:
                icon = "\uf01e";
                break;
            case 5: //mixed rain and snow
            case 6: //mixed rain and sleet
            case 7: //mixed snow and sleet
            case 18: //sleet
            case 35: //mixed rain and hail
                icon = "\uf017";
                break;
            case 8: //freezing drizzle
            case 10: //freezing rain
            case 17: //hail
                icon = "\uf015";
                break;
            case 9: //drizzle
            case 11: //showers
            case 12: //showers
            case 40: //scattered showers
                icon = "\uf01a";
                break;
            case 13: //snow flurries
            case 16: //snow
            case 42: //scattered snow showers
            case 46: //snow showers
                icon = "\uf01b";
                break;
            case 14: //light snow showers
                icon = "\uf00a";
                break;
            case 15: //blowing snow
            case 41: //heavy snow
            case 43: //heavy snow
                icon = "\uf064";
                break;
            case 19: //dust
                icon = "\uf063";
                break;
            case 20: //foggy
                icon = "\uf014";
                break;
            case 21: //haze
                icon = "\uf021";
                break;
            case 22: //smoky
                icon = "\uf062";
                break;
            case 23: //blustery
            case 24: //windy
                icon = "\uf050";
                break;
            case 25: //cold
                icon = "\uf076";
                break;
            case 26: //cloudy
                icon = "\uf013";
                break;
            case 27: //mostly cloudy (night)
            case 29: //partly cloudy (night)
                icon = "\uf031";
                break;
            case 28: //mostly cloudy (day)
            case 30: //partly cloudy (day)
                icon = "\uf002";
                break;
            case 31: //clear (night)
                icon = "\uf02e";
                break;
            case 32: //sunny
                icon = "\uf00d";
                break;
            case 33: //fair (night)
                icon = "\uf083";
                break;
            case 34: //fair (day)
            case 44: //partly cloudy
                icon = "\uf00c";
                break;
            case 36: //hot
                icon = "\uf072";
                break;
            case 3200: //not available
                icon = "\uf077";
                break;
            // An unknown id gets the same string as 32, so it is shown like sunny.
            default:
                icon = "\uf00d";
                break;
        }
        return icon;
    }
}
