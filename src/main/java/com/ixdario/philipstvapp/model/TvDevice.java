/*
 * Holds what the app knows about one TV as plain public fields. copyTvData fills most of them from
 * the tvdata layer's device record and copyPairInfo fills the usage ids, with setters for EPG
 * source, session id and authentication. Authentication is chosen in two places. copyTvData
 * installs a default digest authenticator when pairing is automatic or features are missing, and
 * setAuthParams replaces or clears it by type.
 */
package com.ixdario.philipstvapp.model;

import android.support.annotation.Nullable;

import com.ixdario.philipstvapp.services.AuthenticationType;
import com.ixdario.philipstvapp.tvdata.EpgMode;
import com.ixdario.philipstvapp.tvdata.ServiceSource;
import com.ixdario.philipstvapp.tvdata.UsageEventInfo;
import com.ixdario.philipstvapp.utils.Checks;
import com.ixdario.philipstvapp.utils.AppUtils;
import com.ixdario.philipstvapp.utils.AuthConfig;
import com.ixdario.philipstvapp.utils.Authentication;
import com.ixdario.philipstvapp.utils.BasicAuthentication;
import com.ixdario.philipstvapp.utils.Country;
import com.ixdario.philipstvapp.utils.DigestAuthentication;

import java.io.Serializable;

/**
 * Android client object model for representing TV device information.
 */
public final class TvDevice implements Serializable {

	private static final String TAG = TvDevice.class.getSimpleName();

	public String serialNumber = null;

	public String alias = null;
	public String remoteKey = null;
	public String deviceName = null;
	@Nullable
	public String deviceId = null;
	/** The id this phone is registered with on the TV for its push messages (companion launcher). */
	public String deviceIdentifier = null;
	public String ipAddress = null;
	public String appId = null;
	public String friendlyName = null;
	public String mac = null;
	public String softwareVersion = null;
	public String nettvVersion = null;
    public int apiVersion = 0;
    public int minorVersion = 0;
    public int buildNumber = 0;
	public String modelName = null;
	public String firmware = null;
	public String usageId = null;
	public String usageName = null;
	public long lastUsed = 0l;
	public String sessionId = null;
	public EpgMode epgSource = null;
	/**
	 * Defaults to Country.DEFAULT rather than null until copyTvData overwrites it with the
	 * record's countryInfo.
	 */
	public Country country = Country.DEFAULT;
    /**
     * Being transient, it is not written when the device is serialized, so a restored instance has
     * null features until copyTvData runs again.
     */
    public transient TvFeatures features = null;
    public boolean connected = false;
	public String host = null;
	public String port = null;
	@Nullable
	public Authentication authentication = null;
	@Nullable
	public String displayName = null;
	@Nullable
	public String certificate = null;
	@Nullable
	public String hostname = null;
	public String token = null;

	public ServiceSource deviceInfo;
	public String dmsUdn = null;
	public String dmrUdn = null;
	public String networkName = null;
	public String protocol = null;
	public int type = 0;

	
	public final void setEpgSource(EpgMode epgSource) {
		this.epgSource = epgSource;
		new StringBuilder("setEpgSource()==> mEpgSource: ").append(this.epgSource);
	}

	/**
	 * Fields are copied across by position, not by matching names. Several targets take
	 * differently named sources, e.g. softwareVersion from location, nettvVersion from
	 * friendlyModel, certificate from displayName and hostname from region.
	 */
	public final void copyTvData(com.ixdario.philipstvapp.tvdata.TvDevice tvDisplay) {
		deviceName = tvDisplay.uniqueId;
		deviceInfo = tvDisplay.connection;
		apiVersion = tvDisplay.majorVersion;
		minorVersion = tvDisplay.minorVersion;
		buildNumber = tvDisplay.buildNumber;
		serialNumber = tvDisplay.serialNumber;
		deviceId = tvDisplay.deviceType;
		new StringBuilder("copyTvData()==> mDeviceId: ").append(deviceId);
		// appId comes from the app side, not from the TV record.
		appId = com.ixdario.philipstvapp.DeviceUtils.getAppId();
		friendlyName = tvDisplay.friendlyName;
		softwareVersion = tvDisplay.location;
		nettvVersion = tvDisplay.friendlyModel;
		// A blank or missing friendlyModel clears the deviceId just copied from deviceType.
		if (nettvVersion == null || nettvVersion.trim().isEmpty()) {
			new StringBuilder("copyTvData()==> mNettvVersion is NULL, set mDeviceId to NULL: ").append(nettvVersion);
			deviceId = null;
		}
		modelName = tvDisplay.modelName;
		firmware = tvDisplay.firmware;
		country = tvDisplay.countryInfo;
		epgSource = tvDisplay.settings;
		new StringBuilder("copyTvData()==> mEpgSource: ").append(epgSource);
		certificate = tvDisplay.displayName;
		hostname = tvDisplay.region;
		features = tvDisplay.session;
		// With a DIGEST_AUTH pair type the existing authentication is left in place, so one set
		// earlier by setAuthParams survives the copy.
		if (features == null || (null != features && features.pairType == TvPairType.AUTOMATIC)) {
			new StringBuilder().append("New authentiicator, device featur: ").append(features).append("TV pair type: ").append(features != null ? features.pairType : null);
			authentication = new DigestAuthentication("1", AuthConfig.authPassword);
		}
		connected = tvDisplay.connected;
		// host and ipAddress both receive the same value.
		host = ipAddress = tvDisplay.host;
		port = tvDisplay.endpoint;
		token = tvDisplay.token;
	}

	public final void copyPairInfo(UsageEventInfo pi) {
		usageId = pi.firstUseDate;
		usageName = pi.billedUseDate;
	}

    /**
     * Sets the authentication parameters.
     *
     * @param authType The authentication type.
     * @param authUsername The username.
     * @param authPassword The password.
     */
    public final void setAuthParams(AuthenticationType authType, @Nullable String authUsername, @Nullable String authPassword) {
        // A null authType would also make the switch below throw NullPointerException.
        Checks.checkNotNull("authType cannot be null", authType);
        new StringBuilder("setAuthParams : authType ").append(authType).append("authUsername: ").append(authUsername).append("authPassword: ").append(authPassword);
        switch (authType) {
            case NONE:
                authentication = null;
                break;
            case DIGEST_ACCESS_AUTH:
                authentication = new DigestAuthentication(authUsername, authPassword);
                break;
            case BASIC_ACCESS_AUTH:
                authentication = new BasicAuthentication(authUsername, authPassword);
                break;
            // Any other AuthenticationType leaves the current authentication unchanged.
            default:
                break;
        }

        if (authentication == null) {
            new StringBuilder("setAuthParams(").append(authType).append(")==> mAuthenticator is NULL");
        }
    }

	/**
	 * Sets the Session ID.
	 *
	 * @param sessionId The sessionId of this connection.
	 */
	public final void setSessionId(String sessionId) {
		Checks.checkNotNull(TAG, sessionId);
		this.sessionId = sessionId;
	}
}
