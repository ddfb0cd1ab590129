package com.talvelia.tbms_driver.changes;

/**
 * Gson model of a reply whose fields no caller reads.
 */
public class ResonseDriverJobComplete {
}
