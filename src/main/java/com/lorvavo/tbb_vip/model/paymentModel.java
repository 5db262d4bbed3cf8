package com.lorvavo.tbb_vip.model;

import android.app.Activity;

import com.lorvavo.tbb_vip.R;
import com.lorvavo.tbb_vip.authen.Util;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** A member's accounts, the unpaid bills and the payment history of an account, from the portal. */
public class paymentModel {

    private static final String API = "https://www.isp-portal.example/portal/api/payment/";

    /** One row per account (account_num2, balance_mny), then a last row that opens paying for another account. */
    public static ArrayList<HashMap<String, String>> getAccSpinner(String member_id, Activity act) {
        JSONObject data = Util.getJSONfromURL(API + "getAccountByMember/" + member_id);
        if (data == null) {
            return null;
        }
        try {
            ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
            JSONArray contacts = data.getJSONArray("data");
            if (contacts.length() == 0) return null;
            for (int i = 0; i < contacts.length(); i++) {
                JSONObject c = contacts.getJSONObject(i);
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("account_num2", c.getString("account_num"));
                map.put("balance_mny", c.getString("balance_mny"));
                list.add(map);
            }
            HashMap<String, String> another = new HashMap<String, String>();
            another.put("account_num2", act.getString(R.string.pay_for_another_acc));
            another.put("balance_mny", "");
            list.add(another);
            return list;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /** The unpaid bills, every one checked; an empty list means nothing is owed. */
    public static ArrayList<PaymentDetail> getBillDetail(String account_num) {
        JSONObject data = Util.getJSONfromURL(API + "getBillDetail/" + account_num);
        if (data == null) {
            return null;
        }
        try {
            ArrayList<PaymentDetail> list = new ArrayList<PaymentDetail>();
            JSONArray contacts = data.getJSONArray("data");
            for (int i = 0; i < contacts.length(); i++) {
                JSONObject c = contacts.getJSONObject(i);
                list.add(new PaymentDetail(c.getString("bill_month"), c.getString("payment_due_date"),
                        c.getString("balance"), c.getString("bill_id"), true));
            }
            return list;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /** payment_data is the text of a JSON array of {paid_amount, paid_date, paid_desc, paid_channel}. */
    public static ArrayList<HashMap<String, String>> getHistoryPayment(String account_num) {
        JSONObject data = Util.getJSONfromURL(API + "getHistoryPayment/" + account_num);
        if (data == null) {
            return null;
        }
        try {
            ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
            JSONArray contacts = data.getJSONArray("data");
            if (contacts.length() == 0) return null;
            for (int i = 0; i < contacts.length(); i++) {
                JSONObject c = contacts.getJSONObject(i);
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("invoice_no", c.getString("invoice_no"));
                map.put("payment_due_dat", c.getString("payment_due_date"));
                map.put("paid_amount", c.getString("paid_amount"));
                map.put("payment_data", c.getString("payment_data"));
                list.add(map);
            }
            return list;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
