/*
 * Drives the Meter screen for job 1012 with GPS locations injected through Robolectric's
 * LocationManager shadow. Setup resets the server, signs in, stores the home driver id, grants
 * fine location and enables GPS before any screen is built. Each test cancels the meter's Timer
 * objects by reflection and calls its TimerTask objects directly, so distance samples and minute
 * ticks happen only when the test says. The reflected field names must match Meter's fields.
 */
package com.talvelia.tbms_driver.changes;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talvelia.tbms_driver.R;
import com.talvelia.tbms_driver.Screens;
import com.talvelia.tbms_driver.activities.CompletedActivity;
import com.talvelia.tbms_driver.activities.PickedUpActivity;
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
import org.robolectric.util.ReflectionHelpers;

import java.util.Timer;
import java.util.TimerTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The fare meter against the dispatch stand-in: driver2's job 1012 (Estate: 4.00 + 2.50 a mile, 20 per 30 minutes'
 * waiting). Robolectric's location manager plays the device's fixes; the test plays the meter's clock by running its
 * timer tasks.
 */
@RunWith(RobolectricTestRunner.class)
public class MeterTest {

    /**
     * Taken from the application context; the same manager is shadowed in setUp and fed locations
     * by the tests.
     */
    private final LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);

    @Before
    public void setUp() throws Exception {
        Screens.resetServer();
        Screens.signIn();
        // Committed before any screen opens so the stored driver id is in place from the start.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("home_driver_id", "12").commit();
        // The permission grant and the enabled GPS provider are both set up before any activity
        // registers for locations.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /**
     * Builds a GPS location stamped with the current time and delivers it through simulateLocation
     * to whatever the meter registered.
     */
    private void fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(location);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void meterChargesMilesAndWaitingMinutesAndFinishSendsTheFare() throws Exception {
        // The starting position is in place before the pick-up screen, and so the meter, opens.
        fix(51.5152, -0.1418);
        Activity pickedUp = Robolectric.buildActivity(PickedUpActivity.class, new Intent().putExtra("job_id", "1012")).setup().get();
        Screens.waitUntil(() -> text(pickedUp, R.id.name).equals("Zoe Price"));
        pickedUp.findViewById(R.id.tvStartMeter).performClick();
        Meter meter = (Meter) Screens.next(pickedUp);
        assertEquals("Estate", text(meter, R.id.tvVehicle));
        // The tasks are read before the timers are cancelled; cancelling stops only scheduled
        // runs, and calling run() on a task still works.
        TimerTask sample = ReflectionHelpers.getField(meter, "timerTask"), minute = ReflectionHelpers.getField(meter, "timerTaskMinute");
        ((Timer) ReflectionHelpers.getField(meter, "timer")).cancel();
        ((Timer) ReflectionHelpers.getField(meter, "timerMinute")).cancel();

        ((EditText) meter.findViewById(R.id.edtWaitingTime)).setText(""); // the driver clears the waiting field
        fix(51.5442, -0.1418); // two miles north
        // One distance sample over the two-mile move.
        sample.run();
        Screens.waitUntil(() -> text(meter, R.id.tvMiles).equals("2.0"));
        minute.run(); // a minute on the move: no waiting
        // Total 9.0 = 4.00 base + 2 miles × 2.50.
        Screens.waitUntil(() -> text(meter, R.id.tvTotal).equals("9.0"));
        minute.run(); // a minute standing: one waiting minute at 20/30
        // One waiting minute at 20 per 30 minutes is 0.666…, shown as 0.67, giving 9.0 + 0.67 =
        // 9.67.
        Screens.waitUntil(() -> text(meter, R.id.tvTotal).equals("9.67"));
        assertEquals("1", text(meter, R.id.edtWaitingTime));
        assertEquals("0.67", text(meter, R.id.edtWaitingCharge));

        // Finishing asks for confirmation. The wait skips the spinner, then the positive button
        // confirms, which ends in CompletedActivity for the same job.
        meter.findViewById(R.id.btnFinish).performClick();
        Screens.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.waitUntil(() -> shadowOf(meter).peekNextStartedActivity() != null);
        Intent next = shadowOf(meter).getNextStartedActivity();
        assertEquals(CompletedActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1012", next.getStringExtra("job_id"));
        JSONObject job = Screens.job("1012");
        // The server stores the total as fare, the waiting charge as wttime and the waiting
        // minutes as wttime_val.
        assertEquals("9.67 0.67 1", job.getString("fare") + " " + job.getString("wttime") + " " + job.getString("wttime_val"));
    }

    /**
     * Opens the meter directly, without the pick-up screen, and cancels both timers so only the
     * test advances it.
     */
    private Meter openMeter() {
        Meter meter = Robolectric.buildActivity(Meter.class, new Intent().putExtra("job_id", "1012")).setup().get();
        ((Timer) ReflectionHelpers.getField(meter, "timer")).cancel();
        ((Timer) ReflectionHelpers.getField(meter, "timerMinute")).cancel();
        return meter;
    }

    /**
     * Runs under a German locale, so number formatting and parsing must cope with a decimal comma.
     */
    @Test
    @Config(qualifiers = "de") // a device that writes decimals with a comma
    public void slowLegsOfATenthOfAMileStillAddUp() throws Exception {
        fix(51.5152, -0.1418);
        Meter meter = openMeter();
        TimerTask sample = ReflectionHelpers.getField(meter, "timerTask");
        for (double latitude : new double[]{51.5169, 51.5186}) { // 190 m a leg: 0.1 mile each
            fix(latitude, -0.1418);
            sample.run();
            // Idling the main looper lets each sample's UI update land before the next location is
            // injected.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Two 0.1-mile legs must add to 0.2, still written with a point.
        Screens.waitUntil(() -> text(meter, R.id.tvMiles).equals("0.2"));
    }

    @Test
    public void failedRepliesAndAnUnreadableAmountAreReportedWithoutACrash() throws Exception {
        fix(51.5152, -0.1418);
        Meter meter = openMeter();
        // The mileage-price request now fails, so the discount entered below cannot produce a
        // total.
        Screens.fail(Constants.vehicle_mileage_price);
        ((EditText) meter.findViewById(R.id.edtDiscount)).setText("10"); // the refused price leaves the total as it was
        // The progress bar going GONE marks the end of the refused request; the total field stays
        // empty.
        Screens.waitUntil(() -> meter.findViewById(R.id.pgBar).getVisibility() == View.GONE);
        assertEquals("", text(meter, R.id.tvTotal));

        ((EditText) meter.findViewById(R.id.edtDiscount)).setText(".");
        meter.findViewById(R.id.btnFinish).performClick();
        assertEquals("Please enter a valid amount", ShadowToast.getTextOfLatestToast());

        ((EditText) meter.findViewById(R.id.edtDiscount)).setText("");
        // With the discount cleared, the fare update itself fails; the failure toast appears and
        // no next screen is started.
        Screens.fail(Constants.updatemeterfare);
        meter.findViewById(R.id.btnFinish).performClick();
        Screens.waitUntil(() -> "Fare can not be Updated please try again.".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(meter).peekNextStartedActivity());
    }
}
