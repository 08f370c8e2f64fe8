/*
 * Hosts the phonebook fragments and reacts to contact selection. When the layout has a
 * fragment_container, a fresh start adds a PhoneBookFragment with the intent's extras; without
 * that container, the title is hidden instead. showDetails either updates a details fragment
 * already in the layout or swaps a new one into the container on the back stack. Back presses
 * first close a visible options layout in the details view, then fall to default handling, and
 * reach the parent RootActivity only when no details fragment or options layout is found.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ListView;

import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.mobiledialer.asiya_talk.apps_32721.R;

/**
 * Activity to home the fragmented panes.
 */
public class PhoneBookContainerActivity extends FragmentActivity implements
		OnContactSelectedListener {

	/**
	 * Set only on a fresh create with a container present; stays null after a state restore.
	 */
	private PhoneBookFragment phoneBookFragment;

	@Override
	protected final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_phone_book_container);

		// Check if the fragment container layout is available
		if (this.findViewById(R.id.fragment_container) != null) {

			// Skip when restoring from a previous state
			if (savedInstanceState != null) {
				// On restore the fragment manager re-adds its saved fragments itself, so adding
				// another here would stack a duplicate list.
				return;
			}

			// Create phonebook fragment
			this.phoneBookFragment = new PhoneBookFragment();

			// Pass intent extras to fragment
			this.phoneBookFragment.setArguments(this.getIntent().getExtras());

			// Load the fragment
			this.getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, this.phoneBookFragment)
					.commit();

		} else {
			this.findViewById(R.id.title).setVisibility(View.GONE);
		}
	}

	@Override
	public final void showDetails(final Bundle bundle) {
		ShowDetailsFragment detailsFragment = (ShowDetailsFragment) this.getSupportFragmentManager()
				.findFragmentById(R.id.showdetails_fragment);

		// A details fragment placed in the layout by id is updated in place with the new contact
		// bundle rather than replaced.
		if (detailsFragment != null) {
			detailsFragment.updateContact(bundle);
		} else {

			detailsFragment = new ShowDetailsFragment();
			detailsFragment.setArguments(bundle);

			FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
			// The tag lets onBackPressed and dismissOptionsLayout find this fragment later.
			// addToBackStack lets a back press return to the list.
			transaction.replace(R.id.fragment_container, detailsFragment, "showDetailsFragment");
			transaction.addToBackStack(null);
			transaction.commit();
		}
	}
	
	@Override
	public void onBackPressed() {
		boolean fragmentInstance = false;
		
		// Either a layout-placed or a tagged details fragment counts as the details view being
		// present.
		if (this.getSupportFragmentManager().findFragmentById(R.id.showdetails_fragment) != null
		    || this.getSupportFragmentManager().findFragmentByTag("showDetailsFragment") != null) {
		  fragmentInstance = true;
		}
		
		if (fragmentInstance) {
			View showOptionsLayout = findViewById(R.id.show_options_layout);
			ListView phoneNoList = (ListView) findViewById(R.id.phoneno);
			
			// If the options view is not found, control falls through to the parent RootActivity's
			// back handling.
			if (showOptionsLayout != null) {
				if (showOptionsLayout.getVisibility() == View.VISIBLE) {
					showOptionsLayout.setVisibility(View.GONE);
					phoneNoList.setClickable(true);
				} else {
					// With the options bar already hidden, default handling runs, which pops the
					// fragment back stack if it has entries.
					super.onBackPressed();
				}
				return;
			}
		}
		((RootActivity) this.getParent()).handleBackPressed();
	}

	/**
	 * Uses the same checks as onBackPressed but never hands off to the parent activity; with no
	 * details fragment or no options view, it does nothing.
	 */
	public final void dismissOptionsLayout() {
		boolean fragmentInstance = false;
		
		if (this.getSupportFragmentManager().findFragmentById(R.id.showdetails_fragment) != null
		    || this.getSupportFragmentManager().findFragmentByTag("showDetailsFragment") != null) {
		  fragmentInstance = true;
		}
		
		if (fragmentInstance) {
			View showOptionsLayout = findViewById(R.id.show_options_layout);
			ListView phoneNoList = (ListView) findViewById(R.id.phoneno);

			if (showOptionsLayout != null) {
				if (showOptionsLayout.getVisibility() == View.VISIBLE) {
					showOptionsLayout.setVisibility(View.GONE);
					phoneNoList.setClickable(true);
				} else {
					super.onBackPressed();
				}
			}
		}
	}
}
