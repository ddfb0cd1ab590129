/*
 * A plain dialog without a title bar that shows the dialog_not_place_bid layout and closes when
 * its OK button is pressed.
 */
package com.talvelia.tbms_driver;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

/**
 * Tells the driver that bidding is closed to them for the tapped job.
 */
public class NotPlaceBidDialogFragment extends Dialog {

	public NotPlaceBidDialogFragment(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView. Android does not accept
		// window features once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_not_place_bid);
		Button btnOk = (Button) findViewById(R.id.btnOk);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
