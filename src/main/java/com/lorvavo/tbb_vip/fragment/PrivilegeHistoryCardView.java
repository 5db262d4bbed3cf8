/*
 * Shows a member's privilege or reward history as a list and, when an unexpired row is tapped,
 * fetches that row's code and shows it in a dialog. onCreateView picks a loader from the
 * "his_type" argument. LoadHistory or LoadRewardHistory fetch on a background thread and hand the
 * rows to setHistoryView, whose touch listener maps a tap to a row and starts LoadHistoryCode.
 * That task sends the first result row either to showAlertCode, a dialog with text, QR and Code
 * 128 tabs and a countdown, or to alertGetReward, which picks a text, coupon, login, web page or
 * failure view by code_type. Many widgets and values live in fields shared across these steps:
 * showAlertCode binds the dialog view fields that genOnlyCode, the image helpers and MyCount later
 * write to, and status_code keeps the last chosen tab so the next code dialog opens on it.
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
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.lorvavo.tbb_vip.adapter.VIPHistoryListAdapter;
import com.lorvavo.tbb_vip.init.Constant;
import com.lorvavo.tbb_vip.model.Member_model;
import com.lorvavo.tbb_vip.model.initModel;
import com.lorvavo.tbb_vip.model.vipNewModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Most state lives in package-level fields. The dialog widget fields below are rebound each time
 * showAlertCode builds a code dialog, so they always point at the latest dialog only.
 */
