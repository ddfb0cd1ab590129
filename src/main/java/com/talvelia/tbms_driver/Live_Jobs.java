/*
 * Shows a driver's live jobs as two lists, New and Accepted, and opens a job screen when a row is
 * tapped. With a connection, the Live_Job task sends a request built from stored preferences. It
 * sorts each job in the reply's DATA array into per-field lists by job_status, writes every job to
 * the local database, and then binds two New_Job_list adapters. Without a connection, onCreate
 * reads the stored jobs back into the same lists. Constants.showNewJobs keeps the chosen tab
 * across screens, and a static TimerTask that the fetch schedules for an urgent new job repeats a
 * notification until the next onCreate cancels it.
 */
package com.talvelia.tbms_driver;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talvelia.tbms_driver.activities.ArrivedActivity;
import com.talvelia.tbms_driver.activities.CompletedActivity;
import com.talvelia.tbms_driver.activities.OnRouteActivity;
import com.talvelia.tbms_driver.activities.PickedUpActivity;
import com.talvelia.tbms_driver.utils.Constants;
import com.talvelia.tbms_driver.utils.RingtoneService;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One screen holds both job lists; the fetch, the notification timer, the two adapters and the
 * row-tap handlers all share its fields.
 */
public class Live_Jobs extends Activity {

    /**
     * Starts empty and is only replaced on the offline path, by the rows read from the database;
     * the online path never fills it.
     */
    List<LiveJobResult> mLivejobslist = new ArrayList<>();

    /**
     * Records which source last filled the lists: true after the offline path binds stored rows,
     * false after a fetch with a non-empty DATA array.
     */
    Boolean isoffline = false;

    private ProgressDialog mProgress;
    /**
     * Holds the DATA array of the last parsed reply. It stays null if no reply has been parsed,
     * and onPostExecute uses null or empty to decide whether to show the empty panel.
     */
    JSONArray menuitemArray;
    Button menu;
    TextView result_count;
    /**
     * Local store of live jobs. The fetch clears it and refills it, and the offline path reads it
     * back.
     */
    DatabaseHandler db;
    LinearLayout tvNewJob, tvAcceptedJob;
    TextView tvCountNew, tvCountAccept;
    /**
     * Static, so every Live_Jobs instance shares it. Each onCreate cancels it and replaces it with
     * a fresh task.
     */
    public static myTimerTask myTask;

    String count;
    /**
     * Default preferences that supply the base URL, driver id and office name for each request.
     */
    SharedPreferences sh;
    /**
     * Panel shown when the visible list has no rows. Its click listener also serves as a retry
     * that refetches.
     */
    LinearLayout not_available;

    //Live JOb
    ArrayList<String> job_id_1 = new ArrayList<>();
    /**
     * Each _1 list holds one field of the New jobs. Position i in every list describes the same
     * job, because each job adds one entry to every list in the same pass. The adapter reads each
     * field with get(position), so a list with fewer entries than job_id_1 would throw
     * IndexOutOfBoundsException while drawing that row.
     */
    ArrayList<String> name_1 = new ArrayList<>();
    ArrayList<String> mobile_1 = new ArrayList<>();
    ArrayList<String> job_date_1 = new ArrayList<>();
    ArrayList<String> job_time_1 = new ArrayList<>();
    ArrayList<String> pickup_1 = new ArrayList<>();
    ArrayList<String> via_1 = new ArrayList<>();
    ArrayList<String> destination_1 = new ArrayList<>();
    ArrayList<String> vehicle_type_1 = new ArrayList<>();
    ArrayList<String> payment_type_1 = new ArrayList<>();
    ArrayList<String> fare_1 = new ArrayList<>();
    ArrayList<String> note_1 = new ArrayList<>();
    ArrayList<String> flight_no_1 = new ArrayList<>();
    ArrayList<String> driver_id_1 = new ArrayList<>();
    ArrayList<String> status_1 = new ArrayList<>();
    ArrayList<String> job_status_1 = new ArrayList<>();
    ArrayList<String> caller_1 = new ArrayList<>();
    ArrayList<String> gratuity_1 = new ArrayList<>();
    ArrayList<String> carpark_1 = new ArrayList<>();
    ArrayList<String> wttime_1 = new ArrayList<>();
    ArrayList<String> waitingTimeAL_1 = new ArrayList<>();
    ArrayList<String> extras_1 = new ArrayList<>();
    ArrayList<String> luggage_1 = new ArrayList<>();
    ArrayList<String> numpeople_1 = new ArrayList<>();
    ArrayList<String> meter_1 = new ArrayList<>();
    ArrayList<String> stop1_1 = new ArrayList<>();
    ArrayList<String> stop2_1 = new ArrayList<>();
    ArrayList<String> stop3_1 = new ArrayList<>();

    ArrayList<String> NameList_1 = new ArrayList<>();
    ArrayList<String> mobilenolist_1 = new ArrayList<>();
    /**
     * Dispatch codes per New job, shown in a row view so a tap handler can read the code back from
     * the row.
     */
    ArrayList<String> dispatchlist_1 = new ArrayList<>();
    ArrayList<String> telephonelist_1 = new ArrayList<>();

    /**
     * These extra fields travel with the others and are shown in each row; they are filled in the
     * same pass, so their lengths match job_id_1.
     */
    ArrayList<String> payment_r_1 = new ArrayList<>();
    ArrayList<String> commission_f_1 = new ArrayList<>();
    ArrayList<String> child_seat_1 = new ArrayList<>();
    ArrayList<String> vehicle_chair_1 = new ArrayList<>();
    ArrayList<String> no_of_cars_1 = new ArrayList<>();
    ArrayList<String> urgent_job_1 = new ArrayList<>();



    /**
     * Each _2 list holds the same fields for Accepted jobs, with the same index alignment rule as
     * the _1 group. The declaration order differs, but every list is filled once per accepted job.
     */
    ArrayList<String> job_id_2 = new ArrayList<>();
    ArrayList<String> name_2 = new ArrayList<>();
    ArrayList<String> mobile_2 = new ArrayList<>();
    ArrayList<String> job_date_2 = new ArrayList<>();
    ArrayList<String> job_time_2 = new ArrayList<>();
    ArrayList<String> pickup_2 = new ArrayList<>();
    ArrayList<String> via_2 = new ArrayList<>();
    ArrayList<String> destination_2 = new ArrayList<>();
    ArrayList<String> vehicle_type_2 = new ArrayList<>();
    ArrayList<String> payment_type_2 = new ArrayList<>();
    ArrayList<String> fare_2 = new ArrayList<>();
    ArrayList<String> meter_2 = new ArrayList<>();
    ArrayList<String> note_2 = new ArrayList<>();
    ArrayList<String> flight_no_2 = new ArrayList<>();
    ArrayList<String> driver_id_2 = new ArrayList<>();
    ArrayList<String> status_2 = new ArrayList<>();
    ArrayList<String> job_status_2 = new ArrayList<>();
    ArrayList<String> caller_2 = new ArrayList<>();
    ArrayList<String> gratuity_2 = new ArrayList<>();
    ArrayList<String> carpark_2 = new ArrayList<>();
    ArrayList<String> wttime_2 = new ArrayList<>();
    ArrayList<String> waitingTimeAL_2 = new ArrayList<>();
    ArrayList<String> extras_2 = new ArrayList<>();
    ArrayList<String> luggage_2 = new ArrayList<>();
    ArrayList<String> numpeople_2 = new ArrayList<>();
    ArrayList<String> stop1_2 = new ArrayList<>();
    ArrayList<String> stop2_2 = new ArrayList<>();
    ArrayList<String> stop3_2 = new ArrayList<>();

