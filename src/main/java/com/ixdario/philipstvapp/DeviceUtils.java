package com.ixdario.philipstvapp;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.app.UiModeManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;

import com.ixdario.philipstvapp.infra.AppVersionInfo;
import com.ixdario.philipstvapp.utils.EventBus;
import com.ixdario.philipstvapp.utils.EventType;

import java.util.Date;
import java.util.Random;

/**
 * The application object: gives the app context to the code that has none, tells what kind of device
 * the app runs on and what its network is, and follows the launcher activity's lifecycle:
 * <li>created and not destroyed: {@link #getActiveCount()}, the engine stops only when it is 0;
 * <li>started and not stopped: the app is in the foreground; the first start posts BM_FOREGROUND, the last
 * stop BM_BACKGROUND;
 * <li>resumed and not paused: the user is in front of the app.
 */
public class DeviceUtils extends Application {

    private static final String TAG = DeviceUtils.class.getSimpleName();

    /** AppInfraService, which runs the EPG download and reminder alarms. */
    private static final String INFRA_SERVICE = "com.ixdario.philipstvapp.infra.AppInfraService";

    private static final Random random = new Random();

    private static DeviceUtils instance = null;

    private AppVersionInfo versionInfo = null;

    /** Activities created and not yet destroyed. */
    private int createdCount = 0;

    /** Activities started and not yet stopped. */
    private int startedCount = 0;

    /** Activities resumed and not yet paused. */
    private int resumedCount = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        versionInfo = new AppVersionInfo();
    }

    public static DeviceUtils getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance.getApplicationContext();
    }

    // ---------------------------------------------------------------- lifecycle of the launcher activity

    public final void onActivityCreated(Bundle savedInstanceState) {
        createdCount++;
    }

    public final void onActivityStarted() {
        startedCount++;
        if (startedCount == 1) {
            EventBus.post(EventType.BM_FOREGROUND);
        }
    }

    public final void onActivityResumed() {
        resumedCount++;
    }

    public final void onActivityPaused(Activity activity) {
        resumedCount--;
    }

    public final void onActivityStopped() {
        startedCount--;
        if (startedCount == 0) {
            EventBus.post(EventType.BM_BACKGROUND);
        }
    }

    public final void onActivityDestroyed(Activity activity) {
        createdCount--;
    }

    /** Back on the launcher activity; the pause, stop and destroy that follow carry the state. */
    public final void onBackPressed(Activity activity) {
    }

    /** How many activities exist (created, not destroyed); 0 once the user has left the app. */
    public static int getActiveCount() {
        return instance.createdCount;
    }

    // ---------------------------------------------------------------- device kind

    public static boolean isTablet() {
        return getContext().getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static boolean isPhone() {
        return !isTablet();
    }

    public static boolean isTv() {
        UiModeManager uiModeManager = (UiModeManager) getContext().getSystemService(Context.UI_MODE_SERVICE);
        return uiModeManager != null && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    public static boolean isPortrait() {
        return getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /** The TV can be controlled from here, unless the app runs on a TV itself. */
    public static boolean isTvControlSupported() {
        return !isTv();
    }

    /** A programme can be shared when some app takes plain text. */
    public static boolean isShareEnabled() {
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain");
        return share.resolveActivity(getContext().getPackageManager()) != null;
    }

    /** A launch request from the TV is put to the user only while the app is in front of them. */
    public static boolean isCompanionEnabled() {
        return instance.resumedCount > 0;
    }

    // ---------------------------------------------------------------- network

    public static boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected() {
        ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isWifiEnabled() {
        WifiManager wifi = (WifiManager) getContext().getSystemService(Context.WIFI_SERVICE);
        return wifi != null && wifi.isWifiEnabled();
    }

    public static String getMacAddress() {
        WifiManager wifi = (WifiManager) getContext().getSystemService(Context.WIFI_SERVICE);
        return wifi != null ? wifi.getConnectionInfo().getMacAddress() : null;
    }

    // ---------------------------------------------------------------- the app

    public static String getAppId() {
        return getContext().getPackageName();
    }

    public static String getAppVersion() {
        return instance.versionInfo.versionName;
    }

    public static Date getReleaseDate() {
        return instance.versionInfo.buildDate;
    }

    public static String getBuildInfo() {
        return instance.versionInfo.versionString + " Device:" + Build.MANUFACTURER + " " + Build.MODEL
                + " Android:" + Build.VERSION.RELEASE + "(" + Build.VERSION.SDK_INT + ")";
    }

    /** Base directory of the app's own files (channel logos live below it). */
    public static String getDataDirectory() {
        return getContext().getFilesDir().getAbsolutePath();
    }

    public final byte[] obtainBuffer(int size) {
        return new byte[size];
    }

    /** A random number in [0, bound), used to keep URLs from being cached. */
    public static int randomInt(int bound) {
        return random.nextInt(bound);
    }

    public static String randomNumber(int bound) {
        return String.valueOf(randomInt(bound));
    }

    // ---------------------------------------------------------------- alarms for AppInfraService

    /** Downloads the EPG again at the given wall-clock time (ms). */
    public static void scheduleRefresh(long atMillis) {
        Context context = getContext();
        Intent intent = new Intent().setComponent(new ComponentName(context, INFRA_SERVICE));
        intent.putExtra("intent_indentifier", "epg_data_download");
        PendingIntent alarmIntent = PendingIntent.getService(context, 0, intent,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(alarmIntent);
        alarmManager.set(AlarmManager.RTC_WAKEUP, atMillis, alarmIntent);
    }

    /** Reminds of a programme {@code delaySeconds} from now, {@code minutesBefore} before it starts. */
    public static void setReminder(int delaySeconds, int programId, String ccid, Activity activity, int minutesBefore,
            String programTitle, String channelName) {
        Intent intent = reminderIntent(activity);
        intent.putExtra("REMINDER_PROGRAMID", programId);
        intent.putExtra("REMINDER_SCID", ccid);
        intent.putExtra("REMINDER_NOTIFY_TIME", minutesBefore);
        intent.putExtra("REMINDER_PROGRAM_TITLE", programTitle);
        intent.putExtra("REMINDER_CHANNEL_NAME", channelName);
        PendingIntent alarmIntent = PendingIntent.getService(activity.getApplicationContext(), programId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delaySeconds * 1000L, alarmIntent);
    }

    public static void cancelReminder(int programId) {
        Context context = getContext();
        PendingIntent alarmIntent = PendingIntent.getService(context, programId, reminderIntent(context),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(alarmIntent);
        alarmIntent.cancel();
    }

    private static Intent reminderIntent(Context context) {
        Intent intent = new Intent().setComponent(new ComponentName(context.getApplicationContext(), INFRA_SERVICE));
        intent.putExtra("intent_indentifier", "epg_program_reminder");
        return intent;
    }
}
