/*
 * Runs a four-digit PIN entry screen that enables or disables the app lock, changes the PIN, or
 * creates a new PIN with a confirmation step. The caller sets the public state before the view is
 * built; onCreateView picks the title and prompt from it. afterTextChanged then advances the state
 * each time four characters are typed. Results are written to Preferences and announced with
 * SETTINGS_APPLOCK_STATE_CHANGE. onStop hides the keyboard again and asks the visible settings
 * fragment to refresh its lock display.
 */
package com.ixdario.philipstvapp.appsettings;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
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
import com.ixdario.philipstvapp.JeevesLauncherActivity;
import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.Screen;
import com.ixdario.philipstvapp.base.BaseMainFragment;
import com.ixdario.philipstvapp.infra.ScreenId;
import com.ixdario.philipstvapp.utils.Preferences;
import com.ixdario.philipstvapp.utils.SettingKey;
import com.ixdario.philipstvapp.utils.EventBus;
import com.ixdario.philipstvapp.utils.EventType;

public class AppLock extends BaseMainFragment implements TextWatcher, View.OnClickListener {

	private static final String TAG = AppLock.class.getSimpleName();

	private TextView mInstructionView;
	private TextView mMessageView;
	private EditText mPinView;
	private ImageView mClearBtn;
	private InputMethodManager inputMan;
	/**
	 * This is read in onCreateView and changed by afterTextChanged, so it must be assigned before
	 * the fragment's view is created.
	 */
	public SettingsAction state = SettingsAction.INIT;
	/**
	 * This holds the candidate PIN between its first entry and its confirmation. It is -1 until a
	 * PIN has been accepted.
	 */
	private int mCodeTemp = -1;

	@Override
	public final boolean isDockable() {
		return true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.app_lock, container, false);
		Resources res = getResources();

		view.findViewById(R.id.cancel).setOnClickListener(this);

		TextView titleView = (TextView) view.findViewById(R.id.lock_title);
		mInstructionView = (TextView) view.findViewById(R.id.task_title);
		mMessageView = (TextView) view.findViewById(R.id.task_status);

		mPinView = (EditText) view.findViewById(R.id.lock_pin);

		mClearBtn = (ImageView) view.findViewById(R.id.search_clear);
		mClearBtn.setOnClickListener(this);

		// The keyboard is forced visible for PIN entry; onStop switches it back to hidden.
		getActivity().getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

		String msg;
		switch (state) {
		case ENABLE:
			titleView.setText(res.getString(R.string.pin_entry_enable_code));
			msg = res.getString(R.string.pin_entry_enter_code);
			// If no PIN has been set yet, a new one has to be created first.
			int appLockPin = Preferences.getInt(SettingKey.INT_APP_LOCK_KEY);
			// Reset actions state to init state
			if (appLockPin == -1) {
				// ENABLE with no stored PIN falls back to INIT, so the first four digits start the
				// create-and-confirm sequence. The title still reads as enable.
				state = SettingsAction.INIT;
			}
			break;
		case DISABLE:
			titleView.setText(res.getString(R.string.pin_entry_disable_code));
			msg = res.getString(R.string.pin_entry_enter_code);
			break;
		case CHANGE_PASSWORD:
			titleView.setText(res.getString(R.string.pin_entry_change_code));
			msg = res.getString(R.string.pin_entry_enter_current_code);
			break;
		case INIT:
		default:
			titleView.setText(res.getString(R.string.pin_entry_enable_code));
			msg = res.getString(R.string.pin_entry_enter_code);
			break;
		}
		mInstructionView.setText(msg);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mPinView.addTextChangedListener(this);
		mPinView.requestFocus();

