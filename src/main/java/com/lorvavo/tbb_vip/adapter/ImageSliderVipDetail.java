/*
 * Pages through an array of image URLs for a detail view. Each page inflates vp_image and has
 * Glide decode the image at its original size into a SimpleTarget, which sets the drawable on that
 * page's ImageView once it is ready. The field vi holds the most recently inflated page until
 * setPrimaryItem replaces it with the current page.
 */
package com.lorvavo.tbb_vip.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.lorvavo.tbb_vip.R;

public class ImageSliderVipDetail extends PagerAdapter {
    private Activity activity;
    private String[] Images;

    Context context;
    View vi;

    public ImageSliderVipDetail(Activity a, String[] imageArray) {
        activity = a;
        Images = imageArray;
        context = activity.getApplicationContext();
    }

    @Override
    public int getCount() {
        return Images.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        vi = inflater.inflate(R.layout.vp_image, container, false);
        final ImageView image = (ImageView) vi.findViewById(R.id.image_display);
        Glide.with(context)
                .load(Images[position])
                .override(Target.SIZE_ORIGINAL,Target.SIZE_ORIGINAL)
                .into(new SimpleTarget<GlideDrawable>() {
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                        image.setImageDrawable(resource);
                    }
                });
        container.addView(vi);
        return vi;
    }

    /**
     * This older View-typed overload casts the container to ViewPager before removing the page.
     */
    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // Records the page currently shown, so vi no longer points to the last page inflated.
        vi = (View) object;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
