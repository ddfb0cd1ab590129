// Stand-in for the Braintree Android SDK's InvalidArgumentException (com.braintreepayments.api.exceptions).
package com.braintreepayments.api.exceptions;

public class InvalidArgumentException extends Exception {

    public InvalidArgumentException(String message) {
        super(message);
    }
}
