package com.welrovan.smart.android.widget;

import android.content.Context;
import android.content.Intent;

import com.welrovan.smart.android.theme.ThemeDetailActivity;
import com.welrovan.smart.android.theme.utils.ThemePojo;

/**
 * Opens a theme's detail screen from the game page's themes strip.
 */
public class ThemeDetailOpener {

	/**
	 * The theme travels as its JSON in the "THEME" extra that ThemeDetailActivity reads.
	 */
	public static void show(Context context, ThemePojo theme) {
		Intent intent = new Intent(context, ThemeDetailActivity.class);
		intent.putExtra("THEME", theme.toJSonString());
		context.startActivity(intent);
	}
}
