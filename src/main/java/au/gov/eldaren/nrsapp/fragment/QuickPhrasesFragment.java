/*
 * Lists the stored quick phrases in a DragSortListView and switches between two modes. In normal
 * mode, tapping a phrase opens the editor. In edit mode, rows can be dragged and removed. The
 * phrases list is loaded from DataBaseHandler and is the backing list of whichever ArrayAdapter
 * initList or editMode installs, so drops and removals change that list. Done copies the adapter's
 * order back to the database and returns to normal mode. mEditMode, refreshed through
 * invalidateOptionsMenu and onPrepareOptionsMenu, decides which menu item shows. Adding or
 * changing a phrase goes through NewMainMenuActivity.switchToFragment, and onFinishEditDialog
 * re-reads the list afterwards.
 */
package au.gov.eldaren.nrsapp.fragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import au.gov.eldaren.nrsapp.R;
import au.gov.eldaren.nrsapp.activity.NewMainMenuActivity;
import au.gov.eldaren.nrsapp.util.DataBaseHandler;
import au.gov.eldaren.nrsapp.util.PopupFactory;

import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;

public class QuickPhrasesFragment  extends Fragment  implements View.OnClickListener {
	public static final String TAG = "QuickPhrasesFragment";

	DataBaseHandler myDB;

	/**
	 * Backing list for the adapter; reassigned in onActivityCreated, onFinishEditDialog and
	 * doneMode.
	 */
	ArrayList<String> phrases = new ArrayList<String>();

	Context context;

	private ArrayAdapter<String> adapter;
	DragSortListView lv;
	/**
	 * True while dragging and removal are enabled; onPrepareOptionsMenu reads it to show either
	 * the edit item or the done item.
	 */
	private boolean mEditMode;

