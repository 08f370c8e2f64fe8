package com.elvalio.itelmobiledialer.phonebook;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.mobiledialer.asiya_talk.apps_32721.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Tabs over a ViewPager. Page 0 is always the all-contacts list; the middle page exists only when
 * IM is enabled, and favouriteFragment is always the last page.
 */
public class PhoneBookFragment extends Fragment implements View.OnClickListener, OnContactClickedListener {
  /*
   * rootView for XML inflation
   * tab views
   * viewPager
   * adapter for ViewPager
   * List fragments for associating tabs
   */
  View rootView;
  TextView allTab, subscribedNumbersTab, favouritesTab;
  private ViewPager viewPager;
  private PhoneBookPagerAdapter pagerAdapter;
  private ContactsFragment allFragment;
  private FavouriteFragment favouriteFragment;
  private FavouritesFragment favouritesFragment;


  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.phonebook_main, container, false);

    viewPager = (ViewPager) rootView.findViewById(R.id.viewPager);

    List<Fragment> fragmentList = new ArrayList<Fragment>();
    allFragment = new ContactsFragment();
    favouriteFragment = new FavouriteFragment();

    allTab = (TextView) rootView.findViewById(R.id.all_tab);
    subscribedNumbersTab = (TextView) rootView.findViewById(R.id.subscribed_numbers_tab);
    favouritesTab = (TextView) rootView.findViewById(R.id.favourites_tab);

    fragmentList.add(allFragment);

    // Without IM there are only two pages and the subscribed tab is hidden. The favourites tab's
    // index 2 then lies past the last page, and ViewPager clamps it to the last page.
    if (SIPProvider.getStunInfo().IM) {
      favouritesFragment = new FavouritesFragment();
      fragmentList.add(favouritesFragment);
    } else {
      subscribedNumbersTab.setVisibility(View.GONE);
    }

    fragmentList.add(favouriteFragment);

    pagerAdapter = new PhoneBookPagerAdapter(this, fragmentList);

    viewPager.setAdapter(pagerAdapter);
    viewPager.setCurrentItem(0);

    allTab.setOnClickListener(this);
    subscribedNumbersTab.setOnClickListener(this);
    favouritesTab.setOnClickListener(this);
    viewPager.setOffscreenPageLimit(2);

    // Highlight the left tab to match the initial page 0.
    allTab.setBackgroundResource(R.drawable.viewpager_tab_background_left_selected);
    allTab.setTextColor(getResources().getColor(R.color.white));

    viewPager.addOnPageChangeListener(new PhoneBookPageChangeListener(this));

    return rootView;
  }

  @Override
  public void onClick(View v) {
    Log.v("Tab id", v.getId() + "");
    switch (v.getId()) {
      case R.id.all_tab:
        viewPager.setCurrentItem(0);
        break;
      case R.id.subscribed_numbers_tab:
        viewPager.setCurrentItem(1);
        break;
      case R.id.favourites_tab:
        viewPager.setCurrentItem(2);
        break;
      default:
        break;
    }
  }

  /**
   * Acts only when a details fragment is placed in the layout by id. Selecting page 1 clears
   * selection in the adapter's last item (the favourites), and selecting page 2 clears it in item 0.
   */
  @Override
  public final void onPageSelected(final int position) {
    if (this.getActivity().getSupportFragmentManager().findFragmentById(R.id.showdetails_fragment) != null) {
      if (position == 1) {
        Log.d("Mkhan", "From Contact View");
        ((FavouriteFragment) pagerAdapter.instantiateItem(viewPager, pagerAdapter.getCount() - 1)).clearSelection();
      } else if (position == 2) {
        Log.d("Mkhan", "From Show Fav");
        ((ContactsFragment) pagerAdapter.instantiateItem(viewPager, 0)).clearSelection();
      }
    }
  }
}
