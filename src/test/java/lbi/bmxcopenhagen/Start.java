/*
 * Runs the full start from Bootstrap to Home as a test, prints the app name and Home's menu rows,
 * and writes a PNG of Home's window. It follows the intent Bootstrap starts rather than opening
 * Home directly. It draws in Robolectric's native graphics mode so that the picture holds real
 * pixels.
 */
package lbi.bmxcopenhagen;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;

import lbi.bmxcopenhagen.activities.Bootstrap;
import lbi.bmxcopenhagen.activities.Home;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start, run by the README's start command: launches Bootstrap as a device would,
 * follows it into Home, prints what Home shows and saves a picture of it in target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void start() throws Exception {
		Device.startGateway();
		Bootstrap splash = Robolectric.buildActivity(Bootstrap.class).setup().get();
		// launch skips open's switcher wait; the menu adapter check below is the readiness this
		// start needs.
		Home home = Device.launch(Home.class, Device.nextStarted(splash));
		Device.idleUntil(() -> home.getListAdapter() != null);

		System.out.println(home.getString(R.string.app_name) + " - Home");
		ListAdapter rows = home.getListAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			// Each row is built fresh from the adapter, whatever rows the ListView has laid out.
			View row = rows.getView(i, null, home.getListView());
			System.out.println("  " + ((TextView) row.findViewById(R.id.txt_singleItem)).getText());
		}

		// Lets the banner images arrive. This host draws no frames, so the rows' fade-in animation,
		// which starts at the first drawing, would stay at its first frame: the picture shows the
		// rows as the animation leaves them.
		for (int i = 0; i < 10; i++) {
			// The sleep gives the background image thread real time to fetch; idleFor then moves
			// the main looper's clock 100 ms ahead and runs what is due, ten times over.
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		View screen = home.getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		// The animations start only at a draw, so this first draw must come before clearAnimation,
		// or they would start on the final draw.
		screen.draw(new Canvas(picture));
		for (int i = 0; i < home.getListView().getChildCount(); i++) {
			home.getListView().getChildAt(i).clearAnimation();
		}
		screen.draw(new Canvas(picture));
		// FileOutputStream creates no directories, so target must already exist.
		try (FileOutputStream out = new FileOutputStream("target/home.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
