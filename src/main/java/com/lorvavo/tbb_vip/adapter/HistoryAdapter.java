/*
 * Fills a ListView with VIP code history rows, one per map holding "code_generate", "topic",
 * "is_expire", "process_wording", "code_expire" and "image". getView reuses recycled rows through
 * a ViewHolder kept as the view's tag. It writes a labelled generation date and the topic, picks
 * the expiry line and its color from the row's state, and loads the image with rounded corners
 * through Glide.
 */
package com.lorvavo.tbb_vip.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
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

public class HistoryAdapter extends BaseAdapter {

    private Activity activity;
    private Context context;
    private ArrayList<HashMap<String, String>> MyArr = new ArrayList<HashMap<String, String>>();
    private static LayoutInflater inflater = null;

    public HistoryAdapter(Activity a, ArrayList<HashMap<String, String>> arr) {
        activity = a;
        context = a.getBaseContext();
        MyArr = arr;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return MyArr.size();
    }

    public Object getItem(int i) {
        return i;
    }

    public long getItemId(int i) {
        return i;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // With a null parent the XML root's layout params are not applied, and attachToRoot is
            // ignored.
            convertView = inflater.inflate(R.layout.item_vip_history_list, null, true);
            holder = new ViewHolder();
            holder.txt_name = (TextView) convertView.findViewById(R.id.vip_txt_name);
            holder.txt_des = (TextView) convertView.findViewById(R.id.vip_txt_des);
            holder.txt_expire = (TextView) convertView.findViewById(R.id.txt_expire);
            holder.image = (ImageView) convertView.findViewById(R.id.vip_img);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The label comes from a string resource and is joined with " : ", giving text like
        // "<date_get> : abc".
        String code_generate = activity.getString(R.string.date_get) + " : " + MyArr.get(position).get("code_generate");
        String topic = MyArr.get(position).get("topic");
        String is_expire = MyArr.get(position).get("is_expire");
        String process_wording = MyArr.get(position).get("process_wording");

        holder.txt_name.setText(code_generate);
        holder.txt_des.setText(topic);

        // Only "Y" counts as expired; any other value takes the else branch, and a null throws.
        // Both branches set the text and the color, so a recycled row never keeps the previous
        // row's state.
        if (is_expire.equals("Y")) {
            holder.txt_expire.setText(activity.getString(R.string.expired));
            holder.txt_expire.setTextColor(Color.parseColor("#ec0002"));
        } else {
            // An empty wording falls back to the expire label plus "code_expire". A non-empty
            // wording is shown exactly as given.
            if (process_wording.equals("")) {
                process_wording = activity.getString(R.string.expire) + " : " + MyArr.get(position).get("code_expire");
            }
            holder.txt_expire.setText(process_wording);
            holder.txt_expire.setTextColor(Color.parseColor("#79b50f"));
        }

        // Glide cancels any earlier request on the same ImageView, so a recycled row does not
        // receive the previous row's image.
        Glide.with(context)
                .load(MyArr.get(position).get("image"))
                .bitmapTransform(new RoundedCornersTransformation(activity, 10, 1))
                .into(holder.image);

        return convertView;
    }

    static class ViewHolder {
        TextView txt_name;
        TextView txt_des;
        ImageView image;
        TextView txt_expire;
    }
}
