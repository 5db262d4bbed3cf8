/*
 * Shows a logged-in member's profile screen and routes the member to payment, history, barcode and
 * service pages. Each onResume starts background tasks: one loads the profile, the account list
 * and the point balance, and one loads the subscribed services. When they finish, the views are
 * filled and the account spinner is built. Profile values go into static Constant fields
 * (PROFILE_*), which the click handlers later show in dialogs. The chosen account is written to
 * the static acc_no2 and Constant.currentAcc, which other screens read. onCreateView must run
 * first, because every task and handler uses the views it looks up and the acc_real it reads.
 */
package com.lorvavo.tbb_vip.fragment;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lorvavo.tbb_vip.R;
import com.lorvavo.tbb_vip.activity.BarcodeWebview;
import com.lorvavo.tbb_vip.activity.WebDetail;
import com.lorvavo.tbb_vip.adapter.MyServicesAdapter;
import com.lorvavo.tbb_vip.init.Constant;
import com.lorvavo.tbb_vip.model.DialogEditProfile;
import com.lorvavo.tbb_vip.model.Member_model;
import com.lorvavo.tbb_vip.model.initModel;
import com.lorvavo.tbb_vip.model.paymentModel;
import com.lorvavo.tbb_vip.model.pointModel;
import com.santalu.emptyview.EmptyView;

import java.util.ArrayList;
import java.util.HashMap;

import static com.lorvavo.tbb_vip.init.Constant.ACCOUNT_NO;
import static com.lorvavo.tbb_vip.init.Constant.CUR_LANG;
import static com.lorvavo.tbb_vip.init.Constant.LOG_CLICK_MY_SERVICE;
import static com.lorvavo.tbb_vip.init.Constant.LOG_CLICK_PAY_ANOTHER;
import static com.lorvavo.tbb_vip.init.Constant.LOG_CLICK_PAY_CODE;
import static com.lorvavo.tbb_vip.init.Constant.LOG_CLICK_PAY_HISTORY;
import static com.lorvavo.tbb_vip.init.Constant.LOG_CLICK_PAY_NOW;
import static com.lorvavo.tbb_vip.init.Constant.PROFILE_ADDRESS;
import static com.lorvavo.tbb_vip.init.Constant.PROFILE_MOBILE;
import static com.lorvavo.tbb_vip.init.Constant.PROFILE_NAME;
import static com.lorvavo.tbb_vip.init.Constant.PROFILE_PACKAGE;
import static com.lorvavo.tbb_vip.init.Constant.PROFILE_POINT;
import static com.lorvavo.tbb_vip.init.Constant.PROFILE_POINT_DETAIL;
import static com.lorvavo.tbb_vip.init.Constant.PROFILE_STATUS;
import static com.lorvavo.tbb_vip.init.Constant.current_page_payonline;

/**
 * The host activity must implement OnFragmentInteractionListener, or onAttach throws. It must also
 * be an AppCompatActivity whose support action bar has a custom view containing btn_history,
 * btn_back and c_mess, because several methods cast and look these up without checks.
 */
public class Member extends Fragment implements View.OnClickListener {
    /**
     * Bundle keys under which newInstance stores its two parameters and onCreate reads them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    Context ctx;
    View v;
    Button pay_now, pay_history, pay_code;
    /**
     * Static, so the last account picked from the spinner is shared by every instance of this
     * fragment and survives until the next pick.
     */
    static String acc_no2;
    /**
     * Read from Member_model in each onResume. It is then passed to payment screens, the edit
     * dialog, error reports and the pay-another web page.
     */
    String member_id;
    TextView txt_balance, txt_pkg, txt_address, txt_name, txt_point, txt_mobile, txt_result_alert_pay_another;
    Spinner spn_acc;
    /**
     * Parallel to the spinner entries: index i holds the balance of the account shown at spinner
     * position i.
     */
    String[] balance_mny;
    /**
     * acc_real is the logged-in member's own account, used to preselect the spinner and to fetch
     * points, services and separators. isapp, url and name hold the last tapped service row, so
     * getSeparator can still use them after its background fetch.
     */
    String acc_status, balance, acc_real, isapp, url, name, old_mobile;
    @Nullable
    ArrayList<HashMap<String, String>> AccList = new ArrayList<>();
    ArrayAdapter<String> adapter;
    private String mParam1;
    private String mParam2;
    FirebaseAnalytics mFirebaseAnalytics;
    Activity ac;
    ImageButton mobile_edit,btn_point_det;
    /**
     * Shared by alertShowText and alertGoPayAnother_acc, so opening one replaces the reference to
     * the other. getProfileByAcc cancels whatever this field holds when a lookup succeeds.
     */
    Dialog dialog;

