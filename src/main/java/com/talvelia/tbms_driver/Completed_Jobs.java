/*
 * Loads the logged-in driver's completed jobs with one POST built from saved preferences, and
 * shows them as rows or, when none arrive, a not-available text. onCreate finds the views and
 * starts the task. onPreExecute shows a progress dialog the driver cannot cancel, and
 * doInBackground turns each entry of the reply's "DATA" array into a row map. onPostExecute, which
 * AsyncTask runs on the UI thread after the background step, closes the dialog and picks the list
 * or the text. The jobs list is the state those two steps share.
 */
package com.talvelia.tbms_driver;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The driver's completed jobs from the server, one row each.
 */
public class Completed_Jobs extends Activity {

	/**
	 * Serves both as the JSON keys read from each job and as the adapter's from-keys, so its order
	 * must match the view ids given to the adapter: "pickup", third here, lands in R.id.pick_up.
	 */
	static final String[] KEYS = {"job_date", "job_time", "pickup", "destination", "fare"};
	ListView list;
	TextView not_available;
	SharedPreferences sh;
	ArrayList<HashMap<String, String>> jobs = new ArrayList<HashMap<String, String>>();
	private ProgressDialog mProgress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_completed_jobs);
		sh = PreferenceManager.getDefaultSharedPreferences(this);
		list = (ListView) findViewById(R.id.list);
		not_available = (TextView) findViewById(R.id.not_available);
		new completed_jobs().execute();
	}

	class completed_jobs extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgress = new ProgressDialog(Completed_Jobs.this);
			mProgress.setMessage("Loading....");
			mProgress.setIndeterminate(false);
			mProgress.setCancelable(false);
			mProgress.show();
		}

		@Override
		protected String doInBackground(String... arg0) {
			// Any failure, network or JSON, is caught below; rows added before it stay in jobs,
			// and with none the screen shows the not-available text.
			try {
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(sh.getString("new_url_after_login", "")
						+ "type=driver_completed_jobs&driver_id="
						+ sh.getString("home_driver_id", "") + "&office_name="
						+ URLEncoder.encode(sh.getString("office_name", ""), "UTF-8") + "&device_type=android");
				httppost.setHeader("content-type", "application/json");
				HttpResponse response = httpclient.execute(httppost);
				JSONArray data = new JSONObject(EntityUtils.toString(response.getEntity())).getJSONArray("DATA");
				for (int i = 0; i < data.length(); i++) {
					JSONObject job = data.getJSONObject(i);
					HashMap<String, String> row = new HashMap<String, String>();
					for (String key : KEYS) {
						// optString gives an empty string for a missing key, so a job without a
						// fare shows a blank fare cell.
						row.put(key, job.optString(key));
					}
					jobs.add(row);
				}
			} catch (Throwable e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			mProgress.dismiss();
			if (jobs.isEmpty()) {
				not_available.setVisibility(View.VISIBLE);
			} else {
				list.setAdapter(new SimpleAdapter(Completed_Jobs.this, jobs, R.layout.row_completed_job, KEYS,
						new int[]{R.id.date, R.id.time, R.id.pick_up, R.id.destination, R.id.fare}));
			}
		}
	}
}
