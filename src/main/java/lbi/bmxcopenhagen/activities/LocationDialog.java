/*
 * Lets the user pick a location from a spinner and saves the choice to default shared preferences
 * as "loc_name", "loc_id" and "loc_table". The spinner entries come from Home.locationList, and
 * slot 0 is always Current Location with id "1". Set writes the preferences and returns the id and
 * name as "location" and "name" result extras, while Cancel returns RESULT_CANCELED. Either button
 * then finishes the dialog. The spinner opens at the stored "loc_table" index, and every selection
 * updates selectedItem, which the Set handler uses to index both arrays.
 */
package lbi.bmxcopenhagen.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.List;

import lbi.bmxcopenhagen.Constants;
import lbi.bmxcopenhagen.R;

import novoda.mixml.XMLNode;

public class LocationDialog extends Activity {
	
	private String[] locName;
	private String[] locId;
	/**
	 * The spinner position of the current choice, where index 0 is Current Location. It stays 0
	 * until the selection listener fires.
	 */
	private int selectedItem;
	private Spinner country;
	private SharedPreferences sharedPrefs;
	/**
	 * The editor is opened once in onCreate and committed on each Set click.
	 */
	private SharedPreferences.Editor prefEditor;
	
	/*
	 * onClick handlers
	 */
	private View.OnClickListener buttonClick = new View.OnClickListener() {
		
		public void onClick(View v) {
			Intent intent = new Intent();
			
			switch (v.getId()) {
				case R.id.country_set:
					
					setResult(RESULT_OK, intent);
					intent.putExtra("location", locId[selectedItem]);
					prefEditor.putString("loc_name", locName[selectedItem]);
					prefEditor.putString("loc_id", locId[selectedItem]);
					
					// Location type 2 is written only for a list entry. Picking Current Location
					// at index 0 leaves whatever type is already stored.
					if (selectedItem > 0){
						prefEditor.putInt(Constants.PrefCategories.LOC_TYPE, 2);
					}
					
					// The spinner index is stored so the next dialog reopens on it. For example,
					// picking the third entry saves 2.
					prefEditor.putInt("loc_table", selectedItem);
					prefEditor.commit();					
					intent.putExtra("name", locName[selectedItem]);
					Log.i("LocationDialog", "Id = " + locId[selectedItem]);
				break;
				case R.id.country_cancel:
					// Falls through to the empty default and then reaches finish().
					setResult(RESULT_CANCELED, intent);
				default:
				break;
			}
			finish();
		} 
	};
	
	/******************************************************************************************************
	 * onCreate
	 * - set content
	 * - set onClickListener for set_and close buttons
	 * - get location response
	 * - get shared prefs and prefs editor for later use
	 ******************************************************************************************************/
    @Override 
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_location_select);
        findViewById(R.id.country_set).setOnClickListener(buttonClick);
        findViewById(R.id.country_cancel).setOnClickListener(buttonClick);
        
        // Precondition: Home.locationList must be non-null and hold at least one item, because
        // slot 0 is written without a check.
        List<XMLNode> newList = Home.locationList;  
        
		this.locName = new String[newList.size()];
		this.locId = new String[newList.size()];
		
		// Special treatment for current location
		locName[0] = "Current Location";
		// Element 0 of the list is never read. The loop below starts at 1 and fills the other
		// slots from each node's "name" and "id".
		locId[0] = "1";

		// Get SharedPreferences and pref editor
		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		prefEditor = sharedPrefs.edit();
		
		for (int i = 1; i < newList.size(); i++) {			
			locName[i] = newList.get(i).path("name").getAsString();
			locId[i] = newList.get(i).path("id").getAsString();
		}
      
   		country = (Spinner) findViewById(R.id.country);
   		     
	    ArrayAdapter<String> adapter = new ArrayAdapter<String>(
	    											this,
						    						R.layout.spinner_drop_down,
						    						locName);

	    adapter.setDropDownViewResource(R.layout.spinner_drop_down);                                   
	    
	    country.setAdapter(adapter);
	    
	    // Restores the last saved index, defaulting to 0 (Current Location).
	    country.setSelection(sharedPrefs.getInt("loc_table", 0));
	    country.setOnItemSelectedListener(selected);
    }

    
    /*
     * AdapterView OnItemSelected Listener
     */
    private AdapterView.OnItemSelectedListener selected = new AdapterView.OnItemSelectedListener() {

        public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            // arg2 is the position in locName and locId, so the Set handler reads both arrays at
            // this index.
            selectedItem = arg2;
		}

		public void onNothingSelected(AdapterView<?> arg0) {
		}
    };

}
