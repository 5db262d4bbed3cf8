package com.lorvavo.tbb_vip.model;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.lorvavo.tbb_vip.R;
import com.lorvavo.tbb_vip.activity.LoginActivity;
import com.lorvavo.tbb_vip.authen.Util;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Helpers shared by the screens: alerts, the action bar of MainActivity, list heights, the stored
 * login status, problem reports and analytics.
 */
public class initModel {

    private static final byte[] AES_KEY = "lorvavo-vip-key1".getBytes();

    /** An alert with an OK button; with finishOnOk, OK also finishes the activity. */
    public static void showAlertDialog(String msg, final boolean finishOnOk, final Activity ac) {
        alert(msg, ac, new Runnable() {
            @Override
            public void run() {
                if (finishOnOk) ac.finish();
            }
        });
    }

    public static void showAlertOnlyDismiss(String msg, Activity ac) {
        showAlertDialog(msg, false, ac);
    }

    /** OK opens the login screen in place of this activity. */
    public static void showAlertAndGoLogin(String msg, final Activity ac) {
        alert(msg, ac, new Runnable() {
            @Override
            public void run() {
                ac.startActivity(new Intent(ac, LoginActivity.class)
                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
                ac.finish();
            }
        });
    }

    /** OK leaves the current screen (pops the back stack). */
    public static void showAlertNoItem(String msg, final Activity ac) {
        alert(msg, ac, new Runnable() {
            @Override
            public void run() {
                ((AppCompatActivity) ac).getSupportFragmentManager().popBackStack();
            }
        });
    }

    /** A message that only its OK button closes; onOk runs after it closes. */
    private static void alert(String msg, Activity ac, final Runnable onOk) {
        new AlertDialog.Builder(ac)
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        onOk.run();
                    }
                }).show();
    }

    public static void alertNoConnection(Activity ac) {
        showAlertDialog(ac.getString(R.string.no_internet_connection), true, ac);
    }

    /**
     * Sets the title of MainActivity's action bar and shows its back button, which pops the
     * back stack down to and including the entry named backStackName (or the top entry when no
     * entry has that name). The history button is hidden; screens that want it show it again.
     */
    public static void setUpToolBarWithBack(Activity ac, String title, final String backStackName) {
        final AppCompatActivity activity = (AppCompatActivity) ac;
        View bar = activity.getSupportActionBar().getCustomView();
        ((TextView) bar.findViewById(R.id.action_bar_title)).setText(title);
        bar.findViewById(R.id.btn_history).setVisibility(View.INVISIBLE);
        ImageButton btn_back = (ImageButton) bar.findViewById(R.id.btn_back);
        btn_back.setImageResource(R.drawable.ic_arrow_back_black_24dp);
        btn_back.setVisibility(View.VISIBLE);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fm = activity.getSupportFragmentManager();
                for (int i = fm.getBackStackEntryCount() - 1; i >= 0; i--) {
                    if (backStackName != null && backStackName.equals(fm.getBackStackEntryAt(i).getName())) {
                        fm.popBackStack(backStackName, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        return;
                    }
                }
                fm.popBackStack();
            }
        });
    }

    /** Sets the title of MainActivity's action bar and hides its buttons. */
    public static void getActionbarOnlyTitle(Activity ac, String title) {
        ActionBar actionBar = ((AppCompatActivity) ac).getSupportActionBar();
        View bar = actionBar.getCustomView();
        ((TextView) bar.findViewById(R.id.action_bar_title)).setText(title);
        bar.findViewById(R.id.btn_back).setVisibility(View.INVISIBLE);
        bar.findViewById(R.id.btn_history).setVisibility(View.INVISIBLE);
    }

    /** Makes a list inside a scroll view as tall as all its rows. */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) return;
        int width = listView.getWidth();
        int widthSpec = width > 0
                ? View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            if (item.getLayoutParams() == null) {
                item.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            item.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            totalHeight += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    public static void setDynamicHeight(ListView listView) {
        setListViewHeightBasedOnChildren(listView);
    }

    /** AES (ECB, PKCS5 padding) with the app's key, as Base64 without line breaks; null on failure. */
    public static String AESEncode(String text) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(AES_KEY, "AES"));
            return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Stores the member's status flags that the login returned. */
    public static void SaveBCSstatus(Context ctx, HashMap<String, String> status) {
        SharedPreferences.Editor editor = ctx.getSharedPreferences("bcs_status", Context.MODE_PRIVATE).edit();
        editor.clear();
        for (Map.Entry<String, String> e : status.entrySet()) {
            editor.putString(e.getKey(), e.getValue());
        }
        editor.apply();
    }

    /** The flags SaveBCSstatus stored, or null when nothing is stored. */
    public static HashMap<String, String> LoadBCSstatus(Context ctx) {
        Map<String, ?> all = ctx.getSharedPreferences("bcs_status", Context.MODE_PRIVATE).getAll();
        if (all.isEmpty()) return null;
        HashMap<String, String> status = new HashMap<String, String>();
        for (Map.Entry<String, ?> e : all.entrySet()) {
            status.put(e.getKey(), String.valueOf(e.getValue()));
        }
        return status;
    }

    /**
     * Sends a problem report to the portal in the background:
     * GET .../portal/api/problem/report/{memberId}/{title}/{detail}, each part URL-encoded.
     */
    public static void sendANR(Activity ac, final String memberId, final String title, final String detail) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String url = "https://www.isp-portal.example/portal/api/problem/report/"
                            + URLEncoder.encode(String.valueOf(memberId), "UTF-8") + "/"
                            + URLEncoder.encode(String.valueOf(title), "UTF-8") + "/"
                            + URLEncoder.encode(String.valueOf(detail), "UTF-8");
                    Util.getJSONFromUrlNodata(url);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public static void logAnalyticsSelectContent(FirebaseAnalytics fa, String itemId, String contentType) {
        if (fa == null) return;
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, itemId);
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, contentType);
        fa.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    /** Nothing to set up: images load through Glide, which needs no set-up. */
    public static void setUpImageLoader(Context context) {
    }
}
