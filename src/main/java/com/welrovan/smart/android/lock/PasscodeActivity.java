package com.welrovan.smart.android.lock;

import android.view.View;
import android.widget.TextView;

import com.welrovan.smart.android.R;
import com.welrovan.smart.android.settings.AppSettings;

/**
 * A 4-digit passcode typed on a keypad (keys tagged with their digit); AppSettings' recovery
 * passcode is the code. The fourth digit ends an entry.
 */
public class PasscodeActivity extends CodeActivity {

	private static final int LENGTH = 4;

	private final StringBuilder mEntry = new StringBuilder();

	@Override
	protected int getLayout() {
		return R.layout.activity_passcode;
	}

	@Override
	protected int[] getTexts() {
		return new int[]{R.string.passcode_enter, R.string.passcode_new, R.string.passcode_confirm,
				R.string.passcode_wrong, R.string.passcode_mismatch};
	}

	@Override
	protected String getStoredCode() {
		return AppSettings.get().getRecoveryPasscode();
	}

	@Override
	protected void storeCode(String code) {
		AppSettings.get().setRecoveryPasscode(code);
	}

	@Override
	protected void clearEntry() {
		mEntry.setLength(0);
		showEntry();
	}

	/** A digit key (android:onClick in the layout). */
	public void onDigit(View key) {
		mEntry.append(key.getTag());
		showEntry();
		if (mEntry.length() == LENGTH)
			onEntry(mEntry.toString());
	}

	/** The delete key: takes the last digit back. */
	public void onDelete(View key) {
		if (mEntry.length() > 0)
			mEntry.setLength(mEntry.length() - 1);
		showEntry();
	}

	/** The clear key. */
	public void onClear(View key) {
		clearEntry();
	}

	private void showEntry() {
		StringBuilder dots = new StringBuilder();
		for (int i = 0; i < LENGTH; i++)
			dots.append(i < mEntry.length() ? '\u25CF' : '\u25CB');
		((TextView) findViewById(R.id.tv_code_entry)).setText(dots);
	}
}
