/*
 * Wraps the member portal's JSON endpoints as static calls. Each call builds a path-style URL,
 * fetches it through Util, and flattens the reply into HashMap<String,String> rows keyed by field
 * name. Failures nearly always come back as null, not exceptions: a null fetch, an empty "data"
 * array, a non-200 code or a JSONException. The stored member ID and account number are read from
 * the Android AccountManager. State is shared through static fields: login writes
 * Constant.MOBILE_NO and Constant.ACCOUNT_NO, the shared map field is replaced for each row, and
 * messageList survives between getMessageList calls so that later pages append to earlier ones.
 */
package com.lorvavo.tbb_vip.model;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.lorvavo.tbb_vip.R;
import com.lorvavo.tbb_vip.authen.Util;
import com.lorvavo.tbb_vip.init.Constant;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Member_model {

    /**
     * Holds notification rows across getMessageList calls. It is recreated only for a fresh first
     * page, so the same returned list keeps growing as more pages load.
     */
    private static ArrayList<HashMap<String,String>> messageList;
    /**
     * Each of these lists is rebuilt by one method and returned directly: RegisterList by
     * addSSOUserService, MemberList by memberLogin, ProfileByIDList by getMemberProfile and
     * ProfileByAcc by getMemberByAccount. A later call assigns a new list and leaves any list a
     * caller already holds untouched.
     */
    private static ArrayList<HashMap<String, String>> RegisterList;
    private static ArrayList<HashMap<String, String>> MemberList;
    private static ArrayList<HashMap<String, String>> ProfileByIDList;
    private static ArrayList<HashMap<String, String>> ProfileByAcc;
    /**
     * Scratch row shared by several methods. Each assigns a new HashMap before filling it, so rows
     * already added to a list are not overwritten. Some methods use a local map instead.
     */
    private static HashMap<String, String> map;

    /**
     * Last account number read by getAccountNum; only that method writes or reads it.
     */
    private static String acc_get;

    /**
     * Sends credentials, flag, Android release and app version as path segments to the SSO login
     * endpoint and maps each "data" row. A row missing any expected key throws JSONException,
     * which turns the whole result into null.
     */
    public static ArrayList<HashMap<String, String>> memberLogin(String username, String password, String flag) {

        if (username != null || password != null) {
            // Slashes are removed before encoding, so "ab/c" becomes "abc". URLEncoder then
            // escapes the rest, turning a space into '+' and '@' into "%40". If encoding throws,
            // the values stay slash-free but unencoded.
            username = username.replace("/", "");
            password = password.replace("/", "");
            try {
                username = URLEncoder.encode(username, "utf-8");
                password = URLEncoder.encode(password, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        // The segment order is username, password, the literal "android", flag, OS release, then
        // app version.
        String url = "https://www.isp-portal.example/portal/api/sso_member/ssoLogin/" + username + "/" + password + "/android/"+flag+"/" + Build.VERSION.RELEASE + "/" + Constant.VERSION_APP;

        JSONObject data = Util.getJSONfromURL(url);
        if (data == null) {
            return null;
        }
        try {
            MemberList = new ArrayList<HashMap<String,String>>();
            JSONArray contacts = data.getJSONArray("data");
            // An empty array means no matching member and is reported as null, the same as a
            // failed fetch.
            if(contacts.length()==0) return  null;

            for(int i = 0; i < contacts.length(); i++){
                map = new HashMap<String, String>();
                JSONObject c = contacts.getJSONObject(i);
                String users_id     = c.getString("users_id");
                String first_name   = c.getString("first_name");
                String last_name    = c.getString("last_name");
                String bill_address = c.getString("bill_address");
                String email        = c.getString("email");
                String mobile       = c.getString("mobile");
                String account_num  = c.getString("account_num");
                String offering_name= c.getString("offering_name");
                String username2    = c.getString("username");
                String is_check     = c.getString("is_check");
                String sso_active   = c.getString("sso_active");
                String vas_active   = c.getString("vas_active");
                String comment      = c.getString("comment");
                String code         = c.getString("code");
                String code_desc    = c.getString("code_desc");

                map.put("member_id", users_id);
                // org.json returns a JSON null as the text "null", so missing names are caught by
                // string compare. First "Anan" with last null gives the row's username as name,
                // while "Anan" and "Srisuk" give "Anan Srisuk".
                if(first_name.equals("null")||last_name.equals("null")){
                    map.put("name", username2);
                }else{
                    map.put("name", first_name+" "+last_name);
                }

                map.put("bill_address", bill_address );
                if(email!=null){
                    map.put("email", email);

                }else{
                    map.put("email", "");

                }

                // Side effect on global state: with several rows, the last row's mobile and
                // account number are what remain.
                Constant.MOBILE_NO = mobile;
                Constant.ACCOUNT_NO = account_num;
                map.put("mobile", mobile);
                map.put("account_num", account_num);
                map.put("offering_name", offering_name);
                map.put("is_check", is_check);
                map.put("sso_active", sso_active);
                map.put("vas_active", vas_active);
                map.put("comment", comment);
                map.put("code", code);
                map.put("code_desc", code_desc);

                MemberList.add(map);
            }
            return MemberList;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Fetches the profile for one member ID and maps each row. Mobile, email and installation
     * address that are "null" become "-". The description key here is "code_Desc", not
     * memberLogin's "code_desc", so readers must use the matching spelling.
     */
    public static ArrayList<HashMap<String, String>> getMemberProfile(String member_id) {
        JSONObject data = Util.getJSONfromURL("https://www.isp-portal.example/portal/api/sso_member/memberByID/" + member_id);
        if (data == null) {
            return null;
        }
        try {
            ProfileByIDList = new ArrayList<HashMap<String,String>>();
            JSONArray contacts = data.getJSONArray("data");
            // An empty "data" array gives null, not an empty list.
            if(contacts.length()==0)return null;

            // looping through All Contacts
            for(int i = 0; i < contacts.length(); i++){
                map = new HashMap<String, String>();
                JSONObject c = contacts.getJSONObject(i);

                // Storing each json item in variable
                String users_id = c.getString("users_id");
                String first_name = c.getString("first_name");
                String last_name = c.getString("last_name");
                String bill_address = c.getString("bill_address");
                String installation_address = c.getString("installation_address");
                String email = c.getString("email");
                String mobile = c.getString("mobile");
                String account_num = c.getString("account_num");
                String offering_name = c.getString("offering_name");
                String bcs_status = c.getString("bcs_status");
                String code = c.getString("code");
                String code_Desc = c.getString("code_Desc");
                if(mobile.equals("null")) mobile="-";
                if(email.equals("null")) email="-";
                if(installation_address.equals("null")) installation_address="-";

                map.put("member_id", users_id);
                // Unlike memberLogin there is no "null" check, so the name is always the first and
                // last text joined by a space.
                map.put("name", first_name+" "+last_name);
                map.put("bill_address", bill_address);
                map.put("installation_address", installation_address);
                map.put("email", email);
                map.put("mobile", mobile);
                map.put("account_num", account_num);
                map.put("offering_name", offering_name);
                map.put("code", code);
                map.put("code_Desc", code_Desc);
                map.put("bcs_status", bcs_status);
                ProfileByIDList.add(map);
            }
            return ProfileByIDList;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads a single JSON object, not a "data" array, for the given language, module and current
     * app language. Returns a list holding at most one map.
     */
    public static ArrayList<HashMap<String, String>> getSeparator(String module,String lang) {

        String url =  "https://www.isp-portal.example/portal/api/vas_product/getSeparator/"+lang+"/"+module+"/"+Constant.CUR_LANG;
        JSONObject data = Util.getJSONFromUrlNodata(url);
        if (data == null) {
            return null;
        }

        try {
            ArrayList<HashMap<String, String>> data_01 = new ArrayList<HashMap<String, String>>();

            // length() counts the object's keys, so an object with no keys yields an empty list
            // rather than null.
            if (data.length() > 0) {
                map = new HashMap<String, String>();
                String code      = data.getString("code");
                String img_url   = data.getString("img_url");
                String txt_title = data.getString("txt_title");
                String txt_line1 = data.getString("txt_line1");
                String txt_line2 = data.getString("txt_line2");
                String txt_condi = data.getString("txt_condi");
                String txt_btn   = data.getString("txt_btn");

                map.put("code",code);
                map.put("img_url", img_url);
                map.put("txt_title", txt_title);
                map.put("txt_line1", txt_line1);
                map.put("txt_line2", txt_line2);
                map.put("txt_condi", txt_condi);
                map.put("txt_btn", txt_btn);
                data_01.add(map);
            }
            return  data_01;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Looks up a member by account number and maps only the first row. cus_name is renamed to
     * "name" and offering_name to "package". An empty array makes getJSONObject(0) throw
     * JSONException, so the result is null.
     */
    public static ArrayList<HashMap<String, String>> getMemberByAccount(String account_num) {
        JSONObject data = Util.getJSONfromURL("https://www.isp-portal.example/portal/api/sso_member/getMemberByAccountNum/android/"+account_num);
        if (data == null) {
            return null;
        }
        try {
            ProfileByAcc = new ArrayList<HashMap<String,String>>();
            JSONArray contacts = data.getJSONArray("data");
            map = new HashMap<String, String>();
            JSONObject c = contacts.getJSONObject(0);
            // Storing each json item in variable
            String users_id = c.getString("sso_user_id");
            String first_name = c.getString("cus_name");
            String install_address = c.getString("installation_address");
            String package_name = c.getString("offering_name");
            if(install_address.equals("null")) install_address="-";
            map.put("sso_user_id", users_id);
            map.put("name", first_name);
            map.put("installation_address", install_address);
            map.put("package", package_name);
            ProfileByAcc.add(map);
            return ProfileByAcc;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads the "member_id" user data stored on the app's account. Returns null when there is no
     * such account or when the value is null, empty or the text "null", so callers get either a
     * usable ID or null.
     */
    public static String getMember_id(Context context) {

        AccountManager am = AccountManager.get(context);
        Account[] acc = am.getAccountsByType(context.getString(R.string.ACCOUNT_TYPE));

        String acc_member;
        // Only acc[0] is consulted; further accounts of the same type are ignored.
        if (acc.length != 0) {
            String account_id = acc[0].name;
            acc_member = am.getUserData(new Account(account_id,
                    context.getString(R.string.ACCOUNT_TYPE)), "member_id");
        } else {
            return null;
        }
        if (acc_member == null) {
            return null;
        }

        if (acc_member.equals("") || acc_member.equals("null")) {
            return null;
        }
        return acc_member;
    }

    /**
     * Same lookup as getMember_id but for "account_num". A null context returns null at once, and
     * the value read is also kept in acc_get.
     */
    public static String getAccountNum(Context context) throws ArrayIndexOutOfBoundsException{
        if(context==null)return null;

        AccountManager am = AccountManager.get(context);
        Account[] acc = am.getAccountsByType(context.getString(R.string.ACCOUNT_TYPE));
        if (acc.length != 0) {
            String account_id = acc[0].name;

            if (account_id != null) {
                acc_get = am.getUserData(new Account(account_id, context.getString(R.string.ACCOUNT_TYPE)), "account_num");
            } else {
                return null;
            }

        } else {
            return null;
        }
        if (acc_get == null) {
            return null;
        }

        if (acc_get.equals("") || acc_get.equals("null")) {
            return null;
        }
        return acc_get;
    }

    /**
     * Fetches the version record for the Android mobile platform and returns version, detail (from
     * version_detail) and priority from the first row. Returns null on a failed fetch, an empty
     * array or a parse error.
     */
    public static HashMap<String,String> getVersion() {
        String url = "https://www.isp-portal.example/portal/api/ctrl_version/getVersion/1/AndroidMobile";
        JSONObject data = Util.getJSONfromURL(url);
        HashMap<String,String> mapData = new HashMap<>();

        if (data == null) {
            return null;
        }
        try {
            JSONArray contacts = data.getJSONArray("data");
            if (contacts.length() == 0) {
                return null;
            }
            JSONObject c = contacts.getJSONObject(0);
            String version = c.getString("version");
            String version_detail = c.getString("version_detail");
            String priority = c.getString("priority");
            mapData.put("version",version);
            mapData.put("detail",version_detail);
            mapData.put("priority",priority);
            return mapData;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the raw "status" text of the first row; the caller interprets it. Returns null on a
     * failed fetch or a JSONException, which includes an empty array.
     */
    public static String checkDuplicateUsername(String username) {
        String url = "https://www.isp-portal.example/portal/api/sso_member/checkDuplicateUsername/" + username;
        JSONObject data = Util.getJSONfromURL(url);
        if (data == null) {
            return null;
        }
        try {
            String response = "";
            JSONArray contacts = data.getJSONArray("data");
            JSONObject c = contacts.getJSONObject(0);
            response = c.getString("status");
            return response;

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Uses Util.getJSONFromUrl2, whose result is a top-level JSON array, and maps each element's
     * code and code_desc. Arguments go into the path as given, with "app_android" as the last
     * segment.
     */
    public static ArrayList<HashMap<String, String>> changeMobileContact(String account,String mobile1,String mobile2,String contact_number) {

        String url = "https://api.isp-portal.example/veronica/customer/changeBCSMobileContact/"+account+"/"+mobile1+"/"+mobile2+"/"+contact_number+"/app_android";
        JSONArray data = Util.getJSONFromUrl2(url);

        if(data==null)return null;
        ArrayList<HashMap<String,String>> contentMap = new ArrayList<HashMap<String,String>>();
        for (int i=0; i < data.length(); i++) {

            // The try sits inside the loop, so an element missing a key is logged and skipped
            // while the others are still returned. For example, three elements with the second
            // malformed give a two-item list.
            try {
                JSONObject c = data.getJSONObject(i);
                // Storing each json item in variable
                String code = c.getString("code");
                String code_desc = c.getString("code_desc");

                HashMap<String, String> map = new HashMap<String, String>();
                map.put("code", code);
                map.put("code_desc", code_desc);


                contentMap.add(map);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return contentMap;
    }

    /**
     * Passes the Activity and memberBcsId on to Util.getJSONfromURLForRegister along with the URL,
     * then maps each row's status and description. Returns null when the fetch fails, the array is
     * empty or parsing fails.
     */
    public static ArrayList<HashMap<String, String>> addSSOUserService(String email, String cardId, String accountNum, String appId, String memberBcsId, String deviceId,Activity act) {

        try {
            email = URLEncoder.encode(email, "utf-8");
            email = email.replace("%40", "@");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String url = "https://www.isp-portal.example/portal/api/sso_member/addSSOUserServiceCardAcct/android_mobile/" +email+"/"+cardId+"/"+accountNum+"/"+appId+"/"+memberBcsId+"/"+deviceId;
        JSONObject data = Util.getJSONfromURLForRegister(url,act,memberBcsId);

        if (data == null) {
            return null;
        }

        try {
            RegisterList = new ArrayList<HashMap<String,String>>();
            JSONArray contacts = data.getJSONArray("data");
            if(contacts.length() == 0) return null;

            int i = 0;
            for (i=0; i < contacts.length(); i++) {
                map = new HashMap<String, String>();
                JSONObject c  = contacts.getJSONObject(i);
                String response = c.getString("status");

                String description = c.getString("description");
                map.put("status", response);
                map.put("description", description);
                RegisterList.add(map);

            }

            return RegisterList;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Lists the member's products, choosing "thai" or "en" through changeLanguage.isThai. Only a
     * "code" of "200" yields a list, which may be empty. Any other code, a failed fetch or an
     * exception gives null.
     */
    public static ArrayList<HashMap<String, String>> getMyservices(String memberId,Context context,String deviceid) {

        String lang = changeLanguage.isThai(context) ? "thai": "en";
        String vasMyProduct = "https://www.isp-portal.example/portal/api/vas_product/getVasListForAppIOS/"+ memberId +"/android/"+lang+"/"+deviceid;

        JSONObject data = Util.getJSONFromUrlNodata(vasMyProduct);
        ArrayList<HashMap<String, String>> data_01 = new ArrayList<HashMap<String, String>>();
        if (data == null) {
            return null;
        }
        try {
            String code = data.getString("code");
            if (code.equals("200")) {
                // "list" is read as text and parsed again. getString also returns the text of a
                // nested array, so this works whether the server sends a string or an array.
                String array_01 = data.getString("list");
                JSONArray contacts = new JSONArray(array_01);

                int i = 0;
                for (i = 0; i < contacts.length(); i++) {
                    JSONObject c = contacts.getJSONObject(i);
                    String name = c.getString("name");
                    String desc = c.getString("desc");
                    String url_pkg = c.getString("url_pkg");
                    String is_separator = c.getString("is_separator");
                    String isapp = c.getString("isapp");
                    String status = c.getString("status");
                    String img = c.getString("img");
                    String productCode = c.getString("product_code");
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("name", name);
                    map.put("desc", desc);
                    map.put("url_pkg", url_pkg);
                    map.put("is_separator", is_separator);
                    map.put("isapp", isapp);
                    map.put("status", status);
                    map.put("img", img);
                    map.put("product_code", productCode);
                    data_01.add(map);
                }

                return data_01;
            } else {
                return null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Saves a push token for the user and device and returns a one-row list with the reply's code
     * and desc. Returns null on a failed fetch or if either key is missing.
     */
    public static ArrayList<HashMap<String, String>>  saveToken(String token, String username, String deviceId) {
        String url = "https://www.isp-portal.example/portal/api/notifications/saveToken/"+token+"/android/"+username+"/"+deviceId;
        JSONObject data = Util.getJSONFromUrlNodata(url);

        if (data == null) {
            return null;
        }
        try {
            ArrayList<HashMap<String, String>> data_01 = new ArrayList<HashMap<String, String>>();
            String code = data.getString("code");
            String desc = data.getString("desc");
            map = new HashMap<String, String>();
            map.put("code", code);
            map.put("desc", desc);
            data_01.add(map);
            return data_01;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Fetches one page of notifications; the path order is type, current (offset), then count.
     * Rows go into the static messageList and that same list is returned, so it holds every page
     * loaded since the last reset. A non-"200" code, a failed fetch or an exception gives null.
     */
    public static ArrayList<HashMap<String, String>> getMessageList(String username, int type,int count, int current, Boolean is_more) {

        String listUrl = "https://api.isp-portal.example/veronica/noti/list/" + username + "/" + type + "/"+current+"/"+count;
        JSONObject data = Util.getJSONFromUrlNodata(listUrl);

        // a fresh first page starts a new list; otherwise results are appended
        if(is_more == false && current == 0){
            messageList = new ArrayList<HashMap<String,String>>();
        }

        // The reset above runs before this check, so a failed first-page fetch still empties the
        // shared list.
        if (data == null) {
            return null;
        }

        try {
            String code = data.getString("code");
            if (code.equals("200")) {
                String array_01 = data.getString("data");
                JSONArray contacts = new JSONArray(array_01);

                int i = 0;
                for (i = 0; i < contacts.length(); i++) {
                    JSONObject c = contacts.getJSONObject(i);
                    String noti_id = c.getString("noti_id"); // noti_id : ID ข้อความ
                    String noti_topic = c.getString("noti_topic"); // noti_topic : ชื่อหัวเรื่องข้อความ
                    String noti_message = c.getString("noti_message"); // noti_message : รายละเอียดข้อความ
                    String noti_type = c.getString("noti_type");
                    String send_date = c.getString("send_date"); // send_date : วันเวลาที่ส่งข้อความ
                    String is_read = c.getString("is_read");   // is_read : สถานะอ่านข้อความ
                    String sent_to = c.getString("sent_to");    // sent_to : ID รับข้อความ
                    String page = c.getString("page");

                    String id_page = c.getString("id_page");   // id_page : id page ที่ลิงค์
                    String url = c.getString("url");
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("noti_id", noti_id);
                    map.put("noti_topic", noti_topic);
                    map.put("noti_message", noti_message);
                    map.put("noti_type", noti_type);
                    map.put("send_date", send_date);
                    map.put("is_read", is_read);
                    map.put("sent_to", sent_to);
                    map.put("page", page);
                    map.put("id_page", id_page);
                    map.put("url", url);
                    messageList.add(map);

                }
                return messageList;
            } else {
                return null;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Calls the list endpoint with offset and count 0 only to read its "totaloflot" total. "200"
     * returns the total, "404" returns 0 and "401" returns -1. A failed fetch, any other code or a
     * parse error returns -9, so negative results are states, not counts.
     */
    public static int getTotalMessage(String username, int type) {

        String url = "https://api.isp-portal.example/veronica/noti/list/" + username + "/" + type +"/0/0";
        JSONObject data = Util.getJSONFromUrlNodata(url);
        int total = 0;
        if (data == null) {
            return -9;
        }

        try {
            String code =  "";
            code = data.getString("code");

            if (code.equals("200")) {
                total = data.getInt("totaloflot");
                return total;
            } else if (code.equals("404")) {
                return 0;
            } else if (code.equals("401")) {
                return -1;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return -9;
    }

    /**
     * Returns "total" when code is "200". Any other code, a failed fetch or an exception gives -9;
     * there is no 404 or 401 mapping as in getTotalMessage.
     */
    public static int getTotalUnread(String username){
        String url = "https://api.isp-portal.example/veronica/noti/getTotalUnread/" + username;
        JSONObject data = Util.getJSONFromUrlNodata(url);
        int total = 0;

        if (data == null) { return -9; }
        try {
            String code =  "";
            code = data.getString("code");

            if (code.equals("200")) {
                total = data.getInt("total");
                return total;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return -9;
    }

    /**
     * Marks one notification read. The reply is discarded, so the caller cannot tell whether the
     * update succeeded.
     */
    public static void updateIsRead(String username, String noti_id) {
        String url = "https://api.isp-portal.example/veronica/noti/updateIsRead/" + username +"/"+noti_id;
        Util.getJSONFromUrlNodata(url);
    }

    /**
     * Returns a fixed image URL without any network call.
     */
    public static String urlRegisterSuccess() {
        String urlRegisterSuccess = "https://www.isp-portal.example/uploads/regisfin.jpg";
        return urlRegisterSuccess;
    }

}