    @Nullable
    int point = 0;

    String point_detail = "";
    /**
     * Spinner index of the shown account. It is -1 when adapter.getPosition cannot find acc_real
     * in the list.
     */
    int cur_position = 0;
    /**
     * Index chosen when the spinner is set up. The selection listener compares against it and
     * never updates it.
     */
    int last_position;
    /**
     * Computed once in getActionbar. onResume reuses it to show the badge again after onStop has
     * hidden it.
     */
    int c_mess_unread = 0;

    @Nullable
    ArrayList<HashMap<String, String>> memberData = new ArrayList<>();
    private OnFragmentInteractionListener mListener;

    /**
     * Switches the whole screen between the loading, content, error and empty states. More than
     * one task drives it, so the state set last wins.
     */
    EmptyView layoutContentContainer;

    public Member() {
        // Required empty public constructor
    }


    /**
     * The parameters are placed in the arguments bundle rather than fields, so they survive
     * fragment recreation by the system.
     */
    public static Member newInstance(String param1, String param2) {
        Member fragment = new Member();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        ctx = getContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        v = inflater.inflate(R.layout.fragment_member, container, false);
        ctx = getContext();
        ac = getActivity();

        getActionbar();

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(ctx);
        findViewById();
        acc_real = Member_model.getAccountNum(ctx);
        return v;
    }

    /**
     * Looks up views in the inflated layout, so it must run after the inflate. Every click
     * registered here is handled by this fragment's onClick.
     */
    private void findViewById() {
        layoutContentContainer = (EmptyView) v.findViewById(R.id.layout_content_container);
        mobile_edit = (ImageButton) v.findViewById(R.id.mobile_edit);
        txt_name = (TextView) v.findViewById(R.id.txt_name);
        spn_acc = (Spinner) v.findViewById(R.id.spn_acc);
        txt_address = (TextView) v.findViewById(R.id.txt_address);
        txt_mobile = (TextView) v.findViewById(R.id.txt_mobile);
        txt_pkg = (TextView) v.findViewById(R.id.txt_pkg);
        txt_point = (TextView) v.findViewById(R.id.txt_point);
        btn_point_det = (ImageButton) v.findViewById(R.id.btn_point_det);
        txt_balance = (TextView) v.findViewById(R.id.txt_balance);
        pay_now = (Button) v.findViewById(R.id.button_pay_now);
        pay_code = (Button) v.findViewById(R.id.button_payment_code);
        pay_history = (Button) v.findViewById(R.id.button_payment_history);

        // The same font asset is also loaded in the spinner adapter, the pay-another dialog and
        // the separator dialog.
        Typeface customFont = Typeface.createFromAsset(ac.getAssets(), "fonts/Kanit-Light.ttf");
        pay_now.setTypeface(customFont);
        pay_code.setTypeface(customFont);
        pay_history.setTypeface(customFont);

        pay_now.setOnClickListener(this);
        pay_history.setOnClickListener(this);
        pay_code.setOnClickListener(this);

        mobile_edit.setOnClickListener(this);

        txt_address.setOnClickListener(this);
        txt_name.setOnClickListener(this);
        txt_mobile.setOnClickListener(this);
        txt_pkg.setOnClickListener(this);

        btn_point_det.setOnClickListener(this);

    }

