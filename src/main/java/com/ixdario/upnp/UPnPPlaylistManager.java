package com.ixdario.upnp;

import com.ixdario.upnp.log.Alog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * This Class manages all the playlist handling.
 * It is mainly to create and maintain the Saved Playlist.
 *
 */
public class UPnPPlaylistManager
{

    /**
     * TAG is the TAG for logs.
     */
    private static final String TAG = UPnPPlaylistManager.class.getSimpleName();

    /**
     * Subdirectory of playlistDir. Each playlist is stored there as <name>.xml.
     */
    private static final String PLAYLIST_DIR = "playlist";

    /**
     * Maximum number of saved playlists.
     */
    private static final int MAX_NO_OF_PLAYLIST = 20;
    /**
     * Returned by savePlaylist when creating one more playlist would exceed MAX_NO_OF_PLAYLIST.
     */
    private static final int MAX_PLAYLIST_REACHED = 304;

    /**
     * In-memory playlist names, without extension. savePlaylist, getSavedPlaylist and
     * renamePlaylist consult this list, not the disk.
     */
    private final ArrayList< String > listOfPlaylistObject = new ArrayList< String >();


    private UPnPControlPoint mControlPoint = null;
    private String playlistPath = null;
    /**
     * UPnPPlaylistManager is the default contructor for the Saved Nodes.
     * @param controlPoint object of the UPnPControlPoint
     * @param playlistDir directory that holds the playlist folder
     */
    public UPnPPlaylistManager( UPnPControlPoint controlPoint, String playlistDir )
    {
        mControlPoint = controlPoint;
        playlistPath = playlistDir;

        File file = new File( playlistDir + "/" + PLAYLIST_DIR );

        // mkdir creates only the last path component, so playlistDir itself must already exist.
        if( !file.exists() ){
            file.mkdir();

            listOfPlaylistObject.clear();
        }else{
            recoverSavedPlaylist();
        }
    }

    /**
     * Rebuilds the name list from the directory and returns it, or returns null on
     * SecurityException. Text after the last dot is stripped whatever the extension, so "a.b.xml"
     * becomes "a.b". Names without a dot are skipped.
     */
    private String[] recoverSavedPlaylist()
    {
        File file = new File( playlistPath + "/" + PLAYLIST_DIR );

        try{
            if( file.exists() )
            {
                listOfPlaylistObject.clear();

                String []list = file.list();
                for( String s : list )
                {
                    int dot = s.lastIndexOf( '.' );
                    if( dot >= 0 )
                    {
                        String s2 = s.substring( 0, dot );
                        Alog.i(TAG, "file name: "+s2);
                        listOfPlaylistObject.add( s2 );
                    }
                }
            }
        }catch( SecurityException e ){
            Alog.i( TAG, "SecurityException in createSavedPlaylist: " + e.getMessage() );
            // stop further action and return null!
            return null;
        }

        String[] list111 = new String[ listOfPlaylistObject.size() ];
        list111 = listOfPlaylistObject.toArray( list111 );

        return list111;
    }

    /**
     * Resolves <playlist>.xml inside the playlist directory and compares its canonical parent with
     * the canonical directory. Names such as "../x" or "a/b" resolve elsewhere and are rejected.
     * An IOException also gives false.
     */
    private boolean isInPlaylistDir( String playlist )
    {
        File dir = new File( playlistPath + "/" + PLAYLIST_DIR );
        File file = new File( dir, playlist + ".xml" );

        try{
            return file.getParentFile().getCanonicalFile().equals( dir.getCanonicalFile() );
        }catch( IOException e ){
            Alog.i( TAG, "IOException in isInPlaylistDir: " + e.getMessage() );
            return false;
        }
    }

    /**
     * Method to simply check whether the playlist is existing in the media server.
     * @param playlist the pName of the playlist that needs to be checked.
     * @return true if the playlist is existing and false if not.
     */
    public boolean checkIfFileExist( String playlist )
    {
        if( !isInPlaylistDir( playlist ) ){
            return false;
        }

        File file = new File( playlistPath +"/"+ PLAYLIST_DIR +"/"+ playlist +".xml" );
        boolean fileExists = file.exists();

        return fileExists;
    }


