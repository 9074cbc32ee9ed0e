package com.ixdario.upnp;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;

import com.ixdario.upnp.log.Alog;

import java.io.File;
import java.io.IOException;

/**
 * Wrapper Class for Native DMS APIs
 */
public class UPnPMediaServer
{
	private static final String LOG = UPnPMediaServer.class.getSimpleName();

	private ContentResolver contentResolver = null;

	/**
	 * Native entry points; the public wrappers below pass their arguments and results through
	 * unchanged.
	 */
	private native boolean Start( String ip, String webdir, boolean bForce4to3 );
	private native void Stop();
	private native void Initialize( String uriDirectory, String name );
	private native void Deinitialize();
	private native String GetIP();
	private native int  GetPort();
	private native void SendSystemUpdate();
	private native int AddWatchFolder( String folder );
	private native void ScanWatchFolder(String folder);
	private native void ScanWatchFolders();
	private native boolean DeleteWatchFolder( String folder );
	private native String[] GetWatchFolders();
	private native int MountWatchFolder( String folder, boolean folderType );
	private native int UnmountWatchFolder( String folder );
	private native int AddObjectListToDatabase( UPnPAVObject[] objects );
	private native int DeleteObjectListFromDatabase( String[] ids );
	private native void CreateOtherView( int viewFilter );
	private native String EnableWatchAlong();
	private native String[] GetObjectIDFromDatabase( String filename );
	private native boolean PostData( byte[] data, int length );
	private native void SetServerName( String name );
	private native String GetServerName();
	private native void SetWebDir( String path );
	
	private IUPnPMediaServerEvents eventlistener;

	public UPnPMediaServer( ContentResolver resolver ){
		contentResolver = resolver;
	}

	/**
	 * Returns the media duration in whole seconds, or 0 when the retriever cannot open the source
	 * or reports no duration.
	 */
	private static int getDurationFromMediaMetaDataRetriever(String uri) throws IOException
	{
		int duration = 0;
		Alog.w( LOG, "dlna: uri " + uri );


		MediaMetadataRetriever metaDataRTVR = new MediaMetadataRetriever();
		try
		{
			metaDataRTVR.setDataSource( uri );

			// extractMetadata can return null. parseInt then throws NumberFormatException, a
			// subclass of IllegalArgumentException, so it lands in the first catch and duration
			// stays 0.
			duration = Integer.parseInt( metaDataRTVR.extractMetadata( MediaMetadataRetriever.METADATA_KEY_DURATION ) );
		}
		catch( IllegalArgumentException e )
		{
			Alog.e( LOG, "IllegalArgumentException: " + e.getMessage() );
		}
		catch( RuntimeException e )
		{
			Alog.e( LOG, "RuntimeException: " + e.getMessage() );
		}
		finally
		{
			// release has its own try so that a failure while releasing cannot escape the finally
			// and discard the duration already read.
			try
			{
				metaDataRTVR.release();
			}
			catch( RuntimeException e )
			{
				Alog.e(LOG, "RuntimeException: " + e.getMessage() );
			}
		}

		Alog.w( LOG, "getDurationFromMediaMetaDataRetriever::"
				+ "duration of " + uri + " is " + duration );

		// extractMetadata returns the duration in milliseconds.
		// convert to seconds
		duration = (duration / 1000);

		return duration;
    }


	/**
	 * Events are forwarded only while a listener is registered; otherwise they are dropped.
	 */
	private void onInternalContainerUpdate( String id, String UPdateId, int count )
	{
		if( eventlistener != null )
			eventlistener.onInternalContainerUpdate( id, UPdateId, count );
	}

	private void onInternalSystemUpdate( String UpdateId, int refMediaDir )
	{
		if( eventlistener != null )
			eventlistener.onInternalSystemUpdate( UpdateId, refMediaDir );
	}

	/**
	 * Adds a list of objects to the database
	 * @param UPnPObjects an array of UPnPAVObject
	 * @return	integer
	 */
	public int addObjectListToDatabase( UPnPAVObject[] UPnPObjects )
	{
		return AddObjectListToDatabase( UPnPObjects );
	}

