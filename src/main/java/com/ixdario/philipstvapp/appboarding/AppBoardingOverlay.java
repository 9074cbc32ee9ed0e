/*
 * Fragment that shows the boarding help layout and closes when the user taps anywhere on it,
 * through the host activity's back handling. On each resume it positions the indicator views using
 * a stored width, read from a key chosen by the current orientation. The data indicator gets a
 * left margin that puts its centre at half that width. On tablets the search indicator is raised
 * by half its own measured height. On phones the logos block is raised the same way.
 */
package com.ixdario.philipstvapp.appboarding;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ixdario.philipstvapp.DeviceUtils;
import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.base.BaseFragment;
import com.ixdario.philipstvapp.infra.ScreenId;
import com.ixdario.philipstvapp.utils.Preferences;
import com.ixdario.philipstvapp.utils.SettingKey;

/**
 * Overlay screen showing help text related to application boarding.
 */
public class AppBoardingOverlay extends BaseFragment {

	@Override
	public final ScreenId getScreenName() {
		
		return ScreenId.OVERLAY_HELP;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		
		final View view = inflater.inflate(R.layout.appboarding_search, container, false);
		// The listener casts the host activity to JeevesLauncherActivity, so the overlay has to be
		// hosted by that activity.
		view.setOnClickListener(new BackClickListener(this));
		
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		final int orientation = this.getResources().getConfiguration().orientation;

		final SettingKey settingKey;

		// Orientation picks between the portrait and landscape width keys.
		if (orientation == Configuration.ORIENTATION_PORTRAIT || orientation == 7) {

			settingKey = SettingKey.INT_TP_LP_PR_WIDTH;
		} else {

			settingKey = SettingKey.INT_TP_LP_LS_WIDTH;
		}

		final int appBoardingWidth   = Preferences.getInt(settingKey);
		// Half the stored width. For example, 800 gives 400, so a 60-pixel-wide indicator gets a
		// left margin of 400 - 30 = 370 and its centre sits at 400.
		final int leftMargin         = appBoardingWidth / 2;

		final View searchIndicator = this.getView().findViewById(R.id.search_help);
		// A spec of 0 is UNSPECIFIED, so the view reports its natural size before layout; the
		// margins below need that size.
		searchIndicator.measure(0, 0);
		if (DeviceUtils.isTablet()) {
			LinearLayout.LayoutParams searchIndicatorParams = (LinearLayout.LayoutParams) searchIndicator.getLayoutParams();
			// A negative top margin of half the height, for example -20 for a 40-pixel view, lifts
			// the view upward by that amount.
			searchIndicatorParams.setMargins(0, - searchIndicator.getMeasuredHeight() / 2, 0, 0);
			searchIndicator.setLayoutParams(searchIndicatorParams);
		}

		final View dataIndicator = this.getView().findViewById(R.id.data_indicator);
		dataIndicator.measure(0, 0);
		if (DeviceUtils.isTablet()) {
			LinearLayout.LayoutParams dataIndicatorParams = (LinearLayout.LayoutParams) dataIndicator.getLayoutParams();
			dataIndicatorParams.setMargins(leftMargin - dataIndicator.getMeasuredWidth() / 2, 0, 0, 0);
			dataIndicator.setLayoutParams(dataIndicatorParams);
		} else {
			LinearLayout.LayoutParams dataIndicatorParams = (LinearLayout.LayoutParams) dataIndicator.getLayoutParams();
			dataIndicator.setLayoutParams(dataIndicatorParams);

			// On phones the logos block is measured the same way and raised by half its measured
			// height.
			LinearLayout logos = (LinearLayout)this.getView().findViewById(R.id.boarding_layout);
			LinearLayout.LayoutParams logosParams = (LinearLayout.LayoutParams)logos.getLayoutParams();
			dataIndicatorParams.setMargins(leftMargin - dataIndicator.getMeasuredWidth() / 2, 0, 0, 0);
			logos.measure(0,0);
			logosParams.setMargins(0, - logos.getMeasuredHeight()/2, 0, 0);
		}
	}
}
