/*
 * Runs the driver's login form and restores a saved session. onCreate stores the server base URL
 * and wires the login, forgot-password and change-password buttons. When the local session flag is
 * "yes", it calls checkExpiry with a continuation that opens Driver_Menu. Login and
 * forgot-password requests run in AsyncTasks that call WebService in the background and show the
 * outcome on the UI thread, sharing the progress dialog that showProgress creates. The
 * saved-session path and a fresh login both pass through checkExpiry, which runs its Runnable only
 * when the server does not answer "yes".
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
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.talvelia.tbms_driver.changes.ExpireResponse;
import com.talvelia.tbms_driver.network.ServiceGenerator;
import com.talvelia.tbms_driver.utils.Constants;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The launcher: the driver's login. A saved "yes" session goes on to Driver_Menu once the driver's
 * expiry is checked. The login stores everything the other screens read from the preferences.
 */
public class MainActivity extends Activity {
	EditText officename, username, password;
	Button login, forgot_password, change_password;
	SharedPreferences sh;
	WebService w;
	DatabaseHandler db;
	/**
	 * Shared by both tasks; each showProgress call replaces it with a new dialog, which that
	 * task's onPostExecute dismisses.
	 */
	private ProgressDialog mProgress;
	AlertDialogManager alert = new AlertDialogManager();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sh = PreferenceManager.getDefaultSharedPreferences(this);
		// Every WebService call, the login's included, appends "type=..." to this base.
		sh.edit().putString(Constants.URL_NEW, Constants.BASE_URL + "?").commit();
		db = new DatabaseHandler(this);

		setContentView(R.layout.activity_main);
		w = new WebService(getBaseContext());
		officename = (EditText) findViewById(R.id.office_name);
		username = (EditText) findViewById(R.id.user_name);
		password = (EditText) findViewById(R.id.password);
		password.setTransformationMethod(new PasswordTransformationMethod());
		login = (Button) findViewById(R.id.login);
		forgot_password = (Button) findViewById(R.id.forgot_password);
		change_password = (Button) findViewById(R.id.change_password);

