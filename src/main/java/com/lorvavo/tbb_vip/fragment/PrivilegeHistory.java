/*
 * Shows a member's privilege history or reward history in one list and, when a still-valid row is
 * tapped, fetches that row's code details and shows them in a dialog. LoadHistory and
 * LoadRewardHistory fetch a list through vipNewModel by member id on an AsyncTask, bind it to a
 * HistoryAdapter and install a click listener. That listener starts LoadHistoryCode with the row's
 * ids and a "priv" or "reward" kind. LoadHistoryCode sends the first returned row to showAlertCode
 * for privileges, or to alertGetReward, which picks a dialog by code_type. The code dialog keeps
 * its views in fields that genOnlyCode, the code generators and MyCount also use, so showAlertCode
 * must run before any of them touch those views.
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

public class PrivilegeHistory extends Fragment{

    /**
     * Host activity and context, captured in onCreateView and used for strings, dialogs, adapters
     * and intents.
     */
    FragmentActivity act;
    Context ctx;
    /**
     * member_id is set by each list loader. short_promote and store_name come from the last tapped
     * row and are read later by genOnlyCode and the coupon and user/pass dialogs. description
     * holds the text MyCount.onFinish shows.
     */
    String member_id,description, short_promote, store_name;
    Typeface tf;

    /**
     * Views of the list page, bound once in findViewById.
     */
    FrameLayout frameLayout;
    TextView no_item, textv_title_vip,txt_desp;
    Button btn_priv, btn_reward;
    ProgressBar pgb_list;
    ListView lv;
    View rootView;

    //Alert Code
    Dialog dialog, dialogCode;
    /**
     * Views inside dialogCode, bound again on every showAlertCode call, so they always point at
     * the dialog built last. MyCount also writes txt_countdown and li_time_countdown.
     */
    TextView txt_title, txt_code, txt_countdown, txt_date_start, txt_date_exp, txt_acc_rw
            , txt_show_code, txt_seeagain, txt_title_show_code;

    LinearLayout li_get_code_alert,li_time_countdown,li_tabs_code;

    /**
     * Privilege rows, one map per row. Stays null until a LoadHistory finishes, and a null result
     * shows the empty message instead of the list.
     */
    @Nullable
    ArrayList<HashMap<String, String>> HistoryList = null;

    /**
     * Reward rows, handled the same way as HistoryList but by LoadRewardHistory.
     */
    @Nullable
    ArrayList<HashMap<String, String>> RewardList = null;

    /**
     * Seconds left on the shown code, parsed from time_remain_second. MyCount.onTick shows
     * 00:00:00 while it is zero.
     */
    long time_l;
    private String output;
    /**
     * Countdown for the current code dialog. A new one is made on each showAlertCode call, and the
     * dialog's dismiss listener cancels it.
     */
    MyCount counter;

    //Tabs with Button
    ImageButton button_code, button_qrcode, button_barcode;
    /**
     * The three tab panes of the code dialog. The tab listeners in showAlertCode make exactly one
     * of them visible.
     */
    View only_code_layout,qr_code_layout,bar_code_layout;
    /**
     * Last tab chosen. The field lives as long as the fragment, so the success path of a later
     * showAlertCode replays it through checkStatusCode and the new dialog opens on that tab.
     */
    String status_code = "only_code";



    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Sets act, ctx and tf before findViewById, because that method applies tf to the buttons. It
     * then starts LoadHistory, so the privilege list is the one shown first.
     */
    @Override
    public View onCreateView( LayoutInflater inflater,  ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_history_privilege, container, false);

        act = getActivity();
        ctx = getContext();
        tf = Typeface.createFromAsset(getContext().getAssets(),"fonts/Kanit-Light.ttf");

        // Must come before LoadHistory.execute, since its onPreExecute runs at once on this thread
        // and uses pgb_list and textv_title_vip.
        findViewById(rootView);
        initModel.setUpToolBarWithBack(act,getResources().getString(R.string.title_history),"myFrag");


        new LoadHistory().execute();

        return rootView;
    }

    /**
     * Binds the list page views and wires the two tab buttons. Each click starts a new loader,
     * which replaces the list and its click listener when it finishes.
     */
    private void findViewById(View rootView){
        lv = (ListView)rootView.findViewById(R.id.listv_vip_normal);
        pgb_list = (ProgressBar)rootView.findViewById(R.id.pgb_vip);
        no_item = (TextView)rootView.findViewById(R.id.txt_noshop);
        frameLayout = (FrameLayout)rootView.findViewById(R.id.content_normal);
        btn_priv = (Button)rootView.findViewById(R.id.button_priv_history);
        btn_reward = (Button)rootView.findViewById(R.id.button_reward_history);

        btn_priv.setTypeface(tf);
        btn_reward.setTypeface(tf);

        textv_title_vip = (TextView)rootView.findViewById(R.id.textv_title_vip);
        textv_title_vip.setText(getResources().getString(R.string.title_history));

        btn_priv.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view){
                new LoadHistory().execute();
            }
        });

        btn_reward.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view){
                new LoadRewardHistory().execute();
            }
        });

    }

    /**
     * Turns a millisecond count into H:MM:SS, each part padded to two digits. For 3725000 ms:
     * seconds=3725, minutes=62, hours=1, then 3725%60=5 and 62%60=2, giving "01:02:05". Hours are
     * not wrapped, so 100 hours prints as "100". The result is also left in the output field.
     */
    public String formatTime(long millis){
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
        if(seconds < 10)
            secondsD = "0" + seconds;
        if(minutes < 10 )
            minutesD = "0" + minutes;
        if(hours < 10 )
            hoursD = "0" + hours;

        output = hoursD + ":" +minutesD + ":" +secondsD ;
        return output;
    }

    /**
     * Shows the plain-code section of the current dialogCode. Of the two setText calls on
     * txt_title, the second one wins, so the title shows short_promote from the tapped row.
     */
    private void genOnlyCode(String code){

        txt_title_show_code.setVisibility(View.VISIBLE);
        li_get_code_alert.setVisibility(View.VISIBLE);

        txt_title.setText(act.getString(R.string.title_success));
        txt_title.setText(short_promote);
        txt_code.setText(code);
        txt_code.setTextColor(ContextCompat.getColor(ctx, R.color.colorPrimary));
        // The value 25 is in scaled pixels, the default unit of TextView.setTextSize(float).
        txt_code.setTextSize(25);
    }

    /**
     * Asks for error correction level L and encodes the text as UTF-8 through createQRCode. Any
     * exception is logged, and the dialog then keeps its previous image.
     */
    public void qrGenerator(String message){
        try{
            WindowManager manager = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
            Display display = manager.getDefaultDisplay();

            Point point = new Point();
            display.getSize(point);

            Map<EncodeHintType, ErrorCorrectionLevel> hintMap = new HashMap<>();

            hintMap.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.L);

            createQRCode(message,"UTF-8",hintMap);

        }catch(Exception e){
            Log.e("QrGenerate",e.getMessage());
        }

    }

    /**
     * Encodes the message as a QR matrix of about 500 by 500 and draws it into the qr_code view of
     * dialogCode.
     */
    public void createQRCode(String message, String charecterSet, Map paramEncodeHintTypes){
        try{
            // Converts the text to bytes in the given charset and back, so characters that charset
            // cannot hold are replaced before encoding.
            String qrData = new String(message.getBytes(charecterSet), charecterSet);

            int qrCodeSize = 500;
            BitMatrix bitMatrix = new MultiFormatWriter().encode(qrData, BarcodeFormat.QR_CODE,
            qrCodeSize,qrCodeSize, paramEncodeHintTypes);

            int bitMatrixWidth = bitMatrix.getWidth();
            int bitMatrixHeight = bitMatrix.getHeight();

            // Pixels are stored row by row: (x, y) maps to y*width+x, so with width 500 the point
            // (3, 2) lands at index 1003.
            int[] pixels = new int[bitMatrixWidth*bitMatrixHeight];

            for(int y=0; y < bitMatrixHeight; y++){

                int offset = y * bitMatrixWidth;

                for (int x = 0; x < bitMatrixWidth; x++)
                {
                   pixels[offset + x] = bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }

            }
            Bitmap qrBitmap = Bitmap.createBitmap(bitMatrixWidth,bitMatrixHeight,Bitmap.Config.ARGB_8888);

            // The stride equals the matrix width, which matches the row-by-row layout of pixels.
            qrBitmap.setPixels(pixels,0,bitMatrixWidth,0,0,bitMatrixWidth,bitMatrixHeight);


           // Change imageQRCode to selected ImageView in Alert
            ImageView imageQRCode = (ImageView)dialogCode.findViewById(R.id.qr_code);
            // Runs only from the tab listeners set up in showAlertCode, so dialogCode is already
            // set.
            imageQRCode.setImageBitmap(qrBitmap);


        }catch(Exception e){
            Log.e("QrGenerate",e.getMessage());
        }
    }


    /**
     * Takes the smaller screen side and passes it as both size arguments. On a 1080x1920 display
     * that gives 1080.
     */
    public void barcodeGenerator(String message){
        try{
            WindowManager manager = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
            Display display = manager.getDefaultDisplay();

            Point point = new Point();
            display.getSize(point);

            int width = point.x;
            int height = point.y;
            // Display.getSize fills point with the size in pixels, so smallerDimension is in
            // pixels.
            int smallerDimension = width < height? width : height;

            Map<EncodeHintType, ErrorCorrectionLevel> hintMap = new HashMap<>();

            hintMap.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.L);

            createBarCode(message,"UTF-8",hintMap,smallerDimension,smallerDimension);

        }catch(Exception e){
            Log.e("QrGenerate",e.getMessage());
        }

    }

    /**
     * Encodes the message as a CODE_128 barcode and draws it into the barcode view of dialogCode.
     * The requested width is paramHeight and the height is fixed at 300, so with 1080 from
     * barcodeGenerator the matrix is asked to be 1080 by 300.
     */
    private void createBarCode(String message, String charecterSet,Map paramEncodeHintTypes,int paramWidth,int paramHeight){
        try{
            String qrData = new String(message.getBytes(charecterSet), charecterSet);

            int codeSize = 300;
            BitMatrix bitMatrix = new MultiFormatWriter().encode(qrData, BarcodeFormat.CODE_128,
                    paramHeight,codeSize, paramEncodeHintTypes);

            int bitMatrixWidth = bitMatrix.getWidth();
            int bitMatrixHeight = bitMatrix.getHeight();

            int[] pixels = new int[bitMatrixWidth*bitMatrixHeight];

            for(int y=0; y < bitMatrixHeight; y++){

                int offset = y * bitMatrixWidth;

                for (int x = 0; x < bitMatrixWidth; x++)
                {
                    pixels[offset + x] = bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }

            }
            Bitmap qrBitmap = Bitmap.createBitmap(bitMatrixWidth,bitMatrixHeight,Bitmap.Config.ARGB_8888);

            qrBitmap.setPixels(pixels,0,bitMatrixWidth,0,0,bitMatrixWidth,bitMatrixHeight);


            // Change imageQRCode to selected ImageView in Alert
            ImageView imageQRCode = (ImageView)dialogCode.findViewById(R.id.barcode);
            imageQRCode.setImageBitmap(qrBitmap);


        }catch(Exception e){
            Log.e("QrGenerate",e.getMessage());
        }
    }

    /**
     * Always shows the plain code first. For "qr_code" and "bar_code" it then simulates a tab tap,
     * so that tab's listener builds its image and switches panes. Any other status leaves the
     * dialog as it is. The buttons must already be bound, which showAlertCode does before calling
     * this.
     */
    private void checkStatusCode(String status,String code){
        switch (status){
            case "only_code" :
                genOnlyCode(code);
                break;
            case "qr_code" :
                genOnlyCode(code);
                button_qrcode.performClick();
                break;
            case "bar_code" :
                genOnlyCode(code);
                button_barcode.performClick();
                break;

            default:
                break;
        }
    }

    /**
     * Opens the dialog that matches a reward row, reading only its first entry. A null list does
     * nothing. A non-null list must hold at least one row, and its result and code_type must be
     * non-null.
     */
    private void alertGetReward(ArrayList<HashMap<String, String>> reward){
        if(reward != null){
            String val = reward.get(0).get("code_type");
            String result = reward.get(0).get("result");
            String des = reward.get(0).get("description");
            String code = "";

            String time_remain = reward.get(0).get("time_remain_second");
            String start = reward.get(0).get("date_start");
            String exp = reward.get(0).get("date_expire");
            // time_remain_second must be a whole number in text form, or parseLong throws
            // NumberFormatException.
            time_l = Long.parseLong(time_remain);

            // A failed result replaces the code type, so every failure goes to the "failed" case
            // whatever kind the reward was.
            if(result.equals("failed"))
                val = "failed";

            switch (val){


                case "code" :
                    code = reward.get(0).get("code_text");
                    // Stored so MyCount.onFinish can show this description once the countdown
                    // ends.
                    description = des;
                    showAlertCode(time_l,code,des,result,start,exp);
                    break;

                case "item" :
                    String item = reward.get(0).get("resp_word");
                    showAlertOnlyText(result,item,des);
                    break;

                case "wording" :
                    String word = reward.get(0).get("resp_word");
                    showAlertOnlyText(result,word,des);
                    break;

                case "coupon" :
                    String coupon_code = reward.get(0).get("code_text") ;
                    // store_name is the one taken from the reward row the user tapped, not from
                    // this response.
                    showAlertCoupon(coupon_code,store_name,exp);
                    break;

                case "user_pass" :
                    String user = reward.get(0).get("resp_user") ;
                    String pass = reward.get(0).get("resp_pass") ;

                    showAlertUserPass(user,pass,store_name,exp);
                    break;

                case "upspeed" :
                    String str = reward.get(0).get("redeem_start_date");
                    // Joins date_start, redeem_start_date and date_expire, one per line. The empty
                    // third argument below hides the secondary text in showAlertOnlyText.
                    String exp_p = start + "\n" + str + "\n" + exp;

                    showAlertOnlyText(result,exp_p,"");
                    break;

                case "failed" :
                    // Passing "failed" as the title makes showAlertOnlyText show des in both text
                    // views.
                    showAlertOnlyText("failed",result,des);
                    break;

                case "web_view" :
                    String url = reward.get(0).get("resp_url");
                    // Opens a separate screen instead of a dialog.
                    webviewReward(url);
                    break;

                // An unknown code_type shows nothing.
                default :
                    break;
            }

        }
    }

    /**
     * Shows a coupon code using the alert_gen_code layout. The topic is hidden, the store name is
     * shown as the description, and the expiry date goes in the countdown view. Touching outside
     * the dialog does not close it.
     */
    private void showAlertCoupon(String code, String title , String exp){
        final Dialog dialog = new Dialog(ctx);
        Window window = dialog.getWindow();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if(window != null)
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.alert_gen_code);
        dialog.setCanceledOnTouchOutside(false);

        TextView txt_title=(TextView)dialog.findViewById(R.id.txt_topic);
        TextView txt_des=(TextView)dialog.findViewById(R.id.txt_des);
        TextView txt_code=(TextView)dialog.findViewById(R.id.txt_code);
        TextView txt_countdown = (TextView)dialog.findViewById(R.id.txt_countdown);

        txt_title.setVisibility(View.GONE);
        txt_des.setText(title);
        txt_code.setText(code);
        txt_countdown.setText(exp);

        Button btn_done = (Button) dialog.findViewById(R.id.btn_done);
        btn_done.setTypeface(Typeface.createFromAsset(getContext().getAssets(),"fonts/Kanit-Light.ttf"));

        btn_done.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                dialog.dismiss();
            }
        });

        dialog.show();

    }

    /**
     * Builds the code dialog with three tabs: plain text, QR and barcode. It stores the dialog and
     * its views in fields, so later tab clicks, checkStatusCode and MyCount all act on this
     * dialog. On success it opens the last chosen tab and starts a countdown of time seconds.
     * Otherwise it hides the tabs and countdown and shows des as the reason.
     */
    private void showAlertCode(final long time, final String code, final String des, final String result ,String start, String end){

        // Replaces the previous dialogCode, so code that reads the fields from here on no longer
        // reaches the previous dialog.
        dialogCode = new Dialog(ctx);
        Window window = dialogCode.getWindow();
        dialogCode.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if(window != null)
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogCode.setContentView(R.layout.alert_qr_bar_code);
        dialogCode.setCanceledOnTouchOutside(false);

        txt_countdown = (TextView)dialogCode.findViewById(R.id.txt_countdown);
        txt_title = (TextView)dialogCode.findViewById(R.id.txt_topic);
        txt_code = (TextView)dialogCode.findViewById(R.id.txt_code);
        li_get_code_alert = (LinearLayout)dialogCode.findViewById(R.id.li_get_code_alert);
        li_time_countdown = (LinearLayout)dialogCode.findViewById(R.id.li_time_coutdown);
        li_tabs_code = (LinearLayout) dialogCode.findViewById(R.id.li_tabs_code);


        //layout tabs code
        only_code_layout = dialogCode.findViewById(R.id.layout_vip_code);
        qr_code_layout = dialogCode.findViewById(R.id.layout_vip_qrcode);
        bar_code_layout = dialogCode.findViewById(R.id.layout_vip_barcode);
        //button tabs code
        button_code = (ImageButton)dialogCode.findViewById(R.id.button_code);
        button_qrcode = (ImageButton)dialogCode.findViewById(R.id.button_qrcode);
        button_barcode = (ImageButton)dialogCode.findViewById(R.id.button_barcode);
        //show text
        txt_title_show_code = (TextView)dialogCode.findViewById(R.id.txt_show_code_for_getcode);
        txt_show_code = (TextView)dialogCode.findViewById(R.id.txt_show_code);
        txt_date_start = (TextView)dialogCode.findViewById(R.id.txt_get_date);
        txt_date_exp = (TextView)dialogCode.findViewById(R.id.txt_exp_date);
        txt_acc_rw = (TextView)dialogCode.findViewById(R.id.txt_acc_rw);
        txt_seeagain = (TextView)dialogCode.findViewById(R.id.txt_seeagain);
        txt_seeagain.setVisibility(View.GONE);

        txt_date_start.setText(start);
        txt_date_exp.setText(end);
        // The account number comes from the shared Constant value, not from the code response.
        txt_acc_rw.setText(getString(R.string.profile_acc_no) + " " + Constant.ACCOUNT_NO);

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

        // Each tab records its choice in status_code, so the next dialog can reopen on the same
        // tab.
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

        //text condition when get code fail
        switch(result){
            case "success" :
                // status_code here is whatever tab the user picked last, or "only_code" the first
                // time.
                checkStatusCode(status_code,code);
                break;
            // Any result other than "success" counts as a failure. The title shows the fail string
            // and des is shown after an asterisk.
            default :
                li_tabs_code.setVisibility(View.GONE);
                li_get_code_alert.setBackgroundResource(android.R.color.transparent);
                txt_title.setText(act.getString(R.string.title_fail));
                txt_title.setTextSize(16);
                txt_code.setText("* " + des);
                txt_code.setTextSize(20);
                li_time_countdown.setVisibility(View.GONE);
                break;
        }

        Button btn_done = (Button) dialogCode.findViewById(R.id.btn_done);
        btn_done.setTypeface(Typeface.createFromAsset(getContext().getAssets(),"fonts/Kanit-Light.ttf"));

        btn_done.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view){
                // Only a successful result started the counter. Cancelling a CountDownTimer that
                // is not running has no effect, and the dismiss listener cancels it again anyway.
                if(result.equals("success")){
                    counter.cancel();
                    dialogCode.dismiss();
                }else {
                    dialogCode.dismiss();
                }
            }
        });

        //Show Data
        counter = new MyCount(time * 1000,1000);
        if(result.equals("success"))
            counter.start();
        dialogCode.show();
        // This cancels the timer on every dismissal, including the back key.
        dialogCode.setOnDismissListener(new DialogInterface.OnDismissListener(){
            public void onDismiss(final DialogInterface dialog){
                counter.cancel();
            }
        });

    } // End show Alert Code

    /**
     * Shows a username and password with their labels, the store name as the title, and the expiry
     * text. Touching outside the dialog does not close it.
     */
    private void showAlertUserPass(String user, String pass, String title,String exp){
        final Dialog dialog = new Dialog(ctx);
        Window window = dialog.getWindow();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if(window != null)
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.alert_user_pass);
        dialog.setCanceledOnTouchOutside(false);

        TextView txt_title=(TextView)dialog.findViewById(R.id.txt_topic);
        TextView txt_des1=(TextView)dialog.findViewById(R.id.txt_des1);
        TextView txt_des2=(TextView)dialog.findViewById(R.id.txt_des2);
        TextView txt_des3=(TextView)dialog.findViewById(R.id.txt_des3);

        txt_title.setText(title);
        txt_des1.setText(getString(R.string.username) + " : " + user);
        txt_des2.setText(getString(R.string.str_in_edt_password) + " : " + pass);
        txt_des3.setText(exp);

        Button btn_done = (Button) dialog.findViewById(R.id.btn_done);
        btn_done.setTypeface(Typeface.createFromAsset(getContext().getAssets(),"fonts/Kanit-Light.ttf"));
        btn_done.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                dialog.dismiss();
            }
        });

        dialog.show();

    }

    /**
     * Shows a one-button message. found is the secondary line and is hidden when empty. The main
     * text is found when title is "failed" and des otherwise. found must be non-null, because
     * equals is called on it.
     */
    private void showAlertOnlyText(String title,String des, String found){
        final Dialog dialog = new Dialog(ctx);
        Window window = dialog.getWindow();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if(window != null)
            window .setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.alert_with_one_btn);
        // Unlike the other dialogs, this one can be closed with the back key.
        dialog.setCancelable(true);

        TextView txt_d=(TextView)dialog.findViewById(R.id.txt_des);
        TextView txt_detail=(TextView)dialog.findViewById(R.id.txt_detail_descrip);

        txt_d.setText(found);
        if(found.equals("")){
            txt_d.setVisibility(View.GONE);
        }

        txt_detail.setVisibility(View.VISIBLE);
        String set = (title.equals("failed"))? found : des;
        txt_detail.setText(set);

        Button btn_done = (Button) dialog.findViewById(R.id.btn_done);
        btn_done.setTypeface(Typeface.createFromAsset(getContext().getAssets(),"fonts/Kanit-Light.ttf"));
        btn_done.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                dialog.dismiss();
            }
        });

        dialog.show();

    }

    /**
     * Opens WebDetail with the URL and the rewards title as extras. The new-task flag starts it as
     * a task of its own.
     */
    private void webviewReward(String url_webview){

        Bundle bundle = new Bundle();
        bundle.putString("url_post",url_webview);
        bundle.putString("title",getString(R.string.title_rewards)) ;

        Intent intent = new Intent(act,WebDetail.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtras(bundle);
        startActivity(intent);

    }

    //start CountDown Timer
    public class MyCount extends CountDownTimer {
        /**
         * Counts down the code's remaining time on the dialog views held in the fields. Because it
         * is an inner class, it always writes to the dialog that showAlertCode built last.
         */
        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // When time runs out, the countdown row is hidden and txt_countdown shows the
            // description instead.
            txt_countdown.setVisibility(View.VISIBLE);
            // description is the shown code's, from LoadHistoryCode or alertGetReward.
            txt_countdown.setText(description);
            li_time_countdown.setVisibility(View.GONE);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // When time_l is zero, the text is fixed at 00:00:00 and the row is not made visible.
            if(time_l != 0) {
                li_time_countdown.setVisibility(View.VISIBLE);
                txt_countdown.setText(getString(R.string.time_remain) + " " + formatTime(millisUntilFinished));
            }else{
                txt_countdown.setText("00:00:00");
            }
        }
    }

    /**
     * Fetches the code details for one history row. The arguments are the partner or vip id, the
     * history id and the kind. The kind "priv" uses the privilege lookup, and any other kind uses
     * the reward lookup. The result stays in HistoryCodeList for onPostExecute, since
     * doInBackground returns null.
     */
    private class LoadHistoryCode extends AsyncTask<String,Void,ArrayList<String>>{
        ArrayList<HashMap<String, String>> HistoryCodeList = null;

        @Override
        protected ArrayList<String> doInBackground(String... args){
            String id = args[0];
            String history = args[1];
            String cnt_type = args[2];

            HistoryCodeList = new ArrayList<>();

            if(cnt_type.equals("priv")){
                HistoryCodeList = vipNewModel.getHistortyCodePrivilege(id,history);
            } else {
                HistoryCodeList = vipNewModel.getHistortyCodeReward(id,history);
            }

            return null ;
        }

        @Override
        protected void onPostExecute(ArrayList<String> res){
            if(HistoryCodeList != null){
                String time_remain = HistoryCodeList.get(0).get("time_remain_second");
                // The branch follows cnt_type from the response row, not the kind passed in. The
                // response must include that field, or equals throws.
                String cnt = HistoryCodeList.get(0).get("cnt_type");
                String start = HistoryCodeList.get(0).get("date_start");
                String end = HistoryCodeList.get(0).get("date_expire");
                // Same rule as in alertGetReward: time_remain_second must parse as a long.
                time_l = Long.parseLong(time_remain);

                if(cnt.equals("priv")){

                    String priv_result = HistoryCodeList.get(0).get("result");
                    String priv_code = HistoryCodeList.get(0).get("code_text");
                    description = HistoryCodeList.get(0).get("description");

                    showAlertCode(time_l,priv_code,description,priv_result,start,end);

                } else {
                    alertGetReward(HistoryCodeList);
                }

            }else{
                // A null response only shows a toast. No dialog opens.
                Toast.makeText(ctx,"Cannot generate code , Please try again.",Toast.LENGTH_LONG).show();
            }
        }
    }

    private class LoadRewardHistory extends AsyncTask<Void,Void,Void>{
        // The list being loaded. RewardList takes it in onPostExecute, so the rows shown until
        // then stay the ones their click listener reads.
        ArrayList<HashMap<String, String>> LoadedList = RewardList;

        @Override
        protected void onPreExecute(){
            pgb_list.setVisibility(View.VISIBLE);
            // Switches the page title at once, before the fetch ends.
            textv_title_vip.setText(getString(R.string.title_rewards));
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params){

            // Member_model reads the stored member id through the activity. A null id skips the
            // fetch.
            member_id = Member_model.getMember_id(act);

            if(member_id != null){
                LoadedList = new ArrayList<>();
                LoadedList = vipNewModel.getHistoryReward(member_id,ctx);
            }

            return null ;
        }

        @Override
        protected void onPostExecute(Void result){
            RewardList = LoadedList;
            pgb_list.setVisibility(View.GONE);

            if(RewardList != null){
                textv_title_vip.setVisibility(View.VISIBLE);
                no_item.setVisibility(View.GONE);
                frameLayout.setVisibility(View.VISIBLE);

                HistoryAdapter historyAdapter = new HistoryAdapter(act,RewardList);
                lv.setAdapter(historyAdapter);
                historyAdapter.notifyDataSetChanged();

                // The listener reads RewardList when the tap happens, so it always uses the rows
                // from the most recent finished load.
                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        String reward = "reward";
                        String vip_id = RewardList.get(position).get("vip_id");
                        String history_id = RewardList.get(position).get("history_id");
                        short_promote = RewardList.get(position).get("short_promote");
                        store_name = RewardList.get(position).get("store_name");
                        String is_expire = RewardList.get(position).get("is_expire");
                        String wording = RewardList.get(position).get("process_wording");

                        // Only rows that have not expired and have an empty process_wording fetch
                        // a code. Other taps do nothing. Both fields must be present in the row,
                        // or equals throws.
                        if(is_expire.equals("N") && wording.equals("")) {
                            // The kind "reward" sends LoadHistoryCode to the reward lookup.
                            new LoadHistoryCode().execute(vip_id, history_id, reward);
                        }
                    }
                });
                lv.setVisibility(View.VISIBLE);
            } else{
                textv_title_vip.setVisibility(View.GONE);
                lv.setVisibility(View.GONE);
                no_item.setVisibility(View.VISIBLE);
                // A null list shows the empty message for rewards and hides both the title and the
                // list.
                no_item.setText(act.getString(R.string.no_res_his_rew));
            }
        }
    }

    /**
     * Loads the member's privilege history into the list, the same way LoadRewardHistory loads
     * rewards. It is started from onCreateView and from the privilege button.
     */
    private class LoadHistory extends AsyncTask<Void,Void,Void>{
        // The list being loaded. HistoryList takes it in onPostExecute, so the rows shown until
        // then stay the ones their click listener reads.
        ArrayList<HashMap<String, String>> LoadedList = HistoryList;

        @Override
        protected void onPreExecute(){
            pgb_list.setVisibility(View.VISIBLE);
            // Switches the page title at once, before the fetch ends.
            textv_title_vip.setText(getString(R.string.title_vip));
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params){

            // A null member id skips the fetch and keeps the previous HistoryList.
            member_id = Member_model.getMember_id(act);

            if(member_id != null){
                LoadedList = new ArrayList<>();
                LoadedList = vipNewModel.getHistoryPrivilege(member_id,ctx);
            }

            return null ;
        }

        @Override
        protected void onPostExecute(Void result){
            HistoryList = LoadedList;

            pgb_list.setVisibility(View.GONE);

            if(HistoryList != null){
                textv_title_vip.setVisibility(View.VISIBLE);
                no_item.setVisibility(View.GONE);
                frameLayout.setVisibility(View.VISIBLE);

                HistoryAdapter historyAdapter = new HistoryAdapter(act,HistoryList);
                lv.setAdapter(historyAdapter);
                historyAdapter.notifyDataSetChanged();

                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        String priv = "priv";
                        // Privilege rows pass partner_id as the id, where reward rows pass vip_id.
                        String partner_id = HistoryList.get(position).get("partner_id");
                        String history_id = HistoryList.get(position).get("history_id");
                        short_promote = HistoryList.get(position).get("short_promote");
                        store_name = HistoryList.get(position).get("store_name");
                        String is_expire = HistoryList.get(position).get("is_expire");

                        // Only rows marked "N" for expiry fetch their code. Expired rows ignore
                        // the tap.
                        if(is_expire.equals("N"))
                            new LoadHistoryCode().execute(partner_id,history_id,priv);

                    }
                });

                lv.setVisibility(View.VISIBLE);
            } else{
                textv_title_vip.setVisibility(View.GONE);
                lv.setVisibility(View.GONE);
                no_item.setVisibility(View.VISIBLE);
                // A null list shows the empty message for privileges and hides both the title and
                // the list.
                no_item.setText(act.getString(R.string.no_res_his_priv));
            }
        }
    }
}