	/**
	 * Adds a UPnP EventListener
	 * @param listener IUPnPMediaServerEvents
	 */
	public void addUPnPEventListener( IUPnPMediaServerEvents listener )
	{
		// Only one listener is held, so a second call replaces the first.
		eventlistener = listener;
	}

	/**
	 * gets thumb nail from the image file.
	 * @param ref id of the image file
	 * @return thumbnailInfo
	 */
	public ThumbnailInfo createImageThumbnail( long ref )
	{
		ThumbnailInfo info = null;
		Bitmap bit = MediaStore.Images.Thumbnails.getThumbnail( contentResolver, ref, MediaStore.Images.Thumbnails.MINI_KIND, null );
		if( bit != null ){
			info = new ThumbnailInfo();
			info.width = bit.getWidth();
			info.height = bit.getHeight();
			info.url = getImageThumbnailPathFromID( ref );
			// The bitmap is not used after its width and height are read.
			bit.recycle();
		}
		return info;
	}
	
	/**
	 * creates other views in the native server
	 * @param viewFilter view filter passed to the native server
	 */
	public void createOtherView( int viewFilter )
	{
		CreateOtherView( viewFilter );
	}

	/**
	 * gets thumb nail from the video file.
	 * @param ref id of the video file
	 * @return thumbnailInfo
	 */
	public ThumbnailInfo createVideoThumbnail( long ref )
	{
		ThumbnailInfo info = null;
		Bitmap bit = MediaStore.Video.Thumbnails.getThumbnail( contentResolver, ref, MediaStore.Video.Thumbnails.MINI_KIND, null );

		if( bit != null ){
			info = new ThumbnailInfo();
			info.width = bit.getWidth();
			info.height = bit.getHeight();
			info.url = getVideoThumbnailPathFromId( ref );
			bit.recycle();
		}
		return info;
	}

	/**
	 * Deinitialize native resources
	 */
	public void deinitialize()
	{
		Deinitialize();
	}

	/**
	 * Deletes a list of objects from the database
	 * @param objectReference a set of id of files
	 */
	public int deleteObjectListFromDatabase( String[] objectReference )
	{
		return DeleteObjectListFromDatabase( objectReference );
	}

	/**
	 * gets Album Art path for audio file using Content Resolver
	 * @param id album id of an audio file
	 * @return Album art path
	 */
	public String getAudioAlbumartPathFromID( int id )
	{
		String[] albumartproj =  new String[] { MediaStore.Audio.Albums.ALBUM_ART };
		// The int id is concatenated into the selection, so the selection holds only a number.
		String selection = new String( MediaStore.Audio.Albums._ID + " = "+id );
		Uri uri = MediaStore.Audio.Albums.getContentUri( "external" );

		String c = null;
		Cursor cursor = contentResolver.query( uri, albumartproj, selection, null, null );

		if( cursor!= null ){
			if( cursor.moveToFirst() ){
				// If several rows match, the value from the last row wins.
				do{
					int columIndex = cursor.getColumnIndex( MediaStore.Audio.Albums.ALBUM_ART );
					if( columIndex > -1 ){
						Alog.i(LOG, "getAudioAlbumartPathFromID: " + cursor.getString( columIndex ) );
						c = cursor.getString( columIndex );
					}

				}while( cursor.moveToNext() );
			}
			cursor.close();
		}

		return c;
	}

	/**
	 *gets Album Art path for audio file using Content Resolver
	 * @param objectID for a audio file
	 * @return Album art path
	 */
	public String getAudioAlbumartUrl( String objectID )
	{
		String url = null;
		int albumId = getAlbumId( objectID );
		
		if( albumId != -1){
			url = getAudioAlbumartPathFromID( albumId );
		}

		return url;
	}

	/**
	 * Gets device IP
	 * @return String
	 */
	public String getIP()
	{
		return GetIP();
	}

