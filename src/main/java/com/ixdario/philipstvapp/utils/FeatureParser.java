/*
 * Turns the TV's feature description into entries of a TvFeatures object. parse reads two optional
 * sub-objects, each on its own: list-valued keys go through values, which yields an empty array
 * for a missing key, and each recognised string adds one enum value, while single strings under
 * systemfeatures set fields directly. Matching ignores case, and unrecognised strings add nothing.
 * parse resets nothing: usageMode, intentMode and pairType keep their earlier values unless a
 * matching string is found, while supportsMultiRoom is reassigned whenever systemfeatures exists.
 */
package com.ixdario.philipstvapp.utils;

import com.ixdario.philipstvapp.model.ChannelSource;
import com.ixdario.philipstvapp.model.ContextStatus;
import com.ixdario.philipstvapp.model.DeviceType;
import com.ixdario.philipstvapp.model.InfoType;
import com.ixdario.philipstvapp.model.IntentMode;
import com.ixdario.philipstvapp.model.LightType;
import com.ixdario.philipstvapp.model.MenuItem;
import com.ixdario.philipstvapp.model.TvFeatures;
import com.ixdario.philipstvapp.model.TvPairType;
import com.ixdario.philipstvapp.model.UsageMode;
import com.ixdario.philipstvapp.model.ViewMode;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the "featuring" object of the TV's /system answer into {@link TvFeatures}:
 * <pre>
 * {"jsonfeatures":{"recordings":["List","Schedule","Manage"], "editfavorites":["TVChannels","SatChannels"],
 *                  "ambilight":["LoungeLight","Hue","Ambilight"], "applications":["TV_Apps","TV_Games","TV_Settings","Smart_Info"],
 *                  "textentry":["context_based","initial_string_available","editor_info_available"],
 *                  "pointer":["context_based"|"not_available"], ...},
 *  "systemfeatures":{"tvtype":"consumer"|"hotel", "content":["dmr","dms_tad","pvr"], "tvsearch":"intent",
 *                    "pairing_type":"digest_auth_pairing", "companion_screen":"true", ...}}
 * </pre>
 * Values it does not know are skipped.
 */
public final class FeatureParser {

    private static final String TAG = FeatureParser.class.getSimpleName();

    private FeatureParser() {
    }

