/*
 * Lists the given phrases, one service_menu_item row per phrase, with each row's position used as
 * its item id. The adapter holds the list it was passed, not a copy, so changes made to that list
 * show up in the rows.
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

/**
 * Adapter class for quick phrases, one row per phrase
 *
 */
public class QuickPhrasesAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	ArrayList<String> phrases;

	public QuickPhrasesAdapter(Context context, ArrayList<String> phrases) {
		this.phrases = phrases;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return phrases.size();
	}

	@Override
	public Object getItem(int position) {
		return phrases.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated only when no recycled view is offered. A recycled row keeps its
		// layout and only its text is replaced.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.service_menu_item, parent, false);
		}
		TextView text = (TextView) convertView.findViewById(R.id.item_text);
		text.setText(phrases.get(position));
		return convertView;
	}
}
