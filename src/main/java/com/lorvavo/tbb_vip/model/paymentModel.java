package com.lorvavo.tbb_vip.model;

import android.app.Activity;

import com.lorvavo.tbb_vip.R;
import com.lorvavo.tbb_vip.authen.Util;

import java.util.ArrayList;
import java.util.HashMap;

/** A member's accounts, the unpaid bills and the payment history of an account, from the portal. */
public class paymentModel {

    private static final String API = "https://www.isp-portal.example/portal/api/payment/";

    /** One row per account (account_num2, balance_mny), then a last row that opens paying for another account. */
    public static ArrayList<HashMap<String, String>> getAccSpinner(String member_id, Activity act) {
        ArrayList<HashMap<String, String>> list = Util.nonEmpty(Util.getList(API + "getAccountByMember/" + member_id,
                "account_num", "balance_mny"));
        if (list == null) {
            return null;
        }
        for (HashMap<String, String> map : list) {
            map.put("account_num2", map.remove("account_num"));
        }
        HashMap<String, String> another = new HashMap<String, String>();
        another.put("account_num2", act.getString(R.string.pay_for_another_acc));
        another.put("balance_mny", "");
        list.add(another);
        return list;
    }

    /** The unpaid bills, every one checked; an empty list means nothing is owed. */
    public static ArrayList<PaymentDetail> getBillDetail(String account_num) {
        ArrayList<HashMap<String, String>> rows = Util.getList(API + "getBillDetail/" + account_num,
                "bill_month", "payment_due_date", "balance", "bill_id");
        if (rows == null) {
            return null;
        }
        ArrayList<PaymentDetail> list = new ArrayList<PaymentDetail>();
        for (HashMap<String, String> c : rows) {
            list.add(new PaymentDetail(c.get("bill_month"), c.get("payment_due_date"), c.get("balance"), c.get("bill_id"), true));
        }
        return list;
    }

    /** payment_data is the text of a JSON array of {paid_amount, paid_date, paid_desc, paid_channel}. */
    public static ArrayList<HashMap<String, String>> getHistoryPayment(String account_num) {
        ArrayList<HashMap<String, String>> list = Util.nonEmpty(Util.getList(API + "getHistoryPayment/" + account_num,
                "invoice_no", "payment_due_date", "paid_amount", "payment_data"));
        if (list != null) {
            // PaymentHistoryAdapter reads the due date as "payment_due_dat".
            for (HashMap<String, String> map : list) {
                map.put("payment_due_dat", map.remove("payment_due_date"));
            }
        }
        return list;
    }
}
