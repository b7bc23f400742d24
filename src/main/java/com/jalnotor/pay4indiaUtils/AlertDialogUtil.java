/*
 * Static helpers that build and show alert dialogs on an activity. The first is not cancelable,
 * and its OK button leads to another screen by closing the activity and starting a given intent
 * with the app's slide animation. The second assembles a receipt from a recharge's fields and only
 * dismisses on OK.
 */
package com.jalnotor.pay4indiaUtils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.jalnotor.pay4india.R;

public class AlertDialogUtil {

	// An alert whose OK starts next and closes the activity
	public static void showAlertDialog(final Activity activity, String message, String title, final Intent next) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(title);
		builder.setMessage(message);
		// Back and outside taps cannot close the alert, so OK is the only way out and next is
		// started every time the alert is answered.
		builder.setCancelable(false);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The activity is finished before next starts, so it does not stay on the back
				// stack; the transition set after startActivity applies to this switch.
				activity.finish();
				activity.startActivity(next);
				activity.overridePendingTransition(R.anim.bottom_in, R.anim.top_out);
			}
		});
		builder.show();
	}

	// The receipt of a successful recharge
	public static void showAlertDialogForRechargeReport(Activity activity, String number, String transactionId,
			String balance, String amount, String date, String other) {
		// Fields are written in a different order from the parameters: amount comes before
		// balance. For example, with amount 40 and balance 110 the receipt lines read "Amount: Rs.
		// 40" and then "Current Balance: Rs. 110".
		String receipt = "Number: " + number
				+ "\nTransaction Id: " + transactionId
				+ "\nAmount: Rs. " + amount
				+ "\nCurrent Balance: Rs. " + balance
				+ "\nDate: " + date;
		// Extra text goes on its own last line, and only when it is non-null and non-empty.
		if (other != null && other.length() > 0)
			receipt = receipt + "\n" + other;
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("Recharge Successful");
		builder.setIcon(R.drawable.success);
		builder.setMessage(receipt);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}
}
