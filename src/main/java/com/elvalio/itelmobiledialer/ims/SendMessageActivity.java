/*
 * Runs the chat screen for a single contact or a group. onCreate reads the contact or group from
 * the launching intent, builds the compose bar and the attachment pads, and starts a loader whose
 * cursor feeds the message list. Text, files, group changes and status requests leave as local
 * broadcasts to the dialer GUI. Camera, gallery, file-chooser and contact-picker results come back
 * through onActivityResult and go out through sendFile. Static fields such as groupId,
 * remoteNumber, isGroup and messageSent hold the current chat across calls. onCreate must run
 * first, because every lifecycle method after it uses the thumbnail loader and the views it sets
 * up.
 */
package com.elvalio.itelmobiledialer.ims;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.afilechooser.ChooserUtils;
import com.elvalio.itelmobiledialer.afilechooser.FileChooserActivity;
import com.elvalio.itelmobiledialer.asyncloading.DisplayUtils;
import com.elvalio.itelmobiledialer.asyncloading.PlatformUtils;
import com.elvalio.itelmobiledialer.database.MessageDatabase;
import com.elvalio.itelmobiledialer.dialer.ITelMobileDialerGUI;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.ActivityUtils;
import com.elvalio.itelmobiledialer.util.ContactNumberResolver;
import com.elvalio.itelmobiledialer.util.ContactUtil;
import com.elvalio.itelmobiledialer.util.Emoticon;
import com.elvalio.itelmobiledialer.util.EmoticonFormatter;
import com.elvalio.itelmobiledialer.util.ImageFileUtils;
import com.elvalio.mobiledialer.asiya_talk.apps_32721.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.TimeZone;

public class SendMessageActivity extends FragmentActivity implements LoaderManager.LoaderCallbacks, PopupWindow.OnDismissListener, AudioFileListener, EmoticonListener, FileOptionListener {
	private final int maxMessageLength = 100;
	private String composeMessage = "";
	Map pendingMessages = new HashMap();
	CountDownTimer countDownTimer = null;
	private Handler handler;
	String groupName;
	MessageDatabase dialerContacts;
	/**
	 * Set in onCreate from the "groupid" extra. It is null for a one-to-one chat and for a group
	 * that does not have an id yet, and sendTextMessage uses that null to choose the one-to-one
	 * path.
	 */
	public static String groupId;
	/**
	 * sendTextMessage sets this to true. The next onLoadFinished reads it to scroll to the new
	 * message, then sets it back to false.
	 */
	public static boolean messageSent = false;
	public static Long savedDate;
	int lastPosition = 0;
	boolean hasLoaded = false;
	/**
	 * onLoadFinished compares cursorPosition with this value to set lastPosition and hasMore.
	 */
	private final int pageSize = 50;
	/**
	 * Holds the cursor row count saved after a scroll. onLoadFinished compares it with
	 * cursorPosition to tell whether a page change brought in new rows.
	 */
	private int lastCount = 0;
	private BroadcastReceiver messageReceiver = new MessageReceiver(this);;
	public static boolean resumed = false;
	/**
	 * Holds the normalized number of the one-to-one contact. onDestroy sets it back to "".
	 */
	public static String remoteNumber = "";
	public static boolean isGroup = false;
	/**
	 * Sent as the "compose" extra when a picked contact reopens this screen, so the draft goes
	 * with it.
	 */
	public static String pendingCompose = "";
	public static String savedText = "";;
	/**
	 * pickMedia sets this before it launches the camera, so the file path is known when the result
	 * arrives. Because it is static, it belongs to the class and not to one instance.
	 */
	private static String capturedMediaPath = null;
	int messageLimit;
	/**
	 * Subtracted, after conversion to pixels, from the screen width to get maxImageWidth.
	 */
	private static float thumbnailSizeDp = 150f;
	private int screenWidth;
	int screenHeight = 0;
	Bitmap placeholderMediumBitmap, videoPlaceholderBitmap, fileIconBitmap;
	private Bitmap audioIconBitmap;
	/**
	 * A quarter of the screen width, passed to the thumbnail loader as its target size.
	 */
	int gridItemWidth;
	com.elvalio.itelmobiledialer.asyncloading.ThumbnailLoader thumbLoader;
	private ImageButton fileTransferButton;
	public static boolean pendingContactPick = false;
	/**
	 * Id of the button whose pad was last opened. togglePadFragment uses it to tell a second press
	 * of the same button from a press of another one.
	 */
	int selectedOptionId;
	Rect locationRect, anchorRect;
	public AttachmentPopup attachmentPopup;
	/**
	 * Negative pixel offsets that onCreate converts from dp.
	 */
	int popupXOffset;
	int popupYOffset;
	int popupMargin, popupGap;
	FrameLayout emoPadContainer;
	MessageAdapter messageAdapter;
	ChatStore chatStore;
	/**
	 * Both flags default to true and change only when groupId is known. A database flag of 1
	 * allows the action; any other value denies it.
	 */
	private boolean canAddPeople = true;
	private boolean canEditGroup = true;

