/*
 * Shows a read-only About screen with the app's release date, version and supported OS, plus the
 * connected TV's IP address, firmware, NetTV and API versions. onCreateView only inflates the
 * layout. onActivityCreated then reads the current device from getDeviceManager and fills each
 * label as a resource prefix, a space and a value. onShown retitles the launcher's top bar, and a
 * long press on the version line posts the developer-mode event.
 */
package com.ixdario.philipstvapp.appsettings;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdario.philipstvapp.DeviceUtils;
import com.ixdario.philipstvapp.JeevesLauncherActivity;
import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.Screen;
import com.ixdario.philipstvapp.base.BaseMainFragment;
import com.ixdario.philipstvapp.tvdata.AppDevice;
import com.ixdario.philipstvapp.framework.TopBar;
import com.ixdario.philipstvapp.infra.ScreenId;
import com.ixdario.philipstvapp.model.TvDevice;
import com.ixdario.philipstvapp.utils.EventBus;
import com.ixdario.philipstvapp.utils.EventType;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class About extends BaseMainFragment implements View.OnLongClickListener {

	private static final String TAG = About.class.getSimpleName();

	@Override
	public final boolean isDockable() {
		return true;
	}

	/**
	 * The top bar is changed only when the host is a JeevesLauncherActivity. Its title comes from
	 * the SETTINGS_ABOUT screen label, and setupLeftButton gets true only on non-tablet devices.
	 */
	@Override
	public final void onShown() {
		super.onShown();
		FragmentActivity activity = getActivity();
		if (activity instanceof JeevesLauncherActivity) {
			JeevesLauncherActivity jeevesLauncher = (JeevesLauncherActivity) activity;
			TopBar topBar = jeevesLauncher.topBar;
			topBar.setTitle(getResources().getString(Screen.SETTINGS_ABOUT.labelResId));
			topBar.setupLeftButton(!DeviceUtils.isTablet());
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		View v = inflater.inflate(R.layout.about, container, false);

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// getView is null when no view was created; in that case none of the labels are filled.
		View aboutView = getView();
		if (aboutView != null) {
			TvDevice device = null;
			AppDevice appDevice = getDeviceManager();
			String activeIp = null;

			// With a device manager, the stored device record and its active IP are used. Without
			// one, an empty TvDevice is created so the field reads below still have an object to
			// read from.
			if (appDevice != null) {
				device = appDevice.dbDevice;
				activeIp = appDevice.getActiveIp();
			} else {
				device = new TvDevice();
			}

			TextView buildDate = (TextView) aboutView.findViewById(R.id.about_release_date);
			// The date is formatted as four-digit year, month and day, separated by hyphens, using
			// the default locale.
			String sDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(DeviceUtils.getReleaseDate());
			buildDate.setText(getResources().getString(R.string.settings_rel_date) + " " + sDate);

			// Application Version info
			TextView version = (TextView) aboutView.findViewById(R.id.about_app_version);
			version.setText(getResources().getString(R.string.settings_version_number) + " "
					+ DeviceUtils.getAppVersion());
			// This fragment is the listener, so a long press here lands in onLongClick below.
			version.setOnLongClickListener(this);

			TextView requiredOSVersion = (TextView) aboutView.findViewById(R.id.about_supported_os_version);
			requiredOSVersion
					.setText(getResources().getString(R.string.settings_supported_OS)
							+ " "
							+ getResources()
									.getString(R.string.settings_app_supported_os_version));

			// TV ip address
			TextView tvIpAddress = (TextView) aboutView.findViewById(R.id.about_tv_ip_address);
			tvIpAddress.setText(getResources().getString(R.string.settings_TV_ip) + " " + activeIp);

			// TV model number
			TextView tvModelNumber = (TextView) aboutView.findViewById(R.id.about_tv_model_number);
			tvModelNumber.setText(getResources().getString(R.string.settings_TV_model) + " " + device.firmware);

			// TV NetTV version
			TextView netTvVersion = (TextView) aboutView.findViewById(R.id.about_nettv_version);
			netTvVersion.setText(getResources().getString(R.string.settings_NetTV_version) + " " + device.nettvVersion);

			// TV JSON version
			TextView jsonTvVersion = (TextView) aboutView.findViewById(R.id.about_json_version);
			jsonTvVersion.setText(getResources().getString(R.string.settings_JSON_version) + " " + device.apiVersion);
		}
	}

	@Override
	public boolean onLongClick(View v) {
		// Returning true consumes the long press, so the view does not go on to treat it as a
		// normal click.
		EventBus.post(EventType.APP_DEVELOPER_MODE);
		return true;
	}

	@Override
	public ScreenId getScreenName() {
		// The screen is reported under the general SETTING id rather than one of its own.
		return ScreenId.SETTING;
	}

}
