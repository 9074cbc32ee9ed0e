/*
 * Final class with no members, so it can't be subclassed.
 */
package com.ixdario.philipstvapp.tvdata;

public final class Placeholder {
}
