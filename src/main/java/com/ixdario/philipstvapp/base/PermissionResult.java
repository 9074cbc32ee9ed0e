/*
 * Outcomes a parser can produce. In this code, PARTIAL comes only from PartialResultParser.
 */
package com.ixdario.philipstvapp.base;

public enum PermissionResult 
{
    DENIED,
    GRANTED,
    PARTIAL
}
