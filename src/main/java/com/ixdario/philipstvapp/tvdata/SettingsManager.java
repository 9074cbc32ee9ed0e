/*
 * Keeps the TV's menu settings data: the node map, its translations and a subset of
 * ambilight-related nodes. onMapResult stores the nodes and version, picks out the required nodes
 * and, for an English request, asks the TV for English strings. onMapFlags stores each translation
 * map that arrives. For a US or UK default locale a single map serves as both translations.
 * Otherwise the English map comes first, then the device-locale map is requested. Once the
 * translations are complete the listener gets the structure and translations, and the current
 * values of the required nodes are requested. onMapChanged replaces the node map and posts
 * settings events, and onEmpty marks the fetch as failed.
 */
package com.ixdario.philipstvapp.tvdata;

import android.text.TextUtils;

import com.ixdario.philipstvapp.utils.EnumItemNode;
import com.ixdario.philipstvapp.utils.EventBus;
import com.ixdario.philipstvapp.utils.EventType;
import com.ixdario.philipstvapp.utils.ListNode;
import com.ixdario.philipstvapp.utils.NodeStaticStructure;
import com.ixdario.philipstvapp.utils.NodeType;
import com.ixdario.philipstvapp.utils.Preferences;
import com.ixdario.philipstvapp.utils.SettingKey;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 
 * Manages the menu settings data of a TV.
 * 
 */
