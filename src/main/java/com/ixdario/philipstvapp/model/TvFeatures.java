/*
 * Collects what one TV supports. Enum capability lists are filled through add methods and queried
 * with has methods that use contains, alongside public mode fields and flags. The lists accept
 * duplicates, and no method here clears them. Defaults describe a consumer TV with automatic
 * pairing and every flag false, and TvDevice.copyTvData treats AUTOMATIC pairing, or no features
 * at all, as the case for installing a default digest authenticator.
 */
package com.ixdario.philipstvapp.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * TV feature information.
 */
public final class TvFeatures {

    /**
     * Filled by addViewMode and counted by featureCount. It is separate from the public viewModes
     * list, which no method here touches.
     */
    private final List<ViewMode> viewModeList = new ArrayList<>();
    private final List<ChannelSource> channelSources = new ArrayList<>();
    private final List<LightType> lightTypes = new ArrayList<>();
    public final List<MenuItem> menuItems = new ArrayList<>();
	public final List<ViewMode> viewModes = new ArrayList<>();
    /**
     * addInfoType writes this private list, not the public infoTypes.
     */
    private final List<InfoType> infoTypeList = new ArrayList<>();
    private final List<ContextStatus> contextStatuses = new ArrayList<>();
	public final List<InfoType> infoTypes = new ArrayList<>();
    private final List<DeviceType> deviceTypes = new ArrayList<>();

    public JSONObject rawJson = null;

    public UsageMode usageMode = UsageMode.CONSUMER;
    public IntentMode intentMode = IntentMode.NONE;
    public TvPairType pairType = TvPairType.AUTOMATIC;

    public boolean powerOn = false;
    public boolean ready = false;
    public boolean paired = false;
    public boolean connectedState = false;
    public boolean enabled = false;
    public boolean secure = false;
    public boolean isRestful = false;
    public boolean isEpgSourceBFV2_6_5 = false;
    public boolean supportsMiniGuide = false;
    public boolean supportsMultiRoom = false;
    public boolean presetAsString = false;
    public boolean lightEnabled = false;

    /**
     * Returns the number of view modes.
     */
    public final int featureCount() {
        // Counts view modes only, e.g. after two addViewMode and three addMenuItem calls it
        // returns 2.
        return viewModeList.size();
    }

    /**
     * Add the menu Item to features.
     *
     * @param menuItem The menuItem.
     */
    public final void addMenuItem(MenuItem menuItem) {
        menuItems.add(menuItem);
    }

    /**
     * Add the channel source to features.
     *
     * @param channelSource The channel source.
     */
    public final void addChannelSource(ChannelSource channelSource) {
        channelSources.add(channelSource);
    }

    /**
     * Add the view mode item to features
     *
     * @param viewMode The viewMode.
     */
    public final void addViewMode(ViewMode viewMode) {
        viewModeList.add(viewMode);
    }

    /**
     * Add the infotype item to features
     *
     * @param infoType The infoType.
     */
    public final void addInfoType(InfoType infoType) {
        infoTypeList.add(infoType);
    }

    /**
     * Check if feature is supported
     *
     * @param lightType The feature.
     */
    public final boolean hasLightFeature(LightType lightType) {
        // On a miss the method only builds diagnostic text; the result is still a plain contains
        // check.
        boolean result = lightTypes.contains(lightType);
		if (!result) {
            StringBuilder sb = new StringBuilder();
			sb.append("AmbilightFeature==> for ").append(lightType).append(" in size ").append(lightTypes.size());
			for (int i = 0; i < lightTypes.size(); i++) {
                StringBuilder sb2 = new StringBuilder();
				sb2.append("AmbilightFeature").append(" Item ").append(i + 1).append(" ").append(lightTypes.get(i));
			}
		}
        return result;
    }

    public final boolean hasDeviceType(DeviceType deviceType) {
        return deviceTypes.contains(deviceType);
    }

    /**
     * Check if feature is supported
     *
     * @param contextStatus The feature.
     */
    public final boolean hasContextStatus(ContextStatus contextStatus) {
        return contextStatuses.contains(contextStatus);
    }

    public final int menuItemCount() {
        // Counts the public menuItems list, which outside code can also change directly.
        return menuItems.size();
    }

    public final void addLightFeature(LightType ambilight) {
        lightTypes.add(ambilight);
    }

    public final void addDeviceType(DeviceType deviceType) {
        deviceTypes.add(deviceType);
    }

    public final void addContextStatus(ContextStatus contextStatus) {
        contextStatuses.add(contextStatus);
    }
}
