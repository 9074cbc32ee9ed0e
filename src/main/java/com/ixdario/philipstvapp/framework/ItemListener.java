package com.ixdario.philipstvapp.framework;

/**
 * Told when a {@link BrowseItem} has new content (children loaded, selection changed).
 */
public interface ItemListener {
    /**
     * item is the BrowseItem whose content changed.
     */
    void onItemChanged(BrowseItem item);
}
