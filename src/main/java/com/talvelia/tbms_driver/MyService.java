/*
 * Runs a foreground service that, every 40 seconds on a main-thread handler, reads the fused
 * provider's last known location. When the driver is logged in and a network is available, it
 * sends the latitude, longitude and an estimated speed to the location web service. onCreate posts
 * the foreground notification and prepares the location client and wake lock. onStartCommand
 * starts the polling loop once, each tick reschedules itself, and onDestroy removes the pending
 * tick. Speed comes from the distance between the fix being sent and the previous one, kept in
 * prevLatitude and prevLongitude.
 */
package com.talvelia.tbms_driver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

/**
 * Service to update driver's location
 */
public class MyService extends Service 
{
    private FusedLocationProviderClient mFusedLocationClient;

	/**
	 * Created on the main thread when the service is instantiated, so the runnable runs on the
	 * main looper, and so do the task success listeners registered without an executor.
	 */
	private Handler handler = new Handler();
    
    /**
     * Null until the first onStartCommand; a non-null value marks the polling loop as started, so
     * repeated start requests do not schedule a second loop.
     */
    private Runnable runnable = null;
    
    private SharedPreferences prefs;
    
    /**
     * Partial wake lock held only while a non-null location is being handled; it is not reference
     * counted, so one release frees it however many acquires came before.
     */
    private PowerManager.WakeLock mWakelock;
    
    /**
     * Latest coordinates recorded while logged in; being static, they are shared across instances
     * in the process and read by updateLocation and calculateSpeed.
     */
    public static double latitude;
    
    public static double longitude;
    
    /**
     * Delay between ticks, 40 s; updateLocation also uses it to scale distance per tick to
     * distance per hour, 3600000 / 40000 = 90.
     */
    private final int TIME_INTERVAL_MS = 40000;

    /**
     * -1 marks that no previous fix exists yet; calculateSpeed replaces both with the first fix
     * whose coordinates are non-zero.
     */
    private double prevLatitude = -1;
    
    private double prevLongitude = -1;

    @Override
    public IBinder onBind(Intent intent) 
    {
    	// The service is started, not bound; returning null refuses binding.
    	return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) 
    {
    	// Reloaded on each start command; the runnable and updateLocation read isLoggedIn,
    	// home_driver_id and office_name from it.
    	prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    	 
    	// Both branches return START_STICKY, so the system recreates the service if it is killed;
    	// only a call made while no loop exists schedules one.
    	if(runnable == null)
    	{
	        // Update location every 'TIME_INTERVAL_MS' milliseconds
	        setRunnable();
	        setHandler();
    	}
    	else
    	{
    		return START_STICKY;
    	}
    		return START_STICKY;
    }

    @Override
    public void onDestroy() 
    {
        if (handler != null) 
        {
            // Drops the pending tick so the loop stops; a location request already in flight can
            // still deliver its callback.
            handler.removeCallbacks(runnable);
        }
        if (mWakelock != null && mWakelock.isHeld()) 
        {
        	mWakelock.release();
        }
        
        super.onDestroy();
    }

    @Override
    public void onCreate() 
    {
        super.onCreate();

        // Foreground notification
        createNotificationChannel();

        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // PARTIAL_WAKE_LOCK keeps the CPU running while the screen may be off; the lock is only
        // created here and is acquired later in the location callback.
        mWakelock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK|PowerManager.ACQUIRE_CAUSES_WAKEUP, "myapp:My Wake Log");
        mWakelock.setReferenceCounted(false);

        // Uses the channel id "w01" registered just above; on API 26+ the channel must exist
        // before the notification is posted.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, "w01");

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.setBigContentTitle("TBMS Driver");
        bigTextStyle.bigText("Application running in background");

        mBuilder.setStyle(bigTextStyle);
        mBuilder.setWhen(System.currentTimeMillis());
        mBuilder.setSmallIcon(R.mipmap.ic_launcher);
        mBuilder.setPriority(Notification.PRIORITY_MAX);
        createNotificationChannel();
        Notification notification = mBuilder.build();
        // Promotes the service to the foreground with notification id 1, which keeps it running
        // while the app is in the background.
        startForeground(1, notification);

        // Stop here when no location permission is granted
        if (ActivityCompat.checkSelfPermission(this,android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) 
        {
            return;
       }
        
    }
    
