/*
 * Shows the saved services of one category in a list and starts a call when a row is tapped. The
 * int "type" argument sets the activity title and, through getServiceTypeName, picks which rows
 * refresh loads from DataBaseHandler into servicesList, rebuilt on every onResume. A tap copies
 * the row's settings into default SharedPreferences, then either opens the chat screen at once or
 * first runs MyLocationActivity, whose result onActivityResult turns into the chat launch using
 * the row index kept in selection. Long presses, the context menu and ServicesOptionsDialog lead
 * to editing through NewMainMenuActivity or to deleting by title.
 */
package au.gov.eldaren.nrsapp.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import au.gov.eldaren.nrsapp.R;
import au.gov.eldaren.nrsapp.activity.NewMainMenuActivity;
import au.gov.eldaren.nrsapp.adapter.ServiceTypeAdapter;
import au.gov.eldaren.nrsapp.common.android.activity.MyLocationActivity;
import au.gov.eldaren.nrsapp.util.Constants;
import au.gov.eldaren.nrsapp.util.DataBaseHandler;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implements the options dialog's listener so its "change" and "delete" choices can be handled by
 * onFinishChoose3ServicesDialog.
 */
public class ServiceTypeFragment extends Fragment implements ServicesOptionsDialog.choose3ServicesDialogListener {

	public static final String TAG = "ServiceTypeFragment";

	public static final String DEBUG_TAG = "Connect_MyServicesActivity";

	public static final String KEY_SERVICE = "service_type_activity_service";

	public static final String KEY_TITLE = "service_type_activity_title";

	LinearLayout quickPhrasesTab, callSetupTab, callOptionsTab, moreTab;

	Context context;
	
	DataBaseHandler myDB;
	ListView list;
	/**
	 * One map per service row, keyed by names such as title, phone_number, message and
	 * caller_type; each refresh replaces it, and every click handler indexes it by list position.
	 */
	ArrayList<HashMap<String, String>> servicesList;
	BaseAdapter adapter;
	/**
	 * Position of the last tapped row; onActivityResult reads it again when the location screen
	 * returns, so it must still point at that row.
	 */
	int selection;
	String callerType;

	/**
	 * Request codes for MyLocationActivity: the click handler picks 1 for internet relay rows and
	 * 2 for every other caller type, and onActivityResult maps them to service codes 5 and 6.
	 */
	public static final int ACTIVITY_MY_LOCATION_IR = 1;
	public static final int ACTIVITY_MY_LOCATION_SSR = 2;
	
