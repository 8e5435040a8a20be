/*
 * Shows a ranked list from the cursor the base class delivers to onResponse, binding each row's
 * headline, rank and points columns into list items and titling the screen from the XMLNode
 * carried in the cursor's extras. The three sort buttons reuse the stored cursor, so they act only
 * after onResponse has run. The location and time buttons are shown or hidden by the "ShowLoc" and
 * "ShowDate" intent extras. Their labels come from the response, from shared preferences (keys
 * "date" and "loc_name") or from a DatePickerDialog choice. That choice writes the "date" key,
 * which onResume and onCreateDialog read back.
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

/**
 * Custom ListActivity that uses a AsyncQueryHandler as the backend data source.
 * Display the results in an list similar to a menu style.
 */
public class Top10ListActivity extends CFWListActivity {
	/**
	 * Dialog id matched in onCreateDialog to build the date picker.
	 */
	static final int DATE_DIALOG_ID = 0;

	private static final String TAG = Top10ListActivity.class.getSimpleName();

	/**
	 * Set to 1 once the user picks a date in the dialog.
	 */
	private int isDateSelected = 0;

	private String pageCaption;

	private Adapter searchResult;

	private String lon = "";
	private String lat = "";
	private XMLNode node;

	/**
	 * Static, so the id from the latest getTaskID call is shared by all instances.
	 */
	private static int action;

	private String searchString;
	private Cursor cursor;
	private String locationSetting;

	private Button bottomButton;

	/**
	 * Chosen date as year-month-day with a 1-based month, shared across instances and restored
	 * from the "date" preference in onResume.
	 */
	protected static String dateSelected;

	private SharedPreferences sharedPrefs;
	private SharedPreferences.Editor prefEditor;

	/**
	 * Today's date captured in onCreate; cmonth is Calendar's 0-based month, hence the +1 wherever
	 * a date string is built from it.
	 */
	private Calendar c;
	private int cyear;
	private int cmonth;
	private int cday;

	private void buttonShowHide() {
		// Bundle.getInt returns 0 for a missing key, so an absent extra hides the matching button.
		int showLoc = getIntent().getExtras().getInt("ShowLoc");
		int showDate = getIntent().getExtras().getInt("ShowDate");

		Button btnLocation = (Button) findViewById(R.id.set_loc_button);
		Button btnDate = (Button) findViewById(R.id.set_time_button);
		
		System.out.println("No Matches: "+showLoc);
		
		if(showLoc == 0) {
			btnLocation.setVisibility(View.GONE);
		} else {
			btnLocation.setVisibility(View.VISIBLE);
		}
		
		if(showDate == 0) {
			btnDate.setVisibility(View.GONE);
		} else {
			btnDate.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Creates renderable datepicker dialog
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		String[] time;

		switch (id) {
		case DATE_DIALOG_ID:
			// Falls back to today when no date is stored; the string splits into year, 1-based
			// month and day, so a stored month "1" becomes index 0 for the picker.
			time = sharedPrefs.getString("date", cyear + "-" + (cmonth + 1) + "-" + cday).split("-");
			return new DatePickerDialog(this, mDateSetListener, Integer.parseInt(time[0]), Integer.parseInt(time[1]) - 1, Integer.parseInt(time[2]));
		}
		return null;
	}

	/**
	 * Retrieve date from datepicker and store it to shared preferences
	 */
	private final DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			// monthOfYear is 0-based, so index 0 is saved as month "1", the same format
			// onCreateDialog parses back.
			dateSelected = String.valueOf(year) + "-" + String.valueOf(monthOfYear + 1) + "-" + String.valueOf(dayOfMonth);
			prefEditor.putString("date", dateSelected);
			// commit writes synchronously, so a later onResume or onCreateDialog reads the new
			// value.
			prefEditor.commit();

			isDateSelected = 1;
			((Button) findViewById(R.id.set_time_button)).setText(dateSelected);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		findViewById(R.id.sort_loc_button).setOnClickListener(buttonClick);
		findViewById(R.id.sort_time_button).setOnClickListener(buttonClick);
		findViewById(R.id.sort_name_button).setOnClickListener(buttonClick);

		c = Calendar.getInstance();

		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		prefEditor = sharedPrefs.edit();

		cyear = c.get(Calendar.YEAR);
		cmonth = c.get(Calendar.MONTH);
		cday = c.get(Calendar.DAY_OF_MONTH);

		getLayout().setBackgroundColor(getResources().getColor(android.R.color.black));
	}

	private final View.OnClickListener buttonClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Bundle b = new Bundle();

