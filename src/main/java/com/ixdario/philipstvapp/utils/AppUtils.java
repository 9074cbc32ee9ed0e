package com.ixdario.philipstvapp.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.StrictMode;
import android.provider.Settings;
import android.text.format.DateUtils;
import android.util.Base64;
import android.view.View;

import com.ixdario.philipstvapp.DeviceUtils;
import com.ixdario.philipstvapp.debug.DebugFlags;
import com.ixdario.philipstvapp.tvdata.RemoteKey;
import com.ixdario.ptacore.PtaCore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Helpers shared by the whole app: resources and views, time formats, JSON streams, the crypto the TV
 * and the cloud expect, the phone's identity and network, small files. Keys go to the TV through
 * RemoteControlService (the service the widget and the notification use too).
 */
public final class AppUtils {

    static final String TAG = AppUtils.class.getSimpleName();

    private static final String REMOTE_CONTROL_SERVICE = "com.ixdario.philipstvapp.services.RemoteControlService";

    private static final String ID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    private static final SecureRandom random = new SecureRandom();

    private static boolean initialized = false;

    private AppUtils() {
    }

    /**
     * Called first by every entry point (activity, engine, infra service): applies the StrictMode policies
     * the debug flags ask for, once.
     */
    public static synchronized void initialize() {
        // The flag is checked and set under the class lock, so entry points starting at once apply
        // the policies only once. Later calls return here even if the debug flags have changed
        // since.
        if (initialized) {
            return;
        }
        initialized = true;
        if (DebugFlags.isStrictMode()) {
            StrictMode.ThreadPolicy.Builder threadPolicy = new StrictMode.ThreadPolicy.Builder()
                    .detectDiskReads().detectDiskWrites().penaltyLog();
            // Disk reads and writes are always reported; network use on the thread is reported
            // only when its own flag is on as well.
            if (DebugFlags.isStrictModeMainThreadNetwork()) {
                threadPolicy.detectNetwork();
            }
            StrictMode.setThreadPolicy(threadPolicy.build());
            StrictMode.VmPolicy.Builder vmPolicy = new StrictMode.VmPolicy.Builder()
                    .detectLeakedSqlLiteObjects().penaltyLog();
            if (DebugFlags.isStrictModeClosableLeak()) {
                vmPolicy.detectLeakedClosableObjects();
            }
            StrictMode.setVmPolicy(vmPolicy.build());
        }
    }

    // ------------------------------------------------------------------ TV keys

    /** Sends a remote-control key to the TV last selected (RemoteControlService holds it). */
    public static void sendKey(Context context, RemoteKey key) {
        // The service is named by a string, so renaming or moving RemoteControlService means
        // changing REMOTE_CONTROL_SERVICE too. The application context keeps the component
        // independent of the caller.
        Intent intent = new Intent().setComponent(new ComponentName(context.getApplicationContext(), REMOTE_CONTROL_SERVICE));
        intent.putExtra("rckey", key);
        context.startService(intent);
    }

    /**
     * Wake-on-LAN: one magic packet (6 x 0xFF, then the MAC 16 times) to UDP port 9 of the address in the
     * WAKE_ON_LAN_ADDRESS setting (the broadcast address unless set).
     */
    public static void sendWakePacket(String macAddress) {
        // Colons or dashes may separate the groups, as in "00:11:22:33:44:55" or
        // "00-11-22-33-44-55". Fewer than six groups throws ArrayIndexOutOfBoundsException and a
        // non-hex group throws NumberFormatException. Groups after the sixth are ignored.
        String[] hex = macAddress.split("[:\\-]");
        byte[] mac = new byte[6];
        for (int i = 0; i < 6; i++) {
            mac[i] = (byte) Integer.parseInt(hex[i], 16);
        }
        // 6 + 16 * 6 = 102 bytes.
        byte[] packet = new byte[6 + 16 * mac.length];
        Arrays.fill(packet, 0, 6, (byte) 0xff);
        // Copies the MAC to offsets 6, 12, ..., 96, which makes the 16 copies.
        for (int i = 6; i < packet.length; i += mac.length) {
            System.arraycopy(mac, 0, packet, i, mac.length);
        }
        DatagramSocket socket = null;
        try {
            socket = new DatagramSocket();
            // Without the broadcast option the send to a broadcast address is refused.
            socket.setBroadcast(true);
            // The packet goes out once, with no retry. A failure to resolve the address or to send
            // ends in the catch below.
            socket.send(new DatagramPacket(packet, packet.length, InetAddress.getByName(Preferences.getString(SettingKey.WAKE_ON_LAN_ADDRESS)), 9));
        } catch (IOException e) {
            new StringBuilder("sendWakePacket IOException: ").append(e.getMessage());
        } finally {
            // Closed in finally, so the socket is released when the send fails too.
            if (socket != null) {
                socket.close();
            }
        }
    }

