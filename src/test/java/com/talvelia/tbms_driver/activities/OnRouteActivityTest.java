/*
 * Drives OnRouteActivity through Robolectric against a dispatch test server that Screens resets,
 * signs into and reads back. Each test therefore checks two things: what the screen shows, and
 * what the server's job record holds afterwards. Server replies arrive asynchronously, so every
 * check after a click polls with Screens.waitUntil for a started intent, a dialog or a toast. The
 * helpers hide that polling. started consumes the intent it returns, so consecutive calls yield
 * successive launches.
 */
package com.talvelia.tbms_driver.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talvelia.tbms_driver.Live_Jobs;
import com.talvelia.tbms_driver.R;
import com.talvelia.tbms_driver.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The on-route stage against the dispatch stand-in: job 1004 is driver1's, accepted and on route. */
@RunWith(RobolectricTestRunner.class)
public class OnRouteActivityTest {

    /**
     * The screen under test. One test swaps in a second job's screen, and the helpers always read
     * whichever screen is current.
     */
    private Activity screen;

    @Before
    public void setUp() throws Exception {
        // The server is reset before signing in, so the session and job 1004 start from the same
        // known state in every test.
        Screens.resetServer();
        Screens.signIn();
        // The job id extra tells the activity which job to load.
        screen = Robolectric.buildActivity(OnRouteActivity.class, new Intent().putExtra("job_id", "1004")).setup().get();
        // Job details load asynchronously; without this wait the field assertions would race the
        // server reply.
        Screens.waitUntil(() -> text(R.id.name).equals("Priya Shah"));
    }

    /**
     * Casts to TextView, so it only suits ids of text-bearing views; any other view throws
     * ClassCastException.
     */
    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private Intent started() throws Exception {
        // Polls with peek, which leaves the intent queued; get below then removes it, so the next
        // call waits for a newer launch.
        Screens.waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        return shadowOf(screen).getNextStartedActivity();
    }

