/*
 * Builds portal paths by joining the arguments as segments, sends them through Util, and hands
 * back either rows read with the key arrays or a status decoded from a single JSON reply.
 * Single-reply calls read a "code" field, where "200" marks success; getTotal turns any other
 * outcome into 0 and sendSMS into false. The paged list methods need a call with start 0 to get a
 * fresh list; later calls with higher starts append to it, and each static list is shared by every
 * caller in the process.
 */
package com.lorvavo.tbb_vip.model;

import android.content.Context;

import com.lorvavo.tbb_vip.authen.Util;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Privileges and rewards from the portal. A detail or code result is null or holds at least one
 * row. The three paged lists keep one static list each: a new one when start is 0, appended to
 * after, and the same list returned every time (the fragments keep the first one in their adapter).
 */
public class vipNewModel {

    private static final String API = "https://www.isp-portal.example/portal/api/vip/";

    /**
     * Card fields read for every page of the content, highlight and search lists.
     */
    private static final String[] CARD_KEYS = {"vip_id", "cnt_type", "campaign_type", "image", "short_promote",
            "topic", "store_name", "prov_name", "distance", "lat", "lng"};
    /**
     * Read for both freshly generated and historical reward codes, so the two screens get the same
     * fields.
     */
    private static final String[] REWARD_CODE_KEYS = {"cnt_type", "code_type", "result", "description",
            "time_remain_second", "date_start", "date_expire", "redeem_start_date", "resp_word", "resp_url",
            "code_text", "resp_user", "resp_pass"};
    /**
     * Shared by the privilege and reward histories.
     */
    private static final String[] HISTORY_KEYS = {"vip_id", "partner_id", "history_id", "short_promote", "store_name",
            "is_expire", "code_generate", "topic", "process_wording", "code_expire", "image"};

    /**
     * Each of these lists grows across pages and is replaced only by a start-0 call or while still
     * null; a list handed out before that replacement is no longer appended to.
     */
    private static ArrayList<HashMap<String, String>> contentList;
    private static ArrayList<HashMap<String, String>> hilightList;
    private static ArrayList<HashMap<String, String>> searchList;

    public static ArrayList<HashMap<String, String>> getCategory() {
        return Util.getList(API + "getCategory", "cat_id", "cat_name", "image");
    }

    public static ArrayList<HashMap<String, String>> getFilterLocation(Context context, String type, String cat_id) {
        return Util.getList(API + "getFilterLocation/" + type + "/" + cat_id, "prov_id", "prov_name", "f_type");
    }

    public static ArrayList<HashMap<String, String>> getFilterCategory(Context context) {
        return Util.getList(API + "getFilterCategory", "f_cat_id", "f_cat_name");
    }

    public static ArrayList<HashMap<String, String>> getSortByList(Context context, String type) {
        return Util.getList(API + "getSortBy/" + type, "order_name", "order_by");
    }

    public static int getTotalByCat(String cat_id, String prov_id, double lat, double lng) {
        // lat and lng go in through Double.toString: 13.75 gives "13.75", 0 gives "0.0", and
        // 0.0001 gives "1.0E-4".
        return getTotal(API + "getTotalByCat/" + cat_id + "/" + prov_id + "/" + lat + "/" + lng);
    }

    public static ArrayList<HashMap<String, String>> getContentByCatNew(Context context, String cny_type, String cat_id, int items, int start,
                                                                        String account_num, String prov_id, double lat, double lng, String order) {
        // cat_id comes before cny_type although the parameters run the other way; with cat "3",
        // type "1", province "0", lat and lng 0, order "default", start 20, items 10 and account
        // "A", the path ends getContentByCat/3/1/0/0.0/0.0/default/20/10/A.
        String url = API + "getContentByCat/" + cat_id + "/" + cny_type + "/" + prov_id + "/" + lat + "/" + lng + "/" + order
                + "/" + start + "/" + items + "/" + account_num;
        // The reset happens before the request, so a failed start-0 call still drops the rows
        // gathered so far.
        if (start == 0 || contentList == null) {
            contentList = new ArrayList<HashMap<String, String>>();
        }
        ArrayList<HashMap<String, String>> page = Util.getList(url, CARD_KEYS);
        if (page == null) {
            // A failed later page returns null but leaves the earlier rows in the list.
            return null;
        }
        // No check for repeats, so requesting the same start twice appends that page twice; start
        // 0 with 10 items gives 10 rows, then start 10 makes the same list 20 rows.
        contentList.addAll(page);
        return contentList;
    }

