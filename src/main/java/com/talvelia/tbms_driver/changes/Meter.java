/*
 * Runs a fare meter for one job. Two timers post their work to the main thread. One fires every 30
 * seconds: it reads GPS and adds the leg since the last fix to a running mileage. The other fires
 * every 61 seconds and adds a waiting minute when the car barely moved. Each minute tick, and each
 * edit of the waiting, discount or extra-charge fields, sends the mileage string and job id to the
 * server. The response handler combines the returned distance price and 30-minute waiting rate
 * with the fields into totalPrice. The finish button posts that total with its parts, and on
 * success shows it and moves to CompletedActivity. The timers start in onCreate and stop only in
 * onDestroy, where the connectivity listener registered in onCreate is removed too.
 */
package com.talvelia.tbms_driver.changes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.talvelia.tbms_driver.GPSTracker;
import com.talvelia.tbms_driver.R;
import com.talvelia.tbms_driver.activities.CompletedActivity;
import com.talvelia.tbms_driver.network.ServiceGenerator;
import com.talvelia.tbms_driver.utils.Constants;
import com.treebo.internetavailabilitychecker.InternetAvailabilityChecker;
import com.treebo.internetavailabilitychecker.InternetConnectivityListener;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * This class is used for Calculating total distance and price to the next destination after driver starts driving
 */

public class Meter extends Activity implements View.OnClickListener, InternetConnectivityListener, Animation.AnimationListener {
    /**
     * The tracker made in onCreate gives only the starting fix; each 30-second tick reads a fresh
     * GPSTracker instead.
     */
    GPSTracker gps;
    /*
     * Timer variables
     * */
    private Timer timer = null;
    private TimerTask timerTask = null;
    /**
     * Holds seconds until startTimer multiplies it in place, so once the timer has started it
     * holds 30000.
     */
    private int seconds = 30;
    private Handler mTimerHandler;
    DecimalFormat df1;
    DecimalFormat df2;
    double discount = 0.0;
    /**
     * Period of the distance timer in milliseconds, copied from seconds in startTimer.
     */
    int TIME_PERIOD = 0;
    private boolean isTimerRunning = false;

