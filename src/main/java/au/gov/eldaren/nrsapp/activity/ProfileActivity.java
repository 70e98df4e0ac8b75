/*
 * Shows a profile form in which each field is loaded from the database handler's profile map when
 * the activity is created, and each field is saved when it loses focus. Each save calls
 * updateProfile, reloads the shared static profile map from getProfile, and copies the value into
 * default shared preferences under a key read from string resources. The birthdate field opens a
 * date picker fragment when it gains focus, and the static dateListener formats and saves a chosen
 * date. That listener relies on the static birthdate view, database handler and context that
 * onCreate sets. The state is chosen from a context menu of eight entries and saved in
 * onContextItemSelected, and leaving through Up, Done or Back first moves focus to a hidden field
 * so the field being edited still saves.
 */
package au.gov.eldaren.nrsapp.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import au.gov.eldaren.nrsapp.R;
import au.gov.eldaren.nrsapp.fragment.DatePickerFragment;
import au.gov.eldaren.nrsapp.util.DataBaseHandler;

import java.util.Calendar;
import java.util.HashMap;

/*
 * Activity for managing personal details for future videocall uses.
 * These include name, birthday, gender, address and phone number
 * The information is stored in SQLLite Database. 
 *          
 */
public class ProfileActivity extends Activity  implements DatePickerDialog.OnDateSetListener {

	/**
	 * Hidden field that takes focus when the screen closes, so the field being edited loses focus
	 * and its listener saves before the screen closes.
	 */
	EditText edtDummy;

	// data base key words
	private static final String FIRST_NAME = "first_name";
	private static final String LAST_NAME = "last_name";
	private static final String DESCRIPTION = "description";
	private static final String BIRTHDATE = "birthdate";
	private static final String SEX = "sex";
	private static final String ADDRESS1 = "address1";
	private static final String ADDRESS2 = "address2";
	private static final String STATE = "state";
	private static final String POST_CODE = "post_code";
	/**
	 * Unlike the other keys this one is public, so code outside this class can refer to the mobile
	 * number entry by the same name.
	 */
	public static final String MOBILE_NUMBER = "mobile_number";
	private static final String LANDLINE_NUMBER = "landline_number";
	private static final String PENSION_NUMBER = "pension_number";
	private static final String OTHER = "other_notes";
	private static final String MEDICARE_NUMBER = "medicare_number";
	private static final String MEDICAL_CONDITIONS = "medical_conditions";
	private static final String CALLER_NOTES = "caller_notes";
	private static final String MEDICATIONS = "medications";
	private static final String ALLERGIES = "allergies";
	private static final String DESCRIPTION_OTHER = "description_other";
	private static final String DISABILITIES = "disabilities";
	
	// time stamp 
	private static final String FIRST_NAME_LAST_UPDATED = "first_name_date";
	private static final String LAST_NAME_LAST_UPDATED = "last_name_date";
	private static final String DESCRIPTION_LAST_UPDATED = "description_date";
	private static final String BIRTHDATE_LAST_UPDATED = "birthdate_date";
	private static final String SEX_LAST_UPDATED = "sex_date";
	private static final String ADDRESS1_LAST_UPDATED = "address1_date";
	private static final String ADDRESS2_LAST_UPDATED = "address2_date";
	private static final String STATE_LAST_UPDATED = "state_date";
	private static final String POST_CODE_LAST_UPDATED = "post_code_date";
	private static final String MOBILE_NUMBER_LAST_UPDATED = "mobile_number_date";
	private static final String LANDLINE_NUMBER_LAST_UPDATED = "landline_number_date";
	private static final String PENSION_NUMBER_LAST_UPDATED = "pension_number_date";
	private static final String OTHER_LAST_UPDATED = "other_notes_date";
	private static final String MEDICARE_NUMBER_LAST_UPDATED = "medicare_number_date";
	private static final String MEDICAL_CONDITIONS_LAST_UPDATED = "medical_conditions_date";
	private static final String CALLER_NOTES_LAST_UPDATED = "caller_notes_date";
	private static final String MEDICATIONS_LAST_UPDATED = "medications_date";
	private static final String ALLERGIES_LAST_UPDATED = "allergies_date";
	private static final String DESCRIPTION_OTHER_LAST_UPDATED = "description_other_date";
	private static final String DISABILITIES_LAST_UPDATED = "disabilities_date";
	protected static final String TAG ="ProfileActivity" ;

