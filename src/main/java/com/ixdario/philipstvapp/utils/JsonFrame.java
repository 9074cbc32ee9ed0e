package com.ixdario.philipstvapp.utils;

/** This is the base class for all the json frame objects */
public abstract class JsonFrame
{
    /**
     * Package-private, so only classes in this package can extend it.
     */
    JsonFrame()
    {
    }
}
