package com.ixdario.philipstvapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The launcher activity: hands over to {@link JeevesLauncherActivity}, passing on the extras it was
 * started with (remote control shortcut, reminder notification), and finishes.
 */
public class SplashScreenActivity extends Activity {

    private static final String TAG = SplashScreenActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent launcher = new Intent(this, JeevesLauncherActivity.class);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            launcher.putExtras(extras);
        }
        startActivity(launcher);
        finish();
    }
}
