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
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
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
import com.talvelia.tbms_driver.WebService;
import com.talvelia.tbms_driver.changes.NavigationDialogFragment;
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

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnRouteActivity extends Activity implements PaymentMethodNonceCreatedListener {
    /**
     * Settings used only to build the static PayPal configuration below, which onCreate passes to
     * PayPalService.
     */
    private static final String CONFIG_ENVIRONMENT = "sandbox";
    private static final String CONFIG_CLIENT_ID = "YOUR_PAYPAL_CLIENT_ID";
    /**
     * onActivityResult tells PayPal results apart by this code; it must stay different from
     * REQUEST_CODE_BRAINTREE, which is 2.
     */
    private static final int REQUEST_CODE_PAYMENT = 1;
    private static final String TAG = "TBMS Driver";

    /**
     * Built once when the class loads and shared by every instance; onCreate sends it as an extra
     * when it starts PayPalService.
     */
    private static PayPalConfiguration config = new PayPalConfiguration()
            .environment(CONFIG_ENVIRONMENT)
            .clientId(CONFIG_CLIENT_ID)
            .merchantName("Sample Merchant")
            .merchantPrivacyPolicyUri(
                    Uri.parse("https://www.example.com/privacy"))
            .merchantUserAgreementUri(
                    Uri.parse("https://www.example.com/legal"));

    /**
     * Row containers that updateViews hides when the matching job field comes back empty, so the
     * screen shows only the data the job has.
     */
    LinearLayout s1linear, s2linear, s3linear, llWaitingTime, linearChild_seat, linearVehicle_chair, linearNo_of_cars, llCaller, linearPayment_r;
    LinearLayout llFirstRow, llSecondRow, llThirdRow, llFourthRow;
    ImageView img_wtime,
            imgVehical,
            imgNote,
            imgGratuity,
            imgCarPark,
            imgExtras,
            imgLuggage,
            imgPeople,
            jobfareimg;
    LinearLayout llFlightNo;
    /**
     * Opens Driver_Menu with FLAG_ACTIVITY_CLEAR_TOP.
     */
    private Button menu;
    /**
     * The DATA array from the driver_job_loaded reply; updateViews reads the job from its second
     * entry.
     */
    private JSONArray menuitemArray;

    /**
     * Created in onCreate with an empty authorization string; if newInstance throws, the catch
     * leaves this field null.
     */
    private BraintreeFragment mBraintreeFragment;
    private static final int REQUEST_CODE_BRAINTREE = 2;
    private ProgressDialog nProgress;
    /**
     * Used from doPayment and getClientToken, whose calls run on AsyncTask background threads.
     */
    WebService webService;
    // SharedPreferences
    SharedPreferences sharedPrefs;
    SharedPreferences.Editor sharedPrefsEditor;
    LinearLayout linear_P,
            linear_V,
            linear_D,
            linear_luggage,
            linear_vehical,
            linear_note,
            linear_caller,
            linear_date,
            linear_people,
            linear_extras,
            linear_call,
            linear_telephone,
            linearPayment,
            linearCommision_f;
    RelativeLayout linear_name, relJobFare;
    private ImageView TickLinearPayment_r, TIckLinearChild_Seat, TickLinearVehicle_chair;


    /**
     * Shared by every request in this class: each one assigns a new dialog here before it starts
     * and its response code dismisses whatever dialog the field holds at that moment.
     */
    private ProgressDialog mProgress;
    private String url = "";
    /**
     * Meter value from the loaded job. It stays empty until updateViews succeeds, so a press of
     * the on-route button before then skips the fare update and goes straight to completion.
     */
    private String mMeter = "";
    private Button informsms, thankssms, enquiresms, btnOnRoute, btnMobile;
    String[] mobileArray;
    private Button navigate_a, navigate_via, navigate_b, job_cancelled, mobile_icon;
    private TextView name, pick_up, via, destinastion, date, time, vehical_type, flight_no, note, gratuity, carpark, wttime, extras,
            luggage, noofpeople, caller, fare, hand_luggage, bookingfees, calc_value, incentive_val, txtTelephone, txtPayment, tvWaitingTime, txtPayment_r,
            txtCommision_f, txtVehicle_chair, txtChild_seat, txtNo_of_cars, txtS1, txtS2, txtS3;
    TextView tvOfficeName;
    boolean isfrom;
    private Button mobile, call;
    EditText efare, etCarPark, etWaitingCharge, etExtra, etWaitingTime;
    /**
     * Copied from MyService's static fields when this activity is constructed, and again when the
     * job is completed, so the completion sends the position at that moment.
     */
    private double latitude = MyService.latitude;
    private double longitude = MyService.longitude;

    /**
     * Read from the "job_id" extra in onCreate. If the intent has no extras the lookup throws, the
     * catch prints it, and jobId stays null, which string concatenation then writes into every URL
     * as "null".
     */
    private String jobId, groupName;
    /**
     * Sent as the dispatch parameter of driver_job_complete; both completion paths set it to "4"
     * just before building the URL.
     */
    String dispatch = "";
    /**
     * Outcome text of the last parsed completion or fare reply. callUrlTwo clears it when its
     * request starts, so its onFinish check sees only that request's reply; callUrlOne compares it
     * against "Job Completed".
     */
    String msg = "";
    /**
     * These five hold the edited fare, car park, extras, waiting charge and waiting time as read
     * when the on-route button is pressed; they are sent unencoded as parameters of the updatefare
     * request.
     */
    String mWaitingCharge;
    String mWaitingTime;
    String mcarPark;
    String mExtra;
    String mfare;
    /**
     * Amount for getThingToBuy. It must hold a decimal string before that method runs, because new
     * BigDecimal("") throws NumberFormatException.
     */
    String final_fare = "";
    String meter;
    String editval;
    StringRequest completeJobRequest;
    /**
     * Sent verbatim as payment_type. The list position in selectPaymentType indexes this array.
     */
    String[] paymentTypes = {"Account", "Cash", "Card", "Cheque"};
    /**
     * Labels offered by setlectWaitingTime. The chosen label is written into etWaitingTime and
     * sent later as wttime_val, so the server receives the text exactly as listed, such as "1h
     * 15min".
     */
    String[] myWaitingTimeList = {"15min", "30min", "45min", "1h", "1h 15min", "1h 30min", "1h 45min", "2h"};
    /**
     * Filled by getClientToken on its background thread; a null or empty value makes its
     * onPostExecute fall back to braintreePaymentDemo.
     */
    String clienToken = "";
    /**
     * Passenger mobile from the loaded job, or "" when the reply's mobile field is empty;
     * updateViews decides which contact controls to show from it and the telephone field.
     */
    String strMobile;
    int counter;
    /** The address whose context menu is open, for its "Copy" item. */
    CharSequence copyText;

    LocationManager locationManager;

    /**
     * Binds the four views that parseOptionalViews writes; onCreate calls it before updateViews,
     * so they are assigned by the time the reply is parsed.
     */
    private void initOptionalViews() {
        hand_luggage = (TextView) findViewById(R.id.hand_luggage);
        bookingfees = (TextView) findViewById(R.id.bookingfees);
        calc_value = (TextView) findViewById(R.id.calc_value);
        incentive_val = (TextView) findViewById(R.id.incentive_val);
    }

    /**
     * Copies four optional job fields into their views, skipping any that are empty so the
     * layout's own text stays. A missing key makes getString throw JSONException; the catch here
     * stops the remaining keys of this method, but updateViews carries on with the rest of the
     * job.
     */
    private void parseOptionalViews(JSONObject jsonObj) {
        try {
            if (!jsonObj.getString("hand_luggage").equals("")) {
                hand_luggage.setText(jsonObj.getString("hand_luggage"));
            }
            if (!jsonObj.getString("bookingfees").equals("")) {
                bookingfees.setText(jsonObj.getString("bookingfees"));
            }
            if (!jsonObj.getString("calc_value").equals("")) {
                calc_value.setText(jsonObj.getString("calc_value"));
            }
            if (!jsonObj.getString("incentive_val").equals("")) {
                incentive_val.setText(jsonObj.getString("incentive_val"));
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds the three tick images that setTickOrCross sets and the label that shows the customer
     * group name.
     */
    private void setViews()
    {
        TickLinearPayment_r = (ImageView)findViewById(R.id.TickLinearPayment_r);
        TIckLinearChild_Seat = (ImageView)findViewById(R.id.TIckLinearChild_Seat);
        TickLinearVehicle_chair = (ImageView)findViewById(R.id.TickLinearVehicle_chair);
        tvOfficeName=(TextView)findViewById(R.id.tvOfficeName);

    }

    /**
     * Every view lookup and listener comes before updateViews, which is called last, so its
     * response handler finds all fields assigned. The body sits in a try with an empty catch, so
     * an exception part way through leaves the remaining setup undone with nothing shown.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Keeps the keyboard closed when the screen opens even though several fare fields are
            // editable.
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            setContentView(R.layout.activity_on_route);

            webService=new WebService(this);
            try
            {
                // Authorization is passed as an empty string; an InvalidArgumentException is
                // caught and leaves mBraintreeFragment null.
                mBraintreeFragment = BraintreeFragment.newInstance(this, "");
            }
            catch (InvalidArgumentException e) {
                // There was an issue with your authorization string.
            }


            // Shared Preferences
            sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
            sharedPrefsEditor = PreferenceManager.getDefaultSharedPreferences(this)
                    .edit();

            name = (TextView) findViewById(R.id.name);
            setViews();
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

            // Lets long stop addresses scroll inside their own text views rather than pushing the
            // layout.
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
            // Must run before updateViews, because parseOptionalViews writes into the views it
            // binds.
            initOptionalViews();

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
            navigate_a = (Button) findViewById(R.id.btn_navigate_a);
            navigate_via = (Button) findViewById(R.id.btn_navigate_via);
            navigate_b = (Button) findViewById(R.id.btn_navigate_b);
            job_cancelled = (Button) findViewById(R.id.btn_job_cancelled);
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



            // Tapping the waiting time field opens the fixed list from setlectWaitingTime, which
            // writes the chosen label into this field and tvWaitingTime.
            etWaitingTime.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    setlectWaitingTime();

                }
            });
            // Long-pressing any of these three addresses opens onCreateContextMenu, which stores
            // the pressed text for the "Copy" item.
            registerForContextMenu(pick_up);
            registerForContextMenu(destinastion);
            registerForContextMenu(via);


            // The service runs for the life of this screen; onDestroy stops it with an intent for
            // the same class.
            Intent intent = new Intent(this, PayPalService.class);
            intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, config);
            startService(intent);

            // Dials whatever text the mobile button shows, which updateViews sets to the
            // passenger's mobile number.
            mobile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent_call = new Intent(Intent.ACTION_CALL);
                    intent_call.setData(Uri.parse("tel:" + mobile.getText().toString()));
                    LocalHelpers.startCall(OnRouteActivity.this, intent_call);
                }
            });

            // The icon goes through the CALL_PHONE permission check first; call() runs now if it
            // is already granted, or later from onRequestPermissionsResult when the user grants
            // it.
            mobile_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    askCallPermission();
                }
            });

            // The telephone text is split on ":" and the part after the first colon is dialled:
            // "Tel: 0123" gives " 0123". Text with no colon yields a one-element array, the index
            // throws, and the empty catch means no call starts.
            call.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        String telephone = txtTelephone.getText().toString();

                        final String arr[] = telephone.split(":");
                        Intent intent_call = new Intent(Intent.ACTION_CALL);
                        intent_call.setData(Uri.parse("tel:" + arr[1]));
                        startActivity(intent_call);
                    } catch (Exception e) {

                    }
                }
            });

            try {
                // getExtras returns null when the intent carries no extras, so the resulting
                // NullPointerException is caught here and jobId stays null.
                jobId = getIntent().getExtras().getString("job_id");
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            // Each SMS button passes its template id to send_sms, which fetches that template's
            // text from the server and opens the SMS composer with it.
            informsms.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new send_sms().execute("inform_sms");


                }
            });
            thankssms.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new send_sms().execute("thank_sms");
                }
            });
            enquiresms.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new send_sms().execute("enquire_sms");
                }
            });
            navigate_a.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Geocodes the pickup text into at most five candidate addresses and hands
                    // them, with the raw text, to showTrackingDialog. A geocoder failure is
                    // printed and no dialog appears.
                    Geocoder geoCoder = new Geocoder(OnRouteActivity.this);
                    try {
                        String getAddr = pick_up.getText().toString();
                        List<Address> all_addresses = geoCoder.getFromLocationName(getAddr, 5);

                        showTrackingDialog(all_addresses, geoCoder, getAddr);

                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                }
            });
            // Same as the pickup button, but for the via address.
            navigate_via.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Geocoder geoCoder = new Geocoder(OnRouteActivity.this);
                    try {
                            String getAddr = via.getText().toString();
                            List<Address> all_addresses = geoCoder.getFromLocationName(getAddr, 5);
                            showTrackingDialog(all_addresses, geoCoder, getAddr);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // Same as the pickup button, but for the destination.
            navigate_b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Geocoder geoCoder = new Geocoder(OnRouteActivity.this);
                    try {
                        String getAddr = destinastion.getText().toString();

                        List<Address> all_addresses = geoCoder.getFromLocationName(getAddr, 5);

                        showTrackingDialog(all_addresses, geoCoder, getAddr);

                    } catch (Exception e) {
                        e.printStackTrace();


                    }
                }
            });

            // Tapping the payment row opens the payment type picker, which updates this row's
            // label and tells the server.
            linearPayment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectPaymentType();
                }
            });

            // Cancelling needs a connection: with one, a Yes/No dialog guards the request; Yes
            // runs cancelled_job, No closes the dialog. Without one, a centred toast is shown
            // instead.
            job_cancelled.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Helper.checkInternetConnection(getApplicationContext())) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                OnRouteActivity.this);
                        System.out.println("Alert builder");
                        builder.setMessage("Do you wish to cancel this job ?");
                        builder.setNeutralButton("Yes",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        new cancelled_job().execute();
                                    }
                                });
                        builder.setNegativeButton("No",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                    }
                                });
                        builder.show();
                    } else if (!Helper.checkInternetConnection(getApplicationContext())) {
                        Toast toast = Toast.makeText(OnRouteActivity.this,
                                "Sorry, No internet connectivity found",
                                Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                }
            });


            // FLAG_ACTIVITY_CLEAR_TOP brings an existing Driver_Menu forward and closes the
            // activities above it in the task, this one included.
            menu.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    Intent i = new Intent(OnRouteActivity.this,
                            Driver_Menu.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                }
            });

            // Snapshots the position from MyService at the moment of completion, shows a progress
            // dialog the driver cannot cancel, and reads the five edit fields before building the
            // fare update URL.
            btnOnRoute.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    latitude = MyService.latitude;
                    longitude = MyService.longitude;
                    mProgress = new ProgressDialog(OnRouteActivity.this);
                    mProgress.setMessage("Please wait while loading data....");
                    mProgress.setIndeterminate(false);
                    mProgress.setCancelable(false);
                    mProgress.show();

                    mfare = efare.getText().toString();
                    mcarPark = etCarPark.getText().toString();
                    mExtra = etExtra.getText().toString();
                    mWaitingCharge = etWaitingCharge.getText().toString();
                    mWaitingTime = etWaitingTime.getText().toString();

                    // This local url hides the field of the same name; only the local value is
                    // used in this handler.
                    String url = sharedPrefs.getString("new_url_after_login", "");

                    url = url + "type=updatefare&job_id=" + jobId + "&fare=" + mfare + "&extras=" + mExtra
                            + "&carpark=" + mcarPark + "&waitcharge=" + mWaitingCharge + "&wttime_val=" + mWaitingTime
                            + "&office_name=" + sharedPrefs.getString("office_name", "");


                    // Meters "1", "3" and "4" send the edited values first and complete from
                    // callUrlTwo's onFinish. For example "0", "2" or an empty meter skip the fare
                    // update and complete at once.
                    if (mMeter.equals("1") || mMeter.equals("3") || mMeter.equals("4")) {
                        callUrlTwo(url);
                    } else {
                        isfrom = false;
                        dispatch = "4";
                        // payment_type is taken from the payment label's text, which updateViews
                        // fills from the job and selectPaymentType changes, so the label's current
                        // text is what the server receives.
                        url = sharedPrefs.getString("new_url_after_login", "") + "type=driver_job_complete&job_id=" + jobId + "&latitude=" + latitude + "&longitude=" + longitude
                                + "&driver_id=" + sharedPrefs.getString("home_driver_id", "") + "&office_name=" + sharedPrefs.getString("office_name", "")
                                + "&payment_type=" + txtPayment.getText().toString()+"&device_type=android&dispatch="+dispatch;
                        callUrlOne(url);
                    }
                }
            });
            // Same call action as the mobile button, reading the number from the mobile button's
            // text.
            btnMobile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent_call = new Intent(Intent.ACTION_CALL);
                    intent_call.setData(Uri.parse("tel:" + mobile.getText().toString()));
                    LocalHelpers.startCall(OnRouteActivity.this, intent_call);
                }
            });
            // The whole call row dials the same mobile number as the mobile button.
            linear_call.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent_call = new Intent(Intent.ACTION_CALL);
                    intent_call.setData(Uri.parse("tel:" + mobile.getText().toString()));
                    LocalHelpers.startCall(OnRouteActivity.this, intent_call);
                }
            });

            // Offers two lookups for the flight number; both open through LocalHelpers.openURL.
            flight_no.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    final String[] items = {"Google", "FlightAware"};
                    AlertDialog.Builder builder = new AlertDialog.Builder(OnRouteActivity.this);
                    builder.setTitle("Choose an item");
                    // No item is preselected (-1). Position 1 opens the FlightAware page for the
                    // flight number, and position 0 runs a Google search for it.
                    builder.setSingleChoiceItems(items, -1, new
                            DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int item) {
                                    String url = "";
                                    if (item == 1)
                                        url = "https://uk.flightaware.com/live/flight/" + flight_no.getText().toString();
                                    else
                                        url = "https://www.google.co.uk/search?q=" + flight_no.getText();
                                    LocalHelpers.openURL(OnRouteActivity.this, url, "Path");
                                    dialog.dismiss();
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();


                }
            });

            // Shows the caller's full text in a dialog whose Ok button only closes it.
            caller.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(OnRouteActivity.this);
                    builder.setMessage(caller.getText().toString());
                    builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    builder.show();
                }
            });

            // Shows the passenger name's full text in a dialog.
            name.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(OnRouteActivity.this);
                    builder.setMessage(name.getText().toString());
                    builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    builder.show();
                }
            });

            // Shows the whole note in a dialog, since the note view on the screen scrolls.
            note.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(OnRouteActivity.this);
                    builder.setMessage(note.getText().toString());
                    builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    builder.show();
                }
            });

            // Loads the job last, after every view and listener above has been set up.
            updateViews();

        } catch (Exception e) {

        }
    }

    /**
     * Sends driver_job_complete. The client timeout is set to 1500 milliseconds; the progress
     * dialog shown by the caller is dismissed in onSuccess or onFailure.
     */
    private void callUrlOne(String url) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(1500);
        Log.e("Error", url.replace(" ", "%20"));
        client.get(url, new AsyncHttpResponseHandler() {
            public void onStart() {
                // called before request is started
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                JSONArray job_arr;
                try {
                    // Dismissed before parsing, so the dialog closes even when the reply is not
                    // valid JSON.
                    mProgress.dismiss();
                    String str = new String(response);
                    job_arr = new JSONObject(str).getJSONArray("DATA");

                    // Each entry overwrites msg, so the last entry's text decides. An empty DATA
                    // array leaves msg as it was; after callUrlTwo that is "Fare Updated
                    // Successfully.", which leads to the failure dialog.
                    for (int i = 0; i < job_arr.length(); i++) {
                        JSONObject json_obj = job_arr.getJSONObject(i);
                        msg = json_obj.getString("msg");
                    }

                    // Only the exact text "Job Completed" counts as success. It flags that new
                    // jobs should be shown, opens ArrivedActivity for the same job and finishes
                    // this screen so Back does not return to it.
                    if (msg.equals("Job Completed")) {
                        Constants.showNewJobs = true;
                        Intent intent = new Intent(OnRouteActivity.this, ArrivedActivity.class);
                        intent.putExtra("job_id", jobId);
                        startActivity(intent);
                        OnRouteActivity.this.finish();
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(OnRouteActivity.this);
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
            public void onFinish() {
                super.onFinish();

                // completed process
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // On failure the progress is dismissed and the failure shown. The driver stays
                // here and can press the button again.
                mProgress.dismiss();
                Toast.makeText(OnRouteActivity.this, "Job can not be Completed please try again.", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
            }
        });
    }

    /**
     * Sends the edited fare, extras, car park and waiting values. Once they are updated, it chains
     * to the completion request from onFinish.
     */
    private void callUrlTwo(String url) {

        // Uses the same 1500 millisecond timeout as the completion request.
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(1500);
        client.get(url, new AsyncHttpResponseHandler() {
            // Clearing msg here stops a reply from an earlier attempt from making onFinish believe
            // this update succeeded.
            public void onStart() {
                // called before request is started
                msg = "";
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // called when response HTTP status is "200 OK"

                JSONArray job_arr;
                try {
                    String str = new String(response);
                    job_arr = new JSONObject(str).getJSONArray("DATA");

                    // As in callUrlOne, the last DATA entry's msg wins.
                    for (int i = 0; i < job_arr.length(); i++) {
                        JSONObject json_obj = job_arr.getJSONObject(i);
                        msg = json_obj.getString("msg");
                    }

                    // The match is exact and includes the trailing full stop; any other text only
                    // skips the toast, and onFinish then reports failure.
                    if (msg.equals("Fare Updated Successfully.")) {
                        Toast.makeText(OnRouteActivity.this, "Fare Updated Successfully", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                // onFinish runs after both onSuccess and onFailure. Completion is requested only
                // when the fare was updated, and always after the fare request has ended.
                super.onFinish();
                if (!msg.equals("Fare Updated Successfully.")) {
                    mProgress.dismiss();
                    Toast.makeText(OnRouteActivity.this, "Job can not be Completed please try again.", Toast.LENGTH_LONG).show();
                    return;
                }

                // completed process

                isfrom = false;
                dispatch = "4";
                String urlMain = sharedPrefs.getString("new_url_after_login", "");
                // Built the same way as the direct completion URL in the on-route handler;
                // latitude and longitude are the values captured when the button was pressed.
                urlMain = urlMain + "type=driver_job_complete&job_id=" + jobId + "&latitude=" + latitude + "&longitude=" + longitude
                        + "&driver_id=" + sharedPrefs.getString("home_driver_id", "") + "&office_name=" + sharedPrefs.getString("office_name", "")
                        + "&payment_type=" + txtPayment.getText().toString()+"&device_type=android&dispatch="+dispatch;
                callUrlOne(urlMain);
            }

            // Failures need nothing here: msg is still empty from onStart, so onFinish dismisses
            // the progress dialog and shows the failure toast.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }

            @Override
            public void onRetry(int retryNo) {

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.job__detail__accepted, menu);
        return true;
    }

    /**
     * "yes" shows a tick and "no" or "" shows a cross. Any other value, such as "Yes", matches
     * neither test and leaves the image from the layout in place.
     */
    private void setTickOrCross(ImageView view, String originalString) {
        if (originalString.equals("yes"))
            view.setImageResource(R.drawable.tick);
        else if (originalString.equals("no") || originalString.equals(""))
            view.setImageResource(R.drawable.cross);

    }


    /**
     * When the system says a rationale should be shown, this method neither requests the
     * permission nor calls, so the tap does nothing. Request code 2000 must match the case in
     * onRequestPermissionsResult.
     */
    private void askCallPermission() {
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.CALL_PHONE)) {

            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.CALL_PHONE},
                        2000);
            }
        } else {
            call();
        }
    }

    /**
     * Only the CALL_PHONE request made with code 2000 is handled; a single permission was asked
     * for, so the first grant result decides. A denial or an empty result does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 2000: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    call();
                }
            }
            break;
        }
    }

    /**
     * Dials the mobile button's text directly with startActivity; it is reached only after
     * CALL_PHONE has been confirmed as granted.
     */
    private void call() {
        Intent intent_call = new Intent(Intent.ACTION_CALL);
        intent_call.setData(Uri.parse("tel:" + mobile.getText().toString()));
        startActivity(intent_call);
    }

    /**
     * The settings item is consumed here with no further action; other items go to the default
     * handling.
     */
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

    /**
     * Builds a geo URI centred on the point with a labelled marker at zoom 16. For lat 51.5, lng
     * -0.1 and label "A" the URI is "geo:51.5,-0.1?q=51.5%2C-0.1(A)&z=16", since Uri.encode turns
     * the comma into %2C and keeps the parentheses.
     */
    private void launchGoogleMap(double lat, double lng, String label) {
        String uri = "geo:" + lat + "," + lng;
        Uri gmmIntentUri = Uri.parse(uri + "?q=" + Uri
                .encode(lat + "," + lng + "(" + label + ")") + "&z=16");
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
        startActivity(mapIntent);
    }

    /**
     * Shows a progress dialog and requests driver_job_loaded for this driver, job and office.
     * Every field is read with getString, so a missing key throws, and the catch at the end skips
     * all view updates after that point.
     */
    private void updateViews() {
        mProgress = new ProgressDialog(this);
        mProgress.setMessage(getResources().getString(R.string.progress_dialog_message));
        mProgress.show();

        String url = sharedPrefs.getString("new_url_after_login", "") + "type=driver_job_loaded&driver_id="
                + sharedPrefs.getString("home_driver_id", "") + "&job_id=" + jobId
                + "&office_name=" + sharedPrefs.getString("office_name", "");

        AsyncHttpClient client = new AsyncHttpClient();
        client.get(url, new AsyncHttpResponseHandler() {
            public void onStart() {
                // called before request is started
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    // The progress dialog is dismissed here, or in onFailure with a message.
                    mProgress.dismiss();
                    // DATA must hold at least two entries, because the job is read from index 1; a
                    // shorter array throws JSONException and nothing is filled in.
                    JSONObject jsonObj = new JSONObject(new String(response));
                    menuitemArray = jsonObj.getJSONArray("DATA");

                    for (int i = 0; i < menuitemArray.length(); i++) {
                        // the job details are always read from the second entry of DATA
                        JSONObject json_obj = menuitemArray.getJSONObject(1);

                        // An empty payment type clears the label, so the completion request then
                        // sends an empty payment_type unless the driver picks one.
                        if (!json_obj.getString("payment_type").equals("")) {
                            txtPayment.setText(json_obj.getString("payment_type"));
                        } else {
                            txtPayment.setText("");
                        }

                        parseOptionalViews(json_obj);

                        // An empty name hides the whole name row rather than leaving a blank
                        // label.
                        if (!json_obj.getString("name").equals("")) {
                            name.setText(json_obj.getString("name"));
                        } else {
                            linear_name.setVisibility(View.GONE);
                        }

                        if (!json_obj.getString("mobile").equals("")) {
                            strMobile = json_obj.getString("mobile");
                        } else {
                            strMobile = "";
                        }

                        // The four contact blocks from here on run in order, and each can undo
                        // visibility set by an earlier one. With both mobile and telephone
                        // present: this block shows btnMobile, the next contact block hides it and
                        // the SMS buttons, and the both-present block shows them again. The final state is
                        // the mobile button and SMS buttons visible and the telephone row hidden.
                        // Here && binds tighter than ||, so the test reads (mobile non-empty) or
                        // (telephone empty).
                        if (strMobile != null && !strMobile.equals("") || json_obj.getString("telephone").equals("")) {
                            mobile.setText(strMobile);
                            btnMobile.setVisibility(View.VISIBLE);
                            call.setVisibility(View.GONE);
                        } else {
                            linear_call.setVisibility(View.GONE);
                            call.setVisibility(View.GONE);
                            informsms.setVisibility(View.GONE);
                            thankssms.setVisibility(View.GONE);
                            enquiresms.setVisibility(View.GONE);
                        }

                        // An empty pickup hides its row and its navigate button, so
                        // showTrackingDialog is never reached with empty pickup text.
                        if (!json_obj.getString("pickup").equals("")) {
                            pick_up.setText(json_obj.getString("pickup"));
                        } else {
                            linear_P.setVisibility(View.GONE);
                            navigate_a.setVisibility(View.GONE);
                        }

                        // With mobile empty and telephone set, the else branch above and this
                        // block together hide the call row, the mobile button, the telephone row
                        // and the SMS buttons, so the number is kept only as txtTelephone's text.
                        if (strMobile != null && strMobile.equals("") || !json_obj.getString("telephone").equals("")) {
                            linear_telephone.setVisibility(View.GONE);
                            txtTelephone.setText(json_obj.getString("telephone"));
                            btnMobile.setVisibility(View.GONE);
                            linear_call.setVisibility(View.GONE);
                            enquiresms.setVisibility(View.GONE);
                            thankssms.setVisibility(View.GONE);
                            informsms.setVisibility(View.GONE);
                        }

                        // Assigned only when every lookup above succeeded; the on-route button
                        // branches on this value.
                        mMeter = json_obj.getString("meter");

                        // The one case that shows the mobile button and the SMS buttons again
                        // after the block above hid them.
                        if (strMobile != null && !strMobile.equals("") && !json_obj.getString("telephone").equals("")) {
                            linear_telephone.setVisibility(View.GONE);
                            txtTelephone.setText(json_obj.getString("telephone"));
                            mobile.setText(strMobile);
                            btnMobile.setVisibility(View.VISIBLE);
                            enquiresms.setVisibility(View.VISIBLE);
                            thankssms.setVisibility(View.VISIBLE);
                            informsms.setVisibility(View.VISIBLE);
                        }

                        // With both numbers empty, the first contact block still showed btnMobile
                        // because its telephone-empty test held; this block hides it with every
                        // other contact control.
                        if (strMobile != null && strMobile.equals("") && json_obj.getString("telephone").equals("")) {
                            linear_telephone.setVisibility(View.GONE);
                            enquiresms.setVisibility(View.GONE);
                            thankssms.setVisibility(View.GONE);
                            informsms.setVisibility(View.GONE);
                            linear_call.setVisibility(View.GONE);
                            btnMobile.setVisibility(View.GONE);
                            call.setVisibility(View.GONE);
                        }

                        // An empty group name leaves the office name label with its layout text.
                        if (!json_obj.getString("cust_group_name").equals("")) {
                            groupName = json_obj.getString("cust_group_name");
                            tvOfficeName.setText(groupName);
                        }

                        if (!json_obj.getString("via_address").equals("")) {
                            via.setText(json_obj.getString("via_address"));
                        } else {
                            linear_V.setVisibility(View.GONE);
                            navigate_via.setVisibility(View.GONE);
                        }

                        if (!json_obj.getString("destination").equals("")) {
                            destinastion.setText(json_obj.getString("destination"));
                        } else {
                            linear_D.setVisibility(View.GONE);
                            navigate_b.setVisibility(View.GONE);
                        }

                        // The date and time set here are written again, unchanged, further down,
                        // where the whole date row is hidden if both are empty.
                        if (!json_obj.getString("job_date").equals("")) {
                            date.setText(json_obj.getString("job_date"));
                        } else {
                            date.setVisibility(View.GONE);
                        }

                        if (!json_obj.getString("job_time").equals("")) {
                            time.setText(json_obj.getString("job_time"));
                        } else {
                            time.setVisibility(View.GONE);
                        }

                        if (!json_obj.getString("vehicle_type").equals("")) {
                            vehical_type.setText(json_obj.getString("vehicle_type"));
                        }

                        if (!json_obj.getString("flight_no").equals("")) {
                            flight_no.setText(json_obj.getString("flight_no"));
                        }

                        if (!json_obj.getString("note").equals("")) {
                            note.setText(json_obj.getString("note"));
                        } else {
                            imgNote.setVisibility(View.GONE);
                            note.setVisibility(View.GONE);
                            linear_note.setVisibility(View.GONE);
                        }

                        if (!json_obj.getString("caller").equals("")) {
                            caller.setText(json_obj.getString("caller"));
                        } else {
                            llCaller.setVisibility(View.GONE);
                        }

                        if (!json_obj.getString("gratuity").equals("")) {
                            gratuity.setText(json_obj.getString("gratuity"));
                        }

                        // The car park value goes into both the read-only text and the editor; the
                        // meter block further down decides which of the two stays visible.
                        if (!json_obj.getString("car_park").equals("")) {
                            carpark.setText(json_obj.getString("car_park"));
                            etCarPark.setText(json_obj.getString("car_park"));
                        } else {
                            carpark.setVisibility(View.GONE);
                            etCarPark.setVisibility(View.GONE);
                        }

                        // The waiting charge goes into both its read-only text and its editor; the
                        // meter block further down chooses which one shows.
                        if (!json_obj.getString("wttime").equals("")) {
                            wttime.setText(json_obj.getString("wttime"));
                            etWaitingCharge.setText(json_obj.getString("wttime"));
                        } else {
                            wttime.setVisibility(View.GONE);
                            etWaitingCharge.setVisibility(View.GONE);
                        }

                        // There is no else here, so an empty waiting time leaves the waiting time
                        // row with whatever visibility the layout gives it.
                        if (!json_obj.getString("wttime_val").equals("")) {
                            tvWaitingTime.setText(json_obj.getString("wttime_val"));
                            etWaitingTime.setText(json_obj.getString("wttime_val"));
                            llWaitingTime.setVisibility(View.VISIBLE);
                        }

                        if (!json_obj.getString("extras").equals("")) {
                            extras.setText(json_obj.getString("extras"));
                            etExtra.setText(json_obj.getString("extras"));
                        } else {
                            extras.setVisibility(View.GONE);
                            etExtra.setVisibility(View.GONE);
                        }

                        if (!json_obj.getString("luggage").equals("")) {
                            luggage.setText(json_obj.getString("luggage"));
                        } else {
                            luggage.setVisibility(View.GONE);
                        }

                        if (!json_obj.getString("num_of_people").equals("")) {
                            noofpeople.setText(json_obj.getString("num_of_people"));
                        } else {
                            noofpeople.setVisibility(View.GONE);
                        }

                        // The fare prefills the editor, so an unedited fare is sent back unchanged
                        // with the updatefare request.
                        if (!json_obj.getString("fare").equals("")) {
                            fare.setVisibility(View.VISIBLE);
                            fare.setText(json_obj.getString("fare"));
                            editval = json_obj.getString("fare");
                            efare.setText(editval);
                        }

                        // Only when both date and time are empty is the whole date row hidden;
                        // otherwise both texts are written again, including an empty one.
                        if (json_obj.getString("job_date").equals("") && json_obj.getString("job_time").equals("")) {
                            linear_date.setVisibility(View.GONE);
                        } else {
                            time.setText(json_obj.getString("job_time"));
                            date.setText(json_obj.getString("job_date"));
                        }

                        // When any one of the three values is set, all three views are
                        // overwritten, empty values included. For example no_of_cars "2" with an
                        // empty gratuity sets the gratuity text to "".
                        if (!json_obj.getString("no_of_cars").equals("")
                                || !json_obj.getString("gratuity").equals("")
                                || !json_obj.getString("commission_f").equals("")) {
                            txtNo_of_cars.setText(json_obj.getString("no_of_cars"));
                            gratuity.setText(json_obj.getString("gratuity"));
                            txtCommision_f.setText(json_obj.getString("commission_f"));
                        }

                        // Same rule for waiting charge, car park and extras: one non-empty value
                        // makes all three texts be rewritten.
                        if (!json_obj.getString("wttime").equals("")
                                || !json_obj.getString("car_park").equals("")
                                || !json_obj.getString("extras").equals("")) {
                            carpark.setText(json_obj.getString("car_park"));
                            wttime.setText(json_obj.getString("wttime"));
                            extras.setText(json_obj.getString("extras"));
                        }

                        // Same rule for luggage, passenger count and vehicle type.
                        if (!json_obj.getString("luggage").equals("")
                                || !json_obj.getString("num_of_people").equals("")
                                || !json_obj.getString("vehicle_type").equals("")) {
                            luggage.setText(json_obj.getString("luggage"));
                            noofpeople.setText(json_obj.getString("num_of_people"));
                            vehical_type.setText(json_obj.getString("vehicle_type"));
                        }

                        setTickOrCross(TIckLinearChild_Seat, json_obj.getString("child_seat"));
                        setTickOrCross(TickLinearPayment_r, json_obj.getString("payment_r"));
                        setTickOrCross(TickLinearVehicle_chair, json_obj.getString("vehicle_chair"));

                        // A commission of "" or "no" hides its row; any other value is shown as
                        // text.
                        if (!json_obj.getString("commission_f").equals("")
                                && !json_obj.getString("commission_f").equals("no")) {
                            txtCommision_f.setText(json_obj.getString("commission_f"));
                        } else {
                            linearCommision_f.setVisibility(View.GONE);
                        }

                        if (!json_obj.getString("no_of_cars").equals("")) {
                            txtNo_of_cars.setText(json_obj.getString("no_of_cars"));
                        }

                        // Meter "1" swaps every read-only amount for its editor and shows the
                        // waiting time editor. Meter "4" only makes the car park editable and
                        // shows the waiting time as text. Meters "0" and "" show read-only amounts
                        // only. Any other value, such as "2" or "3", changes nothing here, so the
                        // visibilities set above stand.
                        meter = json_obj.getString("meter");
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
                        } else if (!meter.equals("0") && !meter.equals("")) {
                            if (meter.equals("4")) {
                                carpark.setVisibility(View.GONE);
                                etCarPark.setVisibility(View.VISIBLE);
                                // Read at load time, but the on-route handler reads the field
                                // again on each press, which is the value that gets sent.
                                mcarPark = etCarPark.getText().toString();
                                tvWaitingTime.setVisibility(View.VISIBLE);
                                etWaitingTime.setVisibility(View.GONE);
                            }
                        } else {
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

                        // Each empty stop hides its detail row.
                        if (!json_obj.getString("stop1").equals("")) {
                            txtS1.setText(json_obj.getString("stop1"));
                        } else {
                            s1linear.setVisibility(View.GONE);
                        }

                        if (!json_obj.getString("stop2").equals("")) {
                            txtS2.setText(json_obj.getString("stop2"));
                        } else {
                            s2linear.setVisibility(View.GONE);
                        }

                        if (!json_obj.getString("stop3").equals("")) {
                            txtS3.setText(json_obj.getString("stop3"));
                        } else {
                            s3linear.setVisibility(View.GONE);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // On failure the dialog is dismissed and a toast shown; the screen keeps its layout
            // text and mMeter stays empty.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                mProgress.dismiss();
                Toast.makeText(OnRouteActivity.this, "Job can not be loaded please try again.", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onRetry(int retryNo) {

            }
        });
    }


    /**
     * Fetches the text of an SMS template from the server and opens the phone's SMS composer
     * addressed to the passenger's mobile number with that text.
     */
    class send_sms extends AsyncTask<String, String, String> {


        /**
         * This msg hides the activity's field of the same name, so template replies never touch
         * the text the completion flow checks.
         */
        String msg = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // before start

            mProgress = new ProgressDialog(OnRouteActivity.this);
            mProgress.setMessage("Please wait....");
            mProgress.setIndeterminate(true);
            mProgress.setCancelable(true);
            // Unlike the other requests here, this dialog can be cancelled with Back.
            mProgress.show();

        }

        @Override
        protected String doInBackground(String... param) {


            try {
                HttpClient client = new DefaultHttpClient();

                // The template id comes from the button that started the task; the office name is
                // URL-encoded here, unlike in the GET requests.
                HttpPost post = new HttpPost(sharedPrefs.getString("new_url_after_login", "")
                        + "type=default_custom_sms&id=" + param[0]
                        + "&job_id=" + jobId
                        + "&office_name=" + URLEncoder.encode(sharedPrefs.getString("office_name", ""), "UTF-8"));

                post.setHeader("content-type", "application/json");


                // Make HTTP call
                HttpResponse resp = client.execute(post);
                Log.e("send_sms url", sharedPrefs.getString("new_url_after_login", "")
                        + "type=default_custom_sms&id=" + param[0]
                        + "&job_id=" + jobId
                        + "&office_name=" + sharedPrefs.getString("office_name", ""));
                String respStr = EntityUtils.toString(resp.getEntity());

                JSONObject jsonObj = new JSONObject(respStr);


                JSONArray msg_array = jsonObj.getJSONArray("DATA");
                for (int i = 0; i < msg_array.length(); i++) {
                    // Index 0 is read on each pass, so the first entry's msg is used; an empty
                    // DATA array leaves msg empty.
                    JSONObject messageJsonobj = msg_array.getJSONObject(0);
                    msg = messageJsonobj.getString("msg");
                }
            } catch (Throwable t) {

            }
            // The task's result is unused; the outcome travels in the msg field read by
            // onPostExecute.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {

            // The composer is addressed to the mobile button's text, which is empty when the job
            // has no mobile number.
            mProgress.dismiss();
            try {
                // If the request failed, msg is still empty and the composer opens without a text.
                if (msg.length() == 0) {

                    Uri sms_uri = Uri.parse("smsto:" + mobile.getText().toString());

                    Intent sms_intent = new Intent(Intent.ACTION_SENDTO, sms_uri);
                    sms_intent.putExtra("sms_body", msg);

                    startActivity(sms_intent);
                } else {
                    Uri sms_uri = Uri.parse("smsto:" + mobile.getText().toString());

                    Intent sms_intent = new Intent(Intent.ACTION_SENDTO, sms_uri);
                    sms_intent.putExtra("sms_body", msg);
                    startActivity(sms_intent);
                }

            } catch (NullPointerException npe) {

            } catch (Throwable e) {


            }

        }
    }

    /**
     * Asks the server to cancel this job for this driver and, on success, returns to the live jobs
     * list.
     */
    class cancelled_job extends AsyncTask<String, String, String> {

        /**
         * Hides the activity's msg field in the same way as in send_sms.
         */
        String msg = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // before start

            mProgress = new ProgressDialog(OnRouteActivity.this);
            mProgress.setMessage("Please wait while loading data....");
            mProgress.setIndeterminate(false);
            mProgress.setCancelable(false);
            mProgress.show();

        }

        @Override
        protected String doInBackground(String... param) {


            try {

                HttpClient client = new DefaultHttpClient();
                JSONArray msg_array;
                // Create API URL
                HttpPost post = new HttpPost(sharedPrefs.getString("new_url_after_login", "")
                        + "type=driver_job_cancel&job_id="
                        + jobId + "&driver_id="
                        + sharedPrefs.getString("home_driver_id", "") + "&office_name="
                        + URLEncoder.encode(sharedPrefs.getString("office_name", ""), "UTF-8")+"&device_type=android");

                post.setHeader("content-type", "application/json");


                // Make HTTP call
                HttpResponse resp = client.execute(post);
                String respStr = EntityUtils.toString(resp.getEntity());

                JSONObject jsonObj = new JSONObject(respStr);


                msg_array = jsonObj.getJSONArray("DATA");
                // Each entry overwrites msg, so the last entry's text decides; any exception
                // leaves msg empty.
                for (int i = 0; i < msg_array.length(); i++) {
                    JSONObject messageJsonobj = msg_array.getJSONObject(i);
                    msg = messageJsonobj.getString("msg");
                }
            } catch (Throwable t) {

            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {

            mProgress.dismiss();
            try {
                // After a failed request msg is empty, and the retry dialog is shown.
                if (msg.equals("Job Cancelled")) {

                    Intent i = new Intent(OnRouteActivity.this, Live_Jobs.class);
                    startActivity(i);
                    OnRouteActivity.this.finish();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(OnRouteActivity.this);
                    System.out.println("Alert builder");
                    builder.setMessage("Job can not be Cancelled please try again.");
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
     * Passes the latitude and longitude fields, which hold the position copied when this activity
     * was created or at the last on-route press, not a fresh fix.
     */
    private void showTrackingDialog(List<Address> addresses, Geocoder geoCoder, String fromAddress) {
        NavigationDialogFragment navFragment = new NavigationDialogFragment(OnRouteActivity.this, latitude, longitude, addresses, geoCoder, fromAddress);
        navFragment.show();
    }

    /**
     * Payment type picker. The click position indexes paymentTypes directly, so the array order decides
     * which type is sent.
     */
    public void selectPaymentType() {
        final Dialog dialog = new Dialog(OnRouteActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.login_user_type_popup);
        // Touching outside does not close the picker; only a choice or the close button does.
        dialog.setCanceledOnTouchOutside(false);
        Button btnClose = (Button) dialog.findViewById(R.id.btnClose);
        ListView listUserType = (ListView) dialog.findViewById(R.id.listUserType);
        listUserType.setAdapter(new PaymentAdapter());
        listUserType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int position, long l) {
                final String type = paymentTypes[position];

                // The label changes at once and is not reverted if the server refuses; the
                // UpdatePaymentType dialog then reports the server's message or its failure text.
                txtPayment.setText(paymentTypes[position]);
                new UpdatePaymentType(type).execute();
                dialog.dismiss();
            }


        });

        btnClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (dialog != null)
                    dialog.dismiss();
            }
        });
        dialog.show();

    }

    /**
     * Uses the same popup layout as the payment picker, but a choice only updates the two local
     * waiting time views; the server hears of it only through wttime_val in the next updatefare
     * request.
     */
    public void setlectWaitingTime() {
        final Dialog dialog = new Dialog(OnRouteActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.login_user_type_popup);
        dialog.setCanceledOnTouchOutside(false);
        Button btnClose = (Button) dialog.findViewById(R.id.btnClose);
        ListView listUserType = (ListView) dialog.findViewById(R.id.listUserType);
        listUserType.setAdapter(new WaitingTimeAdapter());
        listUserType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int position, long l) {
                etWaitingTime.setText(myWaitingTimeList[position]);
                tvWaitingTime.setText(myWaitingTimeList[position]);
                dialog.dismiss();
            }


        });

        btnClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (dialog != null)
                    dialog.dismiss();
            }
        });
        dialog.show();

    }

    /**
     * Rows are recycled through the Holder stored in each view's tag. The click handler indexes
     * paymentTypes by position, so getItem and getItemId are not relied on.
     */
    class PaymentAdapter extends BaseAdapter {

        /**
         * Kept as a field and reassigned on each getView call, so it only ever refers to the row
         * currently being bound.
         */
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
        public View getView(int position, View convertView, ViewGroup parent) {

            // A new row is inflated only when no recycled view is offered; a recycled row reuses
            // the holder stored in its tag.
            if (convertView == null) {
                mHolder = new Holder();
                convertView = LayoutInflater.from(OnRouteActivity.this).inflate(R.layout.login_user_type_text_popup, null);
                mHolder.txt_name = (TextView) convertView.findViewById(R.id.textUserType);
                convertView.setTag(mHolder);
            } else
                mHolder = (Holder) convertView.getTag();

            mHolder.txt_name.setText(paymentTypes[position]);

            return convertView;
        }

        class Holder {
            TextView txt_name;
        }
    }

    /**
     * Lists the waiting time labels in the same recycled-row pattern as PaymentAdapter; the click
     * handler indexes myWaitingTimeList by position.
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
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                mHolder = new Holder();
                convertView = LayoutInflater.from(OnRouteActivity.this).inflate(R.layout.login_user_type_text_popup, null);
                mHolder.txt_name = (TextView) convertView.findViewById(R.id.textUserType);
                convertView.setTag(mHolder);
            } else
                mHolder = (Holder) convertView.getTag();

            mHolder.txt_name.setText(myWaitingTimeList[position]);

            return convertView;
        }

        class Holder {
            TextView txt_name;
        }
    }

    /**
     * Left empty; drop-in nonces are read from the DropInResult in onActivityResult instead.
     */
    @Override
    public void onPaymentMethodNonceCreated(PaymentMethodNonce paymentMethodNonce) {
    }


    /**
     * Only the three address views are registered, so the cast to TextView holds. The pressed text
     * becomes both the menu header and the text that "Copy" puts on the clipboard.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        TextView t = (TextView) v;
        copyText = t.getText();
        menu.setHeaderTitle(t.getText()).add(Menu.NONE, Menu.NONE, Menu.NONE, "Copy");

    }

    /**
     * The menu has a single item, so any selection copies the stored address as plain text
     * labelled "address" and reports the event as handled.
     */
    @Override
    @SuppressLint("NewApi")
    public boolean onContextItemSelected(MenuItem item) {
        ((ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("address", copyText));

        return true;
    }


    /**
     * The amount is parsed from final_fare in GBP and the passenger name text becomes the item
     * description.
     */
    public PayPalPayment getThingToBuy(String paymentIntent) {
        return new PayPalPayment(new BigDecimal(final_fare), "GBP", name.getText().toString(),
                paymentIntent);
    }

    /**
     * PayPal results are only logged and toasted. A successful Braintree drop-in result sends its
     * nonce, with mfare as the amount, to doPayment.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_PAYMENT) {
            if (resultCode == Activity.RESULT_OK) {
                PaymentConfirmation confirm =
                        data.getParcelableExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION);
                if (confirm != null) {
                    try {
                        Log.i(TAG, confirm.toJSONObject().toString(4));
                        Log.i(TAG, confirm.getPayment().toJSONObject().toString(4));
                        Log.v("String", confirm.toJSONObject().toString(4) + " : " + confirm
                                .getPayment().toJSONObject()
                                .toString(4));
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
            if (resultCode == RESULT_OK) {
                DropInResult result = data.getParcelableExtra(DropInResult.EXTRA_DROP_IN_RESULT);
                // send the payment method nonce to the server
                String nonce = result.getPaymentMethodNonce().getNonce();
                // mfare holds the fare text as read at the last on-route press, and is null if the
                // button has not been pressed.
                new doPayment(nonce, mfare).execute();
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // the user canceled
                Log.i("", "The user canceled.");
            } else {
                // an exception may be available in the result extras
                Exception error = (Exception) data.getSerializableExtra(DropInActivity.EXTRA_ERROR);


            }

        }

    }

    /**
     * Stops the PayPal service started in onCreate.
     */
    @Override
    public void onDestroy() {
        // Stop service when done
        stopService(new Intent(this, PayPalService.class));
        super.onDestroy();
    }

    /**
     * Back opens the live jobs list and then passes the key on to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(OnRouteActivity.this, Live_Jobs.class);
            startActivity(intent);

        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Sends a payment nonce and amount through WebService on a background thread and reports the
     * outcome in a toast.
     */
    class doPayment extends AsyncTask<String, String, String> {

        String payment_method_nonce;
        String amount;
        /**
         * Defaults to false, so an exception from the payment call produces the failure toast.
         */
        boolean result;

        doPayment(String nonce, String amount) {
            payment_method_nonce = nonce;
            this.amount = amount;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // before start
            mProgress = new ProgressDialog(OnRouteActivity.this);
            mProgress.setMessage("Please wait...");
            mProgress.setIndeterminate(false);
            mProgress.setCancelable(false);
            mProgress.show();


        }

        @Override
        protected String doInBackground(String... param) {


            try {
                result = webService.doPayment(payment_method_nonce, amount);

            } catch (Throwable t) {

            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {

            mProgress.dismiss();

            try {



                if (!this.result)
                    Toast.makeText(OnRouteActivity.this, "could not process the payment", Toast.LENGTH_SHORT).show();

                else
                    Toast.makeText(OnRouteActivity.this, "Payment has been done successfully", Toast.LENGTH_SHORT).show();


            } catch (Throwable t) {

            }

        }
    }

    /**
     * Fetches a Braintree client token and then opens the drop-in UI with it, or with the fixed
     * token from braintreePaymentDemo if none came back.
     */
    class getClientToken extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgress = new ProgressDialog(OnRouteActivity.this);
            mProgress.setMessage("Please wait...");
            mProgress.setIndeterminate(false);
            mProgress.setCancelable(false);
            mProgress.show();


        }

        @Override
        protected String doInBackground(String... param) {


            try {
                clienToken = webService.GetClientToken();

            } catch (Throwable t) {

            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {

            mProgress.dismiss();

            try {

                // A null or empty token shows a toast and still opens the drop-in, using the fixed
                // token.
                if (clienToken == null || clienToken.equals("")) {
                    Toast.makeText(OnRouteActivity.this, "could not find the token", Toast.LENGTH_SHORT).show();
                    braintreePaymentDemo();
                }
                else
                    braintreePayment();


            } catch (Throwable t) {

            }

        }
    }

    /**
     * Opens the drop-in UI with the fetched token; the result arrives in onActivityResult under
     * REQUEST_CODE_BRAINTREE.
     */
    private void braintreePayment() {
        DropInRequest dropInRequest = new DropInRequest().clientToken(clienToken);
        startActivityForResult(dropInRequest.getIntent(this), REQUEST_CODE_BRAINTREE);

    }

    /**
     * Opens the same drop-in as braintreePayment, but with a fixed token written into the code
     * instead of the fetched one.
     */
    private void braintreePaymentDemo() {
        DropInRequest dropInRequest = new DropInRequest().clientToken("eyJ2ZXJzaW9uIjoyLCJhdXRob3JpemF0aW9uRmluZ2VycHJpbnQiOiIyMzI4YzBhZDhjM2Y5MTkxN2IxNzAzOWE4MzQzOTRhNjkyN2IwNTBjNzE3ODJmYWU2YjVlZmZiNjNjOGIzZjBmfGNyZWF0ZWRfYXQ9MjAxNi0xMi0xNVQwNzo0NzoyNC40MTkyNTgyNjMrMDAwMFx1MDAyNm1lcmNoYW50X2lkPTM0OHBrOWNnZjNiZ3l3MmJcdTAwMjZwdWJsaWNfa2V5PTJuMjQ3ZHY4OWJxOXZtcHIiLCJjb25maWdVcmwiOiJodHRwczovL2FwaS5zYW5kYm94LmJyYWludHJlZWdhdGV3YXkuY29tOjQ0My9tZXJjaGFudHMvMzQ4cGs5Y2dmM2JneXcyYi9jbGllbnRfYXBpL3YxL2NvbmZpZ3VyYXRpb24iLCJjaGFsbGVuZ2VzIjpbXSwiZW52aXJvbm1lbnQiOiJzYW5kYm94IiwiY2xpZW50QXBpVXJsIjoiaHR0cHM6Ly9hcGkuc2FuZGJveC5icmFpbnRyZWVnYXRld2F5LmNvbTo0NDMvbWVyY2hhbnRzLzM0OHBrOWNnZjNiZ3l3MmIvY2xpZW50X2FwaSIsImFzc2V0c1VybCI6Imh0dHBzOi8vYXNzZXRzLmJyYWludHJlZWdhdGV3YXkuY29tIiwiYXV0aFVybCI6Imh0dHBzOi8vYXV0aC52ZW5tby5zYW5kYm94LmJyYWludHJlZWdhdGV3YXkuY29tIiwiYW5hbHl0aWNzIjp7InVybCI6Imh0dHBzOi8vY2xpZW50LWFuYWx5dGljcy5zYW5kYm94LmJyYWludHJlZWdhdGV3YXkuY29tLzM0OHBrOWNnZjNiZ3l3MmIifSwidGhyZWVEU2VjdXJlRW5hYmxlZCI6dHJ1ZSwicGF5cGFsRW5hYmxlZCI6dHJ1ZSwicGF5cGFsIjp7ImRpc3BsYXlOYW1lIjoiQWNtZSBXaWRnZXRzLCBMdGQuIChTYW5kYm94KSIsImNsaWVudElkIjpudWxsLCJwcml2YWN5VXJsIjoiaHR0cDovL2V4YW1wbGUuY29tL3BwIiwidXNlckFncmVlbWVudFVybCI6Imh0dHA6Ly9leGFtcGxlLmNvbS90b3MiLCJiYXNlVXJsIjoiaHR0cHM6Ly9hc3NldHMuYnJhaW50cmVlZ2F0ZXdheS5jb20iLCJhc3NldHNVcmwiOiJodHRwczovL2NoZWNrb3V0LnBheXBhbC5jb20iLCJkaXJlY3RCYXNlVXJsIjpudWxsLCJhbGxvd0h0dHAiOnRydWUsImVudmlyb25tZW50Tm9OZXR3b3JrIjp0cnVlLCJlbnZpcm9ubWVudCI6Im9mZmxpbmUiLCJ1bnZldHRlZE1lcmNoYW50IjpmYWxzZSwiYnJhaW50cmVlQ2xpZW50SWQiOiJtYXN0ZXJjbGllbnQzIiwiYmlsbGluZ0FncmVlbWVudHNFbmFibGVkIjp0cnVlLCJtZXJjaGFudEFjY291bnRJZCI6ImFjbWV3aWRnZXRzbHRkc2FuZGJveCIsImN1cnJlbmN5SXNvQ29kZSI6IlVTRCJ9LCJjb2luYmFzZUVuYWJsZWQiOmZhbHNlLCJtZXJjaGFudElkIjoiMzQ4cGs5Y2dmM2JneXcyYiIsInZlbm1vIjoib2ZmIn0=");
        startActivityForResult(dropInRequest.getIntent(this), REQUEST_CODE_BRAINTREE);

    }

    /**
     * Tells the server the driver's new payment type for this job and shows the server's reply, or
     * a failure text, in a dialog.
     */
    class UpdatePaymentType extends AsyncTask<String, String, String> {


        String paymentType = "";
        /**
         * Starts with the failure text so that any exception in doInBackground leaves a message
         * for the dialog to show.
         */
        String msg = "Payment type can not be changed please try again.";

        UpdatePaymentType(String paymentType) {
            this.paymentType = paymentType;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // before start

            mProgress = new ProgressDialog(OnRouteActivity.this);
            mProgress.setMessage("Please wait while loading data....");
            mProgress.setIndeterminate(false);
            mProgress.setCancelable(false);
            mProgress.show();

        }

        @Override
        protected String doInBackground(String... param) {


            try {
                HttpClient client = new DefaultHttpClient();

                // The payment type label is sent as it stands, for example "Cash"; the office name
                // is the only URL-encoded parameter.
                String updatePaymentTypeUrl = sharedPrefs.getString("new_url_after_login", "")
                        + "type=payment_method_change&job_id=" + jobId
                        + "&payment_type=" + paymentType
                        + "&driver_id=" + sharedPrefs.getString("home_driver_id", "")
                        + "&office_name=" + URLEncoder.encode(sharedPrefs.getString("office_name", ""), "UTF-8")
                        + "&device_type=android";


                HttpPost post = new HttpPost(updatePaymentTypeUrl);

                post.setHeader("content-type", "application/json");


                // Make HTTP call
                HttpResponse resp = client.execute(post);

                String respStr = EntityUtils.toString(resp.getEntity());

                JSONObject jsonObj = new JSONObject(respStr);
                // This endpoint is read with DATA as a single object, whereas the other calls here
                // read DATA as an array. An array response throws and leaves msg's failure text.
                JSONObject messageJsonobj = jsonObj.getJSONObject("DATA");

                msg = messageJsonobj.getString("msg");
            } catch (Throwable t) {

            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {

            mProgress.dismiss();
            try {
                // The dialog is shown whatever the outcome. When the request or parsing failed,
                // msg keeps its failure text, which the dialog shows.
                AlertDialog.Builder builder = new AlertDialog.Builder(OnRouteActivity.this);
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
}
