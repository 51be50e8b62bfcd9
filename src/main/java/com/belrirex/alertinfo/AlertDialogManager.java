package com.belrirex.alertinfo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Shows a message dialog with an OK button that only closes the dialog; the calling screen
 * stays open.
 */
public class AlertDialogManager 
{

	/**
	 * status true shows the success icon, false the warning icon, null the info icon.
	 */
	public void showAlertDialog(Context context, String title, String message, Boolean status) {
		// Not cancelable, so Back and touches outside do not close it; only OK does.
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

		alertDialogBuilder.setCancelable(false);
		if (status != null) {
			alertDialogBuilder.setIcon(status ? R.drawable.alert_provider_swtch_on : R.drawable.alert_warning_board);
		} else {
			alertDialogBuilder.setIcon(R.drawable.alert_info_blue_bubble);
		}
		alertDialogBuilder.setTitle(title);
		alertDialogBuilder.setMessage(message);

		alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});

		AlertDialog alertDialog = alertDialogBuilder.create();
		// The window exists only after create(), and the animation must be set before show() to
		// apply.
		alertDialog.getWindow().getAttributes().windowAnimations = R.style.animation;
		alertDialog.show();
	}
}
