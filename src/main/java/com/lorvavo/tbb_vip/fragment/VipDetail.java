/*
 * Shows one VIP privilege's details and, for offer campaigns, lets the member claim it as a
 * one-time code shown as text, QR code or barcode, with a live countdown. Each onResume starts a
 * LoadData task that reads the privilege id and campaign type from the fragment arguments, fetches
 * the detail rows and confirmation text off the UI thread, then fills the views and calls
 * checkButton to wire the claim button for that campaign type. An offer claim goes through
 * confirmGetPrivilege or straight to alertGenCode, which builds the code dialog, keeps it in the
 * dialog field that the QR and barcode renderers read their ImageViews from, and starts MyCount.
 * Dismissing that dialog detaches and reattaches the fragment so the screen reloads, and onDestroy
 * cancels the task and any running timer.
 */
package com.lorvavo.tbb_vip.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.lorvavo.tbb_vip.R;
import com.lorvavo.tbb_vip.activity.WebDetail;
import com.lorvavo.tbb_vip.adapter.ImageSlideAdapter;
import com.lorvavo.tbb_vip.init.Constant;
import com.lorvavo.tbb_vip.model.Member_model;
import com.lorvavo.tbb_vip.model.changeLanguage;
import com.lorvavo.tbb_vip.model.initModel;
import com.lorvavo.tbb_vip.model.vipNewModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment holding all state for one privilege screen; views from the main layout are bound in
 * onCreateView, while the code-dialog views are rebound each time alertGenCode builds a new
 * dialog.
 */
public class VipDetail extends Fragment {


    // View
    View rootView;

    //Layout GetCode
    View only_code_layout, qr_code_layout, bar_code_layout;

    /**
     * The first group are bound from the main layout by findViewById; txt_show_code,
     * txt_countdown, txt_title, txt_code, txt_title_show_code and the date and account fields
     * belong to the code dialog and stay null until alertGenCode runs.
     */
    TextView vip_topic, vip_contact, vip_detail, vip_map,
            vip_tel, vip_website, vip_short_promote, vip_store_name, vip_condit,
            txt_show_code, txt_countdown, txt_title, txt_code, txt_title_show_code,
            txt_date_start, txt_date_exp, txt_acc_rw, txt_bottom_detail ;

    /**
     * Static, so the last generated-code result is shared by every instance of this fragment;
     * alertGenCode overwrites it and reads only row 0.
     */
    public  static  ArrayList<HashMap<String, String>> GenCodeList = new ArrayList<HashMap<String, String>>();
    /**
     * DetailList is filled by LoadData and read at index 0 for every field; it is also read later
     * by the click handlers to get the campaign URL. ImageList holds one map per image with the
     * key "image".
     */
    ArrayList<HashMap<String, String>> DetailList, ImageList;

    //ViewPage for display image
    ViewPager mViewPager;

    /**
     * act and ctx are captured once in onCreateView and reused by the task, dialogs and code
     * renderers, so those must only run while this fragment is attached.
     */
    FragmentActivity act;
    Context ctx;
    LinearLayout li_get_code , li_get_code_alert,  li_tabs_code, li_time_countdown ;
    Button btn_getcode;
    /**
     * Replaced by a new LoadData on every onResume; onDestroy cancels only the latest one.
     */
    LoadData task = null;
    Typeface tf;
    ProgressBar prog_det_priv;
    ImageButton button_code, button_qrcode, button_barcode;
    FirebaseAnalytics mFirebaseAnalytics;

    //CountDownTimer
    MyCount counter;
    /**
     * Last string built by formatTime, kept as a field as well as returned.
     */
    public String output;
    /**
     * Remaining validity of the code in seconds, parsed from time_remain_second; onTick compares
     * it with 0 to choose between the live countdown and a fixed zero time.
     */
    long time_l;
    String vip_id;


    /**
     * txt_confrim holds the server's confirmation answer; checkButton treats "507" as a skip of
     * the confirmation dialog and confirmGetPrivilege treats "404" as a cue to show short_promote
     * instead.
     */
    String campaign_type, topic, short_promote,txt_confrim;
    /**
     * Set true by MyCount.onTick and false by onFinish and onDestroy; onDestroy cancels counter
     * only when this is true, which also guards against counter never having been created.
     */
    boolean counterisrunning = false;

