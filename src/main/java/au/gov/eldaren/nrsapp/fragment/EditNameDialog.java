/*
 * Presents a no-title dialog for entering a phrase, stored through DataBaseHandler either as a new
 * phrase or as a replacement for the "phrase" argument, according to the "action" argument.
 * onCreateView reads the "title", "action" and "phrase" arguments and sets the heading. For
 * "change" it also pre-fills the text and puts the cursor at its end. Save writes to the database,
 * passes the entered text to the hosting activity through EditNameDialogListener, then dismisses;
 * cancel only dismisses. EditPhraseFragment also uses this listener interface to report its saves.
 */
package au.gov.eldaren.nrsapp.fragment;

import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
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

public class EditNameDialog extends DialogFragment implements TextView.OnEditorActionListener {
	public static final String DEBUG_TAG = "Connect_EditNameDialog";
	
    private EditText newName;
    String title;
    String action;
    String oldPhrase;
    DataBaseHandler myDB;
    Context contex;

    TextView titleText;
    
    /**
     * The hosting activity must implement this; save and the Done action both cast getActivity()
     * to it and call it with the entered text.
     */
    public interface EditNameDialogListener {
        void onFinishEditDialog(String inputText);
    }
    
    public EditNameDialog() {
        // Empty constructor required for DialogFragment
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myDB = new DataBaseHandler(getActivity());
                // STYLE_NO_TITLE drops the window title, leaving titleText as the only heading;
                // setStyle has to run here, before the dialog is built.
                setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	title = getArguments().getString("title");
    	// A missing "action" argument makes the equals checks below throw NullPointerException.
    	action =  getArguments().getString("action");
    	oldPhrase =  getArguments().getString("phrase");
        View view = inflater.inflate(R.layout.fragment_edit_name, container);
        newName = (EditText) view.findViewById(R.id.nameEditText);
        
        titleText = (TextView) view.findViewById(R.id.titleText);
        titleText.setText(title);
        
                
	   	 // Any action other than "change" starts with an empty field.
	   	 if (action.equals("change")){
	        	newName.setText(oldPhrase);
	        	//move cursor to the end of the string
	        	newName.setSelection(newName.getText().length());
	        }
	        
        
        Button saveButton = (Button) view.findViewById(R.id.saveButton);
        Button cancelButton = (Button) view.findViewById(R.id.cancelButton);
        
        saveButton.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    	    	
		    	String name = newName.getText().toString();
		    	
		    	// At most one write runs; an action that is neither "new" nor "change" still
		    	// reports the text and dismisses without touching the database.
		    	if (action.equals("new")) myDB.addNewPhrase(newName.getText().toString());
		    	
		    	if (action.equals("change")) myDB.updatePhrase(oldPhrase, newName.getText().toString());
		    	
		    	Log.d(DEBUG_TAG, "save :"+newName.getText().toString());
		        // Return input text back to activity through the implemented listener
		        EditNameDialogListener listener = (EditNameDialogListener) getActivity();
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
        // Only Done is consumed; this path reports the text and dismisses without writing to the
        // database.
        if (EditorInfo.IME_ACTION_DONE == actionId) {
            // Return input text back to activity through the implemented listener
            EditNameDialogListener listener = (EditNameDialogListener) getActivity();
            listener.onFinishEditDialog(newName.getText().toString());
            // Close the dialog and return back to the parent activity
            dismiss();
            return true;
        }
        return false;
    }
    
    
    @Override    
	public boolean onOptionsItemSelected(MenuItem item) {     
		// Pops the back stack only for the home item, yet returns true for every item, so the
		// selection is always treated as handled here.
		if (item.getItemId() == android.R.id.home) {     
			getFragmentManager().popBackStack();
			}
		return true;     
	 }
    
}
