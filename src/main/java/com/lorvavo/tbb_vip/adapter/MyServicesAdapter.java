/*
 * Fills a ListView with services, one row per map holding "name", "img", "desc" and "status".
 * getView reuses recycled rows through a ViewHolder kept as the view's tag. It sets the name and
 * description, loads the image with rounded corners through Glide and shows a checked or unchecked
 * icon from the status.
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
import com.lorvavo.tbb_vip.init.RoundedCornersTransformation;

import java.util.ArrayList;
import java.util.HashMap;

public class MyServicesAdapter extends BaseAdapter {
    private Activity activity;
    private Context context;
    private ArrayList<HashMap<String, String>> MyArr = new ArrayList<HashMap<String, String>>();
    private LayoutInflater inflater = null;

    public MyServicesAdapter(Activity a, ArrayList<HashMap<String, String>> arr) {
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

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // With a null parent the XML root's layout params are not applied, and attachToRoot is
            // ignored.
            convertView = inflater.inflate(R.layout.item_my_services, null, true);
            holder = new ViewHolder();
            holder.txt_name = (TextView) convertView.findViewById(R.id.txt_name);
            holder.txt_des = (TextView) convertView.findViewById(R.id.txt_desc);
            holder.image = (ImageView) convertView.findViewById(R.id.img);
            holder.check = (ImageView) convertView.findViewById(R.id.img_check);
            // Storing the holder as the tag lets the else branch get its views back for a recycled
            // row without another lookup.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String name = MyArr.get(position).get("name");
        String img = MyArr.get(position).get("img");
        String desc = MyArr.get(position).get("desc");
        String status = MyArr.get(position).get("status");

        holder.txt_name.setText(name);
        holder.txt_des.setText(desc);

        // Glide cancels any earlier request on the same ImageView, so a recycled row does not end
        // up with the previous row's image.
        Glide.with(context)
                .load(img)
                .bitmapTransform(new RoundedCornersTransformation(activity, 10, 1))
                .into(holder.image);

        // Only "Y" shows checked; any other value shows unchecked, and a null throws. Setting the
        // icon in both branches resets recycled rows.
        if (status.equals("Y")) {
            holder.check.setImageResource(R.drawable.checked_);
        } else {
            holder.check.setImageResource(R.drawable.unchecked_);
        }
        return convertView;
    }

    private static class ViewHolder {
        TextView txt_name;
        TextView txt_des;
        ImageView image;
        ImageView check;
    }
}
