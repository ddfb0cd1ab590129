/*
 * Checks two helpers of CommonUtilities. sendNotification posts notification id 1, titled Urgent
 * Job, whose tap intent opens MainActivity. displayMessage sends a broadcast with
 * DISPLAY_MESSAGE_ACTION carrying the text under EXTRA_MESSAGE.
 */
package com.talvelia.tbms_driver;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The urgent-job notification and the display-message broadcast. */
@RunWith(RobolectricTestRunner.class)
public class CommonUtilitiesTest {

    @Before
    public void setUp() throws Exception {
        Screens.resetServer();
    }

    @Test
    public void theUrgentJobNotificationOpensTheLogin() {
        // A bare Activity is enough as the context, and the notification is looked up by id 1 in
        // the shadow NotificationManager.
        Activity menu = Robolectric.buildActivity(Activity.class).setup().get();
        new CommonUtilities().sendNotification(menu);
        Notification note = shadowOf((NotificationManager) menu.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        assertEquals("Urgent Job", note.extras.getString(Notification.EXTRA_TITLE));
        // The pending intent's saved intent names the login screen as its component.
        assertEquals(MainActivity.class.getName(), shadowOf(note.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void displayMessageBroadcastsTheMessage() {
        CommonUtilities.displayMessage(RuntimeEnvironment.getApplication(), "Call the office");
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Only the first broadcast is checked, so any further broadcasts would not affect the
        // result.
        assertEquals(CommonUtilities.DISPLAY_MESSAGE_ACTION, sent.get(0).getAction());
        assertEquals("Call the office", sent.get(0).getStringExtra(CommonUtilities.EXTRA_MESSAGE));
    }
}
