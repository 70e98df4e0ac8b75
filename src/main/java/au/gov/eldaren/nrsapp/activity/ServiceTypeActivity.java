/*
 * Lists the saved services of one category, selected by the int extra "type" (1 to 8), and starts
 * a call to the tapped service. A tap stores the service's details in shared preferences. It then
 * goes either to the location screen or to the login screen, and onActivityResult places the call
 * once that screen returns OK. Long-pressing a row opens an edit/remove menu. The list is rebuilt
 * from the database in onResume, so changes made in AddNewServiceActivity appear when the user
 * comes back.
 */
package au.gov.eldaren.nrsapp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import au.gov.eldaren.nrsapp.R;
import au.gov.eldaren.nrsapp.adapter.ServiceTypeAdapter;
import au.gov.eldaren.nrsapp.common.android.activity.MyLocationActivity;
import au.gov.eldaren.nrsapp.util.Constants;
import au.gov.eldaren.nrsapp.util.DataBaseHandler;

import java.util.ArrayList;
import java.util.HashMap;

public class ServiceTypeActivity extends Activity {
    /**
     * Request codes that onActivityResult uses to tell the location and login results apart.
     */
    public static final int ACTIVITY_MY_LOCATION = 1;
    public static final int ACTIVITY_LOGIN = 2;
    public static final String KEY_TITLE = "service_type_activity_title";
    public static final String KEY_SERVICE = "service_type_activity_service";
    public static final String DEBUG_TAG = "Connect_MyServicesActivity";
    public static final String TAG = "ServiceTypeActivity";
    DataBaseHandler myDB;
    Context context;

    /**
     * Set by a long press and read when the context menu builds its titles.
     */
    int selectedPosition;
    int type;
    /**
     * Set by a tap and read after login returns, to find the service to call.
     */
    int selection;

    ArrayList<HashMap<String, String>> servicesList;
    ListView list;
    BaseAdapter adapter;


    ImageView callOptionsTab, callSetupTab, quickPhrasesTab, moreTab;

