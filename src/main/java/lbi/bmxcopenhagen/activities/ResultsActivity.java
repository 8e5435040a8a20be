/*
 * Lists search results, one row per cursor entry, showing "fullname", "rank" and "gap", with
 * buttons to re-sort, pick a date and show the chosen location. The task id and selection come
 * from the launching intent's "action" and "searchString" extras. onResponse keeps the cursor so
 * the three sort buttons can send a "field" key back through cursor.respond. It also fills the
 * caption, location and time labels from the XML response and binds the list. The date picker
 * stores its choice as "date" and LocationDialog stores "loc_name" in default shared preferences,
 * and onResume turns both back into button labels.
 */
package lbi.bmxcopenhagen.activities;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import java.util.Calendar;

import lbi.bmxcopenhagen.Constants;
import lbi.bmxcopenhagen.R;
import lbi.bmxcopenhagen.activities.base.CFWListActivity;

import novoda.mixml.XMLNode;

/*************************************************************************************************************
 * This activity shows the list of results with rank and gap, sortable by rank, gap and name.
 *************************************************************************************************************/

public class ResultsActivity extends CFWListActivity {
	
	private static final String TAG = ResultsActivity.class.getSimpleName();

	private Adapter searchResult;
	private SharedPreferences sharedPrefs;
	private String locationSetting; 
	private String pageCaption;	
    private Button bottomButton;
    private XMLNode node;
    /**
     * Static, and overwritten by each getTaskID call with the intent's "action" extra.
     */
    private static int action;
    /**
     * Today's date, taken in onCreate, with the month 0-based as Calendar gives it. It builds the
     * default "date" string.
     */
    private int cyear;
    private int cmonth;
    private int cday;
    private Calendar c;
	private SharedPreferences.Editor prefEditor;
	private String searchString; 
    private Cursor cursor;
    
	/**
	 * Holds the date as year-month-day with a 1-based month and no zero padding, so month index 2
	 * is written as 3. Because it is static, it is shared by every instance.
	 */
	protected static String dateSelected;
	/**
	 * Set to 1 once the user picks a date in the dialog.
	 */
	private int isDateSelected = 0;
	static final int DATE_DIALOG_ID = 0;
	
    // Current Location details
    private String lon = "";
    private String lat = "";
    
    /******************************************************************************************************
     * onCreate
     *  - Called when the activity is first created
     * 	- Set the sort button listeners and the current date
     ******************************************************************************************************/    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		
		findViewById(R.id.sort_loc_button).setOnClickListener(buttonClick);
		findViewById(R.id.sort_time_button).setOnClickListener(buttonClick);
		findViewById(R.id.sort_name_button).setOnClickListener(buttonClick);
		
        c = Calendar.getInstance();
		
        // Get the shared preferences
		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		prefEditor = sharedPrefs.edit();
		
		cyear = c.get(Calendar.YEAR);
		cmonth = c.get(Calendar.MONTH);
		cday = c.get(Calendar.DAY_OF_MONTH);
		
		// Background colour
		getLayout().setBackgroundColor(getResources().getColor(android.R.color.black));
    }
    
