/*
 * Shows one package's name, condition, detail text and image from the arguments the list screen
 * passed, with a button that leads to ChangePackage. onCreateView first fixes the current date and
 * time, from productModel's server call or else from the device clock. It then runs
 * getPackageDetail, which copies the arguments into fields and binds them to the views. The button
 * passes on id, name and title together with that captured date and time, so the next screen gets
 * the moment this detail screen opened rather than the moment the button was pressed.
 */
package com.lorvavo.tbb_vip.fragment;

import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lorvavo.tbb_vip.R;
import com.lorvavo.tbb_vip.init.Constant;
import com.lorvavo.tbb_vip.model.initModel;
import com.lorvavo.tbb_vip.model.productModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class PackageDetail extends Fragment {

    Context ctx;
    FragmentActivity act;
    Button btn_change_pkg;
    TextView txt_name, txt_des, txt_detail;
    ImageView img;
    View rootView;
    String id, name, condition, detail, image, title,currentDate,currentTime;
    private static FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Public static, so it holds the latest server result across instances; only its first row is
     * read, under the keys date_server, time_server and status_server.
     */
    public static ArrayList<HashMap<String,String>> DateTimeServ;

    public PackageDetail() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.package_detail, container, false);
        act = getActivity();
        ctx = getContext();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(ctx);
        findViewById(rootView);
        // Runs on the main thread before the task starts, so currentDate and currentTime are set
        // before any button click can pass them on.
        getDateTime();
        initModel.setUpToolBarWithBack(act, getString(R.string.title_pkg),"myFrag");
        new getPackageDetail().execute();
        return rootView;
    }

    private void getDateTime() {
        DateTimeServ = productModel.getDateTimeServer();
        // A null result falls back to the device clock; a non-null list must have at least one
        // row, since row 0 is read.
        if (DateTimeServ != null) {
            currentDate = DateTimeServ.get(0).get("date_server");
            currentTime = DateTimeServ.get(0).get("time_server");
            String status = DateTimeServ.get(0).get("status_server");
            Log.d("datetime","status_server: "+status+"\ndatetime from server");
        } else {
            //get datetime from device
            SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
            // The device fallback formats the date as day/month/four-digit year and the time on a
            // 24-hour clock, e.g. 9:05:30 pm becomes 21:05:30.
            SimpleDateFormat Time = new SimpleDateFormat("HH:mm:ss");
            currentDate = formatter.format(new Date());
            currentTime = Time.format(new Date());
            Log.d("datetime","datetime from device");
        }

        Log.d("datetime","date: "+currentDate+"\ntime: "+currentTime);
    }

    private void findViewById(View v) {
        txt_name = (TextView) v.findViewById(R.id.txt_name_package);
        txt_des = (TextView) v.findViewById(R.id.txt_des_package);
        txt_detail = (TextView) v.findViewById(R.id.txt_detail_package);
        img = (ImageView) v.findViewById(R.id.image);
        btn_change_pkg = (Button) v.findViewById(R.id.btn_change_pkg);

        // Loads the font from the app's assets each time the view is created and applies it only
        // to the button.
        Typeface fontbtn = Typeface.createFromAsset(getContext().getAssets(), "fonts/Kanit-Light.ttf");
        btn_change_pkg.setTypeface(fontbtn);
    }

    private void goCheckInformation(String p_id, String p_name,String title) {
        Bundle b = new Bundle();
        b.putString("id",p_id);
        b.putString("name",p_name);
        b.putString("title",title);
        b.putString("currentDate",currentDate);
        b.putString("currentTime",currentTime);

        // ChangePackage receives the five values under the keys id, name, title, currentDate and
        // currentTime.
        Fragment f = new ChangePackage();
        f.setArguments(b);
        FragmentManager manager = ((AppCompatActivity)ctx).getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // Only the enter and pop-exit animations are set, matching the transition the list screen
        // uses to open this one.
        transaction.setCustomAnimations(R.anim.enter_from_left, 0, 0, R.anim.exit_to_left);
        transaction.replace(R.id.content, f).addToBackStack("myFrag").commit();
        initModel.logAnalyticsSelectContent(mFirebaseAnalytics, p_id, Constant.LOG_CLICK_CHANGE_PACKAGE);
    }

    /**
     * Reads the arguments in the background step and binds them afterwards; its six keys match the
     * ones the package list writes.
     */
    private class getPackageDetail extends AsyncTask<String, Void, ArrayList<String>> {
        Bundle extras;
        @Override
        protected void onPreExecute() { }

        @Override
        protected ArrayList<String> doInBackground(String... strings) {
            extras = getArguments();
            id = extras.getString("id");
            name = extras.getString("name");
            condition = extras.getString("condition");
            detail = extras.getString("detail");
            image = extras.getString("image");
            title = extras.getString("title");
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<String> data) {
            // The views are filled and the button listener is set here on the main thread, so the
            // button does nothing until this step has run.
            if (extras != null) {
                txt_name.setText(name);
                txt_des.setText(condition);
                txt_detail.setText(detail);
                // Glide loads the image string into the ImageView asynchronously, so the text
                // appears before the picture.
                Glide.with(ctx).load(image).into(img);
                btn_change_pkg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        goCheckInformation(id,name,title);
                    }
                });
            }
        }
    }
}
