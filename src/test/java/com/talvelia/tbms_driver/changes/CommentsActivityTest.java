/*
 * Fills in CommentsActivity's booking form and checks the dispatch test server's job list. A
 * complete booking adds exactly one job carrying the entered fields. A missing pickup is refused
 * on the device with a warning dialog, and a booking the server refuses leaves the list unchanged.
 * Place fields are filled the way a user would: type, wait for suggestions, take the first.
 */
package com.talvelia.tbms_driver.changes;

import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Spinner;

import com.talvelia.tbms_driver.R;
import com.talvelia.tbms_driver.Screens;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The add-booking form (CommentsActivity) against the dispatch stand-in and its Google places. */
@RunWith(RobolectricTestRunner.class)
public class CommentsActivityTest {

    private CommentsActivity screen;
    /**
     * Job count before the test, so assertions can require exactly one new job or none.
     */
    private int jobs;

    @Before
    public void setUp() throws Exception {
        Screens.resetServer();
        Screens.signIn();
        jobs = Screens.state("jobs").length();
        screen = Robolectric.buildActivity(CommentsActivity.class).setup().get();
    }

    /** Types into the field and picks the first place suggested. */
    private String pick(int id, String typed) throws Exception {
        AutoCompleteTextView field = screen.findViewById(id);
        // The field is focused before text is set, then the wait below gives the suggestion
        // adapter time to be attached.
        field.requestFocus();
        field.setText(typed);
        Screens.waitUntil(() -> field.getAdapter() != null);
        // The first suggestion is written back as the field's text, as if the user had chosen it;
        // it is also returned for the assertions.
        String place = (String) field.getAdapter().getItem(0);
        field.setText(place);
        return place;
    }

    @Test
    public void aBookingWithSuggestedPlacesReachesTheServersJobs() throws Exception {
        Spinner vehicle = screen.findViewById(R.id.vehicle_type);
        // The vehicle list is filled asynchronously; index 1 is selected only once it exists, and
        // the booking stores it as Estate.
        Screens.waitUntil(() -> vehicle.getAdapter() != null);
        vehicle.setSelection(1);
        assertEquals("Victoria Station, Victoria Street, London SW1E 5ND, UK", pick(R.id.pickup, "Victoria"));
        assertEquals("Canary Wharf, Canada Square, London E14 5AB, UK", pick(R.id.destination, "Canada Sq"));
        ((EditText) screen.findViewById(R.id.name)).setText("Jo Bloggs");
        ((EditText) screen.findViewById(R.id.fare)).setText("22.50");
        screen.findViewById(R.id.add_booking).performClick();

        // The outcome arrives as a toast once the server replies.
        Screens.waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Booking added Successfully", ShadowToast.getTextOfLatestToast());
        JSONArray all = Screens.state("jobs");
        // The new booking is taken as the last element of the server's job array.
        JSONObject job = all.getJSONObject(all.length() - 1);
        assertEquals(jobs + 1, all.length());
        // Status, driver id, name, fare, vehicle type and pickup are joined into one string so one
        // assertion checks them all.
        assertEquals("New 11 Jo Bloggs 22.50 Estate Victoria Station, Victoria Street, London SW1E 5ND, UK",
                job.getString("job_status") + " " + job.getString("driver_id") + " " + job.getString("name") + " "
                        + job.getString("fare") + " " + job.getString("vehicle_type") + " " + job.getString("pickup"));
        assertEquals("Canary Wharf, Canada Square, London E14 5AB, UK", job.getString("destination"));
    }

    @Test
    public void aMissingPickupIsRefusedAndTheServersRefusalIsShown() throws Exception {
        pick(R.id.destination, "Victoria");
        screen.findViewById(R.id.add_booking).performClick();
        // Checked without waiting: the empty-pickup warning appears on the click itself.
        assertEquals("Warning", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertEquals("Please Enter Pickup", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        // with a pickup and no destination the server refuses
        ((AutoCompleteTextView) screen.findViewById(R.id.destination)).setText("");
        // The form now has a pickup but an empty destination, so the request is sent and the
        // server declines it.
        pick(R.id.pickup, "Paddington");
        screen.findViewById(R.id.add_booking).performClick();
        Screens.waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Booking could not be added", ShadowToast.getTextOfLatestToast());
        // The refused booking adds nothing to the job count.
        assertEquals(jobs, Screens.state("jobs").length());
    }
}
