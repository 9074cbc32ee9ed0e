/*
 * Declares a public interface with no methods, usable only as a marker type.
 */
package com.ixdario.philipstvapp.widgets;

public interface ChannelSelectionListener {
}
