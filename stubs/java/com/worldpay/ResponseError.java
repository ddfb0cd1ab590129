// Stand-in for the Worldpay Android library's ResponseError (com.worldpay): the message of a
// refused card.
package com.worldpay;

import java.io.Serializable;

public class ResponseError implements Serializable {

    private final String message;

    public ResponseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
