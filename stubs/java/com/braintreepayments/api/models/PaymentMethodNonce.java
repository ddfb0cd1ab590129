// Stand-in for the Braintree Android SDK's PaymentMethodNonce (com.braintreepayments.api.models):
// the one-time nonce that stands for a payment method.
package com.braintreepayments.api.models;

public class PaymentMethodNonce {

    private final String nonce;

    public PaymentMethodNonce(String nonce) {
        this.nonce = nonce;
    }

    public String getNonce() {
        return nonce;
    }
}
