/*
 * Tests for the ranking screens: the top-ten standings, round results reached from an age list,
 * and the same results shown as HTML. Rows are read by asking the adapter for a fresh view, so
 * they follow the adapter's current order. shownName instead reads the laid-out ListView, which
 * has children only after the looper runs. Sort buttons are clicked in sequence, and each
 * assertion depends on the order the previous click left.
 */
package lbi.bmxcopenhagen.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ListActivity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import java.util.Map;

import lbi.bmxcopenhagen.Device;
import lbi.bmxcopenhagen.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class RankingTest {
	@Before
	public void openHome() throws Exception {
		Device.home();
	}

	/** Rank, name and points or gap of a row, as the list shows them. */
	private static String row(ListActivity list, int position) {
		// A null convertView makes the adapter build a new row, so this works with or without
		// layout.
		View row = list.getListAdapter().getView(position, null, list.getListView());
		// The three texts are joined with spaces even when one is empty. The round winner has no
		// gap, so that row ends in a trailing space.
		return ((TextView) row.findViewById(R.id.RankTextView)).getText() + " "
				+ ((TextView) row.findViewById(R.id.NameTextView)).getText() + " "
				+ ((TextView) row.findViewById(R.id.PointOrGapTextView)).getText();
	}

	private static void click(ListActivity list, int id) {
		list.findViewById(id).performClick();
	}

	@Test
	public void topTenListsRanksAndPointsWithSorts() {
		Top10ListActivity top = Device.open(OptionListTest.tap(191, 3));
		assertEquals("Top 10 Men", ((TextView) top.findViewById(R.id.title)).getText().toString());
		assertEquals(10, top.getListAdapter().getCount());
		assertEquals("1 Marc Duval 480", row(top, 0));
		assertEquals("10 Sam Price 298", row(top, 9));
		// On this screen the time button is labelled Point. Clicking it puts the lowest score
		// first: rank 10 with 298.
		assertEquals("Point", ((TextView) top.findViewById(R.id.sort_time_button)).getText().toString());

		click(top, R.id.sort_time_button);
		assertEquals("10 Sam Price 298", row(top, 0));
		click(top, R.id.sort_name_button);
		// Name sort puts the rank 2 rider first; the loc button then brings back rank order.
		assertEquals("2 Anders Holm 455", row(top, 0));
		click(top, R.id.sort_loc_button);
		assertEquals("1 Marc Duval 480", row(top, 0));
	}

	@Test
	public void roundResultsListRidersOfTheDateAndAgeWithSorts() {
		SingleTextListActivity ages = OptionListTest.list(182, "date=2011-06-04");
		Device.tapRow(ages, 0);
		ResultsActivity results = Device.follow(ages);
		Map<String, String> request = Device.lastRequest("183");
		assertEquals("2011-06-04", request.get("date"));
		assertEquals("Elite Men", request.get("age"));
		assertEquals("Elite Men 2011-06-04", ((TextView) results.findViewById(R.id.title)).getText().toString());
		assertEquals(4, results.getListAdapter().getCount());
		// Results come ranked by time: rank 1 shows no gap, and rank 2 shows +0.248, its time
		// minus the winner's.
		assertEquals("1 Marc Duval ", row(results, 0));
		assertEquals("2 Jonas Weber +0.248", row(results, 1));

		// Waits until the laid-out list shows the expected first rider before each sort click.
		Device.idleUntil(() -> "Marc Duval".equals(shownName(results)));
		click(results, R.id.sort_name_button);
		assertEquals("3 Anders Holm +0.512", row(results, 0));
		Device.idleUntil(() -> "Anders Holm".equals(shownName(results)));
		click(results, R.id.sort_time_button);
		assertEquals("2 Jonas Weber +0.248", row(results, 1));
		click(results, R.id.sort_loc_button);
		assertEquals("3 Anders Holm +0.512", row(results, 2));
	}

	/** The name in the list's first row on screen. */
	private static String shownName(ListActivity list) {
		View first = list.getListView().getChildAt(0);
		return first == null ? null : ((TextView) first.findViewById(R.id.NameTextView)).getText().toString();
	}

	@Test
	public void resultsAsHtmlListRankAndName() {
		DynamicHtmlViewerActivity page = Device.open(new Intent(RuntimeEnvironment.getApplication(),
				DynamicHtmlViewerActivity.class).putExtra("searchString", "date=2011-06-05&age=Elite Men"));
		WebView web = page.findViewById(R.id.webViewer);
		String html = shown(web);
		assertTrue(html.contains("<li class='list'>1 - Anders Holm</li><li class='list'>2 - Marc Duval</li>"
				+ "<li class='list'>3 - Jonas Weber</li>"));
		// The apostrophe in the last rider's name arrives escaped as &#39;, and the page must end
		// right after that fourth rider.
		assertTrue(html.endsWith("<li class='list'>4 - Sean O&#39;Neill</li></ul></body></html>"));
	}

	/** The page as the web view reads it: loadData's text is a data URL, whose page ends at '#'. */
	private static String shown(WebView web) {
		ShadowWebView.LoadDataWithBaseURL page = shadowOf(web).getLastLoadDataWithBaseURL();
		// The split happens before Uri.decode, so only a literal '#' ends the page. An encoded one
		// comes back as '#' after decoding, as in the &#39; the test expects.
		return page != null ? page.data : Uri.decode(shadowOf(web).getLastLoadData().data.split("#")[0]);
	}
}
