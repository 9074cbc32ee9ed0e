/*
 * Hosts the Ambilight Hue tablet screen as a fragment. It inflates a fixed layout, reports itself
 * as the ambilight overview screen, and sets the top bar title and left button when shown. It
 * keeps the hosting activity only between onAttach and onDetach, and onShown reads that activity's
 * topBar, so it works only while attached.
 */
package com.ixdario.philipstvapp.ambilighthue;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixdario.philipstvapp.JeevesLauncherActivity;
import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.Screen;
import com.ixdario.philipstvapp.base.BaseMainFragment;
import com.ixdario.philipstvapp.framework.TopBar;
import com.ixdario.philipstvapp.infra.ScreenId;

public class AmbilightHueTablet extends BaseMainFragment implements View.OnLongClickListener {

    /** Hosting activity */
    private JeevesLauncherActivity activity;

    /**
     * {@inheritDoc}
     */
    @Override
    public final ScreenId getScreenName() {
        return ScreenId.AMBILIGHT_OVERVIEW;
    }

    @Override
    public final boolean allowsBackNavigation() {
        // Returning false disallows back navigation from this screen.
        return false;
    }

    @Override
    public final void onShown() {
        super.onShown();
        TopBar topBar = activity.topBar;
        topBar.setTitle(getResources().getString(Screen.AMBILIGHTPLUS_HUE.labelResId));
        topBar.setupLeftButton(true);
    }

    @Override
    public final boolean isDockable() {
        return true;
    }

    @Override
    public void onAttach(Activity context) {
        // The cast requires the host to be a JeevesLauncherActivity; any other activity throws
        // ClassCastException here.
        this.activity = (JeevesLauncherActivity) context;
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ambilight_hue_tablet_layout, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference after detach means onShown must not run until the fragment is
        // attached again.
        this.activity = null;
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning false leaves long clicks unconsumed.
        return false;
    }
}
