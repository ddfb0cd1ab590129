/*
 * Checks the completed screen for a picked-up job: what it shows on load, completion, fare and
 * waiting-time edits on a metered job, signatures, SMS, payment-type changes, calls and
 * navigation. Each test resets the server, signs in, opens a job through Screens.openJob and acts
 * through real clicks and touch events. The helpers read text and visibility, wait for the next
 * started activity and read the latest answer dialog. Results are checked on screen and on the
 * server record from Screens.job. Screens.fail makes a named request fail; the fare test shows
 * that a later attempt succeeds, so one request uses the failure up.
 */
package com.talvelia.tbms_driver.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talvelia.tbms_driver.Driver_Menu;
import com.talvelia.tbms_driver.Live_Jobs;
import com.talvelia.tbms_driver.NoMatchGeocoder;
import com.talvelia.tbms_driver.R;
import com.talvelia.tbms_driver.Screens;
import com.talvelia.tbms_driver.changes.NavigationDialogFragment;
import com.talvelia.tbms_driver.utils.Constants;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The completed stage against the dispatch stand-in: job 1007 is driver1's, picked up; 1006 is his metered job. */
@RunWith(RobolectricTestRunner.class)
public class CompletedActivityTest {

    /**
     * Set by open; every helper below reads it.
     */
    private Activity screen;

    @Before
    public void setUp() throws Exception {
        Screens.resetServer();
        Screens.signIn();
    }

    private void open(String jobId, String name) throws Exception {
        screen = Screens.openJob(CompletedActivity.class, jobId, name);
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private boolean shown(int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Peeks while waiting and then takes the intent, so each call consumes one started activity
     * and the SMS loop sees each intent in turn.
     */
    private Intent started() throws Exception {
        Screens.waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        return shadowOf(screen).getNextStartedActivity();
    }

    /**
     * Reads the message of whatever dialog Screens.answer returns.
     */
    private String dialogMessage() throws Exception {
        return shadowOf(Screens.answer()).getMessage().toString();
    }

    /**
     * Builds one stroke from three events. In each call the first argument reads t before the
     * increment and the second after it. Starting at t0, the (downTime, eventTime) pairs are (t0,
     * t0+50), (t0+50, t0+100) and (t0+100, t0+150).
     */
    private void sign() {
        View pad = screen.findViewById(R.id.signature_pad);
        long t = SystemClock.uptimeMillis();
        // Each row is {action, x, y}.
        int[][] stroke = {{MotionEvent.ACTION_DOWN, 20, 20}, {MotionEvent.ACTION_MOVE, 90, 60}, {MotionEvent.ACTION_UP, 160, 90}};
        for (int[] e : stroke) {
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t += 50, e[0], e[1], e[2], 0));
        }
    }

