/*
 * Logs in through the login screen and drives Driver_Menu against the server that Screens resets
 * before each test. It covers the device-token upload, the break toggle, the panic alert, ringing
 * the office, tracking by SMS or by location update, and logging out. Robolectric shadows supply
 * the device: granted permissions, a last known GPS location, a geocoder that knows one place, and
 * the battery exemption. Server records are read back through Screens.driver and Screens.state,
 * and Screens.fail makes an endpoint fail so the menu's failure messages can be checked.
 */
package com.talvelia.tbms_driver;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The driver menu after the demo login, against the dispatch stand-in; Robolectric plays the device. */
@RunWith(RobolectricTestRunner.class)
public class Driver_MenuTest {

    /**
     * The Robolectric application, used for permissions, system services, preferences and the
     * record of stopped services.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Screens.resetServer();
        // the battery exemption is already given, so the menu opens no settings screen
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
    }

    @Test
    @Config(shadows = DeviceGeocoder.class)
    public void openingSendsTheDeviceTokenAndShowsTheBreakStateAndTheAddress() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // These are the only coordinates DeviceGeocoder answers with an address; any other pair
        // yields an empty list.
        placeDevice(51.5014, -0.1419);

        Driver_Menu menu = menu("driver2", "demo456");
        assertEquals("Finish break", text(menu, R.id.driver_status)); // driver2 is on a break at the office
        // The address is looked up after the menu opens, so the test waits for the location text
        // to change.
        Screens.waitUntil(() -> text(menu, R.id.tvDriverLocation).equals("Buckingham Palace, London SW1A 1AA"));

        // the push host hands over a token; the menu sends it when it opens
        assertEquals("", driver("12", "device_token"));
        prefs().edit().putString("device_token", "push-token-12").commit();
        // A second menu is built because the first was opened before the token was stored, and the
        // token is sent when a menu opens.
        Robolectric.buildActivity(Driver_Menu.class).setup();
        Screens.waitUntil(() -> driver("12", "device_token").equals("push-token-12"));
    }

    @Test
    public void breakToggleFlipsWithTheServersState() throws Exception {
        Driver_Menu menu = menu("driver1", "demo123");
        TextView button = menu.findViewById(R.id.driver_status);
        // driver1 starts vacant, so the button offers a break. Each tap sends the opposite state,
        // and the label follows the server's answer.
        assertEquals("Take break", button.getText().toString());
        button.performClick();
        Screens.waitUntil(() -> button.getText().toString().equals("Finish break"));
        assertEquals("onbreak", driver("11", "driver_status"));
        button.performClick();
        Screens.waitUntil(() -> button.getText().toString().equals("Take break"));
        assertEquals("vacant", driver("11", "driver_status"));
    }

    @Test
    public void panicIsRecordedAtTheOfficeAndConfirmed() throws Exception {
        Driver_Menu menu = menu("driver1", "demo123");
        menu.findViewById(R.id.panic).performClick();
        assertEquals("Alert has been sent to office.", answer());
        // The panic call adds exactly one record to the server's alerts, tagged with driver 11.
        JSONArray alerts = Screens.state("alerts");
        assertEquals(1, alerts.length());
        assertEquals("11", alerts.getJSONObject(0).getString("driver_id"));

        Screens.answer().dismiss();
        // With panic_alert failing, the menu shows its own failure text instead of the
        // confirmation.
        Screens.fail("panic_alert");
        menu.findViewById(R.id.panic).performClick();
        assertEquals("Panic alert could not be sent please try again.", answer());
    }

    @Test
    public void refusalsOfTheBreakAndThePanicAreShown() throws Exception {
        Driver_Menu menu = menu("driver1", "demo123");
        prefs().edit().putString("home_driver_id", "99").commit(); // the office no longer knows the driver
        menu.findViewById(R.id.driver_status).performClick();
        // The server refuses the unknown id, so the label keeps its old text and no alert is
        // stored.
        assertEquals("Status could not be changed", answer());
        assertEquals("Take break", text(menu, R.id.driver_status));
        menu.findViewById(R.id.panic).performClick();
        assertEquals("Invalid driver", answer());
        assertEquals(0, Screens.state("alerts").length());
    }

    @Test
    public void ringOfficeCallsTheOfficeNumberOnceTheCallPermissionIsGranted() throws Exception {
        Driver_Menu menu = menu("driver1", "demo123");
        menu.findViewById(R.id.ringoffice).performClick();
        // Without CALL_PHONE, the first tap asks for the permission instead of calling.
        assertFalse(Intent.ACTION_CALL.equals(shadowOf(menu).getNextStartedActivity().getAction())); // the permission prompt
        ShadowActivity.PermissionsRequest asked = shadowOf(menu).getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, asked.requestedPermissions[0]);

        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        // The result is delivered by hand, as after the user accepts, so the menu now places the
        // call it held back.
        menu.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:02071234567", call.getDataString()); // the office's number, stored at login
        // Once the permission is granted, a tap calls straight away with the same number.
        menu.findViewById(R.id.ringoffice).performClick();
        assertEquals("tel:02071234567", shadowOf(menu).getNextStartedActivity().getDataString());
    }

    @Test
    public void trackingSendsTheReturnLinkBySmsAndTheLocationToTheOffice() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        placeDevice(51.5014, -0.1419);
        Driver_Menu menu = menu("driver1", "demo123");

        menu.findViewById(R.id.btnTracking).performClick();
        // The SMS option builds a message to the office number whose body ends with the office
        // name and the placed coordinates.
        ShadowDialog.getLatestDialog().findViewById(R.id.viaSMS).performClick();
        // The SMS activity is not started at once, so the test waits for it before taking it.
        Screens.waitUntil(() -> shadowOf(menu).peekNextStartedActivity() != null);
        Intent sms = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:02071234567", sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body"), sms.getStringExtra("sms_body").endsWith("office=demo&pickup=51.5014,-0.1419"));

        menu.findViewById(R.id.btnTracking).performClick();
        // The system option sends the device location to the server, reports success by toast, and
        // leaves the coordinates in the driver's record.
        ShadowDialog.getLatestDialog().findViewById(R.id.viaSystem).performClick();
        Screens.waitUntil(() -> "Location updated successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("51.5014", driver("11", "latitude"));
        assertEquals("-0.1419", driver("11", "longitude"));

        // With update_driver_loc failing, the test checks only that the dialog still closes.
        Screens.fail("update_driver_loc");
        menu.findViewById(R.id.btnTracking).performClick();
        android.app.Dialog tracker = ShadowDialog.getLatestDialog();
        tracker.findViewById(R.id.viaSystem).performClick();
        Screens.waitUntil(() -> !tracker.isShowing());
    }

    @Test
    public void logOutAsksFirstThenLogsOutOnTheServerAndReturnsToTheLogin() throws Exception {
        Driver_Menu menu = menu("driver1", "demo123");
        menu.findViewById(R.id.log_out).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Runs the main looper's queued work so that anything the No button posted has run before
        // the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStoppedService()); // No: the location service keeps running
        // The server still records the driver as logged in.
        assertEquals("yes", driver("11", "logged_in"));

        menu.findViewById(R.id.log_out).performClick();
        // Yes logs out on the server, stops MyService and shows a confirmation whose neutral
        // button opens the login screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Logged Out Successfully", answer());
        assertEquals("no", driver("11", "logged_in"));
        assertEquals(MyService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        Activity login = Screens.next(menu);
        assertTrue(login instanceof MainActivity);
        // The login screen stays open both when reached from logout and when started again afresh.
        assertFalse(login.isFinishing());
        assertFalse(Robolectric.buildActivity(MainActivity.class).setup().get().isFinishing()); // the next start
    }

    /**
     * The device's geocoder: it knows the address of the place the tests put the device. Robolectric's
     * ShadowGeocoder answers only for a Geocoder the test holds, and AddressUtil makes its own.
     */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            Address address = new Address(Locale.UK);
            address.setAddressLine(0, "Buckingham Palace, London SW1A 1AA");
            return latitude == 51.5014 && longitude == -0.1419 ? Collections.singletonList(address) : Collections.emptyList();
        }
    }

    /** Logs in and waits for the menu's break-state fetch. */
    private Driver_Menu menu(String user, String password) throws Exception {
        // The activity the login screen started after the login is the menu.
        Driver_Menu menu = (Driver_Menu) Screens.next(Screens.login(user, password));
        MainActivityTest.menuLoaded();
        return menu;
    }

    private void placeDevice(double latitude, double longitude) {
        // Only the GPS provider's last known location is set, stamped with the current time.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    private SharedPreferences prefs() {
        // The default shared preferences, where these tests set home_driver_id and device_token
        // for the app.
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    private static String text(Activity screen, int id) {
        // String.valueOf turns the view's CharSequence into a String for comparison.
        return String.valueOf(((TextView) screen.findViewById(id)).getText());
    }

    /** The message of the app's answer, once it shows. */
    private static String answer() throws InterruptedException {
        return String.valueOf(shadowOf(Screens.answer()).getMessage());
    }

    /** One field of a driver as the stand-in holds it now. */
    private static String driver(String id, String key) {
        // optString returns an empty string for a missing key, so an absent field reads as "".
        return Screens.driver(id).optString(key);
    }
}
