/*
 * Pages through clickable banner images, one per map's "image" URL, scaled FIT_CENTER.
 * instantiateItem inflates vp_image, gives its image a click listener, adds the view to the
 * container and returns it as the page key. isViewFromObject and destroyItem both work on that
 * key. A click reads the map's "type": "content" logs a banner-click analytics event and has
 * nextPageDetail replace R.id.content with a VipDetail fragment. Any other type starts WebDetail
 * with the map's "url" and the VIP title.
 */
package com.lorvavo.tbb_vip.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lorvavo.tbb_vip.R;
import com.lorvavo.tbb_vip.activity.WebDetail;
import com.lorvavo.tbb_vip.fragment.VipDetail;
import com.lorvavo.tbb_vip.init.Constant;
import com.lorvavo.tbb_vip.model.initModel;

import java.util.ArrayList;
import java.util.HashMap;

public class ImageSlidesFragmentAdapter extends PagerAdapter {
    private FragmentActivity ac;
    private Context context;
    private LayoutInflater mLayoutInflater;
    private ArrayList<HashMap<String, String>> MyArr;
    private String type, url;
    private FirebaseAnalytics mFirebaseAnalytics;

    public ImageSlidesFragmentAdapter(FragmentActivity ac, ArrayList<HashMap<String, String>> arr) {
        this.ac = ac;
        this.context = ac.getApplicationContext();
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        MyArr = arr;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    @Override
    public int getCount() {
        return MyArr.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View view = mLayoutInflater.inflate(R.layout.vp_image, container, false);
        ImageView imageView = (ImageView) view.findViewById(R.id.image_display);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        Glide.with(context)
                .load(MyArr.get(position).get("image"))
                .into(imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // type and url live in fields and are overwritten on every click. A null "type"
                // throws at equals.
                type = MyArr.get(position).get("type");
                String voucher_id = MyArr.get(position).get("id");

                if (type.equals("content")) {
                    // The event is logged with the map's "id" before navigating, so it is recorded
                    // even if the transaction later fails.
                    initModel.logAnalyticsSelectContent(mFirebaseAnalytics, voucher_id, Constant.LOG_CLICK_BANNER_VIP);
                    nextPageDetail(position);
                } else {
                    url = MyArr.get(position).get("url");
                    Bundle extras = new Bundle();
                    extras.putString("url_post", url);
                    extras.putString("title", ac.getString(R.string.title_vip));
                    // The intent carries "url_post" and "title" extras and sets
                    // FLAG_ACTIVITY_NEW_TASK.
                    Intent intent = new Intent(ac, WebDetail.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtras(extras);
                    ac.startActivity(intent);
                }
            }
        });
        container.addView(view);
        return view;
    }

    /**
     * Builds VipDetail arguments with "vip_id" and a fixed "status_page" of "vip". It uses the
     * same animation pair for the forward and pop transitions and adds the change to the back
     * stack as "myFrag".
     */
    private void nextPageDetail(int pos){
        String id = MyArr.get(pos).get("id");
        Fragment mFragment = new VipDetail();
        FragmentTransaction mFragmentTransaction = ac.getSupportFragmentManager().beginTransaction();
        mFragmentTransaction.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_left);

        Bundle extras = new Bundle();
        extras.putString("vip_id", id);
        extras.putString("status_page","vip");
        mFragment.setArguments(extras);
        mFragmentTransaction.replace(R.id.content, mFragment).addToBackStack("myFrag").commit();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast requires vp_image's root view to be a LinearLayout; any other root type throws
        // ClassCastException.
        container.removeView((LinearLayout) object);
    }
}
