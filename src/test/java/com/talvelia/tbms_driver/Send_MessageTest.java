/*
 * Drives the send-message screen, which every setUp builds fresh after resetting the server and
 * signing in. send() taps Send, waits for the app's reply dialog, returns its text and clears
 * Robolectric's dialog tracking. The tests cover a canned message and a typed message, both saved
 * after the three seeded messages. They also cover an empty message, refused by a local warning
 * with nothing stored, and a push notification that opens the screen with the pushed text and
 * stops the ring.
 */
package com.talvelia.tbms_driver;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.talvelia.tbms_driver.utils.RingtoneService;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A message to the office (Send_Message) against the dispatch stand-in. */
@RunWith(RobolectricTestRunner.class)
public class Send_MessageTest {

    private Send_Message screen;

    @Before
    public void setUp() throws Exception {
        Screens.resetServer();
        Screens.signIn();
        screen = Robolectric.buildActivity(Send_Message.class).setup().get();
    }

    private String send() throws Exception {
        screen.findViewById(R.id.send).performClick();
        String msg = shadowOf(Screens.answer()).getMessage().toString();
        // Without this reset, the next answer() would find the previous reply at once instead of
        // waiting for a new one.
        ShadowAlertDialog.reset();
        return msg;
    }

    @Test
    public void aCannedOrTypedMessageReachesTheOffice() throws Exception {
        Spinner canned = screen.findViewById(R.id.spinner_messages);
        Screens.waitUntil(() -> canned.getAdapter() != null);
        // The spinner is filled from the server's canned messages, five of them in the seed data.
        assertEquals(5, canned.getCount());
        canned.setSelection(2);
        // One pass of the main looper lets the selection's handler run before Send is tapped.
        Screens.waitUntil(() -> true);
        assertEquals("Message sent Successfully", send());
        ((EditText) screen.findViewById(R.id.msg_text)).setText("Stuck in traffic & 20% slower");
        assertEquals("Message sent Successfully", send());

        JSONArray messages = Screens.state("messages");
        // The seed holds three messages at indexes 0 to 2, so the two sends land at 3 and 4, in
        // the order they were sent.
        assertEquals("Running 5 minutes late", messages.getJSONObject(3).getString("msg_text"));
        assertEquals("Stuck in traffic & 20% slower", messages.getJSONObject(4).getString("msg_text"));
        // The sender and driver id are joined into one string, so a single check covers both
        // fields.
        assertEquals("driver 11", messages.getJSONObject(4).getString("from") + " " + messages.getJSONObject(4).getString("driver_id"));
    }

    @Test
    public void anEmptyMessageIsRefusedAndNotSent() throws Exception {
        screen.findViewById(R.id.send).performClick();
        // The warning is already showing right after the click, without any wait, so the empty
        // text is caught before any request is made.
        assertEquals("Warning", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertEquals("Please Enter Message", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        Screens.waitUntil(() -> true);
        // After the looper has run, the server still holds only its three seeded messages.
        assertEquals(3, Screens.state("messages").length());
    }

    @Test
    public void openedFromAPushShowsThePushedTextAndStopsTheRing() throws Exception {
        // Pushes are dropped unless this flag is true.
        PreferenceManager.getDefaultSharedPreferences(screen).edit().putBoolean("isLoggedIn", true).commit();
        Map<String, String> data = new HashMap<>();
        data.put("action", "message");
        data.put("title", "7");
        data.put("message", "Come to the office please");
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data));

        NotificationManager notifications = (NotificationManager) screen.getSystemService(Context.NOTIFICATION_SERVICE);
        // The message push posts under notification id 2; its saved intent is what the system
        // would hand the screen.
        Intent push = shadowOf(shadowOf(notifications).getNotification(2).contentIntent).getSavedIntent();
        Send_Message pushed = Robolectric.buildActivity(Send_Message.class, push).setup().get();
        assertEquals("Come to the office please", ((TextView) pushed.findViewById(R.id.pushed_message)).getText().toString());
        // Opening the screen from the push stops the ringtone service that the push started.
        assertEquals(RingtoneService.class.getName(), shadowOf(pushed.getApplication()).getNextStoppedService().getComponent().getClassName());
    }
}
