/*
 * Each method appends path segments to the portal base and hands the URL, with the JSON field
 * names to read, to Util.getList; single-record calls pass that result through Util.nonEmpty.
 * getDateTimeServer alone moves its request onto a worker thread and blocks until it returns.
 */
package com.lorvavo.tbb_vip.model;

import android.content.Context;

import com.lorvavo.tbb_vip.authen.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Packages, VAS products, pop-ups, promotions and the server clock from the portal. */
public class productModel {

    private static final String API = "https://www.isp-portal.example/portal/api/";

    public static ArrayList<HashMap<String, String>> get3bbPackage(Context context) {
        return Util.getList(API + "product/getPackage", "id", "name", "condition", "detail", "image", "title", "price_per_month");
    }

    /** Called on the UI thread (PackageDetail), so the request runs on a worker thread and is waited for. */
    public static ArrayList<HashMap<String, String>> getDateTimeServer() {
        // A fresh executor per call; shutdown in finally lets the submitted task finish and then
        // ends its thread.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            // get() blocks the caller until the request ends; a failure or an interruption while
            // waiting reaches the catch and becomes null.
            return executor.submit(new Callable<ArrayList<HashMap<String, String>>>() {
                @Override
                public ArrayList<HashMap<String, String>> call() {
                    return Util.nonEmpty(Util.getList(API + "product/getDateTimeServer", "date_server", "time_server", "status_server"));
                }
            }).get();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            executor.shutdown();
        }
    }

    /** Row 0: remark (the request's reference number, "" when refused) and desc. */
    public static ArrayList<HashMap<String, String>> changePackage(Context context, String account_num, String package_id, String date, String time) {
        // Only date and time pass through Util.encode; account_num and package_id are joined as
        // given, so a slash in either would add a path segment.
        String url = API + "product/changePackage/" + account_num + "/" + package_id + "/" + Util.encode(date) + "/" + Util.encode(time);
        return Util.nonEmpty(Util.getList(url, "remark", "desc"));
    }

    /** page: "main", "privilege" or "paynow". Row 0: code ("200" = show), img, url. */
    public static ArrayList<HashMap<String, String>> getPopUp(Context context, String account_num, String member_id, String page) {
        // The segments run account_num, member_id, page, in the same order as the parameters.
        return Util.nonEmpty(Util.getList(API + "product/getPopUp/" + account_num + "/" + member_id + "/" + page, "code", "img", "url"));
    }

    public static ArrayList<HashMap<String, String>> getVASProduct(Context context, String account_num, String member_id) {
        // Returned without Util.nonEmpty, unlike the single-record calls.
        return Util.getList(API + "vas_product/getVasProduct/" + account_num + "/" + member_id,
                "id", "vas_name", "vas_desc", "image", "type", "forward_path");
    }

    public static ArrayList<HashMap<String, String>> getPromotion(Context context) {
        return Util.getList(API + "product/getPromotion", "id", "topic", "image_big", "url");
    }
}
