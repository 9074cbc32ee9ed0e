package com.ixdario.philipstvapp.tvdata;

/**
 * K-V pair container.
 * 
 * 
 */
public final class KeyValuePair {
    /** Dictionary key. */
    final String key;
    /** Dictionary value. */
    final String value;

    /**
     * Create out entry.
     * 
     * @param inKey
     *            as per description
     * @param inValue
     *            as per description
     */
    public KeyValuePair(final String inKey, final String inValue) {
        super();
        // Both fields are final and package-private, so a pair cannot change after construction
        // and is read only inside this package.
        key = inKey;
        value = inValue;
    }
}
