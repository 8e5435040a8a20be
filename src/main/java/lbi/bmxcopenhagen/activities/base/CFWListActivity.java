/*
 * Base screen for list views that load their rows through a content provider query built from the
 * subclass's task ID, selection and saved preferences, with a spinning loader shown until the
 * asynchronous result arrives. onCreate sets up the title, wallpaper and loader, then either
 * starts the query at once or, for the home list, asks Utils for banners first. The AdditionalCall
 * callbacks error and finished both lead on to execCall. The inner CFWCall handler hides the
 * loader, shows the top logo and hands the cursor to the subclass's onResponse or onError. When
 * banners are present, finished also fills the gallery and sends taps to a details screen or a
 * browser.
 */
package lbi.bmxcopenhagen.activities.base;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import java.util.List;

import lbi.bmxcopenhagen.ClientServerAPI.CallNo;
import lbi.bmxcopenhagen.Constants;
import lbi.bmxcopenhagen.ImageLoader;
import lbi.bmxcopenhagen.R;
import lbi.bmxcopenhagen.Utils;
import lbi.bmxcopenhagen.activities.DetailsActivity;
import lbi.bmxcopenhagen.adapters.ImageAdapter;
import lbi.bmxcopenhagen.interfaces.AdditionalCall;
import lbi.bmxcopenhagen.interfaces.CFWInterface;
import lbi.bmxcopenhagen.views.CustomProgressLoader;

import novoda.mixml.XMLNode;

