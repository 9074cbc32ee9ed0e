/*
 * Lists the VOD listing categories; each constant carries the lowercase key returned by toString,
 * which VodFragment uses as the genre name when loading.
 */
package com.ixdario.philipstvapp.vod;

public enum VodCategory {
    
    POPULAR     ("popular"),
    RECOMMENDED ("recommended"),
    ALL_STORES   ("all_stores"),
    SPECIFIC_GENRE ("specific_genre");
    
    VodCategory (String name) { this.value = name; }
    
    final String value;
    
    @Override public final String toString() { return value; }
    
}