		inputMan = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		// requestFocus comes first so the keyboard opens on the PIN field.
		inputMan.showSoftInput(mPinView, 0);

	}

	@Override
	public void onTextChanged(CharSequence arg, int start, int before, int count) {

		String sCode = arg.toString();

		// The clear button is shown for any non-empty text and hidden once the field is empty.
		if (sCode.length() > 0 && mClearBtn.getVisibility() != View.VISIBLE) {
			mClearBtn.setVisibility(View.VISIBLE);
		} else if (sCode.length() == 0 && mClearBtn.getVisibility() == View.VISIBLE) {
			mClearBtn.setVisibility(View.GONE);
		}

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		// Empty, not used

	}

	@Override
	public void afterTextChanged(Editable s) {

		FragmentActivity activity = getActivity();
		// The exit paths below all go back through JeevesLauncherActivity, so nothing happens
		// without one.
		if (!(activity instanceof JeevesLauncherActivity)) {
			// Exit when an activity was not found
			return;
		}

		String sCode = mPinView.getText().toString();
		String message = null;
		Resources res = getResources();

		// when the fourth digit is entered
		if (sCode.length() > 0 && sCode.length() == 4) {
			// The PIN is compared as an int, so leading zeros drop: typing 0042 gives 42 and
			// matches a stored 42.
			int enteredPin = Integer.parseInt(sCode);

			switch (state) {
			case DISABLE: {
				message = res.getString(R.string.pin_entry_enter_code);
				// Return to previous screen if the code is correct

				FragmentActivity currentActivity = getActivity();
				if (currentActivity instanceof JeevesLauncherActivity) {
					int appLockPin = Preferences.getInt(SettingKey.INT_APP_LOCK_KEY);
					// A matching PIN turns the lock flag off and leaves the screen. A wrong PIN
					// keeps the state so the user can retry.
					if (appLockPin == enteredPin) {
						// Close keyboard and reset view
						inputMan.hideSoftInputFromWindow(mPinView.getWindowToken(), 0);

						// Set the app Lock state change
						Preferences.putBoolean(SettingKey.BOOL_APP_LOCK, false);

						((JeevesLauncherActivity) currentActivity).onBackPressed();

						EventBus.post(EventType.SETTINGS_APPLOCK_STATE_CHANGE);
					} else {
						mMessageView.setText(res.getString(R.string.pin_entry_incorrect_code));
					}
				}
				break;
			}
			case ENABLE:
				message = res.getString(R.string.pin_entry_enter_code);
				// Return to previous screen if the code is correct
				if (Preferences.getInt(SettingKey.INT_APP_LOCK_KEY) == enteredPin) {
					// Close keyboard and reset view
					inputMan.hideSoftInputFromWindow(mPinView.getWindowToken(), 0);

					// Set the app Lock state change
					Preferences.putBoolean(SettingKey.BOOL_APP_LOCK, true);

					FragmentActivity currentActivity = getActivity();
					if (currentActivity instanceof JeevesLauncherActivity) {
						((JeevesLauncherActivity) currentActivity).onBackPressed();
					}

					EventBus.post(EventType.SETTINGS_APPLOCK_STATE_CHANGE);
				} else {
					mMessageView.setText(res.getString(R.string.pin_entry_incorrect_code));
				}
				break;
			case CHANGE_PASSWORD:
				// Example: with 1234 stored, typing 1234 moves the state to INIT and asks for a
				// new code. Typing 5678 then hits the default branch and asks for confirmation.
				// Typing 5678 again saves it.
				if (Preferences.getInt(SettingKey.INT_APP_LOCK_KEY) == enteredPin) {
					// Set pending update pin
					mCodeTemp = enteredPin;

					message = res.getString(R.string.pin_entry_enter_new_code);
					state = SettingsAction.INIT;

					// Reset view
					mMessageView.setText("");
				} else {
					mMessageView.setText(res.getString(R.string.pin_entry_incorrect_code));
					message = null;
				}

				break;
			case CONFIRM_INIT:
				// confirm the pin
				if (mCodeTemp == enteredPin) {
					// Close keyboard and reset view
					inputMan.hideSoftInputFromWindow(mPinView.getWindowToken(), 0);

					// set pin lock
					Preferences.putInt(SettingKey.INT_APP_LOCK_KEY, enteredPin);
					Preferences.putBoolean(SettingKey.BOOL_APP_LOCK, true);

					((JeevesLauncherActivity) activity).onBackPressed();

					EventBus.post(EventType.SETTINGS_APPLOCK_STATE_CHANGE);
					message = null;
				} else {
					mMessageView.setText(res.getString(R.string.pin_entry_incorrect_code));
					message = null;
				}
				break;
			default:
				// Prompt the user to confirm the PIN they entered as the new PIN
				mCodeTemp = enteredPin;
				message = res.getString(R.string.pin_entry_confirm_new_code);
				state = SettingsAction.CONFIRM_INIT;

				// Reset view
				mMessageView.setText("");
				break;
			}

			// Clearing the field re-enters afterTextChanged with empty text, which changes
			// nothing, and onTextChanged hides the clear button. The outer call then applies
			// message.
			mPinView.setText("");
		}

		// A null message leaves the current instruction in place, for example after a wrong PIN.
		if (message != null) {
			mInstructionView.setText(message);
		}

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.cancel:
			// Cancel changes no preference but still posts the event, so listeners re-read the
			// unchanged lock state.
			EventBus.post(EventType.SETTINGS_APPLOCK_STATE_CHANGE);
			FragmentActivity activity = getActivity();
			if (activity instanceof JeevesLauncherActivity) {
				((JeevesLauncherActivity) activity).onBackPressed();
			}
			break;
		case R.id.search_clear:
			mPinView.setText("");
			break;

		}
	}

	@Override
	public void onStop() {
		super.onStop();
		getActivity().getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | LayoutParams.SOFT_INPUT_ADJUST_UNSPECIFIED);

		// On tablets the lock state is shown by the SETTINGS fragment; on phones it is shown by
		// the APPLOCK_OPTIONS fragment. Whichever is present is refreshed.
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
	public ScreenId getScreenName() {
		// This screen reports itself as OTHER, not as a settings screen.
		return ScreenId.OTHER;
	}
}
