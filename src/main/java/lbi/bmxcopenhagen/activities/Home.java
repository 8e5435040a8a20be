/*
 * Shows the home menu as a list and routes each tapped entry by its "action" column. onCreate
 * hides the text title, shows the first title image, starts the changing banner and wires the
 * bottom bar button to AboutActivity. When the response cursor arrives, onResponse copies the
 * location and time values from the XML response into static fields that other activities read
 * (LocationDialog reads locationList) and then binds each row's "headline" to the list.
 * onListItemClick reads "searchString", "action" and "url" from the tapped row and hands them to a
 * browser view, DetailsActivity or SingleTextListActivity.
 */
package lbi.bmxcopenhagen.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.List;

import lbi.bmxcopenhagen.ClientServerAPI.CallNo;
import lbi.bmxcopenhagen.R;
import lbi.bmxcopenhagen.Utils;
import lbi.bmxcopenhagen.activities.base.CFWListActivity;
import lbi.bmxcopenhagen.adapters.TextAdapter;

import novoda.mixml.XMLNode;

/*************************************************************************************************************
 * Home screen: a list of menu entries with a changing banner.
 *************************************************************************************************************/
public class Home extends CFWListActivity {

	private static final String TAG = Home.class.getSimpleName();

	private TextAdapter adapter;
	private SharedPreferences sharedPrefs;

	private Button bottomButton;
	/**
	 * These are static, so other activities read them without an intent. They hold whatever the
	 * latest onResponse set and stay null until then. LocationDialog reads locationList.
	 */
	protected static List<XMLNode> locationList;
	protected static String locationID;
	protected static String timeDayAfterTomorrow;
	protected static String timeSpecific;
	protected static String timeToday;
	protected static String timeTomorrow;
	protected static String timeSelected;
	protected static String searchText;
	protected static String	timeSpecificDate;
	protected static String	locationLatitude;
	protected static String	locationLongitude;
	protected static String	locationName;
	protected static String	locationType;
	protected static String	locationSelected;
	String searchString;
     	
    /******************************************************************************************************
     * Called when the activity is first created.
     * 
     * Find click events:
     * 	- click : Opens the About Screen
     ******************************************************************************************************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		
		// Utility objects
		final Utils utils = new Utils(this);
		
		// Initialize display
		findViewById(R.id.title).setVisibility(View.GONE);
		findViewById(R.id.title_image2).setVisibility(View.GONE);
		findViewById(R.id.title_image1).setVisibility(View.VISIBLE);
		
		utils.setChangingBanner( (ImageView) findViewById(R.id.image_banner), this);
		
		findViewById(R.id.bottom_bar_button)
				.setOnClickListener(click);
		
		// Get the shared preferences
		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
    }
    
    /*********************************************************************************************************
     * onClick handlers
     * 
     * - click : Starts the AboutActivity
     *********************************************************************************************************/
	private final View.OnClickListener click = new View.OnClickListener() {

		public void onClick(View v) {
			Intent intent;

			switch (v.getId()) {
			// Only the bottom bar button is registered with this listener, so the default branch
			// does nothing.
			case R.id.bottom_bar_button:
				// Create intent for the About screen
				intent = new Intent(Home.this, AboutActivity.class);
				intent.putExtra("searchString", "");
				startActivity(intent);
				break;
				
			default:
				break;
			}
		}
	};
  
    @Override
	public int getTaskID() {
		// Returns a fixed task id, unlike ResultsActivity, which reads its id from the intent's
		// "action" extra.
		return CallNo._HOME_LIST_;
	}

	@Override
	public String getSelection() {
		// No selection
		return null;
	}

	@Override
	public String[] getSelectionArg() {
		// null results in no arguments
		return null;
	}

	@Override
	public void onError(Exception e) {
		Log.e(TAG, "Error", e);
	}