	/**
	 * Shows again the menu button and sending layout that onCreate hides when canEditGroup is
	 * false.
	 */
	static void showMessageSendingLayout(SendMessageActivity activity) {
		activity.menuButton.setVisibility(View.VISIBLE);
		activity.findViewById(R.id.message_sending_layout).setVisibility(View.VISIBLE);
	}

	// Shows the pad matching the pressed button, or hides it when the same button is pressed again
	static void togglePadFragment(SendMessageActivity activity, View view) {
		// A second press of the same button while the pad is open closes it. Otherwise replace()
		// swaps the container's fragment, so the container holds only one pad at a time.
		if (activity.selectedOptionId == view.getId() && activity.emoPadContainer.getVisibility() == View.VISIBLE) {
			activity.emoPadContainer.setVisibility(View.GONE);
		} else {
			activity.selectedOptionId = view.getId();
			activity.emoPadContainer.setVisibility(View.VISIBLE);
			if (view.getId() == R.id.button_emoticon) {
				activity.getSupportFragmentManager().beginTransaction()
						.replace(R.id.emo_pad_container, new EmoPadFragment(), "emopadfragment").commit();
			} else if (view.getId() == R.id.button_filetransfer) {
				activity.getSupportFragmentManager().beginTransaction()
						.replace(R.id.emo_pad_container, new FileTransferFragment(), "filetransferfragment").commit();
			} else if (view.getId() == R.id.button_sound) {
				activity.getSupportFragmentManager().beginTransaction()
						.replace(R.id.emo_pad_container, new SoundRecorderFragment(), "soundrecorderfragment").commit();
			}
		}
	}

	/**
	 * Sends the new name with the group id as target, then updates the local name and title
	 * without waiting for a reply.
	 */
	static void changeGroupName(SendMessageActivity activity, String name) {
		activity.broadcastAction("changegroupname", groupId, name);
		activity.groupName = name;
		activity.nameView.setText(name);
	}

	/**
	 * Puts a single string under the given key, while broadcastAction packs a target and a value
	 * pair.
	 */
	static void broadcastToDialer(SendMessageActivity activity, String key, String value) {
		Intent dialerGuiIntent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
		dialerGuiIntent.putExtra(key, value);
		LocalBroadcastManager.getInstance(activity).sendBroadcast(dialerGuiIntent);
	}

	/**
	 * Removes any fragment tagged "dialog" first, so only one members dialog exists. Adding the
	 * transaction to the back stack lets the back key dismiss it.
	 */
	static void showGroupMembersDialog(SendMessageActivity activity, String[] numbers) {
		FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
		Fragment previous = activity.getSupportFragmentManager().findFragmentByTag("dialog");
		if (previous != null) {
			transaction.remove(previous);
		}
		transaction.addToBackStack(null);
		GroupMembersDialogFragment.newInstance(numbers, activity.groupName, groupId).show(transaction, "dialog");
	}

	static void createGroup(SendMessageActivity activity, String[] numbers, String newGroupName) {
		Intent dialerGuiIntent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
		// The members are joined with ";" into one string and sent with the group name as a
		// two-element array. For example, ["A","B"] becomes "A;B".
		dialerGuiIntent.putExtra("creategroup", new String[] {ImageFileUtils.join(";", numbers), newGroupName});
		LocalBroadcastManager.getInstance(activity).sendBroadcast(dialerGuiIntent);
	}

