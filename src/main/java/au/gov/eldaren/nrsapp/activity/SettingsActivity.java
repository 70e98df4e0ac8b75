/*
 * Shows the server choice and the update interval as check boxes, and saves them to the default
 * shared preferences from the options menu. onCreate writes defaults for any missing key, then
 * checks the boxes that match the stored values. The click handlers keep one box per group ticked
 * and hold the pending choice in the server and interval fields. Only the Save menu item writes
 * those fields back, so leaving through Cancel keeps the previously stored values.
 */
package au.gov.eldaren.nrsapp.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import au.gov.eldaren.nrsapp.R;

public class SettingsActivity extends Activity{

	/**
	 * Pending server address, loaded in onCreate and changed by onClickServer; it is stored only
	 * by saveSettings.
	 */
	String server;
	/**
	 * Pending interval in seconds, loaded from the update_interval key and set to 15, 30, 60 or 90
	 * by onClickInterval.
	 */
	int interval;
	CheckBox testServerBox;
	CheckBox liveServerBox;
	CheckBox Box15;
	CheckBox Box30;
	CheckBox Box60;
	CheckBox Box90;
	
	CheckBox [] checkBox = new CheckBox[4]; 

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		setTitle("Settings");
		
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());		
		
        testServerBox = (CheckBox)findViewById(R.id.testServerBox);
        liveServerBox = (CheckBox)findViewById(R.id.liveServerBox);
        
        Box15 = (CheckBox)findViewById(R.id.Box15);
        Box30 = (CheckBox)findViewById(R.id.Box30);
        Box60 = (CheckBox)findViewById(R.id.Box60);
        Box90 = (CheckBox)findViewById(R.id.Box90);
        
        //If user hasn't specified a server, set server to test
        if(!settings.contains("server_selection"))
		{
			// commit writes synchronously, so the getString in the block below reads the value
			// stored here.
			settings.edit().putString("server_selection", getString(R.string.test_server_address)).commit();
		}
		{
			server = settings.getString("server_selection", getString(R.string.test_server_address));
			
			// A stored address that matches neither string resource leaves both server boxes
			// untouched.
			if(server.equals(getString(R.string.test_server_address)))
			{
				testServerBox.setChecked(true); 
				liveServerBox.setChecked(false);  
			}
			else if(server.equals(getString(R.string.server_address)))
			{
				testServerBox.setChecked(false); 
				liveServerBox.setChecked(true); 
			}
		}
        
        //If user hasn't specified the update interval, set interval to 30 seconds
        if(!settings.contains("update_interval"))
		{
			settings.edit().putInt("update_interval", 30).commit();
		}
		{
			interval = settings.getInt("update_interval", 30);
			
			// Any stored value other than the four cases matches no case, so no interval box is
			// changed; for example 45 leaves all four as the layout set them.
			switch(interval)
			{
			case 15:
				Box15.setChecked(true);
				Box30.setChecked(false);
				Box60.setChecked(false);
				Box90.setChecked(false);
				break;
			case 30:
				Box15.setChecked(false);
				Box30.setChecked(true);
				Box60.setChecked(false);
				Box90.setChecked(false);
				break;
			case 60:
				Box15.setChecked(false);
				Box30.setChecked(false);
				Box60.setChecked(true);
				Box90.setChecked(false);
				break;
			case 90:
				Box15.setChecked(false);
				Box30.setChecked(false);
				Box60.setChecked(false);
				Box90.setChecked(true);
				break;
			}
		}
	}
	
	 // If a server is selected, check the box
    // If a different server is selected, uncheck all boxes and check the new server selection
    public void onClickServer(View view)
    {
    	// isChecked already reflects the new state when the click handler runs, so checked means
    	// the user has just ticked this box.
    	boolean checked = ((CheckBox) view).isChecked();
    	
    	switch (view.getId()) 
    	{
    		case R.id.testServerBox:
    		{
    			if (checked)
    			{
    				server = getString(R.string.test_server_address);
    				liveServerBox.setChecked(false);
    			}
    			else
    			{
    				server = getString(R.string.server_address);
    				testServerBox.setChecked(true);
    			}
    			
    			break;
    		}
    		case R.id.liveServerBox:
			{
				if (checked)
				{
					server = getString(R.string.server_address);
					testServerBox.setChecked(false);	
				}
				else
				{
					server = getString(R.string.test_server_address);
    				liveServerBox.setChecked(true);
				}

				break;
			}
    	}
    }
    
	// If an interval is selected, check the box
    // If a different interval is selected, uncheck all boxes and check the new interval selection
    public void onClickInterval(View view)
    {
    	// Ticking a box clears the other three, and unticking the ticked box checks it again, so a
    	// box cannot be cleared by tapping it and interval keeps its last ticked value.
    	boolean checked = ((CheckBox) view).isChecked();
    	switch (view.getId()) {
    		case R.id.Box15:
    		{	
				if (checked)
				{
					interval = 15;
					Box30.setChecked(false);	
					Box60.setChecked(false);
					Box90.setChecked(false);
				}
				else
					Box15.setChecked(true);
				break;
    		}
    		case R.id.Box30:
			{
				if (checked)
				{
					interval = 30;
					Box15.setChecked(false);
					Box60.setChecked(false);
					Box90.setChecked(false);
				}
				else
					Box30.setChecked(true);
				break;
			}
    		case R.id.Box60:
			{
				if (checked)
				{
					interval = 60;
					Box15.setChecked(false);	
					Box30.setChecked(false);
					Box90.setChecked(false);
				}
				else
					Box60.setChecked(true);		
				break;
			}
    		case R.id.Box90:
    		{
				if (checked)
				{
					interval = 90;
					Box15.setChecked(false);	
					Box30.setChecked(false);
					Box60.setChecked(false);
				}
				else
					Box90.setChecked(true);			  	
			  	break;
    		}
    	}
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
    	super.onCreateOptionsMenu(menu);
    	//Create the menu from settings.xml
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.settings, menu);

        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
		switch(item.getItemId())
		{
			case R.id.menuItemSaveSettings : saveSettings();//Fall through to finish() after saving
			// Cancel finishes without writing, so the changes held in server and interval are
			// dropped.
			case R.id.menuItemCancelSettings : finish(); break;
		}
        return true;
    }
    
    private void saveSettings()
    {
    	// If no box was clicked, the values loaded in onCreate are written back unchanged,
    	// including an interval outside the four choices.
    	PreferenceManager.getDefaultSharedPreferences(this).edit().putString("server_selection", server)
				.putInt("update_interval", interval)
				.commit();

		//Display a message
        Toast.makeText(this, "Settings saved", Toast.LENGTH_LONG).show();
		
		this.finish();
    }
}
