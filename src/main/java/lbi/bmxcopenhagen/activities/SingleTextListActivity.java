/*
 * Shows a server response as a list of one-line headlines and sends taps on its rows to further
 * screens. getSelection and getTaskID supply the query from the launching intent's "searchString"
 * and "action" extras. onResponse receives a cursor whose extras carry the parsed XML response; it
 * sets the page caption, binds the rows, and may jump straight to the first row's details.
 * onListItemClick branches on the stored taskId and on the row's action column to build the next
 * intent. Many branches append the time and location filters held in Home's static fields and in
 * the default shared preferences.
 */
package lbi.bmxcopenhagen.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import lbi.bmxcopenhagen.ClientServerAPI.CallNo;
import lbi.bmxcopenhagen.Constants;
import lbi.bmxcopenhagen.R;
import lbi.bmxcopenhagen.Utils;
import lbi.bmxcopenhagen.activities.base.CFWListActivity;
import lbi.bmxcopenhagen.adapters.TextAdapter;

import novoda.mixml.XMLNode;

public class SingleTextListActivity extends CFWListActivity{
	
	private static final String	    TAG	= SingleTextListActivity.class.getSimpleName();
	
	private TextAdapter adapter;
	/**
	 * Assigned only in getTaskID, so the branching in onListItemClick sees the value from the last
	 * call there; before any call it is 0.
	 */
	private int taskId;
	private String searchString;
	/**
	 * Read from the response in onResponse; "1" sends the user straight to the first row's
	 * details, any other value keeps the list.
	 */
	private String gotoFirstItem;
	/**
	 * Set only in the taskId 182 branch of onListItemClick, from this activity's own "date" extra.
	 */
	String storeDate;	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// INVISIBLE hides the bottom bar button but keeps its space in the layout, unlike GONE.
		findViewById(R.id.bottom_bar_button).setVisibility(View.INVISIBLE);
		Utils utils = new Utils(this);
		getLayout().setBackgroundDrawable(utils.getRandomWallpaper());
	}
	
	@Override
	public String getSelection() {
		// getStringExtra returns null when the launching intent has no "searchString" extra, and
		// that null is returned as the selection.
		searchString = getIntent().getStringExtra("searchString");
		return searchString;
	}

	@Override
	public String[] getSelectionArg() {
		return null;
	}

	@Override
	public int getTaskID() {
		// Defaults to CallNo._PROGRAM when the intent has no "action" extra; a list opened from
		// another row gets that row's action here.
		taskId = getIntent().getIntExtra("action", CallNo._PROGRAM);
		return taskId;
		
	}

	@Override
	public void onError(Exception e) {
		Log.e(TAG, "Error", e);		
	}

	@Override
	public void onResponse(Cursor cursor) {
		// The parsed XML response travels in the cursor's extras under "response".
		XMLNode xmlNode = (XMLNode) cursor.getExtras().getSerializable("response");
		// If any step of the path chain throws NullPointerException, the title keeps the text it
		// already had.
		try{
			((TextView) findViewById(R.id.title)).setText(xmlNode.path("response").path("pageCaption").getAsString());
		} catch (NullPointerException npe){
			Log.i(this.getClass().getSimpleName(), "No page caption");
		}
		// Only the "headline" column is shown, bound to txt_singleItem in each row.
		adapter = new TextAdapter(this, R.layout.list_item_single, cursor, new String[] { "headline" },
				new int[] { R.id.txt_singleItem });
		
		((ListView) findViewById(android.R.id.list)).setBackgroundColor(getResources().getColor(android.R.color.transparent));
		((ListView) findViewById(android.R.id.list)).setSelector(getResources().getDrawable(
				R.drawable.list_item_single_glow));
		// The adapter must be set before the gotoFirstItem check, because that check reads row 0
		// through adapter.getItem.
		setListAdapter(adapter);
		try {
			// A missing node that ends in NullPointerException falls back to "0", so the list
			// stays on screen.
			this.gotoFirstItem = xmlNode.path("response").path("gotoFirstItem").getAsString();
		} catch (NullPointerException e){
			this.gotoFirstItem = "0";
		}

		// The first row's "action" and "_id" columns go to DetailsActivity as "action" and
		// "dataID", and finish() removes this list so Back skips it.
		if(gotoFirstItem.equals("1")){
			Intent intent = new Intent(this, DetailsActivity.class);
			int action = ((Cursor) adapter.getItem(0)).getInt(((Cursor) adapter.getItem(0)).getColumnIndex("action"));
			int requestId = ((Cursor) adapter.getItem(0)).getInt(((Cursor) adapter
					.getItem(0)).getColumnIndex("_id"));
	        intent.putExtra("dataID", requestId);
	        intent.putExtra("action", action);
			startActivity(intent);
			finish();
		}
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int action = 0;
		String url = null;
		String urlVd = null;
		

		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);

		// Each string carries its own key prefix, but all three take their value from the row's
		// "searchString" column; for a column value of "42" they are "searchString=42", "date=42"
		// and "age=42".
		String searchString = "searchString="
				+ ((Cursor) adapter.getItem(position)).getString(((Cursor) adapter.getItem(position)).getColumnIndex("searchString"));
		String date = "date="
			+ ((Cursor) adapter.getItem(position)).getString(((Cursor) adapter.getItem(position)).getColumnIndex("searchString"));
		
		String age = "age="
			+ ((Cursor) adapter.getItem(position)).getString(((Cursor) adapter.getItem(position)).getColumnIndex("searchString"));
		
		System.out.println(searchString);
		// Which row column is read depends on taskId. 171 reads only "url", so action stays 0. 161
		// also reads "url" into urlVd, but only when action is 999, the one action that opens it.
		if(taskId == CallNo._SOCIAL_MEDIA){
			url = ((Cursor) adapter.getItem(position)).getString(((Cursor) adapter.getItem(position)).getColumnIndex("url"));	
		} else if(taskId == CallNo._COPENHAGEN){
			String columns = "";
			String[] columnNames = ((Cursor) adapter.getItem(position)).getColumnNames();
			for(int j=0;j<columnNames.length;j++){
				columns = columns+columnNames[j]+" - ";
			}
			System.out.println("Columns: "+columns);
			action = ((Cursor) adapter.getItem(position)).getInt(((Cursor) adapter.getItem(position)).getColumnIndex("action"));
			if(action == 999){
				urlVd = ((Cursor) adapter.getItem(position)).getString(((Cursor) adapter.getItem(position)).getColumnIndex("url"));
				System.out.println("URL ="+urlVd);
			}
		} else {
			action = ((Cursor) adapter.getItem(position)).getInt(((Cursor) adapter.getItem(position)).getColumnIndex("action"));	
		}


		LocationManager locMan = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		Location lastLocation = locMan.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		if(lastLocation == null)
			lastLocation = locMan.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		
		
		if(taskId == CallNo._PROGRAM){
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addCategory(Intent.CATEGORY_DEFAULT);					
			// The query is extended with three comma-separated groups: the six time fields joined
			// by "+", then locationSelected, the location type, the location id, 0, longitude and
			// latitude joined by "+", and a trailing "0+0,". For "searchString=42" the result
			// starts "searchString=42," followed by the time group. The location type default is
			// built with Integer.parseInt on Home.locationType before the preference lookup, so
			// that value is parsed even when the preference exists.
			searchString = searchString+","+Home.timeSelected+"+"+Home.timeToday+"+"+Home.timeTomorrow+
			"+"+Home.timeDayAfterTomorrow+"+"+Home.timeSpecific+"+"+Home.timeSpecificDate+","+
			Home.locationSelected+"+"+sharedPrefs.getInt(Constants.PrefCategories.LOC_TYPE, Integer.parseInt(Home.locationType))+"+"+sharedPrefs.getString("loc_id", Home.locationID)+
			"+0+"+Home.locationLongitude+"+"+Home.locationLatitude+",0+0,";		
			intent.putExtra("searchString", searchString);
			// No component is named, so the system resolves the target from the action, the
			// category and this MIME type. This list passes 0 for ShowLoc and ShowDate, unlike the
			// other search branches, which pass 1.
			intent.setType("vnd.android.cursor.dir/vnd.lbi.bmxcopenhagen.search");
			intent.putExtra("action", action);
			intent.putExtra("ShowLoc", 0);
			intent.putExtra("ShowDate", 0);
			startActivity(intent);
		} else if(taskId == CallNo._TRAVEL){
			if(action == CallNo._SEARCH_RESULT_LIST){
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.addCategory(Intent.CATEGORY_DEFAULT);					
				// This builds the same search string as the program branch, but ShowLoc and
				// ShowDate are 1 here.
				searchString = searchString+","+Home.timeSelected+"+"+Home.timeToday+"+"+Home.timeTomorrow+
				"+"+Home.timeDayAfterTomorrow+"+"+Home.timeSpecific+"+"+Home.timeSpecificDate+","+
				Home.locationSelected+"+"+sharedPrefs.getInt(Constants.PrefCategories.LOC_TYPE, Integer.parseInt(Home.locationType))+"+"+sharedPrefs.getString("loc_id", Home.locationID)+
				"+0+"+Home.locationLongitude+"+"+Home.locationLatitude+",0+0,";		
				intent.putExtra("searchString", searchString);
				intent.setType("vnd.android.cursor.dir/vnd.lbi.bmxcopenhagen.search");
				intent.putExtra("action", action);
				intent.putExtra("ShowLoc", 1);
				intent.putExtra("ShowDate", 1);
				startActivity(intent);
			} else {
				// Travel rows with any other action open DetailsActivity with the plain
				// "searchString=..." value and no filters added.
				Intent intent = new Intent(this, DetailsActivity.class);
				intent.addCategory(Intent.CATEGORY_DEFAULT);					
				intent.putExtra("searchString", searchString);
				intent.putExtra("action", action);
				startActivity(intent);
			}
			
		}
		else if(taskId == CallNo._VENUE){
			// Map actions open ImageViewer on a bundled image name with id -100; action 153 does
			// the same for the track map.
			if(action == CallNo._MAP){
				Intent intent = new Intent(this, ImageViewer.class);
		        intent.putExtra("id", -100);
		        intent.putExtra("title", "Venue Map");
		        intent.putExtra("img", "bmx_venue_map.png");
		        startActivity(intent);
			} else if(action == 153){
				Intent intent = new Intent(this, ImageViewer.class);
		        intent.putExtra("id", -100);
		        intent.putExtra("title", "Track Map");
		        intent.putExtra("img", "bmx_track_map.png");
		        startActivity(intent);
			} else if(action == CallNo._DETAILS){
				Intent intent = new Intent(this, DetailsActivity.class);
				intent.addCategory(Intent.CATEGORY_DEFAULT);					
				intent.putExtra("searchString", searchString);
				intent.putExtra("action", action);
				startActivity(intent);
			} else if(action == CallNo._SEARCH_RESULT_LIST){
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.addCategory(Intent.CATEGORY_DEFAULT);					
				searchString = searchString+","+Home.timeSelected+"+"+Home.timeToday+"+"+Home.timeTomorrow+
				"+"+Home.timeDayAfterTomorrow+"+"+Home.timeSpecific+"+"+Home.timeSpecificDate+","+
				Home.locationSelected+"+"+sharedPrefs.getInt(Constants.PrefCategories.LOC_TYPE, Integer.parseInt(Home.locationType))+"+"+sharedPrefs.getString("loc_id", Home.locationID)+
				"+0+"+Home.locationLongitude+"+"+Home.locationLatitude+",0+0,";		
				intent.putExtra("searchString", searchString);
				intent.setType("vnd.android.cursor.dir/vnd.lbi.bmxcopenhagen.search");
				intent.putExtra("action", action);
				intent.putExtra("ShowLoc", 1);
				intent.putExtra("ShowDate", 1);
				startActivity(intent);
			}
			
		} else if(taskId == CallNo._COPENHAGEN){
			// The row's action becomes the new list's taskId, because getTaskID reads the "action"
			// extra; A–Z, What's On and Eat & Drink rows therefore open a nested list of that
			// kind.
			if(action == CallNo._COPENHAGEN_A_Z){
				Intent intent = new Intent(this, SingleTextListActivity.class);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.putExtra("searchString", searchString);
				intent.putExtra("action", action);
				startActivity(intent);
			} else if(action == CallNo._SEARCH_RESULT_LIST){
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.addCategory(Intent.CATEGORY_DEFAULT);					
				searchString = searchString+","+Home.timeSelected+"+"+Home.timeToday+"+"+Home.timeTomorrow+
				"+"+Home.timeDayAfterTomorrow+"+"+Home.timeSpecific+"+"+Home.timeSpecificDate+","+
				Home.locationSelected+"+"+sharedPrefs.getInt(Constants.PrefCategories.LOC_TYPE, Integer.parseInt(Home.locationType))+"+"+sharedPrefs.getString("loc_id", Home.locationID)+
				"+0+"+Home.locationLongitude+"+"+Home.locationLatitude+",0+0,";		
				intent.putExtra("searchString", searchString);
				intent.setType("vnd.android.cursor.dir/vnd.lbi.bmxcopenhagen.search");
				intent.putExtra("action", action);
				intent.putExtra("ShowLoc", 1);
				intent.putExtra("ShowDate", 1);
				startActivity(intent);
			} else if(action == CallNo._WHATS_ON){
				Intent intent = new Intent(this, SingleTextListActivity.class);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.putExtra("searchString", searchString);
				intent.putExtra("action", action);
				startActivity(intent);
			} else if(action == CallNo._EAT_DRINK){
				Intent intent = new Intent(this, SingleTextListActivity.class);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.putExtra("searchString", searchString);
				intent.putExtra("action", action);
				startActivity(intent);
			} else if(action == 999){
				Intent intent = new Intent(this, WebViewActivity.class);
				intent.addCategory(Intent.CATEGORY_DEFAULT);					
				intent.putExtra("searchString", searchString);
				intent.putExtra("url", urlVd);
				/*Intent to open in external Browser*/
				Intent open = new Intent(Intent.ACTION_VIEW);
				// urlVd opens in an external viewer through ACTION_VIEW, and only the open intent is
				// started. Rows with any other action open nothing.
				open.setData(Uri.parse(urlVd));
		        startActivity(open);
			}
		} else if(taskId == CallNo._SOCIAL_MEDIA){
			// Only the ACTION_VIEW intent on the row's url is started; the WebViewActivity intent
			// is filled in but never launched.
			Intent intent = new Intent(this, WebViewActivity.class);
			intent.addCategory(Intent.CATEGORY_DEFAULT);					
			intent.putExtra("searchString", searchString);
			intent.putExtra("url", url);
			/*Intent to open in external Browser*/
			Intent open = new Intent(Intent.ACTION_VIEW);
			open.setData(Uri.parse(url));
	        startActivity(open);
		} else if(taskId == CallNo._RESULTS){
			// Results rows open another list of this class and also carry "date=..." under the
			// "date" extra. The 182 branch reads that extra back from its own launching intent.
			Intent intent = new Intent(this, SingleTextListActivity.class);
			intent.addCategory(Intent.CATEGORY_DEFAULT);					
			intent.putExtra("searchString", searchString);
			intent.putExtra("date", date);
			intent.putExtra("action", action);
			startActivity(intent);
		} else if(taskId == CallNo._FUN_FEATURES){
			// Bike Jargon opens WebViewActivity with a fixed title and no url extra.
			if(action == CallNo._BIKE_JARGON){
				Intent intent = new Intent(this, WebViewActivity.class);
				intent.addCategory(Intent.CATEGORY_DEFAULT);					
				intent.putExtra("searchString", searchString);
				intent.putExtra("action", action);
				intent.putExtra("title", "Bike Jargon");
				startActivity(intent);
			} else if(action == CallNo._DETAILS){
				Intent intent = new Intent(this, DetailsActivity.class);
				intent.addCategory(Intent.CATEGORY_DEFAULT);					
				intent.putExtra("searchString", searchString);
				intent.putExtra("action", action);
				startActivity(intent);
			} else if(action == CallNo._SEARCH_RESULT_LIST){
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.addCategory(Intent.CATEGORY_DEFAULT);					
				searchString = searchString+","+Home.timeSelected+"+"+Home.timeToday+"+"+Home.timeTomorrow+
				"+"+Home.timeDayAfterTomorrow+"+"+Home.timeSpecific+"+"+Home.timeSpecificDate+","+
				Home.locationSelected+"+"+sharedPrefs.getInt(Constants.PrefCategories.LOC_TYPE, Integer.parseInt(Home.locationType))+"+"+sharedPrefs.getString("loc_id", Home.locationID)+
				"+0+"+Home.locationLongitude+"+"+Home.locationLatitude+",0+0,";		
				intent.putExtra("searchString", searchString);
				intent.setType("vnd.android.cursor.dir/vnd.lbi.bmxcopenhagen.search");
				intent.putExtra("action", action);
				intent.putExtra("ShowLoc", 1);
				intent.putExtra("ShowDate", 1);
				startActivity(intent);
			} else {
				// Any other fun-feature action uses the searchTop10 MIME type, so it can resolve
				// to a different search screen.
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.addCategory(Intent.CATEGORY_DEFAULT);					
				searchString = searchString+","+Home.timeSelected+"+"+Home.timeToday+"+"+Home.timeTomorrow+
				"+"+Home.timeDayAfterTomorrow+"+"+Home.timeSpecific+"+"+Home.timeSpecificDate+","+
				Home.locationSelected+"+"+sharedPrefs.getInt(Constants.PrefCategories.LOC_TYPE, Integer.parseInt(Home.locationType))+"+"+sharedPrefs.getString("loc_id", Home.locationID)+
				"+0+"+Home.locationLongitude+"+"+Home.locationLatitude+",0+0,";		
				intent.putExtra("searchString", searchString);
				intent.setType("vnd.android.cursor.dir/vnd.lbi.bmxcopenhagen.searchTop10");
				intent.putExtra("action", action);
				intent.putExtra("ShowLoc", 1);
				intent.putExtra("ShowDate", 1);
				startActivity(intent);
			}
		} else if(taskId == CallNo._COPENHAGEN_A_Z){
			// A–Z rows open details with no time or location filters.
			Intent intent = new Intent(this, DetailsActivity.class);
			intent.putExtra("searchString", searchString);
			intent.putExtra("action", action);
			startActivity(intent);
		} else if(taskId == CallNo._WHATS_ON){
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addCategory(Intent.CATEGORY_DEFAULT);					
			searchString = searchString+","+Home.timeSelected+"+"+Home.timeToday+"+"+Home.timeTomorrow+
			"+"+Home.timeDayAfterTomorrow+"+"+Home.timeSpecific+"+"+Home.timeSpecificDate+","+
			Home.locationSelected+"+"+sharedPrefs.getInt(Constants.PrefCategories.LOC_TYPE, Integer.parseInt(Home.locationType))+"+"+sharedPrefs.getString("loc_id", Home.locationID)+
			"+0+"+Home.locationLongitude+"+"+Home.locationLatitude+",0+0,";		
			intent.putExtra("searchString", searchString);
			intent.setType("vnd.android.cursor.dir/vnd.lbi.bmxcopenhagen.search");
			intent.putExtra("action", action);
			intent.putExtra("ShowLoc", 1);
			intent.putExtra("ShowDate", 1);
			startActivity(intent);
	      }
		else if(taskId == CallNo._NEWS){
			// The "News" extra is the string "1", not an int.
			Intent intent = new Intent(this, DetailsActivity.class);
			intent.putExtra("searchString", searchString);
			intent.putExtra("action", action);
			intent.putExtra("News", "1");
			startActivity(intent);
	      }
		else if(taskId == 182){
			// This forwards the date this list was started with, not the "date=..." string built
			// from the tapped row, and adds the row's age string. The searchResults MIME type
			// selects the target.
			storeDate = getIntent().getStringExtra("date");
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addCategory(Intent.CATEGORY_DEFAULT);					
			searchString = searchString+","+Home.timeSelected+"+"+Home.timeToday+"+"+Home.timeTomorrow+
			"+"+Home.timeDayAfterTomorrow+"+"+Home.timeSpecific+"+"+Home.timeSpecificDate+","+
			Home.locationSelected+"+"+sharedPrefs.getInt(Constants.PrefCategories.LOC_TYPE, Integer.parseInt(Home.locationType))+"+"+sharedPrefs.getString("loc_id", Home.locationID)+
			"+0+"+Home.locationLongitude+"+"+Home.locationLatitude+",0+0,";		
			intent.putExtra("searchString", searchString);
			intent.putExtra("age", age);
			intent.putExtra("date", storeDate);
			intent.setType("vnd.android.cursor.dir/vnd.lbi.bmxcopenhagen.searchResults");
			intent.putExtra("action", action);
			intent.putExtra("ShowLoc", 1);
			intent.putExtra("ShowDate", 1);
			startActivity(intent);
		}
		else if(taskId == CallNo._EAT_DRINK){
			// Eat & Drink rows take the same filtered search route as What's On rows, with ShowLoc
			// and ShowDate set to 1.
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addCategory(Intent.CATEGORY_DEFAULT);					
			searchString = searchString+","+Home.timeSelected+"+"+Home.timeToday+"+"+Home.timeTomorrow+
			"+"+Home.timeDayAfterTomorrow+"+"+Home.timeSpecific+"+"+Home.timeSpecificDate+","+
			Home.locationSelected+"+"+sharedPrefs.getInt(Constants.PrefCategories.LOC_TYPE, Integer.parseInt(Home.locationType))+"+"+sharedPrefs.getString("loc_id", Home.locationID)+
			"+0+"+Home.locationLongitude+"+"+Home.locationLatitude+",0+0,";		
			intent.putExtra("searchString", searchString);
			intent.setType("vnd.android.cursor.dir/vnd.lbi.bmxcopenhagen.search");
			intent.putExtra("action", action);
			intent.putExtra("ShowLoc", 1);
			intent.putExtra("ShowDate", 1);
			startActivity(intent);
		}

}	
}
