package com.ixdario.philipstvapp.search;

import com.ixdario.philipstvapp.tvdata.AppDevice;
import com.ixdario.upnp.UPnPAVObject;

/**
 * Callback for the search interface
 */
public interface SearchListener {
    /**
     * Search results listener
     * 
     * @param results result
     * @param device corresponding device
     */
    public void onResults(String searchTerm, UPnPAVObject[] results, AppDevice device);

    /**
     * Search finished for the search term
     * @param searchTerm search term
     */
    public void onSearchFinished(String searchTerm);

}
