/*
 * Tests SingleTextListActivity, the option list Home opens, task by task. Each test opens a list
 * with the searchString, action and date extras Home sends, taps a row and checks the intent it
 * starts. Depending on task and row, that intent leads to a search, a details page, another list,
 * a ranking, an image, a web page or an outside url. Home is opened before every test so that its
 * defaults are set before any search string is built from them.
 */
package lbi.bmxcopenhagen.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import lbi.bmxcopenhagen.Constants;
import lbi.bmxcopenhagen.Device;
import lbi.bmxcopenhagen.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OptionListTest {
	/**
	 * The tail every search carries after its category: comma-separated groups of plus-joined
	 * fields.
	 */
	private static final String DEFAULTS = ",1+1+0+0+0+2011-6-4,1+1+1+0+12.5683+55.6761,0+0,";

	@Before
	public void openHome() throws Exception {
		Device.home();
	}

	/** Opens the option list of a task as Home does. */
	static SingleTextListActivity list(int task, String date) {
		SingleTextListActivity list = Device.open(new Intent(RuntimeEnvironment.getApplication(),
				SingleTextListActivity.class).putExtra("searchString", "x").putExtra("action", task).putExtra("date", date));
		Device.idleUntil(() -> list.getListAdapter() != null);
		return list;
	}

	/**
	 * Opens a fresh list for the task, taps one row and returns the intent that row started.
	 */
	static Intent tap(int task, int row) {
		SingleTextListActivity list = list(task, null);
		Device.tapRow(list, row);
		return Device.nextStarted(list);
	}

	private static String row(SingleTextListActivity list, int position) {
		View row = list.getListAdapter().getView(position, null, list.getListView());
		return ((TextView) row.findViewById(R.id.txt_singleItem)).getText().toString();
	}

	@Test
	public void rowsOpenSearchesBuiltFromHomesDefaults() {
		SingleTextListActivity programme = list(121, null);
		assertEquals("Programme", ((TextView) programme.findViewById(R.id.title)).getText().toString());
		assertEquals("Race Schedule", row(programme, 0));
		Device.tapRow(programme, 0);
		Intent search = Device.nextStarted(programme);
		assertEquals(SearchListActivity.class, Device.target(search));
		// ShowLoc is 0 for the race schedule, but 1 for the place searches below, which also carry
		// action 14.
		assertEquals("searchString=races" + DEFAULTS, search.getStringExtra("searchString"));
		assertEquals(0, search.getIntExtra("ShowLoc", -1));

		// Task and row pairs, matched by index with categories; for example, task 151 row 3
		// searches for food.
		int[][] taskRows = { { 131, 0 }, { 151, 3 }, { 161, 3 }, { 191, 2 }, { 12, 0 }, { 7, 0 } };
		String[] categories = { "parking", "food", "sights", "side", "concerts", "cafes" };
		for (int i = 0; i < taskRows.length; i++) {
			search = tap(taskRows[i][0], taskRows[i][1]);
			assertEquals(SearchListActivity.class, Device.target(search));
			assertEquals("searchString=" + categories[i] + DEFAULTS, search.getStringExtra("searchString"));
			assertEquals(1, search.getIntExtra("ShowLoc", -1));
			assertEquals(14, search.getIntExtra("action", 0));
		}

		PreferenceManager.getDefaultSharedPreferences(programme).edit()
				.putInt(Constants.PrefCategories.LOC_TYPE, 2).putString("loc_id", "11").commit();
		// Prefs written later change the search string: LOC_TYPE 2 and loc_id 11 make a group
		// begin 1+2+11+0+.
		assertTrue(tap(7, 0).getStringExtra("searchString").contains(",1+2+11+0+"));
	}

	@Test
	public void rowsOpenDetailsPages() {
		String[] pages = { "directions", "venue", "riders", "harbour" };
		int[][] taskRows = { { 131, 1 }, { 151, 2 }, { 191, 1 }, { 3, 0 } };
		for (int i = 0; i < pages.length; i++) {
			Intent details = tap(taskRows[i][0], taskRows[i][1]);
			assertEquals(DetailsActivity.class, Device.target(details));
			assertEquals("searchString=" + pages[i], details.getStringExtra("searchString"));
		}
		// News rows also carry News=1, which makes DetailsActivity ask with task 112.
		Intent news = tap(111, 0);
		assertEquals(DetailsActivity.class, Device.target(news));
		assertEquals("searchString=news1", news.getStringExtra("searchString"));
		assertEquals("1", news.getStringExtra("News"));
	}

	@Test
	public void rowsOpenSubListsAndRankings() {
		int[] subLists = { 3, 7, 12 };
		for (int i = 0; i < subLists.length; i++) {
			// Rows 0 to 2 of task 161 open lists for tasks 3, 7 and 12.
			Intent sub = tap(161, i);
			assertEquals(SingleTextListActivity.class, Device.target(sub));
			assertEquals(subLists[i], sub.getIntExtra("action", 0));
		}
		Intent day = tap(181, 0);
		assertEquals(SingleTextListActivity.class, Device.target(day));
		assertEquals(182, day.getIntExtra("action", 0));
		// The date extra carries a query-string pair, and the request below sends only its value.
		assertEquals("date=2011-06-04", day.getStringExtra("date"));

		// Task 182 lists age groups for the chosen day; its rows open ResultsActivity as task 183
		// with age and date.
		SingleTextListActivity ages = list(182, day.getStringExtra("date"));
		assertEquals("2011-06-04", Device.lastRequest("182").get("date"));
		assertEquals("Elite Men", row(ages, 0));
		assertEquals("Elite Women", row(ages, 1));
		Device.tapRow(ages, 0);
		Intent results = Device.nextStarted(ages);
		assertEquals(ResultsActivity.class, Device.target(results));
		assertEquals("age=Elite Men", results.getStringExtra("age"));
		assertEquals("date=2011-06-04", results.getStringExtra("date"));
		assertEquals(183, results.getIntExtra("action", 0));

		Intent top = tap(191, 3);
		assertEquals(Top10ListActivity.class, Device.target(top));
		assertEquals(196, top.getIntExtra("action", 0));
	}

	@Test
	public void rowsOpenMapImagesJargonAndOutsidePages() {
		Intent venueMap = tap(151, 0);
		assertEquals(ImageViewer.class, Device.target(venueMap));
		assertEquals("Venue Map", venueMap.getStringExtra("title"));
		assertEquals("bmx_venue_map.png", venueMap.getStringExtra("img"));
		assertEquals("bmx_track_map.png", tap(151, 1).getStringExtra("img"));

		Intent jargon = tap(191, 0);
		assertEquals(WebViewActivity.class, Device.target(jargon));
		assertEquals(192, jargon.getIntExtra("action", 0));

		Intent guide = tap(161, 4);
		assertEquals(Intent.ACTION_VIEW, guide.getAction());
		assertEquals("http://city.example/guide", guide.getDataString());
		SingleTextListActivity city = list(161, null);
		Device.tapRow(city, 5);
		// Row 5 of task 161 starts nothing.
		assertNull(shadowOf(city).getNextStartedActivity());
		assertEquals("http://photos.example/bmx", tap(171, 0).getDataString());
	}

	@Test
	public void gotoFirstItemJumpsToTheFirstRowsDetails() {
		SingleTextListActivity press = list(201, null);
		// Task 201 finishes the list at once and starts the first row's details, which are asked
		// for with dataID 1.
		assertTrue(press.isFinishing());
		DetailsActivity page = Device.follow(press);
		assertEquals("1", Device.lastRequest("15").get("dataID"));
		assertEquals("Press Accreditation",
				((TextView) page.findViewById(R.id.text1)).getText().toString());
	}
}
