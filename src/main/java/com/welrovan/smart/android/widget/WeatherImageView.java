package com.welrovan.smart.android.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.welrovan.smart.android.diy.ThemeHelper;
import com.welrovan.smart.android.diy.ThemePack;

/**
 * Shows a weather icon of the current theme. The icon is named as WeatherApi tags the weather
 * ("weather_icon_sunny", "weather_icon_rain", ...); a theme without that art falls back to the
 * default theme's (this app's) drawable of the same name.
 */
public class WeatherImageView extends ImageView {

    public WeatherImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A null or unknown name clears the image.
     */
    public void loadData(String icon) {
        Drawable drawable = null;
        if (icon != null && !icon.isEmpty()) {
            ThemePack theme = ThemeHelper.get().getTheme();
            if (theme != null) {
                drawable = theme.loadDrawable(icon);
            }
            if (drawable == null) {
                int id = getResources().getIdentifier(icon, "drawable", getContext().getPackageName());
                if (id != 0) {
                    drawable = getResources().getDrawable(id);
                }
            }
        }
        setImageDrawable(drawable);
    }
}