	Calendar now;

	// data base handler
	static DataBaseHandler myDB;
	
	/**
	 * Every save replaces this map with a fresh getProfile result rather than changing it in
	 * place, so it holds the profile as last read from the database. It is static so the static
	 * dateListener can refresh it too.
	 */
	static HashMap<String, String> profile = new HashMap<String, String>();
	/**
	 * Set in onCreate and read through getAppContext by the static dateListener to reach shared
	 * preferences and string resources. It stays null until an instance has been created.
	 */
	static Context context;

	/**
	 * Second copy of each saved value: every save writes the field text here as well as to the
	 * database, under a key taken from a string resource.
	 */
	SharedPreferences preferences;

	TextView user_type;
	TextView user_type_date;

	
	/**
	 * Order matters here: context, myDB and the static birthdate view must be set before any
	 * listener or dateListener runs, and initPofile is called before getProfile so the map is read
	 * only after that step.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_profile);

		// Hidden focus target used by the Up, Done and Back paths to pull focus off the field
		// being edited.
		edtDummy = (EditText) findViewById(R.id.edtDummy);

		// Registering the state view lets openContextMenu in its click listener show the list
		// built in onCreateContextMenu.
		registerForContextMenu(findViewById(R.id.state));
		
		// Custom action bar 
		getActionBar().setHomeButtonEnabled(true);
		// The up arrow arrives in onOptionsItemSelected as android.R.id.home and is handled like
		// Done.
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);

		
		context = getApplicationContext();

		// Stored in the static field so that dateListener, which has no activity instance, can
		// save the birthdate too.
		myDB = DataBaseHandler.getInstance(context);
		
		preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

		myDB.initPofile();

		// Fills the static map that every setText below reads from.
		profile = myDB.getProfile();

		final EditText firstName = (EditText) findViewById(R.id.firstName);
		final EditText lastName = (EditText) findViewById(R.id.lastName);
		final EditText description = (EditText) findViewById(R.id.description);
		// Assigned to the static field, not a local, because dateListener writes the chosen date
		// into this view.
		birthdate = (EditText) findViewById(R.id.birthdate);
		final EditText sex = (EditText) findViewById(R.id.sex);

		final EditText address1 = (EditText) findViewById(R.id.address1);
		final EditText address2 = (EditText) findViewById(R.id.address2);
		final EditText post_code = (EditText) findViewById(R.id.post_code);
		// A TextView rather than an EditText, because the value is picked from the context menu
		// instead of typed.
		final TextView state = (TextView) findViewById(R.id.state);
		final EditText mobile = (EditText) findViewById(R.id.mobile);
		final EditText landline = (EditText) findViewById(R.id.landline);
		final EditText pension = (EditText) findViewById(R.id.pension);
		final EditText descriptions_other = (EditText) findViewById(R.id.descriptions_other);
		final EditText medicare = (EditText) findViewById(R.id.medicare);
		final EditText disabilities = (EditText) findViewById(R.id.disabilities);
		final EditText medical = (EditText) findViewById(R.id.medical);
		final EditText medications = (EditText) findViewById(R.id.medications);
		final EditText allergies = (EditText) findViewById(R.id.allergies);

		final EditText notes = (EditText) findViewById(R.id.notes);
		final EditText other = (EditText) findViewById(R.id.other);
		
		// title text with bold parts in one TextView
		String title_1 = getResources().getString(R.string.profile_title_1);
		String title_2 = getResources().getString(R.string.profile_title_2);

		String and = getResources().getString(R.string.and);
		String speak_and_listen = getResources().getString(R.string.speak_and_listen);
		String internet_relay_2 = getResources().getString(R.string.internet_relay_2);
		
		TextView tv = (TextView) findViewById(R.id.profile_title_text);
		
		SpannableString str_speak_and_listen = new SpannableString(speak_and_listen);
		// The bold span covers the whole string, from 0 to its length, and flags 0 applies no
		// special behaviour at the span edges.
		str_speak_and_listen.setSpan(new StyleSpan(Typeface.BOLD), 0, str_speak_and_listen.length(), 0);
		SpannableString str_internet_relay_2 = new SpannableString(internet_relay_2);
		str_internet_relay_2.setSpan(new StyleSpan(Typeface.BOLD), 0, str_internet_relay_2.length(), 0);
		
		// append keeps the spans, so the text reads title_1, the bold phrase, "and", the second
		// bold phrase, then title_2, with single spaces between. It adds to whatever text the
		// layout already gave the view.
		tv.append(title_1+" ");		
		tv.append(str_speak_and_listen);
		tv.append(" "+and+" ");
		tv.append(str_internet_relay_2);
		tv.append(" "+title_2);
		
		
		// Initial the view with values from data base
		firstName.setText(profile.get(FIRST_NAME));
		lastName.setText(profile.get(LAST_NAME));
		description.setText(profile.get(DESCRIPTION));
		// Shows the stored string unchanged, for example "5-3-1990 " with its trailing space, as
		// written by dateListener.
		birthdate.setText(profile.get(BIRTHDATE));
		sex.setText(profile.get(SEX));

		address1.setText(profile.get(ADDRESS1));
		address2.setText(profile.get(ADDRESS2));
		post_code.setText(profile.get(POST_CODE));
		state.setText(profile.get(STATE));
		mobile.setText(profile.get(MOBILE_NUMBER));
		landline.setText(profile.get(LANDLINE_NUMBER));
		pension.setText(profile.get(PENSION_NUMBER));
		descriptions_other.setText(profile.get(DESCRIPTION_OTHER));
		medicare.setText(profile.get(MEDICARE_NUMBER));
		disabilities.setText(profile.get(DISABILITIES));
		medical.setText(profile.get(MEDICAL_CONDITIONS));
		medications.setText(profile.get(MEDICATIONS));
		allergies.setText(profile.get(ALLERGIES));
		notes.setText(profile.get(CALLER_NOTES));
		other.setText(profile.get(OTHER));

		// Every editable field except birthdate gets the same save-on-blur listener: it writes to
		// the database, reloads the profile map, then writes the same text to preferences.
		firstName.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			public void onFocusChange(View v, boolean hasFocus) {
				// Saving happens only when focus is lost, so a value is stored once per edit, not
				// on each keystroke. A field that still has focus when the screen closes would
				// never save, which is why the exit paths move focus to edtDummy.
				if (!hasFocus) {
					myDB.updateProfile(FIRST_NAME, firstName.getText().toString());
					profile = myDB.getProfile();
					// commit writes the preference synchronously, and its boolean result is
					// ignored.
					preferences.edit().putString(getString(R.string.first_name_uri), firstName.getText().toString()).commit();
				}
			}
		});
		lastName.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					myDB.updateProfile(LAST_NAME, lastName.getText().toString());
					profile = myDB.getProfile();
					preferences.edit().putString(getString(R.string.last_name_uri), lastName.getText().toString()).commit();
				}
			}
		});

		// Birthdate does the reverse of the other fields: it opens the picker when it gains focus
		// and saves nothing when it loses focus. A second tap while it already has focus causes no
		// focus change, so it does not reopen the picker.
		birthdate.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					showDatePickerDialog(v);
				}
			}
		});

		sex.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					myDB.updateProfile(SEX, sex.getText().toString());
					profile = myDB.getProfile();
					preferences.edit().putString(getString(R.string.gender_uri), sex.getText().toString()).commit();
				}
			}
		});

		address1.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					myDB.updateProfile(ADDRESS1, address1.getText().toString());
					profile = myDB.getProfile();
					preferences.edit().putString(getString(R.string.address_line_one_uri), address1.getText().toString()).commit();
				}
			}
		});
		address2.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					myDB.updateProfile(ADDRESS2, address2.getText().toString());
					profile = myDB.getProfile();
					preferences.edit().putString(getString(R.string.address_line_two_uri), address2.getText().toString()).commit();
				}
			}
		});

		// A click opens the state menu instead of a keyboard, and the save happens in
		// onContextItemSelected.
		state.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				openContextMenu(v);
			}

		});

		// The post code is saved as free text, and no format or length check is made here.
		post_code.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					myDB.updateProfile(POST_CODE, post_code.getText()
							.toString());
					profile = myDB.getProfile();
					preferences.edit().putString(getString(R.string.postcode_uri), post_code.getText().toString()).commit();
				}
			}
		});

		// Saved under the public MOBILE_NUMBER key.
		mobile.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					myDB.updateProfile(MOBILE_NUMBER, mobile.getText().toString());
					profile = myDB.getProfile();
					preferences.edit().putString(getString(R.string.mobile_number_uri), mobile.getText().toString()).commit();
				}
			}
		});

		landline.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					myDB.updateProfile(LANDLINE_NUMBER, landline.getText().toString());
					profile = myDB.getProfile();
					preferences.edit().putString(getString(R.string.landline_number_uri), landline.getText().toString()).commit();
				}
			}
		});

		pension.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					myDB.updateProfile(PENSION_NUMBER, pension.getText().toString());
					profile = myDB.getProfile();
					preferences.edit().putString(getString(R.string.pension_number_uri), pension.getText().toString()).commit();
				}
			}
		});

		// The OTHER key's stored name is "other_notes", so this field's entry uses that name in
		// the map.
		other.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					myDB.updateProfile(OTHER, other.getText().toString());
					profile = myDB.getProfile();
					preferences.edit().putString(getString(R.string.other_uri), other.getText().toString()).commit();
				}
			}
		});

		medicare.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					myDB.updateProfile(MEDICARE_NUMBER, medicare.getText().toString());
					profile = myDB.getProfile();
					preferences.edit().putString(getString(R.string.medicare_number_uri), medicare.getText().toString()).commit();
				}
			}
		});

		// Same save-on-blur pattern, writing under the DESCRIPTION key and the description
		// preference.
		description.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					myDB.updateProfile(DESCRIPTION, description.getText()
							.toString());
					profile = myDB.getProfile();
					preferences.edit().putString(getString(R.string.description_uri), description.getText().toString()).commit();
				}
			}
		});

		disabilities.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					myDB.updateProfile(DISABILITIES, disabilities.getText()
							.toString());
					profile = myDB.getProfile();
					preferences.edit().putString(getString(R.string.disabilities_uri), disabilities.getText().toString()).commit();
				}
			}
		});

		medical.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					myDB.updateProfile(MEDICAL_CONDITIONS, medical.getText()
							.toString());
					profile = myDB.getProfile();
					preferences.edit().putString(getString(R.string.medical_uri), medical.getText().toString()).commit();
				}
			}
		});

		medications.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					myDB.updateProfile(MEDICATIONS, medications.getText()
							.toString());
					profile = myDB.getProfile();
					preferences.edit().putString(getString(R.string.medication_uri), medications.getText().toString()).commit();
				}
			}
		});

		allergies.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					myDB.updateProfile(ALLERGIES, allergies.getText()
							.toString());
					profile = myDB.getProfile();
					preferences.edit().putString(getString(R.string.allergies_uri), allergies.getText().toString()).commit();
				}
			}
		});

		// The notes field is saved under the CALLER_NOTES key.
		notes.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					myDB.updateProfile(CALLER_NOTES, notes.getText()
							.toString());
					profile = myDB.getProfile();
					preferences.edit().putString(getString(R.string.caller_notes_uri), notes.getText().toString()).commit();
				}
			}
		});

		// Key DESCRIPTION_OTHER, distinct from the DESCRIPTION key used by the description field.
		descriptions_other.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					myDB.updateProfile(DESCRIPTION_OTHER, descriptions_other.getText()
							.toString());
					profile = myDB.getProfile();
					preferences.edit().putString(getString(R.string.description_other_uri), descriptions_other.getText().toString()).commit();
				}
			}
		});

	}
	
	
	/*
	 *  getting application context
	 *  @ returns app context
	 */
	public static Context getAppContext() {
		// Returns the static context, which is null until onCreate has run at least once.
		return ProfileActivity.context;
	}

