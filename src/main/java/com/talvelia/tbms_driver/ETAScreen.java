/*
 * Sends the driver's acceptance of the job named by the "job_id" extra, with the minutes picked in
 * a spinner and the device's last known position. A click on accept starts accept_job with the
 * selected value. Its background step posts the request and keeps the server's msg, and its
 * UI-thread step either opens OnRouteActivity on "Job Accepted" or shows any other msg in a
 * dialog. When the request or its parsing fails, msg stays null, so only the progress dialog
 * closes and the driver can press accept again.
 */
package com.talvelia.tbms_driver;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.talvelia.tbms_driver.activities.OnRouteActivity;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import java.net.URLEncoder;

/**
 * Accepts a job with the minutes the driver needs to reach the pickup, as Job_Detail_New accepts
 * with eta 0.
 */
public class ETAScreen extends Activity {

    /**
     * Sent unchanged as the eta parameter; the spinner starts on the first entry, so an untouched
     * pick sends "5".
     */
    String[] minutes = {"5", "10", "15", "20", "25", "30", "45", "60"};
    Spinner etaMinutes;
    Button accept;
    SharedPreferences sh;
    GPSTracker gps;
    String jobId;
    private ProgressDialog mProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eta);
        sh = PreferenceManager.getDefaultSharedPreferences(this);
        gps = new GPSTracker(this);
        // Read once here and used both in the request and as the extra handed to OnRouteActivity.
        jobId = getIntent().getStringExtra("job_id");

        etaMinutes = (Spinner) findViewById(R.id.eta_minutes);
        etaMinutes.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, minutes));
        accept = (Button) findViewById(R.id.btn_accept);
        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection is read on the UI thread at click time and passed in, so the
                // background step never touches the spinner.
                new accept_job(etaMinutes.getSelectedItem().toString()).execute();
            }
        });
    }

    class accept_job extends AsyncTask<String, String, String> {

        String eta;
        /**
         * Written by doInBackground and read by onPostExecute, which AsyncTask runs after it on
         * the UI thread.
         */
        String msg;

        accept_job(String eta) {
            this.eta = eta;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgress = new ProgressDialog(ETAScreen.this);
            mProgress.setMessage("Please wait while loading data....");
            mProgress.setIndeterminate(false);
            mProgress.setCancelable(false);
            mProgress.show();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                HttpClient httpClient = new DefaultHttpClient();
                // GPSTracker returns 0.0 for both coordinates when there is no fix, so the request
                // still goes out then.
                HttpPost post = new HttpPost(sh.getString("new_url_after_login", "")
                        + "type=driver_job_accept&job_id=" + jobId
                        + "&driver_id=" + sh.getString("home_driver_id", "")
                        + "&office_name=" + URLEncoder.encode(sh.getString("office_name", ""), "UTF-8")
                        + "&latitude=" + gps.getLatitude()
                        + "&longitude=" + gps.getLongitude()
                        + "&device_type=android&eta=" + eta);
                post.setHeader("content-type", "application/json");

                HttpResponse resp = httpClient.execute(post);
                JSONArray DATA = new JSONObject(EntityUtils.toString(resp.getEntity())).getJSONArray("DATA");
                // Only the last msg in DATA is kept.
                for (int i = 0; i < DATA.length(); i++) {
                    msg = DATA.getJSONObject(i).getString("msg");
                }
            } catch (Throwable e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            mProgress.dismiss();
            // Putting the constant first makes a null msg fall through to the next branch instead
            // of throwing.
            if ("Job Accepted".equals(msg)) {
                // The urgent-job reminder stops once the job is accepted, as on reject.
                if (Live_Jobs.myTask != null) Live_Jobs.myTask.cancel();
                Intent intent = new Intent(ETAScreen.this, OnRouteActivity.class);
                intent.putExtra("job_id", jobId);
                startActivity(intent);
                // finish takes this screen off the back stack, so Back from the on-route screen
                // does not return here.
                finish();
            } else if (msg != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ETAScreen.this);
                builder.setMessage(msg);
                builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.show();
            }
        }
    }
}
