package com.ixdario.philipstvapp.ambilighthue;

import android.view.View;

/**
 * Told by the HueBulbPlacementOverlay when a lamp is taken and where it is moved to.
 */
interface BulbConfigChangeListener {
    void onBulbCaptured(View bulb);

    /**
     * @param mode  what the lamp is placed by
     * @param tag   the lamp's identifier (the bulb view's tag)
     * @param label the label of the ScreenSide or ViewerPlacement the lamp is in now, null when in none
     */
    void onBulbMoved(PlacementMode mode, String tag, String label);
}
