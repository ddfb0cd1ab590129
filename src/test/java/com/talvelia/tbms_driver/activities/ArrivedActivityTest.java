/*
 * Drives the arrived screen through Robolectric against the dispatch server. Each test starts from
 * reset server data and a signed-in driver, opens the screen for one job, presses the on-board
 * button, then checks the next screen and the job record the server now holds.
 */
package com.talvelia.tbms_driver.activities;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.talvelia.tbms_driver.R;
import com.talvelia.tbms_driver.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The arrived stage against the dispatch stand-in: job 1005 is driver1's, at the pickup (dispatch 4). */
@RunWith(RobolectricTestRunner.class)
public class ArrivedActivityTest {

    @Before
    public void setUp() throws Exception {
        // Reset comes before sign-in so every test starts from the seed record of job 1005, not
        // from one an earlier test changed.
        Screens.resetServer();
        Screens.signIn();
    }

    @Test
    public void passengerOnBoardMovesTheJobToDispatch0AndOpensPickedUp() throws Exception {
        Activity screen = Robolectric.buildActivity(ArrivedActivity.class, new Intent().putExtra("job_id", "1005")).setup().get();
        TextView name = screen.findViewById(R.id.name);
        // The job loads asynchronously, so this waits until the passenger name has arrived before
        // pressing the button.
        Screens.waitUntil(() -> name.getText().toString().equals("Tom Baker"));
        screen.findViewById(R.id.btn_arrived).performClick();
        Activity next = Screens.next(screen);
        assertTrue(next instanceof PickedUpActivity);
        assertEquals("1005", next.getIntent().getStringExtra("job_id"));
        // The server record is checked, not the screen: dispatch goes from 4 to "0".
        assertEquals("0", Screens.job("1005").getString("dispatch"));
    }
}
