package com.talvelia.tbms_driver.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.text.method.ScrollingMovementMethod;
import android.util.Base64;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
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
import com.braintreepayments.api.dropin.DropInRequest;
import com.braintreepayments.api.dropin.DropInResult;
import com.braintreepayments.api.exceptions.InvalidArgumentException;
import com.github.gcacace.signaturepad.views.SignaturePad;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.talvelia.tbms_driver.Driver_Menu;
import com.talvelia.tbms_driver.Helper;
import com.talvelia.tbms_driver.Live_Jobs;
import com.talvelia.tbms_driver.MyService;
import com.talvelia.tbms_driver.R;
import com.talvelia.tbms_driver.StripeDialogue;
import com.talvelia.tbms_driver.WebService;
import com.talvelia.tbms_driver.changes.Leg;
import com.talvelia.tbms_driver.changes.MileageResponse;
import com.talvelia.tbms_driver.changes.NavigationDialogFragment;
import com.talvelia.tbms_driver.changes.PaymentType;
import com.talvelia.tbms_driver.changes.PostSignImage;
import com.talvelia.tbms_driver.changes.ResponseDistanceTravelled;
import com.talvelia.tbms_driver.changes.ResponsePayment;
import com.talvelia.tbms_driver.changes.ResponsePaymentType;
import com.talvelia.tbms_driver.changes.ResponseSingImag;
import com.talvelia.tbms_driver.changes.ResponseStipePaymentMethod;
import com.talvelia.tbms_driver.changes.ResponseToken;
import com.talvelia.tbms_driver.changes.ResponseWorldPayNonce;
import com.talvelia.tbms_driver.changes.Route;
import com.talvelia.tbms_driver.changes.StripeMessage;
import com.talvelia.tbms_driver.network.ServiceGenerator;
import com.talvelia.tbms_driver.utils.Constants;
import com.talvelia.tbms_driver.utils.LocalHelpers;
import com.talvelia.tbms_driver.utils.PaymentDialoge;
import com.talvelia.tbms_driver.utils.PaymentTypeDialoge;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalService;
import com.stripe.android.model.Token;
import com.worldpay.ResponseCard;
import com.worldpay.ResponseError;
import com.worldpay.SaveCardActivity;
import com.worldpay.WorldPay;

import cz.msebera.android.httpclient.Header;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.List;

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

public class CompletedActivity extends Activity {

	/**
	 * Tick-or-cross icons for the child seat, payment_r and vehicle chair flags; setTickOrCross
	 * sets them from the loaded job.
	 */
	private ImageView TIckLinearChild_Seat, TickLinearPayment_r, TickLinearVehicle_chair;

	/**
	 * Icons beside the charge fields; the meter "1" branch of updateViews makes the car park,
	 * extras and waiting-time icons visible.
	 */
	ImageView imgNote,imgGratuity,imgLuggage,imgPeople,imgCarPark,imgExtras,imgVehical,img_wtime,jobfareimg;
	
	/**
	 * Read from the "job_id" intent extra in onCreate and put into every request URL and Retrofit
	 * call below.
	 */
	private String jobId;
	private TextView name;
	private TextView pick_up;
	LinearLayout llFirstRow,llSecondRow,llThirdRow,llFourthRow,llFlightNo
			,linear_telephone;
	RelativeLayout linear_name;
	/**
	 * Loaded from the job's "vehicle_id" and sent to the mileage pricing call; empty when the job
	 * has none.
	 */
	private String vehicle_id ="";
	LinearLayout s1linear,s2linear,s3linear;
	private TextView via;
	private TextView destinastion;
	private TextView date;
	private TextView time;
	private TextView vehical_type;
	private  TextView flight_no;
	private TextView note;
	private TextView caller;
	private TextView gratuity;
	private TextView carpark;
	private TextView wttime;
	private TextView tvWaitingTime;
	private TextView extras;
	private TextView luggage;
	private TextView noofpeople;
	private TextView txtPayment,txtPayment_r,txtCommision_f,txtVehicle_chair,txtChild_seat,txtTelephone,txtNo_of_cars;
	private TextView txtS1,txtS2,txtS3;

	String tagUpdateJobFare = "updatejobfare";
	/**
	 * One dialog slot shared by every request: each builder replaces it, and callbacks dismiss
	 * whichever dialog was stored last.
	 */
	private ProgressDialog mProgress;
	private ProgressDialog nProgress;
	/**
	 * Shared by callUrlOne, callUrlTwo, callJobComplete and callUpdateJobFare. The inner tasks
	 * declare their own msg, which hides this one.
	 */
	private String msg="";
	StringRequest updateJobFareRequest,completeJobRequest;
	/**
	 * Filled by the getClientToken task; a null or empty value there sends the drop-in to
	 * braintreePaymentDemo instead.
	 */
	String clienToken="";
	/**
	 * Used only by the doPayment and getClientToken background tasks.
	 */
	WebService w;
	boolean isfrom;
	private BraintreeFragment mBraintreeFragment;
	private static final String CONFIG_ENVIRONMENT = "sandbox";
	private Button enquiresms,informsms,thankssms,menu,navigate_a,navigate_b,navigate_via,mobile,mobile_icon,btnMobile,call;
	private TextView fare;
	EditText etWaitingTime,efare,etCarPark,etExtra,etWaitingCharge;
	private Button btnOnRoute,btnMakePayment;
	String[] mobileArray;
	private boolean meteredjob = false;
	/**
	 * Completion URL built by jobCompletedAfterMileagePayment; callUpdateJobFare reads it after a
	 * fare update, so it must be set before that call.
	 */
	private String url="";
	private int REQUEST_CODE = 1250;
	private int SAVE_CARD_REQUEST_CODE = 54321;
	/**
	 * Only reset by the signature clear button.
	 */
	private String encodedUrlParam = "";
	/**
	 * Loaded from the job's "source"; the value "CustomerApp" sends the on-route button through
	 * mileage pricing instead of direct completion.
	 */
	private String sourceOfJob = "";
	private static double price;

	private static final String TAG = "TBMS Driver";

	private static final int REQUEST_CODE_PAYMENT = 1;
	/**
	 * Request code given to the drop-in by braintreePayment and braintreePaymentDemo;
	 * openBrainTree uses DROP_IN_REQUEST instead.
	 */
	private static final int REQUEST_CODE_BRAINTREE = 2;
	/**
	 * Default preferences: every request reads the base URL, "home_driver_id" and "office_name"
	 * from here at send time.
	 */
	SharedPreferences sh;
	SharedPreferences.Editor sh1;
	LinearLayout linearPayment,linearPayment_r,linearCommision_f,linearChild_seat,linearVehicle_chair,linearNo_of_cars;

	private SignaturePad mSignaturePad;

	private Button mClearButton, mSaveButton;
	
	/**
	 * Request code for the WorldPay SaveCardActivity; onActivityResult branches on the result
	 * codes that screen returns.
	 */
	private final int SAVE_CARD = 847;
	int counter;

	private static String[] PERMISSIONS_STORAGE = { Manifest.permission.WRITE_EXTERNAL_STORAGE };
	/**
	 * Compared in onRequestPermissionsResult to decide whether to warn about storage.
	 */
	private static final int REQUEST_EXTERNAL_STORAGE = 1;
	
	/**
	 * Cleared by the signature clear button and placed under "sign_img" in
	 * jobCompletedAfterMileagePayment; the signature upload itself sends base64.
	 */
	private String base64Image="";
	LinearLayout linear_P,linear_V,linear_D,linear_date,linear_vehical,linear_note,linear_call,llWaitingTime;
	String strMobile;
	
	/**
	 * PNG signature as Base64, written by the save button and passed straight to
	 * callJobCompleteAPI.
	 */
	private String base64="";
	LinearLayout llCaller;
	LinearLayout linear_caller,linear_luggage,linear_extras,linear_people;
	
	/**
	 * The job's "meter" value; on-route sends "1", "3" and "4" through the fare update before
	 * completion, and any other value completes directly.
	 */
	String mMeter="";
	/**
	 * Request code for openBrainTree; onActivityResult reads a DropInResult only for this code and
	 * RESULT_OK.
	 */
	private int DROP_IN_REQUEST=1250;
	
	/**
	 * Sent as the dispatch parameter of every completion; each completion path sets it to "3", and
	 * the save button does so when it is still empty.
	 */
	String dispatch="";
	private TextView incentive_val,hand_luggage,bookingfees,calc_value;
	TextView tvOfficeName;
	RelativeLayout relJobFare;
	/**
	 * The "DATA" array of the last job load.
	 */
	private JSONArray menuitemArray;
	/**
	 * A second copy of the "meter" value read by jobCompletedAfterMileagePayment and
	 * callUpdateJobFare; it stays null until a load succeeds.
	 */
	String meter;
	String final_fare = "";
	String amount, currencyCode;
	/**
	 * Copied from MyService when the activity is built, and again when the job is completed, so
	 * the completion requests send the position when the job ends.
	 */
	private double latitude = MyService.latitude;
	private double longitude = MyService.longitude;

	/**
	 * Binds the four views that parseOptionalViews writes, so it must run before any job load
	 * returns.
	 */
	private void initOptionalViews() {
		hand_luggage = (TextView) findViewById(R.id.hand_luggage);
		bookingfees = (TextView) findViewById(R.id.bookingfees);
		calc_value = (TextView) findViewById(R.id.calc_value);
		incentive_val = (TextView) findViewById(R.id.incentive_val);
	}

