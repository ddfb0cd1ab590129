// Stand-in for Braintree Drop-in's DropInActivity (com.braintreepayments.api.dropin): the payment
// screen finishes at once, cancelled. Only a test can make it hand back a nonce.
package com.braintreepayments.api.dropin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.braintreepayments.api.models.PaymentMethodNonce;

public class DropInActivity extends Activity {

    public static final String EXTRA_ERROR = "com.braintreepayments.api.dropin.EXTRA_ERROR";
    static final String EXTRA_CLIENT_TOKEN = "com.braintreepayments.api.dropin.EXTRA_CLIENT_TOKEN";

    /** Tests only: when true the screen hands back this nonce. Default false: cancelled. */
    public static boolean paid = false;
    public static final String PAID_NONCE = "fake-valid-nonce";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (paid) {
            setResult(RESULT_OK, new Intent().putExtra(DropInResult.EXTRA_DROP_IN_RESULT,
                    new DropInResult(new PaymentMethodNonce(PAID_NONCE))));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
