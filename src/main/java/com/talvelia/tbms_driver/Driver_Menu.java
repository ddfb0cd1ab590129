/*
 * Driver home screen of the booking app. On creation it starts MyService as a foreground service,
 * asks to be exempted from battery optimization, registers the device token with the server,
 * refreshes the break status when a stored flag asks for it, and shows the driver's name and the
 * address of the last known location. Taps go through the single onClick switch, either to other
 * screens or to AsyncTask requests. Each request builds its URL from the base stored under
 * new_url_after_login plus the driver id and office name from the default SharedPreferences. The
 * break button and the stored "status" preference are kept paired: the label names the action a
 * tap performs, and "status" holds the value that tap sends.
 */
package com.talvelia.tbms_driver;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.talvelia.tbms_driver.activities.AdioRecordActivity;
import com.talvelia.tbms_driver.activities.MyExpensesActivity;
import com.talvelia.tbms_driver.changes.CommentsActivity;
import com.talvelia.tbms_driver.utils.AddressUtil;
import com.talvelia.tbms_driver.utils.Constants;
import com.talvelia.tbms_driver.utils.OnCurrentAddressFindListener;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import java.net.URLEncoder;

/**
 * Implements OnCurrentAddressFindListener so AddressUtil can hand the looked-up address back
 * through OnAddressFind.
 */
public class Driver_Menu extends Activity implements OnClickListener, OnCurrentAddressFindListener {
	Button addBooking;
	private LinearLayout live_job;
	private LinearLayout llNewBookings;
	private LinearLayout llAcceptedBookings;
	/**
	 * Static, so the reference is shared by all instances and points at the button of whichever
	 * instance ran onCreate last.
	 */
	static Button btnNewBookings;
	static Button btnAcceptedBookings;
	Button btnTracking;
	Button btnBidding;
	Button completed_job;
	private TextView tvDriverLocation;
	private TextView tvDriverName;
	private TextView tvAcceptedBookings;
	private TextView tvNewBookings;
	private double lat, lng;
	private ImageView ivMicrophone;
	/**
	 * One dialog slot shared by logout, panic_asyn, current_status and driver_status. Each
	 * onPreExecute replaces it, and each onPostExecute dismisses whatever it holds at that moment,
	 * so only one of those tasks should run at a time.
	 */
	private ProgressDialog mProgress;
	WebService w;
	JSONObject panic_by;
	private static final int REQUEST_PERMISSION_LOCATION = 255;
	private static final int LOCATION_PERMISSION_ID = 1001;
	private Button myExpensex;
	private ComponentName componentName;
	private JobInfo jobInfo;
	private JobScheduler jobScheduler;
	private int JOB_ID = 1;
	LocationManager locationManager;
	String number;
	/**
	 * Device token read in onCreate before gcm_send starts, because that task's background thread
	 * puts this value into its URL.
	 */
	String sevice_token;

