/*
 * Supplies the detail screen's theme, parsed from the "THEME" intent extra when present and
 * otherwise taken from the locally stored current theme, and shows its name as the title; a JSON
 * parse failure yields null.
 */
package com.welrovan.smart.android.theme;

import android.widget.TextView;

import com.welrovan.smart.android.theme.utils.AppModel;
import com.welrovan.smart.android.theme.utils.LocalThemeManager;
import com.welrovan.smart.android.theme.utils.ThemePojo;

import org.json.JSONException;

public class ThemeDetailActivity extends BaseThemeDetailActivity {

	@Override
	protected void finishOnDelete() {
		finish();
	}

	@Override
	protected void onLoaded(AppModel model) {

	}

	@Override
	protected ThemePojo getThemeModel() {
		ThemePojo pojo = null;
		try {
			if (getIntent().hasExtra("THEME")) {
				pojo = new ThemePojo(
						getIntent().getStringExtra("THEME"));
			} else {
				pojo = LocalThemeManager.getMyTheme(getApplicationContext());
			}
			((TextView) findViewById(R.id.title_detail)).setText(pojo.getName());
		} catch (JSONException e) {
			pojo = null;
		}
		return pojo;
	}

}
