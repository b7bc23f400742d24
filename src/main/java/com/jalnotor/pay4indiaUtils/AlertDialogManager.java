package com.jalnotor.pay4indiaUtils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.jalnotor.pay4india.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AlertDialogManager {

	// An alert with an OK button. status true shows the success icon, false the failure icon,
	// null no icon.
	public void showAlertDialog(Context context, String title, String message, Boolean status) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		if (status != null)
			builder.setIcon(status ? R.drawable.success : R.drawable.fail);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}

	// Today's date as text, e.g. 05-03-2015
	public static String currdate() {
		return new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(new Date());
	}
}
