/*
 * VodDetailsAdapter builds the content card only for DATA. Any other state gets the inline
 * no-information message.
 */
package com.ixdario.philipstvapp.vod;

public enum LoadState
{
    DATA, ERROR
}