    /**
     * Sets up the shared action bar for this screen: it updates the unread badge, hides back and
     * shows the message button. It runs on every view creation, so the badge count is fresh each
     * time the view is rebuilt.
     */
    private void getActionbar() {
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        ImageButton btn_history = (ImageButton) actionBar.getCustomView().findViewById(R.id.btn_history);
        ImageButton btn_back = (ImageButton) actionBar.getCustomView().findViewById(R.id.btn_back);

        TextView c_mess = (TextView) actionBar.getCustomView().findViewById(R.id.c_mess);
        // The count is looked up with the static Constant.ACCOUNT_NO, not with acc_real.
        c_mess_unread = Member_model.getTotalUnread(ACCOUNT_NO);

        // Both branches set the text. Only visibility differs: INVISIBLE keeps the badge's space
        // in the layout, unlike the GONE used in onStop.
        if (c_mess_unread > 0) {
            c_mess.setText(String.valueOf(c_mess_unread));
            c_mess.setVisibility(View.VISIBLE);
        } else {
            c_mess.setText(String.valueOf(c_mess_unread));
            c_mess.setVisibility(View.INVISIBLE);
        }

        btn_history.setImageResource(R.drawable.outline_email_white_64_slim);
        // The back button is hidden after this call, so that visibility is applied last, whatever
        // the setup call did to it.
        initModel.setUpToolBarWithBack(ac, getResources().getString(R.string.title_member), "myFrag");

        btn_back.setVisibility(View.INVISIBLE);

        btn_history.setVisibility(View.VISIBLE);

        btn_history.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View view) {
                // Replaces the content container with MessageBox and adds the change to the back
                // stack, so Back returns to this screen.
                FragmentManager fm = getFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.content, new MessageBox());
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                ft.addToBackStack(null);
                ft.commit();
            }
        });


    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_pay_now:
                if (spn_acc.getSelectedItem() == null) {

                    return;
                } else {
                    acc_no2 = spn_acc.getSelectedItem().toString();
                    // Only this button updates Constant.currentAcc, which goUnpaidPayment reads to
                    // build its page address.
                    Constant.currentAcc = acc_no2;
                    if (acc_no2 != null) {
                        // PROFILE_STATUS holds bcs_status from the last profile load. "UNPAID"
                        // opens the web payment page; any other value opens the in-app
                        // PaymentOnline screen.
                        if (Constant.PROFILE_STATUS.equals("UNPAID")) {
                            goUnpaidPayment();
                        } else
                            goPayment(acc_no2, "frompaynow");
                    }
                }

                break;
            case R.id.button_payment_history:
                if (spn_acc.getSelectedItem() == null) {

                    return;
                } else {
                    acc_no2 = spn_acc.getSelectedItem().toString();
                    if (acc_no2 != null)
                        getHistoryPayment(acc_no2);

                }
                break;
            case R.id.button_payment_code:
                if (spn_acc.getSelectedItem() == null) {

                    return;
                } else {
                    acc_no2 = spn_acc.getSelectedItem().toString();
                    if (acc_no2 != null)
                        getBarcode(acc_no2);

                }
                break;

            case R.id.mobile_edit:
                alertEditDialog();
                break;
            // These handlers show the static PROFILE_* values filled by getProfileMember, not the
            // text the views currently hold.
            case R.id.txt_address:
                alertShowText(PROFILE_ADDRESS);
                break;
            case R.id.txt_mobile:
                alertShowText(PROFILE_MOBILE);
                break;
            case R.id.txt_name:
                alertShowText(PROFILE_NAME);
                break;
            case R.id.txt_pkg:
                alertShowText(PROFILE_PACKAGE);
                break;

            case R.id.btn_point_det:
                alertShowText(PROFILE_POINT_DETAIL);
                break;
        }


    }

    /**
     * Builds a titleless dialog with a transparent window, so only the alert_show_address layout's
     * own background shows. It can be dismissed by Back, by tapping outside, or by its close
     * button.
     */
    private void alertShowText(String text) {


        dialog = new Dialog(ctx);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.setContentView(R.layout.alert_show_address);
        dialog.setCancelable(true);

        TextView txt_des = (TextView) dialog.findViewById(R.id.txt_des);
        txt_des.setText(text);
        txt_des.setTextSize(18);

        Button close = (Button) dialog.findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();


            }
        });

        dialog.show();
    }


    /**
     * txt_mobile is handed to DialogEditProfile along with member_id and acc_real, together with
     * the current mobile value.
     */
    private void alertEditDialog() {

        new DialogEditProfile(ac, txt_mobile, member_id, acc_real, PROFILE_MOBILE).show();


    }

    /**
     * Replaces the content area with HistoryPayment and passes the account under "acc". It is
     * added to the back stack as "myFrag". The same slide animation is used for entering and
     * leaving. ctx must be an AppCompatActivity for the cast.
     */
    private void getHistoryPayment(String acc) {
        if (acc == null) {
            acc = spn_acc.getSelectedItem().toString();
        }

        Bundle bundle = null;
        Fragment fragment = new HistoryPayment();
        android.support.v4.app.FragmentTransaction ft = ((AppCompatActivity) ctx).getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_left);
        bundle = new Bundle();
        bundle.putString("acc", acc);
        fragment.setArguments(bundle);
        ft.replace(R.id.content, fragment)
                .addToBackStack("myFrag")
                .commit();
        initModel.logAnalyticsSelectContent(mFirebaseAnalytics, LOG_CLICK_PAY_HISTORY, LOG_CLICK_PAY_HISTORY);
    }

    /**
     * Starts BarcodeWebview as a separate activity with the account in the "acc" extra, then logs
     * the tap to analytics.
     */
    private void getBarcode(String acc) {
        if (acc == null) {
            acc = spn_acc.getSelectedItem().toString();
        }

        Intent intent = new Intent(ac, BarcodeWebview.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        bundle.putString("acc", acc);
        intent.putExtras(bundle);
        ac.startActivity(intent);

        initModel.logAnalyticsSelectContent(mFirebaseAnalytics, LOG_CLICK_PAY_CODE, LOG_CLICK_PAY_CODE);
    }

    /**
     * Builds the payment page address by appending Constant.currentAcc, which onClick sets just
     * before calling this. The page opens in WebDetail with the keys url_post and title.
     */
    void goUnpaidPayment() {

        Bundle bundle = new Bundle();
        String url_pay = "https://pay.provider.example/pay/" + Constant.currentAcc;
        bundle.putString("url_post", url_pay);
        bundle.putString("title", getResources().getString(R.string.title_payment));

        Intent intent = new Intent(ac, WebDetail.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Opens PaymentOnline for an account. "frompaynow" and "fromspinner" both become status
     * "frompaynow" and clear Constant.isAnotherAcc. Any other status becomes "fromanotherpay" and
     * sets the flag. For example, goPayment("123", "fromspinner") passes acc "123" and status
     * "frompaynow", and sets current_page_payonline to "frompaynow".
     */
    void goPayment(String acc, String status) {
        if (acc == null) {
            acc = spn_acc.getSelectedItem().toString();
        }

        Fragment fragment = new PaymentOnline();
        android.support.v4.app.FragmentTransaction ft = ((AppCompatActivity) ctx).getSupportFragmentManager().beginTransaction();
        Bundle bundle = new Bundle();
        bundle.putString("acc", acc);

        if (status.equals("frompaynow") || status.equals("fromspinner")) {
            Constant.isAnotherAcc = false;
            bundle.putString("status", "frompaynow");
            current_page_payonline = "frompaynow";
        } else {
            Constant.isAnotherAcc = true;
            bundle.putString("status", "fromanotherpay");
            current_page_payonline = "fromanotherpay";
        }
        bundle.putString("member_id", member_id);
        fragment.setArguments(bundle);
        // Only the entering animation and the pop-exit animation are given; 0 means no animation
        // for the other two.
        ft.setCustomAnimations(R.anim.enter_from_left, 0, 0, R.anim.exit_to_left);
        ft.replace(R.id.content, fragment)
                .addToBackStack("myFrag")
                .commit();
        initModel.logAnalyticsSelectContent(mFirebaseAnalytics, LOG_CLICK_PAY_NOW, LOG_CLICK_PAY_NOW);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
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
        mListener = null;
    }


    @Override
    public void onStop() {
        super.onStop();
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        TextView c_mess = (TextView) actionBar.getCustomView().findViewById(R.id.c_mess);
        c_mess.setVisibility(View.GONE);
    }

    /**
     * Runs from getProfileMember.onPostExecute after a "200" profile response. It copies AccList
     * into parallel arrays of account numbers and balances, builds the spinner, preselects the
     * member's own account and wires selection to payment screens. A row missing a key gives a
     * null array entry.
     */
    private void getAccountSpinner() {
        final String acc_no[];
        final int totalCount;


        if (AccList != null) {
            totalCount = AccList.size();
            acc_no = new String[totalCount];
            balance_mny = new String[totalCount];

            for (int m = 0; m < totalCount; m++) {

                acc_no[m] = AccList.get(m).get("account_num2");
                balance_mny[m] = AccList.get(m).get("balance_mny");

            }

            // With no rows no adapter is set, so the spinner stays empty and the pay buttons
            // return early because getSelectedItem() is null. showContent below still runs in
            // this case.
            if (totalCount != 0) {
                // getView applies the font and a 14sp size to the collapsed spinner item. Dropdown
                // rows use the spinner_style layout instead.
                adapter = new ArrayAdapter<String>(ctx, android.R.layout.simple_spinner_item, acc_no) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        View view = super.getView(position, convertView, parent);

                        Typeface externalFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/Kanit-Light.ttf");
                        ((TextView) view).setTypeface(externalFont);
                        ((TextView) view).setTextSize(14);

                        return view;
                    }
                };
                adapter.setDropDownViewResource(R.layout.spinner_style);
                spn_acc.setAdapter(adapter);
                // getPosition returns -1 when the account is not in the list. For example, with
                // entries ["A","B","Other"] and acc_real "B", cur_position is 1 and the balance
                // shown is balance_mny[1].
                if (acc_real != null) {
                    cur_position = adapter.getPosition(acc_real);
                    last_position = cur_position;
                } else {
                    acc_real = Member_model.getAccountNum(ctx);
                    cur_position = adapter.getPosition(acc_real);
                    last_position = cur_position;
                }


                // A negative position means the member's own account is not among the returned
                // accounts. That case goes to the else branch: a "not registered" alert, a report
                // and removal of the device accounts.
                if (cur_position >= 0) {
                    try {
                        txt_balance.setText(balance_mny[cur_position]);

                    } catch (ArrayIndexOutOfBoundsException e) {
                        if (cur_position < 0) {
                            cur_position = 0;
                            txt_balance.setText(balance_mny[cur_position]);
                        }

                        String err = e.getMessage();
                        initModel.sendANR(ac, member_id, err, "getAccSpinner List: " + AccList + "\ncur_position:" + cur_position);
                    }


                    // The selection is set without animation before the listener is attached. The
                    // existing note inside the listener covers the report that can still arrive
                    // afterwards.
                    spn_acc.setSelection(cur_position, false);

                    spn_acc.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {

                            // For example, with three entries and last_position 0: picking
                            // position 1 updates the balance field and opens payment for entry 1,
                            // and picking position 2 opens the pay-another web page.
                            cur_position = position;
                            String selected_acc = arg0.getItemAtPosition(cur_position).toString();
                            // the last entry opens the web page for paying another account
                            if (position != (totalCount - 1)) {

                                balance = balance_mny[cur_position];

                                acc_no2 = acc_no[cur_position];
                                Constant.currentAcc = acc_no2;
                                // The spinner can report its current selection once it is laid
                                // out, so onItemSelected may fire for the position set above.
                                // Comparing with last_position keeps that report from opening the
                                // payment screen; last_position is not changed here.
                                if (last_position != position) {
                                    // selected_acc is the selected item's text, which is the
                                    // account number, so it becomes goPayment's acc argument.
                                    goPayment(selected_acc, "fromspinner");
                                }
                            } else {
                                Bundle bundle = new Bundle();
                                // The page address is built from member_id followed by the current
                                // language code CUR_LANG.
                                String url = "https://member.provider.example/otherFav/1/" + member_id + "/";

                                url = url + CUR_LANG;

                                bundle.putString("url_post", url);
                                bundle.putString("title", "Pay");
                                Intent intent = new Intent(ac, WebDetail.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtras(bundle);
                                startActivity(intent);
                            }

                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> arg0) {

                        }


                    });
                } else {
                    // Sends the member back to login, reports the account list and then removes
                    // every device account of this app's type.
                    initModel.showAlertAndGoLogin(getResources().getString(R.string.account_not_regis), ac);

                    initModel.sendANR(ac, member_id, "acc not regis AccList: " + AccList, "cur_position:" + cur_position);
                    removeAcc();
                }
            }


            // Reached for any non-null list, including an empty one.
            layoutContentContainer.showContent();


        } else {
            layoutContentContainer.showError();
        }

    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Builds a dialog that asks for another account number and cannot be dismissed by Back or by
     * tapping outside. OK starts a lookup and leaves the dialog open, because getProfileByAcc
     * cancels it only after a match. Cancel dismisses it and moves the spinner back to the
     * member's own account.
     */
    private void alertGoPayAnother_acc() {

        dialog = new Dialog(ctx);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.setContentView(R.layout.alert_pay_for_another_acc);
        dialog.setCancelable(false);

        final EditText edtAcc = (EditText) dialog.findViewById(R.id.edtMobile);
        // Stored in a field so getProfileByAcc can show its not-found message inside this dialog.
        txt_result_alert_pay_another = (TextView) dialog.findViewById(R.id.txt_result);
        Typeface customFont = Typeface.createFromAsset(ac.getAssets(), "fonts/Kanit-Light.ttf");

        Button btn_ok_dialog = (Button) dialog.findViewById(R.id.btn_ok);
        btn_ok_dialog.setTypeface(customFont);
        btn_ok_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String txt_acc = edtAcc.getText().toString();
                // Constant.currentAcc is written before the empty check, so even empty input
                // overwrites it.
                Constant.currentAcc = txt_acc;
                if (!txt_acc.equals("")) {
                    Constant.isAnotherAcc = true;
                    goPayAnother(txt_acc);
                } else {

                    edtAcc.setError(getString(R.string.acc_invalid));
                }

            }
        });

        Button btn_cancel_dialog = (Button) dialog.findViewById(R.id.btn_cancel);
        btn_cancel_dialog.setTypeface(customFont);
        btn_cancel_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Depends on adapter, which is set only when getAccountSpinner found at least one
                // row.
                cur_position = adapter.getPosition(acc_real);
                spn_acc.setSelection(cur_position);
            }
        });

        dialog.show();
    }

    private void goPayAnother(String acc) {
        // The account lookup runs off the main thread; its result is handled in
        // getProfileByAcc.onPostExecute.
        new getProfileByAcc().execute(acc);

    }

    /**
     * Removes every AccountManager account of this app's account type. With a null handler the
     * callback runs on the main thread. The callback only logs a successful removal and prints any
     * exception.
     */
    private void removeAcc() {
        Account[] accounts;
        AccountManager am = AccountManager.get(ctx);
        accounts = am.getAccountsByType(getResources().getString(R.string.ACCOUNT_TYPE));
        for (Account a : accounts) {
            am.removeAccount(a,
                    new AccountManagerCallback<Boolean>() {
                        @Override
                        public void run(AccountManagerFuture<Boolean> accountManagerFuture) {
                            try {
                                Boolean bool = accountManagerFuture.getResult();
                                if (bool) {
                                    Log.d("remove acc", String.valueOf(accountManagerFuture.getResult()));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, null);
        }


    }

    /**
     * isapp "Y" means url holds a package name to launch or install. Any other value opens url in
     * WebDetail, titled with the service name.
     */
    private void checkIsApp(String isapp, String url, String name) {
        if (isapp.equals("Y")) {
            goApp(url);

        } else {
            Bundle bundle = new Bundle();
            bundle.putString("url_post", url);
            bundle.putString("title", name);
            Intent intent = new Intent(ac, WebDetail.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    /**
     * If the package is installed, it writes fromApp=true to the "share.inc.tbb" preferences and
     * launches it. A null launch intent means nothing is started. Otherwise it opens the package's
     * store page through a market: URI.
     */
    private void goApp(String uri) {
        boolean isInstall = appInstalledOrNot(uri);
        if (isInstall) {

            SharedPreferences settings = ctx.getSharedPreferences("share.inc.tbb", 0);
            SharedPreferences.Editor editor = settings.edit();
            boolean fromApp = true;
            editor.putBoolean("fromApp", fromApp);
            // apply() writes asynchronously, so the flag is set in memory before the other app
            // starts, even if the disk write has not finished.
            editor.apply();
            Intent i = ac.getPackageManager().getLaunchIntentForPackage(uri);
            if (i != null) {
                startActivity(i);
            }
        } else {

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + uri));

            startActivity(intent);

        }

    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, and that
     * exception is the only way this returns false.
     */
    private boolean appInstalledOrNot(String uri) {
        PackageManager pm = ac.getPackageManager();
        boolean app_installed;
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    @Override
    public void onResume() {
        member_id = Member_model.getMember_id(ctx);
        String acc = Member_model.getAccountNum(ctx);
        if (member_id != null && acc != null) {
            new getProfileMember().execute(member_id);
            new getMyServices().execute(acc);
        } else
            initModel.showAlertAndGoLogin(ac.getString(R.string.member_not_found), ac);

        ActionBar actionbar = ((AppCompatActivity) getActivity()).getSupportActionBar();

        if (c_mess_unread > 0) {
            TextView c_mess = (TextView) actionbar.getCustomView().findViewById(R.id.c_mess);
            c_mess.setVisibility(View.VISIBLE);
        }


        super.onResume();
    }

    /**
     * Looks up a member by an account number typed into the pay-another dialog. A non-null result
     * cancels the dialog and opens PayForAnotherAcc for that account. A null result leaves the
     * dialog open and shows "account not found" in it.
     */
    private class getProfileByAcc extends AsyncTask<String, Void, ArrayList<String>> {
        @Nullable
        ArrayList<HashMap<String, String>> memberByAcc = null;
        String acc;

        @Override
        protected ArrayList<String> doInBackground(String... strings) {
            acc = strings[0];
            // The empty list is replaced at once by the lookup's result; only whether that result
            // is null matters afterwards.
            memberByAcc = new ArrayList<>();
            memberByAcc = Member_model.getMemberByAccount(acc);

            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<String> strings) {

            if (memberByAcc != null) {
                dialog.cancel();
                current_page_payonline = "fromanotherpay";
                Fragment fragment = new PayForAnotherAcc();
                android.support.v4.app.FragmentTransaction ft = ((AppCompatActivity) ctx).getSupportFragmentManager().beginTransaction();
                Bundle bundle = new Bundle();
                bundle.putString("acc", acc);
                fragment.setArguments(bundle);
                ft.setCustomAnimations(R.anim.enter_from_left, 0, 0, R.anim.exit_to_left);
                ft.replace(R.id.content, fragment)
                        .addToBackStack("myFrag")
                        .commit();
                initModel.logAnalyticsSelectContent(mFirebaseAnalytics, LOG_CLICK_PAY_ANOTHER, LOG_CLICK_PAY_ANOTHER);
            } else {

                txt_result_alert_pay_another.setVisibility(View.VISIBLE);
                txt_result_alert_pay_another.setText(getString(R.string.account_not_found2));
            }

        }
    }

    /**
     * Shows loading, then fetches in the background the profile, the account list and the points
     * of acc_real. A null profile shows the error state. A row-0 code other than "200" shows its
     * code_Desc in an alert. "200" fills the static profile fields and views, then builds the
     * account spinner.
     */
    private class getProfileMember extends AsyncTask<String, Void, ArrayList<String>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            layoutContentContainer.showLoading();
        }

        @Override
        protected ArrayList<String> doInBackground(String... strings) {
            memberData = Member_model.getMemberProfile(strings[0]);

            // AccList is replaced here even if the profile fails; getAccountSpinner reads it only
            // on the "200" path.
            AccList = paymentModel.getAccSpinner(strings[0], ac);
            HashMap<String, String> hash = pointModel.getPoint(acc_real);
            // With no point data, PROFILE_POINT keeps its earlier value, and that value is shown
            // in onPostExecute.
            if (hash != null) {
                Constant.PROFILE_POINT = hash.get("balance_pt");
                // Joins the expire label, the expiry date, the expiring points and the point label
                // with single spaces. For example, expired_date "D" and expired_pt "50" give
                // "<expire> D 50 <point label>".
                Constant.PROFILE_POINT_DETAIL = ac.getString(R.string.expire) + " " + hash.get("expired_date") + " " + hash.get("expired_pt") + " " + ac.getString(R.string.profile_point);
            }

            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<String> strings) {

            if (memberData != null) {
                // Content is shown before the code is checked, so a failing code still leaves the
                // content state with an alert on top.
                layoutContentContainer.showContent();
                if (memberData.get(0).get("code").equals("200")) {

                    PROFILE_ADDRESS = memberData.get(0).get("installation_address");
                    PROFILE_NAME = memberData.get(0).get("name");
                    PROFILE_PACKAGE = memberData.get(0).get("offering_name");
                    PROFILE_MOBILE = memberData.get(0).get("mobile");
                    PROFILE_STATUS = memberData.get(0).get("bcs_status");
                    txt_name.setText(PROFILE_NAME);
                    txt_address.setText(PROFILE_ADDRESS);
                    txt_mobile.setText(PROFILE_MOBILE);
                    txt_pkg.setText(PROFILE_PACKAGE);
                    txt_point.setText(PROFILE_POINT);
                    getAccountSpinner();
                } else {
                    initModel.showAlertDialog(memberData.get(0).get("code_Desc"), false, ac);
                }

            } else {
                layoutContentContainer.showError();
            }

        }
    }

    @SuppressLint("StaticFieldLeak")
    private class getMyServices extends AsyncTask<String, Void, ArrayList<String>> {

        @Nullable
        ArrayList<HashMap<String, String>> servicesList = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();


        }

        @Override
        protected ArrayList<String> doInBackground(String... strings) {
            // Reads acc_real, not the account string passed to execute.
            servicesList = Member_model.getMyservices(acc_real, ctx, Constant.MAC_WIFI);

            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<String> strings) {

            if (servicesList != null) {

                MyServicesAdapter adapter = new MyServicesAdapter(ac, servicesList);

                ScrollView sc = (ScrollView) v.findViewById(R.id.scroll);
                ListView lv = (ListView) v.findViewById(R.id.listv_myservice);
                //you must stop ScrollView
                sc.setEnabled(false);
                lv.setFocusable(false);

                adapter.notifyDataSetChanged();

                sc.setEnabled(true);

                lv.setAdapter(adapter);
                initModel.setListViewHeightBasedOnChildren(lv);
                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The row's isapp, url and name are kept in fields so getSeparator can
                        // reach the service after its own fetch. Rows with is_separator "Y" first
                        // fetch a separator dialog; others go straight to checkIsApp. The product
                        // code is logged to analytics in both cases.
                        isapp = servicesList.get(position).get("isapp");
                        String is_separator = servicesList.get(position).get("is_separator");
                        url = servicesList.get(position).get("url_pkg");
                        name = servicesList.get(position).get("name");
                        String event_id = servicesList.get(position).get("product_code");
                        if (is_separator.equals("Y")) {
                            new getSeparator().execute(event_id);
                        } else {

                            checkIsApp(isapp, url, name);

                        }
                        initModel.logAnalyticsSelectContent(mFirebaseAnalytics, event_id, LOG_CLICK_MY_SERVICE);
                    }
                });
                initModel.setListViewHeightBasedOnChildren(lv);
            } else {
                layoutContentContainer.showEmpty();
            }


        }
    }

    /**
     * Fetches the separator screen for a service's product code and acc_real. "200" shows the
     * dialog, any other code goes straight to the service, and a null result shows the error
     * state.
     */
    private class getSeparator extends AsyncTask<String, Void, ArrayList<String>> {
        ArrayList<HashMap<String, String>> separator;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            layoutContentContainer.showLoading();

        }

        @Override
        protected ArrayList<String> doInBackground(String... strings) {
            separator = Member_model.getSeparator(strings[0], acc_real);


            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<String> strings) {


            if (separator != null) {
                layoutContentContainer.showContent();
                if (separator.get(0).get("code").equals("200")) {
                    showSeparator(separator);
                } else {
                    checkIsApp(isapp, url, name);

                }
            } else {
                layoutContentContainer.showError();
            }


        }

        /**
         * Builds the separator dialog from row 0's image URL, title, two lines, condition text and
         * button label. Its go button dismisses it and continues to checkIsApp with the fields
         * stored at item click.
         */
        private void showSeparator(ArrayList<HashMap<String, String>> separator) {
            Glide.with(ctx);
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ctx);
            LayoutInflater layoutInflater = getLayoutInflater();
            View dialogView = layoutInflater.inflate(R.layout.alert_separator, null);
            dialogBuilder.setView(dialogView);
            dialogBuilder.setCancelable(true);

            final AlertDialog b = dialogBuilder.create();
            b.requestWindowFeature(Window.FEATURE_NO_TITLE);
            Window window = b.getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }

            final ImageView img_popup = (ImageView) dialogView.findViewById(R.id.img_separate);
            final TextView tv_title = (TextView) dialogView.findViewById(R.id.tv_separate_title);
            final TextView tv_l1 = (TextView) dialogView.findViewById(R.id.tv_separate_l1);
            final TextView tv_l2 = (TextView) dialogView.findViewById(R.id.tv_separate_l2);
            final TextView tv_condi = (TextView) dialogView.findViewById(R.id.tv_separate_condi);
            final Button btn_go = (Button) dialogView.findViewById(R.id.btn_spr_go);
            Typeface fontLight = Typeface.createFromAsset(ac.getAssets(), "fonts/Kanit-Light.ttf");
            btn_go.setTypeface(fontLight);

            Button close = (Button) dialogView.findViewById(R.id.close);
            close.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    b.dismiss();


                }
            });

            final String img_url = separator.get(0).get("img_url");
            final String txt_title = separator.get(0).get("txt_title");
            final String txt_line1 = separator.get(0).get("txt_line1");
            final String txt_line2 = separator.get(0).get("txt_line2");
            final String txt_condi = separator.get(0).get("txt_condi");
            final String txt_btn = separator.get(0).get("txt_btn");

            tv_title.setText(txt_title);
            tv_l1.setText(txt_line1);
            tv_l2.setText(txt_line2);
            tv_condi.setText(txt_condi);
            btn_go.setText(txt_btn);
            // run() is called directly, not posted, so the image load starts at once on the
            // current thread, the same as calling Glide inline.
            new Runnable() {


                @Override
                public void run() {

                    Glide.with(ctx)
                            .load(img_url)
                            .placeholder(R.drawable.no_image4sq)
                            .into(img_popup);
                }


            }.run();

            btn_go.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    b.dismiss();
                    checkIsApp(isapp, url, name);

                }
            });

            b.show();

        }


    }
}
