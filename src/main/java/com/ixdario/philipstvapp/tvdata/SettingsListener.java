package com.ixdario.philipstvapp.tvdata;

import java.util.Map;

/**
 * Menu setting listener for TV callback.
 * 
 */
public interface SettingsListener {
    
    /**
     * Invoked on success of fetching TV menu structure
     * @param inNodes TV menu nodes
     * @param inVersion MenuNode version
     */
    void onMenuStructure(Map inNodes, String inVersion);
    
    /**
     * Invoked with the translations collected from the TV
     * @param inTranslation Translation map
     */
    void onTranslations(Map inTranslation);
    
    /**
     * Invoked with the English translations collected from the TV
     * @param inSettings English translation map
     */
    void onCurrentSettings(Map inSettings);
}
