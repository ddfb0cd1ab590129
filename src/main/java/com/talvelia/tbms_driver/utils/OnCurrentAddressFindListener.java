/*
 * Receives a reverse-geocoded address line along with its coordinates.
 */
package com.talvelia.tbms_driver.utils;

public interface OnCurrentAddressFindListener {
    void OnAddressFind(String address,double lat,double lng);


}
