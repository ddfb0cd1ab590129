/*
 * Exercises the change-password form as the login screen's button opens it. One test makes a
 * successful change, after which only the new password logs in. Another checks the form's own
 * validation and the server's refusals. A third uses a password holding characters that have
 * meaning in a query string. fill sets the five fields in a fixed order, and shown reads a
 * dialog's message.
 */
package com.talvelia.tbms_driver;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The change-password form, opened from the login screen, against the dispatch stand-in. */
@RunWith(RobolectricTestRunner.class)
public class Change_PasswordTest {

    @Before
    public void setUp() throws Exception {
        Screens.resetServer();
    }

    @Test
    public void theNewPasswordWorksAtTheLoginAndTheOldOneNoLonger() throws Exception {
        Activity form = open();
        fill(form, "demo", "driver1", "demo123", "newpass7", "newpass7");
        form.findViewById(R.id.change_password).performClick();
        // The success dialog's neutral button returns to the login screen and closes the form.
        AlertDialog done = Screens.answer();
        assertEquals("Your password changed successfully.", shown(done));
        done.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        assertTrue(Screens.next(form) instanceof MainActivity);
        assertTrue(form.isFinishing());

        // Logging in with the old password now fails and the new one reaches the driver menu.
        // menuLoaded waits for the menu's first fetch to finish before the test ends.
        Screens.login("driver1", "demo123");
        assertEquals("Invalid Username or Password", shown(Screens.answer()));
        assertTrue(Screens.next(Screens.login("driver1", "newpass7")) instanceof Driver_Menu);
        MainActivityTest.menuLoaded();
    }

    @Test
    public void emptyFieldsAMismatchAndAWrongOldPasswordAreRefused() throws Exception {
        Activity form = open();
        // With every field empty, the office name is the first one reported.
        form.findViewById(R.id.change_password).performClick();
        assertEquals("Please Enter Office Name", shown(ShadowAlertDialog.getLatestAlertDialog()));
        fill(form, "demo", "driver1", "demo123", "newpass7", "");
        form.findViewById(R.id.change_password).performClick();
        assertEquals("Please Enter Confirm Password", shown(ShadowAlertDialog.getLatestAlertDialog()));
        fill(form, "demo", "driver1", "demo123", "newpass7", "newpass8");
        form.findViewById(R.id.change_password).performClick();
        // Both new-password fields are filled but differ from each other.
        assertEquals("New Password and Confirm New Password are not matching", shown(ShadowAlertDialog.getLatestAlertDialog()));

        fill(form, "demo", "driver1", "wrong", "newpass7", "newpass7");
        form.findViewById(R.id.change_password).performClick();
        assertEquals("Old password is incorrect Please try again.", shown(Screens.answer()));
        // The server refused the old password, so the stored password is unchanged.
        assertEquals("demo123", Screens.driver("11").optString("password"));

        // The previous reply dialog is closed before the next attempt.
        Screens.answer().dismiss();
        // With the endpoint failing, the form shows its own could-not-change message instead of a
        // server reply.
        Screens.fail("driver_changepass");
        fill(form, "demo", "driver1", "demo123", "newpass7", "newpass7");
        form.findViewById(R.id.change_password).performClick();
        assertEquals("Your password could not be changed. Please try again.", shown(Screens.answer()));
    }

    @Test
    public void aPasswordWithAnAmpersandAndAHashIsKeptWhole() throws Exception {
        Activity form = open();
        // The & and # must reach the server as part of the value, not as a new parameter or a
        // fragment, or the stored password would be cut short at that character.
        fill(form, "demo", "driver1", "demo123", "new&pass#1", "new&pass#1");
        form.findViewById(R.id.change_password).performClick();
        assertEquals("Your password changed successfully.", shown(Screens.answer()));
        assertEquals("new&pass#1", Screens.driver("11").optString("password"));
        assertTrue(Screens.next(Screens.login("driver1", "new&pass#1")) instanceof Driver_Menu);
        MainActivityTest.menuLoaded();
    }

    /** The form as the login screen's Change password button opens it. */
    private static Activity open() throws Exception {
        Activity login = Robolectric.buildActivity(MainActivity.class).setup().get();
        login.findViewById(R.id.change_password).performClick();
        // The activity the login screen started is the form.
        return Screens.next(login);
    }

    private static void fill(Activity form, String... values) {
        // The ids follow the order office, user, old, new, confirm, so values needs at least five
        // entries in that same order.
        int[] ids = {R.id.office_name, R.id.user_name, R.id.old_password, R.id.new_password, R.id.confirm_password};
        for (int i = 0; i < ids.length; i++) {
            ((EditText) form.findViewById(ids[i])).setText(values[i]);
        }
    }

    private static String shown(AlertDialog dialog) {
        // getMessage returns a CharSequence. String.valueOf makes it comparable to the expected
        // String, and gives "null" when no message is set.
        return String.valueOf(shadowOf(dialog).getMessage());
    }
}
