/*
 * Makes Robolectric's MediaPlayer shadow fetch every source URL from the server, so only a note
 * the server really serves gets media info. The tests cover listing driver 11's two seeded notes
 * and playing one. They check that Screens.fail produces an HTTP 500 toast for both the list and
 * the upload. They also record a note by pressing and releasing the button and expect a third row
 * that is still listed when the screen is opened again.
 */
package com.talvelia.tbms_driver.activities;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.talvelia.tbms_driver.R;
import com.talvelia.tbms_driver.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Voice notes against the dispatch stand-in (seed, driver 11: two notes of half a second). */
@RunWith(RobolectricTestRunner.class)
public class AdioRecordActivityTest {

    @Before
    public void setUp() throws Exception {
        Screens.resetServer();
        Screens.signIn();
        // The device plays what the server serves: a note it cannot fetch cannot be played.
        Field url = DataSource.class.getDeclaredField("dataSource");
        // The field is private, and reading it is the only way to get the source's URL string.
        url.setAccessible(true);
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            try (InputStream in = new URL((String) url.get(source)).openStream()) {
                // The duration is one millisecond per 16 bytes, with no preparation delay; for
                // example 8000 bytes give 500 ms.
                return new ShadowMediaPlayer.MediaInfo(in.readAllBytes().length / 16, 0);
            } catch (Exception e) {
                // A source that cannot be fetched gets no media info.
                return null;
            }
        });
    }

    @Test
    public void listsTheDriversNotesAndTappingOnePlaysIt() throws Exception {
        Activity screen = Robolectric.buildActivity(AdioRecordActivity.class).setup().get();
        RecyclerView rows = screen.findViewById(R.id.rv);
        // RecyclerView adds rows only after the reply is handled and laid out, so the test waits
        // for two children.
        Screens.waitUntil(() -> rows.getChildCount() == 2);
        assertTrue(Screens.text(rows).contains("Pickup changed, listen please"));

        rows.getChildAt(0).performClick();
        // Tapping a row opens the playback dialog, and its status label changes once playback
        // starts.
        TextView status = ShadowDialog.getLatestDialog().findViewById(R.id.tvStatus);
        Screens.waitUntil(() -> status.getText().toString().equals("Playing..."));
    }

    @Test
    public void serverErrorsOfTheListAndTheUploadAreShown() throws Exception {
        // The failure applies only to the next list request, so the second screen below loads
        // normally.
        Screens.fail("voice_msgs_list");
        Robolectric.buildActivity(AdioRecordActivity.class).setup();
        Screens.waitUntil(() -> "HTTP 500 Internal Server Error".equals(ShadowToast.getTextOfLatestToast()));
        // Clearing the toast stops the later wait from matching this first error.
        ShadowToast.reset();

        Activity screen = Robolectric.buildActivity(AdioRecordActivity.class).setup().get();
        RecyclerView rows = screen.findViewById(R.id.rv);
        Screens.waitUntil(() -> rows.getChildCount() == 2);
        // The failure is set up only after the list has loaded, so only the upload request gets
        // the 500.
        Screens.fail("send_voice_msg");
        View button = screen.findViewById(R.id.audio_record_button);
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // The down and up events are 900 ms apart, which counts as a hold that records and then
        // sends on release.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 900, MotionEvent.ACTION_UP, 5, 5, 0));
        Screens.waitUntil(() -> "HTTP 500 Internal Server Error".equals(ShadowToast.getTextOfLatestToast()));
        // A failed upload adds no row to the list.
        assertEquals(2, rows.getChildCount());
    }

    @Test
    public void holdingTheButtonRecordsAndReleasingSendsTheNote() throws Exception {
        Activity screen = Robolectric.buildActivity(AdioRecordActivity.class).setup().get();
        RecyclerView rows = screen.findViewById(R.id.rv);
        Screens.waitUntil(() -> rows.getChildCount() == 2);
        View button = screen.findViewById(R.id.audio_record_button);
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 900, MotionEvent.ACTION_UP, 5, 5, 0));
        Screens.waitUntil(() -> rows.getChildCount() == 3);
        // The new note comes after the two seeded ones, at index 2.
        assertTrue(Screens.text(rows.getChildAt(2)).contains("Alex Morgan to Office"));

        Activity again = Robolectric.buildActivity(AdioRecordActivity.class).setup().get();
        RecyclerView listed = again.findViewById(R.id.rv);
        // A fresh screen lists three notes, which shows the server kept the upload.
        Screens.waitUntil(() -> listed.getChildCount() == 3);
    }
}
