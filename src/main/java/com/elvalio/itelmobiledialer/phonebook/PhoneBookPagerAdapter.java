/*
 * FragmentPagerAdapter over a fixed list of fragments, held by the parent's child fragment
 * manager. Pages come back by index, and the count is the list size.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

final class PhoneBookPagerAdapter extends FragmentPagerAdapter {
	private final List<Fragment> pages;

	PhoneBookPagerAdapter(Fragment parent, List<Fragment> pages) {
		super(parent.getChildFragmentManager());
		this.pages = pages;
	}

	@Override
	public Fragment getItem(int position) {
		return pages.get(position);
	}

	@Override
	public int getCount() {
		return pages.size();
	}
}
