/*
 * Registers the device with a remote gateway. call() collects the brand, model, OS label, network
 * country, operator name and device id, and stores the country in default preferences. It then
 * builds a GET request and runs InitCall on a background AsyncTask. InitCall sends that request on
 * the shared static client and parses the XML reply. On HTTP 200 it saves response/db_id as "dbid"
 * and the current time as "lastSync". The request travels between the two only through the
 * instance field get, so call() must set it before the task runs.
 */
package lbi.bmxcopenhagen.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import novoda.mixml.XMLNode;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class CFWInit {
	private Context context;

	/**
	 * One client is shared by every instance and built once, when the class loads. The thread-safe
	 * connection manager lets background tasks from several instances use it at the same time.
	 */
	static private AbstractHttpClient client;
	static {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setStaleCheckingEnabled(params, false);
		// Both the connect timeout and the read timeout are 20 000 ms, so a stalled gateway ends
		// the task with the logged failure after about 20 s.
		HttpConnectionParams.setConnectionTimeout(params, 20 * 1000);
		HttpConnectionParams.setSoTimeout(params, 20 * 1000);
		HttpConnectionParams.setSocketBufferSize(params, 8192);

		// Don't handle redirects -- return them to the caller.
		HttpClientParams.setRedirecting(params, false);

		// Set the specified user agent and register standard protocols.
		HttpProtocolParams.setUserAgent(params, "Android");
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry
				.register(new Scheme("http", PlainSocketFactory
						.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https", SSLSocketFactory
				.getSocketFactory(), 443));

		ClientConnectionManager manager = new ThreadSafeClientConnManager(
				params, schemeRegistry);

		client = new DefaultHttpClient(manager, params);
	}
	/**
	 * Written by call() on the caller's thread and read later by InitCall. A second call() on the
	 * same instance before the first task runs replaces the request that task will send.
	 */
	private HttpGet get;
	
	private class InitCall extends AsyncTask<Void, Void, Void>{

		@Override
		protected Void doInBackground(Void... params) {
			try {
				HttpResponse res = client.execute(get);
				// Any status other than 200 is dropped silently, and this includes redirects,
				// because redirects are returned rather than followed. The stored "dbid" and
				// "lastSync" keep their old values.
				if(res != null && res.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
					// Buffering reads the whole body into memory, so the content can be parsed
					// from a repeatable stream.
					HttpEntity entity = new BufferedHttpEntity(res.getEntity());

					XMLNode node = new XMLNode();
					node.parse(entity.getContent());

					String dbid = node.path("response").path("db_id").getAsString();
					
					SharedPreferences.Editor editor = PreferenceManager
					.getDefaultSharedPreferences(context).edit();
					editor.putString("dbid", dbid);
					// "lastSync" records the time of a successful reply only, in epoch
					// milliseconds.
					editor.putLong("lastSync", System.currentTimeMillis());
					// commit() writes synchronously, which is acceptable here because this runs
					// off the main thread.
					editor.commit();

					if (entity != null) {
						entity.consumeContent();
					}
				}
			} catch (Exception e) {
				// Failures are only logged. The caller learns nothing, and the preferences stay as
				// they were.
				Log.e("CFW", "init call failed");
			}  finally {
				// Releases the connection but keeps the shared client usable for a later call.
				get.abort();
				client.getConnectionManager().closeIdleConnections(0, TimeUnit.MILLISECONDS);
			}
			return null;
		}
		
	}
	
	public void call(Context context){
		this.context = context;
		
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("task", "init"));
		

		// For example, brand "acme" and model "X1" give pl "acme X1", which is sent as "acme+X1"
		// once URL-encoded.
		String pl = Build.BRAND + " " + Build.MODEL;

		String deviceID = "";

		String sdk = "";
		TelephonyManager t = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		if(t != null)
			deviceID = t.getDeviceId();
		
		// The label comes from the running SDK level. A DONUT device sends os=Android 1.6, and any
		// level without a case here sends "NaN".
		switch (Build.VERSION.SDK_INT) {
		case Build.VERSION_CODES.BASE:
			sdk = "Android 1.0";
			break;
		case Build.VERSION_CODES.BASE_1_1:
			sdk = "Android 1.1";
			break;
		case Build.VERSION_CODES.CUPCAKE:
			sdk = "Android 1.5";
			break;
		case Build.VERSION_CODES.DONUT:
			sdk = "Android 1.6";
			break;
		case Build.VERSION_CODES.ECLAIR_0_1:
			sdk = "Android 2.0";
			break;
		case Build.VERSION_CODES.ECLAIR_MR1:
			sdk = "Android 2.1";
			break;
		case Build.VERSION_CODES.CUR_DEVELOPMENT:
			sdk = "Android dev";
			break;
		default:
			sdk = "NaN";
			break;
		}
		
		nvps.add(new BasicNameValuePair("country", t.getNetworkCountryIso()));
		nvps.add(new BasicNameValuePair("pl", pl));
		nvps.add(new BasicNameValuePair("os", sdk));
		nvps.add(new BasicNameValuePair("nn", t.getNetworkOperatorName()));
		nvps.add(new BasicNameValuePair("di", deviceID));
		
		// The country is saved right away on the caller's thread, before any network traffic, so
		// it is stored even when the request later fails.
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putString("country", t.getNetworkCountryIso());
		editor.commit();
		
		try {
			// The query string is encoded as UTF-8 in insertion order, starting with task=init and
			// ending with di.
			get = new HttpGet(URIUtils.createURI("http", "init.example", 80,
					"gw/xml.php", URLEncodedUtils.format(nvps, "UTF-8"), null));
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		// execute() returns at once. Results reach the rest of the app only through the default
		// SharedPreferences.
		new InitCall().execute();
	}
}
