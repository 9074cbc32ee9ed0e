package com.ixdario.philipstvapp.services;

//Available types of authentication
public enum AuthenticationType {
    /**
     * Reordering these constants changes their ordinal() values.
     */
    NONE,
    BASIC_ACCESS_AUTH,
    DIGEST_ACCESS_AUTH;
}
