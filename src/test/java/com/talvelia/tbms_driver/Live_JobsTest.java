/*
 * Checks the live jobs list in Robolectric: tab counts, row text and the red urgent row, the
 * reminder notification, offline mode from the stored jobs, reloads, recycled rows, and which
 * stage screen each accepted row opens. open() builds the list, records the static
 * Live_Jobs.myTask of that opening in reminders, and waits for the result count. stopReminders
 * cancels every recorded task after the test. Some tests first change server data through serve()
 * or a direct request, and several read the local store through DatabaseHandler.getAllLiveJobs.
 */
package com.talvelia.tbms_driver;

import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talvelia.tbms_driver.activities.ArrivedActivity;
import com.talvelia.tbms_driver.activities.CompletedActivity;
import com.talvelia.tbms_driver.activities.OnRouteActivity;
import com.talvelia.tbms_driver.activities.PickedUpActivity;
import com.talvelia.tbms_driver.utils.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The live jobs list against the dispatch stand-in, as driver1 (Alex Morgan) sees it. */
@RunWith(RobolectricTestRunner.class)
public class Live_JobsTest {

    /**
     * Each opening can set its own reminder, and keeping them all lets the cleanup cancel every
     * one, not only the last one held in the static field.
     */
    private final List<TimerTask> reminders = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        Screens.resetServer();
        Screens.signIn();
        Constants.showNewJobs = true;
    }

    @After
    public void stopReminders() {
        for (TimerTask task : reminders) {
            task.cancel();
        }
    }

    private Live_Jobs open() throws Exception {
        Live_Jobs list = Robolectric.buildActivity(Live_Jobs.class).setup().get();
        // The task is read right after setup, before a later opening can replace the static field.
        reminders.add(Live_Jobs.myTask);
        // result_count is filled only once a load finishes, so its text marks the list as ready.
        Screens.waitUntil(() -> text(list, R.id.result_count).length() > 0);
        return list;
    }

    private static String text(Live_Jobs list, int id) {
        return ((TextView) list.findViewById(id)).getText().toString();
    }

    private static View row(Live_Jobs list, int listId, int position) {
        ListView jobs = list.findViewById(listId);
        return jobs.getAdapter().getView(position, null, jobs);
    }

    private static int background(View row) {
        // A row without a plain colour background counts as 0, so a normal row compares to 0 and
        // an urgent row to Color.RED.
        return row.getBackground() instanceof ColorDrawable ? ((ColorDrawable) row.getBackground()).getColor() : 0;
    }

    @Test
    public void newAndAcceptedJobsInTheirTabsWithTheUrgentJobMarkedAndReminded() throws Exception {
        Live_Jobs list = open();
        // The total of 8 is the 3 new jobs plus the 5 accepted ones.
        assertEquals("8", text(list, R.id.result_count));
        assertEquals("(3)", text(list, R.id.tvCountNew));
        assertEquals("(5)", text(list, R.id.tvCountAccept));
        String first = Screens.text(row(list, R.id.list_new_job, 0));
        assertTrue(first, first.contains("Name : Laura Hill") && first.contains("King's Cross Station, Euston Road, London N1 9AL, UK")
                && first.contains("Heathrow Terminal 5") && first.contains("55.00"));
        assertEquals(0, background(row(list, R.id.list_new_job, 0)));
        assertTrue(Screens.text(row(list, R.id.list_new_job, 2)).contains("Mia Clark"));
        // Row 2, Mia Clark's job, is the urgent one and is painted red, while row 0 is left
        // uncoloured.
        assertEquals(Color.RED, background(row(list, R.id.list_new_job, 2)));
        NotificationManager notifications = list.getSystemService(NotificationManager.class);
        Screens.waitUntil(() -> !shadowOf(notifications).getAllNotifications().isEmpty());
        // Tapping the notification must open Job_Detail_New for job 1002, the urgent job.
        Intent tap = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals(Job_Detail_New.class.getName(), tap.getComponent().getClassName());
        assertEquals("1002", tap.getStringExtra("job_id"));

        list.findViewById(R.id.tvAcceptedJob).performClick();
        assertEquals(View.VISIBLE, list.findViewById(R.id.list_Accepted_job).getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.list_new_job).getVisibility());
        assertTrue(Screens.text(row(list, R.id.list_Accepted_job, 0)).contains("Priya Shah"));

        open();
        // Opening the list again must cancel the first opening's reminder, so cancel on it returns
        // false.
        assertFalse("the reminder of the first opening still runs", reminders.get(0).cancel());
    }

    @Test
    public void twoUrgentJobsAreBothListedAndStored() throws Exception {
        // An added urgent job makes four new jobs; it appears red at row 3, and the store then
        // holds 9.
        new URL("http://dispatch.example/taxi_app/WebServices/WSv6.php?type=add_booking&driver_id=11&office_name=demo"
                + "&name=Ann&pickup=Victoria&destination=Oxford&fare=20.00&urgent_job=yes").openStream().close();
        Live_Jobs list = open();
        assertEquals("(4)", text(list, R.id.tvCountNew));
        assertEquals(Color.RED, background(row(list, R.id.list_new_job, 3)));
        assertEquals(9, new DatabaseHandler(list).getAllLiveJobs().size());
    }

    @Test
    public void offlineModeShowsTheJobsOfTheLastLoad() throws Exception {
        open();
        // With no active network, the next opening must show the jobs stored by the first one.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        Live_Jobs offline = Robolectric.buildActivity(Live_Jobs.class).setup().get();
        Screens.waitUntil(() -> true);
        assertEquals("You are using Offline Mode", ShadowToast.getTextOfLatestToast());
        assertEquals("8", text(offline, R.id.result_count));
        assertEquals("(3)", text(offline, R.id.tvCountNew));
        assertEquals("(5)", text(offline, R.id.tvCountAccept));
        assertTrue(Screens.text(row(offline, R.id.list_new_job, 0)).contains("Name : Laura Hill"));
        assertEquals(Color.RED, background(row(offline, R.id.list_new_job, 2)));
    }

    @Test
    public void tappingTheEmptyPanelReloadsAndTheOfflineListThenMatchesTheServer() throws Exception {
        for (String job : new String[] {"1001", "1002", "1003"}) {
            // Rejecting all three new jobs empties the new tab, so its not_available panel shows.
            serve("driver_job_reject&job_id=" + job);
        }
        Live_Jobs list = open();
        assertEquals("(5)", text(list, R.id.tvCountAccept));
        list.findViewById(R.id.tvNewJob).performClick();
        View panel = list.findViewById(R.id.not_available);
        assertEquals(View.VISIBLE, panel.getVisibility());

        // Job 1004 is cancelled on the server; tapping the panel reloads, and the accepted count
        // drops from 5 to 4.
        serve("driver_job_cancel&job_id=1004");
        panel.performClick();
        Screens.waitUntil(() -> text(list, R.id.tvCountAccept).equals("(4)"));
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        Live_Jobs offline = Robolectric.buildActivity(Live_Jobs.class).setup().get();
        // The offline list also shows 4, so the reload replaced the stored jobs rather than adding
        // to them.
        assertEquals("(4)", text(offline, R.id.tvCountAccept));
    }

    @Test
    public void aFailedLoadKeepsTheStoredJobsAndAnOfficeNameWithASpaceLoads() throws Exception {
        Live_Jobs list = open();
        // Pointing new_url_after_login at an address that does not answer makes the next load
        // fail, yet the store keeps its 8 jobs.
        android.preference.PreferenceManager.getDefaultSharedPreferences(list).edit()
                .putString("new_url_after_login", "http://dispatch.example/gone?").commit();
        open();
        assertEquals(8, new DatabaseHandler(list).getAllLiveJobs().size());

        Screens.signIn();
        new URL("http://dispatch.example/stub/office?office_name=Demo%20Cars").openStream().close();
        // An office name containing a space must still load the same 8 jobs.
        android.preference.PreferenceManager.getDefaultSharedPreferences(list).edit().putString("office_name", "Demo Cars").commit();
        assertEquals("8", text(open(), R.id.result_count));
    }

    @Test
    public void aReusedRowShowsOnlyItsOwnJob() throws Exception {
        Live_Jobs list = open();
        ListView jobs = list.findViewById(R.id.list_new_job);
        // Row 2, which is red, is passed as the recycled view for position 0 and must come back
        // without the red background.
        assertEquals(0, background(jobs.getAdapter().getView(0, row(list, R.id.list_new_job, 2), jobs)));
        ListView accepted = list.findViewById(R.id.list_Accepted_job);
        // In the same way, reusing accepted row 1 for position 0 must give exactly the text of a
        // fresh row 0.
        assertEquals(Screens.text(row(list, R.id.list_Accepted_job, 0)),
                Screens.text(accepted.getAdapter().getView(0, row(list, R.id.list_Accepted_job, 1), accepted)));
    }

    private static void serve(String query) throws Exception {
        // Each query is sent as driver 11 of the demo office.
        new URL("http://dispatch.example/taxi_app/WebServices/WSv6.php?type=" + query + "&driver_id=11&office_name=demo").openStream().close();
    }

    @Test
    public void acceptedRowsOpenTheScreenOfTheirStage() throws Exception {
        Live_Jobs list = open();
        list.findViewById(R.id.tvAcceptedJob).performClick();
        ListView accepted = list.findViewById(R.id.list_Accepted_job);
        // 1004 dispatch 1, 1005 dispatch 4, 1006 dispatch 0, 1007 dispatch 2
        Class<?>[] stages = {OnRouteActivity.class, ArrivedActivity.class, PickedUpActivity.class, CompletedActivity.class};
        // Rows 0 to 3 are jobs 1004 to 1007 in order, so row i must start stages[i] with job id
        // 1004 + i.
        for (int i = 0; i < stages.length; i++) {
            accepted.performItemClick(row(list, R.id.list_Accepted_job, i), i, i);
            Intent next = shadowOf(list).getNextStartedActivity();
            assertEquals(stages[i].getName(), next.getComponent().getClassName());
            assertEquals(String.valueOf(1004 + i), next.getStringExtra("job_id"));
        }
    }
}
