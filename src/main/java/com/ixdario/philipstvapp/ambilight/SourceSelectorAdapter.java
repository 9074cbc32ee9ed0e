/*
 * Feeds the Ambilight mode list from the fragment's presenter. Counts, labels and sub-labels come
 * from the presenter. Clicking the take-back control clears the pending switch and reapplies the
 * active mode.
 */
package com.ixdario.philipstvapp.ambilight;

import android.app.Activity;
import android.view.View;

import com.ixdario.philipstvapp.utils.NodeStaticStructure;

public final class SourceSelectorAdapter extends AmbilightModeAdapter {

    final AmbilightFragment fragment;

    public SourceSelectorAdapter(AmbilightFragment fragment) {
        this.fragment = fragment;
        String tag = AmbilightFragment.TAG;
    }

    @Override
    public final int getModeCount() {
        String tag = AmbilightFragment.TAG;
        return fragment.presenter.countAvailableModes();
    }

    @Override
    public final String getLabel(int i) {
        AmbilightPresenter presenter = fragment.presenter;
        int index = i;
        // While a switch is pending, every row shows the label of the ambilight_follow_app mode,
        // whatever index is asked for.
        if (presenter.isPendingSwitch) {
            index = presenter.indexOfMode("ambilight_follow_app");
        }
        String s = ((NodeStaticStructure) presenter.modes.get(index)).stringId;
        return presenter.tvDataManager.getAmbilightNodeName(s);
    }

    @Override
    public final Activity getActivity() {
        return fragment.launcherActivity;
    }

    @Override
    public final String getSubLabel(int i) {
        return fragment.presenter.presetLabel(i);
    }

    @Override
    public final boolean isTakeBackControlVisible() {
        return fragment.presenter.isPendingSwitch;
    }

    @Override
    public final void onClick(View view) {
        AmbilightPresenter presenter = fragment.presenter;
        // The flag is cleared before applyActiveMode; after that, isTakeBackControlVisible, which
        // reads the same flag, returns false.
        presenter.isPendingSwitch = false;
        presenter.applyActiveMode();
    }
}
