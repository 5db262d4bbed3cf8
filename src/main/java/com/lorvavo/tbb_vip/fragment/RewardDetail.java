/*
 * Shows one reward's details and lets the member claim it. Each onResume starts a LoadDetailReward
 * task that fetches the detail row and a confirmation text on a background thread, then fills the
 * views and, if the reward is unclaimed, wires the claim button. A claim goes through a status
 * check, an optional confirmation dialog and a server call in alertGetReward. The response's
 * code_type then picks one result dialog: text, coupon, web page, user and password, or a code
 * that can be shown as text, QR code or CODE_128 barcode with an expiry countdown. Fields set by
 * the load (vip_id, reward_type, txt_confrim, short_promote, reward_point) are read later by the
 * dialogs. After each claim attempt the fragment is detached and reattached, which reloads the
 * details.
 */
package com.lorvavo.tbb_vip.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.lorvavo.tbb_vip.R;
import com.lorvavo.tbb_vip.activity.WebDetail;
import com.lorvavo.tbb_vip.adapter.ImageSlideAdapter;
import com.lorvavo.tbb_vip.init.Constant;
import com.lorvavo.tbb_vip.model.Member_model;
import com.lorvavo.tbb_vip.model.initModel;
import com.lorvavo.tbb_vip.model.vipNewModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RewardDetail extends Fragment {
    TextView vip_topic;
    TextView vip_expire;
    TextView vip_contact;
    TextView vip_tel;
    TextView vip_detail;
    TextView vip_short_promote;
    TextView vip_store_name;
    TextView vip_condit;
    ViewPager mViewPager;

    /**
     * Results of the background load: DetailList holds the reward row, read at index 0, and
     * ImageList holds one map per slide image under the key "image".
     */
    ArrayList<HashMap<String, String>> DetailList;
    ArrayList<HashMap<String, String>> ImageList;

    /**
     * The detail load currently running; replaced on every onResume and cancelled in onPause.
     */
    LoadDetailReward task = null;
    String vip_id;
    String acc_no;
    String reward_type;
    /**
     * The code dialog, kept as a field because genOnlyCode, createBarCode and createQRCode look up
     * its views or write into them; it must be assigned before any of them run.
     */
    Dialog dialogCode = null;
    LinearLayout li_get_code;
    Button btn_getcode;
    ProgressBar prog_det_priv;
    TextView txt_title;
    TextView txt_bottom_detail;
    LinearLayout li_tabs_code;
    TextView txt_code;
    LinearLayout li_get_code_alert;
    LinearLayout li_time_countdown;
    TextView txt_countdown;

    String reward_point;
    String short_promote;
    String topic;
    String txt_confrim;

    ImageButton button_code;
    ImageButton button_qrcode;
    ImageButton button_barcode;
    View only_code_layout;
    View qr_code_layout;
    View bar_code_layout;
    /**
     * Which code view to draw first when a successful code dialog opens. It is updated by the tab
     * buttons and survives between dialogs of this fragment instance, so a later dialog starts
     * with the last tab picked.
     */
    String status_code = "only_code";

    TextView txt_show_code;
    TextView txt_date_start;
    TextView txt_date_exp;
    TextView txt_acc_rw;
    TextView txt_title_show_code;

    /**
     * Holds the parsed response of the last claim call; alertGetReward reads only its first entry.
     */
    public static ArrayList<HashMap<String, String>> RewardCodeList = new ArrayList<>();
    /**
     * Seconds left before the claimed code expires, taken from the claim response; onTick checks
     * it to pick the zero display.
     */
    long time_l;
    /**
     * Countdown of the current code dialog; created on every code dialog, started only for a
     * success, and cancelled on dismiss.
     */
    MyCount counter;
    private String output;

    View rootView;
    FirebaseAnalytics mFirebaseAnalytics;
    FragmentActivity act;
    Context ctx;

    public RewardDetail() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs before onResume, so the views and acc_no are ready when the detail task starts.
        rootView = inflater.inflate(R.layout.priv_detail, container, false);
        act = getActivity();
        ctx = getContext();

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(ctx);

        findViewById(rootView);
        // Account number passed to the detail request in doInBackground.
        acc_no = Member_model.getAccountNum(ctx);

        // Sets up the shared toolbar first, then changes its custom view: the c_mess view is
        // hidden, the title is replaced with the reward title, and the back icon is set.
        initModel.setUpToolBarWithBack(act, getString(R.string.title_vip), "myFrag");
        ActionBar ab = ((AppCompatActivity) getActivity()).getSupportActionBar();
        TextView c_mess = (TextView) ab.getCustomView().findViewById(R.id.c_mess);
        TextView txt_title_ = (TextView) ab.getCustomView().findViewById(R.id.action_bar_title);
        ImageButton toolBackIm = (ImageButton) ab.getCustomView().findViewById(R.id.btn_back);

        c_mess.setVisibility(View.INVISIBLE);
        txt_title_.setText(getString(R.string.title_reward));
        toolBackIm.setImageResource(R.drawable.ic_arrow_back_black_24dp);

        return rootView;
    }

    private void findViewById(View rootView) {
        // Looks up only the detail-page views; the code dialog's views are looked up in
        // showAlertCode each time it opens.
        mViewPager = (ViewPager) rootView.findViewById(R.id.view_pager_vipdetail);

        vip_topic = (TextView) rootView.findViewById(R.id.txt_topic_vipdetail);
        vip_expire = (TextView) rootView.findViewById(R.id.txt_expire);
        vip_contact = (TextView) rootView.findViewById(R.id.txt_contact);
        vip_tel = (TextView) rootView.findViewById(R.id.txt_contact_tel);
        vip_detail = (TextView) rootView.findViewById(R.id.txt_detail);
        vip_short_promote = (TextView) rootView.findViewById(R.id.txt_short_promote);
        vip_store_name = (TextView) rootView.findViewById(R.id.txt_store_name);
        vip_condit = (TextView) rootView.findViewById(R.id.txt_condit);
        li_get_code = (LinearLayout) rootView.findViewById(R.id.li_get_code);
        txt_bottom_detail = (TextView) rootView.findViewById(R.id.txt_bottom_detail);

        btn_getcode = (Button) rootView.findViewById(R.id.btn_get_code);
        prog_det_priv = (ProgressBar) rootView.findViewById(R.id.prog_det_priv);

    }


    /* check btn */
    private void checkButton() {
        // Called only from onPostExecute when the reward is not yet claimed, so txt_confrim and
        // vip_id are already loaded when the button can be clicked.
        Typeface tf = Typeface.createFromAsset(act.getAssets(), "fonts/Kanit-Light.ttf");
        btn_getcode.setTypeface(tf);
        li_get_code.setVisibility(View.VISIBLE);
        btn_getcode.setVisibility(View.VISIBLE);
        btn_getcode.setText(getString(R.string.txt_btn_get_reward));

        btn_getcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Decides the claim path on each click from the stored status map. If the map is
                // null, the click does nothing. If the status is "N", only the stored comment is
                // shown. If the confirm text is "507", the claim runs at once. Anything else opens
                // the confirmation dialog first.
                HashMap<String, String> statusVas = initModel.LoadBCSstatus(ctx);
                if (statusVas != null) {
                    String status = statusVas.get(Constant.BCS_VAS_STATUS);
                    if (status.equals("N")) {
                        String comment = statusVas.get(Constant.BCS_COMMENT_STATUS);
                        Toast.makeText(ctx, comment, Toast.LENGTH_LONG).show();
                    } else if (txt_confrim.equals("507")) {
                        alertGetReward();
                    } else {
                        confirmGetReward();
                    }
                }
            }
        });
        // This sits outside the click listener, so the analytics event is logged once each time
        // the button is wired (once per detail load), not on each click.
        initModel.logAnalyticsSelectContent(mFirebaseAnalytics, vip_id, Constant.LOG_CLICK_BTN_GET_CODE);
    }

    /* Confrim for reward */
    private void confirmGetReward() {
        final Dialog dialog = new Dialog(ctx);
        Window window = dialog.getWindow();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.setContentView(R.layout.confirm_get_reward);
        dialog.setCancelable(true);
        TextView state_alert = (TextView) dialog.findViewById(R.id.txt_title);
        TextView des = (TextView) dialog.findViewById(R.id.txt_des);
        TextView txt_pt = (TextView) dialog.findViewById(R.id.txt_pt_cf);

        state_alert.setText(getString(R.string.confirm_priv));
        // A confirm text of "404" makes the dialog fall back to the reward's short_promote; any
        // other value is shown as the description itself.
        if (txt_confrim.equals("404")) {
            des.setText(short_promote);
        } else {
            des.setText(txt_confrim);
        }

        // Points are shown for every reward type except "service"; for a service the points view
        // keeps the visibility set in the layout.
        if (!reward_type.equals("service")) {
            txt_pt.setVisibility(View.VISIBLE);
            txt_pt.setText(reward_point);
        }

        Button btnDone = (Button) dialog.findViewById(R.id.btn_done);
        Button btnCancel = (Button) dialog.findViewById(R.id.btn_cancel);

        Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/Kanit-Light.ttf");
        btnDone.setTypeface(tf);
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The claim is sent, and its result dialog built, before this confirmation dialog
                // is closed.
                alertGetReward();
                dialog.dismiss();
            }
        });
        btnCancel.setTypeface(tf);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();

    }

    /* get code for reward */
    private void alertGetReward() {
        // With no stored member id the claim call is skipped, but the fragment is still refreshed
        // below.
        String M_id = Member_model.getMember_id(ctx);

        if (M_id != null) {
            // Replaces the static list with the server's answer. Only the first entry is read, and
            // each field below is taken by key from it.
            RewardCodeList = vipNewModel.getGenCodeReward(vip_id, M_id);
            if (RewardCodeList != null) {
                String alert_data = RewardCodeList.get(0).get("code_type");
                String result = RewardCodeList.get(0).get("result");
                String desc = RewardCodeList.get(0).get("description");
                String time_remain = RewardCodeList.get(0).get("time_remain_second");
                String date_get = RewardCodeList.get(0).get("date_start");
                String date_exp = RewardCodeList.get(0).get("date_expire");
                // The remaining seconds are parsed once here and reused for both the code dialog
                // and the user/password dialog.
                time_l = Long.parseLong(time_remain);

                // A "failed" result overrides code_type, so a failure always takes the "failed"
                // branch whatever the type; for example, code_type "coupon" with result "failed"
                // shows the text dialog, not the coupon.
                if (result.equals("failed")) {
                    alert_data = "failed";
                }
                // A code_type that matches none of these cases shows no dialog, but the refresh
                // below still runs.
                switch (alert_data) {
                    case "wording":
                        String resp_word = RewardCodeList.get(0).get("resp_word");
                        showAlertOnlyText(result, resp_word, desc);
                        break;
                    case "web_view":
                        String url = RewardCodeList.get(0).get("resp_url");
                        webviewReward(url);
                        break;
                    case "code":
                        String code_ = RewardCodeList.get(0).get("code_text");
                        showAlertCode(time_l, code_, desc, result, date_get, date_exp);
                        break;
                    case "coupon":
                        String coupon = RewardCodeList.get(0).get("code_text");
                        showAlertCoupon(coupon, desc);
                        break;
                    case "item":
                        String item = RewardCodeList.get(0).get("resp_word");
                        showAlertOnlyText(result, item, desc);
                        break;
                    case "user_pass":
                        String resp_user = RewardCodeList.get(0).get("resp_user");
                        String resp_pass = RewardCodeList.get(0).get("resp_pass");
                        showAlertUserPass(resp_user, resp_pass, desc, time_l);
                        break;
                    case "failed":
                        showAlertOnlyText("failed", result, desc);
                        break;
                }
            }
        }

        // Detaching and reattaching the fragment hosted in R.id.content rebuilds its view and runs
        // onPause and onResume again. The new detail load then re-reads is_receive, so a claimed
        // reward hides its button. The dialog made above was created before this transaction.
        Fragment currentFragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.content);

        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.detach(currentFragment);
        ft.attach(currentFragment);
        ft.commit();

    }

    private void showAlertCoupon(String coupon, String desc) {
        final Dialog dialog = new Dialog(ctx);
        Window window = dialog.getWindow();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.setContentView(R.layout.alert_gen_code);
        // An outside touch does not close this dialog; the back key still can, because it stays
        // cancelable.
        dialog.setCanceledOnTouchOutside(false);
        TextView state_alert = (TextView) dialog.findViewById(R.id.txt_topic);
        TextView des = (TextView) dialog.findViewById(R.id.txt_des);
        TextView txt_code = (TextView) dialog.findViewById(R.id.txt_code);

        LinearLayout li_time_countdown = (LinearLayout) dialog.findViewById(R.id.li_time_coutdown);
        // The coupon dialog has no countdown. This local variable hides the field of the same
        // name, so MyCount's view is not touched here.
        li_time_countdown.setVisibility(View.GONE);

        state_alert.setText(getString(R.string.title_success));
        des.setText(desc);
        txt_code.setText(coupon);

        Button btnDone = (Button) dialog.findViewById(R.id.btn_done);
        Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/Kanit-Light.ttf");
        btnDone.setTypeface(tf);
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });

        dialog.show();
    }

    /* AlertDialog with the reward code, or the failure message */
    private void showAlertCode(long time_remain, final String code, String desc, final String result, String date_get, String date_exp) {
        // Every view is stored in a field because the tab listeners, the code generators and
        // MyCount reach them after this method returns.
        dialogCode = new Dialog(ctx);
        Window window = dialogCode.getWindow();
        dialogCode.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialogCode.setContentView(R.layout.alert_qr_bar_code);
        dialogCode.setCanceledOnTouchOutside(false);
        txt_countdown = (TextView) dialogCode.findViewById(R.id.txt_countdown);
        txt_title = (TextView) dialogCode.findViewById(R.id.txt_topic);
        txt_code = (TextView) dialogCode.findViewById(R.id.txt_code);
        li_get_code_alert = (LinearLayout) dialogCode.findViewById(R.id.li_get_code_alert);
        li_time_countdown = (LinearLayout) dialogCode.findViewById(R.id.li_time_coutdown);
        li_tabs_code = (LinearLayout) dialogCode.findViewById(R.id.li_tabs_code);

        only_code_layout = dialogCode.findViewById(R.id.layout_vip_code);
        qr_code_layout = dialogCode.findViewById(R.id.layout_vip_qrcode);
        bar_code_layout = dialogCode.findViewById(R.id.layout_vip_barcode);

        button_code = (ImageButton) dialogCode.findViewById(R.id.button_code);
        button_qrcode = (ImageButton) dialogCode.findViewById(R.id.button_qrcode);
        button_barcode = (ImageButton) dialogCode.findViewById(R.id.button_barcode);

        txt_title_show_code = (TextView) dialogCode.findViewById(R.id.txt_show_code_for_getcode);
        txt_show_code = (TextView) dialogCode.findViewById(R.id.txt_show_code);
        txt_date_start = (TextView) dialogCode.findViewById(R.id.txt_get_date);
        txt_date_exp = (TextView) dialogCode.findViewById(R.id.txt_exp_date);
        txt_acc_rw = (TextView) dialogCode.findViewById(R.id.txt_acc_rw);

        txt_date_start.setText(date_get);
        txt_date_exp.setText(date_exp);
        // The account line reads Constant.ACCOUNT_NO, not the acc_no field loaded in onCreateView.
        txt_acc_rw.setText(getString(R.string.profile_acc_no) + " " + Constant.ACCOUNT_NO);

        // Each tab renders the same code again and shows only its own layout, so switching tabs
        // always redraws. The QR and barcode tabs also copy the code into txt_show_code under the
        // image.
        button_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                status_code = "only_code";
                genOnlyCode(code);

                only_code_layout.setVisibility(View.VISIBLE);
                qr_code_layout.setVisibility(View.GONE);
                bar_code_layout.setVisibility(View.GONE);
            }
        });

        button_qrcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                status_code = "qr_code";
                txt_show_code.setText(code);
                qrGenerator(code);

                only_code_layout.setVisibility(View.GONE);
                qr_code_layout.setVisibility(View.VISIBLE);
                bar_code_layout.setVisibility(View.GONE);
            }
        });

        button_barcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                status_code = "bar_code";
                barcodeGenerator(code);
                txt_show_code.setText(code);

                only_code_layout.setVisibility(View.GONE);
                qr_code_layout.setVisibility(View.GONE);
                bar_code_layout.setVisibility(View.VISIBLE);
            }
        });

        // Only the exact string "success" draws the code; any other result turns the dialog into a
        // failure notice.
        switch (result) {
            case "success":
                checkStatusCode(status_code, code);
                break;
            default:
                // For a failure, the tabs and countdown row are hidden and the description is
                // shown in the code text, prefixed with "* ", at size 20.
                li_tabs_code.setVisibility(View.GONE);
                li_get_code_alert.setBackgroundResource(android.R.color.transparent);
                txt_title.setText(act.getString(R.string.title_fail));
                txt_title.setTextSize(16);

                txt_code.setText("* " + desc);
                txt_code.setTextSize(20);
                li_time_countdown.setVisibility(View.GONE);
                break;
        }

        Button btnDone = (Button) dialogCode.findViewById(R.id.btn_done);
        Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/Kanit-Light.ttf");
        btnDone.setTypeface(tf);
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On success the countdown is cancelled before dismissing. A failure dialog never
                // started its counter, so it is only dismissed.
                if (result.equals("success")) {
                    counter.cancel();
                    dialogCode.dismiss();
                } else {
                    dialogCode.dismiss();
                }
            }
        });

        // Ticks once a second, for a success only; closing the dialog in any way cancels it.
        counter = new MyCount(time_remain * 1000, 1000);
        // The total runs in milliseconds with a 1000 ms step; for example, 90 seconds left gives
        // 90000 ms and about 90 ticks before onFinish.
        if (result.equals("success"))
            counter.start();
        dialogCode.show();
        dialogCode.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                counter.cancel();
            }
        });
    }

    /* AlertDialog User-pass for reward */
    private void showAlertUserPass(String resp_user, String resp_pass, String desc, long time_remain) {
        // Shows the description as the heading and the user name and password on two labelled
        // lines.
        final Dialog dialog = new Dialog(ctx);
        Window window = dialog.getWindow();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.setContentView(R.layout.alert_user_pass);
        dialog.setCanceledOnTouchOutside(false);
        TextView state_alert = (TextView) dialog.findViewById(R.id.txt_topic);
        TextView des1 = (TextView) dialog.findViewById(R.id.txt_des1);
        TextView des2 = (TextView) dialog.findViewById(R.id.txt_des2);

        state_alert.setText(desc);
        des1.setText(getString(R.string.username) + " : " + resp_user);
        des2.setText(getString(R.string.str_in_edt_password) + " : " + resp_pass);

        Button btnDone = (Button) dialog.findViewById(R.id.btn_done);
        Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/Kanit-Light.ttf");
        btnDone.setTypeface(tf);
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Closing this dialog always opens the SMS dialog next.
                showAlertSendSMS();
            }
        });

        dialog.show();
    }

    private void showAlertSendSMS() {
        final Dialog dialogSMS = new Dialog(ctx);
        Window window = dialogSMS.getWindow();
        dialogSMS.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialogSMS.setContentView(R.layout.alert_req_sms);
        dialogSMS.setCancelable(true);
        final EditText edt_sms = (EditText) dialogSMS.findViewById(R.id.edtSMS);
        TextView result_sms = (TextView) dialogSMS.findViewById(R.id.txt_result_sms);
        result_sms.setText("ส่ง sms เรียบร้อย");
        // The phone field starts with the number in Constant.MOBILE_NO, and the member can edit it
        // before sending.
        edt_sms.setText(Constant.MOBILE_NO);

        Button not_send_sms = (Button) dialogSMS.findViewById(R.id.btn_not_send_sms);
        Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/Kanit-Light.ttf");

        not_send_sms.setTypeface(tf);
        edt_sms.setTypeface(tf);
        not_send_sms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogSMS.dismiss();
            }
        });

        Button btndone = (Button) dialogSMS.findViewById(R.id.btn_send_sms);
        btndone.setTypeface(tf);
        btndone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends to the number currently in the field, with freshly read member id and
                // account number; the dialog closes either way, and a toast is added only when
                // sendSMS returns false.
                String mobile = edt_sms.getText().toString();
                String M_id = Member_model.getMember_id(ctx);
                String acc_no = Member_model.getAccountNum(ctx);

                if (vipNewModel.sendSMS(mobile, M_id, acc_no, vip_id, "reward")) {
                    dialogSMS.dismiss();
                } else {
                    dialogSMS.dismiss();
                    Toast.makeText(ctx, "Sorry cannot send SMS .Please try again later.", Toast.LENGTH_LONG).show();
                }
            }
        });

        dialogSMS.show();
    }

    /* AlertDialog with a text-only result for reward */
    private void showAlertOnlyText(String status, String reward, String desc) {
        // The status string becomes the heading. For example, a "wording" response with result
        // "success" shows "success" above resp_word.
        final Dialog dialog = new Dialog(ctx);
        Window window = dialog.getWindow();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.setContentView(R.layout.alert_with_one_btn);
        dialog.setCancelable(true);

        TextView txt_des = (TextView) dialog.findViewById(R.id.txt_des);
        TextView txt_detail = (TextView) dialog.findViewById(R.id.txt_detail_descrip);

        txt_des.setVisibility(View.VISIBLE);
        txt_des.setText(status);

        txt_detail.setVisibility(View.VISIBLE);
        // For a "failed" status the detail line shows desc and ignores reward; alertGetReward
        // calls it this way with the result in the middle argument.
        if (status.equals("failed")) {
            txt_detail.setText(desc);
        } else {
            txt_detail.setText(reward);
        }

        Button btnDone = (Button) dialog.findViewById(R.id.btn_done);
        Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/Kanit-Light.ttf");
        btnDone.setTypeface(tf);
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    private void webviewReward(String url) {
        Bundle bnd = new Bundle();
        bnd.putString("url_post", url);
        bnd.putString("title", getString(R.string.title_rewards));

        // Opens the reward page in WebDetail, passing the address under "url_post" and the screen
        // title under "title". FLAG_ACTIVITY_NEW_TASK is set on the intent.
        Intent it_web = new Intent(act, WebDetail.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        it_web.putExtras(bnd);
        startActivity(it_web);
    }

    @Override
    public void onPause() {
        // Cancelling the running load means its onPostExecute is not run, so a paused fragment's
        // views are not filled.
        if (task != null) {
            task.cancel(true);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        // A new task is needed on every resume because an AsyncTask instance can run only once;
        // this is also what reloads the page after alertGetReward's detach and attach.
        task = new LoadDetailReward();
        task.execute();
        super.onResume();
    }


    /**
     * Loads the reward detail and confirmation text off the main thread into fields, then fills
     * the views on the main thread.
     */
    private class LoadDetailReward extends AsyncTask<String, Void, ArrayList<String>> {
        String province = "";
        String status_page;


        @Override
        protected void onPreExecute() {
        }

        @Override
        protected ArrayList<String> doInBackground(String... params) {
            // Reads vip_id, status_page and reward_type from the fragment arguments on each run,
            // so those arguments must be set before the fragment resumes.
            Bundle bnd = getArguments();
            vip_id = bnd.getString("vip_id");
            status_page = bnd.getString("status_page");
            reward_type = bnd.getString("reward_type");
            // Results go into the DetailList and txt_confrim fields rather than the return value,
            // which is always null.
            DetailList = vipNewModel.getRewardDetail(ctx, acc_no, vip_id);
            txt_confrim = vipNewModel.getconfirmTxt(reward_type, vip_id, "reward", ctx);
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<String> result) {
            // A null detail list leaves the progress bar showing and only raises a toast.
            if (DetailList != null) {
                topic = DetailList.get(0).get("topic");
                short_promote = DetailList.get(0).get("short_promote");
                String store_name = DetailList.get(0).get("store_name");
                String detail = DetailList.get(0).get("detail");
                String contact_address = DetailList.get(0).get("contact_address");
                String contact_tel = DetailList.get(0).get("contact_tel");
                String condition = DetailList.get(0).get("condition");
                String images = DetailList.get(0).get("image");
                String prov_name = DetailList.get(0).get("prov_name");
                reward_point = DetailList.get(0).get("reward_point");
                String reward_value = DetailList.get(0).get("reward_value");
                String is_receive = DetailList.get(0).get("is_receive");
                String btn_desc = DetailList.get(0).get("btn_desc");
                // Replaces the reward_type taken from the arguments with the server's value;
                // confirmGetReward uses this one, while getconfirmTxt above was called with the
                // argument value.
                reward_type = DetailList.get(0).get("reward_type");

                // The server sends missing values as the text "null", which is checked here, and
                // is also treated as absent for province, address and phone below.
                if (!images.equals("null")) {
                    ImageList = getListImage(images);
                    ImageSlideAdapter mViewPagerAdapter = new ImageSlideAdapter(act, ImageList);
                    mViewPager.setAdapter(mViewPagerAdapter);
                }

                if (!prov_name.equals("null")) {
                    if (prov_name.equals("")) {
                        province = "";
                    } else {
                        province = " (" + prov_name + ")";
                    }
                }

                // The progress bar is hidden only once detail data has arrived.
                prog_det_priv.setVisibility(View.GONE);
                vip_topic.setText(short_promote);
                vip_short_promote.setText(topic);
                vip_store_name.setText(reward_point);
                vip_condit.setText(getString(R.string.condition) + "\n" + condition);
                vip_detail.setText(detail);
                // The address is shown with a bold label only when it is neither "null" nor empty;
                // otherwise the view is hidden.
                if (!contact_address.equals("null") && !contact_address.equals("")) {
                    vip_contact.setText(Html.fromHtml("<b>" + getString(R.string.title_contact_address) + "</b>" + " " + contact_address));
                } else {
                    vip_contact.setVisibility(View.GONE);
                }

                if (contact_tel.equals("null") || contact_tel.equals("")) {
                    vip_tel.setVisibility(View.GONE);
                } else {
                    vip_tel.setText(Html.fromHtml("<b>" + getString(R.string.title_contact_tel) + "</b>" + " " + contact_tel));
                    // Tapping the phone line opens the dialer with the number filled in through a
                    // "tel:" URI; ACTION_DIAL does not place the call itself.
                    vip_tel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            goDial(contact_tel);
                        }

                        private void goDial(String contact_tel) {
                            Intent it1 = new Intent(Intent.ACTION_DIAL);
                            it1.setData(Uri.parse("tel:" + contact_tel));
                            startActivity(it1);
                        }
                    });

                }

                // Only "N" wires the claim button. Any other value hides the button and shows
                // btn_desc in its place.
                if (is_receive.equals("N")) {
                    checkButton();
                } else {
                    btn_getcode.setVisibility(View.GONE);
                    txt_bottom_detail.setVisibility(View.VISIBLE);
                    txt_bottom_detail.setText(btn_desc);
                }


            } else {
                Toast.makeText(ctx, "NULL", Toast.LENGTH_LONG).show();
            }
        }

        /**
         * Turns a JSON array such as [{"img_name":"a.jpg"},{"img_name":"b.jpg"}] into two maps
         * with key "image" for the slide adapter. Malformed JSON or an element without "img_name"
         * returns null, though the field has already been reset to a new list.
         */
        private ArrayList<HashMap<String, String>> getListImage(String result) {
            try {
                ImageList = new ArrayList<>();
                JSONArray data = new JSONArray(result);

                for (int i = 0; i < data.length(); i++) {
                    JSONObject c = data.getJSONObject(i);
                    String url_image = c.getString("img_name");

                    HashMap<String, String> map = new HashMap<>();
                    map.put("image", url_image);
                    ImageList.add(map);
                }
                return ImageList;
            } catch (JSONException e) {
                return null;
            }
        }
    }

    /* Coutdown for Expire */
    private class MyCount extends CountDownTimer {
        /**
         * Drives the countdown row of the code dialog through the fields set in showAlertCode.
         */
        private MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            txt_countdown.setVisibility(View.VISIBLE);
            txt_countdown.setText("EXPIRED");
            li_time_countdown.setVisibility(View.GONE);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // With time_l non-zero, each tick shows the time left through formatTime; for example,
            // 89000 ms left shows "00:01:29".
            if (time_l != 0) {
                li_time_countdown.setVisibility(View.VISIBLE);
                txt_countdown.setText(getString(R.string.time_remain) + " " + formatTime(millisUntilFinished));
            } else {
                txt_countdown.setText("00:00:00");
            }
        }

    }

    /**
     * Splits a millisecond count into hh:mm:ss with zero padding. For example, 3,725,000 ms is
     * 3725 s, which is 62 min and 1 h, shown as "01:02:05".
     */
    public String formatTime(long millis) {
        // The result is also stored in the output field, overwritten on each call.
        output = "";
        long seconds = millis / 1000;
        long minutes = seconds / 60;
        long hours = minutes / 60;

        seconds = seconds % 60;
        minutes = minutes % 60;

        String secondsD = String.valueOf(seconds);
        String minutesD = String.valueOf(minutes);
        String hoursD = String.valueOf(hours);
        System.out.println(minutesD);

        if (seconds < 10)
            secondsD = "0" + seconds;
        if (minutes < 10)
            minutesD = "0" + minutes;
        // Only values below 10 are padded, and hours have no upper cap; for example, 100 hours
        // stays "100", giving "100:00:00".
        if (hours < 10)
            hoursD = "0" + hours;


        output = hoursD + ":" + minutesD + ":" + secondsD;
        return output;
    }


    /* check status gen code */
    private void checkStatusCode(String status_code, String code) {
        // Draws the first view for the chosen status; an unmatched status draws nothing. It does
        // not change which of the three layouts is visible.
        switch (status_code){
            case "only_code":
                genOnlyCode(code);
                break;
            case "bar_code" :
                barcodeGenerator(code);
                break;
            case "qr_code" :
                qrGenerator(code);
                break;
        }
    }

    /* function genCode */
    public void barcodeGenerator(String code) {
        try {
            // Sizes the barcode from the smaller screen side. For example, on a 1080 x 1920
            // screen, 1080 is passed as both width and height to createBarCode.
            WindowManager manager = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);

            // initializing a variable for default display.
            Display display = manager.getDefaultDisplay();

            // screen size, used to size the barcode
            Point point = new Point();
            display.getSize(point);

            // getting width and
            // height of a point
            int width = point.x;
            int height = point.y;

            // smallest screen dimension
            int width1 = width < height ? width : height;

            Map<EncodeHintType, Object> hintMap = new HashMap<>();
            hintMap.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.L);
            String charset = "UTF-8";
            // Any exception here or while sizing is logged under the tag "QrGenerate", and no
            // image is set.
            createBarCode(code, charset, hintMap, width1, width1);

        } catch (Exception e) {
            Log.e("QrGenerate", e.getMessage());
        }
    }

    private void createBarCode(String code, String charset, Map hintMap, int width, int height) {
        // The height argument is used as the requested barcode width, and the height is fixed at
        // 300 pixels, so the 1080 example asks for a 1080 x 300 CODE_128 image. The code is
        // encoded to UTF-8 bytes and decoded back before encoding.
        try {
            //generating barcode in bitmatrix type
            BitMatrix matrix = new MultiFormatWriter().encode(
                    new String(code.getBytes(charset), charset),
                    BarcodeFormat.CODE_128, height, 300, hintMap);
            //converting bitmatrix to bitmap
            int barcodeWidth = matrix.getWidth();
            int barcodeHeight = matrix.getHeight();
            // Pixels are stored row by row, so cell (x, y) lands at y * width + x; set cells
            // become black and empty ones white.
            int[] pixels = new int[barcodeWidth * barcodeHeight];
            for (int y = 0; y < barcodeHeight; y++) {
                int offset = y * barcodeWidth;
                for (int x = 0; x < barcodeWidth; x++) {
                    pixels[offset + x] = matrix.get(x, y) ?
                            Color.BLACK : Color.WHITE;
                }
            }
            // The bitmap is made at the matrix's actual size and shown in the dialog's barcode
            // view, so dialogCode must already be built.
            Bitmap bitmap = Bitmap.createBitmap(
                    barcodeWidth, barcodeHeight, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(
                    pixels, 0, barcodeWidth, 0, 0, barcodeWidth, barcodeHeight);
            //setting bitmap to image view
            ImageView imageview = (ImageView) dialogCode.findViewById(R.id.barcode);
            imageview.setImageBitmap(bitmap);
        } catch (Exception er) {
            Log.e("QrGenerate", er.getMessage());
        }
    }

    // gen only code
    private void genOnlyCode(String code) {
        // Shows the plain-code view; the title finally shows short_promote from the detail load,
        // and the code is drawn in the primary color at size 30.
        txt_title_show_code.setVisibility(View.VISIBLE);
        li_get_code_alert.setVisibility(View.VISIBLE);
        txt_title.setText(act.getString(R.string.title_success));
        txt_code.setText(code);

        txt_title.setText(short_promote);
        txt_code.setText(code);
        txt_code.setTextColor(ContextCompat.getColor(ctx, R.color.colorPrimary));
        txt_code.setTextSize(30);
    }

    public void qrGenerator(String code) {
        try {
            // The QR size is fixed at 500 x 500 inside createQRCode with low error correction; any
            // exception is logged and no image is set.
            WindowManager manager = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);

            // initializing a variable for default display.
            Display display = manager.getDefaultDisplay();

            // screen size
            Point point = new Point();
            display.getSize(point);

            Map<EncodeHintType, Object> hintMap = new HashMap<>();
            hintMap.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.L);
            String charset = "UTF-8";
            createQRCode(code, charset, hintMap);

        } catch (Exception er) {
            Log.e("QrGenerate", er.getMessage());
        }
    }

    /**
     * Encodes the data as a QR matrix of at least the requested 500 x 500 and copies it into an
     * ARGB bitmap in the dialog's qr_code view.
     */
    public void createQRCode(String qrCodeData, String charset, Map hintMap) {
        try {
            BitMatrix matrix = new MultiFormatWriter().encode(
                    new String(qrCodeData.getBytes(charset), charset),
                    BarcodeFormat.QR_CODE, 500, 500, hintMap);
            //converting bitmatrix to bitmap
            int MatrixWidth = matrix.getWidth();
            int MatrixHeight = matrix.getHeight();
            // Same row-major layout as the barcode: with a matrix width of 500, cell (3, 2) goes
            // to index 2 * 500 + 3 = 1003.
            int[] pixels = new int[MatrixWidth * MatrixHeight];
            for (int y = 0; y < MatrixHeight; y++) {
                int offset = y * MatrixWidth;
                for (int x = 0; x < MatrixWidth; x++) {
                    pixels[offset + x] = matrix.get(x, y) ?
                            Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(
                    MatrixWidth, MatrixHeight, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(
                    pixels, 0, MatrixWidth, 0, 0, MatrixWidth, MatrixHeight);
            //setting bitmap to image view
            ImageView imageView = (ImageView) dialogCode.findViewById(R.id.qr_code);
            imageView.setImageBitmap(bitmap);
        } catch (Exception er) {
            Log.e("QrGenerate", er.getMessage());
        }
    }
}