	/*
	 *   varable for date picker
	 */
	static EditText birthdate;
	static TextView birthdate_date;
	/**
	 * Holds the most recently formatted birthdate string.
	 */
	static String date;
	/**
	 * Static, so it keeps no reference to an activity instance and uses only the static fields. It
	 * will fail if it runs before onCreate has set birthdate, myDB and context.
	 */
	public static DatePickerDialog.OnDateSetListener dateListener= new DatePickerDialog.OnDateSetListener() {

		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// DatePicker months count from 0, so 1 is added. For example year 1990, monthOfYear 2
			// and dayOfMonth 5 give "5-3-1990 ", with no zero padding and a trailing space.
			date = new StringBuilder().append(dayOfMonth).append("-")
					.append(monthOfYear + 1).append("-").append(year)
					.append(" ").toString();
			// The view is updated before the database and preferences, so the screen shows the
			// date even if a later step throws.
			birthdate.setText(date);
			myDB.updateProfile(BIRTHDATE, date);
			profile = myDB.getProfile();
			// Uses getAppContext because this static listener cannot call getString or
			// getDefaultSharedPreferences on an activity.
			PreferenceManager.getDefaultSharedPreferences(getAppContext()).edit().putString(getAppContext().getString(R.string.birthdate_uri), date).commit();
		}
	};

	/*
	 *  date picker
	 */
	 public void showDatePickerDialog(View v) {
	        // A new fragment is created and shown under the tag "fromDatePicker" each time the
	        // birthdate field gains focus.
	        DatePickerFragment newFragment = new DatePickerFragment();
	        newFragment.show(getFragmentManager(), "fromDatePicker");
	    }
	
	
	
	/* 
	 *  (non-Javadoc)
	 * @see android.app.Activity#onContextItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {

		// Any context menu selection is treated as a state choice, since only the state view is
		// registered for one. The item's toString() becomes the state text and is saved the same
		// way as the other fields.
		final TextView state = (TextView) findViewById(R.id.state);
		state.setText(item.toString());
		myDB.updateProfile(STATE, state.getText().toString());
		profile = myDB.getProfile();
		preferences.edit().putString(getString(R.string.state_uri), state.getText().toString()).commit();
		// Returning true marks the selection as handled.
		return true;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {

		// The eight entries are added with default ids, which is fine because
		// onContextItemSelected reads the item text, not its id.
		menu.add("QLD");
		menu.add("NSW");
		menu.add("VIC");
		menu.add("SA");
		menu.add("ACT");
		menu.add("WA");
		menu.add("TAS");
		menu.add("NT");
	}

	
	 /* Action bar Menu implementation
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	 @Override
 	 public boolean onCreateOptionsMenu(Menu menu) {
	        super.onCreateOptionsMenu(menu);
	        // Adds the profile menu, whose Done item is handled in onOptionsItemSelected.
	        getMenuInflater().inflate(R.menu.profile, menu);
	        return true;
	    }
	 	

	    @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	    	switch (item.getItemId()) {
			// Home falls through to Done, so both run the same focus-then-finish steps.
			case android.R.id.home:
			case R.id.menuItemDoneProfile:
				// remove focus from edit text
                this.edtDummy.setVisibility(View.VISIBLE);
                // The hidden field is made visible and focused before finish(), so the field
                // losing focus saves through its listener first.
                this.edtDummy.requestFocus();
                
				finish();
				break;

			default:
				break;
			}
	        // The superclass result is returned even for items handled above.
	        return super.onOptionsItemSelected(item);
	    }


		/**
		 * Back, as Up and Done, first moves the focus off the field being edited, so it is saved.
		 */
		@Override
		public void onBackPressed() {
			// Back saves the same way as Up and Done before the default back handling closes the
			// screen.
			edtDummy.setVisibility(View.VISIBLE);
			edtDummy.requestFocus();
			super.onBackPressed();
		}

		/**
		 * Required by the OnDateSetListener interface the class declares, but it does nothing; in
		 * this file the birthdate is saved by the static dateListener.
		 */
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			
		}

}