    private void createNotificationChannel()
    {
    	   // Create the NotificationChannel, but only on API 26+
    	   if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) 
    	   {
    	       // On API 26+ the channel's IMPORTANCE_HIGH governs how the notification is shown;
    	       // the builder's PRIORITY_MAX applies on older versions.
    	       int importance = NotificationManager.IMPORTANCE_HIGH;
    	       NotificationChannel channel = new NotificationChannel("w01", "w01", importance);
    	       channel.setDescription("w01");

    	       // Register the channel with the system
    	       NotificationManager notificationManager = getSystemService(NotificationManager.class);
    	       notificationManager.createNotificationChannel(channel);
    	   }
    }
    
    private void setRunnable()
    {
        runnable = new Runnable() 
        {
            @Override
            public void run() 
            {
                // When offline, no location is fetched, but the tick is still rescheduled below,
                // so polling resumes once a network returns.
                if (isNetworkAvailable()) 
                {
                    // Without location permission no further updates are scheduled
                    if (ActivityCompat.checkSelfPermission(getApplicationContext(),android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) 
                    {
                        return;
                    }

                    PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
                    // A fresh wake lock replaces the field on every tick; the callback below and
                    // onDestroy act on whichever instance is current.
                    mWakelock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK|PowerManager.ACQUIRE_CAUSES_WAKEUP, "myapp:My Wake Log");
                    mWakelock.setReferenceCounted(false);

                    // getLastLocation returns the provider's cached fix without requesting a new
                    // one; it may be null, in which case this tick does nothing more.
                    mFusedLocationClient.getLastLocation()
                            .addOnSuccessListener(new OnSuccessListener<Location>()
                            {
                                @Override
                                public void onSuccess(Location location)
                                {
                                    if (location != null)
                                    {
                                        if (mWakelock != null && !mWakelock.isHeld())
                                        {
                                            mWakelock.acquire();
                                        }

                                        Log.e("Error", "Called");

                                        //update only when driver logged in
                                        if (prefs.getBoolean("isLoggedIn", false))
                                        {
                                            latitude = location.getLatitude();
                                            longitude = location.getLongitude();

                                            // Checked again because this callback runs some time
                                            // after the first network check.
                                            if (isNetworkAvailable())
                                            {
                                                updateLocation();
                                            }
                                        }

                                        if (mWakelock != null && mWakelock.isHeld())
                                        {
                                            mWakelock.release();
                                        }
                                    }
                                }
                            });
                    
                }
                // Posting again at the end keeps the loop going whether or not the network was up;
                // only the permission return above skips it.
                handler.postDelayed(runnable, TIME_INTERVAL_MS);
            }
        };
    }

    /**
     * Called once from onStartCommand; every later tick is scheduled by the runnable itself.
     */
    private void setHandler()
    {
        // First location update after a short delay
        handler.postDelayed(runnable, 5000);
    }

    private void updateLocation()
    {
        // Speed is whole miles per hour: 3600000 / TIME_INTERVAL_MS is integer division giving 90
        // ticks per hour, times the miles moved since the previous fix, rounded up. For example,
        // 0.42 miles gives 90 * 0.42 = 37.8, sent as 38. Calling calculateSpeed here also advances
        // the stored previous position, and missing preference values are sent as empty strings.
        String url = "http://andws.fleetapp.example/taxi_app/WebServices/WSv7_drv_loc.php?type=driver_location&driver_id=" + prefs.getString("home_driver_id", "") + "&latitude=" + latitude + "&longitude=" + longitude + "&office_name=" + prefs.getString("office_name", "") + "&device_type=android&speed="+(int)Math.ceil(3600000 / TIME_INTERVAL_MS * calculateSpeed());
        Log.e("Error",url);
        AsyncHttpClient client = new AsyncHttpClient();
        // 1500 ms timeout; a slow or failed request is dropped, and the next tick sends a fresh
        // position.
        client.setTimeout(1500);
        client.get(url, new AsyncHttpResponseHandler()
        {
            @Override
            public void onStart()
            {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response)
            {
                try
                {
                    String str = new String(response);
                    JSONObject jobj = new JSONObject(str);

                    // Only an OK result carrying a DATA object is logged; other results, parse
                    // errors and the failure callback below all end silently.
                    if (jobj.getString("RESULT").equals("OK"))
                    {
                        JSONObject dataObj = jobj.getJSONObject("DATA");
                        Log.e("Error",dataObj.getString("msg"));
                    }

                }
                catch (Exception ex)
                {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable e)
            {
            }

            @Override
            public void onRetry(int retryNo)
            {
            }

            @Override
            public void onFinish()
            {
            }
        });
    }

    private boolean isNetworkAvailable() 
    {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Available only when an active network exists and reports connected; no active network
        // yields false.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }


    /**
     * Returns the miles moved between the current and previous coordinates and makes the current
     * ones the new previous. The first call only stores a non-zero fix and returns 0, and so does
     * any call made while latitude or longitude is still 0 and no previous fix exists.
     */
    private float calculateSpeed()
    {
        float[] distance = new float[1];

        if (prevLatitude != -1 && prevLongitude != -1)
        {
            // distanceBetween writes the distance in meters into distance[0]; the array stays 0
            // when this branch is skipped.
            Location.distanceBetween(latitude, longitude, prevLatitude, prevLongitude, distance);
            prevLatitude = latitude;
            prevLongitude = longitude;
        }
        else if ((latitude != 0.0d && longitude != 0.0d))
        {
            prevLatitude = latitude;
            prevLongitude = longitude;
        }

        // 1609.34 m per mile; for example, 804.67 m gives 0.5 miles.
        float miles = distance[0] / 1609.34f;    // miles

        return (miles);
    }

}
