/*
 * Declares an empty final class that cannot be subclassed.
 */
package com.ixdario.philipstvapp.streaming;

public final class TadConstants {
}
