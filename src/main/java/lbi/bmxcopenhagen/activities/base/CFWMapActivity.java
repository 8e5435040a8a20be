/*
 * Base screen for map views that runs a single content provider query for the subclass's task on
 * creation, with a spinning loader over a random wallpaper until the result arrives. The inner
 * CFWCall handler stops the loader, flips the switcher back and passes the cursor to onResponse,
 * or calls onError if the cursor is null. With no network the query is skipped, and a dialog
 * closes the screen.
 */
package lbi.bmxcopenhagen.activities.base;

import android.app.AlertDialog;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.location.LocationListener;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.google.android.maps.MapActivity;

import lbi.bmxcopenhagen.R;
import lbi.bmxcopenhagen.Utils;
import lbi.bmxcopenhagen.interfaces.CFWInterface;
import lbi.bmxcopenhagen.views.CustomProgressLoader;

public abstract class CFWMapActivity extends MapActivity implements
		CFWInterface, LocationListener {

	private static final String TAG = "CFWMapActivity";
	private CustomProgressLoader pBar;
	private CFWCall call;
	private SharedPreferences pref;
	private ViewSwitcher switcher;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		super.onCreate(savedInstanceState);
		// The custom title has to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.map);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		((TextView) findViewById(R.id.title)).setText("LOADING");
		pBar = (CustomProgressLoader) findViewById(R.id.progress_loader);
		switcher = (ViewSwitcher) findViewById(R.id.switcher);
		Utils utils = new Utils(this);
		findViewById(R.id.loading_image_layout).setBackgroundDrawable(
				utils.getRandomWallpaper());
		call = new CFWCall(getContentResolver());
		// Shows the loading side; onQueryComplete flips back to the map.
		switcher.showNext();
		pBar.setVisibility(View.VISIBLE);
		pBar.setBackgroundResource(R.drawable.loading);
		pBar.startRotationAnimation(300);
		pref = PreferenceManager.getDefaultSharedPreferences(this);

		if (isNetworkAvailable()) {
			Uri data = Uri.parse("content://lbi.bmxcopenhagen/" + getTaskID());
			// The parameters carry only db_id, the selection and country, with no date or age; for
			// example "&db_id=7&a=b&country=uk".
			call.startQuery(getTaskID(), null, data, null,
					"&db_id=" + pref.getString("dbid", "") + "&"
							+ getSelection() + "&country="
							+ pref.getString("country", "uk"), // parameters
					getSelectionArg(), null);
		} else {
			noNetworkDialog().show();
		}

	}

	/**
	 * Returns true as soon as any network reports CONNECTED, and false if the service, the network
	 * array or a connection is missing.
	 */
	public boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] info;
		if (cm == null) {
			Log.e(TAG, "Could not obtain system service");
		} else {
			info = cm.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						Log.i(TAG, "Internet connection is available");
						return true;
					}
				}
			}
		}
		Log.e(TAG, "Internet connection is unavailable");
		return false;
	}

	private AlertDialog noNetworkDialog() {
		return new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setTitle(R.string.title_dialog_error_internetconn)
				.setMessage(R.string.txt_dialog_error_internetconn)
				.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							// Cancelling the dialog also finishes the activity, so the user cannot
							// stay on a map that has no data.
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
								finish();
							}
						}).create();
	}

	private class CFWCall extends AsyncQueryHandler {

		public CFWCall(ContentResolver cr) {
			super(cr);
		}

		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			pBar.stopRotationAnimation();
			switcher.showNext();
			super.onQueryComplete(token, cookie, cursor);
			// Unlike the list screen, a cursor with zero rows still goes to onResponse, and
			// exceptions from the handlers are not caught.
			if (cursor != null) {
				CFWMapActivity.this.onResponse(cursor);
			} else {
				CFWMapActivity.this.onError(new IllegalStateException(
						"cursor is empty"));
			}

		}
	}

}
