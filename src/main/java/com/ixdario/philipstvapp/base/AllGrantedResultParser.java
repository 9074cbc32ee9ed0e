/*
 * Turns the grant codes from a permission request into GRANTED only when the array is non-empty
 * and has no PERMISSION_DENIED entry, and into DENIED otherwise.
 */
package com.ixdario.philipstvapp.base;

import android.content.pm.PackageManager;

final class AllGrantedResultParser implements PermissionResultParser
{
    @Override
    public final PermissionResult parse(int [] grantResults)
    {
        // Seeding the flag with the length check makes an empty array DENIED. For example, {}
        // gives DENIED and {GRANTED, GRANTED} gives GRANTED.
        boolean allGranted = grantResults.length > 0;

        for( int item : grantResults)
        {
            if (item == PackageManager.PERMISSION_DENIED)
            {
                allGranted = false;
                break;
            }
        }

        PermissionResult res = PermissionResult.DENIED;
        if (allGranted)
            res = PermissionResult.GRANTED;

        return res;
    }
}
