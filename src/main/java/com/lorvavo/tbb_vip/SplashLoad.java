/*
 * Runs the startup screen. Each time it resumes, it checks the network connection, the Android
 * version and the installed app version against the version the server publishes, then shows an
 * update prompt or starts a background auto-login. alreadyLogin reads the first account of the
 * app's account type from AccountManager into the static userInp/passInp fields and into accounts,
 * which later steps read. After the login call returns, a 5-second delay comes before the MAC
 * address is loaded, the response code is read and the user is routed to MainActivity or
 * LoginActivity. A successful login also sends the push token and MAC to the server and stores the
 * encoded credentials in preferences.
 */
package com.lorvavo.tbb_vip;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.google.firebase.iid.FirebaseInstanceId;
import com.lorvavo.tbb_vip.activity.LoginActivity;
import com.lorvavo.tbb_vip.activity.MainActivity;
import com.lorvavo.tbb_vip.init.CheckNetworkConnection;
import com.lorvavo.tbb_vip.init.Constant;
import com.lorvavo.tbb_vip.model.Member_model;
import com.lorvavo.tbb_vip.model.initModel;

import java.util.ArrayList;
import java.util.HashMap;

public class SplashLoad extends Activity {

    /**
     * Delay in milliseconds between the background login finishing and the routing step.
     */
    private static int SPLASH_TIME_OUT = 5000;
    /**
     * Installed versionName, set by checkVersion and compared with the server's version string.
     */
    String cur_version;
    /**
     * Latest version and its priority from the server, both set by checkVersion; alertVersion
     * shows the version and picks its negative button by the priority.
     */
    String version;
    String priority;
    String[] names;
    Context ctx;
    /**
     * Set by alreadyLogin and passed to Member_model.memberLogin by the background task.
     */
    static String userInp; //account
    static String passInp; //password
    ProgressBar progressBar;
    AccountManager am;
    Account account;
    Activity act;
    /**
     * Result of the most recent alreadyLogin lookup; removeAcc removes its first entry, so
     * alreadyLogin must run before removeAcc.
     */
    Account[] accounts;

    /**
     * Login response written by the background task; checkLogin treats null with a stored account
     * as no answer from the server.
     */
    ArrayList<HashMap<String, String>> memberData = null;
    HashMap<String, String> vers = new HashMap<>();


    /**
     * Only sets up the view; the version and login checks run from onResume, so they repeat
     * whenever the screen comes back to the foreground.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen);
        ctx = getApplicationContext();
        act = SplashLoad.this;
        // Hides the navigation bar and the status bar while the splash is shown.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        progressBar = findViewById(R.id.pgb_splash);
        // The version check here and several later screens call the portal on the UI thread, as
        // LoginActivity allows.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
    }

    /**
     * Returns false only when the server gives a version string that differs from the installed
     * versionName. A missing version map shows an error dialog but still returns true, and so does
     * a map with no version entry. It also records Constant.VERSION_APP as versionName plus
     * versionCode, e.g. "1.4" and 12 give "1.4.12".
     */
    private boolean checkVersion() {
        PackageInfo pInfo = null;
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (pInfo != null) {
            String version_name = pInfo.versionName;
            int version_code = pInfo.versionCode;
            cur_version = version_name;
            Constant.VERSION_APP = version_name + "." + version_code;
        }
        vers = Member_model.getVersion();
        if (vers != null) {
            version = vers.get("version");
            priority = vers.get("priority");
            if (version != null) {
                // An exact string match, so any difference, older or newer, counts as out of date.
                if (cur_version.equals(version)) {
                    return true;
                } else {
                    return false;
                }
            }
        } else {
            initModel.showAlertDialog(getResources().getString(R.string.problem), true, SplashLoad.this);
        }
        return true;
    }

