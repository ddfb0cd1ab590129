/*
 * Shows the driver's expenses for a date range, fetched from the server, as a row count, a total
 * and a scrolling list. onCreate reads the driver id and office name from default shared
 * preferences, attaches an ExpenseAdapter to the list, fills both date fields with today's date
 * and sends the first request itself, so the screen opens on today's expenses. Picking a date only
 * rewrites a field; nothing is fetched until the show button is pressed, which sends whatever text
 * the two fields hold. callAPI's callback is the one place that updates the count, the total, the
 * rows and the no-data message.
 */
package com.talvelia.tbms_driver.activities;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.talvelia.tbms_driver.R;
import com.talvelia.tbms_driver.changes.ExpenseAdapter;
import com.talvelia.tbms_driver.network.ServiceGenerator;
import com.talvelia.tbms_driver.utils.Constants;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyExpensesActivity extends Activity {
    private Button menu;
    private RecyclerView recyclerView;
    TextView tvResults;
    /**
     * Dates are kept as text in "dd MMM yyyy" form; the pickers store their choice in stratdate
     * and enddate as well as in the fields, but requests read the field text. totalExpense holds
     * the last total from the server as text.
     */
    private String currentDate = "", stratdate, enddate,totalExpense;
    EditText edtDate, edtEndDate;
    Button btnshow;
    SharedPreferences sh;
    private TextView tvTotalExpense;
    String driverId, officeName;
    /**
     * Starts empty and is replaced as a whole by each response that has a body; the adapter gets
     * rows through showList, not by reading this field.
     */
    private List<DriverExpenseList> expensesList = new ArrayList<>(0);
    private ExpenseAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    TextView data_not_available;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_expenses);
        data_not_available = (TextView)findViewById(R.id.data_not_available);
        // Hidden until a request fails or returns no rows.
        data_not_available.setVisibility(View.GONE);
        sh=PreferenceManager.getDefaultSharedPreferences(this);
        tvResults = (TextView) findViewById(R.id.tvResults);
        tvTotalExpense = (TextView) findViewById(R.id.tvTotalExpense);
        menu = (Button)findViewById(R.id.menu);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myExpenses_Click();
            }
        });
        // Missing keys give "" rather than null, so the request is still built and sent with empty
        // values.
        driverId = sh.getString("home_driver_id", "");
        officeName = sh.getString("office_name", "");
        // Must run before callAPI at the end of onCreate, because the response callback hands rows
        // to mAdapter.
        initializeAdapterView();
        edtDate = (EditText)findViewById(R.id.edtDate);
        btnshow = (Button)findViewById(R.id.btnshow);
        btnshow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The end-date field is assigned further down in onCreate; this listener reads it
                // only when clicked, after onCreate has finished, so that order is enough.
                callAPI(Constants.driver_expense_list, officeName, driverId,edtDate.getText().toString(), edtEndDate.getText().toString());
            }
        });
        // For example "05 Mar 2024" in an English locale; both fields start with this value.
        currentDate = currentDate();
        edtDate.setFocusable(false);
        edtDate.setText(currentDate);


        edtDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker always opens on today's date, not on the date already in the field.
                Calendar newCalendar = Calendar.getInstance();

                int year = newCalendar.get(Calendar.YEAR);
                int month = newCalendar.get(Calendar.MONTH);
                int day = newCalendar.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog fromDatePickerDialog = new DatePickerDialog(MyExpensesActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int i, int i1, int i2) {
                        String myFormat = "dd-MM-yyyy"; // format of the picked date string
                        String myFormatt = "dd MMM yyyy"; // shown in the field and sent to the API
                        // The picker passes the year, a zero-based month and the day, so the month
                        // is raised by one. For 2024, month index 2, day 5 this gives "5-3-2024";
                        // SimpleDateFormat's lenient parse accepts the single digits against
                        // "dd-MM-yyyy", and the field shows "05 Mar 2024".
                        String YellowDate = "" + i2 + "-" + (i1 + 1) + "-" + i;

                        SimpleDateFormat sdf = new SimpleDateFormat(myFormat);
                        SimpleDateFormat sdff = new SimpleDateFormat(myFormatt);
                        try {
                            Date date = sdf.parse(YellowDate);
                            stratdate = sdff.format(date);
                            edtDate.setText(stratdate);

                        } catch (ParseException e) {
                            // On a parse failure the field keeps its previous text.
                            e.printStackTrace();
                        }
                    }
                }, year, month, day);
                fromDatePickerDialog.show();
            }
        });

        edtEndDate = (EditText)findViewById(R.id.edtEndDate);
        edtEndDate.setFocusable(false);
        edtEndDate.setText(currentDate);
        edtEndDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same conversion as the start-date picker; the end date is not compared with the
                // start date.
                Calendar newCalendar = Calendar.getInstance();

                int year = newCalendar.get(Calendar.YEAR);
                int month = newCalendar.get(Calendar.MONTH);
                int day = newCalendar.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog endDatePickerDialog = new DatePickerDialog(MyExpensesActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int i, int i1, int i2) {
                        String myFormat = "dd-MM-yyyy"; // format of the picked date string
                        String myFormatt = "dd MMM yyyy"; // shown in the field and sent to the API
                        String YellowDate = "" + i2 + "-" + (i1 + 1) + "-" + i;

                        SimpleDateFormat sdf = new SimpleDateFormat(myFormat);
                        SimpleDateFormat sdff = new SimpleDateFormat(myFormatt);
                        try {
                            Date date = sdf.parse(YellowDate);
                            enddate = sdff.format(date);
                            edtEndDate.setText(enddate);

                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }, year, month, day);
                endDatePickerDialog.show();

            }
        });

        // Initial load, with both fields still at today's date.
        callAPI(Constants.driver_expense_list,officeName,driverId,edtDate.getText().toString(),edtEndDate.getText().toString());
    }

    /**
     * Opens the form for a new expense and closes this screen; after a successful save the form
     * starts a new list screen, whose onCreate loads the data again.
     */
    public void myExpenses_Click() {
        startActivity(new Intent(this, MyExpensesDetail.class));
        finish();

    }

    /**
     * Uses the default locale, so month names follow the device language.
     */
    private String currentDate() {
        String myFormat = "dd MMM yyyy"; // current date is shown in this format
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat);
        Date date = new Date();
        return sdf.format(date);
    }
    public void initializeAdapterView() {
        mLayoutManager=new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        mAdapter=new ExpenseAdapter();
        recyclerView.setAdapter(mAdapter);
    }

    /**
     * The parameter shadows the field, so the adapter gets exactly the list passed in.
     */
    private void showList(List<DriverExpenseList> expensesList) {
        mAdapter.setList(expensesList);
    }
    /*Call api*/
    public void callAPI(String actionode, String officeName, String driverId, String strDate,String endDate) {
        // The request is queued and this method returns at once; strDate and endDate are sent as
        // the text shown in the fields.
        Call<DriverExpenseListResponse> call = ServiceGenerator.getService().driver_expense_list(actionode, officeName, driverId,strDate,endDate);

        call.enqueue(new Callback<DriverExpenseListResponse>() {
            @Override
            public void onResponse(Call<DriverExpenseListResponse> call, Response<DriverExpenseListResponse> response) {
                // A response without a body, for example from an HTTP error, is handled as a
                // failure, which only shows the no-data message.
                if (response.body() == null) {
                    onFailure(call, new retrofit2.HttpException(response));
                    return;
                }
                // Both the rows and the total come from the same response body.
                expensesList = response.body().getdATA();
                totalExpense= response.body().getTotalexpense();
                // A null or empty total clears the one shown before.
                if(totalExpense != null && !totalExpense.equals(""))
                {
                    tvTotalExpense.setText(totalExpense);
                }
                else
                {
                    tvTotalExpense.setText("");
                }

                // A null or empty list shows the no-data message and clears the count and rows.
                if(expensesList != null && expensesList.size() >0)
                {
                    data_not_available.setVisibility(View.GONE);
                    // The count is the number of rows received; three rows show "3".
                    tvResults.setText(expensesList.size() + "");
                    showList(expensesList);

                }
                else
                {
                    tvResults.setText("0");
                    // An empty list is passed so rows from an earlier request do not stay visible.
                    showList(new ArrayList<DriverExpenseList>());
                    data_not_available.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Call<DriverExpenseListResponse> call, Throwable t) {
                // Only the message is shown; the count, total and rows from the last response with
                // a body are left as they were.
                data_not_available.setVisibility(View.VISIBLE);
            }
        });
    }
}
