/*
 * Shows one contact's name, photo, favourite star and phone numbers, with call, SMS and IM
 * buttons. The contact bundle comes from the fragment arguments, or else from the "dataKey" bundle
 * saved in state; updateContact can later swap in a different contact on the existing view. While
 * the view exists, a ShowDetailsReceiver listens for local broadcasts on the dialpad filter. Each
 * action button sends a local broadcast whose extra key names the action and whose value is
 * phoneNumber reduced to digits, and then hides the options bar. The static noContact and
 * bundleLoaded flags are shared by every instance.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.customview.ParallaxScrollView;
import com.elvalio.itelmobiledialer.util.AppVisibility;
import com.elvalio.itelmobiledialer.util.ContactUtil;
import com.elvalio.itelmobiledialer.util.ContactUtils;
import com.elvalio.mobiledialer.asiya_talk.apps_32721.R;

import java.util.ArrayList;

public class ShowDetailsFragment extends Fragment  implements View.OnClickListener
{
	private ListView phoneList;
	private ImageView contactImage;
	private TextView displayName;
	
	private ImageButton favButton = null;
	private ImageButton editButton = null;
	private Bundle arguments;
	private String name = null;
	/**
	 * Null until a contact bundle is read; it becomes -1 when the bundle has no "_id".
	 */
	Long contactId = null;
	String phoneNumber = "";
	private Handler handler;
	private LinearLayout optionsLayout = null;
	private ImageButton callButton = null;
	private ImageButton smsButton = null;
	private ImageButton imsButton = null;
	private View rootView;
	ParallaxScrollView scrollView;
	private Bitmap photo = null;
	/**
	 * Static, so every instance of the fragment reads and writes the same flags.
	 */
	public static boolean noContact;
	public static boolean bundleLoaded = false;
	
	@Override
	public final void onStart()
	{
		super.onStart();
	};
	
	@SuppressLint("NewApi")
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.phonebook_show_details,container,false);
		Bundle data =null;
		// Arguments take priority; the saved "dataKey" bundle is used only when there are none.
		if (getArguments() != null)
		{
			data =getArguments();
		}
		else if (savedInstanceState != null)
		{
			data =savedInstanceState .getBundle("dataKey");
		}
		noContact =(data != null) ? false : true;
		
		// Without arguments or saved state there is no contact to show
		if (noContact == false)
		{
			arguments =data;
			name = arguments.getString("name");
			contactId = arguments.getLong("_id", -1);
			}
		
		// The handler is bound to the main looper, so posted work runs on the UI thread.
		handler = new Handler(getActivity().getMainLooper());
		optionsLayout = (LinearLayout) rootView.findViewById(R.id.show_options_layout);
		callButton = (ImageButton) optionsLayout.findViewById(R.id.call_button);
		callButton.setOnClickListener(this);
		smsButton = (ImageButton) optionsLayout.findViewById(R.id.sms_button);
		smsButton.setOnClickListener(this);
		imsButton = (ImageButton) optionsLayout.findViewById(R.id.ims_button);
		imsButton.setOnClickListener(this);
		// The options bar starts hidden, and onClick hides it again after each action.
		optionsLayout.setVisibility(View.GONE);
		// The receiver is registered for this view's lifetime and unregistered in onDestroyView.
		android.support.v4.content.LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				receiver,
				new IntentFilter("com.elvalio.dialer.dialpad_intent_filter"));
		displayName = (TextView) rootView.findViewById(R.id.display_name);
		phoneList = (ListView) rootView.findViewById(R.id.phoneno);
		favButton = (ImageButton) rootView.findViewById(R.id.fav);
		editButton = (ImageButton) rootView.findViewById(R.id.edit);
		favButton.setOnClickListener(new FragmentFavouriteClickListener(this));
		editButton.setOnClickListener(new EditClickListener(this));
		contactImage = (ImageView) rootView.findViewById(R.id.contact_image);

		if (noContact == false)
		{
			// scrollView is looked up before loadPhoto, which attaches the photo to it as the
			// parallax image.
			scrollView = (ParallaxScrollView) rootView.findViewById(R.id.scrollView);
			loadPhoto();
		}

		if (noContact == false)
		{
			updateFavouriteState();
			// Phone numbers are fetched with the contact id passed as a string.
			ArrayList list = ContactUtil.getPhoneNumbers(getActivity(), ""
					+ contactId);
			displayName.setText(name);
			phoneList.setAdapter(new PhoneNumberAdapter(this,getActivity() , list));
			
		}

		return rootView;
	}

	/**
	 * If the favourite lookup throws, the error is logged and the star shows the off state.
	 */
	final void updateFavouriteState()
	{
		boolean isFav = false;
		try
		{
			isFav = ContactUtil.isFavourite(getActivity(),
					"" + contactId);
		}
		catch (Exception e1)
		{
			Log.e("ShowDetailsActivity",
					"Could not load favourite data. cause (" + e1.getMessage()
							+ ")");
		}

		if (isFav)
			favButton.setBackgroundResource(android.R.drawable.btn_star_big_on);
		else
			favButton.setBackgroundResource(android.R.drawable.btn_star_big_off);

	}

	@Override
	public final void onDestroyView()
	{
		android.support.v4.content.LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
		super.onDestroyView();
	}

	@Override
	public final void onResume()
	{
		super.onResume();
		AppVisibility
				.notifyResumed();
	}

	private BroadcastReceiver receiver = new ShowDetailsReceiver(this);

	@Override
	public void onClick(View view)
	{

		// Every non-digit is removed before sending, so "+1 (555) 010-2000" becomes "15550102000".
		phoneNumber = phoneNumber.replaceAll("\\D", "");
		switch (view.getId())
		{
		case R.id.call_button:
			startAction("startcall", phoneNumber);
			Log.d("Call", phoneNumber);
			break;
		case R.id.sms_button:
			startAction("startsms", phoneNumber);
			Log.d("Call", phoneNumber);
			break;
		case R.id.ims_button:
			startAction("startims", phoneNumber);
			Log.d("Call", phoneNumber);
			break;
		}
		optionsLayout.setVisibility(View.GONE);

	}

	public void onCall(View view)
	{
	}

	public void onSMS(View view)
	{

	}

	public void onChat(View view)
	{

	}

	/**
	 * The extra's key selects the action; for example, the call button sends the key "startcall"
	 * with the digits as its value.
	 */
	private void startAction(String what, String data)
	{
		Intent intent = new Intent(
				"com.elvalio.itelmobiledialer.dialerguiintent");
		intent.putExtra(what, data);

		android.support.v4.content.LocalBroadcastManager.getInstance(
				getActivity()).sendBroadcast(intent);
	}

	private void loadPhoto()
	{
		// Releases above Ice Cream Sandwich use loadContactPhoto, and older ones use the compat
		// loader; the image is set only when a photo is found.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		{
			photo = ContactUtils
					.loadContactPhoto(getActivity(), contactId.longValue());
		}
		else
		{
			photo = ContactUtils
					.loadContactPhotoCompat(getActivity(), contactId.longValue());
		}

		if (photo != null)
		{
			contactImage.setImageBitmap(photo);
		}
		// scrollView is still null when onCreateView ran without a contact, so it is looked up
		// here before use.
		if (scrollView == null)
		{
			scrollView = (ParallaxScrollView) rootView.findViewById(R.id.scrollView);
		}
		scrollView.setParallaxImageView(contactImage);

	}

	/**
	 * Needs the view from onCreateView to exist. The new bundle replaces arguments, so
	 * onSaveInstanceState then keeps the new contact.
	 */
	public final void updateContact(Bundle bundle)
	{
		bundleLoaded = true;
		this.arguments = bundle;
		name = arguments.getString("name");
		contactId = arguments.getLong("_id", -1);
		updateFavouriteState();
		ArrayList list = ContactUtil.getPhoneNumbers(getActivity(), ""
				+ contactId);
		displayName.setText(name);
		phoneList.setAdapter(new PhoneNumberAdapter(this,getActivity() , list));
		loadPhoto();
	}
	@Override
	public final void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);
		// Stored under "dataKey", which onCreateView reads back when no arguments are given.
		if (arguments != null)
			savedInstanceState.putBundle("dataKey", arguments);

	}
	}
