/*
 * Collects the card number, expiry month and year, and CVC. It builds a Stripe Card from them and
 * asks Stripe for a token using the key from PaymentType. A listener has to be set before Pay is
 * tapped to receive the token; without one the progress dialog is closed and the token goes
 * nowhere. The form handles one payment attempt per tap.
 */
package com.talvelia.tbms_driver;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.stripe.android.Stripe;
import com.stripe.android.TokenCallback;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;
import com.talvelia.tbms_driver.changes.PaymentType;

/**
 * Card form for an office that takes payment through Stripe. The office's key comes in
 * PaymentType. Pay makes a card token; on success the form closes and the token goes to the
 * listener together with the still open progress dialog, which the listener dismisses. A refused
 * card is shown as a toast and the form stays.
 */
public class StripeDialogue extends Dialog implements View.OnClickListener {

    public interface OnSuccessListener {
        void onSuccess(Token token, ProgressDialog pDialog);
    }

    Context mContext;
    private PaymentType paymentType;
    private OnSuccessListener onSuccessListener;
    private EditText etCardNumber, etExpMonth, etExpYear, etCvc;

    public StripeDialogue(Context mContext, double lat, double lng, PaymentType paymentType) {
        super(mContext);
        this.mContext = mContext;
        this.paymentType = paymentType;
    }

    public void setOnSuccessListener(OnSuccessListener onSuccessListener) {
        this.onSuccessListener = onSuccessListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Card payment");
        setContentView(R.layout.dialog_stripe);
        etCardNumber = (EditText) findViewById(R.id.etCardNumber);
        etExpMonth = (EditText) findViewById(R.id.etExpMonth);
        etExpYear = (EditText) findViewById(R.id.etExpYear);
        etCvc = (EditText) findViewById(R.id.etCvc);
        findViewById(R.id.btnPay).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Card card;
        try {
            // Integer.valueOf throws NumberFormatException for an empty or non-numeric month or
            // year, such as "" or "1a", which leads to the toast. The card number and CVC are
            // passed on as text without checks here.
            card = new Card(etCardNumber.getText().toString(), Integer.valueOf(etExpMonth.getText().toString()),
                    Integer.valueOf(etExpYear.getText().toString()), etCvc.getText().toString());
        } catch (NumberFormatException e) {
            Toast.makeText(mContext, "Please enter the card details", Toast.LENGTH_SHORT).show();
            return;
        }
        // A new non-cancelable dialog is made for each tap, and it blocks further taps until a
        // callback ends it.
        final ProgressDialog pDialog = new ProgressDialog(mContext);
        pDialog.setMessage("Please wait...");
        pDialog.setCancelable(false);
        pDialog.show();
        new Stripe(mContext, paymentType.getPrivateKey()).createToken(card, new TokenCallback() {
            @Override
            public void onSuccess(Token token) {
                // Closes only the card form. The progress dialog is its own window, so it stays on
                // screen, and closing it becomes the listener's job.
                dismiss();
                if (onSuccessListener != null) {
                    onSuccessListener.onSuccess(token, pDialog);
                } else {
                    pDialog.dismiss();
                }
            }

            @Override
            public void onError(Exception error) {
                // The form stays open after an error, so the driver can correct the card and tap
                // Pay again.
                pDialog.dismiss();
                Toast.makeText(mContext, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
