// Stand-in for the engine of the Nuance speech kit (com.nuance.a.a.ft, obfuscated outside SDK, not served).
// One engine per process; c() starts it. It keeps the earcons and the server host; no speech cloud service is
// rebuilt, so connecting reaches none: the sessions (d) recognize the text given to them as said.
package com.nuance.a.a;

public final class ft {

    /** Lock guarding the engine start. */
    public static final Object a = new Object();

    static ft instance;

    /** True once the engine is started. */
    public boolean c = false;

    String host;
    a_2 startEarcon;
    a_2 stopEarcon;
    a_2 errorEarcon;

    ft(String host) {
        this.host = host;
    }

    /** Starts the engine. */
    public static void c() {
        synchronized (a) {
            if (instance != null) {
                instance.c = true;
            }
        }
    }

    /** Connects to the recognition server: there is none to reach here. */
    void connect() {
    }
}