    private String dialogMessage() throws Exception {
        // ProgressDialog extends AlertDialog, so the spinner shown during a request would match
        // too; it is excluded and the dialog must also be showing.
        Screens.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) && ShadowDialog.getLatestDialog().isShowing());
        return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
    }

    @Test
    public void arrivedMovesTheJobToDispatch4AndOpensArrived() throws Exception {
        assertEquals("Victoria Station, Victoria Street, London SW1E 5ND, UK", text(R.id.pick_up));
        assertEquals("Canary Wharf, Canada Square, London E14 5AB, UK", text(R.id.destinastion));
        assertEquals("Cash", text(R.id.lblPatmentType));
        // The button with this id reports arrival at this stage; the assertions check the next
        // screen is ArrivedActivity for the same job, with dispatch set to "4" on the server.
        screen.findViewById(R.id.btn_on_route).performClick();
        Activity next = Screens.next(screen);
        assertTrue(next instanceof ArrivedActivity);
        assertEquals("1004", next.getIntent().getStringExtra("job_id"));
        assertEquals("4", Screens.job("1004").getString("dispatch"));
    }

    @Test
    public void cancelJobCancelsItOnTheServer() throws Exception {
        screen.findViewById(R.id.btn_job_cancelled).performClick();
        // Cancelling asks for confirmation first; the neutral button confirms it, after which
        // Live_Jobs is launched and the server marks the job Cancelled.
        assertEquals("Do you wish to cancel this job ?", dialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        assertEquals(Live_Jobs.class.getName(), started().getComponent().getClassName());
        assertEquals("Cancelled", Screens.job("1004").getString("job_status"));
    }

    @Test
    public void smsButtonsOpenTheComposerWithTheServersTextForThisJob() throws Exception {
        // buttons and texts are parallel arrays: the body sent by buttons[i] must begin with
        // texts[i]. startsWith allows the server to append more after that prefix.
        String[] buttons = {"btn_informsms", "btn_thankssms", "btn_enquiresms"};
        String[] texts = {"Dear Priya Shah, your Saloon from demo is outside Victoria Station",
                "Thank you Priya Shah for travelling with demo. Job 1004, fare 32.00.",
                "Dear Priya Shah, your driver Alex Morgan is waiting at Victoria Station"};
        for (int i = 0; i < 3; i++) {
            // Ids are resolved by resource name at run time, so the loop can walk the three
            // buttons from plain strings.
            screen.findViewById(screen.getResources().getIdentifier(buttons[i], "id", screen.getPackageName())).performClick();
            Intent sms = started();
            assertEquals(Intent.ACTION_SENDTO, sms.getAction());
            // All three messages go to the job's mobile number through an smsto: URI.
            assertEquals("smsto:07700900104", sms.getDataString());
            assertTrue(sms.getStringExtra("sms_body"), sms.getStringExtra("sms_body").startsWith(texts[i]));
        }
    }

    @Test
    public void paymentTypeChangeReachesTheServerAndItsReplyIsShown() throws Exception {
        // Tapping the payment row opens a list dialog; item 2 is the card entry, as the later
        // assertions show.
        screen.findViewById(R.id.linearPayment).performClick();
        ListView types = ShadowDialog.getLatestDialog().findViewById(R.id.listUserType);
        shadowOf(types).performItemClick(2);
        // The server's reply text is shown in a dialog, and the label on screen and the stored
        // payment_type both change to Card.
        assertEquals("Payment type changed to Card", dialogMessage());
        assertEquals("Card", text(R.id.lblPatmentType));
        assertEquals("Card", Screens.job("1004").getString("payment_type"));
    }

    @Test
    public void callsNavigationCopyAndTheNamePopUp() throws Exception {
        // a job with a mobile and a telephone: the mobile is dialled, the SMS buttons and the three navigations shown
        assertEquals(View.GONE, screen.findViewById(R.id.linearcall).getVisibility());
        for (int id : new int[]{R.id.btn_Mobile, R.id.btn_informsms, R.id.btn_navigate_a, R.id.btn_navigate_via, R.id.btn_navigate_b}) {
            assertTrue(screen.findViewById(id).isShown());
        }
        screen.findViewById(R.id.btn_Mobile).performClick(); // before the call permission: it is asked for, no call
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, asked.requestedPermissions[0]);
        assertFalse(Intent.ACTION_CALL.equals(shadowOf(screen).getNextStartedActivity().getAction())); // the permission prompt
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // Robolectric does not answer a permission request by itself. The grant is recorded, and
        // the result is then delivered by hand with the captured request code, so the activity
        // goes on to dial.
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("tel:07700900104", started().getDataString());
        // With the permission now held, tapping the number text dials straight away.
        screen.findViewById(R.id.mobile_no).performClick();
        assertEquals("tel:07700900104", started().getDataString());

        // A long press opens a menu whose first item copies the address to the clipboard.
        screen.findViewById(R.id.destinastion).performLongClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Canary Wharf, Canada Square, London E14 5AB, UK", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Tapping the name shows it in a dialog.
        screen.findViewById(R.id.name).performClick();
        assertEquals("Priya Shah", dialogMessage());
    }

    @Test
    public void aFailedArrivalOrFareUpdateIsShownAndTheJobStaysOnRoute() throws Exception {
        // Screens.fail makes the named server request fail, so this arrival gets the error toast.
        Screens.fail("driver_job_complete");
        screen.findViewById(R.id.btn_on_route).performClick();
        Screens.waitUntil(() -> "Job can not be Completed please try again.".equals(ShadowToast.getTextOfLatestToast()));
        // Clearing the toast log stops the second wait from being satisfied by the first failure's
        // toast.
        ShadowToast.reset();
        // Job 1006 is opened in this same activity class for the metered case, where a failing
        // updatefare must stop the stage before completion.
        screen = Screens.openJob(OnRouteActivity.class, "1006", "Nina Rossi"); // metered: the fare is sent first
        Screens.fail("updatefare");
        screen.findViewById(R.id.btn_on_route).performClick();
        Screens.waitUntil(() -> "Job can not be Completed please try again.".equals(ShadowToast.getTextOfLatestToast()));
        // After the failure no spinner is left showing, no next screen is started, and the server
        // keeps dispatch at "0".
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(screen).peekNextStartedActivity());
        assertEquals("0", Screens.job("1006").getString("dispatch"));
    }

    @Test
    public void arrivedIsRefusedForAJobThatIsNoLongerTheDrivers() throws Exception {
        // Cancelling first makes job 1004 no longer the driver's. started() consumes the Live_Jobs
        // launch, so the later checks see only what arrival does.
        screen.findViewById(R.id.btn_job_cancelled).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        started();
        screen.findViewById(R.id.btn_on_route).performClick();
        // Unlike the failed-request case, this refusal is shown in a dialog, and dispatch stays
        // "1" on the server.
        assertEquals("Job can not be Completed please try again.", dialogMessage());
        assertEquals("1", Screens.job("1004").getString("dispatch"));
    }
}
