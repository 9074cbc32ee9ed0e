package com.ixdario.philipstvapp.tvdata;

import com.ixdario.philipstvapp.model.Channel2;

import java.util.Comparator;

/**
 * Compare a collection of strings in Preset version format "x.y", or else treated as Doubles.
 * 
 */
final class PresetVersionComparator implements Comparator {

    /** The owning manager. */
    private final ChannelTableManager owner;

    PresetVersionComparator(final ChannelTableManager inOwner) {
        super();
        owner = inOwner;
    }

    /**
     * 
     * <p>
     * Compare "x.y" values part by part as integers; otherwise parse the
     * supplied Strings to Doubles.
     * <p>
     * 
     * 
     * @param lhs
     *            holds the first value
     * @param rhs
     *            holds the subsequent value
     * @return for "x.y" values, -1 if the former is lesser, 0 if equal, 1 if
     *         greater; otherwise the result of comparing the Doubles. On error,
     *         performs a simple String compare
     */
    private static int comparePresetValues(final Channel2 lhs, final Channel2 rhs) {
        int result = -1;
        // Sort keys must be non-null, because contains is called outside any try block. The
        // version path is taken only when both keys contain a dot.
        if (lhs.getSortKey().contains(".") && rhs.getSortKey().contains(".")) {

            //the sort key is in presets version format like "x.y"
            //so split the sort key and compare the corresponding values as integers
            final String[] lKeySplit = lhs.getSortKey().split("\\.");
            // split takes a regex, hence the escaped dot. "1.2.3" gives three parts, and only the
            // first two are compared.
            final String[] rKeySplit = rhs.getSortKey().split("\\.");
            // A key such as "1." splits into a single part, so reading index 1 throws and ends in
            // the String compare below. A non-integer part does the same.
            try {
                // Example: "2.10" against "2.9" compares minors 10 and 9 and gives 1, whereas as
                // Doubles 2.10 ranks below 2.9.
                final int lKeyMajorVer = Integer.parseInt(lKeySplit[0]);
                final int lKeyMinorVer = Integer.parseInt(lKeySplit[1]);
                final int rKeyMajorVer = Integer.parseInt(rKeySplit[0]);
                final int rKeyMinorVer = Integer.parseInt(rKeySplit[1]);
                // result starts at -1, so every lesser case falls through without its own branch.
                if (lKeyMajorVer > rKeyMajorVer) {
                    result = 1;

                } else if (lKeyMajorVer == rKeyMajorVer) {
                    if (lKeyMinorVer > rKeyMinorVer) {
                        result = 1;
                    } else if (lKeyMinorVer == rKeyMinorVer) {
                        result = 0;
                    }
                }
            } catch (Exception e) {
                    new StringBuilder("Error while parsing Int preset values: ").append(e.toString());

                    /*
                     * If the String is non-numeric, perform a standard String compare.
                     */
                    final String lStr = lhs.getSortKey();
                    final String rStr = rhs.getSortKey();
                    if (lStr != null && rStr != null) {
                        result = lStr.compareTo(rStr);
                    }

            }

        } else {
            try {
                // Reached when at most one key has a dot. Example: "3" against "2.5" compares 3.0
                // with 2.5 and gives 1.
                Double lKey = Double.parseDouble(lhs.getSortKey());
                Double rKey = Double.parseDouble(rhs.getSortKey());
             result = Double.compare(lKey, rKey);

             } catch (final NumberFormatException e) {

                 new StringBuilder("Error while parsing Double preset values: ").append(e.toString());

                 /*
                  * If the String is non-numeric, perform a standard String compare.
                  */
                 final String lStr = lhs.getSortKey();
                 // Only NumberFormatException is caught here, because a null key would already
                 // have thrown at the contains check.
                 final String rStr = rhs.getSortKey();
                 if (lStr != null && rStr != null) {
                     result = lStr.compareTo(rStr);
                 }

            }
            
        }
        return result;
    }

    @Override
    public int compare(final Object lhs, final Object rhs) {
        // The casts are unchecked, so any element that is not a Channel2 throws
        // ClassCastException.
        return comparePresetValues((Channel2) lhs, (Channel2) rhs);
    }
}
