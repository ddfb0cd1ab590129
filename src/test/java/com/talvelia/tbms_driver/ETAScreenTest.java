/*
 * Drives the ETA acceptance screen in Robolectric, starting each test from a reset server and a
 * signed-in driver. The first test goes from the job detail screen to the ETA screen and picks a
 * number of minutes. It then uses Job_Detail_NewTest helpers to check that the job ends accepted
 * and on route with those minutes, and that the list's reminder task was cancelled. The second
 * test has driver 12 take the job by a direct request first, then expects the refusal dialog and
 * checks that the server still holds driver 12.
 */
package com.talvelia.tbms_driver;

import android.app.Activity;
import android.content.Intent;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URL;
import java.util.TimerTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Accepting a job with the minutes to the pickup, against the dispatch stand-in, as driver 11. */
@RunWith(RobolectricTestRunner.class)
public class ETAScreenTest {

    @Before
    public void setUp() throws Exception {
        Screens.resetServer();
        Screens.signIn();
    }

    @Test
    public void acceptWithEtaFromTheJobAcceptsWithTheChosenMinutesAndTheReminderStops() throws Exception {
        // The reminder is captured before the detail screen opens, because the accept below must
        // cancel the task that the list scheduled.
        TimerTask reminder = Job_Detail_NewTest.reminder();
        Activity detail = Job_Detail_NewTest.open("1001", null);
        detail.findViewById(R.id.btn_accept_eta).performClick();
        Activity eta = Screens.next(detail);
        ((Spinner) eta.findViewById(R.id.eta_minutes)).setSelection(2);
        eta.findViewById(R.id.btn_accept).performClick();
        Job_Detail_NewTest.assertAcceptedOnRoute(Job_Detail_NewTest.started(eta), "1001", "15");
        // TimerTask.cancel returns false once the task can no longer run, so false here shows that
        // the accept already stopped it.
        assertFalse("the reminder still runs", reminder.cancel());
    }

    @Test
    public void aJobAlreadyTakenShowsTheRefusal() throws Exception {
        // Driver 12 takes job 1003 directly on the server before the screen opens, so driver 11's
        // accept must be refused.
        new URL("http://dispatch.example/taxi_app/WebServices/WSv6.php?type=driver_job_accept&job_id=1003&driver_id=12&office_name=demo&eta=0")
                .openStream().close();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ETAScreen.class).putExtra("job_id", "1003");
        Activity eta = Robolectric.buildActivity(ETAScreen.class, intent).setup().get();
        eta.findViewById(R.id.btn_accept).performClick();
        Screens.waitUntil(() -> "This Job has already been accepted".equals(Job_Detail_NewTest.alert()));
        assertEquals("12", Screens.job("1003").getString("driver_id"));
    }
}
