/*
 * Page-change listener that restyles all three tabs on each page selection, then forwards the
 * position to PhoneBookFragment.onPageSelected.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.elvalio.mobiledialer.asiya_talk.apps_32721.R;

/** Highlights the tab of the page that shows and tells the phone book fragment. */
final class PhoneBookPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
	private final PhoneBookFragment fragment;

	PhoneBookPageChangeListener(PhoneBookFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onPageSelected(int position) {
		// Without IM the favourites tab shows page 1.
		boolean im = fragment.subscribedNumbersTab.getVisibility() != View.GONE;
		style(fragment.allTab, position == 0);
		style(fragment.subscribedNumbersTab, im && position == 1);
		// With IM the favourites page is 2; without it only two pages exist and it is 1. With no
		// IM, position 1 highlights favourites while the hidden subscribed tab stays unselected.
		style(fragment.favouritesTab, position == (im ? 2 : 1));
		fragment.onPageSelected(position);
	}

	private void style(TextView tab, boolean selected) {
		// Any selected tab gets the left-selected background, whichever tab it is.
		tab.setBackgroundResource(selected ? R.drawable.viewpager_tab_background_left_selected
				: R.drawable.viewpager_tab_background_unselected);
		tab.setTextColor(fragment.getResources().getColor(selected ? R.color.white : R.color.phonebook_tab_text));
	}
}
