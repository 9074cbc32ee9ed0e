/*
 * Holds one pending permission request: its code, the callback to notify and the parser that
 * interprets the grant array. The package-private fields are read directly by
 * PermissionHelperFragmentActivity.
 */
package com.ixdario.philipstvapp.base;

final class PermissionRequest
{
    private final int requestCode;
    final PermissionCallback callback;
    final PermissionResultParser parser;
    
    PermissionRequest( int requestCode, PermissionCallback callback, PermissionResultParser parser)
    {
        this.requestCode = requestCode;
        this.callback = callback;
        this.parser = parser;
    }
}
