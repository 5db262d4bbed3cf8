package com.lorvavo.tbb_vip.model;

import com.lorvavo.tbb_vip.authen.Util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The provider's shops: provinces, shops of a province, shops near a point, one shop's details. */
public class shopModel {

    private static final String API = "http://www.shop-api.example/api/shop_pos/";
    private static final String[] SHOP_KEYS = {"storeID", "storeName", "storeLocation", "storeTel", "image", "latitude", "longitude"};

    public static ArrayList<HashMap<String, String>> getProvince() {
        return getList(API + "get_province", "province_id", "province_name_th");
    }

    /** name: a part of the shop name to match, "" for every shop of the province. */
    public static ArrayList<HashMap<String, String>> getListShopByProvID(String province_id, String name) {
        String keyword = "";
        try {
            keyword = URLEncoder.encode(name, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return getList(API + "get_shop/" + province_id + "/" + keyword, SHOP_KEYS);
    }

    /** url: the get_nearby URL that the caller builds (.../get_nearby/lat/lng/count). */
    public static ArrayList<HashMap<String, String>> getNearby(String url) {
        return getList(url, SHOP_KEYS);
    }

    public static ArrayList<HashMap<String, String>> getDetailShopByStoreID(String store_id) {
        ArrayList<HashMap<String, String>> list = getList(API + "get_shop_detail/" + store_id,
                "image", "image2", "image3", "shopTemp", "remark", "storeName", "province", "storeAddress",
                "openTime", "dayOff", "storeTel", "storeFax", "lat", "long");
        return (list == null || list.isEmpty()) ? null : list;
    }

    /** The rows of "data" with the given keys; null on failure. */
    private static ArrayList<HashMap<String, String>> getList(String url, String... keys) {
        JSONObject data = Util.getJSONfromURL(url);
        if (data == null) {
            return null;
        }
        try {
            ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
            JSONArray contacts = data.getJSONArray("data");
            for (int i = 0; i < contacts.length(); i++) {
                JSONObject c = contacts.getJSONObject(i);
                HashMap<String, String> map = new HashMap<String, String>();
                for (String key : keys) {
                    map.put(key, c.getString(key));
                }
                list.add(map);
            }
            return list;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
