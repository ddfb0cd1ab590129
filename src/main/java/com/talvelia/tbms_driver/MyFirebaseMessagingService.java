/*
 * Turns incoming Firebase data messages into system notifications for a logged-in driver.
 * onMessageReceived reads "action", "title" and "message" from the payload and hands them to
 * notify. notify chooses the target activity and extras from the action, sets the sound and the
 * static RingtoneService.ringtoneId, and builds a high-priority notification. It then holds a wake
 * lock while it starts RingtoneService and posts the notification. onNewToken stores each
 * refreshed token in default preferences for other screens to send to the office.
 */
package com.talvelia.tbms_driver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.talvelia.tbms_driver.utils.Constants;
import com.talvelia.tbms_driver.utils.RingtoneService;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    private Intent intent;
    private FusedLocationProviderClient mFusedLocationClient;
    SharedPreferences prefs;
    PowerManager.WakeLock mWakelock;
    private Notification notification;
    private boolean isCustomer = false;
    SharedPreferences preferences;
    SharedPreferences.Editor sh1;


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.e("notify", remoteMessage.getData().toString());
        mFusedLocationClient = LocationServices
                .getFusedLocationProviderClient(this);

        prefs = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext());
        PowerManager mgr = (PowerManager) this
                .getSystemService(Context.POWER_SERVICE);
        // Wake the device and turn the screen on when a notification arrives
        mWakelock = mgr.newWakeLock(PowerManager.FULL_WAKE_LOCK
                | PowerManager.ACQUIRE_CAUSES_WAKEUP, "myapp:My Wake Log");

        // Not reference counted, so a single release frees the lock however many times it was
        // acquired.
        mWakelock.setReferenceCounted(false);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        sh1 = preferences.edit();

        // Messages that arrive while the driver is logged out, or that carry no data payload, are
        // dropped without a notification.
        if (preferences.getBoolean("isLoggedIn", false)) {

            if (remoteMessage.getData().size() > 0) {
                try {
                    // getString throws when "action", "title" or "message" is missing, and the
                    // catch then drops the notification silently.
                    JSONObject json = new JSONObject(remoteMessage.getData());
                    String action = json.getString("action");
                    String title = json.getString("title");
                    String message = json.getString("message");

                    // The title is passed twice, so for job actions the "job_id" extra carries the
                    // title value.
                    notify(this, action, title, message, title);
                } catch (JSONException e) {
                }

            }
        }


    }

    /**
     * Maps the action to a label, a target activity with its extras, and a ringtone id, then posts
     * the notification on the "default" builder channel, or on "w01" on Android O and later.
     */
    private void notify(Context context, String action,
                        String title, String message, String content) {
        Intent intent = null;

        String tag = "";
        // Only the title extra is replaced; content keeps the original empty string, so "job_id"
        // would be "".
        if (title.equals("")) {
            title = "1";
        }
        // "new_job" and "cust_job" open Job_Detail_New, "update_job" opens Live_Jobs and "message"
        // opens Send_Message. Each sets NEW_TASK because it is started from a service.
        if (action.equals("new_job")) {
            tag = "New Job";
            intent = new Intent(getBaseContext(), Job_Detail_New.class);
            intent.putExtra("job_id", content);
            intent.putExtra("action", "new_job");
            intent.putExtra("FromNotification", true);
            RingtoneService.ringtoneId = R.raw.jobsound;
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else if (action.equals("update_job")) {
            Constants.showNewJobs = false;
            tag = "Job Update";
            intent = new Intent(context, Live_Jobs.class);
            intent.putExtra("action", action);
            intent.putExtra("title", title);
            intent.putExtra("message", message);
            intent.putExtra("FromNotification", true);
            RingtoneService.ringtoneId = R.raw.jobsound;
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else if (action.equals("message")) {
            tag = "New Message";
            intent = new Intent(context, Send_Message.class);
            intent.putExtra("action", action);
            intent.putExtra("title", title);
            intent.putExtra("message", message);
            RingtoneService.ringtoneId = R.raw.message_sound;
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else if (action.equals("cust_job")) {
            tag = "Customer Job";
            intent = new Intent(context, Job_Detail_New.class);
            intent.putExtra("action", action);
            intent.putExtra("title", title);
            intent.putExtra("message", message);
            intent.putExtra("job_id", content);
            intent.putExtra("FromNotification", true);
            intent.putExtra("action", "cust_job");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            RingtoneService.ringtoneId = R.raw.jobsound;
            isCustomer = true;
        }

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so its extras are
        // replaced by those of the newest notification.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Log.d("Hay10", "DCM10");

        NotificationCompat.Builder notificationCompatBuilder =
                new NotificationCompat.Builder(context, "default")
                        .setSmallIcon(android.R.drawable.ic_dialog_info)
                        .setContentTitle(tag)
                        .setContentText(message)
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setPriority(Notification.PRIORITY_HIGH)
                        .setContentIntent(contentIntent);


        Log.d("Hay11", "DCM11");

        // Only "new_job" and "update_job" get the job sound here; "cust_job" and "message" get the
        // message sound, even though "cust_job" set ringtoneId to the job sound.
        if (action.equals("new_job") || action.equals("update_job")) {
            notificationCompatBuilder.setSound(Uri.parse("android.resource://com.talvelia.tbms_driver/" + R.raw.jobsound));
        } else {
            notificationCompatBuilder.setSound(Uri.parse("android.resource://com.talvelia.tbms_driver/" + R.raw.message_sound));
        }
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Log.d("Hay12", "DCM12");
        String channelId = "w01";
        String channelName = "My App";

        // Channels exist only from Android O. Creating a channel whose id already exists does not
        // change its importance, so calling this on every message is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            notificationCompatBuilder.setChannelId(channelId);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }
        // The wake lock is held only while the ringtone service is started and the notification is
        // posted, then released right away.
        if (mWakelock != null && !mWakelock.isHeld()) {
            mWakelock.acquire();
        }
        // The service starts after one of the branches above has set RingtoneService.ringtoneId.
        startService(new Intent(context, RingtoneService.class));

        // A fixed id of 2 means each new notification replaces the previous one instead of
        // stacking.
        notificationManager.notify(2, notificationCompatBuilder.build());
        if (mWakelock != null && mWakelock.isHeld()) {
            mWakelock.release();
        }

    }

    // The login and Driver_Menu send this token to the office.
    @Override
    public void onNewToken(String token) {
        // apply() writes the token in the background, so a read right after this call may still
        // see the old value.
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putString(Constants.SharedPreferencesNames.DEVICE_TOKEN, token).apply();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }
}
