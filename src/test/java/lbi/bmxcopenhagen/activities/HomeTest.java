/*
 * Tests Home once Device.home has opened it and set its menu adapter. It covers the banners in the
 * gallery, the eleven menu rows, the About button, the static defaults Home keeps, and what taps
 * on banners and rows start. One test empties GatewayServer's banner list through reflection to
 * show that the menu still loads without banners, then puts the nodes back.
 */
package lbi.bmxcopenhagen.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import gateway.GatewayServer;

import lbi.bmxcopenhagen.Constants;
import lbi.bmxcopenhagen.Device;
import lbi.bmxcopenhagen.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	private Home home;

	@Before
	public void openHome() throws Exception {
		home = Device.home();
	}

	/**
	 * Builds a fresh row view from the adapter and reads its text.
	 */
	private String row(int position) {
		View row = home.getListAdapter().getView(position, null, home.getListView());
		return ((TextView) row.findViewById(R.id.txt_singleItem)).getText().toString();
	}

	@Test
	public void showsBannersThenMenuAndKeepsTheDefaults() {
		Gallery gallery = home.getGallery();
		assertEquals(View.VISIBLE, gallery.getVisibility());
		assertEquals(2, gallery.getAdapter().getCount());
		// The gallery lays out its children later and their images come from ImageLoader, so both
		// are awaited.
		Device.idleUntil(() -> gallery.getChildCount() > 0
				&& ((ImageView) gallery.getChildAt(0)).getDrawable() != null);
		assertTrue(Constants.TOP_LOGO_URL.endsWith("/cfw/images/top_logo.png"));

		assertEquals(11, home.getListAdapter().getCount());
		assertEquals("Programme", row(0));
		assertEquals("Tickets", row(10));
		assertEquals("About", ((TextView) home.findViewById(R.id.bottom_bar_button)).getText());

		// The defaults are read from Home's static fields; the date keeps its unpadded form,
		// 2011-6-4.
		assertEquals(4, Home.locationList.size());
		assertEquals("1", Home.locationType);
		assertEquals("2011-6-4", Home.timeSpecificDate);
		assertEquals("55.6761", Home.locationLatitude);
	}

	@Test
	public void menuLoadsWhenTheGatewayHasNoBanners() throws Exception {
		// content is a private static Element edited in place, so the finally block must restore
		// the banners or later tests in the same run would see none.
		Field content = GatewayServer.class.getDeclaredField("content");
		content.setAccessible(true);
		Node banners = ((Element) content.get(null)).getElementsByTagName("banners").item(0);
		List<Node> removed = new ArrayList<Node>();
		// removeChild returns the removed node, which is kept so it can be appended back in the
		// same order.
		while (banners.getFirstChild() != null) {
			removed.add(banners.removeChild(banners.getFirstChild()));
		}
		try {
			// Device.home opens a second Home against the emptied banner list.
			assertEquals(11, Device.home().getListAdapter().getCount());
		} finally {
			for (Node banner : removed) {
				banners.appendChild(banner);
			}
		}
	}

	@Test
	public void bannerTapIsReportedAndOpensItsPageOrUrl() {
		Gallery gallery = home.getGallery();
		// A null view still reaches the gallery's item listener; the id comes from the adapter.
		gallery.performItemClick(null, 0, gallery.getItemIdAtPosition(0));
		Intent details = Device.nextStarted(home);
		assertEquals(DetailsActivity.class, Device.target(details));
		assertEquals(101, details.getIntExtra("dataID", 0));
		assertEquals(15, details.getIntExtra("task", 0));
		// The click report, task 999, arrives in the background, so it is awaited after the
		// details intent.
		Device.idleUntil(() -> Device.lastRequest("999") != null);
		Map<String, String> click = Device.lastRequest("999");
		assertEquals("1", click.get("viewID"));
		assertEquals("1", click.get("bannerID"));

		gallery.performItemClick(null, 1, gallery.getItemIdAtPosition(1));
		Intent browser = Device.nextStarted(home);
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://tickets.example/bmx", browser.getDataString());
		// Waiting for bannerID 2 tells this report apart from the first one, which also has task
		// 999.
		Device.idleUntil(() -> "2".equals(Device.lastRequest("999").get("bannerID")));
	}

	@Test
	public void rowTapOpensDetailsBrowserOrOptionList() {
		// Rows 9, 10 and 0 cover three kinds of menu row: a details page, an outside url, and an
		// option list with action 121.
		Device.tapRow(home, 9);
		Intent details = Device.nextStarted(home);
		assertEquals(DetailsActivity.class, Device.target(details));
		assertEquals("searchString=event", details.getStringExtra("searchString"));

		Device.tapRow(home, 10);
		Intent browser = Device.nextStarted(home);
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://tickets.example/bmx", browser.getDataString());

		Device.tapRow(home, 0);
		Intent list = Device.nextStarted(home);
		assertEquals(SingleTextListActivity.class, Device.target(list));
		assertEquals("program", list.getStringExtra("searchString"));
		assertEquals(121, list.getIntExtra("action", 0));
	}

	@Test
	public void aboutButtonOpensTheAboutPage() {
		home.findViewById(R.id.bottom_bar_button).performClick();
		AboutActivity about = Device.open(Device.nextStarted(home));
		// The about page is fetched as task 21.
		assertEquals("21", Device.lastRequest("21").get("task"));
		assertEquals("About", ((TextView) about.findViewById(R.id.title)).getText().toString());
		assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.about_version)).getText().toString());
		assertTrue(((TextView) about.findViewById(R.id.about_lbi)).getText().toString().startsWith("Your guide"));
		ImageView logo = about.findViewById(R.id.about_logo);
		Device.idleUntil(() -> logo.getDrawable() != null);
		assertNotNull(logo.getDrawable());
	}
}