    public static int getTotalHighlight() {
        return getTotal(API + "getTotalHighlight");
    }

    public static ArrayList<HashMap<String, String>> getHilight(int items, int start, String account_num, double lat, double lng) {
        // Only location, paging and account shape the highlights; there is no category or province
        // segment.
        String url = API + "getHighlight/" + lat + "/" + lng + "/" + start + "/" + items + "/" + account_num;
        if (start == 0 || hilightList == null) {
            hilightList = new ArrayList<HashMap<String, String>>();
        }
        ArrayList<HashMap<String, String>> page = Util.getList(url, CARD_KEYS);
        if (page == null) {
            return null;
        }
        hilightList.addAll(page);
        return hilightList;
    }

    public static int getTotalSearchPrivilege(String fl_type, String fl_id, String fc_id, String keyword, double lat, double lng, String sort_type) {
        // The keyword is the last segment and the only one passed through Util.encode.
        return getTotal(API + "getTotalSearchPrivilege/" + fl_type + "/" + fl_id + "/" + fc_id + "/" + lat + "/" + lng
                + "/" + sort_type + "/" + Util.encode(keyword));
    }

    public static ArrayList<HashMap<String, String>> getSearchPrivilege(Context context, String fl_type, String fl_id, String fc_id, String keyword,
                                                                        double lat, double lng, int items, int start, String sort_type) {
        // Same segments as the total, with start and items placed between sort_type and keyword.
        String url = API + "getSearchPrivilege/" + fl_type + "/" + fl_id + "/" + fc_id + "/" + lat + "/" + lng + "/" + sort_type
                + "/" + start + "/" + items + "/" + Util.encode(keyword);
        if (start == 0 || searchList == null) {
            searchList = new ArrayList<HashMap<String, String>>();
        }
        ArrayList<HashMap<String, String>> page = Util.getList(url, CARD_KEYS);
        if (page == null) {
            return null;
        }
        // the search screen reads the id and the campaign type under these names
        for (HashMap<String, String> map : page) {
            // Copies, not renames: each row keeps vip_id and campaign_type as well.
            map.put("priv_id", map.get("vip_id"));
            map.put("priv_campaign_type", map.get("campaign_type"));
        }
        searchList.addAll(page);
        return searchList;
    }

    public static ArrayList<HashMap<String, String>> getVipDetail(Context context, String vip_id, String account_num) {
        return Util.nonEmpty(Util.getList(API + "getVipDetail/" + vip_id + "/" + account_num,
                "campaign_type", "topic", "short_promote", "store_name", "detail", "contact_address", "contact_tel",
                "lat", "lng", "condition", "image", "prov_name", "is_receive", "btn_desc", "url"));
    }

    public static ArrayList<HashMap<String, String>> getRewardDetail(Context context, String account_num, String vip_id) {
        // The path puts vip_id before account_num, the reverse of the parameter order.
        return Util.nonEmpty(Util.getList(API + "getRewardDetail/" + vip_id + "/" + account_num,
                "topic", "short_promote", "store_name", "detail", "contact_address", "contact_tel", "condition", "image",
                "prov_name", "reward_point", "reward_value", "is_receive", "btn_desc", "reward_type"));
    }

