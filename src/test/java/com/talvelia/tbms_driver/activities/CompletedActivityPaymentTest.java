/*
 * Checks how the completed screen prices a job and takes payment, using Robolectric against the
 * dispatch server, which is reset before each test. Each test opens a job with Screens.openJob and
 * presses the real buttons. Because the screen's network calls finish asynchronously, it then
 * waits with Screens.waitUntil for a dialog, a toast or a started activity. The office endpoint
 * switches the gateway before a job is opened. The static paid flags on DropInActivity,
 * SaveCardActivity and Stripe decide whether those screens report success, and each flag is set
 * only inside try/finally. Results are read back from the server through Screens.job and the
 * recorded payments list.
 */
package com.talvelia.tbms_driver.activities;

import android.app.Activity;
import android.app.Dialog;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.braintreepayments.api.dropin.DropInActivity;
import com.stripe.android.Stripe;
import com.talvelia.tbms_driver.Live_Jobs;
import com.talvelia.tbms_driver.R;
import com.talvelia.tbms_driver.Screens;
import com.talvelia.tbms_driver.StripeDialogue;
import com.talvelia.tbms_driver.utils.PaymentDialoge;
import com.talvelia.tbms_driver.utils.PaymentTypeDialoge;
import com.worldpay.SaveCardActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Pricing and payment on the completed stage: 1008 is driver1's customer-app job, 1013 driver2's metered
 * customer-app job in a vehicle the office has no mileage price for; 1007 is paid for by card.
 */
@RunWith(RobolectricTestRunner.class)
public class CompletedActivityPaymentTest {

