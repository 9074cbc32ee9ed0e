package com.ixdario.philipstvapp.simplyshare;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Test helper: the phone's media where the app's scan (MediaScanThread) looks for them, Android's MediaStore
 * ("media" provider, which Robolectric does not have): files written in a folder of the phone, with the rows
 * the scan reads (audio, images, videos). Ids are unique across the kinds, as in MediaStore's one table.
 */
public class PhoneMedia extends ContentProvider {
    /**
     * Rows per table key ("audio/media", "images/media", "video/media"). The map is static, so
     * install() must reset it for each test.
     */
    private static final Map<String, List<Map<String, Object>>> ROWS = new HashMap<>();
    /**
     * One counter for all tables, so no id repeats between the kinds.
     */
    private static int nextId = 1;

    /** Registers the provider; the media added after are found by the next scan. */
    public static void install() {
        ROWS.clear();
        nextId = 1;
        // Registered under the authority "media", the one MediaStore's URIs use.
        Robolectric.setupContentProvider(PhoneMedia.class, "media");
    }

    /** A song of that many seconds in an album of an artist; returns its file. */
    public static File song(File dir, String title, String artist, String album, int seconds) throws IOException {
        // Every song gets album id 7. The duration is in ms and computed as a long: 30 s gives
        // 30000.
        return add("audio/media", dir, title + ".mp3", "audio/mpeg", Map.of(MediaStore.Audio.Media.ARTIST, artist,
                MediaStore.Audio.Media.ALBUM, album, MediaStore.Audio.Media.ALBUM_ID, 7,
                MediaStore.Audio.Media.DURATION, seconds * 1000L, MediaStore.Audio.Media.TITLE, title));
    }

    public static File image(File dir, String title, String date) throws IOException {
        // Noon of the date, in ms, in the JVM's time zone. The date must be "yyyy-mm-dd", or
        // Timestamp.valueOf throws IllegalArgumentException.
        return add("images/media", dir, title + ".jpg", "image/jpeg", Map.of(MediaStore.Images.Media.TITLE, title,
                MediaStore.Images.Media.WIDTH, 640, MediaStore.Images.Media.HEIGHT, 480,
                MediaStore.Images.Media.DATE_TAKEN, java.sql.Timestamp.valueOf(date + " 12:00:00").getTime()));
    }

    public static File video(File dir, String title, int seconds) throws IOException {
        return add("video/media", dir, title + ".mp4", "video/mp4", Map.of(MediaStore.Video.Media.TITLE, title,
                MediaStore.Video.Media.DURATION, seconds * 1000L, MediaStore.Video.Media.RESOLUTION, "1280x720"));
    }

    private static File add(String table, File dir, String name, String mime, Map<String, Object> values) throws IOException {
        File file = new File(dir, name);
        // The text content makes _size non-zero and gives a fetched copy something to compare
        // with.
        Files.write(file.toPath(), ("media " + name + " of the phone").getBytes(StandardCharsets.UTF_8));
        Map<String, Object> row = new HashMap<>(values);
        row.put("_id", nextId++);
        row.put("_data", file.getAbsolutePath());
        // The length is read after the write, so it is the file's real size.
        row.put("_size", file.length());
        row.put("mime_type", mime);
        // Rows keep the order they were added, which is the order query returns them.
        ROWS.computeIfAbsent(table, t -> new ArrayList<>()).add(row);
        return file;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        List<String> path = uri.getPathSegments();
        // MediaStore paths are volume/kind/media, e.g. external/audio/media → "audio/media".
        // Shorter paths match no table and give an empty cursor.
        String table = path.size() >= 3 ? path.get(1) + "/" + path.get(2) : "";
        // Without a projection only _id is returned.
        MatrixCursor cursor = new MatrixCursor(projection != null ? projection : new String[] {"_id"});
        for (Map<String, Object> row : ROWS.getOrDefault(table, List.of())) {
            Object[] values = new Object[cursor.getColumnCount()];
            for (int i = 0; i < values.length; i++) {
                // A column the row lacks is null.
                values[i] = row.get(cursor.getColumnName(i));
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Writes do nothing: insert returns null, and delete and update report 0 rows.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
