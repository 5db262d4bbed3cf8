package com.lorvavo.tbb_vip.authen;

import android.app.Activity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;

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
