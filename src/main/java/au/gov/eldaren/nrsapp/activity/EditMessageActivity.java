/*
 * Lets the user edit a message passed in the "message" extra and hands the edited text back to the
 * caller. A hidden list holds a fixed set of placeholder labels followed by phrases read from the
 * database. Tapping an entry hides the list and replaces the current selection in the text field
 * with either a bracketed placeholder or the phrase itself. The save menu action returns the text
 * under the "message" extra with RESULT_OK, while the home action finishes without setting a
 * result.
 */
package au.gov.eldaren.nrsapp.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import au.gov.eldaren.nrsapp.R;
import au.gov.eldaren.nrsapp.util.DataBaseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EditMessageActivity extends Activity
{
	public static final String DEBUG_TAG = "Connect_EditMessage";
	/**
	 * Rows for the list adapter, each holding a single "line" key. Placeholders fill the first
	 * rows and phrases follow, so the click handler finds a row's source by comparing its position
	 * with the placeholder count.
	 */
	List<HashMap<String, String>> fillMaps;
	DataBaseHandler myDB;
	String message;
	Context context;
	ListView list;
	/**
	 * Replaced in onCreate by the list from the database; the click handler reads it with the
	 * position minus the placeholder count.
	 */
	ArrayList<String> phrases = new ArrayList<String>();
	List<Map<String, Object>> resourceNames = new ArrayList<Map<String, Object>>();
	SimpleAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_msg);

		final Bundle para = getIntent().getExtras();
		// The caller must supply extras, or getExtras returns null and this call throws; the value
		// becomes the starting text of the field.
		this.message = para.getString("message");

		final ActionBar actionBar = getActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setTitle("Initial message");

		context = getApplicationContext();

		myDB = DataBaseHandler.getInstance(context);
		// Placeholder labels. Their order fixes the first matrix.length list positions, so adding
		// or reordering labels changes what each of those rows inserts and moves where the phrase
		// rows begin.
		final String[] matrix = {"Current Location","Home Address","First Names","Last Name" ,"Birth date" ,"Gender" ,"Address1" ,"Address2" ,"State",
    			"Post Code",
    			"Mobile",
    			"Landline" ,
    			"Medicare",
    			"Pension" ,
    			"Other",
    			"My description",
    			"Disabilities",
    			"Medical" ,
    			"Medications" ,
    			"Allergies" ,
    			"Caller Notes"};
		
		final EditText msgEditText = (EditText) findViewById(R.id.msgEditText);
		msgEditText.setText(message);

		final Button button = (Button) findViewById(R.id.placeHoldersButton);

		// Putting the cursor after the existing text makes an insertion append unless the user
		// moves the cursor or selects text first.
		msgEditText.setSelection(msgEditText.getText().length());
		final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(msgEditText, 0);

		this.list = (ListView) this.findViewById(android.R.id.list);
		button.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// The list only appears on demand, and the keyboard is hidden so it does not cover
				// the list.
				list.setVisibility(View.VISIBLE);
				final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(msgEditText.getWindowToken(), 0);
			}
		});

		fillMaps = new ArrayList<HashMap<String, String>>();

		for (int i = 0; i < matrix.length; i++)
		{
			final HashMap<String, String> map = new HashMap<String, String>();
			map.put("line", matrix[i]);
			fillMaps.add(map);
		}

		// get from db
		myDB.getReadableDatabase();
		// Phrases are read once, so phrases stored later appear only when the activity is created
		// again.
		phrases = myDB.getPhrasesList();
		for (int i = 0; i < phrases.size(); i++)
		{
			final HashMap<String, String> map = new HashMap<String, String>();
			map.put("line", phrases.get(i).toString());
			fillMaps.add(map);
		}

		list = (ListView) findViewById(android.R.id.list);
		adapter = new SimpleAdapter(this, fillMaps, R.layout.item, new String[]
		{
			"line"
		}, new int[]
		{
			R.id.text1
		});

		list.setAdapter(adapter);

		list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(final AdapterView<?> parent, final View view,
					final int position, final long id)
			{
				list.setVisibility(View.INVISIBLE);
				String holderStr = "";
				// With the 21 labels above, position 21 picks phrases.get(0), while position 20
				// gives " [Caller Notes] ".
				if (position >= matrix.length)
				{
					holderStr = phrases.get(position - matrix.length).toString();
				} else
				{
					// A placeholder is inserted padded, for example " [Post Code] ". A phrase is
					// inserted exactly as stored.
					holderStr = " [" + matrix[position] + "] ";
				}
				// Start and end are swapped when text was selected backwards, hence min and max.
				// With no selection both equal the cursor, so the text is inserted there without
				// removing anything.
				final int start = msgEditText.getSelectionStart();
				final int end = msgEditText.getSelectionEnd();
				msgEditText.getText().replace(Math.min(start, end), Math.max(start, end),
						holderStr, 0, holderStr.length());
				
				((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(msgEditText, 0);


			}
		});

	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		this.getMenuInflater().inflate(R.menu.edit_quick_phrase, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item)
	{

		switch (item.getItemId())
		{
		// Finishing without setResult gives the caller RESULT_CANCELED and no message.
		case android.R.id.home:
			finish();
			return true;
		case R.id.quick_phrase_save:
			final EditText test = (EditText) findViewById(R.id.msgEditText);
			// return the edited message to the caller
			final Intent intent = new Intent();
			intent.putExtra("message", test.getText().toString());
			Log.d(DEBUG_TAG, "message :" + test.getText().toString());
			setResult(RESULT_OK, intent);
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

}
