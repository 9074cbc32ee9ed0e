/*
 * Shows a full-screen dialog that only closes once the stored app-lock PIN is typed. The cancel
 * button is hidden, so the dialog is left either by a correct four-digit entry or by cancelling
 * through back. A correct entry sets the lock flag, removes the fragment and posts
 * SETTINGS_APPLOCK_STATE_CHANGE. Cancelling posts the same event and forwards back to the host
 * activity. onStop restores the hidden keyboard and refreshes the fragment that shows the lock
 * state.
 */
package com.ixdario.philipstvapp.appsettings;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdario.philipstvapp.DeviceUtils;
import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.Screen;
import com.ixdario.philipstvapp.base.BaseDialogFragment;
import com.ixdario.philipstvapp.utils.Preferences;
import com.ixdario.philipstvapp.utils.SettingKey;
import com.ixdario.philipstvapp.utils.EventBus;
import com.ixdario.philipstvapp.utils.EventType;

public class AppLockDialogue extends BaseDialogFragment implements TextWatcher, View.OnClickListener {

	private static final String TAG = AppLock.class.getSimpleName();

	private TextView mInstructionView;
	private TextView mMessageView;
	private EditText mPinView;
	private ImageView mClearBtn;
	private InputMethodManager inputMan;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.app_lock, container, false);
		Resources res = getResources();

		// The cancel button is INVISIBLE rather than GONE, so its space stays in the shared
		// app_lock layout.
		view.findViewById(R.id.cancel).setVisibility(View.INVISIBLE);

		TextView titleView = (TextView) view.findViewById(R.id.lock_title);
		mInstructionView = (TextView) view.findViewById(R.id.task_title);
		mMessageView = (TextView) view.findViewById(R.id.task_status);

		mPinView = (EditText) view.findViewById(R.id.lock_pin);

		mClearBtn = (ImageView) view.findViewById(R.id.search_clear);
		mClearBtn.setOnClickListener(this);

		// The soft input mode is set on the dialog's own window, not the activity's. onStop later
		// resets the activity window.
		getDialog().getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

		String msg;
		titleView.setText(res.getString(R.string.pin_entry_enable_code));
		msg = res.getString(R.string.pin_entry_enter_code);

		mInstructionView.setText(msg);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mPinView.addTextChangedListener(this);
		mPinView.requestFocus();

		inputMan = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMan.showSoftInput(mPinView, 0);
	}

	@Override
	public void onTextChanged(CharSequence arg, int start, int before, int count) {

		String sCode = arg.toString();

		if (sCode.length() > 0 && mClearBtn.getVisibility() != View.VISIBLE) {
			mClearBtn.setVisibility(View.VISIBLE);
		} else if (sCode.length() == 0 && mClearBtn.getVisibility() == View.VISIBLE) {
			mClearBtn.setVisibility(View.GONE);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {

		// Once detached there is no activity for getResources or the fragment manager, so typing
		// is ignored.
		if (getActivity() == null) {
			return;
		}

		String sCode = mPinView.getText().toString();
		String message = null;
		Resources res = getResources();

		// when the fourth digit is entered
		if (sCode.length() > 0 && sCode.length() == 4) {
			int enteredPin = Integer.parseInt(sCode);
			message = res.getString(R.string.pin_entry_enter_code);
			// Close the dialog if the code is correct
			if (Preferences.getInt(SettingKey.INT_APP_LOCK_KEY) == enteredPin) {
				// Close keyboard and reset view
				inputMan.hideSoftInputFromWindow(mPinView.getWindowToken(), 0);

				// Set the app Lock state change
				Preferences.putBoolean(SettingKey.BOOL_APP_LOCK, true);

				// The fragment is removed by a direct transaction rather than dismiss, and the
				// event is posted afterwards.
				getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();

				EventBus.post(EventType.SETTINGS_APPLOCK_STATE_CHANGE);
			} else {
				// A wrong PIN keeps the dialog open and shows the error text until the next full
				// entry.
				mMessageView.setText(res.getString(R.string.pin_entry_incorrect_code));
			}

			// Clearing re-enters afterTextChanged with empty text, which does nothing, and
			// onTextChanged hides the clear button.
			mPinView.setText("");
		}

		if (message != null) {
			mInstructionView.setText(message);
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.search_clear:
			mPinView.setText("");
			break;
		}
	}

	@Override
	public void dismiss() {

		super.dismiss();
		if (getActivity() != null) {
			FragmentManager fm = getActivity().getSupportFragmentManager();
			fm.beginTransaction().remove(this).commit();
			// executePendingTransactions runs the removal immediately instead of leaving it queued
			// on the main thread.
			fm.executePendingTransactions();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		getActivity().getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | LayoutParams.SOFT_INPUT_ADJUST_UNSPECIFIED);

		// This picks the same tablet or phone settings fragment as the full-screen PIN screen and
		// refreshes it if it exists.
		if (DeviceUtils.isTablet()) {
			ApplicationSettings appSettings = (ApplicationSettings) getActivity().getSupportFragmentManager().findFragmentByTag(Screen.SETTINGS.name());
			if (appSettings != null) {
				appSettings.refreshAppLockState();
			}
		} else {
			SettingOption option = (SettingOption) getActivity().getSupportFragmentManager().findFragmentByTag(Screen.APPLOCK_OPTIONS.name());
			if (option != null) {
				option.refreshAppLockState();
			}
		}
	}

	@Override
	public com.ixdario.philipstvapp.infra.ScreenId getScreenName() {
		return com.ixdario.philipstvapp.infra.ScreenId.APP_LOCK;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// setStyle takes effect only if called before the dialog is created, so onAttach is early
		// enough to make it a black, title-less full-screen dialog.
		setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		// Listeners are notified before back is forwarded to the host activity.
		EventBus.post(EventType.SETTINGS_APPLOCK_STATE_CHANGE);
		hostActivity.onBackPressed();
	}

}