    /**
     * featuring must be non-null; a null argument throws on the first optJSONObject call.
     */
    public static void parse(TvFeatures features, JSONObject featuring) {
        // optJSONObject returns null when the key is missing or is not an object, so an absent
        // section is skipped without error.
        JSONObject json = featuring.optJSONObject("jsonfeatures");
        if (json != null) {
            // Example: ["list","Manage","Grid"] adds LIST and MANAGE, because equalsIgnoreCase
            // matches the lower-case entry, while "Grid" falls through every branch.
            for (String value : values(json, "recordings")) {
                if ("List".equalsIgnoreCase(value)) {
                    features.addViewMode(ViewMode.LIST);
                } else if ("Schedule".equalsIgnoreCase(value)) {
                    features.addViewMode(ViewMode.SCHEDULE);
                } else if ("Manage".equalsIgnoreCase(value)) {
                    features.addViewMode(ViewMode.MANAGE);
                }
            }
            for (String value : values(json, "editfavorites")) {
                if ("TVChannels".equalsIgnoreCase(value)) {
                    features.addChannelSource(ChannelSource.TV_CHANNELS);
                } else if ("SatChannels".equalsIgnoreCase(value)) {
                    features.addChannelSource(ChannelSource.SAT_CHANNELS);
                }
            }
            for (String value : values(json, "ambilight")) {
                if ("LoungeLight".equalsIgnoreCase(value)) {
                    features.addLightFeature(LightType.LOUNGE_LIGHT);
                } else if ("Hue".equalsIgnoreCase(value)) {
                    features.addLightFeature(LightType.HUE);
                } else if ("Ambilight".equalsIgnoreCase(value)) {
                    features.addLightFeature(LightType.AMBILIGHT);
                }
            }
            for (String value : values(json, "applications")) {
                if ("TV_Apps".equalsIgnoreCase(value)) {
                    features.addMenuItem(MenuItem.TV_APPS);
                } else if ("TV_Games".equalsIgnoreCase(value)) {
                    features.addMenuItem(MenuItem.TV_GAMES);
                } else if ("TV_Settings".equalsIgnoreCase(value)) {
                    features.addMenuItem(MenuItem.TV_SETTINGS);
                } else if ("Smart_Info".equalsIgnoreCase(value)) {
                    features.addMenuItem(MenuItem.SMART_INFO);
                }
            }
            // textentry and pointer both accept "context_based" but feed different enums: InfoType
            // here and ContextStatus below.
            for (String value : values(json, "textentry")) {
                if ("context_based".equalsIgnoreCase(value)) {
                    features.addInfoType(InfoType.CONTEXT_BASE);
                } else if ("initial_string_available".equalsIgnoreCase(value)) {
                    features.addInfoType(InfoType.INITIAL_STRING_AVAILABLE);
                } else if ("editor_info_available".equalsIgnoreCase(value)) {
                    features.addInfoType(InfoType.EDITOR_INFO_AVAILABLE);
                }
            }
            for (String value : values(json, "pointer")) {
                if ("context_based".equalsIgnoreCase(value)) {
                    features.addContextStatus(ContextStatus.CONTEXT_BASED);
                } else if ("not_available".equalsIgnoreCase(value)) {
                    features.addContextStatus(ContextStatus.NOT_AVAILABLE);
                }
            }
        }
        // systemfeatures is read independently, so it is applied even when jsonfeatures is absent.
        JSONObject system = featuring.optJSONObject("systemfeatures");
        if (system != null) {
            // The null fallback keeps a missing tvtype null, and equalsIgnoreCase(null) is false,
            // so neither mode is set and usageMode stays as it was.
            String tvType = system.optString("tvtype", null);
            if ("consumer".equalsIgnoreCase(tvType)) {
                features.usageMode = UsageMode.CONSUMER;
            } else if ("hotel".equalsIgnoreCase(tvType)) {
                features.usageMode = UsageMode.HOTEL_TV;
            }
            // content follows the same list pattern as jsonfeatures, mapping to DeviceType values.
            for (String value : values(system, "content")) {
                if ("dmr".equalsIgnoreCase(value)) {
                    features.addDeviceType(DeviceType.DMR);
                } else if ("dms_tad".equalsIgnoreCase(value)) {
                    features.addDeviceType(DeviceType.DMS_TAD);
                } else if ("pvr".equalsIgnoreCase(value)) {
                    features.addDeviceType(DeviceType.PVR);
                }
            }
            // Only the word intent, in any case, sets INTENT; any other value or a missing key
            // leaves intentMode unchanged.
            if ("intent".equalsIgnoreCase(system.optString("tvsearch", null))) {
                features.intentMode = IntentMode.INTENT;
            }
            // pairType follows the same pattern: only digest_auth_pairing sets it.
            if ("digest_auth_pairing".equalsIgnoreCase(system.optString("pairing_type", null))) {
                features.pairType = TvPairType.DIGEST_AUTH;
            }
            // the TV's companion launcher: the app registers with it for its push messages (multi-room)
            features.supportsMultiRoom = "true".equalsIgnoreCase(system.optString("companion_screen", null));
        }
    }

    /**
     * Collects the strings of an array-valued key; a missing or non-array key gives an empty
     * array, so the loops in parse simply run zero times.
     */
    private static String[] values(JSONObject object, String key) {
        JSONArray array = object.optJSONArray(key);
        if (array == null) {
            return new String[0];
        }
        String[] values = new String[array.length()];
        for (int i = 0; i < values.length; i++) {
            // optString converts each element to text rather than failing, so a non-string element
            // such as 5 becomes "5", matches no branch in parse and is skipped.
            values[i] = array.optString(i);
        }
        return values;
    }
}
