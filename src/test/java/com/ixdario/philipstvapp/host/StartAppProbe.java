package com.ixdario.philipstvapp.host;

public class StartAppProbe {
    public static void print(android.view.View v, String i, StringBuilder out) { StartApp.print(v, i, out); }
}
