/*
 * Pages through images, one per map's "image" URL, scaled FIT_START so each image lines up with
 * the top-left of its view. instantiateItem inflates vp_image, adds it to the container and
 * returns the view itself as the page key. isViewFromObject matches that key by identity and
 * destroyItem removes it. nextPageDetail opens a VipDetail fragment for a map's "id" by replacing
 * R.id.content and adding the change to the back stack.
 */
package com.lorvavo.tbb_vip.adapter;

import android.content.Context;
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
import com.lorvavo.tbb_vip.fragment.VipDetail;

import java.util.ArrayList;
import java.util.HashMap;

public class ImageSlideAdapter extends PagerAdapter {
    private FragmentActivity ac;
    private Context context;
    private LayoutInflater mLayoutInflater;
    private ArrayList<HashMap<String, String>> MyArr;
    private String type, url;
    private FirebaseAnalytics mFirebaseAnalytics;

    public ImageSlideAdapter(FragmentActivity ac, ArrayList<HashMap<String, String>> arr) {
        this.ac = ac;
        // The application context is used for the inflater, Glide and analytics, so Glide requests
        // follow the application's lifecycle rather than the activity's.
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
    public Object instantiateItem(ViewGroup container, int position) {
        View view = mLayoutInflater.inflate(R.layout.vp_image, container, false);
        ImageView imageView = (ImageView) view.findViewById(R.id.image_display);
        imageView.setScaleType(ImageView.ScaleType.FIT_START);
        Glide.with(context)
                .load(MyArr.get(position).get("image"))
                .into(imageView);
        container.addView(view);
        return view;
    }

    /**
     * The fragment's arguments carry "vip_id" from the map's "id" and a fixed "status_page" of
     * "vip".
     */
    private void nextPageDetail(int pos){
        String id = MyArr.get(pos).get("id");
        Fragment mFragment = new VipDetail();
        FragmentTransaction mFragmentTransaction = ac.getSupportFragmentManager().beginTransaction();
        // The same animation pair serves both the forward and the pop transitions.
        mFragmentTransaction.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_left);

        Bundle extras = new Bundle();
        extras.putString("vip_id", id);
        extras.putString("status_page","vip");
        mFragment.setArguments(extras);
        // The "myFrag" back-stack entry makes Back return to the fragment that was replaced.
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
