/*
 * Builds a menu screen with two lists. The services list opens in-app screens, a web FAQ page or
 * the phone dialer. The settings list offers a language change, the app version and logout.
 * onCreateView fills both lists through getMenuServices and getMenuSetting, which bind an
 * OtherAdapter and a click listener that acts on the row position, so the order rows are added
 * must match the branches that handle them. New screens are pushed through addFragment into the
 * host's content container on the back stack, and most choices are also logged through the shared
 * static analytics instance. Logout asks for confirmation, then removes the stored account through
 * AccountManager and returns to the login screen.
 */
package com.lorvavo.tbb_vip.fragment;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.lorvavo.tbb_vip.R;
import com.lorvavo.tbb_vip.activity.LoginActivity;
import com.lorvavo.tbb_vip.activity.MainActivity;
import com.lorvavo.tbb_vip.activity.WebDetail;
import com.lorvavo.tbb_vip.adapter.OtherAdapter;
import com.lorvavo.tbb_vip.init.Constant;
import com.lorvavo.tbb_vip.model.changeLanguage;
import com.lorvavo.tbb_vip.model.initModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Other extends Fragment {

    /**
     * Set from the host in onAttach and cleared in onDetach, so onButtonPressed does nothing while
     * the fragment is detached.
     */
    private OnFragmentInteractionListener mListener;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Static, so every instance of this fragment shares one reference; each onCreateView reassigns
     * it from the current context before any menu click can log with it.
     */
    private static FirebaseAnalytics mFirebaseAnalytics;

    private String mParam1;
    private String mParam2;
    private ListView lv_services, lv_setting;
    /**
     * Row labels for the two menus; the click handlers act by position, so the add order in
     * getMenuServices and getMenuSetting decides which action each row triggers.
     */
    ArrayList<String> menu_services;
    ArrayList<String> menu_setting;
    /**
     * Captured in onCreateView and used later by adapters, dialogs and intents; addFragment also
     * requires ctx to be an AppCompatActivity, because it casts it.
     */
    Context ctx;
    Activity ac;
    View v;

    /**
     * Base FAQ address; goFAQ appends a language word directly after it, so the trailing slash is
     * what separates the two.
     */
    String url_faq = "https://www.isp-support.example/help/faq/all/";
    /**
     * Overwritten on every goFAQ call with "thai" or "en", so the initial value is never used to
     * build a FAQ address.
     */
    String lang = "thai";
    public Other() { }

    /**
     * The values are stored in the arguments Bundle rather than in fields so the framework
     * restores them when it recreates the fragment; onCreate reads them back under the same two
     * keys.
     */
    public static Other newInstance(String param1, String param2) {
        Other fragment = new Other();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment created with the public constructor has no arguments, and both params stay
        // null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        v = inflater.inflate(R.layout.fragment_other, container, false);
        // Context and activity must be set before the menu builders run, because the adapters and
        // the analytics instance are created from them.
        ac = getActivity();
        ctx = getContext();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(ctx);
        initModel.getActionbarOnlyTitle(ac,getString(R.string.title_other));
        lv_services = (ListView) v.findViewById(R.id.listv_services);
        lv_setting = (ListView) v.findViewById(R.id.listv_setting);

        // Each list is created fresh here, so a recreated view starts with empty menus before they
        // are filled instead of getting duplicate rows.
        menu_services = new ArrayList<>();
        getMenuServices();

        menu_setting = new ArrayList<>();
        getMenuSetting();
        return v;
    }

    //--------------------------------------------------------------------------------
    //                      START SERVICES MENU
    //--------------------------------------------------------------------------------
    private void getMenuServices() {
        // The add order here is what the switch below relies on: package list 0, VAS products 1,
        // shop 2, FAQ 3, call center 4.
        menu_services.add(getString(R.string.list_3bb_pkg));
        menu_services.add(getString(R.string.list_3bb_vas));
        menu_services.add(getString(R.string.list_3bb_shop));
        menu_services.add(getString(R.string.list_faq));
        menu_services.add(getString(R.string.list_call_center));

        OtherAdapter m = new OtherAdapter(ctx,ac,menu_services);
        lv_services.setAdapter(m);
        initModel.setDynamicHeight(lv_services);
        lv_services.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                // Position maps straight to an action, e.g. tapping the fourth row gives i = 3,
                // which opens the FAQ page and logs the FAQ event; an index outside 0..4 does
                // nothing.
                switch (i){
                    case 0:
                        //go to package list
                        addFragment(new Package());
                        initModel.logAnalyticsSelectContent(mFirebaseAnalytics, Constant.LOG_OTHER_MENU_PACKAGE, Constant.LOG_OTHER_MENU_CLICK);
                        break;

                    case 1:
                        //go to VAS products
                        addFragment(new VASProduct());
                        initModel.logAnalyticsSelectContent(mFirebaseAnalytics, Constant.LOG_OTHER_MENU_VAS, Constant.LOG_OTHER_MENU_CLICK);
                        break;

                    case 2:
                        //go to shop
                        addFragment(new Shop());
                        initModel.logAnalyticsSelectContent(mFirebaseAnalytics, Constant.LOG_OTHER_MENU_SHOP, Constant.LOG_OTHER_MENU_CLICK);
                        break;

                    case 3:
                        //go to FAQ
                        goFAQ();
                        initModel.logAnalyticsSelectContent(mFirebaseAnalytics, Constant.LOG_OTHER_MENU_FAQ, Constant.LOG_OTHER_MENU_CLICK);
                        break;

                    case 4:
                        //dial the call center
                        goDial();
                        initModel.logAnalyticsSelectContent(mFirebaseAnalytics, Constant.LOG_OTHER_MENU_CALL_CENTER, Constant.LOG_OTHER_MENU_CLICK);
                        break;
                }
            }
        });
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in; the user still has to press
     * call.
     */
    private void goDial() {
        Intent i =new Intent(Intent.ACTION_DIAL);
        String p = "tel:" + "5550100";
        i.setData(Uri.parse(p));
        startActivity(i);
    }

    /**
     * Picks the suffix from the current language check, so with Thai active the page loaded is the
     * base FAQ address followed by "thai", and otherwise by "en".
     */
    private void goFAQ() {
        if (changeLanguage.isThai(ctx))
            lang = "thai";
        else
            lang = "en";

        Bundle b = new Bundle();
        b.putString("url_post",url_faq + lang);
        b.putString("title",getString(R.string.list_faq));
        // WebDetail receives the page address under url_post and the screen title under title
        // through the extras Bundle.
        Intent intent = new Intent(ac, WebDetail.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtras(b);
        startActivity(intent);
    }

    /**
     * Swaps the given fragment into the host's content container and pushes the transaction under
     * the name "myFrag", so pressing back pops it and brings this menu back; the same two slide
     * animations serve enter, exit and pop.
     */
    public void addFragment(Fragment f) {
        FragmentManager manager = ((AppCompatActivity)ctx).getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.setCustomAnimations(R.anim.enter_from_left,R.anim.exit_to_left,R.anim.enter_from_left,R.anim.exit_to_left);
        transaction.replace(R.id.content, f).addToBackStack("myFrag").commit();
    }
    //--------------------------------------------------------------------------------
    //                      END SERVICES MENU
    //--------------------------------------------------------------------------------

    //--------------------------------------------------------------------------------
    //                      START SETTING MENU
    //--------------------------------------------------------------------------------
    private void getMenuSetting() {
        // The add order is position 0 language, 1 about, 2 logout, and the click handler below
        // relies on it.
        menu_setting.add(getString(R.string.list_lang));
        menu_setting.add(getString(R.string.list_about));
        menu_setting.add(getString(R.string.list_logout));

        OtherAdapter m = new OtherAdapter(ctx,ac,menu_setting);
        lv_setting.setAdapter(m);
        initModel.setDynamicHeight(lv_setting);
        lv_setting.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                // Positions 0 and 2 are checked explicitly and every other position falls through
                // to the version dialog, so with three rows i = 1 shows "version " followed by the
                // app version constant.
                if (i == 0) {
                    //change language
                    chooseLanguage();
                } else if (i == 2) {
                    goLogout();
                } else {
                    //about
                    alertShowText("version " + Constant.VERSION_APP);
                }
            }
        });
    }

    /**
     * Shows a borderless, cancellable dialog with the given text and a close button, reusing the
     * address-alert layout.
     */
    private void alertShowText(String des) {
        final Dialog dialog = new Dialog(ac);
        dialog.getWindow();
        // Window features must be requested before setContentView or Android throws; the
        // transparent background then lets the layout's own shape show through.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.alert_show_address);
        dialog.setCancelable(true);

        TextView msg = (TextView) dialog.findViewById(R.id.txt_des);
        msg.setText(des);
        msg.setTextSize(18);

        Button btnClose = (Button) dialog.findViewById(R.id.close);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Offers Thai and English, each with a flag icon; the label array and the icon array are
     * paired by index through ArrayAdapterWithIcon.
     */
    private void chooseLanguage() {
        String[] option = new String[] { getString(R.string.str_thai_lang), getString(R.string.str_eng_lang) };
        Integer[] imageId = { R.drawable.th, R.drawable.en };
        ListAdapter adapter = new ArrayAdapterWithIcon(getActivity(), option, imageId);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                String lang;
                // The first row gives "th" and any other row gives "en"; this same code is also
                // logged as the analytics content id.
                if (item == 0)
                    lang = "th";
                else
                    lang = "en";

                // After the language is changed, the host is finished and a new MainActivity is
                // started.
                changeLanguage.changeLang(lang,ac);
                ac.finish();
                Intent i = new Intent(ac, MainActivity.class);
                startActivity(i);
                initModel.logAnalyticsSelectContent(mFirebaseAnalytics, lang, Constant.LOG_CHANGE_LANGUAGE);
            }
        }).show();
    }

    /**
     * Inner adapter that draws each dialog row as text with an icon on its left.
     */
    public class ArrayAdapterWithIcon extends ArrayAdapter<String> {
        /**
         * Runs parallel to the items array: images.get(position) is the icon for the label at the
         * same position, so both arrays need the same length.
         */
        private List<Integer> images;
        public ArrayAdapterWithIcon(Context context, String[] items, Integer[] images) {
            super(context, android.R.layout.select_dialog_item, items);
            this.images = Arrays.asList(images);
        }

        /**
         * Reuses the stock row built by the superclass and only changes its text1 view, setting
         * the font, the left icon and the padding.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            TextView textView = (TextView) view.findViewById(android.R.id.text1);
            Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/Kanit-Light.ttf");
            textView.setTypeface(font);
            textView.setCompoundDrawablesWithIntrinsicBounds(images.get(position), 0, 0, 0);
            // Converts 12 dp to pixels for the current screen, e.g. 24 px at density 2.0 or 36 px
            // at 3.0, so the gap between icon and text stays the same physical size.
            textView.setCompoundDrawablePadding(
                    (int) TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP, 12, getContext().getResources().getDisplayMetrics()));
            return view;
        }
    }

    /**
     * Asks for confirmation with a two-button dialog; only the confirm button logs the click and
     * calls logout, while cancel just closes the dialog.
     */
    public void goLogout() {
        final Dialog dialog = new Dialog(ac);
        Window w = dialog.getWindow();

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The window reference is taken before requestWindowFeature and is null-checked before its
        // background is set.
        if (w != null) {
            w.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.setContentView(R.layout.alert_with_two_btn);
        dialog.setCancelable(true);

        // The title view is hidden so that only the icon and the exit message show.
        ImageView im = (ImageView) dialog.findViewById(R.id.img_alert_success);
        TextView msg = (TextView) dialog.findViewById(R.id.txt_des);
        TextView title = (TextView) dialog.findViewById(R.id.txt_title);
        title.setVisibility(View.GONE);
        im.setImageResource(R.drawable.alert_infor);
        msg.setText(getString(R.string.exit));
        msg.setTextSize(18);


        Button btnConfirm = (Button) dialog.findViewById(R.id.btn_done);
        Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/Kanit-Light.ttf");
        btnConfirm.setTypeface(font);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //log
                initModel.logAnalyticsSelectContent(mFirebaseAnalytics, Constant.LOG_CLICK_LOGOUT, Constant.LOG_OTHER_MENU_CLICK);

                // The dialog is dismissed before logout starts, because logout finishes the host
                // activity in its callback.
                dialog.dismiss();
                logout();
            }
        });

        Button btnCancel = (Button) dialog.findViewById(R.id.btn_cancel);
        btnCancel.setTypeface(font);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Account removal runs asynchronously and its result arrives in the callback; with a null
     * handler AccountManager delivers that callback on the main thread, where finishing the
     * activity and starting LoginActivity are allowed.
     */
    private void logout() {
        Log.d("REMOVE ACC", "Removing account");
        AccountManager am = AccountManager.get(ac);
        Account []accounts = am.getAccountsByType(getString(R.string.ACCOUNT_TYPE));
        // Only the first account of the app's account type is removed, so at least one such
        // account must exist when this is called.
        am.removeAccount(accounts[0],
                new AccountManagerCallback<Boolean>() {
                    @Override
                    public void run(AccountManagerFuture<Boolean> future) {
                        // getResult throws if the operation was cancelled or failed; those cases
                        // are only logged, and the user stays on this screen.
                        try {
                            Boolean bool = future.getResult();
                            if (bool) {
                                ac.finish();
                                // Finishing the host first means back from the login screen does
                                // not return here; CLEAR_TOP also clears anything above an
                                // existing LoginActivity in the task.
                                Intent i = new Intent(ac, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(i);
                            } else {
                                Log.e("REMOVE ACC", "Could not remove account");
                            }
                        } catch (Exception e) {
                            Log.e("REMOVE ACC", "Error fetching remove account result", e);
                        }
                    }
                }, null);
    }
    //--------------------------------------------------------------------------------
    //                      END SETTING MENU
    //--------------------------------------------------------------------------------

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement the listener fails at once with a
        // RuntimeException, so every host must implement it.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Released here so the fragment keeps no reference to a host it is no longer attached to.
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
