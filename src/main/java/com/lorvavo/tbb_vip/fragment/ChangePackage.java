/*
 * Shows a package chosen earlier, from the name and detail in the fragment's arguments, and lets
 * the member pick one of their accounts and confirm a change to that package. On creation it loads
 * the stored member's accounts into a spinner in the background. Picking an account stores it in
 * acc, enables the confirm button and loads that account's name and installation address. Confirm
 * runs the change request with acc, the package id and the date and time from the arguments, then
 * shows a result dialog whose Done button leaves the screen. Each background task hands its result
 * to the UI thread through a field it writes in doInBackground and reads in onPostExecute.
 */
package com.lorvavo.tbb_vip.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.lorvavo.tbb_vip.R;
import com.lorvavo.tbb_vip.init.Constant;
import com.lorvavo.tbb_vip.model.Member_model;
import com.lorvavo.tbb_vip.model.initModel;
import com.lorvavo.tbb_vip.model.paymentModel;
import com.lorvavo.tbb_vip.model.productModel;
import com.santalu.emptyview.EmptyView;

import java.util.ArrayList;
import java.util.HashMap;

public class ChangePackage extends Fragment{

    Context ctx;
    FragmentActivity act;
    /**
     * Static, so it is shared by all instances and reassigned on every onCreateView.
     */
    private static FirebaseAnalytics mFirebaseAnalytics;
    @Nullable
    public static ArrayList<HashMap<String, String>> changePkgList;
    @Nullable
    ArrayList<HashMap<String, String>> AccList = null;
    @Nullable
    ArrayList<HashMap<String, String>> memberByAcc = null;
    /**
     * acc is first set to the stored account number once the spinner loads, then replaced on each
     * spinner selection, and is the account sent by confirm; id, currentDate and currentTime come
     * from the arguments in setData.
     */
    String acc, id, currentTime, currentDate;
    EmptyView layoutContentContainer;
    Spinner spn_acc;
    View rootView;
    Button btn_confirm;
    TextView txt_name, txt_address, txt_package, txt_detail, txt_acc;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.change_package, container, false);

        act = getActivity();
        ctx = getContext();

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(ctx);
        // Must run before setData, because setData writes into the text views looked up here.
        findViewById(rootView);

        String chk_account = Member_model.getMember_id(ctx);
        // Without a stored member id the accounts are never loaded, so the spinner stays empty and
        // acc stays null.
        if(chk_account != null) {
            new getAccSpinner().execute(chk_account);
        }

        setData();
        initModel.setUpToolBarWithBack(act,getString(R.string.check_information), "detail");
        return rootView;
    }

    private void setData() {

        Bundle bundle = this.getArguments();
        // The fragment expects an arguments bundle holding "id", "name", "title", "currentDate"
        // and "currentTime".
        assert bundle != null;
        this.id = bundle.getString("id");
        String name_pkg = bundle.getString("name");
        String pkg_detail = bundle.getString("title");
        currentDate = bundle.getString("currentDate");
        currentTime = bundle.getString("currentTime");

        txt_package.setText(name_pkg);
        txt_detail.setText(pkg_detail);
    }

    private void findViewById(View rootView) {
        layoutContentContainer = rootView.findViewById(R.id.layout_content_container);
        txt_package = rootView.findViewById(R.id.txt_name_pkg);
        txt_detail = rootView.findViewById(R.id.txt_detail_pkg);
        txt_name = rootView.findViewById(R.id.txt_name);
        txt_address = rootView.findViewById(R.id.txt_address);
        btn_confirm = rootView.findViewById(R.id.btn_confirm);
        spn_acc = rootView.findViewById(R.id.spn_acc_payment);

        Typeface myTypeface = Typeface.createFromAsset(ctx.getAssets(), "fonts/Kanit-Light.ttf");
        btn_confirm.setTypeface(myTypeface);

        btn_confirm.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                // Disabling first stops repeated taps from starting several requests; only a new
                // spinner selection enables the button again.
                btn_confirm.setEnabled(false);
                initModel.logAnalyticsSelectContent(mFirebaseAnalytics,id,Constant.LOG_CLICK_CONFIRM_CHANGE_PACKAGE);
                // If no account has been chosen, acc is null: no request is sent and the problem
                // message is shown without a reference number.
                new changePackage().execute(acc);
            }
        });

    }

    private class changePackage extends AsyncTask<String, Void, ArrayList<String>> {

        ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(ctx);
            pDialog.setMessage(Html.fromHtml("Please wait..."));
            pDialog.setIndeterminate(false);
            // A non-cancelable dialog blocks input until onPostExecute dismisses it.
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected ArrayList<String> doInBackground(String... params) {
            String acc = params[0];
            // With a null account no request is made, and changePkgList is cleared so that no
            // earlier run's result is shown.
            changePkgList = null;
            if(acc != null) {
                changePkgList = productModel.changePackage(ctx, acc, id, currentDate, currentTime);
            }
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<String> array) {

            pDialog.dismiss();
            if(changePkgList !=null) {
                // Only the first row is used: its remark becomes the reference number and its desc
                // the message.
                String remark = changePkgList.get(0).get("remark");
                String desc = changePkgList.get(0).get("desc");

                alertSendTicket(remark, desc);
            }else{
                // Passing an empty name hides the reference line in the dialog.
                alertSendTicket("", getResources().getString(R.string.problem));
            }
        }
    }

    /**
     * name is shown as the reference number, and an empty string hides that line; the same success
     * image is used for both outcomes.
     */
    private void alertSendTicket(String name, String desc){

        final Dialog dialog = new Dialog(act);
        Window window = dialog.getWindow();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if(window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.setContentView(R.layout.alert_send_ticket);
        dialog.setCancelable(false);

        ImageView img_alert = dialog.findViewById(R.id.img_alert_success);
        TextView txt_refno = dialog.findViewById(R.id.txt_countdown);
        TextView txt_dec = dialog.findViewById(R.id.txt_des);
        TextView txt_topic = dialog.findViewById(R.id.txt_topic);
        txt_topic.setVisibility(View.GONE);
        img_alert.setImageResource(R.drawable.alert_success_orange);
        if(name.equals("")){
            txt_refno.setVisibility(View.GONE);
        }else{
            txt_refno.setText(getString(R.string.ref_no)+" : "+name);
        }
        txt_dec.setTextSize(16);
        txt_dec.setText(desc);

        final Button btn_done = dialog.findViewById(R.id.btn_done);
        btn_done.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // The dialog is not cancelable, so Done is its only exit; it pops this fragment
                // off the back stack and then closes the dialog.
                act.getSupportFragmentManager().popBackStack();
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Loads the selected account's profile; a null result shows a member-not-found alert instead
     * of filling the fields.
     */
    private class getProfile extends AsyncTask<String, Void, ArrayList<String>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ArrayList<String> doInBackground(String... params) {
            memberByAcc = new ArrayList<>();
            memberByAcc = Member_model.getMemberByAccount(params[0]);
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<String> result) {
            if(memberByAcc != null) {

                layoutContentContainer.showContent();
                // Only the first matching member is shown.
                String name = memberByAcc.get(0).get("name");
                String address = memberByAcc.get(0).get("installation_address");
                txt_name.setText(name);
                txt_address.setText(address);
                }else{
                    initModel.showAlertDialog(act.getString(R.string.member_not_found),false, act);
                }
        }
    }

    private class getAccSpinner extends AsyncTask<String, Void, ArrayList<String>> {

        @Override
        protected void onPreExecute() {

            // The loading state stays until onPostExecute shows the content, whether or not any
            // accounts came back.
            layoutContentContainer.showLoading();
            super.onPreExecute();
        }

        @Override
        protected ArrayList<String> doInBackground(String... params) {
            String account = params[0];
            AccList = paymentModel.getAccSpinner(account, act);
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<String> result) {

            layoutContentContainer.showContent();
            getAccountSpinner();
        }

        private void getAccountSpinner() {

            if (AccList != null) {
                assert AccList != null;
                // the last entry of the list is not an account
                int size = AccList.size() - 1;
                final String[] acc_no = new String[size];
                for (int i = 0; i < size; i++) {
                    acc_no[i] = AccList.get(i).get("account_num2");
                }
                // With no accounts the spinner gets no adapter, no listener is set and acc stays
                // null.
                if (acc_no.length != 0) {
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(ctx, android.R.layout.simple_spinner_item, acc_no) {
                        @Override
                        public @NonNull
                        View getView(int position, View convertView, @NonNull ViewGroup parent) {
                            View view = super.getView(position, convertView, parent);
                            TextView txt = (TextView) view;
                            // The font is loaded from assets on each getView call; the dropdown
                            // rows use spinner_style instead.
                            Typeface myTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Kanit-Light.ttf");
                            txt.setTypeface(myTypeface);
                            txt.setTextSize(14);

                            return view;
                        }
                    };
                    adapter.setDropDownViewResource(R.layout.spinner_style);
                    spn_acc.setAdapter(adapter);

                    acc = Member_model.getAccountNum(ctx);
                    // If the stored account number is among acc_no, that row is preselected.
                    if (acc != null) {
                        String compareValue = acc;
                        int spinnerPosition = adapter.getPosition(compareValue);
                        spn_acc.setSelection(spinnerPosition);
                    }
                    spn_acc.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            // Each selection replaces acc with that row's account number, enables
                            // confirm again and reloads the name and address for it.
                            btn_confirm.setEnabled(true);
                            acc = acc_no[position];
                            new getProfile().execute(acc);
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });
                }
            }
        }
    }


}
