/*
 * Adapts a list of string maps, one per report row, to walletreport_row views for a ListView.
 * Count, item and id come straight from the list, and the position doubles as the id. getView
 * recycles the given view when there is one and fills the order id, amount, date, time and status
 * on every call. Number and service name appear only when they hold text, through show.
 */
package com.jalnotor.pay4indiaUtils;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalnotor.pay4india.R;

import java.util.ArrayList;
import java.util.HashMap;

public class WalletreportAdapter extends BaseAdapter {

	private Activity activity;
	private ArrayList<HashMap<String, String>> data;
	private LayoutInflater inflater;

	public WalletreportAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
		activity = a;
		data = d;
		// The inflater is fetched once here; the activity is not used after this.
		inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		// A row is inflated only when no recycled view is offered; a recycled view still holds the
		// previous row's text, so every field is set again below.
		if (convertView == null)
			vi = inflater.inflate(R.layout.walletreport_row, null);
		// A missing key concatenates as the text null, for example "Amount: Rs. null".
		HashMap<String, String> row = data.get(position);
		((TextView) vi.findViewById(R.id.row_orderid)).setText("Order Id: " + row.get("orderId"));
		// The wallet report has no number (empty) and no service name
		show((TextView) vi.findViewById(R.id.row_number), "Number: ", row.get("Number"));
		show((TextView) vi.findViewById(R.id.row_servicename), "Service: ", row.get("ServiceName"));
		((TextView) vi.findViewById(R.id.row_amount)).setText("Amount: Rs. " + row.get("Amount"));
		((TextView) vi.findViewById(R.id.row_date)).setText("Date: " + row.get("ReqDate"));
		((TextView) vi.findViewById(R.id.row_time)).setText("Time: " + row.get("ReqTime"));
		((TextView) vi.findViewById(R.id.row_status)).setText("Status: " + row.get("Status"));
		return vi;
	}

	/**
	 * Hides the view for a null or empty value; otherwise it shows label plus value, for example
	 * "Number: " and "9876543210" give "Number: 9876543210". VISIBLE is set explicitly because a
	 * recycled row may have been hidden earlier.
	 */
	private void show(TextView text, String label, String value) {
		if (value == null || value.length() == 0) {
			text.setVisibility(View.GONE);
		} else {
			text.setVisibility(View.VISIBLE);
			text.setText(label + value);
		}
	}
}