			// Button ids do not match their sort columns; onResponse relabels them Rank, Point and
			// Name to match "rank", "points" and "headline".
			switch (v.getId()) {
			case R.id.sort_loc_button:

				// Passes the column name under "field" to the cursor through respond, then
				// invalidateViews redraws the rows from that same cursor.
				b.putString("field", "rank");
				cursor.respond(b);
				getListView().invalidateViews();

				break;
			case R.id.sort_time_button:

				b.putString("field", "points");
				cursor.respond(b);
				getListView().invalidateViews();

				break;
			case R.id.sort_name_button:

				if (cursor != null) {
					b.putString("field", "headline");
					cursor.respond(b);
					getListView().invalidateViews();
				}

				break;
			}
		}
	};

	/**
	 * Response from the data source. Displays the data from the data source in
	 * a list.
	 */
	@Override
	public void onResponse(Cursor c) {
		// Kept for the sort buttons, which send their requests to this cursor.
		cursor = c;

		buttonShowHide();

		String columns = "";
		String[] cname = c.getColumnNames();

		for (int i = 0; i < cname.length; i++) {
			columns += cname[i] + " - ";
		}
		
		System.out.println("Columns: " + columns);

		// Response tree carried alongside the rows; the caption, location and time texts below are
		// read from it.
		node = (XMLNode) c.getExtras().getSerializable("response");

		// Maps headline, rank and points, in that order, to the name, rank and point-or-gap text
		// views of each row.
		searchResult = new SimpleCursorAdapter(this,
				R.layout.single_search_list_activity_list_item, c, new String[] { "headline", "rank", "points" }, new int[] {
				R.id.NameTextView, R.id.RankTextView, R.id.PointOrGapTextView });

		findViewById(R.id.div_title_location_search).setVisibility(View.VISIBLE);
		findViewById(R.id.searchBox).setVisibility(View.GONE);
		findViewById(R.id.setButton).setVisibility(View.GONE);

		((Button) findViewById(R.id.sort_loc_button)).setText("Rank");
		((Button) findViewById(R.id.sort_time_button)).setText("Point");
		((Button) findViewById(R.id.sort_name_button)).setText("Name");

		bottomButton = getBottomButton();

		bottomButton.setVisibility(View.GONE);

		if (searchResult.getCount() == 0) {
			findViewById(R.id.container_home).setVisibility(View.GONE);

			// Forwards item 0's "action" and "_id" columns as the "action" and "dataID" extras to
			// DetailsActivity, then finishes so back navigation does not return to this list.
			Intent intent = new Intent(this, DetailsActivity.class);
			int action = ((Cursor) searchResult.getItem(0)).getInt(((Cursor) searchResult.getItem(0)).getColumnIndex("action"));
			int requestId = ((Cursor) searchResult.getItem(0)).getInt(((Cursor) searchResult.getItem(0)).getColumnIndex("_id"));

			intent.putExtra("dataID", requestId);
			intent.putExtra("action", action);

			startActivity(intent);
			finish();
		} else {

			// extract the pageCaption from the node
			try {
				// A missing node anywhere along the path surfaces as a NullPointerException, which
				// is handled as an empty caption.
				pageCaption = node.path("response").path("pageCaption").getAsString();
			} catch (NullPointerException npe) {
				pageCaption = "";
			}

			((TextView) findViewById(R.id.title)).setText(pageCaption);

			try {
				String temp = node.path("response").path("locationText").getAsString();

				// Keeps button labels short: a 15-character text becomes its first 11 characters
				// plus "..", 13 in all.
				if (temp.length() > 11) {
					temp = temp.substring(0, 11) + "..";
				}
				((Button) findViewById(R.id.set_loc_button)).setText(temp);
			} catch (NullPointerException npe) {
				((Button) findViewById(R.id.set_loc_button)).setText(sharedPrefs.getString("loc_name", "Current Location"));
			}

			try {
				String temp = node.path("response").path("timeText").getAsString();

				// A bare "-" means no time was set, so the button invites the user to set one.
				if (temp.trim().equals("-")) {
					temp = "Set Time";
				}

				if (temp.length() > 11) {
					temp = temp.substring(0, 11) + "..";
				}
				((Button) findViewById(R.id.set_time_button)).setText(temp);
			} catch (NullPointerException npe) {
				((Button) findViewById(R.id.set_time_button)).setText(dateSelected);
			}

			setListAdapter((SimpleCursorAdapter) searchResult);
		}
	}

	/**
	 * Error response.
	 */
	@Override
	public void onError(Exception e) {
		((TextView) findViewById(R.id.title)).setText("No matches found!");

		Log.e(TAG, e.getLocalizedMessage());

		findViewById(R.id.div_title_location_search).setVisibility(View.VISIBLE);

		findViewById(R.id.sort_loc_button).setEnabled(false);
		findViewById(R.id.sort_time_button).setEnabled(false);
		
		buttonShowHide();
	}

	/**
	 * Restores the selected date and location name from the shared preferences.
	 */
	@Override
	public void onResume() {
		super.onResume();

		// Uses the same default and format as onCreateDialog, so both agree when no date has been
		// stored.
		dateSelected = sharedPrefs.getString("date", String.valueOf(cyear) + "-" + String.valueOf(cmonth + 1) + "-" + String.valueOf(cday));

		((Button) findViewById(R.id.set_loc_button)).setText(sharedPrefs.getString("loc_name", "Current Location"));
		((Button) findViewById(R.id.set_time_button)).setText(dateSelected);
	}

	/**
	 * Handles the location result received from the location picker
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case Constants.ActivityResults.LOCATION_DIALOG:
			if (resultCode == RESULT_OK) {
				// Keeps the picker's "location" extra, while the button shows its "name" extra.
				locationSetting = data.getStringExtra("location");

				((Button) findViewById(R.id.set_loc_button)).setText(data.getStringExtra("name"));

				Log.i("SearchListActivity", data.getStringExtra("location"));
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Get the selection / parameters
	 */
	@Override
	public String getSelection() {
		// getStringExtra gives null when the intent has no "searchString" extra.
		searchString = getIntent().getStringExtra("searchString");
		return searchString;
	}

	/**
	 * Get the selection arguments
	 */
	@Override
	public String[] getSelectionArg() {
		return null;
	}

	/**
	 * Gets the task id requested.
	 */
	@Override
	public int getTaskID() {
		// Defaults to 0 when the intent has no "action" extra.
		action = getIntent().getIntExtra("action", 0);
		return action;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// swallow the search key
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
}
