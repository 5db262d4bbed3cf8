/*
 * Shows shop maps as item_shop_list rows: "storeName" as the title, "storeLocation" as the
 * description, a phone line built from the tel string resource and "storeTel", and the "image" URL
 * loaded by Glide with RoundedCornersTransformation. Each inflated row caches its four views in a
 * ViewHolder tag, so later binds only set content.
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

public class ShopAdapter extends BaseAdapter {

	private ArrayList<HashMap<String, String>> MyArr = new ArrayList<HashMap<String, String>>();
	private LayoutInflater inflater = null;
	private Activity activity;
	private Context context;


	public ShopAdapter(Activity a, ArrayList<HashMap<String, String>> data) {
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
		View vi = convertView;

		final ViewHolder holder;
		if (convertView == null) {

			// Inflated with no parent, so the layout params on the XML root are not applied to the
			// row.
			vi = inflater.inflate(R.layout.item_shop_list, null,true);

			holder = new ViewHolder();
			holder.txt_name = (TextView)vi.findViewById(R.id.vip_txt_name);
			holder.txt_des = (TextView)vi.findViewById(R.id.vip_txt_des);
			holder.image = (ImageView)vi.findViewById(R.id.vip_img);
			holder.txt_tel = (TextView)vi.findViewById(R.id.vip_txt_tel);
			vi.setTag(holder);

		}else{
			holder = (ViewHolder) convertView.getTag();
			vi = convertView;
		}

			holder.txt_name.setText(MyArr.get(position).get("storeName"));
			holder.txt_des.setText(MyArr.get(position).get("storeLocation"));
			// Example: with a tel label L and a storeTel of 123, the line reads "L : 123".
			holder.txt_tel.setText(activity.getString(R.string.tel) +" : "+ MyArr.get(position).get("storeTel"));

			// A new transformation is built on every bind, and loading into a recycled ImageView
			// replaces the request it made for its earlier position.
			Glide.with(context)
					.load(MyArr.get(position).get("image"))
					.bitmapTransform(new RoundedCornersTransformation(activity,10,1))
					.into(holder.image);

		return vi;
	}


	static class ViewHolder {
	ImageView image;
	TextView txt_name;
	TextView txt_des;
	TextView txt_tel;
	}


}
