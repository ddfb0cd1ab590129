/*
 * Lets the driver record a new expense with a title, amount, date, time, notes and an optional
 * image, then sends it to the server. The date and time fields start at the current moment and are
 * made non-focusable, so they change only through their pickers. Tapping the camera icon asks
 * imageLoader for an image; a path that reaches the listener is kept in expenseAttachment and file
 * and previewed in the icon. Save picks one of two callAPI overloads depending on whether an image
 * was chosen, and both end the same way: a non-empty server message is shown in a toast, the
 * expense list is started again and this screen closes.
 */
package com.talvelia.tbms_driver.activities;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TimePicker;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.talvelia.tbms_driver.R;
import com.talvelia.tbms_driver.changes.CreateDriverResponse;
import com.talvelia.tbms_driver.network.ServiceGenerator;
import com.talvelia.tbms_driver.utils.Constants;
import com.talvelia.tbms_driver.utils.imageSelection.ImageLoaderFromDeviceGoogle;
import com.talvelia.tbms_driver.utils.imageSelection.ImageSelectListener;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyExpensesDetail extends Activity {
    private ImageView ivCameraIcon;
    private ProgressBar pb;
    /**
     * expenseAttachment stays "" until an image path arrives; Save uses that empty string to
     * choose the request without a file.
     */
    private String currentDate = "", expenseAttachment = "";
    private ImageLoaderFromDeviceGoogle imageLoader;
    /**
     * Set together with expenseAttachment, so whenever expenseAttachment is non-empty this points
     * at the same path.
     */
    private File file;
    String driverId, officeName;
    SharedPreferences sh;
    /**
     * Formats the starting time in 24-hour form, for example 14:05; static, so shared by every
     * instance.
     */
    private static final DateFormat sdf = new SimpleDateFormat("HH:mm");
    Button btnExit, btnSave;
    EditText edtTime, edtDate, edtExpenseTile, edtNotes, expenseAmount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_expenses_detail);
        sh = PreferenceManager.getDefaultSharedPreferences(this);
        // Missing keys give "", which is then sent as the driver id and office name.
        driverId = sh.getString("home_driver_id", "");
        officeName = sh.getString("office_name", "");
        edtExpenseTile = (EditText) findViewById(R.id.edtExpenseTile);
        expenseAmount = (EditText) findViewById(R.id.expenseAmount);
        ivCameraIcon = (ImageView) findViewById(R.id.ivCameraIcon);
        ivCameraIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // imageLoader is created a few lines below, still inside onCreate, so it exists
                // before any tap can reach this listener.
                imageLoader.selectImage();
            }
        });

        // The loader is tied to this activity; onActivityResult at the end of the class passes
        // each result on to it.
        imageLoader = new ImageLoaderFromDeviceGoogle(this, false, new ImageSelectListener() {
            @Override
            public void onImageSelected(String filePath, boolean isCamera) {
                // A null or empty path is ignored, so an earlier choice and its preview stay in
                // place.
                if (filePath != null && !filePath.isEmpty()) {
                    expenseAttachment = filePath;
                    file = new File(filePath);
                    // Replaces the camera icon with a preview of the chosen image.
                    load(filePath, ivCameraIcon);
                }
            }
        });

        edtDate = (EditText) findViewById(R.id.edtDate);
        currentDate = currentDate();
        edtDate.setText(currentDate);
        edtDate.setFocusable(false);
        edtDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens on today's date whatever the field currently shows.
                Calendar newCalendar = Calendar.getInstance();

                int year = newCalendar.get(Calendar.YEAR);
                int month = newCalendar.get(Calendar.MONTH);
                int day = newCalendar.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog fromDatePickerDialog = new DatePickerDialog(MyExpensesDetail.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int i, int i1, int i2) {
                        String myFormat = "dd-MM-yyyy"; // format of the picked date string
                        String myFormatt = "dd MMM yyyy"; // shown in the field and sent to the API
                        // The month from the picker is zero-based: year 2024, month index 11, day
                        // 1 gives "1-12-2024", which the lenient "dd-MM-yyyy" parse accepts and
                        // the field shows as "01 Dec 2024".
                        String YellowDate = "" + i2 + "-" + (i1 + 1) + "-" + i;

                        SimpleDateFormat sdf = new SimpleDateFormat(myFormat);
                        SimpleDateFormat sdff = new SimpleDateFormat(myFormatt);
                        try {
                            Date date = sdf.parse(YellowDate);
                            String eDate = sdff.format(date);
                            edtDate.setText(eDate);

                        } catch (ParseException e) {
                            // On a parse failure the field keeps its previous text.
                            e.printStackTrace();
                        }
                    }
                }, year, month, day);
                fromDatePickerDialog.show();
            }
        });

        edtTime = (EditText) findViewById(R.id.edtTime);
        pb = findViewById(R.id.pb);
        Calendar calendar = Calendar.getInstance();
        // The field starts at the current time, for example "09:30".
        edtTime.setText(sdf.format(calendar.getTime()));
        edtTime.setFocusable(false);

        edtTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Calendar c = Calendar.getInstance();
                int mHour = c.get(Calendar.HOUR_OF_DAY);
                int mMinute = c.get(Calendar.MINUTE);

                TimePickerDialog mTimePicker;

                mTimePicker = new TimePickerDialog(MyExpensesDetail.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                        // The picker runs in 24-hour mode (the true argument below) and %02d pads
                        // both parts, so hour 9 and minute 5 become "09:05", the same form as the
                        // starting value.
                        edtTime.setText(String.format("%02d:%02d", selectedHour, selectedMinute));
                    }
                }, mHour, mMinute, true);
                mTimePicker.setTitle("Select Time");
                mTimePicker.show();
            }
        });

        edtNotes = (EditText) findViewById(R.id.edtNotes);
        btnExit = (Button) findViewById(R.id.btnExit);
        btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes without saving and without opening the list screen.
                finish();
            }
        });
        btnSave = (Button) findViewById(R.id.btnSave);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The static type of the last argument picks the overload: "" selects the String
                // version, file selects the version that uploads a File.
                if (expenseAttachment.equals("")) {
                    // The progress bar is hidden again by the callbacks, on failure or when a
                    // message comes back.
                    pb.setVisibility(View.VISIBLE);
                    callAPI(Constants.create_driver_expense, officeName, driverId,
                            edtExpenseTile.getText().toString(), expenseAmount.getText().toString(),
                            edtDate.getText().toString(), edtTime.getText().toString(), edtNotes.getText().toString(),"");
                } else {
                    pb.setVisibility(View.VISIBLE);
                    callAPI(Constants.create_driver_expense, officeName, driverId,
                            edtExpenseTile.getText().toString(), expenseAmount.getText().toString(),
                            edtDate.getText().toString(), edtTime.getText().toString(), edtNotes.getText().toString(),file);
                }

            }
        });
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

    /**
     * skipMemoryCache(false) leaves Glide's memory cache on, so the same path can be shown again
     * from memory.
     */
    public void load(String path, final ImageView imageView) {
        Context context = imageView.getContext();
        Glide.with(context).load(path).skipMemoryCache(false).into(imageView);
    }
    /**
     * Sends each form value as its own request body together with the file contents, then handles
     * the reply like the String overload.
     */
    public void callAPI(String actionode, String officeName, String driverId, String expenseTitle, String amount, String date, String time, String note, File attachment) {
        // Each text value is wrapped with media type "multipart/form-data" exactly as typed, so an
        // empty title or amount is sent as an empty part.
        RequestBody requestOfficeName = RequestBody.create(MediaType.parse("multipart/form-data"), officeName);
        RequestBody requestDriverId = RequestBody.create(MediaType.parse("multipart/form-data"), driverId);
        RequestBody requestExpenseTitle = RequestBody.create(MediaType.parse("multipart/form-data"), expenseTitle);
        RequestBody requestExpenseAmount = RequestBody.create(MediaType.parse("multipart/form-data"), amount);
        RequestBody requestExpenseDate = RequestBody.create(MediaType.parse("multipart/form-data"), date);
        RequestBody requestExpenseTime = RequestBody.create(MediaType.parse("multipart/form-data"), time);
        RequestBody requestExpenseNote = RequestBody.create(MediaType.parse("multipart/form-data"), note);
        // OkHttp reads the file's bytes when the request is written out, not at this line.
        RequestBody fileToUpload = RequestBody.create(MediaType.parse("multipart/form-data"), attachment);
        // The bodies are passed as title, driver id, amount, office name, date, time, note, file,
        // an order that differs from this method's parameters.
        Call<CreateDriverResponse> call = ServiceGenerator.getService().create_driver_expense(requestExpenseTitle, requestDriverId, requestExpenseAmount,
                requestOfficeName, requestExpenseDate, requestExpenseTime, requestExpenseNote, fileToUpload);
        call.enqueue(new Callback<CreateDriverResponse>() {
            @Override
            public void onResponse(Call<CreateDriverResponse> call, Response<CreateDriverResponse> response) {
                // A missing body, for example after an HTTP error, goes to onFailure, which hides
                // the progress bar and shows the exception message.
                if (response.body() == null) {
                    onFailure(call, new retrofit2.HttpException(response));
                    return;
                }
                String msg = response.body().getMsg();
                // Success is judged only by a non-empty message; the list screen is then started
                // again and this one finished, so Back does not lead to the filled form.
                if (msg != null && !msg.equals("")) {
                    pb.setVisibility(View.GONE);
                    Toast.makeText(MyExpensesDetail.this, msg, Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(MyExpensesDetail.this, MyExpensesActivity.class);
                    startActivity(intent);
                    finish();
                }
            }

            @Override
            public void onFailure(Call<CreateDriverResponse> call, Throwable t) {
                // The form keeps its contents, so the driver can press Save again.
                pb.setVisibility(View.GONE);
                Toast.makeText(MyExpensesDetail.this, t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /*call create driver expense API*/
    public void callAPI(String actionode, String officeName, String driverId, String expenseTitle, String amount, String date, String time, String note,String attachment) {
        // Sends the same values as plain parameters, with the attachment as a string; Save passes
        // "" here when no image was picked.
        Call<CreateDriverResponse> call = ServiceGenerator.getService().create_driver_expense(actionode, officeName, driverId,
                expenseTitle, amount, date, time,note, attachment);
        call.enqueue(new Callback<CreateDriverResponse>() {
            @Override
            public void onResponse(Call<CreateDriverResponse> call, Response<CreateDriverResponse> response) {
                // As in the File overload, a missing body is handed to onFailure.
                if (response.body() == null) {
                    onFailure(call, new retrofit2.HttpException(response));
                    return;
                }
                // Same rule as the File overload: only a non-empty message closes the screen.
                String msg = response.body().getMsg();
                if (msg != null && !msg.equals("")) {
                    pb.setVisibility(View.GONE);
                    Toast.makeText(MyExpensesDetail.this, msg, Toast.LENGTH_SHORT).show();
                    Toast.makeText(MyExpensesDetail.this, msg, Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(MyExpensesDetail.this, MyExpensesActivity.class);
                    startActivity(intent);
                    finish();
                }
            }

            @Override
            public void onFailure(Call<CreateDriverResponse> call, Throwable t) {
                // The form keeps its contents, so the driver can press Save again.
                pb.setVisibility(View.GONE);
                Toast.makeText(MyExpensesDetail.this, t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Every result is forwarded unchanged, whatever its request code; the null check matters
        // only if a result arrives before onCreate has built the loader.
        if(imageLoader != null) {
            imageLoader.onActivityResult(requestCode, resultCode, intent);
        }
    }
}
