/*
 * Starts AlertActivity with the extras a push would carry, then checks which message it shows,
 * which raw sound its MediaPlayer loops, and which screen OK opens for each action. It also checks
 * that OK, Cancel and Back each stop the sound and close the alert. setUp resets the server, signs
 * driver1 in, and gives ShadowMediaPlayer an empty MediaInfo for every source so the alert's
 * player can load its sound.
 */
package com.talvelia.tbms_driver;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The push alert screen, started with a push's extras, with driver1 signed in. */
@RunWith(RobolectricTestRunner.class)
public class AlertActivityTest {

    @Before
    public void setUp() throws Exception {
        Screens.resetServer();
        Screens.signIn();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
    }

    @Test
    public void newJobShowsTheMessageRingsAndOkOpensTheJob() throws Exception {
        AlertActivity alert = open("new_job", "New job at King's Cross");
        assertEquals("New job at King's Cross", ((TextView) alert.findViewById(R.id.tvMsg)).getText().toString());
        // The new_job action rings with R.raw.jobsound, while the message action uses
        // message_sound instead.
        assertEquals(R.raw.jobsound, shadowOf(alert.player).getSourceResId());
        assertTrue(alert.player.isPlaying() && alert.player.isLooping());

        alert.findViewById(R.id.tvOK).performClick();
        Activity job = Screens.next(alert);
        assertTrue(job instanceof Job_Detail_New);
        // The job detail screen fills in after its fetch, so the test waits for the customer's
        // name to appear in the view tree.
        Screens.waitUntil(() -> Screens.text(job.getWindow().getDecorView()).contains("Laura Hill"));
        assertFalse(alert.player.isPlaying());
        assertTrue(alert.isFinishing());
    }

    @Test
    public void okOpensTheScreenOfEachActionAndCancelCloses() throws Exception {
        // Each row pairs an action extra with the class name that OK must start. The alert is
        // rebuilt for every row, because OK closes it.
        String[][] cases = {{"update_job", Live_Jobs.class.getName()}, {"message", Send_Message.class.getName()},
                {"cust_job", Job_Detail_New.class.getName()}};
        for (String[] c : cases) {
            AlertActivity alert = open(c[0], "text");
            alert.findViewById(R.id.tvOK).performClick();
            assertEquals(c[1], shadowOf(alert).getNextStartedActivity().getComponent().getClassName());
        }
        AlertActivity alert = open("message", "Call the office");
        assertEquals(R.raw.message_sound, shadowOf(alert.player).getSourceResId());
        alert.findViewById(R.id.tvCancel).performClick();
        assertFalse(alert.player.isPlaying());
        assertTrue(alert.isFinishing());
        // Cancel only closes the alert: no activity is queued after it.
        assertEquals(null, shadowOf(alert).getNextStartedActivity());
    }

    @Test
    public void backClosesTheAlertAndItsRingStops() {
        ActivityController<AlertActivity> alert = alert("new_job", "New job at King's Cross");
        android.media.MediaPlayer player = alert.get().player;
        alert.get().onBackPressed();
        // Driving the lifecycle on to destroy after Back must release the player, which is what
        // leaves the shadow player in the END state.
        alert.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    private static AlertActivity open(String action, String message) {
        return alert(action, message).get();
    }

    private static ActivityController<AlertActivity> alert(String action, String message) {
        // Both title and job_id carry job number 1001, so whichever one the screen reads names the
        // same job.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlertActivity.class)
                .putExtra("action", action).putExtra("title", "1001").putExtra("message", message).putExtra("job_id", "1001");
        // setup() runs create, start, resume and visible, so the sound is already playing when the
        // test gets the activity.
        return Robolectric.buildActivity(AlertActivity.class, intent).setup();
    }
}
