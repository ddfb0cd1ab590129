/*
 * Exercises the job offer screen in Robolectric: opening a job from the list or from a push,
 * accepting, rejecting, no-show, a customer job's countdown, failed requests, flight lookup,
 * navigation and copying. The static helpers open, reminder, started, alert and
 * assertAcceptedOnRoute are shared with ETAScreenTest. Live_Jobs.myTask is static state, so it is
 * cleared before each test and cancelled after it, which keeps a reminder from one test out of the
 * next. Server-side effects are read back with Screens.job after each action.
 */
package com.talvelia.tbms_driver;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.talvelia.tbms_driver.activities.OnRouteActivity;
import com.talvelia.tbms_driver.changes.NavigationDialogFragment;
import com.talvelia.tbms_driver.utils.Constants;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.time.Duration;
import java.util.TimerTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The job offer screen against the dispatch stand-in, as driver1 (driver 11). */
@RunWith(RobolectricTestRunner.class)
public class Job_Detail_NewTest {

    @Before
    public void setUp() throws Exception {
        Screens.resetServer();
        Screens.signIn();
        // Both fields are static, so each test sets them itself rather than inheriting what an
        // earlier test left.
        Constants.showNewJobs = true;
        Live_Jobs.myTask = null;
        // Every media source gets empty media info, so the shadowed MediaPlayer can prepare any
        // sound the screens play.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
    }

    @After
    public void stopReminder() {
        // The task stays null when a test never opened the list.
        if (Live_Jobs.myTask != null) {
            Live_Jobs.myTask.cancel();
        }
    }

    /** Opens the job as a push does (action given) or as the list does (action null), and waits for its details. */
    static Activity open(String jobId, String action) throws Exception {
        // job_id is always sent; action and FromNotification are added only for the push path,
        // which is how the customer-job countdown is reached below.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Job_Detail_New.class).putExtra("job_id", jobId);
        if (action != null) {
            intent.putExtra("action", action).putExtra("FromNotification", true);
        }
        Activity detail = Robolectric.buildActivity(Job_Detail_New.class, intent).setup().get();
        TextView name = detail.findViewById(R.id.name);
        // Details load asynchronously, so a non-empty name field is the sign that they have
        // arrived.
        Screens.waitUntil(() -> name.length() > 0);
        return detail;
    }

    /** Opens the live jobs list, whose urgent job 1002 schedules the reminder, and gives that reminder. */
    static TimerTask reminder() throws Exception {
        Robolectric.buildActivity(Live_Jobs.class).setup();
        // The wait ends only after the reminder has run at least once, so the task returned is
        // already scheduled and running.
        Screens.waitUntil(() -> Live_Jobs.myTask.scheduledExecutionTime() != 0);
        return Live_Jobs.myTask;
    }

    static Intent started(Activity from) throws Exception {
        // getNextStartedActivity removes the intent it returns, so a second call reads the
        // following start.
        Screens.waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }

