/*
 * Content provider that turns content URIs into GET requests on an XML gateway and reads the
 * replies as cursors. getRequest sends the URI's last path segment as the "task" parameter,
 * together with the library-supplied parameters. getQueryHandler parses that same segment as an
 * integer to choose the cursor layout. Ids in LISTS get a layout over repeated item nodes, and
 * every other id reads the "response" root. The insert, update and delete handlers and getType all
 * return null.
 */
package lbi.bmxcopenhagen.provider;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.AbstractCursor;
import android.database.Cursor;
import android.net.Uri;

import java.lang.ref.WeakReference;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lbi.bmxcopenhagen.ClientServerAPI.CallNo;
import lbi.bmxcopenhagen.R;

import novoda.rest.DefaultRESTProvider;
import novoda.rest.RESTProvider;
import novoda.rest.cursors.xml.SimpleXMLCursor;
import novoda.rest.utils.HTTPUtils;

import org.apache.http.NameValuePair;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

/**
 * WocoProvider The provider for the remote XML gateway
 * 
 * 
 */
public class WocoProvider extends DefaultRESTProvider {
	private HashMap<Uri, WeakReference<Cursor>> cache = new HashMap<Uri, WeakReference<Cursor>>();

	/**
	 * Membership is tested with Arrays.asList(...).contains, which compares by Integer value, so a
	 * parsed segment matches whether it is written here as a constant or as a literal.
	 */
	private static final Integer[] LISTS = { CallNo._HOME_LIST_, CallNo._COPENHAGEN_A_Z,
			CallNo._EAT_DRINK, CallNo._WHATS_ON, 182, CallNo._SEARCH_RESULT_LIST,
			CallNo._SEARCH_RESULT_MAP, 1, 112, CallNo._ROUND, CallNo._PROGRAM, CallNo._TRAVEL,
			CallNo._VENUE, CallNo._COPENHAGEN, CallNo._SOCIAL_MEDIA, CallNo._FUN_FEATURES,
			CallNo._NEWS, CallNo._TICKETS, CallNo._RESULTS, CallNo._PRESS, CallNo._SEARCHMEN,
			CallNo._SEARCHWOMEN };

	public WocoProvider() {

	}

	@Override
	public boolean onCreate() {
		// DEBUG is static, so this enables the library's debug mode for every RESTProvider in the
		// process, not only this one.
		RESTProvider.DEBUG = true;
		return super.onCreate();
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		return super.query(uri, projection, selection, selectionArgs, sortOrder);
	}

	private AlertDialog noNetworkDialog() {
		return new AlertDialog.Builder(getContext())
				.setIcon(android.R.drawable.ic_dialog_info)
				.setTitle(R.string.title_dialog_error_internetconn)
				.setMessage(R.string.txt_dialog_error_internetconn)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).create();
	}

	/** The request */
	@Override
	public HttpUriRequest getRequest(Uri uri, int method_type,
			Map<String, String> parametersMap) {
		try {

			List<NameValuePair> nvps = HTTPUtils
					.convertToHCParams(parametersMap);

			nvps.add(new BasicNameValuePair("task", uri.getLastPathSegment()));

			// Port -1 leaves the port out of the URI, so the default HTTP port is used.
			return new HttpGet(URIUtils.createURI("http", "content.example", -1, "gw/xml.php",
					URLEncodedUtils.format(nvps, "UTF-8"), null));
		} catch (URISyntaxException e) {
			e.printStackTrace();
			// The checked exception is rethrown as unchecked because the overridden signature
			// declares none.
			throw new IllegalStateException("something went wrong");
		}
	}

	/**
	 * The delete handler - not currently in use
	 */
	@Override
	public ResponseHandler<? extends Integer> getDeleteHandler(Uri uri) {
		return null;
	}

	/**
	 * The insert handler - not currently in use
	 */
	@Override
	public ResponseHandler<? extends Uri> getInsertHandler(Uri uri) {
		return null;
	}

	/**
	 * The query handler
	 */
	@Override
	public ResponseHandler<? extends AbstractCursor> getQueryHandler(Uri uri) {
		SimpleXMLCursor xmlCursor;
		// The last path segment must be a decimal integer. Otherwise Integer.parseInt throws
		// NumberFormatException before any handler is returned.
		if (Arrays.asList(LISTS).contains(
				Integer.parseInt(uri.getLastPathSegment()))) {
			switch (Integer.parseInt(uri.getLastPathSegment())) {
			// This id is in LISTS but still reads the bare "response" root, the same layout used
			// for ids outside the list.
			case 112:
				xmlCursor = new SimpleXMLCursor.Builder().withRootNode(
						"response").create();
				break;
			// The search list and the search map share one layout, with rows keyed by each item's
			// "id" field.
			case CallNo._SEARCH_RESULT_LIST:
		case CallNo._SEARCH_RESULT_MAP:
			xmlCursor = new SimpleXMLCursor.Builder().withRootNode(
						"response/searchResult").withNodeName("searchResult_item")
						.withFieldID("id", true).create();
				break;
			// Same nodes as the search results, but the row ids are generated instead of taken
			// from "id".
			case 182:
				xmlCursor = new SimpleXMLCursor.Builder().withRootNode(
						"response/searchResult").withNodeName("searchResult_item")
						.withAutoID().create();
				break;
			// Search-result layout that additionally maps a "gap" field.
			case CallNo._ROUND:
				xmlCursor = new SimpleXMLCursor.Builder().withRootNode(
						"response/searchResult").withNodeName("searchResult_item")
						.withFieldID("id", true).withMappedField("gap", "").create();
				break;
			case 1:
				xmlCursor = new SimpleXMLCursor.Builder().withRootNode("response/banner").withNodeName("banner_item").withFieldID("id", true).create();
				break;
			// Options-list layout with a mapped "url" field, which the default case does not map.
			case CallNo._COPENHAGEN:
			xmlCursor = new SimpleXMLCursor.Builder().withRootNode(
						"response/optionsList").withNodeName("optionsList_item")
						.withAutoID().withMappedField("url", "url").create();
				break;
			// Every other listed id reads options-list items with generated row ids.
			default:
				xmlCursor = new SimpleXMLCursor.Builder().withRootNode(
						"response/optionsList").withNodeName("optionsList_item")
						.withAutoID().create();
				break;
			}
		} else {
			xmlCursor = new SimpleXMLCursor.Builder().withRootNode("response")
					.create();
		}

		return xmlCursor;
	}

	/**
	 * The update handler - not currently in use
	 */
	@Override
	public ResponseHandler<? extends Integer> getUpdateHandler(Uri uri) {
		return null;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

}
