/*
 * Supplies a count for device entries. An AppDevice that has a dbDevice record yields that
 * record's apiVersion, which may be zero or negative. Anything else, including null, yields 0.
 */
package com.ixdario.philipstvapp.simplyshare;

import com.ixdario.philipstvapp.tvdata.AppDevice;

final class ItemCountProvider implements CountProvider {
    @Override
    public final int getCount(final Object o) {
        if (o instanceof AppDevice) {
            final AppDevice appDevice = (AppDevice)o;
            if (appDevice.dbDevice != null) {
                final int count = appDevice.dbDevice.apiVersion;
                if (count > 0) {
                    final String tag = ControlPointManager.TAG;
                }
                else {
                    final String tag = ControlPointManager.TAG;
                }
                // The value is returned whatever its sign; both branches above only read the tag.
                return count;
            }
        }
        final String tag = ControlPointManager.TAG;
        return 0;
    }
}
