/*
 * Strategy that turns the grant-code array of a permission result into a single PermissionResult.
 */
package com.ixdario.philipstvapp.base;

public interface PermissionResultParser
{
    public PermissionResult parse( int [] grantResults);
}
