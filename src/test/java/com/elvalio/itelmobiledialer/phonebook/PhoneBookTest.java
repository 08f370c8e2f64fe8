/*
 * Checks the phone book screens against a stubbed contacts provider. setUp installs five contacts,
 * stores presence for one number, and turns on registration and IM. Every test then opens the
 * phone book as the root activity's contacts tab. Lists are read back through rows, which renders
 * each visible row as a short string of header, name, presence mark and free-call mark, so one
 * assertion covers sorting, grouping and marking. Broadcasts to the dialer GUI are collected in
 * sent. tearDown resets the static flags and two singletons so each test starts from the same
 * state.
 */
package com.elvalio.itelmobiledialer.phonebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.database.MessageDatabase;
import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.ContactUtil;
import com.elvalio.mobiledialer.asiya_talk.apps_32721.R;
import com.elvalio.stubs.ContactsProviderStub;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PhoneBookTest {
    /**
     * Bob's contact id, used for the favourite check and the edit URI.
     */
    private long bob;
    /**
     * Filled by the receiver registered in setUp. A call started from the details screen arrives
     * here with its number in the "startcall" extra.
     */
    private final List<Intent> sent = new ArrayList<Intent>();

    @Before
    public void setUp() {
        Context app = RuntimeEnvironment.getApplication();
        ContactsProviderStub contacts = ContactsProviderStub.install();
        // The five contacts cover the list rules. Dave has no number and is left out, and Carl is
        // starred and is the only favourite. Bob has two numbers, and several numbers carry spaces
        // or dashes.
        contacts.addContact("Cora", false, "5550404");
        contacts.addContact("Ann", false, "555 0101");
        bob = contacts.addContact("Bob", false, "555-0202", "+1 555 0203");
        contacts.addContact("Carl", true, "5550303");
        contacts.addContact("Dave", false);
        // Presence is stored under digits only, while Bob's number is "555-0202". The list still
        // marks Bob, so the match ignores the dash.
        MessageDatabase.getInstance(app).updatePresence("5550202", 2, "in a meeting");
        // With registration and IM on, the subscribed-numbers tab and the free-call marks appear.
        // The last test turns both off.
        SIPProvider.registered = true;
        SIPProvider.getStunInfo().IM = true;
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                sent.add(intent);
            }
        }, new IntentFilter("com.elvalio.itelmobiledialer.dialerguiintent"));
    }

    @After
    public void tearDown() throws Exception {
        SIPProvider.registered = false;
        SIPProvider.getStunInfo().IM = false;
        MessageDatabase.getInstance(RuntimeEnvironment.getApplication()).close();
        // MessageDatabase.instance and LocalBroadcastManager.mInstance are set to null by
        // reflection. The next test then builds new instances, and the receiver registered in
        // setUp does not carry over.
        for (Object[] f : new Object[][] { { MessageDatabase.class, "instance" }, { LocalBroadcastManager.class, "mInstance" } }) {
            java.lang.reflect.Field field = ((Class<?>) f[0]).getDeclaredField((String) f[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Waits at most about ten seconds, in 1000 rounds of idling followed by a 10 ms sleep, for
        // lists that are filled off the main thread.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The phone book as the launcher's contacts tab, its lists loaded. */
    private PhoneBookContainerActivity openPhoneBook() throws InterruptedException {
        RootActivity root = Robolectric.buildActivity(RootActivity.class).setup().get();
        // Reuses the contacts tab's content intent and sets the root as parent, as the tab host
        // would launch the activity.
        Intent intent = shadowOf(shadowOf(root.getTabHost()).getSpecByTag("contacts")).getContentAsIntent();
        ActivityController<PhoneBookContainerActivity> controller = Robolectric.buildActivity(PhoneBookContainerActivity.class, intent);
        shadowOf(controller.get()).setParent(root);
        PhoneBookContainerActivity activity = controller.setup().get();
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        // Four rows: the five contacts less Dave, who has no number.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        return activity;
    }

    private static String rows(ListView list) {
        idle();
        StringBuilder names = new StringBuilder();
        // Only child views that are laid out are read, so rows off screen are left out.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView header = (TextView) row.findViewById(R.id.header);
            // A row gets "Letter:" before its name when its section header shows, "*" after the
            // name when the presence view shows, and "$" when its free-call image comes from
            // ic_phonebook_inaani. Rows are joined with spaces, so Bob reads "B:Bob*$".
            names.append(header.getVisibility() == View.VISIBLE ? header.getText() + ":" : "");
            names.append(((TextView) row.findViewById(R.id.tvName)).getText());
            names.append(row.findViewById(R.id.presence).getVisibility() == View.VISIBLE ? "*" : "");
            Drawable mark = ((ImageView) row.findViewById(R.id.callfree)).getDrawable();
            names.append(mark != null && shadowOf(mark).getCreatedFromResId() == R.drawable.ic_phonebook_inaani ? "$ " : " ");
        }
        return names.toString().trim();
    }

    private static PhoneBookFragment phoneBook(PhoneBookContainerActivity activity) {
        return (PhoneBookFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * Returns the first child fragment of the phone book that has the given type. When there is
     * none, it fails with the class as the message.
     */
    private static <T extends Fragment> T page(PhoneBookContainerActivity activity, Class<T> type) {
        for (Fragment fragment : phoneBook(activity).getChildFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError(type);
    }

    @Test
    public void contactsAreListedSortedFilteredIndexedAndTabbed() throws Exception {
        PhoneBookContainerActivity activity = openPhoneBook();
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        // Sorted, Dave (no number) left out, a header per initial, Bob's presence and free-call mark.
        assertEquals("A:Ann B:Bob*$ C:Carl Cora", rows(list));
        // Status 1 for Cora's number gives her the presence and free-call marks as well.
        MessageDatabase.getInstance(activity).updatePresence("5550404", 1, "");
        await(() -> rows(list).endsWith("Cora*$"));

        View index = activity.findViewById(R.id.side_index);
        // A touch near the bottom of the side index picks the last initial, C. It selects position
        // 2, Carl, which is the first row after Ann and Bob.
        index.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, index.getHeight() - 5, 0));
        idle();
        assertEquals("C", ((TextView) activity.findViewById(R.id.scroll_text)).getText().toString());
        assertEquals(2, list.getSelectedItemPosition());

        ((TextView) activity.findViewById(R.id.searchText)).setText("c");
        // Searching "c" keeps only Carl and Cora, both under the C header.
        await(() -> list.getAdapter().getCount() == 2);
        assertEquals("C:Carl Cora*$", rows(list));

        activity.findViewById(R.id.add_contact).performClick();
        Intent insert = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT + " content://com.android.contacts/contacts", insert.getAction() + " " + insert.getData());

        PhoneBookFragment phoneBook = phoneBook(activity);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager);
        // With IM on there are three pages, so favourites is page 2. The selected tab's text turns
        // white, and the other tabs lose the white.
        phoneBook.favouritesTab.performClick();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(Color.WHITE, phoneBook.favouritesTab.getCurrentTextColor());
        ListView favourites = (ListView) activity.findViewById(R.id.favorite);
        await(() -> favourites.getAdapter().getCount() == 1);
        // Only Carl was starred.
        assertEquals("Carl", rows(favourites));

        pager.setCurrentItem(1);
        assertEquals(Color.WHITE, phoneBook.subscribedNumbersTab.getCurrentTextColor());
        assertTrue(Color.WHITE != phoneBook.favouritesTab.getCurrentTextColor());
        // Page 1 lists the contacts with presence, Bob and Cora, without free-call marks.
        ListView im = page(activity, FavouritesFragment.class).getListView();
        await(() -> im.getAdapter().getCount() == 2);
        assertEquals("Bob* Cora*", rows(im));
    }

    @Test
    public void detailsOfferTheNumbersStarEditAndAWideningPhoto() throws Exception {
        PhoneBookContainerActivity activity = openPhoneBook();
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        // Child 1 is Bob, who comes after Ann.
        list.getChildAt(1).performClick();
        idle();
        assertEquals("Bob", ((TextView) activity.findViewById(R.id.display_name)).getText().toString());
        ListView numbers = (ListView) activity.findViewById(R.id.phoneno);
        // Both of Bob's numbers are listed.
        assertEquals(2, numbers.getAdapter().getCount());

        ImageView photo = (ImageView) activity.findViewById(R.id.contact_image);
        View scroll = activity.findViewById(R.id.scrollView);
        int height = photo.getHeight();
        scroll.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 50, 0));
        // Dragging down 100 px, from 50 to 150, grows the photo by 50, which is half the drag.
        // Lifting the finger restores the original height.
        scroll.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 50, 150, 0));
        idle();
        assertEquals(height + 50, photo.getHeight());
        scroll.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 50, 150, 0));
        idle();
        assertEquals(height, photo.getHeight());

        View options = activity.findViewById(R.id.show_options_layout);
        assertEquals(View.GONE, options.getVisibility());
        // The call options show only after a number is chosen.
        numbers.getChildAt(1).performClick();
        assertEquals(View.VISIBLE, options.getVisibility());
        activity.findViewById(R.id.call_button).performClick();
        idle();
        // "+1 555 0203" is sent as "15550203", with the plus sign and spaces removed. The options
        // close once the call starts.
        assertEquals("15550203", sent.get(0).getStringExtra("startcall"));
        assertEquals(View.GONE, options.getVisibility());

        // Each click toggles both the favourite flag and the star image.
        activity.findViewById(R.id.fav).performClick();
        assertTrue(ContactUtil.isFavourite(activity, "" + bob));
        assertEquals(android.R.drawable.btn_star_big_on, shadowOf(activity.findViewById(R.id.fav).getBackground()).getCreatedFromResId());
        activity.findViewById(R.id.fav).performClick();
        assertTrue(!ContactUtil.isFavourite(activity, "" + bob));
        activity.findViewById(R.id.edit).performClick();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT + " content://com.android.contacts/contacts/" + bob, edit.getAction() + " " + edit.getData());

        // With the options open, the first back closes them and the second back leaves the details
        // screen.
        numbers.getChildAt(0).performClick();
        activity.onBackPressed();
        assertEquals(View.GONE, options.getVisibility());
        activity.onBackPressed();
        idle();
        assertEquals(null, activity.findViewById(R.id.display_name));
    }

    @Test
    public void withoutImTwoPagesAndNoFreeCallMarks() throws Exception {
        // With both off, Bob keeps his presence mark but no row has a free-call mark. The
        // subscribed tab is gone, and favourites moves to page 1 of two.
        SIPProvider.getStunInfo().IM = false;
        SIPProvider.registered = false;
        PhoneBookContainerActivity activity = openPhoneBook();
        assertEquals("A:Ann B:Bob* C:Carl Cora", rows((ListView) activity.findViewById(android.R.id.list)));
        PhoneBookFragment phoneBook = phoneBook(activity);
        assertEquals(View.GONE, phoneBook.subscribedNumbersTab.getVisibility());
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager);
        assertEquals(2, pager.getAdapter().getCount());
        phoneBook.favouritesTab.performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(Color.WHITE, phoneBook.favouritesTab.getCurrentTextColor());
        assertTrue(page(activity, FavouriteFragment.class).isVisible());
    }
}
