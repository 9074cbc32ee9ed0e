/*
 * Runs voice search through a speech recognition library and reports each step to one
 * VoiceSearchListener. The constructor builds the recognizer through initRecognizer. a(), the two
 * one-argument a overloads and b() implement the library interface, update the listener and post
 * to a Handler whose callback is this object. Message 2 repeats every 200 ms to send a volume
 * level, and message 1 fires after VOICE_SESSION_TIMEOUT. All of this acts only while the public
 * session field is non-null, and the result and error overloads null it, so whichever of them runs
 * first is the only one that reports.
 */
package com.ixdario.philipstvapp.epg;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.nuance.a.a.ft;
import com.nuance.a.a.fw;
import com.nuance.a.a.fy;
import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.appsettings.ApplicationSettings;
import com.ixdario.philipstvapp.appsettings.OptionItem;
import com.ixdario.philipstvapp.tvdata.AppDevice;
import com.ixdario.philipstvapp.search.VoiceSearchState;
import com.ixdario.philipstvapp.services.AppEngine;
import com.ixdario.philipstvapp.utils.Preferences;
import com.ixdario.philipstvapp.utils.SettingKey;

public class VoiceSearchManager implements Handler.Callback, com.nuance.a.a.e {
    //Timeout for voice search in ms
    private static final int VOICE_SESSION_TIMEOUT = 6000;
    private static final String tag = VoiceSearchManager.class.getSimpleName();
    //Maximum number of recognition results passed on to the listener
    private static final int MAX_RESULTS = 6;
    /**
     * Made with this object as callback, so it binds to the constructing thread's Looper, which
     * that thread must have.
     */
    public final Handler handler;
    public VoiceSearchListener listener = null;
    public com.nuance.a.a.g recognizer = null;
    public com.nuance.a.a.d session = null;
    public String language;
    // Application key of the speech service (placeholder)
    private static final byte[] key = new byte[64];
    private final Context context;
    private String serverHost = null;
    /**
     * The host the current recognizer was built for, so a later initRecognizer call can tell
     * whether the host changed.
     */
    private String lastServerHost = null;


    public VoiceSearchManager(Context c) {
        context = c;
        handler = new Handler(this);
        initRecognizer();
    }

    /**
     * Reports the started state, starts the message 2 loop and signals readiness when a listener
     * is set. The timeout is posted whether or not a listener is set, and only if message 1 is not
     * already pending, so a repeat call does not push the deadline back.
     */
    @Override
    public final void a() {
        if (session != null) {
            if (listener != null) {
                listener.onStatusChanged(VoiceSearchState.VOICESEARCHSTARTED);
                // start updating the wave view
                handler.sendEmptyMessage(2);
                listener.onReady();
            }
            // cancel the session after the timeout
            if (!handler.hasMessages(1)) {
                handler.sendEmptyMessageDelayed(1, VOICE_SESSION_TIMEOUT);
            }
        }
    }

    /**
     * Caps the count from result.a() at MAX_RESULTS and joins the entries with commas, with no
     * comma after the last. For example, a count of 9 gives six entries, "a,b,c,d,e,f".
     */
    @Override
    public final void a(com.nuance.a.a.b_2 result) {

        if (session != null) {
            session = null;
            if (result != null) {
                int count = result.a();
                if (count > MAX_RESULTS) {
                    count = MAX_RESULTS;
                }

                StringBuffer buffy = new StringBuffer();
                for (int i = 0; i < count; i++) {
                    buffy.append(result.a(i).a());
                    if (i != count - 1)
                        buffy.append(",");
                }

                String texto = buffy.toString();
                if (listener != null) {
                    listener.onStatusChanged(VoiceSearchState.INITIALIZED);
                    listener.onResult(texto);
                }

                // The voice usage manager gets message 1000 with the selected device as obj even
                // when no listener is set, but only while it runs and has a handler.
                VoiceUsageManager fabric = AppEngine.getInstance().voiceUsageManager;
                AppDevice plauyer = AppEngine.getInstance().selectedDevice;
                if (fabric.isRunning() && fabric.handler != null) {
                    Message msg = Message.obtain(fabric.handler, 1000, plauyer);
                    fabric.handler.sendMessage(msg);
                }
            }
        }

    }

    /**
     * Ends the session, then gives the listener the ERROR state followed by onSearchStart.
     */
    @Override
    public final void a(com.nuance.a.a.f arg0) {
        if (session != null) {
            session = null;
            if (listener != null) {
                listener.onStatusChanged(VoiceSearchState.ERROR);
                listener.onSearchStart();
            }
        }
    }

