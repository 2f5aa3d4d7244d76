package com.welrovan.smart.android.lock;

import android.os.Bundle;

import com.welrovan.smart.android.R;
import com.welrovan.smart.android.settings.AppSettings;

/**
 * A pattern drawn on a 3x3 grid of dots (PatternView); AppSettings' recovery pattern is the code,
 * kept as the dots' numbers in drawing order. A pattern joins at least four dots.
 */
public class PatternActivity extends CodeActivity {

	private static final int MIN_DOTS = 4;

	private PatternView mPattern;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPattern = (PatternView) findViewById(R.id.pattern_view);
		mPattern.setOnPatternListener(new PatternView.OnPatternListener() {
			@Override
			public void onPattern(String pattern) {
				if (pattern.length() < MIN_DOTS) {
					showMessage(R.string.pattern_too_short);
					clearEntry();
				} else {
					onEntry(pattern);
				}
			}
		});
	}

	@Override
	protected int getLayout() {
		return R.layout.activity_pattern;
	}

	@Override
	protected int[] getTexts() {
		return new int[]{R.string.pattern_enter, R.string.pattern_new, R.string.pattern_confirm,
				R.string.pattern_wrong, R.string.pattern_mismatch};
	}

	@Override
	protected String getStoredCode() {
		return AppSettings.get().getRecoveryPattern();
	}

	@Override
	protected void storeCode(String code) {
		AppSettings.get().setRecoveryPattern(code);
	}

	@Override
	protected void clearEntry() {
		mPattern.clear();
	}
}
