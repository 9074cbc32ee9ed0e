/*
 * A mutable key and value string pair; both stay null until assigned.
 */
package com.ixdario.philipstvapp.tvdata;

public final class TextPair {
    public String key = null;
    public String value = null;
}
