/*
 * Shows a bill-payment screen for one account, where the user picks which outstanding bills to pay
 * or switches to another account number. Each onResume calls getAccount, which runs getAccSpinner
 * to look the account up and fill the account spinner, but only for the two recognised
 * Constant.current_page_payonline values. A spinner selection then runs getProfileByMember, which
 * loads the member's name, address, package and bill list and fills the screen. The pay button
 * sums the checked bills, records their balances and IDs in the static checkedValue and
 * BillIDValue lists, and opens WebPayment. State is shared through Constant (currentAcc,
 * isAnotherAcc) and through the static OutstandList, which the profile task writes and
 * checkAmountBill reads.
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
import java.util.Iterator;

public class PayForAnotherAcc extends Fragment implements View.OnClickListener {
    TextView
            txt_name,
            txt_address,
            txt_pkg,
            txt_no_dept,
            txt_result_alert_pay_another;

    Spinner
            spn_acc;

    EmptyView
            layoutContentContainer;

    Button
            btn_payment,
            btn_another_pay,
            btn_adv_pay;

    LinearLayout
            linear_title,
            linear_spn_acc,
            linear_or_another_pay,
            linear_for_not_another_acc;


    ListView
            listv_outstand;

    /**
     * Member rows that getAccSpinner's lookup returns for an account; onPostExecute only checks
     * this for null to choose between the spinner and the error view.
     */
    @Nullable
    ArrayList<HashMap<String, String>>
            memberByAcc;
    /**
     * Read by setSpinner when isAnotherAcc is false: the "account_num2" value of each row becomes
     * one spinner entry, in row order.
     */
    @Nullable
    ArrayList<HashMap<String, String>>
            AccList;
    /**
     * Static, so every instance shares it: getProfileByMember publishes its bill list here and
     * checkAmountBill reads the checkbox flags from it.
     */
    @Nullable
    static ArrayList<PaymentDetail>
            OutstandList = null;

    /**
     * Filled by checkAmountBill with the balances and bill IDs of the checked bills, one pair per
     * bill at the same index, and also sent to WebPayment as extras.
     */
    public static ArrayList<String>
            checkedValue,
            BillIDValue = new ArrayList<String>();

    ArrayAdapter<String>
            adapter_acc;
    View rootView;
    Context ctx;
    Dialog dialog;
    FragmentActivity act;
    /**
     * acc is the account currently shown, which goAdv and goAdvFromAd pass on; acc_no is the array
     * behind the spinner adapter.
     */
    String
            acc,
            member_id,
            acc_no[];
    /**
     * Number of AccList rows; the spinner listener treats position totalCount - 1 as the entry
     * that opens the pay-another dialog.
     */
    int
            totalCount = 0;

    /**
     * setButtonAndSpinner shows linear_or_another_pay only when this equals "havebutton".
     */
    String
            status = "";

    /**
     * Spinner position restored when the pay-another dialog is cancelled.
     */
    int
            cur_position = 0;

    /**
     * Static, so the instance set in onCreateView is also used by the popup task's click handler.
     */
    private static FirebaseAnalytics mFirebaseAnalytics;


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
        // Views and their click listeners must be bound here, before getStatusBtnPaynow and the
        // tasks touch them.
        findViewById(rootView);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(ctx);

        // Each new view starts with the pay-another row hidden and status set so that
        // setButtonAndSpinner keeps it hidden.
        getStatusBtnPaynow();
        initModel.setUpToolBarWithBack(act, act.getString(R.string.pay_for_another_acc), "MyFrag");

        return rootView;
    }

    private void getStatusBtnPaynow() {
        linear_or_another_pay.setVisibility(View.GONE);
        status = "nohavebutton";
    }

    private void findViewById(View rootView) {


        layoutContentContainer = rootView.findViewById(R.id.layout_content_container);
        txt_name = rootView.findViewById(R.id.txt_name_payment);
        txt_address = rootView.findViewById(R.id.txt_address_payment);
        txt_pkg = rootView.findViewById(R.id.txt_pkg_payment);
        spn_acc = rootView.findViewById(R.id.spn_acc_payment);
        listv_outstand = rootView.findViewById(R.id.listv_outstand_detail);
        btn_payment = rootView.findViewById(R.id.btn_payonline);
        btn_adv_pay=rootView.findViewById(R.id.btn_adv_pay);
        btn_another_pay = rootView.findViewById(R.id.btn_pay_another);
        linear_title = rootView.findViewById(R.id.linear_title);
        txt_no_dept = rootView.findViewById(R.id.txt_no_dept);
        linear_spn_acc = rootView.findViewById(R.id.linear_spn_acc);
        linear_or_another_pay = rootView.findViewById(R.id.linear_or_another_pay);
        linear_for_not_another_acc=rootView.findViewById(R.id.linear_not_for_another_acc);

        // The Kanit-Light asset font goes only on the three buttons here; the dialog and the
        // spinner rows load it again themselves.
        Typeface face = Typeface.createFromAsset(ctx.getAssets(), "fonts/Kanit-Light.ttf");
        btn_payment.setTypeface(face);
        btn_adv_pay.setTypeface(face);
        btn_another_pay.setTypeface(face);

        // All five views registered here go to this fragment's onClick, which switches on the view
        // ID.
        btn_another_pay.setOnClickListener(this);
        btn_payment.setOnClickListener(this);
        btn_adv_pay.setOnClickListener(this);

        txt_name.setOnClickListener(this);
        txt_pkg.setOnClickListener(this);

    }

    /**
     * Picks the account to load and, for the two payment entry routes, starts the spinner lookup
     * that in turn loads the profile.
     */
    private void getAccount(String account_select) {
        Bundle data = getArguments();

        // A non-empty account_select, which onResume passes from Constant.currentAcc, wins over
        // the "acc" fragment argument.
        if (!account_select.equals(""))
            acc = account_select;
        else
            acc = data.getString("acc");

        // Only these two route values load anything; any other value leaves the screen as it was.
        switch (Constant.current_page_payonline) {
            case "frompaybank":
            case "fromanotherpay":
                new getAccSpinner().execute(acc);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_pay_another:
                alertGoPayAnother_acc();
                break;
            case R.id.btn_payonline:
                // The spinner's current entry is the account being paid; saving it to
                // Constant.currentAcc makes the next onResume reload the same account.
                String strSele = spn_acc.getSelectedItem().toString();
                Constant.currentAcc = strSele;
                checkAmountBill(strSele);
                break;
            // Both text taps show Constant's profile values in a dialog, not the text the lookup
            // placed in the view.
            case R.id.txt_name_payment:
                alertShowText(Constant.PROFILE_NAME);
                break;
            case R.id.txt_pkg_payment:
                alertShowText(Constant.PROFILE_PACKAGE);
                break;

            // Logs the click to Firebase Analytics before leaving for the advance-payment screen.
            case R.id.btn_adv_pay:
                initModel.logAnalyticsSelectContent(mFirebaseAnalytics,Constant.LOG_CLICK_POPUP_ADV,Constant.LOG_CLICK_POPUP);
                goAdv();
                break;
            default:
                break;

        }
    }

    /**
     * Opens AdvPayment with the shown account and member_id, starting the activity with the
     * new-task flag.
     */
    private void goAdv() {
        Intent intent;
        Bundle data = new Bundle();
        data.putString("acc", acc);
        data.putString("member_id", member_id);


        intent = new Intent(ctx, AdvPayment.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtras(data);
        startActivity(intent);
    }

    /**
     * Kept in the dialog field so getProfileByMember can write its not-found message into
     * txt_result_alert_pay_another while it is open, or cancel it on success.
     */
    private void alertGoPayAnother_acc() {
        dialog = new Dialog(ctx);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = dialog.getWindow();

        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        dialog.setContentView(R.layout.alert_pay_for_another_acc);
        // Not cancelable, so it closes only through its buttons or when getProfileByMember finds
        // the account.
        dialog.setCancelable(false);
        final EditText edtAcc = dialog.findViewById(R.id.edtMobile);
        txt_result_alert_pay_another = dialog.findViewById(R.id.txt_result);
        Typeface face = Typeface.createFromAsset(act.getAssets(), "fonts/Kanit-Light.ttf");
        Button btn = dialog.findViewById(R.id.btn_ok);
        btn.setTypeface(face);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String acc = edtAcc.getText().toString();
                // An empty entry only sets an error on the field and the dialog stays open for
                // another try.
                if (!acc.equals("")) {
                    initModel.setUpToolBarWithBack(act, act.getString(R.string.pay_for_another_acc), "MyFrag");
                    // goPayAnother starts the lookup; the dialog stays up until the profile task
                    // cancels it or reports the account not found inside it.
                    goPayAnother(acc);
                    // Saved so the next onResume reloads the entered account.
                    Constant.currentAcc = acc;
                    status = "nohavebutton";
                } else
                    edtAcc.setError(getString(R.string.acc_invalid));
            }
        });

        btn = dialog.findViewById(R.id.btn_cancel);
        btn.setTypeface(face);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                // Moves the spinner off the entry that opened the dialog: back to the argument
                // account's position for the member's own list, or to 0 for the single-entry list.
                if (!Constant.isAnotherAcc) {
                    String account_num2 = getArguments().getString("acc");
                    cur_position = adapter_acc.getPosition(account_num2);
                } else {
                    cur_position = 0;
                }

                spn_acc.setSelection(cur_position);
            }
        });

        dialog.show();
    }

    /**
     * Rebuilds the spinner either from AccList plus the pay-another entry or from the single
     * account_parse, then selects acc.
     */
    private void setSpinner(final String account_parse) {
        if (!Constant.isAnotherAcc) {
            if (AccList != null) {
                totalCount = AccList.size();
                acc_no = new String[totalCount];

                for (int i = 0; i < totalCount; i++) {
                    acc_no[i] = AccList.get(i).get("account_num2");
                }
            }else
                initModel.sendANR(act, member_id, "setSpinner Payonline AccList: " + AccList, "acc: " + account_parse);

        } else {
            acc_no = new String[1];
            acc_no[0] = account_parse;
        }

        // Each closed-spinner row gets Kanit-Light at 14 sp; drop-down rows use
        // R.layout.spinner_style instead.
        adapter_acc = new ArrayAdapter<String>(ctx, android.R.layout.simple_spinner_item, acc_no) {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                Typeface face = Typeface.createFromAsset(getContext().getAssets(), "fonts/Kanit-Light.ttf");
                ((TextView) v).setTypeface(face);
                ((TextView) v).setTextSize(14);
                return v;
            }

        };
        adapter_acc.setDropDownViewResource(R.layout.spinner_style);
        spn_acc.setAdapter(adapter_acc);

        String compareValue = acc;
        // getPosition gives the index of acc in acc_no, or -1 when acc is not among the entries.
        int spinnerPosition = adapter_acc.getPosition(compareValue);
        spn_acc.setSelection(spinnerPosition);

        // This listener is what loads the profile: each reported selection, other than the dialog
        // entry, runs getProfileByMember for that account.
        spn_acc.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (!Constant.isAnotherAcc) {

                    // the last entry opens the dialog for paying another account
                    if (position != totalCount - 1) {
                        acc = acc_no[position];
                        new getProfileByMember().execute(acc);
                    } else
                        alertGoPayAnother_acc();
                } else {

                    // In another-account mode every entry is a real account, so no position opens
                    // the dialog.
                    acc = acc_no[position];
                    new getProfileByMember().execute(acc);

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {


            }
        });

    }

    /**
     * The global flag is set before the lookup, so setSpinner later builds the one-entry list for
     * this account.
     */
    private void goPayAnother(String acc) {
        Constant.isAnotherAcc = true;
        new getAccSpinner().execute(acc);
    }

    /**
     * Looks the account up on a background thread, then rebuilds the spinner; the spinner's
     * selection then leads to getProfileByMember.
     */
    private class getAccSpinner extends AsyncTask<String, Void, ArrayList<String>> {
        String member_id_;
        String
                acc_;

        @Override
        protected void onPreExecute() {
            // The loading view stays until onPostExecute shows either content or the error view.
            layoutContentContainer.showLoading();
            super.onPreExecute();
        }

        @Override
        protected ArrayList<String> doInBackground(String... params) {

            acc_ = params[0];
            memberByAcc = new ArrayList<>();
            // Writes the fragment's memberByAcc field, so the result is visible to onPostExecute
            // on the UI thread.
            memberByAcc = Member_model.getMemberByAccount(acc_);
            // Setting the flag here, ahead of onPostExecute, steers setSpinner into its one-entry
            // branch built from acc_.
            Constant.isAnotherAcc = true;
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<String> s) {
            layoutContentContainer.showContent();

            // A null lookup is reported through sendANR with the flag and account, and the error
            // view replaces the content.
            if (memberByAcc != null)
                setButtonAndSpinner();
            else {
                initModel.sendANR(act, member_id, "getAccSpinner memberByAcc = null", "isAnotherAcc: " + Constant.isAnotherAcc + "\nmember_id_: " + member_id_ + "acc_: " + acc_);
                layoutContentContainer.showError();
            }


        }

        /**
         * Besides the spinner, restores the pay-another row's visibility from status.
         */
        private void setButtonAndSpinner() {
            setSpinner(acc_);
            if (status.equals("havebutton")) {
                linear_or_another_pay.setVisibility(View.VISIBLE);
            } else
                linear_or_another_pay.setVisibility(View.GONE);
        }
    }

    /**
     * Loads member details and the bill list for one account off the UI thread, then fills the
     * screen and wires the rules for selecting bills.
     */
    private class getProfileByMember extends AsyncTask<String, Void, ArrayList<String>> {
        String
                acc_num_get;
        // This task's own results, so a second load cannot replace them while this one shows them.
        ArrayList<HashMap<String, String>>
                memberByAcc;
        ArrayList<PaymentDetail>
                OutstandList;

        @Override
        protected ArrayList<String> doInBackground(String... params) {
            acc_num_get = params[0];
            // memberByAcc and OutstandList are written here on the background thread and read in
            // onPostExecute, which hands the bills on to the fragment's OutstandList.
            memberByAcc = new ArrayList<>();
            memberByAcc = Member_model.getMemberByAccount(acc_num_get);
            OutstandList = new ArrayList<>();
            OutstandList = paymentModel.getBillDetail(acc_num_get);
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<String> s) {
            // Published even when null, so a later pay tap shows the problem dialog rather than
            // paying bills from a previously loaded account.
            PayForAnotherAcc.OutstandList = OutstandList;
            // A null from either lookup is treated as an unknown account. The message goes into
            // the pay-another dialog's text view while that dialog is open, else into an alert.
            if (OutstandList == null || memberByAcc == null) {
                if (dialog != null && dialog.isShowing()) {
                    txt_result_alert_pay_another.setVisibility(View.VISIBLE);
                    txt_result_alert_pay_another.setText(act.getString(R.string.account_not_found2));
                } else
                    initModel.showAlertOnlyDismiss(act.getString(R.string.account_not_found2), act);
            }else{

                // A found account closes the pay-another dialog if one was created.
                if (dialog != null) {
                    dialog.cancel();
                }

                layoutContentContainer.showContent();
                linear_title.setVisibility(View.VISIBLE);
                btn_payment.setVisibility(View.VISIBLE);

                // Only the first member row is used; its name, installation_address and package
                // values fill the three text views.
                String name = memberByAcc.get(0).get("name");
                String address = memberByAcc.get(0).get("installation_address");
                String pkg = memberByAcc.get(0).get("package");

                txt_name.setText(name);
                txt_address.setText(address);
                txt_pkg.setText(pkg);

                // Paying for another account hides advance payment and linear_for_not_another_acc;
                // the member's own account shows both.
                if(Constant.isAnotherAcc){
                    linear_for_not_another_acc.setVisibility(View.GONE);
                    btn_adv_pay.setVisibility(View.GONE);

                }else{
                    linear_for_not_another_acc.setVisibility(View.VISIBLE);
                    btn_adv_pay.setVisibility(View.VISIBLE);
                }


                // The adapter and the click handler below share this task's list, so flag changes
                // followed by notifyDataSetChanged redraw the checkboxes.
                final OutstandAdapter out_adapter = new OutstandAdapter(act, R.layout.item_bill_detail, OutstandList, listv_outstand);
                listv_outstand.setVisibility(View.VISIBLE);
                listv_outstand.setAdapter(out_adapter);
                listv_outstand.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    // bills are selected as a contiguous range ending at the last bill
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                        int last = OutstandList.size() - 1;
                        PaymentDetail object;

                        // Example with four bills 0 to 3, where 2 and 3 are checked: tapping 3
                        // leaves only 3 checked; tapping 1 checks 1 to 3; tapping the checked 2
                        // unchecks 0 to 2 and leaves 3.
                        if (pos == last) {
                            OutstandList.get(last).checkbox = true;
                            for (int z = last - 1; z >= 0; z--) {
                                PaymentDetail object_uncheck = OutstandList.get(z);
                                if (object_uncheck.isCheckbox()) {
                                    object_uncheck.checkbox = false;
                                    out_adapter.notifyDataSetChanged();
                                }
                            }
                        } else if (pos < last && pos != 0) {
                            object = OutstandList.get(pos);
                            if (object.isCheckbox()) {
                                object.checkbox = false;
                                for (int z = pos - 1; z >= 0; z--) {
                                    PaymentDetail object_uncheck = OutstandList.get(z);
                                    object_uncheck.checkbox = false;
                                    out_adapter.notifyDataSetChanged();
                                }
                            } else {
                                object.checkbox = true;
                                out_adapter.notifyDataSetChanged();
                                for (int z = pos; z <= last; z++) {
                                    PaymentDetail object_check = OutstandList.get(z);
                                    object_check.checkbox = true;
                                    out_adapter.notifyDataSetChanged();
                                }
                            }
                        } else {
                            object = OutstandList.get(0);
                            if (!object.isCheckbox()) {
                                object.checkbox = true;
                                out_adapter.notifyDataSetChanged();
                                Iterator iterator = OutstandList.iterator();
                                PaymentDetail object_;
                                while (iterator.hasNext()) {
                                    object_ = (PaymentDetail) iterator.next();
                                    if (!object_.isCheckbox()) {
                                        object_.checkbox = true;
                                    }
                                }
                                out_adapter.notifyDataSetChanged();
                            } else {
                                object.checkbox = !object.isCheckbox();
                                out_adapter.notifyDataSetChanged();
                            }
                        }
                    }

                });

                // Height is recomputed from the rows after the adapter is attached.
                initModel.setListViewHeightBasedOnChildren(listv_outstand);
                // An empty bill list shows the no-debt text and hides the title row and pay button
                // that were made visible above.
                if (OutstandList.size() == 0) {
                    txt_no_dept.setVisibility(View.VISIBLE);
                    linear_title.setVisibility(View.GONE);
                    btn_payment.setVisibility(View.GONE);
                } else {
                    txt_no_dept.setVisibility(View.GONE);
                    linear_title.setVisibility(View.VISIBLE);
                    btn_payment.setVisibility(View.VISIBLE);
                }
            }

        }
    }

    /**
     * acc here is the spinner's entry passed in by onClick, and that value, not the acc field,
     * goes to WebPayment.
     */
    private void checkAmountBill(String acc) {
        float
                total_mo = 0;
        Intent intent;

        if (OutstandList != null) {
            for (PaymentDetail Item_ : OutstandList) {
                if (Item_.isCheckbox()) {
                    // Balances are strings parsed as float, so a value that is not a number makes
                    // parseFloat throw NumberFormatException. Example: checked balances "150.50"
                    // and "200" give total_mo 350.5.
                    float balance_count = Float.parseFloat(Item_.getBalance());
                    total_mo += balance_count;
                }
            }

            // A zero total, from no checked bill or from checked balances that add up to 0, blocks
            // payment with the choose_bill alert.
            if (total_mo == 0) {
                initModel.showAlertOnlyDismiss(act.getString(R.string.choose_bill), act);

            } else {
                // Both static lists are replaced, so they hold only this payment's bills, in list
                // order.
                checkedValue = new ArrayList<>();
                BillIDValue = new ArrayList<>();
                for (PaymentDetail Item_ : OutstandList) {
                    if (Item_.isCheckbox()) {
                        String balance = Item_.getBalance();
                        String bill_id = Item_.getBill_id();
                        checkedValue.add(balance);
                        BillIDValue.add(bill_id);
                    }

                }
                intent = new Intent(ctx, WebPayment.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("checkedValue", checkedValue);
                intent.putExtra("BillIDValue", BillIDValue);
                intent.putExtra("acc", acc);
                intent.putExtra("member_id", member_id);
                startActivity(intent);
            }
        } else
            initModel.showAlertDialog(act.getString(R.string.problem), false, act);
    }

    /**
     * Uses a local dialog, so the dialog field of the pay-another flow is left alone; a null text
     * shows the problem string instead.
     */
    private void alertShowText(String address) {
        final Dialog dialog = new Dialog(ctx);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.setContentView(R.layout.alert_show_address);
        dialog.setCancelable(true);

        TextView txt_address = (TextView) dialog.findViewById(R.id.txt_des);
        String add = (address == null ? act.getString(R.string.problem) : address);
        txt_address.setText(add);
        txt_address.setTextSize(18);
        Button btn = (Button) dialog.findViewById(R.id.close);

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Runs on each return to the fragment, so the screen reloads for Constant.currentAcc, which
     * the pay button and the pay-another dialog keep current.
     */
    @Override
    public void onResume() {
        super.onResume();
        getAccount(Constant.currentAcc);
    }

    /**
     * Fetches a "paynow" popup for the logged-in account and shows its image; tapping the image
     * opens AdvPayment with the popup's url.
     */
    private class showPopup extends AsyncTask<String, Void, ArrayList<String>> {
        ArrayList<HashMap<String, String>> popUpList = null;

        @Override
        protected ArrayList<String> doInBackground(String... params) {

            String account = Member_model.getAccountNum(ctx);
            // Writes the fragment's member_id field from the background thread; goAdv and
            // checkAmountBill pass that field on.
            member_id = Member_model.getMember_id(ctx);

            // Without both values no request is made, popUpList stays null and onPostExecute shows
            // nothing.
            if (member_id != null && account != null) {
                popUpList = productModel.getPopUp(ctx, account, member_id, "paynow");
            }
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<String> s) {

            if (popUpList != null) {
                // Only the first row is read, and only a "200" code shows the dialog.
                if (popUpList.get(0).get("code").equals("200")) {
                    final Dialog dialog = new Dialog(act);
                    Window window = dialog.getWindow();
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    if (window != null)
                        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                    dialog.setContentView(R.layout.alert_popup);
                    dialog.setCancelable(true);

                    ImageView img = (ImageView) dialog.findViewById(R.id.img);

                    Button btn = (Button) dialog.findViewById(R.id.close);
                    btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    String img_url = popUpList.get(0).get("img");
                    final String url = popUpList.get(0).get("url");

                    // Glide loads the image with rounded corners, caches it on disk and shows the
                    // placeholder drawable until the image arrives.
                    Glide.with(ctx)
                            .load(img_url)
                            .bitmapTransform(new RoundedCornersTransformation(ctx, 7, 1))
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .placeholder(R.drawable.placeholder).into(img);

                    // Tapping the image closes the popup and logs the same analytics event as the
                    // advance-pay button before leaving.
                    img.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            initModel.logAnalyticsSelectContent(mFirebaseAnalytics,Constant.LOG_CLICK_POPUP_ADV,Constant.LOG_CLICK_POPUP);
                            goAdvFromAd(url);
                        }
                    });

                    dialog.show();
                }
            }

        }


        /**
         * Same as goAdv, but also passes the popup's url to AdvPayment.
         */
        private void goAdvFromAd(String url) {
            Intent intent;
            Bundle data = new Bundle();
            data.putString("acc", acc);
            data.putString("member_id", member_id);
            data.putString("url",url);

            intent = new Intent(ctx, AdvPayment.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtras(data);
            startActivity(intent);
        }

    }

}
