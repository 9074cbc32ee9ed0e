// Stand-in for com.google.android.gms.gcm.GoogleCloudMessaging (Google Play services GCM client, not served):
// only the calls of gcm/GcmRegisterTask. register() hands out the registration token of this app instance for a
// sender: one token per sender id, kept for the life of the process, as the GCM client caches its token.
// send() stands in for the push service's side on this machine: a sender here (the TV stand-in) hands it a
// message for a token, and the app that holds the token gets it as Play services delivers one, a
// com.google.android.c2dm.intent.RECEIVE broadcast to the app (gcm/GcmBroadcastReceiver, then GcmIntentService).
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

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

    /**
     * Delivers a push message to the app holding the token: each data value becomes a string extra of the
     * RECEIVE broadcast, with "from" the sender id the token was issued for. False when no app here holds it.
     */
    public static boolean send(String token, Map<String, String> data) {
        GoogleCloudMessaging gcm;
        synchronized (GoogleCloudMessaging.class) {
            gcm = instance;
        }
        String sender = null;
        if (gcm != null) {
            synchronized (gcm) {
                for (Map.Entry<String, String> issued : gcm.tokens.entrySet()) {
                    if (issued.getValue().equals(token)) {
                        sender = issued.getKey();
                    }
                }
            }
        }
        if (sender == null) {
            return false;
        }
        String pkg = gcm.context.getPackageName();
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(pkg).setPackage(pkg)
                .putExtra("from", sender);
        for (Map.Entry<String, String> value : data.entrySet()) {
            message.putExtra(value.getKey(), value.getValue());
        }
        gcm.context.sendBroadcast(message);
        return true;
    }
}
