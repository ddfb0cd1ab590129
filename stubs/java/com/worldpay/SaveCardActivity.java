// Stand-in for the Worldpay Android library's SaveCardActivity (com.worldpay): the card screen
// finishes at once, cancelled. Only a test can make it hand back a card token.
package com.worldpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SaveCardActivity extends Activity {

    public static final int RESULT_RESPONSE_CARD = 10000;
    public static final String EXTRA_RESPONSE_CARD = "com.worldpay.ResponseCard";

    /** Tests only: when true the screen hands back this card. Default false: cancelled. */
    public static boolean paid = false;
    public static final ResponseCard PAID_CARD = new ResponseCard("TEST_SU_token", "Test Holder", "VISA", "GB");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (paid) {
            setResult(RESULT_RESPONSE_CARD, new Intent().putExtra(EXTRA_RESPONSE_CARD, PAID_CARD));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
