/*
 * Tests for the search result list and the location dialog that feeds it. Every new search,
 * whether from the search box, the date picker or a chosen location, finishes the list and starts
 * a fresh SearchListActivity. That activity's intent carries a comma-separated searchString, which
 * Device.follow opens and Device.lastRequest("14") reads back. The location tests share the
 * default SharedPreferences through prefs, so what is written there decides the location group of
 * the next searchString.
 */
package lbi.bmxcopenhagen.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import lbi.bmxcopenhagen.Device;
import lbi.bmxcopenhagen.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SearchListTest {
	/**
	 * Taken in openHome. LocationDialog writes loc_name, loc_id, loc_table and loc_type here, and
	 * new searches read lat, lon, loc_id and loc_type from here.
	 */
	private SharedPreferences prefs;

	@Before
	public void openHome() throws Exception {
		prefs = PreferenceManager.getDefaultSharedPreferences(Device.home());
	}

	private static String title(SearchListActivity list, int position) {
		// Builds a fresh row from the adapter, so after a sort it shows the new order without
		// waiting for layout.
		View row = list.getListAdapter().getView(position, null, list.getListView());
		return ((TextView) row.findViewById(R.id.TitleTextView)).getText().toString();
	}

	private static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
	}

	@Test
	public void listsTheResultsAndSortsThem() {
		SearchListActivity sights = Device.open(OptionListTest.tap(161, 3));
		// The searchString groups are: category, time values, location values, "0+0" and the
		// search term. The fifth time value is 0 here and becomes 1 once a date is picked. The
		// location group ends with longitude, then latitude.
		assertEquals("sights,1+1+0+0+0+2011-6-4,1+1+1+0+12.5683+55.6761,0+0,",
				Device.lastRequest("14").get("searchString"));
		assertEquals("Sights", ((TextView) sights.findViewById(R.id.title)).getText().toString());
		assertEquals(View.VISIBLE, sights.findViewById(R.id.set_loc_button).getVisibility());
		assertEquals(2, sights.getListAdapter().getCount());
		View first = sights.getListAdapter().getView(0, null, sights.getListView());
		assertEquals("10:00-18:00", ((TextView) first.findViewById(R.id.TimeTextView)).getText().toString());
		// Only the distance's format is checked: digits, a point and one decimal.
		assertTrue(((TextView) first.findViewById(R.id.DistanceTextView)).getText().toString().matches("\\d+\\.\\d"));

		click(sights, R.id.sort_name_button);
		assertEquals("The Harbour Front", title(sights, 0));
		click(sights, R.id.sort_time_button);
		assertEquals("The Round Tower", title(sights, 0));
		// Name is clicked just before loc to show that the loc order does not keep the name order.
		click(sights, R.id.sort_name_button);
		click(sights, R.id.sort_loc_button);
		assertEquals("The Round Tower", title(sights, 0));

		SearchListActivity races = Device.open(OptionListTest.tap(121, 0));
		// Races hide both the location and the time button, unlike sights, which show the location
		// button.
		assertEquals(View.GONE, races.findViewById(R.id.set_loc_button).getVisibility());
		assertEquals(View.GONE, races.findViewById(R.id.set_time_button).getVisibility());
	}

	@Test
	public void oneResultOpensItsDetailsAtOnce() {
		SearchListActivity parking = Device.open(OptionListTest.tap(131, 0));
		// A search with a single result finishes the list at once and starts the next screen with
		// that result's dataID.
		assertTrue(parking.isFinishing());
		assertEquals(121, Device.nextStarted(parking).getIntExtra("dataID", 0));
	}

	@Test
	public void rowAndInfoButtonOpenDetails() {
		SearchListActivity sights = Device.open(OptionListTest.tap(161, 3));
		Device.tapRow(sights, 1);
		Intent row = Device.nextStarted(sights);
		assertEquals(DetailsActivity.class, Device.target(row));
		assertEquals(142, row.getIntExtra("dataID", 0));
		assertEquals(15, row.getIntExtra("task", 0));

		ListView list = sights.getListView();
		// The info button exists only in a laid-out child, so the test waits for the ListView to
		// have children. The first row gives dataID 141, while the tapped row 1 gave 142.
		Device.idleUntil(() -> list.getChildCount() > 0);
		list.getChildAt(0).findViewById(R.id.InfoButton).performClick();
		Intent info = Device.nextStarted(sights);
		assertEquals(DetailsActivity.class, Device.target(info));
		assertEquals(141, info.getIntExtra("dataID", 0));
	}

	@Test
	public void searchBoxDatePickerAndLocationRunNewSearches() {
		SearchListActivity races = Device.open(OptionListTest.tap(121, 0));
		((EditText) races.findViewById(R.id.search_box)).setText(" motos ");
		click(races, R.id.search_button);
		assertTrue(races.isFinishing());
		SearchListActivity motos = Device.follow(races);
		assertTrue(Device.lastRequest("14").get("searchString").endsWith(",0+0,motos"));
		assertEquals(2, motos.getListAdapter().getCount());
		assertEquals("Elite Men Motos", title(motos, 0));
		assertEquals("Elite Women Motos", title(motos, 1));

		SearchListActivity concerts = Device.open(OptionListTest.tap(12, 0));
		click(concerts, R.id.set_time_button);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from zero, so (2011, 5, 5) is June 5. The searchString carries
		// 2011-6-5, without zero padding, and its fifth time value switches to 1.
		picker.updateDate(2011, 5, 5);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		SearchListActivity onDate = Device.follow(concerts);
		assertTrue(Device.lastRequest("14").get("searchString").contains(",1+1+0+0+1+2011-6-5,"));
		assertEquals(162, Device.nextStarted(onDate).getIntExtra("dataID", 0));

		SearchListActivity cafes = Device.open(OptionListTest.tap(7, 0));
		click(cafes, R.id.set_loc_button);
		ShadowActivity shadow = shadowOf(cafes);
		// The location button asks LocationDialog for a result; the test delivers that result
		// itself through the shadow.
		Intent dialog = shadow.getNextStartedActivityForResult().intent;
		assertEquals(LocationDialog.class, Device.target(dialog));
		// A cancelled result leaves the list open and starts no search.
		shadow.receiveResult(dialog, Activity.RESULT_CANCELED, new Intent());
		assertFalse(cafes.isFinishing());
		shadow.receiveResult(dialog, Activity.RESULT_OK,
				new Intent().putExtra("location", "11").putExtra("name", "Central Station"));
		// An OK result puts the chosen name on the button and starts a search with location group
		// 1+2+11: type 2, the chosen id 11, then a longitude and latitude pair.
		assertEquals("Central Station", ((TextView) cafes.findViewById(R.id.set_loc_button)).getText().toString());
		Device.follow(cafes);
		assertTrue(Device.lastRequest("14").get("searchString").contains(",1+2+11+0+12.5683+55.6761,"));
	}

	@Test
	public void newSearchTakesItsLocationFromTheFixTheChoiceOrHome() {
		// A stored fix (lat 55.7, lon 12.6) saved with loc_id 1.
		prefs.edit().putString("lat", "55.7").putString("lon", "12.6").putString("loc_id", "1").commit();
		String[] chosen = { "1", "12" };
		// Choosing id 1, the stored loc_id, gives type 1 and the stored fix, longitude first
		// (12.6+55.7). Choosing 12 gives type 2, id 12 and the pair 12.5683+55.6761, not the
		// stored fix.
		String[] groups = { ",1+1+1+0+12.6+55.7,", ",1+2+12+0+12.5683+55.6761," };
		for (int i = 0; i < chosen.length; i++) {
			SearchListActivity cafes = Device.open(OptionListTest.tap(7, 0));
			click(cafes, R.id.set_loc_button);
			shadowOf(cafes).receiveResult(shadowOf(cafes).getNextStartedActivityForResult().intent,
					Activity.RESULT_OK, new Intent().putExtra("location", chosen[i]).putExtra("name", "x"));
			assertTrue(Device.nextStarted(cafes).getStringExtra("searchString").contains(groups[i]));
		}
		// With loc_id removed and loc_type 3 stored, a plain search gives type 3, id 1 and the
		// same pair as choice 12.
		prefs.edit().remove("loc_id").putInt("loc_type", 3).commit();
		SearchListActivity cafes = Device.open(OptionListTest.tap(7, 0));
		click(cafes, R.id.search_button);
		assertTrue(Device.nextStarted(cafes).getStringExtra("searchString").contains(",1+3+1+0+12.5683+55.6761,"));
	}

	@Test
	public void locationDialogSavesTheChoiceOnSetAndNothingOnCancel() {
		LocationDialog dialog = Device.launch(LocationDialog.class, new Intent(Intent.ACTION_MAIN));
		Spinner places = dialog.findViewById(R.id.country);
		assertEquals(4, places.getCount());
		assertEquals("Current Location", places.getItemAtPosition(0));
		assertEquals("Central Station", places.getItemAtPosition(2));
		places.setSelection(2);
		Device.idleUntil(() -> places.getSelectedItemPosition() == 2);
		// Calls the listener itself, so the dialog's choice does not depend on the spinner
		// delivering the selection event.
		places.getOnItemSelectedListener().onItemSelected(places, null, 2, 2);
		// Position 2 maps to location id 11, with loc_table and loc_type both 2.
		click(dialog, R.id.country_set);
		assertTrue(dialog.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
		assertEquals("11", shadowOf(dialog).getResultIntent().getStringExtra("location"));
		assertEquals("Central Station", shadowOf(dialog).getResultIntent().getStringExtra("name"));
		assertEquals("Central Station", prefs.getString("loc_name", null));
		assertEquals("11", prefs.getString("loc_id", null));
		assertEquals(2, prefs.getInt("loc_table", 0));
		assertEquals(2, prefs.getInt("loc_type", 0));

		// Cleared first, so the missing loc_id below proves cancel saved nothing, rather than an
		// earlier value being left over.
		prefs.edit().clear().commit();
		LocationDialog cancelled = Device.launch(LocationDialog.class, new Intent(Intent.ACTION_MAIN));
		click(cancelled, R.id.country_cancel);
		assertTrue(cancelled.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
		// Cancel still sets a result intent, which would otherwise make hasExtra throw, but that
		// intent has no location extra.
		assertFalse(shadowOf(cancelled).getResultIntent().hasExtra("location"));
		assertFalse(prefs.contains("loc_id"));
	}
}
