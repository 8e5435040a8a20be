/*
 * Displays the results of a search as a list, rebuilds the search request when the user changes
 * the query, location or date, and opens a details screen for a chosen result. The intent's
 * "searchString" and "action" extras are read through getSelection and getTaskID and kept in
 * fields. The cursor later handed to onResponse fills the list, and the XMLNode in its extras sets
 * the title and top-bar labels. invokeSearch starts a fresh search activity with the rebuilt
 * string and then finishes this one. The picked date is shared between runs through the "date" key
 * in the default shared preferences.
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import java.util.Calendar;

import lbi.bmxcopenhagen.ClientServerAPI.CallNo;
import lbi.bmxcopenhagen.Constants;
import lbi.bmxcopenhagen.R;
import lbi.bmxcopenhagen.activities.base.CFWListActivity;

import novoda.mixml.XMLNode;

public class SearchListActivity extends CFWListActivity {

	static final int DATE_DIALOG_ID = 0;
	private static final String TAG = SearchListActivity.class.getSimpleName();
	/**
	 * Static, so the value stored by getTaskID is shared by every instance and is reused by
	 * invokeSearch for the next search.
	 */
	private static int action;
	protected static String dateSelected;
	/**
	 * Flag that is written into the search string: 0 until a date is picked in the dialog, then 1.
	 */
	private int isDateSelected = 0;
	private String searchString;
	/**
	 * Only filled in the branch of invokeSearch where locationSetting is "1"; the other branches
	 * use Home's coordinates instead.
	 */
	private String lon = "", lat = "";
	private XMLNode node;
	private Cursor cursor;
	private Adapter searchResult;
	private SharedPreferences sharedPrefs;
	private SharedPreferences.Editor prefEditor;
	private Button bottomButton;
	private String locationSetting;
	private Calendar c;
	private int cyear;
	private int cmonth;
	private int cday;
	private String pageCaption;
	
	private final DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {

			// Built without zero padding and with the month shifted to 1-based, so a monthOfYear
			// of 0 is written as "1"; onCreateDialog splits this same year-month-day form on "-".
			dateSelected = String.valueOf(year) + "-"
					+ String.valueOf((monthOfYear + 1)) + "-"
					+ String.valueOf(dayOfMonth);

			// saves the date set by the date picker in the shared preferences
			prefEditor.putString("date", dateSelected);
			prefEditor.commit();

			isDateSelected = 1;
			((Button) findViewById(R.id.set_time_button)).setText(dateSelected);
			// Picking a date re-runs the search at once, which finishes this screen.
			invokeSearch();
		}
	};

	private final View.OnClickListener buttonClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final Bundle bundle = new Bundle();

			switch (v.getId()) {

			case R.id.sort_name_button:
				// Only this sort checks for a missing cursor; the cursor's respond method receives
				// the "field" key naming the column to order by, and the list is then redrawn.
				if (cursor != null) {
					bundle.putString("field", "title");
					cursor.respond(bundle);
					getListView().invalidateViews();
				}
				break;

			case R.id.sort_loc_button:
				bundle.putString("field", "dist");
				cursor.respond(bundle);
				getListView().invalidateViews();
				break;

			case R.id.sort_time_button:
				bundle.putString("field", "open");
				cursor.respond(bundle);
				getListView().invalidateViews();
				break;

			case R.id.set_loc_button:
				// The request code is matched in onActivityResult.
				startActivityForResult(new Intent(SearchListActivity.this,
						LocationDialog.class), Constants.ActivityResults.LOCATION_DIALOG);
				break;

			case R.id.set_time_button:
				showDialog(DATE_DIALOG_ID);
				break;

			// Hands the same search string to a map screen as a separate view intent, matched by
			// its MIME type rather than by class.
			case R.id.bottom_bar_button:
				Intent intent = new Intent( Intent.ACTION_VIEW );
				intent.addCategory( Intent.CATEGORY_DEFAULT );
				intent.putExtra( "searchString", searchString ); 
				intent.putExtra( "action", CallNo._SEARCH_RESULT_MAP ); 
				intent.setType( "vnd.android.cursor.dir/vnd.lbi.bmxcopenhagen.searchmap");
				SearchListActivity.this.startActivity( intent );
				

				break;

			case R.id.search_button:
				invokeSearch();
				break;

			}
		}
	};

	/**
	 * Reads the ShowLoc and ShowDate extras: 0 hides the matching top-bar button with GONE, so it
	 * takes no layout space, and any other value shows it.
	 */
	private void buttonShowHide() {

		int showLoc = getIntent().getExtras().getInt("ShowLoc");// 1:show,
																// 0:dont show
		int showDate = getIntent().getExtras().getInt("ShowDate");// 1:show, 0:dont
																	// show

		Button btnLocation = (Button) findViewById(R.id.set_loc_button);
		Button btnDate = (Button) findViewById(R.id.set_time_button);

		System.out.println("No Matches: " + showLoc);

		if (showLoc == 0) {
			btnLocation.setVisibility(View.GONE);
		} else {
			btnLocation.setVisibility(View.VISIBLE);
		}

		if (showDate == 0) {
			btnDate.setVisibility(View.GONE);
		} else {
			btnDate.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Rebuilds searchString from its first comma-separated segment plus a time section, a location
	 * section, a fixed "0+0" section and the typed query with spaces turned into '+'. For example,
	 * a query of " bmx park " becomes "bmx+park" after trimming. Only the location section differs
	 * between the three branches.
	 */
	private void invokeSearch() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_DEFAULT);

		Log.i("SearchListActivity", "Search String = " + searchString);

		// Location "1" takes the coordinates and loc_id from preferences and sends the pair 1+1.
		if (locationSetting != null && locationSetting.equals("1")) {
			lat = sharedPrefs.getString("lat", "");
			lon = sharedPrefs.getString("lon", "");
			searchString = searchString.split(",")[0]
					+ ","
					+ Home.timeSelected
					+ "+"
					+ Home.timeToday
					+ "+"
					+ Home.timeTomorrow
					+ "+"
					+ Home.timeDayAfterTomorrow
					+ "+"
					+ isDateSelected
					+ "+"
					+ dateSelected
					+ ","
					+ 1
					+ "+"
					+ 1
					+ "+"
					+ sharedPrefs.getString("loc_id", Home.locationID)
					+ "+0+"
					+ lon + "+" + lat + ",0+0," +

					((EditText) findViewById(R.id.search_box)).getText()
							.toString().trim().replace(" ", "+");

		} else if (locationSetting != null && !locationSetting.equals("1")) {
			// Any other location from the dialog sends 1+2 with locationSetting itself as the
			// location id.
			searchString = searchString.split(",")[0]
					+ ","
					+ Home.timeSelected
					+ "+"
					+ Home.timeToday
					+ "+"
					+ Home.timeTomorrow
					+ "+"
					+ Home.timeDayAfterTomorrow
					+ "+"
					+ isDateSelected
					+ "+"
					+ dateSelected
					+ ","
					+ 1
					+ "+"
					+ 2
					+ "+"
					+ locationSetting
					+ "+0+"
					+ Home.locationLongitude
					+ "+"
					+ Home.locationLatitude
					+ ",0+0,"
					+
					((EditText) findViewById(R.id.search_box)).getText()
							.toString().trim().replace(" ", "+");

		} else {
			// With no location chosen in this screen, the type comes from preferences, falling
			// back to Home.locationType parsed as an int.
			searchString = searchString.split(",")[0]
					+ ","
					+ Home.timeSelected
					+ "+"
					+ Home.timeToday
					+ "+"
					+ Home.timeTomorrow
					+ "+"
					+ Home.timeDayAfterTomorrow
					+ "+"
					+ isDateSelected
					+ "+"
					+ dateSelected
					+ ","
					+ Home.locationSelected
					+ "+"
					+ sharedPrefs.getInt(Constants.PrefCategories.LOC_TYPE,
							Integer.parseInt(Home.locationType))
					+ "+"
					+ sharedPrefs.getString("loc_id", Home.locationID)
					+ "+0+"
					+ Home.locationLongitude
					+ "+"
					+ Home.locationLatitude
					+ ",0+0,"
					+
					((EditText) findViewById(R.id.search_box)).getText()
							.toString().trim().replace(" ", "+");
		}

		intent.putExtra("searchString", searchString);
		intent.putExtra("action", action);
		intent.setType( "vnd.android.cursor.dir/vnd.lbi.bmxcopenhagen.search");

		// The show flags are copied unchanged so the next results screen hides the same buttons.
		int showLoc = getIntent().getExtras().getInt("ShowLoc");// 1:show,
																// 0:dont show
		int showDate = getIntent().getExtras().getInt("ShowDate");// 1:show, 0:dont
																	// show

		intent.putExtra("ShowLoc", showLoc);
		intent.putExtra("ShowDate", showDate);

		// The new search replaces this screen rather than stacking on it.
		startActivity(intent);
		finish();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DATE_DIALOG_ID:
			// Today's date is the fallback when nothing has been stored under "date"; cyear,
			// cmonth and cday are set in onCreate.
			String defaultDate = String.valueOf(cyear) + "-"
					+ String.valueOf(cmonth + 1) + "-" + String.valueOf(cday);

			// retrieve the date from the shared preferences for session reuse
			String chosenDate = sharedPrefs.getString("date", defaultDate);

			// Expects exactly three numeric parts; a stored value in any other form would fail in
			// parseInt or the array access.
			String[] data = chosenDate.split("-"); // the split() function takes
													// in a regex as param

			// month is 0 based, so 1 is subtracted from the stored month
			dialog = new DatePickerDialog(this, mDateSetListener,
					Integer.parseInt(data[0]), Integer.parseInt(data[1]) - 1,
					Integer.parseInt(data[2]));

			break;
		}
		return dialog;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		findViewById(R.id.sort_loc_button)
				.setOnClickListener(buttonClick);
		findViewById(R.id.sort_time_button)
				.setOnClickListener(buttonClick);
		findViewById(R.id.sort_name_button)
				.setOnClickListener(buttonClick);
		findViewById(R.id.set_loc_button)
				.setOnClickListener(buttonClick);
		findViewById(R.id.set_time_button)
				.setOnClickListener(buttonClick);
		findViewById(R.id.search_button)
				.setOnClickListener(buttonClick);

		// The calendar fields must be set here because onResume and onCreateDialog build today's
		// date from them.
		c = Calendar.getInstance();
		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this); // sharedpreference for keeping track of user settings
		prefEditor = sharedPrefs.edit(); // shared preference editing wrapper

		cyear = c.get(Calendar.YEAR);
		cmonth = c.get(Calendar.MONTH);
		cday = c.get(Calendar.DAY_OF_MONTH);

		getLayout().setBackgroundColor(getResources().getColor(android.R.color.black));

	}

	/**
	 * Receives the result cursor, whose extras must hold the parsed XML under "response". The
	 * adapter maps the dist, title and open columns onto the three text views of each row.
	 */
	@Override
	public void onResponse(Cursor cursor) {

		this.cursor = cursor;

		buttonShowHide();

		node = (XMLNode) cursor.getExtras().getSerializable("response");
		searchResult = new SimpleCursorAdapter(this,
				R.layout.search_list_activity_list_item, cursor, new String[] {
						"dist", "title", "open" }, new int[] {
						R.id.DistanceTextView, R.id.TitleTextView,
						R.id.TimeTextView });
		
		
		System.out.println(searchResult);
		
		findViewById(R.id.div_title_location_search).setVisibility(
				View.VISIBLE);
		bottomButton = getBottomButton();
		bottomButton.setOnClickListener(buttonClick);

		// a single result opens its details directly
		if (searchResult.getCount() == 1) {
			findViewById(R.id.container_home).setVisibility(View.GONE);

			Intent intent = new Intent(SearchListActivity.this,
					DetailsActivity.class);
			int action = ((Cursor) searchResult.getItem(0))
					.getInt(((Cursor) searchResult.getItem(0))
							.getColumnIndex("action"));

			int requestId = ((Cursor) searchResult.getItem(0))
					.getInt(((Cursor) searchResult.getItem(0))
							.getColumnIndex("_id"));

			intent.putExtra("dataID", requestId);
			intent.putExtra("action", action);
			startActivity(intent);
			finish();
		} else {
			try {
				// A missing node along the path ends in a NullPointerException, which is caught to
				// fall back to an empty title.
				pageCaption = node.path("response").path("pageCaption")
						.getAsString();
			} catch (NullPointerException e) {
				pageCaption = "";
			}

			((TextView) findViewById(R.id.title)).setText(pageCaption);

			try {
				String locationText = node.path("response").path("locationText")
						.getAsString();

				// Labels longer than 11 characters are cut to fit the button: a 15-character text
				// becomes its first 11 characters followed by "..".
				if (locationText.length() > 11) {
                    locationText = locationText.substring(0, 11);
					locationText+= "..";
				}
				((Button) findViewById(R.id.set_loc_button)).setText(locationText);
			} catch (NullPointerException e) {
				((Button) findViewById(R.id.set_loc_button))
						.setText(sharedPrefs.getString("loc_name",
								"Current Location"));// topbar button for location
			}

			try {
				String time = node.path("response").path("timeText")
						.getAsString();
				// A bare "-" from the server means no time is set, so the placeholder label is
				// shown instead; at 8 characters it is never cut.
				if (time.trim().equals("-")) {
					time = "Set Time";
				}

				if (time.length() > 11) {
                    time = time.substring(0, 11);
					time += "..";
				}
				((Button) findViewById(R.id.set_time_button)).setText(time);
			} catch (NullPointerException e) {
				((Button) findViewById(R.id.set_time_button))
						.setText(dateSelected);// topbar button for date
			}

			ListView listView = (ListView) findViewById(android.R.id.list);
			listView.setSelector(getResources().getDrawable(
					R.drawable.search_list_item_selector_glow));

			setListAdapter((SimpleCursorAdapter) searchResult);
		}
	}

	@Override
	public void onError(Exception exception) {
		((TextView) findViewById(R.id.title)).setText("No matches found!");
		// Only the distance and time sorts are disabled; the name sort stays enabled.
		Log.e(TAG, exception.getLocalizedMessage());
		findViewById(R.id.div_title_location_search).setVisibility(
				View.VISIBLE);
		
		findViewById(R.id.sort_loc_button).setEnabled(false);
		findViewById(R.id.sort_time_button).setEnabled(false);
		
		buttonShowHide();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Restores the last picked date, or today, each time the screen returns to the front, so
		// the label matches what invokeSearch will send.
		dateSelected = sharedPrefs.getString(
				"date",
				String.valueOf(cyear) + "-" + String.valueOf(cmonth + 1) + "-"
						+ String.valueOf(cday));
		((Button) findViewById(R.id.set_loc_button)).setText(sharedPrefs
				.getString("loc_name", "Current Location")); // topbar button
																// for
																// location
		((Button) findViewById(R.id.set_time_button))
				.setText(dateSelected);
		
		
	}

	/**
	 * Handler for a view inside a row, found by climbing three parents: RelativeLayout, then the
	 * row's LinearLayout, then the ListView. A layout with any other nesting fails on these casts.
	 * Unlike the single-result case, this screen stays open.
	 */
	public void myClickHander(View v) {
		RelativeLayout rLayout = (RelativeLayout) v.getParent();
		LinearLayout lLayout = (LinearLayout) rLayout.getParent();
		ListView lView = (ListView) lLayout.getParent();
		int position = lView.getPositionForView(lLayout);

		Intent intent = new Intent(SearchListActivity.this,
				DetailsActivity.class);

		// getItem returns the adapter's cursor moved to that position, so both reads come from the
		// same row.
		int action = ((Cursor) searchResult.getItem(position))
				.getInt(((Cursor) searchResult.getItem(position))
						.getColumnIndex("action"));

		int requestId = ((Cursor) searchResult.getItem(position))
				.getInt(((Cursor) searchResult.getItem(position))
						.getColumnIndex("_id"));

		intent.putExtra("dataID", requestId);
		intent.putExtra("action", action);
		startActivity(intent);
	}

	/**
	 * Same lookup as myClickHander, but with the list's own position and an extra "task" value of
	 * CallNo._DETAILS.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {

		Intent intent = new Intent(SearchListActivity.this,
				DetailsActivity.class);
		int action = ((Cursor) searchResult.getItem(position))
				.getInt(((Cursor) searchResult.getItem(position))
						.getColumnIndex("action"));
		int requestId = ((Cursor) searchResult.getItem(position))
				.getInt(((Cursor) searchResult.getItem(position))
						.getColumnIndex("_id"));
		intent.putExtra("dataID", requestId);
		intent.putExtra("action", action); 
		intent.putExtra("task", CallNo._DETAILS);
		
		SearchListActivity.this.startActivity(intent);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		switch (requestCode) {
		// Only a successful return from the location dialog is handled: its "location" value
		// selects the branch in invokeSearch, and the search is re-run at once.
		case Constants.ActivityResults.LOCATION_DIALOG: {
			if (resultCode == RESULT_OK) {
				locationSetting = data.getStringExtra("location");
				((Button) findViewById(R.id.set_loc_button)).setText(data
						.getStringExtra("name"));
				Log.i("SearchListActivity", data.getStringExtra("location"));
				invokeSearch();
			}
			break;
		}
		}
	}

	@Override
	public String getSelection() {
		// Also caches the value, since invokeSearch and the map button both read the field.
		searchString = getIntent().getStringExtra("searchString");
		return searchString;
	}

	@Override
	public String[] getSelectionArg() {
		return null;
	}

	@Override
	public int getTaskID() {
		// Defaults to 0 when the intent carries no action; the value lands in the static field
		// used for later searches.
		action = getIntent().getIntExtra("action", 0);
		return action;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the hardware search key so nothing else handles it on this
		// screen.
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	
}
