// Stand-in for the Stripe Android SDK's Stripe client (com.stripe.android): every card is
// declined; the callback hears of it on the main thread. Only a test can make it issue a token.
package com.stripe.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

public class Stripe {

    /** Tests only: when true every card gets a token with this id. Default false: declined. */
    public static boolean paid = false;
    public static final String PAID_TOKEN_ID = "tok_test";

    public Stripe(Context context, String publishableKey) {
    }

    public void createToken(Card card, final TokenCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (paid) {
                    callback.onSuccess(new Token(PAID_TOKEN_ID));
                } else {
                    callback.onError(new Exception("Your card was declined."));
                }
            }
        });
    }
}
