/*
 * Callback for Ambilight logic to report a selected source, four changed colours, errors, messages
 * and loading state to its view.
 */
package com.ixdario.philipstvapp.ambilight;

import com.ixdario.philipstvapp.request.RgbColor;

public interface AmbilightCallback {

    void onSourceSelected(int i);

    void onColorsChanged(RgbColor rgbcolor, RgbColor rgbcolor1, RgbColor rgbcolor2, RgbColor rgbcolor3);

    void showError(String s);

    void showMessage(String s);

    void showLoading();

    void hideLoading();
}
