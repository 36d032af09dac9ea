// Stand-in for the app's fork of kcode's AutoScrollViewPager (com.kcode.autoscrollviewpager), which is not served:
// the pager adapter of a banner layout. It shows the layout's banners (its limit of them) over and over, forward
// without end, loads each banner's picture and reports taps with the banner's index.
package com.kcode.autoscrollviewpager.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import privaza.android.baselib.model.BannerModel;
import privaza.android.baselib.model.LayoutModel;

public abstract class BaseViewPagerAdapter extends PagerAdapter {

    public interface OnAutoViewPagerItemClickListener {
        void onItemClick(int position, BannerModel banner);
    }

    private final Context context;
    private final List<BannerModel> banners = new ArrayList<>();
    private final OnAutoViewPagerItemClickListener listener;
    private AutoScrollViewPager pager;

    public BaseViewPagerAdapter(Context context, LayoutModel layoutModel, OnAutoViewPagerItemClickListener listener) {
        this.context = context;
        this.listener = listener;
        ArrayList<BannerModel> list = layoutModel.getList();
        if (list != null) {
            int count = layoutModel.getLimit() > 0 ? Math.min(layoutModel.getLimit(), list.size()) : list.size();
            banners.addAll(list.subList(0, count));
        }
    }

    /** Called for each page after the banner's picture is requested, for a subclass to add to it. */
    public abstract void loadImage(ImageView imageView, int position, BannerModel banner);

    /** Starts the pager's timer afresh for these banners. */
    public void startAutoScroll() {
        if (pager != null) {
            pager.startAutoScroll();
        }
    }

    void attachTo(AutoScrollViewPager pager) {
        this.pager = pager;
    }

    @Override
    public int getCount() {
        return banners.isEmpty() ? 0 : Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        final int index = position % banners.size();
        final BannerModel banner = banners.get(index);
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        if (!TextUtils.isEmpty(banner.getBanner_url())) {
            Picasso.with(context).load(banner.getBanner_url()).into(imageView);
        }
        loadImage(imageView, index, banner);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(index, banner);
                }
            }
        });
        container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return imageView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
