/*
 * Runs the app's main screen, a four-tab bottom bar that swaps fragments into R.id.content, sets
 * the custom action bar title and logs each fresh tab choice to Firebase Analytics. onCreate
 * applies the saved language, builds the tabs and calls firstDisplay. firstDisplay reads
 * notification extras to open a web detail, or to select the privileges tab and stack a reward or
 * VIP detail on it. Without them it shows Member and fetches the "main" popup. The showPopup task
 * loads popup data off the main thread, and its dialog image opens WebDetail. Back presses pop
 * stacked fragments first, then need a second press within two seconds to exit.
 */
package com.lorvavo.tbb_vip.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.akexorcist.localizationactivity.LocalizationActivity;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lorvavo.tbb_vip.R;
import com.lorvavo.tbb_vip.fragment.Member;
import com.lorvavo.tbb_vip.fragment.NewPrivilege;
import com.lorvavo.tbb_vip.fragment.Other;
import com.lorvavo.tbb_vip.fragment.PromotionPinterest;
import com.lorvavo.tbb_vip.fragment.Reward;
import com.lorvavo.tbb_vip.fragment.RewardDetail;
import com.lorvavo.tbb_vip.fragment.VipDetail;
import com.lorvavo.tbb_vip.init.Constant;
import com.lorvavo.tbb_vip.init.RoundedCornersTransformation;
import com.lorvavo.tbb_vip.model.Member_model;
import com.lorvavo.tbb_vip.model.changeLanguage;
import com.lorvavo.tbb_vip.model.initModel;
import com.lorvavo.tbb_vip.model.productModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class MainActivity extends LocalizationActivity implements
        Member.OnFragmentInteractionListener,
        NewPrivilege.OnFragmentInteractionListener,
        PromotionPinterest.OnFragmentInteractionListener,
        Other.OnFragmentInteractionListener,
        Reward.OnFragmentInteractionListener{

    /**
     * Set by a back press when the back stack is empty and cleared by a Runnable 2000 ms later;
     * while it is true, the next back press finishes the activity.
     */
    private boolean doubleBackToExitPressedOnce = false;
    /**
     * Static, so it holds the last transaction begun by addfragment in any instance of this
     * activity.
     */
    public static FragmentTransaction ft;
    private Context context;
    RequestManager mRequestManager;
    AHBottomNavigation bottomNavigation;
    private Locale mCurrentLocale;
    Dialog dialog;
    private static FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Makes the privilege popup fetch run at most once per activity instance, on the first fresh
     * selection of tab 1.
     */
    private boolean wasSelectedPriv = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        context = this;
        mRequestManager = Glide.with(this);
        // Runs before the tabs are built so Constant.CUR_LANG is set before any fragment is
        // created; onResume repeats it.
        getLang();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // The tab listener looks up R.id.action_bar_title inside this custom view, so it must be
        // installed before firstDisplay, whose setCurrentItem call can run that listener.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.actionbar);

        bottomNavigation = (AHBottomNavigation) findViewById(R.id.navigation);
        // Create items
        AHBottomNavigationItem item1 = new AHBottomNavigationItem(R.string.title_profile, R.drawable.ic_profile_, android.R.color.white);
        AHBottomNavigationItem item2 = new AHBottomNavigationItem(R.string.title_vip, R.drawable.ic_priv, android.R.color.white);
        AHBottomNavigationItem item3 = new AHBottomNavigationItem(R.string.title_promotion, R.drawable.ic_promotion, android.R.color.white);
        AHBottomNavigationItem item4 = new AHBottomNavigationItem(R.string.title_other, R.drawable.ic_menu_black_24dp, android.R.color.white);
        // Typeface.createFromAsset throws if this asset path is missing from the APK.
        Typeface mTf = Typeface.createFromAsset(context.getAssets(), "fonts/Kanit-Light.ttf");
        bottomNavigation.setTitleTypeface(mTf);
        // Add items
        bottomNavigation.addItem(item1);
        // Items are added in order, and that order is the position the listener switches on: 0
        // Member, 1 NewPrivilege, 2 PromotionPinterest, 3 Other.
        bottomNavigation.addItem(item2);
        bottomNavigation.addItem(item3);
        bottomNavigation.addItem(item4);

        // Set background color
        bottomNavigation.setDefaultBackgroundColor(getResources().getColor(R.color.bottom_nav));
        // Change accent & inactive color
        bottomNavigation.setAccentColor(getResources().getColor(R.color.colorAccent));
        bottomNavigation.setInactiveColor(getResources().getColor(android.R.color.white));
        bottomNavigation.setTitleState(AHBottomNavigation.TitleState.ALWAYS_SHOW);
        // A new tab (wasSelected false) gets a logged event, a freshly created fragment and a new
        // title. Tapping the current tab again only clears the back stack. Positions 0 to 3 return
        // true and any other returns false.
        bottomNavigation.setOnTabSelectedListener(new AHBottomNavigation.OnTabSelectedListener() {
            @Override
            public boolean onTabSelected(int position, boolean wasSelected) {
                // popBackStack is asynchronous, so this queues removal of the top entry, such as a
                // detail fragment that firstDisplay stacked, ahead of the new replace.
                if(getSupportFragmentManager().getBackStackEntryCount()>0){
                    getSupportFragmentManager().popBackStack();
                }

                TextView myTitle = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.action_bar_title);
                switch (position) {
                    case 0:
                        if(!wasSelected){
                            initModel.logAnalyticsSelectContent(mFirebaseAnalytics, Constant.LOG_MENU_MEMBER, Constant.LOG_MAIN_MENU_CLICK);
                            addfragment(new Member());
                            myTitle.setText(getString(R.string.title_member));
                        }else{
                            // Reselecting the active tab pops every stacked detail, leaving the
                            // tab's base fragment showing.
                            popFragment();
                        }
                        return true;
                    case 1:
                        if(!wasSelected){
                            initModel.logAnalyticsSelectContent(mFirebaseAnalytics, Constant.LOG_MENU_VIP, Constant.LOG_MAIN_MENU_CLICK);
                            addfragment(new NewPrivilege());
                            myTitle.setText(getString(R.string.title_vip));
                            // Later selections of tab 1 in this activity instance skip the popup
                            // fetch.
                            if(!wasSelectedPriv){
                                wasSelectedPriv = true;
                                new showPopup().execute("privilege");
                            }
                        }else{
                            popFragment();
                        }
                        return true;
                    case 2:
                        if(!wasSelected){
                            initModel.logAnalyticsSelectContent(mFirebaseAnalytics, Constant.LOG_MENU_PROMOTION, Constant.LOG_MAIN_MENU_CLICK);
                            addfragment(new PromotionPinterest());
                            myTitle.setText(getString(R.string.title_promotion));
                        }else{
                            popFragment();
                        }
                        return true;
                    case 3:
                        if(!wasSelected){
                            initModel.logAnalyticsSelectContent(mFirebaseAnalytics, Constant.LOG_MENU_OTHER, Constant.LOG_MAIN_MENU_CLICK);
                            addfragment(new Other());
                            myTitle.setText(getString(R.string.title_other));
                        }else{
                            popFragment();
                        }
                        return true;
                }
                return false;
            }
        });
        firstDisplay();
    }

    /**
     * Any stored code other than "en" falls through to Thai. For example "fr" sets the app
     * language and Constant.CUR_LANG to "th".
     */
    private void getLang(){
        String language = changeLanguage.getLocale(context);
        mCurrentLocale = new Locale(language);
        if (language.equals("en")) {
            changeLanguage.changeLang("en",this);
            Constant.CUR_LANG = "en";
        } else {
            changeLanguage.changeLang("th",this);
            Constant.CUR_LANG = "th";
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Nulling the field after dismissing it makes any later onStop skip the dismiss.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    private void popFragment(){
        FragmentManager fm = getSupportFragmentManager();
        // Pops are queued rather than run at once, so the count stays fixed during the loop and
        // one pop is queued per entry. With 2 stacked entries, two pops are queued.
        for(int i=0;i<fm.getBackStackEntryCount();i++){
            fm.popBackStack();
        }
    }

    private void firstDisplay(){
        Bundle extras = getIntent().getExtras();
        // LoginActivity and Other start this screen without extras.
        if (extras == null) extras = new Bundle();
        String display_page = extras.getString("noti_type");
        String show_page = extras.getString("noti_show");
        String vip_id = extras.getString("noti_vip_id");
        String url = extras.getString("noti_url");
        String title = extras.getString("noti_topic");

        // When noti_show is "1", noti_type must also be present, because display_page is
        // dereferenced without a null check.
        if(show_page!=null && show_page.equals("1")){
            // Member is placed behind the WebDetail activity so it shows when that screen closes.
            // An empty noti_topic becomes the R.string.detail text.
            if(display_page.equals("webview")){
                addfragment(new Member());

                Bundle bundle = new Bundle();
                bundle.putString("url_post", url);
                title = title.equals("") ? getString(R.string.detail):title;
                bundle.putString("title", title);
                Intent intent1 = new Intent(this, WebDetail.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent1.putExtras(bundle);
                startActivity(intent1);

            }else{
                // Any non-webview type selects tab 1 through the listener, which adds NewPrivilege
                // and may fetch the privilege popup. Only "privilege" and "reward" then stack a
                // detail on top.
                bottomNavigation.setCurrentItem(1, true);
                if(display_page.equals("privilege") || display_page.equals("reward")){

                    Bundle bundle = new Bundle();
                    bundle.putString("vip_id", vip_id);
                    bundle.putString("status_page", "vip");
                    Fragment detail = null;
                    if(display_page.equals("reward")){
                        detail = new RewardDetail();
                    }else{
                        detail = new VipDetail();
                    }
                    detail.setArguments(bundle);

                    // The enter animation plays on commit and exit_to_left plays when the entry is
                    // popped. addToBackStack lets Back or a tab change return to the tab's
                    // fragment.
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.setCustomAnimations(R.anim.enter_from_left, 0, 0, R.anim.exit_to_left);
                    transaction.replace(R.id.content, detail).addToBackStack("myFrag")
                            .commit();
                }
            }
        }else{
            // With no notification to show, including missing extras, Member opens and the "main"
            // popup is requested.
            addfragment(new Member());
            new showPopup().execute("main");
        }
    }

    /**
     * Replaces the content without adding to the back stack, so tab fragments never pile up; only
     * firstDisplay's detail is stacked.
     */
    void addfragment(Fragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        FrameLayout content = (FrameLayout) findViewById(R.id.content);
        content.removeAllViews();
        ft = fm.beginTransaction();
        ft.replace(R.id.content,fragment);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.commit();
    }

    @Override
    public void onBackPressed() {
        if(getSupportFragmentManager().getBackStackEntryCount()>0){
            getSupportFragmentManager().popBackStack();
        }else{
            if (doubleBackToExitPressedOnce) {
                super.onBackPressed();
                return;
            }
            this.doubleBackToExitPressedOnce = true;
            Toast.makeText(this, "Please press BACK again to exit", Toast.LENGTH_SHORT).show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        }
    }

    /**
     * Empty body that satisfies the interaction listener interface of every implemented fragment.
     */
    @Override
    public void onFragmentInteraction(Uri uri) {
    }

    /**
     * The String parameter is the popup page. "main" fetches that page's popup and any other value
     * fetches "privilege". doInBackground always returns null and passes its data to onPostExecute
     * through popUpList.
     */
    private class showPopup extends AsyncTask<String, Void, ArrayList<String>> {

        String page;
        ArrayList<HashMap<String, String>> popUpList = null;

        @Override
        protected ArrayList<String> doInBackground(String... params) {

            String account_no = Member_model.getAccountNum(context);
            String member_id = Member_model.getMember_id(context);
            page = params[0];

            // Without a stored member id and account number, popUpList stays null and no dialog is
            // shown.
            if(member_id!=null && account_no!=null){
                popUpList = new ArrayList<>();
                if (page.equals("main")){
                    popUpList = productModel.getPopUp(context,account_no,member_id,"main");
                }else{
                    popUpList = productModel.getPopUp(context,account_no,member_id,"privilege");
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<String> result) {
            // Only the first entry decides. A "code" of "200" shows the dialog. onPostExecute
            // already runs on the UI thread, so runOnUiThread runs the Runnable at once. The
            // isFinishing check keeps a dialog off a window that is closing.
            if(popUpList!=null && popUpList.get(0).get("code").equals("200")){
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!MainActivity.this.isFinishing()){
                            alertPopup();
                        }
                    }
                });
            }
        }

        private void alertPopup(){
            final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(MainActivity.this);
            LayoutInflater inflater = getLayoutInflater();
            final View dialogView = inflater.inflate(R.layout.alert_popup, null);
            alertBuilder.setView(dialogView);
            alertBuilder.setCancelable(true);

            AlertDialog alertDialog = alertBuilder.create();
            alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            Window window = alertDialog.getWindow();
            if (window != null) {
                // A ColorDrawable of 0 is fully transparent, so only the alert_popup layout itself
                // is visible.
                window.setBackgroundDrawable(new ColorDrawable(0));
            }

            final ImageView img_popup = (ImageView) dialogView.findViewById(R.id.img);
            Button btnClose = (Button) dialogView.findViewById(R.id.close);
            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Captured from the enclosing method, so each button closes only the dialog it
                    // was built with.
                    alertDialog.dismiss();
                }
            });

            // Image and link come from the same first entry whose code was checked.
            final String img = popUpList.get(0).get("img");
            final String url = popUpList.get(0).get("url");
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    mRequestManager.load(img)
                            .bitmapTransform(new RoundedCornersTransformation(context,7,1))
                            .placeholder(R.drawable.placeholder)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(img_popup);
                }
            };
            // Runs synchronously on the UI thread. Glide shows the placeholder until the image
            // arrives, rounds its corners and caches it on disk.
            r.run();

            //performing action on image click
            img_popup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.dismiss();
                    // The logged event tells the post-login "main" popup apart from the VIP one.
                    if (page.equals("main")){
                        initModel.logAnalyticsSelectContent(mFirebaseAnalytics, Constant.LOG_CLICK_POPUP_AF_LOGIN, Constant.LOG_CLICK_POPUP);
                    }else{
                        initModel.logAnalyticsSelectContent(mFirebaseAnalytics, Constant.LOG_CLICK_POPUP_VIP, Constant.LOG_CLICK_POPUP);
                    }
                    // A null or empty url makes the image tap just close the dialog.
                    if(url!=null && !url.equals("")){
                        goDetailPopup(url);
                    }
                }
            });
            alertDialog.show();
        }
    }

    private void goDetailPopup(String url){
        Bundle bundle = new Bundle();
        bundle.putString("url_post", url);
        bundle.putString("title", getString(R.string.campaign));
        // Opens the popup link in WebDetail under the R.string.campaign title.
        Intent intent = new Intent(this, WebDetail.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies the saved language each time the screen returns, so a language changed on
        // another screen takes effect here.
        getLang();
    }
}
