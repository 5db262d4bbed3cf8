/*
 * Shows the unpaid bills of one account and starts payment for the bills the user checks. Each
 * resume reads the fragment arguments and runs getAccSpinner, which either loads the member's
 * accounts into the spinner or looks up one typed account. A spinner selection then runs
 * getProfileByMember, which fills in the name, address, package and bill list. checkAmountBill
 * turns the checked bills into parallel balance and bill-id lists and passes them with the account
 * to WebPayment, while the advance button and the promo popup open AdvPayment. The global flag
 * Constant.isAnotherAcc, written by getAccSpinner, picks own-account or another-account mode for
 * all of these steps.
 */
package com.lorvavo.tbb_vip.fragment;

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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lorvavo.tbb_vip.R;
import com.lorvavo.tbb_vip.activity.AdvPayment;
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
 * Handles its own clicks for the pay, pay-for-another, advance, name and package views; the click
 * targets are registered in findViewById.
 */
public class Payment extends Fragment implements View.OnClickListener {

    EmptyView layoutContentContainer;
    LinearLayout linear_spn_acc, linear_or_another_pay, linear_title, linear_for_not_another_acc;
    View rootView;
    TextView txt_name, txt_address, txt_pkg, txt_no_dept, txt_result_alert_pay_another;
    private static FirebaseAnalytics mFirebaseAnalytics;
    Spinner spn_acc;
    Button btn_payment, btn_another_pay,btn_adv_pay;
    FragmentActivity act;
    Context ctx;
    ListView listv_outstand;
    OutstandAdapter out_adapter;
    /**
     * Balances of the checked bills in list order, built by checkAmountBill. They pair index by
     * index with BillIDValue.
     */
    public static ArrayList<String> checkedValue;
    /**
     * Bill ids matching checkedValue entry for entry. Both lists are set to null on resume, pause
     * and destroy, which only drops these static references and leaves any lists already put into
     * an Intent untouched.
     */
    public static ArrayList<String> BillIDValue = new ArrayList<>();
    /**
     * Bills of the selected account, replaced by each getProfileByMember run and read by the
     * item-click handler and checkAmountBill. It is null until the first load, so paying before
     * then shows the problem dialog.
     */
    static ArrayList<PaymentDetail> OutstandList = null;
    /**
     * Rows for the looked-up account. Only the first row's name, installation_address and package
     * are shown.
     */
    @Nullable
    ArrayList<HashMap<String, String>> memberByAcc = null;
    /**
     * The member's accounts from paymentModel; the spinner shows each row's account_num2 value.
     */
    @Nullable
    ArrayList<HashMap<String, String>> AccList = null;
    Boolean isNotNull = true;
    /**
     * The pay-for-another prompt. Both async tasks check whether it is showing, to decide where a
     * not-found message goes, and getProfileByMember cancels it after a successful load.
     */
    Dialog dialog;
    ArrayAdapter<String> adapter, adapter_acc;
    /**
     * acc is the account currently shown and is passed on to AdvPayment, acc_get is the account
     * typed into the prompt, and member_id comes from the arguments or from showPopup, whichever
     * writes it last.
     */
    static String acc, acc_num, acc_get, member_id;
    int cur_position = 0;
    ImageView img_popup;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The fragment keeps its own Activity and Context from here on; all dialogs, adapters and
        // intents below use them.
        rootView = inflater.inflate(R.layout.fragment_payment, container, false);
        this.act = getActivity();
        this.ctx = getContext();
        findViewById(rootView);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(ctx);
        // The flag still holds whatever the last getAccSpinner run left. Only own-account mode
        // asks for the promo popup and hides the pay-for-another row.
        if (!Constant.isAnotherAcc) {
            new showPopup().execute();
            initModel.setUpToolBarWithBack(act, act.getString(R.string.title_payment), "MyFrag");
            linear_or_another_pay.setVisibility(View.GONE);
        } else {
            initModel.setUpToolBarWithBack(act, act.getString(R.string.pay_for_another_acc), "MyFrag");
            linear_or_another_pay.setVisibility(View.VISIBLE);
        }
        return rootView;
    }

    private void findViewById(View rootView) {
        layoutContentContainer = (EmptyView) rootView.findViewById(R.id.layout_content_container);
        txt_name = (TextView) rootView.findViewById(R.id.txt_name_payment);
        txt_address = (TextView) rootView.findViewById(R.id.txt_address_payment);
        txt_pkg = (TextView) rootView.findViewById(R.id.txt_pkg_payment);
        spn_acc = (Spinner) rootView.findViewById(R.id.spn_acc_payment);
        listv_outstand = (ListView) rootView.findViewById(R.id.listv_outstand_detail);
        btn_payment = (Button) rootView.findViewById(R.id.btn_payonline);
        btn_adv_pay = (Button) rootView.findViewById(R.id.btn_adv_pay);

        btn_another_pay = (Button) rootView.findViewById(R.id.btn_pay_another);
        linear_title = (LinearLayout) rootView.findViewById(R.id.linear_title);
        txt_no_dept = (TextView) rootView.findViewById(R.id.txt_no_dept);
        linear_spn_acc = (LinearLayout) rootView.findViewById(R.id.linear_spn_acc);
        linear_or_another_pay = (LinearLayout) rootView.findViewById(R.id.linear_or_another_pay);
        linear_for_not_another_acc = (LinearLayout) rootView.findViewById(R.id.linear_not_for_another_acc);

        // The same asset font is applied to the buttons here and to the spinner rows and prompt
        // buttons further down.
        Typeface type = Typeface.createFromAsset(ctx.getAssets(), "fonts/Kanit-Light.ttf");
        btn_payment.setTypeface(type);
        btn_adv_pay.setTypeface(type);
        btn_another_pay.setTypeface(type);
        btn_another_pay.setOnClickListener(this);
        btn_payment.setOnClickListener(this);
        btn_adv_pay.setOnClickListener(this);
        txt_name.setOnClickListener(this);
        txt_pkg.setOnClickListener(this);
    }

    /**
     * Reads acc and member_id from the fragment arguments and starts the matching lookup. Because
     * onResume calls it, the lookup runs again each time the fragment comes back to the front.
     */
    private String getAccount() {
        Bundle bn = getArguments();
        acc = bn.getString("acc");
        member_id = bn.getString("member_id");
        // A non-empty member id loads all of that member's accounts. Otherwise an empty first
        // parameter tells getAccSpinner to look up the single account given as the second
        // parameter.
        if (member_id != null && !member_id.equals(""))
            new getAccSpinner().execute(member_id);
        else
            new getAccSpinner().execute("", acc);

        return acc;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_payonline:
                checkAmountBill(spn_acc.getSelectedItem().toString());
                break;
            case R.id.btn_pay_another:
                alertGoPayAnother_acc();
                break;
            case R.id.txt_name_payment:
                alertShowText(Constant.PROFILE_NAME);
                break;
            case R.id.txt_pkg_payment:
                alertShowText(Constant.PROFILE_PACKAGE);
                break;
            case R.id.btn_adv_pay:
                    initModel.logAnalyticsSelectContent(mFirebaseAnalytics, Constant.LOG_CLICK_POPUP_ADV, Constant.LOG_CLICK_POPUP);
                    goAdv();
                    break;
        }
    }

    /**
     * Sums the balances of the checked bills and refuses to go on when the sum is 0, so checked
     * bills whose balances are all zero also get the choose-bill alert. Example: checked balances
     * "300.50" and "199.50" add up to 500.0, so both balances and their bill ids go to WebPayment.
     * A balance that is not a number makes Float.parseFloat throw.
     */
    private void checkAmountBill(String accNumber) {
        if (OutstandList != null) {
            float totalBillChecked = 0;
            for (PaymentDetail pm : OutstandList) {
                if (pm.isCheckbox()) {
                    totalBillChecked += Float.parseFloat(pm.getBalance());
                }
            }
            if (totalBillChecked == 0) {
                initModel.showAlertOnlyDismiss(act.getString(R.string.choose_bill), act);
            } else {
                // Fresh lists are built on each payment, so earlier selections never leak into the
                // new Intent.
                checkedValue = new ArrayList<>();
                BillIDValue = new ArrayList<>();
                for (PaymentDetail pm : OutstandList) {
                    if (pm.isCheckbox()) {
                        String sumPay = pm.getBalance();
                        String billIDPay = pm.getBill_id();
                        checkedValue.add(sumPay);
                        BillIDValue.add(billIDPay);
                    }
                }
                Intent in = new Intent(ctx, WebPayment.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                in.putExtra("checkedValue", checkedValue);
                in.putExtra("BillIDValue", BillIDValue);
                in.putExtra("acc", accNumber);
                in.putExtra("member_id", member_id);
                startActivity(in);
            }
        } else {
            initModel.showAlertDialog(act.getString(R.string.problem), false, act);
        }

    }

    /**
     * Loads either the member's account list or one account's member rows in the background, then
     * builds the matching spinner. The first parameter picks the path, and the path taken sets
     * Constant.isAnotherAcc.
     */
    private class getAccSpinner extends AsyncTask<String, Void, ArrayList<String>> {
        /**
         * Number of spinner entries. The listener uses it to treat the last entry as the
         * pay-for-another prompt.
         */
        int totalCount = 0;

        @Override
        protected void onPreExecute() {
            layoutContentContainer.showLoading();
            super.onPreExecute();
        }

        /**
         * params[0] is a member id or "". With "", params[1] must hold the account number,
         * otherwise indexing it throws.
         */
        @Override
        protected ArrayList<String> doInBackground(String... params) {
            if (!params[0].equals("")) {
                AccList = paymentModel.getAccSpinner(params[0], act);
                Constant.isAnotherAcc = false;
            } else {
                acc_get = params[1];
                memberByAcc = new ArrayList<>();
                memberByAcc = Member_model.getMemberByAccount(acc_get);
                Constant.isAnotherAcc = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<String> result) {
            layoutContentContainer.showContent();
            // The flag was set in doInBackground, so this branch follows the path taken there.
            if (!Constant.isAnotherAcc) {
                getAccountSpinner();
            } else {
                if (memberByAcc != null) {
                    Constant.isAnotherAcc = true;
                    getAccountSpinnerFromAnotherAcc(acc_get);
                    linear_for_not_another_acc = (LinearLayout) rootView.findViewById(R.id.linear_not_for_another_acc);
                    linear_for_not_another_acc.setVisibility(View.GONE);
                    linear_or_another_pay.setVisibility(View.GONE);
                    btn_adv_pay.setVisibility(View.GONE);

                } else {
                    // For an account that is not found, the flag goes back to false. The message
                    // is written into the prompt dialog's result text, the field that
                    // alertGoPayAnother_acc assigns, while that prompt is open, else into an alert.
                    Constant.isAnotherAcc = false;
                    if (dialog != null && dialog.isShowing()) {
                        txt_result_alert_pay_another.setVisibility(View.VISIBLE);
                        txt_result_alert_pay_another.setText(getString(R.string.account_not_found2));
                    } else {
                        initModel.showAlertOnlyDismiss(getString(R.string.account_not_found2), act);
                    }
                }
            }
        }

        /**
         * Copies account_num2 from each AccList row into the spinner in list order. A null list
         * shows the error view; an empty list leaves the spinner without an adapter.
         */
        private void getAccountSpinner() {
            totalCount = 0;
            if (AccList != null) {
                totalCount = AccList.size();

                final String[] acc_no = new String[totalCount];
                for (int a = 0; a < totalCount; a++) {
                    acc_no[a] = AccList.get(a).get("account_num2");
                }

                if (totalCount != 0) {
                    adapter_acc = new ArrayAdapter<String>(ctx,
                            android.R.layout.simple_spinner_item,
                            acc_no) {
                        @NonNull
                        @Override
                        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                            View v = super.getView(position, convertView, parent);
                            Typeface type = Typeface.createFromAsset(getContext().getAssets(), "fonts/Kanit-Light.ttf");
                            ((TextView) v).setTypeface(type);
                            ((TextView) v).setTextSize(14);
                            return v;
                        }
                    };
                    adapter_acc.setDropDownViewResource(R.layout.spinner_style);
                    spn_acc.setAdapter(adapter_acc);
                    // Preselects the account from the arguments. ArrayAdapter.getPosition returns
                    // -1 when that text is not in the list.
                    cur_position = adapter_acc.getPosition(acc);
                    spn_acc.setSelection(cur_position);

                    // The last entry of the list opens the prompt for another account
                    spn_acc.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        // The flag is read when the selection happens, not when the list was
                        // built. After a successful lookup of another account, every position here
                        // loads a profile instead of opening the prompt.
                        public void onItemSelected(AdapterView<?> parent, final View view, int position, long id) {
                            if (!Constant.isAnotherAcc) {
                                if (position != totalCount - 1) {
                                    acc = acc_no[position];
                                    new getProfileByMember().execute(acc);
                                } else {
                                    alertGoPayAnother_acc();
                                }
                            } else {
                                acc = acc_no[position];
                                new getProfileByMember().execute(acc);
                            }
                        }

                        public void onNothingSelected(AdapterView<?> adapterView) {
                        }
                    });
                }

            } else {
                layoutContentContainer.showError();
            }
        }

    }

    /**
     * Loads the member rows and the bills for one account in the background, then fills the header
     * fields and the bill list. If either load returns null, a not-found message is shown instead.
     */
    private class getProfileByMember extends AsyncTask<String, Void, ArrayList<String>> {
        String acc_num_get;

        @Override
        protected ArrayList<String> doInBackground(String... params) {
            // Both shared fields are replaced here before onPostExecute reads them. A second run
            // started before the first one finishes writes to the same fields.
            acc_num_get = params[0];
            memberByAcc = new ArrayList<>();
            memberByAcc = Member_model.getMemberByAccount(acc_num_get);
            OutstandList = new ArrayList<>();
            OutstandList = paymentModel.getBillDetail(acc_num_get);
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<String> result) {
            // Success needs both results. The prompt is cancelled only in this branch, so on
            // failure it stays open and shows the message.
            if (OutstandList != null && memberByAcc != null) {
                if (dialog != null) {
                    dialog.cancel();
                }
                layoutContentContainer.showContent();
                linear_title.setVisibility(View.VISIBLE);
                btn_payment.setVisibility(View.VISIBLE);
                String name_en, installation_address, promotion_package;
                name_en = memberByAcc.get(0).get("name");
                installation_address = memberByAcc.get(0).get("installation_address");
                promotion_package = memberByAcc.get(0).get("package");
                txt_name.setText(name_en);
                txt_address.setText(installation_address);
                txt_pkg.setText(promotion_package);

                // Another-account mode hides the own-account block and the advance-payment button.
                if (Constant.isAnotherAcc) {
                    linear_for_not_another_acc.setVisibility(View.GONE);
                    btn_adv_pay.setVisibility(View.GONE);
                } else {
                    linear_for_not_another_acc.setVisibility(View.VISIBLE);
                    btn_adv_pay.setVisibility(View.VISIBLE);
                }

                // OutstandAdapter receives the same list object, so setting checkbox flags below
                // changes what it draws once notifyDataSetChanged runs.
                out_adapter = new OutstandAdapter(act, R.layout.item_bill_detail, OutstandList, listv_outstand);
                listv_outstand.setVisibility(View.VISIBLE);
                listv_outstand.setAdapter(out_adapter);
                // Checked bills always run from the tapped bill through to the end of the list
                listv_outstand.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                        // Last bill: only it ends up checked. With bills 0..3, tapping 3 leaves
                        // {3} checked. With a single bill this branch always applies, so tapping
                        // it only checks it.
                        if (position == OutstandList.size() - 1) {
                            OutstandList.get(OutstandList.size() - 1).checkbox = true;
                            for (int a = OutstandList.size() - 2; a >= 0; a--) {
                                PaymentDetail pm = OutstandList.get(a);
                                if (pm.checkbox) {
                                    pm.checkbox = false;
                                    out_adapter.notifyDataSetChanged();
                                }
                            }

                        } else if (position < OutstandList.size() - 1 && position != 0) {
                            // Middle bill. If it was checked, it and every earlier bill are
                            // unchecked: with {1,2,3} checked, tapping 2 leaves {3}. If it was
                            // unchecked, it and every later bill are checked: tapping 1 gives
                            // {1,2,3}.
                            PaymentDetail pm = OutstandList.get(position);
                            if (pm.checkbox) {
                                pm.checkbox = !pm.checkbox;
                                for (int a = position - 1; a >= 0; a--) {
                                    PaymentDetail pm_pre = OutstandList.get(a);
                                    pm_pre.checkbox = false;
                                    out_adapter.notifyDataSetChanged();
                                }
                            } else {
                                // This first toggle is then covered by the loop below, which
                                // starts at the same position.
                                pm.checkbox = !pm.checkbox;
                                out_adapter.notifyDataSetChanged();
                                for (int a = position; a < OutstandList.size(); a++) {
                                    PaymentDetail pm_last = OutstandList.get(a);
                                    pm_last.checkbox = true;
                                    out_adapter.notifyDataSetChanged();
                                }
                            }
                        } else {
                            // First bill. If it was unchecked, every bill gets checked. If it was
                            // checked, only the first bill is unchecked and the rest stay as they
                            // were.
                            PaymentDetail pm = OutstandList.get(0);
                            if (!pm.checkbox) {
                                pm.checkbox = !pm.checkbox;
                                out_adapter.notifyDataSetChanged();
                                for (PaymentDetail pmd : OutstandList) {
                                    if (!pmd.checkbox) {
                                        pmd.checkbox = !pmd.checkbox;
                                    }
                                }
                                out_adapter.notifyDataSetChanged();
                            } else {
                                pm.checkbox = !pm.checkbox;
                                out_adapter.notifyDataSetChanged();
                            }
                        }
                    }
                });
                // Sizes the list to all its rows, so every bill is laid out in full height inside
                // the page.
                initModel.setListViewHeightBasedOnChildren(listv_outstand);
                // An empty bill list shows the no-debt text and hides the header and pay button,
                // which were made visible above.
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
                // Same not-found handling as getAccSpinner: the message goes into the open prompt
                // if there is one, otherwise into an alert.
                isNotNull = true;
                if (dialog != null && dialog.isShowing()) {
                    txt_result_alert_pay_another.setVisibility(View.VISIBLE);
                    txt_result_alert_pay_another.setText(getString(R.string.account_not_found2));
                } else {
                    initModel.showAlertOnlyDismiss(getString(R.string.account_not_found2), act);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resets the toolbar title to the payment title, then reloads accounts through getAccount.
        initModel.setUpToolBarWithBack(act, act.getString(R.string.title_payment), "MyFrag");
        getAccount();
        // Clearing these after getAccount is harmless, since getAccount only starts an async task
        // and does not read them.
        checkedValue = null;
        BillIDValue = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        checkedValue = null;
        BillIDValue = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        checkedValue = null;
        BillIDValue = null;
    }

    /**
     * Opens the prompt for another account number and stores it in dialog and
     * txt_result_alert_pay_another, where the async tasks report a not-found account. A new dialog
     * replaces the field on each call.
     */
    private void alertGoPayAnother_acc() {
        dialog = new Dialog(ctx);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.setContentView(R.layout.alert_pay_for_another_acc);
        // Back and outside taps cannot close it. It closes only through Cancel or the successful
        // load in getProfileByMember.
        dialog.setCancelable(false);
        final EditText edtAcc = (EditText) dialog.findViewById(R.id.edtMobile);
        txt_result_alert_pay_another = (TextView) dialog.findViewById(R.id.txt_result);
        Typeface type = Typeface.createFromAsset(act.getAssets(), "fonts/Kanit-Light.ttf");
        final Button btnOk = (Button) dialog.findViewById(R.id.btn_ok);

        btnOk.setTypeface(type);
        btnOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String acc = edtAcc.getText().toString();
                // Empty input sets an error on the field; any non-empty text is sent to the
                // lookup, and the prompt stays open until that lookup finishes.
                if (!acc.equals("")) {
                    initModel.setUpToolBarWithBack(act, act.getString(R.string.pay_for_another_acc), "MyFrag");
                    goPayAnother(acc);
                } else {
                    edtAcc.setError(getString(R.string.acc_invalid));
                }
            }
        });

        Button btnCancel = (Button) dialog.findViewById(R.id.btn_cancel);
        btnCancel.setTypeface(type);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Cancel moves the spinner off the prompt entry. It goes back to the argument
                // account in own-account mode once that list is built, or to the single account
                // entry otherwise.
                if (!Constant.isAnotherAcc && adapter_acc != null) {
                    String curAcc = getArguments().getString("acc");
                    cur_position = adapter_acc.getPosition(curAcc);
                } else {
                    cur_position = 0;
                }
                spn_acc.setSelection(cur_position);
            }
        });
        dialog.show();
    }

    /**
     * An empty first parameter makes getAccSpinner take the single-account path with acc_no.
     */
    private void goPayAnother(String acc_no) {
        new getAccSpinner().execute("", acc_no);
    }

    /**
     * Shows the given text in a closable dialog and falls back to the problem string when the text
     * is null.
     */
    private void alertShowText(String name) {
        final Dialog dialog = new Dialog(ctx);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.setContentView(R.layout.alert_show_address);
        dialog.setCancelable(true);
        TextView txt = (TextView) dialog.findViewById(R.id.txt_des);
        if (null == name)
            name = act.getString(R.string.problem);
        txt.setText(name);
        txt.setTextSize(18);

        Button button_cancel = (Button) dialog.findViewById(R.id.close);
        button_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Opens AdvPayment for the account currently shown, with the member id.
     */
    private void goAdv() {
        Bundle bn = new Bundle();
        bn.putString("acc", acc);
        bn.putString("member_id", member_id);
        Intent in = new Intent(ctx, AdvPayment.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        in.putExtras(bn);
        startActivity(in);
    }

    /**
     * Same as goAdv but also passes the popup's url under "url".
     */
    private void goAdvFromAd(String url_ads) {
        Bundle bn = new Bundle();
        bn.putString("acc", acc);
        bn.putString("member_id", member_id);
        bn.putString("url", url_ads);
        Intent in = new Intent(ctx, AdvPayment.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        in.putExtras(bn);
        startActivity(in);
    }

    /**
     * Builds a two-entry spinner for a typed account, and the second entry opens the account prompt.
     */
    private void getAccountSpinnerFromAnotherAcc(String acc_no) {
        // Only the first entry holds the account; any other position reopens the account prompt
        final String[] acc_no1 = new String[2];
        acc_no1[0] = acc_no;
        acc_no1[1] = getString(R.string.pay_for_another_acc);
        // Only the closed spinner view gets the font and size; the drop-down rows use
        // R.layout.spinner_style.
        adapter = new ArrayAdapter<String>(ctx,
                android.R.layout.simple_spinner_item,
                acc_no1) {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                Typeface type = Typeface.createFromAsset(getContext().getAssets(), "fonts/Kanit-Light.ttf");
                ((TextView) v).setTypeface(type);
                ((TextView) v).setTextSize(14);
                return v;
            }
        };
        adapter.setDropDownViewResource(R.layout.spinner_style);
        spn_acc.setAdapter(adapter);
        spn_acc.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                              public void onItemSelected(AdapterView<?> parent, final View view, int position, long id) {
                                                  if (position != 0) {
                                                      alertGoPayAnother_acc();
                                                  } else {
                                                      acc = acc_no1[position];
                                                      new getProfileByMember().execute(acc);
                                                  }
                                              }

                                              public void onNothingSelected(AdapterView<?> adapterView) {
                                              }
                                          }
        );
    }

    /**
     * Fetches the pay-now promo for the stored account and member, and shows its image in a
     * dialog. Tapping the image opens AdvPayment with the promo url. It is started only in
     * own-account mode.
     */
    private class showPopup extends AsyncTask<String, Void, ArrayList<String>> {
        ArrayList<HashMap<String, String>> pM = null;

        @Override
        protected ArrayList<String> doInBackground(String... strings) {
            String acc_no = Member_model.getAccountNum(ctx);
            // Writes the static member_id that getAccount also sets, so whichever finishes last
            // decides the member id used by checkAmountBill and goAdv.
            member_id = Member_model.getMember_id(ctx);
            // No lookup without both stored values; pM then stays null and no popup is shown.
            if (member_id != null && acc_no != null) {
                pM = productModel.getPopUp(ctx, acc_no, member_id, "paynow");
            }
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<String> result) {
            // The popup appears only when the first row's code is "200"; any other code shows
            // nothing.
            if (pM != null && pM.get(0).get("code").equals("200")) {
                final Dialog dialog = new Dialog(act);
                Window window = dialog.getWindow();
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                if (window != null) {
                    window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                }
                dialog.setContentView(R.layout.alert_popup);
                dialog.setCancelable(true);
                img_popup = (ImageView) dialog.findViewById(R.id.img);
                Button button_cancel = (Button) dialog.findViewById(R.id.close);
                button_cancel.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        dialog.dismiss();
                    }
                });
                String url_img = pM.get(0).get("img");
                final String url_ads = pM.get(0).get("url");
                // Loads the promo image with rounded corners, caches it on disk and shows a
                // placeholder until it arrives.
                Glide.with(ctx)
                        .load(url_img)
                        .bitmapTransform(new RoundedCornersTransformation(ctx, 7, 1))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.placeholder)
                        .into(img_popup);
                img_popup.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // Closes the popup before logging the tap and opening AdvPayment with the
                        // promo url.
                        dialog.dismiss();
                        initModel.logAnalyticsSelectContent(mFirebaseAnalytics, Constant.LOG_CLICK_POPUP_ADV, Constant.LOG_CLICK_POPUP);
                        goAdvFromAd(url_ads);
                    }
                });
                dialog.show();

            }
        }
    }

}
