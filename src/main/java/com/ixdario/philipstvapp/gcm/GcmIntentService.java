/*
 * Handles push-message intents that ask this device to launch, install or fetch apps for a TV,
 * along with the accept or cancel replies from the notification it posts. Incoming payloads either
 * go to promptLaunch, which posts a dialog request on EventBus, or, when companion mode is off,
 * are stored in the static pendingMessages map. In that second case they are shown as a
 * notification whose two actions restart this service. The accept path reads the stored payload
 * back, acts on its mtype and answers the TV through ResponseSender; the reject path answers
 * OP_DENIED. Each normal exit hands the intent to GcmBroadcastReceiver.completeWakefulIntent.
 */
package com.ixdario.philipstvapp.gcm;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.ixdario.philipstvapp.DeviceUtils;
import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.request.CompanionLaunchRequest;
import com.ixdario.philipstvapp.request.OperationResult;
import com.ixdario.philipstvapp.request.ResponseSender;
import com.ixdario.philipstvapp.model.TvDevice;
import com.ixdario.philipstvapp.services.AppEngine;
import com.ixdario.philipstvapp.tvdata.AppDevice;
import com.ixdario.philipstvapp.utils.AppUtils;
import com.ixdario.philipstvapp.utils.EventBus;
import com.ixdario.philipstvapp.utils.EventType;
import com.ixdario.philipstvapp.utils.Preferences;
import com.ixdario.philipstvapp.utils.SettingKey;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GcmIntentService extends IntentService {
    private static final String TAG = GcmIntentService.class.getSimpleName();

    public static String getLogTag() {
        return TAG;
    }

    private NotificationManager notificationManager = null;
    /**
     * Static, so entries survive across intents handled by separate instances in the same process;
     * keys are message id strings and values are PendingRequestHolder objects that keep the TV
     * target and original payload until the user answers.
     */
    final static HashMap pendingMessages = new HashMap();

    public GcmIntentService() {
        super("GcmIntentService");
    }

    /**
     * Acts only when a communication id is present, GcmRegistrar.addPending accepts it, deviceId
     * matches this app's id and the selected device's identifier matches this device
     * case-insensitively; otherwise the message is dropped silently. addPending runs before the
     * device checks, so an id can be recorded even when they then fail.
     */
    private void promptLaunch(JSONObject payload, String communicationId, String deviceId, String messageType) {
        AppDevice selectedDevice = AppEngine.getInstance().selectedDevice;


        if (communicationId != null && GcmRegistrar.getInstance().addPending(communicationId) && deviceId.equals(AppUtils.getDeviceId()) && selectedDevice != null && GcmIntentService.isThisDevice(selectedDevice.dbDevice.deviceIdentifier) == true) {
            // The prompt text joins the selected device's friendly name with the
            // settings_cs_launch string; the PROMPT_USER_DIALOG event carries the payload, device
            // and id along with it.
            GcmPendingRequest pendingRequest = new GcmPendingRequest(
                    this,
                    (new StringBuilder()).append(selectedDevice.dbDevice.friendlyName)
                            .append(getResources().getString(R.string.settings_cs_launch)).toString(),
                    messageType,
                    payload,
                    selectedDevice,
                    communicationId);
            EventBus.post(EventType.PROMPT_USER_DIALOG, pendingRequest);
        }
    }

    /**
     * Opens every installUrl in the array; a JSONException from a bad entry propagates, and
     * activities already started for earlier entries are not undone.
     */
    public static void runInstallUrls(JSONArray installArray) throws JSONException {
        openInstallUrls(installArray);
    }

    /**
     * Needs a service instance because launching uses its startActivity; the result is
     * launchFromArray's.
     */
    public static boolean runLaunchArray(GcmIntentService service, JSONArray appsInfoArray)  {
        return service.launchFromArray(appsInfoArray);
    }

    /**
     * Returns true only after starting an activity; an appType other than native or html returns
     * false, and a missing launchUrl or appType throws JSONException.
     */
    private boolean tryLaunchApp(JSONObject appInfo) throws JSONException {

        String packageName;
        boolean launch_status = false;
        String launchUrl = appInfo.getString("launchUrl");
        if (appInfo.getString("appType").equalsIgnoreCase("native")) {
            int start = 0;
            int end = launchUrl.length();
            if (launchUrl.contains("://"))
                start = launchUrl.indexOf("://") + 3;
            if (launchUrl.contains("?"))
                end = launchUrl.indexOf("?");
            packageName = launchUrl.substring(start,end);
            if(packageName.contains("/"))
                packageName = packageName.replace("/","");
            // A native app launches only if installed and the package manager returns a launch
            // intent; FLAG_ACTIVITY_NEW_TASK is needed because a service has no activity task.
            if (isPackageInstalled(packageName)) {
                PackageManager manager = DeviceUtils.getContext().getPackageManager();
                Intent appIntent = manager.getLaunchIntentForPackage(packageName);
                if (appIntent != null) {
                    appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    startActivity(appIntent);
                    launch_status = true;
                }
            } else {
                launch_status = false;

            }

        } else if (appInfo.getString("appType").equalsIgnoreCase("html")) {
            // start new Implicite Intent
            Intent newIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(launchUrl));
            // Html entries open launchUrl with ACTION_VIEW and count as launched once
            // startActivity returns.
            newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            startActivity(newIntent);
            launch_status = true;

        }
        return launch_status;
    }

    public static String getTag() {
        return TAG;
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, which maps
     * to false.
     */
    private static boolean isPackageInstalled(String appPackageName) {
        try {
            // Check if the package is installed in the device or not
            DeviceUtils.getContext().getPackageManager().getPackageInfo(appPackageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException exception) {
            new StringBuilder("NameNotFoundException : ").append(exception.getMessage());
        }
        return false;
    }

    /**
     * Compares case-insensitively with the identifier AppUtils reports for this device.
     */
    private static boolean isThisDevice(String deviceIdentifier)  {
        return deviceIdentifier.equalsIgnoreCase(AppUtils.getDeviceIdentifier(DeviceUtils.getContext()));
    }

    /**
     * Starts one ACTION_VIEW activity per entry, in array order, from DeviceUtils.getContext()
     * with FLAG_ACTIVITY_NEW_TASK.
     */
    private static void openInstallUrls(JSONArray installArray) throws JSONException {
        for (int i = 0; i < installArray.length(); i++) {

            JSONObject appInfo = installArray.getJSONObject(i);

            String installUrl  = appInfo.getString("installUrl");
            Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(installUrl));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            DeviceUtils.getContext().startActivity(intent);
        }

    }

    /**
     * With two or more entries it keeps the last native and the last html entry, tries native
     * first and falls back to html if that fails. A single entry is tried as is, and an empty
     * array gives false. Example: [html A, native B, native C] tries C, then A. Any JSONException
     * makes the result false.
     */
    private boolean launchFromArray(JSONArray appsInfoArray) {
        JSONObject appsInfoObject = null;
        boolean launch_status = false;

        try {
            if (appsInfoArray.length() > 1) {
                JSONObject appNative = null;
                JSONObject appHTML = null;
                for (int i = 0; i < appsInfoArray.length(); i++) {
                    appsInfoObject = appsInfoArray.getJSONObject(i);

                    // remember the last native and the last html entry
                    if (appsInfoObject.getString("appType").equalsIgnoreCase("native")) {
                        appNative = appsInfoObject;
                    }
                    if (appsInfoObject.getString("appType").equalsIgnoreCase("html")) {
                        appHTML = appsInfoObject;
                    }
                }
                launch_status = appNative != null && tryLaunchApp(appNative);
                if(launch_status== false && appHTML != null){
                    // fall back to the html app
                    launch_status = tryLaunchApp(appHTML);
                }
            } else if (appsInfoArray.length() > 0) {
                appsInfoObject = appsInfoArray.getJSONObject(0);
                launch_status = tryLaunchApp(appsInfoObject);
            }
        } catch (JSONException exception) {
            new StringBuilder("JSONException : ").append(exception.getMessage());
        }
        return launch_status;


    }

    @Override
    protected void onHandleIntent(Intent allData) {

        // Intents with no extras skip straight to completeWakefulIntent.
        Bundle extras = allData.getExtras();
        if (extras != null && !extras.isEmpty()) {

            if (notificationManager == null) {
                notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            }

            try {
                // A notify_message_id marks a reply from this service's own notification buttons,
                // which are built in the data branch below.
                if (extras.getString("notify_message_id") != null && !extras.getString("notify_message_id").isEmpty()) {
                    //User has either Accepted or Rejected on notification bar.
                    if (extras.getInt("notify_confirm_type") == ConfirmationChoice.ACCEPTED.ordinal()) {
                        String gcmId = extras.getString("notify_message_id");
                        // A reply for an id no longer in the map, for example one already
                        // answered, does nothing beyond cancelling the notification.
                        if (GcmIntentService.pendingMessages.get(gcmId) != null) {
                            JSONObject payload = ((PendingRequestHolder) (GcmIntentService.pendingMessages.get(gcmId))).payload;
                            TvDevice target = ((PendingRequestHolder) (GcmIntentService.pendingMessages.get(gcmId))).target;
                            String msg_type = "";
                            try {
                                if (payload.getString("mtype").equalsIgnoreCase("launch")) {
                                    msg_type = "launch";
                                    JSONArray launchArray = new JSONArray(payload.get(msg_type).toString());
                                    // Success is reported as OP_NOT_GUARANTEED and failure as
                                    // OP_DENIED; both remove the entry, so a repeat tap finds
                                    // nothing.
                                    if (launchFromArray(launchArray)) {
                                        new ResponseSender(target, gcmId, OperationResult.OP_NOT_GUARANTEED).send();
                                        GcmIntentService.pendingMessages.remove(gcmId);
                                    } else {
                                        new ResponseSender(target, gcmId, OperationResult.OP_DENIED).send();
                                        GcmIntentService.pendingMessages.remove(gcmId);
                                    }

                                } else if (payload.getString("mtype").equalsIgnoreCase("install")) {
                                    msg_type = "install";

                                    // Install replies OP_NOT_GUARANTEED right after starting the
                                    // views, without checking that anything was installed.
                                    JSONArray installArray = new JSONArray(payload.get(msg_type).toString());
                                    // open the install urls
                                    openInstallUrls(installArray);
                                    new ResponseSender(target, gcmId, OperationResult.OP_NOT_GUARANTEED).send();
                                    GcmIntentService.pendingMessages.remove(gcmId);
                                } else if (payload.getString("mtype").equalsIgnoreCase("fetch")) {
                                    // Fetch hands the reply to CompanionLaunchRequest and
                                    // CompanionResponseHandler and leaves the entry in
                                    // pendingMessages.
                                    CompanionLaunchRequest launchRequest = new CompanionLaunchRequest(target, gcmId, new CompanionResponseHandler(this, target, gcmId));
                                    launchRequest.send();
                                }
                            } catch (JSONException jsonException) {
                                // Send error response.
                                new StringBuilder("No response for Companion Launcher ").append(jsonException.getMessage());
                                // Malformed payload JSON answers OP_REJECTED and drops the entry.
                                new ResponseSender(target, gcmId, OperationResult.OP_REJECTED).send();
                                GcmIntentService.pendingMessages.remove(gcmId);
                            }
                        }

                    } else {
                        //User rejected
                        PendingRequestHolder rejectedHolder = (PendingRequestHolder) (GcmIntentService.pendingMessages.remove(extras.getString("notify_message_id")));
                        // Any confirm type other than ACCEPTED, the cancel button included, lands
                        // here; the entry is removed from the map just above and, when one
                        // existed, is answered OP_DENIED.
                        if (rejectedHolder != null) {
                            new ResponseSender(
                                    rejectedHolder.target,
                                    extras.getString("notify_message_id"),
                                    OperationResult.OP_DENIED)
                                    .send();
                        }
                    }
                    // The notification id equals the parsed message id used in notify, so this
                    // dismisses the prompt for both answers.
                    notificationManager.cancel(Integer.parseInt(extras.getString("notify_message_id")));
                } else if (extras.getString("jsonData") != null && !extras.getString("jsonData").isEmpty()) {

                    // jsonData payloads use msg_id, device_id and msg_type keys and always go
                    // through promptLaunch.
                    JSONObject object = new JSONObject(extras.getString("jsonData"));
                    promptLaunch(object, object.getString("msg_id"), object.getString("device_id"), object.getString("msg_type"));

                } else {
                    // Otherwise the payload is under data, using mid, devid and mtype keys.
                    JSONObject object = new JSONObject(extras.getString("data"));
                    // With companion mode enabled the same prompt path is used; otherwise the
                    // request becomes a system notification.
                    if (DeviceUtils.isCompanionEnabled()) {
                        // Prompt user.
                        promptLaunch(
                                object,
                                object.getString("mid"),
                                object.getString("devid"),
                                object.getString("mtype"));
                    } else {
                        try {
                            String messageId = object.getString("mid");

                            // Ids that addPending refuses are skipped, as are messages whose devid
                            // is not this app's device id.
                            if (messageId != null && GcmRegistrar.getInstance().addPending(messageId)) {


                                if (object.getString("devid").equals(AppUtils.getDeviceId()) == true) {

                                    try {

                                        // The message id is saved before the target checks, so it
                                        // is kept even when no notification follows.
                                        Preferences.putString(SettingKey.XTV_MESSAGE_ID, messageId);
                                        // The TV to answer comes from the serialized object in
                                        // dbdeviceobj.bin, not from the selected device used by
                                        // promptLaunch.
                                        TvDevice tvDevice = AppUtils.readObjectFromFile(this, "dbdeviceobj.bin");

                                        // check is thisdevice is the one that is send from GCM message.
                                        if (tvDevice != null && isThisDevice(tvDevice.deviceIdentifier) == true) {
                                            // Check expiration time and then continue

                                            long nowMillis = System.currentTimeMillis();
                                            long nowSeconds = nowMillis / 1000;

                                            // exptime is compared as epoch seconds and must lie in
                                            // the future: now 1000 and exptime 1060 give -60, so
                                            // the request proceeds; expired ones are dropped.
                                            long expirySeconds = (long) Integer.parseInt(object.getString("exptime"));

                                            if (nowSeconds - expirySeconds < 0) {
                                                // Replies go to the address, port and device id
                                                // carried in this message, overriding the stored
                                                // values.
                                                tvDevice.ipAddress = object.getString("ip");
                                                tvDevice.port = object.getString("port");
                                                tvDevice.deviceId = object.getString("devid");
                                                PendingRequestHolder pendingRequestHolder = new PendingRequestHolder();
                                                pendingRequestHolder.target = tvDevice;
                                                pendingRequestHolder.payload = object;
                                                // Stored before the notification is built so the
                                                // accept and cancel intents can find it by message
                                                // id.
                                                GcmIntentService.pendingMessages.put(messageId, pendingRequestHolder);

                                                String contentText = (new StringBuilder())
                                                        .append(((PendingRequestHolder) GcmIntentService.pendingMessages.get(messageId)).target.friendlyName)
                                                        .append(getResources().getString(R.string.settings_cs_launch)).toString();
                                                Notification.Builder builder = (new Notification.Builder(this))
                                                        .setSmallIcon(R.drawable.app_icon_white)
                                                        .setContentTitle(getResources().getString(R.string.app_name))
                                                        .setContentText(contentText)
                                                        .setTicker(contentText)
                                                        .setAutoCancel(false);

                                                Intent acceptIntent = new Intent(this, GcmIntentService.class);
                                                acceptIntent.setAction(getResources().getString(R.string.al_strobe_accept));
                                                acceptIntent.putExtra("notify_message_id", messageId);
                                                acceptIntent.putExtra("notify_confirm_type", ConfirmationChoice.ACCEPTED.ordinal());

                                                // The message id must parse as an int, since it
                                                // serves as the request code here and as the
                                                // notification id below. Both actions share that
                                                // code but differ in action string, so they yield
                                                // separate PendingIntents.
                                                PendingIntent acceptPendingIntent = PendingIntent.getService(this, Integer.parseInt(messageId), acceptIntent, 134217728);
                                                builder.addAction(R.drawable.as_ic_check_mark_right,
                                                        getResources().getString(R.string.al_strobe_accept), acceptPendingIntent);

                                                Intent cancelIntent = new Intent(this, GcmIntentService.class);
                                                cancelIntent.setAction(getResources().getString(R.string.pin_entry_cancel));
                                                cancelIntent.putExtra("notify_message_id", messageId);
                                                cancelIntent.putExtra("notify_confirm_type", ConfirmationChoice.CANCEL.ordinal());

                                                PendingIntent cancelPendingIntent = PendingIntent.getService(this, Integer.parseInt(messageId), cancelIntent, 134217728);
                                                builder.addAction(R.drawable.mn_ic_clear_text,
                                                        getResources().getString(R.string.pin_entry_cancel), cancelPendingIntent);

                                                Notification notification = builder.build();
                                                notificationManager.notify(Integer.parseInt(messageId), notification);
                                            }
                                        }
                                    } catch (JSONException exception) {
                                        new StringBuilder("INVALID TV DATA ON GCM:").append(exception.getMessage());
                                    }
                                }
                            }
                        } catch (JSONException exception) {
                            new StringBuilder("JSONException : ").append(exception.getMessage());
                        }
                    }
                }
            } catch (JSONException exception) {
                new StringBuilder("Invalid JSON : ").append(extras.toString());
            }
        }
        // Runs on every path that returns normally, empty extras and JSON errors included.
        GcmBroadcastReceiver.completeWakefulIntent(allData);
    }


}