	/**
	 * gets medium size thumb nail for Image file.
	 * @param obVal id of the image file.
	 * @return path of the thumb nail.
	 */
	public String getImageThumbnailPathFromID( long obVal )
	{
		String path = null;
		Cursor cursor = MediaStore.Images.Thumbnails.queryMiniThumbnail( contentResolver, obVal, MediaStore.Images.Thumbnails.MINI_KIND, null );

		if( cursor != null ){
			if( (cursor.getCount() > 0) && cursor.moveToFirst() ){
				path = cursor.getString( cursor.getColumnIndex( MediaStore.Images.Media.DATA ) );

				Alog.i( LOG, "getImageThumbnailPathFromID: Thumbnail URL: " + path );
			}
			cursor.close();
		}else{
			Alog.i(LOG, "getImageThumbnailPathFromID: genresCursor is NULL" );
		}

		return path;
	}

	/**
	 * Gets Thumb nail for Image file
	 * @param objectID id of the file
	 * @return String
	 */
	public String getImageThumbnailUrl( String objectID )
	{
		String url = null;
		// -1 is the "no id" sentinel. Text that does not parse as an int, including values beyond
		// int range, leaves it at -1 and the method returns null. A literal "-1" gives null too.
		long obVal = -1;

		try{
			obVal = Integer.parseInt( objectID );
		}catch( NumberFormatException e ){
			Alog.e( LOG, "getImageThumbnailUrl: NumberFormatException: " + e.getMessage() );
		}

		if( obVal != -1 ){
			url = getImageThumbnailPathFromID( obVal );

			//Create a new thumbNail if it is null
			if( url == null ){
				Alog.i( LOG, "getImageThumbnailUrl: Thumbnail is NULL, So create a new one for "+objectID );

				ThumbnailInfo info = createImageThumbnail( obVal );
				if( info != null ){
					url = info.url;
				}
			}

			//If the thumbnail URL is invalid then create a new thumbnail
			// (could happen because of the disk is removed and inserted)
			if( url != null ){
				// This check covers both a stored path and one just produced by
				// createImageThumbnail. A missing file triggers one more creation attempt.
				File file = new File(  url  );
				if( !file.exists() ){
					Alog.i( LOG, "getImageThumbnailUrl: Thumbnail file not found."+url );

					//create a new thumbnail
					ThumbnailInfo info = createImageThumbnail( obVal );
					if( info != null ){
						url = info.url;
					}
				}
			}
		}else{
			url = null;
		}

		return url;
	}

	/**
	 * Gets all the object ids of the files from a watch folder
	 * @param folder path of the watch folder
	 * @return list of object id
	 */
	public String[] getObjectIDFromDatabase( String folder )
	{
		return GetObjectIDFromDatabase( folder );
	}

	/**
	 * Gets port of the DMS
	 * @return integer
	 */
	public int getPort()
	{
		return GetPort();
	}

	/**
	 * gets name of the server
	 * @return string
	 */
	public String getServerName()
	{
		return GetServerName();
	}

	/**
	 * Returns the album id of the first matching audio row, or -1. LIKE treats % and _ in objectId
	 * as wildcards. A missing column or an unparsable album id throws IllegalArgumentException,
	 * which is caught here.
	 */
	private int getAlbumId( String objectId )
	{
		int objId = -1;

		String stringAlbumArt = MediaStore.Audio.Media.ALBUM_ID;
		String []albumartproj =  new String[] { stringAlbumArt };
		String selection = new String( MediaStore.Audio.Media._ID + " LIKE ?" );
		Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		String []selectionArgs = new String[] { objectId };
		Cursor cursor = null;

		try{
			cursor = contentResolver.query( uri, albumartproj, selection, selectionArgs, null );
			if( cursor != null){
				if( ( cursor.getCount() > 0) && cursor.moveToFirst() ){
					int colId = cursor.getColumnIndexOrThrow( stringAlbumArt );
					if( colId != -1 ){
						// A null album id string makes parseInt throw NumberFormatException, which
						// is caught below.
						objId = Integer.parseInt( cursor.getString( colId ) );
					}
				}
			}
		}catch( IllegalArgumentException e ) {
			Alog.i(LOG, "thumb: could not video ID: "+ e.getMessage());
		}finally{
			if( cursor != null )
				cursor.close();
		}
		return objId;
	}

