/*
 * Feeds data-only push messages straight into the service's onMessageReceived and reads back what
 * it did. That covers the notification posted under id 2, the intent inside its content
 * PendingIntent, and the RingtoneService start it asked for. Robolectric records service starts
 * without running them, so the test builds RingtoneService itself from the recorded intent and
 * checks the MediaPlayer it created. The isLoggedIn preference is set true in setUp and cleared in
 * one test, to show that a push while logged out posts and starts nothing. The token test links
 * onNewToken to the device_token the driver menu later uploads for driver 11.
 */
package com.talvelia.tbms_driver;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;

import com.google.firebase.messaging.RemoteMessage;
import com.talvelia.tbms_driver.utils.RingtoneService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push messages as the push host delivers them to the service, with driver1 signed in. */
@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every MediaPlayer made during a test is added here by the shadow's create listener, so index
     * 0 is the first player created.
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    private MyFirebaseMessagingService fcm;

    @Before
    public void setUp() throws Exception {
        Screens.resetServer();
        Screens.signIn();
        // Pushes are dropped while this is false, as the second test shows, so each test starts
        // logged in.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("isLoggedIn", true).commit();
        // The shadow player needs media info for each source it is given; answering every source
        // with a default one lets the ring sound prepare and play.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        fcm = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
    }

    @Test
    public void newJobRingsUntilTheNotificationOpensTheJob() throws Exception {
        fcm.onMessageReceived(push("new_job", "1001", "New job from the office"));
        // A later push under the same id replaces the earlier notification, which is why the loop
        // below can read id 2 for every case.
        Notification note = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(2);
        assertEquals("New Job", note.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("New job from the office", note.extras.getString(Notification.EXTRA_TEXT));

        // The service only requests the ringtone start; running it here is what creates the
        // looping player checked next.
        Intent ring = shadowOf(app).getNextStartedService();
        Robolectric.buildService(RingtoneService.class, ring).create().startCommand(0, 1);
        assertEquals(R.raw.jobsound, shadowOf(players.get(0)).getSourceResId());
        assertTrue(players.get(0).isPlaying() && players.get(0).isLooping());

        Intent open = shadowOf(note.contentIntent).getSavedIntent();
        assertEquals(Job_Detail_New.class.getName(), open.getComponent().getClassName());
        Activity job = Robolectric.buildActivity(Job_Detail_New.class, open).setup().get();
        // The job screen loads its details from the server, so the test waits until the customer's
        // name appears in its views.
        Screens.waitUntil(() -> Screens.text(job.getWindow().getDecorView()).contains("Laura Hill"));
        // Opening the job from the notification stops the ringtone service, and the stop names the
        // same component as the start.
        assertEquals(ring.getComponent(), shadowOf(app).getNextStoppedService().getComponent());
    }

    @Test
    public void eachActionOpensItsScreenWithItsSoundAndLoggedOutNothing() throws Exception {
        // Each row holds the action, the expected title, the screen class its notification opens
        // and the sound resource id as a string. For example, "message" gives "New Message",
        // Send_Message and message_sound.
        String[][] cases = {{"update_job", "Job Update", Live_Jobs.class.getName(), "" + R.raw.jobsound},
                {"message", "New Message", Send_Message.class.getName(), "" + R.raw.message_sound},
                {"cust_job", "Customer Job", Job_Detail_New.class.getName(), "" + R.raw.jobsound}};
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (String[] c : cases) {
            fcm.onMessageReceived(push(c[0], "1003", "text of " + c[0]));
            Notification note = shadowOf(manager).getNotification(2);
            assertEquals(c[1], note.extras.getString(Notification.EXTRA_TITLE));
            Intent open = shadowOf(note.contentIntent).getSavedIntent();
            assertEquals(c[2], open.getComponent().getClassName());
            assertEquals(c[0], open.getStringExtra("action"));
            // ringtoneId is static and is overwritten by each push, so it is checked inside the
            // loop, right after its own push.
            assertEquals(Integer.parseInt(c[3]), RingtoneService.ringtoneId);
            // getNextStartedService removes the start it returns, so each pass sees only the start
            // its own push requested.
            assertEquals(RingtoneService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        }
        // After the loop, id 2 holds the cust_job notification, and the push's title value, 1003,
        // comes through as its job_id extra.
        assertEquals("1003", shadowOf(shadowOf(manager).getNotification(2).contentIntent).getSavedIntent().getStringExtra("job_id"));

        // Clearing the notifications first means the null check below can only pass if the
        // logged-out push posted nothing new.
        manager.cancelAll();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("isLoggedIn", false).commit();
        fcm.onMessageReceived(push("new_job", "1001", "dropped"));
        assertNull(shadowOf(manager).getNotification(2));
        // The loop consumed every earlier start, so any start found here would have come from the
        // dropped push.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void theNewTokenIsWhatTheDriverMenuSends() throws Exception {
        fcm.onNewToken("push-token-42");
        Robolectric.buildActivity(Driver_Menu.class).setup();
        // The menu sends the token from another thread, so the test polls the server's record of
        // driver 11 until it shows the new token.
        Screens.waitUntil(() -> Screens.driver("11").optString("device_token").equals("push-token-42"));
    }

    /**
     * The map carries only data fields; the tests pass a job id as the title, which later comes
     * back as the job_id extra.
     */
    private static RemoteMessage push(String action, String title, String message) {
        Map<String, String> data = new HashMap<>();
        data.put("action", action);
        data.put("title", title);
        data.put("message", message);
        return new RemoteMessage(data);
    }
}
