/*
 * Runs a single relay chat call screen. onCreate reads the call's settings from the launching
 * intent's extras and builds the custom action bar and tab buttons. onStart starts and binds
 * CallService once, and onServiceConnected hands the service a Messenger whose handler appends
 * incoming ChatMessages to the list. Connection-state broadcasts go to updateStatus, which closes
 * the waiting dialog, sets the subtitle, and at relay-officer connection sends the chosen profile,
 * location and notes. Every hang-up path ends in callComplete, which sets mHungup so the next
 * hang-up or back press closes the screen instead.
 */
package au.gov.eldaren.nrsapp.common.android.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Address;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Messenger;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import au.gov.eldaren.nrsapp.common.android.R;
import au.gov.eldaren.nrsapp.common.android.adapter.MessageAdapter;
import au.gov.eldaren.nrsapp.common.android.dialog.EnableLocationDialogFragment;
import au.gov.eldaren.nrsapp.common.android.dialog.HangupDialog;
import au.gov.eldaren.nrsapp.common.android.interfaces.IChatControl;
import au.gov.eldaren.nrsapp.common.android.location.LocationFormatUtils;
import au.gov.eldaren.nrsapp.common.android.model.ChatMessage;
import au.gov.eldaren.nrsapp.common.android.service.CallService;
import au.gov.eldaren.nrsapp.common.android.util.SmackConnectionManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManagerListener;
import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.ConnectionCreationListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.ChatState;
import org.jivesoftware.smackx.ChatStateListener;

/**
 * Only some of these listener methods do work: stateChanged and chatCreated do, while
 * onMenuItemClick and onNavigationItemSelected simply return false.
 */
