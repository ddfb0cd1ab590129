/*
 * Shows one driver job fetched from the server by the job id in the launching intent, and lets the
 * driver accept, reject, report a no-show, navigate to the pickup, via or destination address,
 * call the customer, or look up the flight. onCreate binds every view, reads the job_id and
 * FromNotification extras, starts a 60-second self-closing countdown for cust_job notifications,
 * wires the listeners and finally calls updateViews to load and fill the details. Every request
 * URL is the base URL from shared preferences followed by a type parameter, the job id, the driver
 * id and the office name. Accepting uses accept_job_notifications for cust_job notifications and
 * callUrlOne for all other launches. An exact "Job Accepted" reply opens OnRouteActivity; any
 * other reply is shown in a dialog whose Ok returns to Live_Jobs with Constants.showNewJobs set.
 * The accept, reject and no-show requests share the mProgress field for their wait dialogs.
 */
package com.talvelia.tbms_driver;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.talvelia.tbms_driver.activities.OnRouteActivity;
import com.talvelia.tbms_driver.changes.NavigationDialogFragment;
import com.talvelia.tbms_driver.utils.Constants;
import com.talvelia.tbms_driver.utils.LocalHelpers;
import com.talvelia.tbms_driver.utils.RingtoneService;

import cz.msebera.android.httpclient.Header;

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

/**
 * Applies to the whole activity, which relies on ProgressDialog, AsyncTask, PreferenceManager and
 * the Apache HttpClient classes, all deprecated on current Android.
 */
@SuppressWarnings("deprecation")
public class Job_Detail_New extends Activity {
    /**
     * Wait dialog shared by the accept, reject and no-show requests. Each request's onPreExecute
     * or onStart replaces it with a new non-cancelable dialog, and the completion handler
     * dismisses whichever dialog the field holds at that moment.
     */
    ProgressDialog mProgress;
    Button job_accept, job_reject, menu, no_show,btn_accept_eta;
    TextView name, mobile, pick_up, viaaddres, destinastion, date, time, fare,
            vehical_type, flight_no, noofpeople, luggage, note, caller,
            gratuity, carpark, wttime, extras, tvWaitingTime, txtPayment_r,
            txtCommision_f, txtVehicle_chair, txtChild_seat, txtNo_of_cars,
            txtS1, txtS2, txtS3, payment_type, officeName;
    LinearLayout llFirstRow, llSecondRow, llThirdRow, llFourthRow;
    LinearLayout LinearMAinVehical, LinearMainCaller, linearVehicle_chair,
            linearPayment_r, linearChild_seat, linearNote, linearCommision_f,
            linearcar, linearCaller, linearmobile, linearMainDate,
            linearPeople, linearGratuity, linearFare, linearWtime,
            linearFlight, linearExtra, linearluggage,
            linearname, linearpayment, linearNo_of_cars, linearVehical;
    LinearLayout pickup_linear, vialinear, s1linear, s2linear, s3linear, destinationlinear;
    RelativeLayout relJobFare;
    Button navigate_a, navigate_via, navigate_b;
    String meter = "";
    /**
     * Default shared preferences. The request builders read the base URL (new_url_after_login),
     * the driver id (home_driver_id) and the office name (office_name) from it, each falling back
     * to an empty string when the key is missing.
     */
    SharedPreferences sh;
    /**
     * Location source. Its latitude and longitude are sent with the driver_job_accept requests and
     * passed to the navigation dialog as the starting point.
     */
    GPSTracker gps;
    SharedPreferences.Editor sh1;
    /**
     * DATA array from the latest job-details response. It is written and read only inside
     * updateViews' success handler.
     */
    private JSONArray menuitemArray;
    private TextView hand_luggage, bookingfees, calc_value, incentive_val;
    int myProgress = 0;
    /**
     * Taken from the job_id extra. It stays null if the intent has no extras, and Java string
     * concatenation then puts the text "null" into every request URL and into the extras of the
     * next screens.
     */
    private String jobId;
    /**
     * Non-null only after countDownAnimaiton has run. onStop checks it to decide whether there is
     * a timer to cancel and a tick player to release.
     */
    CountDownTimer countDownTimer;
    MediaPlayer tickSound;
    TextView tv_time;
    ProgressBar progressBarView;
    /**
     * Tick counter for the countdown bar. It starts at 0, and each tick passes the current value
     * to setProgress before incrementing it, so the first tick draws 0 and the sixtieth draws 59.
     */
    int progress;


    /**
     * Binds the countdown label and bar. It must run before countDownAnimaiton, which configures
     * and animates progressBarView.
     */
    private void initCountDownInitializaiton() {
        tv_time = (TextView) findViewById(R.id.tv_timer);
        progressBarView = (ProgressBar) findViewById(R.id.view_progress_bar);
    }

    /**
     * Binds the four optional detail views that parseOptionalViews fills from the job response.
     */
    @SuppressLint("InlinedApi")
    private void initOptionalViews() {
        hand_luggage = (TextView) findViewById(R.id.hand_luggage);
        bookingfees = (TextView) findViewById(R.id.bookingfees);
        calc_value = (TextView) findViewById(R.id.calc_value);
        incentive_val = (TextView) findViewById(R.id.incentive_val);
    }