    /** "507": no confirmation step; "404": confirm with the short promotion; else the confirmation text. */
    public static String getconfirmTxt(String type, String vip_id, String kind, Context context) {
        // The segments run kind, vip_id, type, the reverse of the parameter order.
        JSONObject data = Util.getJSONFromUrlNodata(API + "getConfirmText/" + kind + "/" + vip_id + "/" + type);
        if (data == null) {
            // No reply is reported as "404", the same as the confirm-with-short-promotion code.
            return "404";
        }
        try {
            // A missing "code" makes getString throw, and the catch then ends in "404".
            String code = data.getString("code");
            if (code.equals("200")) {
                return data.getString("confirm_text");
            }
            // Any code but "200" is passed back as text, for example "507".
            return code;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "404";
    }

    public static ArrayList<HashMap<String, String>> getGenCodePrivilege(String vip_id, String member_id) {
        return Util.nonEmpty(Util.getList(API + "genCodePrivilege/" + vip_id + "/" + member_id,
                "time_remain_second", "code_text", "result", "description", "date_start", "date_expire"));
    }

    public static ArrayList<HashMap<String, String>> getGenCodeReward(String vip_id, String member_id) {
        return Util.nonEmpty(Util.getList(API + "genCodeReward/" + vip_id + "/" + member_id, REWARD_CODE_KEYS));
    }

    public static boolean sendSMS(String mobile, String member_id, String account_num, String vip_id, String type) {
        // Segments run type, vip_id, member_id, account_num, mobile; only the mobile number is
        // encoded.
        JSONObject data = Util.getJSONFromUrlNodata(API + "sendSMS/" + type + "/" + vip_id + "/" + member_id + "/"
                + account_num + "/" + Util.encode(mobile));
        if (data == null) {
            return false;
        }
        try {
            // True only for code "200"; no reply, another code or a missing field all give false.
            return data.getString("code").equals("200");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static ArrayList<HashMap<String, String>> getHistoryPrivilege(String member_id, Context context) {
        return Util.nonEmpty(Util.getList(API + "getHistoryPrivilege/" + member_id, HISTORY_KEYS));
    }

    public static ArrayList<HashMap<String, String>> getHistoryReward(String member_id, Context context) {
        return Util.nonEmpty(Util.getList(API + "getHistoryReward/" + member_id, HISTORY_KEYS));
    }

    public static ArrayList<HashMap<String, String>> getHistortyCodePrivilege(String partner_id, String history_id) {
        // Segments are partner_id then history_id; the reward version below puts vip_id in the
        // first place.
        return Util.nonEmpty(Util.getList(API + "getHistoryCodePrivilege/" + partner_id + "/" + history_id,
                "cnt_type", "time_remain_second", "date_start", "date_expire", "result", "code_text", "description"));
    }

    public static ArrayList<HashMap<String, String>> getHistortyCodeReward(String vip_id, String history_id) {
        return Util.nonEmpty(Util.getList(API + "getHistoryCodeReward/" + vip_id + "/" + history_id, REWARD_CODE_KEYS));
    }

    public static ArrayList<HashMap<String, String>> getRewardList(Context context, String cat_id, String account_num) {
        // Returned without Util.nonEmpty, unlike the detail, code and history calls.
        return Util.getList(API + "getRewardList/" + cat_id + "/" + account_num,
                "vip_id", "reward_type", "image", "short_promote", "topic", "store_name", "prov_name", "distance");
    }

    public static ArrayList<HashMap<String, String>> getBanner() {
        return Util.getList(API + "getBanner", "id", "image", "type", "url");
    }

    /**
     * A reply with code "200" and total 12 gives 12; no reply, another code, or a missing or
     * non-numeric total all give 0, so a failure looks like an empty result.
     */
    private static int getTotal(String url) {
        JSONObject data = Util.getJSONFromUrlNodata(url);
        if (data == null) {
            return 0;
        }
        try {
            if (data.getString("code").equals("200")) {
                return data.getInt("total");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 0;
    }
}
