package com.ixdario.philipstvapp.model;

/**
 * An item the take-away player can show and play: a channel or a recording.
 */
public interface MediaItem {

    /** The name shown for the item. */
    String getName();

    /** The title of the item. */
    String getTitle();

    /** The id of the stream, the same for the same channel or recording. */
    String getStreamId();

    /** The path of the stream on the TV's media server, or null when not known yet. */
    String getPlayUrl();

    /** The UDN of the media server holding the item, or null when not known. */
    String getUdn();

    /** Whether the item can be played on the phone (take-away TV). */
    boolean isTadable();
}
