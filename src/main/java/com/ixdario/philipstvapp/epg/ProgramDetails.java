/*
 * Holds the details of one program: clid as text, title, image url, description, rating, year,
 * genre, and lists of cast, crew and tags. toString prints only the first four.
 */
package com.ixdario.philipstvapp.epg;

import java.util.List;

public final class ProgramDetails {
    public String clid;
    /** title of the program*/
    public String title;
    /** image url */
    public String imageUrl;
    public String description;
    public String rating;
    public String year;
    public String genre;
    public List cast;
    List crew;
    public List tags;

    @Override
    public final String toString() {
        return "[ CLID:" + clid + ",Title:" + title + ",ImageURL:" + imageUrl + ",Description:" + description + "]";
    }
}
