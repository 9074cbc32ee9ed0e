/*
 * Lists the supported countries, each with a display name and a two-letter code, and maps either
 * one back to a constant. Both lookups ignore case and fall back to DEFAULT when nothing matches.
 * toString yields the display name.
 */
package com.ixdario.philipstvapp.utils;

public enum Country {
    BELGIUM("Belgium", "BE"),
    GERMANY("Germany", "DE"),
    FRANCE("France", "FR"),
    ITALY("Italy", "IT"),
    NETHERLANDS("Netherlands", "NL"),
    UNITED_KINGDOM("United Kingdom", "GB"),
    CROATIA("Croatia", "HR"),
    CZECH_REPUBLIC("Czech Republic", "CZ"),
    DENMARK("Denmark", "DK"),
    FINLAND("Finland", "FI"),
    GREECE("Greece", "GR"),
    HUNGARY("Hungary", "HU"),
    NORWAY("Norway", "NO"),
    POLAND("Poland", "PL"),
    PORTUGAL("Portugal", "PT"),
    ROMANIA("Romania", "RO"),
    RUSSIA("Russia", "RU"),
    SERVIA("Servia", "RS"),
    SLOVENIA("Slovenia", "SI"),
    SLOVAKIA("Slovakia", "SK"),
    SPAIN("Spain", "ES"),
    SWEDEN("Sweden", "SE"),
    TURKEY("Turkey", "TR"),
    AUSTRIA("Austria", "AT"),
    BULGARIA("Bulgaria", "BG"),
    ESTONIA("Estonia", "EE"),
    IRELAND("Ireland", "IE"),
    KAZAKHSTAN("Kazakhstan", "KZ"),
    LATVIA("Latvia", "LV"),
    LITHUANIA("Lithuania", "LT"),
    LUXEMBOURG("Luxembourg", "LU"),
    SWITZERLAND("Switzerland", "CH"),
    UKRAINE("Ukraine", "UA"),
    BRAZIL("Brazil", "BR"),
    ARGENTINA("ARGENTINA", "AR"),
    KOREA("Korea", "KR"),
    DEFAULT("", "");

    public final String displayName;
    public final String countryCode;
    /** The providers group the cloud services (EPG, catch-up TV, VOD) take: the country code. */
    public final String providersGroup;

    Country(String displayName, String countryCode) {
        this.countryCode = countryCode;
        this.displayName = displayName;
        this.providersGroup = countryCode;
    }

    /**
     * Scans the constants in declaration order and returns the first whose code matches, ignoring
     * case; for example, "gb" gives UNITED_KINGDOM, while "XX" or null gives DEFAULT.
     */
    public static Country fromCode(String countryCode) {
        for (Country country : values()) {
            if (country.countryCode.equalsIgnoreCase(countryCode)) {
                return country;
            }
        }
        return DEFAULT;
    }

    /**
     * Same lookup by display name. ARGENTINA's name is stored in capitals, but case-insensitive
     * matching still finds it from "Argentina".
     */
    public static Country fromDisplayName(String displayName) {
        Country currentEnum = null;
        Country[] values = values();
        int length = values.length;
        int i = 0;
        while (i < length) {
            Country enumItem = values[i];
            if (enumItem.displayName.equalsIgnoreCase(displayName)) {
                currentEnum = enumItem;
                break;
            }
            i++;
        }
        if (currentEnum == null) {
            return DEFAULT;
        }
        return currentEnum;
    }

    /**
     * Returns the display name, so adapters and string concatenation show "United Kingdom" rather
     * than the constant name.
     */
    @Override
    public final String toString() {
        return this.displayName;
    }
}
