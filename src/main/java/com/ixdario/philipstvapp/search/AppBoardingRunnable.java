/*
 * Shows the search results for a query, plus a one-time onboarding overlay the first time this
 * happens. When run, it applies only if the layout's clear button is visible. On the first such
 * run, it adds an AppBoardingOverlay fragment over the launcher and records in preferences that
 * the overlay was shown. It then switches the layout to its results state and hands the held map
 * of groups to the search adapter.
 */
package com.ixdario.philipstvapp.search;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.ixdario.philipstvapp.JeevesLauncherActivity;
import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.appboarding.AppBoardingOverlay;
import com.ixdario.philipstvapp.utils.Preferences;
import com.ixdario.philipstvapp.utils.SettingKey;

import java.util.Map;

final class AppBoardingRunnable
    implements Runnable
{
    final Searchlayout layout;
    final Map items;

    AppBoardingRunnable(Searchlayout searchlayout, Map map)
    {
        layout = searchlayout;
        items = map;
    }

    public final void run()
    {
        Context context = layout.getContext();
        // When the clear button is not VISIBLE (0) at run time, nothing at all is applied,
        // including the adapter groups.
        if(context != null && layout.findViewById(R.id.search_layout_search_clear).getVisibility() == 0)
        {
            // The layout's context must be a JeevesLauncherActivity, or this cast throws
            // ClassCastException.
            JeevesLauncherActivity jeeveslauncheractivity = (JeevesLauncherActivity)context;
            // The search onboarding overlay is shown only once
            if(!Preferences.getBoolean(SettingKey.BOOL_APPBOARDING_SEARCH))
            {
                AppBoardingOverlay appboardingoverlay = new AppBoardingOverlay();
                FragmentTransaction fragmenttransaction = jeeveslauncheractivity.fragmentManager.beginTransaction();
                Fragment fragment = jeeveslauncheractivity.fragmentManager.findFragmentByTag(AppBoardingOverlay.class.getSimpleName());
                // The overlay is added only when none with the same tag is attached and the
                // activity is not finishing. commitAllowingStateLoss lets the commit go through
                // even after the activity state is saved.
                if(fragment == null && !jeeveslauncheractivity.isFinishing())
                    fragmenttransaction.replace(R.id.jeeves_layout, appboardingoverlay, AppBoardingOverlay.class.getSimpleName()).addToBackStack(AppBoardingOverlay.class.getSimpleName()).commitAllowingStateLoss();
                // The flag is set even when the overlay was skipped above, so it is not tried
                // again.
                Preferences.put(SettingKey.BOOL_APPBOARDING_SEARCH, true);
            }
            Searchlayout.showSearchResults(layout);
            // 8 is GONE and 0 is VISIBLE.
            layout.clearButton.setVisibility(8);
            layout.micButton.setVisibility(0);
            layout.searchAdapter.setGroups(items);
            layout.searchAdapter.notifyDataSetChanged();
        }
    }
}
