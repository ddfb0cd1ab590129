/*
 * Covers adding an expense. The form is filled through fill, optionally given a time or a gallery
 * picture, and saved. After a save the screen opens the next activity, which is the list, where
 * the new total and row are checked. The stored record is read from the server's state endpoint.
 * Error tests check that an empty name or amount is refused and that a server error keeps the form
 * open.
 */
package com.talvelia.tbms_driver.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.talvelia.tbms_driver.R;
import com.talvelia.tbms_driver.Screens;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.Base64;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Adding an expense against the dispatch stand-in (seed, driver 11: Fuel 45.20 today). */
@RunWith(RobolectricTestRunner.class)
public class MyExpensesDetailTest {

    @Before
    public void setUp() throws Exception {
        Screens.resetServer();
        Screens.signIn();
    }

    @Test
    public void anExpenseSavedFromTheListShowsInTheListAndTotal() throws Exception {
        Activity list = Robolectric.buildActivity(MyExpensesActivity.class).setup().get();
        // The list's menu button opens the detail form.
        list.findViewById(R.id.menu).performClick();
        Activity detail = Screens.next(list);
        fill(detail, "Toll", "4.50", "Dartford crossing");
        detail.findViewById(R.id.edtTime).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // 7:05 must reach the server zero-padded as "07:05" (checked below).
        time.updateTime(7, 5);
        time.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        detail.findViewById(R.id.btnSave).performClick();

        Activity after = Screens.next(detail);
        // 45.20 + 4.50 = 49.70, with 2 rows now.
        Screens.waitUntil(() -> ((TextView) after.findViewById(R.id.tvTotalExpense)).getText().toString().equals("49.70"));
        assertEquals("2", ((TextView) after.findViewById(R.id.tvResults)).getText().toString());
        assertTrue(Screens.text(after.getWindow().getDecorView()).contains("Dartford crossing"));
        JSONArray stored = state().getJSONArray("expenses");
        // The new expense is taken as the last stored entry.
        assertEquals("07:05", stored.getJSONObject(stored.length() - 1).getString("expense_time"));
    }

    @Test
    public void aPictureChosenFromTheGalleryIsUploadedAndServedBack() throws Exception {
        File png = File.createTempFile("receipt", ".png");
        byte[] bytes = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");
        // The decoded bytes go to a temp file so they can be compared byte for byte with what the
        // server serves back.
        Files.write(png.toPath(), bytes);
        Activity detail = Robolectric.buildActivity(MyExpensesDetail.class).setup().get();
        fill(detail, "Parking", "6.00", "Receipt");
        detail.findViewById(R.id.ivCameraIcon).performClick();
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 of the chooser opens the gallery request, and its result is delivered with the
        // file's URI.
        shadowOf(chooser).clickOnItem(1);
        Intent asked = shadowOf(detail).getNextStartedActivity();
        shadowOf(detail).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        detail.findViewById(R.id.btnSave).performClick();

        Activity after = Screens.next(detail);
        // 45.20 + 6.00 = 51.20.
        Screens.waitUntil(() -> ((TextView) after.findViewById(R.id.tvTotalExpense)).getText().toString().equals("51.20"));
        JSONArray stored = state().getJSONArray("expenses");
        String file = stored.getJSONObject(stored.length() - 1).getString("expense_attachment");
        assertArrayEquals(bytes, new URL("http://dispatch.example/taxi_app/uploads/" + file).openStream().readAllBytes());
    }

    @Test
    public void anExpenseWithoutNameOrAmountIsRefusedByTheServer() throws Exception {
        // Each case gets a fresh form, one with the name blank and one with the amount blank.
        for (String[] form : new String[][]{{"", "4.50"}, {"Toll", ""}}) {
            Activity detail = Robolectric.buildActivity(MyExpensesDetail.class).setup().get();
            fill(detail, form[0], form[1], "");
            detail.findViewById(R.id.btnSave).performClick();
            // The form moves on to the next screen even when the server refuses, and the refusal
            // shows as a toast.
            Screens.next(detail);
            assertEquals("Expense could not be added", ShadowToast.getTextOfLatestToast());
        }
        // The count is unchanged from the seed, so neither refused expense was stored.
        assertEquals(3, state().getJSONArray("expenses").length());
    }

    @Test
    public void aServerErrorOnEitherSaveIsShownAndTheFormStays() throws Exception {
        Activity detail = Robolectric.buildActivity(MyExpensesDetail.class).setup().get();
        fill(detail, "Toll", "4.50", "");
        // The failure is set right before the save. It is set again before the second save because
        // one request uses it up.
        Screens.fail("create_driver_expense");
        detail.findViewById(R.id.btnSave).performClick();
        Screens.waitUntil(() -> "HTTP 500 Internal Server Error".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(detail.isFinishing());

        // Clears the first error toast so the second wait cannot match it.
        ShadowToast.reset();
        // An empty temp file is enough to make this save carry an attachment.
        File png = File.createTempFile("receipt", ".png");
        detail.findViewById(R.id.ivCameraIcon).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        Screens.fail("create_driver_expense");
        detail.findViewById(R.id.btnSave).performClick();
        Screens.waitUntil(() -> "HTTP 500 Internal Server Error".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(detail.isFinishing());
        // Neither failed save added a record.
        assertEquals(3, state().getJSONArray("expenses").length());
    }

    static void fill(Activity detail, String name, String amount, String note) {
        ((EditText) detail.findViewById(R.id.edtExpenseTile)).setText(name);
        ((EditText) detail.findViewById(R.id.expenseAmount)).setText(amount);
        ((EditText) detail.findViewById(R.id.edtNotes)).setText(note);
    }

    static JSONObject state() throws Exception {
        // Fetches the server's whole state as one JSON object; tests pick the expenses array from
        // it.
        return new JSONObject(new String(new URL("http://dispatch.example/stub/state").openStream().readAllBytes(), "UTF-8"));
    }
}
