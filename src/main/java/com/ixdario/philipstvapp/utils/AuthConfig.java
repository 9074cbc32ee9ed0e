/*
 * Resolves two constants once, at class load: the UTF-8 charset that BasicAuthentication uses and
 * the password that PtaCore returns.
 */
package com.ixdario.philipstvapp.utils;

import com.ixdario.ptacore.PtaCore;

import java.nio.charset.Charset;

public final class AuthConfig {
    public static final Charset UTF_8;
    public static final String authPassword;

    static {
        UTF_8 = Charset.forName("UTF-8");
        authPassword = PtaCore.getAuthPassword();
    }
}