		login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Fields are checked in the order office, user, password; the first empty one gets
				// a warning and focus, and nothing is sent.
				if (officename.length() == 0) {
					alert.showAlertDialog(MainActivity.this, "Warning", "Please Enter Office Name", false);
					officename.requestFocus();
				} else if (username.length() == 0) {
					alert.showAlertDialog(MainActivity.this, "Warning", "Please Enter User Name", false);
					username.requestFocus();
				} else if (password.length() == 0) {
					alert.showAlertDialog(MainActivity.this, "Warning", "Please Enter Password", false);
					password.requestFocus();
				} else {
					new loginAsync(officename.getText().toString(), username.getText().toString(),
							password.getText().toString()).execute();
				}
			}
		});

		forgot_password.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Built in code as the dialog's only view; it is final so the Send listener can
				// read it.
				final EditText email = new EditText(MainActivity.this);
				email.setHint("Email");
				AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
				builder.setTitle("Forgot password");
				builder.setView(email);
				builder.setPositiveButton("Send", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (email.length() == 0) {
							alert.showAlertDialog(MainActivity.this, "Warning", "Please Enter Email", false);
						} else {
							new forgetAsync(email.getText().toString()).execute();
						}
					}
				});
				// A null listener makes Cancel only dismiss the dialog.
				builder.setNegativeButton("Cancel", null);
				builder.show();
			}
		});

		change_password.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(MainActivity.this, Change_Password.class));
			}
		});

		// This runs after the listeners are set, so the form still works if the expiry check holds
		// the driver back; putting the constant first makes a null flag compare false.
		if ("yes".equals(db.getLoginSession())) {
			// Uses the office and driver id that the last successful login saved.
			checkExpiry(sh.getString("office_name", ""), sh.getString("home_driver_id", ""), new Runnable() {

				@Override
				public void run() {
					startActivity(new Intent(MainActivity.this, Driver_Menu.class));
					finish();
				}
			});
		}
	}

	/**
	 * Asks the server whether the driver has expired. "yes" ends the saved session and warns with
	 * the expiry date, keeping the login screen; any other answer runs goOn.
	 */
	private void checkExpiry(String office, String driverId, final Runnable goOn) {
		ServiceGenerator.getService().expireDriver(office, Constants.expire_driver, driverId).enqueue(new Callback<ExpireResponse>() {

			@Override
			public void onResponse(Call<ExpireResponse> call, Response<ExpireResponse> response) {
				// For an error status Retrofit gives a null body, so expire is null and the driver
				// goes on, as on a network failure.
				ExpireResponse.Expire expire = response.body() == null ? null : response.body().getdATA();
				if (expire != null && "yes".equals(expire.getExpired())) {
					// Clearing the flag means the next launch shows the form without running this
					// check.
					db.updateLoginSession("no");
					alert.showAlertDialog(MainActivity.this, "Warning",
							"Your account expired on " + expire.getExpiryDate() + ". Please contact your office.", false);
				} else {
					goOn.run();
				}
			}

			@Override
			public void onFailure(Call<ExpireResponse> call, Throwable t) {
				goOn.run();
			}
		});
	}

	private void showProgress() {
		mProgress = new ProgressDialog(MainActivity.this);
		mProgress.setMessage("Please wait while loading data....");
		mProgress.setIndeterminate(false);
		mProgress.setCancelable(false);
		mProgress.show();
	}

	/**
	 * Logs in with the stored device token. "Login Successfully" checks the driver's expiry, then
	 * stores the driver, the office and the session and opens Driver_Menu; any other msg is shown.
	 */
	class loginAsync extends AsyncTask<String, String, String> {
		String office, user, pass;
		/**
		 * Kept for onPostExecute, which reads driver_id, name and number from it.
		 */
		JSONObject reply;
		String msg;

		loginAsync(String office, String user, String pass) {
			this.office = office;
			this.user = user;
			this.pass = pass;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgress();
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				reply = w.checkDriverLogin(user, pass, office,
						sh.getString(Constants.SharedPreferencesNames.DEVICE_TOKEN, ""));
				// If the call or the msg lookup throws, msg stays null.
				msg = reply.getString("msg");
			} catch (Throwable e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			mProgress.dismiss();
			try {
				// With msg null this call throws and the outer catch ends the method, so a failed
				// request only closes the progress dialog.
				if (msg.equals("Login Successfully")) {
					// The expiry check uses the driver_id just returned and runs before anything
					// is saved, so an expired driver leaves no stored login behind.
					checkExpiry(office, reply.getString("driver_id"), new Runnable() {

						@Override
						public void run() {
							try {
								// commit writes synchronously, so Driver_Menu can read these
								// values as soon as it starts.
								sh.edit()
										.putString("home_driver_id", reply.getString("driver_id"))
										.putString("office_name", office)
										.putString("username", user)
										.putString(Constants.USERNAME, reply.getString("name"))
										.putString("number", reply.getString("number"))
										.putBoolean(Constants.LOGGED, true)
										.putString("driver_current_status", "yes")
										.commit();
								// With "yes" stored, the next launch takes the saved-session path
								// instead of the form.
								db.updateLoginSession("yes");
								startActivity(new Intent(MainActivity.this, Driver_Menu.class));
								finish();
							} catch (Throwable e) {
							}
						}
					});
				} else {
					alert.showAlertDialog(MainActivity.this, "Warning", msg, false);
				}
			} catch (Throwable e) {
			}
		}
	}

	class forgetAsync extends AsyncTask<String, String, String> {
		String email;
		String msg;

		forgetAsync(String email) {
			this.email = email;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgress();
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				// msg stays null on any failure, and then onPostExecute shows nothing.
				msg = w.forgetPassword(email).getString("msg");
			} catch (Throwable e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			mProgress.dismiss();
			if (msg != null) {
				alert.showAlertDialog(MainActivity.this, "Forgot password", msg, false);
			}
		}
	}
}