	/**
	 * Does nothing but show a toast when the dialer is not registered. Empty input is ignored
	 * silently. A message without groupId goes to the normalized remote number; otherwise it goes
	 * to the group. The input is cleared only after the broadcast.
	 */
	static void sendTextMessage(SendMessageActivity activity) {
		String message = activity.messageInput.getText().toString();
		if (SIPProvider.registered) {
			if (!activity.messageInput.getText().toString().equals("")) {
				messageSent = true;
				if (groupId == null) {
					activity.broadcastAction("outgoingmessage", activity.dialerContacts.normalizeNumber(remoteNumber), message);
				} else {
					activity.broadcastAction("outgoinggroupmessage", groupId, message);
				}
				activity.messageInput.setText("");
			}
		} else {
			Toast.makeText(activity, R.string.dialer_not_registered, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Always returns true. Once hasLoaded is true, onLoadFinished starts its scroll handling.
	 */
	static boolean setLoaded(SendMessageActivity activity) {
		activity.hasLoaded = true;
		return true;
	}

	@Override
	protected void onResume() {
		// The static flag stays true from onResume until the next onPause.
		resumed = true;
		super.onResume();
		// The options panel starts hidden on each resume, and the thumbnail loader's early exit,
		// turned on in onPause, is turned off again.
		showOptionsLayout.setVisibility(View.GONE);
		ActivityUtils.activityResumed();
		thumbLoader.setExitTasksEarly(false);
	}

	@Override
	protected void onPause() {
		// Tells the thumbnail loader to stop pausing and to end its tasks early, then flushes its
		// cache. onResume undoes the early exit.
		super.onPause();
		resumed = false;
		thumbLoader.setPauseWork(false);
		thumbLoader.setExitTasksEarly(true);
		thumbLoader.flushCache();
	}

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		// Paired with ActivityUtils.activityResumed in onResume.
		ActivityUtils.activityLeft();
	}
	
	@Override
	protected void onDestroy() {
		// Unregisters the receiver registered in onCreate and clears the static number, so it no
		// longer refers to this chat. The thumbnail cache is closed last.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(this.messageReceiver);
		SendMessageActivity.remoteNumber = "";
		super.onDestroy();
		thumbLoader.closeCache();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ims_message);
		// The keyboard stays hidden when the chat opens, so the message list is seen first.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		handler=new Handler();

		
		dialerContacts = MessageDatabase.getInstance(this);
		groupId = getIntent().getStringExtra("groupid");
		groupName = getIntent().getStringExtra("groupname");
		
		// A missing or empty name falls back to "Group".
		if (groupName == null || groupName.length() == 0)
			groupName = "Group";

		remoteNumber = getIntent().getStringExtra("number");
		remoteNumber = dialerContacts.normalizeNumber(remoteNumber);
		boolean actionCreateGroup = getIntent().getBooleanExtra("create_group", false);

		// Converts dp to pixels for the current density. At density 2, for example, -40 dp becomes
		// -80 px, -190 dp becomes -380 px and 5 dp becomes 10 px.
		popupXOffset = (int) -TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
		popupYOffset = (int) -TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 190, getResources().getDisplayMetrics());
		popupMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());

		attachmentPopup = new AttachmentPopup(this);
		attachmentPopup.setOnDismissListener(this);
		

		
		contactNames = new HashMap();
		
		// Reads the raw extra again, so the null test below can tell a one-to-one chat from a
		// member list. The else branch normalizes it once more.
		remoteNumber = getIntent().getStringExtra("number");
		
		if(remoteNumber == null) {
			String [] numbers = getIntent().getStringArrayExtra("selectednumbers");
			
			// A "selectednumbers" array without a number marks a group. Each member is normalized
			// into selectedNumbers, which refreshGroupMembers reads later.
			if(numbers != null) {
				isGroup = true;
				selectedNumbers = new String[numbers.length];
				
				Log.d("MobileDialer", "Group members ");
				
				for(int i = 0; i < numbers.length; i++) {
					selectedNumbers[i] = dialerContacts.normalizeNumber(numbers[i]);
					Log.d("MobileDialer", "" + selectedNumbers[i]);
				}

			}
		} else {
			isGroup = false;
			remoteNumber = dialerContacts.normalizeNumber(remoteNumber);
		}
		