    ArrayList<String> NameList_2 = new ArrayList<>();
    ArrayList<String> mobilenolist_2 = new ArrayList<>();
    ArrayList<String> dispatchlist_2 = new ArrayList<>();
    ArrayList<String> telephonelist_2 = new ArrayList<>();

    ArrayList<String> payment_r_2 = new ArrayList<>();
    ArrayList<String> commission_f_2 = new ArrayList<>();
    ArrayList<String> child_seat_2 = new ArrayList<>();
    ArrayList<String> vehicle_chair_2 = new ArrayList<>();
    ArrayList<String> no_of_cars_2 = new ArrayList<>();
    ArrayList<String> urgent_job_2 = new ArrayList<>();


    /**
     * Two lists, only one visible at a time. showNewJobs and showAcceptedJobs swap which one is
     * shown.
     */
    ListView new_job, accepted_job;
    /**
     * A fresh LiveJobResult is built for each JSON job before it is written to the store, so
     * stored rows do not share one object.
     */
    LiveJobResult livejob;



    /**
     * Each count is set to its job_id list size after every add. For example, two New and one
     * Accepted give 2 and 1, and result_count shows "3".
     */
    int newJobCount, acceptedJobCount;




    /**
     * Overwritten per job while filling the lists, so after a pass it holds the dispatch of the
     * last New or Accepted job handled.
     */
    public String dispatch = "";
    /**
     * Set only from New jobs in the fetch, so it ends up with the meter of the last New job
     * parsed.
     */
    String meter = "";
    private SwipeRefreshLayout swipeRefreshLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.live__jobs);

        db = new DatabaseHandler(this);
        sh = PreferenceManager.getDefaultSharedPreferences(this);
        // Stops RingtoneService each time this screen is created; stopping a service that is not
        // running does nothing.
        stopService(new Intent(getApplicationContext(), RingtoneService.class));
        not_available = (LinearLayout) findViewById(R.id.not_available);
        tvNewJob = (LinearLayout) findViewById(R.id.tvNewJob);
        tvCountAccept = (TextView) findViewById(R.id.tvCountAccept);
        tvAcceptedJob = (LinearLayout) findViewById(R.id.tvAcceptedJob);
        tvCountNew = (TextView) findViewById(R.id.tvCountNew);
        // Hidden at first; the tab call below and the data paths decide whether it shows.
        not_available.setVisibility(LinearLayout.INVISIBLE);
        result_count = (TextView) findViewById(R.id.result_count);

        new_job = (ListView) findViewById(R.id.list_new_job);
        accepted_job = (ListView) findViewById(R.id.list_Accepted_job);



        // A fresh task per screen creation; the one it replaces is cancelled. Scheduling happens
        // later, in the fetch, and only for urgent new jobs.
        if (myTask != null) myTask.cancel();
        myTask = new myTimerTask();

        menu = (Button) findViewById(R.id.menu);
        menu.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Live_Jobs.this, Driver_Menu.class);
                // CLEAR_TOP brings an existing Driver_Menu forward and closes the activities above
                // it in the task, instead of stacking a second menu.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        // Acts as a retry. The fetch only appends to the lists, so every list is swapped for a new
        // empty one and both counts are zeroed first; otherwise jobs already shown would appear
        // twice. The old adapters keep their old lists until onPostExecute binds new ones.
        not_available.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                //Live JOb
                job_id_1 = new ArrayList<>();
                name_1 = new ArrayList<>();
                mobile_1 = new ArrayList<>();
                job_date_1 = new ArrayList<>();
                job_time_1 = new ArrayList<>();
                pickup_1 = new ArrayList<>();
                via_1 = new ArrayList<>();
                destination_1 = new ArrayList<>();
                vehicle_type_1 = new ArrayList<>();
                payment_type_1 = new ArrayList<>();
                fare_1 = new ArrayList<>();
                note_1 = new ArrayList<>();
                flight_no_1 = new ArrayList<>();
                driver_id_1 = new ArrayList<>();
                status_1 = new ArrayList<>();
                job_status_1 = new ArrayList<>();
                caller_1 = new ArrayList<>();
                gratuity_1 = new ArrayList<>();
                carpark_1 = new ArrayList<>();
                wttime_1 = new ArrayList<>();
                waitingTimeAL_1 = new ArrayList<>();
                extras_1 = new ArrayList<>();
                luggage_1 = new ArrayList<>();
                numpeople_1 = new ArrayList<>();
                meter_1 = new ArrayList<>();
                stop1_1 = new ArrayList<>();
                stop2_1 = new ArrayList<>();
                stop3_1 = new ArrayList<>();

                NameList_1 = new ArrayList<>();
                mobilenolist_1 = new ArrayList<>();
                dispatchlist_1 = new ArrayList<>();
                telephonelist_1 = new ArrayList<>();

                payment_r_1 = new ArrayList<>();
                commission_f_1 = new ArrayList<>();
                child_seat_1 = new ArrayList<>();
                vehicle_chair_1 = new ArrayList<>();
                no_of_cars_1 = new ArrayList<>();
                urgent_job_1 = new ArrayList<>();



                job_id_2 = new ArrayList<>();
                name_2 = new ArrayList<>();
                mobile_2 = new ArrayList<>();
                job_date_2 = new ArrayList<>();
                job_time_2 = new ArrayList<>();
                pickup_2 = new ArrayList<>();
                via_2 = new ArrayList<>();
                destination_2 = new ArrayList<>();
                vehicle_type_2 = new ArrayList<>();
                payment_type_2 = new ArrayList<>();
                fare_2 = new ArrayList<>();
                meter_2 = new ArrayList<>();
                note_2 = new ArrayList<>();
                flight_no_2 = new ArrayList<>();
                driver_id_2 = new ArrayList<>();
                status_2 = new ArrayList<>();
                job_status_2 = new ArrayList<>();
                caller_2 = new ArrayList<>();
                gratuity_2 = new ArrayList<>();
                carpark_2 = new ArrayList<>();
                wttime_2 = new ArrayList<>();
                waitingTimeAL_2 = new ArrayList<>();
                extras_2 = new ArrayList<>();
                luggage_2 = new ArrayList<>();
                numpeople_2 = new ArrayList<>();
                stop1_2 = new ArrayList<>();
                stop2_2 = new ArrayList<>();
                stop3_2 = new ArrayList<>();

                NameList_2 = new ArrayList<>();
                mobilenolist_2 = new ArrayList<>();
                dispatchlist_2 = new ArrayList<>();
                telephonelist_2 = new ArrayList<>();

                payment_r_2 = new ArrayList<>();
                commission_f_2 = new ArrayList<>();
                child_seat_2 = new ArrayList<>();
                vehicle_chair_2 = new ArrayList<>();
                no_of_cars_2 = new ArrayList<>();
                urgent_job_2 = new ArrayList<>();
                newJobCount = 0;
                acceptedJobCount = 0;
                // Runs the same fetch as onCreate, without checking connectivity first; a failed
                // request ends in onPostExecute like any other.
                new Live_Job().execute();


            }
        });

        // At this point neither ListView has an adapter, so getCount is 0 and the chosen tab shows
        // the empty panel until a data path binds rows.
        if (Constants.showNewJobs) {
            showNewJobs();
        } else {
            showAcceptedJobs();
        }

        // Online, the fetch below replaces the stored live jobs once a reply arrives, so the store
        // ends up holding only the latest server set.
        if (Helper.checkInternetConnection(getApplicationContext())) {
            new Live_Job().execute();
        } else if (!Helper.checkInternetConnection(getApplicationContext())) {

            Toast toast = Toast.makeText(this, "You are using Offline Mode",
                    Toast.LENGTH_LONG);
            toast.setGravity(Gravity.BOTTOM, 0, 0);
            toast.show();

            mLivejobslist = db.getAllLiveJobs();
            Log.e("ALl Live Jobs :",""+db.getAllLiveJobs());

            // looping through all rows and adding to list
            for (int i = 0; i < mLivejobslist.size(); i++) {
                String job_status = mLivejobslist.get(i).getJobStatus();

                if (job_status.equals("New")) {
                    job_id_1.add(mLivejobslist.get(i).getJobID());
                    name_1.add(mLivejobslist.get(i).getJobName());
                    mobile_1.add(mLivejobslist.get(i).getMobileNo());
                    job_date_1.add(mLivejobslist.get(i).getJobDate());
                    job_time_1.add(mLivejobslist.get(i).getJobTime());
                    pickup_1.add(mLivejobslist.get(i).getPickUpAddress());
                    via_1.add(mLivejobslist.get(i).getViaAddress());
                    destination_1.add(mLivejobslist.get(i).getDestination());
                    vehicle_type_1.add(mLivejobslist.get(i).getVehicleType());
                    payment_type_1.add(mLivejobslist.get(i).getPaymentType());
                    fare_1.add(mLivejobslist.get(i).getFare());
                    note_1.add(mLivejobslist.get(i).getNote());
                    flight_no_1.add(mLivejobslist.get(i).getFlightno());
                    driver_id_1.add(mLivejobslist.get(i).getDriverId());
                    status_1.add(mLivejobslist.get(i).getStatus());
                    job_status_1.add(mLivejobslist.get(i).getJobStatus());
                    caller_1.add(mLivejobslist.get(i).getCaller());
                    gratuity_1.add(mLivejobslist.get(i).getGratuity());
                    carpark_1.add(mLivejobslist.get(i).getCarpark());
                    wttime_1.add(mLivejobslist.get(i).getWtTime());
                    extras_1.add(mLivejobslist.get(i).getExtras());
                    luggage_1.add(mLivejobslist.get(i).getLuggage());
                    numpeople_1.add(mLivejobslist.get(i).getNoofPeople());
                    meter_1.add(mLivejobslist.get(i).getMeter());
                    stop1_1.add(mLivejobslist.get(i).getStop1());
                    stop2_1.add(mLivejobslist.get(i).getStop2());
                    stop3_1.add(mLivejobslist.get(i).getStop3());
                    // Kept in the dispatch field and also added to dispatchlist_1, so the row can
                    // show it.
                    dispatch = mLivejobslist.get(i).getDispatch();
                    telephonelist_1.add(mLivejobslist.get(i).getTelephoneNumber());
                    dispatchlist_1.add(dispatch);
                    payment_r_1.add(mLivejobslist.get(i).getPayment_r());
                    commission_f_1.add(mLivejobslist.get(i).getCommission_f());
                    vehicle_chair_1.add(mLivejobslist.get(i).getVehicle_chair());
                    child_seat_1.add(mLivejobslist.get(i).getChild_seat());
                    no_of_cars_1.add(mLivejobslist.get(i).getNo_of_cars());
                    urgent_job_1.add(mLivejobslist.get(i).getUrgentJob());
                    waitingTimeAL_1.add(mLivejobslist.get(i).getWaitingTime());

                    Log.v("M Live job Lis :", "" + mLivejobslist);

                    // Refreshed after each New row so the count always equals job_id_1's size.
                    newJobCount = job_id_1.size();
                } else if (job_status.equals("Accepted")) {
                    job_id_2.add(mLivejobslist.get(i).getJobID());
                    name_2.add(mLivejobslist.get(i).getJobName());
                    mobile_2.add(mLivejobslist.get(i).getMobileNo());
                    job_date_2.add(mLivejobslist.get(i).getJobDate());
                    job_time_2.add(mLivejobslist.get(i).getJobTime());
                    pickup_2.add(mLivejobslist.get(i).getPickUpAddress());
                    via_2.add(mLivejobslist.get(i).getViaAddress());
                    destination_2.add(mLivejobslist.get(i).getDestination());
                    vehicle_type_2.add(mLivejobslist.get(i).getVehicleType());
                    payment_type_2.add(mLivejobslist.get(i).getPaymentType());
                    fare_2.add(mLivejobslist.get(i).getFare());
                    note_2.add(mLivejobslist.get(i).getNote());
                    flight_no_2.add(mLivejobslist.get(i).getFlightno());
                    driver_id_2.add(mLivejobslist.get(i).getDriverId());
                    status_2.add(mLivejobslist.get(i).getStatus());
                    job_status_2.add(mLivejobslist.get(i).getJobStatus());
                    caller_2.add(mLivejobslist.get(i).getCaller());
                    gratuity_2.add(mLivejobslist.get(i).getGratuity());
                    carpark_2.add(mLivejobslist.get(i).getCarpark());
                    wttime_2.add(mLivejobslist.get(i).getWtTime());
                    waitingTimeAL_2.add(mLivejobslist.get(i).getWaitingTime());
                    extras_2.add(mLivejobslist.get(i).getExtras());
                    luggage_2.add(mLivejobslist.get(i).getLuggage());
                    numpeople_2.add(mLivejobslist.get(i).getNoofPeople());
                    meter_2.add(mLivejobslist.get(i).getMeter());
                    stop1_2.add(mLivejobslist.get(i).getStop1());
                    stop2_2.add(mLivejobslist.get(i).getStop2());
                    stop3_2.add(mLivejobslist.get(i).getStop3());

                    dispatch = mLivejobslist.get(i).getDispatch();
                    telephonelist_2.add(mLivejobslist.get(i).getTelephoneNumber());
                    payment_r_2.add(mLivejobslist.get(i).getPayment_r());
                    commission_f_2.add(mLivejobslist.get(i).getCommission_f());
                    vehicle_chair_2.add(mLivejobslist.get(i).getVehicle_chair());
                    no_of_cars_2.add(mLivejobslist.get(i).getNo_of_cars());
                    urgent_job_2.add(mLivejobslist.get(i).getUrgentJob());
                    child_seat_2.add(mLivejobslist.get(i).getChild_seat());
                    dispatchlist_2.add(dispatch);

                    acceptedJobCount = job_id_2.size();

                    Log.v("M Live job Lis :", "" + mLivejobslist);

                }
            }




            // Any stored row leads here, even one with another status. In that case the adapters
            // are bound over empty lists.
            if (mLivejobslist != null && mLivejobslist.size() > 0) {

                try {
                    // The total is shown in result_count. The offline flag is set before binding,
                    // so it is set even if binding fails.
                    count = String.valueOf(newJobCount + acceptedJobCount);
                    result_count.setText(count);
                    isoffline = true;

                    // ArrayAdapter keeps the passed job_id_1 list as its backing store, so its
                    // count is that list's size. The other lists are read by the same position in
                    // getView.
                    New_Job_list job_list = new New_Job_list(this, job_id_1, name_1, mobile_1, job_date_1, job_time_1, pickup_1, via_1, destination_1, vehicle_type_1, payment_type_1, fare_1, note_1, flight_no_1, driver_id_1, status_1, job_status_1, caller_1, gratuity_1, carpark_1, wttime_1, extras_1, luggage_1, numpeople_1, meter_1, stop1_1, stop2_1, stop3_1, dispatchlist_1, telephonelist_1, payment_r_1, commission_f_1, child_seat_1, vehicle_chair_1, no_of_cars_1, urgent_job_1);
                    new_job.setAdapter(job_list);
                    tvCountNew.setText("(" + new_job.getCount() + ")");
                    new_job.setOnItemClickListener(newjobhandler);
                    Helper.getListViewSize(new_job);

                    New_Job_list job_list1 = new New_Job_list(this, job_id_2, name_2, mobile_2, job_date_2, job_time_2, pickup_2, via_2, destination_2, vehicle_type_2, payment_type_2, fare_2, note_2, flight_no_2, driver_id_2, status_2, job_status_2, caller_2, gratuity_2, carpark_2, wttime_2, extras_2, luggage_2, numpeople_2, meter_2, stop1_2, stop2_2, stop3_2, dispatchlist_2, telephonelist_2, payment_r_2, commission_f_2, child_seat_2, vehicle_chair_2, no_of_cars_2, urgent_job_2);
                    accepted_job.setAdapter(job_list1);
                    tvCountAccept.setText("(" + accepted_job.getCount() + ")");
                    accepted_job.setOnItemClickListener(acceptedjobhandler);
                    Helper.getListViewSize(accepted_job);

                } catch (Exception e) {
                }


            } else {
                // The store is empty, so the empty panel is shown.
                not_available.setVisibility(View.VISIBLE);
            }

        }

        // Tab headers only switch visibility; they do not refetch.
        tvNewJob.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showNewJobs();
            }
        });

        tvAcceptedJob.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showAcceptedJobs();
            }
        });


    }

    /**
     * Builds and posts one notification. On older releases it uses the plain constructor with the
     * message as ticker text. From Honeycomb on it uses Notification.Builder, whose title and
     * ticker are the app name and which does not use message. A tap opens Job_Detail_New on jobId.
     */
    @SuppressLint("NewApi")
    private void generateNotifocation(Context mcontext, String message, String jobId) {

        // Cast to int and used as the notification id. Calls made at least 1 ms apart get
        // different ids, so each posts a separate notification instead of replacing the last one.
        long when = System.currentTimeMillis();
        String appname = mcontext.getResources().getString(R.string.app_name);

        NotificationManager nm = (NotificationManager) mcontext.getSystemService(Context.NOTIFICATION_SERVICE);

        int currentapiVersion = Build.VERSION.SDK_INT;
        // The job id rides as the "job_id" extra, the same key the row-tap handlers use for
        // Job_Detail_New.
        Intent intent = new Intent(mcontext, Job_Detail_New.class).putExtra("job_id", jobId);

        // Request code 0, so every call updates the same PendingIntent to Job_Detail_New.
        PendingIntent launchIntent = PendingIntent.getActivity(mcontext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // The older path builds no content intent and sets no sound; only the newer path does
        // both.
        if (currentapiVersion < Build.VERSION_CODES.HONEYCOMB) {
            // A when of 0L is passed, so no posting time is set from the clock here.
            Notification simpleNotification = new Notification(R.drawable.urgent_notification, message, 0L);

            // Auto-cancel removes the notification when the user taps it.
            simpleNotification.flags = Notification.FLAG_AUTO_CANCEL;

            nm.notify((int) when, simpleNotification);
        } else {

            // setWhen(0) again leaves the clock time out; the tap opens launchIntent and
            // auto-cancel dismisses the notification.
            Notification notification = new Notification.Builder(mcontext)
                    .setContentIntent(launchIntent)
                    .setSmallIcon(R.drawable.urgent_notification)
                    .setTicker(appname)
                    .setWhen(0)
                    .setAutoCancel(true)
                    .setContentTitle(appname)
                    .build();


            // Builds an android.resource URI from the package path and the raw resource id, so the
            // custom sound plays with this notification.
            Uri sound = Uri.parse("android.resource://com.talvelia.tbms_driver/" + R.raw.jobsound);
            notification.sound = sound;
            nm.notify((int) when, notification);


        }

    }

    /**
     * Timer job that posts a notification with fixed text on each run until its Timer is
     * cancelled. job_id is the urgent new job that scheduled it.
     */
    public class myTimerTask extends TimerTask {

        /**
         * Set just before the task is scheduled; run reads it on each repeat.
         */
        String job_id;

        @Override
        public void run() {
            // Runs on the Timer's own thread, not the UI thread, and uses the application context
            // because the activity may be gone.
            generateNotifocation(getApplicationContext(), "HELLO", job_id);

        }
    }

    /**
     * Fetches live jobs off the UI thread, then binds the lists in onPostExecute. Callers must
     * pass empty lists, because doInBackground only appends.
     */
    class Live_Job extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // mProgress is shared with accept_job. It cannot be cancelled, so the screen stays
            // blocked until onPostExecute dismisses it.
            mProgress = new ProgressDialog(Live_Jobs.this);
            mProgress.setMessage("Loading....");
            mProgress.setIndeterminate(false);
            mProgress.setCancelable(false);
            mProgress.show();
        }

        @Override
        protected String doInBackground(String... args) {
            try {
                DefaultHttpClient client = new DefaultHttpClient();
                // Logs the URL with office_name not encoded, so the logged text can differ from
                // the URL actually sent.
                Log.e("Error", sh.getString("new_url_after_login", "") + "type=driver_job_details&driver_id=" + sh.getString("home_driver_id", "") + "&office_name=" + sh.getString("office_name", "") + "&device_type=android");
                HttpPost post = new HttpPost(sh.getString("new_url_after_login", "") + "type=driver_job_details&driver_id=" + sh.getString("home_driver_id", "") + "&office_name=" + URLEncoder.encode(sh.getString("office_name", ""), "UTF-8") + "&device_type=android");
                post.setHeader("content-type", "application/json");
                HttpResponse resp = client.execute(post);
                String resStr = EntityUtils.toString(resp.getEntity());
                // A body that is not JSON throws here; the catch below leaves the lists and the
                // store untouched.
                JSONObject responseobject = new JSONObject(resStr);
                Log.e("Error", responseobject.toString());

                // getJSONArray throws if DATA is missing or is not an array, so the store is only
                // cleared once a usable array exists.
                menuitemArray = responseobject.getJSONArray("DATA");
                // Only a reply with DATA replaces the stored jobs; a failed fetch keeps them.
                db.deleteAllLivejobs();

                // Any missing key throws out of the whole loop. Jobs before it stay in the lists
                // and the store, and the rest are lost, because the store was already cleared.
                for (int j = 0; j < menuitemArray.length(); j++) {
                    JSONObject jsonObj = menuitemArray.getJSONObject(j);

                    // The match is exact and case-sensitive, so statuses other than "New" and
                    // "Accepted" join neither list but are still stored below.
                    String job_status = jsonObj.getString("job_status");

                    if (job_status.equals("New")) {
                        job_id_1.add(jsonObj.getString("job_id"));
                        name_1.add(jsonObj.getString("name"));
                        mobile_1.add(jsonObj.getString("mobile"));
                        job_date_1.add(jsonObj.getString("job_date"));
                        job_time_1.add(jsonObj.getString("job_time"));
                        pickup_1.add(jsonObj.getString("pickup"));
                        via_1.add(jsonObj.getString("via_address"));
                        destination_1.add(jsonObj.getString("destination"));
                        vehicle_type_1.add(jsonObj.getString("vehicle_type"));
                        payment_type_1.add(jsonObj.getString("payment_type"));
                        fare_1.add(jsonObj.getString("fare"));
                        meter_1.add(jsonObj.getString("meter"));
                        meter = jsonObj.getString("meter");
                        note_1.add(jsonObj.getString("note"));
                        flight_no_1.add(jsonObj.getString("flight_no"));
                        driver_id_1.add(jsonObj.getString("driver_id"));
                        status_1.add(jsonObj.getString("status"));
                        job_status_1.add(jsonObj.getString("job_status"));
                        caller_1.add(jsonObj.getString("caller"));
                        gratuity_1.add(jsonObj.getString("gratuity"));
                        carpark_1.add(jsonObj.getString("car_park"));
                        wttime_1.add(jsonObj.getString("wttime"));
                        waitingTimeAL_1.add(jsonObj.getString("wttime_val"));
                        extras_1.add(jsonObj.getString("extras"));
                        luggage_1.add(jsonObj.getString("luggage"));
                        numpeople_1.add(jsonObj.getString("num_of_people"));
                        stop1_1.add(jsonObj.getString("stop1"));
                        stop2_1.add(jsonObj.getString("stop2"));
                        stop3_1.add(jsonObj.getString("stop3"));
                        telephonelist_1.add(jsonObj.getString("telephone"));
                        dispatch = jsonObj.getString("dispatch");
                        dispatchlist_1.add(dispatch);
                        payment_r_1.add(jsonObj.getString("payment_r"));
                        commission_f_1.add(jsonObj.getString("commission_f"));
                        child_seat_1.add(jsonObj.getString("child_seat"));
                        vehicle_chair_1.add(jsonObj.getString("vehicle_chair"));
                        no_of_cars_1.add(jsonObj.getString("no_of_cars"));
                        urgent_job_1.add(jsonObj.getString("urgent_job"));
                        // Kept equal to job_id_1's size after each New job.
                        newJobCount = job_id_1.size();
                    } else if (job_status.equals("Accepted")) {
                        job_id_2.add(jsonObj.getString("job_id"));
                        name_2.add(jsonObj.getString("name"));
                        mobile_2.add(jsonObj.getString("mobile"));
                        job_date_2.add(jsonObj.getString("job_date"));
                        job_time_2.add(jsonObj.getString("job_time"));
                        pickup_2.add(jsonObj.getString("pickup"));
                        via_2.add(jsonObj.getString("via_address"));
                        destination_2.add(jsonObj.getString("destination"));
                        vehicle_type_2.add(jsonObj.getString("vehicle_type"));
                        payment_type_2.add(jsonObj.getString("payment_type"));
                        fare_2.add(jsonObj.getString("fare"));
                        meter_2.add(jsonObj.getString("meter"));
                        note_2.add(jsonObj.getString("note"));
                        flight_no_2.add(jsonObj.getString("flight_no"));
                        driver_id_2.add(jsonObj.getString("driver_id"));
                        status_2.add(jsonObj.getString("status"));
                        job_status_2.add(jsonObj.getString("job_status"));
                        caller_2.add(jsonObj.getString("caller"));
                        gratuity_2.add(jsonObj.getString("gratuity"));
                        carpark_2.add(jsonObj.getString("car_park"));
                        wttime_2.add(jsonObj.getString("wttime"));
                        waitingTimeAL_2.add(jsonObj.getString("wttime_val"));
                        extras_2.add(jsonObj.getString("extras"));
                        luggage_2.add(jsonObj.getString("luggage"));
                        numpeople_2.add(jsonObj.getString("num_of_people"));
                        telephonelist_2.add(jsonObj.getString("telephone"));
                        stop1_2.add(jsonObj.getString("stop1"));
                        stop2_2.add(jsonObj.getString("stop2"));
                        stop3_2.add(jsonObj.getString("stop3"));
                        dispatch = jsonObj.getString("dispatch");
                        dispatchlist_2.add(dispatch);
                        payment_r_2.add(jsonObj.getString("payment_r"));
                        commission_f_2.add(jsonObj.getString("commission_f"));
                        child_seat_2.add(jsonObj.getString("child_seat"));
                        vehicle_chair_2.add(jsonObj.getString("vehicle_chair"));
                        no_of_cars_2.add(jsonObj.getString("no_of_cars"));
                        urgent_job_2.add(jsonObj.getString("urgent_job"));
                        // Kept equal to job_id_2's size after each Accepted job.
                        acceptedJobCount = job_id_2.size();

                    }
                    //SQLITE
                    livejob = new LiveJobResult();
                    livejob.setJobID(jsonObj.getString("job_id"));
                    livejob.setJobName(jsonObj.getString("name"));
                    livejob.setMobileNo(jsonObj.getString("mobile"));
                    livejob.setJobDate(jsonObj.getString("job_date"));
                    livejob.setJobTime(jsonObj.getString("job_time"));
                    livejob.setPickUpAddress(jsonObj.getString("pickup"));
                    livejob.setViaAddress(jsonObj.getString("via_address"));
                    livejob.setDestination(jsonObj.getString("destination"));
                    livejob.setVehicleType(jsonObj.getString("vehicle_type"));
                    livejob.setPaymentType(jsonObj.getString("payment_type"));
                    livejob.setFare(jsonObj.getString("fare"));
                    livejob.setNote(jsonObj.getString("note"));
                    livejob.setFlightno(jsonObj.getString("flight_no"));
                    livejob.setDriverId(jsonObj.getString("driver_id"));
                    livejob.setStatus(jsonObj.getString("status"));
                    livejob.setJobStatus(jsonObj.getString("job_status"));
                    livejob.setCaller(jsonObj.getString("caller"));
                    livejob.setGratuity(jsonObj.getString("gratuity"));
                    livejob.setCarpark(jsonObj.getString("car_park"));
                    livejob.setWtTime(jsonObj.getString("wttime"));
                    livejob.setMeter(jsonObj.getString("meter"));
                    livejob.setExtras(jsonObj.getString("extras"));
                    livejob.setLuggage(jsonObj.getString("luggage"));
                    livejob.setNoofPeople(jsonObj.getString("num_of_people"));
                    livejob.setStop1(jsonObj.getString("stop1"));
                    livejob.setStop2(jsonObj.getString("stop2"));
                    livejob.setStop3(jsonObj.getString("stop3"));
                    livejob.setDispatch(jsonObj.getString("dispatch"));
                    livejob.setTelephoneNumber(jsonObj.getString("telephone"));
                    livejob.setPayment_r(jsonObj.getString("payment_r"));
                    livejob.setCommission_f(jsonObj.getString("commission_f"));
                    livejob.setChild_seat(jsonObj.getString("child_seat"));
                    livejob.setVehicle_chair(jsonObj.getString("vehicle_chair"));
                    livejob.setNo_of_cars(jsonObj.getString("no_of_cars"));
                    livejob.setUrgentJob(jsonObj.getString("urgent_job"));

                    // Repeat the urgent-job notification every 10 seconds. One task serves all urgent
                    // jobs: a TimerTask can be scheduled once, and its scheduledExecutionTime is 0 until then.
                    if (jsonObj.getString("urgent_job").equalsIgnoreCase("yes") && jsonObj.getString("job_status").equalsIgnoreCase("new") && myTask.scheduledExecutionTime() == 0) {
                        myTask.job_id = jsonObj.getString("job_id");
                        Timer timer = new Timer();
                        timer.schedule(myTask, 200, 10000);
                    }

                    // Stored after the timer check, so a job whose timer setup throws is not
                    // stored.
                    db.addLiveJob(livejob);
                }


            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Throwable t) {
                t.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            mProgress.dismiss();
            try {
                // Shown even when the reply had no DATA; the counts then keep their earlier
                // values.
                count = String.valueOf(newJobCount + acceptedJobCount);
                result_count.setText(count);
                // A reply with DATA entries binds both lists; a missing or empty array just shows
                // the empty panel.
                if (menuitemArray != null && menuitemArray.length() > 0) {
                    isoffline = false;
                    New_Job_list job_list = new New_Job_list(Live_Jobs.this, job_id_1, name_1, mobile_1, job_date_1, job_time_1, pickup_1, via_1, destination_1, vehicle_type_1, payment_type_1, fare_1, note_1, flight_no_1, driver_id_1, status_1, job_status_1, caller_1, gratuity_1, carpark_1, wttime_1, extras_1, luggage_1, numpeople_1, meter_1, stop1_1, stop2_1, stop3_1, dispatchlist_1, telephonelist_1, payment_r_1, commission_f_1, child_seat_1, vehicle_chair_1, no_of_cars_1, urgent_job_1);
                    new_job.setAdapter(job_list);
                    new_job.setOnItemClickListener(newjobhandler);
                    Helper.getListViewSize(new_job);

                    New_Job_list job_list1 = new New_Job_list(Live_Jobs.this, job_id_2, name_2, mobile_2, job_date_2, job_time_2, pickup_2, via_2, destination_2, vehicle_type_2, payment_type_2, fare_2, note_2, flight_no_2, driver_id_2, status_2, job_status_2, caller_2, gratuity_2, carpark_2, wttime_2, extras_2, luggage_2, numpeople_2, meter_2, stop1_2, stop2_2, stop3_2, dispatchlist_2, telephonelist_2, payment_r_2, commission_f_2, child_seat_2, vehicle_chair_2, no_of_cars_2, urgent_job_2);
                    accepted_job.setAdapter(job_list1);
                    tvCountAccept.setText("(" + accepted_job.getCount() + ")");
                    accepted_job.setOnItemClickListener(acceptedjobhandler);
                    Helper.getListViewSize(accepted_job);

                    // With no New rows but some Accepted, the view switches to the Accepted tab.
                    // For example, 0 New and 2 Accepted hide the panel and show "(2)"; 0 and 0
                    // show the panel. If there are New rows, the current tab is kept.
                    if (new_job.getAdapter().getCount() <= 0) {
                        if (accepted_job.getAdapter().getCount() <= 0) {
                            not_available.setVisibility(LinearLayout.VISIBLE);
                        } else {
                            not_available.setVisibility(LinearLayout.GONE);
                            showAcceptedJobs();
                        }
                    } else {
                        not_available.setVisibility(LinearLayout.GONE);
                    }

                } else {

                    not_available.setVisibility(LinearLayout.VISIBLE);

                }

            } catch (Throwable t) {
            }

        }
    }

    /**
     * Opens the detail screen for a tapped New job and closes this screen.
     */
    AdapterView.OnItemClickListener newjobhandler = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // The id is read from the row's job id view, not looked up by position, so it matches
            // whatever the row displays.
            String jobId = ((TextView) view.findViewById(R.id.job_id_1)).getText().toString();
            Intent detail = new Intent(Live_Jobs.this, Job_Detail_New.class);
            detail.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            detail.putExtra("job_id", jobId);
            startActivity(detail);
            finish();


        }
    };

    /**
     * Picks a stage screen from the tapped row's dispatch code. "4" opens ArrivedActivity, "0" or
     * empty opens PickedUpActivity, "2" opens CompletedActivity, and any other value, such as "3",
     * keeps the default OnRouteActivity. The id goes along as "job_id" and this screen closes.
     */
    AdapterView.OnItemClickListener acceptedjobhandler = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            String jobId = ((TextView) view.findViewById(R.id.job_id_1)).getText().toString();
            String dispatchStatus = ((TextView) view.findViewById(R.id.dispatch)).getText().toString();
            Intent intent = new Intent(Live_Jobs.this, OnRouteActivity.class);
            // The comparisons are exact string matches, so a code with spaces around it falls
            // through to OnRouteActivity.
            if (dispatchStatus.equals("4")) {
                intent = new Intent(Live_Jobs.this, ArrivedActivity.class);
            } else if (dispatchStatus.equals("0") || dispatchStatus.equals("")) {
                intent = new Intent(Live_Jobs.this, PickedUpActivity.class);
            } else if (dispatchStatus.equals("2")) {
                intent = new Intent(Live_Jobs.this, CompletedActivity.class);
            }
            intent.putExtra("job_id", jobId);
            startActivity(intent);
            finish();


        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.live__jobs, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The settings item is consumed and does nothing else.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Shows the New list, stores the choice in the static flag so later screens and getView keep
     * it, and highlights its header. The count label only changes when there are rows; with none,
     * the empty panel shows and the label keeps its old text.
     */
    private void showNewJobs() {

        Constants.showNewJobs = true;
        new_job.setVisibility(View.VISIBLE);
        accepted_job.setVisibility(View.GONE);
        tvNewJob.setBackgroundColor(ContextCompat.getColor(this, R.color.bg_on_route));
        tvAcceptedJob.setBackgroundColor(ContextCompat.getColor(this, android.R.color.black));
        if (new_job.getCount() <= 0) {
            not_available.setVisibility(LinearLayout.VISIBLE);
        } else {
            not_available.setVisibility(LinearLayout.GONE);
            tvCountNew.setText("(" + new_job.getCount() + ")");
        }
    }

    /**
     * Mirror of showNewJobs for the Accepted list, setting the flag to false.
     */
    private void showAcceptedJobs() {
        Constants.showNewJobs = false;
        new_job.setVisibility(View.GONE);
        accepted_job.setVisibility(View.VISIBLE);
        tvNewJob.setBackgroundColor(ContextCompat.getColor(this, android.R.color.black));
        tvAcceptedJob.setBackgroundColor(ContextCompat.getColor(this, R.color.bg_on_route));
        if (accepted_job.getCount() <= 0) {
            not_available.setVisibility(LinearLayout.VISIBLE);
        } else {
            tvCountAccept.setText("(" + accepted_job.getCount() + ")");
            not_available.setVisibility(LinearLayout.GONE);
        }

    }


    /**
     * Sends an accept request for one job with an eta of 0. It then opens OnRouteActivity on
     * success or shows an alert otherwise.
     */
    class accept_job extends AsyncTask<String, String, String> {

        /**
         * msg keeps the "msg" of the last DATA element. If the request or parsing fails it stays
         * null, msg.equals then throws, and the catch in onPostExecute drops it, so neither the
         * next screen nor the alert appears.
         */
        String job_id, msg;

        accept_job(String job_id) {
            this.job_id = job_id;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgress = new ProgressDialog(Live_Jobs.this);
            mProgress.setMessage("Please wait while loading data....");
            mProgress.setIndeterminate(false);
            mProgress.setCancelable(false);
            mProgress.show();
        }

        @Override
        protected String doInBackground(String... args) {

            try {
                DefaultHttpClient client = new DefaultHttpClient();
                HttpPost post = new HttpPost(sh.getString("new_url_after_login", "") + "type=driver_job_accept&job_id="
                        + job_id + "&driver_id=" + sh.getString("home_driver_id", "") + "&office_name="
                        + URLEncoder.encode(sh.getString("office_name", ""), "UTF-8") + "&device_type=android&eta=" + 0);

                post.setHeader("content-type", "application/json");

                HttpResponse resp = client.execute(post);
                String resStr = EntityUtils.toString(resp.getEntity());

                JSONObject responseobject = new JSONObject(resStr);

                JSONArray responsearray = responseobject.getJSONArray("DATA");

                for (int i = 0; i < responsearray.length(); i++) {


                    JSONObject jsonObj = responsearray.getJSONObject(i);
                    msg = jsonObj.getString("msg");


                }


            } catch (Throwable thr) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {

            mProgress.dismiss();
            try {

                // Only the exact text "Job Accepted" counts as success; any other reply text leads
                // to the alert.
                if (msg.equals("Job Accepted")) {
                    // Sets the static flag to true, so the next time this screen opens it shows
                    // the New tab first.
                    Constants.showNewJobs = true;
                    Intent intent = new Intent(Live_Jobs.this, OnRouteActivity.class);
                    intent.putExtra("job_id", job_id);
                    startActivity(intent);
                    finish();

                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(Live_Jobs.this);
                    System.out.println("Alert builder");
                    builder.setMessage("This Job has already been accepted");
                    // The button has no action; AlertDialog closes itself when a button is
                    // pressed.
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
     * Row adapter shared by both tabs. Each instance reads one group of parallel lists by
     * position.
     */
    public class New_Job_list extends ArrayAdapter<String> {
        Activity context;
        public ArrayList<String> job_id_11;
        public ArrayList<String> name_11;
        public ArrayList<String> mobile_11;
        public ArrayList<String> job_date_11;
        public ArrayList<String> job_time_11;
        public ArrayList<String> pickup_11;
        public ArrayList<String> via_11;
        public ArrayList<String> destination_11;
        public ArrayList<String> vehicle_type_11;
        public ArrayList<String> payment_type_11;
        public ArrayList<String> fare_11;
        public ArrayList<String> note_11;
        public ArrayList<String> flight_no_11;
        public ArrayList<String> driver_id_11;
        public ArrayList<String> status_11;
        public ArrayList<String> job_status_11;
        public ArrayList<String> caller_11;
        public ArrayList<String> gratuity_11;
        public ArrayList<String> carpark_11;
        public ArrayList<String> wttime_11;
        public ArrayList<String> extras_11;
        public ArrayList<String> luggage_11;
        public ArrayList<String> numpeople_11;
        public ArrayList<String> meter_11;
        public ArrayList<String> stop1_11;
        public ArrayList<String> stop2_11;
        public ArrayList<String> stop3_11;
        public ArrayList<String> telephonelist_11;

        public ArrayList<String> payment_r_11;
        public ArrayList<String> commission_f_11;
        public ArrayList<String> child_seat_11;
        public ArrayList<String> vehicle_chair_11;
        public ArrayList<String> no_of_cars_11;
        public ArrayList<String> urgent_job_11;
        ArrayList<String> dispatchlist_11;


        public New_Job_list(Activity context, ArrayList<String> job_id_1, ArrayList<String> name_11, ArrayList<String> mobile_11,
                            ArrayList<String> job_date_11, ArrayList<String> job_time_11, ArrayList<String> pickup_11,
                            ArrayList<String> via_11, ArrayList<String> destination_11, ArrayList<String> vehicle_type_11,
                            ArrayList<String> payment_type_11, ArrayList<String> fare_11, ArrayList<String> note_11,
                            ArrayList<String> flight_no_11, ArrayList<String> driver_id_11, ArrayList<String> status_11,
                            ArrayList<String> job_status_11, ArrayList<String> caller_11, ArrayList<String> gratuity_11,
                            ArrayList<String> carpark_11, ArrayList<String> wttime_11, ArrayList<String> extras_11,
                            ArrayList<String> luggage_11, ArrayList<String> numpeople_11, ArrayList<String> meter_11,
                            ArrayList<String> stop1_11, ArrayList<String> stop2_11, ArrayList<String> stop3_11,
                            ArrayList<String> dispatchlist_11,
                            ArrayList<String> telephonelist_11, ArrayList<String> payment_r_11, ArrayList<String> commission_f_11,
                            ArrayList<String> child_seat_11, ArrayList<String> vehicle_chair_11, ArrayList<String> no_of_cars_11,
                            ArrayList<String> urgent_job_11) {
            // The id list becomes the adapter's backing list, so getCount is its size; each other
            // list must be at least that long.
            super(context, R.layout.live_job_list_row, job_id_1);
            this.context = context;

            this.dispatchlist_11 = dispatchlist_11;

            this.job_id_11 = job_id_1;
            this.name_11 = name_11;
            this.mobile_11 = mobile_11;
            this.job_date_11 = job_date_11;
            this.job_time_11 = job_time_11;
            this.pickup_11 = pickup_11;
            this.via_11 = via_11;
            this.destination_11 = destination_11;
            this.vehicle_type_11 = vehicle_type_11;
            this.payment_type_11 = payment_type_11;
            this.fare_11 = fare_11;
            this.note_11 = note_11;
            this.flight_no_11 = flight_no_11;
            this.driver_id_11 = driver_id_11;
            this.status_11 = status_11;
            this.job_status_11 = job_status_11;
            this.caller_11 = caller_11;
            this.gratuity_11 = gratuity_11;
            this.carpark_11 = carpark_11;
            this.wttime_11 = wttime_11;
            this.extras_11 = extras_11;
            this.luggage_11 = luggage_11;
            this.numpeople_11 = numpeople_11;
            this.meter_11 = meter_11;
            this.stop1_11 = stop1_11;
            this.stop2_11 = stop2_11;
            this.stop3_11 = stop3_11;
            this.telephonelist_11 = telephonelist_11;
            this.payment_r_11 = payment_r_11;
            this.commission_f_11 = commission_f_11;
            this.child_seat_11 = child_seat_11;
            this.vehicle_chair_11 = vehicle_chair_11;
            this.no_of_cars_11 = no_of_cars_11;
            this.urgent_job_11 = urgent_job_11;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = context.getLayoutInflater();
            View rowView;
            ViewHolder vh;

            // A new row finds its views once and keeps them in the tag; a recycled row gets them
            // back from the tag without another lookup.
            if (convertView == null) {
                rowView = inflater.inflate(R.layout.live_job_list_row, parent, false);
                vh = new ViewHolder();

                vh.job_id_1 = (TextView) rowView.findViewById(R.id.job_id_1);
                vh.name_1 = (TextView) rowView.findViewById(R.id.Name);
                vh.mobile_1 = (TextView) rowView.findViewById(R.id.mobile);
                vh.job_date_1 = (TextView) rowView.findViewById(R.id.date);
                vh.job_time_1 = (TextView) rowView.findViewById(R.id.time);
                vh.pickup_1 = (TextView) rowView.findViewById(R.id.pick_up);
                vh.via_1 = (TextView) rowView.findViewById(R.id.via);
                vh.destination_1 = (TextView) rowView.findViewById(R.id.destination);
                vh.vehicle_type_1 = (TextView) rowView.findViewById(R.id.vehicle_type_1);
                vh.payment_type_1 = (TextView) rowView.findViewById(R.id.payment_type);
                vh.fare_1 = (TextView) rowView.findViewById(R.id.fare);
                vh.note_1 = (TextView) rowView.findViewById(R.id.note_1);
                vh.flight_no_1 = (TextView) rowView.findViewById(R.id.flight_no_1);
                vh.job_status_1 = (TextView) rowView.findViewById(R.id.job_status_1);
                vh.driver_id_1 = (TextView) rowView.findViewById(R.id.driver_id_1);

                vh.caller_1 = (TextView) rowView.findViewById(R.id.caller_1);
                vh.gratuity_1 = (TextView) rowView.findViewById(R.id.gratuity_1);
                vh.carpark_1 = (TextView) rowView.findViewById(R.id.carpark_1);
                vh.wttime_1 = (TextView) rowView.findViewById(R.id.wttime_1);
                vh.extras_1 = (TextView) rowView.findViewById(R.id.extras_1);
                vh.luggage_1 = (TextView) rowView.findViewById(R.id.luggage_1);
                vh.numpeople_1 = (TextView) rowView.findViewById(R.id.numpeople_1);
                vh.telephone = (TextView) rowView.findViewById(R.id.telephone);
                vh.meter_1 = (TextView) rowView.findViewById(R.id.meter);
                vh.stop1 = (TextView) rowView.findViewById(R.id.txtstop1);
                vh.stop2 = (TextView) rowView.findViewById(R.id.txtstop2);
                vh.stop3 = (TextView) rowView.findViewById(R.id.txtstop3);
                vh.dispatch = (TextView) rowView.findViewById(R.id.dispatch);

                vh.payment_r = (TextView) rowView.findViewById(R.id.payment_r);
                vh.commission_f = (TextView) rowView.findViewById(R.id.commission_f);
                vh.child_seat = (TextView) rowView.findViewById(R.id.child_seat);
                vh.vehicle_chair = (TextView) rowView.findViewById(R.id.vehicle_chair);
                vh.no_of_cars = (TextView) rowView.findViewById(R.id.no_of_cars);

                vh.viaLinear = (LinearLayout) rowView.findViewById(R.id.viaRel);
                vh.linearPickUp = (LinearLayout) rowView.findViewById(R.id.linear_pickup);
                vh.linearStp1 = (LinearLayout) rowView.findViewById(R.id.linearStop1);
                vh.linearStp2 = (LinearLayout) rowView.findViewById(R.id.linearStop2);
                vh.linearStp3 = (LinearLayout) rowView.findViewById(R.id.linearStop3);
                vh.linearDestination = (LinearLayout) rowView.findViewById(R.id.linearDestination);


                rowView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
                rowView = convertView;
            }


            vh.job_id_1.setText(job_id_11.get(position).toString());
            vh.job_date_1.setText(job_date_11.get(position).toString());
            vh.job_time_1.setText(job_time_11.get(position).toString());
            vh.pickup_1.setText(pickup_11.get(position).toString());
            vh.vehicle_type_1.setText(vehicle_type_11.get(position).toString());
            vh.payment_type_1.setText(payment_type_11.get(position).toString());
            vh.fare_1.setText(fare_11.get(position).toString());
            vh.note_1.setText(note_11.get(position).toString());
            vh.flight_no_1.setText(flight_no_11.get(position).toString());
            vh.driver_id_1.setText(driver_id_11.get(position).toString());
            vh.job_status_1.setText(job_status_11.get(position).toString());
            vh.caller_1.setText(caller_11.get(position).toString());
            vh.gratuity_1.setText(gratuity_11.get(position).toString());
            vh.carpark_1.setText(carpark_11.get(position).toString());
            vh.wttime_1.setText(wttime_11.get(position).toString());
            vh.extras_1.setText(extras_11.get(position).toString());
            vh.luggage_1.setText(luggage_11.get(position).toString());
            vh.numpeople_1.setText(numpeople_11.get(position).toString());
            vh.meter_1.setText(meter_11.get(position).toString());
            vh.dispatch.setText(dispatchlist_11.get(position).toString());
            vh.telephone.setText(telephonelist_11.get(position).toString());

            vh.payment_r.setText(payment_r_11.get(position).toString());
            vh.commission_f.setText(commission_f_11.get(position).toString());
            vh.child_seat.setText(child_seat_11.get(position).toString());
            vh.vehicle_chair.setText(vehicle_chair_11.get(position).toString());
            vh.no_of_cars.setText(no_of_cars_11.get(position).toString());

            // Highlight urgent new jobs in red
            if (!urgent_job_11.get(position).toString().equalsIgnoreCase("no") && !urgent_job_11.get(position).toString().equals("") && urgent_job_11.get(position).equalsIgnoreCase("yes") && job_status_11.get(position).toString().equalsIgnoreCase("new")) {
                rowView.setBackgroundColor(Color.RED);
            } else {
                rowView.setBackgroundColor(Color.TRANSPARENT);
            }
            Log.e("New Jobs : ", urgent_job_11.get(position).toString());

            // An empty via, destination, stop, name or mobile hides its section instead of showing
            // a blank line; a filled one shows it again in a reused row.
            if (!via_11.get(position).toString().equals("")) {
                vh.via_1.setText(via_11.get(position).toString());
                vh.viaLinear.setVisibility(View.VISIBLE);
            } else {
                vh.viaLinear.setVisibility(View.GONE);
            }
            if (!destination_11.get(position).toString().equals("")) {
                vh.destination_1.setText(destination_11.get(position).toString());
                vh.linearDestination.setVisibility(View.VISIBLE);
            } else {
                vh.linearDestination.setVisibility(View.GONE);
            }
            if (!stop1_11.get(position).toString().equals("")) {
                vh.stop1.setText(stop1_11.get(position).toString());
                vh.linearStp1.setVisibility(View.VISIBLE);
            } else {
                vh.linearStp1.setVisibility(View.GONE);
            }

            if (!stop2_11.get(position).toString().equals("")) {
                vh.stop2.setText(stop2_11.get(position).toString());
                vh.linearStp2.setVisibility(View.VISIBLE);
            } else {
                vh.linearStp2.setVisibility(View.GONE);
            }

            if (!stop3_11.get(position).toString().equals("")) {
                vh.stop3.setText(stop3_11.get(position).toString());
                vh.linearStp3.setVisibility(View.VISIBLE);
            } else {
                vh.linearStp3.setVisibility(View.GONE);
            }

            if (!name_11.get(position).toString().equals("")) {
                vh.name_1.setText("Name : " + name_11.get(position).toString());
                vh.name_1.setVisibility(View.VISIBLE);
                Log.e("New Job Name : ", (name_11.get(position).toString()));
            } else {
                vh.name_1.setVisibility(View.GONE);
            }

            if (!mobile_11.get(position).toString().equals("")) {
                vh.mobile_1.setText("Mobile Number : " + mobile_11.get(position).toString());
                vh.mobile_1.setVisibility(View.VISIBLE);
                Log.e("New Jobs Mob No : ", (mobile_11.get(position).toString()));
            } else {
                vh.mobile_1.setVisibility(View.GONE);
            }

            // Every bound row reapplies the current tab, which resets list visibility, header
            // colours and the count label from the static flag.
            if (Constants.showNewJobs) {
                showNewJobs();
            } else {
                showAcceptedJobs();
            }


            return rowView;
        }

        /**
         * Holds the view references found once per inflated row, so a recycled row does not search
         * its layout again.
         */
        public class ViewHolder {
            TextView job_id_1;
            TextView name_1;
            TextView mobile_1;
            TextView job_date_1;
            TextView job_time_1;
            TextView pickup_1;
            TextView via_1;
            TextView destination_1;
            TextView vehicle_type_1;
            TextView payment_type_1;
            TextView fare_1;
            TextView note_1;
            TextView flight_no_1;
            TextView driver_id_1;
            TextView status_1;
            TextView job_status_1;
            TextView caller_1;
            TextView gratuity_1;
            TextView carpark_1;
            TextView wttime_1;
            TextView extras_1;
            TextView luggage_1;
            TextView numpeople_1;
            TextView meter_1;
            TextView stop1;
            TextView stop2;
            TextView stop3;
            TextView dispatch;
            TextView telephone;
            TextView payment_r;
            TextView commission_f;
            TextView child_seat;
            TextView vehicle_chair;

            TextView no_of_cars;
            LinearLayout linearDestination;
            LinearLayout viaLinear;
            LinearLayout linearPickUp;
            LinearLayout linearStp1;
            LinearLayout linearStp2;
            LinearLayout linearStp3;
        }

    }
}
