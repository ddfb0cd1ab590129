/*
 * Builds and shows a one-off AlertDialog with a title and message; any non-null status, false
 * included, adds an OK button whose empty listener lets the click just dismiss it.
 */
package com.talvelia.tbms_driver;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class AlertDialogManager {
	public void showAlertDialog(Context context, String title, String message,
			Boolean status) {
		AlertDialog alertDialog = new AlertDialog.Builder(context).create();
		alertDialog.setTitle(title);
		alertDialog.setMessage(message);
		if (status != null) {
			alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});
		}
		alertDialog.show();
	}
}