public abstract class CFWListActivity extends ListActivity implements
		CFWInterface, AdditionalCall {

	private static final String TAG = CFWListActivity.class.getSimpleName();
	private CustomProgressLoader pBar;
	private CFWCall call;
	private SharedPreferences pref;
	private XMLNode node;
	private Button bottomButton;
	private ViewSwitcher switcher;
	private ImageView banner;
	/**
	 * One random wallpaper drawable, set on both the loading layout and the list container.
	 */
	private BitmapDrawable background;
	private Gallery gallery;
	private List<XMLNode> bannerList;
	private Utils utils;
	/**
	 * Holds what additionalCall returned for the banner request; onCreate reads it before any
	 * assignment, so on a new instance the home-list check sees false.
	 */
	private boolean flag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// A custom title must be requested before setContentView, and its layout is applied with
		// setFeatureInt only after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.list);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		((TextView) findViewById(R.id.title)).setText("Loading");
		utils = new Utils(this, this);
		background = utils.getRandomWallpaper();
		banner = (ImageView) findViewById(R.id.image_banner);
		findViewById(R.id.loading_image_layout).setBackgroundDrawable(
				background);
		getLayout().setBackgroundDrawable(background);
		switcher = (ViewSwitcher) findViewById(R.id.switcher);

		// The handler must exist before execCall runs, both here and when finished or error
		// triggers it later.
		call = new CFWCall(getContentResolver());

		pBar = (CustomProgressLoader) findViewById(R.id.progress_loader);
		pBar.setVisibility(View.VISIBLE);
		pBar.setBackgroundResource(R.drawable.loading);
		pBar.startRotationAnimation(300);

		// Flips the switcher to the loading side; onQueryComplete calls showNext again to flip
		// back.
		switcher.showNext();
		// The banner stays hidden until the query completes and onQueryComplete makes it visible.
		findViewById(R.id.image_banner).setVisibility(View.GONE);

		setGallery((Gallery) findViewById(R.id.banner_gallery));
		// execCall reads dbid and country from these preferences, so they are loaded before either
		// branch below can start it.
		pref = PreferenceManager.getDefaultSharedPreferences(this);
		
		// Task 2 loads the banners first; the main query runs once they arrive
		if (getTaskID() == CallNo._HOME_LIST_ && !flag)
		{
			// Task 2 starts the banner call here. finished() or error() then starts the main query,
			// and finished() builds the gallery.
			flag = utils.additionalCall(1, "", null);
		} else
		{
			execCall();
		}

		// Each row fades in over 50 ms while sliding down 100 ms from one row height above; the
		// set lasts 100 ms, so a delay of 0.5 starts each row 50 ms after the one before it.
		AnimationSet animationSet = new AnimationSet(true);
		Animation aniFadeIn = new AlphaAnimation(0.0f, 1.0f);
		aniFadeIn.setDuration(50);
		animationSet.addAnimation(aniFadeIn);
		Animation aniSlide = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, -1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		aniSlide.setDuration(100);
		animationSet.addAnimation(aniSlide);
		LayoutAnimationController controller = new LayoutAnimationController(
				animationSet, 0.5f);
		ListView listView = getListView();
		listView.setLayoutAnimation(controller);
		bottomButton = (Button) findViewById(R.id.bottom_bar_button);
		utils.setChangingBanner((ImageView) findViewById(R.id.image_banner),
				this);
	}

	private void execCall() {
		if (isNetworkAvailable()) {

			Uri data = Uri.parse("content://lbi.bmxcopenhagen/" + getTaskID());
			// Only the round task also appends the age extra.
			if (getTaskID() == CallNo._ROUND) {
				call.startQuery(getTaskID(),
						null,
						data,
						null,
						"&db_id=" + pref.getString("dbid", "") + "&"
								+ getSelection() + "&country="
								+ pref.getString("country", "uk") + "&"
								+ getIntent().getStringExtra("date") + "&"
								+ getIntent().getStringExtra("age"), // parameters
						getSelectionArg(), null);
			} else {
				call.startQuery(
						getTaskID(),
						null,
						data,
						null,
						"&db_id=" + pref.getString("dbid", "") + "&"
								+ getSelection() + "&country="
								+ pref.getString("country", "uk") + "&"
								+ getIntent().getStringExtra("date"), // parameters
						getSelectionArg(), null);
			}
		} else {
			// With no connection the query is never started; the dialog's OK button closes the
			// activity.
			noNetworkDialog().show();
		}
	}

	protected Button getBottomButton() {
		return bottomButton;
	}

	/**
	 * Returns true as soon as any network reports CONNECTED; it returns false when the service is
	 * missing, the array is null or no network is connected.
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
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
								finish();
							}
						}).create();
	}

	/**
	 * AsyncQueryHandler runs the query off the main thread and delivers onQueryComplete on the
	 * thread that created it, here the UI thread.
	 */
	private class CFWCall extends AsyncQueryHandler {

		public CFWCall(ContentResolver cr) {
			super(cr);
		}

		/**
		 * The loading UI is torn down before the result is handed over, so the subclass's handlers
		 * run with the list already visible.
		 */
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			pBar.stopRotationAnimation();
			banner.setVisibility(View.VISIBLE);
			banner.setTag(Constants.TOP_LOGO_URL);
			(new ImageLoader(CFWListActivity.this)).DisplayImage(
					Constants.TOP_LOGO_URL, CFWListActivity.this, banner);
			switcher.showNext();
			super.onQueryComplete(token, cookie, cursor);
			try {
				// A null cursor and a cursor with zero rows are both reported through onError.
				if (cursor != null && cursor.getCount() > 0) {
					CFWListActivity.this.onResponse(cursor);
				} else {
					CFWListActivity.this.onError(new IllegalStateException(
							"cursor is empty"));
				}
			} catch (NullPointerException e) {
				Log.e(getClass().getSimpleName(), "Something went wrong");
			} catch (IllegalArgumentException e) {
				Log.e("CFWList", e.getMessage());
			}

		}
	}

	public void setGallery(Gallery gallery) {
		this.gallery = gallery;
	}

	public Gallery getGallery() {
		return gallery;
	}

	/**
	 * Looked up by ID on every call.
	 */
	public LinearLayout getLayout() {
		return (LinearLayout) findViewById(R.id.container_home);
	}

	@Override
	public void error() {
		// No banners arrived; the main query still runs.
		execCall();
	}

	@Override
	public void finished(Cursor cursor) {
		// The banner cursor carries the parsed XML in its extras under "response", and the banner
		// items are read from response/banner/banner_item.
		node = (XMLNode) cursor.getExtras().getSerializable("response");

		bannerList = node.path("response").path("banner")
				.getAsList("banner_item");

		// The main query starts here whether or not any banners were found.
		execCall();
		if (bannerList != null) {
			Log.i(Utils.class.getSimpleName(), cursor.getCount() + "-" + "interface");
			// The cursor is kept in a static field so the adapter and other screens read the same
			// banner rows.
			Constants.bannerCursor = cursor;
			try {
				Constants.TOP_LOGO_URL = node.path("response").path("topLogoURL").getAsString();
			} catch (NullPointerException e) {
				// If the logo path is absent the URL falls back to an empty string.
				Constants.TOP_LOGO_URL = "";
			}
			// Binds each row's image column to the image view in the item layout.
			final String[] fromColumns = { "image" };
			final int[] toLayoutIDs = { R.id.image };

			final ImageAdapter adapter = new ImageAdapter(this,
					R.layout.image_adapter_item, Constants.bannerCursor,
					fromColumns, toLayoutIDs);

			getGallery().setAdapter(adapter);
			getGallery().setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					// The adapter returns its cursor moved to the tapped row.
					Cursor c = (Cursor) adapter.getItem(position);
					String viewId = c.getString(c
							.getColumnIndex("viewID"));
					String bannerId = c.getString(c
							.getColumnIndex("_id"));

					String params = "viewID=" + viewId + "&" + "bannerID="
							+ bannerId;

					// The click is reported before any navigation happens.
					utils.additionalCall(CallNo._BANNER_CLICK, params, null);

					for (int i = 0; i < c.getColumnNames().length; i++) {
						Log.i("CFWList", c.getColumnNames()[i]);
					}

					String dataId = "";
					try {
						// dataID is taken from the XML list at the same index as the tapped cursor
						// row; any failure leaves it empty.
						dataId = bannerList.get(position).path("dataID")
								.getAsString();
					} catch (Exception e) {

					}

					String url = "";
					try {
						url = c.getString(c
								.getColumnIndex("url"));
					} catch (Exception e) {

					}

					Log.i("CFWList", "Url =" + url + " DataID = " + dataId);
					// A non-empty dataID wins and opens the details screen; otherwise a non-empty
					// url opens in a browser, and with neither the tap does nothing. A dataID that
					// is not numeric makes parseInt throw NumberFormatException.
					if (dataId != null && !dataId.equals("")) {
						Intent intent = new Intent(CFWListActivity.this,
								DetailsActivity.class);

						Log.i("CFWListActivity", "Data id = " + dataId);
						intent.putExtra("dataID", Integer.parseInt(dataId));
						intent.putExtra("task", CallNo._DETAILS);
						startActivity(intent);
					} else if (url != null && !url.equals("")) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(url));
						startActivity(intent);
					}

				}
			});
		}
	}
}
