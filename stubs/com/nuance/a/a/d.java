// Stand-in for the recognition session of the Nuance speech kit (com.nuance.a.a.d, obfuscated outside SDK,
// not served). No speech cloud service is rebuilt here, so a session records nothing: its audio level stays 0,
// and starting or stopping it reports "recognition not available" to its listener, on the listener's handler.
package com.nuance.a.a;

import android.os.Handler;

public final class d {
    private final e listener;
    private final Handler handler;
    final String type;
    final String language;
    private boolean ended = false;

    d(String type, String language, e listener, Handler handler) {
        this.type = type;
        this.language = language;
        this.listener = listener;
        this.handler = handler;
    }

    /** Starts recording and recognition: there is no recognition service, so the session fails at once. */
    public void start() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                end();
            }
        });
    }

    /** Audio level of the recording. */
    public float c() {
        return 0f;
    }

    /** Stops the session. */
    public void b() {
        end();
    }

    private void end() {
        if (!ended) {
            ended = true;
            listener.b();
            listener.a(new f(ft.NO_SERVICE));
        }
    }
}
