/*
 * A callback that reports a click on a list item by its position.
 */
package com.talvelia.tbms_driver.changes;

public interface OnItemClickListener {
    public void onItemClick(int position);
}
