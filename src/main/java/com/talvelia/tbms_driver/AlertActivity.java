/*
 * Shows a full-screen alert for an incoming push. It wakes the device, lights the screen over the
 * lock screen and loops a sound until the driver responds. onCreate holds a wake lock, reads the
 * intent extras and picks the title, message and sound from the "action" extra. The OK handler
 * routes by the same action to job detail, the live jobs list or the message screen, while Cancel
 * only dismisses; both stop the sound and finish, and onDestroy then releases the wake lock and
 * the player. For new_job, update_job and message, the "title" extra is parsed as the id of the
 * notification to cancel.
 */
package com.talvelia.tbms_driver;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.talvelia.tbms_driver.utils.Constants;

public class AlertActivity extends Activity {
	/**
	 * Held from onCreate until onDestroy so the screen stays on while the alert is visible.
	 */
	private PowerManager.WakeLock mWakelock;

	private TextView tvCancel, tvTitle, tvMsg, tvOK;

	MediaPlayer player;
	Bundle extras;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// FULL_WAKE_LOCK combined with ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is
		// acquired, instead of only keeping an already lit screen on.
		mWakelock = pm.newWakeLock(
				PowerManager.FULL_WAKE_LOCK
						| PowerManager.ACQUIRE_CAUSES_WAKEUP, "myapp:My Wake Log");

		// Not reference counted, so the single release in onDestroy frees the lock however often
		// acquire ran.
		mWakelock.setReferenceCounted(false);
		if (mWakelock != null) {
			if (!mWakelock.isHeld())
				mWakelock.acquire();
		}

		// Window features must be requested before setContentView below, or the call throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The same bits are passed as value and mask, so only these three flags change: turn the
		// screen on, dismiss the keyguard and show above the lock screen.
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
				| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED,
				WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
						| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
						| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		setContentView(R.layout.ride_push_pop_up);
		getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_DIALOG);
		extras = getIntent().getExtras();
		tvCancel = (TextView) findViewById(R.id.tvCancel);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvMsg = (TextView) findViewById(R.id.tvMsg);
		tvOK = (TextView) findViewById(R.id.tvOK);
		// Each recognised action sets the text and starts a looping sound; an unknown action keeps
		// the layout's own texts and leaves player null.
		if (extras != null) {
			if (extras.getString("action").equals("new_job")
					|| extras.getString("action").equals("update_job")){
				tvTitle.setText("Message");
				tvMsg.setText(extras.getString("message"));
				player = MediaPlayer.create(this, R.raw.jobsound);
				// Looping keeps the sound repeating until a button stops it or onDestroy releases
				// the player.
				player.setLooping(true);
				if (player != null) {
					player.start();
				}
			}
			else if(extras.getString("action").equals("message")){
				tvTitle.setText("Message");
				tvMsg.setText(extras.getString("message"));
				player = MediaPlayer.create(this, R.raw.message_sound);
				player.setLooping(true);
				if (player != null) {
					player.start();
				}
			}
			else if(extras.getString("action").equals("cust_job")){
				// cust_job shows fixed text instead of the message extra.
				tvTitle.setText("New Job");
				tvMsg.setText("New Job From Customer");
				player = MediaPlayer.create(this, R.raw.jobsound);
				player.setLooping(true);
				if (player != null) {
					player.start();
				}
			}

		}

		tvCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				// Id 1 is the id CommonUtilities.sendNotification posts under.
				nm.cancel(1);
				if (player != null && player.isPlaying()) {
					player.stop();
				}
				finish();
			}
		});
		tvOK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each branch cancels its notification (cust_job excepted), opens the next screen,
				// stops the sound and finishes.
				if (extras != null) {
					String status = extras.getString("action");
					if (status.equals("new_job")) {
						NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
						// The title extra carries the notification id, so a non-numeric title
						// makes parseInt throw NumberFormatException.
						int id = Integer.parseInt(extras.getString("title"));
						nm.cancel(id);
						Intent intent = new Intent(AlertActivity.this,
								Job_Detail_New.class);
						intent.putExtra("job_id",
								extras.getString("job_id"));
						intent.putExtra("action", "new_job");
						intent.putExtra("FromNotification", true);
						startActivity(intent);
						if (player != null && player.isPlaying()) {
							player.stop();
						}
						finish();
					} 
					else if (status.equals("update_job")) {
						NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
						int id = Integer.parseInt(extras.getString("title"));
						nm.cancel(id);
						// Sets the shared static flag in Constants before Live_Jobs is started.
						Constants.showNewJobs = true;
						Intent intent = new Intent(AlertActivity.this,
								Live_Jobs.class);
						intent.putExtra("FromNotification", true);
						startActivity(intent);
						if (player.isPlaying()) {
							player.stop();
						}
						finish();
					} 
					else if (status.equals("message")) {
						NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
						int id = Integer.parseInt(extras.getString("title"));
						nm.cancel(id);
						Intent intent = new Intent(AlertActivity.this,
								Send_Message.class);
						startActivity(intent);
						if (player != null && player.isPlaying()) {
							player.stop();
						}
						finish();
					}
					else if(status.equals("cust_job")){
						// No notification is cancelled in this branch.
						Intent intent = new Intent(AlertActivity.this,
								Job_Detail_New.class);
						intent.putExtra("job_id",
								extras.getString("job_id"));
						intent.putExtra("FromNotification", true);
						intent.putExtra("action", "cust_job");
						startActivity(intent);
						if (player != null && player.isPlaying()) {
							player.stop();
						}
						finish();
					}
				}
			}
		});
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Released only if still held, since release on an unheld lock throws.
		if (mWakelock != null) {
			if (mWakelock.isHeld())
				mWakelock.release();
		}
		// However the alert is left (OK, Cancel or back), its ring stops with it.
		if (player != null) {
			player.release();
		}
		super.onDestroy();
	}
}
