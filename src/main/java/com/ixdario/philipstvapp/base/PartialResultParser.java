/*
 * Grades a two-permission request: DENIED when the array is empty or the first permission is
 * refused, PARTIAL when only the second is refused, and GRANTED otherwise.
 */
package com.ixdario.philipstvapp.base;

import android.content.pm.PackageManager;

final class PartialResultParser implements PermissionResultParser
{
    @Override
    public final PermissionResult parse(int [] grantResults)
    {
        PermissionResult res;

        // For example, {GRANTED, DENIED} gives PARTIAL, {DENIED, GRANTED} gives DENIED, and
        // {GRANTED} gives GRANTED. Entries after the second are never examined.
        if(grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)
            res = PermissionResult.DENIED;
        else if(grantResults.length > 1 && grantResults[1] != PackageManager.PERMISSION_GRANTED)
            res = PermissionResult.PARTIAL;
        else
            res = PermissionResult.GRANTED;

        return res;
    }
}
