/*
 * Shows the bills of a member's account and starts online payment for the ones the user ticks.
 * Each time the fragment resumes, getAccount reads Constant.current_page_payonline to pick a
 * lookup. A member id loads the member's account list, and an account number loads that account's
 * member rows. Either result fills the account spinner through setSpinner. Choosing an account
 * runs getProfileByMember, which fills the name, address, package and a bill list whose click
 * rules tick or untick runs of bills. The pay button sums the ticked balances and hands amounts
 * and bill ids to WebPayment, while showPopup may show an image popup that leads to AdvPayment.
 */
package com.lorvavo.tbb_vip.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lorvavo.tbb_vip.R;
import com.lorvavo.tbb_vip.activity.AdvPayment;
import com.lorvavo.tbb_vip.activity.WebDetail;
import com.lorvavo.tbb_vip.activity.WebPayment;
import com.lorvavo.tbb_vip.adapter.OutstandAdapter;
import com.lorvavo.tbb_vip.init.Constant;
import com.lorvavo.tbb_vip.init.RoundedCornersTransformation;
import com.lorvavo.tbb_vip.model.Member_model;
import com.lorvavo.tbb_vip.model.PaymentDetail;
import com.lorvavo.tbb_vip.model.initModel;
import com.lorvavo.tbb_vip.model.paymentModel;
import com.lorvavo.tbb_vip.model.productModel;
import com.santalu.emptyview.EmptyView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Acts as the click listener for its three buttons and for the name and package texts; onClick
 * dispatches on the view id.
 */
public class PaymentOnline extends Fragment implements View.OnClickListener {
    View rootView;
    FragmentActivity act;
    Context ctx;
    /**
     * Switches the screen between loading, content and error states while the lookups run.
     */
    EmptyView layoutContentContainer;
    TextView txt_name, txt_address, txt_pkg, txt_no_dept;
    Button btn_payment, btn_adv_pay, btn_another_pay;
    Spinner spn_acc;
    ListView listv_outstand;
    LinearLayout linear_title, linear_spn_acc, linear_or_another_pay, linear_for_not_another_acc;

    ArrayAdapter<String> adapter_acc;
    /**
     * Filled on background threads. AccList comes from getAccSpinner with a member id; memberByAcc
     * comes from getAccSpinner or getProfileByMember with an account number. Null means the lookup
     * returned nothing, and each onPostExecute checks for it.
     */
    @Nullable
    ArrayList<HashMap<String, String>> AccList, memberByAcc;
    private TextView txt_result_alert_pay_another;

    /**
     * Bills of the selected account, shared by the list's click handler and checkAmountBill. Being
     * static, it outlives this fragment instance and is replaced on each getProfileByMember run.
     */
    @Nullable
    static ArrayList<PaymentDetail> OutstandList = null;
    /**
     * acc is the account on screen. member_id comes from the arguments or, in showPopup, from
     * Member_model. member_id_spn is the member id from the shown profile. status holds
     * "havebutton", "nohavebutton" or the constructor's empty string.
     */
    String acc, member_id_spn, member_id, status;
    /**
     * acc_no backs the spinner; totalCount is its length when it is built from AccList.
     */
    String[] acc_no;
    /**
     * Cancelled by the profile lookups once they succeed.
     */
    Dialog dialog;
    int totalCount = 0;
    int cur_position = 0;
    /**
     * Amounts and bill ids of the ticked bills, rebuilt in list order by checkAmountBill and also
     * passed to WebPayment as intent extras.
     */
    public static ArrayList<String> checkedValue;
    public static ArrayList<String> BillIDValue = new ArrayList<>();

    /**
     * Set in onCreateView and passed to initModel for the logged click events.
     */
    private static FirebaseAnalytics mFirebaseAnalytics;
    RequestManager mRequestManager;

    /**
     * Starts status empty so that the equals checks in setButtonAndSpinner have a value when the
     * fragment gets no arguments.
     */
    public PaymentOnline() {
        status = "";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_payment, container, false);
        act = getActivity();
        ctx = getContext();
        mRequestManager = Glide.with(this);

