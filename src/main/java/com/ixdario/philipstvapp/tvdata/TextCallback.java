/*
 * Receives text updates and int index changes.
 */
package com.ixdario.philipstvapp.tvdata;

public interface TextCallback {
    void onIndexChanged(int i);
    void onText(String text);
}