    /**
     * Copies four optional job fields into their views and leaves a view's layout text in place
     * when its field is an empty string. getString throws JSONException for an absent key, and the
     * single catch then skips that key and every later one. For example, a response without
     * bookingfees still sets hand_luggage, but calc_value and incentive_val keep their old text.
     */
    private void parseOptionalViews(JSONObject obj) {
        try {
            if (!obj.getString("hand_luggage").equals("")) {
                hand_luggage.setText(obj.getString("hand_luggage"));
            }

            if (!obj.getString("bookingfees").equals("")) {
                bookingfees.setText(obj.getString("bookingfees"));
            }

            if (!obj.getString("calc_value").equals("")) {
                calc_value.setText(obj.getString("calc_value"));
            }

            if (!obj.getString("incentive_val").equals("")) {
                incentive_val.setText(obj.getString("incentive_val"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Indicator images for payment_r, child_seat and vehicle_chair. setViews binds them, and
     * setTickOrCross switches their drawable once the job details arrive.
     */
    private ImageView TickLinearPayment_r;

    private ImageView TIckLinearChild_Seat;

    private ImageView TickLinearVehicle_chair;


    /**
     * Binds the three tick/cross indicators. onCreate calls it before updateViews so the response
     * handler never meets unbound image views.
     */
    private void setViews() {
        TickLinearPayment_r = (ImageView) findViewById(R.id.TickLinearPayment_r);
        TIckLinearChild_Seat = (ImageView) findViewById(R.id.TIckLinearChild_Seat);
        TickLinearVehicle_chair = (ImageView) findViewById(R.id.TickLinearVehicle_chair);
    }


    /**
     * Removes a posted status-bar notification by id through the system NotificationManager.
     * onCreate passes 2.
     */
    public static void cancelNotification(Context ctx, int notifyId) {
        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager nMgr = (NotificationManager) ctx
                .getSystemService(ns);
        nMgr.cancel(notifyId);
    }

    /**
     * Maps the text of a yes/no field to an image: "yes" gives the tick and "no" or an empty
     * string gives the cross. The comparison is case-sensitive, so a value such as "Yes" or "1"
     * leaves the image the layout already set.
     */
    private void setTickOrCross(ImageView view, String value) {
            if (value.equals("yes")) {
                view.setImageResource(R.drawable.tick);
            }

            else if (value.equals("no") || value.equals("")) {
                view.setImageResource(R.drawable.cross);
            }
    }

    /**
     * Used only for the initial detail load in updateViews, separate from mProgress, which the
     * action requests replace each time.
     */
    private ProgressDialog progressDialog;
    /**
     * True only when the intent carries FromNotification=true. The action extra then decides
     * whether the countdown appears and which accept request runs.
     */
    private boolean isFromNotification = false;
    /**
     * Countdown length in seconds. It also serves as the bar's maximum, and multiplied by 1000 it
     * gives the CountDownTimer its total duration in milliseconds.
     */
    private int endTime = 60;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.job__detail__new);
        // cancel notification
        cancelNotification(this, 2);
        RingtoneManager ringtonemanager = new RingtoneManager(
                getApplicationContext());
        ringtonemanager.setStopPreviousRingtone(true);
        // Stops RingtoneService before the job is shown. stopService has no effect if the service
        // is not running.
        stopService(new Intent(getApplicationContext(), RingtoneService.class));
        sh = PreferenceManager.getDefaultSharedPreferences(this);
        sh1 = PreferenceManager.getDefaultSharedPreferences(this).edit();
        // Created here, before updateViews runs at the end of onCreate and shows it.
        progressDialog = new ProgressDialog(this);
        meter = sh.getString("MeteR", "");
        llFirstRow = (LinearLayout) findViewById(R.id.llFirstRow);
        llSecondRow = (LinearLayout) findViewById(R.id.llSecondRow);
        llThirdRow = (LinearLayout) findViewById(R.id.llThridRow);
        llFourthRow = (LinearLayout) findViewById(R.id.llFourthRow);

        name = (TextView) findViewById(R.id.name);
        mobile = (TextView) findViewById(R.id.mobile_no);
        pick_up = (TextView) findViewById(R.id.pick_up);
        viaaddres = (TextView) findViewById(R.id.via);
        destinastion = (TextView) findViewById(R.id.destinastion);
        date = (TextView) findViewById(R.id.date);
        time = (TextView) findViewById(R.id.time);
        payment_type = (TextView) findViewById(R.id.lblPatmentType);

        fare = (TextView) findViewById(R.id.jobfaretxt);
        vehical_type = (TextView) findViewById(R.id.vehical_type);
        flight_no = (TextView) findViewById(R.id.flight_no);
        note = (TextView) findViewById(R.id.note);
        caller = (TextView) findViewById(R.id.caller);
        gratuity = (TextView) findViewById(R.id.gratuity);
        carpark = (TextView) findViewById(R.id.carpark);
        wttime = (TextView) findViewById(R.id.wttime);
        extras = (TextView) findViewById(R.id.extras);
        tvWaitingTime = (TextView) findViewById(R.id.tvWaitingTime);
        // Countdown container. Its visibility is decided below, after the intent extras have been
        // read.
        flCountDown = (FrameLayout) findViewById(R.id.flCountDown);

        luggage = (TextView) findViewById(R.id.luggage);
        noofpeople = (TextView) findViewById(R.id.numofpeople);
        officeName = (TextView) findViewById(R.id.tvOfficeName);

        txtPayment_r = (TextView) findViewById(R.id.payment_r);
        txtCommision_f = (TextView) findViewById(R.id.commision_f);
        txtVehicle_chair = (TextView) findViewById(R.id.vehicle_chair);
        txtChild_seat = (TextView) findViewById(R.id.child_seat);
        txtNo_of_cars = (TextView) findViewById(R.id.no_of_cars);

        //new views
        initOptionalViews();

        //stops name
        txtS1 = (TextView) findViewById(R.id.txtS1);
        txtS2 = (TextView) findViewById(R.id.txtS2);
        txtS3 = (TextView) findViewById(R.id.txtS3);

        relJobFare = (RelativeLayout) findViewById(R.id.relJobFare);
        pickup_linear = (LinearLayout) findViewById(R.id.linear_P);
        vialinear = (LinearLayout) findViewById(R.id.linear_V);
        s1linear = (LinearLayout) findViewById(R.id.linear_stop1_detail);
        s2linear = (LinearLayout) findViewById(R.id.linear_stop2_detail);
        s3linear = (LinearLayout) findViewById(R.id.linear_stop3_detail);
        destinationlinear = (LinearLayout) findViewById(R.id.linear_D);
        linearname = (LinearLayout) findViewById(R.id.linearName);
        linearmobile = (LinearLayout) findViewById(R.id.linearcallTelephone);
        linearNote = (LinearLayout) findViewById(R.id.LinearNote);
        linearExtra = (LinearLayout) findViewById(R.id.linearExtra);
        linearMainDate = (LinearLayout) findViewById(R.id.LinearMainDate);
        linearpayment = (LinearLayout) findViewById(R.id.LinearPayment);
        LinearMAinVehical = (LinearLayout) findViewById(R.id.LinearMainVehical);
        linearVehical = (LinearLayout) findViewById(R.id.LinearVehical);
        linearFare = (LinearLayout) findViewById(R.id.LinearFare);
        linearCaller = (LinearLayout) findViewById(R.id.LinearCaller);
        linearGratuity = (LinearLayout) findViewById(R.id.LinearGratuity);
        linearcar = (LinearLayout) findViewById(R.id.LinearCar);
        linearWtime = (LinearLayout) findViewById(R.id.LinearWtime);
        linearluggage = (LinearLayout) findViewById(R.id.LinearLuggage);
        linearPeople = (LinearLayout) findViewById(R.id.LinearPeople);
        linearFlight = (LinearLayout) findViewById(R.id.LinearFlight);
        // Created before any listener is wired, because the accept and navigate handlers read its
        // coordinates.
        gps = new GPSTracker(this);

        // linears
        linearPayment_r = (LinearLayout) findViewById(R.id.LinearPayment_r);
        linearCommision_f = (LinearLayout) findViewById(R.id.LinearCommision_f);
        linearChild_seat = (LinearLayout) findViewById(R.id.LinearChild_Seat);
        linearVehicle_chair = (LinearLayout) findViewById(R.id.LinearVehicle_chair);
        linearNo_of_cars = (LinearLayout) findViewById(R.id.LinearNo_Of_Cars);

        navigate_a = (Button) findViewById(R.id.btn_navigate_a);
        navigate_via = (Button) findViewById(R.id.btn_navigate_via);
        navigate_b = (Button) findViewById(R.id.btn_navigate_b);

        //for notification customers jobs
        try {
            // getExtras() returns null when the intent has no extras. The resulting
            // NullPointerException is caught here, leaving jobId null and isFromNotification
            // false, so the screen then behaves like an ordinary launch.
            jobId = getIntent().getExtras().getString("job_id");
            isFromNotification = getIntent().getExtras().getBoolean("FromNotification");

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Binds tv_time and progressBarView before countDownAnimaiton can use them.
        initCountDownInitializaiton();
        // A cust_job notification shows the countdown and starts it. Any other notification action
        // leaves flCountDown at its layout visibility, while a non-notification launch hides it.
        if (isFromNotification) {
            if (getIntent().getStringExtra("action").equals("cust_job")) {
                flCountDown.setVisibility(View.VISIBLE);
                countDownAnimaiton();
            }

        } else {
            flCountDown.setVisibility(View.GONE);
        }

        setViews();

        // ScrollingMovementMethod lets long addresses and stop names scroll inside their
        // fixed-size text views instead of being cut off.
        pick_up.setMovementMethod(new ScrollingMovementMethod());
        viaaddres.setMovementMethod(new ScrollingMovementMethod());
        destinastion.setMovementMethod(new ScrollingMovementMethod());
        txtS1.setMovementMethod(new ScrollingMovementMethod());
        txtS2.setMovementMethod(new ScrollingMovementMethod());
        txtS3.setMovementMethod(new ScrollingMovementMethod());

        // for copy on description
        registerForContextMenu(pick_up);
        // A long press on any of the three registered address views opens the Copy menu built in
        // onCreateContextMenu.
        registerForContextMenu(destinastion);
        registerForContextMenu(viaaddres);

        // for navigation a
        navigate_a.setOnClickListener(new OnClickListener() {

            @SuppressWarnings("static-access")
            @Override
            public void onClick(View arg0) {

                // Geocodes the pickup text into at most 5 matches and hands the list, the geocoder
                // and the raw text to the navigation dialog. If geocoding throws, for example an
                // IOException when the geocoder service is unreachable, the exception is caught
                // and no dialog opens.
                Geocoder geocoder = new Geocoder(Job_Detail_New.this);
                try {
                    String location = pick_up.getText().toString();
                    List<Address> addressList = geocoder.getFromLocationName(
                            location, 5);
                    showTrackingDialog(addressList, geocoder, location);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });

        // for navigation via
        navigate_via.setOnClickListener(new OnClickListener() {

            @SuppressWarnings("static-access")
            @Override
            public void onClick(View arg0) {
                // Same flow as the pickup button, but for the via address.
                Geocoder geocoder = new Geocoder(Job_Detail_New.this);
                try {
                    String location = viaaddres.getText().toString();
                    List<Address> addressList = geocoder.getFromLocationName(
                            location, 5);
                    showTrackingDialog(addressList, geocoder, location);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // for navigation b
        navigate_b.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Same flow as the pickup button, but for the destination address.
                Geocoder geocoder = new Geocoder(Job_Detail_New.this);
                try {
                    String location = destinastion.getText().toString();
                    List<Address> addressList = geocoder.getFromLocationName(
                            location, 5);
                    showTrackingDialog(addressList, geocoder, location);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        job_accept = (Button) findViewById(R.id.btn_job_acceplt);
        job_accept.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Checks connectivity before any request. Without a connection, only a centred
                // toast appears.
                if (Helper.checkInternetConnection(getApplicationContext())) {

                    // The cust_job notification path accepts with driver_accept_from_cust and
                    // sends no coordinates. Every other launch accepts with driver_job_accept and
                    // sends the GPS position, through callUrlOne.
                    if (isFromNotification) {
                        if (getIntent().getStringExtra("action").equals("cust_job")) {
                            new accept_job_notifications().execute();

                        } else {
                            callUrlOne();

                        }
                    }
                    else {
                        callUrlOne();
                    }
                } else if (!Helper
                        .checkInternetConnection(getApplicationContext())) {
                    Toast toast = Toast.makeText(Job_Detail_New.this,
                            "Sorry, No internet connectivity found",
                            Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        });

        job_reject = (Button) findViewById(R.id.btn_job_Reject);
        job_reject.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (Helper.checkInternetConnection(getApplicationContext())) {
                    // Rejecting needs confirmation: Ok starts reject_job, and Cancel only closes
                    // the dialog, because its handler is empty.
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            Job_Detail_New.this);
                    System.out.println("Alert builder");
                    builder.setMessage("Do you wish to reject this job ?");
                    builder.setNeutralButton("Ok",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    new reject_job().execute();
                                }
                            });
                    builder.setNegativeButton("Cancel",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {

                                }
                            });
                    builder.show();

                } else if (!Helper
                        .checkInternetConnection(getApplicationContext())) {
                    Toast toast = Toast.makeText(Job_Detail_New.this,
                            "Sorry, No internet connectivity found",
                            Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }

            }
        });

        menu = (Button) findViewById(R.id.menu);
        menu.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Job_Detail_New.this,
                        Driver_Menu.class);
                // With FLAG_ACTIVITY_CLEAR_TOP, if Driver_Menu is already in this task, the
                // activities above it, this screen included, are closed instead of a second
                // Driver_Menu being stacked.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });


        no_show = (Button) findViewById(R.id.btn_no_show);
        no_show.setOnClickListener(new OnClickListener() {

            @SuppressLint("NewApi")
            @Override
            public void onClick(View arg0) {
                if (Helper.checkInternetConnection(getApplicationContext())) {
                    // THREAD_POOL_EXECUTOR runs this task in parallel instead of queueing it
                    // behind other AsyncTasks on the default serial executor. The screen stays
                    // open after the no-show report.
                    new no_show().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else if (!Helper
                        .checkInternetConnection(getApplicationContext())) {
                    Toast toast = Toast.makeText(Job_Detail_New.this,
                            "Sorry, No internet connectivity found",
                            Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        });

        linearmobile.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds an ACTION_CALL intent for the displayed mobile number as a tel: URI and
                // hands it to LocalHelpers.startCall.
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse("tel:"
                        + mobile.getText().toString()));
                LocalHelpers.startCall(Job_Detail_New.this, callIntent);
            }
        });

        flight_no.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The order of these entries matters: the click handler below selects the site by
                // the tapped index.
                final CharSequence[] items = {"Google", "FlightAware"};

                AlertDialog.Builder builder = new AlertDialog.Builder(Job_Detail_New.this);
                builder.setTitle("Choose an item");
                builder.setSingleChoiceItems(items, -1,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int item) {
                                String url;
                                // item is the tapped index. Index 1 opens the flight-tracking page
                                // with the number appended to the path, and any other index (0
                                // here) opens a web search for it. The dialog closes after either
                                // choice.
                                if (item == 1) {
                                    url = "https://uk.flightaware.com/live/flight/" + flight_no.getText().toString();
                                } else {
                                    url = "https://www.google.co.uk/search?q=" + flight_no.getText();
                                }
                                LocalHelpers.openURL(Job_Detail_New.this, url, "Path");
                                dialog.dismiss();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();


            }
        });
        btn_accept_eta=(Button)findViewById(R.id.btn_accept_eta);
        btn_accept_eta.setOnClickListener(new OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {

                    // Opens ETAScreen for the same job_id without finishing, so back returns to
                    // this detail screen.
                    Intent intent = new Intent(Job_Detail_New.this,
                            ETAScreen.class);
                    intent.putExtra("job_id",jobId);
                    startActivity(intent);

            }
        });


        caller.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(Job_Detail_New.this);
                // Shows the loaded caller in full.
                builder.setMessage(caller.getText().toString());
                // These dialogs (caller here, and likewise name and note) show the complete text,
                // which may be truncated in the row. The neutral button's handler is empty, so Ok
                // only closes the dialog.
                builder.setNeutralButton("Ok",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                            }
                        });
                builder.show();

            }
        });

        name.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        Job_Detail_New.this);
                // Shows the loaded name in full.
                builder.setMessage(name.getText().toString());
                builder.setNeutralButton("Ok",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {

                            }
                        });
                builder.show();
            }
        });
        note.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        Job_Detail_New.this);
                builder.setMessage(note.getText().toString());
                builder.setNeutralButton("Ok",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {

                            }
                        });
                builder.show();
            }
        });
        // Called last so every view and indicator is bound before the asynchronous response starts
        // filling them.
        updateViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.job__detail__new, menu);
        // Returning true makes the inflated job__detail__new menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // action_settings is consumed without any action. Other items fall through to the
            // default Activity handling.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenuInfo menuInfo) {
        // Only the three registered address views reach this method, and all are TextViews, so the
        // cast holds. The text is kept in copyText because the selection callback receives only
        // the menu item, not the view.
        TextView textView = (TextView) v;
        copyText = textView.getText();
        menu.setHeaderTitle(textView.getText()).add(Menu.NONE, Menu.NONE, Menu.NONE, "Copy");
    }

    /** The address whose context menu is open. */
    private CharSequence copyText;

    /**
     * Copy is the only item ever added, so any selection copies the stored address to the
     * clipboard as plain text labelled "address".
     */
    @SuppressLint("NewApi")
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        ((ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("address", copyText));
        return true;
    }

    /**
     * Blocking accept request over Apache HttpClient with the GPS position and eta=0. The last msg
     * in the DATA array decides whether the driver moves on to the route screen or sees the
     * server's message.
     */
    class accept_job extends AsyncTask<String, String, String> {

        /**
         * Written by doInBackground on the worker thread and read by onPostExecute on the main
         * thread. It has no default value.
         */
        String msg;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();


            // Non-cancelable, so the driver cannot dismiss it and tap another action while the
            // request is running.
            mProgress = new ProgressDialog(Job_Detail_New.this);
            mProgress.setMessage("Please wait while loading data....");
            mProgress.setIndeterminate(false);
            mProgress.setCancelable(false);
            mProgress.show();

        }

        @Override
        protected String doInBackground(String... params) {

            try {

                Live_Jobs.myTask.cancel();

                HttpClient httpClient = new DefaultHttpClient();
                // type= is appended directly to the stored base URL, so that URL has to end with
                // "?" or "&" for the parameters to parse.
                HttpPost post = new HttpPost(
                        sh.getString("new_url_after_login", "")
                                + "type=driver_job_accept&job_id="
                                + jobId
                                + "&driver_id="
                                + sh.getString("home_driver_id", "")
                                + "&office_name="
                                + sh.getString("office_name", "")
                                + "&latitude="
                                + gps.getLatitude()
                                + "&longitude="
                                + gps.getLongitude()
                                + "&device_type=android&eta="
                                + 0);
                // Logs the full request URL at error level under the tag "Error".
                Log.e("Error", sh.getString("new_url_after_login", "")
                        + "type=driver_job_accept&job_id="
                        + jobId
                        + "&driver_id="
                        + sh.getString("home_driver_id", "")
                        + "&office_name="
                        + sh.getString("office_name", "")
                        + "&latitude="
                        + gps.getLatitude()
                        + "&longitude="
                        + gps.getLongitude()
                        + "&device_type=android&eta="
                        + 0);

                post.setHeader("content-type", "application/json");


                HttpResponse resp = httpClient.execute(post);
                String respStr = EntityUtils.toString(resp.getEntity());

                // Expected reply shape: an object with a DATA array whose elements each carry msg.
                // The loop keeps the last element's msg, so with [{msg:"A"},{msg:"B"}] the outcome
                // is "B".
                JSONObject jObj = new JSONObject(respStr);
                JSONArray DATA = jObj.getJSONArray("DATA");

                for (int i = 0; i < DATA.length(); i++) {

                    JSONObject json = DATA.getJSONObject(i);
                    msg = json.getString("msg");
                }

            } catch (Throwable e) {

            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            mProgress.dismiss();
            try {

                // The match is exact and case-sensitive: only "Job Accepted" continues to the
                // route screen; any other text is shown to the driver.
                if (msg.equals("Job Accepted")) {

                    Intent intent = new Intent(Job_Detail_New.this,
                            OnRouteActivity.class);

                    // OnRouteActivity receives the same job id. finish then removes this screen,
                    // so back does not return to the accepted offer.
                    intent.putExtra("job_id",jobId);
                    startActivity(intent);
                    finish();

                } else {

                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            Job_Detail_New.this);
                    System.out.println("Alert builder");
                    builder.setMessage(msg);
                    builder.setNeutralButton("Ok",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    Intent intent = new Intent(
                                            Job_Detail_New.this, Live_Jobs.class);
                                    // Set before startActivity so the flag is already true when
                                    // Live_Jobs starts.
                                    Constants.showNewJobs = true;
                                    startActivity(intent);
                                    finish();
                                }
                            });
                    builder.show();

                }

            } catch (Throwable e) {
            }

        }

    }

    /**
     * Accept path for cust_job notifications, using type driver_accept_from_cust. It sends no
     * coordinates, and the office name is URL-encoded.
     */
    class accept_job_notifications extends AsyncTask<String, String, String> {

        /**
         * Default shown when the request or parsing fails, because no msg from the reply then
         * overwrites it.
         */
        String msg = "Job can not be Accepted please try again.";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            mProgress = new ProgressDialog(Job_Detail_New.this);
            mProgress.setMessage("Please wait while loading data....");
            mProgress.setIndeterminate(false);
            mProgress.setCancelable(false);
            mProgress.show();

        }

        @Override
        protected String doInBackground(String... params) {

            try {


                HttpClient httpClient = new DefaultHttpClient();
                // URLEncoder.encode with UTF-8 turns spaces into + and reserved characters into
                // %XX, so an office name of "A & B" is sent as A+%26+B.
                HttpPost post = new HttpPost(
                        sh.getString("new_url_after_login", "")
                                + "type=driver_accept_from_cust&job_id="
                                + jobId
                                + "&driver_id="
                                + sh.getString("home_driver_id", "")
                                + "&office_name="
                                + URLEncoder.encode(sh.getString("office_name", ""), "UTF-8")
                                + "&device_type=android&eta="
                                + 0);
                Log.e("Error", sh.getString("new_url_after_login", "")
                        + "type=driver_accept_from_cust&job_id="
                        + jobId
                        + "&driver_id="
                        + sh.getString("home_driver_id", "")
                        + "&office_name="
                        + sh.getString("office_name", "")

                        + "&device_type=android&eta="
                        + 0);

                post.setHeader("content-type", "application/json");


                HttpResponse resp = httpClient.execute(post);
                String respStr = EntityUtils.toString(resp.getEntity());

                JSONObject jObj = new JSONObject(respStr);
                // Logs the parsed reply before DATA is read, so a reply without DATA is still
                // visible in the log.
                Log.e("Error", jObj.toString());
                JSONArray DATA = jObj.getJSONArray("DATA");

                for (int i = 0; i < DATA.length(); i++) {

                    JSONObject json = DATA.getJSONObject(i);
                    msg = json.getString("msg");
                }

            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Throwable e) {
                e.printStackTrace();

            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            mProgress.dismiss();
            try {

                if (msg.equals("Job Accepted")) {

                    // The urgent-job reminder stops once the job is accepted, as on reject.
                    if (Live_Jobs.myTask != null) Live_Jobs.myTask.cancel();

                    Intent intent = new Intent(Job_Detail_New.this,
                            OnRouteActivity.class);

                    intent.putExtra("job_id",jobId);
                    startActivity(intent);
                    finish();

                } else {

                    // Shows the reply text, or the default message on failure. Ok sends the driver
                    // back to the jobs list with showNewJobs set.
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            Job_Detail_New.this);
                    System.out.println("Alert builder");
                    builder.setMessage(msg);
                    builder.setNeutralButton("Ok",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    Intent intent = new Intent(
                                            Job_Detail_New.this, Live_Jobs.class);
                                    Constants.showNewJobs = true;
                                    startActivity(intent);
                                    finish();
                                }
                            });
                    builder.show();

                }

            } catch (Throwable e) {
            }

        }

    }
    /**
     * Reports a no-show for this job. The reply is parsed but its content does not change what
     * happens next: onPostExecute only closes the wait dialog, and the screen stays open in every
     * case.
     */
    public class no_show extends AsyncTask<String, String, String> {

        String text;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            mProgress = new ProgressDialog(Job_Detail_New.this);
            // A separate message text from the other requests, so the driver can tell which action
            // is running.
            mProgress
                    .setMessage("Please Wait while loading.......");
            mProgress.setIndeterminate(false);
            mProgress.setCancelable(false);
            mProgress.show();

        }

        @Override
        protected String doInBackground(String... params) {

            try {

                // null while no live-jobs list has run in this process (screen opened from a push)
                if (Live_Jobs.myTask != null) Live_Jobs.myTask.cancel();

                HttpClient client = new DefaultHttpClient();
                // Same URL layout as the reject request with type driver_job_NoShow; the office
                // name is URL-encoded.
                HttpPost post = new HttpPost(
                        sh.getString("new_url_after_login", "")
                                + "type=driver_job_NoShow&job_id="
                                + jobId
                                + "&driver_id="
                                + sh.getString("home_driver_id", "")
                                + "&office_name="
                                + URLEncoder.encode(sh.getString("office_name", ""), "UTF-8")
                                + "&device_type=android");
                post.setHeader("content-type", "application/json");

                String respStr = EntityUtils.toString(client.execute(post).getEntity());

                // A reply that is not valid JSON throws here, and the catch below swallows it with
                // no message to the driver.
                JSONObject jObj = new JSONObject(respStr);

            } catch (Throwable e) {

            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // cancel both dismisses the dialog and fires any cancel listener; none is set, so here
            // it behaves like dismiss.
            mProgress.cancel();
        }
    }

    /**
     * Rejects the job. A reply of exactly "Job rejected" (lower-case r) returns to Live_Jobs
     * without setting showNewJobs. Any other text, including the default failure message, is
     * shown, and its Ok sets showNewJobs before returning.
     */
    class reject_job extends AsyncTask<String, String, String> {

        /**
         * Kept when the request or parsing fails, because only a msg from the reply replaces it.
         */
        String msg = "Job can not be Rejected please try again.";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgress = new ProgressDialog(Job_Detail_New.this);
            mProgress.setMessage("Please wait while loading data....");
            mProgress.setIndeterminate(false);
            mProgress.setCancelable(false);
            mProgress.show();

        }

        @Override
        protected String doInBackground(String... params) {

            try {

                if (Live_Jobs.myTask != null) Live_Jobs.myTask.cancel();
                HttpClient httpClient = new DefaultHttpClient();

                // The office name is URL-encoded here, as in the other non-GPS requests.
                HttpPost post = new HttpPost(sh.getString("new_url_after_login", "")
                        + "type=driver_job_reject&job_id=" + jobId
                        + "&driver_id=" + sh.getString("home_driver_id", "")
                        + "&office_name=" + URLEncoder.encode(sh.getString("office_name", ""), "UTF-8")
                        + "&device_type=android");
                post.setHeader("content-type", "application/json");

                HttpResponse resp = httpClient.execute(post);
                String respStr = EntityUtils.toString(resp.getEntity());
                JSONObject jObj = new JSONObject(respStr);
                JSONArray DATA = jObj.getJSONArray("DATA");

                // As with accept, the last element's msg wins when DATA holds several entries.
                for (int i = 0; i < DATA.length(); i++) {
                    JSONObject json = DATA.getJSONObject(i);
                    msg = json.getString("msg");
                }

            } catch (Throwable e) {

            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {

            // Dismissed before the outcome is inspected, so the dialog closes even if the
            // comparison below throws.
            mProgress.dismiss();

            try {
                if (msg.equals("Job rejected")) {

                    Intent intent = new Intent(Job_Detail_New.this, Live_Jobs.class);
                    startActivity(intent);
                    finish();

                } else {

                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            Job_Detail_New.this);
                    System.out.println("Alert builder");
                    builder.setMessage(msg);
                    builder.setNeutralButton("Ok",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    Intent intent = new Intent( Job_Detail_New.this, Live_Jobs.class);
                                    Constants.showNewJobs = true;
                                    startActivity(intent);
                                    finish();
                                }
                            });
                    builder.show();

                }

            } catch (Throwable e) {
            }

        }

    }

    /**
     * Applies the custom font through Helper.setCustomFont to the main detail text views. It has
     * to run after onCreate has bound them, or it hands null views to the helper.
     */
    public void setExternalFonts() {
        Helper.setCustomFont(this, name);
        Helper.setCustomFont(this, mobile);
        Helper.setCustomFont(this, pick_up);
        Helper.setCustomFont(this, viaaddres);
        Helper.setCustomFont(this, destinastion);
        Helper.setCustomFont(this, date);
        Helper.setCustomFont(this, time);
        Helper.setCustomFont(this, fare);
        Helper.setCustomFont(this, payment_type);
        Helper.setCustomFont(this, vehical_type);
        Helper.setCustomFont(this, flight_no);
        Helper.setCustomFont(this, note);
        Helper.setCustomFont(this, caller);
        Helper.setCustomFont(this, gratuity);
        Helper.setCustomFont(this, carpark);
        Helper.setCustomFont(this, wttime);
        Helper.setCustomFont(this, extras);
        Helper.setCustomFont(this, luggage);
        Helper.setCustomFont(this, noofpeople);
        Helper.setCustomFont(this, txtS1);
        Helper.setCustomFont(this, txtS2);
        Helper.setCustomFont(this, txtS3);

    }

    /**
     * Holds the countdown label and bar. It is shown for cust_job notifications and hidden for
     * ordinary launches.
     */
    private FrameLayout flCountDown;

    /**
     * Builds the navigation dialog from the driver's current position and the geocoding result,
     * then shows it. The raw text is passed along as well, so the dialog still has the address
     * when the match list is empty.
     */
    private void showTrackingDialog(List<Address> addressList,
                                    Geocoder geocoder, String location) {
        new NavigationDialogFragment(Job_Detail_New.this, gps.getLatitude(),
                gps.getLongitude(), addressList, geocoder, location).show();
    }

    /**
     * Accept request for every launch except cust_job notifications. It sends the same
     * driver_job_accept URL as accept_job, but through AsyncHttpClient, whose callbacks run on the
     * main thread and can touch views directly.
     */
    private void callUrlOne() {
        AsyncHttpClient client = new AsyncHttpClient();
        // setTimeout takes milliseconds, so 1500 allows 1.5 seconds. A slower server ends in
        // onFailure with the "cannot be accepted" toast.
        client.setTimeout(1500);
        String url = sh.getString("new_url_after_login", "")
                + "type=driver_job_accept&job_id="
                + jobId
                + "&driver_id="
                + sh.getString("home_driver_id", "")
                + "&office_name="
                + sh.getString("office_name", "")
                + "&latitude="
                + gps.getLatitude()
                + "&longitude="
                + gps.getLongitude()
                + "&device_type=android&eta="
                + 0;

        // Logs the accept URL under the tag driver_job_accept.
        Log.e("driver_job_accept", url);

        client.get(url, new AsyncHttpResponseHandler() {

            // Runs on the main thread before the request is sent, so the wait dialog appears as
            // soon as the driver taps accept.
            @Override
            public void onStart() {
                // initialization code for loading progressDialog
                mProgress = new ProgressDialog(Job_Detail_New.this);
                mProgress.setMessage("Please wait while loading data....");
                mProgress.setIndeterminate(false);
                mProgress.setCancelable(false);
                mProgress.show();

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] response) {

                // Dismissed first so the dialog closes even when the body fails to parse.
                mProgress.dismiss();

                try {
                    String msg = null;
                    // new String(bytes) decodes with the platform default charset, which is UTF-8
                    // on Android.
                    JSONObject jObj = new JSONObject(new String(response));
                    JSONArray DATA = jObj.getJSONArray("DATA");

                    for (int i = 0; i < DATA.length(); i++) {

                        JSONObject json = DATA.getJSONObject(i);
                        msg = json.getString("msg");
                    }
                    try {

                        // Same exact-text rule as the AsyncTask accept paths: only "Job Accepted"
                        // opens the route screen.
                        if (msg.equals("Job Accepted")) {

                            // The urgent-job reminder stops once the job is accepted, as on reject.
                            if (Live_Jobs.myTask != null) Live_Jobs.myTask.cancel();
                            Intent intent = new Intent(Job_Detail_New.this,  OnRouteActivity.class);
                            intent.putExtra("job_id", jobId);
                            startActivity(intent);
                            finish();

                        } else {

                            AlertDialog.Builder builder = new AlertDialog.Builder(
                                    Job_Detail_New.this);
                            System.out.println("Alert builder");
                            // Shows the server's own message, for example when another driver has
                            // already taken the job.
                            builder.setMessage(msg);
                            builder.setNeutralButton("Ok",
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            Intent intent = new Intent(Job_Detail_New.this, Live_Jobs.class);
                                            Constants.showNewJobs = true;
                                            startActivity(intent);
                                            finish();
                                        }
                                    });
                            builder.show();

                        }

                    } catch (Throwable e) {

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] errorResponse, Throwable e) {
                // The screen stays open, so the driver can tap accept again after the toast.
                mProgress.dismiss();
                Toast.makeText(Job_Detail_New.this, "Job can not be Accepted please try again.", Toast.LENGTH_LONG).show();
            }

            // Left empty: library retries happen without any feedback to the driver.
            @Override
            public void onRetry(int retryNo) {

            }
        });
    }

    /**
     * Loads the job's details and fills the screen. progressDialog stays shown until a response
     * or a failure arrives.
     */
    private void updateViews() {
        // The wait text comes from the progress_dialog_message string resource, so it can be
        // translated.
        progressDialog.setMessage(getResources().getString(R.string.progress_dialog_message));
        progressDialog.show();
        // type=driver_job_loaded fetches the job's details for this driver. The office name is
        // appended without URL-encoding.
        String url = sh.getString("new_url_after_login", "")
                + "type=driver_job_loaded&driver_id="
                + sh.getString("home_driver_id", "")
                + "&job_id="
                + jobId
                + "&office_name="
                + sh.getString("office_name", "");

        // A fresh client with the library's default timeout, unlike the 1.5-second client used for
        // accepting.
        new AsyncHttpClient().get(url, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] response) {
                try {
                    // Dismissed before parsing, so a malformed body still closes the dialog; the
                    // catch below then leaves the layout text in place.
                    progressDialog.dismiss();
                    JSONObject jObj = new JSONObject(new String(response));
                    menuitemArray = jObj.getJSONArray("DATA");

                    // Elements are applied in order. With several elements, later ones overwrite
                    // the text set by earlier ones, and a row hidden by an earlier element is
                    // never shown again.
                    for (int i = 0; i < menuitemArray.length(); i++) {
                        JSONObject json = menuitemArray.getJSONObject(i);

                        // An empty pickup hides both the pickup row and its navigate button. Empty
                        // destination or via values only skip setting text and leave their rows
                        // visible.
                        if (!json.getString("pickup").equals("")) {
                            pick_up.setText(json.getString("pickup"));
                        } else {
                            pickup_linear.setVisibility(View.GONE);
                            navigate_a.setVisibility(View.GONE);
                        }
                        if (!json.getString("cust_group_name").equals("")) {
                            String groupName = json.getString("cust_group_name");
                            officeName.setText(groupName);
                        }
                        if (!json.getString("destination").equals("")) {
                            destinastion.setText(json.getString("destination"));
                        }
                        if (!json.getString("via_address").equals("")) {
                            viaaddres.setText(json.getString("via_address"));
                        }
                        if (!json.getString("name").equals("")) {
                            name.setText(json.getString("name"));
                        }
                        if (!json.getString("mobile").equals("")) {
                            mobile.setText(json.getString("mobile"));
                        }
                        // Each empty stop hides its own row, so a job with one stop shows stop 1
                        // and hides rows 2 and 3.
                        if (!json.getString("stop1").equals("")) {
                            txtS1.setText(json.getString("stop1"));
                        } else {
                            s1linear.setVisibility(View.GONE);
                        }
                        if (!json.getString("stop2").equals("")) {
                            txtS2.setText(json.getString("stop2"));
                        } else {
                            s2linear.setVisibility(View.GONE);
                        }
                        if (!json.getString("stop3").equals("")) {
                            txtS3.setText(json.getString("stop3"));
                        } else {
                            s3linear.setVisibility(View.GONE);
                        }
                        if (!json.getString("extras").equals("")) {
                            extras.setText(json.getString("extras"));
                        }

                        // Called between the mandatory fields. Its own catch means a missing
                        // optional key cannot stop the fields below, while a missing key in this
                        // method throws to the outer catch and skips everything after it.
                        parseOptionalViews(json);

                        if (!json.getString("note").equals("")) {
                            note.setText(json.getString("note"));
                        } else {
                            linearNote.setVisibility(View.GONE);
                        }
                        // Shows the value cached in preferences under "fare" first. The combined
                        // fare/payment_type check further down then writes the response's own fare
                        // over it.
                        if (!json.getString("fare").equals("")) {
                            fare.setVisibility(View.VISIBLE);
                            fare.setText(sh.getString("fare", ""));
                        }
                        if (!json.getString("job_date").equals("")) {
                            date.setText(json.getString("job_date"));
                        }
                        if (!json.getString("job_time").equals("")) {
                            time.setText(json.getString("job_time"));
                        }
                        if (!json.getString("vehicle_type").equals("")) {
                            vehical_type.setText(json.getString("vehicle_type"));
                        }
                        if (!json.getString("flight_no").equals("")) {
                            flight_no.setText(json.getString("flight_no"));
                        }
                        if (!json.getString("caller").equals("")) {
                            caller.setText(json.getString("caller"));
                        }
                        if (!json.getString("gratuity").equals("")) {
                            gratuity.setText(json.getString("gratuity"));
                        }
                        if (!json.getString("car_park").equals("")) {
                            carpark.setText(json.getString("car_park"));
                        }
                        if (!json.getString("wttime").equals("")) {
                            wttime.setText(json.getString("wttime"));
                        }
                        if (!json.getString("luggage").equals("")) {
                            luggage.setText(json.getString("luggage"));
                        }
                        if (!json.getString("num_of_people").equals("")) {
                            noofpeople.setText(json.getString("num_of_people"));
                        }
                        if (!json.getString("payment_type").equals("")) {
                            payment_type.setText(json.getString("payment_type"));
                        }
                        if (!json.getString("wttime_val").equals("")) {
                            tvWaitingTime.setText(json.getString("wttime_val"));
                        }

                        // The paired checks below re-write fields already set above. When either
                        // field of a pair is non-empty both are written, so an empty partner
                        // clears its view: a non-empty job_date with an empty job_time sets time
                        // to empty text, replacing the layout default.
                        if (!json.getString("job_date").equals("")
                                || !json.getString("job_time").equals("")) {
                            time.setText(json.getString("job_time"));
                            date.setText(json.getString("job_date"));
                        }
                        if (!json.getString("flight_no").equals("")
                                || !json.getString("vehicle_type").equals("")) {
                            vehical_type.setText(json.getString("vehicle_type"));
                            flight_no.setText(json.getString("flight_no"));
                        }
                        if (!json.getString("caller").equals("")
                                || !json.getString("gratuity").equals("")) {
                            caller.setText(json.getString("caller"));
                            gratuity.setText(json.getString("gratuity"));
                        }
                        if (!json.getString("wttime").equals("")
                                || !json.getString("car_park").equals("")) {
                            carpark.setText(json.getString("car_park"));
                            wttime.setText(json.getString("wttime"));
                        }
                        if (!json.getString("luggage").equals("")
                                || !json.getString("num_of_people").equals("")) {
                            luggage.setText(json.getString("luggage"));
                            noofpeople.setText(json.getString("num_of_people"));
                        }
                        if (!json.getString("fare").equals("")
                                || !json.getString("payment_type").equals("")) {
                            fare.setText(json.getString("fare"));
                            payment_type.setText(json.getString("payment_type"));
                        }

                        // Each indicator shows a tick for "yes" and a cross for "no" or an empty
                        // value; setTickOrCross leaves any other value unchanged.
                        setTickOrCross(TIckLinearChild_Seat, json.getString("child_seat"));
                        setTickOrCross(TickLinearPayment_r, json.getString("payment_r"));
                        setTickOrCross(TickLinearVehicle_chair, json.getString("vehicle_chair"));

                        // Shown here only when the value is neither empty nor "no". The combined
                        // block below writes commission_f whenever any of no_of_cars, gratuity or
                        // commission_f is non-empty, so the value "no" reaches the view through
                        // that path.
                        if (!json.getString("commission_f").equals("")
                                && !json.getString("commission_f").equals("no")) {
                            txtCommision_f.setText(json.getString("commission_f"));
                        }
                        if (!json.getString("no_of_cars").equals("")) {
                            txtNo_of_cars.setText(json.getString("no_of_cars"));
                        }
                        if (!json.getString("no_of_cars").equals("")
                                || !json.getString("gratuity").equals("")
                                || !json.getString("commission_f").equals("")) {
                            txtNo_of_cars.setText(json.getString("no_of_cars"));
                            gratuity.setText(json.getString("gratuity"));
                            txtCommision_f.setText(json.getString("commission_f"));
                        }
                        // Same either-non-empty rule extended to three fields. An empty extras is
                        // written as empty text when wttime or car_park has a value.
                        if (!json.getString("wttime").equals("")
                                || !json.getString("car_park").equals("")
                                || !json.getString("extras").equals("")) {
                            carpark.setText(json.getString("car_park"));
                            wttime.setText(json.getString("wttime"));
                            extras.setText(json.getString("extras"));
                        }
                        // The last combined block. vehicle_type is written here a third time, and
                        // the final write is the one shown.
                        if (!json.getString("luggage").equals("")
                                || !json.getString("num_of_people").equals("")
                                || !json.getString("vehicle_type").equals("")) {
                            luggage.setText(json.getString("luggage"));
                            noofpeople.setText(json.getString("num_of_people"));
                            vehical_type.setText(json.getString("vehicle_type"));
                        }
                    }
                } catch (JSONException e) {
                    // Any absent key stops the filling at that point. The dialog is already
                    // dismissed and no toast appears, so the remaining views keep their layout
                    // text.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] errorResponse, Throwable e) {
                // The screen stays on its layout defaults, and the toast tells the driver that
                // loading failed.
                progressDialog.dismiss();
                Toast.makeText(Job_Detail_New.this, "Job can not be loaded please try again.", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onRetry(int retryNo) {

            }

            // Left empty: updateViews already shows progressDialog before the request starts.
            @Override
            public void onStart() {

            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancelling stops further ticks and keeps onFinish from closing the screen after the user
        // has left it. The timer is not restarted when the screen comes back, so its tick player is
        // released.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            tickSound.release();
        }
    }

    private void countDownAnimaiton() {

        // Turns the bar a quarter-turn counter-clockwise about its centre. setFillAfter keeps it
        // there once the animation ends, and with no duration set the turn applies at once.
        RotateAnimation r = new RotateAnimation(0f, -90f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        r.setFillAfter(true);
        progressBarView.startAnimation(r);

        // The maximum equals endTime, and the full secondary progress acts as the background track
        // that the primary progress fills over it.
        progressBarView.setMax(endTime);
        progressBarView.setSecondaryProgress(endTime);

        progressBarView.setProgress(0);

        // One player instance is restarted on every tick. It is created only when the countdown is
        // shown, and released when the countdown ends or is cancelled.
        tickSound = MediaPlayer.create(this, R.raw.tick_sound);

        // 60000 ms total with a tick every 1000 ms. The label shows whole seconds left, for
        // example 45200 ms remaining gives 45; the % 60 keeps only the seconds part.
        countDownTimer = new CountDownTimer(endTime * 1000, 1000) {
            public void onTick(long millisUntilFinished) {

                // Inside the timer, setProgress resolves to this activity's two-argument method,
                // and progress is the activity's field.
                setProgress(progress, endTime);
                progress = progress + 1;
                String seconds = ((int) (millisUntilFinished / 1000) % 60) + "";
                tv_time.setText(seconds);
                // The same player is restarted on every tick; start() on a player whose playback
                // has completed plays it again from the beginning.
                tickSound.start();

            }

            // When the 60 seconds run out, the tick player is released and the screen closes, so
            // an unanswered offer removes itself.
            public void onFinish() {

                tickSound.release();
                finish();

            }
        };

        countDownTimer.start();
    }

    /**
     * Resets the maximum and the full secondary track on every call, then sets the primary
     * progress. With max 60 and progress 30, the bar is half filled.
     */
    public void setProgress(int progress, int max) {

        this.progressBarView.setMax(max);
        progressBarView.setSecondaryProgress(max);
        this.progressBarView.setProgress(progress);
    }
}
