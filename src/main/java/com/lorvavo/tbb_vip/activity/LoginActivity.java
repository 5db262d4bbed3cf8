/*
 * Login screen for the app: it collects a username and password, checks them through
 * Member_model.memberLogin on a background task, and on a "200" reply hands the account to Login,
 * saves the push token and status flags, and opens MainActivity. Other reply codes are shown in a
 * dismiss-only alert. The screen also switches between English and Thai. It does this by calling
 * changeLanguage and then re-running onCreate, which inflates the layout again and re-attaches
 * every listener. onStart applies the stored or device language each time the screen becomes
 * visible. The static act and hashMap fields are shared beyond this instance.
 */
package com.lorvavo.tbb_vip.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.lorvavo.tbb_vip.R;
import com.lorvavo.tbb_vip.authen.Login;
import com.lorvavo.tbb_vip.init.Constant;
import com.lorvavo.tbb_vip.model.Member_model;
import com.lorvavo.tbb_vip.model.changeLanguage;
import com.lorvavo.tbb_vip.model.initModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class LoginActivity extends Activity {

    Context con_v;
    /**
     * Points at the latest instance, set in both onCreate and onStart; dialogs, language changes
     * and intents use it as their context.
     */
    public static Activity act;

    private Locale mCurrentLocale;
    EditText edt_usr, edt_pwd;
    Button btn_login,lang;
    TextView register,forgot_pwd;
    String url_forgot_pwd = "https://www.provider.example/portal/accounts/recovery";
    String url_register = "https://www.provider.example/portal/register/newcus/1/android";

    ArrayList<HashMap<String, String>> memberData = null;
    SharedPreferences prefs = null;
    /**
     * Filled by the login click and the "200" reply so the background task and the later save
     * steps can read them without parameters.
     */
    String userInp, passInp,account_num,name,ischeck,sso_active,vas_active,comment;
    /**
     * Static and created lazily, so it outlives this activity; each successful login overwrites
     * its four keys rather than building a new map.
     */
    public static HashMap<String, String> hashMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        con_v = getApplicationContext();
        act = this;

        Typeface face = Typeface.createFromAsset(con_v.getAssets(), "fonts/Kanit-Light.ttf");
        getVersion();
        // permitAll lifts StrictMode's disk and network checks for this thread on every API level
        // above 19.
        if (Build.VERSION.SDK_INT > 19) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                    .permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        prefs = getSharedPreferences("com.lorvavo.tbb_vip", MODE_PRIVATE);
        edt_usr = (EditText) findViewById(R.id.edt_usr);
        edt_pwd = (EditText) findViewById(R.id.edt_pwd);
        edt_usr.setTypeface(face);
        edt_pwd.setTypeface(face);
        register = (TextView) findViewById(R.id.register);
        forgot_pwd = (TextView) findViewById(R.id.forgot_pwd);
        lang= (Button) findViewById(R.id.lang);

        lang.setTypeface(face);
        forgot_pwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goForgotPassword();
            }
        });
        btn_login = (Button) findViewById(R.id.btn_login);
        btn_login.setTypeface(face);
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Spaces are removed from anywhere in both inputs, not only the ends, so "a b" is
                // sent as "ab".
                String userInp = edt_usr.getText().toString().replace(" ", "");
                String passInp = edt_pwd.getText().toString().replace(" ", "");
                String invalid = getString(R.string.invalid);
                // When a field is empty, only that field gets an error. The error is its hint
                // followed by the invalid text, and no request is sent.
                if (TextUtils.isEmpty(userInp) || TextUtils.isEmpty(passInp)) {
                    if (TextUtils.isEmpty(userInp))
                        edt_usr.setError(edt_usr.getHint().toString() + " " + invalid);
                    if (TextUtils.isEmpty(passInp))
                        edt_pwd.setError(edt_pwd.getHint().toString() + " " + invalid);
                } else {
                    // The trimmed values are copied to the outer fields because checkLogin reads
                    // userInp and passInp from there.
                    LoginActivity.this.userInp = userInp;
                    LoginActivity.this.passInp = passInp;
                    new checkLogin(act).execute();
                }

            }
        });
        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goRegisterWebview();
            }
        });
        lang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button shows the language it will switch to, so the text "en" means switch
                // to English. After onCreate re-inflates the layout, lang refers to the new
                // button, which then gets the opposite label.
                if (lang.getText().toString().equals("en")){
                    changeLanguage.changeLang("en",act);
                    onCreate(null);
                    lang.setText("th");
                    mCurrentLocale = new Locale("en");
                }else {
                    changeLanguage.changeLang("th",act);
                    onCreate(null);
                    lang.setText("en");
                    mCurrentLocale = new Locale("th");
                }
            }
        });
        // Sets the label to the other language, so "en" as the current locale shows "th". Because
        // onCreate runs this last, it also replaces any label set before a re-run.
        if( changeLanguage.getLocale(con_v).equals("en")){
            lang.setText("th");
        }else
            lang.setText("en");
    }
    private void getVersion() {
        PackageInfo pInfo = null;
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (pInfo != null) {
            // A versionName of "1.2" with versionCode 15 gives "1.2.15". It is stored in a static
            // field and shown on screen. If the package lookup fails, neither happens.
            Constant.VERSION_APP = pInfo.versionName + "." + pInfo.versionCode;
            TextView txt_versions = (TextView) findViewById(R.id.txt_versions);
            txt_versions.setText(getString(R.string.version, Constant.VERSION_APP));
        }
    }
    /**
     * Returns true only on the first call after install. It writes "first" = false at once, so
     * every later call returns false.
     */
    private boolean checkFirstTimeInstall(){
        boolean isFirstTime;
        SharedPreferences prefs = getSharedPreferences("com.lorvavo.tbb_vip", MODE_PRIVATE);
        isFirstTime = prefs.getBoolean("first", true);
        if(isFirstTime) {
            prefs.edit().putBoolean("first", false).apply();
        }

        return isFirstTime;
    }
    // Applies the stored (or, on first run, the device) language and rebuilds the screen with it
    private void getLanguage() {
        // On first run the device language picks the locale: "th" gives Thai, while "en" or any
        // other language gives English.
        if (checkFirstTimeInstall() ){
            String lang = Locale.getDefault().getLanguage();
            if (lang.equals("en")){
                this.lang.setText("th");
                changeLanguage.changeLang("en",act);
            }else
            if (lang.equals("th")){
                this.lang.setText("en");
                changeLanguage.changeLang("th",act);
            }else {
                this.lang.setText("th");
                changeLanguage.changeLang("en",act);
            }

            onCreate(null);
        }else{
            // Later runs reuse the stored locale. Labelling the button with the current language
            // here is overwritten by the re-run onCreate, which shows the other one.
            String lang = changeLanguage.getLocale(con_v);
            mCurrentLocale = new Locale(lang);
            if (lang.equals("en")){
                changeLanguage.changeLang("en",act);
                this.lang.setText(lang);

            }else {
                changeLanguage.changeLang("th",act);
                this.lang.setText(lang);

            }
            onCreate(null);
        }
    }
    private void goRegisterWebview() {

        String langstring ;
        // Appends "/th" or "/en" to the register address, based on isThai. The forgot-password
        // page uses Constant.CUR_LANG instead.
        if( changeLanguage.isThai(getApplicationContext())){
            langstring = "th";
        }else
            langstring = "en";

        Bundle dataBundle = new Bundle();
        dataBundle.putString("url_post", url_register +"/"+langstring);
        dataBundle.putString("title", getString(R.string.register));
        Intent intent = new Intent(act, WebDetail.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtras(dataBundle);
        startActivity(intent);
    }
    private void goForgotPassword() {
        Bundle dataBundle = new Bundle();
        dataBundle.putString("url_post", url_forgot_pwd +"/"+ Constant.CUR_LANG);
        dataBundle.putString("title", getString(R.string.title_forgot_pwd));
        Intent intent = new Intent(act, WebDetail.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtras(dataBundle);
        startActivity(intent);
    }

    private void goMainActivity() {
        // CLEAR_TOP removes any MainActivity instances above an existing one. finish() takes the
        // login screen off the back stack.
        Intent intent = new Intent(con_v, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Reads four status values from the first row of the login reply into fields and the static
     * map, then passes that map to initModel.SaveBCSstatus.
     */
    public void savedBCSstatus(){
        ischeck =  memberData.get(0).get("is_check");
        sso_active =  memberData.get(0).get("sso_active");
        vas_active =  memberData.get(0).get("vas_active");
        comment =  memberData.get(0).get("comment");
        if (hashMap == null)
            hashMap = new HashMap<String, String>();
        hashMap.put("is_check", ischeck);
        hashMap.put("sso_active", sso_active);
        hashMap.put("vas_active", vas_active);
        hashMap.put("comment", comment);
        initModel.SaveBCSstatus(con_v,hashMap);
    }
    @Override
    protected void onStart() {
        super.onStart();
        act = this;
        // Runs on every return to the screen. Each call ends in onCreate(null), so the layout is
        // rebuilt and the first-run flag may be consumed.
        getLanguage();
    }
    private class checkLogin extends AsyncTask<String, Void, ArrayList<String>> {
        ProgressDialog pDialog;
        public String member_id = "";
        checkLogin(Context con_v) {
            // The activity passed in replaces the application context in con_v, so the
            // ProgressDialog is built on an activity. Later uses of con_v on this screen then get
            // the activity too.
            LoginActivity.this.con_v = con_v;
            pDialog = new ProgressDialog(LoginActivity.this.con_v);
            pDialog.setMessage(Html.fromHtml("Please wait for Login..."));
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog.show();
        }

        @Override
        protected ArrayList<String> doInBackground(String... strings) {
            // The reply goes to the outer memberData field and the task returns null, so
            // onPostExecute ignores its argument and reads the field.
            memberData = Member_model.memberLogin(userInp, passInp, "manual");
            return null;

        }

        @Override
        protected void onPostExecute(ArrayList<String> result) {
            pDialog.dismiss();

            // Only the first row of the reply is examined. A null reply means no member was found.
            if (memberData != null) {
                String code = memberData.get(0).get("code");
                String code_desc = memberData.get(0).get("code_desc");
                switch (code) {
                    case "200":
                        member_id = memberData.get(0).get("member_id");
                        name = memberData.get(0).get("name");
                        account_num = memberData.get(0).get("account_num");

                        // The token, status and navigation steps run only when Login accepts the
                        // data. They need account_num and memberData, which are set just above.
                        if(new Login().getLogin(member_id, userInp, passInp,account_num,name,con_v)){
                            saveTokenAndMac();
                            savedBCSstatus();
                            goMainActivity();
                        }

                        break;
                    case "404":
                        initModel.showAlertOnlyDismiss(getResources().getString(R.string.pass_wrong), act);
                        break;
                    case "405":
                    case "406":
                    case "403":
                        initModel.showAlertOnlyDismiss(code_desc, act);
                        break;
                    default:
                        initModel.showAlertOnlyDismiss(code_desc, act);
                        break;
                }

            } else {
                initModel.showAlertOnlyDismiss(getString(R.string.member_not_found), act);
            }

        }
    }
    private void saveTokenAndMac() {
        // A saved "regId" takes priority. The Firebase token is fetched only when the stored value
        // is the empty default.
        String token = getTokenPref();
        if (token.equals("")) {
            token = FirebaseInstanceId.getInstance().getToken();
        }
        String acc_num = account_num;
        Log.d("Token", "Acc: " + acc_num + "\nMac: " + Constant.MAC_WIFI);
        callSaveToken(acc_num, token, Constant.MAC_WIFI);
    }

    private void callSaveToken(String acc, String token, String mac) {
        // This first call's reply decides the branch. If the reply is not null, saveToken is then
        // called once more on either branch. Codes 403 or 500 also send a report through
        // initModel.sendANR. A code that is not numeric makes parseInt throw
        // NumberFormatException.
        ArrayList<HashMap<String, String>> getData = Member_model.saveToken(acc, token, mac);
        if (getData != null) {
            String code = getData.get(0).get("code");
            int codeInt = Integer.parseInt(code);
            if (codeInt == 403 || codeInt == 500) {
                Member_model.saveToken(acc, token, mac);
                initModel.sendANR(act,Member_model.getMember_id(con_v),"savetoken code: " + code," acc: " + acc + " token:" + token + " mac:" + mac);
            } else {
                Member_model.saveToken(acc, token, mac);
                Log.d("Token", "code: " + codeInt);
            }
        }

    }
    private String getTokenPref() {

        // Reads key "regId" from the "ah_firebase" preferences and returns "" when it is absent.
        SharedPreferences sPref = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        return sPref.getString("regId", "");
    }
}
