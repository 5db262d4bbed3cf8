/*
 * Binds privilege-card maps into card_priv views: Glide loads the image, and the text views get
 * the short promotion, topic, store and province, and distance. The constructor adds a scroll
 * listener to the RecyclerView that calls the OnLoadMoreListener once the last visible item comes
 * within visibleThreshold items of the end. isLoading then blocks further calls until the caller
 * invokes setLoaded, so setLoaded must follow each load or no more data is requested. The
 * RecyclerView must already have a LinearLayoutManager when this adapter is built, because the
 * constructor casts its layout manager.
 */
package com.lorvavo.tbb_vip.adapter;

import android.content.Context;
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

public class PrivCardAdapter extends RecyclerView.Adapter<PrivCardAdapter.CustomViewHolder> {
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;

    private OnLoadMoreListener onLoadMoreListener;

    private int lastVisibleItem, totalItemCount;
    private boolean isLoading;
    /**
     * Number of items from the end at which the next load is requested.
     */
    private int visibleThreshold = 5;

    private Context mContext;

    private ArrayList<HashMap<String, String>> feedItemList;

    public PrivCardAdapter(RecyclerView recyclerView, Context context, ArrayList<HashMap<String, String>> feedItemList) {

        this.feedItemList = feedItemList;
        this.mContext = context;
        // Cast once and captured by the listener, so the layout manager must be a
        // LinearLayoutManager and must not be swapped later.
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Example: 20 items with last visible position 15 gives 20 <= 15 + 5, so a load is
                // requested; at position 14, 20 <= 19 is false and nothing happens yet.
                totalItemCount = linearLayoutManager.getItemCount();
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();

                if (!isLoading && (totalItemCount <= (lastVisibleItem + visibleThreshold))) {
                    if (onLoadMoreListener != null) {
                        onLoadMoreListener.onLoadMore();
                    }
                    // Set even when no listener is registered, so scrolling near the end before
                    // setOnLoadMoreListener also blocks later requests until setLoaded.
                    isLoading = true;
                }
            }

        });

    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }


    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with a null parent, so the layout params on the card's XML root are not
        // applied.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_priv, null);
        CustomViewHolder viewHolder = new CustomViewHolder(itemView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final CustomViewHolder customViewHolder, final int i) {

        String image = feedItemList.get(i).get("image");
        String short_promote = feedItemList.get(i).get("short_promote");
        String topic = feedItemList.get(i).get("topic");
        String store_name = feedItemList.get(i).get("store_name");
        String prov_name = feedItemList.get(i).get("prov_name");
        String distance = feedItemList.get(i).get("distance");

        String prov = "";

        // A null value or the text "null" adds nothing; otherwise the province is wrapped as "
        // (name)" after the store name, e.g. store "A" and province "B" show "A (B)".
        if ((prov_name == null) || (prov_name.equals("null"))) {
            prov = "";
        } else {
            prov = " (" + feedItemList.get(i).get("prov_name") + ")";
        }

        // no_image is shown while loading, and loading into a recycled ImageView replaces the
        // request it made for its earlier position.
        Glide.with(mContext).load(image).placeholder(R.drawable.no_image).into(customViewHolder.imageView);

        customViewHolder.tv_name.setText(short_promote);
        customViewHolder.tv_desc.setText(topic);
        customViewHolder.tv_location.setText(store_name + prov);
        // Every map must contain "distance", since equals is called on it. An empty value hides
        // the distance row; any other value fills it and sets VISIBLE again, because a recycled
        // card may have been hidden.
        if (distance.equals("")) {
            customViewHolder.li_distance.setVisibility(View.GONE);
        } else {
            customViewHolder.tv_distance.setText(distance);
            customViewHolder.li_distance.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public int getItemCount() {
        // A null list counts as zero items.
        return (null != feedItemList ? feedItemList.size() : 0);
    }

    /**
     * Clears the flag so the scroll listener can request the next load.
     */
    public void setLoaded() {
        isLoading = false;
    }

    class CustomViewHolder extends RecyclerView.ViewHolder {
        protected ImageView imageView;
        protected TextView tv_name, tv_desc, tv_location, tv_distance;
        protected LinearLayout li_distance;

        public CustomViewHolder(View view) {
            super(view);

            this.imageView = (ImageView) view.findViewById(R.id.card_vip_img);
            this.tv_name = (TextView) view.findViewById(R.id.card_vip_txt_name);
            this.tv_desc = (TextView) view.findViewById(R.id.card_vip_txt_des);
            this.tv_location = (TextView) view.findViewById(R.id.card_vip_txt_location);
            this.tv_distance = (TextView) view.findViewById(R.id.txt_distance);
            this.li_distance = (LinearLayout) view.findViewById(R.id.li_distance);
        }
    }
}
