package com.talvelia.tbms_driver;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.FileWriter;
import java.io.Writer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (start.sh): launches the launcher screen under Robolectric and writes what it
 * shows to target/screen.txt. With -Dlogin=office:user:password it logs in and adds the next screen,
 * or the warning that refused the login.
 * Not a test: surefire runs it only when named.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Activity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        try (Writer out = new FileWriter("target/screen.txt")) {
            out.write("== " + screen.getClass().getSimpleName() + " ==\n" + Screens.text(screen.getWindow().getDecorView()));
            String login = System.getProperty("login", "");
            if (!login.isEmpty()) {
                String[] parts = login.split(":", 3);
                ((EditText) screen.findViewById(R.id.office_name)).setText(parts[0]);
                ((EditText) screen.findViewById(R.id.user_name)).setText(parts[1]);
                ((EditText) screen.findViewById(R.id.password)).setText(parts[2]);
                screen.findViewById(R.id.login).performClick();
                Screens.waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null || !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
                if (shadowOf(screen).peekNextStartedActivity() == null) {
                    out.write("== Warning ==\n" + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage() + "\n");
                    return;
                }
                Activity next = Screens.next(screen);
                Thread.sleep(1000);
                Screens.waitUntil(() -> true);
                out.write("== " + next.getClass().getSimpleName() + " ==\n" + Screens.text(next.getWindow().getDecorView()));
            }
        }
    }
}
