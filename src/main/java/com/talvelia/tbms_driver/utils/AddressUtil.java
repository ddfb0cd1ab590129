/*
 * Runs Google Places and Geocoder lookups in AsyncTasks and passes the results to listener
 * callbacks, which run on the main thread in onPostExecute. findAddress fetches autocomplete
 * predictions and findPlaceDetail fetches one Place by id; both report through
 * OnAddressFindListener, which only the two-argument constructor sets. findCurrentAddress
 * reverse-geocodes a coordinate into its first address line and reports it through
 * OnCurrentAddressFindListener. Each lookup swallows its own exceptions, so a failure reaches the
 * listener as null or as no call at all, never as an error. showProgressDialog and
 * cancelProgressDialog share a single dialog field.
 */
package com.talvelia.tbms_driver.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;

import com.talvelia.tbms_driver.R;

import java.util.List;
import java.util.Locale;

import se.walkercrou.places.GooglePlaces;
import se.walkercrou.places.Place;
import se.walkercrou.places.Prediction;

public class AddressUtil {
    Context mContext;
    OnAddressFindListener onAddressFindListener;
    /**
     * Holds the most recent autocomplete task, which findAddress and cancelAddressReq cancel
     * before replacing or clearing, so only one prediction request stays live.
     */
    FindNearAddress findNearAddress;
    FindCurrentAddress findCurrentAddress;
    FindLatLngFromZip findLatLngFromZip;
    OnCurrentAddressFindListener onCurrentAddressFindListener;
    /**
     * Shared by showProgressDialog and cancelProgressDialog, and null while no dialog is up.
     */
    public ProgressDialog pDialog;


    public AddressUtil(Context context, OnAddressFindListener onAddressFindListener) {
        mContext = context;
        this.onAddressFindListener = onAddressFindListener;
        // This instance is never executed; the first findAddress cancels it and replaces it.
        findNearAddress = new FindNearAddress();
    }

    public AddressUtil(Context context) {
        this.mContext = context;
    }

    public void findAddress(String address) {
        if (findNearAddress != null) {
            // An AsyncTask can execute only once, so each query needs a new instance. cancel(true)
            // interrupts the previous lookup and routes it to onCancelled instead of
            // onPostExecute, which keeps stale predictions from reaching the listener.
            findNearAddress.cancel(true);
        }
        findNearAddress = null;
        findNearAddress = new FindNearAddress();
        findNearAddress.execute(address);
    }

    public void cancelAddressReq() {
        if (findNearAddress != null) {
            findNearAddress.cancel(true);
            findNearAddress = null;
        }
    }

    /**
     * Overwrites any earlier listener, so a lookup that is still pending reports to this newest
     * listener.
     */
    public void findCurrentAddress(double lat, double lng, OnCurrentAddressFindListener onCurrentAddressFindListener) {
        this.onCurrentAddressFindListener = onCurrentAddressFindListener;
        findCurrentAddress = new FindCurrentAddress(lat, lng);
        findCurrentAddress.execute();
    }


    /**
     * No reference is kept, so detail requests cannot be cancelled and several can overlap.
     */
    public void findPlaceDetail(String placeId) {
        new FindPlaceDetail().execute(placeId);
    }


    private class FindPlaceDetail extends AsyncTask<String, Void, String> {
        Place place;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                String placeId = params[0];
                GooglePlaces googlePlaces = new GooglePlaces(mContext.getResources().getString(R.string.places_api_key));
                // If anything fails, place stays null, and onPostExecute still hands that null to
                // OnPlaceDetail.
                place = googlePlaces.getPlaceById(placeId);

            } catch (final Exception ex) {


            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            onAddressFindListener.OnPlaceDetail(place);
        }
    }


    public class FindCurrentAddress extends AsyncTask<String, Void, String> {

        double lat = 0;
        double lng = 0;
        String currentAddress;

        FindCurrentAddress(double lat, double lng) {
            this.lat = lat;
            this.lng = lng;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {
            try {
                Geocoder geocoder = new Geocoder(mContext, Locale.getDefault());
                List<Address> addresses = geocoder.getFromLocation(lat, lng, 1);
                // When nothing matches, the list is empty, get(0) throws, and currentAddress stays
                // null, so the listener gets null together with the original lat and lng.
                currentAddress = addresses.get(0).getAddressLine(0);

            } catch (Exception e) {

            }
            return null;
        }

        @Override
        protected void onPostExecute(String addressText) {
            if (onCurrentAddressFindListener != null) {
                onCurrentAddressFindListener.OnAddressFind(currentAddress, lat, lng);
            }
        }
    }


    public class FindLatLngFromZip extends AsyncTask<String, Void, String> {
        String mZipCode = "";
        double lat = 0;
        double lng = 0;
        String currentAddress;


        FindLatLngFromZip(String mZipCode) {
            this.mZipCode = mZipCode;
        }

        @Override
        protected void onPreExecute() {
            // The dialog is not cancelable, so the user waits until onPostExecute dismisses it.
            showProgressDialog(mContext, "Please wait..");
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                Geocoder geoCoder = new Geocoder(
                        mContext, Locale.getDefault());

                // The result stays in lat and lng; if the lookup fails, both remain 0.
                List<Address> address = geoCoder.getFromLocationName(mZipCode, 1);

                lat = address.get(0).getLatitude();
                lng = address.get(0).getLongitude();
            } catch (Exception e) {

            }
            return null;
        }

        @Override
        protected void onPostExecute(String addressText) {
            cancelProgressDialog();
        }
    }


    public class FindNearAddress extends AsyncTask<String, Void, String> {
        List<Prediction> tempData;


        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {
            try {
                String address = params[0];
                GooglePlaces googlePlaces = new GooglePlaces(mContext.getString(R.string.places_api_key));
                tempData = googlePlaces.getPlacePredictions(address);
            } catch (Exception ex) {

            }
            return null;
        }

        @Override
        protected void onPostExecute(String addressText) {
            // A failed request leaves tempData null, and then the listener is not called at all.
            if (tempData != null && !isCancelled()) {
                onAddressFindListener.OnAddressFind(tempData);
            }
        }
    }


    public void showProgressDialog(final Context context, String message) {
        try {
            // An existing dialog is reused, so repeated calls change its message instead of
            // stacking dialogs, and it stays tied to the context of its first call.
            if (pDialog == null) {
                pDialog = new ProgressDialog(context);
            }
            pDialog.setMessage(message);
            pDialog.setCancelable(false);
            pDialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void cancelProgressDialog() {
        try {
            if (pDialog != null) {
                pDialog.dismiss();
            }
            // Cleared so that the next showProgressDialog builds a fresh dialog for its own
            // context.
            pDialog = null;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
