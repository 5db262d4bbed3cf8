/*
 * Shows one message passed in by MessageBox as string arguments and marks it read through
 * Member_model. A button routes by the sent_to and page fields. For "app" messages it goes either
 * back to the privilege home, after the back stack is cleared, or to a reward or privilege detail
 * screen for id_page. Any other sent_to opens the url in the WebDetail activity. The button is
 * hidden whenever page is null or empty.
 */
package com.lorvavo.tbb_vip.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lorvavo.tbb_vip.R;
import com.lorvavo.tbb_vip.activity.WebDetail;
import com.lorvavo.tbb_vip.init.Constant;
import com.lorvavo.tbb_vip.model.Member_model;
import com.lorvavo.tbb_vip.model.initModel;

public class MessageDetail extends Fragment {
    View rootView;
    FragmentActivity act;
    Context ctx;
    TextView tv_mess_det_date, tv_mess_det_title, tv_mess_det_message;
    Button btn_mess_det;
    /**
     * Static, so the last transaction built by addfragment is kept at class level.
     */
    public static FragmentTransaction ft;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.message_detail, container, false);
        act = getActivity();
        ctx = getContext();
        tv_mess_det_date = (TextView) rootView.findViewById(R.id.tv_mess_det_date);
        tv_mess_det_title = (TextView) rootView.findViewById(R.id.tv_mess_det_title);
        tv_mess_det_message = (TextView) rootView.findViewById(R.id.tv_mess_det_message);
        btn_mess_det = (Button) rootView.findViewById(R.id.btn_mess_det);
        Typeface font_light = Typeface.createFromAsset(act.getAssets(), "fonts/Kanit-Light.ttf");
        btn_mess_det.setTypeface(font_light);
        // The "detail" tag passed here differs from MessageBox's "myFrag". How the toolbar treats
        // it is decided inside initModel.
        initModel.setUpToolBarWithBack(act, getString(R.string.title_messagebox), "detail");
        // Expects the bundle built by MessageBox. Without arguments the reads below fail.
        Bundle bundle = this.getArguments();
        //from message box
        final String noti_id = bundle.getString("noti_id");
        final String noti_topic = bundle.getString("noti_topic");
        final String noti_message = bundle.getString("noti_message");
        String send_date = bundle.getString("send_date");
        String is_read = bundle.getString("is_read");

        final String sent_to = bundle.getString("sent_to");
        final String page = bundle.getString("page");
        final String id_page = bundle.getString("id_page");
        final String url = bundle.getString("url");

        if (page == null || page.equals("")) {
            btn_mess_det.setVisibility(View.GONE);
        } else {
            btn_mess_det.setVisibility(View.VISIBLE);
        }
        // Marks the message read as soon as the view is built, before any button press. It uses
        // the account number held in Constant rather than a bundle value.
        Member_model.updateIsRead(Constant.ACCOUNT_NO, noti_id);
        tv_mess_det_date.setText(send_date);
        tv_mess_det_title.setText(noti_topic);
        tv_mess_det_message.setText(noti_message);

        btn_mess_det.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Message values not handled here: for "app" messages, a page other than the four
                // names below makes the click do nothing.
                if (sent_to.equals("app")) {
                    if (page.equals("home_reward") || page.equals("home_privilege")) {
                        //1. home
                        TextView title_bar = (TextView) ((AppCompatActivity) ctx).getSupportActionBar().getCustomView().findViewById(R.id.action_bar_title);

                        // The pops are queued before addfragment's replace, so they run first and
                        // the home screen ends up with an empty back stack under it.
                        MessageDetail.this.popFragment();
                        MessageDetail.this.addfragment(new NewPrivilege());
                        title_bar.setText(getString(R.string.title_vip));
                    } else if (page.equals("spacific_reward") || page.equals("spacific_privilege")) {
                        //2. detail page
                        Fragment fragment_detail = null;

                        Bundle args = new Bundle();

                        // Both detail screens get the same arguments. status_page is always "vip",
                        // even for a reward.
                        args.putString("vip_id", id_page);
                        args.putString("status_page", "vip");

                        if (page.equals("spacific_reward")) {
                            //from reward
                            fragment_detail = new RewardDetail();
                        } else {
                            //from vip
                            fragment_detail = new VipDetail();
                        }

                        fragment_detail.setArguments(args);
                        FragmentTransaction ft = ((AppCompatActivity) ctx).getSupportFragmentManager().beginTransaction();
                        ft.setCustomAnimations(R.anim.enter_from_left, 0, 0, R.anim.exit_to_left);
                        ft.replace(R.id.content, fragment_detail).addToBackStack("myFrag").commit();
                    }

                } else {
                    //go to url webview

                    Bundle extras = new Bundle();
                    extras.putString("url_post", url);
                    // An empty topic falls back to the generic detail string, so the web screen
                    // always has a title.
                    String title = noti_topic.equals("") ? getString(R.string.detail) : noti_topic;
                    extras.putString("title", title);

                    // NEW_TASK lets the activity start from this context, and it is added to the
                    // intent before the extras.
                    Intent intent_webdetail = new Intent(ctx, WebDetail.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent_webdetail.putExtras(extras);
                    startActivity(intent_webdetail);
                }

            }
        });
        return rootView;
    }
    /**
     * popBackStack only queues a pop, so the count stays the same while the loop runs. The loop
     * queues one pop per entry that was present. Example: three entries queue three pops.
     */
    private void popFragment() {

        android.support.v4.app.FragmentManager fm = ((AppCompatActivity) ctx).getSupportFragmentManager();
        for (int i = 0; i < fm.getBackStackEntryCount(); ++i) {
            fm.popBackStack();
        }
    }
    /**
     * Empties the content container's views, then replaces its fragment without adding to the back
     * stack, so Back does not return to the screen being replaced.
     */
    void addfragment(Fragment fragment) {
        android.support.v4.app.FragmentManager fragmentManager = ((AppCompatActivity) ctx).getSupportFragmentManager();
        ((FrameLayout) act.findViewById(R.id.content)).removeAllViews();
        ft = fragmentManager.beginTransaction();
        ft.replace(R.id.content, fragment);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.commit();
    }
}
