/*
 * Mirrors text typed in the app to the TV one key at a time. onPairResult compares the new string
 * with the last one sent, sends one deletion key for each old character after their common prefix,
 * then sends each new character, and remembers the new string. onRetry asks the TV to hide its
 * keyboard.
 */
package com.ixdario.philipstvapp.tvdata;

import com.ixdario.philipstvapp.request.KeyboardVisibilityRequest;
import com.ixdario.philipstvapp.request.UnicodeKeyRequest;

public class KeyboardSyncSender implements IndexListener, RetryListener {

    private final AppDevice session;

    private final RequestCallback callback;

    /**
     * Starts as null and is seeded from the session's initial keyboard text on the first update;
     * that text must then be non-null.
     */
    private String lastText = null;

    /**
     * The TAG for logging messages.
     */
    private static final String TAG = KeyboardSyncSender.class.getSimpleName();

    public KeyboardSyncSender(AppDevice session, RequestCallback callback) {
        this.session  = session;
        this.callback = callback;

        if (this.callback == null) {
            throw new IllegalArgumentException("Callback parameter cannot be NULL");
        }
    }

    @Override
    public final void onRetry() {
        KeyboardVisibilityRequest visibilityRequest =
                new KeyboardVisibilityRequest(this.session, this.callback);
        visibilityRequest.hideKeyboard();
    }

    @Override
    public final void onPairResult(String currentString, String action) {
        if (lastText == null) {
            lastText = session.settings.initialText;
        }
        int lastTextLength = lastText.length();
        int currentStringLength = currentString.length();

        /* Length of the prefix shared by the old and the new text. */
        int i;
        // Example: with last "hello" and current "help", the loop stops at i = 3, so two deletion
        // keys remove "lo" and then "p" is sent.
        for (i = 0; i < lastTextLength && i < currentStringLength; i++) {
            if (lastText.charAt(i) != currentString.charAt(i)) {
                break;
            }
        }

        // Deletions are sent before insertions and each key is its own request, so the TV's text
        // is first cut back to the shared prefix.
        for(int j = i; j < lastTextLength; j++){
            UnicodeKeyRequest keyRequest = new UnicodeKeyRequest(this.session, this);
            keyRequest.sendUnicode("\\8");
        }
        for(int j = i; j < currentStringLength; j++){
            UnicodeKeyRequest keyRequest = new UnicodeKeyRequest(this.session, this);
            keyRequest.sendUnicode(String.valueOf(currentString.charAt(j)));
        }
        // The next comparison starts from this string, not from any text read back from the TV.
        lastText = currentString;
    }

    @Override
    public final void onIndexChanged(int index) {

    }

}
