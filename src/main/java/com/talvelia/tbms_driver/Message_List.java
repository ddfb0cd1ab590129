/*
 * Loads the driver's messages from the server and shows them in a list; tapping an entry opens
 * MessageDetails for it. onCreate wires the list and menu button and, when a connection is found,
 * starts a background task. The task posts the driver id and office name, turns each "DATA" entry
 * into a Message and adds it to message_list. onPostExecute then either attaches an adapter over
 * that list or shows the empty-state layout.
 */
package com.talvelia.tbms_driver;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class Message_List extends ListActivity {

	ListView lv;
	Message message;
	/**
	 * Filled only by the background task, then read by the adapter and the item-click handler, so
	 * list positions match indices here.
	 */
	ArrayList<Message> message_list = new ArrayList<Message>();
	/**
	 * Stays null until a response has been parsed, and decides between showing the list and the
	 * empty-state layout.
	 */
	JSONArray menuitemArray;
	private ProgressDialog mProgress;
	Button menu;
	SharedPreferences sh;
	LinearLayout not_available;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message__list);
		sh = PreferenceManager.getDefaultSharedPreferences(this);
		not_available = (LinearLayout) findViewById(R.id.not_available);
		// Hidden until the load finishes, so the "none available" view does not flash while the
		// request is running.
		not_available.setVisibility(View.INVISIBLE);
		lv = getListView();
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(Message_List.this,MessageDetails.class);
				// The id and text are passed as extras that MessageDetails reads in its onCreate.
				intent.putExtra("MessageId", message_list.get(position).getMessageId());
				intent.putExtra("Message", message_list.get(position).getMessage());
				startActivity(intent);
			}
		});
		menu = (Button) findViewById(R.id.menu);
		menu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Message_List.this, Driver_Menu.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});

		// Without a connection no task runs: a toast appears, the list stays empty and
		// not_available stays hidden.
		if (Helper.checkInternetConnection(getApplicationContext())) {
			new message_list().execute();
		} else if (!Helper
				.checkInternetConnection(getApplicationContext())) {
			Toast toast = Toast.makeText(this,
					"Sorry, No internet connectivity found",
					Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.message__list, menu);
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

	class message_list extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgress = new ProgressDialog(Message_List.this);
			mProgress.setMessage("Loading....");
			mProgress.setIndeterminate(false);
			mProgress.setCancelable(false);
			mProgress.show();
		}

		@Override
		protected String doInBackground(String... arg0) {

			try {

				HttpClient httpclient = new DefaultHttpClient();
				String mUrl = sh.getString("new_url_after_login", "");

				// Base URL from preferences with the query appended; the office name is
				// URL-encoded, while the driver id is added as stored.
				HttpPost httppost = new HttpPost(mUrl
						+ "type=msg_transaction_list_driver&driver_id="
						+ sh.getString("home_driver_id", "") + "&office_name="
						+ URLEncoder.encode(sh.getString("office_name", ""), "UTF-8") + "&device_type=android");
				httppost.setHeader("content-type", "application/json");
				HttpResponse response = httpclient.execute(httppost);

				HttpEntity entity = response.getEntity();
				String responseText = EntityUtils.toString(entity);
				JSONObject responseJSON = new JSONObject(responseText);
				menuitemArray = responseJSON.getJSONArray("DATA");

				// Each entry needs both "msg_text" and "id". A missing key throws, which ends the
				// loop, and entries already added stay in the list.
				for (int i = 0; i < menuitemArray.length(); i++) {

					JSONObject msg = menuitemArray.getJSONObject(i);
					String messaage = msg.getString("msg_text");
					message = new Message();
					message.setMessageId(msg.getString("id"));
					message.setMessage(messaage);
					message_list.add(message);
				}

			} catch (Throwable e) {

			}
			// The result is unused; the output is left in message_list and menuitemArray.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// Dismiss the progress dialog
			mProgress.dismiss();

			// For example, a reply with "DATA": [] gives length 0, so the empty-state view is
			// shown. A failed request leaves menuitemArray null, which has the same effect.
			if (menuitemArray != null && menuitemArray.length() != 0) {
				not_available.setVisibility(View.INVISIBLE);
				lv.setAdapter(new MessageAdapter(Message_List.this, message_list));
			} else {
				not_available.setVisibility(View.VISIBLE);
			}
		}
	}

	

}
