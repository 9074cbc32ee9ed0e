package com.ixdario.philipstvapp.streaming;

/**
 * State of the StreamThread
 *
 */
enum ConnectState
{
    /** Waiting until the stream is started */
    WAITING,

    /** Streaming to the last url that was given */
    START_STREAM,

    /** Closing the connection to the given url */
    STOP_STREAM,

    /** Closing and opening a new connection to the given url */
    RESTART_STREAM;
}
