/*
 * Shows one message from the driver's message list and lets the driver send a reply to the office
 * or delete the message. onCreate fills the text box from the "MessageId" and "Message" intent
 * extras, and the buttons then start one of two background tasks. Each task posts a query string
 * to the base URL saved in preferences, reads a JSON reply holding a "DATA" array, and on the UI
 * thread shows the server's "msg" text. Both tasks share the mProgress field: each creates its
 * dialog in onPreExecute and dismisses it in onPostExecute. A delete or a successful send returns
 * to Message_List.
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
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLEncoder;

public class MessageDetails extends Activity implements View.OnClickListener {

	EditText msgbox;
	Button menu, respond, delete;
	SharedPreferences sh;
	/**
	 * messageId and message come from the launching intent; messagedelete holds the server's reply
	 * text after a delete.
	 */
	String messageId, message,messagedelete;
	/**
	 * Shared by both tasks, so whichever task ran onPreExecute last owns the dialog dismissed
	 * next.
	 */
	ProgressDialog mProgress;
	JSONArray menuitemArray;
	JSONObject msgdelete;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.messagedetails);
		sh = PreferenceManager.getDefaultSharedPreferences(this);
		msgbox = (EditText) findViewById(R.id.msg_box);
		menu = (Button) findViewById(R.id.menu);
		respond = (Button) findViewById(R.id.btn_respond_msg);
		delete = (Button) findViewById(R.id.btn_delete_msg);
		
		menu.setOnClickListener(this);
		respond.setOnClickListener(this);
		delete.setOnClickListener(this);
		
		// If the activity starts with no extras, getExtras() returns null and the exception lands
		// here, leaving message null and the box empty.
		try{
		messageId = getIntent().getExtras().getString("MessageId");
		message = getIntent().getExtras().getString("Message");
		}catch (Exception e) {
			e.printStackTrace();
		}
		if (message!=null) {
		msgbox.setText(message);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.message_details, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();

		// noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {

		// Each button's view id selects its action; a click from any other view falls through and
		// does nothing.
		switch (v.getId()) {
		case R.id.menu:
			Intent intent = new Intent(this, Driver_Menu.class);
			// CLEAR_TOP returns to an existing Driver_Menu in the back stack and finishes the
			// activities above it, this one included.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;

		case R.id.btn_respond_msg:
			// The reply is whatever is in the box when the button is pressed, which starts out as
			// the original message text.
			new send_message().execute();
			break;
			
		case R.id.btn_delete_msg:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Warning");
			// Not cancelable, so the dialog only closes through Yes or No; only Yes starts the
			// delete.
			builder.setMessage("Do you really want to Delete the message?")
					.setCancelable(false)
					.setPositiveButton("Yes",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									
									// The message id reaches doInBackground as args[0].
									new RemovemessageAsync().execute(messageId);
									
								}
							})
					.setNegativeButton("No",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {

								}
							});
			AlertDialog alert1 = builder.create();

			alert1.show();
			break;
		}

	}
	/*
	 *Removing the selected message from List
	 *passed the MessageID to delete
	 **/
	class RemovemessageAsync extends AsyncTask<String, String, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgress = new ProgressDialog(MessageDetails.this);
			mProgress.setMessage("Loading....");
			mProgress.setIndeterminate(false);
			mProgress.setCancelable(false);
			mProgress.show();
		}

		@Override
		protected JSONObject doInBackground(String... args) {
			// fetching values from server based on Newurl after login
			msgdelete = null;
			// The outer catch covers URL building and network errors; the inner one covers JSON
			// parsing. Either way the method returns null.
			try {
				HttpClient httpclient = new DefaultHttpClient();
				String mUrl = sh.getString("new_url_after_login", "");
				HttpPost httppost = new HttpPost(mUrl
						+ "type=msg_delete&office_name="
						+ URLEncoder.encode(sh.getString("office_name", ""), "UTF-8") + "&msg_id="+args[0]);

				httppost.setHeader("content-type", "application/json");
				HttpResponse response = httpclient.execute(httppost);

				Log.e("msg_transaction_list_driver url", sh.getString("new_url_after_login", "") + "type=msg_delete&office_name="
						+ sh.getString("office_name", "") + "&msg_id="+args[0]);
				HttpEntity entity = response.getEntity();
				// The whole response body is read as one string before it is parsed.
				String responseText = EntityUtils.toString(entity);
				JSONObject responseJSON;
				try {
					responseJSON = new JSONObject(responseText);
					// Only the first "DATA" entry is kept. On any failure msgdelete stays null, and
					// onPostExecute then returns with no feedback.
					menuitemArray = responseJSON.getJSONArray("DATA");
					msgdelete = menuitemArray.getJSONObject(0);
					
				} catch (Throwable e) {
				}
			} catch (Throwable e) {
			}
			return msgdelete;
		}

		@Override
		protected void onPostExecute(JSONObject jsonObject) {
			// The dialog is dismissed first, so it also goes away when the delete failed and the
			// method returns early.
			mProgress.dismiss();
			if (jsonObject == null) {
				return;
			}
			
			try {
			// getString throws when the "msg" key is missing; the catch below then skips both the
			// toast and the navigation.
			messagedelete = jsonObject.getString("msg"); 
			
				if (messagedelete!=null) {
					Toast.makeText(MessageDetails.this, messagedelete, Toast.LENGTH_SHORT).show();
					// With CLEAR_TOP, an existing Message_List in the back stack is finished and
					// started again, so its onCreate fetches the list afresh from the server.
					Intent intent = new Intent(MessageDetails.this,Message_List.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}


	/**
	 * Sends the text in msgbox to the office as the driver's reply. The result travels through the
	 * msg field, not through the task's return value.
	 */
	class send_message extends AsyncTask<String, String, String> {

		/**
		 * A new task is created on every click, so each send starts from this failure text.
		 */
		String msg = "Message not sent please try again.";
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgress = new ProgressDialog(MessageDetails.this);
			mProgress.setMessage("Please wait....");
			mProgress.setIndeterminate(false);
			mProgress.setCancelable(false);
			mProgress.show();

		}

		@Override
		protected String doInBackground(String... arg0) {

			try {
				HttpClient httpclient = new DefaultHttpClient();
				String mUrl = sh.getString("new_url_after_login", "");

				// The reply is URL-encoded, so "&", "%" and the like reach the office as typed.
				HttpPost httppost = new HttpPost(mUrl
						+ "type=msg_transaction_to_operator&from_user_id="
						+ sh.getString("home_driver_id", "") + "&msg_text="
						+ URLEncoder.encode(msgbox.getText().toString(), "UTF-8") + "&office_name="
						+ URLEncoder.encode(sh.getString("office_name", ""), "UTF-8") + "&device_type=android");

				httppost.setHeader("content-type", "application/json");
				HttpResponse response = httpclient.execute(httppost);
				Log.e("msg_transaction_to_operator url", sh.getString("new_url_after_login", "") + "type=msg_transaction_to_operator&from_user_id="
						+ sh.getString("home_driver_id", "") + "&msg_text="
						+ URLEncoder.encode(msgbox.getText().toString(), "UTF-8") + "&office_name="
						+ sh.getString("office_name", "") + "&device_type=android");
				
				HttpEntity entity = response.getEntity();
				String responseText = EntityUtils.toString(entity);
				JSONObject responseJSON = new JSONObject(responseText);
				JSONArray dataArray = responseJSON.getJSONArray("DATA");
				// When "DATA" has several entries, msg ends up with the last entry's text; when it
				// is empty, the failure text stays.
				for (int i = 0; i < dataArray.length(); i++) {
					JSONObject entry = dataArray.getJSONObject(i);
					msg = entry.getString("msg");
				}

			} catch (Throwable e) {
			}
			// The return value is unused; onPostExecute reads msg instead.
			return null;
		}

		protected void onPostExecute(String result) {
			// Dismiss the progress dialog
			mProgress.dismiss();

			try {
				// Success is decided by an exact text match, and only that text leads back to the
				// list. If no reply was parsed, msg keeps its failure text, shown below.
				if (msg.equals("Message sent Successfully")) {

					// Success dialog: pressing Ok goes back to the message list.
					AlertDialog.Builder builder1 = new AlertDialog.Builder(
							MessageDetails.this);
					System.out.println("Alert builder");
					builder1.setMessage(msg);
					builder1.setNeutralButton("Ok",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Intent intent = new Intent(MessageDetails.this,
											Message_List.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(intent);

								}
							});

					builder1.show();

				}
				else{
					// Any other text, including the default failure text, is shown in a dialog
					// whose Ok button only closes it, leaving the driver here to try again.
					AlertDialog.Builder builder1 = new AlertDialog.Builder(
							MessageDetails.this);
					System.out.println("Alert builder");
					builder1.setMessage(msg);
					builder1.setNeutralButton("Ok",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							});

					builder1.show();
				}
			} catch (Throwable e) {
			}

		}
	}

	
}
