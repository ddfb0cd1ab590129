// Stand-in for the Worldpay Android library's WorldPay (com.worldpay): the settings holder that
// SaveCardActivity reads. The stand-in sends no card to Worldpay, so it keeps neither setting.
package com.worldpay;

public class WorldPay {

    private static final WorldPay INSTANCE = new WorldPay();

    public static WorldPay getInstance() {
        return INSTANCE;
    }

    public void setClientKey(String clientKey) {
    }

    public void setReusable(boolean reusable) {
    }
}
