/*
 * Serves a fixed list of ImageViews as pager pages, adding a page's view to the container when the
 * page is created and removing it when the page is destroyed.
 */
package com.selvolin.cijian.live.me.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * 图片轮播的适配器：每页是列表中的一个ImageView。
 */
public class ViewPagerAdapter extends PagerAdapter {

	private ViewPager mViewPager;
	private ArrayList<ImageView> mViews;

	public ViewPagerAdapter(ViewPager viewPager, ArrayList<ImageView> views) {
		this.mViewPager = viewPager;
		this.mViews = views;
	}

	@Override
	public int getCount() {
		return mViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Each page's key object is the ImageView itself.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = mViews.get(position);
		// Crop-to-fill is set each time the page is created.
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		container.addView(imageView);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The view stays in the list and is added again if the page comes back.
		container.removeView((View) object);
	}
}