	@Override
	public void onResponse(Cursor cursor) { 
		// Get the bottom button
		bottomButton = getBottomButton();
		// Modify text
		bottomButton.setText(getString(R.string.about));
		
		// The parsed XML response travels in the cursor's extras under the key "response".
		XMLNode node = (XMLNode) cursor.getExtras().getSerializable("response");

	    // The fields are read in order, and a NullPointerException skips every remaining
	    // assignment, which keeps its previous value. For example, a throw while reading timeToday
	    // leaves locationList and timeSelected updated and every later field unchanged.
	    try {
	    	locationList = node.path("response").path("locationList").getAsList("locationList_item");
	    	timeSelected  = node.path("response").path("timeSelected").getAsString();
	    	timeToday = node.path("response").path("timeToday").getAsString();
	    	timeTomorrow = node.path("response").path("timeTomorrow").getAsString();
	    	timeDayAfterTomorrow = node.path("response").path("timeDayAfterTomorrow").getAsString();
	    	timeSpecific = node.path("response").path("timeSpecific").getAsString();
	    	timeSpecificDate = node.path("response").path("timeSpecificDate").getAsString();

	    	locationSelected = node.path("response").path("locationSelected").getAsString(); 
	    	locationType = node.path("response").path("locationType").getAsString(); 
	    	// A location chosen in LocationDialog and stored as "loc_id" wins over the id in the
	    	// response. The response value is used only when that preference does not exist.
	    	locationID = sharedPrefs.getString("loc_id", node.path("response").path("locationID").getAsString());
	    	locationName = node.path("response").path("locationName").getAsString(); 
	    	locationLongitude = node.path("response").path("locationLongitude").getAsString(); 
	    	locationLatitude = node.path("response").path("locationLatitude").getAsString(); 
	    	searchText = node.path("response").path("searchText").getAsString(); 
	    } catch ( NullPointerException e) {
			Log.i(getClass().getSimpleName(), "No page caption");
		}	
		
		// Each row shows only its "headline" column. The same adapter is queried by position in
		// onListItemClick for the other columns.
		adapter = new TextAdapter(this, R.layout.list_item_single, cursor,
				new String[] { "headline", }, new int[] { R.id.txt_singleItem });
		
		ListView lst = (ListView) findViewById(android.R.id.list);
		
        Drawable listSelector = getResources().getDrawable(R.drawable.list_item_single_glow);
        
        lst.setSelector(listSelector);
        
		setListAdapter(adapter);
		
		getGallery().setVisibility(View.VISIBLE);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {

		Intent intent = new Intent(this, SingleTextListActivity.class);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		
		// The adapter item is cast to Cursor and read as the tapped row. Its "searchString" and
		// "action" decide where the tap leads.
		String searchString = ((Cursor) adapter.getItem(position)).getString(((Cursor) adapter.getItem(position)).getColumnIndex("searchString"));
		int action = ((Cursor) adapter.getItem(position)).getInt(((Cursor) adapter.getItem(position)).getColumnIndex("action"));

		String url = null;
 		
		// If the "url" column cannot be read, url stays null, and that rules out the browser
		// branch below.
		try {
			url = ((Cursor) adapter.getItem(position)).getString(((Cursor) adapter.getItem(position)).getColumnIndex("url"));
		} catch (Exception ex) {
			
		}
		
		System.out.println("URL =" + url);
		
		// open the url in the browser
		if ((url != null) & (action == 999)) {
			// Action 999 with a non-null url opens the address. CallNo._DETAILS goes to
			// DetailsActivity, and every other action goes to SingleTextListActivity.
			openInBrowser(url, searchString);
		}
		else if (action == CallNo._DETAILS)
		{
			// For details, the value gets a "searchString=" prefix, so a column value abc is sent
			// as "searchString=abc". The last branch sends the raw value.
			searchString = "searchString=" + ((Cursor) adapter.getItem(position)).getString(((Cursor) adapter.getItem(position)).getColumnIndex("searchString"));
			// The intent built at the top of the method is replaced, so DetailsActivity receives
			// only the two extras put here.
			intent = new Intent(this, DetailsActivity.class);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.putExtra("searchString", searchString);			
			intent.putExtra("action", action);
			startActivity(intent);
		}
		else {
			// Uses the SingleTextListActivity intent created at the top of the method, with the
			// unprefixed search string.
			intent.putExtra("searchString", searchString);
			intent.putExtra("action", action);
			startActivity(intent);
		}
	}

	/**
	 * Hands urlp to the system with an ACTION_VIEW intent whose data is the parsed Uri, so
	 * whichever app handles that address opens it.
	 */
	private void openInBrowser (String urlp, String searchString )  {
		
	   		Intent intent = new Intent(this, WebViewActivity.class);
	   		intent.addCategory(Intent.CATEGORY_DEFAULT);
	  		intent.putExtra("searchString", searchString);
	  		
	  		intent.putExtra("url", urlp);
			
			Intent manualBrowserIntent = new Intent(Intent.ACTION_VIEW);
			manualBrowserIntent.setData(Uri.parse(urlp));
			startActivity(manualBrowserIntent);
	}		
}
