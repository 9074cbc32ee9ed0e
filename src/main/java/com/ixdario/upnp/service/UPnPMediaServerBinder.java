/*
 * Exposes the device's Android media store through a UPnPMediaServer and lets callers start and
 * stop that server. The scan methods for audio, image and video each query MediaStore's external
 * content URI sorted by title. For each row whose ID is not in the caller's list of already known
 * IDs, they build a UPnPAVObject and pass it to DBinsert. Afterwards they pass DBinsert the known
 * IDs that no longer appear in the store, so it can delete them. Every scan loop ends early once
 * mlocalDMSRunState becomes false; startLocalDMS and stopLocalDMS toggle that flag, and
 * scanForUpdates starts a MediaScanThread only while it is true. The network server is driven
 * separately by startNetworkDMS and stopNetworkDMS, which track mMediaServerStatus and
 * mIsMediaServerRunning, while mMediaServer, mlocalDMSRunState and mLocalServerUDN are static and
 * shared by every instance and by the static getThumbnail.
 */
package com.ixdario.upnp.service;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Binder;
import android.provider.MediaStore;
import android.util.SparseArray;

import com.ixdario.upnp.IUPnPMediaServerEvents;
import com.ixdario.upnp.UPnPAVObject;
import com.ixdario.upnp.UPnPMediaServer;
import com.ixdario.upnp.log.Alog;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class UPnPMediaServerBinder extends Binder
{
    /**
     * UPnP class strings stamped on the scanned objects: the audio scan uses the first, the image
     * scan the second and the video scan the third.
     */
    public static final String CPMSO_UPNPCLASS_AUDIO_ITEM = "object.item.audioItem.musicTrack";
    public static final String CPMSO_UPNPCLASS_IMAGE_ITEM = "object.item.imageItem";
    public static final String CPMSO_UPNPCLASS_VIDEO_ITEM = "object.item.videoItem";
    static final String CLASSNAME = UPnPMediaServerBinder.class.getSimpleName();
    /**
     * Static, so each constructor call with a non-null dbDir replaces the server that every
     * instance and the static getThumbnail use.
     */
    static UPnPMediaServer        mMediaServer        = null;
    /**
     * A Boolean wrapper compared by unboxing; it gates all three scans, their deletion passes, the
     * lookup-table loops and getThumbnail.
     */
    static Boolean                mlocalDMSRunState   = false;
    /**
     * Passed to onStartScanningFolder at the start of each scan; it is written only through
     * setLocalServerUDN.
     */
    static String                 mLocalServerUDN     = null;
    /**
     * Lifecycle codes held in mMediaServerStatus; stopNetworkDMS waits while the value is
     * SERVER_TRANSITIONING so it never stops a server that is still starting.
     */
    private static final int      SERVER_TRANSITIONING = 6;
    private static final int      SERVER_STARTED = 7;
    private static final int      SERVER_STOPPED = 8;
    /**
     * mWebDir is handed to mMediaServer.start, and mDbDir is the folder that holds the server
     * database.
     */
    private String mWebDir = null;
    private String mDbDir = null;
    /**
     * True only between a successful startNetworkDMS and the next stopNetworkDMS; getName,
     * getState and setName depend on it.
     */
    private boolean mIsMediaServerRunning = false;
    private int mMediaServerStatus = SERVER_STOPPED;
    /**
     * Parent container IDs that are set on every scanned object of the matching media type.
     */
    private static final String ANDROID_IMAGE = "0/FOROOT/All Image";
    private static final String ANDROID_VIDEO = "0/FOROOT/All Videos";
    private static final String ANDROID_AUDIO = "0/FOROOT/All Audio";
    /**
     * Joined to mDbDir in InitializeMediaServer, so a dbDir of "/data/x" gives the database path
     * "/data/x/DMSDatabase".
     */
    private static final String DATABASE_NAME = "DMSDatabase";
    /**
     * Receives addObject for new items and deleteObject for vanished ones; while it is null, scans
     * still build objects but store nothing. stopDBInsert interrupts it and sets it back to null.
     */
    DatabaseWorkerThread DBinsert = null;
    private ContentResolver mContentResolver;

    /**
     * Nothing is assigned when dbDir is null, so the instance fields stay null and mMediaServer
     * keeps whatever value it already had.
     */
    UPnPMediaServerBinder(String webDir, String dbDir, ContentResolver ctntRslv)
    {
        if(dbDir != null){
            mMediaServer = new UPnPMediaServer(ctntRslv);
            mWebDir = webDir;
            mDbDir = dbDir;
            mContentResolver = ctntRslv; 
        }
    }

    /**
     * Scans audio tracks; sUDNs holds object IDs that are already known, and a null sUDNs makes
     * every row count as new. The method returns at once, without notifying the server, when the
     * local run flag is false.
     */
    final void audioCollection(String [] sUDNs)
    {
        Cursor audioCursor     = null;

        int IdColumnIndex, IAlbumID, ITitle, IMIMETYPE, IAlbum, IResUrl, ISize, IDuration, IArtist;
        // -1 means "column not found", the same value getColumnIndex returns, so each later field
        // copy is skipped for a column that is missing.
        IdColumnIndex = IAlbumID = ITitle = IMIMETYPE = IAlbum = IResUrl = ISize = IDuration = IArtist   = -1;
        ArrayList<String> fileList = new ArrayList<String>();

        int mediaType = 0;
        if (false == mlocalDMSRunState)
        {
            return;
        }
        mediaType = ItemType.AUDIOITEM.ordinal();
        // The server is told which media type is being scanned before any rows are read.
        mMediaServer.onStartScanningFolder(mLocalServerUDN, mediaType);
        // Both lookup tables are built before the main query. Either can be null when its query
        // fails, so each use below checks for null.
        final SparseArray<String> audioAlbumArtUrlList = storeAllAudioAlbumartUrl();
        final SparseArray<String> audioGenreList = storeAllAudioGenre();
        Alog.i(CLASSNAME, "LocalDMS: AudioScan: Started");
        final String audioProjections[] = { MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.MIME_TYPE, MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.DURATION };
        // A null selection returns every external audio row, ordered by title.
        audioCursor = mContentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, audioProjections, null, null,
                MediaStore.Audio.Media.TITLE);

        if (audioCursor != null)
        {
            int cursorCount = audioCursor.getCount();
            Alog.i(CLASSNAME, "LocalDMS: AudioScan: Count: " + cursorCount);
            // On an empty cursor moveToFirst returns false, so the row loop never runs and only
            // the cleanup below executes.
            if (audioCursor.moveToFirst() && cursorCount > 0)
            {
                // Column indexes are resolved once, by name, after the cursor is positioned.
                IdColumnIndex = audioCursor.getColumnIndex(MediaStore.Audio.Media._ID);
                IAlbumID      = audioCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
                ITitle        = audioCursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
                IMIMETYPE     = audioCursor.getColumnIndex(MediaStore.Audio.Media.MIME_TYPE);
                IAlbum        = audioCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM);
                IArtist       = audioCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
                IResUrl       = audioCursor.getColumnIndex(MediaStore.Audio.Media.DATA);
                ISize         = audioCursor.getColumnIndex(MediaStore.Audio.Media.SIZE);
                IDuration     = audioCursor.getColumnIndex(MediaStore.Audio.Media.DURATION);

                do
                {
                    String audioObjectId = audioCursor.getString(IdColumnIndex);
                    // Every row ID goes into fileList, including rows that are skipped as already
                    // known, so the deletion pass below sees the full current set.
                    fileList.add(audioObjectId);
                    int index = -1;
                    // Linear search that ignores case; its cost is rows times known IDs, for
                    // example 1000 tracks against 1000 known IDs means up to a million
                    // comparisons.
                    if (null != sUDNs)
                    {
                        for (int i = 0; i < sUDNs.length; i++)
                        {
                            if (sUDNs[i].equalsIgnoreCase(audioObjectId))
                            {
                                index = i;
                                break;
                            }
                        }
                    }
                    // Only rows that are absent from sUDNs become new objects.
                    if (index == -1)
                    {
                        UPnPAVObject object = new  UPnPAVObject();
                        object.setObjectID(audioObjectId);
                        if (ITitle != -1)
                        {
                            object.setTitle(audioCursor.getString(ITitle));
                        }
                        if (IAlbumID != -1)
                        {
                            // The album ID keys the table from storeAllAudioAlbumartUrl, which
                            // maps album row IDs to album-art paths.
                            int audioAlbumID = audioCursor.getInt(IAlbumID);
                            if (audioAlbumID != -1)
                            {
                                String albumArtUrl = (null != audioAlbumArtUrlList) ? audioAlbumArtUrlList.get(audioAlbumID) : null;
                                if (null != albumArtUrl)
                                {
                                    Alog.i(CLASSNAME, "LocalDMS: AudioScan: AlbumArt: " + albumArtUrl + ": found for : " + object.getTitle());
                                    object.setAlbumArt(albumArtUrl);
                                }
                                else
                                {
                                    Alog.i(CLASSNAME, "LocalDMS: AudioScan: AlbumArt: Not found for: " + object.getTitle());
                                }

                                // The genre table is keyed by audio ID, not album ID. This lookup
                                // runs only inside the album-ID branch, and each entry is removed
                                // once it has been used.
                                int audioId = audioCursor.getInt(IdColumnIndex);
                                String audioGenre = (null != audioGenreList) ? audioGenreList.get(audioId) : null;
                                if (null != audioGenre)
                                {
                                    object.setGenre(audioGenre);
                                    audioGenreList.delete(audioId);
                                }
                            }
                        }
                        if (IMIMETYPE != -1)
                        {
                            String MimeType = audioCursor.getString(IMIMETYPE);
                            if(MimeType != null)
                            {
                                // Substring matches rewrite MIME types: "audio/mp3", "audio/MP3"
                                // and "audio/ext-mpeg" become "audio/mpeg", "application/ogg"
                                // becomes "audio/ogg" and "video/mp4" becomes "audio/mp4"; any
                                // other value, including null, is stored unchanged.
                                if(true == MimeType.contains("audio/mp3") || 
                                   true == MimeType.contains("audio/MP3") ||
                                   true == MimeType.contains("audio/ext-mpeg"))
                                {
                                    MimeType = "audio/mpeg";
                                }
                                else if(true == MimeType.contains("application/ogg"))
                                {
                                    MimeType = "audio/ogg";
                                }
                                else if(true == MimeType.contains("video/mp4"))
                                {
                                    MimeType = "audio/mp4";
                                }
                            }
                            object.setMimeType(MimeType);
                        }

                        object.setParentID(ANDROID_AUDIO);
                        object.setUPNPClass(CPMSO_UPNPCLASS_AUDIO_ITEM);
                        object.setObjectType(ItemType.AUDIOITEM.ordinal());
                        // Audio items carry a single resource, index 0, which holds the file path,
                        // size and duration.
                        object.setNumberOfRes(1);

                        if (IAlbum != -1)
                        {
                            object.setAlbumID(audioCursor.getString(IAlbum));
                        }
                        if (IArtist != -1)
                        {
                            object.setArtistID(audioCursor.getString(IArtist));
                        }
                        if (IResUrl != -1)
                        {
                            object.setResourceUrl(audioCursor.getString(IResUrl), 0);
                        }
                        if (ISize != -1)
                        {
                            long fileSize = audioCursor.getLong(ISize);
                            // A size of zero or less is not stored.
                            if (fileSize > 0)
                            {
                                object.setResouceSize(fileSize, 0);
                            }
                        }
                        if (IDuration != -1)
                        {
                            long duration = audioCursor.getLong(IDuration);
                            if (duration > 0)
                            {
                                // The media store reports milliseconds, and integer division turns
                                // them into whole seconds, for example 215999 becomes 215.
                                object.setResouceDuration(duration/1000, 0);
                            }
                        }
                        if(null != DBinsert)
                        {
                            DBinsert.addObject(object);
                        }
                    }
                }
                while (audioCursor.moveToNext() && true == mlocalDMSRunState);
            }
        }
        // Deletions run only when known IDs were given, at least one row was read and the scan was
        // not stopped. A scan stopped part-way therefore never deletes items it simply did not
        // reach, and an empty store deletes nothing.
        if (sUDNs != null && fileList.size() > 0 && mlocalDMSRunState == true)
        {
            boolean bFound = false;
            for (int i = 0; i < sUDNs.length; i++)
            {
                bFound = false;
                for (int j = 0; j < fileList.size(); j++)
                {
                    // This match is case-sensitive. For example, with known IDs {"5","9"} and
                    // store rows 5 and 7, row 7 is added above and "9" is deleted here.
                    if (sUDNs[i].equals(fileList.get(j)))
                    {
                        bFound = true;
                        break;
                    }
                }
                if (!bFound)
                {
                    // If Item Deleted Send Delete request
                    Alog.i(CLASSNAME, "LocalDMS: AudioScan: Audio Deleted: " + sUDNs[i]);
                    if(null != DBinsert)
                    {
                        DBinsert.deleteObject(sUDNs[i]);
                    }
                }
            }
        }

        if (audioCursor != null)
        {
            // The cursor and both lookup tables are released only after the deletion pass.
            audioCursor.close();
        }
        if ((audioGenreList != null) && (audioGenreList.size() > 0))
        {
            audioGenreList.clear();
        }
        if ((audioAlbumArtUrlList != null) && (audioAlbumArtUrlList.size() > 0))
        {
            audioAlbumArtUrlList.clear();
        }
        Alog.i(CLASSNAME, "LocalDMS: AudioScan: Completed");
    }

    public static String getLocalServerUDN()
    {
        return mLocalServerUDN;
    }

    /**
     * URL-decodes the input and treats everything after its last '?' as the file ID, so "a/b%3F42"
     * decodes to "a/b?42" and gives "42"; without a '?' the ID passed on is null. The media type
     * is an ItemType ordinal that picks the server lookup. Returns null when the input is null,
     * when the local run flag is false or when decoding fails.
     */
    public static String getThumbnail(String in, int mediaType)
    {
        if(in != null && true == mlocalDMSRunState)
        {
            String ResultBitmap = null;
            try
            {
                String decodedString = URLDecoder.decode(in, "UTF-8");
                int index = decodedString.lastIndexOf("?");
                String fileID = null;
                if(index != -1)
                {
                    fileID = decodedString.substring(index+1,decodedString.length());
                }

                ItemType item = ItemType.fromOrdinal(mediaType);
                switch (item)
                {
                    case VIDEOITEM:
                    {
                        ResultBitmap = mMediaServer.getVideoThumbnailUrl(fileID);
                    }
                    break;

                    case AUDIOITEM:
                    {
                        ResultBitmap = mMediaServer.getAudioAlbumartUrl(fileID);
                    }
                    break;

                    case IMAGEITEM:
                    {
                        ResultBitmap = mMediaServer.getImageThumbnailUrl(fileID);
                    }
                    default:
                    break;
                }
            } catch (UnsupportedEncodingException e)
            {
                Alog.w(CLASSNAME, "UnsupportedEncodingException:"+ e.getMessage());
            }
            return ResultBitmap;
        }
        return null;
    }

    /**
     * Formats epoch milliseconds with the given pattern in the default locale and time zone, so
     * the same instant can produce a different day on devices in different zones.
     */
    public static String getdate(long milliSeconds, String dateFormat)
    {
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat, Locale.getDefault());
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        return formatter.format(calendar.getTime());
    }

    /**
     * Suppresses lint's warning about MediaStore column constants that are newer than the minimum
     * API level and are compiled in as literal values.
     */
    @SuppressLint("InlinedApi")
    final void imageCollection(String[] sUDNs)
    {

        Cursor imageCursor = null;
        int IIdColumnIndex, ITitle, IMIMETYPE, IDateTaken, IResUrl, ISize, IHeight, IWidth;
        IIdColumnIndex = ITitle = IMIMETYPE = IDateTaken = IResUrl = ISize = IHeight = IWidth = -1;
        final ArrayList<String> fileList = new ArrayList<String>();
    
        int mediaType = 0;
    
        if (false == mlocalDMSRunState)
        {
            return;
        }
        mediaType = ItemType.IMAGEITEM.ordinal();
        mMediaServer.onStartScanningFolder(mLocalServerUDN, mediaType);
    
        // The start time is used to log how long the cursor walk takes.
        final long before = (new Date()).getTime();
    
        String projection[] = { MediaStore.Images.Media._ID, MediaStore.Images.Media.TITLE, MediaStore.Images.Media.MIME_TYPE,
                MediaStore.Images.Media.DATE_TAKEN, MediaStore.Images.Media.DATA, MediaStore.Images.Media.SIZE,
                MediaStore.Images.Media.HEIGHT, MediaStore.Images.Media.WIDTH };
    
        Alog.i(CLASSNAME, "LocalDMS: PhotoScan: Started");
        imageCursor = mContentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null,
                MediaStore.Images.Media.TITLE);
    
        if (null != imageCursor)
        {
            int cursorCount = imageCursor.getCount();
            Alog.i(CLASSNAME, "LocalDMS: PhotoScan: Count: " + cursorCount);
            if (imageCursor.moveToFirst() && cursorCount > 0)
            {
                IIdColumnIndex = imageCursor.getColumnIndex(MediaStore.Images.Media._ID);
                ITitle = imageCursor.getColumnIndex(MediaStore.Images.Media.TITLE);
                IMIMETYPE = imageCursor.getColumnIndex(MediaStore.Images.Media.MIME_TYPE);
                IDateTaken = imageCursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN);
                IResUrl = imageCursor.getColumnIndex(MediaStore.Images.Media.DATA);
                ISize = imageCursor.getColumnIndex(MediaStore.Images.Media.SIZE);
                IHeight = imageCursor.getColumnIndex(MediaStore.Images.Media.HEIGHT);
                IWidth = imageCursor.getColumnIndex(MediaStore.Images.Media.WIDTH);
                int imageId = -1;
                do {
                    // The ID is trimmed before it is compared, stored and parsed.
                    String objectId = imageCursor.getString(IIdColumnIndex).trim();
                    int index = -1;
                    fileList.add(objectId);
                    if (null != sUDNs)
                    {
                        for (int i = 0; i < sUDNs.length; i++)
                        {
                            if (sUDNs[i].equalsIgnoreCase(objectId))
                            {
                                index = i;
                                break;
                            }
                        }
                    }
                    if (index == -1)
                    {
                        UPnPAVObject object = new  UPnPAVObject();
                        object.setObjectID(objectId);
                        try {
                            // A numeric ID is needed because createImageThumbnail takes the media
                            // store row ID as an int.
                            imageId = Integer.parseInt(objectId);
                        } catch (NumberFormatException e) {
                            Alog.e(CLASSNAME, "LocalServer: PhotoScan: NumberFormatException: " + e.getMessage());
                        }
                        if (ITitle != -1)
                            object.setTitle(imageCursor.getString(ITitle));
                        if (IMIMETYPE != -1)
                        {
                            object.setMimeType(imageCursor.getString(IMIMETYPE));
                        }

                        object.setParentID(ANDROID_IMAGE);
                        object.setUPNPClass(CPMSO_UPNPCLASS_IMAGE_ITEM);
                        object.setObjectType(ItemType.IMAGEITEM.ordinal());
                        // Resource 0 is the original file; resource 1 is filled below from the
                        // thumbnail when one is created.
                        object.setNumberOfRes(2);
                        if (IDateTaken != -1)
                        {
                            // Dates of zero or less are not stored; positive values are formatted
                            // as year-month-day.
                            long milliSeconds= imageCursor.getLong(IDateTaken);
                            if (milliSeconds > 0)
                            {
                                String dateTaken = getdate(milliSeconds, "yyyy-MM-dd");
                                object.setStringValue(4, dateTaken);
                            }
                        }
                        if (IResUrl != -1)
                            object.setResourceUrl(imageCursor.getString(IResUrl), 0);
                        if (ISize != -1)
                        {
                            long fileSize = imageCursor.getLong(ISize);
                            if (fileSize > 0)
                                object.setResouceSize(fileSize, 0);
                        }
                        if (IHeight != -1)
                        {
                            int height = imageCursor.getInt(IHeight);
                            if (height > 0)
                            {
                                object.setResouceResolX(height, 0);
                            }
                        }
                        if (IWidth != -1)
                        {
                            int width = imageCursor.getInt(IWidth);
                            if (width > 0)
                            {
                                object.setResouceResolY(width, 0);
                            }
                        }
                        if (imageId != -1)
                        {
                            UPnPMediaServer.ThumbnailInfo info = null;
                            // Any exception from thumbnail creation is logged and treated like a
                            // missing thumbnail, so the image is still added with only resource 0
                            // filled.
                            try
                            {
                                info = mMediaServer
                                        .createImageThumbnail(imageId);
                            }catch(Exception e)
                            {
                                Alog.e(CLASSNAME, "imageCollection==>createImageThumbnail: " + object.getTitle());
                            }
                            if (null != info)
                            {
                                object.setResourceUrl(info.url, 1);
                                object.setResouceResolX(info.width, 1);
                                object.setResouceResolY(info.height, 1);
                                Alog.i(CLASSNAME, "LocalDMS: PhotoScan: Thumbnail: " + info.url + ": found for : " + object.getTitle());
                            }
                            else
                            {
                                Alog.i(CLASSNAME, "LocalDMS: PhotoScan: Thumbnail: Not found for: " + object.getTitle());
                            }
                        }
                        if(null != DBinsert)
                        {
                            DBinsert.addObject(object);
                        }
                    }
                }
                while (imageCursor.moveToNext() && true == mlocalDMSRunState);
            }
        }
    
        final long after = (new Date()).getTime();
        Alog.i(CLASSNAME, "LocalDMS: PhotoScan: Cursor scan completed in(ms) : " + (after - before));
    
        // Same guarded deletion pass as in audioCollection: it is skipped when the scan was
        // stopped, when no known IDs were given or when the store returned no rows.
        if (sUDNs != null && fileList.size() > 0 && mlocalDMSRunState == true)
        {
            boolean bFound = false;
            for (int i = 0; i < sUDNs.length; i++)
            {
                bFound = false;
                for (int j = 0; j < fileList.size(); j++)
                {
                    if (sUDNs[i].equals(fileList.get(j)))
                    {
                        bFound = true;
                        break;
                    }
                }
                if (!bFound)
                {
                    // If Item Deleted Send Delete request
                    if(null != DBinsert)
                    {
                        DBinsert.deleteObject(sUDNs[i]);
                    }
                }
            }
        }
    
        if (imageCursor != null)
        {
            imageCursor.close();
        }
        Alog.i(CLASSNAME, "LocalDMS: PhotoScan: Completed");
    }

    private static void setLocalServerUDN(String localServerUDN)
    {
        UPnPMediaServerBinder.mLocalServerUDN = localServerUDN;
    }

    /**
     * Builds a map from album row ID to album-art path. Returns null when the query throws or
     * yields no cursor, and an empty map when there are no albums. If the run flag is cleared
     * during the loop, the map returned is partial.
     */
    private SparseArray<String> storeAllAudioAlbumartUrl()
    {
        final SparseArray<String> audioAlbumArtUrlList = new SparseArray<String>();
        Cursor albumArtCursor = null;
        String[] AlbumarProjection = { MediaStore.Audio.Albums.ALBUM_ART, MediaStore.Audio.Media._ID };
        try
        {
            albumArtCursor = mContentResolver.query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, AlbumarProjection,
                null, null, MediaStore.Audio.Albums._ID);
            if (null == albumArtCursor)
            {
                return null;
            }
        } catch (Exception e) {
            Alog.e(CLASSNAME, "storeAllAudioAlbumartUrl()==> " + e);
            return null;
        }

        int audioCount = albumArtCursor.getCount();
        if (audioCount > 0)
        {
            // Media._ID and Albums._ID both name the "_id" column, so this reads the album row ID.
            int IIdColumnIndex = albumArtCursor.getColumnIndex(MediaStore.Audio.Media._ID);
            int albumArtPath = albumArtCursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART);

            if (albumArtCursor.moveToFirst())
            {
                do
                {
                    int audioAlbumID = albumArtCursor.getInt(IIdColumnIndex);
                    String url = albumArtCursor.getString(albumArtPath);
                    audioAlbumArtUrlList.put(audioAlbumID, url);
                } while (albumArtCursor.moveToNext() && true == mlocalDMSRunState);
            }
        }

        albumArtCursor.close();
        return audioAlbumArtUrlList;
    }

    /**
     * Builds a map from audio ID to genre name by querying the member list of each genre. Because
     * put overwrites, a track that belongs to several genres keeps the name of the last genre
     * visited in _ID order. Returns null when the genre query fails.
     */
    private SparseArray<String> storeAllAudioGenre()
    {
        final SparseArray<String> audioGenreList = new SparseArray<String>();
        Cursor genre = null;
        String[] GenreProjection = { MediaStore.Audio.Genres._ID, MediaStore.Audio.Genres.NAME };
        try
        {
            genre = mContentResolver.query(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, GenreProjection, null, null,
                MediaStore.Audio.Genres._ID);
            if (genre == null){
                return null;
            }
        }catch (Exception e) {
            Alog.e(CLASSNAME, "storeAllAudioGenre()==> " + e);
            return null;
        }

        int audioCount = genre.getCount();
        if (audioCount > 0)
        {
            int IIdColumnIndex = genre.getColumnIndex(MediaStore.Audio.Genres._ID);
            int IGenreColumnIndex = genre.getColumnIndex(MediaStore.Audio.Genres.NAME);
            if (genre.moveToFirst())
            {
                do
                {
                    int audioGenreID = genre.getInt(IIdColumnIndex);
                    String audiogenre = genre.getString(IGenreColumnIndex);
                    try
                    {
                        // A failing member query for one genre is logged and skipped, and the
                        // remaining genres are still read.
                        Cursor members = mContentResolver.query(MediaStore.Audio.Genres.Members.getContentUri("external", audioGenreID),
                            new String[] { MediaStore.Audio.Genres.Members.AUDIO_ID }, null, null, null);
                        if (null != members)
                        {
                            while (members.moveToNext())
                            {
                                // Column 0 is AUDIO_ID, the only column in this projection.
                                audioGenreList.put(members.getInt(0), audiogenre);
                            }
                            members.close();
                        }
                    } catch (Exception e) {
                        Alog.e(CLASSNAME, "storeAllAudioGenre()==> " + e);
                    }
                } while (genre.moveToNext() && true == mlocalDMSRunState);
            }
        }

        genre.close();
        return audioGenreList;
    }

    /**
     * Scans videos like the other scans, but the main query sits in a try block; if it throws, the
     * method returns before the deletion pass and before any rows are read.
     */
    final void videoCollection(String[] sUDNs)
    {
        int IIdColumnIndex, ITitle, IMIMETYPE, IDateTaken, IResUrl, ISize, IDuration, IResolution;
        IIdColumnIndex = ITitle = IMIMETYPE = IDateTaken = IResUrl = ISize = IDuration = IResolution = -1;
        final ArrayList<String> fileList = new ArrayList<String>();

        Cursor videoCursor = null;
        int mediaType = 0;

        final String videoProjections[] = { MediaStore.Video.Media._ID, MediaStore.Video.Media.TITLE,
            MediaStore.Video.Media.MIME_TYPE, MediaStore.Video.Media.DATE_TAKEN, MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DURATION, MediaStore.Video.Media.RESOLUTION };

        if (false == mlocalDMSRunState)
        {
            return;
        }
        mediaType = ItemType.VIDEOITEM.ordinal();
        mMediaServer.onStartScanningFolder(mLocalServerUDN, mediaType);
        Alog.i(CLASSNAME, "LocalDMS: VideoScan: Started");
        try{
            videoCursor = mContentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoProjections, null,
                    null, MediaStore.Video.Media.TITLE);
        }catch (Exception e) {
            Alog.e(CLASSNAME, "videoCollection()==> " + e);
            return;
        }

        if (null != videoCursor)
        {
            int cursorCount = videoCursor.getCount();
            Alog.i(CLASSNAME, "LocalDMS: VideoScan: Count: " + cursorCount);
            if (videoCursor.moveToFirst() && cursorCount > 0)
            {
                IIdColumnIndex = videoCursor.getColumnIndex(MediaStore.Video.Media._ID);
                ITitle = videoCursor.getColumnIndex(MediaStore.Video.Media.TITLE);
                IMIMETYPE = videoCursor.getColumnIndex(MediaStore.Video.Media.MIME_TYPE);
                IDateTaken = videoCursor.getColumnIndex(MediaStore.Video.Media.DATE_TAKEN);
                IResUrl = videoCursor.getColumnIndex(MediaStore.Video.Media.DATA);
                ISize = videoCursor.getColumnIndex(MediaStore.Video.Media.SIZE);
                IDuration = videoCursor.getColumnIndex(MediaStore.Video.Media.DURATION);
                IResolution = videoCursor.getColumnIndex(MediaStore.Video.Media.RESOLUTION);

                int videoId = -1;
                do
                {
                    String objectId = videoCursor.getString(IIdColumnIndex).trim();
                    int index = -1;
                    fileList.add(objectId);
                    if (null != sUDNs)
                    {
                        for (int i = 0; i < sUDNs.length; i++)
                        {
                            if (sUDNs[i].equalsIgnoreCase(objectId))
                            {
                                index = i;
                                break;
                            }
                        }
                    }
                    if (index == -1)
                    {
                        UPnPAVObject object = new UPnPAVObject();
                        object.setObjectID(objectId);
                        try {
                            videoId = Integer.parseInt(objectId);
                        } catch (NumberFormatException e) {
                            Alog.e(CLASSNAME, "LocalDMS: VideoScan: NumberFormatException: " + e.getMessage());
                        }
                        if (ITitle != -1)
                            object.setTitle(videoCursor.getString(ITitle));
                        if (IMIMETYPE != -1)
                        {
                            object.setMimeType(videoCursor.getString(IMIMETYPE));
                        }

                        object.setParentID(ANDROID_VIDEO);
                        object.setUPNPClass(CPMSO_UPNPCLASS_VIDEO_ITEM);
                        object.setObjectType(ItemType.VIDEOITEM.ordinal());
                        // Only one resource is used: the video thumbnail goes into the album-art
                        // field, not into a second resource.
                        object.setNumberOfRes(1);

                        if (IDateTaken != -1)
                        {
                            long milliSeconds = videoCursor.getLong(IDateTaken);
                            if (milliSeconds > 0)
                            {
                                String dateTaken = getdate(milliSeconds, "yyyy-MM-dd");
                                object.setStringValue(4, dateTaken);
                            }
                        }
                        if (IResUrl != -1)
                            object.setResourceUrl(videoCursor.getString(IResUrl), 0);
                        if (ISize != -1)
                        {
                            long fileSize = videoCursor.getLong(ISize);
                            if (fileSize > 0)
                                object.setResouceSize(fileSize, 0);
                        }
                        // Milliseconds become whole seconds, as in the audio scan.
                        if (IDuration != -1)
                        {
                            long duration = videoCursor.getLong(IDuration);
                            if (duration > 0)
                                object.setResouceDuration(duration / 1000, 0);
                        }
                        if (IResolution != -1)
                        {
                            String videoResolution = videoCursor.getString(IResolution);
                            if (null != videoResolution)
                            {
                                // Splits a resolution string at its first 'x', so "1280x720"
                                // stores 1280 through setResouceResolX and 720 through
                                // setResouceResolY; a value without an 'x' stores nothing.
                                int index1 = videoResolution.indexOf("x");
                                if (-1 != index1)
                                {
                                    String height = videoResolution.substring(0, index1);
                                    String width = videoResolution.substring(index1 + 1);
                                    object.setResouceResolX(Integer.parseInt(height), 0);
                                    object.setResouceResolY(Integer.parseInt(width), 0);
                                }
                            }
                        }

                        if (videoId != -1)
                        {
                            // The thumbnail is requested by the numeric row ID parsed above, and a
                            // null result only logs.
                            UPnPMediaServer.ThumbnailInfo info = mMediaServer.createVideoThumbnail(videoId);
                            if (null != info)
                            {
                                object.setAlbumArt(info.url);
                                Alog.i(CLASSNAME, "LocalDMS: VideoScan: Thumbnail: " + info.url + ": found for : " + object.getTitle());
                            }
                            else
                            {
                                Alog.i(CLASSNAME, "LocalDMS: VideoScan: Thumbnail: Not found for: " + object.getTitle());
                            }
                        }
                        if(null != DBinsert)
                        {
                            DBinsert.addObject(object);
                        }
                    }
                } while (videoCursor.moveToNext() && true == mlocalDMSRunState);
            }
        }
        if (sUDNs != null && fileList.size() > 0 && mlocalDMSRunState == true)
        {
            boolean bFound = false;
            for (int i = 0; i < sUDNs.length; i++)
            {
                bFound = false;
                for (int j = 0; j < fileList.size(); j++)
                {
                    if (sUDNs[i].equals(fileList.get(j)))
                    {
                        bFound = true;
                        break;
                    }
                }
                if (!bFound)
                {
                    // If Item Deleted Send Delete request
                    if(null != DBinsert)
                    {
                        DBinsert.deleteObject(sUDNs[i]);
                    }
                }
            }
        }

        if (videoCursor != null)
        {
            videoCursor.close();
        }
        Alog.i(CLASSNAME, "LocalDMS: VideoScan: Completed");
    }

    /**
     * Has no effect when no server was created; otherwise the database path is mDbDir followed by
     * "/DMSDatabase".
     */
    public void InitializeMediaServer(String friendlyName)
    {
        if (mMediaServer != null)
        {
            mMediaServer.initialize(mDbDir +"/"+DATABASE_NAME, friendlyName);
        }
    }

    /**
     * Delegates directly, so mMediaServer must already be set.
     */
    public void addUPnPEventListener(IUPnPMediaServerEvents upnpMSListener)
    {
        mMediaServer.addUPnPEventListener(upnpMSListener);
    }

    public void enableWatchAlong()
    {
    }

    /**
     * Returns null when there is no server, even if it is not running.
     */
    public String getIP()
    {
        return (mMediaServer != null) ? mMediaServer.getIP() : null;
    }

    /**
     * Returns null unless the network server is running.
     */
    public String getName()
    {
        return (mIsMediaServerRunning) ? mMediaServer.getServerName() : null;
    }

    /**
     * Returns 0 when there is no server.
     */
    public int getPort()
    {
        return (mMediaServer != null) ? mMediaServer.getPort() : 0;
    }

    /**
     * Returns 0 while the network server is running and 1 otherwise.
     */
    public int getState()
    {
        return (mIsMediaServerRunning) ? 0 : 1;
    }

    public void removeUPnPEventListener()
    {
        mMediaServer.removeUPnPEventListener();
    }

    /**
     * Each call with the run flag set starts a new low-priority thread that receives this binder;
     * calls are not merged. Always returns true, even when no scan was started.
     */
    public boolean scanForUpdates()
    {
        if (mlocalDMSRunState)
        {
            Alog.i(CLASSNAME, "scanForUpdates: LocalDMS: Going to handle in separate thread. \n");
            MediaScanThread scanning = new MediaScanThread(UPnPMediaServerBinder.this,"media_scanning");
            scanning.setPriority(Thread.MIN_PRIORITY);
            scanning.start();
        }
        else
        {
            Alog.e(CLASSNAME, "LocalDMS: Not Running. \n");
        }
        return true;
    }

    /**
     * Ignored when the name is null or the server is not running.
     */
    public void setName(String name)
    {
        if (name != null && mIsMediaServerRunning)
        {
            mMediaServer.setServerName(name);
        }
    }

    /**
     * Only sets the flag that allows scans; scanning itself starts through scanForUpdates.
     */
    public void startLocalDMS()
    {
        Alog.i(CLASSNAME, "startLocalDMS: mlocalDMSRunState: true ");
        mlocalDMSRunState = true;
    }

    /**
     * Returns 0 on success and -1 otherwise. The status stays SERVER_TRANSITIONING for the whole
     * start call, so a concurrent stopNetworkDMS waits for the outcome, and a second start while
     * running is refused.
     */
    public int startNetworkDMS(String serverName)
    {
        int res = -1;
        if (!mIsMediaServerRunning && mMediaServer != null)
        {
            mMediaServerStatus = SERVER_TRANSITIONING;
            if(mMediaServer.start(serverName, mWebDir, true))
            {
                Alog.i(CLASSNAME, "startNetworkDMS: Started Name: "+serverName);
                res = 0;
                mMediaServerStatus = SERVER_STARTED;
                mIsMediaServerRunning = true;
            }
            else
            {
                Alog.e(CLASSNAME, "startNetworkDMS: Failed Name: "+serverName);
                mMediaServerStatus = SERVER_STOPPED;
            }
        }
        else
        {
            Alog.e(CLASSNAME, "startNetworkDMS: Failed due to either mMediaServer is NULL or  DMS Already Running.");
        }
        return res;
    }

    /**
     * Interrupts the worker and drops the reference, so scans that run afterwards build objects
     * but store nothing.
     */
    public void stopDBInsert()
    {
        if(null != DBinsert)
        {
            Alog.i(CLASSNAME, "stopDBInsert: stop Thread state: "+DBinsert.getState());
            DBinsert.interruptWorkerThread();
            DBinsert = null;
        }
    }

    /**
     * A running scan sees the cleared flag at its next row check, ends its loop and skips its
     * deletion pass.
     */
    public void stopLocalDMS()
    {
        Alog.i(CLASSNAME, "stopLocalDMS: mlocalDMSRunState: false ");
        mlocalDMSRunState = false;
    }

    /**
     * Polls every 500 ms while a start is in progress; an interrupt is only logged, and the wait
     * continues. It stops the server only when the server is marked running, and otherwise just
     * logs.
     */
    public void stopNetworkDMS()
    {
        while(mMediaServerStatus == SERVER_TRANSITIONING)
        {
            Alog.i(CLASSNAME, "stopNetworkDMS: SERVER_TRANSITIONING.");
            try
            {
                Thread.sleep(500);
            }
            catch (InterruptedException e)
            {
                Alog.e(CLASSNAME, "stopNetworkDMS: InterruptedException: "+e.getMessage());
            }
        }
        if (mIsMediaServerRunning && mMediaServer != null)
        {
           mMediaServer.stop();
           mMediaServerStatus = SERVER_STOPPED;
           mIsMediaServerRunning = false;
           Alog.i(CLASSNAME, "stopNetworkDMS: Stopped.");
        }
        else
        {
            Alog.i(CLASSNAME, "stopNetworkDMS: Already Stopped.");
        }
    }
}
