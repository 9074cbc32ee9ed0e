package com.ixdario.philipstvapp.model;

/**
 * An item of the TV's media server content (a recording) that the take-away player lists.
 */
public interface ContentItem extends MediaItem {
}
