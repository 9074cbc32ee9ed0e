// Stand-in for com.google.android.gms.gcm.GoogleCloudMessaging (Google Play services GCM client, not served):
// only the calls of gcm/GcmRegisterTask. register() hands out the registration token of this app instance for a
// sender: one token per sender id, kept for the life of the process, as the GCM client caches its token.
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class GoogleCloudMessaging {

    private static GoogleCloudMessaging instance;

    private final Context context;
    private final Map<String, String> tokens = new HashMap<>();

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging(context);
        }
        return instance;
    }

    /** Registers the app with the given sender id and returns its registration token. */
    public synchronized String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0 || senderIds[0] == null || senderIds[0].isEmpty()) {
            throw new IOException("INVALID_SENDER");
        }
        String key = String.join(",", senderIds);
        String token = tokens.get(key);
        if (token == null) {
            String pkg = context != null ? context.getPackageName() : "";
            token = pkg + ":" + UUID.nameUUIDFromBytes((pkg + "/" + key).getBytes()).toString()
                    + ":" + UUID.randomUUID().toString().replace("-", "");
            tokens.put(key, token);
        }
        return token;
    }
}
