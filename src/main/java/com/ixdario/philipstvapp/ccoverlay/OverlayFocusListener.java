/*
 * Callback contract through which a list overlay reports focus, selection, visibility and mute
 * changes and has each row bound for a position.
 */
package com.ixdario.philipstvapp.ccoverlay;

public interface OverlayFocusListener {
    public void initDimensions();
    public void onItemFocused(int position);
    public void bindItem(ItemViewHolder holder, int position);
    public void onOverlayVisibility(boolean isVisible);
    public void onItemSelected(int position);
    public void onMuteToggled(boolean muted);
}
