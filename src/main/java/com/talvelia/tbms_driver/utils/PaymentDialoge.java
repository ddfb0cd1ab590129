/*
 * Shows a dialog with no title bar, one price field and an OK button. An empty entry shows a toast
 * and leaves the dialog open. Otherwise the dialog closes and the trimmed text goes to the
 * listener, and the price is dropped if no listener was set before OK.
 */
package com.talvelia.tbms_driver.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.talvelia.tbms_driver.R;

/**
 * Asks the driver for the fare when the server has no price for the job.
 */
public class PaymentDialoge extends Dialog {
    private OnSuccessListener onSuccessListener;

    public PaymentDialoge(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because a window feature cannot be requested once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_payment);
        final EditText edtPrice = (EditText) findViewById(R.id.edtPrice);
        Button btnOk = (Button) findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text is trimmed, so "  " counts as empty and " 12 " is passed on as "12". It
                // is not checked to be a number.
                String price = edtPrice.getText().toString().trim();
                if (price.equals("")) {
                    Toast.makeText(getContext(), "Please enter the price", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The dialog closes before the listener runs, so the listener runs with the dialog
                // already gone.
                dismiss();
                if (onSuccessListener != null) {
                    onSuccessListener.onSuccess(price);
                }
            }
        });
    }

    public void setOnSuccessListener(OnSuccessListener onSuccessListener) {
        this.onSuccessListener = onSuccessListener;
    }

    public interface OnSuccessListener {
        void onSuccess(String price);
    }
}
