package com.ixdario.philipstvapp.utils;

/** Where a streaming JSON reader is: before reading, or done. */
public enum ReaderState {
    START, STOP
}
