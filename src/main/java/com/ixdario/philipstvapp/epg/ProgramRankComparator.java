/*
 * Orders Broadcast objects by ascending start time. It compares explicitly rather than
 * subtracting, so large long values cannot overflow.
 */
package com.ixdario.philipstvapp.epg;

import java.util.Comparator;

final class ProgramRankComparator implements Comparator {
    ProgramRankComparator() {
    }

    @Override
    public int compare(Object obj, Object obj2) {
        return ((Broadcast) obj).startMs < ((Broadcast) obj2).startMs ? -1 : (((Broadcast) obj).startMs == ((Broadcast) obj2).startMs ? 0 : 1);
    }
}