	/**
	 * An empty value keeps the view's layout text. All four reads share one try, so a missing key
	 * skips the reads after it. initOptionalViews must run first.
	 */
	private void parseOptionalViews(JSONObject data)
	{

		try {
			if(!data.getString("hand_luggage").equals(""))
			hand_luggage.setText(data.getString("hand_luggage"));

			if(!data.getString("bookingfees").equals(""))
			bookingfees.setText(data.getString("bookingfees"));

			if(!data.getString("calc_value").equals(""))
			calc_value.setText(data.getString("calc_value"));

			if(!data.getString("incentive_val").equals(""))
			incentive_val.setText(data.getString("incentive_val"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Sends the fare update for a metered job, then chains the completion request from onFinish.
	 */
	private void callUrlTwo (String req) {
		
		AsyncHttpClient client = new AsyncHttpClient();

		// loopj timeouts are in milliseconds, so each request gets 1.5 s; a slower server ends in
		// onFailure, and onFinish then shows the failure.
		client.setTimeout(1500);

		client.get(req, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				// Cleared at the start so that a "Fare Updated Successfully." left by an earlier
				// request cannot let this attempt pass the check in onFinish.
				msg = "";
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

				mProgress.dismiss();
				try {
					mProgress.dismiss();
					JSONObject object = new JSONObject(new String(responseBody));
					// Only the first DATA element is read; a body that does not parse leaves msg
					// empty, which onFinish treats as a failed update.
					msg = object.getJSONArray("DATA").getJSONObject(0).getString("msg");

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onRetry(int retryNo) {
			}

			// Kept empty because onFinish also runs after a failure and handles it through the
			// still-empty msg.
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

			}

			@Override
			public void onFinish() {
				// Completed the request (either success or failure)
				super.onFinish();
				// Exact text match: any other server message, including one that differs only in
				// its final period, stops the chain with the failure toast.
				if (!msg.equals("Fare Updated Successfully.")) {
					mProgress.dismiss();
					Toast.makeText(CompletedActivity.this, "Job can not be Completed please try again.", Toast.LENGTH_LONG).show();
					return;
				}

				isfrom = false;

				dispatch = "3";

				// This runs from onFinish, which fires after success and after failure or timeout
				// alike. The completion request is sent only when the fare update succeeded.
				String second_req = sh.getString("new_url_after_login", "")
        				+ "type=driver_job_complete&job_id="
        				+ jobId + "&latitude=" + latitude + "&longitude=" + longitude 
        				+ "&driver_id=" + sh.getString("home_driver_id", "") 
        				+ "&office_name=" + sh.getString("office_name", "")
        				+ "&payment_type=" + txtPayment.getText().toString() 
        				+ "&device_type=android&dispatch=" + dispatch;

				Log.e("Error",second_req);

				// The progress dialog was already dismissed in onSuccess; callUrlOne's callbacks
				// dismiss it again and then show their own result.
				callUrlOne(second_req);

			}
		});

	}

	/**
	 * Sends the completion request and, when the server confirms, leaves for the live job list;
	 * any other answer leaves the driver here to retry.
	 */
	private void callUrlOne (String req) {
		
		AsyncHttpClient client = new AsyncHttpClient();

		client.setTimeout(1500);

		client.get(req, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {

			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

					mProgress.dismiss();
					try {
						mProgress.dismiss();
						JSONObject object = new JSONObject(new String(responseBody));
						JSONArray data_array = object.getJSONArray("DATA");

						// msg keeps the last element's text: with DATA
						// [{"msg":"Saved"},{"msg":"Job Completed"}] the check below passes, and
						// with the order reversed it fails.
						for (int i = 0; i < data_array.length(); i++) {

							JSONObject dat = data_array.getJSONObject(i);
							msg = dat.getString("msg");

						}
						// Only the exact text "Job Completed" counts as success; anything else
						// shows the retry alert.
						if (msg.equals("Job Completed")) {

							Constants.showNewJobs = true;

							Intent i = new Intent(CompletedActivity.this, Live_Jobs.class);
							// The list is opened in a new task and this screen is finished so that
							// Back does not return to a completed job.
							i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(i);
							CompletedActivity.this.finish();
						} else {
							AlertDialog.Builder AlertBuilder = new AlertDialog.Builder(
									CompletedActivity.this);
							System.out.println("Alert builder");
							AlertBuilder.setMessage("Job can not be Completed please try again.");

							AlertBuilder.setNeutralButton("Ok",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int which) {

										}
									});
							AlertBuilder.show();
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

			}

			@Override
			public void onRetry(int retryNo) {
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// A timeout after 1.5 s or an error status ends here with the same toast the
				// wrong-message path shows.
				mProgress.dismiss();
				Toast.makeText(CompletedActivity.this, "Job can not be Completed please try again.", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onFinish() {
				// Completed the request (either success or failure)
				super.onFinish();
			}
		});

	}

	private void setViews() {
		TIckLinearChild_Seat= (ImageView) findViewById(R.id.TIckLinearChild_Seat);
		TickLinearPayment_r= (ImageView) findViewById(R.id.TickLinearPayment_r);
		TickLinearVehicle_chair= (ImageView) findViewById(R.id.TickLinearVehicle_chair);
		tvOfficeName = (TextView) findViewById(R.id.tvOfficeName);
	}

	/**
	 * "yes" gives a tick and "no" or an empty value a cross; any other text leaves the image the
	 * layout gave it.
	 */
	private void setTickOrCross(ImageView imgIV, String value) {
			if (value.equals("yes")) {
				imgIV.setImageResource(R.drawable.tick);
			} else
				if (value.equals("no") || value.equals("")) {
				imgIV.setImageResource(R.drawable.cross);
			}

	}

	/**
	 * Binds every view and listener, reads the job id, and ends by loading the job, so all views
	 * exist before the response fills them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try{


        // Keeps the keyboard closed on entry even though the screen contains editable charge
        // fields.
        getWindow().setSoftInputMode(
        		  WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		setContentView(R.layout.activity_job_completed);
		w = new WebService(CompletedActivity.this);
		 try {
	            mBraintreeFragment = BraintreeFragment.newInstance(this, "");
	        } catch (InvalidArgumentException exception) {
	           
	        }


		sh = PreferenceManager.getDefaultSharedPreferences(this);
		sh1 = PreferenceManager.getDefaultSharedPreferences(this).edit();

		// Must come after setContentView because it looks up the signature pad and its buttons in
		// the layout.
		singature();
		
		 name = (TextView) findViewById( R.id.name );
		 pick_up = (TextView) findViewById(R.id.pick_up);
		 tvWaitingTime = (TextView) findViewById(R.id.tvWaitingTime);
		 llFirstRow = (LinearLayout) findViewById(R.id.llFirstRow);
		 llSecondRow = (LinearLayout) findViewById(R.id.llSecondRow);
		 llThirdRow = (LinearLayout) findViewById(R.id.llThridRow);
		 llFourthRow = (LinearLayout) findViewById(R.id.llFourthRow);
		 setViews();
		 
		 s1linear=(LinearLayout) findViewById(R.id.linear_stop1_detail);
		 s2linear=(LinearLayout) findViewById(R.id.linear_stop2_detail);
		 s3linear=(LinearLayout) findViewById(R.id.linear_stop3_detail);
		 
		 
		 llWaitingTime = (LinearLayout) findViewById(R.id.llWaitingTime);
		
		 txtS1 = (TextView) findViewById(R.id.txtS1);
		 txtS2 = (TextView) findViewById(R.id.txtS2);
		 txtS3 = (TextView) findViewById(R.id.txtS3);
		// Binds the optional views before updateViews, whose response handler writes them through
		// parseOptionalViews.
		initOptionalViews();
		// Lets long stop addresses scroll inside their fixed text boxes.
		txtS1.setMovementMethod(new ScrollingMovementMethod());
		txtS2.setMovementMethod(new ScrollingMovementMethod());
		txtS3.setMovementMethod(new ScrollingMovementMethod());


		via = (TextView) findViewById(R.id.via);
		destinastion = (TextView) findViewById(R.id.destinastion);
		date = (TextView) findViewById(R.id.date);
		time = (TextView) findViewById(R.id.time);
		vehical_type = (TextView) findViewById(R.id.vehical_type);
		flight_no = (TextView) findViewById(R.id.flight_no);
		note = (TextView) findViewById(R.id.note);
		caller = (TextView) findViewById(R.id.caller);
		llCaller = (LinearLayout) findViewById(R.id.llCaller);
		gratuity = (TextView) findViewById(R.id.gratuity);
		carpark = (TextView) findViewById(R.id.carpark);
		wttime =  (TextView) findViewById(R.id.wttime);
		extras =(TextView) findViewById(R.id.extras);
		luggage =(TextView) findViewById(R.id.luggage);
		noofpeople =(TextView) findViewById(R.id.numofpeople);
		fare = (TextView) findViewById(R.id.jobfaretxt);
		txtTelephone = (TextView) findViewById(R.id.telephone);
		efare = (EditText) findViewById(R.id.jobfareedit);
		etCarPark = (EditText) findViewById(R.id.etCarPark);
		etWaitingCharge=(EditText) findViewById(R.id.etWaitingCharge);
		etExtra=(EditText) findViewById(R.id.etExtra);
		etWaitingTime = (EditText)findViewById(R.id.etWaitingTime);
		txtPayment = (TextView) findViewById(R.id.lblPatmentType);
		txtPayment_r = (TextView) findViewById(R.id. payment_r);
		txtCommision_f = (TextView) findViewById(R.id.commision_f);
		txtVehicle_chair= (TextView) findViewById(R.id.vehicle_chair);
		txtChild_seat= (TextView) findViewById(R.id.child_seat);
		txtNo_of_cars = (TextView) findViewById(R.id.no_of_cars);
		pick_up.setMovementMethod(new ScrollingMovementMethod());
		destinastion.setMovementMethod(new ScrollingMovementMethod());
		note.setMovementMethod(new ScrollingMovementMethod());
		mobile_icon = (Button) findViewById(R.id.mobile_no_icon);
		mobile = (Button)findViewById(R.id.mobile_no);
		call = (Button) findViewById(R.id.btn_call);
		btnMobile = (Button)findViewById(R.id.btn_Mobile);
		informsms = (Button) findViewById(R.id.btn_informsms);
		thankssms = (Button) findViewById(R.id.btn_thankssms);
		enquiresms =(Button) findViewById(R.id.btn_enquiresms);
		navigate_a=(Button) findViewById(R.id.btn_navigate_a);
		navigate_via = (Button) findViewById(R.id.btn_navigate_via);
		navigate_b =(Button) findViewById(R.id.btn_navigate_b);
		menu =(Button) findViewById(R.id.menu);
		btnOnRoute = (Button)findViewById(R.id.btn_on_route);
		btnMakePayment = (Button)findViewById(R.id.btn_make_payment);
		
		img_wtime = (ImageView)findViewById(R.id.img_wtime);
		imgVehical = (ImageView)findViewById(R.id.imgVehical);
		llFlightNo = (LinearLayout)findViewById(R.id.llFlightNo);
		imgNote = (ImageView) findViewById(R.id.imgNote);
		imgGratuity = (ImageView) findViewById(R.id.imgGratuity);
		imgCarPark = (ImageView)findViewById(R.id.imgCarPark);
		imgExtras = (ImageView)findViewById(R.id.imgExtras);
		jobfareimg = (ImageView)findViewById(R.id.jobfareimg);
		imgLuggage = (ImageView)findViewById(R.id.imgLuggage);
		imgPeople = (ImageView)findViewById(R.id.imgPeople);
		
		linear_name = (RelativeLayout) findViewById(R.id.linear_name);
		linear_call = (LinearLayout) findViewById(R.id.linearcall);
		linear_P = (LinearLayout) findViewById(R.id.linear_P);
		linear_V = (LinearLayout) findViewById(R.id.linear_V);
		linear_D = (LinearLayout) findViewById(R.id.linear_D);
		linear_date = (LinearLayout) findViewById(R.id.LinearDate);
		linear_vehical = (LinearLayout) findViewById(R.id.LInearVehical);
		linear_note =(LinearLayout)findViewById(R.id.LinearNote);
		linear_caller = (LinearLayout)findViewById(R.id.LinearCaller);
		linear_luggage = (LinearLayout)findViewById(R.id.LinearLuggage);
		linear_telephone = (LinearLayout)findViewById(R.id.linearcallTelephone);

		relJobFare = (RelativeLayout) findViewById(R.id.relJobFare);
		
		
		
		linearPayment = (LinearLayout) findViewById(R.id.linearPayment);
		linearPayment_r = (LinearLayout) findViewById(R.id.LinearPayment_r);
		linearCommision_f = (LinearLayout) findViewById(R.id.LinearCommision_f);
		linearChild_seat = (LinearLayout) findViewById(R.id.LinearChild_Seat);
		linearVehicle_chair= (LinearLayout) findViewById(R.id.LinearVehicle_chair);
		linearNo_of_cars = (LinearLayout) findViewById(R.id.LinearNo_Of_Cars);



		// The waiting time is picked from a fixed list in a dialog instead of being typed.
		etWaitingTime.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setlectWaitingTime();
			}
		});
		// Long-pressing an address shows the Copy menu built in onCreateContextMenu.
		registerForContextMenu(pick_up);
		registerForContextMenu(destinastion);
		registerForContextMenu(via);

		// Dials the number shown on the mobile button; LocalHelpers.startCall is given the
		// ACTION_CALL intent to start.
		mobile.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intentcall = new Intent(Intent.ACTION_CALL);
				intentcall.setData(Uri.parse("tel:" + mobile.getText().toString()));
				LocalHelpers.startCall(CompletedActivity.this, intentcall);
			}
		});
		
		mobile_icon.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intentcall = new Intent(
						Intent.ACTION_CALL);
				intentcall.setData(Uri.parse("tel:" + mobile.getText().toString()));
				LocalHelpers.startCall(CompletedActivity.this, intentcall);
			}
		});
		call.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Expects a label and number joined by a colon and dials the part after the first
				// colon: "Tel: 0123" splits into "Tel" and " 0123"; text without a colon throws on
				// g[1], the catch swallows it and nothing is dialled.
				try{
					String a = txtTelephone.getText().toString();
					String[] g = a.split(":");
					String telephone_number = g[1];
					Intent intentcall = new Intent(
							Intent.ACTION_CALL);
					intentcall.setData(Uri.parse("tel:" + telephone_number));
					startActivity(intentcall);
				}catch (Exception e) {
				}
				
			}
		});

		try {
			// A missing extras bundle throws here and is caught, leaving jobId null.
			jobId = this.getIntent().getExtras().getString("job_id");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		// The three SMS buttons differ only in the template id sent to the server: "inform_sms",
		// "thank_sms" and "enquire_sms".
		informsms.setOnClickListener(new OnClickListener() {
			
			
			@Override
			public void onClick(View arg0) {
				String id="inform_sms";
				send_sms obj = new send_sms();
				obj.execute(new String[]{id});
			}
		});
		
		thankssms.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String id="thank_sms";
				send_sms obj = new send_sms();
				obj.execute(new String[]{id});
			}
		});
		
		
        enquiresms.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				String id="enquire_sms";
				send_sms obj = new send_sms();
				obj.execute(new String[]{id});
			}
		});
        
        // Geocodes the pickup text to at most five matches and hands them, with the geocoder and
        // the text, to the navigation dialog; a geocoder IOException is caught and no dialog
        // opens.
        navigate_a.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Geocoder coder = new Geocoder(CompletedActivity.this);
				List<Address> address = null;
				try {
					String my_address = pick_up.getText().toString();
					address = coder.getFromLocationName(my_address, 5);
					showTrackingDialog(address,coder,my_address);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}

	});
        
        navigate_via.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Geocoder coder = new Geocoder(CompletedActivity.this);
				List<Address> address = null;
				try {
					String my_address = via.getText().toString();
					address = coder.getFromLocationName(my_address, 5);
					showTrackingDialog(address,coder,my_address);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
        
       navigate_b.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Geocoder coder = new Geocoder(CompletedActivity.this);
				List<Address> address = null;
				try {
					String my_address = destinastion.getText().toString();
					address = coder.getFromLocationName(my_address, 5);
					showTrackingDialog(address,coder,my_address);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			}
			});


       // Tapping the payment row opens the payment type picker.
       linearPayment.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			selectPaymentType();
		}
    });
       
       menu.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(CompletedActivity.this, Driver_Menu.class);
				// CLEAR_TOP reuses an existing Driver_Menu in the back stack and closes the
				// screens above it, this one included.
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			}
		});
       
       btnOnRoute.setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			// The position is refreshed from MyService at tap time so the completion request
			// reports where the job ended.
			latitude = MyService.latitude;
			longitude = MyService.longitude;

			// Jobs booked from the customer app are priced by mileage first
			if(sourceOfJob.equals("CustomerApp"))
			{
				// An empty mileage means the route has not been measured yet, so the key and
				// distance are fetched first.
				if(totalMileage.equals("")) {
					getGoogleKey();
				} else {
					// measured already: a dismissed or failed pricing asks again for the same mileage
					callVehicleTypeApi(Constants.vehicle_mileage_price,sh.getString("office_name", ""),vehicle_id,totalMileage);
				}
			}
			else {
				// Not cancelable, so the driver cannot tap again while the fare or completion
				// request is running.
				mProgress = new ProgressDialog(CompletedActivity.this);
				mProgress.setMessage("Please wait while loading data....");
				mProgress.setIndeterminate(false);
				mProgress.setCancelable(false);
				mProgress.show();

				// The edit fields are read at tap time, so values changed since the load are sent,
				// not the loaded ones.
				mfare = efare.getText().toString();
				mcarPark = etCarPark.getText().toString();
				mExtra = etExtra.getText().toString();
				mWaitingCharge = etWaitingCharge.getText().toString();

				mWaitingTime = etWaitingTime.getText().toString();

				// Fare, extras, car park and waiting values go into the query as typed, without
				// URL encoding.
				String url1 = sh.getString("new_url_after_login", "")
						+ "type=updatefare&job_id=" + jobId + "&fare=" + mfare + "&extras="
						+ mExtra + "&carpark=" + mcarPark + "&waitcharge=" + mWaitingCharge
						+ "&wttime_val=" + mWaitingTime + "&office_name="
						+ sh.getString("office_name", "");

				// Metered jobs update the fare before the job is completed
				if (mMeter.equals("1") || mMeter.equals("3") || mMeter.equals("4")) {

					callUrlTwo(url1);


				} else {

					// Non-metered jobs skip the fare update and go straight to completion with the
					// current payment type label.
					isfrom = false;

					dispatch = "3";
					String url2 = sh.getString("new_url_after_login", "")
							+ "type=driver_job_complete&job_id="
							+ jobId + "&latitude=" + latitude + "&longitude=" + longitude + "&driver_id="
							+ sh.getString("home_driver_id", "") + "&office_name=" + sh.getString("office_name", "") + "&payment_type="
							+ txtPayment.getText().toString() + "&device_type=android&dispatch=" + dispatch;

					callUrlOne(url2);


				}
			}
		}
	});
       
       btnMobile.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intentcall = new Intent(
						Intent.ACTION_CALL);
				intentcall.setData(Uri.parse("tel:" + mobile.getText().toString()));
				LocalHelpers.startCall(CompletedActivity.this, intentcall);
			}
		});
       
       btnMakePayment.setOnClickListener(new OnClickListener() {

		@Override
		public void onClick(View v) {
			

			// Constants.payment_type is passed as the action of the gateway lookup;
			// callPymentTypeApi chooses the payment screen from the answer.
			String office_name = sh.getString("office_name", "");

			String payment_type = Constants.payment_type;
			callPymentTypeApi(payment_type,office_name);
		}
	});
	
	// The call row dials the same mobile number as the mobile buttons.
	linear_call.setOnClickListener(new OnClickListener() {



		@Override
		public void onClick(View v) {
			Intent intentcall = new Intent(Intent.ACTION_CALL);
			intentcall.setData(Uri.parse("tel:" + mobile.getText().toString()));
			LocalHelpers.startCall(CompletedActivity.this, intentcall);
		}
	});

	// Offers two web lookups for the flight number and opens the chosen one in the browser through
	// LocalHelpers.openURL.
	flight_no.setOnClickListener(new OnClickListener() {

		@Override
		public void onClick(View v) {
			final String[] items = {"Google", "FlightAware"};
            AlertDialog.Builder builder = new AlertDialog.Builder(CompletedActivity.this);
            builder.setTitle("Choose an item");
            builder.setSingleChoiceItems(items, -1,new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {

                String url = "";
                // Item 1 opens the flight-tracking page; item 0, the only other choice, opens a
                // web search for the number.
                if (item == 1) {
                 url = "https://uk.flightaware.com/live/flight/"
                        + flight_no.getText().toString();
                } else {

                 url = "https://www.google.co.uk/search?q="
                        + flight_no.getText();

                }
                LocalHelpers.openURL(CompletedActivity.this,
                        url, "Path");
                dialog.dismiss();
                }
            });

            AlertDialog alert = builder.create();
                alert.show();


		}
	});

	// Shows the full caller text in a dialog, since the field on screen may cut it off.
	caller.setOnClickListener(new OnClickListener() {

		@Override
		public void onClick(View v) {


			AlertDialog.Builder AlertBuilder1 = new AlertDialog.Builder(
					CompletedActivity.this);
			AlertBuilder1.setMessage(caller.getText().toString());
			AlertBuilder1.setNeutralButton("Ok", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			});
			AlertBuilder1.show();
			
			
		}
	});
	
	name.setOnClickListener(new OnClickListener() {

		@Override
		public void onClick(View v) {


			AlertDialog.Builder AlertBuilder1 = new AlertDialog.Builder(
					CompletedActivity.this);
			// Shows the "name" preference, not the passenger name loaded into the name view.
			AlertBuilder1.setMessage(sh.getString("name", ""));
			AlertBuilder1.setNeutralButton("Ok", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			});
			AlertBuilder1.show();
			
			
		}
	});
	
	note.setOnClickListener(new OnClickListener() {

		@Override
		public void onClick(View v) {


			AlertDialog.Builder AlertBuilder1 = new AlertDialog.Builder(
					CompletedActivity.this);
			AlertBuilder1.setMessage(note.getText().toString());
			AlertBuilder1.setNeutralButton("Ok", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			});
			AlertBuilder1.show();
			
			
		}
	});
		
		// Called last so that every view is already bound when the load response arrives.
		updateViews();
			
        }catch (Exception e) {}
}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.job__detail__accepted, menu);
		return true;
	}

	/**
	 * The settings item is consumed without doing anything; other items go to the default
	 * handling.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * The list order is the display order, and each label is also the value sent to the server.
	 */
	String[] paymentTypes = new String[]{"Account", "Cash", "Card", "Cheque"};
	/**
	 * The chosen label is sent unchanged as wttime_val, for example "1h 15min".
	 */
	String[] myWaitingTimeList = new String[]{"15min", "30min", "45min", "1h", "1h 15min", "1h 30min", "1h 45min", "2h"};

	/**
	 * Payment type picker in a custom dialog: tapping a row updates the label at once and then
	 * runs UpdatePaymentType, whose alert reports the server's answer.
	 */
	public void selectPaymentType() {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow()
				.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(R.layout.login_user_type_popup);
		dialog.setCanceledOnTouchOutside(false);
		Button close = (Button) dialog.findViewById(R.id.btnClose);
		ListView listUserType = (ListView) dialog
				.findViewById(R.id.listUserType);
		listUserType.setAdapter(new PaymentAdapter());
		listUserType.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// The label itself is sent as the payment type, so the order of paymentTypes decides the
				// value: position 0 sends "Account".
				final String type = paymentTypes[position];
				// The label changes before the server answers and keeps the new value even if the
				// change is refused.
				txtPayment.setText(paymentTypes[position]);
				final UpdatePaymentType payment = new UpdatePaymentType(type);
				payment.execute(new String[]{});
				dialog.dismiss();
			}

		});
		close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		});
		dialog.show();
	}

	/**
	 * Waiting time picker; the choice is written to both the editable and the read-only field, so
	 * it shows whichever meter mode is active.
	 */
	public void setlectWaitingTime() {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow()
				.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(R.layout.login_user_type_popup);
		dialog.setCanceledOnTouchOutside(false);
		Button close = (Button) dialog.findViewById(R.id.btnClose);
		ListView listUserType = (ListView) dialog
				.findViewById(R.id.listUserType);
		listUserType.setAdapter(new WaitingTimeAdapter());
		listUserType.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				etWaitingTime.setText(myWaitingTimeList[position]);
				tvWaitingTime.setText(myWaitingTimeList[position]);

				dialog.dismiss();
			}

		});
		close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		});
		dialog.show();
	}

	/**
	 * Titles the menu with the pressed view's text; every address view gets the same single "Copy"
	 * item.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
	    menu.setHeaderTitle(((TextView) v).getText());
		menu.add(Menu.NONE, Menu.NONE, Menu.NONE, "Copy");
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		getSystemService(CLIPBOARD_SERVICE);
		return true;
	}



	/**
	 * Builds a PayPal payment in GBP from final_fare parsed as a BigDecimal, with the passenger
	 * name text as its description.
	 */
	public PayPalPayment getThingToBuy(String paymentIntent) {
		return new PayPalPayment(new BigDecimal(final_fare), "GBP", name.getText().toString(),
				paymentIntent);
	}

	String token;
	String cardIssuer;
	/**
	 * Distance text from the directions response; once set, later on-route taps reuse it and skip
	 * the distance lookup.
	 */
	private String totalMileage = "";
	/**
	 * Price the driver typed in the manual price dialog, passed on to the payment type dialog.
	 */
	private String paymentDialoguePrice = "";

	
	/**
	 * Handles two flows: a Braintree drop-in result sends its nonce to the server, and a WorldPay
	 * card result sends its token, or shows a failure dialog for codes 10001 and 10002.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == DROP_IN_REQUEST && resultCode == Activity.RESULT_OK) {
				DropInResult result = data.getParcelableExtra(DropInResult.EXTRA_DROP_IN_RESULT);

				// The one-use nonce from the drop-in stands for the card; no card details reach
				// this code.
				String nounce_ = result.getPaymentMethodNonce().getNonce();

				String office_name = sh.getString("office_name", "");

				// The amount is the read-only fare text, so an edited fare in efare is not charged
				// here.
				String amount = fare.getText().toString();
				callPaymentApi(Constants.payment_method_nonce,office_name,nounce_,amount);
		}
		if (requestCode == SAVE_CARD) {
			// On a saved card, the card token and job details go to the server, which performs the
			// payment.
			if (resultCode == SaveCardActivity.RESULT_RESPONSE_CARD) {
				final ResponseCard card = (ResponseCard)data.getSerializableExtra(SaveCardActivity.EXTRA_RESPONSE_CARD);
				token= card.getToken();
				String holdername = card.getName();
				cardIssuer=card.getCardIssuer();
				cardCountryCode=card.getCountryCode();
				String office_name = sh.getString("office_name", "");
				String price = fare.getText().toString();
				// Not forwarded: callWorldPayNonce always sends "GBP".
				String currency = "GBP";
				String address = pick_up.getText().toString();
				String description = "Taxi service";
				// job_id and order_id both hold jobId, so their order in the call does not matter.
				String job_id = jobId;
				String order_id = jobId;
				callWorldPayNonce(Constants.worldpay_payment_nonce,holdername,office_name,price,currency,address,description,order_id,job_id,token);
				Log.e("Error",card.toString());
				Log.e("Error",card.getToken());
			} else if (resultCode == 10001) {
				final Dialog dialog0 = new Dialog(CompletedActivity.this);
				dialog0.requestWindowFeature(Window.FEATURE_LEFT_ICON);
				dialog0.setContentView(R.layout.success);
				dialog0.setTitle(R.string.app_name);
				dialog0.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
						R.drawable.logo);
				Button ok = (Button) dialog0.findViewById(R.id.success_back);
				ok.setText("OK");
				TextView message = (TextView) dialog0
						.findViewById(R.id.dialog_message);
				message.setText(
						"Booking Unsuccessful. Try again or Call office");
				ImageView image = (ImageView) dialog0
						.findViewById(R.id.dialog_image);
				image.setImageResource(R.drawable.cross);
				ok.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {

						dialog0.dismiss();
					}
				});
				dialog0.show();
				final ResponseError error = (ResponseError)data.getSerializableExtra("com.worldpay.ResponseError");
				Log.e("Error",error.getMessage());
			} else if (resultCode == 10002) {
				final Dialog dialog0 = new Dialog(CompletedActivity.this);
				dialog0.requestWindowFeature(Window.FEATURE_LEFT_ICON);
				dialog0.setContentView(R.layout.success);
				dialog0.setTitle(R.string.app_name);
				dialog0.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
						R.drawable.logo);
				Button ok = (Button) dialog0.findViewById(R.id.success_back);
				ok.setText("OK");
				TextView message = (TextView) dialog0
						.findViewById(R.id.dialog_message);
				message.setText(
						"Booking Unsuccessful. Try again or Call office");
				ImageView image = (ImageView) dialog0
						.findViewById(R.id.dialog_image);
				image.setImageResource(R.drawable.cross);
				ok.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {

						dialog0.dismiss();
					}
				});
				dialog0.show();
			}
		}

	}
	/**
	 * Shows a payment outcome in a cancelable dialog whose OK button just closes it.
	 */
	private void alertPaymentProcess(String msg) {
		AlertDialog.Builder builder1 = new AlertDialog.Builder(
				CompletedActivity.this);
		builder1.setMessage(msg);
		builder1.setCancelable(true);
		builder1.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int id) {

						dialog.cancel();


					}
				});
		AlertDialog alert11 = builder1.create();
		alert11.show();
	}

	String cardCountryCode;


	@Override
	public void onDestroy() {
		// Stops the PayPal service when the screen is destroyed.
		stopService(new Intent(this, PayPalService.class));
		super.onDestroy();
	}

	/**
	 * Back opens the live job list and still passes the key on, so the default back handling runs
	 * afterwards as well.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)  {
	    if ((keyCode == KeyEvent.KEYCODE_BACK)) {
	    	Intent i = new Intent(CompletedActivity.this,Live_Jobs.class);
	    	startActivity(i);
	    }
	    return super.onKeyDown(keyCode, event);
	}

	/**
	 * Opens the Braintree drop-in with the token fetched by getClientToken.
	 */
	private void braintreePayment()
	{

		DropInRequest dropInRequest = new DropInRequest()
				.clientToken(clienToken);
		startActivityForResult(dropInRequest.getIntent(CompletedActivity.this),
				REQUEST_CODE_BRAINTREE);


	}

	/**
	 * Opens the drop-in with a fixed literal token, used when getClientToken finds none.
	 */
	private void braintreePaymentDemo()
	{

		DropInRequest dropInRequest = new DropInRequest()
				.clientToken("eyJ2ZXJzaW9uIjoyLCJhdXRob3JpemF0aW9uRmluZ2VycHJpbnQiOiIyMzI4YzBhZDhjM2Y5MTkxN2IxNzAzOWE4MzQzOTRhNjkyN2IwNTBjNzE3ODJmYWU2YjVlZmZiNjNjOGIzZjBmfGNyZWF0ZWRfYXQ9MjAxNi0xMi0xNVQwNzo0NzoyNC40MTkyNTgyNjMrMDAwMFx1MDAyNm1lcmNoYW50X2lkPTM0OHBrOWNnZjNiZ3l3MmJcdTAwMjZwdWJsaWNfa2V5PTJuMjQ3ZHY4OWJxOXZtcHIiLCJjb25maWdVcmwiOiJodHRwczovL2FwaS5zYW5kYm94LmJyYWludHJlZWdhdGV3YXkuY29tOjQ0My9tZXJjaGFudHMvMzQ4cGs5Y2dmM2JneXcyYi9jbGllbnRfYXBpL3YxL2NvbmZpZ3VyYXRpb24iLCJjaGFsbGVuZ2VzIjpbXSwiZW52aXJvbm1lbnQiOiJzYW5kYm94IiwiY2xpZW50QXBpVXJsIjoiaHR0cHM6Ly9hcGkuc2FuZGJveC5icmFpbnRyZWVnYXRld2F5LmNvbTo0NDMvbWVyY2hhbnRzLzM0OHBrOWNnZjNiZ3l3MmIvY2xpZW50X2FwaSIsImFzc2V0c1VybCI6Imh0dHBzOi8vYXNzZXRzLmJyYWludHJlZWdhdGV3YXkuY29tIiwiYXV0aFVybCI6Imh0dHBzOi8vYXV0aC52ZW5tby5zYW5kYm94LmJyYWludHJlZWdhdGV3YXkuY29tIiwiYW5hbHl0aWNzIjp7InVybCI6Imh0dHBzOi8vY2xpZW50LWFuYWx5dGljcy5zYW5kYm94LmJyYWludHJlZWdhdGV3YXkuY29tLzM0OHBrOWNnZjNiZ3l3MmIifSwidGhyZWVEU2VjdXJlRW5hYmxlZCI6dHJ1ZSwicGF5cGFsRW5hYmxlZCI6dHJ1ZSwicGF5cGFsIjp7ImRpc3BsYXlOYW1lIjoiQWNtZSBXaWRnZXRzLCBMdGQuIChTYW5kYm94KSIsImNsaWVudElkIjpudWxsLCJwcml2YWN5VXJsIjoiaHR0cDovL2V4YW1wbGUuY29tL3BwIiwidXNlckFncmVlbWVudFVybCI6Imh0dHA6Ly9leGFtcGxlLmNvbS90b3MiLCJiYXNlVXJsIjoiaHR0cHM6Ly9hc3NldHMuYnJhaW50cmVlZ2F0ZXdheS5jb20iLCJhc3NldHNVcmwiOiJodHRwczovL2NoZWNrb3V0LnBheXBhbC5jb20iLCJkaXJlY3RCYXNlVXJsIjpudWxsLCJhbGxvd0h0dHAiOnRydWUsImVudmlyb25tZW50Tm9OZXR3b3JrIjp0cnVlLCJlbnZpcm9ubWVudCI6Im9mZmxpbmUiLCJ1bnZldHRlZE1lcmNoYW50IjpmYWxzZSwiYnJhaW50cmVlQ2xpZW50SWQiOiJtYXN0ZXJjbGllbnQzIiwiYmlsbGluZ0FncmVlbWVudHNFbmFibGVkIjp0cnVlLCJtZXJjaGFudEFjY291bnRJZCI6ImFjbWV3aWRnZXRzbHRkc2FuZGJveCIsImN1cnJlbmN5SXNvQ29kZSI6IlVTRCJ9LCJjb2luYmFzZUVuYWJsZWQiOmZhbHNlLCJtZXJjaGFudElkIjoiMzQ4cGs5Y2dmM2JneXcyYiIsInZlbm1vIjoib2ZmIn0=");
		startActivityForResult(dropInRequest.getIntent(CompletedActivity.this),
				REQUEST_CODE_BRAINTREE);


	}


	/**
	 * Loads the job with a "driver_job_loaded" GET and fills or hides each field; an empty value
	 * usually hides its row, and the meter value decides which charges are editable.
	 */
	private void updateViews() {
		mProgress = new ProgressDialog(CompletedActivity.this);
		mProgress.setMessage(getResources().getString(R.string.progress_dialog_message));
		// Dismissed by the response handler on success or failure; a body that fails to parse
		// still dismisses it first.
		mProgress.show();
		String  req = sh.getString("new_url_after_login",
				"")
				+ "type=driver_job_loaded&driver_id="
				+ sh.getString("home_driver_id", "")
				+ "&job_id="
				+ jobId
				+ "&office_name="
				+ sh.getString("office_name", "");
		AsyncHttpClient client = new AsyncHttpClient();

		client.get(req, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				// called before request is started
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// called when response HTTP status is "200 OK"


				try {
					mProgress.dismiss();
					JSONObject object = new JSONObject(new String(responseBody));
					menuitemArray = object.getJSONArray("DATA");
					for (int i = 0; i < menuitemArray.length(); i++) {

						JSONObject objectSub = menuitemArray.getJSONObject(1);

						// An empty payment type clears the label instead of hiding its row.
						if(!objectSub.getString("payment_type").equals(""))
						{
							txtPayment.setText(objectSub.getString("payment_type"));
						}
						else
						{
							txtPayment.setText("");
						}
						
						// An empty name hides the whole name row.
						if(!objectSub.getString("name").equals(""))
						{
						name.setText(objectSub.getString("name"));
						}
						else
						{
							linear_name.setVisibility(View.GONE);
						}
						parseOptionalViews(objectSub);
							if (!objectSub.getString("mobile").equals("")) {
								strMobile = objectSub.getString("mobile");
							} else {
								strMobile = "";
							}
							if (!objectSub.getString("cust_group_name").equals("")) {
								String officeName = objectSub.getString("cust_group_name");
								tvOfficeName.setText(officeName);
							}
							// The three checks below this one can override its choices. Mobile ""
							// with telephone "0123": call and SMS are hidden here, the telephone
							// row is shown below, and nothing later overrides it. Mobile "077"
							// with telephone "": the else branch shows the mobile and no later
							// check matches. Both set: the check below hides the mobile and SMS
							// buttons and the one after shows them again beside the telephone row.
							// Both empty: the else branch shows an empty mobile button, and the
							// last check hides every contact control.
							if ((strMobile == null || strMobile.equals(""))
								&& !objectSub.getString("telephone").equals("")) {
							linear_call.setVisibility(View.GONE);
							call.setVisibility(View.GONE);
							informsms.setVisibility(View.GONE);
							thankssms.setVisibility(View.GONE);
							enquiresms.setVisibility(View.GONE);
							}else
							{
								mobile.setText(strMobile);
								btnMobile.setVisibility(View.VISIBLE);
								call.setVisibility(View.GONE);
							}
							if(!objectSub.getString("source").equals("")){
								sourceOfJob = objectSub.getString("source");
							}
							else
							{
								sourceOfJob = "";
							}
						if(!objectSub.getString("vehicle_id").equals("")){
							vehicle_id = objectSub.getString("vehicle_id");
						}
						else { vehicle_id = "";}

						


						if(!objectSub.getString("pickup").equals(""))
						{
							pick_up.setText(objectSub.getString("pickup"));
						}
						else
						{
							linear_P.setVisibility(View.GONE);
							navigate_a.setVisibility(View.GONE);
						}

							// True whenever a telephone exists, even if a mobile does too; the
							// next check restores the mobile buttons in that case.
							if ((strMobile != null && strMobile.equals(""))
									|| !objectSub.getString("telephone").equals("")) {
								linear_telephone.setVisibility(View.VISIBLE);
								txtTelephone.setText(objectSub.getString("telephone"));
								btnMobile.setVisibility(View.GONE);
								linear_call.setVisibility(View.GONE);
								enquiresms.setVisibility(View.GONE);
								thankssms.setVisibility(View.GONE);
								informsms.setVisibility(View.GONE);
							}
							if (strMobile != null && !strMobile.equals("")
									&& !objectSub.getString("telephone").equals("")) {
								linear_telephone.setVisibility(View.VISIBLE);
								txtTelephone.setText(objectSub.getString("telephone"));
								mobile.setText(strMobile);
								btnMobile.setVisibility(View.VISIBLE);
								enquiresms.setVisibility(View.VISIBLE);
								thankssms.setVisibility(View.VISIBLE);
								informsms.setVisibility(View.VISIBLE);
							}



							// Runs last, so with no number at all every contact control ends up
							// hidden whatever the earlier branches did.
							if (strMobile != null && strMobile.equals("")
									&& objectSub.getString("telephone").equals("")) {
								linear_telephone.setVisibility(View.GONE);
								enquiresms.setVisibility(View.GONE);
								thankssms.setVisibility(View.GONE);
								informsms.setVisibility(View.GONE);
								linear_call.setVisibility(View.GONE);
								btnMobile.setVisibility(View.GONE);
								call.setVisibility(View.GONE);
							}

						if(!objectSub.getString("via_address").equals(""))
						{
							via.setText(objectSub.getString("via_address"));
						}
						else
						{
							linear_V.setVisibility(View.GONE);
							navigate_via.setVisibility(View.GONE);
						}
						if(!objectSub.getString("destination").equals(""))
						{
							destinastion.setText(objectSub.getString("destination"));
						}
						else
						{
							linear_D.setVisibility(View.GONE);
							navigate_b.setVisibility(View.GONE);
						}
						if(!objectSub.getString("job_date").equals(""))
						{
							date.setText(objectSub.getString("job_date"));
						}
						else
						{
							date.setVisibility(View.GONE);
						}

						if(!objectSub.getString("job_time").equals(""))
						{
							time.setText(objectSub.getString("job_time"));
						}
						else
						{
							time.setVisibility(View.GONE);
						}
						if(!objectSub.getString("vehicle_type").equals(""))
						{
							vehical_type.setText(objectSub.getString("vehicle_type"));
						}
						else
						{
							vehical_type.setVisibility(View.GONE);
						}
						if(!objectSub.getString("flight_no").equals(""))
						{
							flight_no.setText(objectSub.getString("flight_no"));
						}
						else
						{
							llFlightNo.setVisibility(View.GONE);
						}

						if(!objectSub.getString("note").equals(""))
						{
							note.setText(objectSub.getString("note"));
						}
						else
						{
							imgNote.setVisibility(View.GONE);
							note.setVisibility(View.GONE);
							linear_note.setVisibility(View.GONE);
						}

						if(!objectSub.getString("caller").equals(""))
						{
							caller.setText(objectSub.getString("caller"));
						}
						else
						{
							llCaller.setVisibility(View.GONE);
						}

						// An empty gratuity keeps the view visible with its layout text; the
						// fourth-row check below may still hide the row.
						if(!objectSub.getString("gratuity").equals(""))
						{
							gratuity.setText(objectSub.getString("gratuity"));
						}

						// car_park fills both the read-only and the editable field, so whichever
						// the meter branch shows starts with the same value.
						if(!objectSub.getString("car_park").equals(""))
						{
							carpark.setText(objectSub.getString("car_park"));
							etCarPark.setText(objectSub.getString("car_park"));
						}
						else
						{
							carpark.setVisibility(View.GONE);
							etCarPark.setVisibility(View.GONE);
						}
						
						
						// "wttime" holds the waiting charge and fills the charge field; the
						// waiting time itself is "wttime_val" below.
						if(!objectSub.getString("wttime").equals(""))
						{
							wttime.setText(objectSub.getString("wttime"));
							etWaitingCharge.setText(objectSub.getString("wttime"));
						}
						else
						{
							wttime.setVisibility(View.GONE);
							etWaitingCharge.setVisibility(View.GONE);
						}
						
						// The waiting time row is only shown when a value exists; there is no
						// else, so an empty value keeps the layout's visibility.
						if(!objectSub.getString("wttime_val").equals(""))
						{
							tvWaitingTime.setText(objectSub.getString("wttime_val"));
							etWaitingTime.setText(objectSub.getString("wttime_val"));
							llWaitingTime.setVisibility(View.VISIBLE);
						}
						
						if(!objectSub.getString("extras").equals(""))
						{
						extras.setText(objectSub.getString("extras"));
						etExtra.setText(objectSub.getString("extras"));
						}
						else
						{
							extras.setVisibility(View.GONE);
							etExtra.setVisibility(View.GONE);
						}

						if(!objectSub.getString("luggage").equals(""))
						{
							luggage.setText(objectSub.getString("luggage"));
						}
						else
						{
							luggage.setVisibility(View.GONE);
						}
						if(!objectSub.getString("num_of_people").equals(""))
						{
							noofpeople.setText(objectSub.getString("num_of_people"));
						}
						else
						{
							noofpeople.setVisibility(View.GONE);
						}

						// Stored in mMeter for the on-route button; the same value is read again
						// into meter further down.
						mMeter = objectSub.getString("meter");
						// A non-empty fare fills both the read-only and the editable field; an
						// empty one hides the whole fare block, which the meter branches below can
						// partly show again.
						if(!objectSub.getString("fare").equals(""))
						{

							fare.setVisibility(View.VISIBLE);
							fare.setText(objectSub.getString("fare"));
							editval=objectSub.getString("fare");
							efare.setText(editval);
						}
						else
						{
							fare.setVisibility(View.GONE);
							efare.setVisibility(View.GONE);
							jobfareimg.setVisibility(View.GONE);
							relJobFare.setVisibility(View.GONE);
						}

						// The date row is hidden only when both date and time are empty; otherwise
						// both texts are written again, so one empty value still shows its blank
						// half.
						if(objectSub.getString("job_date").equals("") && objectSub.getString("job_time").equals(""))
						{
							linear_date.setVisibility(View.GONE);
						}else
						{
							time.setText(objectSub.getString("job_time"));
							date.setText(objectSub.getString("job_date"));
						}
						
				
						// Hides the fourth row only when cars, gratuity and commission are all
						// empty; otherwise all three are rewritten, empty ones included.
						if((objectSub.getString("no_of_cars").equals("") && objectSub.getString("gratuity").equals(""))
								&& objectSub.getString("commission_f").equals(""))
						
							llFourthRow.setVisibility(View.GONE);
							
						else
						{
							txtNo_of_cars.setText(objectSub.getString("no_of_cars"));
							gratuity.setText(objectSub.getString("gratuity"));
							txtCommision_f.setText(objectSub.getString("commission_f"));
						}
						
						// Rewrites the three charges when any is set; this changes only text, not
						// the visibility chosen above.
						if(!objectSub.getString("wttime").equals("") ||
						   !objectSub.getString("car_park").equals("") ||
						   !objectSub.getString("extras").equals(""))
						{
							carpark.setText(objectSub.getString("car_park"));
							wttime.setText(objectSub.getString("wttime"));
							extras.setText(objectSub.getString("extras"));
						}
						
						
						// The first row is hidden only when luggage, people and vehicle type are
						// all empty.
						if(objectSub.getString("luggage").equals("") &&
							objectSub.getString("num_of_people").equals("")&&
							objectSub.getString("vehicle_type").equals("")){
							
							llFirstRow.setVisibility(View.GONE);
						}
						else
						{
							luggage.setText(objectSub.getString("luggage"));
							noofpeople.setText(objectSub.getString("num_of_people"));
							vehical_type.setText(objectSub.getString("vehicle_type"));
						}
						
                       // Each flag is "yes", "no" or empty; see setTickOrCross.
                       setTickOrCross(TIckLinearChild_Seat, objectSub.getString("child_seat"));
                       setTickOrCross(TickLinearPayment_r, objectSub.getString("payment_r"));
                       setTickOrCross(TickLinearVehicle_chair, objectSub.getString("vehicle_chair"));

                       // Commission is hidden when empty and also when its value is the word "no".
                       if (objectSub.getString("commission_f").equals("")
								|| objectSub.getString("commission_f").equals("no")) {
							linearCommision_f.setVisibility(View.GONE);
						} else {
							txtCommision_f.setText(objectSub
									.getString("commission_f"));
						}

                       if (objectSub.getString("no_of_cars").equals("")) {
						} else {
							txtNo_of_cars.setText(objectSub.getString("no_of_cars"));
						}
                       
                       // Same key as mMeter, kept in a separate field used by the mileage
                       // completion path.
                       meter = objectSub.getString("meter");
                       
                       // Meter "1" makes the charges editable, "0" or empty shows them read-only
                       if(meter.equals("1"))
                       {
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
                    	   // Snapshot of the editable charges at load time; on-route and the
                    	   // mileage path read the fields again before sending.
                    	   mfare = efare.getText().toString();
                           mcarPark = etCarPark.getText().toString();
                           mExtra = etExtra.getText().toString();
                           mWaitingCharge = etWaitingCharge.getText().toString();
                           mWaitingTime = etWaitingTime.getText().toString();
                    	   
                    	   
                    	   
                       }
                       else if(meter.equals("0") || meter.equals(""))
                       {
                    	   // Meter "0" or empty makes every charge read-only, overriding the
                    	   // per-field choices above.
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
                    	   
                    	   
                       }
                       
                       else if(meter.equals("4"))
                       {
                    	   // Meter "4" makes only the car park editable; meter "3" matches no
                    	   // branch, so the fields keep the visibility chosen by the per-field
                    	   // checks.
                    	   carpark.setVisibility(View.GONE);
                    	   etCarPark.setVisibility(View.VISIBLE);
                    	   mcarPark = etCarPark.getText().toString();
                    	   
                    	   tvWaitingTime.setVisibility(View.VISIBLE);
                    	   etWaitingTime.setVisibility(View.GONE);
                    	   
                    	   
                       }
                       

						// Each stop row is hidden when its stop is empty, independently of the
						// others.
						if(!objectSub.getString("stop1").equals(""))
						{
							txtS1.setText(objectSub.getString("stop1"));
						}
						else
						{
							s1linear.setVisibility(View.GONE);
						}
						if(!objectSub.getString("stop2").equals(""))
						{
							txtS2.setText(objectSub.getString("stop2"));
						}
						else
						{
							s2linear.setVisibility(View.GONE);
						}
						if(!objectSub.getString("stop3").equals(""))
						{
							txtS3.setText(objectSub.getString("stop3"));
						}
						else
						{
							s3linear.setVisibility(View.GONE);
						}


					}
				} catch (JSONException e) {
					e.printStackTrace();
				}



			}

			@Override
			public void onRetry(int retryNo) {
			}

			// Covers network errors and error statuses; the views keep their layout defaults.
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				mProgress.dismiss();
				Toast.makeText(CompletedActivity.this, "Job can not be loaded please try again.", Toast.LENGTH_LONG).show();
			}
		});


	}
	
	/**
	 * Wires the signature pad and its clear and save buttons; saving is the completion route that
	 * sends a signature.
	 */
	private void singature() {
	    mSignaturePad = (SignaturePad) findViewById(R.id.signature_pad);
		// The signing callbacks are left empty; the save button checks isEmpty itself.
		mSignaturePad.setOnSignedListener(new SignaturePad.OnSignedListener() {
			@Override
			public void onStartSigning() {

			}

			@Override
			public void onSigned() {

			}

			@Override
			public void onClear() {

			}
		});

	    mClearButton = (Button) findViewById(R.id.clear_button);
	    mSaveButton = (Button) findViewById(R.id.save_button);

	    // Clearing also resets the stored signature strings, so a later save encodes the new
	    // drawing only.
	    mClearButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
	            mSignaturePad.clear();
	            base64Image="";
				encodedUrlParam ="";
	        }
	    });

	    mSaveButton.setOnClickListener(new OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	
	            // Encodes the signature as PNG, then as Base64; Retrofit form-encodes the field.
	            Bitmap signatureBitmap = mSignaturePad.getSignatureBitmap();
	            base64=encodeTobase64(signatureBitmap);
				String driverId=sh.getString("home_driver_id", "");
				String office_name = sh.getString("office_name", "");

				// Keeps a dispatch value already set by another completion path and only supplies
				// "3" when none is set.
				if(dispatch.equals("")){
					dispatch = "3";
				}

				// An untouched pad is refused. Otherwise the job is completed immediately with this
				// signature.
				if(mSignaturePad.isEmpty()) {

					Toast.makeText(CompletedActivity.this,"please sign 1st in give signature pad", Toast.LENGTH_SHORT).show();

				} else {

					// The Base64 text goes as a form field; callJobCompleteAPI moves to the job
					// list on any response.
					callJobCompleteAPI(Constants.driver_job_complete,jobId, driverId, office_name, dispatch, base64);
				}

	        }
	    });

   }
	/**
	 * Fetches an SMS template for the job from the server in the background, then opens the
	 * phone's SMS composer to the mobile number with that text filled in.
	 */
	class send_sms extends AsyncTask<String, String, String>
	{
		String msg = "";
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			// Cancelable, unlike the completion dialogs, so the driver can dismiss it while the
			// template loads.
			mProgress = new ProgressDialog(CompletedActivity.this);
			mProgress.setMessage("Please wait....");
			mProgress.setIndeterminate(true);
			mProgress.setCancelable(true);
			mProgress.show();
		}
		@Override
		protected String doInBackground(String... param) {
			try
			{
				String id = param[0];
				HttpClient httpclient = new DefaultHttpClient();
				// The office name is URL-encoded here while the template id and job id go in as
				// they are.
				HttpPost request = new HttpPost(sh.getString("new_url_after_login",
						"")
						+ "type=default_custom_sms&id="
						+ id
						+ "&job_id="	
						+ jobId
						+ "&office_name="
						+ URLEncoder.encode(sh.getString("office_name", ""), "UTF-8"));
				request.setHeader("content-type", "application/json");
				HttpResponse response = httpclient.execute(request);
				Log.e("send_sms url",sh.getString("new_url_after_login",
				"")
				+ "type=default_sms&id="
				+ id
				+ "&office_name="
				+ sh.getString("office_name", ""));
				String responses = EntityUtils.toString(response.getEntity());
				JSONObject json = new JSONObject(responses);
				JSONArray arr = json.getJSONArray("DATA");
				JSONObject returned_json = arr.getJSONObject(0);
				// Only the first DATA element's msg is used; any failure is caught and leaves msg
				// empty.
				msg = returned_json.getString("msg");
			}
			catch(Throwable t)
			{
			}
			return null;
		}
		@Override
		protected void onPostExecute(String result)
		{
			// A failed request leaves msg empty, and the SMS screen opens without a text.
			mProgress.dismiss();
			try
			{
					// Both branches build the same intent, so an empty template still opens the
					// composer with an empty body.
					if (msg.length() != 0) {
						String number = "smsto:" + mobile.getText().toString();
						Uri sms_uri = Uri.parse(number);
						Intent sms_intent = new Intent(Intent.ACTION_SENDTO, sms_uri);
						sms_intent.putExtra("sms_body", msg);
						startActivity(sms_intent);

					} 
				
					else
					{
						String number = "smsto:" + mobile.getText().toString();
						Uri sms_uri = Uri.parse(number);
						Intent sms_intent = new Intent(Intent.ACTION_SENDTO, sms_uri);
						sms_intent.putExtra("sms_body", msg);
						startActivity(sms_intent);
					}  
				
					
				
			}
			catch(Throwable t)
			{
				
				
			}
		}
	}
	
	
	
	/**
	 * Completes the job with a POST that carries no position and, on the exact message "Job
	 * Completed", opens the live job list.
	 */
	class completed_job extends AsyncTask<String, String, String>
	{
		String msg;

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			mProgress = new ProgressDialog(CompletedActivity.this);
			 mProgress.setMessage("Please wait while loading data....");
			 mProgress.setIndeterminate(false);
			 mProgress.setCancelable(false);
			 mProgress.show();
		}


		@Override
		protected String doInBackground(String... param) {
			try
			{
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost request = new HttpPost(sh.getString("new_url_after_login",
						"")
						+ "type=driver_job_complete&job_id="
						+ jobId + "&driver_id="
						+ sh.getString("home_driver_id", "")
						+ "&office_name=" + URLEncoder.encode(sh.getString("office_name", ""), "UTF-8")
						+ "&payment_type=" + txtPayment.getText().toString()
						+ "&device_type=android&dispatch="+dispatch);
				request.setHeader("content-type", "application/json");
				HttpResponse response = httpclient.execute(request);
				String responses = EntityUtils.toString(response.getEntity());
				JSONObject json = new JSONObject(responses);
				JSONArray arr = json.getJSONArray("DATA");
				
				// As in callUrlOne, the last DATA element's msg decides the outcome.
				for (int i =0;i<arr.length();i++)
				{
				JSONObject returned_json = arr.getJSONObject(i);
				msg = returned_json.getString("msg");
				}
			}
			catch(Throwable t)
			{
			}
			return null;
		}
		@Override
		protected void onPostExecute(String result)
		{
			mProgress.dismiss();
			try
			{
					if (msg.equals("Job Completed"))
                    {
						Constants.showNewJobs = true;
						Intent i = new Intent(CompletedActivity.this, Live_Jobs.class);
						// CLEAR_TASK clears the task the list starts in, unlike the NEW_TASK flag
						// of the other completion paths.
						i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(i);
						CompletedActivity.this.finish();
                    }
					else                             
                    					{
                    						AlertDialog.Builder AlertBuilder = new AlertDialog.Builder(
                    								CompletedActivity.this);
                    						System.out.println("Alert builder");
                    						AlertBuilder.setMessage("Job can not be Completed please try again.");

                    						AlertBuilder.setNeutralButton("Ok",
                    								new DialogInterface.OnClickListener() {

                    									@Override
                    									public void onClick(DialogInterface dialog, int which) {

                    									}
                    								});
                    						AlertBuilder.show();
                    					}
			}
			catch(Throwable t)
			{
			
				
			}
		}
	}
	
	
	
	/**
	 * Sends a payment nonce and amount through WebService.doPayment in the background and shows a
	 * toast with the outcome.
	 */
	class doPayment extends AsyncTask<String, String, String>
	{
		 String payment_method_nonce,amount;
		 boolean result;
		 doPayment(String payment_method_nonce,String amount)
		 {
			 this.payment_method_nonce = payment_method_nonce;
			 this.amount = amount;
		 }
	 	@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			mProgress = new ProgressDialog(CompletedActivity.this);
			 mProgress.setMessage("Please wait...");
			 mProgress .setIndeterminate(false);
			 mProgress .setCancelable(false);
			 mProgress .show();
		}

		@Override
		protected String doInBackground(String... arg0) {
			try
			{	
				// The office name is decoded here, while the GET requests above send it as stored.
				String office_name=URLDecoder.decode(sh.getString("office_name", ""), "UTF-8");
					
				// An exception leaves result at its default false, so the failure toast is shown.
				result = 
						w.doPayment(payment_method_nonce, amount,office_name);

				
				
			}
			catch(Throwable t)
			{
				
			}
			return null;
		}

		
		@Override
		protected void onPostExecute(String res) {
				mProgress.dismiss();
				try{
					if(!result)
					{
						Toast.makeText(CompletedActivity.this, "could not process the payment", Toast.LENGTH_SHORT).show();
					}
					else
					{
						Toast.makeText(CompletedActivity.this, "Payment has been done successfully", Toast.LENGTH_SHORT).show();
					}
				}
				catch(Throwable t)
				{
					
				}
		}
		
	} 
	
	
	/**
	 * Fetches a Braintree client token in the background, then opens the drop-in with it or, when
	 * none comes back, with the fixed token.
	 */
	class getClientToken extends AsyncTask<String, String, String>
    {

    	@Override
	protected void onPreExecute()
		{
		super.onPreExecute();
		mProgress = new ProgressDialog(CompletedActivity.this);
		 mProgress.setMessage("Please wait...");
		 mProgress .setIndeterminate(false);
		 mProgress .setCancelable(false);
		 mProgress .show();
		}

		@Override
		protected String doInBackground(String... arg0) {
			try
			{	
				String office_name=URLDecoder.decode(sh.getString("office_name", ""), "UTF-8");
				clienToken = 
						w.GetClientToken(office_name);

			}
			catch(Throwable t)
			{
				
			}
			return null;
		}

		
		@Override
		protected void onPostExecute(String result) {
				mProgress.dismiss();
				
				try
				{	
					// Null covers a WebService call that returned nothing; empty covers an empty
					// answer.
					if(clienToken == null || clienToken.equals("") )
					{
						Toast.makeText(CompletedActivity.this, "could not find the token", Toast.LENGTH_SHORT).show();
						braintreePaymentDemo();
					}
					else
					braintreePayment();
				}
				catch(Throwable t)
				{
					
				}
			


		
		}
	
    	
    }

	/**
	 * Feeds the payment type labels to the picker list, reusing recycled row views through a
	 * holder stored as the view tag.
	 */
	class PaymentAdapter extends BaseAdapter {
		Holder mHolder;

		@Override
		public int getCount() {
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
		public View getView(int position, View view, ViewGroup arg2) {
			// A new row is inflated only when the list has none to recycle; otherwise the holder
			// saved in its tag gives back the text view.
			if (view == null) {
				mHolder = new Holder();
				view = LayoutInflater.from(CompletedActivity.this).inflate(
						R.layout.login_user_type_text_popup, null);
				mHolder.txt_name = (TextView) view.findViewById(R.id.textUserType);
				view.setTag(mHolder);
			} else {
				mHolder = (Holder) view.getTag();
			}
			mHolder.txt_name.setText(paymentTypes[position]);
			return view;
		}

		class Holder {
			TextView txt_name;
		}
	}

	/**
	 * Same recycling adapter as PaymentAdapter, over the waiting time labels.
	 */
	class WaitingTimeAdapter extends BaseAdapter {
		Holder mHolder;

		@Override
		public int getCount() {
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
		public View getView(int position, View view, ViewGroup arg2) {
			if (view == null) {
				mHolder = new Holder();
				view = LayoutInflater.from(CompletedActivity.this).inflate(
						R.layout.login_user_type_text_popup, null);
				mHolder.txt_name = (TextView) view.findViewById(R.id.textUserType);
				view.setTag(mHolder);
			} else {
				mHolder = (Holder) view.getTag();
			}
			mHolder.txt_name.setText(myWaitingTimeList[position]);
			return view;
		}

		class Holder {
			TextView txt_name;
		}
	}

	
	/**
	 * Sends the chosen payment type to the server in the background and shows the server's message
	 * in an alert.
	 */
	class UpdatePaymentType extends AsyncTask<String, String, String>
	{

		/**
		 * Starts as the failure text, so any exception below leaves this message for the alert.
		 */
		String msg = "Payment type can not be changed please try again.";
		String paymentType = "";
    	UpdatePaymentType(String paymentType)
    	{
    		this.paymentType = paymentType;
    	}
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			mProgress = new ProgressDialog(CompletedActivity.this);
			 mProgress.setMessage("Please wait while loading data....");
			 mProgress.setIndeterminate(false);
			 mProgress.setCancelable(false);
			 mProgress.show();
		}


		@Override
		protected String doInBackground(String... param) {
			try
			{
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost request = new HttpPost(sh.getString("new_url_after_login",
						"")
						+ "type=payment_method_change&job_id="
						+ jobId
						+ "&payment_type="+ paymentType
						+ "&driver_id="
						+ sh.getString("home_driver_id", "")
						+ "&office_name="
						+ URLEncoder.encode(sh.getString("office_name", ""), "UTF-8")
						+ "&device_type=android");
				request.setHeader("content-type", "application/json");
				HttpResponse response = httpclient.execute(request);
				String responses = EntityUtils.toString(response.getEntity());
				JSONObject json = new JSONObject(responses);
				// DATA is read as an object here, not the array the other requests read.
				msg = json.getJSONObject("DATA").getString("msg");
			}
			catch(Throwable t)
			{
				
			}
			return null;
		}
		@Override
		protected void onPostExecute(String result)
		{
			mProgress.dismiss();
			try
			{
					// Shown on every outcome. After a failed request, msg keeps its failure text.
					AlertDialog.Builder AlertBuilder = new AlertDialog.Builder(
							CompletedActivity.this);
 					
					AlertBuilder.setMessage(msg);

					AlertBuilder.setNeutralButton("Ok",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
								
								}
							});
					AlertBuilder.show();
				
			}
			catch(Throwable t)
			{
				
				
			}
		}
		
		
	}


	/**
	 * Compresses the bitmap to PNG and returns it as Base64 text.
	 */
	public String encodeTobase64(Bitmap image) {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 does not change the output.
		image.compress(Bitmap.CompressFormat.PNG, 100, stream);
		byte[] byteArray = stream.toByteArray();

		// Base64.DEFAULT wraps the output with line breaks every 76 characters; those breaks are
		// part of the string sent.
		String imageEncoded = Base64.encodeToString(byteArray,Base64.DEFAULT);

		return imageEncoded;
	}


    @Override
    public void onRequestPermissionsResult(int requestCode,
            @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        // Warns only for the storage request code when the first permission is refused or the
        // result is empty.
        if (requestCode == REQUEST_EXTERNAL_STORAGE
                && (grantResults.length <= 0
                || PackageManager.PERMISSION_GRANTED != grantResults[0])) {
            Toast.makeText(this, "Cannot write images to external storage",
                    Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Entry point for a fetched token; it opens the drop-in whose result onActivityResult handles.
     */
    public void brainTreeToken(String client_token)
    {
    	openBrainTree(client_token);
    }
      private void openBrainTree(String client_token)
	{

		// Uses DROP_IN_REQUEST, the only drop-in code onActivityResult handles.
		DropInRequest dropInRequest = new DropInRequest()
				.clientToken(client_token);
		startActivityForResult(dropInRequest.getIntent(CompletedActivity.this),
				DROP_IN_REQUEST);


	}
    /**
     * Opens the Stripe card dialog with the current position and gateway settings; a card token it
     * returns is charged through callStripeAPi.
     */
    private void showStripeDialogue(final PaymentType paymentType)
    {
    	StripeDialogue sd = new StripeDialogue(CompletedActivity.this, latitude, longitude, paymentType);

    	sd.show();
		sd.setOnSuccessListener(new StripeDialogue.OnSuccessListener() {
			@Override
			public void onSuccess(Token token, ProgressDialog pDialog) {
				String officeName = sh
						.getString("office_name", "");
				String amount = fare.getText().toString();
				// getText never returns null, so in practice this falls back to the editable fare
				// only when the read-only fare is empty.
				if (amount == null || amount.equals("")) {
					amount = efare.getText().toString();
				}

				// jobId fills the plan parameter of callStripeAPi; the dialog's own progress
				// dialog is passed on so the response can close it.
				callStripeAPi(Constants.stripe_payment, jobId, token.getId(), amount, officeName,"description", pDialog);
			}
		});
    }


	/**
	 * Sends a WorldPay card token with payment details to the server and reports the outcome in an
	 * alert.
	 */
	public void callWorldPayNonce(String action,String name, String officeName, String amount,
		String currency, String pickup, String description,
		String job_id,String orderid,String token) {
		// The currency parameter is not used; "GBP" is always sent.
		Call<ResponseWorldPayNonce> call = ServiceGenerator.getService().world_pay_nonce(action,name,amount,officeName,"GBP",pickup,description,job_id,orderid,token);

		call.enqueue(new Callback<ResponseWorldPayNonce>() {
			@Override
			public void onResponse(Call<ResponseWorldPayNonce> call, Response<ResponseWorldPayNonce> response) {
				// A non-null payment status counts as processed, whatever its value.
				if(response.body().getdATA().getPaymentStatus() == null)
				{
					alertPaymentProcess("Your Payment is not processed");

				}
				else {
					alertPaymentProcess("Your payment is process successfully");
				}
			}

			@Override
			public void onFailure(Call<ResponseWorldPayNonce> call, Throwable t) {
				alertPaymentProcess("Your Payment is not processed" + " " + "There is some server error");
			}
		});
	}
	private void showTrackingDialog (List<Address> address, Geocoder coder,String my_address) {
		// The dialog gets the driver's stored position along with the geocoder results and the
		// address text.
		final NavigationDialogFragment dialog = new NavigationDialogFragment(this,latitude,longitude,address,coder,my_address);
		dialog.show();
	}
    /**
     * Sends the Stripe token and amount to the server and shows the payment status as a toast; a
     * failure shows the error text.
     */
    public void callStripeAPi(String action,String plan,String token,String amount,String officeName,String description, final ProgressDialog pDialog)
    {
    	// The description argument is not forwarded; the call sends a fixed text instead.
    	Call<ResponseStipePaymentMethod> call = ServiceGenerator.getService().stripe_payment(action, plan, token, amount, officeName, "testing");
    	call.enqueue(new Callback<ResponseStipePaymentMethod>() {
			@Override
			public void onResponse(Call<ResponseStipePaymentMethod> call, Response<ResponseStipePaymentMethod> response) {
			pDialog.dismiss();
				// A null DATA object shows no toast, so the driver gets no feedback in that case.
				StripeMessage  stripe_Message = response.body().getdATA();
				if(stripe_Message != null) {
					Toast.makeText(CompletedActivity.this, stripe_Message.getPaymentStatus(), Toast.LENGTH_SHORT).show();
				}

			}

			@Override
			public void onFailure(Call<ResponseStipePaymentMethod> call, Throwable t) {
					pDialog.dismiss();
				Toast.makeText(CompletedActivity.this,t.getMessage() ,Toast.LENGTH_SHORT).show();

			}
		});
    }


    /**
     * Asks the server to price the job from the measured distance and vehicle, then opens the
     * payment type dialog or, without a price, the manual price dialog.
     */
    public void callVehicleTypeApi(String action, String officeName, String vehicleId, String distance) {

		Call<ResponseDistanceTravelled> call = ServiceGenerator.getService().distanceTravelled(action, officeName, vehicleId, distance, String.valueOf(jobId));
		mProgress = new ProgressDialog(CompletedActivity.this);
		mProgress.setMessage("Please wait...");
		mProgress.setIndeterminate(false);
		mProgress.setCancelable(false);
		mProgress.show();
		call.enqueue(new Callback<ResponseDistanceTravelled>() {
			@Override
			public void onResponse(Call<ResponseDistanceTravelled> call, Response<ResponseDistanceTravelled> response) {

				mProgress.dismiss();
				// An error status has no body: nothing is priced, and the button asks again.
				if (response.body() == null) {
					return;
				}
				String result = response.body().getrESULT();
				Log.e("result",""+response.body().getdATA().getPrice());
				// Only the literal result "error msg" is treated as an error, and that text itself
				// is shown.
				if (result.equals("error msg")) {
					Toast.makeText(CompletedActivity.this, result, Toast.LENGTH_SHORT).show();
				}
				else
				{
					// A price above zero goes to the payment dialog as text, for example 12.5
					// becomes "12.5"; zero or less opens manual entry instead.
					double price = response.body().getdATA().getPrice();

					// Without a server price the driver enters one manually
					if(price > 0) {

						PaymentTypeDialoge paymentTypeDialoge = new PaymentTypeDialoge(CompletedActivity.this, jobId,
								price+"");
						paymentTypeDialoge.show();
						paymentTypeDialoge.setOnSuccessListener(new PaymentTypeDialoge.OnSuccessListener() {
							@Override
							public void onSuccess(String message) {
								Toast.makeText(CompletedActivity.this,message,Toast.LENGTH_SHORT).show();
								// The job is completed only after the payment dialog reports
								// success; closing it leaves the job open.
								jobCompletedAfterMileagePayment();
							}
						});
					}
					else
					{
						showEnterPriceDialoge(jobId);
					}

				}

			}

			@Override
			public void onFailure(Call<ResponseDistanceTravelled> call, Throwable t) {
				mProgress.dismiss();
			}
		});
	}

	/**
	 * Lets the driver type a price, stores it, and passes it to the payment type dialog; success
	 * there completes the job.
	 */
	private void showEnterPriceDialoge(final String jobId) {

		PaymentDialoge paymentDialoge = new PaymentDialoge(CompletedActivity.this);
		paymentDialoge.show();
		paymentDialoge.setOnSuccessListener(new PaymentDialoge.OnSuccessListener() {
			@Override
			public void onSuccess(String price) {
				paymentDialoguePrice = price;
				PaymentTypeDialoge paymentTypeDialoge = new PaymentTypeDialoge(CompletedActivity.this, jobId,
						paymentDialoguePrice);
				paymentTypeDialoge.show();
				paymentTypeDialoge.setOnSuccessListener(new PaymentTypeDialoge.OnSuccessListener() {
					@Override
					public void onSuccess(String message) {
						// Unlike the priced path, success here shows no toast before completing.
						jobCompletedAfterMileagePayment();
					}
				});
			}
		});
	}

	/**
	 * Fetches the directions key for the office from the server, then measures the route from the
	 * pickup to the destination text.
	 */
	public void getGoogleKey(){
		AsyncHttpClient client = new AsyncHttpClient();
		String url = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString(
				"new_url_after_login", "")
				+ "type=get_google_key&office_name="
				+ sh.getString("office_name", "");
		Log.e("Error",url);
		client.get(url,new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					JSONObject response = new JSONObject(new String(responseBody));
					JSONObject result = response.getJSONObject("DATA");
					// The key is read from the "link" field of the DATA object.
					String key = result.getString("link");
					Log.e("Error",key);
					callMileageApi(pick_up.getText().toString(),destinastion.getText().toString(),key);
					Log.e("Error",response.toString());
				} catch (JSONException e) {
					Toast.makeText(CompletedActivity.this, "Can't get Milege from Server..", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}

			}

			// A network failure is ignored, so the on-route tap gives no visible result.
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

				
			}
		});
	}

	/**
	 * Requests driving directions with the given key and stores the first leg's distance text in
	 * totalMileage before asking the server for a price.
	 */
	public void callMileageApi (String origin, String destiantion, String key) {

		Call<MileageResponse> call = ServiceGenerator.getService().geoDistanceTravelled(origin,destiantion,"false","DRIVING",key);
		call.enqueue(new Callback<MileageResponse>() {
			@Override
			public void onResponse(Call<MileageResponse> call, Response<MileageResponse> response) {


				try {
					// Only the first route and its first leg are used; an empty route list throws,
					// is caught, and no price is requested.
					Route route = response.body().getRoutes().get(0);

					Leg leg = route.getLegs().get(0);

					totalMileage = leg.getDistance().getText();

					callVehicleTypeApi(Constants.vehicle_mileage_price,sh.getString("office_name", ""),vehicle_id,totalMileage);
				}catch (Exception e){
					e.printStackTrace();

				}


			}

			@Override
			public void onFailure(Call<MileageResponse> call, Throwable t) {

			}
		});
	}

	/**
	 * Completes a mileage-priced job: it saves the completion URL in the url field, then either
	 * updates the fare first (meter "1") or completes directly.
	 */
	public void jobCompletedAfterMileagePayment()
	{
		isfrom = false;

		dispatch = "3";

		// Stored in the field, not a local, because callUpdateJobFare reads it after the fare
		// update succeeds.
		url =sh.getString("new_url_after_login", "")
				+ "type=driver_job_complete&job_id="
				+ jobId + "&latitude=" + latitude + "&longitude=" + longitude + "&driver_id="
				+ sh.getString("home_driver_id", "") + "&office_name=" + sh.getString("office_name", "") + "&payment_type="
				+ txtPayment.getText().toString() + "&device_type=android&dispatch=" + dispatch;
		mProgress = new ProgressDialog(CompletedActivity.this);
		mProgress.setMessage("Please wait while loading data....");
		mProgress.setIndeterminate(false);
		mProgress.setCancelable(false);
		mProgress.show();

		// Charges are read from the edit fields at this moment, so the fare update sends what the
		// driver last typed.
		mfare = efare.getText().toString();
		mcarPark = etCarPark.getText().toString();
		mExtra = etExtra.getText().toString();
		mWaitingCharge = etWaitingCharge.getText().toString();

		mWaitingTime = etWaitingTime.getText().toString();

		String url1 = sh.getString("new_url_after_login", "")
				+ "type=updatefare&job_id=" + jobId + "&fare=" + mfare + "&extras="
				+ mExtra + "&carpark=" + mcarPark + "&waitcharge=" + mWaitingCharge
				+ "&wttime_val=" + mWaitingTime + "&office_name="
				+ sh.getString("office_name", "");

		JSONObject obj = new JSONObject();
		try {
			obj.put("sign_img",base64Image);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		obj.toString();
		// Uses meter, not mMeter, so only "1" updates the fare here, while on-route also treats
		// "3" and "4" as metered.
		if (meter.equals("1")) {

			callUpdateJobFare(url1);

		} else {

			callJobComplete(url);

		}
	}

	String editval;
		String mfare,mcarPark,mExtra,mWaitingCharge,mWaitingTime;
	/**
	 * Sends a completion GET and, on the exact message "Job Completed", opens the live job list;
	 * otherwise it alerts or toasts so the driver can retry.
	 */
	private void callJobComplete (String req) {

		AsyncHttpClient client = new AsyncHttpClient();

		// 1.5 s timeout, as for the other completion requests; a slower answer lands in onFailure.
		client.setTimeout(1500);

		client.get(req, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
				mProgress.dismiss();
				JSONObject object = new JSONObject(new String(responseBody));
				JSONArray data_array = object.getJSONArray("DATA");
				
				// The last DATA element's msg decides the outcome, as in callUrlOne.
				for (int i = 0; i < data_array.length(); i++) {
					
					JSONObject dat = data_array.getJSONObject(i);
					msg = dat.getString("msg");
					
				}
				if (msg.equals("Job Completed")) {
					
					Constants.showNewJobs = true;
					
					Intent i = new Intent(CompletedActivity.this, Live_Jobs.class);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(i);
					CompletedActivity.this.finish();
				} else {
					AlertDialog.Builder AlertBuilder = new AlertDialog.Builder(
							CompletedActivity.this);
					System.out.println("Alert builder");
					AlertBuilder.setMessage("Job can not be Completed please try again.");
					
					AlertBuilder.setNeutralButton("Ok",
							new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									
								}
							});
					AlertBuilder.show();
				}
				
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			
			@Override
			public void onRetry(int retryNo) {
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				mProgress.dismiss();
				Toast.makeText(CompletedActivity.this, "Job can not be Completed please try again.", Toast.LENGTH_LONG).show();
			}
			
			@Override
			public void onFinish() {
				// Completed the request (either success or failure)
				super.onFinish();
			}
		});
		
	}
	/**
	 * Updates the fare and, when the server accepts it, completes the job with the URL that
	 * jobCompletedAfterMileagePayment stored in url.
	 */
	private void callUpdateJobFare (String req) {
		
		AsyncHttpClient client = new AsyncHttpClient();
		
		client.setTimeout(1500);
		
		client.get(req, new AsyncHttpResponseHandler() {
			
			@Override
			public void onStart() {
				
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
				JSONObject object = new JSONObject(new String(responseBody));
				JSONArray data_array = object.getJSONArray("DATA");
				
				for (int i = 0; i < data_array.length(); i++) {
					
					JSONObject dat = data_array.getJSONObject(i);
					msg = dat.getString("msg");
					
				}
				// On success the progress dialog stays open, and callJobComplete dismisses it when
				// its own response arrives.
				if (msg.equals("Fare Updated Successfully.")) {

					Toast.makeText(CompletedActivity.this, "Fare Updated Successfully", Toast.LENGTH_SHORT).show();
					callJobComplete(url);
				} else {

					// For meter "1" a refused update shows the server's message and stops; any
					// other meter completes the job anyway.
					if(meter.equals("1")){

						mProgress.dismiss();

						AlertDialog.Builder AlertBuilder = new AlertDialog.Builder(
								CompletedActivity.this);

						AlertBuilder.setMessage(msg);

						AlertBuilder.setNeutralButton("Ok",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {

									}
								});
						AlertBuilder.show();
					}else
					callJobComplete(url);

				}
				
				}
				
				catch (JSONException e) {
					e.printStackTrace();
				}
				
				
				
			}
			
			@Override
			public void onRetry(int retryNo) {
			}
			
			// Fare update failures reuse the completion failure toast.
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				mProgress.dismiss();
				Toast.makeText(CompletedActivity.this, "Job can not be Completed please try again.", Toast.LENGTH_LONG).show();
			}
			
			@Override
			public void onFinish() {
				// Completed the request (either success or failure)
				super.onFinish();
			}
		});
		
	}

	/**
	 * Completes the job with the Base64 signature. Any response body is shown as a toast and
	 * treated as done, so the screen moves to Live_Jobs whatever the message says. A network
	 * failure shows the error and stays.
	 */
	public void callJobCompleteAPI(String action,String jobId,String driver_id,String office_name,String dispatch,String sign)
	{
		PostSignImage postSignImage = new PostSignImage();
		postSignImage.setDispatch(dispatch);
		postSignImage.setDriverId(driver_id);
		postSignImage.setJobId(jobId);
		postSignImage.setOfficeName(office_name);
		postSignImage.setSignImg(sign);

		// The fields go as separate arguments in the order signature, job, dispatch, driver,
		// office.
		Call<ResponseSingImag> call = ServiceGenerator.getService().signImage(sign,jobId,dispatch,driver_id,office_name);
		call.enqueue(new Callback<ResponseSingImag>() {
			@Override
			public void onResponse(Call<ResponseSingImag> call, Response<ResponseSingImag> response) {


				// Any response with a body counts as done: its message is shown and the screen
				// moves to the job list.
				Toast.makeText(CompletedActivity.this,response.body().getdATA().getMsg(),Toast.LENGTH_SHORT).show();
				Constants.showNewJobs = true;

				Intent i = new Intent(CompletedActivity.this, Live_Jobs.class);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
				CompletedActivity.this.finish();
			}



			@Override
			public void onFailure(Call<ResponseSingImag> call, Throwable t) {
                Toast.makeText(CompletedActivity.this,t.getMessage(),Toast.LENGTH_SHORT).show();
			}
		});
	}
	/**
	 * Asks the server which payment gateway the office uses and opens the matching flow: "stripe"
	 * and "Worldpay", matched exactly with their case, or the Braintree token path for any other
	 * value.
	 */
	public void callPymentTypeApi(String paymentType, final String officeName)
	{
		Call<ResponsePaymentType> call = ServiceGenerator.getService().paymentType(paymentType,officeName);
		call.enqueue(new Callback<ResponsePaymentType>() {
			@Override
			public void onResponse(Call<ResponsePaymentType> call, Response<ResponsePaymentType> response) {

				PaymentType paymentType1 = response.body().getPaymentType();
				final String paymentTypeVal = paymentType1.getPaymentType();
				if(paymentTypeVal.equals("stripe"))
				{
					showStripeDialogue(paymentType1);
				}
				else if(paymentTypeVal.equals("Worldpay"))
				{
					initializeWorldPay(paymentType1);
				}
				else {
					// Every other gateway value, including an unknown one, goes through the
					// Braintree token and drop-in.
					callAccessTokenApi(Constants.generate_token,officeName);
				}

			}


			@Override
			public void onFailure(Call<ResponsePaymentType> call, Throwable t) {

			}
		});
	}

	/**
	 * Configures the shared WorldPay instance and opens its card screen, whose result comes back
	 * under SAVE_CARD.
	 */
	private void initializeWorldPay(PaymentType paymentType1) {
		WorldPay wp = WorldPay.getInstance();
		//sets the client key from worldpay for obtaining the token
		wp.setClientKey(paymentType1.getPrivateKey());
		//sets whether the application allows for saving of credit cards
		wp.setReusable(true);
		Intent intent = new Intent(CompletedActivity.this, SaveCardActivity.class);
		startActivityForResult(intent, SAVE_CARD);
	}

	/**
	 * Sends a drop-in nonce and amount to the server and shows a toast with the outcome or with
	 * the error text.
	 */
	public void callPaymentApi(String action,String officeName,String payment_nonce,String amount)
	{
		Call<ResponsePayment> call = ServiceGenerator.getService().payment(action,officeName,payment_nonce,amount);
		call.enqueue(new Callback<ResponsePayment>() {
			@Override
			public void onResponse(Call<ResponsePayment> call, Response<ResponsePayment> response) {
				ResponsePayment payment = response.body();
                // The success flag inside DATA decides which toast is shown.
                if(payment.getdATA().getSuccess())
         {
		 Toast.makeText(CompletedActivity.this,"Your Payment is Process",Toast.LENGTH_SHORT).show();
         }
                else
				{
					Toast.makeText(CompletedActivity.this,"Your Payment is not Process",Toast.LENGTH_SHORT).show();
				}
			}
			@Override
			public void onFailure(Call<ResponsePayment> call, Throwable t) {
				Toast.makeText(CompletedActivity.this,t.getMessage(),Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Fetches a Braintree client token for the office and opens the drop-in with it.
	 */
	public void callAccessTokenApi(String action,final String officename) {

		Call<ResponseToken> call = ServiceGenerator.getService().getAccessToken(action,officename);
		call.enqueue(new Callback<ResponseToken>() {
			@Override
			public void onResponse(Call<ResponseToken> call, Response<ResponseToken> response) {

				ResponseToken responseToken = response.body();

				// This local token is passed on directly; the clienToken field keeps whatever
				// getClientToken last stored.
				String clienToken = responseToken.getdATA().getToken();

				brainTreeToken(clienToken);

			}

			@Override
			public void onFailure(Call<ResponseToken> call, Throwable t) {
			}
		});
	}

}
