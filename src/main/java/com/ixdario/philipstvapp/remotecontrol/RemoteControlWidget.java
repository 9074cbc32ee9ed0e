/*
 * Home-screen widget provider that binds six remote keys and one app-opening button. Each key tap
 * starts RemoteControlService with the key as the "rckey" extra. The remote-control button opens
 * the splash screen, flagged as coming from the remote control. On each update, one RemoteViews is
 * pushed to every instance of this widget through its component name.
 */
package com.ixdario.philipstvapp.remotecontrol;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.SplashScreenActivity;
import com.ixdario.philipstvapp.services.RemoteControlService;
import com.ixdario.philipstvapp.tvdata.RemoteKey;

public class RemoteControlWidget extends AppWidgetProvider {

    /**
     * The key's ordinal is the request code. PendingIntent matching ignores extras, so a shared
     * code would make all six buttons reuse one intent and send the same key.
     */
    private static PendingIntent buildPendingIntent(Context context, RemoteKey key) {
        Intent intent = new Intent(context, RemoteControlService.class);
        intent.putExtra("rckey", key);
        return PendingIntent.getService(context.getApplicationContext(), key.ordinal(), intent, 0);
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Only forwards to the base class, which dispatches to onUpdate and the other widget
        // callbacks.
        super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(final Context context, final AppWidgetManager appWidgetManager,
            final int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        final RemoteViews remoteViews = new RemoteViews(
                context.getApplicationContext().getPackageName(),
                R.layout.remote_control_widget);

        remoteViews.setOnClickPendingIntent(R.id.widget_power,
                buildPendingIntent(context, RemoteKey.STANDBY));
        remoteViews.setOnClickPendingIntent(R.id.widget_vol_up,
                buildPendingIntent(context, RemoteKey.VOLUME_UP));
        remoteViews.setOnClickPendingIntent(R.id.widget_mute,
                buildPendingIntent(context, RemoteKey.MUTE));
        remoteViews.setOnClickPendingIntent(R.id.widget_vol_down,
                buildPendingIntent(context, RemoteKey.VOLUME_DOWN));
        remoteViews.setOnClickPendingIntent(R.id.widget_channel_up,
                buildPendingIntent(context, RemoteKey.CHANNEL_STEP_UP));
        remoteViews.setOnClickPendingIntent(R.id.widget_channel_down,
                buildPendingIntent(context, RemoteKey.CHANNEL_STEP_DOWN));

        final Intent intentWidget = new Intent(context, SplashScreenActivity.class);
        intentWidget.putExtra("intent_indentifier", "remote_control_notification");
        intentWidget.addFlags(
                Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // A timestamp action makes this intent distinct from earlier ones when PendingIntents are
        // matched.
        intentWidget.setAction(Long.toString(System.currentTimeMillis()));
        remoteViews.setOnClickPendingIntent(R.id.widget_remote_control, PendingIntent
                .getActivity(context, 0, intentWidget, PendingIntent.FLAG_UPDATE_CURRENT));

        final ComponentName thisWidget = new ComponentName(context, RemoteControlWidget.class);
        final AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // Updates by component rather than by the passed ids, so every instance gets the same
        // views.
        manager.updateAppWidget(thisWidget, remoteViews);
    }

}
