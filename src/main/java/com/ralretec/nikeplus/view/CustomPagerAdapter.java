/*
 * Supplies a fixed count of pages, each a web-view fragment made for its position.
 */
package com.ralretec.nikeplus.view;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * The pager's three web pages: shop, membership and members only.
 */
public class CustomPagerAdapter extends FragmentPagerAdapter {
	public static final int PAGE_COUNT = 3;

	public CustomPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	/**
	 * FragmentPagerAdapter calls this only when it holds no fragment for the position yet.
	 */
	@Override
	public Fragment getItem(int position) {
		return CustomPagerWebViewFragment.create(position);
	}

	@Override
	public int getCount() {
		return PAGE_COUNT;
	}
}
