/*
 * Tests one inbox message's screen. Replying sends the typed text to the server and returns to the
 * inbox, while an empty reply is refused and the screen stays. Deleting needs a positive answer
 * before the message leaves both the server and the list. Every test opens the second inbox row
 * through openSecondMessage and reads the server's messages through Screens.state.
 */
package com.talvelia.tbms_driver;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** One message opened from the inbox: reply and delete, against the dispatch stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MessageDetailsTest {

    @Before
    public void setUp() throws Exception {
        Screens.resetServer();
        Screens.signIn();
    }

    /** Opens the inbox and taps its second row (message 302). */
    private Activity openSecondMessage() throws Exception {
        Message_List list = Robolectric.buildActivity(Message_List.class).setup().get();
        ListView rows = list.getListView();
        Screens.waitUntil(() -> rows.getAdapter() != null);
        // Row 1 is a laid-out child of the list; the text check below confirms the intended
        // message opened.
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        Activity details = Screens.next(list);
        assertEquals("Roadworks on Euston Road today, allow extra time.",
                ((EditText) details.findViewById(R.id.msg_box)).getText().toString());
        return details;
    }

    @Test
    public void respondSendsTheTypedReplyToTheOffice() throws Exception {
        Activity details = openSecondMessage();
        ((EditText) details.findViewById(R.id.msg_box)).setText("On my way & 50% there");
        details.findViewById(R.id.btn_respond_msg).performClick();

        AlertDialog answer = Screens.answer();
        assertEquals("Message sent Successfully", shadowOf(answer).getMessage());
        JSONArray messages = Screens.state("messages");
        // The reply is the newest entry and must come from the driver, with id 11 and the typed
        // text.
        JSONObject sent = messages.getJSONObject(messages.length() - 1);
        assertEquals("driver 11 On my way & 50% there", sent.getString("from") + " " + sent.getString("driver_id") + " " + sent.getString("msg_text"));
        answer.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        assertTrue(Screens.next(details) instanceof Message_List);
    }

    @Test
    public void anEmptyReplyGetsTheServersRefusalAndStays() throws Exception {
        Activity details = openSecondMessage();
        ((EditText) details.findViewById(R.id.msg_box)).setText("");
        details.findViewById(R.id.btn_respond_msg).performClick();

        AlertDialog answer = Screens.answer();
        assertEquals("Message could not be sent", shadowOf(answer).getMessage());
        answer.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        assertNull(shadowOf(details).getNextStartedActivity());
        // The count stays at 3, so the refused reply added nothing.
        assertEquals(3, Screens.state("messages").length());
    }

    @Test
    public void deleteAfterYesRemovesTheMessageAndTheListNoLongerShowsIt() throws Exception {
        Activity details = openSecondMessage();
        details.findViewById(R.id.btn_delete_msg).performClick();
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Warning", shadowOf(warning).getTitle());
        // Answering no keeps all three messages on the server.
        warning.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Screens.waitUntil(() -> true);
        assertEquals(3, Screens.state("messages").length());

        details.findViewById(R.id.btn_delete_msg).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Message_List after = (Message_List) Screens.next(details);
        assertEquals("Message deleted Successfully", ShadowToast.getTextOfLatestToast());
        Screens.waitUntil(() -> after.getListView().getAdapter() != null);
        // Only one message is left in the list, without the deleted message's text.
        assertEquals("Please call the office when you are free.\n", Screens.text(after.getListView()));
        assertEquals(2, Screens.state("messages").length());
    }
}
