package com.lorvavo.tbb_vip.authen;

import android.app.Activity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * GET requests to the portal, answered as JSON. Every method returns null on any failure.
 */
public class Util {

    private static final int TIMEOUT_MS = 15000;

    /**
     * With the system property "portal.url" set (e.g. http://127.0.0.1:8080), the URL's scheme and
     * host are replaced by it, path and query kept. Unset, the URL is returned unchanged.
     */
    public static String toPortal(String url) {
        String portal = System.getProperty("portal.url");
        if (portal == null || portal.isEmpty() || url == null) return url;
        try {
            URI uri = new URI(url);
            String path = uri.getRawPath() == null ? "" : uri.getRawPath();
            String query = uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery();
            if (portal.endsWith("/")) portal = portal.substring(0, portal.length() - 1);
            return portal + path + query;
        } catch (Exception e) {
            // Not a well-formed URI: cut after "scheme://host".
            int slash = url.indexOf('/', url.indexOf("://") + 3);
            return slash < 0 ? portal : portal + url.substring(slash);
        }
    }

    public static JSONObject getJSONfromURL(String url) {
        try {
            return new JSONObject(get(url));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static JSONObject getJSONFromUrlNodata(String url) {
        return getJSONfromURL(url);
    }

    public static JSONArray getJSONFromUrl2(String url) {
        try {
            return new JSONArray(get(url));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static JSONObject getJSONfromURLForRegister(String url, Activity act, String memberBcsId) {
        return getJSONfromURL(url);
    }

    /** The rows of "data" with the given keys; null on failure. */
    public static ArrayList<HashMap<String, String>> getList(String url, String... keys) {
        JSONObject data = getJSONfromURL(url);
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

    /** null for a null or empty list, so that a caller can read row 0 of any other. */
    public static ArrayList<HashMap<String, String>> nonEmpty(ArrayList<HashMap<String, String>> list) {
        return (list == null || list.isEmpty()) ? null : list;
    }

    /** URL-encodes text (null as ""). */
    public static String encode(String text) {
        try {
            return URLEncoder.encode(text == null ? "" : text, "utf-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    /** The body of a GET of toPortal(url) as UTF-8 text. */
    private static String get(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(toPortal(url)).openConnection();
        conn.setConnectTimeout(TIMEOUT_MS);
        conn.setReadTimeout(TIMEOUT_MS);
        try {
            InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
            if (in == null) throw new Exception("no body, HTTP " + conn.getResponseCode());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) out.write(buf, 0, n);
            in.close();
            return out.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