public class PrivilegeHistoryCardView extends Fragment {
    View rootView;
    FragmentActivity act;
    /**
     * member_id is set by the loaders. short_promote and store_name are copied from the tapped row
     * and later used as dialog titles. description is overwritten by each code load.
     */
    String member_id,description,history_type,short_promote,store_name;
    /**
     * Privilege rows. This stays null when no member id is found or the fetch returns null, and
     * that is what makes the loader show the empty message. The touch listener indexes it by
     * adapter position, so it must be the very list given to the adapter.
     */
    @Nullable
    ArrayList<HashMap<String, String>> HistoryList = null;
    /**
     * Reward rows, with the same null rule and the same link to adapter positions as HistoryList.
     */
    @Nullable
    ArrayList<HashMap<String, String>> RewardList = null;
    private RecyclerView mRecyclerView;
    private VIPHistoryListAdapter m_adapter;
    Context ctx;
    /**
     * Adapter position of the last tapped row.
     */
    int RecyclerViewItemPosition;
    TextView no_item ,txt_countdown, txt_title ,txt_code,txt_show_code,txt_date_start,txt_date_exp,
            txt_acc_rw,txt_desp,txt_seeagain,txt_title_show_code;
    LinearLayout li_tabs_code,li_get_code_alert,li_time_countdown;
    Dialog dialogCode,dialog;
    ProgressBar pgb_list;
    Button btn_priv,btn_reward;
    Typeface tf;
    /**
     * Remaining seconds of the last parsed code. MyCount.onTick reads it to choose between a live
     * countdown and a fixed zero time.
     */
    long time_l;
    /**
     * Timer of the current code dialog. Each showAlertCode replaces it, and it is cancelled when
     * that dialog is dismissed.
     */
    MyCount counter;
    private String output;
    /**
     * Tab last chosen in a code dialog: "only_code", "qr_code" or "bar_code". It outlives the
     * dialog, so checkStatusCode reopens the next successful code on the same tab.
     */
    String status_code="only_code";
    ImageButton button_code, button_qrcode, button_barcode;
    View only_code_layout, qr_code_layout, bar_code_layout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_messagebox, container, false);
        // Every later task and dialog uses these two cached references.
        act = getActivity();ctx = getContext();
        tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/Kanit-Light.ttf");

        // Must run before a loader starts, because both loaders' onPreExecute show pgb_list.
        findViewById(rootView);
        initModel.setUpToolBarWithBack(act, getResources().getString(R.string.title_history),"myFrag");

        // The fragment must be created with arguments that hold "his_type". A missing value makes
        // the equals call below throw.
        Bundle bundle = getArguments();
        assert bundle != null;
        history_type = bundle.getString("his_type");

        // "priv" selects privilege history. Any other value selects reward history, and it also
        // makes the touch listener read RewardList.
        if (history_type.equals("priv")){
            new LoadHistory().execute();
        }else{
            new LoadRewardHistory().execute();
        }



        return rootView;
    }
    /**
     * Binds the list widgets and gives the RecyclerView a vertical layout with dividers.
     * addItemDecoration adds another divider on every call, so this should run once per view.
     */
    private void findViewById(View rootView) {
        pgb_list        = (ProgressBar)rootView. findViewById( R.id.pgb_message );
        no_item         = (TextView)rootView. findViewById( R.id.txt_no_message );

        mRecyclerView   = (RecyclerView) rootView.findViewById(R.id.recycler_message);
        mRecyclerView.addItemDecoration(
                new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(ctx));





    }
    /**
     * Attaches a new adapter for list and installs the tap handler. The handler reads HistoryList
     * or RewardList according to history_type, not the list passed here, so the caller must pass
     * the field that matches history_type.
     */
    private void setHistoryView(ArrayList<HashMap<String, String>> list) {
        m_adapter = new VIPHistoryListAdapter(mRecyclerView, ctx, list,act);
        mRecyclerView.setAdapter(m_adapter);
        mRecyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            //create gestureListener
            GestureDetector gestureDetector = new GestureDetector(act , new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }
            });
            @Override
            public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {

                // Finds the row under the touch. Touches over empty space give null, and the event
                // is passed on.
                rootView = recyclerView.findChildViewUnder(motionEvent.getX() , motionEvent.getY());
                // Returning true after a tap claims the gesture, so the RecyclerView does not also
                // handle it. Every other event returns false.
                if (rootView != null && gestureDetector.onTouchEvent(motionEvent)) {

                    RecyclerViewItemPosition = recyclerView.getChildAdapterPosition(rootView);

                    // A privilege row opens its code only when is_expire is "N". An expired row
                    // does nothing, but the tap is still consumed.
                    if (history_type.equals("priv")){
                        String partner_id = HistoryList.get(RecyclerViewItemPosition).get("partner_id");
                        String history_id = HistoryList.get(RecyclerViewItemPosition).get("history_id");
                        short_promote = HistoryList.get(RecyclerViewItemPosition).get("short_promote");
                        store_name = HistoryList.get(RecyclerViewItemPosition).get("store_name");

                        String isExpire = HistoryList.get(RecyclerViewItemPosition).get("is_expire");

                        /*No expire*/
                        if (isExpire.equals("N")) {
                            // Arguments are positional: id, history_id, type. Here the type is
                            // history_type, which is "priv".
                            new LoadHistoryCode().execute(partner_id, history_id, history_type);
                        }
                    }else{
                        String vip_id = RewardList.get(RecyclerViewItemPosition).get("vip_id");
                        String history_id = RewardList.get(RecyclerViewItemPosition).get("history_id");
                        short_promote = RewardList.get(RecyclerViewItemPosition).get("short_promote");
                        store_name = RewardList.get(RecyclerViewItemPosition).get("store_name");
                        String isExpire = RewardList.get(RecyclerViewItemPosition).get("is_expire");
                        // Reward rows must carry both is_expire and process_wording, because
                        // equals is called on each of them.
                        String processWording = RewardList.get(RecyclerViewItemPosition).get("process_wording");

                        /*No expire*/
                        if (isExpire.equals("N")) {
                            // A reward opens only while it is unexpired and its process_wording is
                            // empty. Any wording blocks the tap.
                            if(processWording.equals("")) {
                                // The type "reward" sends LoadHistoryCode to the reward code call.
                                new LoadHistoryCode().execute(vip_id, history_id, "reward");
                            }
                        }
                    }

                    return true;

                }

                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {}

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean b) {}

        });
    }
    /**
     * Loads the privilege history off the UI thread. The result goes through the HistoryList
     * field, not through the task result.
     */
    private class LoadHistory extends AsyncTask<Void, Void, Void>
    {
        protected void onPreExecute () {
            pgb_list.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }
        protected Void doInBackground(Void... arg0) {
            // A null member id skips the fetch and leaves HistoryList null, so the empty message
            // shows.
            member_id = Member_model.getMember_id(act);
            if (member_id != null){
                HistoryList = new ArrayList<HashMap<String, String>>();
                HistoryList  = vipNewModel.getHistoryPrivilege(member_id,  ctx);
            }
            return null;
        }
        protected void onPostExecute (Void arg) {
            pgb_list.setVisibility(View.GONE);

            // Only null counts as no history. An empty list hides the message and shows an empty
            // RecyclerView.
            if (HistoryList != null) {
                no_item.setVisibility(View.GONE);
                setHistoryView(HistoryList);
            } else {
                no_item.setVisibility(View.VISIBLE);
                no_item.setText(act.getString(R.string.no_res_his_priv));
            }
        }
    }
    /**
     * Same flow as LoadHistory, for rewards, using RewardList and the no-reward message.
     */
    private class LoadRewardHistory extends AsyncTask<Void, Void, Void>
    {
        protected void onPreExecute () {
            pgb_list.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }
        protected Void doInBackground(Void... arg0) {
            member_id = Member_model.getMember_id(act);
            if(member_id != null) {
                RewardList = new ArrayList<HashMap<String, String>>();
                RewardList = vipNewModel.getHistoryReward(member_id, ctx);
            }
            return null;
        }
        protected void onPostExecute (Void arg) {
            pgb_list.setVisibility(View.GONE);

            if (RewardList != null) {
                no_item.setVisibility(View.GONE);
                setHistoryView(RewardList);
            } else {
                no_item.setVisibility(View.VISIBLE);
                no_item.setText(act.getString(R.string.no_res_his_rew));
            }
        }
    }
    /**
     * Fetches the code for one history entry and opens the matching dialog. The response is kept
     * in HistoryCodeList, and doInBackground always returns null, so onPostExecute ignores its
     * argument.
     */
    private class LoadHistoryCode extends AsyncTask<String, Void, ArrayList<String>>
    {
        ArrayList<HashMap<String, String>> HistoryCodeList = null;
        protected ArrayList<String> doInBackground(String... arg0) {
            String partner_id      = arg0[0];
            String history_id      = arg0[1];
            String type             = arg0[2];
            HistoryCodeList = new ArrayList<HashMap<String, String>>();

            // Any type other than "priv" uses the reward call, with the first argument taken as
            // the reward id.
            if (type.equals("priv")) {
                HistoryCodeList = vipNewModel.getHistortyCodePrivilege(partner_id,history_id);

            }else{
                HistoryCodeList = vipNewModel.getHistortyCodeReward(partner_id,history_id);
            }
            return null;
        }
        protected void onPostExecute (ArrayList<String> arg) {

            // A non-null response must hold at least one row, and only row 0 is read.
            if (HistoryCodeList != null) {
                String time_remain_second = HistoryCodeList.get(0).get("time_remain_second");
                String cnt_type = HistoryCodeList.get(0).get("cnt_type");
                String date_start = HistoryCodeList.get(0).get("date_start");
                String date_expire = HistoryCodeList.get(0).get("date_expire");

                // parseLong throws NumberFormatException on a null or non-numeric value. The
                // parsed number is in seconds; showAlertCode gives MyCount milliseconds.
                time_l = Long.parseLong(time_remain_second);
                // The dialog is chosen by cnt_type from the response, not by the type the request
                // was made with. Any value other than "priv" goes to alertGetReward, which reads
                // the same list again.
                if (cnt_type.equals("priv")) {
                    String result = HistoryCodeList.get(0).get("result");
                    String text_code = HistoryCodeList.get(0).get("code_text");
                    description = HistoryCodeList.get(0).get("description");
                    showAlertCode(time_l,text_code, description, result, date_start, date_expire);
                }else {
                    alertGetReward(HistoryCodeList);
                }
            }else{
                Toast.makeText(ctx, "Cannot generate code , Please try again.", Toast.LENGTH_LONG).show();
            }
        }
    }
    /**
     * Restores the tab kept in status_code once a successful code dialog is built. Each case first
     * fills the plain code view. For QR or barcode it then calls performClick, so that tab's own
     * listener makes the image and switches layouts. This works only because showAlertCode sets
     * those listeners before it calls here. An unmatched value changes nothing.
     */
    private void checkStatusCode(String status_code, String text_code){
        switch (status_code) {
            case "only_code":
                genOnlyCode(text_code);
                break;
            case "qr_code":
                genOnlyCode(text_code);
                button_qrcode.performClick();
                break;
            case "bar_code":
                genOnlyCode(text_code);
                button_barcode.performClick();
                break;
        }
    }

    /**
     * Writes into the code dialog's field views, so showAlertCode must have bound them first. The
     * title ends up as short_promote from the last tapped row. The code is shown in the primary
     * color at size 25 in scaled pixels.
     */
    private void genOnlyCode(String text_code){

        txt_title_show_code.setVisibility(View.VISIBLE);
        li_get_code_alert.setVisibility(View.VISIBLE);
        /*Title*/
        txt_title.setText(act.getString(R.string.title_success));
        txt_title.setText(short_promote);
        /*Code*/
        txt_code.setText(text_code);
        txt_code.setTextColor(ContextCompat.getColor(ctx, R.color.colorPrimary));
        txt_code.setTextSize(25);
    }
    /**
     * Builds a QR code for text_code with error correction level L. The image is always requested
     * at 500 by 500 pixels, whatever the screen size. A failure is logged and leaves the image as
     * it was.
     */
    public void qrGenerator(String text_code) {
        try {
            WindowManager manager = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
            Display display = manager.getDefaultDisplay();
            Point point = new Point();
            display.getSize(point);

            Map<EncodeHintType,Object> map = new HashMap<EncodeHintType,Object>();
            map.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.L);
            createQRCode(text_code, "UTF-8", map );
        } catch (Exception e) {
            Log.e("QrGenerate", e.getMessage());
        }
    }
    public void createQRCode(String str, String charset, Map hintMap ) {
        try {
            MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
            // Encodes the text after a round trip through the charset's bytes, into a matrix
            // requested at 500 by 500.
            BitMatrix bitMatrix = multiFormatWriter.encode(new String(str.getBytes(charset), charset),
                    BarcodeFormat.QR_CODE, 500, 500, hintMap);
            // The size is read back from the matrix so the pixel array matches what the writer
            // produced.
            int width = bitMatrix.getWidth();
            int height = bitMatrix.getHeight();
            // Row-major buffer: pixel (x, y) sits at y * width + x. With width 500, (3, 2) is at
            // index 1003.
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                int offset = y * width;
                for (int x = 0; x < width; x++) {
                    pixels[offset + x] = bitMatrix.get(x, y) ?
                            Color.BLACK:Color.WHITE;
                }
            }
            // Set bits become black and clear bits white. The bitmap goes into the qr_code view of
            // the current dialogCode, so a code dialog must exist before this runs.
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            ((ImageView)dialogCode.findViewById(R.id.qr_code)).setImageBitmap(bitmap);
        } catch (Exception e) {
            Log.e("QrGenerate", e.getMessage());
        }
    }
    /**
     * Requests a Code 128 barcode as wide as the screen's shorter side. For example, on a 1080 by
     * 1920 screen, smallerDimension is 1080.
     */
    public void barcodeGenerator(String text_code) {
        try {
            WindowManager manager = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
            Display display = manager.getDefaultDisplay();
            Point point = new Point();
            display.getSize(point);
            int width = point.x;
            int height = point.y;
            int smallerDimension = width < height ? width : height;

            Map<EncodeHintType,Object> map = new HashMap<EncodeHintType,Object>();
            map.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.L);
            createBarCode(text_code, "UTF-8", map ,  smallerDimension, smallerDimension );
        } catch (Exception e) {
            Log.e("QrGenerate", e.getMessage());
        }
    }
    /**
     * Same pixel conversion as createQRCode, but with Code 128 at width w and height 300. The
     * result fills the barcode view of dialogCode.
     */
    private void createBarCode(String str, String charset, Map hintMap , int QRcodeSize , int w) {
        try {
            MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
            BitMatrix bitMatrix = multiFormatWriter.encode(new String(str.getBytes(charset), charset),
                    BarcodeFormat.CODE_128, w, 300, hintMap);
            int width = bitMatrix.getWidth();
            int height = bitMatrix.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                int offset = y * width;
                for (int x = 0; x < width; x++) {
                    pixels[offset + x] = bitMatrix.get(x, y) ?
                            Color.BLACK:Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            ((ImageView)dialogCode.findViewById(R.id.barcode)).setImageBitmap(bitmap);

        } catch (Exception e) {
            Log.e("QrGenerate", e.getMessage());
        }
    }
    /**
     * Shows a reward's code in the form named by code_type in the first row. result must be
     * non-null. code_type must be non-null too unless result is "failed", because a switch on a
     * null string throws. An unknown code_type shows nothing.
     */
    private void alertGetReward(ArrayList<HashMap<String, String>>  history_code_list){
        if (history_code_list!=null) {
            String code_type = history_code_list.get(0).get("code_type");
            String result = history_code_list.get(0).get("result");
            description = history_code_list.get(0).get("description");
            String time_remain_second = history_code_list.get(0).get("time_remain_second");
            String date_start = history_code_list.get(0).get("date_start");
            String date_expire = history_code_list.get(0).get("date_expire");

            // Same value as parsed in LoadHistoryCode. Every reward code needs a numeric
            // time_remain_second, whatever its type.
            time_l = Long.parseLong(time_remain_second);

            // A failed result overrides the type, so any failure shows the text dialog whatever
            // code_type says.
            if (result.equals("failed")) code_type = "failed";
            switch (code_type) {
                case "code":
                    String text_code = history_code_list.get(0).get("code_text");
                    showAlertCode(time_l, text_code, description, result, date_start, date_expire);
                    break;
                case "user_pass":
                    String username = history_code_list.get(0).get("resp_user");
                    String password = history_code_list.get(0).get("resp_pass");
                    // The dialog title is the tapped row's store_name, and its last line is the
                    // expiry date.
                    showAlertUserPass(username, password, store_name, date_expire);
                    break;
                case "web_view":
                    String url_ = history_code_list.get(0).get("resp_url");

                    webviewReward(url_);
                    break;
                case "coupon":
                    text_code = history_code_list.get(0).get("code_text");

                    // store_name fills the description slot and the expiry date fills the
                    // countdown slot. No timer runs for a coupon.
                    showAlertCoupon(text_code, store_name, date_expire);
                    break;
                case "wording":
                    String resp_word = history_code_list.get(0).get("resp_word");
                    showAlertOnlyText(result,resp_word, description);
                    break;
                case "item":
                    resp_word = history_code_list.get(0).get("resp_word");
                    showAlertOnlyText(result,resp_word, description);
                    break;
                case "upspeed":
                    String redeem_start_date = history_code_list.get(0).get("redeem_start_date");
                    // Three lines: date_start, redeem_start_date, date_expire. The empty
                    // description hides the upper text view in showAlertOnlyText.
                    String update_detail = date_start+"\n"+redeem_start_date+"\n"+date_expire;
                    showAlertOnlyText(result,update_detail, "");
                    break;
                case "failed":
                    // Passing "failed" makes showAlertOnlyText swap detail for description, so the
                    // result word itself is never shown.
                    showAlertOnlyText("failed",result, description);
                    break;
            }
        }
    }
    /**
     * One-button dialog with description in the upper view and detail in the lower view. An empty
     * description hides the upper view. When result is "failed", detail is replaced by
     * description. Unlike the other dialogs here, it is cancelable.
     */
    private void showAlertOnlyText(String result,String detail ,String description){
        final Dialog dialog = new Dialog(ctx);
        Window window = dialog.getWindow();
        // requestWindowFeature must come before setContentView, or Android throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (window!=null) window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.setContentView(R.layout.alert_with_one_btn);
        dialog.setCancelable(true);

        TextView txt_detail = (TextView) dialog.findViewById(R.id.txt_des);
        TextView txt_description = (TextView) dialog.findViewById(R.id.txt_detail_descrip);

        txt_detail.setText(description);
        if (description.equals("")) txt_detail.setVisibility(View.GONE);
        txt_description.setVisibility(View.VISIBLE);
        if (result.equals("failed"))detail = description;
        txt_description.setText(detail);

        Button btn_done = (Button) dialog.findViewById(R.id.btn_done);
        btn_done.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/Kanit-Light.ttf"));
        btn_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }
    /**
     * The local views shadow the fragment fields of the same names, so this dialog leaves the code
     * dialog's views and MyCount untouched. A touch outside does not close it.
     */
    private void showAlertCoupon( String coupon_code, String description , String date_expire) {
        final Dialog dialog = new Dialog(ctx);
        Window window = dialog.getWindow();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (window != null)
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.alert_gen_code);
        dialog.setCanceledOnTouchOutside(false);

        TextView txt_title = (TextView) dialog.findViewById(R.id.txt_topic);
        TextView txt_des = (TextView) dialog.findViewById(R.id.txt_des);
        TextView txt_code = (TextView) dialog.findViewById(R.id.txt_code);
        TextView txt_countdown = (TextView) dialog.findViewById(R.id.txt_countdown);

        txt_title.setVisibility(View.GONE);
        txt_des.setText(description);
        txt_code.setText(coupon_code);
        txt_countdown.setText(date_expire);

        Button btn_done = (Button) dialog.findViewById(R.id.btn_done);
        btn_done.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/Kanit-Light.ttf"));
        btn_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();

    }
    /**
     * alertGetReward passes store_name as title and the expiry date as description. The local
     * views shadow nothing the timer uses.
     */
    private void showAlertUserPass(String username, String password, String title, String description){
        final Dialog dialog = new Dialog(ctx);
        Window window = dialog.getWindow();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (window!=null) window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.setContentView(R.layout.alert_user_pass);
        dialog.setCanceledOnTouchOutside(false);

        TextView txt_title2 = (TextView) dialog.findViewById(R.id.txt_topic);
        TextView txt_detail1 = (TextView) dialog.findViewById(R.id.txt_des1);
        TextView txt_detail2 = (TextView) dialog.findViewById(R.id.txt_des2);
        TextView txt_detail3 = (TextView) dialog.findViewById(R.id.txt_des3);

        txt_title2.setText(title);
        txt_detail1.setText(getString(R.string.username)+" : "+username);
        txt_detail2.setText(getString(R.string.str_in_edt_password)+" : "+password);
        txt_detail3.setText(description);

        Button btn_done = (Button) dialog.findViewById(R.id.btn_done);
        btn_done.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/Kanit-Light.ttf"));
        btn_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }
    /**
     * Opens the reward URL in WebDetail. The URL and the rewards title travel as extras named
     * url_post and title.
     */
    private void webviewReward(String url_post){
        Bundle bundle = new Bundle();

        bundle.putString("url_post", url_post);
        bundle.putString("title",  getString(R.string.title_rewards));

        Intent mIntent = new Intent(act, WebDetail.class);
        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mIntent.putExtras(bundle);
        startActivity(mIntent);
    }
    /**
     * Each call replaces dialogCode and counter and rebinds every dialog view field, so the
     * helpers and MyCount then write to this dialog. The description parameter shadows the field,
     * and MyCount.onFinish reads the field, not this parameter.
     */
    private void showAlertCode( final long time_lo, final String text_code, String description, final String result, String start, String expire) {
        dialogCode = new Dialog(ctx);
        Window window = dialogCode.getWindow();
        dialogCode.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (window != null)
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogCode.setContentView(R.layout.alert_qr_bar_code);
        dialogCode.setCanceledOnTouchOutside(false);

        txt_countdown        =   (TextView)dialogCode. findViewById( R.id.txt_countdown);
        txt_title            =   (TextView)dialogCode. findViewById( R.id.txt_topic);
        txt_code             =   (TextView)dialogCode. findViewById( R.id.txt_code);

        li_get_code_alert    =   (LinearLayout)dialogCode. findViewById( R.id.li_get_code_alert);
        li_time_countdown    =   (LinearLayout)dialogCode. findViewById( R.id.li_time_coutdown);
        li_tabs_code     =   (LinearLayout)dialogCode. findViewById( R.id.li_tabs_code);

        only_code_layout     =   dialogCode. findViewById( R.id.layout_vip_code);
        qr_code_layout       =   dialogCode. findViewById( R.id.layout_vip_qrcode);
        bar_code_layout      =   dialogCode. findViewById( R.id.layout_vip_barcode);

        button_code             = (ImageButton)dialogCode.findViewById(R.id.button_code);
        button_qrcode            = (ImageButton)dialogCode.findViewById(R.id.button_qrcode);
        button_barcode     = (ImageButton)dialogCode.findViewById(R.id.button_barcode);

        txt_title_show_code     =   (TextView)dialogCode. findViewById( R.id.txt_show_code_for_getcode);
        txt_show_code           =   (TextView)dialogCode. findViewById( R.id.txt_show_code);
        txt_date_start          =   (TextView)dialogCode. findViewById( R.id.txt_get_date);
        txt_date_exp            =   (TextView)dialogCode. findViewById( R.id.txt_exp_date);
        txt_acc_rw            =   (TextView)dialogCode. findViewById( R.id.txt_acc_rw);
        txt_seeagain            =   (TextView)dialogCode. findViewById( R.id.txt_seeagain);
        // The dates come straight from the response, and the account line joins a label with
        // Constant.ACCOUNT_NO.
        txt_seeagain.setVisibility(View.GONE);

        txt_date_start.setText(start);
        txt_date_exp.setText(expire);
        txt_acc_rw.setText(getString(R.string.profile_acc_no)+" "+ Constant.ACCOUNT_NO);

        // Each of the three tab listeners shows exactly one of the three layouts and records its
        // tab in status_code. They capture text_code, so they keep using this dialog's code.
        button_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                status_code= "only_code";
                genOnlyCode(text_code);
                only_code_layout.setVisibility(View.VISIBLE);qr_code_layout.setVisibility(View.GONE);bar_code_layout.setVisibility(View.GONE);
            }
        });
        button_qrcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                status_code="qr_code";
                // The QR tab also shows the code as text under the image.
                txt_show_code.setText(text_code);
                qrGenerator(text_code);
                only_code_layout.setVisibility(View.GONE);qr_code_layout.setVisibility(View.VISIBLE);bar_code_layout.setVisibility(View.GONE);
            }
        });
        button_barcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                status_code="bar_code";
                barcodeGenerator(text_code);
                txt_show_code.setText(text_code);
                only_code_layout.setVisibility(View.GONE);qr_code_layout.setVisibility(View.GONE);bar_code_layout.setVisibility(View.VISIBLE);
            }
        });

        // result must be non-null. Any value other than "success" gets the failure layout, with no
        // tabs and no countdown.
        switch (result){
            case "success":
                checkStatusCode(status_code,text_code);
                break;
            default:
                li_tabs_code.setVisibility(View.GONE);
                li_get_code_alert.setBackgroundResource(android.R.color.transparent);
                /*Title*/
                txt_title.setText(act.getString(R.string.title_fail));
                txt_title.setTextSize(16);
                 /*Description*/
                txt_code.setText("* " + description);
                txt_code.setTextSize(20);

                li_time_countdown.setVisibility(View.GONE);
                break;
        }

        Button btn_done = (Button) dialogCode.findViewById(R.id.btn_done);
        btn_done.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/Kanit-Light.ttf"));
        btn_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a successful dialog started the counter. The dismiss listener cancels it
                // again in every case.
                if (result.equals("success")){
                    counter.cancel();
                    dialogCode.dismiss();
                }else {
                    dialogCode.dismiss();
                }
            }
        });


        // Ticks every 1000 ms from time_lo seconds. For example, 90 gives about 90 ticks,
        // starting near "00:01:30".
        counter  = new MyCount(time_lo * 1000, 1000);
        // The timer is built for every result so the dismiss listener can always cancel it, but it
        // runs only on success.
        if (result.equals("success")) counter.start();

        dialogCode.show();
        // Cancelling on any dismissal, including the back key, stops ticks from writing to the
        // views of a closed dialog.
        dialogCode.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                counter.cancel();
            }
        });

    }
    /**
     * Writes into txt_countdown and li_time_countdown, which point at the views of the latest
     * dialogCode.
     */
    public class MyCount extends CountDownTimer {
        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * Shows the description field of the code last loaded, privilege or reward.
         */
        public void onFinish() {
            txt_countdown.setVisibility(View.VISIBLE);
            txt_countdown.setText(description);
            li_time_countdown.setVisibility(View.GONE);
        }

        /**
         * A zero time_l shows a fixed "00:00:00" instead of the remaining time. time_l is the
         * shared field, so it reflects the last code parsed.
         */
        public void onTick(long millisUntilFinished) {
            String result = "";

            if (time_l != 0){
                li_time_countdown.setVisibility(View.VISIBLE);
                result = formatTime(millisUntilFinished);
                txt_countdown.setText(getString(R.string.time_remain)+" "+result);
            }else{
                txt_countdown.setText("00:00:00");
            }
        }
    }
    /**
     * Formats milliseconds as hh:mm:ss, dropping any part of a second, and also stores the text in
     * output. For example, 3,725,000 ms gives 3725 s, 62 min and 1 h, so the result is "01:02:05".
     */
    public String formatTime(long millis) {

        output = "";
        long seconds = millis / 1000;
        long minutes = seconds / 60;
        long hours = minutes / 60;

        String secondsStr   = seconds   % 60 + "";
        String minutesStr   = minutes   % 60 + "";
        String hoursStr     = hours     + "";

        System.out.println( minutesStr);

        //singledigits
        if (seconds   % 60 < 10){ secondsStr = "0"+secondsStr;}
        if (minutes   % 60 < 10){ minutesStr = "0"+minutesStr;}
        if (hours     < 10){ hoursStr   = "0"+hoursStr;}

        output = hoursStr + ":" + minutesStr + ":" + secondsStr;

        return output;
    }
}
