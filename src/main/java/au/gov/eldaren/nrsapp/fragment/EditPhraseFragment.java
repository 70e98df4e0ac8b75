/*
 * A full-screen fragment form of the phrase editor. It shows help text with a bolded middle
 * phrase, pre-fills the field when the "action" argument is "change", and adds a save item to the
 * options menu. Saving hides the keyboard, adds or updates the phrase in DataBaseHandler, reports
 * the text to the hosting activity through EditNameDialog.EditNameDialogListener, then pops the
 * back stack. The arguments bundle must carry "action" and "phrase" before the view is created. A
 * help button opens a popup that is built once per view.
 */
package au.gov.eldaren.nrsapp.fragment;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import au.gov.eldaren.nrsapp.R;
import au.gov.eldaren.nrsapp.util.DataBaseHandler;
import au.gov.eldaren.nrsapp.util.PopupFactory;

public class EditPhraseFragment extends Fragment implements View.OnClickListener {
	public static final String TAG = "EditPhraseFragment";

	private EditText newName;
    String title;
    String action;
    String oldPhrase;
    DataBaseHandler myDB;
    Context context;

    TextView titleText;

	private PopupWindow mPopup;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myDB = new DataBaseHandler(getActivity());
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are never called for this
        // fragment and the save item does not appear.
        setHasOptionsMenu(true);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	title = getArguments().getString("title");
    	action =  getArguments().getString("action");
    	oldPhrase =  getArguments().getString("phrase");
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_edit_phrase, container, false);

		String infoPart1 = getResources().getString(R.string.quick_phrases_info_1);
		String infoPart2 = getResources().getString(R.string.quick_phrases_info_2);
		String phrase = getResources().getString(R.string.quick_phrases_1);

		TextView infoText = (TextView) view.findViewById(R.id.edit_quick_phrases_info_text);

		// Bolds the whole middle string (span from 0 to its length); the three parts are joined
		// with single spaces, e.g. "A", "B", "C" gives "A B C" with only B bold.
		SpannableString spannableString = new SpannableString(phrase);
		spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, spannableString.length(), 0);

		infoText.append(infoPart1 + " ");
		infoText.append(spannableString);
		infoText.append(" " + infoPart2);

        newName = (EditText) view.findViewById(R.id.edit_phrase);

	   	 // The activity title follows the mode; any action other than "change" gets the "New
	   	 // phrase" title, but save writes only for "new" or "change".
	   	 if (action.equals("change")){
	   		getActivity().setTitle("Edit phrase");

	        newName.setText(oldPhrase);
	        //move cursor to the end of the string
	        newName.setSelection(newName.getText().length());
		} else {
			getActivity().setTitle("New phrase");
		}

		// Built once here and reused by every click on the help button.
		mPopup = PopupFactory.init(getActivity(), R.string.quick_phrase_help);
		ImageButton moreInfo = (ImageButton) view.findViewById(R.id.edit_phrase_help);
		moreInfo.setOnClickListener(this);

        return view;
    }


    @Override
    public void onClick(View v) {
		// The help button shows the popup; any other view routed to this handler dismisses it.
		if (v.getId() == R.id.edit_phrase_help) {
			PopupFactory.showPopup(mPopup, v);
		} else {
			mPopup.dismiss();
		}
	}

	private void save() {

		// close the keyboard
		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		// Uses the field's window token to hide the keyboard before the fragment is popped.
		imm.hideSoftInputFromWindow(newName.getWindowToken(), 0);

		String name = newName.getText().toString();

		// At most one database write happens, chosen by the action read in onCreateView.
		if (action.equals("new")) myDB.addNewPhrase(newName.getText().toString());

		if (action.equals("change")) myDB.updatePhrase(oldPhrase, newName.getText().toString());

		Log.d("EditPhraseFragment", "save :"+newName.getText().toString());
		// Return input text back to activity through the implemented listener
		EditNameDialog.EditNameDialogListener listener = (EditNameDialog.EditNameDialogListener) getActivity();
		listener.onFinishEditDialog(newName.getText().toString());
		// Close the dialog and return back to the parent activity
		getFragmentManager().popBackStack();
	}


    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.edit_quick_phrase, menu);
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.quick_phrase_save:
				save();
				break;
			// Home pops the back stack without saving, so unsaved text is dropped.
			case android.R.id.home:
                getFragmentManager().popBackStack();
                break;

        }
		// Returns true for every item, including ones neither case matches.
		return true;
	}
    
}
