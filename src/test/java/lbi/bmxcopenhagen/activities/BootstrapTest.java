/*
 * Checks Bootstrap's whole start in one test. It must start Home and finish, send an init request
 * carrying pl, os and di, and store the device id and country from the answer. It must then send a
 * task 1 request with that id. The test also feeds a GPS fix and checks that a second start still
 * works.
 */
package lbi.bmxcopenhagen.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;

import java.util.Map;

import lbi.bmxcopenhagen.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BootstrapTest {
	@Test
	public void startRegistersTheDeviceAsksForBannersListensForLocationAndOpensHome() throws Exception {
		Device.startGateway();
		Bootstrap splash = Robolectric.buildActivity(Bootstrap.class).setup().get();
		Intent home = Device.nextStarted(splash);
		assertEquals(Home.class, Device.target(home));
		assertTrue(splash.isFinishing());

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(splash);
		Map<String, String> init = Device.lastRequest("init");
		assertNotNull(init);
		assertTrue(init.containsKey("pl") && init.containsKey("os") && init.containsKey("di"));
		assertTrue(prefs.getString("dbid", "").matches("\\d+"));
		assertEquals(init.get("country"), prefs.getString("country", null));
		// Task 1 can arrive after the splash has finished, so it is awaited; its db_id must equal
		// the stored id, which ties the two requests together.
		Device.idleUntil(() -> Device.lastRequest("1") != null
				&& prefs.getString("dbid", "").equals(Device.lastRequest("1").get("db_id")));

		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(55.67);
		fix.setLongitude(12.56);
		// Only a listener registered on this LocationManager receives the fix, so the stored lat
		// shows that Bootstrap left one in place.
		shadowOf((LocationManager) splash.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		Device.idleUntil(() -> prefs.contains("lat"));
		assertEquals("55.67", prefs.getString("lat", null));
		assertEquals("12.56", prefs.getString("lon", null));

		// A second start must still reach Home; nextStarted fails by timeout otherwise.
		Bootstrap again = Robolectric.buildActivity(Bootstrap.class).setup().get();
		Device.nextStarted(again);
		assertTrue(prefs.getString("dbid", "").matches("\\d+"));
	}
}
