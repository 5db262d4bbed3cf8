/*
 * A dialog that lets a member replace their mobile number. The constructor inflates the layout,
 * wires both buttons to this class and keeps the member id, account number, old number and the
 * caller's TextView that shows the number. Pressing OK checks that the input is exactly ten
 * digits, then starts a background task that sends the old and new numbers to
 * Member_model.changeMobileContact. When the task finishes, code "200" closes the dialog and
 * writes the new number into that TextView; any other code shows its description inside the
 * dialog, and a null response shows an alert and is reported through initModel.sendANR.
 */
package com.lorvavo.tbb_vip.model;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.lorvavo.tbb_vip.R;
import com.lorvavo.tbb_vip.init.Constant;

import java.util.ArrayList;
import java.util.HashMap;

public class DialogEditProfile extends Dialog implements View.OnClickListener {

    Activity ac;
    Context mContext;
    Button okBtn, cancelBtn;
    TextView txtMobile;
    /**
     * new_mobile_no here is the field set by the background task; onClick declares a local of the
     * same name that hides it.
     */
    String new_mobile_no, mem_id,acc_no,old_mobile_no;
    EditText edtMobile;
    TextView txtResult;
    View v = null;
    FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Written in doInBackground and read in onPostExecute; AsyncTask runs these in that order, so
     * the UI thread sees the response.
     */
    ArrayList<HashMap<String, String>> changeMobileList = null;

    public DialogEditProfile(Activity ac, TextView txtMobile, String mem_id,String acc_no,String old_mobile_no) {
        super(ac);
        this.ac = ac;
        mContext = ac.getBaseContext();
        this.txtMobile = txtMobile;
        this.mem_id = mem_id;
        this.acc_no = acc_no;
        this.old_mobile_no = old_mobile_no;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.alert_edit_mobile_no);

        v = getWindow().getDecorView();
        // A transparent window background leaves only the layout's own background visible.
        v.setBackgroundResource(android.R.color.transparent);
        setCancelable(true);
        Typeface typeFacePopupLight = Typeface.createFromAsset(this.ac.getAssets(), "fonts/Kanit-Light.ttf");

        okBtn = findViewById(R.id.btn_ok);
        okBtn.setOnClickListener(this);
        okBtn.setTypeface(typeFacePopupLight);
        cancelBtn = findViewById(R.id.btn_cancel);
        cancelBtn.setOnClickListener(this);
        cancelBtn.setTypeface(typeFacePopupLight);
        edtMobile = findViewById(R.id.edtMobile);
        txtResult = findViewById(R.id.txt_result);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_ok:
                initModel.logAnalyticsSelectContent(mFirebaseAnalytics, Constant.LOG_CLICK_EDIT_MOBILE, Constant.LOG_MENU_MEMBER);
                String new_mobile_no = edtMobile.getText().toString();
                // Length is checked before content: "081234567" (9 chars) fails here, while
                // "08123456ab" passes this check and fails the digit pattern below.
                if (new_mobile_no.length() != 10){
                    edtMobile.setError("Please input 10 digits mobile number");
                }else if (!new_mobile_no.matches("[0-9]+")){
                    edtMobile.setError("Please input numbers only");
                }else {
                    if (new_mobile_no.matches("[0-9]+")) {
                        new sendChangeMobileNo().execute(new_mobile_no);
                    }else {
                        edtMobile.setError("Please input numbers only");
                    }
                }
                break;
            case R.id.btn_cancel:
                this.dismiss();
                break;
        }
    }

    /**
     * Takes the new number as its only parameter; the response travels through the
     * changeMobileList field rather than the return value.
     */
    private class sendChangeMobileNo extends AsyncTask<String, Void, ArrayList<String>> {

        ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(ac);
            pDialog.setMessage(Html.fromHtml("Please wait..."));
            pDialog.setIndeterminate(false);
            // The progress dialog cannot be cancelled, so it stays up until onPostExecute runs.
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected ArrayList<String> doInBackground(String... arg0) {
            // Kept in the outer field so onPostExecute can write the same number into txtMobile.
            new_mobile_no = arg0[0];

            changeMobileList = Member_model.changeMobileContact(mem_id,acc_no,old_mobile_no,new_mobile_no);

            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<String> result) {
            pDialog.dismiss();
            if (changeMobileList != null) {
                String code = "";
                String code_desc = "";
                try {
                    // Only the first map is read; an empty list throws IndexOutOfBoundsException,
                    // which the catch below reports with code and code_desc still empty.
                    code = changeMobileList.get(0).get("code");
                    code_desc = changeMobileList.get(0).get("code_desc");

                    if (code.equals("200")) {
                        Toast toast = Toast.makeText(mContext, "Successfully!", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.BOTTOM, 0, 0);
                        toast.show();
                        // On success the dialog closes and the caller's TextView is updated.
                        dismiss();
                        txtMobile.setText(new_mobile_no);
                    } else {
                        // On any other code the dialog stays open with the message, so the user
                        // can correct the number and press OK again.
                        txtResult.setVisibility(View.VISIBLE);
                        txtResult.setText("* " + code_desc);
                    }
                } catch (IndexOutOfBoundsException e) {
                    initModel.sendANR(ac, mem_id, e.toString(), "change_mobile_no code:" + code + "\ncode_desc: " + code_desc);
                }
            } else {
                // A null response shows the generic problem alert and reports the attempted
                // number.
                initModel.showAlertDialog(ac.getString(R.string.problem), false, ac);
                initModel.sendANR(ac, mem_id, " changeMobileList:" + changeMobileList, "new_mobile_no: " + new_mobile_no);
            }
        }
    }
}
