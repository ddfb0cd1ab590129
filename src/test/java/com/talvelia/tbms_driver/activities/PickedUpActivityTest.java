/*
 * Exercises PickedUpActivity on job records held by the dispatch test server. Each test opens a
 * job through Screens.openJob and fills in or clicks views. It then checks the started intents,
 * dialogs, toasts and the job fields the server stored. Requests run asynchronously, so results
 * are awaited with Screens.waitUntil.
 */
package com.talvelia.tbms_driver.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talvelia.tbms_driver.Live_Jobs;
import com.talvelia.tbms_driver.R;
import com.talvelia.tbms_driver.Screens;
import com.talvelia.tbms_driver.changes.Meter;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The picked-up stage against the dispatch stand-in: job 1006 is driver1's, on board, with an editable fare (meter 1). */
@RunWith(RobolectricTestRunner.class)
public class PickedUpActivityTest {

    /**
     * Set by open in each test; it stays null until open runs.
     */
    private Activity screen;

    /**
     * No activity is built here, because tests open different jobs and one must write a preference
     * before its screen starts.
     */
    @Before
    public void setUp() throws Exception {
        Screens.resetServer();
        Screens.signIn();
    }

    private void open(String jobId, String name) throws Exception {
        screen = Screens.openJob(PickedUpActivity.class, jobId, name);
    }

    /**
     * peek polls without consuming; get then takes the intent, so each call returns the next
     * launch in order.
     */
    private Intent started() throws Exception {
        Screens.waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        return shadowOf(screen).getNextStartedActivity();
    }

    /**
     * Clicks an entry in the list dialog shown last. Both the waiting-time and the payment-type
     * choosers use the listUserType list.
     */
    private void pick(int position) {
        shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listUserType)).performItemClick(position);
    }

    @Test
    public void completeSendsTheEditedFareFirstThenCompletesTheStage() throws Exception {
        open("1006", "Nina Rossi");
        ((EditText) screen.findViewById(R.id.jobfareedit)).setText("38.50");
        ((EditText) screen.findViewById(R.id.etExtra)).setText("2.00");
        ((EditText) screen.findViewById(R.id.etCarPark)).setText("3.00");
        ((EditText) screen.findViewById(R.id.etWaitingCharge)).setText("1.50");
        screen.findViewById(R.id.etWaitingTime).performClick();
        // Item 1 of the waiting-time list writes "30min" into the field.
        pick(1);
        assertEquals("30min", ((TextView) screen.findViewById(R.id.etWaitingTime)).getText().toString());
        // The on_route button id completes this stage too: the edited fare is sent first, then
        // CompletedActivity starts for the same job.
        screen.findViewById(R.id.btn_on_route).performClick();
        Intent next = started();
        assertEquals(CompletedActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1006", next.getStringExtra("job_id"));
        JSONObject job = Screens.job("1006");
        assertEquals("2", job.getString("dispatch"));
        // Five stored fields are joined so one assertion checks them all. The order is fare,
        // extras, car_park, wttime, wttime_val, so 1.50 lands in wttime and the chosen 30min in
        // wttime_val.
        assertEquals("38.50 2.00 3.00 1.50 30min", job.getString("fare") + " " + job.getString("extras") + " "
                + job.getString("car_park") + " " + job.getString("wttime") + " " + job.getString("wttime_val"));
    }

    @Test
    public void aFailedFareUpdateOrCompletionIsShownAndLeavesNoSpinner() throws Exception {
        open("1006", "Nina Rossi");
        // Each pass fails a different request, first the fare update and then the completion. Both
        // must end with the same toast.
        for (String type : new String[]{"updatefare", "driver_job_complete"}) {
            Screens.fail(type);
            // Cleared before each click so the wait needs a toast from this pass.
            ShadowToast.reset();
            screen.findViewById(R.id.btn_on_route).performClick();
            Screens.waitUntil(() -> "Job can not be Completed please try again.".equals(ShadowToast.getTextOfLatestToast()));
            // Neither a spinner nor a next screen may be left behind.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertNull(shadowOf(screen).peekNextStartedActivity());
        }
        // Neither failure advanced the job, so dispatch is still "0".
        assertEquals("0", Screens.job("1006").getString("dispatch"));
    }

    @Test
    public void paymentTypeChangeReachesTheServerAndItsReplyIsShown() throws Exception {
        open("1006", "Nina Rossi");
        screen.findViewById(R.id.linearPayment).performClick();
        // Item 0 of the payment list is Account, per the reply and stored value checked below.
        pick(0);
        // The spinner shown during the request is replaced by the reply dialog; waiting for that
        // avoids reading the spinner's message.
        Screens.waitUntil(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        assertEquals("Payment type changed to Account", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        assertEquals("Account", Screens.job("1006").getString("payment_type"));
    }

    @Test
    public void returnLinkSmsCarriesTheServersLink() throws Exception {
        open("1006", "Nina Rossi");
        screen.findViewById(R.id.btnViaSms).performClick();
        Intent sms = started();
        assertEquals("smsto:07700900106", sms.getDataString());
        // Only the start of the body is fixed: the office's return-booking link from the server.
        assertTrue(sms.getStringExtra("sms_body").startsWith("Book your return journey with demo: https://dispatch.example/taxi_app/book.php?office=demo"));
    }

    @Test
    public void noShowReachesTheServer() throws Exception {
        open("1006", "Nina Rossi");
        // No-show sends the driver back to Live_Jobs and sets job_status to NoShow on the server.
        screen.findViewById(R.id.btn_no_show).performClick();
        assertEquals(Live_Jobs.class.getName(), started().getComponent().getClassName());
        assertEquals("NoShow", Screens.job("1006").getString("job_status"));
    }

    @Test
    public void copyPutsTheAddressOnTheClipboardAndTheNamePopUpShowsTheJobsName() throws Exception {
        open("1006", "Nina Rossi");
        // Long-pressing the pick-up address opens a menu whose first item copies it.
        screen.findViewById(R.id.pick_up).performLongClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Oxford Circus, Oxford Street, London W1B 3AG, UK", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        screen.findViewById(R.id.name).performClick();
        assertEquals("Nina Rossi", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
    }

    @Test
    public void startMeterOpensTheMeterWithTheJobAndItsVehicle() throws Exception {
        // Committed before the screen is built, so the value is already stored when job 1012
        // opens.
        PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication()).edit().putString("home_driver_id", "12").commit();
        open("1012", "Zoe Price");
        // This job shows the start-meter view.
        assertTrue(screen.findViewById(R.id.tvStartMeter).isShown());
        screen.findViewById(R.id.tvStartMeter).performClick();
        Intent next = started();
        assertEquals(Meter.class.getName(), next.getComponent().getClassName());
        assertEquals("1012", next.getStringExtra("job_id"));
        // After the click, the default preferences hold "2" under vehicle_idd, read back from the
        // screen's own context.
        assertEquals("2", PreferenceManager.getDefaultSharedPreferences(screen).getString("vehicle_idd", ""));
    }
}