    /**
     * A location result forwards the returned data to the chat screen unchanged. A login result
     * builds the call from servicesList at the tapped row; a row whose caller_type is exactly
     * "speak and listen" uses the SSR call service, and any other value uses the ordinary call
     * service.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == ACTIVITY_MY_LOCATION && resultCode == RESULT_OK) {
            Constants.callChatActivity(this, data);
        } else if (requestCode == ACTIVITY_LOGIN && resultCode == RESULT_OK) {
            // After the passcode the call goes out as ServiceTypeFragment places it
            boolean speakAndListen = "speak and listen".equals(servicesList.get(selection).get("caller_type"));
            Constants.callChatActivity(getApplicationContext(),
                    speakAndListen ? Constants.SSR_CALL_SERVICE : Constants.CALL_SERVICE,
                    "Calling " + servicesList.get(selection).get("phone_number"), null, "", "", true, true);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_service_type);

        Bundle extras = getIntent().getExtras();
        // The activity must be started with extras; without them getExtras() is null and this line
        // throws.
        type = extras.getInt("type");


        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        context = getApplicationContext();

        myDB = DataBaseHandler.getInstance(context);
        myDB.getReadableDatabase();


        // floating tab buttons
        callOptionsTab = (ImageView) findViewById(R.id.call_options_tab);
        callSetupTab = (ImageView) findViewById(R.id.call_setup_tab);
        quickPhrasesTab = (ImageView) findViewById(R.id.quick_phrases_tab);
        moreTab = (ImageView) findViewById(R.id.more_tab);

        callOptionsTab.setBackgroundColor(getResources().getColor(R.color.Transparent));
        // Highlights the call setup tab in blue and leaves the other three tabs transparent.
        callSetupTab.setBackgroundColor(getResources().getColor(R.color.blue));
        quickPhrasesTab.setBackgroundColor(getResources().getColor(R.color.Transparent));
        moreTab.setBackgroundColor(getResources().getColor(R.color.Transparent));

        ImageView serviceIcon = (ImageView) findViewById(R.id.serviceIcon);
        TextView serviceType = (TextView) findViewById(R.id.serviceType);

        list = (ListView) findViewById(android.R.id.list);

        // Lets a long press on a row open the menu built in onCreateContextMenu.
        registerForContextMenu(list);

        list.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                selection = position;

                // Every map value is a string. Boolean.valueOf turns a missing or non-"true" flag
                // into false. The service code stored here is always 7, whatever the category
                // type.
                prefs.edit()
                        .putString("phone_number_selected", servicesList.get(position).get("phone_number"))
                        .putString("my_service", servicesList.get(position).get("title"))
                        .putString("initial_msg", servicesList.get(position).get("message"))
                        .putBoolean("send_profile", Boolean.valueOf(servicesList.get(position).get("send_profile")))
                        .putBoolean("send_notes", Boolean.valueOf(servicesList.get(position).get("send_notes")))
                        .putBoolean("send_location", Boolean.valueOf(servicesList.get(position).get("send_location")))
                        .putInt("service_selected", 7)
                        .commit();

                // The choice rests on the same send_location flag that was just stored: true goes
                // to the location screen first, otherwise the login screen opens and reports back
                // under ACTIVITY_LOGIN.
                if (Boolean.valueOf(servicesList.get(position).get("send_location"))) {

                    callMyLocationActivity(7, "Calling " + servicesList.get(position).get("title"));
                } else {
                    Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                    intent.putExtra("Contants.MY_SERVICES", 7);
                    intent.putExtra("Calling", "Calling " + servicesList.get(position).get("title"));
                    intent.putExtra("callingActivity", "ServiceTypeActivity");
                    startActivityForResult(intent, ACTIVITY_LOGIN);
                }


            }
        });

        list.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                selectedPosition = position;
                // Returning false leaves the long press unconsumed, so the context menu still
                // opens and finds selectedPosition already set.
                return false;
            }
        });

        // Sets the header icon and title for types 1 to 8; any other value leaves the layout's
        // defaults.
        switch (type) {
            case 1:
                serviceIcon.setImageResource(R.drawable.cat_icon_taxi1);
                serviceType.setText(getString(R.string.taxi));
                setTitle(getString(R.string.taxi));
                break;
            case 2:
                serviceIcon.setImageResource(R.drawable.cat_icon_takeaway1);
                serviceType.setText(getString(R.string.takeaway));
                setTitle(getString(R.string.takeaway));
                break;
            case 3:
                serviceIcon.setImageResource(R.drawable.cat_icon_ra1);
                serviceType.setText(getString(R.string.ra));
                setTitle(getString(R.string.ra));
                break;
            case 4:
                serviceIcon.setImageResource(R.drawable.cat_icon_other1);
                serviceType.setText(getString(R.string.other));
                setTitle(getString(R.string.other));
                break;
            case 5:
                serviceIcon.setImageResource(R.drawable.cat_icon_carers1);
                serviceType.setText(getString(R.string.carers));
                setTitle(getString(R.string.carers));
                break;
            case 6:
                serviceIcon.setImageResource(R.drawable.cat_icon_doctors1);
                serviceType.setText(getString(R.string.doctors));
                setTitle(getString(R.string.doctors));
                break;
            case 7:
                serviceIcon.setImageResource(R.drawable.cat_icon_friends1);
                serviceType.setText(getString(R.string.friends));
                setTitle(getString(R.string.friends));
                break;
            case 8:
                serviceIcon.setImageResource(R.drawable.cat_icon_hospital1);
                serviceType.setText(getString(R.string.hospital));
                setTitle(getString(R.string.hospital));
                break;
        }

    }

    /**
     * Uses the same mapping as onCreate to give the category name that keys the database queries.
     * It returns null for a type outside 1 to 8.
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
        }
        return null;
    }

    private void callMyLocationActivity(int serviceCode, String title) {
        Intent intent = new Intent(this, MyLocationActivity.class);
        intent.putExtra("constants_service_code", serviceCode);
        intent.putExtra("constants_service_title", title);
        intent.putExtra("my_location_activity_title", title);
        startActivityForResult(intent, ACTIVITY_MY_LOCATION);
    }

    @Override
    public void onResume() {
        super.onResume();
        // AddNewServiceActivity is started without a result, so reloading here is what shows the
        // services it added, changed or removed.
        refresh();
    }

    private void refresh() {
        // Copies the database rows into a fresh list and a new adapter on every call; taps and
        // menus then index into this list.
        servicesList = new ArrayList<HashMap<String, String>>(myDB.getServices(getServiceTypeName(type)));

        adapter = new ServiceTypeAdapter(this, servicesList);
        list.setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.service_type, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menuItemAddNewServiceType) {
            addNew();
        }
        // Returns true for every item, including ones other than the add item.
        return true;
    }

    private void addNew() {
        Intent intent = new Intent(this, AddNewServiceActivity.class);
        intent.putExtra("action", "new");
        intent.putExtra("type", getServiceTypeName(type));
        startActivity(intent);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Relies on the long-press listener having run first; otherwise it uses the position from
        // the previous long press, or 0 at the start.
        String title = servicesList.get(selectedPosition).get("title");
        menu.add(0, 0, 0, "Edit " + title);
        menu.add(0, 1, 1, "Remove " + title);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Uses the adapter's row id as the index into servicesList, so editing and removing assume
        // ServiceTypeAdapter reports each row's position as its id.
        AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();
        switch (item.getItemId()) {
            case 0:
                editItem((int) info.id);
                return true;
            case 1:
                removeItem((int) info.id);
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }


    private void editItem(int pos) {
        Intent intent = new Intent(this, AddNewServiceActivity.class);
        intent.putExtra("action", "change");
        // The service is identified to the editor by its title, not by its position.
        intent.putExtra("name", servicesList.get(pos).get("title"));
        startActivity(intent);
    }

    private void removeItem(int pos) {
        // Deletes by title, then reloads so the list and later positions match the database.
        myDB.deleteService(servicesList.get(pos).get("title"));
        refresh();
    }
}
