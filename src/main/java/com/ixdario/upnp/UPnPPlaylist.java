/*
 * Holds playlist properties in private fields and exposes them through two keyed getter/setter
 * pairs, one for integers and one for strings, chosen by the UPnP_PLAYLIST_ constants. A setter
 * stores a value only for a key that its own switch lists, and the matching getter reads the same
 * field back. A key of the wrong kind is ignored by a setter and gets a fallback value from a
 * getter.
 */
package com.ixdario.upnp;

public class UPnPPlaylist
{
    /**
     * Integer keys are 1 and 3, and string keys are 6 to 9; each key is handled only by the
     * accessor pair whose switch lists it.
     */
    public static final int UPnP_PLAYLIST_MAX_CHUNK_LENGTH = 1;
    public static final int UPnP_PLAYLIST_TOTAL_LENGTH_AVAILABLE = 3;
    public static final int UPnP_PLAYLIST_CURRENT_MIME_TYPE = 6;
    public static final int UPnP_PLAYLIST_STATE = 7;
    public static final int UPnP_PLAYLIST_CURRENT_EXTENDED_TYPE = 8;
    public static final int UPnP_PLAYLIST_ALLOWED_FORMATS = 9;

    /**
     * Default is text/xml
     */
    private String mPlaylistCurrentMIMEType = "text/xml";
    /**
     * Default is Idle.
     */
    private String mPlaylistState = "Idle";

    /**
     * Both start null, so getStringValue returns null for these keys until they are set, unlike
     * the defaults above.
     */
    private String mPlaylistCurrentExtendedType = null;
    private String mPlaylistAllowedFormats = null;

    private int mPlaylistMaxChunkLength = 0;
    private int mPlaylistTotalLengthAvail = 0;

    /**
     * Gets a specified Integer information of the file.
     */
    public int getIntegerValue( int createType )
    {
        // Returned unchanged for any key other than the two integer keys, e.g.
        // getIntegerValue(UPnP_PLAYLIST_STATE) gives -1.
        int integerValue = -1;

        switch( createType ){
            case UPnP_PLAYLIST_MAX_CHUNK_LENGTH:
                integerValue = mPlaylistMaxChunkLength;
                break;

            case UPnP_PLAYLIST_TOTAL_LENGTH_AVAILABLE:
                integerValue = mPlaylistTotalLengthAvail;
                break;
        }

        return integerValue;
    }

    /**
     * Gets a specified String information of the file.
     */
    public String getStringValue( int createType )
    {
        // Unknown keys yield the empty string, while a known key can still yield null if its field
        // was never set or was set to null.
        String stringValue = "";

        switch( createType ){
            case UPnP_PLAYLIST_CURRENT_MIME_TYPE:
                stringValue = mPlaylistCurrentMIMEType;
                break;

            case UPnP_PLAYLIST_STATE:
                stringValue = mPlaylistState;
                break;

            case UPnP_PLAYLIST_CURRENT_EXTENDED_TYPE:
                stringValue = mPlaylistCurrentExtendedType;
                break;

            case UPnP_PLAYLIST_ALLOWED_FORMATS:
                stringValue = mPlaylistAllowedFormats;
                break;
        }

        return stringValue;
    }

    /**
     * Sets a specified Integer type information for the file.
     */
    public void setIntegerValue( int createType, int intValue )
    {

        // Keys not listed fall through with no effect, so calling this with a string key such as
        // UPnP_PLAYLIST_STATE changes nothing.
        switch( createType )
        {
            case UPnP_PLAYLIST_MAX_CHUNK_LENGTH:
                mPlaylistMaxChunkLength = intValue;
                break;

            case UPnP_PLAYLIST_TOTAL_LENGTH_AVAILABLE:
                mPlaylistTotalLengthAvail = intValue;
                break;
        }
    }

    /**
     * Sets a specified String type information for the file.
     */
    public void setStringValue( int createType, String stringValue )
    {

        switch( createType )
        {
            case UPnP_PLAYLIST_CURRENT_MIME_TYPE:
                mPlaylistCurrentMIMEType = stringValue;
                break;

            case UPnP_PLAYLIST_STATE:
                mPlaylistState = stringValue;
                break;

            case UPnP_PLAYLIST_CURRENT_EXTENDED_TYPE:
                mPlaylistCurrentExtendedType = stringValue;
                break;

            case UPnP_PLAYLIST_ALLOWED_FORMATS:
                mPlaylistAllowedFormats = stringValue;
                break;
        }
    }

}
