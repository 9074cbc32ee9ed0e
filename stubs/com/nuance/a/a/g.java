// Stand-in for com.nuance.a.a.g, the speech kit object of the Nuance SDK (obfuscated outside SDK, not served).
// It is created for an app id, a server host and an app key, holds the context and the process engine, loads
// earcons and creates recognition sessions, which recognize the text given to them as said (see d).
package com.nuance.a.a;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.os.Handler;

public final class g {
    /** The engine. */
    public final ft a;
    /** The application context. */
    public final Context b;
    final String appId;
    final byte[] appKey;

    private g(Context context, String appId, ft engine, byte[] appKey) {
        this.b = context;
        this.appId = appId;
        this.a = engine;
        this.appKey = appKey;
    }

    /** Creates the kit for the given server host; the engine is made once and moved to the new host. */
    public static g a(Context context, String appId, String host, byte[] appKey) {
        synchronized (ft.a) {
            if (ft.instance == null) {
                ft.instance = new ft(host);
            } else {
                ft.instance.host = host;
            }
            return new g(context, appId, ft.instance, appKey);
        }
    }

    /** Creates a recognition session of the given type ("DTV" or "websearch") and language. */
    public d createRecognizer(String type, String language, e listener, Handler handler) {
        return new d(type, language, listener, handler);
    }

    /** Loads an earcon from an uncompressed resource. */
    public a_2 a(AssetFileDescriptor descriptor) {
        return new a_2(descriptor);
    }
}
