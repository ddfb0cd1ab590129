/*
 * Shows one picked-up job to the driver and handles the actions on it: calling or texting the
 * customer, navigating to its addresses, changing payment type or waiting time, marking a no-show
 * and completing the job. onCreate binds the views and wires every listener, then updateViews
 * loads the job with a driver_job_loaded request and fills or hides each row from the returned
 * DATA entry. That load also sets mMeter, which decides whether a completion press first posts the
 * edited fare through callUrlTwo before callUrlOne completes the job, or goes straight to
 * callUrlOne. Every request URL is the new_url_after_login preference plus a query holding the job
 * id, the home_driver_id preference and the office_name preference. The single mProgress field is
 * replaced by each task that shows a progress dialog and dismissed by whichever callback ends that
 * task. PayPalService runs from onCreate to onDestroy, and Braintree drop-in results come back
 * through onActivityResult.
 */
package com.talvelia.tbms_driver.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.StringRequest;
import com.braintreepayments.api.BraintreeFragment;
import com.braintreepayments.api.dropin.DropInActivity;
import com.braintreepayments.api.dropin.DropInRequest;
import com.braintreepayments.api.dropin.DropInResult;
import com.braintreepayments.api.exceptions.InvalidArgumentException;
import com.braintreepayments.api.interfaces.PaymentMethodNonceCreatedListener;
import com.braintreepayments.api.models.PaymentMethodNonce;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.talvelia.tbms_driver.Driver_Menu;
import com.talvelia.tbms_driver.Helper;
import com.talvelia.tbms_driver.Live_Jobs;
import com.talvelia.tbms_driver.MyService;
import com.talvelia.tbms_driver.R;
import com.talvelia.tbms_driver.ResponseUpdateLocation;
import com.talvelia.tbms_driver.WebService;
import com.talvelia.tbms_driver.changes.Meter;
import com.talvelia.tbms_driver.changes.NavigationDialogFragment;
import com.talvelia.tbms_driver.network.ServiceGenerator;
import com.talvelia.tbms_driver.utils.Constants;
import com.talvelia.tbms_driver.utils.LocalHelpers;
import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;

import cz.msebera.android.httpclient.Header;

