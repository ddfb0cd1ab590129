/*
 * Shows a dialog where the driver enters a bid for a job, along with an estimated mileage between
 * the job's pickup and destination addresses. On creation it fetches a key from the web service,
 * then passes it with both addresses to the distance API and shows the distance of the first
 * route's first leg. The place-bid button sends the office, driver id, job id and bid through
 * acceptDriverBidEntry. When the response has a body, it shows the returned DATA, notifies an
 * optional listener and closes the dialog.
 */
package com.talvelia.tbms_driver;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.talvelia.tbms_driver.changes.MileageResponse;
import com.talvelia.tbms_driver.network.ServiceGenerator;
import com.talvelia.tbms_driver.utils.Constants;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class PlaceBidDialogFragment extends Dialog implements View.OnClickListener {
    Button btnPlaceBid, btnCancel;
    String url = "";
    private String pickupAddress = "";
    private String destinationAddress = "";
    /**
     * Distance text from the last mileage response; empty until one arrives.
     */
    private String totalMileage = "";


    EditText edtPlaceBid;
    Context mContext;
    /**
     * Identifier of the job being bid on, sent with the bid unchanged.
     */
    private String jobId;
    SharedPreferences sh;
    private TextView tvTotalMileage;
    /**
     * Optional; receives the DATA text after a successful bid and may be null.
     */
    private OnSuccessListener onSuccessListener;

    public PlaceBidDialogFragment(@NonNull Context context, String jobId, String pickupAddress, String destinationAddress) {
        super(context);
        this.mContext = context;
        this.jobId = jobId;
        // The driver id and office name for the bid are read from these default preferences at
        // click time.
        sh = PreferenceManager
                .getDefaultSharedPreferences(mContext);
        this.pickupAddress = pickupAddress;
        this.destinationAddress = destinationAddress;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must precede setContentView, because window features cannot be requested after content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.place_bid_alert);
        btnPlaceBid = findViewById(R.id.btnPlaceBid);
        tvTotalMileage = findViewById(R.id.tvTotalMileage);
        edtPlaceBid = findViewById(R.id.edtPlaceBid);
        btnCancel = findViewById(R.id.btnCancel);

        btnPlaceBid.setOnClickListener(this);
        btnCancel.setOnClickListener(this);

        // Starts the chain that fills tvTotalMileage; the bid can be placed before that chain
        // finishes.
        getGoogleKey();
    }

    public void getGoogleKey() {

        String url = "http://fleetapp.example/taxi_app/WebServices/WSv7.php?type=get_google_key";

        AsyncHttpClient client = new AsyncHttpClient();
        client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    String str = new String(response);
                    JSONObject jobj = new JSONObject(str);
                    // The "link" value is passed on as the API key for the distance request.
                    String googleKey = jobj.getString("link");

                    callMileageApi(pickupAddress, destinationAddress, googleKey);

                    Log.e("Error", jobj.toString());


                } catch (JSONException e) {
                    // Only JSON errors show a toast; an HTTP failure below is ignored, and in both
                    // cases the mileage line keeps its layout state.
                    Toast.makeText(getContext(), "Can't get Milege from Server..", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }

        });
    }

    public void callMileageApi(String OriginaddressFrom,String addressTo , String apiKey)
    {
        // Requests a DRIVING route between the two addresses, using the key obtained above.
        retrofit2.Call<MileageResponse> call = ServiceGenerator.getService().geoDistanceTravelled(OriginaddressFrom,
                addressTo,"false","DRIVING",apiKey);

        call.enqueue(new retrofit2.Callback<MileageResponse>() {
            @Override
            public void onResponse(retrofit2.Call<MileageResponse> call, retrofit2.Response<MileageResponse> response) {

                try {
                    // Takes the readable distance text of the first leg of the first route; a null
                    // body or empty routes throws, the exception is swallowed below, and the text
                    // view is left unchanged.
                    totalMileage = response.body().getRoutes().get(0).getLegs().get(0).getDistance().getText();
                    if (!totalMileage.equals(""))
                    {
                        tvTotalMileage.setVisibility(View.VISIBLE);
                        tvTotalMileage.setText("Estimated Mileage is:"+totalMileage);
                    }
                    else
                    {
                        tvTotalMileage.setVisibility(View.GONE);
                    }

                } catch (Exception e) {
                }

            }

            @Override
            public void onFailure(retrofit2.Call<MileageResponse> call, Throwable t) {

            }
        });

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btnPlaceBid:

                String mDriverId = sh.getString("home_driver_id", "");
                String mOfficeName = sh.getString("office_name", "");
                // The raw text is checked, so only a completely empty field is rejected; a bid of
                // spaces passes through.
                if (edtPlaceBid.getText().toString().equals("")) {
                    Toast.makeText(mContext, "please Enter Bid", Toast.LENGTH_SHORT).show();
                } else {
                    acceptDriverBidEntry(mOfficeName, Constants.AcceptDriverBidEntry, mDriverId, jobId, edtPlaceBid.getText().toString());
                }
                break;
            case R.id.btnCancel:
                dismiss();

                break;
        }
    }


    public void acceptDriverBidEntry(String office_name, String type, String driver_id, String job_id, String bid) {

        retrofit2.Call<ResponseUpdateLocation> responseCall = ServiceGenerator.getService().acceptDriverBidEntry(office_name, type, driver_id, job_id, bid);

        responseCall.enqueue(new retrofit2.Callback<ResponseUpdateLocation>() {

            @Override
            public void onResponse(retrofit2.Call<ResponseUpdateLocation> call, retrofit2.Response<ResponseUpdateLocation> response) {
                // A response without a body, as Retrofit gives for a non-2xx status, is routed
                // into onFailure, so both cases show the same toast.
                if (response.body() == null) {
                    onFailure(call, new retrofit2.HttpException(response));
                    return;
                }

                String mData = response.body().getdATA();

                Toast.makeText(mContext, mData, Toast.LENGTH_SHORT).show();
                if (onSuccessListener != null) {
                    onSuccessListener.onSuccess(mData);
                }
                // The dialog closes only on success; on failure it stays open so the bid can be
                // sent again.
                dismiss();
            }

            @Override
            public void onFailure(retrofit2.Call<ResponseUpdateLocation> call, Throwable t) {
                Toast.makeText(mContext, t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    public OnSuccessListener getOnSuccessListener() {
        return onSuccessListener;
    }

    public void setOnSuccessListener(OnSuccessListener onSuccessListener) {
        this.onSuccessListener = onSuccessListener;
    }

    /**
     * Lets the host screen react to a placed bid; it receives the server's DATA text.
     */
    public interface OnSuccessListener {
        void onSuccess(String response);
    }
}