//  Hide and show the buttons depending if user is searching on Location or Date
    private void buttonShowHide(){
		// Both flags come from the launching intent's extras, which must be present. A missing key
		// reads as 0 and hides its button.
		int showLoc = getIntent().getExtras().getInt("ShowLoc");
		int showDate = getIntent().getExtras().getInt("ShowDate");
		
        Button btnLocation = (Button) findViewById(R.id.set_loc_button);
        Button btnDate = (Button) findViewById(R.id.set_time_button);
		
        System.out.println("No Matches: " + showLoc);
		
		if (showLoc == 0) {
			btnLocation.setVisibility(View.GONE);
		}	
		else
		{
			btnLocation.setVisibility(View.VISIBLE);
		}
		
		if (showDate == 0) {
			btnDate.setVisibility(View.GONE);	
		}
		else
		{
			btnDate.setVisibility(View.VISIBLE);
		}
    }
    
    /*****************************************************************************
     * onCreateDialog
     *  - Create the date picker and return
     ******************************************************************************/
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog d = null;
	    switch (id) {
	    case DATE_DIALOG_ID:
			// Today's date, with 1 added to Calendar's 0-based month so it matches the stored
			// format.
			String dateNow = cyear + "-" + (cmonth + 1) + "-" + cday;			

    		// A saved "date" preference wins over today's date. Both have the form year-month-day.
    		String pickerDate = sharedPrefs.getString("date", dateNow);

    		String[] pickerDateArray = pickerDate.split("-");
    		
    		// The stored month is 1-based, so 1 is subtracted for DatePickerDialog; a stored month
    		// 3 opens the picker on index 2. Any id other than DATE_DIALOG_ID returns null.
    		d = new DatePickerDialog(this,
    							this.mDateSetListener,
    							Integer.parseInt(pickerDateArray[0]), Integer.parseInt(pickerDateArray[1]) - 1,
    							Integer.parseInt(pickerDateArray[2]));
			break;				
	    }
		return d;
	}
    
    /******************************************************************************
     * DateSetListener 
     * - Set the global date selected
     * - put this into the preferences
     * - Set the display to the date selected
     ******************************************************************************/
	private final DatePickerDialog.OnDateSetListener mDateSetListener =
        new DatePickerDialog.OnDateSetListener() {

        public void onDateSet(DatePicker view, int year, 
                                    int monthOfYear, int dayOfMonth) {
        	
                // monthOfYear is 0-based, so 1 is added. Picking index 11 writes month 12 into the
                // string.
                dateSelected = String.valueOf(year) + "-" + 
                String.valueOf(monthOfYear + 1) + "-" +
                String.valueOf(dayOfMonth);
               	
               	// Set the date to sharedPrefs
               	prefEditor.putString("date", dateSelected);
        		// Committed at once so that onCreateDialog and onResume read the new date.
        		prefEditor.commit();
                
                // Make not blank
                isDateSelected = 1;
                
                Button btn = (Button) findViewById(R.id.set_time_button);
                btn.setText(dateSelected);
        }
    };
    
    
	/*
	 * onClick handlers
	 */
	private final View.OnClickListener buttonClick = new View.OnClickListener() {
		public void onClick(View v) {
			Bundle bundle = new Bundle();

			switch (v.getId()) {
			// Each sort button sends a "field" key through cursor.respond. The buttons are
			// relabelled Rank, Gap and Name, and send "rank", "gap" and "fullname".
			case R.id.sort_loc_button:
 			 	
				bundle.putString("field", "rank");
				cursor.respond(bundle);
				break;
				
			case R.id.sort_time_button:
				bundle.putString("field", "gap");
				cursor.respond(bundle);
				break;	
				
			case R.id.sort_name_button:
				if (cursor!= null) {
					bundle.putString("field", "fullname");
					cursor.respond(bundle);
				}
				break;	
			default:
				break;
			}
		}
	};
    
	/*
	 * getTaskID
	 */
	@Override
	public int getTaskID() {
		
	    // Read from the intent on each call and cached in the static field.
	    action = this.getIntent().getIntExtra("action", 0);
	    return action;
	}

	/*
	 * getSelection
	 * 
	 * @returns String
	 */
	@Override
	public String getSelection() {
		// Get the selection string from the intent
		searchString = this.getIntent().getStringExtra("searchString");
		// The raw "searchString" extra is the selection; it is null if the intent lacks it.
		return searchString;
	}

	/*
	 * getSelectionArg
	 * 
	 * @returns String[]
	 */
	@Override
	public String[] getSelectionArg() {
		return null;
	}
	
    /******************************************************************************
    * onKeyDown
    * - Swallow the search key
    ******************************************************************************/
   @Override
   public boolean onKeyDown(int keyCode, KeyEvent msg) {
		
       // Returning true consumes the search key, so it has no further effect on this screen.
       if (keyCode == KeyEvent.KEYCODE_SEARCH)
       {
		return true;
       }
       else
       {
    	   return super.onKeyDown(keyCode, msg);
       }
   }
  	
    /*
	 * onActivityResult
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch (requestCode)
		{
			// This request carries the location picker's "location" and "name" extras, the keys
			// LocationDialog sets.
			case Constants.ActivityResults.LOCATION_DIALOG:
				if (resultCode == RESULT_OK)
				{
					// The id is kept in locationSetting, and the name becomes the location
					// button's label.
					locationSetting = data.getStringExtra("location");
					Button btn = (Button)this.findViewById(R.id.set_loc_button);
					btn.setText(data.getStringExtra("name"));
					Log.i("SearchListActivity", data.getStringExtra("location"));
				}
		}
	}
	// On Resume
	@Override
	public void onResume()
	{
		super.onResume();
		// Re-read on every resume so a saved date shows on the button, falling back to today.
		dateSelected = sharedPrefs.getString("date", cyear + "-" + (cmonth + 1) + "-" +cday) ;
		
		Button llbtn = (Button)this.findViewById(R.id.set_loc_button);
		// The label defaults to Current Location when no location name is stored.
		llbtn.setText(sharedPrefs.getString("loc_name", "Current Location"));
		
		Button sdbtn = (Button) findViewById(R.id.set_time_button);
		sdbtn.setText(dateSelected);
	}
	
	/*
	 * onResponse
	 * 
	 * Populates the listview or starts a DetailsActivity
	 */
	@Override
	public void onResponse(Cursor cursor){
		// Kept so the sort buttons can call respond on it later.
		this.cursor = cursor;
		
		buttonShowHide();
		
		// The column names are joined with " - " and only printed to standard output.
		String columns = "";
		
	    String[] col = cursor.getColumnNames();
	    for (int i = 0; i < col.length; i++) {
	    	columns = columns + col[i] + " - "; 
	    }
	    
	    System.out.println("Columns: " + columns);
		
		// The XML response travels in the cursor extras under the key "response".
		node = (XMLNode) cursor.getExtras().getSerializable("response");
    	
		// Get columns from the database and map these fields to the search result row
		searchResult = new SimpleCursorAdapter (this, R.layout.single_search_list_activity_list_item, 
								cursor,
	    						 new String[] {"fullname",
	    							"rank",
				    				"gap"}, 
	    						 new int[] {R.id.NameTextView,
				    				R.id.RankTextView,
				    				R.id.PointOrGapTextView});
	    
		// Shows the title and sort bar, hides the search box and its Set button, then relabels the
		// three sort buttons as Rank, Gap and Name.
		findViewById(R.id.div_title_location_search).setVisibility(View.VISIBLE);

		findViewById(R.id.searchBox).setVisibility(View.GONE);
		findViewById(R.id.setButton).setVisibility(View.GONE);
		
		Button btn_loc_button = (Button) findViewById(R.id.sort_loc_button);
		btn_loc_button.setText("Rank");
		
		Button btn_time_button = (Button) findViewById(R.id.sort_time_button);
		btn_time_button.setText("Gap");

		Button btn_name_button = (Button) findViewById(R.id.sort_name_button);
		btn_name_button.setText("Name");

		
		bottomButton = getBottomButton();
 		// The bottom button is hidden on this screen.
 		bottomButton.setVisibility(View.GONE);
		// No Matches found
	    if (searchResult.getCount() == 0) {
	    	
	    	// For an empty result, the list container is hidden. DetailsActivity is started with
	    	// the first row's "_id" as "dataID" and its "action", and this activity finishes.
	    	findViewById(R.id.container_home).setVisibility(View.GONE);
	    	
	    	Intent intent = new Intent(this, DetailsActivity.class);
    	    int action = ((Cursor) searchResult.getItem(0)).getInt(((Cursor) searchResult.getItem(0)).getColumnIndex("action"));
    	    int id = ((Cursor) searchResult.getItem(0)).getInt(((Cursor) searchResult.getItem(0)).getColumnIndex("_id"));
	    	
    	    intent.putExtra("dataID", id);
    	    intent.putExtra("action", action);
    	    

    	    startActivity(intent);
    	    
    	    finish();
	    }
	    else {
	    	// Extract the responses
	    	try {
	    		// A missing caption gives an empty title instead of stopping the method.
	    		pageCaption = node.path("response").path("pageCaption").getAsString();
	    	} catch ( NullPointerException e) {
	    		pageCaption = "";
	    	}
				 		
			TextView txt = (TextView) findViewById(R.id.title);
			txt.setText(pageCaption);
		    
	    	String locationText = "";
	    	
	    	try {
	    		// Get the location text
	    		locationText = node.path("response").path("locationText").getAsString();	
	    		
	    		// Labels over 11 characters are cut to 11 plus "..". For example, a 15-character
	    		// name becomes 13 characters.
	    		if (locationText.length() > 11) {
		    		locationText = locationText.substring(0, 11) + "..";
	    		}
	    		((Button) findViewById(R.id.set_loc_button)).setText(locationText);
	    		
	    	} catch ( NullPointerException e) {
	    		Button btn = (Button) findViewById(R.id.set_loc_button);
	    		// Without "locationText" in the response, the label falls back to the stored
	    		// "loc_name" or Current Location.
	    		locationText = sharedPrefs.getString("loc_name", "Current Location");
	    		btn.setText(locationText);
	    	}		    
	    	
	    	String timeText = "";
	    	
	    	try {
	    		// Get the time
	    		timeText = node.path("response").path("timeText").getAsString();
	    		
	    		// A bare "-", after trimming spaces, means no time was set, so Set Time is shown
	    		// instead. This check runs before the length cut.
	    		if (timeText.trim().equals("-"))
	    		{
	    			timeText = "Set Time";
	    		}
	    		 
	    		if (timeText.length() > 11) {
	    			timeText = timeText.substring(0, 11) + "..";
	    		}
	    		((Button) findViewById(R.id.set_time_button)).setText(timeText);
	    		
	    	} catch ( NullPointerException e) {
	    		Button btn = (Button) findViewById(R.id.set_time_button);
	    		// Falls back to the date set in onResume or by the picker.
	    		timeText = dateSelected;
	    		btn.setText(timeText);
	    	}			

	    	// The list is bound only on this branch, so an empty result never fills it.
	    	setListAdapter( (SimpleCursorAdapter) searchResult);
	    }
	}
		
	/*
	 * onError
	 */
	@Override
	public void onError(Exception e) {
		// On error the list is left unbound, the title reads No matches found!, the title bar
		// stays visible, and the Rank and Gap sort buttons are disabled.
		TextView txt = (TextView) findViewById(R.id.title);
		txt.setText("No matches found!");

		Log.e(TAG, e.getLocalizedMessage());
		findViewById(R.id.div_title_location_search).setVisibility(View.VISIBLE);

		findViewById(R.id.sort_loc_button).setEnabled(false);
		findViewById(R.id.sort_time_button).setEnabled(false);
		
		// The location and date buttons still follow the ShowLoc and ShowDate extras.
		buttonShowHide();
	}
	
}
