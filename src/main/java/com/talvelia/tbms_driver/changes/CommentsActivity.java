/*
 * Runs a booking form. Pickup and destination suggest places as the driver types, the vehicle
 * spinner is filled from the office's vehicle types, and the Add button sends the booking. The
 * office name and home_driver_id are read from default SharedPreferences, so an empty string is
 * sent if they were never stored. Both requests use the shared ServiceGenerator service, whose
 * callbacks run on the main thread and can touch views directly. A booking is sent only when
 * pickup has text, and a progress dialog covers the form until the reply or the failure arrives.
 */
package com.talvelia.tbms_driver.changes;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.talvelia.tbms_driver.AlertDialogManager;
import com.talvelia.tbms_driver.R;
import com.talvelia.tbms_driver.network.ServiceGenerator;
import com.talvelia.tbms_driver.utils.AddressUtil;
import com.talvelia.tbms_driver.utils.Constants;
import com.talvelia.tbms_driver.utils.OnAddressFindListener;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import se.walkercrou.places.Place;
import se.walkercrou.places.Prediction;

/**
 * The driver's add-booking form (Driver_Menu's add-booking button). The booking goes to the
 * office through APIService.addBooking; the reply's msg is shown.
 */
public class CommentsActivity extends Activity {

    AutoCompleteTextView pickup, destination;
    EditText jobDate, jobTime, name, mobile, fare, note;
    Spinner vehicleType;
    Button addBooking;
    SharedPreferences sh;
    /**
     * A new dialog is made on each sendBooking, and that call's callback dismisses it.
     */
    private ProgressDialog mProgress;
    AlertDialogManager alert = new AlertDialogManager();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comments);
        // Read before the vehicle request below, which sends office_name.
        sh = PreferenceManager.getDefaultSharedPreferences(this);
        pickup = (AutoCompleteTextView) findViewById(R.id.pickup);
        destination = (AutoCompleteTextView) findViewById(R.id.destination);
        jobDate = (EditText) findViewById(R.id.job_date);
        jobTime = (EditText) findViewById(R.id.job_time);
        name = (EditText) findViewById(R.id.name);
        mobile = (EditText) findViewById(R.id.mobile_no);
        fare = (EditText) findViewById(R.id.fare);
        note = (EditText) findViewById(R.id.note);
        vehicleType = (Spinner) findViewById(R.id.vehicle_type);
        addBooking = (Button) findViewById(R.id.add_booking);

        // Each field gets its own AddressUtil and watcher, so pickup predictions never fill the
        // destination list.
        suggestPlaces(pickup);
        suggestPlaces(destination);

        // The spinner stays empty until a reply arrives, and it stays empty if the request fails.
        ServiceGenerator.getService().vehicleTypeAPI(Constants.vehicle_type, sh.getString("office_name", ""))
                .enqueue(new Callback<ResponseVehicle>() {
                    @Override
                    public void onResponse(Call<ResponseVehicle> call, Response<ResponseVehicle> response) {
                        ArrayList<String> types = new ArrayList<String>();
                        // A missing body or DATA list ends the loop. The types gathered so far,
                        // possibly none, still go to the spinner.
                        try {
                            for (ResponseVehicle.Vehicle v : response.body().getdATA()) {
                                types.add(v.getVehicleType());
                            }
                        } catch (Exception e) {
                        }
                        vehicleType.setAdapter(new ArrayAdapter<String>(CommentsActivity.this,
                                android.R.layout.simple_spinner_dropdown_item, types));
                    }

                    @Override
                    public void onFailure(Call<ResponseVehicle> call, Throwable t) {
                    }
                });

        addBooking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // length() counts every character, so a pickup of only spaces still passes this
                // check.
                if (pickup.length() != 0) {
                    sendBooking();
                } else {
                    alert.showAlertDialog(CommentsActivity.this, "Warning", "Please Enter Pickup", false);
                    pickup.requestFocus();
                }
            }
        });
    }

    /**
     * Each typed change asks AddressUtil for place predictions and offers them under the field.
     */
    private void suggestPlaces(final AutoCompleteTextView field) {
        // The listener runs when AddressUtil returns predictions, and only each prediction's
        // description text is offered.
        final AddressUtil addressUtil = new AddressUtil(this, new OnAddressFindListener() {
            @Override
            public void OnAddressFind(List<Prediction> list) {
                ArrayList<String> places = new ArrayList<String>();
                for (Prediction p : list) {
                    places.add(p.getDescription());
                }
                field.setAdapter(new ArrayAdapter<String>(CommentsActivity.this,
                        android.R.layout.simple_dropdown_item_1line, places));
                // The dropdown opens only if the field still has focus, so results that arrive
                // after the driver has moved on do not pop up.
                if (field.hasFocus()) {
                    field.showDropDown();
                }
            }

            @Override
            public void OnPlaceDetail(Place place) {
            }
        });
        field.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // isPerformingCompletion is true while a chosen suggestion is written into the
                // field, which would otherwise start a new lookup. Text shorter than 3 characters,
                // such as "ab", starts no lookup.
                if (!field.isPerformingCompletion() && s.length() >= 3) {
                    addressUtil.findAddress(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void sendBooking() {
        // The dialog cannot be cancelled, so the form underneath takes no taps until a callback
        // dismisses it.
        mProgress = new ProgressDialog(this);
        mProgress.setMessage("Please wait...");
        mProgress.setIndeterminate(false);
        mProgress.setCancelable(false);
        mProgress.show();

        // getSelectedItem is null while the spinner has no types, and the vehicle type is then
        // sent as null.
        Object vehicle = vehicleType.getSelectedItem();
        // Parameters the form does not ask for stay null, and Retrofit leaves them out.
        ServiceGenerator.getService().addBooking("add_booking", sh.getString("home_driver_id", ""), Constants.deviceType,
                jobDate.getText().toString(), sh.getString("office_name", ""), jobTime.getText().toString(),
                vehicle == null ? null : vehicle.toString(), name.getText().toString(), mobile.getText().toString(),
                fare.getText().toString(), pickup.getText().toString(), null, destination.getText().toString(),
                null, note.getText().toString(), null, null, null, null, null, null, null, null, null, null, null,
                null, null, null, null, null, null, null, null, null, null, null)
                .enqueue(new Callback<AddBookingWebResponse>() {
                    @Override
                    public void onResponse(Call<AddBookingWebResponse> call, Response<AddBookingWebResponse> response) {
                        // Dismissed first, so the form can be used again whatever the reply holds.
                        mProgress.dismiss();
                        try {
                            // Retrofit also calls onResponse for HTTP error replies, which have no
                            // body. A null body or DATA skips the toast.
                            Toast.makeText(CommentsActivity.this, response.body().getdATA().getMsg(), Toast.LENGTH_LONG).show();
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onFailure(Call<AddBookingWebResponse> call, Throwable t) {
                        // A network or parse failure only closes the dialog, and the form keeps
                        // its input so the driver can try again.
                        mProgress.dismiss();
                    }
                });
    }
}
