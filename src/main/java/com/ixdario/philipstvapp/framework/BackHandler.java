package com.ixdario.philipstvapp.framework;

/**
 * A host (the launcher activity) that can close the content shown in its panel.
 */
public interface BackHandler {
    /**
     * Closes what the panel shows; the caller gets nothing back.
     */
    void hideContent();
}
