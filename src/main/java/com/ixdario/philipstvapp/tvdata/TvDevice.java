/*
 * Holds the fixed description of one TV: identity, host and endpoint, version numbers, model,
 * country and region data, plus two mutable fields, lastSeenTime and connected. The constructor
 * converts the country display name through Country.fromDisplayName and the label through
 * EpgMode.fromLabel. It substitutes a placeholder when the serial number is null and stamps
 * lastSeenTime with the current uptime. Two devices are equal when deviceType, host and endpoint
 * match, and every instance returns the same hash code.
 */
package com.ixdario.philipstvapp.tvdata;

import android.os.SystemClock;
import android.support.annotation.NonNull;

import com.ixdario.philipstvapp.model.TvFeatures;
import com.ixdario.philipstvapp.utils.Country;

import com.ixdario.philipstvapp.utils.Checks;

public final class TvDevice {

	public final String host;
	public final String uniqueId;
	public final ServiceSource connection;
	public final String friendlyName;
	public final EpgMode settings;
	public final int majorVersion;
	public final int minorVersion;
	public final int buildNumber;

	public final Country countryInfo;
	public final String model;
	public final String modelName;
	public final String serialNumber;

	public final String firmware;
	public final String deviceType;
	public final String location;
	public final String friendlyModel;
	public final String displayName;
	public final String region;
	public final String token;

	public long lastSeenTime;

	public boolean connected = false;

	public final String endpoint;

	public final TvFeatures session;

    public TvDevice(@NonNull String uniqueId, @NonNull ServiceSource connection, String friendlyName, String host, String endpoint, String modelName, String country,
                    String serialNumber, String firmware, String deviceType, String location, String friendlyModel, String availableLabel, int majorVersion,
                    int minorVersion, int buildNumber, String displayName, String region, TvFeatures session, String token, String model) {
        this.uniqueId = uniqueId;
        this.connection = connection;
        this.friendlyName = friendlyName;
        this.host = host;
        this.endpoint = endpoint;
        this.majorVersion = majorVersion;
		this.minorVersion = minorVersion;
		this.buildNumber = buildNumber;
		this.countryInfo = Country.fromDisplayName(country);
        this.model = model;
		new StringBuilder("Device: ").append(this.friendlyName).append(" country: ").append(country).append(", code: ").append(countryInfo);
		countryInfo.equals("");
        // A null serialNumber is replaced by the fixed string NOSLNO, so the serialNumber field is
        // never null.
        if (serialNumber != null) {
            this.serialNumber = serialNumber;
        } else {
            this.serialNumber = "NOSLNO";
        }
        this.firmware = firmware;
        this.deviceType = deviceType;
        this.location = location;
        this.friendlyModel = friendlyModel;
        this.settings = EpgMode.fromLabel(availableLabel);
        this.displayName = displayName;
        this.region = region;
        // Uptime milliseconds exclude deep sleep, so compare lastSeenTime only with other
        // SystemClock.uptimeMillis readings.
        lastSeenTime = SystemClock.uptimeMillis();
        this.session = session;
        this.modelName = modelName;
        this.token = token;
    }

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof TvDevice) {
			TvDevice d2 = (TvDevice) obj;
			// The uniqueId and all other fields are ignored here; a null deviceType, host or
			// endpoint on this object throws NullPointerException when reached.
			if (deviceType.equals(d2.deviceType) && host.equals(d2.host)
					&& endpoint.equals(d2.endpoint)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public int hashCode() {
		Checks.report("TVDevice hashCode should not be called");
		// A constant hash stays consistent with equals but puts every device into one bucket of a
		// hash-based collection.
		return 128;
	}

	@Override
	public String toString() {
		// For example, uniqueId u1, host h and endpoint e give [u1:h:e].
		return "[" + uniqueId + ":" + host + ":" + endpoint + "]";
	}

}
