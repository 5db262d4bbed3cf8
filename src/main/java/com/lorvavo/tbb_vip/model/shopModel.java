package com.lorvavo.tbb_vip.model;

import com.lorvavo.tbb_vip.authen.Util;

import java.util.ArrayList;
import java.util.HashMap;

/** The provider's shops: provinces, shops of a province, shops near a point, one shop's details. */
public class shopModel {

    private static final String API = "http://www.shop-api.example/api/shop_pos/";
    private static final String[] SHOP_KEYS = {"storeID", "storeName", "storeLocation", "storeTel", "image", "latitude", "longitude"};

    public static ArrayList<HashMap<String, String>> getProvince() {
        return Util.getList(API + "get_province", "province_id", "province_name_th");
    }

    /** name: a part of the shop name to match, "" for every shop of the province. */
    public static ArrayList<HashMap<String, String>> getListShopByProvID(String province_id, String name) {
        return Util.getList(API + "get_shop/" + province_id + "/" + Util.encode(name), SHOP_KEYS);
    }

    /** url: the get_nearby URL that the caller builds (.../get_nearby/lat/lng/count). */
    public static ArrayList<HashMap<String, String>> getNearby(String url) {
        return Util.getList(url, SHOP_KEYS);
    }

    public static ArrayList<HashMap<String, String>> getDetailShopByStoreID(String store_id) {
        return Util.nonEmpty(Util.getList(API + "get_shop_detail/" + store_id,
                "image", "image2", "image3", "shopTemp", "remark", "storeName", "province", "storeAddress",
                "openTime", "dayOff", "storeTel", "storeFax", "lat", "long"));
    }
}
