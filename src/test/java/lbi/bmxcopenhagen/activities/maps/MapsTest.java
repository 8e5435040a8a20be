/*
 * Robolectric tests for the two map screens: the single-item map, reached from a details screen or
 * by MIME type, and the search map, reached from a result list. tapAndOpenBubble drives their
 * shared path: a tap on the overlays shows a bubble titled with the item, and the bubble's button
 * starts DetailsActivity. moveTo feeds a GPS fix through the shadow LocationManager. After it,
 * each test expects more overlays than before and expects the bottom bar's second button to close
 * the map.
 */
package lbi.bmxcopenhagen.activities.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;

import lbi.bmxcopenhagen.Device;
import lbi.bmxcopenhagen.R;
import lbi.bmxcopenhagen.activities.DetailsActivity;
import lbi.bmxcopenhagen.activities.Home;
import lbi.bmxcopenhagen.activities.SearchListActivity;
import lbi.bmxcopenhagen.activities.SingleTextListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MapsTest {
	private static GeoPoint point(double lat, double lon) {
		// Converts degrees to the integer microdegrees GeoPoint takes. The cast truncates toward
		// zero, so 55.6634 becomes about 55,663,400.
		return new GeoPoint((int) (lat * 1E6), (int) (lon * 1E6));
	}

	/** Taps the map at a point and returns the intent the bubble's button then starts. */
	private static Intent tapAndOpenBubble(Activity map, GeoPoint p, String title) {
		MapView view = map.findViewById(R.id.map_view);
		boolean tapped = false;
		for (Object overlay : view.getOverlays()) {
			// The |= operator does not short-circuit, so every overlay gets onTap even after an
			// earlier one claimed the tap. The tap passes if any overlay returned true.
			tapped |= ((ItemizedOverlay<?>) overlay).onTap(p, view);
		}
		assertTrue(tapped);
		TextView text = map.findViewById(R.id.BubbleText);
		// The bubble is shown or hidden through the visibility of the text's parent container, not
		// the TextView itself.
		assertEquals(View.VISIBLE, ((View) text.getParent()).getVisibility());
		assertEquals(title, text.getText().toString());
		map.findViewById(R.id.BubbleButton).performClick();
		Intent next = Device.nextStarted(map);
		assertEquals(DetailsActivity.class, Device.target(next));
		return next;
	}

	private static void moveTo(Activity activity, double lat, double lon) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lon);
		// The fix goes to the registered location listeners; idling the main looper then runs what
		// they posted before overlays are counted.
		shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		shadowOf(activity.getMainLooper()).idle();
	}

	@Test
	public void itemMapShowsTheItemWhoseBubbleOpensDetails() throws Exception {
		Device.startGateway();
		DetailsActivity race = Device.open(new Intent(RuntimeEnvironment.getApplication(), DetailsActivity.class)
				.putExtra("dataID", 101));
		race.findViewById(R.id.bottom_bar_button2).performClick();
		SingleItemMapActivity map = Device.follow(race);
		// The map requests task 16 with the dataID of the details screen it came from, 101.
		assertEquals("101", Device.lastRequest("16").get("dataID"));
		MapView view = map.findViewById(R.id.map_view);
		assertEquals(1, view.getOverlays().size());

		Intent details = tapAndOpenBubble(map, point(55.6634, 12.5353), "Race Schedule");
		assertEquals(101, details.getIntExtra("dataID", 0));
		assertEquals(15, details.getIntExtra("action", 0));

		moveTo(map, 55.67, 12.55);
		// The fix adds at least one overlay beside the item's own.
		assertTrue(view.getOverlays().size() > 1);
		map.findViewById(R.id.bottom_bar_button2).performClick();
		assertTrue(map.isFinishing());
	}

	@Test
	public void itemMapCallsAndOpensTheWebPage() throws Exception {
		Device.startGateway();
		// Opened through ACTION_VIEW with the item-map MIME type rather than an explicit class.
		SingleItemMapActivity map = Device.open(new Intent(Intent.ACTION_VIEW)
				.setType("vnd.android.cursor.item/vnd.lbi.bmxcopenhagen.itemmap").putExtra("dataID", 151));
		map.findViewById(R.id.bottom_bar_button1).performClick();
		// Button 1 dials the item's phone number as a tel: URI, and button 3 opens its web
		// address.
		assertEquals("tel:+4533000004", Device.nextStarted(map).getDataString());
		map.findViewById(R.id.bottom_bar_button3).performClick();
		assertEquals("http://cafe.example/", Device.nextStarted(map).getDataString());

		SingleItemMapActivity unknown = Device.open(new Intent(Intent.ACTION_VIEW)
				.setType("vnd.android.cursor.item/vnd.lbi.bmxcopenhagen.itemmap"));
		// Without a dataID the map still requests task 16, sends 2142 as the dataID, and shows one
		// overlay.
		assertEquals("2142", Device.lastRequest("16").get("dataID"));
		assertEquals(1, ((MapView) unknown.findViewById(R.id.map_view)).getOverlays().size());
	}

	@Test
	public void searchMapShowsEveryResultWhoseBubbleOpensDetails() throws Exception {
		Home home = Device.home();
		Device.tapRow(home, 4);
		SingleTextListActivity city = Device.follow(home);
		Device.tapRow(city, 3);
		SearchListActivity sights = Device.follow(city);
		sights.findViewById(R.id.bottom_bar_button).performClick();
		SearchMap map = Device.follow(sights);
		// The map's task 20 request must carry the same searchString as the list's task 14
		// request, so both screens show the same search.
		assertEquals(Device.lastRequest("14").get("searchString"), Device.lastRequest("20").get("searchString"));
		MapView view = map.findViewById(R.id.map_view);
		assertEquals(2, view.getOverlays().size());
		assertEquals("Sights", ((TextView) map.findViewById(R.id.title)).getText().toString());

		Intent details = tapAndOpenBubble(map, point(55.6760, 12.5900), "The Harbour Front");
		assertEquals(142, details.getIntExtra("dataID", 0));

		moveTo(map, 55.67, 12.55);
		assertTrue(view.getOverlays().size() > 2);
		map.findViewById(R.id.bottom_bar_button2).performClick();
		assertTrue(map.isFinishing());
	}
}
