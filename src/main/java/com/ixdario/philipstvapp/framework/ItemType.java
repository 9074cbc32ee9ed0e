package com.ixdario.philipstvapp.framework;

/**
 * What a {@link BrowseItem} holds; decides how menus and result lists show it.
 */
public enum ItemType {
    /**
     * A new kind must be handled wherever menus and lists switch on it.
     */
    FOLDER, MIXED, AUDIO, VIDEO, IMAGE, CHANNEL_ITEM, NOW_ON_TV, EPG_ITEM, RECORDING_ITEM, APP_ITEM, VOD_ITEM, CUTV_ITEM
}
