// Stand-in for the Stripe Android SDK's Card (com.stripe.android.model): the card details given to
// Stripe.createToken. The stand-in sends no card anywhere, so it keeps none of them.
package com.stripe.android.model;

public class Card {

    public Card(String number, Integer expMonth, Integer expYear, String cvc) {
    }
}
