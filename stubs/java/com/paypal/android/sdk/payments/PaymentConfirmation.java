// Stand-in for the PayPal Android SDK's PaymentConfirmation (com.paypal.android.sdk.payments): the
// approved payment that PaymentActivity hands back (only when a test has set it to paid).
package com.paypal.android.sdk.payments;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentConfirmation implements Parcelable {

    private final PayPalPayment payment;

    PaymentConfirmation(PayPalPayment payment) {
        this.payment = payment;
    }

    public PayPalPayment getPayment() {
        return payment;
    }

    /**
     * A fixed answer that ignores the payment: the PayPal SDK's confirmation also gives a client
     * block with the environment, and puts the payment's id and creation time in the response;
     * this gives only response_type payment and state approved.
     */
    public JSONObject toJSONObject() {
        try {
            return new JSONObject().put("response_type", "payment")
                    .put("response", new JSONObject().put("state", "approved"));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        payment.writeToParcel(dest, flags);
    }

    public static final Creator<PaymentConfirmation> CREATOR = new Creator<PaymentConfirmation>() {
        @Override
        public PaymentConfirmation createFromParcel(Parcel in) {
            return new PaymentConfirmation(PayPalPayment.CREATOR.createFromParcel(in));
        }

        @Override
        public PaymentConfirmation[] newArray(int size) {
            return new PaymentConfirmation[size];
        }
    };
}