    /**
     * The pending message 1 is dropped first, even with no session, so a stale timeout cannot fire
     * later.
     */
    @Override
    public final void b() {
        handler.removeMessages(1);
        if (session != null) {
            if (listener != null) {
                listener.onSearchStop();
            }
        }
    }

    /**
     * Picks a language code, maps it to a server host and builds a recognizer only when none
     * exists or the host changed.
     */
    public final void initRecognizer() {

        language = Preferences.getString(SettingKey.STRING_TV_GUIDE_LANGUAGE_CODE);
        // An empty stored code falls back to the device: modelName is matched against the language
        // option labels, and "English" is used when nothing matches.
        if (language.equals("")) {
            AppDevice device = null;
            if (AppEngine.getInstance() != null) {
                device = AppEngine.getInstance().selectedDevice;
            }
            String tvLanguageLabel = "";

            if (device != null && device.dbDevice != null) {
                tvLanguageLabel = device.dbDevice.modelName;
            }

            String deviceLang = "English";
            OptionItem[] choices = ApplicationSettings.getLanguages();
            for (OptionItem para : choices) {
                if (para.label.equals(tvLanguageLabel)) {
                    deviceLang = para.label;
                    break;
                }
            }
            language = ApplicationSettings.getLanguageCode(deviceLang);
        }

        // A code outside these seven leaves serverHost as it was, which is null on the first call.
        if (language.equals("eng-GBR")) {
            serverHost = "ei.nvc.engb.nuancemobility.net";
        } else if (language.equals("fra-FRA")) {
            serverHost = "ei.nvc.frfr.nuancemobility.net";
        } else if (language.equals("deu-DEU")) {
            serverHost = "ei.nvc.dede.nuancemobility.net";
        } else if (language.equals("ita-ITA")) {
            serverHost = "ei.nvc.itit.nuancemobility.net";
        } else if (language.equals("spa-ESP")) {
            serverHost = "ei.nvc.eses.nuancemobility.net";
        } else if (language.equals("nld-NLD")) {
            serverHost = "ei.nvc.nlnl.nuancemobility.net";
        } else if (language.equals("rus-RUS")) {
            serverHost = "ei.nvc.ruru.nuancemobility.net";
        }

        // if the server host changed, then create a new recognizer
        if ((recognizer == null) || (!TextUtils.isEmpty(serverHost) && !serverHost.equals(lastServerHost))) {

            // Reached on the first call even with a null host. Later calls rebuild only for a
            // non-empty host that differs from the last one.
            lastServerHost = serverHost;
            recognizer = com.nuance.a.a.g.a(context, "YOUR_SPEECH_APP_ID", serverHost, key);
            com.nuance.a.a.g speechKit = this.recognizer;
            AssetFileDescriptor descriptor = speechKit.b.getResources().openRawResourceFd(R.raw.voicesearchbeep);
            if (descriptor == null) {
                throw new IllegalArgumentException("resourceId must refer to an uncompressed resource");
            }
            com.nuance.a.a.a_2 beep = speechKit.a(descriptor);
            ft engine = this.recognizer.a;
            synchronized (ft.a) {
                if (!engine.c) {
                    ft.c();
                }
            }
            com.nuance.a.a.ah.a(new fy(engine, beep, beep, beep));
            ft exec = this.recognizer.a;
            synchronized (ft.a) {
                if (!exec.c) {
                    ft.c();
                }
                // Unlike the fy step before it, this task is handed over while the ft.a lock is
                // still held.
                com.nuance.a.a.ah.a(new fw(exec));
            }
        }
    }

    /**
     * Returns false in every case, so the Handler's own handleMessage also runs after this one.
     */
    @Override
    public boolean handleMessage(Message msg) {

        int what = msg.what;

        switch (what) {
            case 2: // update wave view
                if (session != null) {
                    // The library value is truncated to int. The loop reposts itself only while
                    // session is non-null, so it stops by itself once a result or error clears
                    // session.
                    int level = (int) session.c();
                    if (listener != null) {
                        listener.onVolumeChanged(level);
                    }
                    handler.sendEmptyMessageDelayed(2, 200);
                }
                break;
            case 1: // cancel session
                // Message 1 arrives 6000 ms after a(), and does nothing if session was already
                // cleared.
                if (session != null) {
                    session.b();
                }
                break;
        }

        return false;
    }

}
