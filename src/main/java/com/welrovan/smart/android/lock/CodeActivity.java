package com.welrovan.smart.android.lock;

import android.app.Activity;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.widget.TextView;

import com.welrovan.smart.android.R;

/**
 * What the passcode and pattern screens share. Without EXTRA_SET an entry is checked against the
 * stored code: RESULT_OK on a match, else the screen says it was wrong and waits for another try.
 * With EXTRA_SET a new code is entered twice, stored when both agree, and RESULT_OK returned.
 * The lock screen, which runs in a service, hears the result through EXTRA_RESULT_RECEIVER.
 */
public abstract class CodeActivity extends Activity {

	public static final String EXTRA_SET = "extra_set";
	public static final String EXTRA_RESULT_RECEIVER = "extra_result_receiver";

	static final int TEXT_ENTER = 0;
	static final int TEXT_NEW = 1;
	static final int TEXT_CONFIRM = 2;
	static final int TEXT_WRONG = 3;
	static final int TEXT_MISMATCH = 4;

	private boolean mSetMode;
	/** A new code's first entry, waiting for the second. */
	private String mFirst;
	private TextView mTitle;
	private TextView mMessage;
	private int[] mTexts;

	/** The screen's layout; it holds tv_code_title and tv_code_message. */
	protected abstract int getLayout();

	/** String ids in the order TEXT_ENTER, TEXT_NEW, TEXT_CONFIRM, TEXT_WRONG, TEXT_MISMATCH. */
	protected abstract int[] getTexts();

	protected abstract String getStoredCode();

	protected abstract void storeCode(String code);

	/** Empties the input for the next entry. */
	protected abstract void clearEntry();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayout());
		mTexts = getTexts();
		mSetMode = getIntent().getBooleanExtra(EXTRA_SET, false);
		mTitle = (TextView) findViewById(R.id.tv_code_title);
		mMessage = (TextView) findViewById(R.id.tv_code_message);
		mTitle.setText(mTexts[mSetMode ? TEXT_NEW : TEXT_ENTER]);
	}

	protected void showMessage(int text) {
		mMessage.setText(text);
	}

	/** A finished entry. */
	protected void onEntry(String code) {
		if (!mSetMode) {
			if (code.equals(getStoredCode())) {
				finishWith(RESULT_OK);
				return;
			}
			mMessage.setText(mTexts[TEXT_WRONG]);
		} else if (mFirst == null) {
			mFirst = code;
			mTitle.setText(mTexts[TEXT_CONFIRM]);
			mMessage.setText(null);
		} else if (mFirst.equals(code)) {
			storeCode(code);
			finishWith(RESULT_OK);
			return;
		} else {
			mFirst = null;
			mTitle.setText(mTexts[TEXT_NEW]);
			mMessage.setText(mTexts[TEXT_MISMATCH]);
		}
		clearEntry();
	}

	@Override
	public void onBackPressed() {
		finishWith(RESULT_CANCELED);
	}

	/** Left another way (home, another app): the lock screen that asked shows again. */
	@Override
	protected void onStop() {
		super.onStop();
		if (!isFinishing() && getIntent().hasExtra(EXTRA_RESULT_RECEIVER))
			finishWith(RESULT_CANCELED);
	}

	private void finishWith(int result) {
		setResult(result);
		ResultReceiver receiver = getIntent().getParcelableExtra(EXTRA_RESULT_RECEIVER);
		if (receiver != null)
			receiver.send(result, null);
		finish();
	}
}
