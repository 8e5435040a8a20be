/*
 * Runs at startup. It locks the screen to portrait, shows a loading image under a custom title
 * bar, wipes the default shared preferences and starts location updates. call() builds an init GET
 * request from device details and stores the network country, then hands the request to InitCall
 * on a background thread. InitCall saves the returned db_id and a sync time, opens Home and
 * finishes this activity whatever the outcome, and afterwards requests the banners. The request
 * field is shared between call() and InitCall, so call() must run before the task executes.
 */
package lbi.bmxcopenhagen.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import lbi.bmxcopenhagen.CustomHttpClient;
import lbi.bmxcopenhagen.R;
import lbi.bmxcopenhagen.Utils;

import novoda.mixml.XMLNode;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.message.BasicNameValuePair;

public class Bootstrap extends Activity {
	/**
	 * Shared client from CustomHttpClient.getInstance; InitCall executes the request on it and
	 * then closes its idle connections.
	 */
	CustomHttpClient client;

	private Context context;
	private SharedPreferences.Editor prefEditor;
	private SharedPreferences sharedPrefs;
	private Utils utils;
	private LocationListener listener;
	private List<String> providers;
	private LocationManager locationManager;
	/**
	 * Built in call() and executed, then aborted, by InitCall.
	 */
	private HttpGet get;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		client = CustomHttpClient.getInstance(this);
		// sets its rotation to portrait
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// requests a custom title bar for the window
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		// displays the image
		setContentView(R.layout.loading_image);
		// Clears every default preference on each start, so dbid, lastSync and country from
		// earlier runs are gone until this run writes them again; call() runs later, so its
		// country value survives.
		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		prefEditor = sharedPrefs.edit();
		prefEditor.clear();
		prefEditor.commit();
		// instantiation of utility class
		utils = new Utils(this);
		// requestWindowFeature had to come before setContentView; the title layout is then
		// attached so its views can be looked up below.
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title);
	    
		// Basic title layout
		findViewById(R.id.title).setVisibility(View.GONE);
		findViewById(R.id.title_image2).setVisibility(View.GONE);
		findViewById(R.id.title_image1).setVisibility(View.VISIBLE);

		((TextView) findViewById(R.id.title)).setText("Loading");
		findViewById(R.id.title).setVisibility(View.GONE);
		// gets the info
		call(getBaseContext());
		// Every provider gets updates with zero minimum time and distance; onPause removes them
		// again.
		listener = Utils.getLocationListener(this);
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		providers = locationManager.getAllProviders();
		for (String p : providers) {
			locationManager.requestLocationUpdates(p, 0, 0, listener);
		}
	}

	/**
	 * Requests the banners. InitCall calls it once the init request has ended, so a stored dbid
	 * goes with it.
	 * 
	 * @see Utils#additionalCall
	 */
	public void getBanners() {
		utils.additionalCall(1, "", null);
	}

	/**
	 * makes the call to get data from the wrapper, specifically the db_id. This is
	 * done by calling the init task
	 * 
	 * @param baseContext
	 */
	public void call(Context baseContext) {
		// Kept for InitCall, which opens the default preferences through it.
		context = baseContext;
		final List<NameValuePair> li = new ArrayList<NameValuePair>();
		li.add(new BasicNameValuePair("task", "init"));
		// Brand and model joined by one space, e.g. brand X and model Y give "X Y".
		String pl = Build.BRAND + " " + Build.MODEL;
		String os = "";
		TelephonyManager tm = (TelephonyManager) baseContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		String di = "";
		// di stays an empty string when no telephony service is returned.
		if (tm != null) {
			di = tm.getDeviceId();
		}
		// Maps the SDK level to a label; any level not listed here sends "NaN".
		switch (Build.VERSION.SDK_INT) {
		case Build.VERSION_CODES.CUR_DEVELOPMENT:
			os = "Android dev";
			break;
		case Build.VERSION_CODES.BASE:
			os = "Android 1.0";
			break;
		case Build.VERSION_CODES.BASE_1_1:
			os = "Android 1.1";
			break;
		case Build.VERSION_CODES.CUPCAKE:
			os = "Android 1.5";
			break;
		case Build.VERSION_CODES.DONUT:
			os = "Android 1.6";
			break;
		case Build.VERSION_CODES.ECLAIR_0_1:
			os = "Android 2.0";
			break;
		case Build.VERSION_CODES.ECLAIR_MR1:
			os = "Android 2.1";
			break;
		case Build.VERSION_CODES.FROYO:
			os = "Android 2.2";
			break;
		case Build.VERSION_CODES.GINGERBREAD:
			os = "Android 2.3";
			break;
		default:
			os = "NaN";
		}
		// Query pairs go out in this order: task, country, pl, os, nn, di.
		li.add(new BasicNameValuePair("country", tm.getNetworkCountryIso()));

		li.add(new BasicNameValuePair("pl", pl));
		li.add(new BasicNameValuePair("os", os));
		li.add(new BasicNameValuePair("nn", tm.getNetworkOperatorName()));
		li.add(new BasicNameValuePair("di", di));
		SharedPreferences country = PreferenceManager
				.getDefaultSharedPreferences(baseContext);
		SharedPreferences.Editor ce = country.edit();
		// The network country ISO code is also saved under the country preference.
		ce.putString("country", tm.getNetworkCountryIso());
		ce.commit();

		try {
			// The pairs are URL-encoded as UTF-8 into the query string of an HTTP GET on port 80
			// for gw/xml.php.
			get = new HttpGet(URIUtils.createURI("http", "api.example", 80,
					"gw/xml.php", URLEncodedUtils.format(li, "UTF-8"), null));

		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		// The request runs off the main thread; this method returns at once.
		new InitCall().execute();

	}

	/**
	 * Stops the location updates when the activity is paused
	 */
	@Override
	public void onPause() {
		super.onPause();
		locationManager.removeUpdates(listener);

	}

	private class InitCall extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(final Void... params) {
			try {
				HttpResponse info;
				info = client.execute(get);
				// Only a non-null 200 response is parsed; any other status stores nothing but
				// still reaches finally.
				if (info != null && info.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

					// Buffering reads the whole body into memory before the XML is parsed from it.
					HttpEntity entity = new BufferedHttpEntity(info.getEntity());

					final XMLNode xml = new XMLNode();
					xml.parse(entity.getContent());
					// The text at response/db_id is stored as dbid, with lastSync set to the
					// current time in milliseconds.
					String r = xml.path("response").path("db_id")
							.getAsString();
					SharedPreferences.Editor editor = PreferenceManager
							.getDefaultSharedPreferences(context).edit();
					editor.putString("dbid", r);
					editor.putLong("lastSync", System.currentTimeMillis());
					editor.commit();
					if (entity != null) {
						entity.consumeContent();
					}
				}
			} catch (Exception e) {
				// Any failure, including a parse error, is only logged, and startup carries on.
				Log.e("CFW", "init call failed");
			}finally{
				// This runs on every outcome. It releases the request's connection and closes the
				// idle ones, leaving the shared client usable for a later start, then opens Home and
				// closes this activity.
				get.abort();
				client.getConnectionManager().closeIdleConnections(0, TimeUnit.MILLISECONDS);
				startActivity(new Intent(Bootstrap.this, Home.class));
				Bootstrap.this.finish();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the UI thread after doInBackground returns, so after finally has already
			// started Home and finished this activity.
			getBanners();
		}

	}
}
