/*
 * Backs a tabbed pager of VIP categories from a list of maps, each holding "cat_id", "cat_name"
 * and, for most categories, an "image" URL. getCount and getPageTitle read that list directly.
 * getTabView builds the custom tab views whose "img_cat" icon SetOnSelectView and SetUnSelectView
 * later tint, so the tabs must be given those views before either method runs. getItem picks each
 * page's fragment: with type "reward" every page is a VIPRewards; otherwise cat_id "999" gives
 * VIPRewards, "0" gives VIPHightlight and any other id gives VIPNormal.
 */
package com.lorvavo.tbb_vip.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorvavo.tbb_vip.R;
import com.lorvavo.tbb_vip.fragment.VIPHightlight;
import com.lorvavo.tbb_vip.fragment.VIPNormal;
import com.lorvavo.tbb_vip.fragment.VIPRewards;

import java.util.ArrayList;
import java.util.HashMap;

public class CategoryVipAdapter extends FragmentStatePagerAdapter {
    private Context context;
    private ArrayList<HashMap<String, String>> aList;
    private String typeN ;
    /**
     * Index 0 is the icon for cat_id "999" and index 1 is the icon for cat_id "0". getTabView
     * depends on that order.
     */
    private int[] icons = {R.drawable.icon_reward_, R.drawable.icon_highlight_};

    public CategoryVipAdapter(FragmentManager fm ,Context context, ArrayList<HashMap<String, String>> aList,String type) {
        super(fm);
        this.context = context;
        this.aList = aList;
        this.typeN = type;
    }

    /**
     * Returns quietly if the tab or its custom view is missing, for example when it is called
     * before getTabView's views were attached. SRC_IN keeps only the icon's shape and fills it
     * with white.
     */
    public void SetOnSelectView(TabLayout tabLayout, int position) {
        TabLayout.Tab tab = tabLayout.getTabAt(position);
        if (tab == null) {
            return;
        }
        View v = tab.getCustomView();
        if (v == null) {
            return;
        }
        ImageView imgv = (ImageView) v.findViewById(R.id.img_cat);
        imgv.setColorFilter(ContextCompat.getColor(context, android.R.color.white), PorterDuff.Mode.SRC_IN);
    }

    /**
     * Unlike SetOnSelectView, this method has no null checks. A missing tab or custom view throws
     * NullPointerException.
     */
    public void SetUnSelectView(TabLayout tabLayout, int position) {
        View v = tabLayout.getTabAt(position).getCustomView();
        int Color = ContextCompat.getColor(context, android.R.color.white);
        ImageView imgv = (ImageView) v.findViewById(R.id.img_cat);
        imgv.setColorFilter(Color, PorterDuff.Mode.SRC_IN);
    }

    private ImageView imgv;
    /**
     * The view is inflated with no parent, so the caller must attach it itself, for example as a
     * tab's custom view. The two fixed ids get bundled icons and any other id loads its "image"
     * URL through Glide. A null "cat_id" throws at equals.
     */
    public View getTabView(int position) {
        View v = LayoutInflater.from(context).inflate(R.layout.custom_tab_vip, null);
        TextView tv = (TextView) v.findViewById(R.id.txt_cat);
        imgv = (ImageView) v.findViewById(R.id.img_cat);
        tv.setText(aList.get(position).get("cat_name"));
        String cat_id = aList.get(position).get("cat_id");
        if (cat_id.equals("0")) {
            imgv.setImageResource(icons[1]);
        } else if (cat_id.equals("999")) {
            imgv.setImageResource(icons[0]);
        } else {
            Glide.with(context)
                    .load(aList.get(position).get("image"))
                    .into(imgv);
        }
        return v;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String title = aList.get(position).get("cat_name");
        // Adds three leading spaces to the title, so "Deals" becomes "   Deals".
        SpannableString sb = new SpannableString("   " + title);
        return sb;
    }

    @Override
    public int getCount() {
        return aList.size();
    }


    @Override
    public Fragment getItem(int position) {
        String cat_id = aList.get(position).get("cat_id");
        String cat_name = aList.get(position).get("cat_name");
        Bundle extras = new Bundle();
        extras.putString("cat_id", cat_id);
        extras.putString("cat_name", cat_name);
        // Every page's arguments carry cat_id, cat_name and a fixed prov_id of "0".
        extras.putString("prov_id", "0");

        // The extras are attached only in the "reward" branch and the VIPNormal case. The "999"
        // and "0" fragments are created without arguments.
        if(typeN.equals("reward")){
            VIPRewards vipRewards = new VIPRewards();
            vipRewards.setArguments(extras);
            return vipRewards;
        }else {
            switch (cat_id) {
                case "999":
                    VIPRewards vipRewards = new VIPRewards();
                    return vipRewards;
                case "0":
                    VIPHightlight vipHightlight = new VIPHightlight();
                    return vipHightlight;
                default:
                    VIPNormal vipNormal = new VIPNormal();
                    vipNormal.setArguments(extras);
                    return vipNormal;
            }
        }
    }

}
