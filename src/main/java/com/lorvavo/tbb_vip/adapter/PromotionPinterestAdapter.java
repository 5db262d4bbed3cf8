/*
 * Shows promotion maps as list_item_promotion_pinterest rows, with the "topic" as the title, the
 * "image_big" URL loaded by Glide into the image, and a fixed "more >" label. The constructor
 * calls initModel.setUpImageLoader with the base context before any row is bound. Rows are
 * recycled through a DealHolder stored in the view's tag.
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
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lorvavo.tbb_vip.R;
import com.lorvavo.tbb_vip.model.initModel;

import java.util.ArrayList;
import java.util.HashMap;

public class PromotionPinterestAdapter extends BaseAdapter {

	private ArrayList<HashMap<String, String>> MyArr = new ArrayList<HashMap<String, String>>();
	/**
	 * Set by the constructor; getView inflates through the activity's own inflater instead.
	 */
	public LayoutInflater inflater = null;
	private Activity activity;
	private Context context;


	public PromotionPinterestAdapter(Activity a, ArrayList<HashMap<String, String>> data) {
		activity = a;
		context = a.getBaseContext();

		MyArr = data;
		inflater = (LayoutInflater) activity
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

		// Runs once each time an adapter is built.
		initModel.setUpImageLoader(context);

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
			// Inflated against the parent without attaching, so the list's layout params apply and
			// the list adds the row itself.
			convertView = activity.getLayoutInflater().inflate(
					R.layout.list_item_promotion_pinterest, parent, false);
			holder = new DealHolder();

			holder.image = (ImageView)convertView.findViewById(R.id.image);
			holder.txt_name = (TextView)convertView.findViewById(R.id.title);
			holder.txt_des = (TextView)convertView.findViewById(R.id.description);

			convertView.setTag(holder);
		} else {

			holder = (DealHolder) convertView.getTag();

		}

			holder.txt_name.setText(MyArr.get(position).get("topic"));

			// DiskCacheStrategy.ALL keeps both the source and the transformed image on disk, and
			// loading into a recycled ImageView replaces the request it made for its earlier
			// position.
			Glide.with(context).load(MyArr.get(position).get("image_big"))
					.diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.image);
			// The same fixed label on every row, whatever the data.
			holder.txt_des.setText("more >");

		return convertView;
	}



	private static class DealHolder {
			ImageView image;
			TextView txt_name;
			TextView txt_des;
	}

}
