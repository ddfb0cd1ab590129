/*
 * Drives the waiting-at-pickup screen. onCreate reads job_id from the intent, wires the menu and
 * Arrived buttons, and loads the job details. Both requests build their URLs from the stored base
 * URL, driver id and office name, and share one progress dialog field. A "Job Completed" reply
 * hands the same job_id to PickedUpActivity and finishes this screen.
 */
package com.talvelia.tbms_driver.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.talvelia.tbms_driver.Driver_Menu;
import com.talvelia.tbms_driver.MyService;
import com.talvelia.tbms_driver.R;
import com.talvelia.tbms_driver.utils.Constants;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The stage between OnRouteActivity and PickedUpActivity: the driver waits at the pickup. It shows
 * the job, and its button reports the passenger on board (dispatch 0).
 */
public class ArrivedActivity extends Activity {

    /**
     * Shared by both requests: showProgress makes a new dialog, and each response handler
     * dismisses it on success or failure.
     */
    private ProgressDialog mProgress;
    SharedPreferences sharedPrefs;
    private String jobId;
    private TextView name, pick_up, destination, date, time;
    private Button menu, btnArrived;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_arrived);
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        name = (TextView) findViewById(R.id.name);
        pick_up = (TextView) findViewById(R.id.pick_up);
        destination = (TextView) findViewById(R.id.destination);
        date = (TextView) findViewById(R.id.date);
        time = (TextView) findViewById(R.id.time);
        menu = (Button) findViewById(R.id.menu);
        btnArrived = (Button) findViewById(R.id.btn_arrived);

        // If the extra is missing, jobId is null, and string concatenation puts the text "null"
        // into both URLs.
        jobId = getIntent().getStringExtra("job_id");

        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(ArrivedActivity.this, Driver_Menu.class);
                // With CLEAR_TOP, if Driver_Menu is already in the task, every activity above it,
                // including this one, is finished.
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        });

        btnArrived.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                completeStage();
            }
        });

        // The details are fetched each time the activity is created, so a recreated screen loads
        // them again.
        updateViews();
    }

    private void showProgress() {
        mProgress = new ProgressDialog(this);
        mProgress.setMessage("Please wait while loading data....");
        mProgress.setIndeterminate(false);
        mProgress.setCancelable(false);
        mProgress.show();
    }

    /**
     * Loads the job the same way as the other stage screens: its details are DATA[1].
     */
    private void updateViews() {
        showProgress();
        // The values are joined without URL encoding, so an office name with spaces or '&' changes
        // the query.
        String url = sharedPrefs.getString("new_url_after_login", "") + "type=driver_job_loaded&driver_id="
                + sharedPrefs.getString("home_driver_id", "") + "&job_id=" + jobId
                + "&office_name=" + sharedPrefs.getString("office_name", "");

        new AsyncHttpClient().get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // The dialog is dismissed before parsing, so a parse error still leaves it closed.
                mProgress.dismiss();
                try {
                    JSONArray data = new JSONObject(new String(response)).getJSONArray("DATA");
                    // The details are at index 1, not 0. A DATA array with fewer than two entries
                    // throws JSONException, which is caught below, and the text views keep their
                    // layout values.
                    JSONObject job = data.getJSONObject(1);
                    name.setText(job.getString("name"));
                    pick_up.setText(job.getString("pickup"));
                    destination.setText(job.getString("destination"));
                    date.setText(job.getString("job_date"));
                    time.setText(job.getString("job_time"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                mProgress.dismiss();
            }
        });
    }

    /**
     * On "Job Completed" the job moves on to PickedUpActivity; any other reply asks to retry.
     */
    private void completeStage() {
        showProgress();
        // The position is read from MyService's static fields at the moment of the tap. The
        // request always sends dispatch=0.
        String url = sharedPrefs.getString("new_url_after_login", "") + "type=driver_job_complete&job_id=" + jobId
                + "&latitude=" + MyService.latitude + "&longitude=" + MyService.longitude
                + "&driver_id=" + sharedPrefs.getString("home_driver_id", "")
                + "&office_name=" + sharedPrefs.getString("office_name", "")
                + "&device_type=android&dispatch=0";

        new AsyncHttpClient().get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                mProgress.dismiss();
                String msg = null;
                try {
                    JSONArray data = new JSONObject(new String(response)).getJSONArray("DATA");
                    // Keeps the last entry's msg. For example, DATA [{"msg":"x"},{"msg":"Job
                    // Completed"}] still moves the job on.
                    for (int i = 0; i < data.length(); i++) {
                        msg = data.getJSONObject(i).getString("msg");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // This is an exact, case-sensitive match. Any other text, or a null msg after a
                // parse failure, shows the retry dialog instead.
                if ("Job Completed".equals(msg)) {
                    // The shared flag is raised only when the server confirms the stage.
                    Constants.showNewJobs = true;
                    Intent intent = new Intent(ArrivedActivity.this, PickedUpActivity.class);
                    intent.putExtra("job_id", jobId);
                    startActivity(intent);
                    // finish takes this stage off the back stack, so Back from PickedUpActivity
                    // does not return here.
                    finish();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ArrivedActivity.this);
                    builder.setMessage("Job can not be Completed please try again.");
                    builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder.show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A network failure only closes the progress dialog. No message is shown, and the
                // driver can tap again.
                mProgress.dismiss();
            }
        });
    }
}
