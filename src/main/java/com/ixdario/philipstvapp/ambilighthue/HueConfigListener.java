/*
 * Receives AmbilightHueManager's outcomes: fetched lamps, a granted lock or finished post, and a
 * failed request.
 */
package com.ixdario.philipstvapp.ambilighthue;

import java.util.List;

interface HueConfigListener {
    void onLampsFetched(String str, int i, List list);

    void onLockGranted();

    void onRequestFailed();
}
