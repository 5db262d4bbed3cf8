package com.lorvavo.tbb_vip.model;

import com.lorvavo.tbb_vip.authen.Util;

import java.util.ArrayList;
import java.util.HashMap;

/** An account's points from the portal. */
public class pointModel {

    /** balance_pt, expired_date, expired_pt; null when the account has no points record. */
    public static HashMap<String, String> getPoint(String account_num) {
        ArrayList<HashMap<String, String>> list = Util.nonEmpty(Util.getList(
                "https://www.isp-portal.example/portal/api/point/getPoint/" + account_num,
                "balance_pt", "expired_date", "expired_pt"));
        return list == null ? null : list.get(0);
    }
}
