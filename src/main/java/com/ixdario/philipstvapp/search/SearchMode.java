/*
 * Whether a search is typed as text or spoken by voice.
 */
package com.ixdario.philipstvapp.search;

public enum SearchMode {
    TEXT_SEARCH, VOICE_SEARCH
}
