/*
 * Stand-in for the novoda.rest library, which no registry serves: a small working replacement
 * written from this app's callers. A content provider that turns each call into an HTTP request
 * (getRequest), runs it with an Apache HttpClient and hands the response to the handler that the
 * subclass gives for that kind of call.
 */
package novoda.rest;

import android.content.ContentValues;
import android.database.AbstractCursor;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;

public abstract class DefaultRESTProvider extends RESTProvider {
	private static final String TAG = "RESTProvider";

	private final HttpClient client = new DefaultHttpClient();

	public abstract HttpUriRequest getRequest(Uri uri, int method_type, Map<String, String> parametersMap);

	public abstract ResponseHandler<? extends AbstractCursor> getQueryHandler(Uri uri);

	public abstract ResponseHandler<? extends Uri> getInsertHandler(Uri uri);

	public abstract ResponseHandler<? extends Integer> getUpdateHandler(Uri uri);

	public abstract ResponseHandler<? extends Integer> getDeleteHandler(Uri uri);

	@Override
	public boolean onCreate() {
		return true;
	}

	/**
	 * The selection is a query-string fragment such as "&db_id=7&searchString=x,a+b&country=uk";
	 * its name=value parts are the request's parameters, taken literally.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Map<String, String> params = new HashMap<String, String>();
		if (selection != null) {
			for (String part : selection.split("&")) {
				int eq = part.indexOf('=');
				if (eq > 0) {
					params.put(part.substring(0, eq), part.substring(eq + 1));
				}
			}
		}
		return execute(uri, QUERY, params, getQueryHandler(uri));
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return execute(uri, INSERT, toParams(values), getInsertHandler(uri));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		Integer count = execute(uri, UPDATE, toParams(values), getUpdateHandler(uri));
		return count == null ? 0 : count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		Integer count = execute(uri, DELETE, new HashMap<String, String>(), getDeleteHandler(uri));
		return count == null ? 0 : count;
	}

	private static Map<String, String> toParams(ContentValues values) {
		Map<String, String> params = new HashMap<String, String>();
		if (values != null) {
			for (String key : values.keySet()) {
				params.put(key, values.getAsString(key));
			}
		}
		return params;
	}

	/** Runs the request; a failed request, or a call without a handler, gives null. */
	private <T> T execute(Uri uri, int method, Map<String, String> params, ResponseHandler<? extends T> handler) {
		if (handler == null) {
			return null;
		}
		HttpUriRequest request = getRequest(uri, method, params);
		if (DEBUG) {
			Log.i(TAG, request.getMethod() + " " + request.getURI());
		}
		try {
			return client.execute(request, handler);
		} catch (Exception e) {
			Log.e(TAG, "request failed: " + request.getURI(), e);
			return null;
		}
	}
}
