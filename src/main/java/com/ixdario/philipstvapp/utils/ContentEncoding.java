/*
 * Body compression a request can declare: none, gzip or deflate.
 */
package com.ixdario.philipstvapp.utils;

public enum ContentEncoding {
    NONE,
    GZIP,
    DEFLATE
}
