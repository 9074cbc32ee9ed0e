/*
 * Receives the parsed outcome of a permission request. It is called at most once per request,
 * after its result arrives.
 */
package com.ixdario.philipstvapp.base;

import android.support.annotation.NonNull;

public interface PermissionCallback 
{
    void onPermissionResult(@NonNull PermissionResult result);
}