    /**
     * Start point of the current leg; it is moved to the newest fix after every distance tick.
     */
    private double initialLatitude = 0.0;
    private double initialLongitude = 0.0;
    private double finalLatitude = 0.0;
    private double finalLongitude = 0.0;
    /**
     * Running mileage in miles, rounded to one place after each addition; it is shown in tvMiles
     * and, as finalDistanceString, sent to the server as the distance to price.
     */
    private double totalDistanceCovered = 0.0;
    /**
     * Miles from legs not yet added to the total because together they still come to 0.0 or 0.1.
     */
    private double heldMiles = 0.0;
    private final double MILES_PER_KILOMETER = 0.621371;
    /**
     * MILES_PER_KILOMETER divided by 1000, so 1000 m gives 0.621371 miles.
     */
    private final double MILES_PER_METER = 0.000621371;
    /**
     * Waiting charge from the last priced response; the finish request sends this value.
     */
    double finalWaiteCharge;
    private InternetAvailabilityChecker mInternetAvailabilityChecker;
    private String jobId;
    private TextView tvMiles, tvTotal, tvVehicle, edtWaitingCharge, tvDistancet;
    private EditText edtWaitingTime, edtDiscount, tvExtraCharge;
    private double extraCharge;
    ProgressBar pgBar;
    String officeName = "", vehicleType = "", vehicleIdd = "", waitingStr = "";
    /**
     * waitingTime counts seconds, while totalWatingTime counts the whole minutes written into
     * edtWaitingTime.
     */
    int waitingTime = 0, totalWatingTime = 0;
    SharedPreferences sh;
    /**
     * Last total built from a server response, with any discount applied; the finish button sends
     * it and the closing dialog shows it.
     */
    private double totalPrice;
    double finalDiscount;
    private Timer timerMinute = null;
    private TimerTask timerTaskMinute = null;
    private boolean isTimerRunningMinute = false;
    private Handler mTimerHandlerMinute;
    /**
     * 61 seconds, which startTimerMinute turns into 61000 ms.
     */
    private int secondsMinute = 61;
    private int TIME_PERIOD_MINUTE = 0;
    private double finalDistanceInMiles = 0.0;
    /**
     * Stays empty until the total first moves, so price requests sent before then carry an empty
     * distance.
     */
    private String finalDistanceString = "";
    private String checkValue = "";
    /**
     * Miles covered since the last minute tick; each tick reads it to decide whether that minute
     * was waiting, then resets it.
     */
    private double oneMinuteMiles = 0.0;
    private Button btnFinish;
    Animation animBlink;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meter);
        gps = new GPSTracker(Meter.this);

        mInternetAvailabilityChecker = InternetAvailabilityChecker.getInstance();
        mInternetAvailabilityChecker.addInternetConnectivityListener(this);
        sh = PreferenceManager.getDefaultSharedPreferences(this);
        animBlink = AnimationUtils.loadAnimation(this, R.anim.blink);
        // The listener methods are empty; the animation only makes tvDistancet blink, and
        // onInternetConnectivityChanged stops and restarts it.
        animBlink.setAnimationListener(this);

        // Formatted with a dot whatever the device locale, so that parseDouble reads them back.
        df2 = new DecimalFormat(".#", DecimalFormatSymbols.getInstance(Locale.US));
        df1 = new DecimalFormat(".##", DecimalFormatSymbols.getInstance(Locale.US));
        // from shared prefrence texi compney name store in"office_name"
        officeName = sh.getString("office_name", "");

        vehicleType = sh.getString("vehical_typee", "");
        vehicleIdd = sh.getString("vehicle_idd", "");

        // The first leg is measured from this fix.
        initialLatitude = gps.getLatitude();
        initialLongitude = gps.getLongitude();
        // Handlers made here post to the main thread's looper, so timer ticks posted through them
        // may update views.
        mTimerHandler = new Handler();
        mTimerHandlerMinute = new Handler();
        tvMiles = (TextView) findViewById(R.id.tvMiles);
        tvTotal = (TextView) findViewById(R.id.tvTotal);
        tvVehicle = (TextView) findViewById(R.id.tvVehicle);
        tvDistancet = (TextView) findViewById(R.id.tvDistancet);
        tvExtraCharge = (EditText) findViewById(R.id.tvExtraCharge);
        edtWaitingTime = (EditText) findViewById(R.id.edtWaitingTime);
        edtDiscount = (EditText) findViewById(R.id.edtDiscount);
        edtWaitingCharge = (TextView) findViewById(R.id.edtWaitingCharge);
        btnFinish = (Button) findViewById(R.id.btnFinish);
        btnFinish.setOnClickListener(this);
        pgBar = (ProgressBar) findViewById(R.id.pgBar);

        tvVehicle.setText(vehicleType);

        tvDistancet.startAnimation(animBlink);

        // get current job_id from the intent extras
        try {
            // If the intent has no extras, getExtras() returns null; the NullPointerException is
            // caught and jobId stays null.
            jobId = getIntent().getExtras().getString("job_id");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The distance timer ticks at once; the minute timer ticks first after 61 seconds.
        startTimer();
        startTimerMinute();

        edtWaitingTime.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Clearing the field sends nothing. Any other change sends a new price request,
                // including the setText done by each waiting-minute tick.
                if (charSequence.length() == 0) {

                } else {
                    callVehicleTypeApi(Constants.vehicle_mileage_price, officeName, vehicleIdd, finalDistanceString);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        edtDiscount.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (charSequence.length() == 0) {
                } else {
                    // Both callbacks of the request hide the progress bar again.
                    pgBar.setVisibility(View.VISIBLE);
                    callVehicleTypeApi(Constants.vehicle_mileage_price, officeName, vehicleIdd, finalDistanceString);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        tvExtraCharge.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (charSequence.length() == 0) {
                } else {
                    pgBar.setVisibility(View.VISIBLE);
                    callVehicleTypeApi(Constants.vehicle_mileage_price, officeName, vehicleIdd, finalDistanceString);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }    // end of on create()


    //##################################### Timer Service #######################################

    // *  starting Timer

    private void startTimer() {
        // The guard stops a second call from creating another Timer while one exists.
        if (timer == null && !isTimerRunning) {
            // 30 becomes 30000 ms.
            seconds = seconds * 1000;
            TIME_PERIOD = seconds;
            //1000 Milliseconds = 1 Second
            timer = new Timer();

            initializeTimerTask();

            // A delay of 0 measures the first leg at once from the onCreate fix, then repeats
            // every 30 seconds.
            timer.schedule(timerTask, 0, TIME_PERIOD);
            isTimerRunning = true;
        }
    }

    // *
    //*  it sets the timer to calculate the distance travelled every x seconds
    // */
    private void initializeTimerTask() {
        timerTask = new TimerTask() {
            public void run() {
                // Timer threads may not touch views, so the work is handed to the main-thread
                // handler.
                mTimerHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        calculateDistanceTravelled();
                    }
                });
            }
        };
    }

    // *
    //*   after every 30 seconds it calls this method
    //*  to get location of the user by lat and long and calculate the total distance travelled
    // */


    private void calculateDistanceTravelled() {
        // A new tracker on each tick gives a fresh fix.
        GPSTracker trk = new GPSTracker(this);
        finalLatitude = trk.getLatitude();
        finalLongitude = trk.getLongitude();
        // Meters are rounded to two places, converted to miles, then rounded to one place.
        // Example: 160.934 m gives 160.93, then 0.09999, then 0.1 mile; 50 m gives 0.03, which
        // rounds to a 0.0 leg.
        finalDistanceInMiles = this.fixDecimalToOnePlaces(this.fixDecimalToTwoPlaces(distanceBetweenTwoPointsByLocationAPI(initialLatitude, initialLongitude, finalLatitude, finalLongitude)) * MILES_PER_METER);
        // Each leg is rounded before it is added, so a minute of standing still leaves this at
        // exactly 0.0.
        oneMinuteMiles = oneMinuteMiles + finalDistanceInMiles;

        // Legs are held until together they reach 0.2 miles, so slow driving in legs of 0.1 still
        // counts, while a standing car's 0.0 legs add nothing.
        heldMiles = this.fixDecimalToOnePlaces(heldMiles + finalDistanceInMiles);
        // Example: legs of 0.1 and then 0.1 make heldMiles 0.1, which is kept, and then 0.2, which
        // is added to the total and clears the hold. A single 0.3 leg goes straight in.
        if (heldMiles != 0.0 && heldMiles != 0.1) {
            totalDistanceCovered = totalDistanceCovered + heldMiles;
            heldMiles = 0.0;
            totalDistanceCovered = this.fixDecimalToOnePlaces(totalDistanceCovered);
            finalDistanceString = totalDistanceCovered + "";
            tvMiles.setText(finalDistanceString);
        }
        // The origin moves on after every leg; a held leg is kept in heldMiles.
        initialLatitude = finalLatitude;
        initialLongitude = finalLongitude;
    }


    // *
    //*   it uses the Location API
    //*  to calculate the distance in meters based on latitude and longitude
    // */
    private double distanceBetweenTwoPointsByLocationAPI(double lat1, double lng1, double lat2,
                                                         double lng2) {
        Location startPoint = new Location("point A");
        startPoint.setLatitude(lat1);
        startPoint.setLongitude(lng1);
        Location endPoint = new Location("point B");
        endPoint.setLatitude(lat2);
        endPoint.setLongitude(lng2);
        // distanceTo returns the distance in meters as a float.
        return startPoint.distanceTo(endPoint);
    }

    // *
    //*   it  implements haversine formula
    //*  to calculate the distance based on latitude and longitude
    // */
    public double distanceBetweenTwoPointsByEarthRadius(double lat1, double lon1, double lat2,
                                                        double lon2) {
        // The radius is in km, so this returns km, unlike the meters from the Location API method.
        // Example: points one degree of latitude apart give 6371 × π/180 ≈ 111.19 km.
        int R = 6371; // Radius of the earth in km
        double dLat = deg2rad(lat2 - lat1);
        double dLon = deg2rad(lon2 - lon1);
        double a =
                Math.sin(dLat / 2) * Math.sin(dLat / 2) +
                        Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2)) *
                                Math.sin(dLon / 2) * Math.sin(dLon / 2);
        // c is the central angle between the points, in radians.
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        double d = R * c; // Distance in km
        return d;
    }

    /**
     * converts decimal degrees to radians
     **/
    private double deg2rad(double deg) {
        // 180 degrees gives π.
        return deg * (Math.PI / 180);
    }

    /**
     * Stop the timer
     */
    private void stopTimerTask() {
        //stop the timer, if it's not already null
        if (timer != null) {
            // cancel stops further runs, purge drops cancelled tasks from the queue, and the reset
            // fields let startTimer pass its guard again.
            timer.cancel();
            timer.purge();
            timer = null;
            isTimerRunning = false;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Tapping outside the dialog or choosing No leaves the meter running. Yes finishes the
        // activity, and onDestroy then stops the timers.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage("Do you wish to stop the meter ?");
        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                });
        alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without these calls the timers would keep posting ticks to a destroyed activity.
        stopTimerTask();
        stopTimerTaskMinute();
        mInternetAvailabilityChecker.removeInternetConnectivityChangeListener(this);

    }

    // call distance travelled api and pass params
    public void callVehicleTypeApi(String action, String companyName, final String vehicleId, String distance) {
        // The distance is the string form of the running mileage; the server prices it for this
        // office, vehicle and job.
        Call<ResponseDistanceTravelled> call = ServiceGenerator.getService().distanceTravelled(action, companyName, vehicleId, distance, jobId);
        call.
                enqueue(new Callback<ResponseDistanceTravelled>() {
                    @Override
                    public void onResponse(Call<ResponseDistanceTravelled> call, Response<ResponseDistanceTravelled> response) {
                        pgBar.setVisibility(View.GONE);
                        // An error status has no body: the total keeps its value, as on a failure.
                        if (response.body() == null) {
                            return;
                        }
                        String status = response.body().getrESULT();
                        // Only this exact status is treated as an error and shown; any other value
                        // is taken as success.
                        if (status.equals("error msg")) {
                            Toast.makeText(Meter.this, status, Toast.LENGTH_SHORT).show();
                        } else {
                            DistanceTravelled mileageData = response.body().getdATA();
                            double waitingPrice;
                            double additionalPrice = 0.0;
                            try {
                                //get charge of 1minutes
                                double waitingMintesCharge = Integer.parseInt(mileageData.getWaitingCharges30min()) / 30.0;
                                // An empty waiting field counts as no waiting. A non-whole one
                                // throws here, and no total is shown until it holds a whole number.
                                double waitingCharge = fixDecimalToTwoPlaces((edtWaitingTime.getText().toString().equals("") ? 0 : Integer.parseInt(edtWaitingTime.getText().toString())) * waitingMintesCharge);
                                waitingPrice = waitingCharge;
                                // assign Waiting charge in current order
                                finalWaiteCharge = waitingPrice;
                                edtWaitingCharge.setText("" + waitingCharge);
                                // A non-numeric extra charge throws here; the catch below returns,
                                // so the shown total stays unchanged.
                                if (!tvExtraCharge.getText().toString().equals("")) {
                                    extraCharge = Double.parseDouble(tvExtraCharge.getText().toString());

                                } else {
                                    extraCharge = 0.0;
                                }
                                additionalPrice = mileageData.getPrice();

                            } catch (NumberFormatException e) {
                                return;
                            }
                            // add waiting price, distance price and extra price
                            totalPrice = waitingPrice + additionalPrice;
                            try {
                                totalPrice = totalPrice + extraCharge;
                                totalPrice = fixDecimalToTwoPlaces(totalPrice);
                                // If the discount text does not parse, the catch leaves tvTotal
                                // unchanged, while totalPrice already holds the undiscounted
                                // rounded sum.
                                if (edtDiscount.getText().toString().equals("")) {
                                    tvTotal.setText("" + totalPrice);
                                    discount = 0.0;
                                } else {
                                    discount = Double.parseDouble(edtDiscount.getText().toString());
                                    // The discount is a percentage: 10 off 13.5 removes 1.35 and
                                    // gives 12.15. The discounted value is not rounded again.
                                    double discountPrice = (totalPrice / 100) * discount;
                                    totalPrice = totalPrice - discountPrice;
                                    tvTotal.setText("" + totalPrice);
                                }
                            } catch (NumberFormatException e) {
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseDistanceTravelled> call, Throwable t) {
                        pgBar.setVisibility(View.GONE);
                    }
                });
    }

    // *
    //*   it converts the double value upto one decimal places
    // */
    private double fixDecimalToOnePlaces(double d) {
        // The value is rounded by formatting it with one place and parsing it back; for example
        // 2.46 gives 2.5.
        return Double.parseDouble(df2.format(d));
    }

    // *
    //*   it converts the double value upto two decimal places
    // */
    private double fixDecimalToTwoPlaces(double d) {
        // The value is rounded by formatting it with two places and parsing it back; for example
        // 13.456 gives 13.46.
        return Double.parseDouble(df1.format(d));
    }

    // *
    //*  starting Timer
    // */
    private void startTimerMinute() {
        // The same guard as in startTimer, here for the minute timer.
        if (timerMinute == null && !isTimerRunningMinute) {
            secondsMinute = secondsMinute * 1000;
            TIME_PERIOD_MINUTE = secondsMinute;
            //1000 Milliseconds = 1 Second
            timerMinute = new Timer();

            initializeTimerTaskMinute();

            // Unlike the distance timer, the first run comes after a full 61-second period.
            timerMinute.schedule(timerTaskMinute, TIME_PERIOD_MINUTE, TIME_PERIOD_MINUTE);
            isTimerRunningMinute = true;
        }
    }

    // *
    //*  Initialize the Timer Task for One Minute
    // */
    private void initializeTimerTaskMinute() {
        timerTaskMinute = new TimerTask() {
            public void run() {
                mTimerHandlerMinute.post(new Runnable() {
                    @Override
                    public void run() {
                        timerForMinuteForApiCall();
                    }
                });
            }
        };
    }

    // *
    //*  Stop the one minute timer
    // */
    private void stopTimerTaskMinute() {
        //stop the timer, if it's not already null
        if (timerMinute != null) {
            timerMinute.cancel();
            timerMinute.purge();
            timerMinute = null;
            isTimerRunningMinute = false;
        }
        if (timerTaskMinute != null) {
            timerTaskMinute.cancel();
            timerTaskMinute = null;
        }
    }



    // *
    //*  In This Method First Of All We Check If OneMinuteMiles Becomes Zero
    //*  Then The Call For Waiting Is Made And If Miles Are Not Zero Then Waiting Call Will Not Be Made
    // */
    private void timerForMinuteForApiCall() {

        // Legs are rounded to one place, so a minute with at most 0.1 mile counts as standing
        // still. Example: a field of "3" gives 180 s, plus 60 makes 240 s, shown as "4" minutes.
        // If the field is empty, waitingTime keeps its earlier seconds and gains 60.
        if (oneMinuteMiles == 0.0 || oneMinuteMiles == 0.1) {
            if (!edtWaitingTime.getText().toString().equals("")) {
                waitingTime = Integer.parseInt(edtWaitingTime.getText().toString());
                waitingTime = waitingTime * 60;
            }
            waitingTime = waitingTime + 60;
            totalWatingTime = (waitingTime / 60);
            // setText fires the waiting-time watcher, which sends its own price request besides
            // the one below.
            edtWaitingTime.setText("" + totalWatingTime);
        }
        // Cleared on every tick, so the next minute's movement is judged on its own.
        oneMinuteMiles = 0.0;
        // Every minute tick requests a fresh price, waiting or not, so the total follows the
        // growing mileage.
        callVehicleTypeApi(Constants.vehicle_mileage_price, officeName, vehicleIdd, finalDistanceString);


    }


    @Override
    protected void onStart() {
        super.onStart();
        Log.d("", "");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.d("", "");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("", "");
    }

    // call update meter fare api and pass params
    public void callUpdatemeterfare(String meterfare, String companyName, final String mJobId, String _price, String _extraCharge, String _discount, String _waitingCharges, String _waitingTime) {

        // All amounts go to the server as strings.
        Call<UpdatemeterfareResoponse> call = ServiceGenerator.getService().updatemeterfare(meterfare, companyName,
                mJobId, _price, _extraCharge, _discount, _waitingCharges, _waitingTime);
        call.
                enqueue(new Callback<UpdatemeterfareResoponse>() {
                    @Override
                    public void onResponse(Call<UpdatemeterfareResoponse> call, Response<UpdatemeterfareResoponse> response) {
                            // A missing body or empty data counts as failure; the meter stays open
                            // so Finish can be tapped again.
                            if (response.body() == null || response.body().getdATA() == null || response.body().getdATA().isEmpty()) {
                                Toast.makeText(Meter.this, "Fare can not be Updated please try again.", Toast.LENGTH_SHORT).show();
                                return;
                            }
                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Meter.this);
                                TextView title = new TextView(Meter.this);
                                // Shows totalPrice as it stands when the response arrives.
                                title.setText("\n\n" + totalPrice + "\n\n");
                                title.setGravity(Gravity.CENTER_HORIZONTAL);
                                alertDialogBuilder.setView(title);
                                alertDialogBuilder.setCancelable(true);
                                alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Hands the job id to the next screen and closes the
                                        // meter, whose onDestroy then stops the timers.
                                        Intent i = new Intent(Meter.this, CompletedActivity.class);
                                        i.putExtra("job_id", mJobId);
                                        startActivity(i);
                                        finish();
                                    }
                                });
                                AlertDialog alertDialog = alertDialogBuilder.create();
                                alertDialog.show();
                    }

                    @Override
                    public void onFailure(Call<UpdatemeterfareResoponse> call, Throwable t) {
                        Toast.makeText(Meter.this, t.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnFinish:
                try {
                    // The fields are read again here because they may have changed since the last
                    // priced response.
                    if (!tvExtraCharge.getText().toString().equals("")) {
                        extraCharge = Double.parseDouble(tvExtraCharge.getText().toString());

                    } else {
                        extraCharge = 0.0;
                    }
                    if (edtDiscount.getText().toString().equals("")) {
                        finalDiscount = 0.0;
                        // Only the empty-discount branch refreshes the display. The amount sent is
                        // the last response's totalPrice, which already has any discount applied,
                        // and finalDiscount goes as a separate value.
                        tvTotal.setText("" + totalPrice);
                    } else {
                        finalDiscount = Double.parseDouble(edtDiscount.getText().toString());
                    }
                } catch (NumberFormatException e) {
                    // such as a lone "." or "-": nothing is sent until the amount reads as a number
                    Toast.makeText(Meter.this, "Please enter a valid amount", Toast.LENGTH_SHORT).show();
                    break;
                }
                // The waiting time is sent as the field's text, in minutes.
                callUpdatemeterfare(Constants.updatemeterfare, officeName, jobId, "" + totalPrice, "" + extraCharge, "" + finalDiscount, "" + finalWaiteCharge, edtWaitingTime.getText().toString());
                break;
        }


    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onInternetConnectivityChanged(boolean isConnected) {
        // Blinking of tvDistancet shows connectivity: it stops while offline and restarts when the
        // connection returns.
        if (!isConnected) {
            tvDistancet.clearAnimation();
            Toast.makeText(this, "Internet is unavailable", Toast.LENGTH_SHORT).show();
        } else {
            tvDistancet.startAnimation(animBlink);
        }
    }
}