    /**
     * Shows an update dialog built from the version and priority that checkVersion set. Update
     * opens the store page and closes the splash. The other button either closes the app when
     * priority is "high" or dismisses the dialog and goes on to the auto-login, so an update that
     * is not high priority can be skipped.
     */
    public void alertVersion() {
        final AlertDialog alertDialog = new AlertDialog.Builder(act).create();
        alertDialog.setMessage("New version of Netline Application available (" + version + ").\nPlease Update Now!");
        // Not cancelable, so the user has to press one of the two buttons.
        alertDialog.setCancelable(false);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Update", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Uri uri = Uri.parse("market://details?id=com.lorvavo.tbb_vip");
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                finish();
                startActivity(goToMarket);
            }
        });
        // Any value other than exactly "high" gives the skippable Cancel button; priority must be
        // non-null here.
        if (priority.equals("high")) {
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Exit", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
        } else {
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    alertDialog.dismiss();
                    // Continues the same startup path that onResume takes when the versions match.
                    new checkMemberLogin().execute();
                }
            });
        }
        alertDialog.show();
    }

    /**
     * Runs the auto-login request off the UI thread, then waits SPLASH_TIME_OUT before routing.
     * Each start uses a new instance, because an AsyncTask can execute only once.
     */
    @SuppressLint("StaticFieldLeak")
    private class checkMemberLogin extends AsyncTask<String, Void, ArrayList<String>> {

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected ArrayList<String> doInBackground(String... arg0) {
            // alreadyLogin also refreshes userInp, passInp and accounts, which the login call and
            // removeAcc read; with no stored account, memberData is not touched.
            if (alreadyLogin()) {
                memberData = Member_model.memberLogin(userInp, passInp, "auto");
            }
            // The return value goes unused; the response reaches checkLogin through memberData
            // instead.
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<String> result) {
            // onPostExecute runs on the main thread, so this Handler binds to the main looper and
            // the delayed routing also runs there.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    // check mac address
                    checkMACAddress();
                    // check login
                    checkLogin();
                    progressBar.setVisibility(View.GONE);
                }
            }, SPLASH_TIME_OUT);
        }
    }

    /**
     * Routes on the server code in the first row of memberData. 200 saves the token and
     * credentials and opens MainActivity. 404 removes the stored account and shows the
     * wrong-password message. 502 shows the server's description but keeps the account. Every
     * other code removes the account and shows the description. With no stored account it opens
     * LoginActivity directly.
     */
    private void checkLogin() {
        if (alreadyLogin()) {
            if (memberData != null) {
                String code = memberData.get(0).get("code");
                String codeDesc = memberData.get(0).get("code_desc");
                switch (code) {
                    case "200":
                        saveTokenAndMac();
                        saveUsername(userInp, passInp);
                        goMainActivity();
                        break;
                    case "404":
                        removeAcc();
                        alertAndLogin(getResources().getString(R.string.pass_wrong));
                        break;
                    case "403":
                    case "405":
                    case "406":
                        removeAcc();
                        alertAndLogin(codeDesc);
                        break;
                    // Unlike the other failures, 502 keeps the stored account, so the next launch
                    // retries the same credentials.
                    case "502":
                        alertAndLogin(codeDesc);
                        break;
                    default:
                        removeAcc();
                        alertAndLogin(codeDesc);
                        break;
                }
            } else {
                if (alreadyLogin()) {
                    // A stored account with a null response means the login call returned nothing,
                    // so this is reported as no connection to the server.
                    alertAndLogin(getResources().getString(R.string.not_con_server));
                }
            }
        } else {
            goLoginActivity();
        }
    }

    /**
     * Stores the account name and password, each passed through initModel.AESEncode, in the
     * "share.inc.tbb" preferences; commit writes synchronously before MainActivity starts.
     */
    private void saveUsername(String user, String password) {
        SharedPreferences.Editor prefs = getSharedPreferences("share.inc.tbb", MODE_PRIVATE).edit();
        String userEnc = initModel.AESEncode(user);
        String pwdEnc = initModel.AESEncode(password);
        prefs.putString("user_account", userEnc);
        prefs.putString("pwd_account", pwdEnc);
        prefs.commit();
    }

    /**
     * Posts the alert to the UI thread and skips it once the activity is finishing, so no dialog
     * is attached to a closing screen.
     */
    private void alertAndLogin(final String msg) {
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    initModel.showAlertAndGoLogin(msg, act);
                }
            }
        };
        runOnUiThread(runnable);
    }

    /**
     * Reads the Wi-Fi MAC cached in the "mac_address" preferences. Only when none is cached does
     * it ask CheckNetworkConnection for the wlan0 address and cache it, so the first value found
     * is reused on every later launch. Either way Constant.MAC_WIFI ends up set.
     */
    private void checkMACAddress() {
        SharedPreferences prefs = ctx.getSharedPreferences("mac_address", MODE_PRIVATE);
        String mac_wifi = prefs.getString("mac_wifi", "");
        if (mac_wifi.equals("")) {
            mac_wifi = CheckNetworkConnection.getMACAddress("wlan0");
            Constant.MAC_WIFI = mac_wifi;
            saveMACAddress(Constant.MAC_WIFI);
        } else {
            Constant.MAC_WIFI = mac_wifi;
        }
    }

    private void saveMACAddress(String mac) {
        SharedPreferences prefs = ctx.getSharedPreferences("mac_address", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("mac_wifi", mac);
        // apply writes to disk in the background, while the new value can be read from the
        // preferences at once.
        editor.apply();
    }

    /**
     * Prefers the token cached under "regId" in the "ah_firebase" preferences and asks
     * FirebaseInstanceId only when none is cached, then sends it with the account number and
     * Constant.MAC_WIFI.
     */
    private void saveTokenAndMac() {
        String token = getTokenPref();
        if (token.equals("")) {
            token = FirebaseInstanceId.getInstance().getToken();
        }
        String acc = Member_model.getAccountNum(ctx);
        String mac = Constant.MAC_WIFI;
        Log.d("Token", "Acc: " + acc + "\nMac: " + mac);
        callSaveToken(acc, token, mac);
    }

    /**
     * Reads the server's code as an integer. On 403 or 500 it sends the same request once more,
     * ignores that second result and reports the failure through initModel.sendANR. Other codes
     * are only logged, and a null response is ignored.
     */
    private void callSaveToken(String acc, String token, String mac) {
        ArrayList<HashMap<String, String>> checkToken = Member_model.saveToken(acc, token, mac);
        if (checkToken != null) {
            String codeTk = checkToken.get(0).get("code");
            int codeTkInt = Integer.parseInt(codeTk);
            switch (codeTkInt) {
                case 403:
                case 500:
                    //ClientError, ServerError
                    Member_model.saveToken(acc, token, mac);
                    initModel.sendANR(act, Member_model.getMember_id(ctx), "Splash saveToken code: " + codeTk, "acc: " + acc + "token:" + token + "mac:" + mac);
                    break;
                default:
                    Log.d("Token", "code: " + codeTkInt);
                    break;
            }
        }
    }

    private String getTokenPref() {
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("ah_firebase", MODE_PRIVATE);
        return prefs.getString("regId", "");
    }

    /**
     * Removes only the first account found by the last alreadyLogin call, asynchronously. The
     * callback just logs the result, and with a null handler AccountManager runs it on the main
     * thread.
     */
    private void removeAcc() {
        if (accounts.length != 0) {
            AccountManager.get(ctx).removeAccount(accounts[0], new AccountManagerCallback<Boolean>() {
                @Override
                public void run(AccountManagerFuture<Boolean> future) {
                    try {
                        if (future.getResult()) {
                            Log.d("remove acc", String.valueOf(future.getResult()));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, null);
        }
    }

    /**
     * Starts MainActivity with CLEAR_TOP and NEW_TASK, forwards the noti_* fields from the
     * launching intent with noti_id renamed to noti_vip_id, then closes the splash.
     */
    private void goMainActivity() {
        Intent it = new Intent(act, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        //noti
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                //Print data to log
                for (String key : bundle.keySet()) {
                    Log.d("FCM", "Bundle Contains: " + key + " => " + bundle.getString(key));
                }
                String noti_id = bundle.getString("noti_id");
                String noti_type = bundle.getString("noti_type");
                String noti_show = bundle.getString("noti_show");
                String noti_url = bundle.getString("noti_url");
                String noti_topic = bundle.getString("noti_topic");
                // A fresh Bundle carries only these five keys, so other launch extras are not
                // passed on, and any missing key is forwarded as null.
                Bundle extras = new Bundle();
                extras.putString("noti_type", noti_type);
                extras.putString("noti_show", noti_show);
                extras.putString("noti_vip_id", noti_id);
                extras.putString("noti_url", noti_url);
                extras.putString("noti_topic", noti_topic);
                it.putExtras(extras);
            } else {
                Log.w("FCM", "onCreate: BUNDLE is null");
            }
        } else {
            Log.w("FCM", "onCreate: INTENT is null");
        }
        //end noti
        startActivity(it);
        finish();
    }

    private void goLoginActivity() {
        startActivity(new Intent(ctx, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
        finish();
    }

    /**
     * Returns true when at least one account of the app's ACCOUNT_TYPE exists. As a side effect it
     * refreshes accounts and sets userInp and passInp from the first account, so with several
     * accounts only the first is used.
     */
    public boolean alreadyLogin() {
        AccountManager am = AccountManager.get(ctx);
        accounts = am.getAccountsByType(getResources().getString(R.string.ACCOUNT_TYPE));
        if (accounts.length > 0) {
            names = new String[accounts.length];
            userInp = accounts[0].name; //account
            account = new Account(userInp, ctx.getString(R.string.ACCOUNT_TYPE));
            passInp = am.getPassword(account); //password
            return true;
        } else {
            return false;
        }
    }

    /**
     * Runs the startup chain on every resume. No connection shows the no-connection alert, below
     * Lollipop (API 21) an SDK error is shown, a version mismatch opens the update dialog, and
     * otherwise the auto-login task starts.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (CheckNetworkConnection.isConnectionAvailable(SplashLoad.this)) {
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                initModel.showAlertDialog(getResources().getString(R.string.problem_sdk), true, SplashLoad.this);
            } else if (checkVersion()) {
                new checkMemberLogin().execute();
            } else {
                alertVersion();
            }
        } else {
            initModel.alertNoConnection(SplashLoad.this);
        }
    }

}
