/*
 * Binds history maps into item_list_viphistory rows: Glide loads the image, and the rows show the
 * date label with "code_generate", the "topic", and an expiry line. An "is_expire" value of "Y"
 * shows the expired label; any other value gives a white background and either "process_wording"
 * or the expire label with "code_expire". The constructor attaches the same scroll listener as the
 * card adapter, which calls OnLoadMoreListener.onLoadMore within visibleThreshold items of the end
 * and then waits for setLoaded before it can call again. The RecyclerView must already use a
 * LinearLayoutManager when the adapter is built.
 */
package com.lorvavo.tbb_vip.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorvavo.tbb_vip.R;
import com.lorvavo.tbb_vip.init.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.HashMap;

public class VIPHistoryListAdapter extends RecyclerView.Adapter<VIPHistoryListAdapter.MyViewHolder> {

    private OnLoadMoreListener onLoadMoreListener;

    private int lastVisibleItem, totalItemCount;
    private boolean isLoading;
    /**
     * A load is requested once the last visible position is within 10 items of the end.
     */
    private int visibleThreshold = 10;
    private Context mContext;
    private Activity mActivity;

    private ArrayList<HashMap<String, String>> mDataset;

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        protected TextView txtName, txtDesc, txtExp;
        protected LinearLayout item_history;
        protected ImageView imgView;

        public MyViewHolder(View itemView) {
            super(itemView);

            txtName = (TextView) itemView.findViewById(R.id.txt_vhis_name);
            txtDesc = (TextView) itemView.findViewById(R.id.txt_vhis_det);
            txtExp = (TextView) itemView.findViewById(R.id.txt_vhis_exp);
            item_history = (LinearLayout)itemView.findViewById(R.id.item_history);
            imgView = (ImageView) itemView.findViewById(R.id.img_viphis);
        }
    }

    public VIPHistoryListAdapter(RecyclerView recyclerView, Context c, ArrayList<HashMap<String, String>> Dataset, Activity activity) {
        mDataset = Dataset;
        mContext = c;
        mActivity = activity;
        // Cast once and captured by the listener, so the RecyclerView must already hold a
        // LinearLayoutManager.
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();


        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                totalItemCount = linearLayoutManager.getItemCount();
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();

                // Example: 30 items with last visible position 20 gives 30 <= 30, so a load is
                // requested; at position 19, 30 <= 29 is false.
                if (!isLoading && (totalItemCount <= (lastVisibleItem + visibleThreshold))) {
                    if (onLoadMoreListener != null) {
                        onLoadMoreListener.onLoadMore();
                    }
                    // Set even without a listener, so no further request happens until setLoaded
                    // is called.
                    isLoading = true;
                }
            }

        });
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    //Create new views (invoked by the layout manager)
    @Override
    public VIPHistoryListAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        //create a new view
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_viphistory, parent, false);

        // The row was inflated against the parent but not attached, so its XML layout params apply
        // and the RecyclerView adds it itself.
        MyViewHolder vh = new VIPHistoryListAdapter.MyViewHolder(v);
        return vh;


    }

    @Override
    public void onBindViewHolder(final VIPHistoryListAdapter.MyViewHolder holder, final int position) {

        // The date_get label, then " : ", then the raw "code_generate" value, with no
        // reformatting.
        final String date = mActivity.getString(R.string.date_get) + " : " +mDataset.get(position).get("code_generate");
        String detail = mDataset.get(position).get("topic");
        String expire = mDataset.get(position).get("is_expire");
        String imgUrl = mDataset.get(position).get("image");
        String is_expire = mDataset.get(position).get("is_expire");
        String process_wording = mDataset.get(position).get("process_wording");
        String code_expire = mDataset.get(position).get("code_expire");
        String expWording;

        Glide.with(mContext).load(imgUrl).placeholder(R.drawable.no_image).into(holder.imgView);
        holder.txtName.setText(date);
        holder.txtDesc.setText(detail);
        // Temporary text; both branches below replace it.
        holder.txtExp.setText(expire);

        // Only the exact value "Y" counts as expired, and any other value takes the active branch.
        // "is_expire" must be present, since equals is called on it.
        if(is_expire.equals("Y")){
            holder.txtExp.setText(mActivity.getString(R.string.expired));
            holder.txtExp.setTextColor(Color.parseColor("#ec0002"));
        }else{
            // Only the active branch sets the row background.
            holder.item_history.setBackgroundColor(Color.parseColor("#FFFFFF"));
            // Empty process_wording falls back to the expire label, " : " and code_expire; any
            // other value is shown as it is. The key must be present for this branch.
            if(process_wording.equals("")){
                expWording = mActivity.getString(R.string.expire) + " : " +code_expire;
            }else{
                expWording = process_wording;
            }
            holder.txtExp.setText(expWording);
            holder.txtExp.setTextColor(Color.parseColor("#79b50f"));
        }



    }





    @Override
    public int getItemCount() {
        // A null dataset counts as zero items.
        return (null != mDataset ? mDataset.size() : 0);
    }

    /**
     * Clears isLoading so the scroll listener can request the next page.
     */
    public void setLoaded() {
        isLoading = false;
    }

}
