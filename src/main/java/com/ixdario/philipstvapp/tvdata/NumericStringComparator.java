package com.ixdario.philipstvapp.tvdata;

import com.ixdario.philipstvapp.model.Channel2;

import java.util.Comparator;

/**
 * Compare channels by their sort keys treated as Doubles.
 */
final class NumericStringComparator implements Comparator {

    /** The owning manager. */
    private final TvDataManager owner;

    /**
     * 
     * @param inOwner
     *            the owning manager
     */
    NumericStringComparator(final TvDataManager inOwner) {
        super();
        owner = inOwner;
    }

    /**
     * 
     * <p>
     * Parse the supplied Strings to Doubles and compare them.
     * 
     * @param lhs
     *            holds the first value
     * @param rhs
     *            holds the subsequent value
     * @return the numeric comparison of the values. On error,
     *         performs a simple String compare, or returns -1 if either key
     *         is null
     */
    private static int compareNumeric(final Channel2 lhs, final Channel2 rhs) {
        int result = -1;
        try {
            // A null sort key makes parseDouble throw NullPointerException, which is caught below
            // along with non-numeric keys.
            Double lKey = Double.parseDouble(lhs.getSortKey());
            Double rKey = Double.parseDouble(rhs.getSortKey());

            // Example: keys "10" and "9" give 1 here, where a String compare would give -1.
            result = Double.compare(lKey, rKey);

        } catch (final NumberFormatException | NullPointerException e) {

            /*
             * If the String is non-numeric, perform a standard String compare.
             */
            final String lStr = lhs.getSortKey();
            final String rStr = rhs.getSortKey();
            // If either key is null, the result stays -1.
            if (lStr != null && rStr != null) {
                result = lStr.compareTo(rStr);
            }

        }

        return result;
    }

    @Override
    public int compare(final Object lhs, final Object rhs) {
        // The casts are unchecked, so any element that is not a Channel2 throws
        // ClassCastException.
        return compareNumeric((Channel2) lhs, (Channel2) rhs);
    }
}
