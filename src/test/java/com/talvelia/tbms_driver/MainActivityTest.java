/*
 * Tests the login screen: a demo login reaching Driver_Menu with the driver's name, and field
 * checks with a wrong password refused. It also covers a saved session skipping the login, an
 * expired account refused both at login and at a saved session's start, and the forgot-password
 * reply. Each test starts from a reset server and uses Screens.login and Screens.answer for logins
 * and reply dialogs. Tests that reach the menu call menuLoaded before ending.
 */
package com.talvelia.tbms_driver;

import android.app.Activity;
import android.app.AlertDialog;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The login screen against the dispatch stand-in, with the seed's demo login. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        Screens.resetServer();
    }

    @Test
    public void demoLoginOpensTheDriverMenuWithTheDriversName() throws Exception {
        Activity login = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.office_name)).setText("demo");
        ((EditText) login.findViewById(R.id.user_name)).setText("driver1");
        ((EditText) login.findViewById(R.id.password)).setText("demo123");
        login.findViewById(R.id.login).performClick();

        Activity menu = Screens.next(login);
        assertTrue(menu instanceof Driver_Menu);
        assertEquals("Alex Morgan", ((TextView) menu.findViewById(R.id.tvDriverName)).getText().toString());
        // The test ends only after the menu's own fetch has finished.
        menuLoaded();
    }

    @Test
    public void emptyFieldsAreWarnedAndAWrongPasswordIsRefused() throws Exception {
        Activity login = Robolectric.buildActivity(MainActivity.class).setup().get();
        login.findViewById(R.id.login).performClick();
        // With an empty form the office name is checked first; once office and user are filled,
        // the missing password is reported next, and no screen is started.
        assertEquals("Please Enter Office Name", shown(ShadowAlertDialog.getLatestAlertDialog()));
        ((EditText) login.findViewById(R.id.office_name)).setText("demo");
        ((EditText) login.findViewById(R.id.user_name)).setText("driver1");
        login.findViewById(R.id.login).performClick();
        assertEquals("Please Enter Password", shown(ShadowAlertDialog.getLatestAlertDialog()));
        assertNull(shadowOf(login).getNextStartedActivity());

        Activity refused = Screens.login("driver1", "demo456");
        assertEquals("Invalid Username or Password", shown(Screens.answer()));
        assertNull(shadowOf(refused).getNextStartedActivity());
    }

    @Test
    public void aSavedSessionSkipsTheLoginOnTheNextStart() throws Exception {
        Activity menu = Screens.next(Screens.login("driver2", "demo456"));
        menuLoaded();
        shadowOf(menu).clearNextStartedActivities(); // the menu's own prompts, so that only the next start's screen is read
        Activity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The second start goes straight to the menu and finishes the login screen.
        assertTrue(Screens.next(again) instanceof Driver_Menu);
        assertTrue(again.isFinishing());
    }

    @Test
    public void anExpiredDriverIsRefusedWithTheExpiryDate() throws Exception {
        Activity refused = Screens.login("driver3", "demo789");
        assertEquals("Your account expired on 2020-06-30. Please contact your office.", shown(Screens.answer()));
        assertNull(shadowOf(refused).getNextStartedActivity());
        // The refusal leaves the login session at "no" and saves no driver id.
        assertEquals("no", new DatabaseHandler(refused).getLoginSession());
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(refused).getString("home_driver_id", ""));
    }

    @Test
    public void anExpiredDriversSavedSessionIsEndedAtTheNextStart() throws Exception {
        // These preferences and the session flag are what a sign-in would have left for driver 13,
        // whose account has expired.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("home_driver_id", "13").putString("office_name", "demo").commit();
        new DatabaseHandler(RuntimeEnvironment.getApplication()).updateLoginSession("yes");
        Activity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Your account expired on 2020-06-30. Please contact your office.", shown(Screens.answer()));
        assertNull(shadowOf(again).getNextStartedActivity());
        // Unlike a valid saved session, the login screen stays open so the driver can sign in
        // again.
        assertFalse(again.isFinishing());
        assertEquals("no", new DatabaseHandler(again).getLoginSession());
    }

    @Test
    public void forgotPasswordShowsTheServersReply() throws Exception {
        Activity login = Robolectric.buildActivity(MainActivity.class).setup().get();
        login.findViewById(R.id.forgot_password).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(ask).getView()).setText("sam@dispatch.example");
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Password reset details have been sent to sam@dispatch.example", shown(Screens.answer()));
        // The server records a reset for driver 12, the driver behind that address.
        assertFalse(Screens.driver("12").optString("password_reset").isEmpty());
    }

    /** Waits for the driver menu's break-state fetch, so that no reply reaches the next test. */
    static void menuLoaded() throws InterruptedException {
        // A non-empty status preference means the break-state reply has been stored.
        Screens.waitUntil(() -> !PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("status", "").isEmpty());
    }

    private static String shown(AlertDialog dialog) {
        // String.valueOf turns a missing message into "null", so the comparison fails instead of
        // throwing.
        return String.valueOf(shadowOf(dialog).getMessage());
    }
}
