/*
 * Static helpers the EPG code uses to identify the device, build request values and read server
 * responses. getDeviceUuid derives a device identifier once and stores it in preferences, and both
 * event-log URL builders reuse it. buildClientCookie formats a client id and session key and
 * passes them through the private AES encrypt step, which takes its key and IV from PtaCore. Other
 * helpers parse expiry timestamps and cookie strings, sort broadcasts by start time, and assemble
 * the user agent and the Base64 device info.
 */
package com.ixdario.philipstvapp.epg;

import android.os.Build;
import android.provider.Settings;
import android.util.Base64;

import com.ixdario.philipstvapp.DeviceUtils;
import com.ixdario.philipstvapp.model.ChannelList2;
import com.ixdario.philipstvapp.tvdata.AppDevice;
import com.ixdario.philipstvapp.tvdata.TvDataManager;
import com.ixdario.philipstvapp.utils.AppUtils;
import com.ixdario.philipstvapp.utils.AuthConfig;
import com.ixdario.philipstvapp.utils.Preferences;
import com.ixdario.philipstvapp.utils.SettingKey;
import com.ixdario.ptacore.PtaCore;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * EpgUtils - Utility class for the functions that require in EPG updating
 */
public final class EpgUtils {

    private static final String TAG = EpgUtils.class.getSimpleName();

    private EpgUtils() {
        // no-op
    }

