/*
 * Backs a ViewPager with views built beforehand. instantiateItem adds the view at a position to
 * the container and returns the view itself as the page key. destroyItem removes it again, and
 * isViewFromObject matches by identity. A view can have only one parent, so each page must be
 * removed before it is added again.
 */
package com.fenlalor.brandomania.view;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.fenlalor.brandomania.R;
import com.viewpagerindicator.IconPagerAdapter;

import java.util.List;

/**
 * Pager over ready-made pages; every page has the same indicator icon.
 */
public class SamplePagerAdapter extends PagerAdapter implements IconPagerAdapter {

	List<View> pages;

	public SamplePagerAdapter(List<View> pages) {
		this.pages = pages;
	}

	@Override
	public int getCount() {
		return pages.size();
	}

	@Override
	public int getIconResId(int index) {
		return R.drawable.page_indicator;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View page = pages.get(position);
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object o) {
		return view == o;
	}
}
