/*
 * Shows the details of one store. onCreateView inflates the layout, binds the views, sets the
 * toolbar and starts LoadShopDetail. That task reads "storeID" from the fragment arguments on a
 * background thread and loads rows through shopModel into the static DetailShopList. Back on the
 * UI thread it fills the text views from row 0, builds the image URL array for the pager and wires
 * up the map button. The caller must put "storeID" in the arguments before the fragment is shown,
 * as both list fragments do.
 */
package com.lorvavo.tbb_vip.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.lorvavo.tbb_vip.R;
import com.lorvavo.tbb_vip.adapter.ImageSliderVipDetail;
import com.lorvavo.tbb_vip.init.Constant;
import com.lorvavo.tbb_vip.model.initModel;
import com.lorvavo.tbb_vip.model.shopModel;

import java.util.ArrayList;
import java.util.HashMap;

public class ShopDetail extends Fragment{

    /**
     * Created in onPostExecute once imgid is filled. It stays null until the load finishes.
     */
    ImageSliderVipDetail slideAdapter;
    ViewPager mViewPager;
    TextView txt_shop_name,txt_province,txt_address,txt_open,txt_close,txt_tel,txt_fax,txt_remark,cash_detail;
    Button btn_map;
    /**
     * Captured in onCreateView and used later by the task to build the slider adapter.
     */
    FragmentActivity act;
    /**
     * Image URLs handed to the slider, holding one to three entries chosen in onPostExecute.
     */
    String[] imgid;
    View rootView;
    /**
     * Static, so all instances share it and each new load overwrites it. Only row 0 is ever read.
     */
    public static ArrayList<HashMap<String, String>> DetailShopList = null;
    String store_id;
    /**
     * Parsed from the row in onPostExecute and read by the map click listener when the button is
     * tapped, not when the listener is set.
     */
    double lat_,lng_;
    Context ctx;
    /**
     * Static and reassigned on every onCreateView. The map click listener reads whichever instance
     * is current.
     */
    private static FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.shop_detail, container, false);

        act = getActivity();
        ctx = getContext() ;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(ctx);

        // Views must be bound before the task starts, because onPostExecute writes to them.
        findViewById(rootView);

        //Set Toolbar Title
        initModel.setUpToolBarWithBack(act,getString(R.string.list_3bb_shop),"detail");

        new LoadShopDetail().execute();

        return rootView;
    }

    /**
     * Caches the views of the inflated root in fields. It is a private helper that shares its name
     * with the View method.
     */
    private void findViewById(View v){
        mViewPager = (ViewPager)v.findViewById(R.id.view_pager_vipdetail);
        txt_shop_name = (TextView)v.findViewById(R.id.txt_shopname);
        txt_province = (TextView)v.findViewById(R.id.txt_province);
        txt_address = (TextView)v.findViewById(R.id.txt_address);
        txt_open = (TextView)v.findViewById(R.id.txt_open);
        txt_close = (TextView)v.findViewById(R.id.txt_close);
        txt_tel = (TextView)v.findViewById(R.id.txt_tel);
        txt_fax = (TextView)v.findViewById(R.id.txt_fax);
        btn_map = (Button)v.findViewById(R.id.btn_map);
        txt_remark = (TextView)v.findViewById(R.id.txt_remark);
        cash_detail = (TextView)v.findViewById(R.id.cash_detail);

        //Set Font Kanit for Static Items
        Typeface face = Typeface.createFromAsset(getContext().getAssets(), "fonts/Kanit-Light.ttf");
        btn_map.setTypeface(face);
    }

    /**
     * The result type is unused and doInBackground returns null. Data reaches the UI step through
     * DetailShopList, and store_id passes the same way.
     */
    private class LoadShopDetail extends AsyncTask<String, Void, ArrayList<String>> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected ArrayList<String> doInBackground(String... arg0) {
            // Reads the arguments set by the list fragment. storeID is also kept in a field so the
            // map click can log it.
            Bundle bundle = getArguments();
            store_id = bundle.getString("storeID");
            // Runs off the UI thread. A null return makes onPostExecute skip every UI update.
            DetailShopList = shopModel.getDetailShopByStoreID(store_id);
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<String> result) {

            // isAdded stops UI work if the fragment was detached during the load, since getString
            // and the views need an attached fragment.
            if(DetailShopList != null && isAdded()) {

                String image_1 = DetailShopList.get(0).get("image");
                String image_2 = DetailShopList.get(0).get("image2");
                String image_3 = DetailShopList.get(0).get("image3");
                String shop_temp = DetailShopList.get(0).get("shopTemp");
                String remark = DetailShopList.get(0).get("remark");

                // shopTemp "2" hides cash_detail and shows the remark in blue with a small left
                // padding. Any other value shows cash_detail with the fixed remark text. In both
                // branches an empty remark hides txt_remark.
                if (shop_temp.equals("2")) {
                    cash_detail.setVisibility(View.GONE);
                    txt_remark.setTextColor(ContextCompat.getColor(ctx,R.color.blue_header));
                    txt_remark.setPadding(5,0,0,0);
                    if(!remark.equals("")) {
                        txt_remark.setText(getString(R.string.remark_title) + " : "+remark);
                    }
                    else{
                        txt_remark.setVisibility(View.GONE);
                    }
                }
                else{
                    cash_detail.setVisibility(View.VISIBLE);
                    cash_detail.setText(R.string.remark);
                    if(!remark.equals("")) {
                        txt_remark.setText(getString(R.string.remark_title) + " : "+remark);
                    }
                    else{
                        txt_remark.setVisibility(View.GONE);
                    }
                }

                // Length is 1 when only the first image is set and 3 when both extra images are
                // set; e.g. three URLs give {image, image2, image3}, and the first and third give
                // {image, image3}. With no images, one placeholder is shown.
                if (image_1.equals("") && image_2.equals("") && image_3.equals("")) {
                    imgid = new String[1];
                    // Set only when all three URLs are empty. The fill steps below then write
                    // nothing, so this single placeholder is what the slider gets.
                    imgid[0] = "http://www.shop-vip.example/uploads/no_image.png";
                } else {
                    if (image_2.equals("") && image_3.equals("")) {
                        imgid = new String[1];
                    } else {
                        if (image_2.equals("") || image_3.equals("")) {
                            imgid = new String[2];
                        } else {
                            imgid = new String[3];
                        }
                    }
                }

                if (!image_1.equals("")) {
                    imgid[0] = image_1;
                }
                if (!image_2.equals("")) {
                    imgid[1] = image_2;
                }
                if (!image_3.equals("")) {
                    // Writing to the last slot rather than index 2 also covers the two-slot case.
                    imgid[imgid.length - 1] = image_3;
                }

                // Built only after imgid is final, because the adapter receives the array as it
                // stands.
                slideAdapter = new ImageSliderVipDetail(act, imgid);
                mViewPager.setAdapter(slideAdapter);

                txt_shop_name.setText(DetailShopList.get(0).get("storeName"));
                txt_province.setText(getString(R.string.province) + " : " + DetailShopList.get(0).get("province"));
                txt_address.setText(getString(R.string.address) + " : " + DetailShopList.get(0).get("storeAddress"));
                txt_open.setText(getString(R.string.open) + " : " + DetailShopList.get(0).get("openTime"));
                // An empty dayOff hides the whole closing-day row instead of showing a bare label.
                if (!DetailShopList.get(0).get("dayOff").equals("")) {
                    txt_close.setText(getString(R.string.dayoff) + " : " + DetailShopList.get(0).get("dayOff"));
                } else {
                    txt_close.setVisibility(View.GONE);
                }
                txt_tel.setText(getString(R.string.tel) + " : " + DetailShopList.get(0).get("storeTel"));

                String fax = DetailShopList.get(0).get("storeFax");

                // A fax of "" or "-" counts as no fax and hides the row.
                if (!fax.equals("") && !fax.equals("-")) {
                    txt_fax.setText(getString(R.string.fax) + " : " + DetailShopList.get(0).get("storeFax"));
                } else {
                    txt_fax.setVisibility(View.GONE);
                }

                final String lat = DetailShopList.get(0).get("lat");
                final String lng = DetailShopList.get(0).get("long");

                // Stored in fields so the click listener uses the coordinates of this load.
                lat_ = Double.parseDouble(lat);
                lng_ = Double.parseDouble(lng);

                // The button is kept only when both values are positive. For example, 13.75 and
                // 100.5 keep it, while 0 or any negative value hides it.
                if(lat_ > 0 && lng_ > 0) {
                    btn_map.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Logs the store id with the map-click constant before leaving the
                            // app.
                            initModel.logAnalyticsSelectContent(mFirebaseAnalytics,store_id, Constant.LOG_CLICK_MAP_IN_SHOP_DETAIL);

                            // The URL puts the coordinates in daddr as a destination, for example
                            // daddr=13.75,100.5. createChooser lets the user pick which app opens
                            // it.
                            Uri gmmIntentUri = Uri.parse("http://maps.google.com/maps?daddr=" + lat_ + "," + lng_);
                            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                            startActivity(Intent.createChooser(mapIntent, "View map with"));
                        }
                    });
                }
                else{
                    btn_map.setVisibility(View.GONE);
                }
            }//End if
        }
    }
}
