/*
 * Shows each package map as a row with its "name" value as the title and its "price_per_month"
 * value as the description. Each inflated row keeps a ViewHolder in its tag, so the view lookups
 * happen once per row and later binds only set text.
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

public class PackageAdapter extends BaseAdapter {

    private ArrayList<HashMap<String, String>> MyArr = new ArrayList<HashMap<String, String>>();
    /**
     * Static, so every instance shares one inflater, and each constructor call replaces it.
     */
    private static LayoutInflater inflater = null;
    private Activity activity;
    private Context context;


    public PackageAdapter(Activity a, ArrayList<HashMap<String, String>> data) {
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
        // Returns the position rather than the map; read the map from the list directly.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;

        final ViewHolder holder;
        if (convertView == null) {

            // Inflated with no parent, so the layout params on the XML root are not applied to the
            // row.
            vi = inflater.inflate(R.layout.item_list_3bbpackage, null,true);

            holder = new ViewHolder();
            holder.txt_name = (TextView)vi.findViewById(R.id.txt_name);
            holder.txt_des = (TextView)vi.findViewById(R.id.txt_desc);
            vi.setTag(holder);

        }else{
            holder = (ViewHolder) convertView.getTag();
            vi = convertView;

        }

            // Text is set on every bind, new or recycled, so a reused row shows only the current
            // position's values.
            holder.txt_name.setText(MyArr.get(position).get("name"));
            holder.txt_des.setText(MyArr.get(position).get("price_per_month"));

        return vi;
    }


    static class ViewHolder {

        TextView txt_name,txt_des;

    }


}