	private PopupWindow mPopup;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		mEditMode = false;
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_quick_phrases, container, false);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		context = getActivity().getApplicationContext();
		// Uses DataBaseHandler's getInstance, whereas the editor screens construct their own
		// handler.
		myDB=DataBaseHandler.getInstance(context);

		lv = (DragSortListView) getView().findViewById(R.id.dragable_list);

		String infoPart1 = getResources().getString(R.string.quick_phrases_info_1);
		String infoPart2 = getResources().getString(R.string.quick_phrases_info_2);
		String phrase = getResources().getString(R.string.quick_phrases_1);

		TextView infoText = (TextView) getView().findViewById(R.id.quick_phrases_info_text);

		SpannableString spannableString = new SpannableString(phrase);
		spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, spannableString.length(), 0);

		infoText.append(infoPart1 + " ");
		infoText.append(spannableString);
		infoText.append(" " + infoPart2);

		myDB.getReadableDatabase();//to upgrade data base
		
		// Must be loaded before initList, which wraps this list in the adapter.
		phrases = myDB.getPhrasesList();

		initList();

		// Set after initList so an adapter exists; each listener reads the adapter field when it
		// runs, so later adapter swaps are picked up.
		lv.setDropListener(onDrop);
		lv.setRemoveListener(onRemove);
		lv.setDragScrollProfile(ssProfile);

		getActivity().setTitle("Quick phrases");

		mPopup = PopupFactory.init(getActivity(), R.string.quick_phrase_help);
		ImageView moreInfo = (ImageView) getView().findViewById(R.id.quick_phrase_info);
		moreInfo.setOnClickListener(this);


	}


	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.quick_phrase_info) {
			PopupFactory.showPopup(mPopup, v);
		} else {
			mPopup.dismiss();
		}
	}


	/**
	 * Passes the "action" ("new" or "change") and the phrase to screen 5 of NewMainMenuActivity;
	 * "title" is set as well, with padding spaces kept.
	 */
	private void showEditDialog(String action, String phrase) {
		Bundle args = new Bundle();
		args.putString("title", "   Please enter new quick phrase:   ");
		args.putString("action", action);
		args.putString("phrase", phrase);
		((NewMainMenuActivity)getActivity()).switchToFragment(5, args);
	}

	private void showChoose3Dialog(String phrase) {
		Bundle args = new Bundle();
		args.putString("phrase", phrase);
		FragmentManager fm = getFragmentManager();
		Choose3Dialog editNameDialog = new Choose3Dialog();
		editNameDialog.setArguments(args);
		editNameDialog.show(fm, "fragment_choose3");
	}

	/**
	 * Called back after an edit is saved; re-reads the phrases from the database and notifies the
	 * current adapter.
	 */
	public void onFinishEditDialog(String inputText) {
		phrases = myDB.getPhrasesList();
		adapter.notifyDataSetChanged();
	}

	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.quick_phrases, menu);
	}

	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// Exactly one of the edit and done items is visible at a time; other items keep their
		// inflated visibility.
		menu.findItem(R.id.menuItemPhraseEditMode).setVisible(!mEditMode);
		menu.findItem(R.id.menuItemPhraseDone).setVisible(mEditMode);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menuItemPhraseDone:
				doneMode();
				break;
			case R.id.menuItemPhraseEditMode:
				editMode();
				break;
			case R.id.menuItemAddNewPhrase:
				addNew();
				break;
		}
		// Every item is reported as handled, including ids that no case matches.
		return true;
	}

	private void initList() {
		mEditMode = false;
		// Normal mode uses the plain row layout with dragging off, and invalidateOptionsMenu swaps
		// the menu back to the edit item.
		adapter = new ArrayAdapter<String>(getActivity(), R.layout.service_menu_item, R.id.item_text, phrases);
		lv.setAdapter(adapter);
		lv.setDragEnabled(false);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes phrases directly, which lines up because the adapter wraps this
				// same list.
				showEditDialog("change", phrases.get(position));
			}
		});
		getActivity().invalidateOptionsMenu();
	}

	private void doneMode() {
		// Copies the adapter's current order, e.g. dragging C to the top of [A,B,C] gives [C,A,B],
		// and saves it before rebuilding normal mode.
		phrases = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			String item = adapter.getItem(i);
			phrases.add(item);
		}
		myDB.setPhrasesList(phrases);

		initList();

	}


	private void editMode() {
		mEditMode = true;
		// Wraps the same list in the edit row layout and enables dragging; taps do nothing in this
		// mode.
		adapter = new ArrayAdapter<String>(getActivity(), R.layout.quick_phrases_menu_item_edit, R.id.item_text, phrases);
		lv.setAdapter(adapter);
		lv.setDragEnabled(true);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			}
		});
		getActivity().invalidateOptionsMenu();
	}


	private void addNew() {
		showEditDialog("new", "");
	}

	private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
		@Override
		public void drop(int from, int to) {

			// Moves one row by removing it and inserting at the target index, e.g. from 0 to 2 in
			// [A,B,C] first gives [B,C] and then [B,C,A].
			String item = adapter.getItem(from);


			adapter.notifyDataSetChanged();
			adapter.remove(item);
			adapter.insert(item, to);


		}
	};

	private DragSortListView.RemoveListener onRemove = new DragSortListView.RemoveListener() {
		@Override
		public void remove(int which) {
			// Removes by value, so with duplicate phrases the first equal entry is removed; the
			// change reaches the database only when Done saves.
			adapter.remove(adapter.getItem(which));

		}
	};

	private DragSortListView.DragScrollProfile ssProfile = new DragSortListView.DragScrollProfile() {
		@Override
		public float getSpeed(float w, long t) {
			// Past 0.8 of the scroll region the speed is count / 0.001, e.g. 20 rows gives 20000;
			// below it the speed is linear, e.g. w = 0.5 gives 5.
			if (w > 0.8f) {
				// Traverse all views in a millisecond
				return ((float) adapter.getCount()) / 0.001f;
			} else {
				return 10.0f * w;
			}
		}
	};
}
