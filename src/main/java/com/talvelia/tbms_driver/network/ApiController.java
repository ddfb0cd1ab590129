/*
 * Empty class with no fields or methods, so instances hold no state.
 */
package com.talvelia.tbms_driver.network;

public class ApiController {
}
