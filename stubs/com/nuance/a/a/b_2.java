// Stand-in for the result list of the Nuance speech kit (com.nuance.a.a, obfuscated outside SDK, not served):
// the recognized texts, best first. Only what epg/VoiceSearchManager reads: a() the count, a(i).a() each text.
package com.nuance.a.a;

import java.util.ArrayList;
import java.util.List;

public final class b_2 {
    private final List<Text> texts = new ArrayList<Text>();

    public b_2(List<String> results) {
        for (String result : results) {
            texts.add(new Text(result));
        }
    }

    public int a() {
        return texts.size();
    }

    public Text a(int index) {
        return texts.get(index);
    }

    /** One recognized text. */
    public static final class Text {
        private final String text;

        Text(String text) {
            this.text = text;
        }

        public String a() {
            return text;
        }
    }
}
