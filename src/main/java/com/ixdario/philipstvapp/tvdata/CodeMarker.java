/*
 * Empty interface that declares no methods and so only tags a type.
 */
package com.ixdario.philipstvapp.tvdata;

public interface CodeMarker {
}
