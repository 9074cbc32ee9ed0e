package com.ixdario.philipstvapp.host;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The host's part of starting the app, as Android does it: launch the manifest's MAIN/LAUNCHER activity, follow
 * the activities it starts, create the services they bind and hand over their binders, then print the screen
 * reached (its visible views, with their texts). No app logic here.
 * Run: mvn -B -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /**
     * Starts the app and returns the activity it settles on. Services that an activity binds are created and
     * bound for real (robolectric.bindRealServices, set in the pom).
     */
    public static Activity start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        Intent next = new Intent(main).setClassName(app, found.get(0).activityInfo.name);
        Activity activity = null;
        while (next != null) {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, next).setup();
            STARTED.add(controller);
            activity = controller.get();
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            next = Shadows.shadowOf(activity).getNextStartedActivity();
        }
        // Let the app run for a moment, as it would on a device.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return activity;
    }

    private static final List<ActivityController<? extends Activity>> STARTED = new ArrayList<>();

    /** Recreates the activity start() settled on, as a configuration change it does not handle itself does. */
    public static Activity recreate() {
        ActivityController<? extends Activity> controller = STARTED.get(STARTED.size() - 1);
        controller.recreate();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** Closes what start() opened, as leaving the app does. */
    public static void stop() {
        for (ActivityController<? extends Activity> controller : STARTED) {
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        STARTED.clear();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    static void print(View view, String indent, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        out.append(indent).append(view.getClass().getSimpleName());
        if ((view.getId() >>> 24) == 0x7f) {
            try {
                out.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException unnamed) {
                // an id made at run time
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" \"").append(((TextView) view).getText()).append('"');
        }
        out.append('\n');
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ", out);
            }
        }
    }

    @Test
    public void startAndPrint() throws Exception {
        Activity activity = start();
        StringBuilder out = new StringBuilder("Screen reached: " + activity.getClass().getSimpleName() + "\n");
        print(activity.getWindow().getDecorView(), "", out);
        System.out.println(out);
        stop();
    }
}
