/*
 * Pages through a fixed list of ready-made views, taking each page's title from mTitles at the
 * same index. The views are reused rather than created, so instantiateItem detaches a view from
 * any old parent before adding it. POSITION_NONE makes notifyDataSetChanged rebuild every page.
 */
package com.solsavo.car.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 图片轮播适配器
 */
public class ImagePagerAdapter extends PagerAdapter {
	public List<View> mViews;
	public List<String> mTitles;

	public ImagePagerAdapter(List<View> mViews, List<String> mTitles) {
		this.mViews = mViews;
		this.mTitles = mTitles;
	}

	@Override
	public int getCount() {
		return mViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mViews.get(position);
		// addView throws if the view still has a parent, which happens when a page is asked for
		// again before its old container let go of it.
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// mTitles needs an entry for every page index, because getCount counts only mViews.
		return mTitles.get(position);
	}
}
