// Stand-in for com.nuance.a.a.e of the Nuance speech kit (obfuscated outside SDK, not served): the recognition
// listener that epg/VoiceSearchManager implements. Only the four callbacks it overrides.
package com.nuance.a.a;

public interface e {
    /** Recording began. */
    void a();

    /** Recognition results arrived. */
    void a(b_2 results);

    /** Recognition failed. */
    void a(f error);

    /** Recording is done. */
    void b();
}
