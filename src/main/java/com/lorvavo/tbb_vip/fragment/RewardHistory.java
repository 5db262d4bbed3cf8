/*
 * Shows a member's privilege history and reward history in one list, loading each off the main
 * thread with an AsyncTask and binding the rows through HistoryAdapter. The two buttons switch
 * between the lists, and privilege history loads first. Tapping an unexpired row runs
 * LoadHistoryCode, which fetches that row's code details. It then opens a code dialog with a
 * countdown and text, QR and barcode tabs, or, for rewards, picks a web page or a text,
 * user/password or coupon dialog by code_type. Row fields, time_l, status_code and the dialog
 * views bound in showAlertCode are shared fields, so showAlertCode must run before MyCount or the
 * code generators touch those views.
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
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.lorvavo.tbb_vip.R;
import com.lorvavo.tbb_vip.activity.WebDetail;
import com.lorvavo.tbb_vip.adapter.HistoryAdapter;
import com.lorvavo.tbb_vip.init.Constant;
import com.lorvavo.tbb_vip.model.Member_model;
import com.lorvavo.tbb_vip.model.initModel;
import com.lorvavo.tbb_vip.model.vipNewModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RewardHistory extends Fragment {

    /**
     * The views below up to txt_seeagain are bound to the newest code dialog each time
     * showAlertCode runs, so the timer and code generators always write to the dialog most
     * recently built.
     */
    View rootView, qr_code_layout, bar_code_layout, only_code_layout;
    TextView no_item, txt_countdown, textv_title_vip;
    TextView txt_code, txt_title, txt_title_show_code, txt_show_code;
    TextView txt_date_exp, txt_date_start, txt_acc_rw, txt_seeagain;
    ImageButton button_qrcode, button_code, button_barcode;
    /**
     * status_code remembers the last code tab picked, starting at "only_code", and it is kept
     * across dialogs so the next successful code reopens that tab. short_promote and store_name
     * come from the tapped row and are read later by the dialogs.
     */
    String short_promote, description, store_name, member_id, status_code = "only_code";
    FragmentActivity act;
    Context ctx;
    Dialog dialog, dialogCode;
    Button btn_priv, btn_reward;
    ListView lv;
    ProgressBar pgb_list;
    @Nullable
    ArrayList<HashMap<String, String>> HistoryList = null;
    @Nullable
    ArrayList<HashMap<String, String>> RewardList = null;
    LinearLayout li_get_code_alert, li_time_countdown, li_tabs_code;
    /**
     * Only one timer is held. Each code dialog replaces it, and both the OK button and the dismiss
     * listener cancel it.
     */
    MyCount counter;
    /**
     * Remaining seconds from the last code response; MyCount's onTick reads this field to tell a
     * zero-length code from a running one.
     */
    long time_l;
    Typeface tf;
    FrameLayout frameLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_history_privilege, container, false);

        act = getActivity();
        ctx = getContext();
        // The font is loaded before findViewById because that method applies it to the two tab
        // buttons.
        tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/Kanit-Light.ttf");
        findViewById(rootView);

        initModel.setUpToolBarWithBack(act, getResources().getString(R.string.title_history), "myFrag");

        // Privilege history is the default list on first display.
        new LoadHistory().execute();

        return rootView;
    }

    private void findViewById(final View rootView) {
        lv = (ListView) rootView.findViewById(R.id.listv_vip_normal);
        pgb_list = (ProgressBar) rootView.findViewById(R.id.pgb_vip);
        no_item = (TextView) rootView.findViewById(R.id.txt_noshop);
        frameLayout = (FrameLayout) rootView.findViewById(R.id.content_normal);

        btn_priv = (Button) rootView.findViewById(R.id.button_priv_history);
        btn_reward = (Button) rootView.findViewById(R.id.button_reward_history);

        btn_priv.setTypeface(tf);
        btn_reward.setTypeface(tf);

        textv_title_vip = (TextView) rootView.findViewById(R.id.textv_title_vip);
        textv_title_vip.setText(getResources().getString(R.string.title_history));

        // Each tap starts a new load, replacing the list, adapter and row click listener when it
        // finishes.
        btn_priv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new LoadHistory().execute();
            }
        });

        btn_reward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new LoadRewardHistory().execute();
            }
        });
    }

    /**
     * Drives the countdown views of the current code dialog, which must be bound by showAlertCode
     * before start is called.
     */
    public class MyCount extends CountDownTimer {

        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // When time runs out, the description of the code shown replaces the countdown text.
            txt_countdown.setVisibility(View.VISIBLE);
            txt_countdown.setText(description);
            li_time_countdown.setVisibility(View.GONE);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // A zero time_l shows a fixed zero clock instead of a formatted remainder; otherwise
            // the countdown row is revealed and the remaining time is shown as
            // hours:minutes:seconds.
            if (time_l != 0) {
                li_time_countdown.setVisibility(View.VISIBLE);
                txt_countdown.setText(getString(R.string.time_remain) + " "
                        + formatTime(millisUntilFinished));
            } else {
                txt_countdown.setText("00:00:00");
            }

        }

    }

    private class LoadHistory extends AsyncTask<Void, Void, Void> {
        // The list being loaded. HistoryList takes it in onPostExecute, so the rows shown until
        // then stay the ones their click listener reads.
        ArrayList<HashMap<String, String>> LoadedList = HistoryList;

        @Override
        protected void onPreExecute() {
            pgb_list.setVisibility(View.VISIBLE);
            // The title text is set to a fixed string while loading, and onPostExecute hides the
            // title only when the list is null.
            textv_title_vip.setText(getString(R.string.title_vip));
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... args) {

            // A null member id skips the request, so LoadedList keeps the list held when the task
            // was created and the old rows are rebound.
            member_id = Member_model.getMember_id(act);
            if (member_id != null) {
                LoadedList = new ArrayList<>();
                LoadedList = vipNewModel.getHistoryPrivilege(member_id, ctx);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            HistoryList = LoadedList;

            pgb_list.setVisibility(View.GONE);

            // A non-null list, even an empty one, is shown through the adapter; only null shows
            // the no-privilege-history message.
            if (HistoryList != null) {
                textv_title_vip.setVisibility(View.VISIBLE);
                no_item.setVisibility(View.GONE);
                frameLayout.setVisibility(View.VISIBLE);

                final HistoryAdapter adapter = new HistoryAdapter(act, HistoryList);
                lv.setAdapter(adapter);
                adapter.notifyDataSetChanged();

                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    // Row i indexes HistoryList, which matches the adapter because both are set
                    // from the same list in this onPostExecute.
                    public void onItemClick(AdapterView<?> a, View v, int i, long id) {
                        String partner_id = HistoryList.get(i).get("partner_id");
                        String history_id = HistoryList.get(i).get("history_id");
                        short_promote = HistoryList.get(i).get("short_promote");
                        store_name = HistoryList.get(i).get("store_name");
                        String is_expire = HistoryList.get(i).get("is_expire");

                        // Only rows whose is_expire is exactly "N" open a code, so expired rows
                        // and any other value do nothing; the key must be present, since equals is
                        // called on it.
                        if (is_expire.equals("N")) {
                            // The third argument "priv" makes LoadHistoryCode ask for a privilege
                            // code rather than a reward code.
                            new LoadHistoryCode().execute(partner_id, history_id, "priv");
                        }

                    }
                });
                lv.setVisibility(View.VISIBLE);
            } else {
                textv_title_vip.setVisibility(View.GONE);
                lv.setVisibility(View.GONE);
                no_item.setVisibility(View.VISIBLE);
                no_item.setText(act.getString(R.string.no_res_his_priv));
            }
        }
    }

    private class LoadRewardHistory extends AsyncTask<Void, Void, Void> {
        // The list being loaded, taken by RewardList in onPostExecute as in LoadHistory.
        ArrayList<HashMap<String, String>> LoadedList = RewardList;

        @Override
        protected void onPreExecute() {

            pgb_list.setVisibility(View.VISIBLE);
            // Same flow as LoadHistory, but for rewards and with its own list and empty message.
            textv_title_vip.setText(getString(R.string.title_rewards));
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... args) {

            member_id = Member_model.getMember_id(act);
            if (member_id != null) {
                LoadedList = new ArrayList<>();
                LoadedList = vipNewModel.getHistoryReward(member_id, ctx);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            RewardList = LoadedList;

            pgb_list.setVisibility(View.GONE);

            if (RewardList != null) {
                textv_title_vip.setVisibility(View.VISIBLE);
                no_item.setVisibility(View.GONE);
                frameLayout.setVisibility(View.VISIBLE);

                final HistoryAdapter adapter = new HistoryAdapter(act, RewardList);
                lv.setAdapter(adapter);
                adapter.notifyDataSetChanged();

                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> a, View v, int i, long id) {

                        // Reward rows identify the item by vip_id instead of partner_id; it goes
                        // into the same first argument slot of LoadHistoryCode.
                        String vip_id = RewardList.get(i).get("vip_id");
                        String his_id = RewardList.get(i).get("history_id");
                        short_promote = RewardList.get(i).get("short_promote");
                        store_name = RewardList.get(i).get("store_name");
                        String is_expire = RewardList.get(i).get("is_expire");
                        String process_wording = RewardList.get(i).get("process_wording");

                        // A reward opens its code only when it is unexpired and process_wording is
                        // empty; a non-empty wording leaves the tap without effect.
                        if (is_expire.equals("N")) {
                            if (process_wording.equals("")) {
                                new LoadHistoryCode().execute(vip_id, his_id, "reward");
                            }
                        }
                    }
                });
                lv.setVisibility(View.VISIBLE);
            } else {
                textv_title_vip.setVisibility(View.GONE);
                lv.setVisibility(View.GONE);
                no_item.setVisibility(View.VISIBLE);
                no_item.setText(act.getString(R.string.no_res_his_rew));
            }
        }
    }

    /**
     * Splits milliseconds into zero-padded hours, minutes and seconds. For example 3725000 ms
     * gives 3725 s, 62 min and 1 h, then 5 s and 2 min after the modulo, so "01:02:05". Hours are
     * not wrapped, so 100 hours gives "100:00:00".
     */
    public String formatTime(long millis) {
        output = "";
        long seconds = millis / 1000;
        long minutes = seconds / 60;
        long hours = minutes / 60;
        seconds = seconds % 60;
        minutes = minutes % 60;
        String sec = String.valueOf(seconds);
        String min = String.valueOf(minutes);
        String hou = String.valueOf(hours);

        System.out.println(min);
        if (seconds < 10)
            sec = "0" + seconds;
        if (minutes < 10)
            min = "0" + minutes;
        if (hours < 10)
            hou = "0" + hours;
        output = hou + ":" + min + ":" + sec;
        return output;
    }

    /**
     * Takes id, history id and type ("priv" or anything else for reward), fetches the code details
     * in the background, and hands the first row to the matching dialog. The result value is
     * always null; the data travels through HistoryCodeList.
     */
    private class LoadHistoryCode extends AsyncTask<String, Void, ArrayList<String>> {
        ArrayList<HashMap<String, String>> HistoryCodeList = null;

        @Override
        protected ArrayList<String> doInBackground(String... strings) {
            String partner_id = strings[0];
            String his_id = strings[1];
            String cnt_type = strings[2];

            // The model call replaces this list, so a null from the model reaches onPostExecute
            // and triggers the error toast.
            HistoryCodeList = new ArrayList<>();
            if (cnt_type.equals("priv")) {
                HistoryCodeList = vipNewModel.getHistortyCodePrivilege(partner_id, his_id);
            } else {
                HistoryCodeList = vipNewModel.getHistortyCodeReward(partner_id, his_id);
            }
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<String> result) {

            // The response must hold at least one row, since only get(0) is read. The branch below
            // follows the cnt_type in the response, not the type that was requested.
            if (HistoryCodeList != null) {
                String str_time = HistoryCodeList.get(0).get("time_remain_second");
                String val_cnt_type = HistoryCodeList.get(0).get("cnt_type");
                String date_get = HistoryCodeList.get(0).get("date_start");
                String date_exp = HistoryCodeList.get(0).get("date_expire");

                // time_remain_second must parse as a long, or parseLong throws. The parsed value
                // in seconds becomes the timer length, which MyCount takes in milliseconds.
                time_l = Long.parseLong(str_time);
                if (val_cnt_type.equals("priv")) {
                    String priv_result = HistoryCodeList.get(0).get("result");
                    String only_code = HistoryCodeList.get(0).get("code_text");
                    description = HistoryCodeList.get(0).get("description");

                    // description is stored in the field as well, so MyCount's onFinish can show
                    // it when the time runs out.
                    showAlertCode(time_l, only_code, description, priv_result, date_get, date_exp);
                } else {
                    alertGetReward(HistoryCodeList);
                }


            } else
                Toast.makeText(ctx, "Cannot generate code , Please try again.", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Chooses the reward dialog from code_type in the first row. A result of "failed" overrides
     * code_type so the failure text is shown whatever type was sent. code_type must not be null,
     * since a String switch on null throws, and an unknown type opens nothing.
     */
    private void alertGetReward(ArrayList<HashMap<String, String>> historyAlert) {
        String result, resp_word, des, resp_user, resp_pass, code_type, time_remain_second, code;
        String date_start, date_expire, update_detail, redeem_start_date, resp_url;

        if (historyAlert != null) {
            code_type = historyAlert.get(0).get("code_type");
            result = historyAlert.get(0).get("result");
            des = historyAlert.get(0).get("description");
            time_remain_second = historyAlert.get(0).get("time_remain_second");
            date_start = historyAlert.get(0).get("date_start");
            date_expire = historyAlert.get(0).get("date_expire");

            // Reparsed here as well so time_l matches the reward row before the "code" case builds
            // its timer.
            time_l = Long.parseLong(time_remain_second);

            if (result.equals("failed")) {
                code_type = "failed";
            }

            switch (code_type) {
                case "web_view":
                    resp_url = historyAlert.get(0).get("resp_url");
                    webviewReward(resp_url);
                    break;
                // "wording" and "item" are handled the same way: resp_word is the detail and the
                // description sits above it.
                case "wording":
                    resp_word = historyAlert.get(0).get("resp_word");
                    showAlertOnlyText(result, resp_word, des);
                    break;
                case "user_pass":
                    resp_user = historyAlert.get(0).get("resp_user");
                    resp_pass = historyAlert.get(0).get("resp_pass");
                    showAlertUserPass(resp_user, resp_pass, store_name, date_expire);
                    break;
                case "coupon":
                    code = historyAlert.get(0).get("code_text");
                    showAlertCoupon(code, store_name, date_expire);
                    break;
                case "item":
                    resp_word = historyAlert.get(0).get("resp_word");
                    showAlertOnlyText(result, resp_word, des);
                    break;
                case "upspeed":
                    // Start date, redeem start date and expiry are stacked on three lines; the
                    // empty description hides the top text in showAlertOnlyText.
                    redeem_start_date = historyAlert.get(0).get("redeem_start_date");
                    update_detail = date_start + "\n" + redeem_start_date + "\n" + date_expire;
                    showAlertOnlyText(result, update_detail, "");
                    break;
                case "code":
                    code = historyAlert.get(0).get("code_text");
                    // Kept in the field so MyCount's onFinish shows this reward's description when
                    // the time runs out.
                    description = des;
                    showAlertCode(time_l, code, des, result, date_start, date_expire);
                    break;
                case "failed":
                    // Passing "failed" as the result makes showAlertOnlyText show des as the
                    // detail, and the server result string is not displayed.
                    showAlertOnlyText("failed", result, des);
                    break;

            }
        }
    }

    /**
     * Reuses the generic code layout without a title. The countdown view shows the expiry date as
     * plain text, and no timer is started.
     */
    private void showAlertCoupon(final String code, String store_name, String date_expire) {

        Dialog dialogCoupon_code = new Dialog(ctx);
        Window window = dialogCoupon_code.getWindow();
        dialogCoupon_code.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (window != null)
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogCoupon_code.setContentView(R.layout.alert_gen_code);
        dialogCoupon_code.setCanceledOnTouchOutside(false);
        final TextView topic = (TextView) dialogCoupon_code.findViewById(R.id.txt_topic);
        TextView des = (TextView) dialogCoupon_code.findViewById(R.id.txt_des);
        TextView showcode = (TextView) dialogCoupon_code.findViewById(R.id.txt_code);
        TextView countdown = (TextView) dialogCoupon_code.findViewById(R.id.txt_countdown);

        topic.setVisibility(View.GONE);
        des.setText(store_name);
        showcode.setText(code);
        countdown.setText(date_expire);

        final Button btnOk = (Button) dialogCoupon_code.findViewById(R.id.btn_done);
        btnOk.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/Kanit-Light.ttf"));

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogCoupon_code.dismiss();
            }
        });

        dialogCoupon_code.show();
    }

    /**
     * Opens WebDetail with the reward URL and the rewards title in the bundle.
     * FLAG_ACTIVITY_NEW_TASK starts it in a new task when none fits.
     */
    private void webviewReward(String resp_url) {
        Bundle bundle = new Bundle();
        bundle.putString("url_post", resp_url);
        bundle.putString("title",getString(R.string.title_rewards));
        Intent in = new Intent(act, WebDetail.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        in.putExtras(bundle);
        startActivity(in);
    }

    /**
     * Scratch buffer for formatTime, overwritten on every call.
     */
    private String output;

    /**
     * The time_l parameter shadows the field and sets the timer length, while MyCount reads the
     * field. Both hold the same value when called from this file, since each caller assigns the
     * field just before.
     */
    private void showAlertCode(long time_l, final String only_code, String descriptions, final String result, String date_get, String date_exp) {

        dialogCode = new Dialog(ctx);
        Window window = dialogCode.getWindow();
        dialogCode.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (window != null)
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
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
        txt_seeagain = (TextView) dialogCode.findViewById(R.id.txt_seeagain);
        // The "see again" text is hidden in this dialog whatever the outcome.
        txt_seeagain.setVisibility(View.GONE);
        txt_date_start.setText(date_get);
        txt_date_exp.setText(date_exp);
        // The account line reads a global account number, not anything from the response.
        txt_acc_rw.setText(getString(R.string.profile_acc_no) + " " + Constant.ACCOUNT_NO);

        // Each tab button regenerates its view from the same code and shows only that layout;
        // status_code records the choice for later dialogs.
        button_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                status_code = "only_code";
                genOnlyCode(only_code);
                only_code_layout.setVisibility(View.VISIBLE);
                qr_code_layout.setVisibility(View.GONE);
                bar_code_layout.setVisibility(View.GONE);
            }
        });
        button_qrcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                status_code = "qr_code";
                txt_show_code.setText(only_code);
                qrGenerator(only_code);
                only_code_layout.setVisibility(View.GONE);
                qr_code_layout.setVisibility(View.VISIBLE);
                bar_code_layout.setVisibility(View.GONE);
            }
        });
        button_barcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                status_code = "bar_code";
                barcodeGenerator(only_code);
                txt_show_code.setText(only_code);
                only_code_layout.setVisibility(View.GONE);
                qr_code_layout.setVisibility(View.GONE);
                bar_code_layout.setVisibility(View.VISIBLE);
            }
        });



        // Any result other than "success" hides the tabs and the countdown and shows the
        // description as a failure line in the code view.
        switch (result) {
            case "success":
                // Restores the tab the user chose last, starting from the text code.
                checkStatusCode(status_code, only_code);
                break;
            default:
                li_tabs_code.setVisibility(View.GONE);
                li_get_code_alert.setBackgroundResource(android.R.color.transparent);
                txt_title.setText(act.getString(R.string.title_fail));
                txt_title.setTextSize(16);
                txt_code.setText("* " + descriptions);
                txt_code.setTextSize(20);
                li_time_countdown.setVisibility(View.GONE);
        }
        final Button btnOk = (Button) dialogCode.findViewById(R.id.btn_done);
        btnOk.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/Kanit-Light.ttf"));

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The timer was started only on success, and the dismiss listener cancels it again
                // in either case.
                if (result.equals("success")) {
                    counter.cancel();
                    dialogCode.dismiss();
                } else {
                    dialogCode.dismiss();
                }
            }
        });
        // The timer runs for time_l seconds and ticks once a second. It is started for a success
        // only, and it writes to the countdown views of the dialog built just above.
        counter = new MyCount(time_l * 1000, 1000);
        if (result.equals("success"))
            counter.start();

        dialogCode.show();

        // The listener is set after show, and it also covers dismissals that bypass the OK button,
        // such as the back key, so the timer stops writing to a closed dialog.
        dialogCode.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                counter.cancel();
            }
        });
    }

    /**
     * Always fills the text code first, then for the QR or barcode tab fires that button's click
     * so its listener draws the image and switches layouts. For "only_code" the layout visibility
     * is left as the dialog layout defines it.
     */
    private void checkStatusCode(String status_code, String code) {
        switch (status_code) {
            case "only_code":
                genOnlyCode(code);
                break;
            case "qr_code":
                genOnlyCode(code);
                button_qrcode.performClick();
                break;
            case "bar_code":
                genOnlyCode(code);
                button_barcode.performClick();
                break;
        }
    }

    /**
     * The title ends up as short_promote from the tapped row, because the second setText replaces
     * the success text.
     */
    private void genOnlyCode(String code) {
        txt_title_show_code.setVisibility(View.VISIBLE);

        li_get_code_alert.setVisibility(View.VISIBLE);
        txt_title.setText(act.getString(R.string.title_success));
        txt_title.setText(short_promote);
        txt_code.setText(code);
        txt_code.setTextColor(ContextCompat.getColor(ctx, R.color.colorPrimary));
        txt_code.setTextSize(25);
    }

    /**
     * Shows the store name as the title, then labelled username and password lines and the expiry
     * date; no timer is involved.
     */
    private void showAlertUserPass(String user, String pass, String store_name, String date_expire) {
        Dialog dialogUsePass = new Dialog(ctx);
        Window window = dialogUsePass.getWindow();
        dialogUsePass.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (window != null)
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogUsePass.setContentView(R.layout.alert_user_pass);
        dialogUsePass.setCanceledOnTouchOutside(false);

        TextView topic = (TextView) dialogUsePass.findViewById(R.id.txt_topic);
        TextView des1 = (TextView) dialogUsePass.findViewById(R.id.txt_des1);
        TextView des2 = (TextView) dialogUsePass.findViewById(R.id.txt_des2);
        TextView des3 = (TextView) dialogUsePass.findViewById(R.id.txt_des3);

        topic.setText(store_name);
        des1.setText(getString(R.string.username) + " : " + user);
        des2.setText(getString(R.string.str_in_edt_password) + " : " + pass);
        des3.setText(date_expire);


        Button btnOk = (Button) dialogUsePass.findViewById(R.id.btn_done);
        btnOk.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/Kanit-Light.ttf"));

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogUsePass.dismiss();
            }
        });

        dialogUsePass.show();
    }

    /**
     * Encodes the code as a QR image with low (L) error correction and UTF-8 text. Any exception
     * is logged under "QrGenerate" and leaves the image unchanged.
     */
    public void qrGenerator(String code) {
        try {
            WindowManager manager = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
            Display display = manager.getDefaultDisplay();

            Point point = new Point();
            display.getSize(point);

            Map<EncodeHintType, Object> hintMap = new HashMap<EncodeHintType, Object>();
            hintMap.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.L);
            createQRCode(code, "UTF-8", hintMap);

        } catch (Exception e) {
            Log.e("QrGenerate", e.getMessage());
        }
    }

    public void createQRCode(String Value, String charset, Map hintMap) {
        try {
            // The value is turned into bytes in the charset and back into a String before
            // encoding, and the matrix is requested at 500 by 500.
            BitMatrix matrix = new MultiFormatWriter().encode(new String(Value.getBytes(charset), charset), BarcodeFormat.QR_CODE, 500, 500, hintMap);

            int matrixWidth = matrix.getWidth();
            int matrixHeight = matrix.getHeight();
            // Pixels are stored row by row at y * width + x. A 500 by 500 matrix gives 250000
            // entries, black for set modules and white for the rest.
            int[] pixels = new int[matrixWidth * matrixHeight];
            for (int y = 0; y < matrixHeight; y++) {
                int offset = y * matrixWidth;
                for (int x = 0; x < matrixWidth; x++) {
                    pixels[offset + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(matrixWidth, matrixHeight, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, matrixWidth, 0, 0, matrixWidth, matrixHeight);
            ((ImageView) dialogCode.findViewById(R.id.qr_code)).setImageBitmap(bitmap);
        } catch (Exception e) {
            Log.e("QrGenerate", e.getMessage());
        }
    }

    public void barcodeGenerator(String code) {
        try {
            WindowManager manager = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
            Display display = manager.getDefaultDisplay();

            Point point = new Point();
            display.getSize(point);
            int width = point.x;
            int height = point.y;
            // The shorter screen side becomes the requested barcode width; on a 1080 by 1920
            // screen that is 1080.
            int smallerDimension = width < height ? width : height;

            Map<EncodeHintType, Object> hintMap = new HashMap<EncodeHintType, Object>();
            hintMap.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.L);
            createBarCode(code, "UTF-8", hintMap, smallerDimension, smallerDimension);

        } catch (Exception e) {
            Log.e("QrGenerate", e.getMessage());
        }
    }

    private void createBarCode(String value, String charset, Map hintMap, int width, int height) {
        try {
            // Encoded as CODE_128, asking for the given width and a fixed height of 300 pixels.
            BitMatrix matrix = new MultiFormatWriter().encode(new String(value.getBytes(charset), charset), BarcodeFormat.CODE_128, width,
                    300, hintMap);

            int matrixWidth = matrix.getWidth();
            int matrixHeight = matrix.getHeight();
            int[] pixels = new int[matrixWidth * matrixHeight];
            // Same row-major fill as createQRCode, with black for set bars and white for gaps.
            for (int y = 0; y < matrixHeight; y++) {
                int offset = y * matrixWidth;
                for (int x = 0; x < matrixWidth; x++) {
                    pixels[offset + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(matrixWidth, matrixHeight, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, matrixWidth, 0, 0, matrixWidth, matrixHeight);
            ((ImageView) dialogCode.findViewById(R.id.barcode)).setImageBitmap(bitmap);
        } catch (Exception e) {
            Log.e("QrGenerate", e.getMessage());
        }
    }

    /**
     * Generic one-button message dialog. Unlike the other dialogs it can be cancelled with back or
     * outside taps. descrip must not be null, because equals is called on it.
     */
    private void showAlertOnlyText(String result, String detail, String descrip) {
        Dialog dialogOnlyText = new Dialog(ctx);
        Window window = dialogOnlyText.getWindow();
        dialogOnlyText.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (window != null)
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogOnlyText.setContentView(R.layout.alert_with_one_btn);
        dialogOnlyText.setCancelable(true);
        TextView txtDescription = (TextView) dialogOnlyText.findViewById(R.id.txt_des);
        TextView txtDetailDescription = (TextView) dialogOnlyText.findViewById(R.id.txt_detail_descrip);

        txtDescription.setText(descrip);
        // An empty description hides the upper text, as used by the "upspeed" case.
        if (descrip.equals(""))
            txtDescription.setVisibility(View.GONE);

        txtDetailDescription.setVisibility(View.VISIBLE);
        // on failure the description is shown in place of the detail text
        if (result.equals("failed"))
            txtDetailDescription.setText(descrip);
        else
            txtDetailDescription.setText(detail);

        final Button btnOk = (Button) dialogOnlyText.findViewById(R.id.btn_done);
        btnOk.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/Kanit-Light.ttf"));

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogOnlyText.dismiss();
            }
        });
        dialogOnlyText.show();
    }

}
