/*
 * Binds PaymentDetail records to item_bill_detail rows that show bill month, due date, balance and
 * a checkbox. The tick state lives on each PaymentDetail: getView copies pd.checkbox into the box
 * on every bind, so a recycled row never keeps the previous item's tick. Each row keeps its
 * ViewHolder in the default tag and also stores the CheckBox under the R.id.checkBox1 key, so it
 * can be read back with getTag(R.id.checkBox1).
 */
package com.lorvavo.tbb_vip.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvavo.tbb_vip.R;
import com.lorvavo.tbb_vip.model.PaymentDetail;

import java.util.ArrayList;

public class OutstandAdapter extends ArrayAdapter<PaymentDetail> {
    private ArrayList<PaymentDetail> objects;
    /**
     * Static, so all instances share one inflater, and each constructor call replaces it.
     */
    private static LayoutInflater inflater = null;
    Context context;
    private Activity activity;
    boolean []itemChecked;
    private ListView lv;

    public OutstandAdapter( Activity a, int textViewResourceId, ArrayList<PaymentDetail> objects,ListView lv) {
        super(a, textViewResourceId, objects);
        activity = a;
        inflater = (LayoutInflater) activity
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        this.objects = objects;
        // One flag per item, sized when the adapter is built; items added to objects later get no
        // slot here.
        itemChecked = new boolean[objects.size()];
        this.lv = lv;
    }

    public int getCount() {
        return objects.size();
    }


    public long getItemId(int position) {
        return position;
    }

    private static class ViewHolder {
        TextView txt_outstand;
        TextView txt_due_date;
        TextView txt_bill_month;
        CheckBox checkBox;
    }

    /**
     * Fields rather than locals, so each getView call overwrites the holder and row from the
     * previous call; they only ever refer to the row being bound.
     */
    private ViewHolder viewHolder;
    View vi;
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        vi = convertView;

        if (vi == null) {
            vi = inflater.inflate(R.layout.item_bill_detail, null, true);
            viewHolder = new ViewHolder();
            viewHolder.txt_bill_month = (TextView)vi.findViewById(R.id.txt_bill_month);
            viewHolder.txt_due_date = (TextView)vi.findViewById(R.id.txt_due_date);
            viewHolder.txt_outstand = (TextView)vi.findViewById(R.id.txt_vat);
            viewHolder.checkBox = (CheckBox) vi.findViewById(R.id.checkBox1);
            vi.setTag(viewHolder);
            vi.setTag(R.id.checkBox1, viewHolder.checkBox);
        } else {
            viewHolder = (ViewHolder) vi.getTag();
        }

        PaymentDetail pd = getProduct(position);
        viewHolder.txt_bill_month.setText(pd.getBill_month());
        viewHolder.txt_due_date.setText(pd.getPayment_due_date());
        // The balance is written into the view with id txt_vat.
        viewHolder.txt_outstand.setText(pd.getBalance());
        viewHolder.checkBox.setChecked(pd.checkbox);


        return vi;
    }


    /**
     * Delegates to ArrayAdapter.getItem, which reads from the same list that was passed to super.
     */
    private PaymentDetail getProduct(int position) {
        return getItem(position);
    }

}
