/*
 * Fills a ListView with value-added product rows. Each HashMap in the given list becomes one row:
 * its name and description go into two text views, and Glide loads its image address into the
 * row's image, showing a placeholder until it arrives. getView reuses rows through a ViewHolder
 * kept in each row's tag, so findViewById runs only when a row is first inflated. The constructor
 * keeps the caller's list by reference, so changes the caller makes to it appear on the next
 * redraw.
 */
package com.lorvavo.tbb_vip.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorvavo.tbb_vip.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One value-added product row per map, read from the keys "vas_name", "vas_desc" and "image".
 */
public class VasAdapter extends BaseAdapter {

    private ArrayList<HashMap<String, String>> MyArr = new ArrayList<HashMap<String, String>>();
    /**
     * Static, so all adapters share one inflater, and each new adapter overwrites it with one from
     * its own activity.
     */
    private static LayoutInflater inflater = null;
    private Activity activity;
    private Context context;

    public VasAdapter(Activity a, ArrayList<HashMap<String, String>> data) {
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
        // Returns the position itself, not the row map; a caller that needs the data must index
        // the list it passed in.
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
            vi = inflater.inflate(R.layout.item_my_services, null, true);
            holder = new ViewHolder();
            holder.txt_name = (TextView) vi.findViewById(R.id.txt_name);
            holder.image = (ImageView) vi.findViewById(R.id.img);
            holder.txt_desc = (TextView) vi.findViewById(R.id.txt_desc);
            // The row layout is shared with the services list; a product has no check mark.
            vi.findViewById(R.id.img_check).setVisibility(View.GONE);
            vi.setTag(holder);
        } else {
            // A recycled row already has its holder and its hidden check mark from when it was
            // first inflated.
            holder = (ViewHolder) convertView.getTag();
        }

        holder.txt_name.setText(MyArr.get(position).get("vas_name"));
        holder.txt_desc.setText(MyArr.get(position).get("vas_desc"));
        // Glide replaces any request still loading into a recycled row's ImageView, so a scrolled
        // row does not end up with an earlier row's picture.
        Glide.with(context).load(MyArr.get(position).get("image"))
                .placeholder(R.drawable.placeholder).into(holder.image);
        return vi;
    }

    static class ViewHolder {
        TextView txt_name, txt_desc;
        ImageView image;
    }
}
