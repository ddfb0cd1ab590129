/*
 * Opens the plot queue screen against the server's seeded plots and waits for its expandable list
 * adapter before reading anything. The first test expands every group. It then reads the rows as
 * text and each group's background colour, expecting numbered queued drivers per plot and "No
 * drivers" for an empty plot. The second test checks that a key other than Back leaves the screen
 * open.
 */
package com.talvelia.tbms_driver;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The plot queues (Queue_Status) against the dispatch stand-in's plots. */
@RunWith(RobolectricTestRunner.class)
public class Queue_StatusTest {

    @Before
    public void setUp() throws Exception {
        Screens.resetServer();
        Screens.signIn();
    }

    @Test
    public void eachPlotWithItsColourAndQueuedDriversAndAnEmptyPlotEmpty() throws Exception {
        Queue_Status screen = Robolectric.buildActivity(Queue_Status.class).setup().get();
        ExpandableListView list = screen.findViewById(R.id.List);
        // The adapter appears only after the server's plot list is handled, so it is awaited
        // before being read.
        Screens.waitUntil(() -> list.getExpandableListAdapter() != null);
        ExpandableListAdapter plots = list.getExpandableListAdapter();
        assertEquals(3, plots.getGroupCount());
        for (int i = 0; i < 3; i++) {
            list.expandGroup(i);
        }
        // The condition is always true, so this runs the main looper just once, letting the
        // expanded children be laid out before the text is read.
        Screens.waitUntil(() -> true);
        assertEquals("King's Cross Rank\n1. Alex Morgan\n2. Sam Patel\nHeathrow Feeder Park\n1. Sam Patel\nVictoria Rank\nNo drivers\n",
                Screens.text(list));
        // "green" is drawn as #006600, any other colour as the server gives it
        assertEquals(Color.parseColor("#006600"), colour(plots.getGroupView(0, true, null, list)));
        // Plots 1 and 2 use colours given directly by the server, unlike plot 0.
        assertEquals(Color.parseColor("#CC6600"), colour(plots.getGroupView(1, true, null, list)));
        assertEquals(Color.parseColor("#990000"), colour(plots.getGroupView(2, true, null, list)));
    }

    private static int colour(View row) {
        // This works only while the row background is a ColorDrawable; any other drawable would
        // make the cast throw ClassCastException.
        return ((ColorDrawable) row.getBackground()).getColor();
    }

    @Test
    public void onlyTheBackKeyClosesTheScreen() throws Exception {
        Queue_Status screen = Robolectric.buildActivity(Queue_Status.class).setup().get();
        ExpandableListView list = screen.findViewById(R.id.List);
        Screens.waitUntil(() -> list.getExpandableListAdapter() != null);
        // Volume-up is one key that must not close the screen; Back, sent next, must close it.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(screen.isFinishing());
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(screen.isFinishing());
    }
}
