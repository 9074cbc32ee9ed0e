/*
 * Posts an expanded notification that acts as a remote. Six key buttons start RemoteControlService
 * with the key extra. A close button starts UtilityService carrying the notification's id, and a
 * remote-control button opens the launcher activity. Calling show again reposts under the same id,
 * replacing the earlier notification instead of adding a second.
 */
package com.ixdario.philipstvapp.remotecontrol;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import com.ixdario.philipstvapp.JeevesLauncherActivity;
import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.services.RemoteControlService;
import com.ixdario.philipstvapp.services.UtilityService;
import com.ixdario.philipstvapp.tvdata.RemoteKey;

public final class RemoteNotification {
    /**
     * A request code per key ordinal keeps the six service intents, which differ only in extras,
     * as separate PendingIntents.
     */
    private static PendingIntent buildPendingIntent(Activity activity, RemoteKey key) {
        Intent intent = new Intent(activity, RemoteControlService.class);
        intent.putExtra("rckey", key);
        return PendingIntent.getService(activity.getApplicationContext(), key.ordinal(), intent, 0);
    }

    @TargetApi(value = 16)
    public static void show(final Activity activity) {
        // Builder.build and bigContentView need API 16, so older systems get no notification at
        // all.
        if (Build.VERSION.SDK_INT < 16) {
            return;
        }
        final Notification.Builder builder = new Notification.Builder(activity);
        builder.setSmallIcon(R.drawable.control_notification_icon);
        builder.setContentTitle(activity.getResources().getString(R.string.control_notification_title));
        // The collapsed view shows only title and text; the buttons live in the big content view
        // set below.
        builder.setContentText(activity.getResources().getString(R.string.control_notification_expand));

        final RemoteViews contentView = new RemoteViews(activity.getPackageName(), R.layout.remote_control_notification);
        contentView.setOnClickPendingIntent(R.id.notif_power,
                buildPendingIntent(activity, RemoteKey.STANDBY));
        contentView.setOnClickPendingIntent(R.id.notif_vol_up,
                buildPendingIntent(activity, RemoteKey.VOLUME_UP));
        contentView.setOnClickPendingIntent(R.id.notif_mute,
                buildPendingIntent(activity, RemoteKey.MUTE));
        contentView.setOnClickPendingIntent(R.id.notif_vol_down,
                buildPendingIntent(activity, RemoteKey.VOLUME_DOWN));
        contentView.setOnClickPendingIntent(R.id.notif_channel_up,
                buildPendingIntent(activity, RemoteKey.CHANNEL_STEP_UP));
        contentView.setOnClickPendingIntent(R.id.notif_channel_down,
                buildPendingIntent(activity, RemoteKey.CHANNEL_STEP_DOWN));
        final Intent intent = new Intent(activity, UtilityService.class);
        // This is the same id that notify uses below.
        intent.putExtra("notifid", 1468);
        contentView.setOnClickPendingIntent(R.id.notif_close,
                PendingIntent.getService(activity.getApplicationContext(), 0, intent, 0));
        final Intent intentWidget = new Intent(activity, JeevesLauncherActivity.class);
        intentWidget.putExtra("intent_indentifier", "remote_control_notification");
        intentWidget.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        contentView.setOnClickPendingIntent(R.id.notif_remote_control, PendingIntent
                .getActivity(activity.getApplicationContext(), 0, intentWidget, 0x10000000));

        final Notification notification = builder.build();
        // The custom layout appears only when the notification is expanded.
        notification.bigContentView = contentView;
        // Ongoing and not clearable
        notification.flags |= 0x22;
        final NotificationManager mgr = (NotificationManager) activity.getSystemService("notification");
        mgr.notify(1468, notification);

    }

}
