package au.gov.eldaren.nrsapp.activity;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import au.gov.eldaren.nrsapp.R;
import au.gov.eldaren.nrsapp.adapter.QuickPhrasesAdapter;
import au.gov.eldaren.nrsapp.fragment.Choose3Dialog;
import au.gov.eldaren.nrsapp.fragment.EditNameDialog;
import au.gov.eldaren.nrsapp.util.DataBaseHandler;

import java.util.ArrayList;

/**
 * Activity for managing quick phrases
 * Including quick modification, deletion, adding new phrase.
 * Quick phrases are stored in SQLite database
 *                               
 */
public class QuickPhrasesActivity extends Activity implements EditNameDialog.EditNameDialogListener, Choose3Dialog.choose3DialogListener{

	Context context;
	ListView list;
	// database handler
	DataBaseHandler myDB;
	// phrases list adapter
	BaseAdapter adapter;
	// phrases list picked from data base
	ArrayList<String> phrases = new ArrayList<String>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quick_phrases);
		
		context = getApplicationContext();
		myDB = DataBaseHandler.getInstance(context);
		list=(ListView)findViewById(android.R.id.list);
		
		// open the database, creating it if needed
		myDB.getReadableDatabase();
		phrases = myDB.getPhrasesList();
		
		// Adapter for phrases
		adapter = new QuickPhrasesAdapter(this, phrases);
		list.setAdapter(adapter);
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Relies on phrases being the same list the adapter shows. Every refresh replaces
				// both together, so positions stay in step.
				showChoose3Dialog(phrases.get(position));
			}
		});
		
	}

	

	/**
	 * Show dialog for adding and editing phrases  
	 * @param action	: "new" for adding a new phrase,"change" for editing
	 * @param phrase	: if action is change, then would get this phrase's content
	 */
	private void showEditDialog(String action, String phrase) {
		// These argument keys must match the names the dialog reads.
		Bundle bundle = new Bundle();
		bundle.putString("title", "   Please enter new quick phrase:   ");
		bundle.putString("action", action);
		bundle.putString("phrase", phrase);
	    FragmentManager fm = getFragmentManager();
	    EditNameDialog editNameDialog = new EditNameDialog();
	    editNameDialog.setArguments(bundle);
	    editNameDialog.show(fm, "fragment_edit_name");
	}

	@Override
	public void onFinishEditDialog(String phrase) {
		// The list and adapter are rebuilt from the database after the dialog finishes, so the
		// screen shows what was stored rather than the value passed in.
		phrases = myDB.getPhrasesList();
		adapter = new QuickPhrasesAdapter(this, phrases);
		list.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}
	
	
	/**
	 * Show dialog to ask user to delete or edit the phrase
	 * @param phrase : the phrase that have been chosen
	 */
	private void showChoose3Dialog(String phrase) {
		Bundle bundle = new Bundle();
		bundle.putString("phrase", phrase);
	    FragmentManager fm = getFragmentManager();
	    Choose3Dialog choose3Dialog = new Choose3Dialog();
	    choose3Dialog.setArguments(bundle);
	    choose3Dialog.show(fm, "fragment_choose3");
	}

	@Override
	public void onFinishChoose3Dialog(String action, String phrase) {
		// Only "delete" and "change" are acted on. Any other action string is ignored.
		if(action.equals("delete")){
			
			myDB.deletePhrase(phrase);

			phrases = myDB.getPhrasesList();
			adapter = new QuickPhrasesAdapter(this, phrases);
			list.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
		
		if(action.equals("change")){
			// Editing reuses the add dialog, passing the chosen phrase as its current content.
			showEditDialog("change", phrase);
		}
	}
	
	
	
	/* 
	 * Action bar menu creation
	 */
 	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	        super.onCreateOptionsMenu(menu);
	        getMenuInflater().inflate(R.menu.quick_phrases, menu);
	        return true;
	    }
	    
	 /* 
	  * Action bar menu item selection Listener
	  */
	 @Override
	 public boolean onOptionsItemSelected(MenuItem item) {
		 // Returns true for every item without calling super, so other items, including home, are
		 // consumed here.
		 if(item.getItemId() == R.id.menuItemAddNewPhrase){
			 addNew();
	     }
	     return true;
	        
	   }

	/**
	 * @Description - Add New Phrase
	 */
	private void addNew() {
		// A new phrase starts from empty content.
		showEditDialog("new", "");

	}
}
