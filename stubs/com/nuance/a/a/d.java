// Stand-in for the recognition session of the Nuance speech kit (com.nuance.a.a.d, obfuscated outside SDK,
// not served). No speech cloud service is rebuilt here: what the user says is given as text (utterance), and the
// session recognizes it. Started, it tells its listener that recording began, then, once something was said,
// that recording is done and the recognized text; with nothing said it keeps listening until it is stopped
// (the caller's time-out), then reports that no speech was heard. Callbacks run on the listener's handler.
package com.nuance.a.a;

import android.os.Handler;

import java.util.Collections;

public final class d {
    static final String NO_SPEECH = "no speech recognized";
    /** What the user says into the microphone next (taken by the next session that records), or null. */
    public static volatile String utterance;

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

    /** Starts recording, and recognition of what is said. */
    public void start() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.a();
                String said = utterance;
                utterance = null;
                if (said != null && !ended) {
                    ended = true;
                    listener.b();
                    listener.a(new b_2(Collections.singletonList(said)));
                }
            }
        });
    }

    /** Audio level of the recording. */
    public float c() {
        return 0f;
    }

    /** Stops the session: nothing was said. */
    public void b() {
        if (!ended) {
            ended = true;
            listener.b();
            listener.a(new f(NO_SPEECH));
        }
    }
}
