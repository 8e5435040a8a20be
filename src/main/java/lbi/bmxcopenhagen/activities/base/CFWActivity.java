/*
 * Base activity that runs one content-provider query per screen and hands the result to the
 * subclass through the CFWInterface callbacks. onCreate builds the layout with a custom title, a
 * random wallpaper and a rotating loader. If any network is connected, it then starts an
 * asynchronous query on a content URI ending in the task id, with a selection joining db_id, the
 * subclass's getSelection text and country. When the query completes, CFWCall stops the loader and
 * calls onResponse or onError. A missing network or any failure ends in a dialog whose OK button
 * finishes the activity.
 */
package lbi.bmxcopenhagen.activities.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import lbi.bmxcopenhagen.Constants;
import lbi.bmxcopenhagen.R;
import lbi.bmxcopenhagen.Utils;
import lbi.bmxcopenhagen.interfaces.CFWInterface;
import lbi.bmxcopenhagen.views.CustomProgressLoader;

public abstract class CFWActivity extends Activity implements CFWInterface {
	private static final String TAG = "CFWActivity";
	private CustomProgressLoader pBar;
	private ScrollView scrollView;
	private ViewSwitcher switcher;
	private ImageView banner;
	private BitmapDrawable background;
	private CFWCall call;
	private SharedPreferences pref;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        // requestWindowFeature must precede setContentView and setFeatureInt must follow it;
        // requesting a feature after content is set throws.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.main);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
        ((TextView)findViewById(R.id.title)).setText("Loading");
        pBar = (CustomProgressLoader)findViewById(R.id.progress_loader);
        Utils u = new Utils(this);
        banner = (ImageView)findViewById(R.id.image_banner);
        background = u.getRandomWallpaper();
        findViewById(R.id.loading_image_layout).setBackgroundDrawable(background);
        
        switcher = (ViewSwitcher) findViewById(R.id.switcher);
        scrollView = (ScrollView)findViewById(R.id.scroll);
        call = new CFWCall(getContentResolver());
        // Advances the switcher once here and once more in onQueryComplete, so the view shown
        // while the query runs differs from the one shown after it.
        switcher.showNext();
        
        findViewById(R.id.image_banner).setVisibility(View.GONE);
        pBar.setVisibility(View.VISIBLE);
        pBar.setBackgroundResource(R.drawable.loading);
        pBar.startRotationAnimation(300);
        
        pref = PreferenceManager.getDefaultSharedPreferences(this);
        // getTaskID serves both as the query token and as the last path segment of the URI.
        if(isNetworkAvailable()){
	        // Example: dbid "7", getSelection "q=x" and no stored country give
	        // "&db_id=7&q=x&country=uk".
	        call.startQuery(getTaskID(), null, Uri.parse("content://lbi.bmxcopenhagen/" + getTaskID()), null,
    				 "&db_id="+pref.getString("dbid", "")+"&"+this.getSelection()+"&country="+pref.getString("country", "uk"), this.getSelectionArg(), null);	        	
        }
        else{
        	// No query is started without a connection; the dialog's OK button closes this
        	// activity.
        	noNetworkDialog().show();
        }
    }
	
	/**
	 * A ScrollView hosts a single direct child, so the old content is removed before the new
	 * layout is added.
	 */
	public void setView(LinearLayout view){
		scrollView.removeAllViews();
        scrollView.addView(view);
        scrollView.invalidate();
	}
	
	public void setView(RelativeLayout view){
		scrollView.removeAllViews();
        scrollView.addView(view);
        scrollView.invalidate();
	}
	
	/**
	 * Method to check if the phones connectivities are on.
	 * @return t/f if connections are possible
	 */
	public boolean isNetworkAvailable() {
		// Returns true when any network reports CONNECTED; a missing service or a null info array
		// counts as offline.
		ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			Log.e(TAG, "Could not obtain system service");
		} else {
			NetworkInfo[] info = cm.getAllNetworkInfo();
			if (info != null)
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						Log.i(TAG, "Internet connection is available");
						return true;
					}
				}
		}
		Log.e(TAG, "Internet connection is unavailable");
		return false;
	}
	
	private AlertDialog noNetworkDialog(){
		return 
        new AlertDialog.Builder(CFWActivity.this)
            .setIcon(android.R.drawable.ic_dialog_info)
            .setTitle(R.string.title_dialog_error_internetconn)
            .setMessage(R.string.txt_dialog_error_internetconn)
            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
					CFWActivity.this.finish();
				}
			})
            .create();
	}
	
	/**
	 * Callbacks run on the thread that created the handler, the UI thread here, so they may update
	 * views directly.
	 */
	private class CFWCall extends AsyncQueryHandler {
		public CFWCall(ContentResolver cr) {
			super(cr);
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor c) {
			pBar.stopRotationAnimation();
			switcher.showNext();
			banner.setVisibility(View.VISIBLE);
			banner.setTag(Constants.TOP_LOGO_URL);
			try {
				// Routing: a cursor with rows goes to onResponse; an empty or null cursor goes to
				// onResponse(null) only when the intent's "id" extra is -100, and otherwise to
				// onError.
				super.onQueryComplete(token, cookie, c);
				if (c != null && c.getCount() > 0) {
					onResponse(c);
				} else if(getIntent().getExtras().getInt("id") == -100) {
					onResponse(null);
				} else {
					onError(new IllegalStateException("cursor is empty"));
				}
			} catch (Exception e) {
				// Exceptions thrown by the subclass callbacks land here too and are reported with
				// the no-network dialog, which finishes the activity.
				e.printStackTrace();
				Log.e(this.getClass().getSimpleName(), "Error = " + e.getCause());
				noNetworkDialog().show();
			}
		}
	}
}
