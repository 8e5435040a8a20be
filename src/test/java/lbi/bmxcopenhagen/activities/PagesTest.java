/*
 * Robolectric tests for the app's simple page screens: a web page given inline HTML or a URL, the
 * image viewer reading a bundled asset, and the offline error dialog. Each test reads what the
 * shadows of WebView, AlertDialog and the main looper recorded, not what is drawn.
 */
package lbi.bmxcopenhagen.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.webkit.WebView;
import android.widget.ScrollView;
import android.widget.TextView;

import lbi.bmxcopenhagen.Device;
import lbi.bmxcopenhagen.R;
import lbi.bmxcopenhagen.activities.maps.SearchMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PagesTest {
	/**
	 * A screen without an R.id.title view makes getText throw NullPointerException, because
	 * findViewById gives null.
	 */
	private static String title(Activity screen) {
		return ((TextView) screen.findViewById(R.id.title)).getText().toString();
	}

	@Test
	public void webPageShowsTheBikeJargonOrTheResponsesUrl() throws Exception {
		Device.home();
		WebViewActivity jargon = Device.open(OptionListTest.tap(191, 0));
		assertEquals("192", Device.lastRequest("192").get("task"));
		assertEquals("Bike Jargon", title(jargon));
		// The WebView is the ScrollView's only child, so index 0 reaches it; getLastLoadData
		// records text passed to loadData, not a loaded URL.
		WebView web = (WebView) ((ScrollView) jargon.findViewById(R.id.scroll)).getChildAt(0);
		assertTrue(shadowOf(web).getLastLoadData().data.contains("<dt>Holeshot</dt>"));

		// Opened with no extras, the same activity loads a URL instead of inline data, so the
		// check switches to getLastLoadedUrl.
		WebViewActivity social = Device.open(new Intent(jargon, WebViewActivity.class));
		web = (WebView) ((ScrollView) social.findViewById(R.id.scroll)).getChildAt(0);
		assertEquals("http://social.example/bmx", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void imageViewerShowsTheVenueMapFromTheAssets() throws Exception {
		Device.home();
		ImageViewer viewer = Device.open(OptionListTest.tap(151, 0));
		assertEquals("Venue Map", title(viewer));
		WebView web = viewer.findViewById(R.id.webViewer);
		assertEquals("file:///android_asset/bmx_venue_map.png", shadowOf(web).getLastLoadedUrl());
		// getLastLoadedUrl only records a string; decoding the asset proves the file exists and is
		// a readable image.
		assertNotNull(BitmapFactory.decodeStream(viewer.getAssets().open("bmx_venue_map.png")));
	}

	@Test
	public void withoutNetworkEveryKindOfScreenShowsTheDialogAndClosesOnOk() {
		Device.disconnect();
		Class<?>[] screens = { DetailsActivity.class, SingleTextListActivity.class, SearchMap.class };
		for (Class<?> type : screens) {
			Activity screen = Device.launch(type.asSubclass(Activity.class),
					new Intent(RuntimeEnvironment.getApplication(), type));
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(screen.getString(R.string.title_dialog_error_internetconn),
					shadowOf(dialog).getTitle().toString());
			assertTrue(dialog.isShowing());
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// Runs whatever the OK click posted to the main looper, so isFinishing reflects the
			// click.
			shadowOf(screen.getMainLooper()).idle();
			assertTrue(screen.isFinishing());
		}
	}
}
