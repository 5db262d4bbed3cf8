/*
 * Lists reward cards for one category and opens the detail of a tapped card. onCreateView reads
 * the category from the arguments, hides the banner, sets up a vertical RecyclerView and starts
 * LoadReward. That task shows the loading state and fetches the rewards for the category and the
 * member's account number in the background. It then shows either the cards or the error state.
 * Taps are caught by an item touch listener rather than by the adapter: it finds the card under
 * the finger, replaces the content area with RewardDetail, pushes this list onto the back stack
 * and logs the selection.
 */
package com.lorvavo.tbb_vip.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.lorvavo.tbb_vip.R;
import com.lorvavo.tbb_vip.adapter.PrivCardAdapter;
import com.lorvavo.tbb_vip.init.Constant;
import com.lorvavo.tbb_vip.model.Member_model;
import com.lorvavo.tbb_vip.model.initModel;
import com.lorvavo.tbb_vip.model.vipNewModel;
import com.santalu.emptyview.EmptyView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Reward cards of a category ("999", all rewards, when there are no arguments). Tapping a card
 * opens RewardDetail.
 */
public class VIPRewards extends Fragment {

    private RecyclerView mRecyclerView;
    /**
     * Filled by LoadReward. The touch listener indexes this list by adapter position, so it must
     * be the same list the adapter was built from, which setCardView ensures.
     */
    ArrayList<HashMap<String, String>> RewardList;
    /**
     * Kept when there are no arguments; if there are arguments but no cat_id key, getString sets
     * it to null.
     */
    String cat_id = "999";
    Context ctx;
    View rootView;
    FragmentActivity act;
    EmptyView layoutContentContainer;
    FirebaseAnalytics mFirebaseAnalytics;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_highlight_vip, container, false);
        act = getActivity();
        ctx = getContext();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(ctx);
        if (getArguments() != null) {
            cat_id = getArguments().getString("cat_id");
        }
        // The shared layout's banner is not used on this screen.
        rootView.findViewById(R.id.banner).setVisibility(View.GONE);
        mRecyclerView = rootView.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(ctx));
        layoutContentContainer = rootView.findViewById(R.id.layout_content_container);
        new LoadReward().execute();
        return rootView;
    }

    private class LoadReward extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            layoutContentContainer.showLoading();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The member's account number is read on the background thread as part of the request.
            RewardList = vipNewModel.getRewardList(ctx, cat_id, Member_model.getAccountNum(ctx));
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The page may be gone by the time the task finishes.
            if (getActivity() == null) {
                return;
            }
            if (RewardList != null) {
                setCardView();
                layoutContentContainer.showContent();
            } else {
                layoutContentContainer.showError();
            }
        }
    }

    private void setCardView() {
        // A new adapter is built from the list just loaded.
        mRecyclerView.setAdapter(new PrivCardAdapter(mRecyclerView, act, RewardList));
        // A new touch listener is added on each call. setCardView runs once for each LoadReward,
        // and LoadReward runs once for each view creation.
        mRecyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            // onSingleTapUp returning true makes only taps open a reward; scrolls pass through.
            GestureDetector gestureDetector = new GestureDetector(act, new GestureDetector.SimpleOnGestureListener() {
                @Override public boolean onSingleTapUp(MotionEvent motionEvent) { return true; }
            });

            @Override
            public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
                // Null when the touch lands outside every card, for example below the last one;
                // the event then passes on untouched.
                View child = recyclerView.findChildViewUnder(motionEvent.getX(), motionEvent.getY());
                // The child check comes first, so the detector only sees events that land over a
                // card.
                if (child != null && gestureDetector.onTouchEvent(motionEvent)) {
                    // The card's adapter position is used directly as the index into RewardList.
                    HashMap<String, String> row = RewardList.get(recyclerView.getChildAdapterPosition(child));
                    Bundle arguments = new Bundle();
                    // RewardDetail receives the row's vip_id and reward_type, with the page status
                    // "vip".
                    arguments.putString("vip_id", row.get("vip_id"));
                    arguments.putString("status_page", "vip");
                    arguments.putString("reward_type", row.get("reward_type"));
                    Fragment fragment = new RewardDetail();
                    fragment.setArguments(arguments);
                    FragmentTransaction transaction = ((AppCompatActivity) ctx)
                            .getSupportFragmentManager()
                            .beginTransaction();
                    // Only the enter and pop-exit animations are set, so the list leaves and comes
                    // back without animation while the detail slides.
                    transaction.setCustomAnimations(R.anim.enter_from_left, 0, 0, R.anim.exit_to_left);
                    transaction.replace(R.id.content, fragment)
                            .addToBackStack("myFrag")
                            .commit();
                    // Logged with the reward's vip_id under the same VIP content constant that the
                    // privilege map uses.
                    initModel.logAnalyticsSelectContent(mFirebaseAnalytics, row.get("vip_id"), Constant.LOG_CLICK_CONTENT_VIP);
                    // Returning true intercepts the tap, so neither the RecyclerView nor the card
                    // handles it as well.
                    return true;
                }
                return false;
            }

            @Override public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {}

            @Override public void onRequestDisallowInterceptTouchEvent(boolean b) {}
        });
    }
}
