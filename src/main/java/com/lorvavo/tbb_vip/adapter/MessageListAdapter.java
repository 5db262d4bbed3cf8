/*
 * Binds notification messages to a RecyclerView and asks for more data while the user scrolls. The
 * constructor adds a scroll listener to the given RecyclerView, which must already have a
 * LinearLayoutManager. When no load is pending and the last visible position comes within
 * visibleThreshold of the item count, the listener calls onLoadMore and sets isLoading. No further
 * load fires until the caller calls setLoaded after adding the new items. Read rows get a grey
 * background and unread rows a white one.
 */
package com.lorvavo.tbb_vip.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvavo.tbb_vip.R;
import com.lorvavo.tbb_vip.init.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.HashMap;

public class MessageListAdapter extends RecyclerView.Adapter<MessageListAdapter.MyViewHolder> {
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        protected TextView txtMdate;
        protected TextView txtMessage;
        protected LinearLayout item_message;
        public MyViewHolder(View view) {
            super(view);
            this.txtMdate = (TextView) view.findViewById(R.id.txt_m_date);
            this.txtMessage = (TextView) view.findViewById(R.id.txt_message);
            this.item_message = (LinearLayout) view.findViewById(R.id.item_message);
        }
    }

    /**
     * These are refreshed on every scroll event and used only by the load-more check.
     */
    private int lastVisibleItem, totalItemCount;
    private boolean isLoading;
    private int visibleThreshold = 10;
    private ArrayList<HashMap<String, String>> mDataset;
    private Context mContext;
    private OnLoadMoreListener onLoadMoreListener;

    public MessageListAdapter(RecyclerView recyclerView, Context context, ArrayList<HashMap<String, String>> Mydataset) {
        mDataset = Mydataset;
        mContext = context;

        // The cast needs a LinearLayoutManager already set; with none, the listener throws
        // NullPointerException on the first scroll.
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                totalItemCount = linearLayoutManager.getItemCount();
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                // With 30 items, a last visible position of 20 triggers (30 <= 30) but 19 does not
                // (30 <= 29 is false). A list shorter than 10 items triggers on any scroll.
                if (!isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                    if (onLoadMoreListener != null) {
                        onLoadMoreListener.onLoadMore();
                    }
                    // isLoading is set even when no listener is registered, so loads stay blocked
                    // until setLoaded is called.
                    isLoading = true;
                }
            }
        });
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_message, parent, false);
        MyViewHolder vh = new MyViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        String date = mDataset.get(position).get("send_date");
        String message = mDataset.get(position).get("noti_message");
        String is_read = mDataset.get(position).get("is_read");

        holder.txtMdate.setText(date);
        holder.txtMessage.setText(message);

        // Both branches set a color, so recycled holders never keep a stale background. A null
        // "is_read" throws.
        if (is_read.equals("Y")) {
            holder.item_message.setBackgroundColor(Color.parseColor("#eeeeee"));
        } else {
            holder.item_message.setBackgroundColor(Color.parseColor("#FFFFFF"));

        }
    }

    @Override
    public int getItemCount() {
        // A null dataset counts as empty rather than throwing.
        return mDataset != null ? mDataset.size() : 0;
    }

    public void setLoaded() {
        isLoading = false;
    }
}
