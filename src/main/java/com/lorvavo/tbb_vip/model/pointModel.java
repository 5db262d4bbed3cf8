package com.lorvavo.tbb_vip.model;

import com.lorvavo.tbb_vip.authen.Util;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** An account's points from the portal. */
public class pointModel {

    /** balance_pt, expired_date, expired_pt; null when the account has no points record. */
    public static HashMap<String, String> getPoint(String account_num) {
        JSONObject data = Util.getJSONfromURL("https://www.isp-portal.example/portal/api/point/getPoint/" + account_num);
        if (data == null) {
            return null;
        }
        try {
            JSONArray contacts = data.getJSONArray("data");
            if (contacts.length() == 0) return null;
            JSONObject c = contacts.getJSONObject(0);
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("balance_pt", c.getString("balance_pt"));
            map.put("expired_date", c.getString("expired_date"));
            map.put("expired_pt", c.getString("expired_pt"));
            return map;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
