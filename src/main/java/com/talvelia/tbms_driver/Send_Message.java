/*
 * Builds the message screen. It stops the ringtone service, shows any pushed office message, and
 * fills the spinner from a Retrofit request. Picking a canned entry copies it into the text box.
 * Send runs an AsyncTask that posts the box's text through Apache HttpClient to the stored base
 * URL, then shows the server's reply text in an alert.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.talvelia.tbms_driver.changes.SpinnerMessagesResponse;
import com.talvelia.tbms_driver.network.ServiceGenerator;
import com.talvelia.tbms_driver.utils.Constants;
import com.talvelia.tbms_driver.utils.RingtoneService;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A message to the office: a canned one picked from the office's list, or typed. A push opens it
 * with the office's message in the extra "message".
 */
public class Send_Message extends Activity {

	TextView pushedMessage;
	Spinner spinnerMessages;
	EditText msgText;
	Button send;
	SharedPreferences sh;
	private ProgressDialog mProgress;
	AlertDialogManager alert = new AlertDialogManager();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_message);
		// Stops RingtoneService as soon as this screen opens, so any sound it is playing ends
		// here.
		stopService(new Intent(getApplicationContext(), RingtoneService.class));
		sh = PreferenceManager.getDefaultSharedPreferences(this);
		pushedMessage = (TextView) findViewById(R.id.pushed_message);
		spinnerMessages = (Spinner) findViewById(R.id.spinner_messages);
		msgText = (EditText) findViewById(R.id.msg_text);
		send = (Button) findViewById(R.id.send);

		// When the screen is opened without a push, the extra is null and the pushed-message view
		// keeps its layout state.
		String message = getIntent().getStringExtra("message");
		if (message != null) {
			pushedMessage.setText(message);
			pushedMessage.setVisibility(View.VISIBLE);
		}

		// Picking a canned message puts it in the box; entry 0 is only the prompt.
		spinnerMessages.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (position > 0) {
					msgText.setText(parent.getItemAtPosition(position).toString());
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// The office name comes from preferences and falls back to an empty string if unset.
		ServiceGenerator.getService().getSpinnerMessages(sh.getString("office_name", ""), Constants.messages)
				.enqueue(new Callback<SpinnerMessagesResponse>() {
					@Override
					public void onResponse(Call<SpinnerMessagesResponse> call, Response<SpinnerMessagesResponse> response) {
						// The prompt is always added first, so index 0 never holds a canned
						// message. This matches the listener's position > 0 check.
						ArrayList<String> messages = new ArrayList<String>();
						messages.add("Choose a message");
						// A null body or null DATA list throws here and the exception is
						// swallowed. Entries read before that point stay, and in the worst case
						// the spinner holds only the prompt.
						try {
							for (SpinnerMessagesResponse.SpinnerMessage m : response.body().getdATA()) {
								messages.add(m.getMessage());
							}
						} catch (Exception e) {
						}
						spinnerMessages.setAdapter(new ArrayAdapter<String>(Send_Message.this,
								android.R.layout.simple_spinner_dropdown_item, messages));
					}

					// On failure no adapter is set, so the driver can only type a message.
					@Override
					public void onFailure(Call<SpinnerMessagesResponse> call, Throwable t) {
					}
				});

		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This counts characters, so text made only of spaces still passes and is sent.
				if (msgText.length() != 0) {
					new send_message(msgText.getText().toString()).execute();
				} else {
					alert.showAlertDialog(Send_Message.this, "Warning", "Please Enter Message", false);
					msgText.requestFocus();
				}
			}
		});
	}

	/**
	 * Sent as MessageDetails sends a reply; the server's msg is shown.
	 */
	class send_message extends AsyncTask<String, String, String> {

		/**
		 * The text is captured when Send is tapped, so edits made during the request do not change
		 * what is posted.
		 */
		String text;
		/**
		 * Set in the background from the reply and read in onPostExecute. It stays null if the
		 * request or parsing fails, and then no dialog is shown.
		 */
		String msg;

		send_message(String text) {
			this.text = text;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgress = new ProgressDialog(Send_Message.this);
			mProgress.setMessage("Please wait....");
			mProgress.setIndeterminate(false);
			mProgress.setCancelable(false);
			mProgress.show();
		}

		@Override
		protected String doInBackground(String... arg0) {
			try {
				HttpClient httpclient = new DefaultHttpClient();
				// The parameters are appended directly to the stored base URL, so that URL must
				// already end where a query parameter can start. The message text and office name
				// are URL-encoded; the driver id is not.
				HttpPost httppost = new HttpPost(sh.getString("new_url_after_login", "")
						+ "type=msg_transaction_to_operator&from_user_id="
						+ sh.getString("home_driver_id", "") + "&msg_text="
						+ URLEncoder.encode(text, "UTF-8") + "&office_name="
						+ URLEncoder.encode(sh.getString("office_name", ""), "UTF-8") + "&device_type=android");
				httppost.setHeader("content-type", "application/json");
				HttpResponse response = httpclient.execute(httppost);
				JSONArray dataArray = new JSONObject(EntityUtils.toString(response.getEntity())).getJSONArray("DATA");
				// Only the last entry's msg survives. For example, if DATA holds entries with "A"
				// then "B", the dialog shows "B".
				for (int i = 0; i < dataArray.length(); i++) {
					msg = dataArray.getJSONObject(i).getString("msg");
				}
			} catch (Throwable e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// The progress dialog is dismissed in every case, including when the request failed.
			mProgress.dismiss();
			if (msg != null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(Send_Message.this);
				builder.setMessage(msg);
				// The empty handler still closes the dialog, because AlertDialog dismisses itself
				// after a button tap.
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
