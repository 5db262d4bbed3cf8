/*
 * Fills a settings-style list of caption strings and picks a row layout by comparing each caption
 * with three string resources: the call-center caption, the language caption and the about
 * caption. getItemViewType and getView make the same comparisons, so the list only recycles a row
 * into a caption that uses the same layout. The language row also shows the current language from
 * changeLanguage.isThai, and the about row shows the installed package's versionName from
 * getVersion. Captions are matched by text, so any caption equal to one of those resources gets
 * its special layout wherever it sits.
 */
package com.lorvavo.tbb_vip.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorvavo.tbb_vip.R;
import com.lorvavo.tbb_vip.model.changeLanguage;

import java.util.ArrayList;

public class OtherAdapter extends BaseAdapter {

    private ArrayList<String> MyArr = new ArrayList<String>();
    private LayoutInflater inflater = null;
    private Activity activity;
    Context context;

    public OtherAdapter(Context context,Activity a, ArrayList<String> data) {
        this.context = context;
        activity = a;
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
        // Returns the position itself rather than the caption; read the text from the list passed
        // to the constructor.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    // One view type for each row layout that getView inflates, so a recycled row is only reused
    // for a caption with the same layout.
    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // Call-center caption gives 0, language or about caption gives 1 (both inflate
        // item_list_language), anything else gives 2, so every value stays inside the 0..2 range
        // that getViewTypeCount allows.
        final String str_name = MyArr.get(position);
        if(str_name.equals(activity.getString(R.string.list_call_center))) {
            return 0;
        }else if(str_name.equals(activity.getString(R.string.list_lang)) || str_name.equals(activity.getString(R.string.list_about))) {
            return 1;
        }
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;

        final ViewHolder holder;
        final String str_name = MyArr.get(position);
         // A row is inflated only when there is none to recycle; since view types follow layouts,
         // a recycled row already has the right layout and holder.
         if (convertView == null) {
             holder = new ViewHolder();
             if(str_name.equals(activity.getString(R.string.list_call_center))) {
                 vi = inflater.inflate(R.layout.item_list_call_center_in_other, null, true);
             }else if(str_name.equals(activity.getString(R.string.list_lang))) {
                 vi = inflater.inflate(R.layout.item_list_language, null, true);
                 // Only the language and about layouts fill holder.lang; other holders leave it
                 // null, which is why lang is written below only for those two captions.
                 holder.lang = (TextView)vi.findViewById(R.id.lang);
             }else if(str_name.equals(activity.getString(R.string.list_about))) {
                 vi = inflater.inflate(R.layout.item_list_language, null, true);
                 holder.lang = (TextView)vi.findViewById(R.id.lang);

             }else{
                 vi = inflater.inflate(R.layout.item_list_other_with_arrow, null, true);
             }
                // Looked up after every branch, so each of the three layouts must contain a
                // txt_name view.
                holder.txt_name = (TextView)vi.findViewById(R.id.txt_name);
                vi.setTag(holder);

         }else{
                holder = (ViewHolder) convertView.getTag();
                vi = convertView;
         }

        holder.txt_name.setText(str_name);

        // Shows the Thai language label when changeLanguage.isThai says Thai, otherwise the
        // English label.
        if( str_name.equals(activity.getString(R.string.list_lang))){
            if(changeLanguage.isThai(context)){
                holder.lang.setText(activity.getString(R.string.str_th_lang));
            }else{
                holder.lang.setText(activity.getString(R.string.str_en_lang));
            }
        }
        if(str_name.equals(activity.getString(R.string.list_about))){
            String v = getVersion();
            holder.lang.setText(v);
        }

        return vi;
    }

    /**
     * Asks the PackageManager for this app's own package with flags 0, meaning no extra details,
     * and returns its versionName for the about row.
     */
    private String getVersion(){
        PackageInfo pInfo = null;
        try {
            pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return (pInfo.versionName);
    }


    static class ViewHolder {
        TextView txt_name,lang;
    }






}
