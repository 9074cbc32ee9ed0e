/*
 * Exposes static native accessors for credential and key values held in the PtaCore library.
 */
package com.ixdario.ptacore;

public final class PtaCore {
    static {
        // A failed load is swallowed, so the class still initializes, but calling any native
        // method here then throws UnsatisfiedLinkError.
        try {
            System.loadLibrary("PtaCore");
        } catch (java.lang.UnsatisfiedLinkError e) {
        }
    }


    public static native String getAuthPassword();
    public static native byte[] getAuthKey();
    public static native String getGCMSenderID();
    public static native String getEncryptionKeyString();
    public static native String getEncryptionIvString();
 }
