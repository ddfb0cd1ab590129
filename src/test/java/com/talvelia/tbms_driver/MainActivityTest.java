package com.talvelia.tbms_driver;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
    }
}
