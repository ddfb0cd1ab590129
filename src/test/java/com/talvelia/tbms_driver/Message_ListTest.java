/*
 * Opens the driver's inbox with signed-in preferences and checks what it shows once the server has
 * replied. Each check first waits on the main looper, because the screen fills its list only after
 * the request's answer comes back. One test expects driver 11's two seeded messages as one row
 * each, with the "not available" panel hidden. The other first deletes driver 12's only message
 * through the server's msg_delete request, then points the stored driver id at 12. It expects the
 * panel shown and no adapter set.
 */
package com.talvelia.tbms_driver;

import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The driver's inbox (Message_List) against the dispatch stand-in. */
@RunWith(RobolectricTestRunner.class)
public class Message_ListTest {

    @Before
    public void setUp() throws Exception {
        // Tests share one server, and the second test deletes a message, so every test starts from
        // the seed data.
        Screens.resetServer();
        Screens.signIn();
    }

    @Test
    public void showsTheDriversMessagesOneRowEach() throws Exception {
        Message_List list = Robolectric.buildActivity(Message_List.class).setup().get();
        ListView rows = list.getListView();
        // Reading the count before the reply is handled would see no adapter, so the test waits
        // for it first.
        Screens.waitUntil(() -> rows.getAdapter() != null);
        assertEquals(2, rows.getCount());
        // Screens.text writes one line per visible text, so the two messages come out as two
        // newline-ended lines in list order.
        assertEquals("Please call the office when you are free.\nRoadworks on Euston Road today, allow extra time.\n",
                Screens.text(rows));
        assertEquals(View.INVISIBLE, list.findViewById(R.id.not_available).getVisibility());
    }

    @Test
    public void withNoMessagesShowsTheNotAvailablePanel() throws Exception {
        // driver2's one message is deleted at the office
        new URL("http://dispatch.example/taxi_app/WebServices/WSv6.php?type=msg_delete&office_name=demo&msg_id=303").openStream().close();
        // The @Before left driver 11 signed in; commit writes 12 at once, so the screen built next
        // asks for the driver whose message was just deleted.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("home_driver_id", "12").commit();
        Message_List list = Robolectric.buildActivity(Message_List.class).setup().get();
        View none = list.findViewById(R.id.not_available);
        // The panel becomes visible only after the empty reply is handled, so the test polls for
        // it rather than reading it straight after setup.
        Screens.waitUntil(() -> none.getVisibility() == View.VISIBLE);
        assertNull(list.getListView().getAdapter());
    }
}