	/**
	 * gets medium size thumb nail for Video file.
	 * @param id id of the video file.
	 * @return path of the thumb nail.
	 */
	public String getVideoThumbnailPathFromId( long id )
	{
		String path = null;
		// The long id is concatenated into the selection, alongside the MINI_KIND filter.
		String selection = new String( MediaStore.Video.Thumbnails.VIDEO_ID + " = " + id +" AND "+ MediaStore.Video.Thumbnails.KIND +" = "+ MediaStore.Video.Thumbnails.MINI_KIND );
		String[] videothumbproj =  new String[] { MediaStore.Video.Thumbnails.DATA };
		Uri uri = MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI;
		Cursor cursor = null;

		try{
			cursor = contentResolver.query( uri, videothumbproj, selection, null, null );
			if( cursor != null ){
				if( (cursor.getCount() > 0) && cursor.moveToFirst() ){
					// getColumnIndexOrThrow throws IllegalArgumentException instead of returning
					// -1; it is caught below.
					int colId = cursor.getColumnIndexOrThrow( MediaStore.Video.Thumbnails.DATA );
					if( colId != -1 ){
						path = cursor.getString( colId );
					}
				}
			}
		}catch( IllegalArgumentException e ) {
			Alog.e( LOG, "getVideoThumbnailPathFromId: could not get URI: "+ e.getMessage() );
		}finally{
			if( cursor != null )
				cursor.close();
		}

		return path;
	}

	/**
	 * Gets path of medium size thumb nail for Video file.
	 * @param objectID id of the video file.
	 * @return path of the thumb nail.
	 */
	public String getVideoThumbnailUrl( String objectID )
	{
		String url = null;
		// Same sentinel handling as getImageThumbnailUrl: unparsable text or "-1" yields null.
		long obVal = -1;

		try{
			obVal = Integer.parseInt( objectID );
		}catch( NumberFormatException e ){
			Alog.e( LOG, "getVideoThumbnailUrl: NumberFormatException: " + e.getMessage() );
		}

		if( obVal != -1 ){
			url = getVideoThumbnailPathFromId( obVal );

			//create a new thumbnail if it is null
			if( url == null ){
				Alog.i( LOG, "getVideoThumbnailUrl: Thumbnail is NULL, So create a new one for " + objectID );

				ThumbnailInfo info = createVideoThumbnail( obVal );
				if( info != null ){
					url = info.url;
				}
			}

			//If the thumbnail URL is invalid then create a new thumbnail
			// (could happen because of the disk is removed and inserted)
			if( url != null ){
				// This check covers both a stored path and one just produced by
				// createVideoThumbnail. A missing file triggers one more creation attempt.
				File file = new File( url );

				if( !file.exists() ){
					Alog.i( LOG, "getVideoThumbnailUrl: Thumbnail file not found." + url);

					//Create a new thumbnail
					ThumbnailInfo info = createVideoThumbnail( obVal );
					if( info != null ){
						url = info.url;
					}
				}
			}
		}else{
			url = null;
		}

		return url;
	}

	/**
	 * Initializes the DMS module
	 * @param path address of the web directory
	 * @param name name of the server
	 */
	public void initialize( String path, String name )
	{
		Initialize( path, name );
	}

	public void onScanningFolderCompleted( String folder, int totalItems )
	{
		if( eventlistener != null )
			eventlistener.onFolderScanCompleted( folder, totalItems );
	}

	public void onStartScanningFolder( String folder, int totalItems )
	{
		if( eventlistener != null )
			eventlistener.onStartFolderScan( folder, totalItems );
	}

	/**
	 * Removes a UPnP event listener
	 */
	public void removeUPnPEventListener()
	{
		eventlistener = null;
	}

	/**
	 * sets name of the server
	 * @param name name to be set
	 */
	public void setServerName( String name )
	{
		SetServerName( name );
	}

	/**
	 * Starts the DMS module
	 * @param ip IP address of the device
	 * @param uri webdirectory path
	 * @param bForce4to3 if it is true display will be only 4:3 else 16:9
	 */
	public boolean start( String ip, String uri, boolean bForce4to3 )
	{
		// Returns the native result unchanged.
		return Start( ip, uri, bForce4to3 );
	}

	/**
	 * Stops  the DMS module
	 */
	public void stop()
	{
		Stop();
	}

	/**
	 * Size and path of a thumbnail.
	 */
	public class ThumbnailInfo
	{
		public int width, height;
		public String url;
	}

}
