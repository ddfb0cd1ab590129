/*
 * Holds shared push-messaging constants and two helpers. displayMessage broadcasts a text under
 * DISPLAY_MESSAGE_ACTION with the message extra. sendNotification posts an Urgent Job notification
 * that opens MainActivity when tapped.
 */
package com.talvelia.tbms_driver;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class CommonUtilities {

	// Google project id
	static final String SENDER_ID = "YOUR_SENDER_ID";

	/**
	 * Receivers must register for this exact action string to get displayMessage broadcasts.
	 */
	static final String DISPLAY_MESSAGE_ACTION = "com.talvelia.tbms_driver.DISPLAY_MESSAGE";

	static final String EXTRA_MESSAGE = "message";

	/**
	 * Notifies UI to display a message.
	 * 
	 * @param context
	 *            application's context.
	 * @param message
	 *            message to be displayed.
	 */
	static void displayMessage(Context context, String message) {
		Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
		intent.putExtra(EXTRA_MESSAGE, message);
		Log.e("CommonUtils Message", "message");
		context.sendBroadcast(intent);
	}
	
	static final String TAG = "TBMS Driver";

    @SuppressLint("NewApi")
	public void sendNotification(Activity act) {
        
        Intent intent = new Intent(act, MainActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and updates its extras
        // instead of creating another.
        PendingIntent contentIntent = PendingIntent.getActivity(act, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
               
        // The second setDefaults call replaces the first, so the notification uses the default
        // sound and lights only; auto-cancel removes it when tapped.
        Notification.Builder builder = new Notification.Builder(act)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.urgent_notification)
                .setTicker("TBMS-Driver")
                .setContentTitle("Urgent Job")
                .setDefaults(Notification.DEFAULT_SOUND
                        | Notification.DEFAULT_LIGHTS)
                .setContentIntent(contentIntent)
                .setContentInfo("Info");
        
        

        NotificationManager notificationManager = 
          (NotificationManager) act.getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 1 is the id AlertActivity's Cancel button clears; posting again replaces this
        // notification rather than adding one.
        notificationManager.notify(1, builder.build());
    }
}