public class ChatActivity extends Activity implements ChatStateListener,
		ChatManagerListener, ActionBar.OnNavigationListener,
		PopupMenu.OnMenuItemClickListener, IChatControl {

	public static final String DEBUG_TAG = "ChatActivity";

	/**
	 * Extra names that onCreate reads from the launching intent; a missing extra falls back to the
	 * default given at each getString, getInt or getBoolean call.
	 */
	public static final String KEY_TITLE = "chat_activity_title";
	public static final String KEY_SERVICE = "chat_activity_service";
	public static final String KEY_ADDRESS = "chat_activity_address";
	public static final String KEY_ACCURACY = "chat_activity_accuracy";
	public static final String KEY_ADDRESS_STRING = "chat_activity_address_string";

	public static final String KEY_ADDRESS_GPS = "chat_activity_address_gps";
	public static final String KEY_ACCURACY_GPS = "chat_activity_accuracy_gps";
	public static final String KEY_ADDRESS_STRING_GPS = "chat_activity_address_string_gps";
	public static final String KEY_CATEGORY = "chat_activity_category";

	public static final String KEY_INITIATE_MESSAGE = "chat_activity_initiate_message";

	public static final String KEY_SERVER = "chat_activity_server";
	public static final String KEY_OPERATOR = "chat_activity_operator";

	public static final String KEY_INITIAL_MESSAGE = "chat_activity_initial_message";

	public static final String KEY_INITIAL_MESSAGE_DETAIL = "chat_activity_initial_message_detail";
	
	public static final String KEY_PHONE = "chat_activity_phone";
	public static final String KEY_NOTE = "chat_activity_note";
	public static final String KEY_NAME = "chat_activity_name";

	public static final String KEY_SEND_NOTE = "chat_activity_send_note";
	public static final String KEY_SEND_PROFILE = "chat_activity_send_profile";
	public static final String KEY_SEND_LOCATION = "chat_activity_send_location";
	public static final String KEY_QUICK_PHRASES = "chat_activity_quick_phrases";
	public static final String KEY_QUICK_PROFILE_KEYS = "chat_activity_quick_profile_keys";
	public static final String KEY_QUICK_PROFILE_VALUES = "chat_activity_quick_profile_values";

	public static final String KEY_IS_EMERGENCY = "chat_activity_is_emergency";
	public static final String KEY_SEND_INITIAL_MESSAGE = "chat_activity_send_initial_message";

	public static final String DECLINE_CALL_MESSAGE = "declined your chat request";
	public static final String ACCEPT_CALL_MESSAGE = "accepted your call";
	/**
	 * HANG_UP_MESSAGE is what hangup sends to the operator; RO_HANG_UP_MESSAGE is searched for as
	 * a substring of incoming messages to detect that the other side left.
	 */
	public static final String HANG_UP_MESSAGE = "The other user has disconnected";
	public static final String RO_HANG_UP_MESSAGE = "Other user has disconnected";

	/**
	 * Bundle key under which onCreate looks for a saved message list.
	 */
	private static final String KEY_MESSAGES = "messages";
	
	/**
	 * Also used as the extra name when the passcode is passed on to LoginActivity.
	 */
	public static final String KEY_PASSCODE = "passcode";
	public static final String KEY_PASSCODE_ALREADY_ENTERED = "passcode_already_entered";

	SharedPreferences preferences;
	/**
	 * -1 until onCreate reads the extra, which defaults to 5 when absent; the value 8 makes both
	 * sendMessage overloads pass true as the service call's third argument; onDestroy sets it back
	 * to -1.
	 */
	private int mServiceCode = -1;

	ListView mListView;
	EditText mSend;

	private String mServer;
	private String mOperator;
	private String mCategory;

	public CallService mService;
	private String mAccuracy;
	private Address mAddress;

	private String mPhone;
	private String mNote;
	private String mName;
	private String mPasscode;

	private String[] mQuickPhrases;
	private String[] mQuickProfileKeys;
	private String[] mQuickProfileValues;

	private String mInitialMessage;
	
	private String mInitialMessageDetail;
	
	private String mInitiateMessage;
	private boolean mSendNote;
	private boolean mSendProfile;
	private boolean mSendLocation;

	private boolean mIsEmergency;
	/**
	 * Set in onCreate for short or special numbers; when true, reaching state 8 asks the service
	 * to answer with the current location once.
	 */
	private boolean mSendLocationSuppressed;
	private boolean mSendInitialMessage;

	ProgressDialog progressdialog;

	/**
	 * Once true, the hang-up button, the back key and the dialogs close the screen instead of
	 * offering to hang up.
	 */
	protected boolean mHungup = false;

	/**
	 * Menu title to inserted text; populateQuickMenu fills both maps and the popup listener reads
	 * them back by title.
	 */
	HashMap<String, String> quickPhrasesMap = new HashMap<String, String>();
	HashMap<String, String> quickProfileMap = new HashMap<String, String>();

	/**
	 * Request codes that onActivityResult uses to tell the passcode result from the location
	 * result.
	 */
	public static final int PASSCODE_ACTIVITY = 1;
	public static final int LOCATION_ACTIVITY = 0;

	/**
	 * Set true in state 2 and false in state 8, each time followed by invalidateOptionsMenu.
	 */
	private boolean mConnecting = false;
	private String mLastStatus;
	/**
	 * Must stay the same object that the MessageAdapter holds; every addition is made on the main
	 * thread and followed by notifyDataSetChanged.
	 */
	private ArrayList<ChatMessage> mMessages;

	/**
	 * Looks the tapped title up in the profile map first, then in the phrase map, and puts the
	 * text in place of the selection; with the cursor at 5 and anchor at 2 the range is still 2 to
	 * 5 because of min and max, and an empty selection just inserts.
	 */
	PopupMenu.OnMenuItemClickListener onMenuItemClickListener = new PopupMenu.OnMenuItemClickListener() {
		@Override
		public boolean onMenuItemClick(MenuItem item) {
			String s = quickProfileMap.get(item.getTitle());
			if (s == null) {
				s = quickPhrasesMap.get(item.getTitle());
			}
			int start = mSend.getSelectionStart();
			int end = mSend.getSelectionEnd();
			mSend.getText()
					.replace(Math.min(start, end), Math.max(start, end), s, 0,
							s.length());

			return false;
		}
	};
	Handler messageHandler;
	/**
	 * Set in onServiceConnected and cleared on disconnect or unbind; doUnbindService acts only
	 * while it is true.
	 */
	private boolean mIsBound;
	/**
	 * Makes onStart register the receiver and start the service only once per activity instance.
	 */
	private boolean mIsStarted = false;
	/**
	 * One-shot guards so a repeated state 8 broadcast does not resend the profile or location.
	 */
	private boolean profileSent = false;
	private boolean locationSent = false;
	/**
	 * Starts from the extra and becomes true after LoginActivity reports a correct passcode; while
	 * true the profile opens without asking again.
	 */
	private boolean mHasAccessedProfile = false;
	int menuId;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_list);

		preferences = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());

		// The launching intent must carry extras, since b is used straight away.
		Bundle b = getIntent().getExtras();

		String title = b.getString(KEY_TITLE);

		mServiceCode = b.getInt(KEY_SERVICE, 5);

		mAddress = b.getParcelable(KEY_ADDRESS);
		mAccuracy = b.getString(KEY_ACCURACY, "");
		mServer = b.getString(KEY_SERVER, "");
		mOperator = b.getString(KEY_OPERATOR, "");
		mCategory = b.getString(KEY_CATEGORY, "");
		mPhone = b.getString(KEY_PHONE, "");
		mName = b.getString(KEY_NAME, "");

		mInitialMessage = b.getString(KEY_INITIAL_MESSAGE, "");
		mInitialMessageDetail = b.getString(KEY_INITIAL_MESSAGE_DETAIL, "");
		mInitiateMessage = b.getString(KEY_INITIATE_MESSAGE, "");

		String note = b.getString(KEY_NOTE, "");
		// The wrapper is always added, so an empty note still gives "(Caller notes: )".
		mNote = "(Caller notes: " + note + ")";

		mSendProfile = b.getBoolean(KEY_SEND_PROFILE, false);
		mSendLocation = b.getBoolean(KEY_SEND_LOCATION, false);
		mSendNote = b.getBoolean(KEY_SEND_NOTE, false);
		mQuickPhrases = b.getStringArray(KEY_QUICK_PHRASES);
		mQuickProfileKeys = b.getStringArray(KEY_QUICK_PROFILE_KEYS);
		mQuickProfileValues = b.getStringArray(KEY_QUICK_PROFILE_VALUES);

		mIsEmergency = b.getBoolean(KEY_IS_EMERGENCY, false);
		mSendInitialMessage = b.getBoolean(KEY_SEND_INITIAL_MESSAGE, false);
		
		mPasscode = b.getString(KEY_PASSCODE, "");
		mHasAccessedProfile = b.getBoolean(KEY_PASSCODE_ALREADY_ENTERED, false);

		setTitle(title);

		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey(KEY_MESSAGES)) {
				mMessages = savedInstanceState.getParcelableArrayList(KEY_MESSAGES);
			}
		} else {
			mMessages = new ArrayList<ChatMessage>();
		}

		// Bound to the main looper so handleMessage can touch views directly.
		messageHandler = new IncomingMessageHandler(getMainLooper());

		// Listeners added this way are kept by the Connection class itself, so onDestroy must
		// remove this one.
		Connection.addConnectionCreationListener(chatStateJoiner);

		if (mService != null) {
			Messenger m = new Messenger(messageHandler);
			mService.setIncomingMessenger(m);
		}

		// The adapter below holds this list, and later code appends to it in place rather than
		// replacing it.
		mMessages = new ArrayList<ChatMessage>();

		mListView = (ListView) findViewById(R.id.list_chat);
		MessageAdapter ma = new MessageAdapter(this, mMessages);
		mListView.setAdapter(ma);

		Button btnSend = (Button) findViewById(R.id.btn_send);
		btnSend.setOnClickListener(sendClickListener);

		mSend = (EditText) findViewById(R.id.edit_send);

		LayoutInflater mInflater = LayoutInflater.from(this);

		// Custom action bar holding the phone number as title, the hang-up label and the subtitle;
		// setSubTitle, callComplete and handleDisconnectIntent later look views up in it.
		View mCustomView = mInflater.inflate(R.layout.chat_action_bar,
				new LinearLayout(this), false);

		TextView mTitleTextView = (TextView) mCustomView
				.findViewById(R.id.title_text);

		mTitleTextView.setText(mPhone);

		TextView tv = (TextView) mCustomView.findViewById(R.id.hang_up);
		tv.setText(getResources().getString(R.string.hang_up));

		LinearLayout ll = (LinearLayout) mCustomView
				.findViewById(R.id.hang_up_button);

		ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// After the call has ended the same button only closes the screen.
				if (mHungup) {
					finish();
				} else {
					handleHangUpIntent(false);
				}
			}
		});

		// Hides the default home icon and title so only the custom view is shown.
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setCustomView(mCustomView);

		LinearLayout quickLayout = (LinearLayout) findViewById(R.id.quick_phrases_tab_button);

		quickLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showQuickPhrasesDialog();
			}

		});

		ll = (LinearLayout) findViewById(R.id.profile_tab_button);

		ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The profile opens directly when the passcode was already entered or none is set;
				// otherwise LoginActivity checks it and onActivityResult opens the profile on
				// success.
				if (mHasAccessedProfile || mPasscode.isEmpty()) {
					showProfileDialog();
				} else {
					Intent passcodeIntent = new Intent(ChatActivity.this, LoginActivity.class);
					passcodeIntent.putExtra(KEY_PASSCODE, mPasscode);
					startActivityForResult(passcodeIntent, PASSCODE_ACTIVITY);
				}
			}
		});

		ll = (LinearLayout) findViewById(R.id.location_tab_button);

		ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without fine location permission the map screen is not opened; a dialog asking
				// to enable location is shown instead.
				if (ContextCompat.checkSelfPermission(ChatActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == (PackageManager.PERMISSION_GRANTED)) {
					startLocationActivity();
				} else {
					EnableLocationDialogFragment enableLocationDialogFragment = new EnableLocationDialogFragment();
					enableLocationDialogFragment.show(getFragmentManager(), EnableLocationDialogFragment.TAG);
				}
			}
		});

		// Check for suppressed numbers where the location should be sent
		// automatically.
		if (mPhone.startsWith("1300")
				|| (mPhone.startsWith("13") && mPhone.length() == 6)
				|| mPhone.startsWith("1800") || mPhone.contentEquals("000")) {
			// For example "1300123456", "1800000000", the six-digit "131234" and "000" match,
			// while the five-digit "13123" does not.
			mSendLocationSuppressed = true;
		}

	}

	@SuppressLint("NewApi")
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Items are matched by their visible text, and each check runs on its own, so one item can
		// trigger only the action whose text equals its label; the method always reports the item
		// as handled.
		if (item.toString().equals(getString(R.string.quick_phrases))) {

			View actionBarView = findViewById(menuId);

			PopupMenu popup = new PopupMenu(this, actionBarView);

			populateQuickMenu(popup.getMenu());

			popup.show();

			popup.setOnMenuItemClickListener(onMenuItemClickListener);

		}

		if (item.toString().equals(getString(R.string.close))) {
			handleDisconnectIntent();
		}

		if (item.toString().equals(getString(R.string.hang_up))) {
			handleHangUpIntent(true);
		}

		if (item.getItemId() == android.R.id.home) {
			handleHangUpIntent(true);
		}

		return true;
	}

	/**
	 * The list shows mQuickPhrases as given, and the tapped position indexes the same array, so
	 * the phrase is appended to the send box.
	 */
	private void showQuickPhrasesDialog() {

		final Dialog dialog = new Dialog(this);

		dialog.setContentView(R.layout.dialog_quick_phrases);
		dialog.setTitle("Quick Phrases");
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);

		ListView list = (ListView) dialog.findViewById(R.id.quick_phrases_list);

		list.setItemsCanFocus(false);

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				ChatActivity.this, android.R.layout.simple_list_item_1,
				mQuickPhrases);

		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				String quickPhrase = mQuickPhrases[position];
				appendTextToEditText(quickPhrase);
				
				dialog.dismiss();
			}

		});

		dialog.show();
	}

	/**
	 * Shows the profile keys, and the tapped position reads the matching entry of
	 * mQuickProfileValues, so both arrays must have the same length; a "Caller Notes" entry is
	 * sent at once, any other is appended to the send box.
	 */
	private void showProfileDialog() {

		final Dialog dialog = new Dialog(this);

		dialog.setContentView(R.layout.dialog_quick_phrases);
		dialog.setTitle("Profile");
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);

		ListView list = (ListView) dialog.findViewById(R.id.quick_phrases_list);

		list.setItemsCanFocus(false);

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				ChatActivity.this, android.R.layout.simple_list_item_1,
				mQuickProfileKeys);

		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				String profileItem = mQuickProfileValues[position];

				if (mQuickProfileKeys[position].contentEquals("Caller Notes")) {
					sendMessage("(Callers notes: " + profileItem + ")");
				} else {
					appendTextToEditText(profileItem);
				}

				dialog.dismiss();
			}

		});
		dialog.show();
	}

	private void startLocationActivity() {
		Intent i = new Intent(ChatActivity.this, MyLocationActivity.class);
		startActivityForResult(i, LOCATION_ACTIVITY);
	}

	/**
	 * The location branch sends a three-line message, for example with address "1 Main St",
	 * accuracy 12.5 and search query "park": "Map location set by user with search query "park"",
	 * then "Current location: 1 Main St (12.5m)", then the GPS line in the same form; an unknown
	 * result type keeps the placeholder first line.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == LOCATION_ACTIVITY) {
			if (resultCode == Activity.RESULT_OK && data != null) {
				String query = "";

				// Result types: 0 = search query, 1 = GPS, 2 = dragged pin
				int resultType = data.getIntExtra("my_result_type", 1);
				String address = data.getStringExtra("my_location_activity_address_string");
				float accuracy = data.getFloatExtra("my_location_activity_accuracy", 0);

				String addressGPS = data.getStringExtra("my_location_activity_address_string_gps");
				float accuracyGPS = data.getFloatExtra("my_location_activity_accuracy_gps", 0);

				String location = "-no location chosen from map-";

				switch (resultType) {
				case 0:
					query = data.getStringExtra("my_query");
					location = "Map location set by user with search query \""
							+ query + "\"";
					break;
				case 1:
					location = "Map location set from GPS";
					break;
				case 2:
					location = "Map location set by user dragging pin";
					break;
				}

				StringBuilder messageBuilder = new StringBuilder();

				String bestLocation = "Current location: " + address + " (" + accuracy + "m)";
				String currentLocation = "Current location (from GPS): " + addressGPS + " (" + accuracyGPS + "m)";
				

				messageBuilder.append(location + "\n" + bestLocation + "\n" + currentLocation);				

				sendMessage(messageBuilder.toString());

				// The service answers the operator's "(:map)" with this location from now on.
				mAddress = data.getParcelableExtra("my_location_activity_address");
				// Stored as text, so 12.5 becomes "12.5", the form the service receives with the
				// SEND_ADDRESS action.
				mAccuracy = Float.toString(accuracy);
				Intent addressIntent = new Intent(getApplicationContext(), CallService.class);
				addressIntent.setAction("au.gov.eldaren.nrsapp.common.android.action.SEND_ADDRESS");
				addressIntent.putExtra("address", mAddress);
				addressIntent.putExtra("accuracy", mAccuracy);
				startService(addressIntent);

			}
		} else if (requestCode == PASSCODE_ACTIVITY) {
			// Only an OK result whose "successful" extra is true unlocks the profile; a cancelled
			// or failed entry leaves it locked.
			if (resultCode == Activity.RESULT_OK && data != null
					&& data.hasExtra("successful")) {

				boolean enteredCorrect = data.getBooleanExtra(
						"successful", false);

				if (enteredCorrect) {
					mHasAccessedProfile = true;
					showProfileDialog();
				}
			}
		}
	}

	/**
	 * Adds a space only when the box already holds non-blank text: "Hi" plus "Thanks" gives "Hi
	 * Thanks", while "  " plus "Thanks" gives "  Thanks"; the cursor is then moved to the end.
	 */
	private void appendTextToEditText(String textToAppend) {

		String currentText = mSend.getText().toString();
		String textToSet;
		
		if (currentText.trim().isEmpty()) {
			textToSet = currentText.concat(textToAppend);			
		} else {
			textToAppend = " " + textToAppend;
			textToSet = currentText.concat(textToAppend);
		}
		
		if (textToSet.length() >= currentText.length()) {
			mSend.setText(textToSet);
		} else {
			mSend.setText(currentText);
		}
		
		mSend.setSelection(mSend.getText().length());
		mSend.invalidate();
	}

	/**
	 * Asks the service to disconnect through its CONNECT action with the disconnect flag, relabels
	 * the action bar button, then closes the screen.
	 */
	private void handleDisconnectIntent() {
		Intent disconnectIntent = new Intent(getApplicationContext(),
				CallService.class);
		disconnectIntent.setAction("au.gov.eldaren.nrsapp.common.android.action.CONNECT");
		disconnectIntent.putExtra("disconnect", true);
		startService(disconnectIntent);
		invalidateOptionsMenu();
		View actionbar = getActionBar().getCustomView();
		TextView tv = (TextView) actionbar.findViewById(R.id.hang_up);

		if (tv != null) {
			tv.setText("Close");
		}

		finish();
	}

	/**
	 * Every hang-up request opens the same HangupDialog whatever the argument.
	 */
	private void handleHangUpIntent(boolean emergency) {

		HangupDialog dia = new HangupDialog(this, R.style.ClearDialog);
		dia.show();
	}

	/**
	 * Profile keys go first, then phrases titled by their first 10 characters, so "Please speak
	 * slower" shows as "Please spe"; two phrases with the same first 10 characters share a title
	 * and the later one wins in the map.
	 */
	private void populateQuickMenu(Menu popMenu) {
		// Populate the menu with our items
		if (mQuickProfileKeys != null) {
			for (int i = 0, l = mQuickProfileKeys.length; i < l; i++) {
				quickProfileMap.put(mQuickProfileKeys[i], mQuickProfileValues[i]);
				popMenu.add(mQuickProfileKeys[i]);
			}
		}

		if (mQuickPhrases != null) {
			for (int i = 0, l = mQuickPhrases.length; i < l; i++) {
				String shortKey = mQuickPhrases[i].substring(0, (mQuickPhrases[i].length() > 10) ?
						10 : mQuickPhrases[i].length());
				quickPhrasesMap.put(shortKey, mQuickPhrases[i]);
				popMenu.add(shortKey);
			}
		}

	}

	/**
	 * A false return from the service means the message was queued, which the toast reports; the
	 * box is cleared and the keyboard hidden whether or not a service is bound.
	 */
	private void sendMessage() {
		String m = mSend.getText().toString();

		if (mService != null) {

			if (mServiceCode == 8) {
				if (!mService.sendMessageToOperator(m, true, true)) {
					Toast.makeText(this, R.string.message_queued,
							Toast.LENGTH_LONG).show();
				}
			} else {
				if (!mService.sendMessageToOperator(m, true, false)) {
					Toast.makeText(this, R.string.message_queued,
							Toast.LENGTH_LONG).show();
				}
			}

		}

		mSend.setText("");
		InputMethodManager keyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		keyboard.hideSoftInputFromWindow(mSend.getWindowToken(), 0);
	}

	/**
	 * Same flow for supplied text; it also clears whatever the user had typed in the send box.
	 */
	private void sendMessage(String m) {
		if (mService != null) {

			if (mServiceCode == 8) {
				if (!mService.sendMessageToOperator(m, true, true)) {
					Toast.makeText(this, R.string.message_queued,
							Toast.LENGTH_LONG).show();
				}
			} else {
				if (!mService.sendMessageToOperator(m, true, false)) {
					Toast.makeText(this, R.string.message_queued,
							Toast.LENGTH_LONG).show();
				}
			}

		}

		mSend.setText("");
		InputMethodManager keyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		keyboard.hideSoftInputFromWindow(mSend.getWindowToken(), 0);
	}

	/**
	 * Uses the two-argument service call with false, unlike the profile and location sends, which
	 * pass true.
	 */
	private void sendUserNotes() {

		Log.d(DEBUG_TAG, "sendUserNotes");

		if ((!mNote.isEmpty()) && mService != null) {
			if (!mService.sendMessageToOperator(mNote, false)) {
				Toast.makeText(this, R.string.message_queued,
						Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * profileSent is set before sending, so the detail text goes out once unless
	 * sendProfileListener resets the flag.
	 */
	private void sendProfile() {
		Log.e(DEBUG_TAG, "sendProfile");

		if (!profileSent && mService != null) {
			profileSent = true;
			if (!mService.sendMessageToOperator(mInitialMessageDetail, true)) {
				Toast.makeText(this, R.string.message_queued,
						Toast.LENGTH_LONG).show();
				profileSent = true;
			}
		}
	}

	/**
	 * Sends nothing itself; the service is asked once to answer with its current location.
	 */
	private void sendLocationSuppressed() {

		Log.e(DEBUG_TAG, "sendProfile");

		if (!locationSent && mService != null) {
			locationSent = true;
			mService.respondWithCurrentLocation();
		}
	}

	/**
	 * Does nothing without an address; otherwise the message reads the current location label, the
	 * formatted address, then latitude, longitude and accuracy in brackets.
	 */
	private void sendLocation() {

		Log.d(DEBUG_TAG, "sendLocation");

		if (mAddress != null) {

			StringBuilder sb = new StringBuilder();

			sb.append(getString(R.string.current_location) + " "
					+ LocationFormatUtils.formatAddress(mAddress, false));

			sb.append(" ("
					+ LocationFormatUtils.formatLatLng(mAddress.getLatitude(),
							mAddress.getLongitude(), LocationFormatUtils
									.formatAccuracy(mAccuracy, this) + ")"));

			if (mService != null) {
				// The position IQ goes first, then the text message, then the service's own
				// location reply.
				mService.sendPositionIQ(mAddress);
				if (!mService.sendMessageToOperator(sb.toString(), true)) {
					Toast.makeText(this, R.string.message_queued,
							Toast.LENGTH_LONG).show();
				}
				mService.respondWithCurrentLocation();
			}
		}
	}

	View.OnClickListener sendClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			sendMessage();

		}

	};

	/**
	 * Clears the one-shot flag first so a second profile send is allowed.
	 */
	View.OnClickListener sendProfileListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			profileSent = false;
			sendProfile();
		}

	};

	/**
	 * Back asks to hang up while the call is live and closes the screen once it has ended.
	 */
	@Override
	public void onBackPressed() {
		if (!isHungup()) {
			handleHangUpIntent(true);
		} else {
			finish();
		}
	}

	/**
	 * Builds an SMS body from the detail text and, when given, the address and coordinates, then
	 * opens the SMS app through ACTION_SENDTO with the sms_body extra.
	 */
	@SuppressWarnings("unused")
	private void createSMS(Address current_loc, String accuracy) {

		StringBuilder sb = new StringBuilder();

		sb.append("\n");

		sb.append(mInitialMessageDetail);

		sb.append("\n");

		sb.append(getString(R.string.location));

		if (current_loc != null) {

			sb.append(LocationFormatUtils.formatAddress(current_loc, false));
			sb.append("("
					+ LocationFormatUtils.formatLatLng(
							current_loc.getLatitude(),
							current_loc.getLongitude(),
							LocationFormatUtils.formatAccuracy(accuracy,
									getApplicationContext())) + ")");
		}

		Uri uri = Uri.parse("smsto:0491570006");
		Intent smsIntent = new Intent(android.content.Intent.ACTION_SENDTO, uri);
		smsIntent.putExtra("sms_body", sb.toString());
		startActivity(smsIntent);
	}

	@Override
	public void processMessage(Chat chat, Message msg) {

	}

	/**
	 * Callable from any thread: posting to the list view makes the add and the adapter refresh
	 * both run on the main thread.
	 */
	public void addMessageOnUIThread(final ChatMessage chatMessage) {
		mListView.post(new Runnable() {
			@Override
			public void run() {
				mMessages.add(chatMessage);
				((BaseAdapter) mListView.getAdapter()).notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();

		// Coming back from the passcode or location screen keeps the call that is going on.
		if (mIsStarted) {
			return;
		}
		mIsStarted = true;

		Log.d(DEBUG_TAG, "mCategory:" + mCategory);

		IntentFilter filter = new IntentFilter();
		filter.addAction("au.gov.eldaren.nrsapp.common.android.action.CONNECTION_CHANGED");
		// The category keeps broadcasts tagged with another call's category from reaching this
		// receiver.
		filter.addCategory(mCategory);

		registerReceiver(updatedStatus, filter);

		// Starting before binding keeps the service alive apart from the binding; doUnbindService
		// later stops it explicitly.
		doBindService();

	}

	/**
	 * Listeners and the receiver are removed and the service's messenger cleared before unbinding,
	 * so no message or broadcast is delivered to a destroyed screen.
	 */
	@Override
	public void onDestroy() {
		signOut();
		mServiceCode = -1;
		messageHandler = null;
		Connection.removeConnectionCreationListener(chatStateJoiner);
		unregisterReceiver(updatedStatus);
		if (mService != null) {
			mService.setIncomingMessenger(null);
		}
		doUnbindService();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	BroadcastReceiver updatedStatus = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d(DEBUG_TAG, "updateStatus  onReceive");
			if (intent.getAction().equals("au.gov.eldaren.nrsapp.common.android.action.CONNECTION_CHANGED")) {
				// A broadcast without the extra counts as state 1, disconnected, which ends the
				// call unless it has already been hung up.
				int newState = intent.getIntExtra("new_state", 1);
				updateStatus(newState);
			}

		}

	};

	/**
	 * Each message carries one ChatMessage parcel; the empty-list text is hidden, and a message
	 * containing RO_HANG_UP_MESSAGE ends the call on this side but is still added to the list.
	 */
	private final class IncomingMessageHandler extends Handler {

		public IncomingMessageHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(android.os.Message msg) {

			TextView emptyText = (TextView) findViewById(android.R.id.empty);
			emptyText.setVisibility(View.GONE);
			Bundle b = msg.getData();

			ChatMessage message = b.getParcelable("au.gov.eldaren.nrsapp.model.extra.ChatMessage");

			Log.i(DEBUG_TAG, message.body.toString());

			if (message != null && message.body != null
					&& message.body.toString().contains(RO_HANG_UP_MESSAGE)) {
				softHangUp();
			}

			mMessages.add(message);

			((BaseAdapter) mListView.getAdapter()).notifyDataSetChanged();
		}
	}

	/**
	 * Called once the service is bound; a fresh handler wrapped in a Messenger is given to the
	 * service, which sends incoming messages through it.
	 */
	private void connect() {

		messageHandler = new IncomingMessageHandler(getMainLooper());

		Messenger m = new Messenger(messageHandler);

		if (mService != null) {
			mService.setIncomingMessenger(m);
		}
	}

	/**
	 * Every call setting goes to the service as extras on the CONNECT intent, which is both
	 * started and bound with BIND_AUTO_CREATE.
	 */
	void doBindService() {

		Intent i = new Intent(this, CallService.class);
		i.setAction("au.gov.eldaren.nrsapp.common.android.action.CONNECT");

		i.putExtra("service_code", mServiceCode);
		i.putExtra("call_service_server", mServer);
		i.putExtra("call_service_operator", mOperator);
		i.putExtra("call_service_category", mCategory);
		i.putExtra("chat_service_phone", mPhone);
		i.putExtra("chat_service_name", mName);

		i.putExtra("chat_service_initial_message", mInitialMessage);
		
		i.putExtra("chat_service_initial_message_detail", mInitialMessageDetail);
		
		i.putExtra("chat_service_is_emergency", mIsEmergency);
		i.putExtra("chat_service_send_initial_message", mSendInitialMessage);

		i.putExtra("initiateMessage",mInitiateMessage);
		i.putExtra("address", mAddress);
		i.putExtra("accuracy", mAccuracy);

		startService(i);
		bindService(i, mConnection, Context.BIND_AUTO_CREATE);

	}

	/**
	 * Unbinding alone would leave the started service running, so it is also told to stop.
	 */
	void doUnbindService() {
		if (mIsBound) {
			if (mConnection != null) {
				unbindService(mConnection);
			}
			if (mService != null) {
				mService.stopSelf();
			}
			mIsBound = false;
		}
	}

	/**
	 * On connect, a non-cancellable waiting dialog is shown until updateStatus closes it on state
	 * 1, 3, 7, 8 or 9; its Cancel button sends a disconnect request and closes the screen.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Log.d(DEBUG_TAG, "onServiceConnected called!");
			mIsBound = true;
			mService = ((CallService.LocalBinder) service).getService();
			progressdialog = new ProgressDialog(ChatActivity.this);
			progressdialog
					.setMessage(getString(R.string.waiting_for_server));
			progressdialog.setCancelable(false);

			progressdialog.setButton(DialogInterface.BUTTON_NEGATIVE,
					getString(android.R.string.cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent disconnectIntent = new Intent(
									getApplicationContext(), CallService.class);
							disconnectIntent
									.setAction("au.gov.eldaren.nrsapp.common.android.action.CONNECT");
							disconnectIntent.putExtra("disconnect", true);
							startService(disconnectIntent);
							progressdialog.cancel();
							finish();
						}
					});
			progressdialog.show();

			connect();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
			Log.d(DEBUG_TAG, "onServiceDisconnected called!");
			mIsBound = false;
		}
	};

	public void signOut() {
		// 3 = connected
		if (mService != null
				&& mService.getConnectionStatus() == 3) {
			Intent disconnectIntent = new Intent(getApplicationContext(),
					CallService.class);
			disconnectIntent.setAction("au.gov.eldaren.nrsapp.common.android.action.CONNECT");
			disconnectIntent.putExtra("disconnect", true);

		}
	}

	/**
	 * States 1 and 7 end the call unless it was already hung up; state 8 sends, in order, the
	 * profile, location, notes and suppressed-number location, each only if its flag is set.
	 */
	private void updateStatus(int new_state) {
		String status = null;

		Log.d(DEBUG_TAG, "updateStatus : "
				+ SmackConnectionManager.statusAsString(new_state));

		switch (new_state) {

		case 4: // disconnecting
			status = getString(R.string.disconnecting);

			break;
		case 1: // disconnected
			status = getString(R.string.disconnected);

			if (progressdialog != null) {
				progressdialog.cancel();
			}

			if (!mHungup) {
				callComplete();
			}

			break;
		case 3: // connected
			Log.d(DEBUG_TAG, "onConnected");
			progressdialog.cancel();
			status = getString(R.string.connected);

			break;
		case 2: // connecting
			mConnecting = true;
			invalidateOptionsMenu();

			status = getString(R.string.connecting);
			break;
		case 7:
			if (progressdialog != null) {
				progressdialog.cancel();
			}

			if (!mHungup) {
				callComplete();
			}

			break;
		case 8: // connected to the relay officer
			Log.d(DEBUG_TAG, "onROConnected");

			progressdialog.cancel();

			mConnecting = false;
			invalidateOptionsMenu();

			status = getString(R.string.connected);

			if (mSendProfile) {
				sendProfile();
			}

			if (mSendLocation) {
				sendLocation();
			}

			if (mSendNote) {
				sendUserNotes();
			}

			if (mSendLocationSuppressed) {
				sendLocationSuppressed();
			}

			break;
		case 9: // timeout
			if (progressdialog != null) {
				progressdialog.cancel();
			}

			// The receiver runs on the main thread, so callComplete's runOnUiThread body runs at
			// once and the timeout text set after it replaces the hang-up subtitle.
			callComplete();

			setStatus(getString(R.string.timeout_short));

			TextView emptyText = (TextView) findViewById(android.R.id.empty);
			emptyText.setTextColor(Color.WHITE);
			emptyText.setText(getString(R.string.timeout_long));
			mListView.setEmptyView(emptyText);

			break;
		}

		// States 7 and 9 and any unknown state leave status null, so the subtitle is not
		// overwritten here.
		if (status != null) {
			setStatus(status);
		}

	}

	public boolean isHungup() {
		return mHungup;
	}

	/**
	 * Runs on the UI thread: it marks the call as ended, relabels the hang-up button "Close" and
	 * hides the send area so no more text can be entered.
	 */
	public void callComplete() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mHungup = true;

				setStatus(getString(R.string.hang_up));
				invalidateOptionsMenu();

				View actionbar = getActionBar().getCustomView();
				TextView tv = (TextView) actionbar.findViewById(R.id.hang_up);

				if (tv != null) {
					tv.setText("Close");
				}

				View mContainer = findViewById(R.id.send_container);

				if (mContainer != null) {
					mContainer.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * Composing shows the typing text, active sets "Online" as the remembered status, and any
	 * other state restores the last status.
	 */
	@Override
	public void stateChanged(Chat chat, ChatState state) {
		if (state == ChatState.composing) {
			setTyping(getString(R.string.ro_typing));
		} else if (state == ChatState.active) {
			setStatus("Online");
		} else {
			setTyping(null);
		}
	}

	/**
	 * Does not change mLastStatus, so the typing text lasts only until the next state change.
	 */
	private void setTyping(String status) {
		if (TextUtils.isEmpty(status)) {
			setSubTitle(mLastStatus);
		} else {
			setSubTitle(status);
		}

	}

	/**
	 * Adding this activity as a message listener is what lets Smack deliver chat-state changes to
	 * stateChanged, since ChatStateListener extends MessageListener.
	 */
	@Override
	public void chatCreated(Chat chat, boolean createdLocally) {
		chat.addMessageListener(this);
	}

	/**
	 * Listens for the chats of the call's connection from the moment it is made, so the relay
	 * officer's chat states reach stateChanged.
	 */
	ConnectionCreationListener chatStateJoiner = new ConnectionCreationListener() {
		@Override
		public void connectionCreated(Connection connection) {
			connection.getChatManager().addChatListener(ChatActivity.this);
		}
	};

	/**
	 * An empty status clears the subtitle but keeps mLastStatus, so setTyping can still restore
	 * the earlier text.
	 */
	public void setStatus(String status) {
		if (TextUtils.isEmpty(status)) {
			setSubTitle(null);
		} else {
			mLastStatus = status;
			setSubTitle(status);
		}
	}

	/**
	 * Posted to the UI thread so Smack and service threads can update the action bar.
	 */
	private void setSubTitle(final String status) {
		runOnUiThread(new Runnable() {
			@SuppressLint("NewApi")
			@Override
			public void run() {
				TextView tv = (TextView) getActionBar().getCustomView()
						.findViewById(R.id.subtitle_text);
				tv.setText(status);
			}
		});
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		return false;
	}

	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		return false;
	}

	/**
	 * The goodbye text goes to the operator only while the relay officer is connected; the call
	 * then ends locally and the screen closes.
	 */
	@Override
	public void hangup() {
		// 8 = connected to the relay officer
		if (mService != null && mService.getState() == 8) {
			mService.sendMessageToOperator(HANG_UP_MESSAGE, true);
		}
		softHangUp();
		
		finish();
	}
	
	/**
	 * Used both for local hang-ups and when the other side's disconnect message arrives; it tells
	 * the service to hang up through its HANGUP action and then marks the call complete.
	 */
	public void softHangUp() {
		Toast.makeText(this, R.string.hanging_up, Toast.LENGTH_LONG).show();
		Intent actionIntent = new Intent(getApplicationContext(),
				CallService.class);
		actionIntent.setAction("au.gov.eldaren.nrsapp.common.android.action.HANGUP");
		startService(actionIntent);
		callComplete();		
	}

}
