/*
 * Shows a no-title dialog where the user types a phrase and, on save, adds it or replaces an
 * existing one through DataBaseHandler, depending on the "action" argument. The caller must put
 * "title", "action" and "phrase" in the arguments bundle before showing it. onCreateView reads
 * these and pre-fills the field when the action is "change". After the database write, the hosting
 * activity is cast to EditMsgDialogListener and given the entered text, then the dialog closes. A
 * context menu offers four fixed labels, and the chosen label's text replaces the field.
 */
package au.gov.eldaren.nrsapp.fragment;

import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import au.gov.eldaren.nrsapp.R;
import au.gov.eldaren.nrsapp.util.DataBaseHandler;

public class EditMsgDialog extends DialogFragment implements TextView.OnEditorActionListener {
	public static final String DEBUG_TAG = "Connect_EditMsgDialog";
	
    private EditText newName;
    String title;
    String action;
    String oldPhrase;
    DataBaseHandler myDB;
    Context contex;

    TextView titleText;
    
    /**
     * The hosting activity must implement this; save and the Done action both cast getActivity()
     * to it, so any other activity throws ClassCastException there.
     */
    public interface EditMsgDialogListener {
        void onFinishEditDialog(String inputText);
    }
    
    public EditMsgDialog() {
        // Empty constructor required for DialogFragment
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        // Created in onCreate so it exists before the save handler that onCreateView attaches can
        // use it.
        myDB = new DataBaseHandler(getActivity());
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// getArguments() must be non-null and hold "action"; a missing action makes the
    	// action.equals calls below throw NullPointerException.
    	title = getArguments().getString("title");
    	action =  getArguments().getString("action");
    	oldPhrase =  getArguments().getString("phrase");
        View view = inflater.inflate(R.layout.fragment_edit_name, container);
        newName = (EditText) view.findViewById(R.id.nameEditText);
        titleText = (TextView) view.findViewById(R.id.titleText);
        titleText.setText(title);
        // Only "change" pre-fills the field; "new" or any other value leaves it empty.
        if (action.equals("change")){
        	newName.setText(oldPhrase);
        	//move cursor to the end of the string
        	newName.setSelection(newName.getText().length());
        }
        // Registers the placeholder button for a context menu with the hosting activity, not with
        // the fragment.
        getActivity().registerForContextMenu(view.findViewById(R.id.placeHoldersButton));
        Button saveButton = (Button) view.findViewById(R.id.saveButton);
        Button cancelButton = (Button) view.findViewById(R.id.cancelButton);
        
        saveButton.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    	    	
		    	String name = newName.getText().toString();
		    	
		    	// At most one of these two writes runs; any action other than "new" or "change"
		    	// skips the database but still reports the text and dismisses.
		    	if (action.equals("new")) myDB.addNewPhrase(newName.getText().toString());
		    	
		    	if (action.equals("change")) myDB.updatePhrase(oldPhrase, newName.getText().toString());
		    	
		    	Log.d(DEBUG_TAG, "save :"+newName.getText().toString());
		        // Return input text back to activity through the implemented listener
		        EditMsgDialogListener listener = (EditMsgDialogListener) getActivity();
		        listener.onFinishEditDialog(newName.getText().toString());
		        // Close the dialog and return back to the parent activity
		        dismiss();
		    }
		});
        
        cancelButton.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    	Log.d(DEBUG_TAG, "cancel!");		    	    	
		        dismiss();
		    }
		});
        
        
        
        // Show soft keyboard automatically
        getDialog().getWindow().setSoftInputMode(
        WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        return view;
    }
    
    
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the Done IME action is handled and consumed with true; other actions return false
        // so default handling runs. This path reports and dismisses but writes nothing to the
        // database.
        if (EditorInfo.IME_ACTION_DONE == actionId) {
            // Return input text back to activity through the implemented listener
            EditMsgDialogListener listener = (EditMsgDialogListener) getActivity();
            listener.onFinishEditDialog(newName.getText().toString());
            // Close the dialog and return back to the parent activity
            dismiss();
            return true;
        }
        return false;
    }
    
    
    public boolean onContextItemSelected(MenuItem item) {
    	// Replaces the whole field with the selected item's string form instead of inserting at
    	// the cursor, and consumes the selection.
    	newName.setText(item.toString());
        return true;
    }
     
    /**
     * Each item is added with only a title, in this fixed order of four, so a selection can be
     * told apart only by its text.
     */
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    	
    	
      menu.add("Current Location");
      menu.add("Home Address");
      menu.add("First Name");
      menu.add("Last Name");
    }
    
}