		int width;
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		// Before API 13 the size comes from the old getWidth and getHeight calls; later versions
		// fill a Point through getSize.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
			width = display.getWidth(); // deprecated
		} else {
			Point size = new Point();
			display.getSize(size);
			width = size.x;
		}

		screenWidth = width;
		
		int height;
		Display display2 = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
			height = display2.getHeight(); // deprecated
		} else {
			Point size = new Point();
			display2.getSize(size);
			height = size.y;
		}

		screenHeight = height;
		
		// For example, a screen 1080 px wide at density 3 gives 1080 - 150 × 3 = 630 px.
		maxImageWidth = screenWidth - DisplayUtils.dpToPx(thumbnailSizeDp, this);

		showOptionsLayout = (LinearLayout) findViewById(R.id.show_options_layout);
		showOptionsLayout.setVisibility(LinearLayout.GONE);
		
		findViewById(R.id.emo_pad_container).setVisibility(View.GONE);

		messageInput = (EditText) findViewById(R.id.message_out);
		
		messageInput.setOnEditorActionListener(new MessageEditorActionListener(this));
		
		// This is the same condition as at the end of onCreate, which hides the send button in
		// this case and hides the file and sound buttons otherwise.
		if(SIPProvider.getStunInfo().FILE_TRANSFER && !isGroup) {
			messageInput.addTextChangedListener(new MessageTextWatcher(this));
		}
		
		
		
		messageList = (ListView) findViewById(R.id.message_list);
		messageList.requestFocus();
		messageAdapter = new MessageAdapter(this);
		messageList.setAdapter(messageAdapter);
		
		// Loader id 0 calls back into onCreateLoader and onLoadFinished on this activity.
		getSupportLoaderManager().initLoader(0, null, this);//start the loader
		
		sendButton = (ImageButton) findViewById(R.id.button_send);
		sendButton.setOnClickListener(new SendButtonClickListener(this));
		
		
		emoPadContainer = (FrameLayout) findViewById(R.id.emo_pad_container);

		fileTransferButton = (ImageButton) findViewById(R.id.button_filetransfer);

		fileTransferButton.setOnClickListener(new FileTransferButtonClickListener(this));

		emoticonButton = (ImageButton) findViewById(R.id.button_emoticon);
		emoticonButton.setOnClickListener(new EmoticonButtonClickListener(this));

		soundButton = (ImageButton) findViewById(R.id.button_sound);
		soundButton.setOnClickListener(new SoundButtonClickListener(this));

		presenceIcon = (ImageView) findViewById(R.id.state);
		nameView = (TextView) findViewById(R.id.name);
		numberView = (TextView) findViewById(R.id.number);

		if(isGroup) {
			presenceIcon.setVisibility(View.GONE);
		}

		// This presence icon is only a first guess. The status code below replaces it for codes 1
		// to 4.
		if (dialerContacts.getPresence(remoteNumber) == 1)
			presenceIcon.setImageResource(android.R.drawable.presence_online);
		else
			presenceIcon.setImageResource(android.R.drawable.presence_offline);
		
		// When the contact has no name, the number is shown as the name and the unknown string as
		// the number. Either way contactNames maps the number to the text shown.
		if (!isGroup) {
			
			String name = ContactUtil.getContactName(this, remoteNumber);
			if(name != null && !name.equals("")) {
				nameView.setText(name);
				numberView.setText(remoteNumber);
				contactNames.put(remoteNumber, name);
			} else {
				nameView.setText(remoteNumber);
				numberView.setText(R.string.unknown);
				contactNames.put(remoteNumber, remoteNumber);
			}

		} else {
			
			refreshGroupMembers();
			
			// A group without an id disables input with a wait hint. Nothing in this method
			// enables it again.
			if(groupId == null) {
				nameView.setText(groupName);
				messageInput.setEnabled(false);
				messageInput.setHint("Please wait...");
			} else {
				// When the group already exists, the name stored in the database replaces the one
				// from the intent.
				groupName = MessageDatabase.getInstance(this).getGroupName(groupId);
				nameView.setText(groupName);
			}
		}

		// The status maps as 1 online, 2 busy, 3 away and 4 offline. Any other value keeps the
		// icon chosen from getPresence.
		int status = dialerContacts.getStatus(remoteNumber);

		if (status == 1) {
			presenceIcon.setImageResource(android.R.drawable.presence_online);
		} else if (status == 4) {
			presenceIcon.setImageResource(android.R.drawable.presence_offline);
		} else if (status == 2) {
			presenceIcon.setImageResource(android.R.drawable.presence_busy);
		} else if (status == 3) {
			presenceIcon.setImageResource(android.R.drawable.presence_away);
		}

		contactInfoBar = (LinearLayout) findViewById(R.id.contact_info_bar);
		contactInfoBar.setOnClickListener(new ContactInfoBarClickListener(this));

		menuButton = (ImageView) findViewById(R.id.imageViewMenu);

		menuButton.setOnClickListener(new MenuButtonClickListener(this));

		optionsLayout = this.findViewById(R.id.include_options_layout);
		TextView addPeople = (TextView) findViewById(R.id.textViewAddPeople);
		TextView leaveChat = (TextView) findViewById(R.id.textViewLeaveChat);
		TextView removePeople = (TextView) findViewById(R.id.textViewRemovePeople);
		TextView changeGroupName = (TextView) findViewById(R.id.textViewChangeGroupName);
		
		// A one-to-one chat keeps only "add people". Choosing it leads to request 1001, which
		// turns the chat into a group.
		if(!isGroup) {
			leaveChat.setVisibility(View.GONE);
			removePeople.setVisibility(View.GONE);
			changeGroupName.setVisibility(View.GONE);
		}
		
		if(groupId != null) {
			canAddPeople = (MessageDatabase.getInstance(this).getGroupAddFlag(groupId) == 1) ? true : false;
		    canEditGroup = (MessageDatabase.getInstance(this).getGroupEditFlag(groupId) == 1) ? true : false;
		}
		
		// Without edit rights the menu and the sending layout are hidden. showMessageSendingLayout
		// can show them again.
		if(!canEditGroup) {
			menuButton.setVisibility(View.GONE);
			findViewById(R.id.message_sending_layout).setVisibility(View.GONE);
		}
		
		if(!canAddPeople) {
			addPeople.setVisibility(View.GONE);
		}

		optionsLayout = this.findViewById(R.id.include_options_layout);

		addPeople.setOnClickListener(new AddPeopleClickListener(this));

		removePeople.setOnClickListener(new RemovePeopleClickListener(this));

		leaveChat.setOnClickListener(new LeaveChatClickListener(this));

		changeGroupName.setOnClickListener(new ChangeGroupNameClickListener(this));
		
		// The placeholder and icon bitmaps are decoded once here and kept in fields.
		placeholderMediumBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.placeholder_medium);
		videoPlaceholderBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.video_placeholder);
		fileIconBitmap =  BitmapFactory.decodeResource(getResources(), R.drawable.ic_file_icon_big); 
		audioIconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_audio_file_icon);
		
		int width2;
		Display display3 = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
			width2 = display3.getWidth(); // deprecated
		} else {
			Point size = new Point();
			display3.getSize(size);
			width2 = size.x;
		}

		// For example, a width of 1080 px gives 270 px per grid item.
		gridItemWidth = width2/4;
		messageList.setOnScrollListener(new MessageListScrollListener(this));
		
		com.elvalio.itelmobiledialer.asyncloading.ImageCacheParams thumbLoaderTaskOptions = new com.elvalio.itelmobiledialer.asyncloading.ImageCacheParams(this, "thumbs");
		// The memory cache gets a tenth of the maximum heap, in kilobytes. A heap of 268435456
		// bytes gives round(26843545.6 / 1024) = 26214 KB.
		thumbLoaderTaskOptions.memoryCacheSize = Math.round(0.1f * Runtime.getRuntime().maxMemory() / 1024);
		thumbLoader = new com.elvalio.itelmobiledialer.asyncloading.ThumbnailLoader(this, gridItemWidth);
		thumbLoader.setLoadingImage(placeholderMediumBitmap);
		thumbLoader.addImageCache(getSupportFragmentManager(), thumbLoaderTaskOptions);
		thumbLoader.startLoading();
		
		

		// A "compose" extra fills the input with a draft, such as the one sent when a picked
		// contact reopens this screen.
		if (getIntent().hasExtra("compose")) {
			composeMessage = getIntent().getStringExtra("compose");
			messageInput.setText(composeMessage);
		}
		
		// The receiver is registered before the "changestatus" broadcast below, which uses the
		// same action, so this activity's receiver is among those that get it.
		LocalBroadcastManager.getInstance(this).registerReceiver(this.messageReceiver,new IntentFilter("com.elvalio.itelmobiledialer.messageintent"));
		
		Intent i = new Intent("com.elvalio.itelmobiledialer.messageintent");
		i.putExtra("changestatus", true);
		LocalBroadcastManager.getInstance(this).sendBroadcast(i);
		
		// Both calls go through the handler, so the views are changed on the thread that created
		// it.
		updateTitle(ITelMobileDialerGUI.titleText);
		setActiveIndicator(SIPProvider.registered);
		messageLimit = ImageFileUtils.getMessageLimit(this);
		
		if (actionCreateGroup){
			// A new group is created through a runnable delayed by 100 ms instead of inside
			// onCreate.
			handler.postDelayed(new CreateGroupRunnable(this), 100);
		}
		
		seenMessageIds = new HashSet();
		
		// One-to-one chats with file transfer hide the send button. Every other chat hides the
		// file and sound buttons.
		if(SIPProvider.getStunInfo().FILE_TRANSFER && !isGroup) {
			
			sendButton.setVisibility(View.GONE);
			
		} else {
			fileTransferButton.setVisibility(View.GONE);
			soundButton.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Fills contactNames with each member's contact name, or with the number when there is none.
	 * The comma is left out after the last member, so names "A" and "B" build "A, B".
	 * selectedNumbers, numberView and messageInput must be set before this runs. An empty list
	 * hides the input.
	 */
	final void refreshGroupMembers() {
		String groupName = "";
		
		for(int i = 0; i < selectedNumbers.length; i++) {
			String name = ContactUtil.getContactName(this, selectedNumbers[i]);
			String separator = (i < selectedNumbers.length - 1) ? ", " : "";
			
			if(name != null && !name.equals("")) {
				groupName += name + separator;
				contactNames.put(selectedNumbers[i], name);
			} else {
				groupName += selectedNumbers[i] + separator;
				contactNames.put(selectedNumbers[i], selectedNumbers[i]);
			}
		}
		
		numberView.setText(selectedNumbers.length + " participants");

		if(selectedNumbers.length <= 0) {
			messageInput.setVisibility(View.GONE);
		} else {
			messageInput.setVisibility(View.VISIBLE);
		}
	}

	boolean hasMore = false;

	@Override
	public void onBackPressed() {
		// Back closes the open pad first, then the options panel, and only then leaves the screen.
		if (findViewById(R.id.emo_pad_container).getVisibility() == View.VISIBLE) {
			findViewById(R.id.emo_pad_container).setVisibility(View.GONE);
		} else if (showOptionsLayout.getVisibility() == View.VISIBLE) {
			showOptionsLayout.setVisibility(View.GONE);
		} else {
			super.onBackPressed();	
			
		}
	}
	
	int cursorPosition =0;
	
	/**
	 * onLoadFinished compares currentPage with previousPage to detect a page change, then copies
	 * currentPage into previousPage.
	 */
	int currentPage = 1;
	private int previousPage = 1;
		
	@Override
	public final Loader onCreateLoader(int id, Bundle args) {
		// The activity is passed both as the context and as the loader's owner.
		return new MessageCursorLoader(this, this);
	}
	
	@Override
	public final void onLoadFinished(Loader loader,Object data) {
		Cursor cursor = (Cursor) data;
		if (cursor != null) {
			messageAdapter.swapCursor(cursor);

			if (cursorPosition < pageSize) {
				lastPosition = cursorPosition;
				hasMore = true;
			} else {
				lastPosition = pageSize;
				hasMore = false;
			}

			Log.d("Position", "" + lastPosition);

			if (hasLoaded) {
				// A sent message scrolls to the new row. A page change with new rows scrolls with
				// NewPageScroller, and a page change with no new rows uses SamePageScroller and
				// keeps hasMore true.
				if(messageSent){
					messageList.post(new SentMessageScroller(this));
					lastCount = cursor.getCount();
				}
				else if((currentPage!=previousPage )&& cursorPosition!=lastCount) {
					messageList.post(new NewPageScroller(this));
					lastCount = cursor.getCount();
				}
				else if((currentPage!=previousPage)&&cursorPosition==lastCount){
					hasMore=true;
					messageList.post(new SamePageScroller(this));
				}
				else if(currentPage==previousPage && cursorPosition==previousPage) {
					hasMore=true;
				}
			}
			messageSent=false;
			previousPage=currentPage;
		}
	}

	@Override
	public final void onLoaderReset(Loader loader) {
		// Passing null releases the old cursor from the adapter when the loader resets.
		messageAdapter.swapCursor(null);
	}

	/**
	 * Always sends to the normalized remote number, never to a group, and only while the dialer is
	 * registered.
	 */
	private void sendFile(String filePath){
		if (SIPProvider.registered) {
			broadcastAction("outgoingfile", dialerContacts.normalizeNumber(remoteNumber),filePath);
		} else {
			Toast.makeText(this, R.string.dialer_not_registered, Toast.LENGTH_SHORT).show();
		}
	}

	private void broadcastAction(String action,String target,String value) {
		Intent dialerGuiIntent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
		// The target and value travel together as a two-element array under the action key.
		dialerGuiIntent.putExtra(action, new String[] {target, value});  
		LocalBroadcastManager.getInstance(this).sendBroadcast(dialerGuiIntent);
	}
	

	private boolean menuVisible = false;

	public final void updateTitle(String title) {
		// Posting through the handler lets this run from any thread, since the view changes happen
		// on the handler's thread.
		handler.post(new UpdateTitleRunnable(this,title));
	}

	private volatile boolean active = true;

	public final void setActiveIndicator(boolean active) {
		// Picks the active or inactive drawable and posts the change through the handler.
		int resid = ((active) ? R.drawable.active : R.drawable.inactive);
		handler.post(new ActiveIndicatorRunnable(this,resid));
		
	}

	String[] selectedNumbers = null;

	/**
	 * Any visibility other than GONE, including INVISIBLE, is switched to GONE.
	 */
	final void toggleOptionsLayout(){
		if (optionsLayout.getVisibility() == View.GONE) {
			optionsLayout.setVisibility(View.VISIBLE);
		} else {
			optionsLayout.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The request codes are: 1001 add members, 1002 remove members, 100 contact pick, 101
		// photo, 102 file chooser, 103 video and 104 gallery image.
		if (requestCode == 1001) { // add group member
			if (resultCode == Activity.RESULT_OK) {
				ArrayList<String> selectedNumbers = data.getStringArrayListExtra("selectednumbers");
				String groupName = data.getStringExtra("groupname");
				
				// In a group the picked numbers are joined with ";" and added. In a one-to-one
				// chat this screen closes and reopens as a new group, with the current contact
				// added. For example, picks [A, B] with contact C give [A, B, C].
				if(isGroup) {
					broadcastAction("addgroupmember",groupId, ImageFileUtils.join(";", selectedNumbers.toArray(new String[selectedNumbers.size()])));
				} else {
					finish();
					selectedNumbers.add(remoteNumber);
					Log.d("MobileDialer", "Selected numbers " + selectedNumbers);
					Intent in = new Intent(this, SendMessageActivity.class);
					in.putExtra("selectednumbers", selectedNumbers.toArray(new String[selectedNumbers.size()]));
					in.putExtra("groupname", groupName);
					in.putExtra("create_group", true);
					startActivity(in);
				}
			}
		} else if (requestCode == 1002) { // remove group member
			if (resultCode == Activity.RESULT_OK) {
				ArrayList<String> selectedNumbers = data.getStringArrayListExtra("selectednumbers");
				
				broadcastAction("removegroupmember",groupId, ImageFileUtils.join(";", selectedNumbers.toArray(new String[selectedNumbers.size()])));
			}
		} else if (requestCode == 100) {

			if (resultCode == Activity.RESULT_OK) {
				Uri uri = data.getData();
				String num = ContactNumberResolver.getInstance().getNumber(getApplicationContext(), uri);

				if (num != null) {
					Intent in = new Intent(this, SendMessageActivity.class);
					in.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
					// Every non-digit is stripped, so "+1 (23) 4-5" becomes "12345".
					num = num.replaceAll("\\D", "");
					in.putExtra("number", num);
					in.putExtra("compose", pendingCompose);
					startActivity(in);
				} else
					Toast.makeText(this, R.string.no_number_found, Toast.LENGTH_LONG).show();

			} else if (resultCode == Activity.RESULT_CANCELED) {
				Toast.makeText(this, R.string.no_contacts_selected, Toast.LENGTH_SHORT).show();
			}

		}
		else if (requestCode == 101) {
			if (resultCode == Activity.RESULT_OK) {
				// The path was set in pickMedia before the camera opened. A media scan adds the
				// photo to the gallery before it is sent.
				String currentImagePath = capturedMediaPath;
				if(currentImagePath != null) {
					Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
					try {
						File f = new File(currentImagePath);
						Uri contentUri = Uri.fromFile(f);
						mediaScanIntent.setData(contentUri);
						this.sendBroadcast(mediaScanIntent);
					} catch (Exception e) {
						Log.e("MobileDialer", "Eexption in adding Image or video to gallery");
						e.printStackTrace();
					}
					Log.d("MobileDialer", "On activity result ok for image capture");
					Log.d("MobileDialer", "Current photo path : " + capturedMediaPath);
					sendFile(capturedMediaPath);
				} else {
					Toast.makeText(this, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
				}
				
			} else if (resultCode == Activity.RESULT_CANCELED) {
				Toast.makeText(getApplicationContext(), R.string.image_capture_cancelled, Toast.LENGTH_SHORT).show();
				// On cancel, the empty file created before the camera opened is deleted.
				deleteMediaFile(capturedMediaPath);
				Log.d("MobileDialer", "Image capture canceled");
			}
		} else if (requestCode == 102) {
			if (resultCode == Activity.RESULT_OK) {
				 String filePath = ChooserUtils.getPath(this, data.getData());
				
				 sendFile(filePath);
				 Toast.makeText(this, filePath, Toast.LENGTH_SHORT).show();
					

			} else if (resultCode == Activity.RESULT_CANCELED) {
				Toast.makeText(this, R.string.file_selection_cancelled, Toast.LENGTH_SHORT).show();
			}
		} else if (requestCode == 103) {
			if (resultCode == Activity.RESULT_OK) {
				Log.d("MobileDialer", "On activity result ok for Video capture");

				// The video path is read from the returned content URI. capturedMediaPath was set
				// to null at launch, so a cancel passes null to deleteMediaFile, which does
				// nothing.
				capturedMediaPath = getRealPathFromUri(this, data.getData());
				Log.d("MobileDialer", "Current video path " + capturedMediaPath);
				sendFile(capturedMediaPath);

			} else if (resultCode == Activity.RESULT_CANCELED) {
				Toast.makeText(getApplicationContext(), R.string.video_capture_cancelled, Toast.LENGTH_SHORT).show();
				deleteMediaFile(capturedMediaPath);
				Log.d("MobileDialer", "Video capture canceled");
			}
		} else if (requestCode == 104) {
			if (resultCode == Activity.RESULT_OK) {
				Uri imageUri = data.getData();
				Log.d("MobileDialer", "Uri " + imageUri);
				String filePath = ChooserUtils.getPath(this, imageUri);
				Log.d("MobileDialer", "File path " + filePath);
				// Only a non-empty path that ChooserUtils.isLocal accepts is sent.
				if (filePath != null && filePath.length() != 0 && ChooserUtils.isLocal(filePath))
				{
					sendFile(filePath);
						
				} else
				{
					Toast.makeText(this, R.string.selected_file_is_not_locally_stored, Toast.LENGTH_LONG).show();
				}
			} else if (resultCode == Activity.RESULT_CANCELED) {
				Toast.makeText(this, R.string.image_selection_cancelled, Toast.LENGTH_SHORT).show();
			}
		} 
		
		// This check runs after the request-code branches, whatever the code. A number picked from
		// several numbers reopens this screen with the digits and the draft.
		if(data != null && data.hasExtra("Return Action")) {
			String action = data.getStringExtra("Return Action");
			
			if(action.equals("PickFromMultipleContactsForText") ) {
				String num = data.getStringExtra("NumberPicked");
				Intent in = new Intent(this, SendMessageActivity.class);
				in.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
				num = num.replaceAll("\\D", "");
				in.putExtra("number", num);
				in.putExtra("compose", pendingCompose);
				startActivity(in);
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Each menu preparation flips the options panel, so the menu key shows and hides it.
		toggleOptionsLayout();
		return super.onPrepareOptionsMenu(menu);
	};

	@Override
	public final void pickMedia(int key) {
		switch (key) {
		case 0:
			Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// Ensure that there's a camera activity to handle the intent
			if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
				// Create the File where the photo should go
				File photoFile = null;
				try {
					
					// The name is "JPEG_" plus a GMT timestamp in yyyyMMdd_HHmmss form and "_".
					// createTempFile then adds a unique part and ".jpg".
					SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
					dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
					String imageFileName = "JPEG_" + dateFormat.format(new Date()) + "_";
					File storageDir = null;
					// Uses the public Pictures directory when
					// PlatformUtils.hasPublicStorageDirectory allows it, and a "Pictures" folder
					// in external storage otherwise. The camera is not launched if creating the
					// file fails.
					if (PlatformUtils.hasPublicStorageDirectory()) {
						storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
						if (!storageDir.exists()) {
							storageDir.mkdir();
						}
					} else {
						storageDir = new File(Environment.getExternalStorageDirectory(), "Pictures");
						if (!storageDir.exists()) {
							storageDir.mkdir();
						}
					}
					photoFile = File.createTempFile(imageFileName, ".jpg", storageDir);
					capturedMediaPath = photoFile.getAbsolutePath();
					
				} catch (IOException ex) {
					Log.e("MobileDialer", String.valueOf(ex));
					// Error occurred while creating the File
				}
				// Continue only if the File was successfully created
				if (photoFile != null) {
					takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
					startActivityForResult(takePictureIntent, 101);
				}
			}
			break;
		case 1:
			Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
			if (takeVideoIntent.resolveActivity(getPackageManager()) != null) {
				capturedMediaPath = null;
				startActivityForResult(takeVideoIntent, 103);
			}
			break;
		case 3:
			Intent intent = new Intent(this, FileChooserActivity.class);
			startActivityForResult(intent, 102);
			break;
		case 2:
			Intent in = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			try {
				// The exception is caught, so a failed start of the gallery picker does not crash
				// the screen.
				startActivityForResult(in, 104);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public final void onAudioFileSelected(String path) {
		// A null path is ignored. Otherwise the pad closes and the file is sent.
		if(path != null) {
			Log.d("MobileDialer", "Audio file path " + path);
			emoPadContainer.setVisibility(View.GONE);
			sendFile(path);
		}
	}

	@Override
	public void onDismiss() {
		// The flag is cleared before the picker opens, so later popup dismissals do not open it
		// again. The result comes back as request 100.
		if (pendingContactPick) {
			pendingContactPick = false;
			Intent contactsIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
			startActivityForResult(contactsIntent, 100);
		}
	}
	
	
	/**
	 * Maps each number to the name shown for it, filled in onCreate and refreshGroupMembers.
	 */
	HashMap contactNames;
	HashSet seenMessageIds;
	ListView messageList;
	View optionsLayout;
	private LinearLayout showOptionsLayout;
	ImageView menuButton;
	private ImageView secondaryIcon;
	ImageView presenceIcon;
	TextView nameView;
	private TextView numberView;
	private LinearLayout contactInfoBar;
	ImageButton sendButton;
	private ImageButton emoticonButton;
	ImageButton soundButton;
	EditText messageInput;
	
	/**
	 * A null path does nothing. The boolean result of delete() is ignored, and exceptions are only
	 * printed.
	 */
	private static void deleteMediaFile(String filePath) {
		if (filePath != null) {
			try {
				File imageFile = new File(filePath);
				imageFile.delete();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}


	/**
	 * Reads the DATA column of the first row for the URI. The cursor is closed in the finally
	 * block even when a step throws.
	 */
	private static String getRealPathFromUri(Context context, Uri contentUri) {
		Cursor cursor = null;
		try {
			String[] proj = { MediaStore.Images.Media.DATA };
			cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			return cursor.getString(column_index);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Returns the view's bounds in screen coordinates, or null for a null view. For example, a
	 * 100×50 view at (10, 200) gives left 10, top 200, right 110 and bottom 250.
	 */
	public static Rect getViewRect(View v) {
		int[] loc = new int[2];
		if (v != null) {
			try {
				v.getLocationOnScreen(loc);
			} catch (NullPointerException npe) {
				return null;
			}
		} else
			return null;
		Rect location = new Rect();
		location.left = loc[0];
		location.top = loc[1];
		location.right = location.left + v.getWidth();
		location.bottom = location.top + v.getHeight();
		return location;
	}

	int maxImageWidth;

	@Override
	public final void onItemSelected(int position) {
		Emoticon emoticon = EmoticonFormatter.emoticons.get(position);
		messageInput.setTextKeepState(messageInput.getText() + emoticon.symbol);
	}
}