	/**
	 * selectedPosition is set by a long press and read by onCreateContextMenu; type is the
	 * category number from the arguments, 1 to 11 for the known titles.
	 */
	int selectedPosition, type;
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {

		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

		// Both branches do the same work and differ only in the service code stored and passed on:
		// 5 for request code 1, 6 for request code 2; a result other than RESULT_OK, or an unknown
		// request code, changes nothing.
		switch (requestCode) {

		case ACTIVITY_MY_LOCATION_IR:
			if (resultCode == Activity.RESULT_OK) {
				
				// Overwrites the 7 written by the click handler so the stored code matches the
				// chat being opened; a missing accuracy extra becomes 0 and is passed as "0.0".
				preferences.edit().putInt("service_selected", 5).commit();
				
				// The user has selected a location for their call, so now
				// transfer the user to the Chat screen.
				Constants.callChatActivity(
						getActivity().getApplicationContext(),
						5,
						"Calling "
								+ servicesList.get(selection).get("phone_number"),
						(Address) intent
								.getParcelableExtra("my_location_activity_address"),
						intent.getStringExtra("my_location_activity_address_string"),
						Float.toString(intent.getFloatExtra("my_location_activity_accuracy", 0)),
						true, true);
				
			}
			break;

		case ACTIVITY_MY_LOCATION_SSR:
			if (resultCode == Activity.RESULT_OK) {

				// Same as the internet relay branch but with service code 6.
				preferences.edit().putInt("service_selected", 6).commit();
				
				// The user has selected a location for their call, so now
				// transfer the user to the Chat screen.
				Constants.callChatActivity(
						getActivity().getApplicationContext(),
						6,
						"Calling "
								+ servicesList.get(selection).get("phone_number"),
						(Address) intent
								.getParcelableExtra("my_location_activity_address"),
						intent.getStringExtra("my_location_activity_address_string"),
						Float.toString(intent.getFloatExtra("my_location_activity_accuracy", 0)),
						true, true);
					
				
			}
			break;

		default:
			break;
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_service_type, container,
				false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

        // Arguments must be set; a missing "type" key gives 0, which matches no title and makes
        // getServiceTypeName return null.
        Bundle bundle = getArguments();
        type = bundle.getInt("type");
		
		final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());


        // Kept for refresh, which runs from onResume after this method, so context and list are
        // already set when it uses them.
        context = getActivity().getApplicationContext();
		myDB = DataBaseHandler.getInstance(context);
		myDB.getReadableDatabase();

		list = (ListView) getView().findViewById(android.R.id.list);
		// A tap first copies the row's settings into preferences with service code 7, then decides
		// how to place the call.
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long rowid) {
				selection = position;

				// Boolean.valueOf gives true only for the text "true" in any letter case; a
				// missing or other value stores false.
				sharedPreferences.edit()
				.putString("phone_number_selected", servicesList.get(selection).get("phone_number"))
				.putString("callback_phone_number_selected", servicesList.get(selection).get("my_phone_number"))
				.putString("my_service", servicesList.get(selection).get("title"))
				.putString("initial_msg", servicesList.get(selection).get("message"))
				.putBoolean("send_profile", Boolean.valueOf(servicesList.get(selection).get("send_profile")))
				.putBoolean("send_notes", Boolean.valueOf(servicesList.get(selection).get("send_notes")))
				.putBoolean("send_location", Boolean.valueOf(servicesList.get(selection).get("send_location")))
				.putInt("service_selected", 7).commit();
				
				
				// Rows must carry caller_type and message, as both are used below without a null
				// check; a caller type that is neither "internet relay" nor "speak and listen",
				// with no placeholder, launches nothing and leaves only the preferences written
				// above.
				callerType = servicesList.get(selection).get("caller_type");

				// A message containing the location placeholder needs the user's location first
				if (servicesList.get(selection).get("message").contains("[Current Location]")) {
				
					Log.i(TAG, "SEND_LOCATION");
					
					// Example: an internet relay row whose message contains "[Current Location]"
					// starts MyLocationActivity with request code 1; on RESULT_OK onActivityResult
					// stores 5 and opens the chat with the chosen address.
					int activity;
					if (callerType.contentEquals("internet relay")) {
						activity = ACTIVITY_MY_LOCATION_IR;
					} else {
						activity = ACTIVITY_MY_LOCATION_SSR;
					}
				
					// Code 7 is only handed to the location screen; the stored code stays 7 until
					// onActivityResult replaces it.
					callMyLocationActivity(7,
							"Calling "
									+ servicesList.get(selection).get("title"),
							activity);
									
				} else if (callerType
						.contentEquals("internet relay")) {
					
					// Without the placeholder the chat opens at once with a null address and empty
					// address and accuracy strings.
					sharedPreferences.edit().putInt("service_selected", 5).commit();

					Constants.callChatActivity(
							getActivity().getApplicationContext(),
							5,
							"Calling "
									+ servicesList.get(selection).get(
											"phone_number"), null, "", "", true, true);

				} else if (callerType
						.contentEquals("speak and listen")) {

					sharedPreferences.edit().putInt("service_selected", 6).commit();

					Log.i(DEBUG_TAG, "speak and listen");
					Constants.callChatActivity(
							getActivity().getApplicationContext(),
							6,
							"Calling "
									+ servicesList.get(selection).get(
											"phone_number"), null, "", "", true, true);
				}
			}
		});
		// A long press records the position for onCreateContextMenu and opens
		// ServicesOptionsDialog with the row title; returning true marks the press as handled.
		list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
				selectedPosition = position;
				showChoose3Dialog(servicesList.get(selectedPosition).get(
						"title"));
				return true;
			}
		});
		
		
		// The same number-to-string table is repeated in getServiceTypeName, so the two must
		// change together; other numbers leave the title as it was.
		switch (type) {
		case 1:
			getActivity().setTitle(getString(R.string.taxi));
			break;
		case 2:
			getActivity().setTitle(getString(R.string.takeaway));
			break;
		case 3:
			getActivity().setTitle(getString(R.string.ra));
			break;
		case 4:
			getActivity().setTitle(getString(R.string.other));
			break;
		case 5:
			getActivity().setTitle(getString(R.string.carers));
			break;
		case 6:
			getActivity().setTitle(getString(R.string.doctors));
			break;
		case 7:
			getActivity().setTitle(getString(R.string.friends));
			break;
		case 8:
			getActivity().setTitle(getString(R.string.hospital));
			break;
		case 9:
			getActivity().setTitle(getString(R.string.government));
			break;
		case 10:
			getActivity().setTitle(getString(R.string.businesses));
			break;
		case 11:
			getActivity().setTitle(getString(R.string.transport));
			break;
		default:
			break;
		}
	}

	/**
	 * Gives the category string that refresh passes to getServices and addNew stores as "type";
	 * numbers outside 1 to 11 give null.
	 */
	private String getServiceTypeName(int type) {
		switch (type) {
		case 1:
			return getString(R.string.taxi);
		case 2:
			return getString(R.string.takeaway);
		case 3:
			return getString(R.string.ra);
		case 4:
			return getString(R.string.other);
		case 5:
			return getString(R.string.carers);
		case 6:
			return getString(R.string.doctors);
		case 7:
			return getString(R.string.friends);
		case 8:
			return getString(R.string.hospital);
		case 9:
			return getString(R.string.government);
		case 10:
			return getString(R.string.businesses);
		case 11:
			return getString(R.string.transport);
		default:
			return null;
		}
	}
	
	/**
	 * Opens the location picker for a result; the title goes in both as the service title and as
	 * the picker's own title, and the request code returned later tells onActivityResult which
	 * service code to use.
	 */
	private void callMyLocationActivity(int serviceCode, String title,
			int activity) {

		Intent myLocationActivityIntent = new Intent(getActivity(),
				MyLocationActivity.class);
		myLocationActivityIntent.putExtra("constants_service_code",
				serviceCode);
		myLocationActivityIntent.putExtra("constants_service_title", title);
		myLocationActivityIntent.putExtra("my_location_activity_title", title);
		startActivityForResult(myLocationActivityIntent, activity);
	}

	
	@Override
	public void onResume() {
		super.onResume();
		// Reloading on every resume shows rows added, changed or removed on the screens reached
		// from here.
		refresh();
	}
	
	/**
	 * Fetches a fresh copy of this category's rows and a new adapter around it, so positions seen
	 * by the click handlers refer to the list now shown.
	 */
	private void refresh() {

        myDB = DataBaseHandler.getInstance(context);
        myDB.getReadableDatabase();
		servicesList = new ArrayList<HashMap<String, String>>(myDB.getServices(getServiceTypeName(type)));
		adapter = new ServiceTypeAdapter(getActivity(), servicesList);
		list.setAdapter(adapter);
	}

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.service_type, menu);
    }

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemID= item.getItemId();
        switch (itemID) {

            case android.R.id.home:
                getFragmentManager().popBackStack();
                break;
            case R.id.menuItemAddNewServiceType:
                addNew();
                break;
            default:
                break;
        }
        // Returns true for every item, including ones not handled above.
        return true;
    }

	
	/**
	 * The host must be a NewMainMenuActivity; it is asked to show screen 6 with action "new" and
	 * this category's name.
	 */
	private void addNew () {
		NewMainMenuActivity activity = (NewMainMenuActivity) getActivity();

		Bundle data = new Bundle();
		data.putString("action", "new");
		data.putString("type", getServiceTypeName(type));
		
		activity.switchToFragment(6, data);

	}
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
		// The entries are titled from the row of the last long press, not from menuInfo.
		String title = servicesList.get(selectedPosition).get(
                "title");
		
        // Item ids Menu.NONE (0) and Menu.FIRST (1) are the values onContextItemSelected switches
        // on.
        menu.add(Menu.NONE, Menu.NONE, Menu.NONE, "Edit " + title);
        menu.add(Menu.NONE, Menu.FIRST, Menu.FIRST, "Remove " + title);
    }
    
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The row id from the menu info is cast to int and used as an index into servicesList.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        switch (item.getItemId()) {
            case Menu.NONE:
                editItem((int) info.id);
                return true;
            case Menu.FIRST:
                removeItem((int) info.id);
                return true;
            default:
                return super.onContextItemSelected(item);
        }
        
    }


    /**
     * Opens screen 6 with action "change" and the row's title, the same bundle
     * onFinishChoose3ServicesDialog builds.
     */
    private void editItem(int id) {
    	NewMainMenuActivity activity = (NewMainMenuActivity) getActivity();
    	
    	Bundle data = new Bundle();
		data.putString("action", "change");
		data.putString("name", servicesList.get(id).get("title"));
    	
		activity.switchToFragment(6, data);
    }
    
    private void removeItem(int id) {
    	// The row is deleted by its title, then refresh reloads the list so positions match again.
    	myDB.deleteService(servicesList.get(id).get("title"));
    	refresh();
    }

	/**
	 * The dialog reads the title from the "phrase" argument and reports it back with the chosen
	 * action.
	 */
	private void showChoose3Dialog(String service) {
		Bundle data = new Bundle();
		data.putString("phrase", service);
		FragmentManager fm = getFragmentManager();
		ServicesOptionsDialog odd = new ServicesOptionsDialog();
		odd.setArguments(data);
		odd.show(fm, "fragment_serviceschoose3");
	}

	@Override
	public void onFinishChoose3ServicesDialog(String action, String service) {
		// Actions other than "delete" and "change" are ignored.
		if (action.equals("delete")) {
			myDB.deleteService(service);
			refresh();
		}
		if (action.equals("change")) {
			NewMainMenuActivity activity = (NewMainMenuActivity) getActivity();

			Bundle data = new Bundle();
			data.putString("action", "change");
			data.putString("name", service);

			activity.switchToFragment(6, data);
		}
	}
}
