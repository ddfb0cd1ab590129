/*
 * Drives the expense list through Robolectric, with the server reset and the driver signed in. The
 * list loads as soon as it opens. Tests then move the start or end date with the real date picker,
 * press show, and wait until the total, the count and the rows match the server's answer. The
 * helpers shown and pick read a field's text and set a date field.
 */
package com.talvelia.tbms_driver.activities;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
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

import java.time.LocalDate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The driver's expenses between two dates (seed, driver 11: Fuel 45.20 today, Car wash 8.00 two days ago). */
@RunWith(RobolectricTestRunner.class)
public class MyExpensesActivityTest {

    @Before
    public void setUp() throws Exception {
        Screens.resetServer();
        Screens.signIn();
    }

    @Test
    public void showsTheExpensesBetweenTheChosenDatesWithTheServersTotal() throws Exception {
        MyExpensesActivity list = Robolectric.buildActivity(MyExpensesActivity.class).setup().get();
        // On load only today's expense is in range, so the total is the single 45.20.
        Screens.waitUntil(() -> shown(list, R.id.tvTotalExpense).equals("45.20"));
        assertEquals("1", shown(list, R.id.tvResults));
        assertTrue(Screens.text(list.getWindow().getDecorView()).contains("Fuel"));

        // Moving the start two days back brings in the older expense: 45.20 + 8.00 = 53.20, across
        // 2 rows.
        pick(list, R.id.edtDate, 2);
        list.findViewById(R.id.btnshow).performClick();
        Screens.waitUntil(() -> shown(list, R.id.tvTotalExpense).equals("53.20"));
        assertEquals("2", shown(list, R.id.tvResults));
        assertEquals(2, ((RecyclerView) list.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        assertTrue(Screens.text(list.getWindow().getDecorView()).contains("Car wash"));
    }

    @Test
    public void aRangeWithNoneClearsTheRowsCountAndTotalShownBefore() throws Exception {
        MyExpensesActivity list = Robolectric.buildActivity(MyExpensesActivity.class).setup().get();
        Screens.waitUntil(() -> shown(list, R.id.tvResults).equals("1"));

        // From ten days back to five days back, both seed expenses (today and two days ago) fall
        // outside the range.
        pick(list, R.id.edtDate, 10);
        pick(list, R.id.edtEndDate, 5);
        list.findViewById(R.id.btnshow).performClick();
        // The empty answer must reset the count and total to 0 rather than leave the earlier 1 and
        // 45.20 on screen.
        Screens.waitUntil(() -> list.findViewById(R.id.data_not_available).getVisibility() == View.VISIBLE);
        assertEquals("0", shown(list, R.id.tvResults));
        assertEquals("0.00", shown(list, R.id.tvTotalExpense));
        assertFalse(Screens.text(list.getWindow().getDecorView()).contains("Fuel"));
    }

    @Test
    public void aServerErrorShowsTheNoDataMessage() throws Exception {
        // The failure is set before the screen is built, so the first load itself fails.
        Screens.fail("driver_expense_list_android");
        MyExpensesActivity list = Robolectric.buildActivity(MyExpensesActivity.class).setup().get();
        Screens.waitUntil(() -> list.findViewById(R.id.data_not_available).getVisibility() == View.VISIBLE);
    }

    static String shown(MyExpensesActivity list, int id) {
        return ((TextView) list.findViewById(id)).getText().toString();
    }

    /** Picks the day so many days back in the field's date picker, as the driver would. */
    static void pick(MyExpensesActivity list, int field, int daysBack) {
        list.findViewById(field).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        LocalDate d = LocalDate.now().minusDays(daysBack);
        // DatePicker months start at 0 while LocalDate's start at 1; for March, getMonthValue()
        // gives 3 and the picker gets 2.
        picker.updateDate(d.getYear(), d.getMonthValue() - 1, d.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the queued main-thread work so the field shows the chosen date before the caller
        // continues.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
