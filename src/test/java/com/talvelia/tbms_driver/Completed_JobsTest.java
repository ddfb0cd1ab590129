/*
 * Opens Completed_Jobs for the signed-in driver and checks the completed-jobs list from the
 * server. It checks the list before and after a job is completed directly on the server, and the
 * empty case for another driver id. open waits until either the list has an adapter or the
 * not-available view is visible.
 */
package com.talvelia.tbms_driver;

import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The driver's completed jobs (Completed_Jobs) against the dispatch stand-in. */
@RunWith(RobolectricTestRunner.class)
public class Completed_JobsTest {

    @Before
    public void setUp() throws Exception {
        Screens.resetServer();
        Screens.signIn();
    }

    private static ListView open() throws Exception {
        Completed_Jobs screen = Robolectric.buildActivity(Completed_Jobs.class).setup().get();
        ListView list = screen.findViewById(R.id.list);
        Screens.waitUntil(() -> list.getAdapter() != null || screen.findViewById(R.id.not_available).getVisibility() == View.VISIBLE);
        return list;
    }

    @Test
    public void showsTheCompletedJobsAndAJobJustCompleted() throws Exception {
        ListView list = open();
        assertEquals(1, list.getCount());
        // Each row reads date, time, fare, pickup address, then drop address. The date is matched
        // only by its pattern.
        assertTrue(Screens.text(list).matches("\\d{4}-\\d\\d-\\d\\d\n12:00\n15.00\nVictoria Station, .*\nPaddington Station, .*\n"));

        // job 1007 at the completed stage (dispatch 2), completed as CompletedActivity completes it (dispatch 3)
        new URL("http://dispatch.example/taxi_app/WebServices/WSv6.php?type=driver_job_complete&job_id=1007&driver_id=11"
                + "&office_name=demo&payment_type=Account&device_type=android&dispatch=3").openStream().close();
        // A fresh screen fetches the list again and now shows job 1007 as well, making two rows.
        list = open();
        assertEquals(2, list.getCount());
        assertTrue(Screens.text(list).contains("16.00\nCanary Wharf, Canada Square, London E14 5AB, UK\nLondon Bridge Station"));
    }

    @Test
    public void withNoneShowsTheNotAvailableText() throws Exception {
        // Driver id 12 has no completed jobs on the server, so the list never receives an adapter.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("home_driver_id", "12").commit();
        ListView list = open();
        assertNull(list.getAdapter());
    }
}
