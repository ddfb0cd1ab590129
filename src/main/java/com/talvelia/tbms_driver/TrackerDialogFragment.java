/*
 * Shows a title-less dialog with two buttons that each send the position fixed at construction to
 * the server through the shared Retrofit service. One button asks the server for a return link. On
 * reply it opens the SMS composer addressed to the stored "number" preference, with that link as
 * the message body. The other button reports the driver's location with the stored driver id and
 * shows the server's reply text as a toast. Both read the office name from default shared
 * preferences, show the progress bar on click and dismiss the dialog when the call ends, on
 * success or failure.
 */
package com.talvelia.tbms_driver;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.talvelia.tbms_driver.network.ServiceGenerator;
import com.talvelia.tbms_driver.utils.Constants;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TrackerDialogFragment extends Dialog implements
        View.OnClickListener {


    Button viaSMS;
    Button viaSystem;
    Context mContext;
    private ProgressBar pb;
    private double lat,lng;
    String url = "";
    SharedPreferences sh;

    /**
     * The coordinates are kept as given and only turned into strings on click, so the dialog
     * always reports the position passed in here, not a later one.
     */
    public TrackerDialogFragment(@NonNull Context mContext, double lat, double lng) {
        super(mContext);
        this.mContext = mContext;
        this.lat=lat;
        this.lng=lng;
        sh = PreferenceManager.getDefaultSharedPreferences(this.mContext);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, because Android rejects window
        // features once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_alert);
        viaSMS = (Button) findViewById(R.id.viaSMS);
        pb = (ProgressBar) findViewById(R.id.pb);
        viaSystem = (Button) findViewById(R.id.viaSystem);
        viaSMS.setOnClickListener(this);
        viaSystem.setOnClickListener(this);
    }


    public void callReturnLink(String type, String latitude, String longitude, String officeName) {
        ServiceGenerator.getService().getReturnLink(type, latitude, longitude, officeName).enqueue(new Callback<ResponseUpdateLocation>() {
            @Override
            public void onResponse(Call<ResponseUpdateLocation> call, Response<ResponseUpdateLocation> response) {
                // The dialog is dismissed before the body is read, so it closes even if reading
                // the link or opening the composer throws. Any such exception is caught and
                // nothing else happens.
                try {
                    pb.setVisibility(View.GONE);
                    dismiss();
                    url = response.body().getdATA();
                    // When no number is stored, the default "0" is used as the recipient, giving
                    // the URI smsto:0.
                    Uri uri = Uri.parse("smsto:" + sh.getString("number", "0"));
                    Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                    intent.putExtra("sms_body", url);
                    mContext.startActivity(intent);
                } catch (Exception e) {
                }

            }

            @Override
            public void onFailure(Call<ResponseUpdateLocation> call, Throwable t) {
                dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.viaSMS:
                pb.setVisibility(View.VISIBLE);
                String officeName = sh.getString("office_name","");
                // String concatenation turns the doubles into text, e.g. 12.5 becomes "12.5".
                callReturnLink(Constants.return_link, "" + lat, "" + lng, officeName);
                break;
            case R.id.viaSystem:
                pb.setVisibility(View.VISIBLE);
                String id = sh.getString("home_driver_id", "");
                String officeName1 = sh.getString("office_name","");
                callUpdateLocation(Constants.update_driver_loc, "" + lat, "" + lng, id, officeName1);
                break;
            default:
                break;
        }
    }

    public void callUpdateLocation(String type, String latitude, String longitude, String driver_id, String officeName) {
        ServiceGenerator.getService().updateLocation(type, latitude, longitude, driver_id, officeName).enqueue(new Callback<ResponseUpdateLocation>() {
            @Override
            public void onResponse(Call<ResponseUpdateLocation> call, Response<ResponseUpdateLocation> response) {
                // A null body, for example from an error status, is routed to onFailure, which
                // only dismisses the dialog, so no toast is shown.
                if (response.body() == null) {
                    onFailure(call, new retrofit2.HttpException(response));
                    return;
                }
                pb.setVisibility(View.GONE);
                dismiss();
                String msg = response.body().getdATA();
                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(Call<ResponseUpdateLocation> call, Throwable t) {
                dismiss();
            }
        });
    }

}