    // Alert get code
    Dialog dialog = null;
    //One Time Code
    String status_code = "only_code";




    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    /**
     * Inflates the detail layout and binds its views, but loads no data; filling the views is left
     * to the LoadData task started in onResume.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.priv_detail, container, false);
        act = this.getActivity();
        ctx = this.getContext();

        // The typeface is reused for the dialog's done button; checkButton and confirmGetPrivilege
        // load their own copy from the same asset.
        tf = Typeface.createFromAsset(act.getAssets(), "fonts/Kanit-Light.ttf");
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(ctx);

        findViewById(rootView);
        // Installs a toolbar with a back action, then hides the custom action bar's c_mess view;
        // this cast assumes the host is an AppCompatActivity with a custom action bar view.
        initModel.setUpToolBarWithBack(act, getString(R.string.title_vip), "myFrag");
        TextView txt_mess = ((TextView)((AppCompatActivity)getActivity()).getSupportActionBar().getCustomView().findViewById(R.id.c_mess));
        txt_mess.setVisibility(View.INVISIBLE);

        return rootView;
    }

    /**
     * Loads the privilege in doInBackground and renders it in onPostExecute; the ArrayList<String>
     * result is always null and unused, since data moves through the DetailList and txt_confrim
     * fields.
     */
    private class LoadData extends AsyncTask<String, Void, ArrayList<String>> {

        /**
         * province stays empty unless the detail row has a usable prov_name, in which case it
         * becomes a bracketed suffix for the store name.
         */
        String status_page, province = "";

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected ArrayList<String> doInBackground(String... strings) {

            // The arguments must contain vip_id and campaign_type; campaign_type is provisional
            // here and replaced by the server value in onPostExecute before checkButton reads it.
            Bundle bundle = getArguments();
            vip_id = bundle.getString("vip_id");
            status_page =  bundle.getString("status_page");
            campaign_type = bundle.getString("campaign_type");

            // Both calls are blocking and run on the background thread; txt_confrim must be set
            // before the claim button can be tapped, since the offer handler calls equals on it.
            DetailList = vipNewModel.getVipDetail(ctx ,vip_id, Constant.ACCOUNT_NO);
            txt_confrim = vipNewModel.getconfirmTxt(campaign_type, vip_id, "privilege", ctx);
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<String> arrayList) {

            // A null DetailList means the load failed and only an alert is shown; a non-null but
            // empty list would fail at get(0), so the model is expected to return at least one
            // row.
            if (DetailList != null) {

                // Every field is read from the first row only; missing values from the server
                // arrive as the literal text "null", which the checks below test for alongside the
                // empty string.
                campaign_type = DetailList.get(0).get("campaign_type");
                topic = DetailList.get(0).get("topic");
                short_promote = DetailList.get(0).get("short_promote");
                String store_name = DetailList.get(0).get("store_name");
                String detail = DetailList.get(0).get("detail");
                String contact_add = DetailList.get(0).get("contact_address");
                final String contact_tel = DetailList.get(0).get("contact_tel");
                final String lat = DetailList.get(0).get("lat");
                final String lng = DetailList.get(0).get("lng");
                String condition = DetailList.get(0).get("condition");
                String ImageStrList = DetailList.get(0).get("image");
                String prov_name = DetailList.get(0).get("prov_name");
                String isReceive = DetailList.get(0).get("is_receive");
                String btnDesc = DetailList.get(0).get("btn_desc");

                // The progress bar is hidden only on success; on a failed load it stays visible
                // under the alert.
                prog_det_priv.setVisibility(View.GONE);

                // The image field is a JSON array of objects with img_name; getListImage returns
                // null if it cannot be parsed, and that null is passed on to the adapter.
                if (!ImageStrList.equals("null")) {

                    ImageList = getListImage(ImageStrList);
                    ImageSlideAdapter adapter = new ImageSlideAdapter(act, ImageList);
                    mViewPager.setAdapter(adapter);

                }

                if (!prov_name.equals("null") && !prov_name.equals("")) {
                    // For example prov_name "Chiang Mai" gives " (Chiang Mai)", appended to the
                    // store name below.
                    province = " (" + prov_name + ")";
                }

                // The topic view shows short_promote and the short-promote view shows topic, so
                // the headline line carries the short text.
                vip_topic.setText(short_promote);
                vip_short_promote.setText(topic);
                vip_store_name.setText(store_name + province);
                vip_detail.setText(detail);

                // Each optional block below is hidden outright when its value is "null" or empty,
                // so the layout collapses rather than showing a blank label.
                if (!condition.equals("null") && !condition.equals("")) {
                    vip_condit.setText(getString(R.string.condition) + "\n" + condition);

                } else {
                    vip_condit.setVisibility(View.GONE);
                }

                if (!contact_add.equals("null") && !contact_add.equals("")) {

                    vip_contact.setText(Html.fromHtml("<b>" + getString(R.string.title_contact_address) + "</b> " + contact_add));

                } else {
                    vip_contact.setVisibility(View.GONE);
                }

                // The map link needs both coordinates; if either is missing the link is hidden.
                // The tap opens a chooser for a directions URL built from lat and lng, e.g. lat
                // 13.7 and lng 100.5 give daddr=13.7,100.5.
                if (!lat.equals("null") && !lat.equals("") && !lng.equals("null") && !lng.equals("")) {

                    vip_map.setText(getString(R.string.view_map));
                    vip_map.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            final android.net.Uri gmmIntentUri = android.net.Uri.parse("http://maps.google.com/maps?daddr=" + lat + "," + lng);
                            final Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                            startActivity(Intent.createChooser(mapIntent, "View map with"));
                        }
                    });
                } else {

                    vip_map.setVisibility(View.GONE);

                }

