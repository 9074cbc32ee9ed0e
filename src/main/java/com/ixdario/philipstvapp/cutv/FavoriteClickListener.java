/*
 * Click handler that flips the favorite flag through the engine's CutvManager. It uses the program
 * and index stored as selected on CutvDetails at click time, not data captured from any row.
 */
package com.ixdario.philipstvapp.cutv;

import android.view.View;

import com.ixdario.philipstvapp.epg.CutvManager;
import com.ixdario.philipstvapp.epg.EpgManager;
import com.ixdario.philipstvapp.epg.EpgView;
import com.ixdario.philipstvapp.services.AppEngine;

final class FavoriteClickListener implements View.OnClickListener {

    final CutvDetailsAdapter adapter;

    FavoriteClickListener(CutvDetailsAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View v) {
        EpgManager manager = AppEngine.getInstance().epgManager;
        if (manager != null) {
            CutvManager cutv = manager.todRecommender;
            if (cutv != null) {
                // Clears the manager's listener before the update; the EpgView cast picks that
                // setListener overload.
                cutv.setListener((EpgView) null);
                cutv.updateFavorite(!adapter.details.selectedProgram.favorite,
                        adapter.details.selectedProgram.id, adapter.details.selectedIndex);
            }
        }
    }
}