        // Must run before getStatusBtnPaynow and the popup task, because both use the views it
        // binds.
        findViewById(rootView);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(ctx);
        getStatusBtnPaynow();
        // Runs only the popup lookup here; the account and bill data load in onResume.
        new showPopup().execute();
        initModel.setUpToolBarWithBack(act, act.getString(R.string.title_payment), "MyFrag");

        return rootView;
    }

    /**
     * Turns the "status" argument into the flag that setButtonAndSpinner reads. "frompaynow" shows
     * the pay-another row and stores "havebutton"; any other non-null value hides the row and
     * stores "nohavebutton". Without arguments, status keeps its empty value.
     */
    private void getStatusBtnPaynow() {
        Bundle getData = getArguments();
        if (getData != null) {
            status = getData.getString("status");
            if (status != null) {
                if (status.equals("frompaynow")) {
                    linear_or_another_pay.setVisibility(View.VISIBLE);
                    status = "havebutton";
                } else {
                    linear_or_another_pay.setVisibility(View.GONE);
                    status = "nohavebutton";
                }
            }
        }
    }

    /**
     * Binds the layout's views, gives the three buttons the Kanit-Light asset font, and routes the
     * buttons plus the name and package texts to onClick.
     */
    private void findViewById(View view) {
        layoutContentContainer = view.findViewById(R.id.layout_content_container);
        txt_name = view.findViewById(R.id.txt_name_payment);
        txt_address = view.findViewById(R.id.txt_address_payment);
        txt_pkg = view.findViewById(R.id.txt_pkg_payment);
        spn_acc = view.findViewById(R.id.spn_acc_payment);
        listv_outstand = view.findViewById(R.id.listv_outstand_detail);
        btn_payment = view.findViewById(R.id.btn_payonline);
        btn_adv_pay = view.findViewById(R.id.btn_adv_pay);
        btn_another_pay = view.findViewById(R.id.btn_pay_another);
        linear_title = view.findViewById(R.id.linear_title);
        txt_no_dept = view.findViewById(R.id.txt_no_dept);
        linear_spn_acc = view.findViewById(R.id.linear_spn_acc);
        linear_or_another_pay = view.findViewById(R.id.linear_or_another_pay);
        linear_for_not_another_acc = view.findViewById(R.id.linear_not_for_another_acc);

        Typeface custom_font = Typeface.createFromAsset(ctx.getAssets(), "fonts/Kanit-Light.ttf");
        btn_payment.setTypeface(custom_font);
        btn_adv_pay.setTypeface(custom_font);
        btn_another_pay.setTypeface(custom_font);

        btn_another_pay.setOnClickListener(this);
        btn_payment.setOnClickListener(this);
        btn_adv_pay.setOnClickListener(this);
        txt_name.setOnClickListener(this);
        txt_pkg.setOnClickListener(this);

    }

    /**
     * @condition check condition of fragment
     */
    private void getAccount(String acc_select) {
        // An empty acc_select falls back to the "acc" argument. Because onResume passes
        // Constant.currentAcc, the account chosen last takes precedence over the argument once the
        // user has picked one.
        Bundle getData = getArguments();

        if (!acc_select.equals("")) {
            acc = acc_select;
        } else {
            acc = getData.getString("acc");
        }

        // The page flag picks the lookup. "frompaynow" loads the account list by member id, and is
        // skipped when that id is null or empty. "frompaybank" and "fromanotherpay" look the
        // account up by number. Any other value loads nothing and leaves the screen as it is.
        switch (Constant.current_page_payonline) {
            case "frompaynow":
                member_id = getData.getString("member_id");
                if (member_id != null && !member_id.equals(""))
                    new getAccSpinner().execute(member_id, "");
                break;
            case "frompaybank":
            case "fromanotherpay":
                new getAccSpinner().execute("", acc);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_payonline:
                // Stores the spinner's current account in Constant.currentAcc before checking the
                // bills, so a later onResume reloads that same account.
                checkAmountBill(Constant.currentAcc = spn_acc.getSelectedItem().toString());
                break;
            case R.id.btn_pay_another:
                alertGoPayAnother_acc();
                break;
            case R.id.btn_adv_pay:
                // Logs the same analytics event as a tap on the popup image, then opens
                // AdvPayment.
                initModel.logAnalyticsSelectContent(mFirebaseAnalytics, Constant.LOG_CLICK_POPUP_ADV, Constant.LOG_CLICK_POPUP);
                goAdv();
                break;
            case R.id.txt_name_payment:
                alertShowText(Constant.PROFILE_NAME);
                break;
            case R.id.txt_pkg_payment:
                alertShowText(Constant.PROFILE_PACKAGE);
                break;
            default:
                break;
        }
    }

    /**
     * Sends the spinner's account together with the member id read from that account's profile,
     * not the fragment's member_id field.
     */
    private void goAdv() {
        String acc = spn_acc.getSelectedItem().toString();
        Bundle bundle = new Bundle();
        bundle.putString("acc", acc);
        bundle.putString("member_id", member_id_spn);

        Intent i = new Intent(ctx, AdvPayment.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtras(bundle);
        startActivity(i);
    }

    //go to show WebviewDetail
    private void alertGoPayAnother_acc() {
        Bundle bundle = new Bundle();
        // The page address ends with the fragment's member_id and the current language from
        // Constant.
        String URL = "https://member.isp.example/otherFav/1/" + member_id + "/" + Constant.CUR_LANG;
        bundle.putString("url_post", URL);
        bundle.putString("title", "Pay");
        Intent i = new Intent(act, WebDetail.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtras(bundle);
        startActivity(i);
    }

    //setSpinner
    private void setSpinner(final String acc_alert) {
        // Outside pay-for-another mode, the entries come from the "account_num2" field of each
        // AccList row. In that mode, the spinner holds just acc_alert. A null AccList is reported
        // through sendANR and the error state, and no adapter is set.
        if (!Constant.isAnotherAcc) {
            if (AccList != null) {

                totalCount = AccList.size();
                acc_no = new String[totalCount];
                for (int i = 0; i < totalCount; i++) {
                    acc_no[i] = AccList.get(i).get("account_num2");
                }
            } else {
                initModel.sendANR(act, member_id, "setSpinner Payonline AccList: " + AccList, "acc: " + acc_alert);
                layoutContentContainer.showError();
                return;
            }
        } else {
            acc_no = new String[1];
            acc_no[0] = acc_alert;
        }


        // Restyles only the closed spinner view (asset font, 14sp); the drop-down rows use
        // R.layout.spinner_style instead.
        adapter_acc = new ArrayAdapter<String>(ctx, android.R.layout.simple_spinner_item, acc_no) {
            @NonNull
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/Kanit-Light.ttf");
                ((TextView) v).setTypeface(font);
                ((TextView) v).setTextSize(14);
                return v;
            }
        };

        adapter_acc.setDropDownViewResource(R.layout.spinner_style);
        spn_acc.setAdapter(adapter_acc);

        String compareValue = acc;
        // ArrayAdapter.getPosition returns -1 when acc is not among the entries.
        int spinnerPosition = adapter_acc.getPosition(compareValue);
        spn_acc.setSelection(spinnerPosition);


        //load profile and bills of the selected acc; the last entry opens pay for another acc
        spn_acc.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // Example with three accounts: totalCount is 3, so positions 0 and 1 load that
                // account's profile and bills, while position 2, the last entry, opens the
                // pay-for-another page instead. In pay-for-another mode, the single entry loads
                // directly.
                if (!Constant.isAnotherAcc) {
                    if (position != totalCount - 1) {
                        acc = acc_no[position];
                        new getProfileByMember().execute(acc);
                        Constant.currentAcc = acc;
                    } else {
                        alertGoPayAnother_acc();
                    }
                } else {
                    acc = acc_no[position];
                    new getProfileByMember().execute(acc);
                    Constant.currentAcc = acc;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Sets the toolbar title and Constant.isAnotherAcc before the lookup, so later spinner and
     * profile code take their another-account branches.
     */
    private void goPayAnother(String acc_another) {
        initModel.setUpToolBarWithBack(act, act.getString(R.string.pay_for_another_acc), "MyFrag");
        Constant.isAnotherAcc = true;
        checkAccount(acc_another);
    }

    private void checkAccount(String acc_another) {
        new getProfileByAcc().execute(acc_another);
    }

    /**
     * Loads the member rows and the bill list for one account on a background thread into the
     * shared fields; onPostExecute then fills the views on the main thread.
     */
    private class getProfileByMember extends AsyncTask<String, Void, ArrayList<String>> {
        String acc_num_get;

        @Override
        protected ArrayList<String> doInBackground(String... param) {
            acc_num_get = param[0];
            // Each new list is replaced at once by the model's result, so a lookup that returns
            // null leaves the field null, and onPostExecute treats that as account not found.
            memberByAcc = new ArrayList<>();
            memberByAcc = Member_model.getMemberByAccount(acc_num_get);
            OutstandList = new ArrayList<>();
            OutstandList = paymentModel.getBillDetail(acc_num_get);
            return null;
        }

        @Override
        protected void onPostExecute(final ArrayList<String> result) {
            if (OutstandList != null && memberByAcc != null) {
                if (dialog != null)
                    dialog.cancel();

                //hide
                layoutContentContainer.showContent();

                linear_title.setVisibility(View.VISIBLE);
                btn_payment.setVisibility(View.VISIBLE);

                // The profile comes from the first member row. Its sso_user_id becomes
                // member_id_spn, which goAdv sends on.
                String name = memberByAcc.get(0).get("name");
                String address = memberByAcc.get(0).get("installation_address");
                String pkg = memberByAcc.get(0).get("package");
                member_id_spn = memberByAcc.get(0).get("sso_user_id");


                txt_name.setText(name);
                txt_address.setText(address);
                txt_pkg.setText(pkg);

                //hide btn and link into linear adv
                if (Constant.isAnotherAcc) {
                    linear_for_not_another_acc.setVisibility(View.GONE);
                    btn_adv_pay.setVisibility(View.GONE);
                } else {
                    linear_for_not_another_acc.setVisibility(View.VISIBLE);
                    btn_adv_pay.setVisibility(View.VISIBLE);
                }

                //show list
                final OutstandAdapter out_adapter = new OutstandAdapter(act, R.layout.item_bill_detail, OutstandList, listv_outstand);
                listv_outstand.setVisibility(View.VISIBLE);
                listv_outstand.setAdapter(out_adapter);
                listv_outstand.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // Ticks form runs toward the last bill. Example with four bills (last_list
                        // 3): tapping 3 ticks it and unticks 0 to 2. Tapping 0 ticks all four when
                        // 0 was unticked, and otherwise unticks only 0. Tapping 2 when unticked
                        // ticks 2 and 3; when ticked, it unticks 2, 1 and 0 and leaves 3. With one
                        // bill, the first branch matches, so a tap only ticks it.
                        int last_list = OutstandList.size() - 1;
                        if (i == last_list) {
                            //check last list
                            PaymentDetail checkLastList = OutstandList.get(last_list);
                            checkLastList.setCheckbox(true);

                            //uncheck other list
                            for (int c = last_list - 1; c >= 0; c--) {
                                PaymentDetail checkOthers = OutstandList.get(c);

                                if (checkOthers.isCheckbox()) {
                                    checkOthers.setCheckbox(false);
                                    out_adapter.notifyDataSetChanged();
                                }
                            }

                        } else if (i > last_list || i == 0) { //check if position > list size or position == 0
                            PaymentDetail checkFirstList = OutstandList.get(0);
                            if (!checkFirstList.isCheckbox()) {
                                checkFirstList.setCheckbox(!checkFirstList.isCheckbox());
                                //select all
                                out_adapter.notifyDataSetChanged();
                                for (PaymentDetail detail : OutstandList) {
                                    if (!detail.isCheckbox()) {
                                        detail.setCheckbox(true);
                                    }
                                }
                                out_adapter.notifyDataSetChanged();

                            } else {
                                //uncheck first item
                                checkFirstList.setCheckbox(!checkFirstList.isCheckbox());
                                out_adapter.notifyDataSetChanged();
                            }
                        } else { // else normal
                            PaymentDetail normalList = OutstandList.get(i);
                            if (normalList.isCheckbox()) {
                                normalList.setCheckbox(!normalList.isCheckbox());

                                //uncheck all other
                                for (int c = i - 1; c >= 0; c--) {
                                    PaymentDetail checkOthers = OutstandList.get(c);
                                    checkOthers.setCheckbox(false);
                                    out_adapter.notifyDataSetChanged();
                                }
                            } else {
                                normalList.setCheckbox(!normalList.isCheckbox());
                                out_adapter.notifyDataSetChanged();

                                //check all when select
                                for (int p = i; p <= last_list; p++) {
                                    PaymentDetail check = OutstandList.get(p);
                                    check.setCheckbox(true);
                                    out_adapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                });

                initModel.setListViewHeightBasedOnChildren(listv_outstand);

                //case no delinquency
                if (OutstandList.size() == 0) {
                    txt_no_dept.setVisibility(View.VISIBLE);
                    linear_title.setVisibility(View.GONE);
                    btn_payment.setVisibility(View.GONE);
                } else {
                    txt_no_dept.setVisibility(View.GONE);
                    linear_title.setVisibility(View.VISIBLE);
                    btn_payment.setVisibility(View.VISIBLE);
                }

            } else {
                // A null member or bill result shows only an alert; the views keep whatever they
                // showed before.
                initModel.showAlertOnlyDismiss(act.getString(R.string.account_not_found2), act);
            }
        }
    }

    //check amount before go payment
    private void checkAmountBill(final String acc) {
        // A null OutstandList means no bill lookup has returned data, and the problem alert is
        // shown.
        if (OutstandList != null) {
            // Balances are parsed as floats, and a balance that is not a number makes parseFloat
            // throw NumberFormatException. Example: ticked balances "350.50" and "200" sum to
            // 550.5, so payment goes ahead; nothing ticked gives 0 and the choose-bill alert.
            float totalPayment = 0;
            for (PaymentDetail checkAmount : OutstandList) {
                if (checkAmount.isCheckbox()) {
                    totalPayment += Float.parseFloat(checkAmount.getBalance());
                }
            }

            if (totalPayment == 0) {
                initModel.showAlertOnlyDismiss(act.getString(R.string.choose_bill), act);
            } else {
                //send data to WebviewPayment
                checkedValue = new ArrayList<>();
                BillIDValue = new ArrayList<>();

                // Both lists are rebuilt in one pass in list order, so checkedValue and
                // BillIDValue line up index by index.
                for (PaymentDetail checkMaxAmount : OutstandList) {
                    if (checkMaxAmount.isCheckbox()) {
                        String getAmount = checkMaxAmount.getBalance();
                        String getBillID = checkMaxAmount.getBill_id();

                        checkedValue.add(getAmount);
                        BillIDValue.add(getBillID);
                    }
                }

                Intent i = new Intent(ctx, WebPayment.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.putExtra("checkedValue", checkedValue);
                i.putExtra("BillIDValue", BillIDValue);
                i.putExtra("acc", acc);
                // Sends the fragment's member_id field, not the profile's member_id_spn.
                i.putExtra("member_id", member_id);
                startActivity(i);
            }
        } else {
            initModel.showAlertDialog(act.getString(R.string.problem), false, act);
        }
    }

    /**
     * Takes params (member id, account). An empty member id selects the account lookup into
     * memberByAcc; otherwise the member's account list is loaded into AccList.
     */
    private class getAccSpinner extends AsyncTask<String, Void, ArrayList<String>> {
        String member_id_ = "", acc_ = "";

        @Override
        protected void onPreExecute() {
            // Loading is shown before the background work starts. onPostExecute switches back to
            // content, or to the error state when the lookup returned no data.
            layoutContentContainer.showLoading();
            super.onPreExecute();
        }

        @Override
        protected ArrayList<String> doInBackground(String... param) {
            member_id_ = param[0];
            // param[1] is read only on the account path, so on the member path acc_ stays empty.
            if (member_id_.equals("")) {
                acc_ = param[1];
                memberByAcc = new ArrayList<>();
                memberByAcc = Member_model.getMemberByAccount(acc_);
            } else {
                AccList = paymentModel.getAccSpinner(member_id_, act);
            }
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<String> s) {
            // Content is shown before the null checks; showError then replaces it when the lookup
            // returned null.
            layoutContentContainer.showContent();

            if (member_id_.equals("")) {
                if (memberByAcc != null) {
                    setButtonAndSpinner(acc_);
                } else {
                    // A null lookup result is reported through sendANR and the error state instead
                    // of building the spinner.
                    initModel.sendANR(act, member_id, "getAccSpinner memberByAcc = null", "AccList: " + AccList + "\nmember_id_: " + member_id_ + " acc_: " + acc_);
                    layoutContentContainer.showError();
                }

            } else {
                if (AccList != null) {
                    setButtonAndSpinner(acc_);
                } else {
                    initModel.sendANR(act, member_id, "getAccSpinner AccList = null", "memberByAcc: " + memberByAcc + "\nmember_id_: " + member_id_ + " acc_: " + acc_);
                    layoutContentContainer.showError();
                }
            }

        }

        /**
         * Builds the spinner, then shows the pay-another row only when getStatusBtnPaynow stored
         * "havebutton". On the member path acc_for_member is empty, and setSpinner uses it only in
         * its error report or as the another-account entry.
         */
        private void setButtonAndSpinner(String acc_for_member) {
            //set spinner
            setSpinner(acc_for_member);
            if (status.equals("havebutton")) {
                linear_or_another_pay.setVisibility(View.VISIBLE);
            } else {
                linear_or_another_pay.setVisibility(View.GONE);
            }
        }
    }

    //call show alert when user click text
    private void alertShowText(String text) {
        // Uses a local dialog, separate from the dialog field, so showing or closing it does not
        // affect the one the profile lookups cancel.
        final Dialog dialog = new Dialog(ctx);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.setContentView(R.layout.alert_show_address);
        dialog.setCancelable(true);

        TextView txt_des = dialog.findViewById(R.id.txt_des);
        // A null text shows the problem string instead.
        String display = text == null ? act.getString(R.string.problem) : text;
        txt_des.setText(display);
        txt_des.setTextSize(18);

        Button btn_close = dialog.findViewById(R.id.close);
        btn_close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * Checks that an account number exists before switching to PayForAnotherAcc. Its own
     * memberByAcc shadows the fragment's field, so this lookup leaves the fragment's member data
     * untouched.
     */
    private class getProfileByAcc extends AsyncTask<String, Void, ArrayList<String>> {
        String acc;
        @Nullable
        ArrayList<HashMap<String, String>> memberByAcc = null;

        @Override
        protected ArrayList<String> doInBackground(String... param) {
            acc = param[0];
            memberByAcc = new ArrayList<>();
            memberByAcc = Member_model.getMemberByAccount(acc);
            return null;
        }

        @Override
        protected void onPostExecute(final ArrayList<String> result) {

            if (memberByAcc != null) {
                dialog.cancel();
                // With this flag set, a later getAccount call in this class looks the account up
                // by number.
                Constant.current_page_payonline = "fromanotherpay";

                Fragment fragment = new PayForAnotherAcc();
                FragmentTransaction transection = ((AppCompatActivity) ctx).getSupportFragmentManager().beginTransaction();
                Bundle bundle = new Bundle();
                bundle.putString("acc", acc);
                fragment.setArguments(bundle);
                transection.setCustomAnimations(R.anim.enter_from_left, 0, 0, R.anim.exit_to_left);
                // Swaps the fragment in R.id.content; the transaction is not added to the back
                // stack.
                transection.replace(R.id.content, fragment).commit();

                initModel.logAnalyticsSelectContent(mFirebaseAnalytics, Constant.LOG_CLICK_PAY_ANOTHER, Constant.LOG_CLICK_PAY_ANOTHER);

            } else {
                initModel.showAlertOnlyDismiss(getString(R.string.account_not_found2), act);
            }
        }
    }

    /**
     * Fetches a "paynow" popup for the stored account and member. When the first row's code is
     * "200", it shows an image dialog whose tap opens AdvPayment with that row's url.
     */
    private class showPopup extends AsyncTask<String, Void, ArrayList<String>> {
        ArrayList<HashMap<String, String>> popUpList = null;

        @Override
        protected ArrayList<String> doInBackground(String... param) {

            String acc_num = Member_model.getAccountNum(ctx);
            // Overwrites the fragment's member_id with the stored one, which
            // alertGoPayAnother_acc, checkAmountBill and goAdvFromAd read later.
            member_id = Member_model.getMember_id(ctx);

            // Without both ids no request is made and popUpList stays null, so no popup appears.
            if (member_id != null && acc_num != null)
                popUpList = productModel.getPopUp(ctx, acc_num, member_id, "paynow");

            return null;
        }

        @Override
        protected void onPostExecute(final ArrayList<String> s) {
            if (popUpList != null) {
                String code = popUpList.get(0).get("code");

                if (code.equals("200")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                    LayoutInflater inflater = act.getLayoutInflater();
                    View dialogLayout = inflater.inflate(R.layout.alert_popup, null);
                    builder.setView(dialogLayout);
                    builder.setCancelable(true);

                    final AlertDialog popupDialog = builder.create();
                    popupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    Window window = popupDialog.getWindow();
                    if (window != null) {
                        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    }

                    final ImageView img_popup = dialogLayout.findViewById(R.id.img);


                    Button btn = dialogLayout.findViewById(R.id.close);
                    btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            popupDialog.dismiss();
                        }
                    });

                    final String img = popUpList.get(0).get("img");
                    final String url = popUpList.get(0).get("url");

                    Runnable runnable = new Runnable() {
                        public void run() {
                            mRequestManager
                                    .load(img)
                                    .bitmapTransform(new RoundedCornersTransformation(ctx, 7, 1))
                                    .placeholder(R.drawable.placeholder)
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .into(img_popup);
                        }
                    };
                    // run() is called directly, so the Glide request starts on the main thread
                    // inside onPostExecute. Glide.with(this) ties the load to this fragment's
                    // lifecycle.
                    runnable.run();

                    img_popup.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            popupDialog.dismiss();
                            initModel.logAnalyticsSelectContent(mFirebaseAnalytics, Constant.LOG_CLICK_POPUP_ADV, Constant.LOG_CLICK_POPUP);
                            goAdvFromAd(url);
                        }
                    });

                    popupDialog.show();
                }
            }
        }

        /**
         * Reads the fragment's acc field when the image is tapped, so it sends whichever account
         * is on screen at that moment.
         */
        private void goAdvFromAd(String link) {
            Bundle bundle = new Bundle();
            bundle.putString("acc", acc);
            bundle.putString("member_id", member_id);
            bundle.putString("url", link);

            Intent i = new Intent(ctx, AdvPayment.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.putExtras(bundle);
            startActivity(i);
        }
    }

    @Override
    public void onResume() {
        // Loading here rather than in onCreateView reloads the account and bills each time the
        // fragment comes back to the foreground, for example after WebPayment closes.
        super.onResume();
        getAccount(Constant.currentAcc);
    }
}