    /**
     * Deletes the Saved Playlist.
     * @param playlist playlist to be deleted.
     */
    public boolean deletePlaylist( String playlist )
    {
        boolean isDeleted = false;

        if( !isInPlaylistDir( playlist ) ){
            return isDeleted;
        }

        File file = new File( playlistPath +"/"+ PLAYLIST_DIR +"/"+ playlist +".xml" );

        try{
            //methods will excercised only if the file exists.
            if( file.exists() )
            {
                isDeleted = file.delete();

                if( isDeleted ){
                    // The list changes only after the file was really deleted.
                    if( listOfPlaylistObject.contains( playlist ) ){
                        listOfPlaylistObject.remove( playlist );
                    }
                }
            }
        }catch( SecurityException e ){
            Alog.i( TAG, "SecurityException in deletePlaylist: "+e.getMessage() );
        }

        return isDeleted;
    }

    /**
     * Gets the Saved Playlist.
     * @param playlist playlist to get.
     * @return list of the Files of the playlist.
     */
    public UPnPAVObject[] getSavedPlaylist( String playlist )
    {
        UPnPAVObject[] songList = null;
        String fileName;

        // Only names in the in-memory list are served. A file on disk that is missing from the
        // list gives null.
        if( (playlist != null) && listOfPlaylistObject.contains( playlist ) ){


            fileName = playlistPath +"/"+ PLAYLIST_DIR +"/"+ playlist +".xml";

            songList = mControlPoint.getSavedPlaylist( fileName );
        }

        return songList;
    }

    /**
     * Gets all the  Saved Playlists.
     * @return list of the playlist names.
     */
    public String[] getSavedPlaylistNames()
    {
        String[] array = null;

        // An empty list triggers a rescan of the directory, which may return null.
        if( listOfPlaylistObject.size() > 0 )
        {
            Alog.i( TAG,  "listOfPlaylistObject not null" );
            array = new String[listOfPlaylistObject.size()];
            array = listOfPlaylistObject.toArray( array );
        }else{
            array = recoverSavedPlaylist();
        }

        return array;
    }

    /**
     * Rename the Saved Playlist.
     * @return true if the playlist is renamed, false if not
     */
    public boolean renamePlaylist( String oldPlaylistName, String newPlaylistName )
    {
        boolean isRenamed = false;

        if( !isInPlaylistDir( oldPlaylistName ) || !isInPlaylistDir( newPlaylistName ) ){
            return isRenamed;
        }

        File file = new File( playlistPath +"/"+ PLAYLIST_DIR +"/"+ oldPlaylistName +".xml" );
        File file2 =new File( playlistPath +"/"+ PLAYLIST_DIR +"/"+ newPlaylistName +".xml" );

        try{
            // Refused when the new name is already in the list.
            if( file.exists() && !listOfPlaylistObject.contains( newPlaylistName ) )
            {
                isRenamed = file.renameTo( file2 );

                if( isRenamed ){
                    // The new name is recorded only if the old name was tracked.
                    if( listOfPlaylistObject.contains( oldPlaylistName ) ){
                        listOfPlaylistObject.remove( oldPlaylistName );
                        listOfPlaylistObject.add( newPlaylistName );
                    }
                }
            }
        }catch( SecurityException e ){
            Alog.i( TAG, "SecurityException in renamePlaylist: " + e.getMessage() );
        }

        return isRenamed;
    }

    /**
     * Saves the Playlist to the Media Server. If MAX_NO_OF_PLAYLIST ( 20 ) playlists are already saved and a new playlist is saved, Error: 304 is returned.
     * @param playlistName the name of the playlist to be saved
     * @param playlists the objects of the playlist
     * @return Error code:0 - SUCCESS, 304 - MAX_PLAYLIST_REACHED - which explains that no more playlist can be created
     */
    public int savePlaylist( String playlistName, UPnPAVObject[] playlists )
    {
        // Returns 0 on success, -1 for a name that resolves outside the playlist directory, 304 at
        // the limit, or whatever the control point returns.
        int error = 0;

        if( !isInPlaylistDir( playlistName ) ){
            error = -1;
            return error;
        }

        String fileName = playlistPath +"/"+ PLAYLIST_DIR +"/"+ playlistName +".xml";

        if( listOfPlaylistObject.contains( playlistName ) )
        {
            // UPDATE
            error = mControlPoint.savePlaylist( fileName, playlists );
        }else{
            // CREATE
            if( listOfPlaylistObject.size() == MAX_NO_OF_PLAYLIST ){
                error = MAX_PLAYLIST_REACHED;
                return error;
            }else{
                error = mControlPoint.savePlaylist( fileName, playlists );
                // The name is recorded only when the control point reports 0.
                if( error == 0 ){
                    listOfPlaylistObject.add( playlistName );
                }
            }
        }

        return error;
    }
}
