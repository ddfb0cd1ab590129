/*
 * Calls WebService.checkDriverLogin directly against the reset server and checks the fields of the
 * JSON it returns. The base address is written to the URL_NEW preference before the WebService is
 * built.
 */
package com.talvelia.tbms_driver;

import android.content.Context;
import android.preference.PreferenceManager;

import com.talvelia.tbms_driver.utils.Constants;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * WebService.checkDriverLogin against the dispatch stand-in (stubs/server/run.sh start), with the
 * demo login from stubs/server/seed.json.
 */
@RunWith(RobolectricTestRunner.class)
public class WebServiceLoginTest {

    private WebService webService;

    @Before
    public void setUp() throws Exception {
        Screens.resetServer();
        Context context = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(Constants.URL_NEW, Constants.BASE_URL + "?").commit();
        webService = new WebService(context);
    }

    @Test
    public void rightPasswordLogsIn() throws Exception {
        // The call runs on the test thread and returns the parsed reply.
        JSONObject reply = webService.checkDriverLogin("driver1", "demo123", "demo", "token-1");
        assertEquals("Login Successfully", reply.getString("msg"));
        assertEquals("11", reply.getString("driver_id"));
        assertEquals("Alex Morgan", reply.getString("name"));
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        JSONObject reply = webService.checkDriverLogin("driver1", "wrong", "demo", "token-1");
        assertEquals("Invalid Username or Password", reply.getString("msg"));
        // A refused login returns a message and no driver_id field.
        assertFalse(reply.has("driver_id"));
    }
}
