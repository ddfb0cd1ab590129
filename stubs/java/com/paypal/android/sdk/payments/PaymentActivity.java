// Stand-in for the PayPal Android SDK's PaymentActivity (com.paypal.android.sdk.payments): the
// payment screen finishes at once, cancelled. Only a test can make it approve the payment.
package com.paypal.android.sdk.payments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PaymentActivity extends Activity {

    public static final String EXTRA_PAYMENT = "com.paypal.android.sdk.payments.PaymentActivity.EXTRA_PAYMENT";
    public static final String EXTRA_RESULT_CONFIRMATION = "com.paypal.android.sdk.paymentConfirmation";
    public static final int RESULT_EXTRAS_INVALID = 2;

    /** Tests only: when true the payment given in EXTRA_PAYMENT is approved. Default false: cancelled. */
    public static boolean paid = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PayPalPayment payment = getIntent().getParcelableExtra(EXTRA_PAYMENT);
        if (!paid) {
            setResult(RESULT_CANCELED);
        } else if (payment == null) {
            setResult(RESULT_EXTRAS_INVALID);
        } else {
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_RESULT_CONFIRMATION, new PaymentConfirmation(payment)));
        }
        finish();
    }
}
