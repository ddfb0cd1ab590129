/*
 * Shows a dialog without a title and with two buttons that send the driver to a destination
 * address in Waze or in the Google Maps app. Each button looks up the address string when tapped,
 * using the Geocoder given to the constructor, keeps up to five matches and uses the first. Waze
 * gets coordinates when the lookup gives nonzero ones, and otherwise gets the raw address as a
 * search. If no app handles the Waze link, the Play Store page opens instead. Google Maps gets a
 * route from the constructor's latitude and longitude to the geocoded point.
 */
package com.talvelia.tbms_driver.changes;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.talvelia.tbms_driver.R;

import java.util.List;
import java.util.Locale;

public class NavigationDialogFragment extends Dialog implements View.OnClickListener {
    Button viaWaze, viaGoogleMap;
    Context mContext;
    private double latitude, longitude;
    private List<Address> address;
    private String DestinationAddress;
    private Geocoder coder;
    SharedPreferences sh;

    /**
     * latitude and longitude are the route's start for Google Maps; each button's lookup replaces
     * the address list passed in here.
     */
    public NavigationDialogFragment(@NonNull Context context, double latitude, double longitude, List<Address> address, Geocoder coder, String destinationAddress) {
        super(context);
        this.mContext = context;
        this.latitude = latitude;
        this.longitude = longitude;
        this.address = address;
        this.DestinationAddress = destinationAddress;
        this.coder = coder;
        sh = PreferenceManager.getDefaultSharedPreferences(mContext);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView, or the title bar cannot be removed.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.naviagation_dialog_alert);
        viaWaze = (Button) findViewById(R.id.viaWaze);
        viaGoogleMap = (Button) findViewById(R.id.viaGoogleMap);

        viaWaze.setOnClickListener(this);
        viaGoogleMap.setOnClickListener(this);
    }

    private void viaWazeLocationNavigation() {
        Address location = null;
        // These locals hide the fields and stay 0.0 when the lookup throws (no match makes get(0)
        // throw), which selects the address-search branch below.
        double latitude = 0.0;
        double longitude = 0.0;
        try {
            // Find address from destination address with limit 5
            address = coder.getFromLocationName(DestinationAddress, 5);
            location = address.get(0);
            latitude = location.getLatitude();
            longitude = location.getLongitude();

            Log.d("Lat", location.getLatitude() + " - " + location.getLongitude());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (latitude != 0.0 && longitude != 0.0) {
            String url;
            try {
                // Check wazze app is install or not. if install than open app else open playstore
                url = "waze://?ll=" + location.getLatitude() + "," + location.getLongitude() + "&navigate=yes&z=10";
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                mContext.startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                // ActivityNotFoundException means nothing handles waze: links, so the store page
                // opens instead.
                Intent intent =
                        new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.waze"));
                mContext.startActivity(intent);
            }
        } else {
            String url;
            try {
                // Check wazze app is install or not. if install than open app else open playstore
                url = "waze://?q=" + Uri.encode(DestinationAddress);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                mContext.startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                Intent intent =
                        new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.waze"));
                mContext.startActivity(intent);
            }
        }

    }

    private void openGoogleMap() {
        try {
            // Find address from destination address with limit 5
            address = coder.getFromLocationName(DestinationAddress, 5);
            // Unlike the Waze path, a failed lookup here has no fallback: the exception is logged
            // and a message says that nothing opens.
            Address location = address.get(0);

            double endLatitude = location.getLatitude();
            double endLongitude = location.getLongitude();

            // Locale.ENGLISH keeps dots as decimal separators in %f. saddr is the constructor's
            // position and daddr the geocoded destination, each with a label in parentheses.
            String stringUri = String.format(Locale.ENGLISH, "http://maps.google.com/maps?saddr=%f,%f(%s)&daddr=%f,%f (%s)", latitude, longitude, "Home Sweet Home", endLatitude, endLongitude, "Where the party is at");
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(stringUri));
            // Limited to the Google Maps app. Without it startActivity throws, the catch logs it,
            // and the driver is told.
            i.setPackage("com.google.android.apps.maps");
            mContext.startActivity(i);
            Log.d("Lat", location.getLatitude() + " - " + location.getLongitude());
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(mContext, "Google Maps can not be opened", Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.viaWaze:
                viaWazeLocationNavigation();
                break;
            case R.id.viaGoogleMap:
                openGoogleMap();
                break;
        }
    }
}
