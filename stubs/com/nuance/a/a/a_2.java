// Stand-in for the earcon of the Nuance speech kit (com.nuance.a.a, obfuscated outside SDK, not served):
// a prompt sound read from an uncompressed raw resource, kept by the kit and played around recording.
package com.nuance.a.a;

import android.content.res.AssetFileDescriptor;

public final class a_2 {
    final AssetFileDescriptor sound;

    a_2(AssetFileDescriptor sound) {
        this.sound = sound;
    }
}