    /**
     * Set by open and read by completed, so every test must call open first.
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

    /**
     * Waits until the newest dialog is both of the wanted type and showing. A dismissed dialog of
     * that type can still be the latest one recorded.
     */
    private <T extends Dialog> T dialog(Class<T> type) throws Exception {
        Screens.waitUntil(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        return type.cast(ShadowDialog.getLatestDialog());
    }

    /**
     * Compares only the latest toast, so a matching toast that is already shown satisfies the wait
     * at once.
     */
    private void toast(String text) throws Exception {
        Screens.waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Peeks while waiting so the intent stays queued; getNextStartedActivity then takes it off the
     * queue. A completed job must both open Live_Jobs and read Completed on the server.
     */
    private void completed(String jobId) throws Exception {
        Screens.waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(Live_Jobs.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Completed", Screens.job(jobId).getString("job_status"));
    }

    /**
     * Turns a failed read of the payments list into an AssertionError, so callers such as the
     * waitUntil condition need no checked exception.
     */
    private static int payments() {
        try {
            return Screens.state("payments").length();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The setting travels as the query string. The body is read to the end so the request has
     * finished before the next step, which is why tests call this before open.
     */
    private static void office(String setting) throws Exception {
        try (InputStream in = new URL("http://dispatch.example/stub/office?" + setting).openStream()) {
            in.readAllBytes();
        }
    }

    @Test
    public void customerJobIsPricedByMileageAndCompletedOnceTheCustomerPaid() throws Exception {
        open("1008", "Eva Novak");
        Screens.fail("vehicle_mileage_price"); // a refused price: the button prices the measured mileage again
        screen.findViewById(R.id.btn_on_route).performClick();
        // The first press sets totalMileage, but because the price request fails no fare dialog
        // follows. The second press can only come after the progress dialog has closed.
        Screens.waitUntil(() -> !"".equals(ReflectionHelpers.getField(screen, "totalMileage")) && !ShadowDialog.getLatestDialog().isShowing());
        screen.findViewById(R.id.btn_on_route).performClick();
        PaymentTypeDialoge paid = dialog(PaymentTypeDialoge.class);
        // Trace: 13.8 × 2.00 = 27.60, plus 3.00 gives 30.60, which is shown as 30.6.
        assertEquals("Fare: 30.6", ((TextView) paid.findViewById(R.id.tvPrice)).getText().toString()); // 13.8 mi at 3.00 + 2.00 a mile
        paid.findViewById(R.id.btnCash).performClick();
        toast("Payment details saved for job 1008");
        completed("1008");
        JSONObject job = Screens.job("1008");
        assertEquals("Cash", job.getString("payment_method"));
        // The mileage price is stored exactly as shown ("30.6"), while a metered fare is stored
        // with two decimals (see "35.00" below).
        assertEquals("30.6", job.getString("price"));
    }

    @Test
    public void withoutAMileagePriceTheDriverEntersItAndTheMeteredJobIsCompletedWithItsFare() throws Exception {
        // commit() writes synchronously, so the id is in the preferences before open builds the
        // screen.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("home_driver_id", "12").commit();
        open("1013", "Kai Brooks");
        // This job's seat mark is a tick, where job 1007 shows crosses.
        assertEquals(R.drawable.tick, shadowOf(((ImageView) screen.findViewById(R.id.TIckLinearChild_Seat)).getDrawable()).getCreatedFromResId());
        ((TextView) screen.findViewById(R.id.jobfareedit)).setText("35");
        screen.findViewById(R.id.btn_on_route).performClick();
        PaymentDialoge price = dialog(PaymentDialoge.class);
        price.findViewById(R.id.btnOk).performClick();
        // No wait is needed here: the empty-price refusal toast is raised on the click itself, and
        // the price dialog stays open for the retry.
        assertEquals("Please enter the price", ShadowToast.getTextOfLatestToast());
        ((TextView) price.findViewById(R.id.edtPrice)).setText("35");
        price.findViewById(R.id.btnOk).performClick();
        PaymentTypeDialoge paid = dialog(PaymentTypeDialoge.class);
        // The fare is shown as entered ("35"), but the server stores it as "35.00".
        assertEquals("Fare: 35", ((TextView) paid.findViewById(R.id.tvPrice)).getText().toString());
        // The Card choice completes the job directly; no gateway screen comes between the click
        // and Live_Jobs.
        paid.findViewById(R.id.btnCard).performClick();
        completed("1013");
        JSONObject job = Screens.job("1013");
        assertEquals("35.00", job.getString("fare"));
        assertEquals("Card", job.getString("payment_method"));
    }

    @Test
    public void braintreeOfficeTakesPaymentThroughDropIn() throws Exception {
        open("1007", "Ben Carter");
        screen.findViewById(R.id.btn_make_payment).performClick();
        Screens.result(screen); // the Drop-in screen comes back cancelled: nothing is charged
        // The flag is on only for the second attempt. The finally clause turns it off even if an
        // assertion fails, so later tests start with it false.
        DropInActivity.paid = true;
        try {
            screen.findViewById(R.id.btn_make_payment).performClick();
            Screens.result(screen);
        } finally {
            DropInActivity.paid = false;
        }
        toast("Your Payment is not Process"); // the stand-in's gateway declines every payment
        JSONArray payments = Screens.state("payments");
        // Only the attempt made with the flag on reaches the server: exactly one nonce payment for
        // the job's 16.00 fare.
        assertEquals(1, payments.length());
        assertEquals("payment_method_nonce", payments.getJSONObject(0).getString("type"));
        assertEquals("16.00", payments.getJSONObject(0).getString("amount"));
    }

    @Test
    public void worldpayOfficeTakesPaymentThroughTheCardScreen() throws Exception {
        // Set before open so the screen loads with Worldpay as the office's payment type.
        office("payment_type=Worldpay");
        open("1007", "Ben Carter");
        screen.findViewById(R.id.btn_make_payment).performClick();
        Screens.result(screen); // cancelled
        SaveCardActivity.paid = true;
        try {
            screen.findViewById(R.id.btn_make_payment).performClick();
            Screens.result(screen);
        } finally {
            SaveCardActivity.paid = false;
        }
        // With this gateway the decline shows as a dialog message, not a toast.
        assertEquals("Your Payment is not processed", shadowOf(Screens.answer()).getMessage().toString());
        JSONArray payments = Screens.state("payments");
        assertEquals(1, payments.length());
        // The type is compared letter for letter with what the server recorded.
        assertEquals("worldpay_payment_nonce_andorid", payments.getJSONObject(0).getString("type"));
        assertEquals("1007", payments.getJSONObject(0).getString("job_id"));
    }

    @Test
    public void stripeOfficeTakesPaymentThroughTheCardForm() throws Exception {
        office("payment_type=stripe");
        open("1007", "Ben Carter");
        screen.findViewById(R.id.btn_make_payment).performClick();
        StripeDialogue form = dialog(StripeDialogue.class);
        // Values and fields are paired by index, so both arrays must keep the same length and
        // order.
        String[] card = {"4242424242424242", "12", "2030", "123"};
        int[] fields = {R.id.etCardNumber, R.id.etExpMonth, R.id.etExpYear, R.id.etCvc};
        for (int i = 0; i < fields.length; i++) {
            ((TextView) form.findViewById(fields[i])).setText(card[i]);
        }
        form.findViewById(R.id.btnPay).performClick();
        toast("Your card was declined.");
        // After a decline the form stays open and nothing is recorded, so the retry uses the same
        // form.
        assertTrue(form.isShowing());
        assertEquals(0, Screens.state("payments").length());
        Stripe.paid = true;
        try {
            form.findViewById(R.id.btnPay).performClick();
            // The form closes once the card succeeds. The payment is posted to the server after
            // that, which is why a second wait follows.
            Screens.waitUntil(() -> !form.isShowing());
        } finally {
            Stripe.paid = false;
        }
        // Uses payments() so the read can sit inside the wait condition.
        Screens.waitUntil(() -> payments() == 1);
        JSONObject payment = Screens.state("payments").getJSONObject(0);
        assertEquals("stripe_payment", payment.getString("type"));
        assertEquals("1007", payment.getString("job_id"));
        assertEquals("16.00", payment.getString("amount"));
        toast("Your card was declined."); // the stand-in's gateway declines every payment
    }
}
