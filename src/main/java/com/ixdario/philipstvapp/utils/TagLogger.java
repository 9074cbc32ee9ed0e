package com.ixdario.philipstvapp.utils;

/**
 * A logger bound to one log tag.
 */
public final class TagLogger {

    public final String tag;

    public TagLogger(String tag) {
        this.tag = tag;
    }
}
