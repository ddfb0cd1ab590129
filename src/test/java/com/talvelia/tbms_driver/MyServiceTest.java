/*
 * Follows the location service through one session, from login to logout, with Robolectric's
 * LocationManager shadow giving each fix. Idling the main looper for simulated seconds drives the
 * service's interval. Logging in opens the driver menu, which starts MyService and asks for fine
 * location. After the grant, the menu stops that service and starts a new one, whose uploads reach
 * the server as driver 11's latitude, longitude and speed. Clearing isLoggedIn then stops further
 * uploads, so the server keeps the last position.
 */
package com.talvelia.tbms_driver;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The location service that the driver menu starts and restarts on the location grant, against the stand-in; Robolectric plays the device's position. */
@RunWith(RobolectricTestRunner.class)
public class MyServiceTest {

    @Before
    public void setUp() throws Exception {
        Screens.resetServer();
    }

    @Test
    public void aGrantAtTheMenusRequestStartsThePositionAndSpeedEachIntervalLoggedOutNothing() throws Exception {
        // Screens.next waits for the intent the login screen fires once the server accepts the
        // login, then builds the menu from it.
        Activity menu = Screens.next(Screens.login("driver1", "demo123"));
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent started = app.getNextStartedService();
        assertEquals(MyService.class.getName(), started.getComponent().getClassName());
        // The first instance is kept so it can be destroyed after the menu asks for it to stop, as
        // the system would.
        ServiceController<MyService> first = Robolectric.buildService(MyService.class, started).create().startCommand(0, 1);
        moveTo(51.5308, -0.1238);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(45));   // no permission yet: no further ticks

        ShadowActivity.PermissionsRequest asked = shadowOf(menu).getLastRequestedPermission();
        assertTrue(Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION));
        // Granting in the shadow application must come before the result callback, so that the
        // restarted service finds the permission held.
        app.grantPermissions(asked.requestedPermissions);
        menu.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // The grant produces a stop and then a new start; they are consumed in that order.
        assertEquals(MyService.class.getName(), app.getNextStoppedService().getComponent().getClassName());
        first.destroy();
        Robolectric.buildService(MyService.class, app.getNextStartedService()).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Uploads are answered off the main thread, so the test polls the server until the first
        // fix arrives.
        Screens.waitUntil(() -> Screens.driver("11").optString("latitude").equals("51.5308"));
        assertEquals("-0.1238", Screens.driver("11").getString("longitude"));
        // The first fix after the restart is uploaded with a speed of 0.
        assertEquals("0", Screens.driver("11").getString("speed"));

        moveTo(51.5453, -0.1238);   // a mile north
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
        Screens.waitUntil(() -> Screens.driver("11").optString("latitude").equals("51.5453"));
        assertEquals("91", Screens.driver("11").getString("speed"));   // 1.0019 miles in 40 s

        PreferenceManager.getDefaultSharedPreferences(menu).edit().putBoolean("isLoggedIn", false).commit();
        moveTo(51.4952, -0.1441);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
        // The real one-second sleep gives any upload from another thread time to land before the
        // check, and the idle then runs whatever it posted.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        // The position stays at the last fix sent while logged in, so nothing was sent after
        // logout.
        assertEquals("51.5453", Screens.driver("11").getString("latitude"));
    }

    /**
     * Each fix is stamped with the wall clock and delivered by the shadow to the listeners
     * registered with the location manager.
     */
    private static void moveTo(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }
}
