/*
 * Fills a ListView with payment records, one row per map holding "paid_date", "paid_desc" and
 * "paid_amount". getView reuses recycled rows through a DealHolder kept as the view's tag, so
 * findViewById runs only when a row is first inflated.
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

public class DetailPaymentHistory extends BaseAdapter {

    private Activity activity;
    private Context context;
    private ArrayList<HashMap<String, String>> MyArr = new ArrayList<HashMap<String, String>>();
    private static LayoutInflater inflater = null;

    public DetailPaymentHistory(Activity a, ArrayList<HashMap<String, String>> arr) {
        activity = a;
        context = a.getBaseContext();
        MyArr = arr;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return MyArr.size();
    }

    /**
     * getItem and getItemId both return the position itself, not the row's map.
     */
    public Object getItem(int i) {
        return i;
    }

    public long getItemId(int i) {
        return i;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        DealHolder holder;
        if (convertView == null) {
            // Inflating against the parent with attachToRoot false applies the parent's layout
            // params, and the ListView still adds the row itself.
            convertView = activity.getLayoutInflater().inflate(R.layout.item_bill_history_detail, parent, false);
            holder = new DealHolder();
            holder.txt_bill_date = (TextView) convertView.findViewById(R.id.txt_bill_month_his);
            holder.txt_pay_method = (TextView) convertView.findViewById(R.id.txt_due_date_his);
            holder.txt_total_paid = (TextView) convertView.findViewById(R.id.txt_vat_his);
            // Storing the holder as the tag lets the else branch get it back for a recycled row.
            convertView.setTag(holder);
        } else {
            holder = (DealHolder) convertView.getTag();
        }
        String paid_date = MyArr.get(position).get("paid_date");
        String paid_desc = MyArr.get(position).get("paid_desc");
        String paid_amount = MyArr.get(position).get("paid_amount");

        holder.txt_bill_date.setText(paid_date);
        holder.txt_pay_method.setText(paid_desc);
        // The baht sign follows the amount directly, so "150" shows as "150฿". A missing key shows
        // as "null฿" because string concatenation renders null as "null".
        holder.txt_total_paid.setText(paid_amount + "฿");

        return convertView;
    }

    /**
     * The holder's field names differ from the view ids they hold. For example, txt_bill_date
     * holds txt_bill_month_his and txt_total_paid holds txt_vat_his.
     */
    static class DealHolder {
        TextView txt_bill_date;
        TextView txt_pay_method;
        TextView txt_total_paid;
    }
}
