/*
 * Tests library classes on their own without opening screens: the init call, the progress loader,
 * the location listener, the network checks and the additional call. Each test starts
 * GatewayServer in setUp. It then checks what the code wrote to the default shared preferences or
 * what GatewayServer recorded, waiting for asynchronous results with Device.idleUntil.
 */
package lbi.bmxcopenhagen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.Location;
import android.preference.PreferenceManager;

import lbi.bmxcopenhagen.interfaces.AdditionalCall;
import lbi.bmxcopenhagen.net.CFWInit;
import lbi.bmxcopenhagen.views.CustomProgressLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
	private Application app;
	private SharedPreferences prefs;

	@Before
	public void setUp() throws Exception {
		Device.startGateway();
		app = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
	}

	@Test
	public void initCallStoresTheDeviceId() {
		new CFWInit().call(app);
		Device.idleUntil(() -> prefs.contains("dbid"));
		assertTrue(prefs.getString("dbid", "").matches("\\d+"));
		assertTrue(prefs.getLong("lastSync", 0) > 0);
		// The stored country must equal the one the init request sent.
		assertEquals(Device.lastRequest("init").get("country"), prefs.getString("country", null));

		// After the prefs are cleared, a second init must store an id again.
		prefs.edit().clear().commit();
		new CFWInit().call(app);
		Device.idleUntil(() -> prefs.contains("dbid"));
	}

	@Test
	public void progressLoaderStartsAgainAfterDismiss() {
		CustomProgressLoader loader = new CustomProgressLoader(app);
		loader.setAnimationDrawables(new int[] { R.drawable.loading });
		loader.startAnimation();
		// Dismissing and then starting again checks that the loader restarts; the wait shows that
		// a drawable is set after the second start.
		loader.dismiss();
		loader.startAnimation();
		Device.idleUntil(() -> loader.getDrawable() != null);
		loader.dismiss();
	}

	@Test
	public void locationListenerStoresTheFix() {
		Location fix = new Location("network");
		fix.setLatitude(55.5);
		fix.setLongitude(12.25);
		Utils.getLocationListener(app).onLocationChanged(fix);
		// The listener stores coordinates as strings, so 55.5 reads back as "55.5".
		assertEquals("55.5", prefs.getString(Constants.LAT, null));
		assertEquals("12.25", prefs.getString(Constants.LON, null));
	}

	@Test
	public void networkChecksFollowTheConnections() {
		CustomHttpClient client = CustomHttpClient.getInstance(app);
		// getInstance returns the same client on every call.
		assertSame(client, CustomHttpClient.getInstance(app));
		assertTrue(Utils.isNetworkAvailable(app));
		assertTrue(client.isNetworkConnected());

		// After disconnect, both checks must report no network, following the shadowed
		// connectivity state.
		Device.disconnect();
		assertFalse(Utils.isNetworkAvailable(app));
		assertFalse(client.isNetworkConnected());
	}

	@Test
	public void additionalCallHandsRowsOrAnErrorToItsCallback() {
		// One-element arrays let the anonymous callback write results for the test to read; -1
		// means no answer yet, since any real count is zero or more.
		final int[] rows = { -1 };
		final boolean[] failed = { false };
		AdditionalCall callback = new AdditionalCall() {
			public void error() {
				failed[0] = true;
			}

			public void finished(Cursor cursor) {
				rows[0] = cursor.getCount();
			}
		};
		// These prefs feed the request: db_id and country must come from them, and viewID=3 from
		// the query string is sent as its own parameter.
		prefs.edit().putString("dbid", "42").putString("country", "dk").commit();
		new Utils(app, callback).additionalCall(1, "viewID=3", null);
		Device.idleUntil(() -> rows[0] >= 0);
		assertEquals(2, rows[0]);
		assertEquals("42", Device.lastRequest("1").get("db_id"));
		assertEquals("dk", Device.lastRequest("1").get("country"));
		assertEquals("3", Device.lastRequest("1").get("viewID"));

		// An unknown dataID must end in error() rather than finished.
		new Utils(app, callback).additionalCall(5, "dataID=999999", null);
		Device.idleUntil(() -> failed[0]);
	}
}