    /**
     * this will check for saved uuid from preferences or generate and set to preferences
     * @return formatted UUID
     */
    public static String getDeviceUuid() {

        // A stored non-blank value wins. Otherwise a new id is derived below and saved, so later
        // calls return the same string.
        String uuid = Preferences.getString(SettingKey.STRING_PREF_UUID);
        // The serial is looked up on every call, even when a stored id will be returned. API 21
        // and later read Build.SERIAL, and older versions ask AppUtils.
        String deviceSerialNumber = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                ? Build.SERIAL
                : AppUtils.getSerialNumber();

        if (uuid == null || uuid.trim().isEmpty()) {
            String id = null;
            String macAddress = DeviceUtils.getMacAddress();
            // First choice is the MAC address with colons removed, so AA:BB:CC:DD:EE:FF becomes
            // AABBCCDDEEFF. A MAC containing the all-zero run is skipped.
            if (macAddress != null && !macAddress.contains("00:00:00:00:00")) {
                id = macAddress.replace(":", "");
            } else if (deviceSerialNumber != null && deviceSerialNumber.length() > 4) {
                id = "M" + Build.MANUFACTURER +
                        "P" + Build.MODEL +
                        "S" + deviceSerialNumber;
            } else {
                id = Settings.Secure.getString(DeviceUtils.getContext().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
                // The ANDROID_ID is kept only if it has exactly eight characters and no run of six
                // zeros. Otherwise a random UUID is used, and it stays stable only because it is
                // stored below.
                if (id.length() != 8 || id.contains("000000")) {
                    id = UUID.randomUUID().toString();
                }
            }
            // The chosen raw id is not stored as is. It is passed through AppUtils.toByteArray
            // with argument 5, then turned back into a string.
            byte[] encBytes = AppUtils.toByteArray(id, 5);
            String encStr = AppUtils.bytesToString(encBytes);
            uuid = encStr;
            Preferences.putString(SettingKey.STRING_PREF_UUID, uuid);
        }

        return uuid;
    }


    public static String formatJsid(AppDevice device) {
        String jsid = null;
        if (device != null) {
            String did = device.getDeviceId();
            if (did != null) {
                // Left-pads the device id with zeros to ten characters, so 1234 becomes
                // 0000001234, and ids of ten or more characters are left unchanged. The fixed
                // prefix is then prepended, and a null device gives null.
                int padding = 10 - did.length();
                if (padding > 0) {
                    for (int i = 0; i < padding; i++) {
                        did = "0" + did;
                    }
                }
            }
            jsid = "0008c6" + did;
        }
        return jsid;
    }

    /**
     * Reads the whole stream as UTF-8, one line at a time. Every line, the last included, gets a
     * newline, so any non-empty result ends in one and an empty stream gives an empty string.
     * Closing the stream is left to the caller.
     */
    public static String readStream(InputStream in) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, AuthConfig.UTF_8));
        StringBuilder sb = new StringBuilder();
        String str = null;
        while ((str = reader.readLine()) != null) {
            sb.append(str);
            sb.append('\n');
        }
        return sb.toString();
    }

    public static String buildClientCookie(String id, String key) {
        String sb = "ClientId=\"" +
                id +
                "\"; SessionKey=\"" +
                key +
                "\"; ";

        // Text such as ClientId="a"; SessionKey="b"; is AES-encrypted and Base64-encoded, and trim
        // drops the line break that Base64.DEFAULT puts at the end.
        return encrypt(sb.getBytes(AuthConfig.UTF_8)).trim();
    }

    public static String buildEventLogUrl(String event, String timestamp, AppDevice device) {
        String urlPattern = "%s/eventlog/LogEvent.ashx?feature=vc&event=%s&timestamp=%s&UDID=%s&JSID=%s";
        // Fills the pattern in order: event, timestamp, the stored device UUID as UDID, and the
        // device serial number as JSID.
        return String.format(urlPattern, "https://epg.example", event, timestamp, getDeviceUuid(), device.getSerialNumber());
    }

    /**
     * Uses AES in CBC mode with PKCS7 padding. The IV and key strings from PtaCore are each turned
     * into 16 bytes, which gives a 128-bit key. Any of the caught exceptions leaves the result
     * null, so callers get null rather than an exception.
     */
    private static String encrypt(byte[] value) {
        String iv = PtaCore.getEncryptionIvString();
        String key = PtaCore.getEncryptionKeyString();

        byte[] ivBytes = AppUtils.toByteArray(iv, 16);
        byte[] keyBytes = AppUtils.toByteArray(key, 16);

        SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");
        String encryptedString = null;
        try {
            Cipher encCipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            encCipher.init(Cipher.ENCRYPT_MODE, keySpec, new IvParameterSpec(ivBytes));
            byte[] encrypted = encCipher.doFinal(value);
            // Base64.DEFAULT wraps long output with line breaks and ends it with one.
            encryptedString = Base64.encodeToString(encrypted, Base64.DEFAULT);
        } catch (NoSuchAlgorithmException e) {
            new StringBuilder("NoSuchAlgorithmException").append(e.getMessage());

        } catch (NoSuchPaddingException e) {
            new StringBuilder("NoSuchPaddingException").append(e.getMessage());

        } catch (InvalidKeyException e) {
            new StringBuilder("InvalidKeyException").append(e.getMessage());

        } catch (InvalidAlgorithmParameterException e) {
            new StringBuilder("InvalidAlgorithmParameterException").append(e.getMessage());

        } catch (IllegalBlockSizeException e) {
            new StringBuilder("IllegalBlockSizeException").append(e.getMessage());

        } catch (BadPaddingException e) {
            new StringBuilder("BadPaddingException").append(e.getMessage());

        }

        return encryptedString;
    }

    /**
     * Collects, for each channel list that has recommendations, the joined keys of the filled map.
     */
    public static List<String> collectRecommendedList(TvDataManager tvDataManager, Map map) {
        // The caller's map is cleared only once, here, and not before each channel list. Whatever
        // fillRecommendedList puts in it therefore remains while the following lists are
        // processed.
        map.clear();
        List<String> listOfList = new ArrayList<>();
        if (tvDataManager != null) {
            int sizeOfResults = 0;
            List<ChannelList2> typesOfList = tvDataManager.channelManager.getParentChannelList();
            new StringBuilder("types of list: ").append(typesOfList.size());
            for (ChannelList2 channelList : typesOfList) {
                List curList = channelList.channels;
                tvDataManager.channelManager.fillRecommendedList(map, curList);
                if (!map.isEmpty()) {
                    // Turns the key set into a comma-separated string. Keys a and b print as [a,
                    // b] and become a,b, and spaces inside keys are removed as well.
                    String curListNames = map.keySet().toString().replace("[", "").replace("]", "").replace(" ", "").trim();
                    sizeOfResults++;
                    // The index sizeOfResults - 1 always equals the list's current size, so each
                    // entry is appended in channel-list order.
                    listOfList.add(sizeOfResults - 1, curListNames);
                }
            }
            new StringBuilder("getRecommendedList:").append(listOfList.size());
        }
        return listOfList;
    }

    /**
     * Collections.sort is stable, so broadcasts with equal start times keep their relative order.
     */
    public static void sortList(List<Broadcast> programs) {
        // sort programs by start time
        final Comparator comparator = new ProgramRankComparator();
        Collections.sort(programs, comparator);
    }

    public static boolean isExpired(String _expiryTime) {

        // Counts as expired only when the current time is strictly later than the parsed time, so
        // a time equal to now is still valid.
        long expiryTime = AppUtils.parseDate(_expiryTime, "yyyy-MM-dd'T'HH:mm:ss");
        boolean isExpired = System.currentTimeMillis() > expiryTime;

        return isExpired;
    }

    public static String getEventLogUrl() {
        String urlPattern = "%s/eventlog/GetEvent.ashx?feature=vc&UDID=%s";
        // Uses the same UDID as buildEventLogUrl, so both event-log requests name the same device.
        return String.format(urlPattern, "https://epg.example", getDeviceUuid());
    }

    public static boolean isExpiredHttpDate(String dateStr) {
        // Parses an HTTP-style date: day name, day, month name, year, time and numeric zone
        // offset. Like isExpired, only a strictly later current time counts as expired.
        long httpTime = AppUtils.parseDate(dateStr, "EEE, d LLL yyyy H:m:s Z");
        return System.currentTimeMillis() > httpTime;
    }

    public static String getUserAgent() {

        String density = null;

        // Maps screen density to a bucket name. Unlisted densities, such as 213, fall back to
        // mdpi.
        switch (DeviceUtils.getContext().getResources().getDisplayMetrics().densityDpi) {
            case 120: // ldpi
                density = "ldpi";
                break;
            case 160: // mdpi
                density = "mdpi";
                break;
            case 240: // hdpi
                density = "hdpi";
                break;
            case 320: // xhdpi
                density = "xhdpi";
                break;
            // 400 dpi shares the xhdpi name with 320.
            case 400: // xhdpi
                density = "xhdpi";
                break;
            case 480: // xxhdpi
                density = "xxhdpi";
                break;
            case 640: // xxxhdpi
                density = "xxxhdpi";
                break;
            default:
                density = "mdpi";
                break;
        }

        String androidVersionName = android.os.Build.VERSION.RELEASE;
        StringBuilder sb = new StringBuilder();
        sb.append("PhilipsTvApp/android/");
        sb.append(DeviceUtils.getAppVersion());
        sb.append("/");
        sb.append(androidVersionName);
        sb.append("/");
        sb.append(density);

        // Joins the fixed app prefix, app version, Android release and density bucket with
        // slashes.
        return sb.toString();
    }

    /**
     * Returns the value of the first &-separated pair that mentions ExpireTimeStamp, so
     * a=1&ExpireTimeStamp=X& gives X. Null input gives null.
     */
    public static String extractExpireTimeStamp(String timestampstr) {// format: ClientId=...&SessionKey=...&ExpireTimeStamp=yyyy-MM-ddTHH:mm:ss&
        if (timestampstr == null)
            return null;
        String[] res = timestampstr.split("[&]");
        for (String pair : res) {
            if (pair.contains("ExpireTimeStamp")) {
                String[] values = pair.split("[=]");
                if (values != null && values.length > 1)
                    return values[1];
            }
        }
        // When no pair carries a value, the literal key name is returned instead of null. A
        // non-null result therefore does not prove that a timestamp was found.
        return "ExpireTimeStamp";
    }

    /**
     * Seeds a new Random with the current time and formats one long as unsigned hex, up to 16
     * characters with no leading zeros.
     */
    public static String generateRandomHex() {
        Random rand = new Random(System.currentTimeMillis());
        return Long.toHexString(rand.nextLong());
    }

    public static boolean hasTcAccepted(String cookies) {

        boolean tcAccepted = false;

        // Without an & the string is not parsed at all, so a lone tcaccepted=true gives false.
        if (cookies.contains("&")) {
            String[] keyValue = cookies.split("&");
            for (int i = 0 ; i < keyValue.length ; i++) {
                if (keyValue[i].contains("tcaccepted")) {
                    int index = keyValue[i].indexOf('=');
                    // Takes everything after the first =, so tcaccepted=true gives true. The first
                    // pair containing tcaccepted decides, and the loop stops there.
                    String value = keyValue[i].substring(index+1,keyValue[i].length());
                    tcAccepted = AppUtils.parseBoolean(value);
                    break;
                }
            }
        }

        return tcAccepted;
    }

    public static String getEncodedDeviceInfo() {

        String json = AppUtils.getDeviceInfoJson();
        byte[] bytes = json.getBytes(AuthConfig.UTF_8);
        String value = Base64.encodeToString(bytes, Base64.DEFAULT);

        // Removes the line break that Base64.DEFAULT adds at the end.
        value = value.trim();

        return value;
    }
}
