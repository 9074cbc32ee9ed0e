package com.ixdario.philipstvapp.vod;

import java.util.List;
import java.util.Map;

/**
 * Callbacks for loading VOD genres and VOD items.
 */
public interface VodListener {

    /**
     * When the genre list is fetched for a Vod category.
     * 
     * @param genre map of genres.
     * @param forceGenreInsertion true to apply the map even when it is empty
     */
    public void onGenresFetched(Map genre, boolean forceGenreInsertion);

    /**
     * After the list of vod data is fetched.
     * 
     * @param program item list based on {@code genre}
     * @param genre the name of genre.
     */

    public void onVodDataFetched(List program, String genre);
    
    /**
     * resets the selection that was made to the first element
     */
    public void resetSelection();
    
    /**
     * this is invoked when there is a error fetching the genres
     */
    public void onGenresError();

}