                if (!contact_tel.equals("null") && !contact_tel.equals("")) {

                    vip_tel.setText(Html.fromHtml("<b>" + getString(R.string.title_contact_tel) + "</b> " + contact_tel));
                    // ACTION_DIAL only opens the dialer with the number filled in, so no call
                    // permission is needed; contact_tel is captured as a final local so the
                    // listener can read it.
                    vip_tel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String tel = contact_tel;
                            goDial(tel);
                        }

                        private void goDial(String tel) {

                            Intent dialIntent = new Intent();
                            dialIntent.setAction(Intent.ACTION_DIAL);
                            dialIntent.setData(Uri.parse("tel:" + tel));
                            startActivity(dialIntent);

                        }
                    });
                } else {

                    vip_tel.setVisibility(View.GONE);
                }

                // is_receive "N" means the member has not yet received this privilege and gets a
                // working button; any other value hides the button and shows btn_desc in its
                // place.
                if(isReceive.equals("N")){

                    checkButton();
                    }

                else{

                    btn_getcode.setVisibility(View.GONE);
                    txt_bottom_detail.setVisibility(View.VISIBLE);
                    txt_bottom_detail.setText(btnDesc);

                }

            }else{
                initModel.showAlertNoItem(getResources().getString(R.string.problem_vip), act);
            }

        }

        /**
         * Parses the image JSON into maps keyed "image"; each element must be an object with
         * img_name, and one bad element makes the whole result null. The ImageList field is reset
         * here as well as returned.
         */
        private ArrayList<HashMap<String, String>> getListImage(String strlist) {

            try{

                ImageList = new ArrayList<>();
                JSONArray imgArr = new JSONArray(strlist);

                for(int i=0;i< imgArr.length();i++){
                    JSONObject c = imgArr.getJSONObject(i);
                    String image = c.getString("img_name");

                    HashMap<String, String> maplist = new HashMap<String, String>();

                    maplist.put("image",image);
                    ImageList.add(maplist);
                }
                return ImageList;

            } catch (JSONException e) {
                return null;
            }
        }



    }

    /**
     * Shows and configures the claim button according to campaign_type: "promote" hides the whole
     * block, "offer" claims a code in-app, and "webview", "luckydraw" and any other value open a
     * campaign page in WebDetail. campaign_type must be non-null here.
     */
    private void checkButton() {

        Typeface tf = Typeface.createFromAsset(act.getAssets(), "fonts/Kanit-Light.ttf");
        btn_getcode.setTypeface(tf);

        li_get_code.setVisibility(View.VISIBLE);
        btn_getcode.setVisibility(View.VISIBLE);
        btn_getcode.setText(getString(R.string.txt_btn_get_code));

        // The button text is set to the get-code label first so every branch starts from the same
        // state; only luckydraw changes it.
        if (campaign_type.equals("promote")){

            li_get_code.setVisibility(View.GONE);

        }else if (campaign_type.equals("offer")){

            li_get_code.setVisibility(View.VISIBLE);
            btn_getcode.setText(getString(R.string.txt_btn_get_code));
            btn_getcode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                 // The offer claim first checks the stored service status; a null map does
                 // nothing. VAS status "N" blocks the claim and shows the server's comment as a
                 // toast.
                 HashMap<String, String> bcstatusList = initModel.LoadBCSstatus(ctx);

                    if(bcstatusList !=null){

                        if(bcstatusList.get(Constant.BCS_VAS_STATUS).equals("N")){

                            String text = bcstatusList.get(Constant.BCS_COMMENT_STATUS);
                            Toast.makeText(ctx, text, Toast.LENGTH_LONG).show();

                        }else{

                            // Server answer "507" goes straight to code generation; any other
                            // answer, including "404", asks for confirmation first.
                            if(txt_confrim.equals("507")){

                                alertGenCode();

                            }else{

                                confirmGetPrivilege();
                            }
                        }
                    }
                }
            });

            // The analytics event is logged when the button is set up, not on each tap, so it
            // records every viewing of a claimable privilege.
            initModel.logAnalyticsSelectContent(mFirebaseAnalytics, vip_id, Constant.LOG_CLICK_BTN_GET_CODE);

        }else  if (campaign_type.equals("webview")){

            li_get_code.setVisibility(View.VISIBLE);
            btn_getcode.setText(getString(R.string.txt_btn_get_code));
            btn_getcode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    // The campaign URL gets account number, member id, platform and language
                    // appended as path segments; for example base "B", account "123", member "45"
                    // on a Thai device give "B/123/45/android/thai", otherwise ending in "en".
                    String accNo = Member_model.getAccountNum(ctx);
                    String mem_id = Member_model.getMember_id(ctx);
                    String lang = "en";

                    if (changeLanguage.isThai(ctx)) {
                        lang = "thai";
                    }

                    if(DetailList != null){

                        String url_campain = DetailList.get(0).get("url");
                        String url_post = url_campain + "/"+ accNo +"/"+mem_id + "/android/"+ lang ;
                        goDetailPopup(url_post);

                    }

                }
            });

            initModel.logAnalyticsSelectContent(mFirebaseAnalytics, vip_id, Constant.LOG_CLICK_BTN_GET_CODE);
        }else if (campaign_type.equals("luckydraw")){

            li_get_code.setVisibility(View.VISIBLE);
            btn_getcode.setText(getString(R.string.lucky_draw));
            btn_getcode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String accNo = Member_model.getAccountNum(ctx);
                    String mem_id = Member_model.getMember_id(ctx);
                    String lang = "en";

                    if (changeLanguage.isThai(ctx)) {
                        lang = "thai";
                    }

                    if(DetailList != null){

                        String url_campain = DetailList.get(0).get("url");
                        String url_post = url_campain + "/"+ accNo +"/"+mem_id + "/android/"+ lang ;
                        goDetailPopup(url_post);

                    }

                }
            });

            initModel.logAnalyticsSelectContent(mFirebaseAnalytics, vip_id, Constant.LOG_CLICK_BTN_LUCKY_DRAW);

        }else{

            li_get_code.setVisibility(View.VISIBLE);
            btn_getcode.setText(getString(R.string.txt_btn_get_code));
            btn_getcode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    String accNo = Member_model.getAccountNum(ctx);
                    String mem_id = Member_model.getMember_id(ctx);
                    String lang = "en";

                    if (changeLanguage.isThai(ctx)) {
                        lang = "thai";
                    }

                    if(DetailList != null){

                        String url_campain = DetailList.get(0).get("url");
                        String url_post = url_campain + "/"+ accNo +"/"+mem_id + "/android/"+ lang ;
                        goDetailPopup(url_post);

                    }

                }
            });

            initModel.logAnalyticsSelectContent(mFirebaseAnalytics, vip_id, Constant.LOG_CLICK_BTN_GET_CODE);

        }

    }


    /**
     * Builds a titleless, transparent-background confirmation dialog; it is a local dialog,
     * separate from the dialog field, which only alertGenCode sets. Confirming calls alertGenCode
     * before dismissing this one.
     */
    private void confirmGetPrivilege() {

        final Dialog dialog = new Dialog(ctx);
        Window window = dialog.getWindow();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        dialog.setContentView(R.layout.confirm_get_reward);
        dialog.setCancelable(true);

        TextView text_title = (TextView) dialog.findViewById(R.id.txt_title);
        TextView text_desc = (TextView) dialog.findViewById(R.id.txt_des);

        text_title.setText(getString(R.string.confirm_priv));

        // "404" means the server had no confirmation text, so the privilege's short_promote is
        // shown instead; any other value is shown as the message itself.
        if(txt_confrim.equals("404")){
            text_desc.setText(short_promote);
        }else{
            text_desc.setText(txt_confrim);
        }
        Button done_button = (Button) dialog.findViewById(R.id.btn_done);
        Button cancel_button = (Button) dialog.findViewById(R.id.btn_cancel);


        Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/Kanit-Light.ttf");
        done_button.setTypeface(tf);

        done_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                alertGenCode();
                dialog.dismiss();

            }
        });

        cancel_button.setTypeface(tf);
        cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog.dismiss();

            }
        });

        dialog.show();
    }

    /**
     * Opens the campaign URL in WebDetail under the campaign title; FLAG_ACTIVITY_NEW_TASK is set
     * on the intent.
     */
    private void goDetailPopup(String url_post) {

        Bundle bundle = new Bundle();
        bundle.putString("url_post", url_post);
        bundle.putString("title", getString(R.string.campaign));

        final Intent intent = new Intent(act, WebDetail.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtras(bundle);

        startActivity(intent);
       }


    /**
     * Requests a code for vip_id and the stored member id and shows it in a dialog. The request
     * runs directly in the calling click handler, and nothing happens at all when no member id is
     * stored. Only row 0 of the result is used, and result "success" decides between the code view
     * and the failure message.
     */
    private void alertGenCode() {

        String mem_id = Member_model.getMember_id(ctx);
        if (mem_id != null) {

            changeLanguage.isThai(ctx);
            // getGenCodePrivilege blocks until it returns; a null list leads to the retry toast at
            // the end instead of a dialog.
            GenCodeList = vipNewModel.getGenCodePrivilege(vip_id, mem_id);

            if(GenCodeList !=null) {

                final String time_remain = GenCodeList.get(0).get("time_remain_second");
                final String code = GenCodeList.get(0).get("code_text");
                final String result = GenCodeList.get(0).get("result");
                String description = GenCodeList.get(0).get("description");
                String date_start = GenCodeList.get(0).get("date_start");
                String date_exp = GenCodeList.get(0).get("date_expire");

                // A non-numeric time_remain_second throws NumberFormatException here. MyCount takes
                // the seconds in milliseconds.
                time_l = Long.parseLong(time_remain);

                 // Stored in the field, not a local, because createBarCode and createQRCode find
                 // their ImageViews through this field; it must be assigned before checkStatusCode
                 // or the tab listeners run a renderer.
                 dialog = new Dialog(ctx);
                Window window = dialog.getWindow();
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                if (window != null) {
                    window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                }
                dialog.setContentView(R.layout.alert_qr_bar_code);
                dialog.setCanceledOnTouchOutside(false);

                // These dialog views replace any from an earlier dialog; the timer and renderers
                // write to whichever set was bound last.
                txt_countdown = (TextView) dialog.findViewById(R.id.txt_countdown);
                txt_title = (TextView) dialog.findViewById(R.id.txt_topic);
                txt_code = (TextView) dialog.findViewById(R.id.txt_code);
                li_get_code_alert = (LinearLayout) dialog.findViewById(R.id.li_get_code_alert);
                li_time_countdown = (LinearLayout) dialog.findViewById(R.id.li_time_coutdown);
                li_tabs_code = (LinearLayout) dialog.findViewById(R.id.li_tabs_code);

                // one time code
                only_code_layout = dialog.findViewById(R.id.layout_vip_code);
                qr_code_layout = dialog.findViewById(R.id.layout_vip_qrcode);
                bar_code_layout = dialog.findViewById(R.id.layout_vip_barcode);

                //Button_Code;
                button_code = (ImageButton) dialog.findViewById(R.id.button_code);
                button_qrcode = (ImageButton) dialog.findViewById(R.id.button_qrcode);
                button_barcode = (ImageButton) dialog.findViewById(R.id.button_barcode);

                txt_title_show_code = (TextView) dialog.findViewById(R.id.txt_show_code_for_getcode);
                txt_show_code = (TextView) dialog.findViewById(R.id.txt_show_code);
                txt_date_start = (TextView) dialog.findViewById(R.id.txt_get_date);
                txt_date_exp = (TextView) dialog.findViewById(R.id.txt_exp_date);
                txt_acc_rw = (TextView) dialog.findViewById(R.id.txt_acc_rw);

                txt_date_start.setText(date_start);
                txt_date_exp.setText(date_exp);



                txt_acc_rw.setText(getString(R.string.profile_acc_no) +" " +Constant.ACCOUNT_NO);


                // Each tab records its mode in status_code, renders the code in that form and
                // shows only the matching layout, leaving the other two gone.
                button_code.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        status_code = "only_code";
                        genOnlyCode(code);
                        only_code_layout.setVisibility(View.VISIBLE);
                        qr_code_layout.setVisibility(View.GONE);
                        bar_code_layout.setVisibility(View.GONE);

                    }
                });
                button_qrcode.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        status_code = "qr_code";
                        txt_show_code.setText(code);
                        qrGenerator(code);
                        only_code_layout.setVisibility(View.GONE);
                        qr_code_layout.setVisibility(View.VISIBLE);
                        bar_code_layout.setVisibility(View.GONE);

                    }
                });
                button_barcode.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        status_code = "bar_code";
                        barcodeGenerator(code);
                        txt_show_code.setText(code);
                        only_code_layout.setVisibility(View.GONE);
                        qr_code_layout.setVisibility(View.GONE);
                        bar_code_layout.setVisibility(View.VISIBLE);

                    }
                });


                // On success the code is first rendered in the mode held by status_code, which is
                // "only_code" unless a tab was chosen earlier in this fragment instance. Any other
                // result hides the tabs and countdown row and shows the server description, e.g.
                // "* " followed by the message.
                switch (result) {

                    case "success":

                        checkStatusCode(status_code , code);

                        break;

                    default:

                        li_tabs_code.setVisibility(View.GONE);
                        li_get_code_alert.setBackgroundResource(android.R.color.transparent);
                        txt_title.setText(act.getString(R.string.title_fail));
                        txt_title.setTextSize(16);

                        txt_code.setText("* " + description);
                        txt_code.setTextSize(20);
                        li_time_countdown.setVisibility(View.GONE);

                }


                Button btn_done = (Button) dialog.findViewById(R.id.btn_done);
                btn_done.setTypeface(tf);
                btn_done.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The timer is cancelled only on success, matching the only case in which
                        // it was started.
                        if(result.equals("success")) {

                            counter.cancel();
                            dialog.dismiss();

                        }else{

                            dialog.dismiss();
                        }
                    }
                });

                 // The counter is created before the dialog is shown, so the done button's
                 // counter.cancel() always finds it set. It starts for a success only.
                 counter = new MyCount(time_l * 1000, 1000);
                // For example time_remain_second "3600" gives 3,600,000 ms ticking each second,
                // shown by formatTime as about 01:00:00 and counting down.
                if(result.equals("success"))
                    counter.start();

                // The dismiss listener is attached after show; any way the dialog closes, not only
                // the done button, triggers it.
                dialog.show();

                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {

                        // Detaching and reattaching the fragment in R.id.content destroys and
                        // recreates its view, so onCreateView rebinds the layout and onResume
                        // starts a fresh LoadData, letting the screen pick up the new receive
                        // state.
                        Fragment currentFragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.content);
                        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                        fragmentTransaction.detach(currentFragment);
                        fragmentTransaction.attach(currentFragment);
                        fragmentTransaction.commit();
                    }
                });

            }else{

                Toast.makeText(ctx,"Cannot generate code , Please try again." , Toast.LENGTH_LONG).show();
            }

        }
    }

    /**
     * Renders the code in the given mode; a mode other than the three known strings renders
     * nothing.
     */
    private void checkStatusCode(String status_code , String code ) {

        switch (status_code){

            case "only_code":

                genOnlyCode(code);
                break;

            case "qr_code":

                qrGenerator(code);
                break;

            case "bar_code":

                barcodeGenerator(code);
                break;

        }

    }


    /**
     * Uses the smaller screen dimension as the barcode width, e.g. a 1080x1920 display gives 1080;
     * the error-correction hint map is passed through to the writer. Failures are only logged.
     */
    public void barcodeGenerator(final String code) {

        try {

            WindowManager manager = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
            Display display = manager.getDefaultDisplay();

            Point point = new Point();
            display.getSize(point);
            int width = point.x;
            int height = point.y;
            int smallerDimension = width < height ? width : height;

            String charset = "UTF-8"; // Char Set
            Map<EncodeHintType, ErrorCorrectionLevel> hashMap
                    = new HashMap<EncodeHintType, ErrorCorrectionLevel>(); //Error Correction Level
            hashMap.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.L);

            createBarCode(code, charset, hashMap, smallerDimension, smallerDimension); //call the method to create barcode


        } catch (Exception e) {
            Log.e("QrGenerate", e.getMessage());
        }

    }

    /**
     * Encodes data as CODE_128 at the given width and 300 pixels high, then paints the BitMatrix
     * into a bitmap for the dialog's barcode view; the dialog field must already hold the current
     * dialog.
     */
    private void createBarCode(String data, String charset, Map hashMap, int smallerDimension, int QRCodeWidth) {

        try {
            // Re-decoding the UTF-8 bytes yields the same text, so the encoder receives the code
            // unchanged.
            BitMatrix matrix = new MultiFormatWriter().encode(
                    new String(data.getBytes(charset), charset),
                    BarcodeFormat.CODE_128,
                    QRCodeWidth, 300, hashMap);

            int width = matrix.getWidth();
            int height = matrix.getHeight();

            // Pixels are stored row by row, index y * width + x; in a 500-wide matrix, x=3, y=2
            // lands at 1003. Set modules become black and the rest white.
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                int offset = y * width;
                for (int x = 0; x < width; x++) {
                    pixels[offset + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);

            ImageView barcode_Imageview = (ImageView) dialog.findViewById(R.id.barcode);
            barcode_Imageview.setImageBitmap(bitmap);

        } catch (Exception e) {
            Log.e("QrGenerate", e.getMessage()); //here you can see if any a error while create a barcode
        }

    }

    /**
     * Shows the plain-text form: the code in large primary-coloured text, with the title ending as
     * short_promote because it is set after the success title.
     */
    private void genOnlyCode(String code) {
        txt_title_show_code.setVisibility(View.VISIBLE);
        li_get_code_alert.setVisibility(View.VISIBLE);
        txt_title.setText(act.getString(R.string.title_success));
        txt_code.setText(code);

        txt_title.setText(short_promote);
        txt_code.setText(code);
        txt_code.setTextColor(ContextCompat.getColor(ctx, R.color.colorPrimary));
        txt_code.setTextSize(30);


    }

    /**
     * Sets the UTF-8 charset and low error-correction hint and hands off to createQRCode; the
     * display size read here does not affect the output, and exceptions are only logged.
     */
    public void qrGenerator(String code) {

        try {

            WindowManager manager = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
            Display display = manager.getDefaultDisplay();

            Point point = new Point();
            display.getSize(point);


            String charset = "UTF-8"; // Char Set
            Map<EncodeHintType, ErrorCorrectionLevel> hashMap
                    = new HashMap<EncodeHintType, ErrorCorrectionLevel>(); //Error Correction Level
            hashMap.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.L);

            createQRCode(code, charset, hashMap); //call the method to create qr code


        } catch (Exception e) {
            Log.e("QrGenerate", e.getMessage());
        }

    }

    /**
     * Encodes data as a 500x500 QR code and paints it into the dialog's qr_code view using the
     * same row-major black/white mapping as the barcode; the dialog field must already be set.
     */
    public void createQRCode(String data, String charset, Map hashMap) {
        try {
            BitMatrix matrix = new MultiFormatWriter().encode(
                    new String(data.getBytes(charset), charset),
                    BarcodeFormat.QR_CODE,
                    500, 500, hashMap);

            int width = matrix.getWidth();
            int height = matrix.getHeight();

            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                int offset = y * width;
                for (int x = 0; x < width; x++) {
                    pixels[offset + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            ImageView qrCodeImageview = (ImageView) dialog.findViewById(R.id.qr_code);
            qrCodeImageview.setImageBitmap(bitmap);
        } catch (Exception e) {
            Log.e("QrGenerate", e.getMessage());
        }


    }




    // create a CountDownTimer class
    private class MyCount extends CountDownTimer {
        /**
         * millisInFuture is the total remaining time and countDownInterval the tick period, both
         * in milliseconds.
         */
        private MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {

            // At expiry the countdown row is hidden and the standalone countdown text shows
            // "EXPIRED"; the code itself stays on screen.
            txt_countdown.setVisibility(View.VISIBLE);
            txt_countdown.setText("EXPIRED");
            li_time_countdown.setVisibility(View.GONE);
            counterisrunning = false;
        }

        @Override
        public void onTick(long millisUntilFinished) {

            counterisrunning = true;

            // time_l of 0 leaves the countdown row as it is and shows a fixed zero time instead of
            // the formatted remainder.
            if (time_l != 0) {
                li_time_countdown.setVisibility(View.VISIBLE);
                txt_countdown.setText(getString(R.string.time_remain)  + " " + formatTime(millisUntilFinished));

            } else {

                txt_countdown.setText("00:00:00");
            }

        }
    }

    /**
     * Formats milliseconds as HH:MM:SS with integer division; e.g. 3,725,000 ms gives 3725 s, 62
     * min and 1 h, so "01:02:05". Hours are not wrapped at 24, so 100 hours or more print three
     * digits.
     */
    public String formatTime(long millis) {

        output = "";
        long seconds = millis / 1000;
        long minutes = seconds / 60;
        long hours = minutes / 60;

        String secondsd = String.valueOf(seconds % 60);
        String minutesd = String.valueOf(minutes % 60);
        String hoursd = String.valueOf(hours);

        System.out.println(minutesd);

        // Minutes and seconds are reduced modulo 60 before padding, so each always prints as two
        // digits.
        if (seconds % 60 < 10)
            secondsd = "0" + seconds % 60;
        if (minutes % 60 < 10)
            minutesd = "0" + minutes % 60;
        if (hours < 10)
            hoursd = "0" + hours;

        output = hoursd + ":" + minutesd + ":" + secondsd;

        return output;
    }




    /**
     * Binds the main-layout views used by LoadData and checkButton; it must run before the task's
     * onPostExecute touches them.
     */
    private void findViewById(View v){

        mViewPager = (ViewPager) v.findViewById(R.id.view_pager_vipdetail);
        vip_topic = (TextView) v.findViewById(R.id.txt_topic_vipdetail);
        vip_contact = (TextView) v.findViewById(R.id.txt_contact);
        vip_detail = (TextView) v.findViewById(R.id.txt_detail);
        vip_short_promote = (TextView) v.findViewById(R.id.txt_short_promote);
        vip_store_name = (TextView) v.findViewById(R.id.txt_store_name);
        vip_condit = (TextView) v.findViewById(R.id.txt_condit);
        vip_tel = (TextView) v.findViewById(R.id.txt_contact_tel);
        vip_map = (TextView) v.findViewById(R.id.txt_map);
        btn_getcode = (Button) v.findViewById(R.id.btn_get_code);
        li_get_code = (LinearLayout) v.findViewById(R.id.li_get_code);
        prog_det_priv = (ProgressBar)v.findViewById(R.id.prog_det_priv);
        // OR-ing in the underline flag keeps the existing paint flags while making the map label
        // look like a link.
        vip_map.setPaintFlags(vip_map.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        txt_bottom_detail = (TextView)v.findViewById(R.id.txt_bottom_detail);

    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Cancelling stops a pending background load; the counter is cancelled only when a tick
        // has marked it running, since counter may never have been created.
        if(task != null){
            task.cancel(true);
        }

        if(counterisrunning){
            counter.cancel();
        }
        counterisrunning = false;
        super.onDestroy();
    }

    @Override
    public void onResume() {

        // A new task is needed each time because an AsyncTask can run only once; every resume,
        // including the one after the dialog's detach and reattach, reloads the detail.
        task = new VipDetail.LoadData();
        task.execute();

        super.onResume();

    }

}
