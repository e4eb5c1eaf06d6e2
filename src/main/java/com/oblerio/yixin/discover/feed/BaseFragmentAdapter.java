/*
 * Pager adapter over a fixed list of fragments and a matching array of page titles.
 */
package com.oblerio.yixin.discover.feed;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class BaseFragmentAdapter extends FragmentPagerAdapter {

	protected List<Fragment> fragments;
	protected String[] titles;

	public BaseFragmentAdapter(FragmentManager fm, List<Fragment> fragments, String[] titles) {
		super(fm);
		// A null list becomes an empty one, so getCount returns 0. titles is not replaced, so
		// getPageTitle needs a non-null array at least as long as the fragment list.
		this.fragments = fragments == null ? new ArrayList<Fragment>() : fragments;
		this.titles = titles;
	}

	@Override
	public Fragment getItem(int position) {
		return hasNoFragments() ? null : fragments.get(position);
	}

	@Override
	public int getCount() {
		return hasNoFragments() ? 0 : fragments.size();
	}

	public boolean hasNoFragments() {
		return fragments == null;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles[position];
	}
}
