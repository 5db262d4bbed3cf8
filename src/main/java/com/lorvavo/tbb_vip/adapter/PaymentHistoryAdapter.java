/*
 * Shows payment history maps as item_bill_history_detail rows, placing the "invoice_no",
 * "payment_due_dat" and "paid_amount" values in three text views and appending the baht sign to
 * the amount. Rows come from the activity's own inflater, built against the parent list, and are
 * recycled through a DealHolder stored in the tag.
 */
package com.lorvavo.tbb_vip.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorvavo.tbb_vip.R;

import java.util.ArrayList;
import java.util.HashMap;

public class PaymentHistoryAdapter extends BaseAdapter {

	private ArrayList<HashMap<String, String>> MyArr;
	/**
	 * Static and set by each constructor, but getView inflates through
	 * activity.getLayoutInflater() instead.
	 */
	private static LayoutInflater inflater = null;
	private Activity activity;
	private Context context;


	public PaymentHistoryAdapter(Activity a, ArrayList<HashMap<String, String>> data) {
		activity = a;
		context = a.getBaseContext();

		MyArr = data;
		inflater = (LayoutInflater) activity
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return MyArr.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final DealHolder holder;

		if (convertView == null) {
			// Inflating against the parent with attachToRoot false applies the list's layout
			// params to the root without adding it; the ListView adds the row itself.
			convertView = activity.getLayoutInflater().inflate(
					R.layout.item_bill_history_detail, parent, false);
			holder = new DealHolder();

			holder.txt_bill_date = (TextView)convertView.findViewById(R.id.txt_bill_month_his);
			holder.txt_due_date = (TextView)convertView.findViewById(R.id.txt_due_date_his);
			holder.txt_amount = (TextView)convertView.findViewById(R.id.txt_vat_his);

			convertView.setTag(holder);
		} else {

			holder = (DealHolder) convertView.getTag();

		}

		// The invoice number goes into the view held as txt_bill_date, and the keys are read
		// exactly as spelled, including "payment_due_dat".
		String bill_date = MyArr.get(position).get("invoice_no");
		String due_date = MyArr.get(position).get("payment_due_dat");
		String txt_amount = MyArr.get(position).get("paid_amount");

		holder.txt_bill_date.setText( bill_date );
		holder.txt_due_date.setText( due_date );
		// Example: a paid_amount of "500" shows as "500฿"; a missing key shows "null฿", because
		// string concatenation turns null into "null".
		holder.txt_amount.setText( txt_amount + "฿");


		return convertView;
	}

	static class DealHolder {
		TextView txt_bill_date;
		TextView txt_due_date;
		TextView txt_amount;
	}

}
