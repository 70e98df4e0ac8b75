/*
 * Binds a list of string maps to list rows built from the service_item layout, one row per map, in
 * list order. Each row shows the map's title, phone number and message values, plus a short
 * caller-type tag taken from its caller_type value. A row view handed back by the list is reused,
 * so every text field is set again on each call.
 */
package au.gov.eldaren.nrsapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import au.gov.eldaren.nrsapp.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Adapter class for services 
 *
 */
public class ServiceTypeAdapter extends BaseAdapter {

	private final Context context;
	/**
	 * Static, so all instances share one inflater, and each constructor replaces it with one built
	 * from its own context.
	 */
	private static LayoutInflater inflater = null;
	ArrayList<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();
	public static final String DEBUG_TAG = "ServiceTypeAdapter";
	private LayoutInflater l_Inflater;

	// Keys used in Hashmap
	private static final String TITLE="title";
	private static final String PHONE_NUMBER = "phone_number";
	private static final String MESSAGE = "message";
	private static final String CALLER_TYPE = "caller_type";
	
	public ServiceTypeAdapter(Context context,
			ArrayList<HashMap<String, String>> items) {
		this.context = context;
		this.items=items;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so an item's id changes if items are inserted or removed
		// before it.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated only when there is no recycled view to reuse.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.service_item, null);
		}
		TextView title = (TextView) convertView.findViewById(R.id.nameView);
		TextView phone = (TextView) convertView.findViewById(R.id.phoneNumberView);
		TextView message = (TextView) convertView.findViewById(R.id.message);
		TextView caller = (TextView) convertView.findViewById(R.id.callerTypeView);
		// Each value is looked up by key, so a map without a key gives a null value for that
		// field.
		title.setText(items.get(position).get(TITLE));
		phone.setText(items.get(position).get(PHONE_NUMBER));
		message.setText(items.get(position).get(MESSAGE));
		// The match is case-sensitive and on a substring: "speak and listen call" gives "(S&L)",
		// while "Speak and Listen" or a missing value gives "(IR)".
		String callerType = items.get(position).get(CALLER_TYPE);
		// Setting Caller Type text - (S&L) for speak and listen, otherwise (IR)
		if(callerType!=null && callerType.contains("speak and listen")){
			caller.setText("(S&L)");
		}else{
			caller.setText("(IR)");
		}
		

		return convertView;
	}

}
