/*
 * Shows a dialog with no title bar, the fare and three payment buttons, and one onClick handles
 * all three. A tap sends the office name from default SharedPreferences, the job id, the button's
 * label and the fare through the shared ServiceGenerator service. A reply other than "OK" or a
 * network failure shows a toast and leaves the dialog open for another tap.
 */
package com.talvelia.tbms_driver.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.talvelia.tbms_driver.R;
import com.talvelia.tbms_driver.network.ServiceGenerator;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shows the fare and asks how the customer paid (Cash, Card or Account). The choice goes to the
 * server as payments_buttons; on RESULT "OK" its DATA text is handed to the listener.
 */
public class PaymentTypeDialoge extends Dialog implements View.OnClickListener {
    private String jobId;
    /**
     * Shown as "Fare: " + price and sent as the amount, so the shown fare and the sent fare are
     * always the same text.
     */
    private String price;
    private OnSuccessListener onSuccessListener;

    public PaymentTypeDialoge(Context context, String jobId, String price) {
        super(context);
        this.jobId = jobId;
        this.price = price;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because a window feature cannot be requested once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_payment_type);
        ((TextView) findViewById(R.id.tvPrice)).setText("Fare: " + price);
        ((Button) findViewById(R.id.btnCash)).setOnClickListener(this);
        ((Button) findViewById(R.id.btnCard)).setOnClickListener(this);
        ((Button) findViewById(R.id.btnAccount)).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The button's label is the payment method that is sent, so a label changed in
        // dialog_payment_type changes what the server receives.
        String paymentMethod = ((Button) view).getText().toString();
        SharedPreferences sh = PreferenceManager.getDefaultSharedPreferences(getContext());
        ServiceGenerator.getService().paymentButtons(sh.getString("office_name", ""), Constants.payments_buttons,
                "yes", jobId, paymentMethod, price).enqueue(new Callback<PaymentButtonResponse>() {
            @Override
            public void onResponse(Call<PaymentButtonResponse> call, Response<PaymentButtonResponse> response) {
                PaymentButtonResponse body = response.body();
                // The constant comes first, so a null RESULT counts as not OK and does not throw.
                if (!"OK".equals(body.getrESULT())) {
                    // DATA is the same field that carries the success text below. Here it is shown
                    // as the error message.
                    Toast.makeText(getContext(), body.getdATA(), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The dialog is dismissed only on an OK result, and before the listener is called.
                dismiss();
                if (onSuccessListener != null) {
                    onSuccessListener.onSuccess(body.getdATA());
                }
            }

            @Override
            public void onFailure(Call<PaymentButtonResponse> call, Throwable t) {
                // A network or parse failure keeps the dialog open, so the driver can tap a button
                // again.
                Toast.makeText(getContext(), t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void setOnSuccessListener(OnSuccessListener onSuccessListener) {
        this.onSuccessListener = onSuccessListener;
    }

    public interface OnSuccessListener {
        void onSuccess(String message);
    }
}