	@SuppressWarnings("deprecation")
	private boolean isMyServiceRunning(Class<?> serviceClass) {
		// Matches by fully qualified class name against the running-service list, with
		// Integer.MAX_VALUE so the list is not capped. On Android 8 and later the list holds only
		// the caller's own services, which still covers MyService.
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceClass.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	private Intent mServiceIntent;

	private void startService() {
		// Kept in mServiceIntent. startForegroundService lets the start happen while the app is in
		// the background on Android 8 and later; the platform then requires the service to call
		// startForeground within its time limit.
		mServiceIntent = new Intent(this, MyService.class);
		ContextCompat.startForegroundService(this, mServiceIntent);
	}

	private void whiteList() {

		// The exemption request exists only from Android 6, so older versions skip the prompt.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			Intent intent = new Intent();
			String packageName = getPackageName();
			PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
			// Already exempt: it returns without showing anything, so repeated onCreate calls
			// prompt only while the exemption is missing.
			if (pm.isIgnoringBatteryOptimizations(packageName))
				return;
			// Opens the system prompt for this package; the data URI must be "package:" followed
			// by the package name.
			intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
			intent.setData(Uri.parse("package:" + packageName));
			startActivity(intent);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.driver__menu);


		// Together with the check below, a start is requested whether or not the service is listed
		// as running. If it is listed, it gets another start command here; if not, the second
		// check starts it.
		if (isMyServiceRunning(MyService.class)) {
			startService();
		}
		whiteList();





		// WebService supplies the panic_alert call used by panic_asyn.
		w = new WebService(this);

		if (!isMyServiceRunning(MyService.class)) {
			startService();

		}

		myExpensex = findViewById(R.id.myExpensex);
		myExpensex.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				myExpenses_Click();
			}
		});

		gps = new GPSTracker(this);
		ivMicrophone = findViewById(R.id.ivMicrophone);
		ivMicrophone.setOnClickListener(this);

		// Set to true on every creation of this screen; nothing in this class sets it back.
		Constants.isAppOnAndLoggedIn = true;

		// preferences and sh are the same default SharedPreferences. sh1 is one editor kept for
		// all writes in this class, and each write is followed by commit or apply.
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		sh = PreferenceManager.getDefaultSharedPreferences(this);
		sh1 = PreferenceManager.getDefaultSharedPreferences(this).edit();
		db = new DatabaseHandler(Driver_Menu.this);

		sevice_token = sh.getString("device_token", "");

		// Runs without feedback: the response is only logged, and onPostExecute does nothing.
		new gcm_send().execute();

		// A launcher intent reaching a non-root instance closes this duplicate
		if (!isTaskRoot()) {
			Intent intent = getIntent();
			String action = intent.getAction();
			if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action != null && action.equals(Intent.ACTION_MAIN)) {
				finish();
			}
		}

		addBooking = findViewById(R.id.addBooking);
		addBooking.setOnClickListener(this);

		live_job = findViewById(R.id.live_job);
		llNewBookings = findViewById(R.id.llNewBookings);
		llAcceptedBookings = findViewById(R.id.llAcceptedBookings);
		btnAcceptedBookings = findViewById(R.id.btnAcceptedBookings);
		btnTracking = findViewById(R.id.btnTracking);
		btnBidding = findViewById(R.id.btnBidding);
		btnTracking.setOnClickListener(this);
		btnBidding.setOnClickListener(this);

		btnNewBookings = findViewById(R.id.btnNewBookings);
		completed_job = findViewById(R.id.completed_job);
		tvDriverName = findViewById(R.id.tvDriverName);
		tvDriverLocation = findViewById(R.id.tvDriverLocation);
		tvAcceptedBookings = findViewById(R.id.tvAcceptedBookings);
		tvNewBookings = findViewById(R.id.tvNewBookings);

		send_msg = findViewById(R.id.send_msg);
		message_list = findViewById(R.id.message_list);

		driver_status = findViewById(R.id.driver_status);

		ring_office = findViewById(R.id.ringoffice);

		queuestatus = findViewById(R.id.queuestatus);

		// The label shows the action the next tap sends. A stored status of "onbreak" means the
		// next tap sends "onbreak", so the green button reads Take break. Any other value,
		// including none stored, gives the yellow Finish break.
		if (sh.getString("status", "").equals("onbreak")) {
			driver_status.setText("Take break");
			driver_status.setTextColor(Color.parseColor("#000000"));
			driver_status.setBackgroundResource(R.drawable.greenbutton);
		} else {
			driver_status.setText("Finish break");
			driver_status.setTextColor(Color.parseColor("#ffffff"));
			driver_status.setBackgroundResource(R.drawable.yellowbutton);
		}

		log_out = findViewById(R.id.log_out);

		panic = findViewById(R.id.panic);
		panic.setOnClickListener(this);
		completed_job.setOnClickListener(this);
		llAcceptedBookings.setOnClickListener(this);
		llNewBookings.setOnClickListener(this);
		btnNewBookings.setOnClickListener(this);
		btnAcceptedBookings.setOnClickListener(this);
		tvNewBookings.setOnClickListener(this);
		tvAcceptedBookings.setOnClickListener(this);

		send_msg.setOnClickListener(this);
		message_list.setOnClickListener(this);
		driver_status.setOnClickListener(this);

		log_out.setOnClickListener(this);

		ring_office.setOnClickListener(this);
		queuestatus.setOnClickListener(this);

		// The server status refresh runs once per request. The flag is reset to "no" right away,
		// before the task finishes, so later creations skip the refresh until "yes" is stored
		// again.
		if (sh.getString("driver_current_status", "").equals("yes")) {
			new current_status().execute();
			sh1.putString("driver_current_status", "no");
			sh1.commit();
		}
		String userName = preferences.getString("USERNAME", "");
		// Reads the upper-case USERNAME key, while logout and panic read lower-case "username".
		// When no USERNAME is stored, the placeholder name is shown.
		if (!userName.isEmpty() && userName != null) {
			tvDriverName.setText(userName);
		} else {
			tvDriverName.setText("test");
		}

		// Get the fused location provider client
		FusedLocationProviderClient fusedLocationProviderClient = LocationServices
				.getFusedLocationProviderClient(this);

		// Get last user known location
		locationPermission();

		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
				&& ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

			// With neither location permission granted, the address lookup is skipped.
			// tvDriverLocation then keeps its layout text; locationPermission() above asks for it.
			return;
		}

		// getLastLocation can report null when no fix is cached; then no lookup is made, and the
		// location text stays as laid out.
		fusedLocationProviderClient.getLastLocation().addOnSuccessListener(new OnSuccessListener<Location>() {
			@Override
			public void onSuccess(Location location) {

				if (location != null) {

					// Find the address here
					getCurrentLocatiion(location.getLatitude(), location.getLongitude());

				}
			}
		});
	}

	private void getCurrentLocatiion(double latitude, double longitude) {
		// AddressUtil reports back through OnAddressFind on this activity.
		AddressUtil addressUtil = new AddressUtil(Driver_Menu.this);
		addressUtil.findCurrentAddress(latitude, longitude, this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.driver__menu, menu);
		return true;
	}

	private void locationPermission() {
		// Asks for both permissions only when neither is held. Holding either one alone skips the
		// request, which matches the check in onCreate.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
				&& ContextCompat.checkSelfPermission(this,
						Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			// Request code REQUEST_PERMISSION_LOCATION routes the answer to the branch in
			// onRequestPermissionsResult that restarts MyService.
			requestPermissions(new String[] { Manifest.permission.ACCESS_COARSE_LOCATION,
					Manifest.permission.ACCESS_FINE_LOCATION }, REQUEST_PERMISSION_LOCATION);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// The settings item is consumed without any action.
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	
	Button log_out;
	Button panic;
	Button send_msg;
	Button message_list;
	Button ring_office;
	Button queuestatus;

	private static final int MY_PERMISSIONS_REQUEST_CALL_PHONE = 1;

	static Button driver_status;

	@Override
	public void onClick(View view) {

		// Single dispatcher for the views registered with this in onCreate. The text, layout and
		// button of each bookings group share one branch, so any of the three opens the same list.
		switch (view.getId()) {
		case R.id.log_out:
			// Reads the username before the dialog opens, so logout can put it into its URL.
			username = sh.getString("username", "");
			log_out_Click();

			break;

		case R.id.panic:
			// Sends at once, with no confirmation step.
			new panic_asyn().execute();
			break;


		case R.id.ivMicrophone:
			startActivity(new Intent(Driver_Menu.this, AdioRecordActivity.class));
			break;
		case R.id.message_list:
			message_list_Click();
			break;
		case R.id.completed_job:
			completed_job_Click();
			break;
		case R.id.send_msg:
			send_msg_Click();
			break;
		case R.id.driver_status:
			driver_status_Click();
			break;
		case R.id.tvAcceptedBookings:
		case R.id.llAcceptedBookings:
		case R.id.btnAcceptedBookings:
			checkInternetForAcceptJobs();
			break;
		case R.id.tvNewBookings:
		case R.id.llNewBookings:
		case R.id.btnNewBookings:
			checkInternetForNewJobs();
			break;
		case R.id.btnTracking:
			showTrackingDialog();
			break;
		case R.id.btnBidding:
			startBidding();
			break;
		case R.id.addBooking:
			Intent intent = new Intent(Driver_Menu.this, CommentsActivity.class);
			startActivity(intent);
			break;
		case R.id.ringoffice:

			// When permission is granted later, onRequestPermissionsResult places the call.
			if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED)
				ActivityCompat.requestPermissions(this, new String[] { android.Manifest.permission.CALL_PHONE },
						MY_PERMISSIONS_REQUEST_CALL_PHONE);
			else
				callPhone();
			break;

		case R.id.queuestatus:
			Intent intent1 = new Intent(Driver_Menu.this, Queue_Status.class);
			startActivity(intent1);
			break;
		default:
			return;

		}

	}

	SharedPreferences sh;
	SharedPreferences.Editor sh1;

	String TAG = "MainActivity";
	String username;
	public void completed_job_Click() {
		Intent intent = new Intent(Driver_Menu.this, Completed_Jobs.class);
		startActivity(intent);
	}

	public void myExpenses_Click() {
		Intent intent = new Intent(Driver_Menu.this, MyExpensesActivity.class);
		startActivity(intent);
	}

	/**
	 * Opens Live_Jobs for both bookings groups; the callers set Constants.showNewJobs just before
	 * this.
	 */
	public void live_job_Click() {
		Intent intent = new Intent(Driver_Menu.this, Live_Jobs.class);
		startActivity(intent);
	}

	public void startBidding() {
		Intent intent = new Intent(Driver_Menu.this, BiddingActivity.class);
		startActivity(intent);
	}

	public void send_msg_Click() {
		Intent intent = new Intent(Driver_Menu.this, Send_Message.class);
		startActivity(intent);
	}

	public void message_list_Click() {
		Intent intent = new Intent(Driver_Menu.this, Message_List.class);
		startActivity(intent);
	}

	public void driver_status_Click() {
		// Sends the stored status; the button flips only after the server confirms.
		new driver_status().execute();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
		case MY_PERMISSIONS_REQUEST_CALL_PHONE:
			// Places the call only on a grant; a refusal does nothing.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				callPhone();
			}
			break;
		// A location grant starts MyService afresh: started without the permission, it scheduled
		// no further updates. The address is looked up only in onCreate.
		case REQUEST_PERMISSION_LOCATION:
			// Only the first result is checked, which is the coarse permission, since
			// locationPermission requests it first.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				stopService(new Intent(this, MyService.class));
				startService();
			}
			break;
		}

		if (grantResults.length > 0)
			assert grantResults[0] == PackageManager.PERMISSION_GRANTED;

	}

	AlertDialogManager alert = new AlertDialogManager();
	SharedPreferences preferences;

	private void checkInternetForNewJobs() {
		// Offline, a centered toast is shown and Constants.showNewJobs is left unchanged.
		if (!Helper.checkInternetConnection(getApplicationContext())) {
			Toast toast = Toast.makeText(Driver_Menu.this,
					"Sorry, No internet connectivity found", Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		} else {
			// true selects new bookings; checkInternetForAcceptJobs sets false for accepted ones,
			// and the screen opened is the same.
			Constants.showNewJobs = true;
			live_job_Click();
		}

	}

	private void checkInternetForAcceptJobs() {
		if (!Helper.checkInternetConnection(getApplicationContext())) {
			Toast toast = Toast.makeText(Driver_Menu.this,
					"Sorry, No internet connectivity found", Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		} else {
			Constants.showNewJobs = false;
			live_job_Click();
		}

	}

	private void callPhone() {
		// The office number comes from preferences, with "0" used when none is stored.
		String number = sh.getString("number", "0");
		Intent callIntent = new Intent(Intent.ACTION_CALL);
		callIntent.setData(Uri.parse("tel:" + number));
		// Checked again because onRequestPermissionsResult also calls this; starting ACTION_CALL
		// without CALL_PHONE throws a SecurityException.
		if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED)
			startActivity(callIntent);
	}

	/**
	 * A confirmation dialog comes first; only Yes does anything, and No just closes it.
	 */
	public void log_out_Click() {
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(Driver_Menu.this);
			System.out.println("Alert builder");
			builder.setMessage("Do you really want to Log Out from this application ?");

			builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					// The local session, the isLoggedIn flag and the service are all cleared
					// before the server request. They stay cleared even if logout then reports
					// failure.
					db.updateLoginSession("no");
					sh1.putBoolean("isLoggedIn", false);
					sh1.apply();
					stopService(new Intent(Driver_Menu.this,MyService.class));
					new logout().execute();

					new MyUncaughtExceptionHandler();
				}
			});

			builder.setNegativeButton("No", new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
				}
			});

			builder.show();
		}
	}

	/**
	 * Wraps the default handler captured at construction. On a crash it marks the stored session
	 * as logged out, then hands the exception on so the usual crash handling still runs.
	 */
	public class MyUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
		private final Thread.UncaughtExceptionHandler defaultHandler;

		MyUncaughtExceptionHandler() {
			defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		}

		@Override
		public void uncaughtException(Thread thread, Throwable ex) {
			db.updateLoginSession("no");
			defaultHandler.uncaughtException(thread, ex);
		}
	}

	DatabaseHandler db;

	/**
	 * Tells the server the driver logged out, and returns to MainActivity only on the exact
	 * success text.
	 */
	class logout extends AsyncTask<String, String, String> {

		String msg = "Log out failed please try again.";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgress = new ProgressDialog(Driver_Menu.this);
			mProgress.setMessage("Please wait....");
			mProgress.setIndeterminate(false);
			mProgress.setCancelable(false);
			mProgress.show();
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				HttpClient client = new DefaultHttpClient();

				// The base URL from preferences gets "type=..." appended directly, so it must
				// already end with "?" or "&". For example, a base ending in "?" with driver id 12
				// yields "...?type=driver_logout&driver_id=12&office_name=...". The office name is
				// encoded; the other values are inserted as they are.
				HttpPost post = new HttpPost(sh.getString("new_url_after_login", "") + "type=driver_logout&driver_id="
						+ sh.getString("home_driver_id", "") + "&office_name=" + URLEncoder.encode(sh.getString("office_name", ""), "UTF-8")
						+ "&username=" + username + "&device_type=android");
				post.setHeader("content-type", "application/json");

				HttpResponse resp = client.execute(post);

				Log.e("driver_logout url", (sh.getString("new_url_after_login", "") + "type=driver_logout&driver_id="
						+ sh.getString("home_driver_id", "") + "&office_name=" + sh.getString("office_name", "")
						+ "&device_type=android"));
				String respStr = EntityUtils.toString(resp.getEntity());
				JSONObject jsonObj = new JSONObject(respStr);
				JSONArray DATA = jsonObj.getJSONArray("DATA");

				// Each entry overwrites msg, so the last entry's msg decides which dialog follows.
				for (int i = 0; i < DATA.length(); i++) {
					JSONObject c = DATA.getJSONObject(i);
					msg = c.getString("msg");
				}
			} catch (Throwable t) {

			}

			// The outcome travels in msg, not in the return value.
			return null;
		}

		@Override
		protected void onPostExecute(String str) {
			try {
				mProgress.dismiss();
				// If the request failed, msg keeps its failure text, which is shown below.
				if (msg.equals("Logged Out Successfully")) {
					db.updateLoginSession("no");
					AlertDialog.Builder builder = new AlertDialog.Builder(Driver_Menu.this);
					System.out.println("Alert builder");
					builder.setMessage(msg);
					builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// CLEAR_TOP removes the activities above MainActivity if it is already
							// in the stack. finish also closes this menu, which the back key
							// cannot do.
							Intent intent = new Intent(Driver_Menu.this, MainActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
							finish();
						}
					});
					builder.show();

				}
				else{
					AlertDialog.Builder builder = new AlertDialog.Builder(Driver_Menu.this);
					builder.setMessage(msg);
					builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					});
					builder.show();
				}
			} catch (Throwable t) {

			}

		}
	}

	/**
	 * Sends a panic alert through WebService and shows the server's reply.
	 */
	class panic_asyn extends AsyncTask<String, String, String> {

		/**
		 * Kept when the call fails, so the dialog still has text.
		 */
		String msg = "Panic alert could not be sent please try again.";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgress = new ProgressDialog(Driver_Menu.this);
			mProgress.setMessage("Please wait...");
			mProgress.setIndeterminate(false);
			mProgress.setCancelable(false);
			mProgress.show();

		}

		protected String doInBackground(String... strings) {
			try {

				// Passes the driver id, username and office name from preferences. The returned
				// object also stays in the panic_by field.
				panic_by = w.panic_alert((sh.getString("home_driver_id", "")),
						sh.getString("username", ""), sh.getString("office_name", ""));

				Log.v("PanicURL object:", "" + panic_by);
				msg = panic_by.getString("msg");
				Log.e("MSG-PanicUrl", msg);

			} catch (Throwable t) {

			}

			// msg keeps its failure text when panic_alert throws or returns null.
			return msg;
		}

		protected void onPostExecute(String reply) {
			mProgress.dismiss();
			Log.e("str", reply + " -reply");

			try {
				AlertDialog.Builder builder = new AlertDialog.Builder(Driver_Menu.this);
				System.out.println("Alert builder");
				// The server's reply: its confirmation, or why the alert was refused.
				builder.setMessage(reply);
				builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {



					}
				});


				builder.show();

			} catch (Throwable t) {

			}

		}

	}

	/**
	 * Reads the driver's break status from the server and sets the button and the stored status to
	 * match.
	 */
	class current_status extends AsyncTask<String, String, String> {

		JSONArray menuitemArray;
		String driverstatus;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			mProgress = new ProgressDialog(Driver_Menu.this);
			mProgress.setMessage("Loading....");
			mProgress.setIndeterminate(false);
			mProgress.setCancelable(false);
			mProgress.show();
		}

		@Override
		protected String doInBackground(String... params) {

			try {
				HttpClient client = new DefaultHttpClient();
				HttpPost post = new HttpPost(sh.getString("new_url_after_login", "") + "type=driver_current_status&driver_id="
						+ sh.getString("home_driver_id", "") + "&office_name=" + URLEncoder.encode(sh.getString("office_name", ""), "UTF-8"));
				post.setHeader("content-type", "application/json");

				HttpResponse resp = client.execute(post);

				String respStr = EntityUtils.toString(resp.getEntity());
				JSONObject jsonObj = new JSONObject(respStr);
				menuitemArray = jsonObj.getJSONArray("DATA");

				// The last entry's driver_status wins.
				for (int i = 0; i < menuitemArray.length(); i++) {
					JSONObject c = menuitemArray.getJSONObject(i);
					driverstatus = c.getString("driver_status");
				}
			} catch (Throwable t) {

			}

			return null;
		}

		@Override
		protected void onPostExecute(String s) {
			mProgress.dismiss();

			try {

				// Example: DATA [{driver_status: onbreak}] gives Finish break and stores "vacant",
				// ready to send on the next tap. An empty DATA, or a failed request where
				// menuitemArray stays null, gives Take break and stores "onbreak".
				if (menuitemArray != null) {
					if (menuitemArray.length() != 0) {
						// If DATA had entries but no driver_status was read, driverstatus is null
						// and equals throws. The catch below then leaves the button and the
						// preference unchanged.
						if (driverstatus.equals("onbreak")) {
							driver_status.setText("Finish break");
							driver_status.setTextColor(Color.parseColor("#ffffff"));
							driver_status.setBackgroundResource(R.drawable.yellowbutton);
							sh1.putString("status", "vacant");
							sh1.commit();
						} else {
							driver_status.setText("Take break");
							driver_status.setTextColor(Color.parseColor("#000000"));
							driver_status.setBackgroundResource(R.drawable.greenbutton);
							sh1.putString("status", "onbreak");
							sh1.commit();
						}
					} else {
						driver_status.setText("Take break");
						driver_status.setTextColor(Color.parseColor("#000000"));
						driver_status.setBackgroundResource(R.drawable.greenbutton);
						sh1.putString("status", "onbreak");
						sh1.commit();
					}

				} else {
					driver_status.setText("Take break");
					driver_status.setTextColor(Color.parseColor("#000000"));
					driver_status.setBackgroundResource(R.drawable.greenbutton);
					sh1.putString("status", "onbreak");
					sh1.commit();
				}

			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (Throwable t) {
				t.printStackTrace();
			}

		}
	}

	/**
	 * Sends the stored status to the server and flips the button once the server reports success.
	 */
	class driver_status extends AsyncTask<String, String, String> {

		String msg = "Status could not be changed please try again.";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			mProgress = new ProgressDialog(Driver_Menu.this);
			mProgress.setMessage("Loading....");
			mProgress.setIndeterminate(false);
			mProgress.setCancelable(false);
			mProgress.show();
		}

		@Override
		protected String doInBackground(String... params) {

			try {
				HttpClient client = new DefaultHttpClient();
				// The status value goes into the URL as stored; only office_name is URL-encoded.
				HttpPost post = new HttpPost(sh.getString("new_url_after_login", "") + "type=driver_status_change&driver_id="
						+ sh.getString("home_driver_id", "") + "&driver_status=" + sh.getString("status", "")
						+ "&office_name=" + URLEncoder.encode(sh.getString("office_name", ""), "UTF-8") + "&device_type=android");
				post.setHeader("content-type", "application/json");

				HttpResponse resp = client.execute(post);

				String respStr = EntityUtils.toString(resp.getEntity());
				JSONObject jsonObj = new JSONObject(respStr);
				JSONArray DATA = jsonObj.getJSONArray("DATA");

				for (int i = 0; i < DATA.length(); i++) {
					JSONObject c = DATA.getJSONObject(i);
					msg = c.getString("msg");
				}
			} catch (Throwable t) {

			}
			return null;
		}

		@Override
		protected void onPostExecute(final String s) {
			mProgress.dismiss();

			try {
				// As in logout, a failed request shows msg's failure text, leaving the button and
				// the stored status unchanged.
				if (msg.equals("Status changed Successfully")) {

					// The new state is chosen from the current label, not from the server. Take
					// break becomes Finish break and stores "vacant"; Finish break becomes Take
					// break and stores "onbreak".
					if (driver_status.getText().toString().equals("Take break")) {
						driver_status.setTextColor(Color.parseColor("#ffffff"));
						driver_status.setBackgroundResource(R.drawable.yellowbutton);
						driver_status.setText("Finish break");
						sh1.putString("status", "vacant");
						sh1.commit();
					} else {
						driver_status.setText("Take break");
						driver_status.setTextColor(Color.parseColor("#000000"));
						driver_status.setBackgroundResource(R.drawable.greenbutton);
						sh1.putString("status", "onbreak");
						sh1.commit();
					}
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(Driver_Menu.this);
					System.out.println("Alert builder");
					builder.setMessage(msg);
					builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {


						}
					});


					builder.show();

				}
			} catch (Throwable t) {

			}

		}
	}

	/**
	 * Registers the device token with the server under this driver id, with user_type Driver;
	 * nothing is shown to the user.
	 */
	class gcm_send extends AsyncTask<String, String, String> {

		String msg;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(String... params) {
			try {
				HttpClient client = new DefaultHttpClient();
				// The token is appended as read, unlike office_name, which is URL-encoded.
				HttpPost post = new HttpPost(sh.getString("new_url_after_login", "") + "type=add_device_token_iphone&user_id="
						+ sh.getString("home_driver_id", "") + "&user_type=Driver&device_token=" + sevice_token
						+ "&office_name=" + URLEncoder.encode(sh.getString("office_name", ""), "UTF-8") + "&device_type=android");
				post.setHeader("content-type", "application/json");

				HttpResponse resp = client.execute(post);

				String respStr = EntityUtils.toString(resp.getEntity());
				JSONObject jsonObj = new JSONObject(respStr);
				JSONArray DATA = jsonObj.getJSONArray("DATA");

				for (int i = 0; i < DATA.length(); i++) {
					JSONObject c = DATA.getJSONObject(i);
					msg = c.getString("msg");
					// Logs the whole response once per DATA entry.
					Log.e("device token str", respStr);
				}
			} catch (Throwable t) {

			}
			return null;
		}

		@Override
		protected void onPostExecute(final String s) {

		}
	}

	GPSTracker gps;

	@Override
	public void OnAddressFind(String updateAddress, final double latitude, final double longitude) {

		tvDriverLocation.setText(updateAddress);

	}

	private void showTrackingDialog() {
		// Uses GPSTracker's coordinates, not the fused last location behind the address text.
		TrackerDialogFragment fragment = new TrackerDialogFragment(this, gps.getLatitude(), gps.getLongitude());
		fragment.show();

	}

	// check location permission

	private String[] requestedPermission = { Manifest.permission.ACCESS_COARSE_LOCATION };

	/**
	 * Requests only coarse location, with request code 100, which no case in
	 * onRequestPermissionsResult handles.
	 */
	public void goAhead() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			requestPermission();
		}
	}

	@TargetApi(Build.VERSION_CODES.M)
	private void requestPermission() {
		// Repeats the version check from goAhead, so a direct call is covered as well.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			requestPermissions(requestedPermission, 100);
		}
	}

	/**
	 * Empty and without a call to super, so the back key does not close this screen. Leaving it
	 * goes through logout or the screens it opens.
	 */
	@Override
	public void onBackPressed() {

	}
}
