/*
 * Shows the services screen: a help text with a bolded middle word, four category buttons that ask
 * the host activity to switch to a listing fragment, an info icon with a popup, and an action-bar
 * item that opens a new-service form. The host must be NewMainMenuActivity, since clicks and the
 * menu action cast getActivity() to it and call switchToFragment with a slot number and a Bundle.
 * On every resume, refresh reads service titles from the database singleton and sorts them into
 * per-type lists.
 */
package au.gov.eldaren.nrsapp.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import au.gov.eldaren.nrsapp.R;
import au.gov.eldaren.nrsapp.activity.NewMainMenuActivity;
import au.gov.eldaren.nrsapp.common.android.activity.MyLocationActivity;
import au.gov.eldaren.nrsapp.util.DataBaseHandler;
import au.gov.eldaren.nrsapp.util.PopupFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class CallSetupFragment extends Fragment implements View.OnClickListener {

    public static final String TAG = "CallSetupFragment";

    /**
     * Application context used to obtain the database handler singleton.
     */
    Context context;
    DataBaseHandler myDB;
    SharedPreferences preferences;

    /**
     * Request code for MyLocationActivity, so a returned result can be matched to this launch.
     */
    public static final int ACTIVITY_MY_LOCATION = 1;
    public static final String KEY_TITLE = "my_service_activity_title";
    public static final String KEY_SERVICE = "my_service_activity_service";

    private PopupWindow mPopup;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this onCreateOptionsMenu is not called, and the add-service item never appears.
        setHasOptionsMenu(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_services_menu, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        View view = getView();
        // Nothing to wire up if no view was inflated.
        if (view == null) {
            return;
        }

        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());

        context = getActivity().getApplicationContext();
        myDB = DataBaseHandler.getInstance(context);


        String infoPart1 = getResources().getString(R.string.services_info_1);
        String infoPart2 = getResources().getString(R.string.services_info_2);
        String servicesBoldPart = getResources().getString(R.string.services);

        TextView infoTextView = (TextView) view.findViewById(R.id.services_info_text);
        SpannableString boldString = new SpannableString(servicesBoldPart);
        // The span covers the whole services word, so only that middle part is bold.
        boldString.setSpan(new StyleSpan(Typeface.BOLD), 0, boldString.length(), 0);


        // Appends rather than sets, joining part one, the bold word and part two with single
        // spaces after whatever text the layout already holds.
        infoTextView.append(infoPart1 + " ");
        infoTextView.append(boldString);
        infoTextView.append(" " +infoPart2);


        // The category buttons are looked up from the window's root view, so they are found
        // anywhere in the activity's layout, not only inside this fragment.
        View v = getActivity().getWindow().getDecorView().getRootView();

        v.findViewById(R.id.government_button).setOnClickListener(this);       
        v.findViewById(R.id.businesses_button).setOnClickListener(this);
        v.findViewById(R.id.transport_button).setOnClickListener(this);
        v.findViewById(R.id.other_button).setOnClickListener(this);
        
        // Single popup for the info icon; its text is fixed here and never changed.
        mPopup = PopupFactory.init(getActivity(), R.string.services_help_info);

        ImageView infoBtn = (ImageView)getView().findViewById(R.id.info_help_services);
        infoBtn.setOnClickListener(this);
    }

    private void addNew() {
        // Asks the host for fragment slot 6 in "new" mode with a "general" type; getActivity()
        // must be a NewMainMenuActivity or the cast throws ClassCastException.
        NewMainMenuActivity a = (NewMainMenuActivity) getActivity();

        Bundle bundle = new Bundle();
        bundle.putString("action", "new");
        bundle.putString("type", "general");
        a.switchToFragment(6, bundle);
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle("Services");

        // Runs on every resume, so the lists reflect the database each time the screen comes back.
        refresh();
    }

    private void refresh() {
        View view = getView();

        // Skipped when the view is gone, since the text views below come from it.
        if (view == null) {
            return;
        }
        ArrayList<HashMap<String, String>> servicesList = new ArrayList<HashMap<String, String>>();

        TextView taxis = (TextView) view.findViewById(R.id.taxi_services);
        TextView takeAway = (TextView) view.findViewById(R.id.takeaway_services);
        TextView roadServ = (TextView) view.findViewById(R.id.ra_services);
        TextView otherServ = (TextView) view.findViewById(R.id.other_services);
        TextView carersServ = (TextView) view.findViewById(R.id.carers_services);
        TextView doctorsServ = (TextView) view.findViewById(R.id.doctors_services);
        TextView friendServ = (TextView) view.findViewById(R.id.friends_services);
        TextView hospitalServ = (TextView) view.findViewById(R.id.hospital_services);


        // Replaces the empty list created above with the database rows, each read below by its
        // "type" and "title" keys.
        servicesList = myDB.getServicesTitles();

        Log.d(TAG, "servicesList :" + servicesList.toString());
        // Logs every key and value of each row for debugging.
        for (HashMap<String, String> map : servicesList) {
            Set<String> keySet = map.keySet();
            for (String key : keySet) {
                Log.d(TAG, key + " :" + map.get(key));
            }
        }

        List<String> stringList1 = new ArrayList<String>();
        List<String> stringList2 = new ArrayList<String>();
        List<String> stringList3 = new ArrayList<String>();
        List<String> stringList4 = new ArrayList<String>();
        List<String> stringList5 = new ArrayList<String>();
        List<String> stringList6 = new ArrayList<String>();
        List<String> stringList7 = new ArrayList<String>();
        List<String> stringList8 = new ArrayList<String>();

        // Each row's type is lower-cased with Locale.US so matching ignores case, e.g. "Roadside
        // Assistance" goes to stringList3; a type matching none of the eight names is skipped, and
        // a row without a type throws NullPointerException.
        for (int i = 0; i < servicesList.size(); i++) {
            if (servicesList.get(i).get("type").toLowerCase(Locale.US).equals("taxi")) {
                stringList1.add(servicesList.get(i).get("title"));
            }
            if (servicesList.get(i).get("type").toLowerCase(Locale.US).equals("takeaway")) {
                stringList2.add(servicesList.get(i).get("title"));
            }
            if (servicesList.get(i).get("type").toLowerCase(Locale.US).equals("roadside assistance")) {
                stringList3.add(servicesList.get(i).get("title"));
            }
            if (servicesList.get(i).get("type").toLowerCase(Locale.US).equals("other")) {
                stringList4.add(servicesList.get(i).get("title"));
            }
            if (servicesList.get(i).get("type").toLowerCase(Locale.US).equals("carers")) {
                stringList5.add(servicesList.get(i).get("title"));
            }
            if (servicesList.get(i).get("type").toLowerCase(Locale.US).equals("doctors")) {
                stringList6.add(servicesList.get(i).get("title"));
            }
            if (servicesList.get(i).get("type").toLowerCase(Locale.US).equals("friends")) {
                stringList7.add(servicesList.get(i).get("title"));
            }
            if (servicesList.get(i).get("type").toLowerCase(Locale.US).equals("hospital")) {
                stringList8.add(servicesList.get(i).get("title"));
            }
        }

    }

    /**
     * Sends the service code and the title, the title under two keys, and starts the activity for
     * a result under ACTIVITY_MY_LOCATION.
     */
    private void callMyLocationActivity(int service_id, String title) {
        Intent i = new Intent(getActivity(), MyLocationActivity.class);
        i.putExtra("constants_service_code", service_id);
        i.putExtra("constants_service_title", title);
        i.putExtra("my_location_activity_title", title);
        startActivityForResult(i, ACTIVITY_MY_LOCATION);
    }

    

    @Override
    public void onClick(View arg0) {
        
        
        // Each category button puts its own numeric type in the extras and asks the host for
        // fragment slot 4; the info icon shows the popup and any other id dismisses it.
        NewMainMenuActivity a = (NewMainMenuActivity) getActivity();
        Bundle extras = new Bundle();

        switch(arg0.getId()) {
        case R.id.government_button :
            extras.putInt("type", 9);
            a.switchToFragment(4, extras);
            break;    
        case R.id.businesses_button :
            extras.putInt("type", 10);
            a.switchToFragment(4, extras);
            break;    
        case R.id.transport_button :
            extras.putInt("type", 11);
            a.switchToFragment(4, extras);
            break;    
        case R.id.other_button :
            extras.putInt("type", 4);
            a.switchToFragment(4, extras);
            break;    
        case R.id.info_help_services :
            PopupFactory.showPopup(mPopup, arg0);
            break;
        default :
            mPopup.dismiss();
            break;
        }

    }

   
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.my_services, menu);
        
    }
    
    /**
     * Returns true for every item, so all selections count as handled here, including ones with no
     * case.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.

        int id = item.getItemId();

        switch (id) {
        case R.id.menuItemAddNewService:
            addNew();
            break;
        }

        return true;
    }

   

}
