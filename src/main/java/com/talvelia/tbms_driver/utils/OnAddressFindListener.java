/*
 * Callbacks for AddressUtil's Places results: prediction lists and single-place details.
 */
package com.talvelia.tbms_driver.utils;

import java.util.List;

import se.walkercrou.places.Place;
import se.walkercrou.places.Prediction;

public interface OnAddressFindListener {
    void OnAddressFind(List<Prediction> list);
    void OnPlaceDetail(Place place);

}