import java.net.URLEncoder;
import java.math.BigDecimal;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PickedUpActivity extends Activity implements PaymentMethodNonceCreatedListener {

	/**
	 * Read from the "job_id" extra in onCreate. If the extra is missing it stays null, and string
	 * concatenation then puts the text "null" into every job URL.
	 */
	private String jobId;
	private TextView hand_luggage, bookingfees, calc_value, incentive_val;
	private TextView luggage, name, pick_up, via, destinastion, date, time, vehical_type, flight_no, note, caller, gratuity, carpark, wttime, extras, noofpeople, fare ;
	private Button mobile_icon, mobile, call, informsms, enquiresms, btnOnRoute, thankssms, no_show, menu, btnViaSms, navigate_a, navigate_via, navigate_b, btnMobile;
	ImageView jobfareimg;
	private TextView txtPayment;
	private ProgressDialog mProgress;
	private ProgressDialog nProgress;
	/**
	 * The DATA array from the last driver_job_loaded reply, kept after updateViews returns.
	 */
	private JSONArray menuitemArray;
	/**
	 * Written by btnOnRoute with the completion query and later by callReturnLink with the
	 * returned link. The requests themselves are built from their own local strings.
	 */
	private String url = "";
	/**
	 * Last "msg" read from an updatefare or driver_job_complete reply. callUrlTwo's onStart clears
	 * it, so its onFinish judges only that request's reply. send_sms and UpdatePaymentType declare
	 * their own msg fields, which shadow this one.
	 */
	private String msg = "";
	/**
	 * Copies of the editable fare fields taken at each completion press. mfare is also the amount
	 * that onActivityResult hands to doPayment.
	 */
	String mWaitingTime, mfare, editval, mcarPark, mExtra, mWaitingCharge, strMobile;
	String[] mobileArray;

	/**
	 * The job's "meter" value, set by updateViews. It stays empty until the job has loaded, so a
	 * completion press before then skips the fare update and calls callUrlOne directly.
	 */
	String mMeter = "";
	EditText etCarPark, etExtra, etWaitingCharge, efare, etWaitingTime;

	/**
	 * Default shared preferences, read for the base URL, driver id and office name.
	 */
	SharedPreferences sh;
	/**
	 * Editor on the same preferences. updateViews stores the vehicle type and id through it.
	 */
	SharedPreferences.Editor sh1;

	Button tvStartMeter;
	private TextView tvWaitingTime;

	//------paypal-------
	private static final String TAG = "TBMS Driver";
	/**
	 * Request code for the PayPal PaymentActivity. It must differ from REQUEST_CODE_BRAINTREE so
	 * that onActivityResult can tell the two results apart.
	 */
	private static final int REQUEST_CODE_PAYMENT = 1;
	/**
	 * Handed to PayPalService as EXTRA_PAYPAL_CONFIGURATION when onCreate starts the service.
	 */
	private static PayPalConfiguration config = new PayPalConfiguration()
			.environment("sandbox")
			.clientId("YOUR_PAYPAL_CLIENT_ID")
			.merchantName("Alex Morgan")
			.merchantPrivacyPolicyUri(Uri.parse("https://www.example.com/privacy"))
			.merchantUserAgreementUri(Uri.parse("https://www.example.com/legal"));
	//------payple end-------

	//------Braintree-------
	private BraintreeFragment mBraintreeFragment;
	/**
	 * Filled by getClientToken on a worker thread and read by braintreePayment to build the
	 * drop-in request.
	 */
	String clienToken = "";
	private static final String CONFIG_CLIENT_ID = "YOUR_PAYPAL_CLIENT_ID";
	private static final String CONFIG_ENVIRONMENT = "sandbox";
	/**
	 * Request code for the Braintree drop-in, matched in onActivityResult.
	 */
	private static final int REQUEST_CODE_BRAINTREE = 2;

	//------Braintree end-------

	LinearLayout linearChild_seat, linearCommision_f, linearVehicle_chair, linearNo_of_cars;
	RelativeLayout linear_name;

	private TextView txtVehicle_chair, txtNo_of_cars, txtChild_seat, txtCommision_f, txtPayment_r, txtS1, txtS2, txtS3, txtTelephone;

	ImageView imgCarPark, imgNote, imgExtras, img_wtime, imgGratuity, imgLuggage, imgPeople, imgVehical;
	private ImageView TickLinearPayment_r, TIckLinearChild_Seat, TickLinearVehicle_chair;
	LinearLayout linear_call, linear_P, linear_V, linear_D, linear_date, linear_vehical, linear_note, linearPayment, linearPayment_r, linear_caller, linear_extras, linear_luggage, llFlightNo, linear_telephone, llFirstRow, llSecondRow, llThirdRow, llFourthRow, linear_people;
	RelativeLayout relJobFare;
	TextView tvOfficeName;
	LinearLayout llWaitingTime, llCaller;
	LinearLayout s1linear, s2linear, s3linear;

	/**
	 * Set to "2" before each driver_job_complete URL is built and sent as its dispatch parameter.
	 */
	String dispatch = "";
	boolean isfrom;
	String meter;
	StringRequest completeJobRequest;

	/**
	 * Amount string for getThingToBuy, parsed by new BigDecimal. It must hold a decimal such as
	 * "12.50".
	 */
	String final_fare = "";
	/**
	 * Row order in the payment chooser. Index i is both the label shown and the text sent as
	 * payment_type, so reordering changes what each row sends.
	 */
	String[] paymentTypes = {"Account", "Cash", "Card", "Cheque"};
	/**
	 * Waiting-time labels. The chosen text is copied into etWaitingTime and sent unchanged as
	 * wttime_val when the fare is updated.
	 */
	String[] myWaitingTimeList = {"15min", "30min", "45min", "1h", "1h 15min", "1h 30min", "1h 45min", "2h"};


	/**
	 * Both coordinates are copied when the activity is constructed and again at each completion
	 * press. The navigation dialog uses the latest copy.
	 */
	private double latitiude = MyService.latitude;
	/**
	 * Refreshed from MyService only at a completion press. Both coordinates go into the completion
	 * URL and into showTrackingDialog.
	 */
	private double longitude = MyService.longitude;
	WebService w;

	int counter;
	/** The address whose context menu is open, for its "Copy" item. */
	CharSequence copyText;

	/**
	 * Binds the start-meter button and the four extra fee labels. It must run before tvStartMeter
	 * gets its listener in onCreate and before updateViews calls parseOptionalViews, otherwise
	 * those fields are null.
	 */
	private void initOptionalViews() {
		tvStartMeter = (Button) findViewById(R.id.tvStartMeter);
		hand_luggage = (TextView) findViewById(R.id.hand_luggage);
		bookingfees = (TextView) findViewById(R.id.bookingfees);
		calc_value = (TextView) findViewById(R.id.calc_value);
		incentive_val = (TextView) findViewById(R.id.incentive_val);
	}

	/**
	 * Copies each of the four values into its label only when it is non-empty, so an empty value
	 * keeps the layout's text. A missing key throws JSONException at that key, which is caught
	 * here, so the later keys are skipped but updateViews carries on.
	 */
	private void parseOptionalViews(JSONObject c) {
		try {
			if (!c.getString("hand_luggage").equals("")) {
				hand_luggage.setText(c.getString("hand_luggage"));
			}
			if (!c.getString("bookingfees").equals("")) {
				bookingfees.setText(c.getString("bookingfees"));
			}
			if (!c.getString("calc_value").equals("")) {
				calc_value.setText(c.getString("calc_value"));
			}
			if (!c.getString("incentive_val").equals("")) {
				incentive_val.setText(c.getString("incentive_val"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Binds the three tick images and the office-name label that updateViews fills.
	 */
	private void setViews() {
		TickLinearPayment_r = (ImageView) findViewById(R.id.TickLinearPayment_r);
		TIckLinearChild_Seat = (ImageView) findViewById(R.id.TIckLinearChild_Seat);
		TickLinearVehicle_chair = (ImageView) findViewById(R.id.TickLinearVehicle_chair);
		tvOfficeName = (TextView) findViewById(R.id.tvOfficeName);
	}

	/**
	 * "yes" shows a tick, and "no" or an empty string shows a cross. Any other value, such as
	 * "Yes", leaves the image as it was.
	 */
	private void setTickOrCross(ImageView imageView, String filed) {

		if (filed.equals("yes")) {
			imageView.setImageResource(R.drawable.tick);
		} else if (filed.equals("no") || filed.equals("")) {
			imageView.setImageResource(R.drawable.cross);
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {

			// Keeps the soft keyboard closed when the screen opens, even though it has several
			// EditTexts.
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			setContentView(R.layout.activity_picked_up);

			// Used only by the Braintree tasks, to fetch the client token and to post the payment.
			w = new WebService(this);

			//braintree setup-----
			try {
				// If the empty authorization is rejected, the exception is swallowed and
				// mBraintreeFragment stays null.
				mBraintreeFragment = BraintreeFragment.newInstance(this, "");
			} catch (InvalidArgumentException e) {

			}

			sh = PreferenceManager.getDefaultSharedPreferences(PickedUpActivity.this);
			sh1 = PreferenceManager.getDefaultSharedPreferences(PickedUpActivity.this).edit();
			name = (TextView) findViewById(R.id.name);
			pick_up = (TextView) findViewById(R.id.pick_up);
			tvWaitingTime = (TextView) findViewById(R.id.tvWaitingTime);
			llFirstRow = (LinearLayout) findViewById(R.id.llFirstRow);
			llSecondRow = (LinearLayout) findViewById(R.id.llSecondRow);
			llThirdRow = (LinearLayout) findViewById(R.id.llThridRow);
			llFourthRow = (LinearLayout) findViewById(R.id.llFourthRow);

			s1linear = (LinearLayout) findViewById(R.id.linear_stop1_detail);
			s2linear = (LinearLayout) findViewById(R.id.linear_stop2_detail);
			s3linear = (LinearLayout) findViewById(R.id.linear_stop3_detail);
			llWaitingTime = (LinearLayout) findViewById(R.id.llWaitingTime);

			txtS1 = (TextView) findViewById(R.id.txtS1);
			txtS2 = (TextView) findViewById(R.id.txtS2);
			txtS3 = (TextView) findViewById(R.id.txtS3);

			// Must run before updateViews, which writes to the tick images and tvOfficeName.
			setViews();

			// Lets long stop addresses scroll inside their fixed-height text views.
			txtS1.setMovementMethod(new ScrollingMovementMethod());
			txtS2.setMovementMethod(new ScrollingMovementMethod());
			txtS3.setMovementMethod(new ScrollingMovementMethod());

			via = (TextView) findViewById(R.id.via);
			destinastion = (TextView) findViewById(R.id.destinastion);
			date = (TextView) findViewById(R.id.date);
			time = (TextView) findViewById(R.id.time);
			// Must come before the setOnClickListener on tvStartMeter just below, which would
			// otherwise hit a null field.
			initOptionalViews();

			tvStartMeter.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Opens the Meter screen for this job. The job id is passed so that the screen
					// can track it.
					Intent background = new Intent(PickedUpActivity.this, Meter.class);
					background.putExtra("job_id", jobId);
					startActivity(background);
				}
			});

			vehical_type = (TextView) findViewById(R.id.vehical_type);
			flight_no = (TextView) findViewById(R.id.flight_no);
			note = (TextView) findViewById(R.id.note);
			caller = (TextView) findViewById(R.id.caller);
			llCaller = (LinearLayout) findViewById(R.id.llCaller);
			gratuity = (TextView) findViewById(R.id.gratuity);
			carpark = (TextView) findViewById(R.id.carpark);
			wttime = (TextView) findViewById(R.id.wttime);
			extras = (TextView) findViewById(R.id.extras);
			luggage = (TextView) findViewById(R.id.luggage);
			noofpeople = (TextView) findViewById(R.id.numofpeople);
			fare = (TextView) findViewById(R.id.jobfaretxt);
			txtTelephone = (TextView) findViewById(R.id.telephone);

			efare = (EditText) findViewById(R.id.jobfareedit);
			etCarPark = (EditText) findViewById(R.id.etCarPark);
			etWaitingCharge = (EditText) findViewById(R.id.etWaitingCharge);
			etExtra = (EditText) findViewById(R.id.etExtra);
			etWaitingTime = (EditText) findViewById(R.id.etWaitingTime);

			txtPayment = (TextView) findViewById(R.id.lblPatmentType);
			txtPayment_r = (TextView) findViewById(R.id.payment_r);
			txtCommision_f = (TextView) findViewById(R.id.commision_f);
			txtVehicle_chair = (TextView) findViewById(R.id.vehicle_chair);
			txtChild_seat = (TextView) findViewById(R.id.child_seat);
			txtNo_of_cars = (TextView) findViewById(R.id.no_of_cars);

			// Pickup, destination and note can run past their view height, so they scroll.
			pick_up.setMovementMethod(new ScrollingMovementMethod());
			destinastion.setMovementMethod(new ScrollingMovementMethod());

			note.setMovementMethod(new ScrollingMovementMethod());

			mobile_icon = (Button) findViewById(R.id.mobile_no_icon);
			mobile = (Button) findViewById(R.id.mobile_no);
			call = (Button) findViewById(R.id.btn_call);
			btnMobile = (Button) findViewById(R.id.btn_Mobile);
			informsms = (Button) findViewById(R.id.btn_informsms);
			thankssms = (Button) findViewById(R.id.btn_thankssms);
			enquiresms = (Button) findViewById(R.id.btn_enquiresms);
			btnViaSms = (Button) findViewById(R.id.btnViaSms);
			navigate_a = (Button) findViewById(R.id.btn_navigate_a);
			navigate_via = (Button) findViewById(R.id.btn_navigate_via);
			navigate_b = (Button) findViewById(R.id.btn_navigate_b);
			menu = (Button) findViewById(R.id.menu);
			btnOnRoute = (Button) findViewById(R.id.btn_on_route);

			img_wtime = (ImageView) findViewById(R.id.img_wtime);
			imgVehical = (ImageView) findViewById(R.id.imgVehical);
			llFlightNo = (LinearLayout) findViewById(R.id.llFlightNo);
			imgNote = (ImageView) findViewById(R.id.imgNote);
			imgGratuity = (ImageView) findViewById(R.id.imgGratuity);
			imgCarPark = (ImageView) findViewById(R.id.imgCarPark);
			imgExtras = (ImageView) findViewById(R.id.imgExtras);
			jobfareimg = (ImageView) findViewById(R.id.jobfareimg);
			imgLuggage = (ImageView) findViewById(R.id.imgLuggage);
			imgPeople = (ImageView) findViewById(R.id.imgPeople);

			linear_name = (RelativeLayout) findViewById(R.id.linear_name);
			linear_call = (LinearLayout) findViewById(R.id.linearcall);
			linear_P = (LinearLayout) findViewById(R.id.linear_P);
			linear_V = (LinearLayout) findViewById(R.id.linear_V);
			linear_D = (LinearLayout) findViewById(R.id.linear_D);
			linear_date = (LinearLayout) findViewById(R.id.LinearDate);
			linear_vehical = (LinearLayout) findViewById(R.id.LInearVehical);
			linear_note = (LinearLayout) findViewById(R.id.LinearNote);
			linear_caller = (LinearLayout) findViewById(R.id.LinearCaller);
			linear_luggage = (LinearLayout) findViewById(R.id.LinearLuggage);
			linear_telephone = (LinearLayout) findViewById(R.id.linearcallTelephone);

			relJobFare = (RelativeLayout) findViewById(R.id.relJobFare);
			linearPayment = (LinearLayout) findViewById(R.id.linearPayment);
			linearPayment_r = (LinearLayout) findViewById(R.id.LinearPayment_r);
			linearCommision_f = (LinearLayout) findViewById(R.id.LinearCommision_f);
			linearChild_seat = (LinearLayout) findViewById(R.id.LinearChild_Seat);
			linearVehicle_chair = (LinearLayout) findViewById(R.id.LinearVehicle_chair);
			linearNo_of_cars = (LinearLayout) findViewById(R.id.LinearNo_Of_Cars);

			// Tapping the waiting-time field opens the list chooser instead of the keyboard.
			etWaitingTime.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					setlectWaitingTime();
				}
			});


			// Long-pressing any of the three address views opens a one-item Copy menu.
			// onCreateContextMenu records which text to copy.
			registerForContextMenu(pick_up);
			registerForContextMenu(destinastion);
			registerForContextMenu(via);


			//paypal start--------------
			Intent intent = new Intent(this, PayPalService.class);
			// The service is started here and stopped in onDestroy, so it runs for as long as this
			// screen exists.
			intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, config);
			startService(intent);



			//--------Listeners--------------------

			mobile.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Dials the mobile number shown on the button. The call intent is handed to
					// LocalHelpers.startCall rather than started directly.
					Intent phoneCall = new Intent(Intent.ACTION_CALL);
					phoneCall.setData(Uri.parse("tel:" + mobile.getText().toString()));
					LocalHelpers.startCall(PickedUpActivity.this, phoneCall);
				}
			});


			// The icon beside the number does the same as tapping the number.
			mobile_icon.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent phoneCall = new Intent(Intent.ACTION_CALL);
					phoneCall.setData(Uri.parse("tel:" + mobile.getText().toString()));
					LocalHelpers.startCall(PickedUpActivity.this, phoneCall);
				}
			});


			call.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {


					try {
						// Takes the text after the first colon, and before any second one, as the
						// number. Text with no colon throws, and the empty catch ignores the
						// press.
						String telephone = txtTelephone.getText().toString().split(":")[1];
						Intent phoneCall = new Intent(Intent.ACTION_CALL);
						phoneCall.setData(Uri.parse("tel:" + telephone));
						startActivity(phoneCall);
					} catch (Exception e) {
					}
				}
			});

			try {
				// getExtras returns null when no extras were sent. The resulting
				// NullPointerException is caught and jobId stays null.
				jobId = getIntent().getExtras().getString("job_id");
			} catch (Exception e) {
				e.printStackTrace();
			}


			no_show = (Button) findViewById(R.id.btn_no_show);
			no_show.setOnClickListener(new OnClickListener() {

				@SuppressLint("NewApi")
				@Override
				public void onClick(View v) {

					// no_show runs on the thread pool, so it does not wait behind other AsyncTasks
					// queued on the default serial executor.
					if (Helper.checkInternetConnection(getApplicationContext())) {
						new no_show().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}

					else if (!Helper.checkInternetConnection(getApplicationContext())) {
						// Shown centred on screen so the driver notices that nothing was sent.
						Toast neterror = Toast.makeText(PickedUpActivity.this, "Sorry, No internet connectivity found", Toast.LENGTH_LONG);
						neterror.setGravity(Gravity.CENTER, 0, 0);
						neterror.show();

					}
				}
			});


			informsms.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// The template id goes to send_sms as params[0]. The thank-you and enquiry
					// buttons below differ only in that id.
					new send_sms().execute("inform_sms");

				}
			});

			thankssms.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					new send_sms().execute("thank_sms");

				}
			});

			enquiresms.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					new send_sms().execute("enquire_sms");

				}
			});
			btnViaSms.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					String name = sh.getString("office_name", "");
					// Sends the return-link path, the current coordinates and the office name, in
					// the order callReturnLink expects.
					callReturnLink(Constants.return_link, "" + MyService.latitude, "" + MyService.longitude, name);
				}
			});

			navigate_a.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Geocodes the pickup text into at most 5 matches and passes them to the
					// navigation dialog. A geocoder IOException, such as having no network, is
					// caught and logged, so the press has no visible effect.
					Geocoder coder = new Geocoder(PickedUpActivity.this);
					List<Address> address;

					try {
						String addressText = pick_up.getText().toString();
						address = coder.getFromLocationName(addressText, 5);
						showTrackingDialog(address, coder, addressText);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			});

			navigate_via.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Geocoder coder = new Geocoder(PickedUpActivity.this);
					List<Address> address;

					try {
						// Same as the pickup button, but for the via address.
						String addressText = via.getText().toString();
						address = coder.getFromLocationName(addressText, 5);
						showTrackingDialog(address, coder, addressText);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			});

			navigate_b.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Geocoder coder = new Geocoder(PickedUpActivity.this);
					List<Address> address;

					try {
						// Same as the pickup button, but for the destination.
						String addressText = destinastion.getText().toString();
						address = coder.getFromLocationName(addressText, 5);
						showTrackingDialog(address, coder, addressText);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			});

			linearPayment.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Opens the payment-type chooser. A pick there updates the label and the
					// server.
					selectPaymentType();
				}
			});


			menu.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(PickedUpActivity.this, Driver_Menu.class);
					// If Driver_Menu is already in the back stack, CLEAR_TOP closes every screen
					// above it instead of stacking a new copy.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
			});

			btnOnRoute.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Takes the service's current coordinates, so the completion URL carries the
					// position at the moment of the press.
					latitiude = MyService.latitude;
					longitude = MyService.longitude;
					isfrom = false;
					dispatch = "2";

					// Stored in the url field only. callUrlOne receives an identical string built
					// in the else branch below or in callUrlTwo's onFinish.
					url = sh.getString("new_url_after_login", "") +
							"type=driver_job_complete&job_id=" + jobId + "&latitude=" + latitiude + "&longitude=" + longitude + "&driver_id=" + sh.getString("home_driver_id", "") + "&office_name=" + sh.getString("office_name", "") + "&payment_type=" + txtPayment.getText().toString() + "&device_type=android" + "&dispatch=" + dispatch;
					// Not cancelable. It is dismissed when callUrlOne's request ends.
					mProgress = new ProgressDialog(PickedUpActivity.this);
					mProgress.setMessage("Please wait while loading data....");
					mProgress.setIndeterminate(false);
					mProgress.setCancelable(false);
					mProgress.show();

					// Read at press time. For example fare "25.00", extras "3", car park "4.50",
					// waiting charge "2" and waiting time "30min" give
					// "&fare=25.00&extras=3&carpark=4.50&waitcharge=2&wttime_val=30min".
					mfare = efare.getText().toString();
					mcarPark = etCarPark.getText().toString();
					mExtra = etExtra.getText().toString();
					mWaitingCharge = etWaitingCharge.getText().toString();
					mWaitingTime = etWaitingTime.getText().toString();

					String update_fare_url = sh.getString("new_url_after_login", "") +

							"type=updatefare&job_id=" + jobId + "&fare=" + mfare + "&extras=" + mExtra + "&carpark=" + mcarPark + "&waitcharge=" + mWaitingCharge + "&wttime_val=" + mWaitingTime + "&office_name=" + sh.getString("office_name", "");

					// editable meters update the fare first, then complete the job
					if (mMeter.equals("1") || mMeter.equals("3") || mMeter.equals("4")) {
						// callUrlTwo's onFinish calls callUrlOne only after the fare update has
						// been confirmed.
						callUrlTwo(update_fare_url);

					} else {
						isfrom = false;
						dispatch = "2";
						String now_url = sh.getString("new_url_after_login", "") +
								"type=driver_job_complete&job_id=" + jobId + "&latitude=" + latitiude + "&longitude=" + longitude + "&driver_id=" + sh.getString("home_driver_id", "") + "&office_name=" + sh.getString("office_name", "") + "&payment_type=" + txtPayment.getText().toString() + "&device_type=android" + "&dispatch=" + dispatch;
						// Meters "0", "2", an empty value or any other value complete the job
						// without posting the edited fare.
						callUrlOne(now_url);
					}
				}
			});


			btnMobile.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent phoneCall = new Intent(Intent.ACTION_CALL);
					phoneCall.setData(Uri.parse("tel:" + mobile.getText().toString()));
					// Same dial action as tapping the mobile number.
					LocalHelpers.startCall(PickedUpActivity.this, phoneCall);
				}
			});

			linear_call.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent phoneCall = new Intent(Intent.ACTION_CALL);
					phoneCall.setData(Uri.parse("tel:" + mobile.getText().toString()));
					// The whole call row dials the mobile number too.
					LocalHelpers.startCall(PickedUpActivity.this, phoneCall);

				}
			});

			flight_no.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					final String[] items = {"Google", "FlightAware"};
					AlertDialog.Builder builder = new AlertDialog.Builder(PickedUpActivity.this);

					builder.setTitle("Choose an item");

					// -1 preselects no row. Row 1 opens FlightAware and every other row opens a
					// Google search, both with the flight number appended.
					builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							String url = "";
							final String GoogleUrl = "https://www.google.co.uk/search?q=" + flight_no.getText();
							final String FlightAwareUrl = "https://uk.flightaware.com/live/flight/" + flight_no.getText().toString();

							if (item == 1) {
								url = FlightAwareUrl;
							} else {
								url = GoogleUrl;
							}
							// LocalHelpers.openURL opens the chosen URL, passing "Path" as its
							// third argument.
							LocalHelpers.openURL(PickedUpActivity.this, url, "Path");
							dialog.dismiss();
						}
					});

					AlertDialog alert = builder.create();
					alert.show();

				}
			});

			caller.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							PickedUpActivity.this);
					// Shows the caller text in a dialog whose Ok button only closes it.
					builder.setMessage(caller.getText().toString());
					builder.setNeutralButton("Ok",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {

								}
							});
					builder.show();

				}
			});

			name.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							PickedUpActivity.this);
					// Shows the customer name in a dialog whose Ok button only closes it.
					builder.setMessage(name.getText().toString());
					builder.setNeutralButton("Ok",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {

								}
							});
					builder.show();

				}
			});

			note.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(PickedUpActivity.this);
					// Shows the note in a dialog whose Ok button only closes it.
					builder.setMessage(note.getText().toString());
					builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					});
					builder.show();

				}
			});


			// Runs last, after every view and listener is set, because its callback writes to
			// almost all of them. Any exception earlier in onCreate is swallowed by the outer
			// catch, and then this load never starts.
			updateViews();

		} catch (Exception ex) {

		}
	}

	/**
	 * Builds a geo: URI that drops a labelled pin at zoom 16. For example lat 51.5, lng -0.12 and
	 * label "Home" give "geo:51.5,-0.12?q=51.5%2C-0.12(Home)&z=16", because Uri.encode turns the
	 * comma into %2C but keeps the parentheses.
	 */
	private void launchGoogleMap(double lat, double lng, String label) {
		String uriBegin = "geo:" + lat + "," + lng;
		String query = lat + "," + lng + "(" + label + ")";
		String encodedQuery = Uri.encode(query);
		String uriString = uriBegin + "?q=" + encodedQuery + "&z=16";
		Uri uri = Uri.parse(uriString);
		Intent intent = new Intent(android.content.Intent.ACTION_VIEW, uri);
		startActivity(intent);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.job__detail__accepted, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();


		// The settings item is consumed here and does nothing further.
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	public void selectPaymentType() {

		// Borderless dialog with a transparent background, reusing the user-type popup layout.
		// Touching outside it does not close it, so only a row pick or Close ends it.
		final Dialog dialog = new Dialog(PickedUpActivity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dialog.setContentView(R.layout.login_user_type_popup);
		dialog.setCanceledOnTouchOutside(false);

		Button btnClose = (Button) dialog.findViewById(R.id.btnClose);

		ListView lstUsertype = (ListView) dialog.findViewById(R.id.listUserType);

		PaymentAdapter adapter = new PaymentAdapter();
		lstUsertype.setAdapter(adapter);

		lstUsertype.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Always in range, because PaymentAdapter reports paymentTypes.length rows.
				String paymentType = paymentTypes[position];


				// The label changes at once, before the server answers. If UpdatePaymentType
				// fails, the screen still shows the new type, and that text is what the completion
				// URL later sends.
				txtPayment.setText(paymentTypes[position]);

				new UpdatePaymentType(paymentType).execute();

				dialog.dismiss();
			}
		});

		btnClose.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dialog != null) {
					dialog.dismiss();
				}

			}
		});

		dialog.show();
	}


	/**
	 * Reuses the same popup layout as the payment chooser, filled from myWaitingTimeList.
	 */
	public void setlectWaitingTime() {

		final Dialog dialog = new Dialog(PickedUpActivity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dialog.setContentView(R.layout.login_user_type_popup);
		dialog.setCanceledOnTouchOutside(false);
		Button btnClose = (Button) dialog.findViewById(R.id.btnClose);

		ListView lstUsertype = (ListView) dialog.findViewById(R.id.listUserType);

		WaitingTimeAdapter adapter = new WaitingTimeAdapter();
		lstUsertype.setAdapter(adapter);

		lstUsertype.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Both the edit field and the label are set, because the meter mode decides which
				// of them is visible. etWaitingTime is the one read at completion.
				etWaitingTime.setText(myWaitingTimeList[position]);
				tvWaitingTime.setText(myWaitingTimeList[position]);

				dialog.dismiss();
			}
		});

		btnClose.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dialog != null) {
					dialog.dismiss();
				}

			}
		});

		dialog.show();
	}

	/**
	 * getItem and getItemId return placeholders. Click handlers index paymentTypes by position instead.
	 */
	class PaymentAdapter extends BaseAdapter {

		/**
		 * Points at the holder of the row last bound. It is reassigned on each getView call, so it
		 * is valid only inside that call.
		 */
		Holder mHolder;

		@Override
		public int getCount() {
			// The row count equals paymentTypes.length, which keeps every clicked position a valid
			// index into the array.
			return paymentTypes.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Reuses a recycled row together with the holder stored in its tag, and inflates a new
			// row only when none is offered. The row is inflated with no parent, so the list sizes
			// it.
			View view = convertView;
			if (convertView == null) {
				mHolder = new Holder();
				LayoutInflater inflater = LayoutInflater.from(PickedUpActivity.this);
				view = inflater.inflate(R.layout.login_user_type_text_popup, null);

				mHolder.txt_name = (TextView) view.findViewById(R.id.textUserType);
				view.setTag(mHolder);
			} else {

				mHolder = (Holder) convertView.getTag();
			}
			mHolder.txt_name.setText(paymentTypes[position]);
			return view;
		}

		class Holder {
			TextView txt_name;
		}
	}

	/**
	 * Same recycling pattern as PaymentAdapter, but over myWaitingTimeList. getItem and getItemId
	 * again return placeholders, and the click handler indexes the array by position.
	 */
	class WaitingTimeAdapter extends BaseAdapter {

		Holder mHolder;

		@Override
		public int getCount() {
			// The row count equals myWaitingTimeList.length, so the chooser's position is always
			// in range.
			return myWaitingTimeList.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Recycles the row and its tagged holder, and inflates a new one only when convertView
			// is null.
			View view = convertView;
			if (convertView == null) {
				mHolder = new Holder();
				LayoutInflater inflater = LayoutInflater.from(PickedUpActivity.this);
				view = inflater.inflate(R.layout.login_user_type_text_popup, null);

				mHolder.txt_name = (TextView) view.findViewById(R.id.textUserType);
				view.setTag(mHolder);
			} else {

				mHolder = (Holder) convertView.getTag();
			}
			mHolder.txt_name.setText(myWaitingTimeList[position]);
			return view;
		}

		class Holder {
			TextView txt_name;
		}
	}


	/**
	 * Drop-in nonces reach this class through onActivityResult with REQUEST_CODE_BRAINTREE instead
	 * of this callback.
	 */
	@Override
	public void onPaymentMethodNonceCreated(PaymentMethodNonce paymentMethodNonce) {

	}


	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
		// The cast holds because only the three address TextViews are registered for context
		// menus. The text is kept in copyText for the single Copy item.
		TextView textView = (TextView) v;
		copyText = textView.getText();
		menu.setHeaderTitle(textView.getText()).add(Menu.NONE, Menu.NONE, Menu.NONE, "Copy");
	}

	/**
	 * There is only one item, so any selection copies copyText under the clip label "address" and
	 * reports the event as handled.
	 */
	@SuppressLint("NewApi")
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		((ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("address", copyText));
		return true;
	}

	//------paypal-------

	public PayPalPayment getThingToBuy(String paymentIntent) {
		// Builds a GBP PayPal payment whose amount is final_fare and whose description is the
		// customer name, with the given payment intent.
		return new PayPalPayment(new BigDecimal(final_fare), "GBP", name.getText().toString(),
				paymentIntent);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Dispatches on the request code. PayPal results are only logged and toasted, while a
		// successful Braintree result starts a server payment.
		if (requestCode == REQUEST_CODE_PAYMENT) {
			if (resultCode == Activity.RESULT_OK) {
				// The confirmation is logged in full. Nothing is sent to the job server from this
				// branch.
				PaymentConfirmation confirm = data.getParcelableExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION);
				if (confirm != null) {
					try {
						Log.i(TAG, confirm.toJSONObject().toString(4));
						Log.i(TAG, confirm.getPayment().toJSONObject().toString(4));

						Log.v("String", confirm.toJSONObject().toString(4) + " : " + confirm.getPayment().toJSONObject().toString(4));
						Toast.makeText(getApplicationContext(), "PaymentConfirmation info received from PayPal", Toast.LENGTH_LONG).show();
					} catch (JSONException e) {
						Log.e(TAG, "an extremely unlikely failure occurred: ", e);
					}
				}
			} else if (resultCode == Activity.RESULT_CANCELED) {
				Log.i(TAG, "The user canceled.");
			} else if (resultCode == PaymentActivity.RESULT_EXTRAS_INVALID) {
				Log.i(
						TAG,
						"An invalid Payment or PayPalConfiguration was submitted. Please see the docs.");
			}
		} else if (requestCode == REQUEST_CODE_BRAINTREE) {
			if (resultCode == Activity.RESULT_OK) {

				// The drop-in result carries the payment method nonce. The nonce and the fare
				// entered at the last completion press go to doPayment on a worker thread.
				DropInResult result = data.getParcelableExtra(DropInResult.EXTRA_DROP_IN_RESULT);
				PaymentMethodNonce paymentMethodNonce = result.getPaymentMethodNonce();
				String strNonce = paymentMethodNonce.getNonce();
				// send the nonce to server
				new doPayment(strNonce, mfare).execute();
			} else if (resultCode == Activity.RESULT_CANCELED) {
				// the user canceled
				Log.i("", "The user canceled.");
			} else {
				Exception error = (Exception) data.getSerializableExtra(DropInActivity.EXTRA_ERROR);
			}
		}
	}


	@Override
	public void onDestroy() {
		// Stops the PayPal service that onCreate started.
		stopService(new Intent(this, PayPalService.class));
		super.onDestroy();
	}

	//to check back routine

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens the live jobs list. The key is then passed to the default handling, which
		// still finishes this screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent a = new Intent(PickedUpActivity.this, Live_Jobs.class);
			startActivity(a);
		}
		return super.onKeyDown(keyCode, event);
	}

	//------paypal end -------

	//-----Braintree-----------

	private void braintreePayment() {
		// Launches the drop-in with the token fetched by getClientToken. The result returns to
		// onActivityResult with REQUEST_CODE_BRAINTREE.
		DropInRequest dropInRequest = new DropInRequest().clientToken(clienToken);
		startActivityForResult(dropInRequest.getIntent(this), REQUEST_CODE_BRAINTREE);
	}

	private void braintreePaymentDemo() {
		// The local variable shadows the clienToken field, so the field is left unchanged.
		String clienToken = "eyJ2ZXJzaW9uIjoyLCJhdXRob3JpemF0aW9uRmluZ2VycHJpbnQiOiIyMzI4YzBhZDhjM2Y5MTkxN2IxNzAzOWE4MzQzOTRhNjkyN2IwNTBjNzE3ODJmYWU2YjVlZmZiNjNjOGIzZjBmfGNyZWF0ZWRfYXQ9MjAxNi0xMi0xNVQwNzo0NzoyNC40MTkyNTgyNjMrMDAwMFx1MDAyNm1lcmNoYW50X2lkPTM0OHBrOWNnZjNiZ3l3MmJcdTAwMjZwdWJsaWNfa2V5PTJuMjQ3ZHY4OWJxOXZtcHIiLCJjb25maWdVcmwiOiJodHRwczovL2FwaS5zYW5kYm94LmJyYWludHJlZWdhdGV3YXkuY29tOjQ0My9tZXJjaGFudHMvMzQ4cGs5Y2dmM2JneXcyYi9jbGllbnRfYXBpL3YxL2NvbmZpZ3VyYXRpb24iLCJjaGFsbGVuZ2VzIjpbXSwiZW52aXJvbm1lbnQiOiJzYW5kYm94IiwiY2xpZW50QXBpVXJsIjoiaHR0cHM6Ly9hcGkuc2FuZGJveC5icmFpbnRyZWVnYXRld2F5LmNvbTo0NDMvbWVyY2hhbnRzLzM0OHBrOWNnZjNiZ3l3MmIvY2xpZW50X2FwaSIsImFzc2V0c1VybCI6Imh0dHBzOi8vYXNzZXRzLmJyYWludHJlZWdhdGV3YXkuY29tIiwiYXV0aFVybCI6Imh0dHBzOi8vYXV0aC52ZW5tby5zYW5kYm94LmJyYWludHJlZWdhdGV3YXkuY29tIiwiYW5hbHl0aWNzIjp7InVybCI6Imh0dHBzOi8vY2xpZW50LWFuYWx5dGljcy5zYW5kYm94LmJyYWludHJlZWdhdGV3YXkuY29tLzM0OHBrOWNnZjNiZ3l3MmIifSwidGhyZWVEU2VjdXJlRW5hYmxlZCI6dHJ1ZSwicGF5cGFsRW5hYmxlZCI6dHJ1ZSwicGF5cGFsIjp7ImRpc3BsYXlOYW1lIjoiQWNtZSBXaWRnZXRzLCBMdGQuIChTYW5kYm94KSIsImNsaWVudElkIjpudWxsLCJwcml2YWN5VXJsIjoiaHR0cDovL2V4YW1wbGUuY29tL3BwIiwidXNlckFncmVlbWVudFVybCI6Imh0dHA6Ly9leGFtcGxlLmNvbS90b3MiLCJiYXNlVXJsIjoiaHR0cHM6Ly9hc3NldHMuYnJhaW50cmVlZ2F0ZXdheS5jb20iLCJhc3NldHNVcmwiOiJodHRwczovL2NoZWNrb3V0LnBheXBhbC5jb20iLCJkaXJlY3RCYXNlVXJsIjpudWxsLCJhbGxvd0h0dHAiOnRydWUsImVudmlyb25tZW50Tm9OZXR3b3JrIjp0cnVlLCJlbnZpcm9ubWVudCI6Im9mZmxpbmUiLCJ1bnZldHRlZE1lcmNoYW50IjpmYWxzZSwiYnJhaW50cmVlQ2xpZW50SWQiOiJtYXN0ZXJjbGllbnQzIiwiYmlsbGluZ0FncmVlbWVudHNFbmFibGVkIjp0cnVlLCJtZXJjaGFudEFjY291bnRJZCI6ImFjbWV3aWRnZXRzbHRkc2FuZGJveCIsImN1cnJlbmN5SXNvQ29kZSI6IlVTRCJ9LCJjb2luYmFzZUVuYWJsZWQiOmZhbHNlLCJtZXJjaGFudElkIjoiMzQ4cGs5Y2dmM2JneXcyYiIsInZlbm1vIjoib2ZmIn0=";
		DropInRequest dropInRequest = new DropInRequest().clientToken(clienToken);
		startActivityForResult(dropInRequest.getIntent(this), REQUEST_CODE_BRAINTREE);
	}


	/**
	 * Fetches an SMS template by id and opens the SMS app with the text filled in and the mobile
	 * number as recipient. If the fetch fails, msg stays empty and the SMS screen opens without a
	 * text.
	 */
	class send_sms extends AsyncTask<String, String, String> {

		/**
		 * Shadows the activity's msg field. Only this task's doInBackground and onPostExecute use
		 * it.
		 */
		String msg = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			mProgress = new ProgressDialog(PickedUpActivity.this);
			mProgress.setMessage("Please wait....");
			mProgress.setIndeterminate(true);
			// Unlike the other progress dialogs, this one can be cancelled with Back. The request
			// still runs and the SMS screen still opens.
			mProgress.setCancelable(true);
			mProgress.show();
		}

		@Override
		protected String doInBackground(String... params) {

			try {
				HttpClient client = new DefaultHttpClient();
				// The office name is URL-encoded here, so "North Office" becomes "North+Office".
				// The template id and the job id are appended as they are.
				HttpPost con = new HttpPost(sh.getString("new_url_after_login", "") + "type=default_custom_sms&id=" + params[0] + "&job_id=" + jobId + "&office_name=" + URLEncoder.encode(sh.getString("office_name", ""), "UTF-8"));

				con.setHeader("content-type", "application/json");
				HttpResponse response = client.execute(con);

				Log.e("send_sms url", sh.getString("new_url_after_login", "") + "type=default_sms&id=" + params[0] + "&office_name=" + sh.getString("office_name", ""));

				HttpEntity entity = response.getEntity();
				String responseText = EntityUtils.toString(entity);

				JSONObject c = new JSONObject(responseText);
				JSONArray jobsarray = c.getJSONArray("DATA");
				// Only the first DATA entry is used. An empty array throws, and the catch leaves
				// msg empty.
				JSONObject data = jobsarray.getJSONObject(0);
				msg = data.getString("msg");

			} catch (Throwable t) {

			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			mProgress.dismiss();
			try {

				if (msg.length() != 0) {
					// smsto: with the mobile number opens the default messaging app addressed to
					// that number, with msg as the draft body.
					Uri uri = Uri.parse("smsto:" + mobile.getText().toString());
					Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
					intent.putExtra("sms_body", msg);
					startActivity(intent);
				} else {
					Uri uri = Uri.parse("smsto:" + mobile.getText().toString());
					Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
					intent.putExtra("sms_body", msg);
					startActivity(intent);
				}

			} catch (Throwable t) {

			}
		}
	}


	/**
	 * Posts driver_job_no_show and then always returns to the live jobs list, whether or not the
	 * request succeeded, because every error in the background step is swallowed.
	 */
	public class no_show extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgress = new ProgressDialog(PickedUpActivity.this);
			mProgress.setMessage("Please Wait while loading.......");
			mProgress.setIndeterminate(false);
			mProgress.setCancelable(false);
			mProgress.show();

		}

		String resultText;

		@Override
		protected String doInBackground(String... arg0) {
			try {
				// Live_Jobs.myTask is static and null when the job list has not run in this process.
				if (Live_Jobs.myTask != null) Live_Jobs.myTask.cancel();
				HttpClient client = new DefaultHttpClient();

				HttpPost con = new HttpPost(sh.getString("new_url_after_login", "") +
						"type=driver_job_no_show&job_id=" + jobId + "&driver_id=" + sh.getString("home_driver_id", "") + "&office_name=" + URLEncoder.encode(sh.getString("office_name", ""), "UTF-8") + "&device_type=android");
				con.setHeader("content-type", "application/json");


				// The reply is not read. Success is not checked before leaving the screen.
				client.execute(con);

			} catch (Throwable t) {

			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			mProgress.cancel();
			Intent intent = new Intent(PickedUpActivity.this, Live_Jobs.class);
			// Opens the live jobs list with NEW_TASK, then finishes this screen so that Back does
			// not return to the job.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * Update Payment type on getting server
	 */
	class UpdatePaymentType extends AsyncTask<String, String, String> {

		/**
		 * Shown when the request or its parsing fails. On success it is replaced by the server's
		 * text.
		 */
		String msg = "Payment type can not be changed please try again.";
		String paymentType = "";

		UpdatePaymentType(String text) {
			this.paymentType = text;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			mProgress = new ProgressDialog(PickedUpActivity.this);
			mProgress.setMessage("Please wait while loading data....");
			mProgress.setIndeterminate(false);
			mProgress.setCancelable(false);
			mProgress.show();

		}

		@Override
		protected String doInBackground(String... params) {

			try {
				HttpClient client = new DefaultHttpClient();
				// For example payment type "Card" and job id 42 give
				// "...type=payment_method_change&job_id=42&payment_type=Card&driver_id=...". The
				// office name is URL-encoded, while the type is sent as it is.
				String finalUrl = sh.getString("new_url_after_login", "") +
						"type=payment_method_change&job_id=" + jobId + "&payment_type=" + paymentType + "&driver_id=" + sh.getString("home_driver_id", "") + "&office_name=" + URLEncoder.encode(sh.getString("office_name", ""), "UTF-8") + "&device_type=android";

				HttpPost con = new HttpPost(finalUrl);
				con.setHeader("content-type", "application/json");
				HttpResponse response = client.execute(con);
				HttpEntity entity = response.getEntity();
				String responseText = EntityUtils.toString(entity);

				JSONObject c = new JSONObject(responseText);
				// In this reply DATA is a single object, not an array like the other replies
				// parse.
				JSONObject data = c.getJSONObject("DATA");
				msg = data.getString("msg");

			} catch (Throwable t) {

			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			mProgress.dismiss();
			try {

				AlertDialog.Builder builder = new AlertDialog.Builder(PickedUpActivity.this);
				// Always shows one alert, with either the server message or the default failure
				// text.
				builder.setMessage(msg);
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
	 * braintree server connect for getting clinet token
	 */
	class getClientToken extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			mProgress = new ProgressDialog(PickedUpActivity.this);
			mProgress.setMessage("Please wait...");
			mProgress.setIndeterminate(false);
			mProgress.setCancelable(false);
			mProgress.show();

		}

		@Override
		protected String doInBackground(String... params) {

			try {
				// Runs off the main thread. If the call throws, clienToken keeps its previous
				// value, which starts as "".
				clienToken = w.GetClientToken();
			} catch (Throwable t) {

			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			mProgress.dismiss();
			try {

				// A null or empty token shows a toast and falls back to braintreePaymentDemo.
				// Otherwise the drop-in opens with the fetched token.
				if (clienToken != null && !clienToken.equals("")) {

					braintreePayment();
				} else {
					Toast.makeText(PickedUpActivity.this, "could not find the token", Toast.LENGTH_SHORT).show();
					braintreePaymentDemo();
				}

			} catch (Throwable t) {

			}
		}
	}


	/**
	 * braintree server connect for payment
	 */
	class doPayment extends AsyncTask<String, String, String> {

		String payment_method_nonce, amount;
		/**
		 * Starts false, so an exception in the background step leads to the failure toast.
		 */
		boolean result;

		doPayment(String p_method, String amt) {
			payment_method_nonce = p_method;
			amount = amt;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			mProgress = new ProgressDialog(PickedUpActivity.this);
			mProgress.setMessage("Please wait...");
			mProgress.setIndeterminate(false);
			mProgress.setCancelable(false);
			mProgress.show();

		}

		@Override
		protected String doInBackground(String... params) {

			try {
				// Posts the nonce and amount through WebService on the worker thread.
				result = w.doPayment(payment_method_nonce, amount);

			} catch (Throwable t) {

			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			mProgress.dismiss();
			try {

				// this.result is the boolean field set in doInBackground. The method parameter of
				// the same name is always null here.
				if (!this.result) {
					Toast.makeText(PickedUpActivity.this, "could not process the payment", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(PickedUpActivity.this, "Payment has been done successfully", Toast.LENGTH_SHORT).show();
				}

			} catch (Throwable t) {

			}
		}
	}


	//=================New URLs  Fare Page======================

	private void updateViews() {

		// Shown until this request's success or failure callback dismisses it.
		mProgress = new ProgressDialog(PickedUpActivity.this);
		mProgress.setMessage(getResources().getString(R.string.progress_dialog_message));
		mProgress.show();

		// Loads the job with the driver id, the job id and the office name. Unlike the AsyncTasks
		// above, the office name is not URL-encoded here.
		String finalUrl = sh.getString("new_url_after_login", "") +
				"type=driver_job_loaded&driver_id=" + sh.getString("home_driver_id", "") + "&job_id=" + jobId + "&office_name=" + sh.getString("office_name", "");
		AsyncHttpClient httpClient = new AsyncHttpClient();
		// The AsyncHttpClient callbacks run on the thread that issued the request, here the main
		// thread, so they can touch views directly.
		httpClient.get(finalUrl, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {

				try {
					// Dismissed before parsing, so a parsing error cannot leave the dialog
					// showing.
					mProgress.dismiss();
					String JsonString = new String(arg2);

					JSONObject returnedObj = new JSONObject(JsonString);
					menuitemArray = returnedObj.getJSONArray("DATA");
					for (int i = 0; i < menuitemArray.length(); i++) {

						JSONObject prod = menuitemArray.getJSONObject(1);


						// The label is always overwritten, with an empty string when the job has
						// no payment type.
						if (!prod.getString("payment_type").equals("")) {
							txtPayment.setText(prod.getString("payment_type"));
						} else {
							txtPayment.setText("");
						}

						parseOptionalViews(prod);

						if (!prod.getString("name").equals("")) {
							name.setText(prod.getString("name"));
						} else {
							// An empty name hides the whole name row, not just the text.
							linear_name.setVisibility(View.GONE);
						}

						if (!prod.getString("mobile").equals("")) {
							strMobile = prod.getString("mobile");
						} else {
							strMobile = "";
						}
						// The customer group is shown in tvOfficeName only when it is non-empty.
						// Otherwise the label keeps its layout text.
						if (!prod.getString("cust_group_name").equals("")) {
							String customerGroup = prod.getString("cust_group_name");
							tvOfficeName.setText(customerGroup);
						}

						//for mobile
						if ((strMobile != null && !strMobile.equals("")) || prod.getString("telephone").equals("")) {
							mobile.setText(strMobile);
							btnMobile.setVisibility(View.VISIBLE);
							call.setVisibility(View.GONE);
						} else {
							linear_call.setVisibility(View.GONE);
							call.setVisibility(View.GONE);
							informsms.setVisibility(View.GONE);
							thankssms.setVisibility(View.GONE);
							enquiresms.setVisibility(View.GONE);
							btnViaSms.setVisibility(View.GONE);
						}
						if (!prod.getString("pickup").equals("")) {
							// An empty pickup hides both its row and its navigate button.
							pick_up.setText(prod.getString("pickup"));
						} else {
							linear_P.setVisibility(View.GONE);
							navigate_a.setVisibility(View.GONE);
						}
						if ((strMobile != null && strMobile.equals("")) || !prod.getString("telephone").equals("")) {
							linear_telephone.setVisibility(View.VISIBLE);
							txtTelephone.setText(prod.getString("telephone"));
							btnMobile.setVisibility(View.GONE);
							linear_call.setVisibility(View.GONE);
							enquiresms.setVisibility(View.GONE);
							thankssms.setVisibility(View.GONE);
							informsms.setVisibility(View.GONE);
							btnViaSms.setVisibility(View.GONE);
						}

						if ((strMobile != null && !strMobile.equals("")) && (!prod.getString("telephone").equals(""))) {
							linear_telephone.setVisibility(View.VISIBLE);
							txtTelephone.setText(prod.getString("telephone"));
							mobile.setText(strMobile);
							btnMobile.setVisibility(View.VISIBLE);


							enquiresms.setVisibility(View.VISIBLE);
							thankssms.setVisibility(View.VISIBLE);
							informsms.setVisibility(View.VISIBLE);
							btnViaSms.setVisibility(View.VISIBLE);
						}

						if ((strMobile != null && strMobile.equals("")) && (prod.getString("telephone").equals(""))) {
							linear_telephone.setVisibility(View.GONE);
							enquiresms.setVisibility(View.GONE);
							thankssms.setVisibility(View.GONE);
							informsms.setVisibility(View.GONE);
							linear_call.setVisibility(View.GONE);
							btnMobile.setVisibility(View.GONE);
							call.setVisibility(View.GONE);
						}


						if (!prod.getString("via_address").equals("")) {
							// An empty via address hides its row and its navigate button.
							via.setText(prod.getString("via_address"));
						} else {
							linear_V.setVisibility(View.GONE);
							navigate_via.setVisibility(View.GONE);
						}
						if (!prod.getString("destination").equals("")) {
							// An empty destination hides its row and its navigate button.
							destinastion.setText(prod.getString("destination"));
						} else {
							linear_D.setVisibility(View.GONE);
							navigate_b.setVisibility(View.GONE);
						}
						if (!prod.getString("job_date").equals("")) {
							// The date and time are reapplied below, where the combined check
							// decides whether the date row is hidden.
							date.setText(prod.getString("job_date"));
						} else {
							date.setVisibility(View.GONE);
						}
						if (!prod.getString("job_time").equals("")) {
							time.setText(prod.getString("job_time"));
						} else {
							time.setVisibility(View.GONE);
						}
						if (!prod.getString("vehicle_type").equals("")) {
							vehical_type.setText(prod.getString("vehicle_type"));
							// Stored under the key "vehical_typee" and committed immediately, so
							// the value is on disk before the loop continues.
							sh1.putString("vehical_typee", prod.getString("vehicle_type"));
							sh1.commit();

						} else {
							vehical_type.setVisibility(View.GONE);
						}
						if (!prod.getString("vehicle_id").equals("")) {
							// Stored under the key "vehicle_idd" only when non-empty. Otherwise
							// any earlier value stays.
							sh1.putString("vehicle_idd", prod.getString("vehicle_id"));
							sh1.commit();
						}
						if (!prod.getString("flight_no").equals("")) {
							flight_no.setText(prod.getString("flight_no"));
						} else {
							llFlightNo.setVisibility(View.GONE);
						}
						if (!prod.getString("note").equals("")) {
							note.setText(prod.getString("note"));
						} else {
							imgNote.setVisibility(View.GONE);
							note.setVisibility(View.GONE);
							linear_note.setVisibility(View.GONE);
						}
						if (!prod.getString("caller").equals("")) {
							caller.setText(prod.getString("caller"));
						} else {
							llCaller.setVisibility(View.GONE);
						}
						if (!prod.getString("gratuity").equals("")) {
							gratuity.setText(prod.getString("gratuity"));
						}
						if (!prod.getString("car_park").equals("")) {
							// A non-empty car park fills both the label and the edit field.
							// Whether the edit field is visible is decided later by the meter
							// block.
							carpark.setText(prod.getString("car_park"));
							etCarPark.setText(prod.getString("car_park"));
						} else {
							carpark.setVisibility(View.GONE);
							etCarPark.setVisibility(View.GONE);

						}
						if (!prod.getString("wttime").equals("")) {
							wttime.setText(prod.getString("wttime"));
							// The wttime value becomes the waiting charge, both as text and as the
							// editable value.
							etWaitingCharge.setText(prod.getString("wttime"));
						} else {
							wttime.setVisibility(View.GONE);
							etWaitingCharge.setVisibility(View.GONE);
						}
						if (!prod.getString("wttime_val").equals("")) {
							// The waiting time shows in both the label and the chooser field, and
							// its row is made visible.
							tvWaitingTime.setText(prod.getString("wttime_val"));
							etWaitingTime.setText(prod.getString("wttime_val"));
							llWaitingTime.setVisibility(View.VISIBLE);
						}
						if (!prod.getString("extras").equals("")) {
							extras.setText(prod.getString("extras"));
							etExtra.setText(prod.getString("extras"));
						} else {
							extras.setVisibility(View.GONE);
							etExtra.setVisibility(View.GONE);
						}


						// This decides the completion path in btnOnRoute. "1", "3" and "4" update
						// the fare first.
						mMeter = prod.getString("meter");

						if (!prod.getString("luggage").equals("")) {
							luggage.setText(prod.getString("luggage"));
						} else {
							luggage.setVisibility(View.GONE);

						}
						if (!prod.getString("num_of_people").equals("")) {
							noofpeople.setText(prod.getString("num_of_people"));
						} else {
							noofpeople.setVisibility(View.GONE);

						}

						if (!prod.getString("fare").equals("")) {
							fare.setVisibility(View.VISIBLE);
							fare.setText(prod.getString("fare"));
							// editval keeps the loaded fare, and efare starts with it so that an
							// unchanged fare is re-sent as it was.
							editval = prod.getString("fare");
							efare.setText(editval);
						} else {
							fare.setVisibility(View.GONE);
							efare.setVisibility(View.GONE);
							jobfareimg.setVisibility(View.GONE);
							relJobFare.setVisibility(View.GONE);

						}
						// Overrides the separate date and time checks above. The date row hides
						// only when both values are empty.
						if (!prod.getString("job_date").equals("") || !prod.getString("job_time").equals("")) {
							time.setText(prod.getString("job_time"));
							date.setText(prod.getString("job_date"));
						} else {
							linear_date.setVisibility(View.GONE);
						}
						// The fourth row hides only when the number of cars, gratuity and
						// commission are all empty.
						if (!prod.getString("no_of_cars").equals("") || !prod.getString("gratuity").equals("") || !prod.getString("commission_f").equals("")) {
							txtNo_of_cars.setText(prod.getString("no_of_cars"));
							gratuity.setText(prod.getString("gratuity"));
							txtCommision_f.setText(prod.getString("commission_f"));
						} else {
							llFourthRow.setVisibility(View.GONE);
						}

						if (!prod.getString("wttime").equals("") || !prod.getString("car_park").equals("") || !prod.getString("extras").equals("")) {
							carpark.setText(prod.getString("car_park"));
							wttime.setText(prod.getString("wttime"));
							extras.setText(prod.getString("extras"));
						}

						// The first row hides only when luggage, people and vehicle type are all
						// empty.
						if (!prod.getString("luggage").equals("") || !prod.getString("num_of_people").equals("") || !prod.getString("vehicle_type").equals("")) {
							luggage.setText(prod.getString("luggage"));
							noofpeople.setText(prod.getString("num_of_people"));
							vehical_type.setText(prod.getString("vehicle_type"));
						} else {
							llFirstRow.setVisibility(View.GONE);

						}

						// Each flag becomes a tick for "yes" or a cross for "no" or "". Other
						// values keep the current image.
						setTickOrCross(TIckLinearChild_Seat, prod.getString("child_seat"));
						setTickOrCross(TickLinearPayment_r, prod.getString("payment_r"));
						setTickOrCross(TickLinearVehicle_chair, prod.getString("vehicle_chair"));

						// A commission of "no" does not overwrite the text set by the fourth-row
						// check above.
						if (!prod.getString("commission_f").equals("") && !prod.getString("commission_f").equals("no")) {
							txtCommision_f.setText(prod.getString("commission_f"));
						}
						if (!prod.getString("no_of_cars").equals("")) {
							txtNo_of_cars.setText(prod.getString("no_of_cars"));
						}


						meter = prod.getString("meter");
						// Meter "1" makes the fare, car park, waiting charge, extras and waiting
						// time editable and hides the start-meter button. "4" makes only the car
						// park editable and shows the waiting time as text. "0" or "" shows
						// everything read-only. "2" and "3" show the start-meter button. Any other
						// value leaves the visibility set above.
						if (meter.equals("1")) {
							fare.setVisibility(View.GONE);
							carpark.setVisibility(View.GONE);
							wttime.setVisibility(View.GONE);
							extras.setVisibility(View.GONE);

							efare.setVisibility(View.VISIBLE);
							etCarPark.setVisibility(View.VISIBLE);
							etWaitingCharge.setVisibility(View.VISIBLE);
							etExtra.setVisibility(View.VISIBLE);

							imgCarPark.setVisibility(View.VISIBLE);
							imgExtras.setVisibility(View.VISIBLE);
							img_wtime.setVisibility(View.VISIBLE);
							llThirdRow.setVisibility(View.VISIBLE);
							llWaitingTime.setVisibility(View.VISIBLE);

							tvWaitingTime.setVisibility(View.GONE);
							etWaitingTime.setVisibility(View.VISIBLE);
							tvStartMeter.setVisibility(View.GONE);

						} else if (meter.equals("4")) {
							carpark.setVisibility(View.GONE);
							etCarPark.setVisibility(View.VISIBLE);

							// A copy taken at load time. The completion press takes a fresh copy
							// anyway.
							mcarPark = etCarPark.getText().toString();
							tvWaitingTime.setVisibility(View.VISIBLE);
							etWaitingTime.setVisibility(View.GONE);
							tvStartMeter.setVisibility(View.GONE);
						} else if (meter.equals("0") || meter.equals("")) {
							efare.setVisibility(View.GONE);
							etCarPark.setVisibility(View.GONE);
							etWaitingCharge.setVisibility(View.GONE);
							etExtra.setVisibility(View.GONE);

							fare.setVisibility(View.VISIBLE);
							carpark.setVisibility(View.VISIBLE);
							wttime.setVisibility(View.VISIBLE);
							extras.setVisibility(View.VISIBLE);
							tvWaitingTime.setVisibility(View.VISIBLE);
							etWaitingTime.setVisibility(View.GONE);
							tvStartMeter.setVisibility(View.GONE);
						} else if (meter.equals("2") || meter.equals("3")) {
							tvStartMeter.setVisibility(View.VISIBLE);
						}


						// Each empty stop hides its detail row.
						if (!prod.getString("stop1").equals("")) {
							txtS1.setText(prod.getString("stop1"));

						} else {
							s1linear.setVisibility(View.GONE);
						}

						if (!prod.getString("stop2").equals("")) {
							txtS2.setText(prod.getString("stop2"));

						} else {
							s2linear.setVisibility(View.GONE);
						}

						if (!prod.getString("stop3").equals("")) {
							txtS3.setText(prod.getString("stop3"));

						} else {
							s3linear.setVisibility(View.GONE);
						}

					}

				} catch (JSONException e) {
					// A missing key throws here and stops filling the rest of the screen. Rows
					// already handled keep their state.
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				mProgress.dismiss();
				// Shown when the load fails. The screen keeps its layout defaults.
				Toast.makeText(PickedUpActivity.this, "Job can not be loaded please try again.", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onStart() {

			}

			@Override
			public void onRetry(int retryNo) {
			}

		});
	}

	/**
	 * Posts the edited fare and then, in onFinish, completes the job only if the reply confirms
	 * the update. It is called with mProgress already showing and leaves that dialog to onFinish
	 * or callUrlOne.
	 */
	private void callUrlTwo(String url) {

		AsyncHttpClient clent = new AsyncHttpClient();
		// A 1500 ms timeout. A slower server counts as a failure, and the job is not completed.
		clent.setTimeout(1500);
		clent.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				try {
					String myData = new String(arg2);
					JSONObject returnedObj = new JSONObject(myData);
					JSONArray array = returnedObj.getJSONArray("DATA");
					// With several DATA entries, only the last entry's msg counts.
					for (int i = 0; i < array.length(); i++) {
						JSONObject data = array.getJSONObject(i);
						msg = data.getString("msg");
					}

					// Requires an exact match, including the full stop. Any other reply shows no
					// toast, and onFinish then leaves the job open.
					if (msg.equals("Fare Updated Successfully.")) {
						Toast.makeText(PickedUpActivity.this, "Fare Updated Successfully", Toast.LENGTH_SHORT).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {

			}


			@Override
			public void onStart() {
				// Cleared at the start, so a stale message from an earlier request cannot pass the
				// check in onFinish.
				msg = "";
			}

			@Override
			public void onFinish() {
				// Runs after both success and failure. A timeout or network error leaves msg "",
				// so it takes the failure branch below.
				super.onFinish();
				// the job is completed only once the fare update succeeded
				if (!msg.equals("Fare Updated Successfully.")) {
					mProgress.dismiss();
					Toast.makeText(PickedUpActivity.this, "Job can not be Completed please try again.", Toast.LENGTH_LONG).show();
					return;
				}
				isfrom = false;
				dispatch = "2";
				// Uses the coordinates captured at the completion press, not the current ones.
				String now_url = sh.getString("new_url_after_login", "") +
						"type=driver_job_complete&job_id=" + jobId + "&latitude=" + latitiude + "&longitude=" + longitude + "&driver_id=" + sh.getString("home_driver_id", "") + "&office_name=" + sh.getString("office_name", "") + "&payment_type=" + txtPayment.getText().toString() + "&device_type=android" + "&dispatch=" + dispatch;
				callUrlOne(now_url);
			}

			@Override
			public void onRetry(int retryNo) {
			}

		});
	}

	/**
	 * Completes the job. Only the exact reply "Job Completed" sets showNewJobs, opens
	 * CompletedActivity with the job id and closes this screen. Any other reply shows a retry
	 * alert, and a failed request the same text as a toast.
	 */
	private void callUrlOne(String url) {

		AsyncHttpClient clent = new AsyncHttpClient();
		// The same 1500 ms timeout as callUrlTwo, so a slow reply lands in onFailure.
		clent.setTimeout(1500);
		clent.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				mProgress.dismiss();
				try {
					mProgress.dismiss();
					String myData = new String(arg2);
					JSONObject returnedObj = new JSONObject(myData);
					JSONArray array = returnedObj.getJSONArray("DATA");
					// Only the last DATA entry's msg is compared.
					for (int i = 0; i < array.length(); i++) {
						JSONObject data = array.getJSONObject(i);
						msg = data.getString("msg");
					}

					if (msg.equals("Job Completed")) {
						Constants.showNewJobs=true;
						Intent i = new Intent(PickedUpActivity.this, CompletedActivity.class);
						i.putExtra("job_id", jobId);
						startActivity(i);
						// Finishing here means Back from the completed screen does not return to
						// this job.
						finish();
					} else {
						AlertDialog.Builder builder = new AlertDialog.Builder(PickedUpActivity.this);
						System.out.println("Alert builder");
						builder.setMessage("Job can not be Completed please try again.");
						builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {

							}
						});
						builder.show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				mProgress.dismiss();
				Toast.makeText(PickedUpActivity.this, "Job can not be Completed please try again.", Toast.LENGTH_LONG).show();
			}


			@Override
			public void onStart() {

			}


			@Override
			public void onFinish() {
				super.onFinish();
			}


			@Override
			public void onRetry(int retryNo) {
			}

		});
	}


	/**
	 * The arguments are the request type, latitude, longitude and office name. The returned
	 * link becomes the SMS body for the mobile number. A null body throws and is swallowed, so no
	 * SMS screen opens.
	 */
	public void callReturnLink(String type, String latitude, String longitude, String officeName) {
		// Asks the service for a return link using the given type, coordinates and office name.
		Call<ResponseUpdateLocation> call = ServiceGenerator.getService().getReturnLink(type, latitude, longitude, officeName);

		call.enqueue(new Callback<ResponseUpdateLocation>() {
			@Override
			public void onResponse(Call<ResponseUpdateLocation> call, Response<ResponseUpdateLocation> response) {
				try {
					// The returned link replaces the url field and becomes the SMS body for the
					// mobile number.
					url = response.body().getdATA();
					Uri uri = Uri.parse("smsto:" + mobile.getText().toString());
					Intent it = new Intent(Intent.ACTION_SENDTO, uri);
					it.putExtra("sms_body", url);
					startActivity(it);
				} catch (Exception e) {
				}
			}

			// A failed request shows nothing to the driver.
			@Override
			public void onFailure(Call<ResponseUpdateLocation> call, Throwable t) {
			}
		});
	}

	private void showTrackingDialog(List<Address> address, Geocoder coder, String addressText) {
		// Passes the coordinates last copied at construction or at a completion press, together
		// with the geocoder matches and the original address text.
		new NavigationDialogFragment(this, latitiude, longitude, address, coder, addressText).show();
	}

}