public class SettingsManager implements MapFlagCallback, MapListener,
        IndexListener, CodeCallback, MapFlagsCallback {
    private static final String TAG = SettingsManager.class.getSimpleName();
    /**
     * Nodes as NodeStaticStructure values; null until onMapResult or onMapChanged supplies a map.
     */
    private Map menuNodes;
    /**
     * Both are keyed by string id; findNodeValueIndex matches against englishTranslations only.
     */
    Map translations, englishTranslations;
    /**
     * Ambilight-related nodes keyed by their context name, filled by collectRequiredNodes.
     */
    public final Map nodesByContext = new HashMap();
    /**
     * Ids of the nodes in nodesByContext; this list is what fetchCurrentSettingsFromTv asks the TV
     * for.
     */
    final List requiredNodeIds = new ArrayList();
    String menuVersion = null;
    private final SettingsListener listener;
    /**
     * Set on the first onMapChanged and never reset here, so MENU_SETTINGS_FETCHED is posted only
     * once.
     */
    public boolean menuFetched = false;
    public boolean fetchFailed = false;
    public final AppDevice tvContext;
    /**
     * Remembered so that fetches triggered from onMapFlags reuse the context given to the last
     * explicit fetch; null until then.
     */
    private String settingsContext;

    /**
     * @param inCtx the TV context
     * @param listener receives the menu structure and translations
     */
    public SettingsManager(AppDevice inCtx, SettingsListener listener) {
        tvContext = inCtx;
        settingsContext = null;
        this.listener = listener;
    }

    /**
     * Get the language strings asynchronously
     */
    private void fetchStringsFromTv() {
        // The ids come from the stored menu nodes, so a menu map must have arrived before this
        // runs.
        final String stringIds[] = getNodeIds();
        final String countryCode = Locale.getDefault().getCountry();
        final String languageCode = Locale.getDefault().getLanguage();
        new StringBuilder("fetchStringsFromTv()==> numberOfIds: ").append(stringIds.length)
                .append(", countryCode: ").append(countryCode).append(", languageCode: ").append(languageCode);
        // The trailing false marks this as the device-locale request, unlike the true passed for
        // the English one.
        ArrayCallback getArrayControl = DeviceFunctionFactory.createStringsRequest(tvContext, (MapFlagsCallback) this);
        if (getArrayControl != null) {
            getArrayControl.onArrayResult(stringIds, languageCode, countryCode, false);
        }
    }

    /**
     * Get the english language strings asynchronously
     */
    private void fetchEnglishStringsFromTv() {
        final String stringIds[] = getNodeIds();
        // Locale.US.toString() gives "en_US" and Locale.ENGLISH.toString() gives "en", and these
        // are sent as the country and language codes.
        final String countryCode = Locale.US.toString();
        final String languageCode = Locale.ENGLISH.toString();
        ArrayCallback getArrayControl = DeviceFunctionFactory.createStringsRequest(tvContext, (MapFlagsCallback) this);
        new StringBuilder("fetchEnglishStringsFromTv() ==> numberOfIds: ").append(stringIds.length)
                .append(" ,countryCode: ").append(countryCode).append(" ,languageCode: ").append(languageCode);
        if (getArrayControl != null) {
            getArrayControl.onArrayResult(stringIds, languageCode, countryCode, true);
        }

    }

    /**
     * Collects each node's stringId and, for LIST_NODE nodes, every item string id too, keeping
     * duplicates. For example, a plain node plus a list node with three items gives five ids.
     * Returns null when no map is stored.
     */
    private String[] getNodeIds() {
        String[] stringIds = null;
        if (menuNodes != null) {
            final List tempList = new ArrayList();
            final Iterator it = menuNodes.keySet().iterator();
            while (it.hasNext()) {
                NodeStaticStructure node = (NodeStaticStructure) menuNodes
                        .get(it.next());
                tempList.add(node.stringId);
                if (TextUtils.equals(NodeType.LIST_NODE.toString(), node.type)) {
                    ListNode listNode = (ListNode) node.content;
                    tempList.addAll(listNode.getStringIds());
                }
            }
            stringIds = (String[]) tempList
                    .toArray(new String[tempList.size()]);
        }
        return stringIds;
    }

    /**
     * Walks menuNodes, which must be non-null, and keeps nodes whose context is one of twelve
     * ambilight names. nodesByContext is not cleared here, so onMapResult only overwrites entries
     * by context, while onMapChanged clears it first.
     */
    private void collectRequiredNodes() {
        requiredNodeIds.clear();
        Iterator it = menuNodes.keySet().iterator();
        while (it.hasNext()) {
            final NodeStaticStructure node = (NodeStaticStructure) menuNodes.get(it
                    .next());
            if (node != null) {
                final String context = node.context;
                if (context != null) {
                    boolean isLighting = context.equals("ambilight_follow_audio")
                            || context.equals("ambilight_follow_video")
                            || context.equals("ambilight_follow_app")
                            || context.equals("ambilight_follow_video_projection");
                    boolean isAmbilight = isLighting || context.equals("ambilight_follow_color")
                            || context.equals("ambilight_off");
                    boolean isLighting_bri = context.equals("ambilight_brightness_bottom_side")
                            || context.equals("ambilight_brightness") ||
                            context.equals("ambilight_saturation");
                    boolean isLighting_style = context.equals("ambilight_style")
                            || context.equals("ambilight_hue_off") ||
                            context.equals("ambilight_lounge_light_hue");

                    if (isAmbilight || isLighting_bri || isLighting_style) {
                        new StringBuilder("added----  context:").append(context).append("  avaliable:")
                                .append(node.available);
                        // If two nodes share a context, the later one replaces the earlier in the
                        // map, but both ids stay in requiredNodeIds.
                        nodesByContext.put(context, node);
                        requiredNodeIds.add(node.nodeId);
                    }
                }
            }
        }
        new StringBuilder("number of required Nodes: ").append(requiredNodeIds.size());
    }

    /**
     * Returns the enumId of the first enum item whose English translation equals value, or -1 if
     * none matches. For example, an item with enumId 2 whose string translates to "Off" gives 2
     * for "Off". Any exception, such as non-list content or no English map, also gives -1. A null
     * value matches an item that has no translation.
     */
    public final int findNodeValueIndex(NodeStaticStructure node, String value) {
        try {
            ListNode ln = (ListNode) node.content;
            List il = ln.enumItems;
            int index = -1;
            if (il != null) {
                for (int i = 0; i < il.size(); i++) {
                    String itemId = ((EnumItemNode) il.get(i)).stringId;
                    if (TextUtils.equals(value, (String) englishTranslations
                            .get(itemId))) {
                        index = ((EnumItemNode) il.get(i)).enumId;
                        break;
                    }
                }
            }
            return index;
        } catch (Exception e) {

        }
        return -1;
    }

    /**
     * Marks the fetch as failed and announces it; menuFetched and the stored data are left as they
     * are.
     */
    @Override
    public final void onEmpty() {
        fetchFailed = true;
        EventBus.post(EventType.MENU_SETTINGS_FETCH_FAILED);
    }

    /**
     * Sends the required node ids with the full node map; if no request can be created for this
     * TV, nothing is fetched.
     */
    public final void fetchCurrentSettingsFromTv(String context) {
        settingsContext = context;
        ListMapCallback getMapControl = DeviceFunctionFactory.createCurrentSettingsRequest(tvContext, (MapListener) this);
        if (getMapControl != null) {
            getMapControl.onListMap(requiredNodeIds, menuNodes);
        } else {
            new StringBuilder("fetchCurrentSettingsFromTv(").append(context)
                    .append(")==> currentSettingsControl is NULL ");
        }
    }

    /**
     * Replaces the node map and rebuilds both required-node collections from scratch. It clears
     * fetchFailed and posts SETTINGS_DATA_CHANGED on every call.
     */
    @Override
    public final void onMapChanged(Map map) {
        menuNodes = map;
        nodesByContext.clear();
        requiredNodeIds.clear();
        collectRequiredNodes();
        if (!menuFetched)
            EventBus.post(EventType.MENU_SETTINGS_FETCHED);
        menuFetched = true;
        fetchFailed = false;
        EventBus.post(EventType.SETTINGS_DATA_CHANGED);
    }

    /**
     * A null map is ignored; strings are requested from here only when isEnglish is true.
     */
    @Override
    public final void onMapResult(Map map, boolean isEnglish, String version) {
        if (map != null) {
            new StringBuilder("onMenuStructureRecieved()==> number of nodes: ").append(map.size());
            menuNodes = map;
            collectRequiredNodes();
            menuVersion = version;
            if (isEnglish) {
                fetchEnglishStringsFromTv();
            }
        }
    }

    /**
     * On success with a US or GB default country, one map serves both languages and everything is
     * reported at once. Otherwise the English map arrives first and triggers the locale fetch, and
     * the locale map completes the report. On failure the map is still stored as translations and
     * current settings are fetched, but the listener is not called.
     */
    @Override
    public final void onMapFlags(Map map, boolean isSuccess, boolean isEnglish) {
        new StringBuilder("onStringsRecieved()==> Translation Map ").append(map.size());
        if (isSuccess) {
            new StringBuilder("locale country: ").append(Locale.getDefault().getCountry());
            if (Locale.getDefault().getCountry().equals(Locale.US.getCountry())
                    || Locale.getDefault().getCountry()
                            .equals(Locale.UK.getCountry())) {
                translations = map;
                englishTranslations = map; // Needed for ListNode type

                listener.onMenuStructure(menuNodes, menuVersion);
                listener.onTranslations(translations);
                listener.onCurrentSettings(englishTranslations);
                fetchCurrentSettingsFromTv(settingsContext);
            } else {
                if (isEnglish) {
                    englishTranslations = map;
                    fetchStringsFromTv();
                } else {
                    translations = map;
                    listener.onMenuStructure(menuNodes, menuVersion);
                    listener.onTranslations(translations);
                    listener.onCurrentSettings(englishTranslations);
                    fetchCurrentSettingsFromTv(settingsContext);
                }

            }

        } else {
            translations = map;
            fetchCurrentSettingsFromTv(settingsContext);
        }
    }
    
    /**
     * Empties the maps in place, so any holder of the same map objects sees them empty too. It
     * also drops the stored etag and version. englishTranslations, requiredNodeIds and the fetch
     * flags are kept.
     */
    public void clearCache() {
        if(menuNodes != null) {
            menuNodes.clear();
        }
        if(translations !=null) {
            translations.clear();
        }
        
        Preferences.put(SettingKey.STRING_MENU_SETTINGS_ETAG, null);
        menuVersion = null;
        nodesByContext.clear();
    }

    @Override
    public void onIndexChanged(final int value) {
        // not used
        
    }
}
