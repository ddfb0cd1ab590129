/*
 * Lets a driver change the password by entering office name, user name, old password and the new
 * password twice. The button handler checks the fields in form order, warning and focusing the
 * first empty one. It then requires the two new passwords to match before copying the values into
 * fields and starting changepasswordAsync. The task calls WebService.changePassword off the UI
 * thread and keeps the server's msg. onPostExecute compares that text with one exact success
 * string: a match shows a dialog leading back to MainActivity, and anything else shows a warning
 * quoting the message.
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import org.json.JSONObject;

public class Change_Password extends Activity {
	EditText officename, username, oldpassword, newpassword, confirmnewpassword ;
	/**
	 * Snapshot of the form taken on the UI thread before the task starts, so doInBackground never
	 * reads the views.
	 */
	String driverofficename, driverusername, driveroldpassword, drivernewpassword;
	SharedPreferences sh ;
	JSONObject changepass;
	Button change_password;
	WebService w;
	ImageView cart,logo;
	private ProgressDialog mProgress;
	AlertDialogManager alert = new AlertDialogManager();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change__password);
		w = new WebService(getBaseContext());
		sh = PreferenceManager.getDefaultSharedPreferences(this);
		officename = (EditText) findViewById(R.id.office_name);
		username = (EditText) findViewById(R.id.user_name);
		oldpassword = (EditText) findViewById(R.id.old_password);
		// Masks the typed characters; the text read back through getText is unchanged.
		oldpassword.setTransformationMethod(new PasswordTransformationMethod());
		newpassword = (EditText) findViewById(R.id.new_password);
		newpassword.setTransformationMethod(new PasswordTransformationMethod());
		confirmnewpassword = (EditText) findViewById(R.id.confirm_password);
		confirmnewpassword.setTransformationMethod(new PasswordTransformationMethod());
		change_password = (Button) findViewById(R.id.change_password);
		change_password.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The checks nest outer to inner in form order, so only the first empty field is
				// reported and focused.
				if(officename.length()!=0)
				{
					if(username.length()!=0)
					{
						if(oldpassword.length()!=0)
						{
							if(newpassword.length()!=0)
							{
								if(confirmnewpassword.length()!=0)
								{
									// Compared as exact text, so case and spaces count; nothing
									// trims the input.
									if(newpassword.getText().toString().equals(confirmnewpassword.getText().toString()))
									{
										driverofficename = officename.getText().toString();
										driverusername = username.getText().toString();
										driveroldpassword = oldpassword.getText().toString();
										drivernewpassword = newpassword.getText().toString();
										
										new changepasswordAsync().execute();
									}
									else
									{
										alert.showAlertDialog(Change_Password.this,
												"Warning", "New Password and Confirm New Password are not matching", false);
										confirmnewpassword.requestFocus();
									}
								}
								else
								{
									alert.showAlertDialog(Change_Password.this,
											"Warning", "Please Enter Confirm Password", false);
									confirmnewpassword.requestFocus();
								}
							}
							else
							{
								alert.showAlertDialog(Change_Password.this,
										"Warning", "Please Enter New Password", false);
								newpassword.requestFocus();
							}
						}
						else
						{
							alert.showAlertDialog(Change_Password.this,
									"Warning", "Please Enter Old Password", false);
							oldpassword.requestFocus();
						}
					}
					else
					{
						alert.showAlertDialog(Change_Password.this,
								"Warning", "Please Enter User Name", false);
						username.requestFocus();
					}
				}
				else
				{
					alert.showAlertDialog(Change_Password.this,
							"Warning", "Please Enter Office Name", false);
					officename.requestFocus();
				}
				
			}
		});
		
		
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.change__password, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();

		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
	/**
	 * A new instance runs on each valid click; it shares the outer mProgress field and the driver*
	 * values set just before execute.
	 */
	class changepasswordAsync extends AsyncTask<String, String, String>
	{
		/**
		 * Failure text used unless the server reply supplies a msg value.
		 */
		String msg = "Your password could not be changed.";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgress = new ProgressDialog(Change_Password.this);
			mProgress.setMessage("Please wait while loading data....");
			mProgress.setIndeterminate(false);
			// Not cancelable, so the driver stays on the wait dialog until onPostExecute dismisses
			// it.
			mProgress.setCancelable(false);
			mProgress.show();
		}
		@Override
		protected String doInBackground(String... params) {

			// If the call or the msg lookup throws, msg keeps its failure text, which onPostExecute
			// shows.
			try {
				changepass = w.changePassword(driverusername,driverofficename,driveroldpassword,drivernewpassword);
				msg = changepass.getString("msg");
			} catch (Throwable e) {

			}
			// The returned result is unused; onPostExecute reads msg from this task instead.
			return null;
		}
		@Override
		protected void onPostExecute(String result) {
			mProgress.dismiss();

			try {

				// Only this exact server text counts as success; any other text is shown followed
				// by "Please try again.".
				if (msg.equals("Your password change successfully")){
					AlertDialog.Builder builder = new AlertDialog.Builder(Change_Password.this);
					System.out.println("Alert builder");
					builder.setMessage("Your password changed successfully.");
					builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							// Leaving through OK opens MainActivity and closes this screen.
							startActivity(new Intent(Change_Password.this,
									MainActivity.class));
							finish();
						}
					});
					builder.show();
					
				}
				else {
					alert.showAlertDialog(Change_Password.this,
							"Warning", msg + " Please try again.", false);
				}
			} catch (Throwable e) {
			}
		}

	}
}
