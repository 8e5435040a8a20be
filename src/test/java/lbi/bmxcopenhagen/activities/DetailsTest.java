/*
 * Opens DetailsActivity with the extras that Home and the option lists send. It checks the request
 * sent to GatewayServer and how the page is filled: texts, link, image, card and the three
 * bottom-bar buttons. The helpers build the plain intent and read a view's text or visibility.
 * Which buttons show, and what they start, depends on the item that is opened.
 */
package lbi.bmxcopenhagen.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import lbi.bmxcopenhagen.Device;
import lbi.bmxcopenhagen.R;
import lbi.bmxcopenhagen.activities.maps.SingleItemMapActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DetailsTest {
	@Before
	public void startGateway() throws Exception {
		Device.startGateway();
	}

	/**
	 * The extra carries a query-string pair; the request sends only its value, so
	 * "searchString=event" arrives as "event".
	 */
	static Intent details(String searchString) {
		return new Intent(RuntimeEnvironment.getApplication(), DetailsActivity.class).putExtra("searchString", searchString);
	}

	static String text(View screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	static int shown(DetailsActivity d, int id) {
		return d.findViewById(id).getVisibility();
	}

	@Test
	public void showsThePageWithItsImageAndLinksAndOpensTheCard() {
		DetailsActivity page = Device.open(details("searchString=event"));
		// A plain page is asked for as task 15.
		assertEquals("event", Device.lastRequest("15").get("searchString"));
		View screen = page.getWindow().getDecorView();
		assertEquals("The Event", text(screen, R.id.title));
		assertEquals("Two days of BMX racing", text(screen, R.id.text1));
		assertTrue(text(screen, R.id.text2).startsWith("The best riders race"));
		Spanned body = (Spanned) ((TextView) page.findViewById(R.id.text2)).getText();
		// The body text is a Spanned whose first URLSpan carries the item's link.
		assertEquals("http://event.example/bmx", body.getSpans(0, body.length(), URLSpan.class)[0].getURL());
		assertEquals("Elite riders at the start gate", text(screen, R.id.image_text));
		ImageView image = page.findViewById(R.id.image);
		// The tag holds the url. ImageLoader shows only results whose url equals the tag, so the
		// tag also decides which image appears.
		assertTrue(((String) image.getTag()).endsWith("/cfw/images/rider.png?w=320"));
		Device.idleUntil(() -> image.getDrawable() != null);

		assertEquals(View.INVISIBLE, shown(page, R.id.bottom_bar_button1));
		assertEquals(View.INVISIBLE, shown(page, R.id.bottom_bar_button2));
		assertEquals(View.VISIBLE, shown(page, R.id.bottom_bar_button3));
		page.findViewById(R.id.bottom_bar_button3).performClick();
		// Button 3 opens the item's link as the data of the started intent.
		assertEquals("http://event.example/bmx", Device.nextStarted(page).getDataString());

		ImageView card = page.findViewById(R.id.card);
		Device.idleUntil(() -> card.getDrawable() != null);
		card.performClick();
		// Tapping the card starts another DetailsActivity, asked for as task 200 with dataID 300.
		DetailsActivity cardPage = Device.follow(page);
		assertEquals("300", Device.lastRequest("200").get("dataID"));
		assertEquals("The City Card", text(cardPage.getWindow().getDecorView(), R.id.text1));
	}

	@Test
	public void newsPagesAreAskedForAsTask112() {
		DetailsActivity news = Device.open(details("searchString=news1").putExtra("News", "1"));
		// A News extra switches the request to task 112.
		assertEquals("news1", Device.lastRequest("112").get("searchString"));
		assertEquals("Track finished for the weekend", text(news.getWindow().getDecorView(), R.id.text1));
	}

	@Test
	public void buttonsShowWhatTheItemAllows() {
		DetailsActivity venue = Device.open(details("searchString=venue"));
		assertEquals(View.VISIBLE, shown(venue, R.id.bottom_bar_button1));
		assertEquals(View.INVISIBLE, shown(venue, R.id.bottom_bar_button2));
		assertEquals(View.INVISIBLE, shown(venue, R.id.bottom_bar_button3));
		venue.findViewById(R.id.bottom_bar_button1).performClick();
		Intent call = Device.nextStarted(venue);
		// Button 1 places a call to the item's phone number.
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:+4533000002", call.getDataString());

		// Opened by dataID instead of searchString; item 101 shows button 2, which starts
		// SingleItemMapActivity with the same id.
		DetailsActivity race = Device.open(new Intent(venue, DetailsActivity.class).putExtra("dataID", 101));
		assertEquals(View.VISIBLE, shown(race, R.id.bottom_bar_button2));
		race.findViewById(R.id.bottom_bar_button2).performClick();
		Intent map = Device.nextStarted(race);
		assertEquals(SingleItemMapActivity.class, Device.target(map));
		assertEquals(101, map.getIntExtra("dataID", 0));

		DetailsActivity cafe = Device.open(new Intent(venue, DetailsActivity.class).putExtra("dataID", 151));
		assertEquals(View.VISIBLE, shown(cafe, R.id.bottom_bar_button3));
		cafe.findViewById(R.id.bottom_bar_button3).performClick();
		assertEquals("http://cafe.example/", Device.nextStarted(cafe).getDataString());
	}

	@Test
	public void missingColumnsLeaveTheirPartsOut() {
		// Missing parts are hidden in two ways: images and text become GONE, while buttons become
		// INVISIBLE and so keep their place in the bar.
		DetailsActivity riders = Device.open(details("searchString=riders"));
		assertEquals("Autograph Sessions", text(riders.getWindow().getDecorView(), R.id.text1));
		assertEquals(View.INVISIBLE, shown(riders, R.id.bottom_bar_button1));
		assertEquals(View.INVISIBLE, shown(riders, R.id.bottom_bar_button3));
		assertEquals(View.GONE, shown(riders, R.id.image));
		assertEquals(View.GONE, shown(riders, R.id.card));
		assertEquals(View.GONE, shown(riders, R.id.image_text));
	}
}
