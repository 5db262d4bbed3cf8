/*
 * Lists the payment history of the account passed under "acc" in the fragment's arguments, and
 * shows the payments of a row in a dialog when it is tapped. onCreateView starts
 * getHistoryPayment, which fetches the list in the background and then either fills the list view
 * or shows the empty state. Tapping a row parses that row's "payment_data" JSON array into
 * DetailHistoryPayment and shows it with the DetailPaymentHistory adapter. onDetach drops the
 * task's activity reference and clears the child fragment manager through reflection.
 */
package com.lorvavo.tbb_vip.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvavo.tbb_vip.R;
import com.lorvavo.tbb_vip.adapter.DetailPaymentHistory;
import com.lorvavo.tbb_vip.adapter.PaymentHistoryAdapter;
import com.lorvavo.tbb_vip.model.initModel;
import com.lorvavo.tbb_vip.model.paymentModel;
import com.santalu.emptyview.EmptyView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryPayment extends Fragment {

    FragmentActivity act;
    Context ctx;
    View rootView;
    EmptyView layoutContentContainer;
    ListView listv_history;
    TextView txt_noresult;
    LinearLayout li_history_payment;
    String _account_num;

    /**
     * Rebuilt each time a detail dialog is opened, from the tapped row's JSON.
     */
    ArrayList<HashMap<String, String>> DetailHistoryPayment;

    /**
     * Stays null when the "acc" argument is missing, which leads to the empty state.
     */
    ArrayList<HashMap<String,String>> HistoryPaymentList;
    /**
     * Kept so that onDetach can drop the activity reference the task holds.
     */
    getHistoryPayment task = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.payment_history, container, false);

        act = getActivity();
        ctx = getContext();

        layoutContentContainer = rootView.findViewById(R.id.layoutContentContainer);
        txt_noresult =  rootView.findViewById(R.id.txt_noresult);
        listv_history =  rootView.findViewById(R.id.listv_history);
        li_history_payment =  rootView.findViewById(R.id.li_history_payment);

        initModel.setUpToolBarWithBack(act, getString(R.string.button_pay_history), "myFrag");
        task = new getHistoryPayment(act);
        task.execute();
        return rootView;

    }

    @Override
    public void onDetach() {
        super.onDetach();

        if(task != null){
            // Only the task's activity reference is cleared; the task is not cancelled.
            task.onDetach();
        }

        // reset the child fragment manager so it is not reused after detach
        try {
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            // If the field cannot be found or set, the failure is rethrown unchecked, so detaching
            // throws.
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private class getHistoryPayment extends AsyncTask<String, Void, ArrayList<String>> {

        private Activity activity;

        /**
         * The activity goes in through onAttach, and the fragment clears it with onDetach.
         */
        private getHistoryPayment(Activity activity) {
            onAttach(activity);
        }

        private void onAttach(Activity activity) {
            this.activity = activity;
        }

        private void onDetach() {
            this.activity = null;
        }

        @Override
        protected void onPreExecute() {

            layoutContentContainer.showLoading();
            super.onPreExecute();
        }

        @Override
        protected ArrayList<String> doInBackground(String... params) {

            // The arguments are read on the background thread; only "acc" is used.
            Bundle bundle = getArguments();
            assert bundle != null;
            _account_num = bundle.getString("acc");
            if(_account_num != null) {
                HistoryPaymentList = paymentModel.getHistoryPayment(_account_num);
            }
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<String> array) {
            // A non-null list shows the content and the rows; null shows the empty view and the
            // no-result text.
            if (HistoryPaymentList != null) {
                layoutContentContainer.showContent();
                li_history_payment.setVisibility(View.VISIBLE);
                PaymentHistoryAdapter adapter = new PaymentHistoryAdapter(act, HistoryPaymentList);
                listv_history.setAdapter(adapter);
                listv_history.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The position indexes HistoryPaymentList directly, the same list given to
                        // the adapter.
                        String pay_data = HistoryPaymentList.get(position).get("payment_data");

                        alertShowDetailHistory(pay_data);
                    }
                });

                listv_history.setVisibility(View.VISIBLE);
                txt_noresult.setVisibility(View.GONE);
            }
            else {
                layoutContentContainer.showEmpty();
                li_history_payment.setVisibility(View.GONE);
                txt_noresult.setVisibility(View.VISIBLE);
            }
        }

        /**
         * data is the text of a JSON array of objects with paid_amount, paid_date, paid_desc and
         * paid_channel.
         */
        private void alertShowDetailHistory(String data){
            final Dialog dialog = new Dialog(ctx);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            Window window = dialog.getWindow();
            if(window != null) {
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            dialog.setContentView(R.layout.show_detail_history_pay);
            // Cancelable, so the back key closes it as well as the close button.
            dialog.setCancelable(true);

            ListView data_pay = dialog.findViewById(R.id.lv_detail_his_pay);

            try {
                // The list is replaced before parsing, so a row whose text is not a JSON array
                // shows no payments rather than another row's.
                DetailHistoryPayment = new ArrayList<>();
                JSONArray jsonArray = new JSONArray(data);
                for(int i=0; i<jsonArray.length(); i++) {

                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // A missing key throws JSONException, which is caught below; the rows parsed
                    // before it are still shown.
                    String paid_amount = jsonObject.getString("paid_amount");
                    String paid_dte = jsonObject.getString("paid_date");
                    String paid_desc = jsonObject.getString("paid_desc");
                    String paid_channel = jsonObject.getString("paid_channel");

                    // Rounded to two decimals and any minus sign removed, e.g. "-150.5" becomes
                    // "-150.50" and then "150.50"; the separator follows the default locale.
                    @SuppressLint("DefaultLocale") String amount = String.format("%.2f", Double.parseDouble(paid_amount)).replace("-","");

                    HashMap<String, String> items = new HashMap<>();

                    // The channel is appended in brackets, e.g. desc "Bill" and channel "Counter"
                    // give "Bill (Counter) ".
                    items.put("paid_desc", paid_desc+" ("+paid_channel+") ");
                    items.put("paid_date", paid_dte);
                    items.put("paid_amount", amount);
                    DetailHistoryPayment.add(items);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            DetailPaymentHistory adapter = new DetailPaymentHistory(act,DetailHistoryPayment);
            data_pay.setAdapter(adapter);

            initModel.setDynamicHeight(data_pay);

            Button dialogButton = dialog.findViewById(R.id.close);
            dialogButton.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