    @Test
    public void loadShowsTheJobWithItsMarks() throws Exception {
        open("1007", "Ben Carter");
        assertEquals("Acme Ltd", text(R.id.tvOfficeName));
        assertEquals("Canary Wharf, Canada Square, London E14 5AB, UK", text(R.id.pick_up));
        assertEquals("London Bridge Station, Tooley Street, London SE1 2TF, UK", text(R.id.destinastion));
        assertEquals("07700900107", text(R.id.mobile_no));
        assertEquals("Account", text(R.id.lblPatmentType));
        assertEquals("16.00", text(R.id.jobfaretxt));
        // A fixed-fare job shows its fare as read-only text and hides the editable fare and the
        // other optional rows.
        assertTrue(shown(R.id.jobfaretxt) && !shown(R.id.jobfareedit) && !shown(R.id.linear_V) && !shown(R.id.llFlightNo));
        // All three marks load as crosses for this job.
        for (int mark : new int[]{R.id.TIckLinearChild_Seat, R.id.TickLinearPayment_r, R.id.TickLinearVehicle_chair}) {
            assertEquals(R.drawable.cross, shadowOf(((ImageView) screen.findViewById(mark)).getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void completeJobCompletesItOnTheServerAndOpensLiveJobs() throws Exception {
        open("1007", "Ben Carter");
        screen.findViewById(R.id.btn_on_route).performClick();
        assertEquals(Live_Jobs.class.getName(), started().getComponent().getClassName());
        JSONObject job = Screens.job("1007");
        assertEquals("Completed", job.getString("job_status"));
        // Completion sets dispatch to "3"; the arrived stage set "0".
        assertEquals("3", job.getString("dispatch"));
    }

    @Test
    public void meterJobSendsTheEditedFareAndWaitingTimeThenCompletesButNotAfterAFailedFareUpdate() throws Exception {
        open("1006", "Nina Rossi");
        // The fare update is made to fail first, so the test can check that completion is not sent
        // after it: the job stays Accepted.
        Screens.fail("updatefare");
        screen.findViewById(R.id.btn_on_route).performClick();
        Screens.waitUntil(() -> "Job can not be Completed please try again.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Accepted", Screens.job("1006").getString("job_status"));
        // A metered job shows the editable fare and the waiting-time field in place of the fixed
        // fare text.
        assertTrue(shown(R.id.jobfareedit) && !shown(R.id.jobfaretxt) && shown(R.id.etWaitingTime));
        ((TextView) screen.findViewById(R.id.jobfareedit)).setText("42.5");
        screen.findViewById(R.id.etWaitingTime).performClick();
        // List item 1 is the "30min" choice, as the next line confirms.
        shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listUserType)).performItemClick(1);
        assertEquals("30min", text(R.id.etWaitingTime));
        screen.findViewById(R.id.btn_on_route).performClick();
        assertEquals(Live_Jobs.class.getName(), started().getComponent().getClassName());
        JSONObject job = Screens.job("1006");
        assertEquals("Completed", job.getString("job_status"));
        // The fare entered as 42.5 is stored with two decimals, "42.50".
        assertEquals("42.50", job.getString("fare"));
        assertEquals("30min", job.getString("wttime_val"));
    }

    @Test
    public void aFailedCompletionIsShownAndCompletionIsRefusedForAJobThatIsNoLongerTheDrivers() throws Exception {
        open("1007", "Ben Carter");
        // Completion fails. The toast appears and the progress dialog must be gone, leaving the
        // screen usable for a retry.
        Screens.fail("driver_job_complete");
        screen.findViewById(R.id.btn_on_route).performClick();
        Screens.waitUntil(() -> "Job can not be Completed please try again.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Cancels the job directly through the API, as driver 11, so the screen's next completion
        // is refused by the server.
        try (InputStream in = new URL(Constants.BASE_URL + "?type=driver_job_cancel&job_id=1007&driver_id=11&office_name=demo").openStream()) {
            in.readAllBytes();
        }
        screen.findViewById(R.id.btn_on_route).performClick();
        // The refusal appears as a dialog with the same text as the failure toast, and the server
        // record stays Cancelled.
        assertEquals("Job can not be Completed please try again.", dialogMessage());
        assertEquals("Cancelled", Screens.job("1007").getString("job_status"));
    }

    @Test
    public void signatureIsSavedToTheJobAsAPicture() throws Exception {
        open("1007", "Ben Carter");
        sign();
        screen.findViewById(R.id.save_button).performClick();
        assertEquals(Live_Jobs.class.getName(), started().getComponent().getClassName());
        assertEquals("Job Completed", ShadowToast.getTextOfLatestToast());
        JSONObject job = Screens.job("1007");
        assertEquals("Completed", job.getString("job_status"));
        // The saved signature is served from the uploads path. Its first four bytes must be the
        // PNG signature, so the pad was stored as a PNG image.
        try (InputStream in = new URL("http://dispatch.example/taxi_app/uploads/" + job.getString("sign_img")).openStream()) {
            byte[] head = new byte[4];
            assertEquals(4, in.read(head));
            assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, head);
        }
    }

    @Test
    public void anEmptyOrClearedPadIsRefused() throws Exception {
        open("1007", "Ben Carter");
        // Save on an untouched pad is refused.
        screen.findViewById(R.id.save_button).performClick();
        assertEquals("please sign 1st in give signature pad", ShadowToast.getTextOfLatestToast());
        sign();
        screen.findViewById(R.id.clear_button).performClick();
        // Clearing the toasts keeps the next assertion from passing on the first refusal's toast.
        ShadowToast.reset();
        screen.findViewById(R.id.save_button).performClick();
        assertEquals("please sign 1st in give signature pad", ShadowToast.getTextOfLatestToast());
        // Gives any work the refused save might have started time to run before checking that no
        // screen opened and the job is still Accepted.
        Thread.sleep(500);
        Screens.waitUntil(() -> true);
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
        assertEquals("Accepted", Screens.job("1007").getString("job_status"));
    }

    @Test
    public void smsButtonsOpenTheComposerWithTheServersText() throws Exception {
        open("1007", "Ben Carter");
        int[] buttons = {R.id.btn_informsms, R.id.btn_thankssms, R.id.btn_enquiresms};
        // Only prefixes are compared, via startsWith, so any text the server appends after them is
        // ignored.
        String[] texts = {"Dear Ben Carter, your Saloon from demo is outside Canary Wharf",
                "Thank you Ben Carter for travelling with demo. Job 1007, fare 16.00.",
                "Dear Ben Carter, your driver Alex Morgan is waiting at Canary Wharf"};
        for (int i = 0; i < 3; i++) {
            screen.findViewById(buttons[i]).performClick();
            Intent sms = started();
            assertEquals("smsto:07700900107", sms.getDataString());
            // If the check fails, the actual body is reported as the assertion message.
            assertTrue(sms.getStringExtra("sms_body"), sms.getStringExtra("sms_body").startsWith(texts[i]));
        }
    }

    @Test
    public void paymentTypeChangeReachesTheServerAndItsReplyIsShown() throws Exception {
        open("1007", "Ben Carter");
        screen.findViewById(R.id.linearPayment).performClick();
        // Item 1 of the payment list is Cash; the server's reply text is then shown in a dialog.
        shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listUserType)).performItemClick(1);
        assertEquals("Payment type changed to Cash", dialogMessage());
        assertEquals("Cash", text(R.id.lblPatmentType));
        assertEquals("Cash", Screens.job("1007").getString("payment_type"));
    }

    @Test
    @Config(shadows = NoMatchGeocoder.class)
    public void callsAndNavigation() throws Exception {
        open("1007", "Ben Carter");
        screen.findViewById(R.id.mobile_no).performClick(); // before the call permission: it is asked for
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        // The first click only requests the permission; once it is granted, the same click places
        // the call.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        screen.findViewById(R.id.mobile_no).performClick();
        Intent call = started();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:07700900107", call.getDataString());
        screen.findViewById(R.id.btn_navigate_b).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof NavigationDialogFragment);
        ShadowDialog.getLatestDialog().findViewById(R.id.viaWaze).performClick();
        // The destination address is percent-encoded into the URI, with spaces as %20 and commas
        // as %2C.
        assertEquals("waze://?q=London%20Bridge%20Station%2C%20Tooley%20Street%2C%20London%20SE1%202TF%2C%20UK", started().getDataString());
        screen.findViewById(R.id.menu).performClick();
        assertEquals(Driver_Menu.class.getName(), started().getComponent().getClassName());
    }
}
