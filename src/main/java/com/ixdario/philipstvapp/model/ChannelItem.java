/*
 * Wraps an optional linked Channel and exposes it through the Channel2 interface, adding data of
 * its own: ccid, preset id, label, fingerprint, and pending and visible flags. Getters and setters
 * backed by the channel go through the channel field when it is set. Otherwise they return fixed
 * defaults (null, -1, false) or do nothing, while isEnabled and isValid report true. Changing the
 * ccid to one that differs from the linked channel's drops the link.
 */
package com.ixdario.philipstvapp.model;

import com.ixdario.philipstvapp.utils.Checks;

/**
 * A channel as it appears in a {@link ChannelList2}.
 * <br>Based on {@link Channel}.
 */
public final class ChannelItem implements Channel2 {
	
	/**
	 * Package-visible and never set inside this class, so it stays null until code in the same
	 * package links a Channel. Every member backed by the channel falls back to its default while
	 * it is null.
	 */
	Channel channel;
	String ccid;
	private String label;
	private String fingerprint;
	private String presetId;
	private boolean pending;
	/**
	 * Starts true, so a new item is visible until setVisible(false) is called.
	 */
	private boolean visible = true;

    /**
     * Initializes a new instance of the {@link ChannelItem} class.
     */
    public ChannelItem(String genericCcid, String presetId) {
		// No channel is linked here.
		this.ccid = genericCcid;
		this.presetId = presetId;
	}

	@Override
	public final String getId() {
		return ccid;
	}
	
	@Override
	public final String getCcid() {
		return ccid;
	}

	@Override
	public final void setIndex(int index) {
		// Without a linked channel the index is dropped, and getIndex keeps returning -1.
		if (null != channel) channel.index = index;
	}
	
	@Override
	public final void setCcid(String ccid) {
		Checks.checkNotNull(null, ccid);
		// Unlinks the channel only when the new ccid differs from the linked one. For example, a
		// channel with ccid "7" stays linked after setCcid("7") but is dropped by setCcid("8").
		if (null != channel && !ccid.equals(channel.ccid)) {
			channel = null;
		}
		this.ccid = ccid;
	}
	
	@Override
	public final void setBookmarked(boolean bookmarked) {
        if (null != channel) {
			channel.setBookmarked(bookmarked);
		}
	}
	
	@Override
    public final String getScid() {
        return null != channel ? channel.scid : null;
    }

	@Override
	public final void setFingerprint(String fingerprint) {
		this.fingerprint = fingerprint;
	}

	@Override
	public final void setLocked(boolean locked) {
        if (null != channel) {
			channel.locked = locked;
		}
	}

	@Override
    public final String getChannelName() {
        return null != channel ? channel.name : null;
    }

	@Override
	public final void setLabel(String label) {
		this.label = label;
	}

	@Override
	public final void setHd(boolean hd) {
        if (null != channel) {
			channel.hd = hd;
		}
	}

	@Override
    public final String getLogoId() {
        return null != channel ? channel.logoId : null;
    }

	@Override
	public final void setPending(boolean pending) {
		this.pending = pending;
	}

	@Override
    public final int getNumber() {
        return null != channel ? channel.number : -1;
    }

	@Override
	public final void setVisible(boolean visible) {
		this.visible = visible;
	}
	
    @Override
    public final boolean equals(Object object) {
        boolean result = false;
        // An item with a null ccid equals nothing, not even itself. Any Channel2 implementation
        // with the same ccid counts as equal.
        if (null != object && object instanceof Channel2 && null != ccid) {
            Channel2 channel = (Channel2) object;
            result = ccid.equals(channel.getCcid());
        }

        return result;
    }

	@Override
	public final int getIndex() {
        return null != channel ? channel.index : -1;
    }

	@Override
	public final String getPresetId() {
		return presetId;
	}

	@Override
	public final String getFingerprint() {
		return fingerprint;
	}

	@Override
	public final int hashCode() {
		// One constant for every item keeps hashCode consistent with equals, which compares only
		// ccid, even after setCcid changes it.
		return 15394;
	}

	@Override
	public final String getFrequency() {
        return null != channel ? channel.frequency : null;
    }

	@Override
	public final String getNetwork() {
        return null != channel ? channel.network : null;
    }
	
	@Override
	public final String getLabel() {
		return label;
	}
	
	@Override
	public final void markRead() {
        if (null != channel) {
            channel.read = true;
        }
	}
	
	@Override
	public final boolean isRecommended() {
        return null != channel && channel.recommended;
    }
	
	@Override
	public final boolean isEpg() {
        return null != channel && channel.epg;
    }

	@Override
	public final boolean isEnabled() {
        // Unlike the other flags, an unlinked item reports enabled; isValid below follows the same
        // rule.
        return null == channel || channel.enabled;
    }

	@Override
	public final boolean isLocked() {
        return null != channel && channel.locked;
    }

	@Override
	public final boolean isHd() {
        return null != channel && channel.hd;
    }
	
	@Override
	public final boolean isPending() {
		return pending;
	}
	
	@Override
	public final boolean isVisible() {
		return visible;
	}

	@Override
	public final String toString() {
        return "[CCID:" + ccid + ",PresetID:" + presetId + ", mFingerprint:" + fingerprint + ",ch:" + channel + "]";
	}
	
	@Override
	public final String getSortKey() {
        // a list entry sorts by its preset in its own list (a favourite list keeps the user's order)
        return presetId;
    }

	@Override
	public final String getDisplayName() {
        return null != channel ? channel.displayName : null;
    }

    @Override
    public final boolean isValid() {
        return null == channel || channel.isValid();
    }
}
