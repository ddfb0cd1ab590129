// Stand-in for the Braintree Android SDK's PaymentMethodNonceCreatedListener (com.braintreepayments.api.interfaces).
package com.braintreepayments.api.interfaces;

import com.braintreepayments.api.models.PaymentMethodNonce;

public interface PaymentMethodNonceCreatedListener {

    void onPaymentMethodNonceCreated(PaymentMethodNonce paymentMethodNonce);
}
