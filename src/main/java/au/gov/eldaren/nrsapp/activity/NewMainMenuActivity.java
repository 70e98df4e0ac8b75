package au.gov.eldaren.nrsapp.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import au.gov.eldaren.nrsapp.R;
import au.gov.eldaren.nrsapp.fragment.AboutFragment;
import au.gov.eldaren.nrsapp.fragment.AddNewServiceFragment;
import au.gov.eldaren.nrsapp.fragment.CallOptionsFragment;
import au.gov.eldaren.nrsapp.fragment.CallSetupFragment;
import au.gov.eldaren.nrsapp.fragment.EditNameDialog;
import au.gov.eldaren.nrsapp.fragment.EditPhraseFragment;
import au.gov.eldaren.nrsapp.fragment.MoreFragment;
import au.gov.eldaren.nrsapp.fragment.QuickPhrasesFragment;
import au.gov.eldaren.nrsapp.fragment.ServiceTypeFragment;
import au.gov.eldaren.nrsapp.fragment.ServicesOptionsDialog;
import au.gov.eldaren.nrsapp.fragment.VideoBusyDialog;

/*
 * This is holding class for all parts of the new UI.
 */
public class NewMainMenuActivity extends Activity implements EditNameDialog.EditNameDialogListener,
		ServicesOptionsDialog.choose3ServicesDialogListener, VideoBusyDialog.VideoBusyListener,
		FragmentManager.OnBackStackChangedListener
{

	public static final String TAG = "NewMainMenuActivity";
	
	public static final int ACTIVITY_RESULT_SERVICES = 0;
	
	/*
	 * Identifiers of the tabs and fragments this activity can show.
	 */
	public static final int TAB_CALL_OPTIONS = 0;
	public static final int TAB_CALL_SETUP = 1;
	public static final int TAB_QUICK_PHRASES = 2;
	public static final int TAB_MORE = 3;
	public static final int TAB_EDIT_QUICK_PHRASES = 5;
	public static final int TAB_ABOUT = 6;

	public static final int TAB_EDIT_SERVICE_TYPE = 6;
	public static final int TAB_SERVICE_TYPE = 4;
	
	/*
	 * The four main tabs.
	 */
	ImageView callOptionsTab;
	ImageView callSetupTab;
	ImageView quickPhrasesTab;
	ImageView moreTab;

	/**
	 * The current tab state.
	 */
	private int currentState;

	/**
	 * True if we have shown the training mode warning.
	 */
	private boolean hasShownTrainingModeWarning = false;
	
	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_main_menu);

		// Set action bar to not display home button. Otherwise it takes up a large
		// space in the action bar.
		getActionBar().setDisplayShowHomeEnabled(false);
		
		callOptionsTab = (ImageView) findViewById(R.id.call_options_tab);
		callSetupTab = (ImageView) findViewById(R.id.call_setup_tab);
		quickPhrasesTab = (ImageView) findViewById(R.id.quick_phrases_tab);
		moreTab = (ImageView) findViewById(R.id.more_tab);

		callOptionsTab.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				switchToFragment(TAB_CALL_OPTIONS);
			}
		});
		callSetupTab.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				switchToFragment(TAB_CALL_SETUP);
			}
		});
		quickPhrasesTab.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				switchToFragment(TAB_QUICK_PHRASES);
			}
		});
		moreTab.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				switchToFragment(TAB_MORE);
			}
		});

		// Call options is the tab shown when the activity starts.
		switchToFragment(TAB_CALL_OPTIONS);

		/*
		 * Add backstack listener
		 */

		getFragmentManager().addOnBackStackChangedListener(this);

		/*
		 * Display up button if application is in the right state.
		 */
		shouldDisplayHomeUp();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.new_main_menu, menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case R.id.about:
				startActivity(new Intent(NewMainMenuActivity.this, AboutActivity.class));
				break;
			case R.id.server:
				showServerSelection();
				break;
			case R.id.settings:
				// Launch settings activity.
				startActivity(new Intent(NewMainMenuActivity.this, SettingsActivity.class));
				break;
			default:
				// Call the base implementation if we didn't handle the menu click.
				return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	/**
	 * Remove all fragments from the back stack.
	 */
	private void clearBackStack()
	{
		FragmentManager manager = getFragmentManager();
		// popBackStack only schedules a pop, so the entry count does not drop while this loop
		// runs; one pop is queued per entry present on entry, which empties the whole stack.
		for(int i = 0; i < manager.getBackStackEntryCount(); ++i) {
			manager.popBackStack();
		}
	}

	/**
	 * Switch to a fragment.
	 *
	 * @param tab Can only be on of the TAB constants defined in this class.
	 */
	private void switchToFragment(int tab)
	{
		// This will hide the keyboard if it was showing.
		InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(this.getWindow().getDecorView().getWindowToken(), 0);
	
		clearBackStack();
		
		switch(tab) {
			case TAB_CALL_OPTIONS:
				// Set title text.
				setTitle("Make a call");
				setSelectedDrawable(callOptionsTab);
				setUnselectedDrawable(callSetupTab);
				setUnselectedDrawable(quickPhrasesTab);
				setUnselectedDrawable(moreTab);
				
				/*
				 * Check if fragment exists.
				 */
				FragmentManager callOptionsManager = this.getFragmentManager();
				CallOptionsFragment callOptionsFragment =
						(CallOptionsFragment)callOptionsManager.findFragmentByTag("CallOptionsFragment");
				if (callOptionsFragment == null) {
					// Tags must match the ones used by findFragmentByTag here and in the dialog
					// callbacks below. Otherwise the callbacks lose their target and duplicate
					// fragments are created.
					CallOptionsFragment newCallOptionsFragment = new CallOptionsFragment();
					callOptionsManager.beginTransaction()
							.replace(R.id.fragment_placeholder, newCallOptionsFragment, "CallOptionsFragment")
							.commit();
				} else {
					Log.e("CallOptionsFragment", "Exists");
					callOptionsManager.beginTransaction().attach(callOptionsFragment).commit();
				}
				break;
			case TAB_CALL_SETUP:

				/*
				 * Check to make sure the user is authorised before showing the pages for call
				 * setup, etc.
				 */
				if (TAB_CALL_SETUP != currentState)
				{
					startActivityForResult(new Intent(this, LoginActivity.class),
							ACTIVITY_RESULT_SERVICES);
					return;
				} else {
					switchToCallSetup();
				}
				break;
			case TAB_QUICK_PHRASES:
				setUnselectedDrawable(callOptionsTab);
				setUnselectedDrawable(callSetupTab);
				setSelectedDrawable(quickPhrasesTab);
				setUnselectedDrawable(moreTab);
				
				/*
				 * Check if quick phrases fragment already exists.
				 */
				FragmentManager quickPhrasesFragmentManager =
						this.getFragmentManager();
				QuickPhrasesFragment quickPhrasesFragment =
						(QuickPhrasesFragment) quickPhrasesFragmentManager.findFragmentByTag("QuickPhrasesFragment");
				if (quickPhrasesFragment == null) {
					QuickPhrasesFragment newQuickPhrasesFragment = new QuickPhrasesFragment();
					quickPhrasesFragmentManager.beginTransaction()
							.replace(R.id.fragment_placeholder, newQuickPhrasesFragment,
									"QuickPhrasesFragment")
							.commit();
				} else {
					Log.e("QuickPhrasesFragment", "Exists");
					quickPhrasesFragmentManager.beginTransaction()
							.attach(quickPhrasesFragment)
							.commit();
				}

				break;
			case TAB_MORE:
				// Set title text.
				setTitle("More");
				setUnselectedDrawable(callOptionsTab);
				setUnselectedDrawable(callSetupTab);
				setUnselectedDrawable(quickPhrasesTab);
				setSelectedDrawable(moreTab);

				/*
				 * Check is more fragment exists.
				 */
				FragmentManager moreFragmentManager = this.getFragmentManager();
				MoreFragment moreFragment = (MoreFragment) moreFragmentManager
						.findFragmentByTag("MoreFragment");
				if (moreFragment == null) {
					MoreFragment newMoreFragment = new MoreFragment();
					moreFragmentManager.beginTransaction()
							.replace(R.id.fragment_placeholder, newMoreFragment, "MoreFragment")
							.commit();
				} else {
					Log.e("MoreFragment", "Exists");
					moreFragmentManager.beginTransaction().attach(moreFragment).commit();
				}
				break;
		}
		
		currentState = tab;
	}

	/**
	 * Show the CallSetupFragment. This is used when a user has logged in successfully.
	 */
	private void switchToCallSetup()
	{
		// Set title text.
		setTitle("Services");
		setUnselectedDrawable(callOptionsTab);
		setSelectedDrawable(callSetupTab);
		setUnselectedDrawable(quickPhrasesTab);
		setUnselectedDrawable(moreTab);

		/*
		 * Check if call setup fragment already exists.
		 */
		FragmentManager callSetupFragmentManager = this
				.getFragmentManager();
		CallSetupFragment callSetupFragment = (CallSetupFragment) callSetupFragmentManager
				.findFragmentByTag("CallSetupFragment");
		if (callSetupFragment == null) {
			CallSetupFragment newCallSetupFragment = new CallSetupFragment();
			callSetupFragmentManager.beginTransaction()
					.replace(R.id.fragment_placeholder, newCallSetupFragment,
							"CallSetupFragment")
					.commit();
		} else {
			Log.e("CallSetupFragment", "Exists");
			callSetupFragmentManager.beginTransaction()
					.attach(callSetupFragment)
					.commit();
		}
	}

	/**
	 * Switch to a fragment, which will be added to the backstack.
	 *
	 * @param tab The tab to switch to.
	 */
	public void switchToFragment(int tab, Bundle extra)
	{
		// This will hide the keyboard if it was showing.
		InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(this.getWindow().getDecorView().getWindowToken(), 0);

		// Values not matched below are ignored, and the back stack is not cleared here, so these
		// screens stack on top of the current tab and can be left with back or up.
		switch(tab)
		{
			case TAB_EDIT_QUICK_PHRASES:
				Log.i("EditPhraseFragment", "Switching to edit quick phrases fragment.");

				/*
				 * Check if edit phrases fragment exists.
				 */
				FragmentManager editPhraseManager = this.getFragmentManager();
				EditPhraseFragment editPhraseFragment =
						(EditPhraseFragment)editPhraseManager.findFragmentByTag("EditPhraseFragment");
				// The extra bundle only reaches a newly created fragment. An existing one is
				// attached with its old arguments and gets no new back stack entry.
				if (editPhraseFragment == null) {
					EditPhraseFragment newEditPhraseFragment = new EditPhraseFragment();
					newEditPhraseFragment.setArguments(extra);
					editPhraseManager.beginTransaction()
							.replace(R.id.fragment_placeholder, newEditPhraseFragment,
									"EditPhraseFragment")
							.addToBackStack(null)
							.commit();
				} else {
					Log.e("EditPhraseFragment", "Exists");
					editPhraseManager.beginTransaction()
							.attach(editPhraseFragment)
							.commit();
				}

				break;
			case TAB_SERVICE_TYPE:
				/*
				 * Check if service type fragment already exists.
				 */
				FragmentManager addNewServiceTypeManager = this.getFragmentManager();
				ServiceTypeFragment serviceTypeFragment =
						(ServiceTypeFragment)addNewServiceTypeManager
								.findFragmentByTag("ServiceTypeFragment");
				if (serviceTypeFragment == null) {
					ServiceTypeFragment newServiceTypeFragment =
							new ServiceTypeFragment();
					newServiceTypeFragment.setArguments(extra);
					addNewServiceTypeManager.beginTransaction()
							.replace(R.id.fragment_placeholder, newServiceTypeFragment, "ServiceTypeFragment")
							.addToBackStack(null)
							.commit();
				} else {
					Log.e("ServiceTypeFragment", "Exists");
					addNewServiceTypeManager.beginTransaction().attach(serviceTypeFragment).commit();
				}

				break;
			case TAB_EDIT_SERVICE_TYPE:

				/*
				 * Check if add new service fragment already exists.
				 */
				FragmentManager addNewServiceManager = this.getFragmentManager();
				AddNewServiceFragment addNewServiceFragment =
						(AddNewServiceFragment)addNewServiceManager
								.findFragmentByTag("AddNewServiceFragment");
				if (addNewServiceFragment == null) {
					AddNewServiceFragment newAddNewServiceFragment =
							new AddNewServiceFragment();
					newAddNewServiceFragment.setArguments(extra);
					addNewServiceManager.beginTransaction()
							.replace(R.id.fragment_placeholder, newAddNewServiceFragment,
									"AddNewServiceFragment")
							.addToBackStack(null)
							.commit();
				} else {
					Log.e("AddNewServiceFragment", "Exists");
					addNewServiceManager.beginTransaction().attach(addNewServiceFragment).commit();
				}

				break;
		}
	}

	/**
	 * Only TAB_ABOUT is handled here; any other value does nothing. Unlike the tab switch, the
	 * back stack is kept, so back returns to the previous screen.
	 */
	public void addFragmentToBackstack(int tab)
	{
		switch(tab)
		{
			case TAB_ABOUT:
				/*
				 * Check if about fragment exists.
				 */
				FragmentManager addAboutManager = this.getFragmentManager();
				AboutFragment aboutFragment =
						(AboutFragment)addAboutManager.findFragmentByTag("AboutFragment");
				if (aboutFragment == null) {
					AboutFragment newAboutFragment = new AboutFragment();
					addAboutManager.beginTransaction()
							.replace(R.id.fragment_placeholder, newAboutFragment,
									"AboutFragment")
							.addToBackStack(null)
							.commit();
				} else {
					Log.e("AboutFragment", "Exists");
					addAboutManager.beginTransaction().attach(aboutFragment).commit();
				}

				break;
		}
	}
	
	/**
	 * Finish the choose three services dialog.
	 */
	@Override
	public void onFinishChoose3ServicesDialog(String serviceIds, String serviceNames)
	{
		FragmentManager addNewServiceTypeManager = this.getFragmentManager();
		ServiceTypeFragment serviceTypeFragment =
				(ServiceTypeFragment)addNewServiceTypeManager
						.findFragmentByTag("ServiceTypeFragment");
		if (serviceTypeFragment != null)
			serviceTypeFragment.onFinishChoose3ServicesDialog(serviceIds, serviceNames);
	}

	/**
	 * Finish the edit dialog and pass the result to the quick phrases fragment.
	 */
	@Override
	public void onFinishEditDialog(String message)
	{
		FragmentManager quickPhrasesFragmentManager =
				this.getFragmentManager();
		QuickPhrasesFragment quickPhrasesFragment =
				(QuickPhrasesFragment) quickPhrasesFragmentManager.findFragmentByTag("QuickPhrasesFragment");
		if (quickPhrasesFragment != null)
			quickPhrasesFragment.onFinishEditDialog(message);
	}

	/**
	 * Finish the busy dialog.
	 */
	@Override
	public void onFinishBusyDialog(String message)
	{
		FragmentManager callOptionsFragmentManager =
				this.getFragmentManager();
		CallOptionsFragment callOptionsFragment =
				(CallOptionsFragment) callOptionsFragmentManager.findFragmentByTag("CallOptionsFragment");
		if (callOptionsFragment != null)
			callOptionsFragment.onFinishBusyDialog(message);
	}

	/**
	 * Called when the login activity returns. Shows call setup after a successful login.
	 *
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Call setup is only shown after a successful login for this request code. On cancel or
		// failure, the tab drawables and title stay as they were before the call setup tab was
		// tapped.
		if ((requestCode == ACTIVITY_RESULT_SERVICES) && (resultCode == RESULT_OK))
		{

			switchToCallSetup();
		}
	}

	@Override
	public void onBackStackChanged()
	{
		/*
		 * Update the up button whenever the back stack changes.
		 */
		shouldDisplayHomeUp();
	}

	/**
	 * The up button shows only while at least one screen added with addToBackStack is open.
	 */
	public void shouldDisplayHomeUp()
	{
		/*
		 * Check if backstack entry count is greater then 0.
		 */
		boolean showHomeUp = getFragmentManager().getBackStackEntryCount() > 0;
		getActionBar().setDisplayHomeAsUpEnabled(showHomeUp);
	}

	/**
	 * The tab gets the highlight background, and its icon is tinted with the tab bar colour.
	 * SRC_ATOP keeps the icon shape and replaces only its colour.
	 */
	public void setSelectedDrawable(ImageView tab)
	{
		tab.setBackgroundResource(R.drawable.bg_tab_bar_button);
		tab.setColorFilter(getResources().getColor(R.color.tab_bar_background),
				PorterDuff.Mode.SRC_ATOP);
	}

	/**
	 * Clears the highlight and tints the icon white, the reverse of setSelectedDrawable.
	 */
	public void setUnselectedDrawable(ImageView tab)
	{
		tab.setBackgroundColor(getResources().getColor(R.color.Transparent));
		tab.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
	}

	/**
	 * Display a dialog so the user can select between the live server and test server.
	 */
	private void showServerSelection()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.server_selection);
		builder.setPositiveButton(R.string.live_server, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(
						NewMainMenuActivity.this);
				// commit() writes synchronously, so the new server is stored before the dialog
				// closes.
				sharedPreferences.edit().putString("server_selection",
						getString(R.string.server_address)).commit();
			}
		});
		builder.setNegativeButton(R.string.test_server, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(
						NewMainMenuActivity.this);
				sharedPreferences.edit().putString("server_selection",
						getString(R.string.test_server_address)).commit();
			}
		});
		// Back and outside taps cannot dismiss the dialog; one of the two servers must be picked.
		builder.setCancelable(false);
		builder.create().show();
	}
	
}
