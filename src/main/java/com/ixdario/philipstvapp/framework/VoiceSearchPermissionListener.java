/*
 * Callback for the microphone permission request: when the result is granted it opens the left
 * panel's search in voice mode; any other result leaves everything as it is.
 */
package com.ixdario.philipstvapp.framework;

import android.support.annotation.NonNull;

import com.ixdario.philipstvapp.base.PermissionCallback;
import com.ixdario.philipstvapp.base.PermissionResult;
import com.ixdario.philipstvapp.search.SearchMode;

/**
 * Opens the voice search once the microphone permission is granted.
 */
final class VoiceSearchPermissionListener implements PermissionCallback {

    final LeftPanel panel;

    VoiceSearchPermissionListener(LeftPanel panel) {
        this.panel = panel;
    }

    @Override
    public final void onPermissionResult(@NonNull PermissionResult result) {
        if (result == PermissionResult.GRANTED) {
            panel.showSearch(SearchMode.VOICE_SEARCH);
        }
    }
}