    static String alert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null while no alert is showing, including after one is dismissed, so waitUntil
        // can poll for a specific message.
        return dialog == null || !dialog.isShowing() ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    static void assertAcceptedOnRoute(Intent next, String jobId, String eta) throws Exception {
        // Checks the screen's next step first: OnRouteActivity for the given job id. It then
        // checks the server, where the job must be Accepted by driver 11 with the given eta
        // string.
        assertEquals(OnRouteActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(jobId, next.getStringExtra("job_id"));
        JSONObject job = Screens.job(jobId);
        assertEquals("Accepted", job.getString("job_status"));
        assertEquals("11", job.getString("driver_id"));
        assertEquals(eta, job.getString("eta"));
    }

    @Test
    public void aNewJobOpenedFromTheListShowsAndAcceptsAndItsReminderStops() throws Exception {
        Activity list = Robolectric.buildActivity(Live_Jobs.class).setup().get();
        ListView jobs = list.findViewById(R.id.list_new_job);
        Screens.waitUntil(() -> jobs.getAdapter() != null);
        // Row 0 of the new tab is job 1001, the job accepted and asserted below.
        jobs.performItemClick(jobs.getAdapter().getView(0, null, jobs), 0, 0);
        Activity detail = Screens.next(list);
        TextView name = detail.findViewById(R.id.name);
        Screens.waitUntil(() -> name.length() > 0);
        String shown = Screens.text(detail.getWindow().getDecorView());
        // The whole screen text is passed as the failure message, so a mismatch prints what was
        // actually shown.
        assertTrue(shown, shown.contains("Laura Hill\n07700900101\nKing's Cross Station, Euston Road, London N1 9AL, UK")
                && shown.contains("Heathrow Terminal 5, Hounslow TW6 2GA, UK") && shown.contains("55.00") && shown.contains("BA117"));

        detail.findViewById(R.id.btn_job_acceplt).performClick();
        assertAcceptedOnRoute(started(detail), "1001", "0");
        // Opening the list started the reminder; false means the accept cancelled it.
        assertFalse("the reminder still runs", Live_Jobs.myTask.cancel());
    }

    @Test
    public void aJobAlreadyTakenShowsTheRefusalAndReturnsToTheList() throws Exception {
        Activity detail = open("1003", null);
        // Driver 12 takes job 1003 after the screen has loaded it, so the accept button is still
        // offered but the server refuses driver 11.
        new URL("http://dispatch.example/taxi_app/WebServices/WSv6.php?type=driver_job_accept&job_id=1003&driver_id=12&office_name=demo&eta=0")
                .openStream().close();
        detail.findViewById(R.id.btn_job_acceplt).performClick();
        Screens.waitUntil(() -> "This Job has already been accepted".equals(alert()));
        // Dismissing the refusal must lead back to the live list.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        assertEquals(Live_Jobs.class.getName(), started(detail).getComponent().getClassName());
        assertEquals("12", Screens.job("1003").getString("driver_id"));
    }

    @Test
    public void rejectFromAPushReturnsToAListWithoutTheJob() throws Exception {
        Activity detail = open("1001", "new_job");
        detail.findViewById(R.id.btn_job_Reject).performClick();
        // Rejecting asks for confirmation first; the neutral button confirms it.
        assertEquals("Do you wish to reject this job ?", alert());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        Activity list = Screens.next(detail);
        TextView count = list.findViewById(R.id.result_count);
        Screens.waitUntil(() -> count.length() > 0);
        // The new tab drops from the three jobs the list starts with to two, because 1001 is gone.
        assertEquals("(2)", ((TextView) list.findViewById(R.id.tvCountNew)).getText().toString());
        assertEquals("11", Screens.job("1001").getString("rejected_by"));
    }

    @Test
    public void failedRequestsAreShownAndLeaveNoSpinner() throws Exception {
        Screens.fail("driver_job_loaded");
        // A bare intent is used instead of open(), since open waits for a name field that a failed
        // load never fills.
        Activity detail = Robolectric.buildActivity(Job_Detail_New.class, new Intent().putExtra("job_id", "1001")).setup().get();
        Screens.waitUntil(() -> "Job can not be loaded please try again.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        Screens.fail("driver_job_accept");
        detail.findViewById(R.id.btn_job_acceplt).performClick();
        Screens.waitUntil(() -> "Job can not be Accepted please try again.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        Screens.fail("driver_job_reject");
        detail.findViewById(R.id.btn_job_Reject).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // A failed reject is reported in an alert, unlike the failed load and accept, which use
        // toasts.
        Screens.waitUntil(() -> "Job can not be Rejected please try again.".equals(alert()));

        // A customer job opened from a push accepts through its own request type, which is made to
        // fail as well.
        Activity customerJob = open("1003", "cust_job");
        Screens.fail("driver_accept_from_cust");
        customerJob.findViewById(R.id.btn_job_acceplt).performClick();
        Screens.waitUntil(() -> "Job can not be Accepted please try again.".equals(alert()));
        // None of the failed requests changed the server, so both jobs are still New.
        assertEquals("New New", Screens.job("1001").getString("job_status") + " " + Screens.job("1003").getString("job_status"));
    }

    @Test
    public void noShowFromAPushReachesTheServerForThisJob() throws Exception {
        Activity detail = open("1001", "new_job");
        detail.findViewById(R.id.btn_no_show).performClick();
        // The closing progress dialog marks the end of the no-show request.
        Screens.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("NoShow", Screens.job("1001").getString("job_status"));
    }

    @Test
    public void aCustomerJobCountsDownAndAcceptsFromTheCustomer() throws Exception {
        TimerTask reminder = reminder();
        Activity detail = open("1003", "cust_job");
        assertEquals(View.VISIBLE, detail.findViewById(R.id.flCountDown).getVisibility());
        // After one second on the main looper, the timer must read 50 to 59, which leaves room for
        // however many ticks ran in that second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        String left = ((TextView) detail.findViewById(R.id.tv_timer)).getText().toString();
        assertTrue(left, left.matches("5[0-9]"));
        detail.findViewById(R.id.btn_job_acceplt).performClick();
        assertAcceptedOnRoute(started(detail), "1003", "0");
        assertFalse("the reminder still runs", reminder.cancel());
    }

    @Test
    public void theCustomerJobCloses60SecondsLater() throws Exception {
        Activity detail = open("1003", "cust_job");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        // At 59 seconds the screen is still open; at 61 it is finishing, and the job is left New
        // on the server.
        assertEquals(false, detail.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(detail.isFinishing());
        assertEquals("New", Screens.job("1003").getString("job_status"));
    }

    @Test
    public void flightLookupOpensTheFlightPage() throws Exception {
        Activity detail = open("1001", null);
        detail.findViewById(R.id.flight_no).performClick();
        // Item 1 in the flight number's list opens a WebView screen at the flight page for BA117.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Activity web = Screens.next(detail);
        assertEquals("https://uk.flightaware.com/live/flight/BA117", shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    @Config(shadows = NoMatchGeocoder.class)
    public void addressesNavigateAndCopy() throws Exception {
        Activity detail = open("1001", null);
        detail.findViewById(R.id.btn_navigate_b).performClick();
        Dialog navigation = ShadowDialog.getLatestDialog();
        assertTrue(navigation instanceof NavigationDialogFragment);
        navigation.findViewById(R.id.viaWaze).performClick();
        // With the NoMatchGeocoder shadow, the Waze intent carries the drop-off address as a
        // URL-encoded query.
        assertEquals("waze://?q=Heathrow%20Terminal%205%2C%20Hounslow%20TW6%202GA%2C%20UK", shadowOf(detail).getNextStartedActivity().getDataString());

        detail.findViewById(R.id.pick_up).performLongClick();
        // After a long press on the pickup, item 0 copies that address to the clipboard.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ClipboardManager clipboard = detail.getSystemService(ClipboardManager.class);
        assertEquals("King's Cross Station, Euston Road, London N1 9AL, UK", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void nameAndCallerPopUpsShowTheLoadedJob() throws Exception {
        // Job 1004 is opened because its name and caller pop-ups show known values, Priya Shah and
        // Reception.
        Activity detail = open("1004", null);
        detail.findViewById(R.id.name).performClick();
        assertEquals("Priya Shah", alert());
        detail.findViewById(R.id.caller).performClick();
        assertEquals("Reception", alert());
    }
}