    // ------------------------------------------------------------------ resources and views

    public static int getColor(Resources resources, int colorId) {
        return resources.getColor(colorId, null);
    }

    public static Drawable getDrawable(Resources resources, int drawableId) {
        return resources.getDrawable(drawableId, null);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static boolean isLandscape(Configuration configuration) {
        return configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /** Shows the bitmap as the view's background; null clears it. */
    public static void setImageBitmap(View view, Bitmap bitmap) {
        setImageBitmap(view.getResources(), bitmap, view);
    }

    public static void setImageBitmap(Resources resources, Bitmap bitmap, View view) {
        view.setBackground(bitmap != null ? new BitmapDrawable(resources, bitmap) : null);
    }

    /** Sets the drawable (e.g. a TransitionDrawable about to run) as the view's background. */
    public static void setImageWithTransition(View view, Drawable drawable) {
        view.setBackground(drawable);
    }

    /** Decodes an image file at the largest power-of-two reduction still at least reqWidth x reqHeight. */
    public static Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // Example: a 4000 x 3000 file with 1000 x 700 asked gives sample size 4, so 1000 x 750 is
        // decoded. At 8 it would be 500 x 375, too small.
        while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        // Must be cleared, or the second decode again returns only the bounds and no bitmap.
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /** Decodes an image file scaled to exactly width x height; null when it cannot be read. */
    public static Bitmap decodeScaledBitmap(String path, int width, int height) {
        Bitmap sampled = decodeSampledBitmap(path, width, height);
        if (sampled == null) {
            return null;
        }
        // Stretches to exactly width x height, so the aspect ratio is not kept.
        return Bitmap.createScaledBitmap(sampled, width, height, true);
    }

    /** While the right panel is open, the system bars stay hidden where {@link #shouldHideSystemUi} says so. */
    public static void onRightPanelOpened(View panel) {
        // onRightPanelClosed removes this listener and shows the bars again, so the two calls are
        // meant to come in pairs.
        panel.setOnSystemUiVisibilityChangeListener(new SystemUiVisibilityListener(panel));
        if (shouldHideSystemUi(panel)) {
            panel.setSystemUiVisibility(getSystemUiHideFlags(panel));
        }
    }

    public static void onRightPanelClosed(View panel) {
        panel.setOnSystemUiVisibilityChangeListener(null);
        panel.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }

    /** On a phone in landscape the open right panel takes the whole screen, without system bars. */
    static boolean shouldHideSystemUi(View view) {
        return DeviceUtils.isPhone()
                && view.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    static int getSystemUiHideFlags(View view) {
        // Adds to the view's current flags instead of replacing them. With IMMERSIVE_STICKY a
        // swipe shows the bars briefly and they hide again by themselves.
        return view.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    }

    public static boolean areEqual(Object a, Object b) {
        // Two nulls are equal; otherwise a's equals decides, so a null b with a non-null a gives
        // false.
        return a == null ? b == null : a.equals(b);
    }

    public static boolean isSameDevice(Object device, Object other) {
        return areEqual(device, other);
    }

    // ------------------------------------------------------------------ sound

    public static void setMuted(boolean muted) {
        AudioManager audioManager = (AudioManager) DeviceUtils.getContext().getSystemService(Context.AUDIO_SERVICE);
        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                muted ? AudioManager.ADJUST_MUTE : AudioManager.ADJUST_UNMUTE, 0);
    }

    // ------------------------------------------------------------------ times and texts

    /** Clock time, HH:mm, of a time in ms. */
    public static String formatTime(long millis) {
        return formatDate(millis, "HH:mm");
    }

    public static String formatTime(long millis, String pattern) {
        return formatDate(millis, pattern);
    }

    /** A time in ms in the given SimpleDateFormat pattern, in the phone's time zone and language. */
    public static String formatDate(long millis, String pattern) {
        // A new formatter on every call, since SimpleDateFormat must not be shared between
        // threads.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /** A duration in seconds as HH:mm:ss, the form UPnP positions take too. */
    public static String formatDuration(long seconds) {
        // Example: 3725 s gives "01:02:05". Hours do not wrap at 24, so 90000 s gives "25:00:00".
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /** The weekday name of a time in ms. */
    public static String formatDay(Context context, long millis) {
        return DateUtils.formatDateTime(context, millis, DateUtils.FORMAT_SHOW_WEEKDAY);
    }

    /** Size in bytes, in MB. */
    public static String formatFileSize(long bytes) {
        return String.format(Locale.getDefault(), "%.1f MB", bytes / (1024.0 * 1024.0));
    }

    /** "actor" and "ACTOR" both give "Actor". */
    public static String capitalize(String text) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        return text.substring(0, 1).toUpperCase(Locale.getDefault()) + text.substring(1).toLowerCase(Locale.getDefault());
    }

    /** A date/time text in the phone's time zone, in ms; 0 when it does not match the pattern. */
    public static long parseDate(String text, String pattern) {
        return parse(text, pattern, TimeZone.getDefault());
    }

    /** A duration text such as "01:02:03" (pattern "hh:mm:ss"), in ms; 0 when there is none. */
    public static long parseDuration(String text, String pattern) {
        // Parsing in UTC makes "01:02:03" come out as 3723000 ms. In a local zone the result would
        // be shifted by the zone's offset.
        return parse(text, pattern, TimeZone.getTimeZone("UTC"));
    }

    private static long parse(String text, String pattern, TimeZone zone) {
        if (text == null) {
            return 0L;
        }
        // Locale.US keeps digits and AM/PM markers the same whatever the phone's language.
        // DateFormat.parse(String) may stop before the end, so trailing text after a match is
        // ignored.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(zone);
        try {
            return format.parse(text).getTime();
        } catch (ParseException e) {
            return 0L;
        }
    }

    /** Start (00:00 local) of the day of a time in ms, in seconds. */
    public static long getDayStartSeconds(long millis) {
        // Uses the phone's default time zone, so the start is local midnight.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis() / 1000L;
    }

    /** End (next 00:00 local) of the day of a time in ms, in ms. */
    public static long getDayEndTime(long millis) {
        return (getDayStartSeconds(millis) + 86400L) * 1000L;
    }

    /** The catch-up day filters, today back to six days ago (ProgramCategory TODAY .. FIVE_DAYBEFORE). */
    public static List<String> getAvailableFilters(Context context) {
        long now = System.currentTimeMillis();
        List<String> filters = new ArrayList<>();
        // Seven entries: the list index is the number of days back, 0 being today. The texts are
        // in the phone's language.
        for (int day = 0; day < 7; day++) {
            filters.add(DateUtils.getRelativeTimeSpanString(now - day * DateUtils.DAY_IN_MILLIS, now,
                    DateUtils.DAY_IN_MILLIS).toString());
        }
        return filters;
    }

    /**
     * Display name of a channel list that has none: the satellite or the TV channels, as ChannelDbRetryRequest
     * names them (strings cop_filter_satellite_channels / cop_filter_tv_channels); the list type otherwise.
     */
    public static String getDefaultName(String type) {
        String name = null;
        if ("allsat".equalsIgnoreCase(type)) {
            name = "cop_filter_satellite_channels";
        } else if ("allter".equalsIgnoreCase(type) || "allcab".equalsIgnoreCase(type)) {
            name = "cop_filter_tv_channels";
        }
        Context context = DeviceUtils.getContext();
        // getIdentifier looks the string up by name at run time. If the resource is renamed, it
        // returns 0 and the list type is shown instead, with no error. A type other than these
        // three is also returned as it is.
        int id = name != null ? context.getResources().getIdentifier(name, "string", context.getPackageName()) : 0;
        return id != 0 ? context.getString(id) : type;
    }

    public static boolean parseBoolean(String value) {
        return Boolean.parseBoolean(value);
    }

    // ------------------------------------------------------------------ streams and JSON

    /** The whole stream as UTF-8 text; null when it cannot be read. */
    public static String readString(InputStream in) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        try {
            int count;
            // Reads to the end of the stream. The stream is not closed here; the caller keeps
            // ownership of it.
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } catch (IOException e) {
            new StringBuilder("readString IOException: ").append(e.getMessage());
            // A read that fails partway returns null, not the text read so far.
            return null;
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** A JSON object text; null when there is none. */
    public static JSONObject parseJson(String text) {
        if (text == null) {
            return null;
        }
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            new StringBuilder("parseJson JSONException: ").append(e.getMessage());
            return null;
        }
    }

    public static JSONObject readJson(InputStream in) {
        return parseJson(readString(in));
    }

    public static JSONArray readJsonArray(InputStream in) {
        String text = readString(in);
        if (text == null) {
            return null;
        }
        try {
            return new JSONArray(text);
        } catch (JSONException e) {
            new StringBuilder("readJsonArray JSONException: ").append(e.getMessage());
            return null;
        }
    }

    // ------------------------------------------------------------------ crypto

    /** The text's UTF-8 bytes cut or zero-padded to {@code length}. */
    public static byte[] toByteArray(String value, int length) {
        // Example: "abc" with length 16 gives 3 bytes and 13 zero bytes. A cut can split a
        // multi-byte character. A null value throws NullPointerException.
        return Arrays.copyOf(value.getBytes(StandardCharsets.UTF_8), length);
    }

    /** Lower-case hex. */
    public static String bytesToString(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format(Locale.US, "%02x", b & 0xff));
        }
        return sb.toString();
    }

    /** MD5 in hex, the H() of HTTP digest authentication. */
    public static String hash(String text) {
        try {
            return bytesToString(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** TV signature: Base64 of the hex HMAC-SHA1 of data + secret, keyed with PtaCore's auth key. */
    public static String sign(String data, String secret) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(PtaCore.getAuthKey(), "HmacSHA1"));
            // Data and secret are joined with no separator, so only the joined text counts: "ab" +
            // "c" signs the same as "a" + "bc".
            byte[] digest = mac.doFinal((data + secret).getBytes(StandardCharsets.UTF_8));
            // This is Base64 of the hex text, not of the raw digest. The 20-byte digest becomes 40
            // hex characters, which become 56 Base64 characters.
            return Base64.encodeToString(bytesToString(digest).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The *_encrypted fields of the TV: Base64 of AES/CBC with PtaCore's key and IV; null when it does not decrypt. */
    public static String decrypt(String value) {
        if (value == null) {
            return null;
        }
        try {
            // Base64.DEFAULT accepts line breaks in the input. A wrong key or padding throws a
            // GeneralSecurityException and bad Base64 throws IllegalArgumentException; both give
            // null.
            byte[] plain = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(value, Base64.DEFAULT));
            return new String(plain, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            new StringBuilder("decrypt failed: ").append(e.getMessage());
            return null;
        }
    }

    public static String encrypt(String value) {
        try {
            // Unlike decrypt, a null value throws NullPointerException here rather than returning
            // null.
            byte[] encrypted = cipher(Cipher.ENCRYPT_MODE).doFinal(value.getBytes(StandardCharsets.UTF_8));
            // NO_WRAP keeps the result on one line. decrypt reads it back, since DEFAULT decoding
            // accepts it too.
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            new StringBuilder("encrypt failed: ").append(e.getMessage());
            return null;
        }
    }

    private static Cipher cipher(int mode) throws GeneralSecurityException {
        // Key and IV are cut or zero-padded to 16 bytes, so this is always AES-128. A new Cipher
        // is made on every call because Cipher instances must not be shared between threads.
        SecretKeySpec key = new SecretKeySpec(toByteArray(PtaCore.getEncryptionKeyString(), 16), "AES");
        IvParameterSpec iv = new IvParameterSpec(toByteArray(PtaCore.getEncryptionIvString(), 16));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, key, iv);
        return cipher;
    }

    // ------------------------------------------------------------------ this phone

    /** A new random 16-character id, the device id of a pairing. */
    public static String generateId() {
        StringBuilder sb = new StringBuilder(16);
        for (int i = 0; i < 16; i++) {
            // Each character is drawn uniformly from the 62 in ID_CHARS, giving 62^16 possible
            // ids.
            sb.append(ID_CHARS.charAt(random.nextInt(ID_CHARS.length())));
        }
        return sb.toString();
    }

    /** This phone's stable id (ANDROID_ID). */
    public static String getDeviceIdentifier(Context context) {
        // On Android 8 and later ANDROID_ID differs per app signing key and user, and it changes
        // on a factory reset.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getDeviceId() {
        return getDeviceIdentifier(DeviceUtils.getContext());
    }

    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /** The hardware serial number (ro.serialno); Build.SERIAL when it cannot be read. */
    public static String getSerialNumber() {
        try {
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            // android.os.SystemProperties is not public API, hence the reflection. Any reflection
            // failure falls back to Build.SERIAL.
            return (String) systemProperties.getMethod("get", String.class).invoke(null, "ro.serialno");
        } catch (ReflectiveOperationException e) {
            return Build.SERIAL;
        }
    }

    public static String getUserAgent() {
        return "PhilipsTvApp/" + DeviceUtils.getAppVersion() + " (Linux;Android " + Build.VERSION.RELEASE + ")";
    }

    /** This phone described for the cloud services. */
    public static String getDeviceInfoJson() {
        JSONObject info = new JSONObject();
        try {
            info.put("deviceid", getDeviceId());
            info.put("manufacturer", Build.MANUFACTURER);
            info.put("model", Build.MODEL);
            info.put("os", "Android");
            info.put("osversion", Build.VERSION.RELEASE);
            info.put("appversion", DeviceUtils.getAppVersion());
        } catch (JSONException e) {
            new StringBuilder("getDeviceInfoJson JSONException: ").append(e.getMessage());
        }
        return info.toString();
    }

    /** BSSID of the Wi-Fi access point the phone is on. */
    public static String getBssid(Context context) {
        WifiInfo info = wifiInfo(context);
        return info != null ? info.getBSSID() : null;
    }

    /** SSID of the Wi-Fi network the phone is on, without quotes. */
    public static String getNetworkName(Context context) {
        WifiInfo info = wifiInfo(context);
        String ssid = info != null ? info.getSSID() : null;
        // Android returns a UTF-8 SSID in double quotes. The length check keeps a lone quote
        // character from reaching substring(1, 0), which would throw.
        if (ssid != null && ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    private static WifiInfo wifiInfo(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifi != null ? wifi.getConnectionInfo() : null;
    }

    /** TV serial numbers compare trimmed and in upper case. */
    public static String normalizeSerialNumber(String serialNumber) {
        // Locale.ENGLISH keeps upper-casing independent of the phone's language; in Turkish, for
        // example, 'i' does not become 'I'.
        return serialNumber != null ? serialNumber.trim().toUpperCase(Locale.ENGLISH) : null;
    }

    public static boolean isIpEpgSupported() {
        return Preferences.getBoolean(SettingKey.BOOL_IPEPG_SUPPORTED);
    }

    // ------------------------------------------------------------------ files

    /** Serializes the object to the app's private file, on a thread of its own. */
    public static void writeObjectToFile(Context context, Object object, String fileName) {
        // Returns before the file is written. A read made straight after may find the previous
        // file or none.
        new Thread(new FileWriteRunnable(context, fileName, object), "FileWrite").start();
    }

    /** The object written by {@link #writeObjectToFile}; null when there is none. */
    @SuppressWarnings("unchecked")
    public static <T> T readObjectFromFile(Context context, String fileName) {
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(context.openFileInput(fileName));
            // The cast is unchecked, so a wrong type shows up as a ClassCastException where the
            // caller assigns the result, not here.
            return (T) in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            new StringBuilder("readObjectFromFile: ").append(e.getMessage());
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    new StringBuilder("IOException : ").append(e.getMessage());
                }
            }
        }
    }

    /** Hands the selected TV to RemoteControlService, which sends the widget's and the app's keys to it. */
    public static void saveLastDevice(Context context, Object device) {
        EventBus.post(EventType.UPDATE_DB_DEVICE, device);
    }

    /** Deletes a file, or a directory with all it holds. */
    public static boolean deleteFile(File file) {
        if (file == null) {
            return false;
        }
        // listFiles is null for a plain file. The children of a directory go first because
        // File.delete fails on a non-empty directory. Their results are ignored; the returned
        // value is only this file's own delete.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        return file.delete();
    }
}
