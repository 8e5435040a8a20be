/*
 * Helpers that drive the app under Robolectric the way a user and the system would. They start
 * GatewayServer, launch activities from intents resolved through the package manager, and read the
 * requests GatewayServer recorded. Most waits go through idleUntil, which alternates idling the
 * main looper with short sleeps so that background threads can post their results. follow chains
 * nextStarted and open: it takes the next intent an activity started, resolves its class, launches
 * it and waits for the new screen to settle.
 */
package lbi.bmxcopenhagen;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.ViewSwitcher;

import java.util.Map;
import java.util.function.BooleanSupplier;

import gateway.GatewayServer;

import lbi.bmxcopenhagen.activities.Home;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The host's part, as a device does it: the gateway stand-in running, screens started from the
 * intents the app builds, and the main looper run while the app's background work finishes.
 */
public final class Device {
	private Device() {
	}

	public static void startGateway() throws Exception {
		GatewayServer.start();
	}

	/** Takes the device off every network. */
	public static void disconnect() {
		// Clears the shadowed network list, then registers mobile and wifi as DISCONNECTED, so a
		// lookup by type finds a disconnected entry rather than none.
		ShadowConnectivityManager networks = shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE));
		networks.clearAllNetworks();
		for (int type : new int[] { ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI }) {
			networks.setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
					type, 0, true, NetworkInfo.State.DISCONNECTED));
		}
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	public static void idleUntil(BooleanSupplier condition) {
		// The deadline is checked only after the condition fails, so a condition that is already
		// true always passes. Each round sleeps 20 ms so that worker threads can make progress,
		// and a timeout or an interrupt ends the test with an AssertionError.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out waiting for the app", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Starts the activity and lets it create. */
	public static <T extends Activity> T launch(Class<T> type, Intent intent) {
		// setup runs create, start, postCreate, resume and visible in one call.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Starts the screen the system resolves the intent to, and waits for its query's answer. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T open(Intent intent) {
		T activity = (T) launch(target(intent), intent);
		idleUntil(() -> {
			ViewSwitcher switcher = activity.findViewById(R.id.switcher);
			// Settles when the screen has no switcher, shows the switcher's first child, or is
			// finishing.
			return switcher == null || switcher.getDisplayedChild() == 0 || activity.isFinishing();
		});
		return activity;
	}

	/** The activity class that the package manager resolves the intent to. */
	public static Class<? extends Activity> target(Intent intent) {
		// Resolution goes through the manifest, so the intent must match a declared activity, or
		// the assertion fails.
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
		assertNotNull("no activity for " + intent, info);
		try {
			return Class.forName(info.activityInfo.name).asSubclass(Activity.class);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Waits for the next intent the activity starts. */
	public static Intent nextStarted(Activity activity) {
		// The one-element array lets the lambda keep the intent it took. getNextStartedActivity
		// removes each intent it returns, so successive calls yield successive intents.
		final Intent[] next = new Intent[1];
		idleUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Opens the screen that the activity starts next. */
	public static <T extends Activity> T follow(Activity from) {
		return open(nextStarted(from));
	}

	/** Opens Home, as the start does, and waits for its menu. */
	public static Home home() throws Exception {
		startGateway();
		Home home = open(new Intent(RuntimeEnvironment.getApplication(), Home.class));
		// open can return before the menu adapter is set, so this waits for it as well.
		idleUntil(() -> home.getListAdapter() != null);
		return home;
	}

	/** Taps a row of a list screen. */
	public static void tapRow(ListActivity list, int position) {
		shadowOf(list.getListView()).performItemClick(position);
	}

	/** The last request the gateway had for the task, or null. */
	public static Map<String, String> lastRequest(String task) {
		synchronized (GatewayServer.requests) {
			// Walks the list backwards so the newest matching request wins, holding the list's own
			// lock while reading.
			for (int i = GatewayServer.requests.size() - 1; i >= 0; i--) {
				if (task.equals(GatewayServer.requests.get(i).get("task"))) {
					return GatewayServer.requests.get(i);
				}
			}
		}
		return null;
	}
}
