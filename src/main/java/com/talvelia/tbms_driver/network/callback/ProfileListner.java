/*
 * Abstract class without members; a subclass inherits nothing from it.
 */
package com.talvelia.tbms_driver.network.callback;

public abstract class ProfileListner {
}
