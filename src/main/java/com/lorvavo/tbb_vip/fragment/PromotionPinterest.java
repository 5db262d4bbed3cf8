/*
 * Lists promotions under a title and opens a tapped promotion as a web page. onCreateView sets up
 * the title bar and the list, then starts getPromotion. That task shows the loading state, fetches
 * the promotions off the main thread, and then either fills the list or shows the error state. A
 * tap passes the row's url and topic to WebDetail as url_post and title. The listener stored in
 * onAttach is cleared in onDetach and is not called anywhere in this class.
 */
package com.lorvavo.tbb_vip.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvavo.tbb_vip.R;
import com.lorvavo.tbb_vip.activity.WebDetail;
import com.lorvavo.tbb_vip.adapter.PromotionPinterestAdapter;
import com.lorvavo.tbb_vip.model.initModel;
import com.lorvavo.tbb_vip.model.productModel;
import com.santalu.emptyview.EmptyView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The promotion tab. Tapping a promotion opens its page in WebDetail. The host activity must
 * implement OnFragmentInteractionListener, or onAttach throws.
 */
public class PromotionPinterest extends Fragment {

    private OnFragmentInteractionListener mListener;
    Context ctx;
    Activity ac;
    ListView lv;
    EmptyView layoutContentContainer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_promotion, container, false);
        ac = getActivity();
        ctx = getContext();
        // Both the activity's title bar and the text view inside this layout get the promotion
        // title.
        initModel.getActionbarOnlyTitle(ac, getString(R.string.title_promotion));
        TextView title = v.findViewById(R.id.textv_title_pro);
        title.setText(getString(R.string.title_promotion));
        layoutContentContainer = v.findViewById(R.id.layout_content_container);
        lv = v.findViewById(R.id.listv_promotion);
        // Started on each view creation, so returning from the back stack loads the list again.
        new getPromotion().execute();
        return v;
    }

    /**
     * The list travels in the proList field; a null list after loading shows the error state.
     */
    private class getPromotion extends AsyncTask<String, Void, ArrayList<String>> {
        /**
         * Each task has its own list, and the click listener reads the list of the task that
         * attached it.
         */
        ArrayList<HashMap<String, String>> proList = null;

        @Override
        protected void onPreExecute() {
            layoutContentContainer.showLoading();
            super.onPreExecute();
        }

        @Override
        protected ArrayList<String> doInBackground(String... strings) {
            proList = productModel.getPromotion(ctx);
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<String> data) {
            // The result is dropped if the fragment has left its activity, so the views are not
            // filled and startActivity does not run without one.
            if (getActivity() == null) {
                return;
            }
            if (proList != null) {
                lv.setFocusable(false);
                lv.setAdapter(new PromotionPinterestAdapter(ac, proList));
                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        Bundle b = new Bundle();
                        // The tapped position is used directly as an index into proList.
                        b.putString("url_post", proList.get(i).get("url"));
                        b.putString("title", proList.get(i).get("topic"));
                        // WebDetail reads exactly these two keys, url_post and title, from the
                        // extras.
                        Intent intent = new Intent(ac, WebDetail.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtras(b);
                        startActivity(intent);
                    }
                });
                initModel.setListViewHeightBasedOnChildren(lv);
                layoutContentContainer.showContent();
            } else {
                layoutContentContainer.showError();
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to the activity it has left.
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
