package com.ixdario.philipstvapp.appsettings;

/**
 * Model class to represent an option in a {@link SettingOption}
 */
public final class OptionItem {

    /**
     * label that is presented to the user in the options list.
     */
    public final String label;

    /**
     * Constructor arguments come in the order key, label, value, which differs from the field
     * order.
     */
    public final String value;

    public final String key;

    /**
     * Constructs an {@link OptionItem}
     *
     * @param key   of the item
     * @param label for the option item
     * @param val   for the option item
     */
    OptionItem(String key, String label, String val) {
        this.label = label;
        this.value = val;
        this.key = key;
    }
}
